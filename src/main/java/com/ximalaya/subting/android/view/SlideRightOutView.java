/*
 * A page root that turns a rightward swipe into a back press on its host. onInterceptTouchEvent
 * takes the gesture from children once it looks like a swipe, and onTouchEvent decides on lift.
 * DOWN is recorded in both methods because only one of them may see it.
 */
package com.ximalaya.subting.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/** A page root: a swipe to the right over a quarter of its width goes back. */
public class SlideRightOutView extends LinearLayout {
	/**
	 * The minimum move before the swipe is taken from child views.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;

	public SlideRightOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		// Taken after just touch slop; from then on the rest of the gesture, including UP, comes
		// to onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && isSwipeRight(ev, touchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getContext() must be an Activity, because UP casts it to call onBackPressed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isSwipeRight(ev, getWidth() / 4)) {
			((Activity) getContext()).onBackPressed();
		}
		// Claiming every event keeps the gesture coming here, so its UP arrives.
		return true;
	}

	private boolean isSwipeRight(MotionEvent ev, float distance) {
		float dx = ev.getX() - downX;
		// Example: dx 100 and dy 40 count as a swipe, but dx 100 and dy 60 do not, because dx must
		// be over twice dy.
		return dx > distance && dx > 2 * Math.abs(ev.getY() - downY);
	}
}
