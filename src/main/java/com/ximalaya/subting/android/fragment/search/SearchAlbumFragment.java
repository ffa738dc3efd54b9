/*
 * Shows paged album search results for the word passed in the "search_word" argument. A
 * pull-to-refresh resets to page 1, while scrolling near the end or tapping the footer asks for
 * the next page. loadDataListData runs an AsyncTask that requests the album search endpoint with
 * condition, page and pageSize and parses the JSON into SearchAlbum items. Its onPostExecute
 * replaces (page 1) or appends to the dataList the adapter shares, then advances pageId. The
 * loadingNextPage flag spans each load so refresh, footer taps and scrolling don't start a second
 * one, and the footer and no-network layout report the outcome.
 */
package com.ximalaya.subting.android.fragment.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.adapter.SearchAlbumAdapter;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;
import com.ximalaya.subting.android.fragment.sound.SoundInAlbumFragment;
import com.ximalaya.subting.android.model.search.SearchAlbum;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.Logger;
import com.ximalaya.subting.android.util.ToolUtil;
import com.ximalaya.subting.android.view.SlideRightOutView;
import com.ximalaya.subting.android.view.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAlbumFragment extends BaseActivityLikeFragment {

	private String url = "m/category_track_list";
	private PullToRefreshListView mListView;
	/**
	 * The adapter holds this same list, so adding to it and calling notifyDataSetChanged is how
	 * new rows reach the screen.
	 */
	private List<SearchAlbum> dataList;
	private SearchAlbumAdapter mAdapter;
	private String searchWord;

	private int totalCount = 0;// 全部数据条目
	/**
	 * Always the next page to request: it only advances after a page arrives with items, so a
	 * failed page is asked for again with the same number.
	 */
	private int pageId = 1; // 起始页
	private int pageSize = 15; // 每页条目数
	/**
	 * Kept so the scroll listener can check whether a load is still running.
	 */
	private AsyncTask mDataLoadTask;

	private SlideRightOutView mSlideRightOutView;// 滑动返回上一页的view
	private RelativeLayout noNetLayout;
	private Button reloadButton;
	private RelativeLayout mFooterViewLoading;

	/**
	 * True from a task's onPreExecute until its onPostExecute, and checked by the refresh, footer
	 * and scroll handlers before they load.
	 */
	private boolean loadingNextPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(
				R.layout.act_search_personal_radio, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initCommon();
		if (getArguments() != null
				&& getArguments().containsKey("search_word")) {
			searchWord = getArguments().getString("search_word");
			setTitleText("搜索" + "  " + searchWord);
		}
		((MainTabActivity) getActivity()).updateButtomLayoutOhter();
		// initUi must run first, because initListener and initData use the views and the list it
		// creates.
		initUi();
		initListener();
		initData();
	}

	private void initUi() {
		mSlideRightOutView = (SlideRightOutView) findViewById(R.id.slideRightOutView);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		dataList = new ArrayList<SearchAlbum>();
		mAdapter = new SearchAlbumAdapter(getActivity(), dataList);
		mListView.setAdapter(mAdapter);

		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
		reloadButton = (Button) findViewById(R.id.reload_button);

		// The footer is added once and stays hidden until a load reports a state.
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		showFooterView(FooterView.HIDE_ALL);

	}

	/**
	 * The footer has a text view (property_loading) and a progress view (property_footer_loading).
	 * MORE, NO_CONNECTION and NO_DATA leave it clickable so a tap loads again, LOADING makes it
	 * unclickable so taps during a load do nothing, and HIDE_ALL hides the whole footer.
	 */
	private void showFooterView(FooterView footerView) {
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("努力加载中...");
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		} else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("获取数据失败");
		} else if (footerView == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}

	private void initData() {
		mListView.toRefreshing();
	}

	private void initListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh during a page load is ignored, so pageId isn't reset under a
						// running task.
						if (!loadingNextPage) {
							// With pageId at 1, onPostExecute replaces the list instead of
							// appending.
							pageId = 1;
							loadDataListData();
						}

					}
				});
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.toRefreshing();
			}
		});

		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the page at the current pageId: the next one after a success, or the same
				// one again after a failure.
				if (!loadingNextPage) {
					showFooterView(FooterView.LOADING);
					loadDataListData();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes header and footer rows. With 22 rows the next page starts once
				// the last visible position passes 17. With 4 rows it must pass 3.
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastItem = view.getCount();
					if (lastItem > 5) {
						lastItem -= 5;
					} else {
						lastItem -= 1;
					}
					// pageId - 1 pages have loaded, so this checks whether they cover totalCount.
					// With pageSize 15 and totalCount 40: pageId 3 gives 30 < 40 and loads page 3,
					// then pageId 4 gives 45 < 40 and stops.
					if (view.getLastVisiblePosition() > lastItem
							&& (pageId-1) * pageSize < totalCount) {
						// Both the task status and the flag must show no load in progress.
						if (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (!loadingNextPage) {
								showFooterView(FooterView.LOADING);
								loadDataListData();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes each scroll event on to the pull-to-refresh list's own onScroll.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows, so they are subtracted to index dataList. The
				// footer row gives pos equal to the list size and is ignored.
				final int pos = position - mListView.getHeaderViewsCount();
				if (dataList == null || pos >= dataList.size() || pos < 0)
					return;

				Bundle bundle = new Bundle();
				bundle.putLong("albumId", dataList.get(pos).id);
				startFragment(SoundInAlbumFragment.class, bundle);
			}
		});
	}

	private void showReloadLayout(boolean isShow) {
		// The full-page reload layout appears only while nothing is loaded; once items exist,
		// errors show in the footer instead.
		if (isShow && (dataList == null || dataList.size() == 0)) {
			noNetLayout.setVisibility(View.VISIBLE);
			showFooterView(FooterView.HIDE_ALL);
		} else {
			noNetLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载专辑搜索结果
	 */
	private void loadDataListData() {
		if (ToolUtil.isConnectToNetwork(getActivity())) {
			mDataLoadTask = new AsyncTask<Void, Void, List<SearchAlbum>>() {
				@Override
				protected void onPreExecute() {
					loadingNextPage = true;
					showReloadLayout(false);
				}

				@Override
				protected List<SearchAlbum> doInBackground(Void... params) {

					// The path is built from the server base, the id held by AppDataModelManage
					// and "search/…/album".
					String requestUrl = AppConstants.SERVER_NET_ADDRESS_NALI
							+ "search/"
							+ AppDataModelManage.getInstance().getId()
							+ "/album";
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("condition", searchWord);
					paramsMap.put("page", "" + pageId);
					paramsMap.put("pageSize", "" + pageSize);

					String result = new HttpUtil(getActivity()).executeGet(
							requestUrl, paramsMap);
					Logger.log("result:" + result);
					// This local list shadows the field. It stays null when ret is not 0 or
					// parsing throws, which onPostExecute treats as failure. A docs array with no
					// items gives an empty list, which means no more results.
					List<SearchAlbum> dataList = null;
					try {
						JSONObject jsonObject = JSON.parseObject(result);
						if (jsonObject.getIntValue("ret") == 0) {
							jsonObject = jsonObject
									.getJSONObject("response");
							// Written here on the background thread, then read on the UI thread by
							// the scroll listener and moreDataAvailable.
							totalCount = jsonObject.getIntValue("totalCount");
							String docs = jsonObject.get("docs")
									.toString();
							dataList = JSON.parseArray(docs,
									SearchAlbum.class);
							if (dataList == null) {
								dataList = new ArrayList<SearchAlbum>();
							}
						}
					} catch (Exception e) {
						Logger.log("解析json异常：" + e.getMessage()
								+ Logger.getLineInfo());
					}
					return dataList;
				}

				@Override
				protected void onPostExecute(List<SearchAlbum> result) {
					// Results are dropped when the fragment is no longer added.
					if (SearchAlbumFragment.this == null || !SearchAlbumFragment.this.isAdded())
						return;

					loadingNextPage = false;
					mListView.onRefreshComplete();
					// Failure: showReloadLayout shows the reload page only if the list is empty;
					// with items already shown, the footer says the fetch failed and stays
					// clickable to retry.
					if (result == null) {
						showReloadLayout(true);
						Toast.makeText(getActivity(), "无网络数据",
								Toast.LENGTH_SHORT).show();
						if (dataList.size() > 0) {
							showFooterView(FooterView.NO_DATA);
						}
					} else if (result.size() == 0) {
						showReloadLayout(false);
						if (dataList.size() > 0) {
							showFooterView(FooterView.HIDE_ALL);
						}else{
							mFooterViewLoading.setVisibility(View.VISIBLE);
							mFooterViewLoading.setClickable(false);
							mFooterViewLoading.findViewById(R.id.property_loading)
									.setVisibility(View.VISIBLE);
							((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
									.setText("没有搜索到相关数据");
							mFooterViewLoading.findViewById(R.id.property_footer_loading)
									.setVisibility(View.GONE);
						}
					} else {
						// Page 1 comes from a refresh and replaces the list; later pages append.
						if (pageId == 1) {
							dataList.clear();
							dataList.addAll(result);
							mAdapter.notifyDataSetChanged();
						} else {
							dataList.addAll(result);
							mAdapter.notifyDataSetChanged();
						}
						if (moreDataAvailable()) {
							showFooterView(FooterView.MORE);
						} else {
							showFooterView(FooterView.HIDE_ALL);
						}
						// Advanced only here, after the footer state was chosen with the old
						// value.
						pageId++;
						showReloadLayout(false);
					}
				}
			}.execute();
		} else {
			mListView.onRefreshComplete();
			showFooterView(FooterView.NO_CONNECTION);
			showReloadLayout(true);
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses pageId before it is advanced, so it asks whether the page just loaded ends short of
	 * totalCount. With pageSize 15 and totalCount 20: after page 1, 15 < 20 is true (MORE); after
	 * page 2, 30 < 20 is false (HIDE_ALL).
	 */
	private boolean moreDataAvailable() {
		return pageId * pageSize < totalCount;
	}

	/**
	 * States that showFooterView can put the list footer in.
	 */
	private static enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	}
}
