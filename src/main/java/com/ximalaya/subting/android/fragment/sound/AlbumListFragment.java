/*
 * The album list page for a tag. Once attached it hides the host's bottom bar and titles itself
 * from its title argument.
 */
package com.ximalaya.subting.android.fragment.sound;

import android.os.Bundle;

import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;

/**
 * The albums of a tag, opened with title, category, isTag and position; the album list itself lies
 * outside this app.
 */
public class AlbumListFragment extends BaseActivityLikeFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainTabActivity) getActivity()).updateButtomLayoutOhter();
		// getArguments() must be non-null, so callers always pass a bundle with title.
		setTitleText(getArguments().getString("title"));
	}
}
