/*
 * A page that titles itself with the album id it was opened with.
 */
package com.ximalaya.subting.android.fragment.sound;

import android.os.Bundle;

import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;

/** The album page for the "albumId" argument; the album's own content lies outside this app. */
public class SoundInAlbumFragment extends BaseActivityLikeFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing albumId reads as 0, giving the title "专辑 0".
		setTitleText("专辑 " + getArguments().getLong("albumId"));
	}
}
