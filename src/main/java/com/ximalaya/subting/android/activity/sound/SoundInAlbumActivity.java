/*
 * Shows the album page as this activity's whole content, passing along the caller's "bundle"
 * extra.
 */
package com.ximalaya.subting.android.activity.sound;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.ximalaya.subting.android.fragment.sound.SoundInAlbumFragment;

/** Shows SoundInAlbumFragment with the intent's "bundle" extra as its arguments. */
public class SoundInAlbumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the FragmentManager restores the fragment itself, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new SoundInAlbumFragment();
			// The page reads albumId from these arguments.
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
