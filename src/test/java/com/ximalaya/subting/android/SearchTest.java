package com.ximalaya.subting.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.activity.search.SearchAlbumActivity;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;
import com.ximalaya.subting.android.fragment.search.SearchAlbumFragment;
import com.ximalaya.subting.android.fragment.search.WordAssociatedFragment;
import com.ximalaya.subting.android.fragment.sound.SoundInAlbumFragment;
import com.ximalaya.subting.android.model.search.AssociateModel;
import com.ximalaya.subting.android.model.search.SearchAlbum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
	private MainTabActivity activity;

	@Test
	public void theSearchBoxSuggestsAlbumsAndSearchesOnEnter() {
		WordAssociatedFragment box = openSearchBox();
		EditText text = (EditText) box.findViewById(R.id.search_et);
		text.setText("童话");
		settle();
		ListView list = (ListView) box.findViewById(R.id.list);
		assertEquals("童话故事专辑", ((AssociateModel) list.getItemAtPosition(0)).title);
		assertEquals(View.GONE, footer(list).getVisibility());
		list.performItemClick(null, 0, 0);
		settle();
		assertEquals("专辑 102", title(topPage(activity)));
		activity.onBackPressed();

		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("搜索  童话", title(topPage(activity)));
		click(box.findViewById(R.id.clear_search_text));
		assertEquals("", text.getText().toString());
	}

	@Test
	public void theResultsPageLoadsMoreFromItsFooterAndOpensAnAlbum() {
		SearchAlbumFragment page = search("故事");
		ListView list = (ListView) page.findViewById(R.id.listview);
		assertEquals(15, rows(list));
		assertEquals("点击载入更多...", footer(list).getText().toString());

		click((View) footer(list).getParent());
		assertEquals(17, rows(list));
		assertEquals(View.GONE, ((View) footer(list).getParent()).getVisibility());

		list.performItemClick(null, 2, 0);
		settle();
		assertEquals("专辑 102", title(topPage(activity)));
	}

	@Test
	public void theHistoryPutsTheLatestWordFirstOutlivesTheBoxAndClears() {
		WordAssociatedFragment box = openSearchBox();
		click(box.findViewById(R.id.search_button));
		assertEquals("请输入搜索关键词！", ShadowToast.getTextOfLatestToast());
		assertTrue(topPage(activity) instanceof WordAssociatedFragment);
		for (String word : new String[] { "童话", "成语", "童话" }) {
			((EditText) box.findViewById(R.id.search_et)).setText(word);
			click(box.findViewById(R.id.search_button));
			activity.onBackPressed();
		}
		((EditText) box.findViewById(R.id.search_et)).setText("");
		settle();
		ListView list = (ListView) box.findViewById(R.id.list);
		assertEquals(2, list.getCount() - 1);
		activity.onBackPressed();

		box = openSearchBox();
		list = (ListView) box.findViewById(R.id.list);
		assertEquals("童话", ((AssociateModel) list.getItemAtPosition(0)).title);
		assertEquals("成语", ((AssociateModel) list.getItemAtPosition(1)).title);
		assertEquals("清除历史记录", footer(list).getText().toString());
		list.performItemClick(null, 1, 0);
		settle();
		assertEquals("搜索  成语", title(topPage(activity)));
		activity.onBackPressed();

		click(footer(list));
		assertEquals("无历史记录", footer(list).getText().toString());
		activity.onBackPressed();
		assertEquals(0, ((ListView) openSearchBox().findViewById(R.id.list)).getCount() - 1);
	}

	@Test
	public void theResultsPageScrollsInTheNextPageRefreshesOnAPullAndGoesBackOnASwipe() {
		SearchAlbumFragment page = search("故事");
		ListView list = (ListView) page.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(17, rows(list));

		list.setSelection(0);
		settle();
		drag(list, 100, 10, 100, 400);
		assertEquals(15, rows(list));
		assertEquals("点击载入更多...", footer(list).getText().toString());

		drag(page.findViewById(R.id.slideRightOutView), 10, 200, 300, 210);
		assertTrue(topPage(activity) instanceof WordAssociatedFragment);
	}

	@Test
	public void theResultsPageTellsNoHitsOfflineAndServerErrorsApart() {
		ListView list = (ListView) search("没有这个词").findViewById(R.id.listview);
		assertEquals(0, rows(list));
		assertEquals("没有搜索到相关数据", footer(list).getText().toString());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		SearchAlbumFragment page = search("故事");
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_net_layout).getVisibility());
		shadowOf(manager).setActiveNetworkInfo(network);
		click(page.findViewById(R.id.reload_button));
		assertEquals(15, rows((ListView) page.findViewById(R.id.listview)));
		assertEquals(View.GONE, page.findViewById(R.id.no_net_layout).getVisibility());

		// Without a search word the server answers an error.
		activity.startFragment(SearchAlbumFragment.class, new Bundle());
		settle();
		assertEquals("无网络数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, topPage(activity).getView().findViewById(R.id.no_net_layout).getVisibility());
	}

	@Test
	public void theSecondFormOfTheResultsPageShowsResults() {
		activity = startMain();
		Bundle bundle = new Bundle();
		bundle.putString("search_word", "故事");
		activity.startFragment(SearchAlbumActivity.class, bundle);
		settle();
		ListView list = (ListView) topPage(activity).getView().findViewById(R.id.listview);
		assertEquals("成语故事专辑", ((SearchAlbum) list.getItemAtPosition(1)).title);
		assertEquals(15, rows(list));
	}

	private WordAssociatedFragment openSearchBox() {
		if (activity == null) {
			activity = startMain();
		}
		click(activity.findViewById(R.id.tab_search));
		return topPage(activity);
	}

	/** Searches the word from the search box and returns the results page. */
	private SearchAlbumFragment search(String word) {
		WordAssociatedFragment box = openSearchBox();
		((EditText) box.findViewById(R.id.search_et)).setText(word);
		click(box.findViewById(R.id.search_button));
		return topPage(activity);
	}

	private static String title(BaseActivityLikeFragment page) {
		return ((TextView) page.findViewById(R.id.title_text)).getText().toString();
	}

	/** The list's rows without its header and footer. */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of the list's footer. */
	private static TextView footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		View view = adapter.getView(adapter.getCount() - 1, null, list);
		return view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.property_loading);
	}
}
