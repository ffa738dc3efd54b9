/*
 * Base for pages stacked inside MainTabActivity. onCreateView inflates the root that findViewById
 * searches, and onActivityCreated stores the context and binds the title bar through initCommon,
 * in that order. Subclasses call super.onActivityCreated first, then set the title or look up
 * their views. startFragment forwards to the host activity, which means these pages assume
 * MainTabActivity hosts them.
 */
package com.ximalaya.subting.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;

/**
 * A page of MainTabActivity, drawn by the view that onCreateView puts in fragmentBaseContainerView;
 * unless a page has its own, that is a page with just the title bar.
 */
public class BaseActivityLikeFragment extends Fragment {
	/**
	 * Assigned in onCreateView. A subclass that overrides onCreateView must set it, or
	 * findViewById and initCommon fail.
	 */
	protected View fragmentBaseContainerView;
	/**
	 * The host activity; null until onActivityCreated.
	 */
	protected Context mCon;
	protected View retButton;
	private TextView topTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager adds the view to the container itself.
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_title_page, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before initCommon so that overrides of initCommon can use mCon.
		mCon = getActivity();
		initCommon();
	}

	/** Binds the title bar, where the page has one; its back button goes back. */
	protected void initCommon() {
		// A layout without title_text leaves this null, and setTitleText would then throw.
		topTextView = (TextView) findViewById(R.id.title_text);
		retButton = findViewById(R.id.back_btn);
		// Pages without a back button simply skip the listener.
		if (retButton != null) {
			retButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In MainTabActivity this pops the top page rather than closing the activity.
					getActivity().onBackPressed();
				}
			});
		}
	}

	protected void setTitleText(String title) {
		// Valid only after onActivityCreated has bound topTextView.
		topTextView.setText(title);
	}

	public View findViewById(int id) {
		// Searches this page's own tree, not the activity's, so it works only after onCreateView.
		return fragmentBaseContainerView.findViewById(id);
	}

	protected void showToast(String msg) {
		// Needs the page to be attached, since getActivity() supplies the context.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/** Opens the fragment, with the bundle as its arguments, over this page in MainTabActivity. */
	protected void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
		((MainTabActivity) getActivity()).startFragment(fragmentClass, bundle);
	}

	/** Ads come from a service outside this app; this stand-in shows none. */
	protected void initAds() {
	}
}
