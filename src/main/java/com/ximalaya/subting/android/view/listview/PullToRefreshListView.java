/*
 * onTouchEvent moves through DONE, PULL, RELEASE and REFRESHING while the finger drags down from
 * the top. The header's visible height follows half the drag. Lifting past the header's natural
 * height calls toRefreshing, which calls the listener. The page must call onRefreshComplete to
 * collapse the header again. firstItemIndex, fed by onScroll, tells whether the top is showing.
 */
package com.ximalaya.subting.android.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.subting.android.util.ToolUtil;

/**
 * A ListView with a refresh header: pulling down at the top past the header's height and letting go
 * refreshes. A page that sets its own OnScrollListener forwards onScroll here.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * DONE is hidden, PULL is shorter than full height, RELEASE is past full height, and
	 * REFRESHING lasts until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final TextView headerView;
	private final int padding;
	/**
	 * The header's natural height in pixels, which is also the release threshold.
	 */
	private final int headerHeight;
	private int state = DONE;
	/**
	 * 0 means the header row is the first visible item, so the list is at its top.
	 */
	private int firstItemIndex;
	/**
	 * The y where the pull began, or -1 when no pull is armed.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = ToolUtil.dp2px(context, 15);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, padding, 0, padding);
		headerView.setText("下拉刷新");
		// Measured unconstrained because it has not been laid out yet.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// The header starts fully hidden.
		setHeaderHeight(0);
		// Not selectable, so taps on the header do nothing.
		addHeaderView(headerView, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Shows the refreshing header and calls the listener. */
	public void toRefreshing() {
		state = REFRESHING;
		headerView.setText("正在刷新...");
		setHeaderHeight(headerHeight);
		// Scrolls back to the top so the refreshing header is in view.
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		headerView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches only scroll the list.
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can be armed only while the top is showing.
				startY = firstItemIndex == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull starts where the list first reaches its top.
				if (startY < 0 && firstItemIndex == 0) {
					startY = ev.getY();
				}
				// Example: a 120 px drag gives a 60 px header. Once that exceeds headerHeight, the
				// state becomes RELEASE.
				int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					state = pull > headerHeight ? RELEASE : PULL;
					headerView.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
					setHeaderHeight(pull);
				} else if (state != DONE) {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Disarmed, so the next gesture arms afresh.
				startY = -1;
				if (state == RELEASE) {
					toRefreshing();
				} else if (state == PULL) {
					onRefreshComplete();
				}
				break;
			}
		}
		// The list also handles every event, scrolling as usual.
		return super.onTouchEvent(ev);
	}

	/** The header shows height pixels of itself; the top padding hides the rest. */
	private void setHeaderHeight(int height) {
		// Example: height 0 gives top padding padding - headerHeight, which hides the header;
		// height headerHeight restores the normal padding.
		headerView.setPadding(0, height - headerHeight + padding, 0, padding);
	}
}
