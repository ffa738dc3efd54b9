package com.ximalaya.subting.android.fragment.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;

/** The album page for the "albumId" argument; the album's own content lies outside this app. */
public class SoundInAlbumFragment extends BaseActivityLikeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_title_page, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleText("专辑 " + getArguments().getLong("albumId"));
	}
}
