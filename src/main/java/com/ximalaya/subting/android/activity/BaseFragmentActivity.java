/*
 * Gives an activity a title bar: initCommon binds the title text and the next and back buttons
 * from the current content view, and makes back finish the activity.
 */
package com.ximalaya.subting.android.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.subting.android.R;

public class BaseFragmentActivity extends Activity {
	protected TextView topTextView;
	protected View nextButton;
	protected View retButton;

	/** Binds the title bar of the content view; its back button finishes the activity. */
	protected void initCommon() {
		// Must run after setContentView, with a layout that has back_btn, because retButton is
		// used with no null check.
		topTextView = (TextView) findViewById(R.id.title_text);
		nextButton = findViewById(R.id.next_btn);
		retButton = findViewById(R.id.back_btn);
		retButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
