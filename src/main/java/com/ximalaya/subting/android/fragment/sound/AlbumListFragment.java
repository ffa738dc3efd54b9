package com.ximalaya.subting.android.fragment.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;

/**
 * The albums of a tag, opened with title, category, isTag and position; the album list itself lies
 * outside this app.
 */
public class AlbumListFragment extends BaseActivityLikeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_title_page, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainTabActivity) getActivity()).updateButtomLayoutOhter();
		setTitleText(getArguments().getString("title"));
	}
}
