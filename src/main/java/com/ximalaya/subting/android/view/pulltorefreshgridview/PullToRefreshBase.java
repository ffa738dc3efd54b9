/*
 * Stacks a header indicator, the scrolling view made by the subclass, and a footer indicator
 * vertically. onInterceptTouchEvent uses the first move beyond touch slop to classify the gesture
 * as a pull down at the top or a pull up at the bottom, and then takes it from the child.
 * onTouchEvent shows the chosen indicator, and on lift past the threshold calls the matching
 * listener method. The indicator keeps its loading text until the owner calls onRefreshComplete.
 */
package com.ximalaya.subting.android.view.pulltorefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.subting.android.util.ToolUtil;

/**
 * Wraps a list view made from the layout's attributes. Pulling down at its top or up at its bottom
 * past a threshold and letting go calls the listener; the indicator shows until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	/**
	 * Built from this layout's own attributes, so grid settings written in XML reach it.
	 */
	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/**
	 * 50 dp, compared against half the finger's travel.
	 */
	private final int threshold;
	/**
	 * The y of the last DOWN, the origin for both direction and distance.
	 */
	private float downY;
	/** The indicator of the pull under way, or null. */
	private TextView pulling;
	private OnRefreshListener2<T> refreshListener;

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = ToolUtil.dp2px(context, 50);
		headerView = createIndicator(context);
		footerView = createIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		// The child would otherwise copy this layout's id from attrs, so findViewById with that id
		// finds this wrapper.
		refreshableView.setId(View.NO_ID);
		addView(headerView);
		// Zero height with weight 1 gives the child all the space the indicators leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView);
	}

	/**
	 * Called from the constructor before subclass fields are set, so implementations cannot rely
	 * on their own fields.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		// Hides both, because either one may be showing.
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Each new gesture starts undecided.
			pulling = null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == null) {
			float dy = ev.getY() - downY;
			// A pull down past slop at the top picks the header, and a pull up past slop at the
			// bottom picks the footer; anything else stays with the child.
			if (dy > touchSlop && isAtTop()) {
				pulling = headerView;
			} else if (dy < -touchSlop && isAtBottom()) {
				pulling = footerView;
			}
		}
		// Returning true takes the rest of the gesture from the child, which receives CANCEL.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == null) {
			// Returning false passes the event back to the parents.
			return false;
		}
		// Example: with a 50 px threshold, a finger travel above 100 px counts as released.
		boolean released = Math.abs(ev.getY() - downY) / 2 > threshold;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			pulling.setVisibility(VISIBLE);
			pulling.setText(released ? "松开刷新" : pulling == headerView ? "下拉刷新" : "上拉加载更多");
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			TextView indicator = pulling;
			// Cleared first, so this gesture's leftover events are ignored.
			pulling = null;
			if (released && refreshListener != null) {
				indicator.setText("正在加载...");
				if (indicator == headerView) {
					refreshListener.onPullDownToRefresh(this);
				} else {
					refreshListener.onPullUpToRefresh(this);
				}
			} else {
				// Short of the threshold, or with no listener, the indicator just hides.
				indicator.setVisibility(GONE);
			}
		}
		return true;
	}

	private boolean isAtTop() {
		View first = refreshableView.getChildAt(0);
		// An empty view counts as being at the top, so a pull down still works on an empty grid.
		return first == null
				|| (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	private boolean isAtBottom() {
		// The last visible position must be the last adapter item, and its bottom must be inside
		// the view.
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return last == null
				|| (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
						&& last.getBottom() <= refreshableView.getHeight());
	}

	/**
	 * Both indicators start hidden, with 10 dp padding above and below.
	 */
	private static TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		int padding = ToolUtil.dp2px(context, 10);
		indicator.setPadding(0, padding, 0, padding);
		indicator.setVisibility(GONE);
		return indicator;
	}
}
