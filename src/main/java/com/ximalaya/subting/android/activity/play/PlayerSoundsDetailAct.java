/*
 * Shows a sound's intro and lyric, read from the launching Intent's extras, on a detail screen
 * titled with a fixed header and with the next button hidden. onCreate sets the layout, then runs
 * initCommon, initUI and initData in that order, because initData writes into the two TextViews
 * that initUI looks up.
 */
package com.ximalaya.subting.android.activity.play;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.BaseFragmentActivity;
import com.ximalaya.subting.android.util.Utilities;

public class PlayerSoundsDetailAct extends BaseFragmentActivity {
	private String intro,lyric,rich_intro;	
	
	private TextView introTV,lyricTV;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_sounds_detail_layout);
        initCommon();
        initUI();
        initData();
    }
	
	private void initData() {
		Intent intent = getIntent();
		intro=intent.getStringExtra("intro");
		lyric=intent.getStringExtra("lyric");	
		rich_intro=intent.getStringExtra(" rich_intro");	
	
		introTV.setText(Utilities.isBlank(intro)?"无":intro);
		// The lyric is parsed with Html.fromHtml so its markup renders, while the intro is shown
		// as raw text; a blank value in either shows a fixed placeholder string instead.
		lyricTV.setText(Utilities.isBlank(lyric)?"无":Html.fromHtml(lyric));
	}
	
	private void initUI() {
		topTextView.setText("详情");
		introTV=(TextView) findViewById(R.id.sound_intro);
		lyricTV=(TextView) findViewById(R.id.lrc);		
		nextButton.setVisibility(View.INVISIBLE);	
		
	}
	
	

}
