/*
 * Tests the category tag grid end to end against the content server. It covers the tab form,
 * paging on a pull up or on scrolling to the end, reloading on a pull down, opening a tag, and the
 * page form with its arguments. It also checks that offline and failed loads keep the grid, that a
 * rebuilt view keeps its items, and that a load finishing after its page has gone does not crash.
 * The fields point at the activity and at whichever wrapper and grid bind last chose.
 */
package com.ximalaya.subting.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.fragment.sound.AlbumListFragment;
import com.ximalaya.subting.android.fragment.sound.CategoryTagChlidFragment;
import com.ximalaya.subting.android.model.category.CategoryChlidModel;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class CategoryTagTest extends AppTestBase {
	private MainTabActivity activity;
	private PullToRefreshGridView pull;
	private GridView grid;

	@Test
	public void theTabShowsTheTagsWithCoversPagesInMoreOnAPullUpAndOpensATag() {
		// The grid is in tab_container, which shows the app starts with type 5.
		View tab = start();
		assertEquals("有声专辑", ((TextView) tab.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.back_btn).getVisibility());
		// The count includes the leading "全部" entry; the last test shows one tag giving two items.
		assertEquals(41, grid.getCount());
		assertEquals("全部", label(0));
		assertEquals("儿童", label(1));
		// cover reads the on-screen cell, which label(1) has just scrolled into view.
		assertEquals(94, ((BitmapDrawable) cover(1).getDrawable()).getBitmap().getWidth());

		// One pull up loads the next page, taking 41 items to 46.
		pullUp();
		assertEquals(46, grid.getCount());
		assertEquals("有声书", label(45));

		// 45 is the last item, the tag that was just paged in.
		Bundle arguments = open(45);
		assertEquals("有声书", arguments.getString("title"));
		assertEquals(3, arguments.getInt("category"));
		assertTrue(arguments.getBoolean("isTag"));
		// A tag's position is its grid index, while the second test shows "全部" gets -2.
		assertEquals(45, arguments.getInt("position"));
		// Opening a tag page hides the bottom bar.
		assertEquals(View.GONE, activity.findViewById(R.id.buttom_layout).getVisibility());
	}

	@Test
	public void pagingStopsAtTheTotalAndAPullDownReloadsPageOneWithAllFirst() {
		start();
		// Scrolling to the end and going idle also loads the next page, with no pull needed.
		grid.setSelection(grid.getCount() - 1);
		settle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(46, grid.getCount());

		// At the total, a pull up adds nothing and shows a toast instead.
		pullUp();
		assertEquals("没有更多标签", ShadowToast.getTextOfLatestToast());
		assertEquals(46, grid.getCount());

		grid.setSelection(0);
		settle();
		// 390 px of travel, so half of it is 195 px, well past the threshold.
		drag(pull, 100, 10, 100, 400);
		// The reload replaces the paged list with page one.
		assertEquals(41, grid.getCount());
		assertEquals("全部", label(0));
		assertEquals(-2, open(0).getInt("position"));
	}

	@Test
	public void thePageFormTakesItsArgumentsAndOfflineOrFailedLoadsKeepTheGrid() {
		start();
		// Type 1 makes the category tab push the page form, titled with this title.
		AppDataModelManage.getInstance().init(1, 1, "分类标签");
		// Runs loadCategory again, which now pushes a page.
		click(activity.findViewById(R.id.tab_category));
		Fragment page = topPage(activity);
		assertTrue(page instanceof CategoryTagChlidFragment);
		assertEquals("分类标签", ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.buttom_layout).getVisibility());
		bind(page.getView());
		pullUp();
		// Paging works the same in the page form.
		assertEquals(46, grid.getCount());
		// A view made again keeps the grid as it was.
		activity.getFragmentManager().beginTransaction().detach(page).commitNow();
		activity.getFragmentManager().beginTransaction().attach(page).commitNow();
		bind(page.getView());
		assertEquals(46, grid.getCount());

		// Leaving while a reload waits for the pool: the reload must not crash when it runs.
		CountDownLatch pool = new CountDownLatch(1);
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// An exception on another thread would otherwise go unseen; the handler records it for the
		// assert.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		// AsyncTask.execute uses the serial default executor, so tasks started with execute() wait
		// behind this blocked runnable until the latch opens.
		AsyncTask.execute(() -> {
			try {
				pool.await();
			} catch (InterruptedException e) {
			}
		});
		// The reload is queued, then back pops the page before the reload can run.
		page.getView().findViewById(R.id.reload_button).performClick();
		page.getView().findViewById(R.id.back_btn).performClick();
		// Opening the latch lets the reload run against a page that has already left.
		pool.countDown();
		settle();
		// Restores the default handler so that later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash.get());
		assertNull(topPage(activity));
		// Popping the last page brings the bar back.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttom_layout).getVisibility());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info makes the device look offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		// Returns to the tab form's grid, which is still under the popped page.
		bind(activity.findViewById(R.id.tab_container));
		drag(pull, 100, 10, 100, 400);
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		// Child 0 of the wrapper is the header indicator, which ends up hidden when offline.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		// The 41 items loaded earlier stay in place.
		assertEquals(41, grid.getCount());
	}

	@Test
	public void aServerErrorLeavesTheGridAsItWas() {
		start();
		AppDataModelManage.getInstance().init(1, 1, "分类标签");
		// A one-tag page for category 99, built straight from a bundled model so that only the
		// reload asks the server.
		Bundle bundle = new Bundle();
		bundle.putString("title", "未知分类");
		bundle.putInt("category", 99);
		bundle.putSerializable("CategoryChlidModel",
				JSON.parseObject("{\"totalCount\":1,\"tags\":[{\"name\":\"旧标签\",\"position\":1}]}", CategoryChlidModel.class));
		activity.startFragment(CategoryTagChlidFragment.class, bundle);
		settle();
		bind(topPage(activity).getView());
		// A pull down asks the server for category 99, which fails.
		drag(pull, 100, 10, 100, 400);
		assertEquals("无网络数据", ShadowToast.getTextOfLatestToast());
		// Two items remain: the leading entry plus the old tag, untouched by the failed reload.
		assertEquals(2, grid.getCount());
		assertEquals("旧标签", label(1));
	}

	/** Starts the app and returns the tab's page. */
	private View start() {
		// Relies on the app's resources giving type 5, so the tags fill the tab.
		activity = startMain();
		View tab = activity.findViewById(R.id.tab_container);
		bind(tab);
		return tab;
	}

	private void bind(View page) {
		// The wrapper holds this id; its inner grid has none, so it is reached through
		// getRefreshableView.
		pull = (PullToRefreshGridView) page.findViewById(R.id.pullToRefreshExpandableListView);
		grid = pull.getRefreshableView();
	}

	private void pullUp() {
		// The last item must be showing for the wrapper to treat the grid as at its bottom.
		grid.setSelection(grid.getCount() - 1);
		settle();
		// An upward drag from 300 to -100: 400 px of travel.
		drag(pull, 100, 300, 100, -100);
	}

	/** Taps the grid's item and returns the arguments of the tag page it opens. */
	private Bundle open(int position) {
		// Calls the grid's item listener directly, with no touch events.
		grid.performItemClick(null, position, 0);
		settle();
		Fragment page = topPage(activity);
		assertTrue(page instanceof AlbumListFragment);
		return page.getArguments();
	}

	private View cell(int position) {
		// A child index is the position minus the first visible one, so the item must be on
		// screen.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private String label(int position) {
		// Scrolls first so that cell can find the item among the laid-out children.
		grid.setSelection(position);
		settle();
		return ((TextView) cell(position).findViewById(R.id.category_label)).getText().toString();
	}

	private ImageView cover(int position) {
		return (ImageView) cell(position).findViewById(R.id.category_cover);
	}
}
