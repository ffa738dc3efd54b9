package com.ximalaya.subting.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.play.PlayerSoundsDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundsDetailTest {

	@Test
	public void theDetailsShowTheIntroAsTextTheLyricAsHtmlAndNothingAsNone() {
		Activity activity = start("<b>简介</b>", "<b>第一句</b><br>第二句");
		assertEquals("详情", text(activity, R.id.title_text));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_btn).getVisibility());
		assertEquals("<b>简介</b>", text(activity, R.id.sound_intro));
		assertEquals("第一句\n第二句", text(activity, R.id.lrc));
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());

		activity = start(" ", null);
		assertEquals("无", text(activity, R.id.sound_intro));
		assertEquals("无", text(activity, R.id.lrc));
	}

	private static Activity start(String intro, String lyric) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerSoundsDetailAct.class)
				.putExtra("intro", intro).putExtra("lyric", lyric);
		return Robolectric.buildActivity(PlayerSoundsDetailAct.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
