/*
 * Lists the albums found for a search word, fetched page by page from the server and shown in a
 * pull-to-refresh list with a single status footer. A pull to refresh resets pageId to 1 and
 * reloads. Tapping the footer or scrolling near the end fetches the next page. Each load runs in
 * an AsyncTask that parses the JSON reply off the UI thread. onPostExecute then replaces or
 * appends to dataList, sets the footer state, and advances pageId. The fields pageId, totalCount,
 * loadingNextPage and dataList are the state shared by the listeners and the task.
 */
package com.ximalaya.subting.android.activity.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.activity.sound.SoundInAlbumActivity;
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
import com.ximalaya.subting.android.view.listview.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAlbumActivity extends BaseActivityLikeFragment {
	private SlideRightOutView mSlideRightOutView;
	private PullToRefreshListView mListView;
	private List<SearchAlbum> dataList;
	private SearchAlbumAdapter mAdapter;
	private RelativeLayout noNetLayout;
	private RelativeLayout mFooterViewLoading;
	
	private String searchWord;
	/**
	 * Taken from each successful response and compared against pageId * pageSize to decide whether
	 * more pages remain.
	 */
	private int totalCount = 0;
	/**
	 * One-based number of the next page to request; it is reset to 1 on refresh and incremented
	 * only after a non-empty page has been added.
	 */
	private int pageId = 1;
	/**
	 * Used only in the local arithmetic that estimates whether more pages exist; the request
	 * itself does not send a page size.
	 */
	private int pageSize = 15;
	private String url = "m/category_track_list";

	/**
	 * The states of the one footer row under the list, applied by showFooterView.
	 */
	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	};

	private AsyncTask mDataLoadTask;
	private Button reloadButton;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so refresh, footer taps and scrolling
	 * cannot start a second load while one is running.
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
		if (getArguments() != null && getArguments().containsKey("search_word")) {
			searchWord = getArguments().getString("search_word");
			setTitleText("搜索  " + searchWord);
		}
		((MainTabActivity) getActivity()).updateButtomLayoutOhter();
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
		// The footer is inflated without a parent because addFooterView attaches it; it starts
		// hidden until a load reports its state.
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
						R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		showFooterView(FooterView.HIDE_ALL);
	}

	/**
	 * Every state first makes the footer visible and then sets its text, spinner and clickability;
	 * HIDE_ALL undoes that by hiding the whole footer.
	 */
	private void showFooterView(FooterView type) {
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (type == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		} else if (type == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("努力加载中...");
		} else if (type == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		} else if (type == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("获取数据失败");
		} else if (type == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// Starts the list's refreshing state rather than calling loadDataListData directly.
		mListView.toRefreshing();
	}

	private void initListener() {
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh during a running load is ignored, so pageId is not reset under a page
				// request that is still in flight.
				if (!loadingNextPage) {
					pageId = 1;
					loadDataListData();
				}
			}
		});
		reloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.toRefreshing();
			}
		});
		mFooterViewLoading.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loadingNextPage) {
					showFooterView(FooterView.LOADING);// 显示正在加载更多...
					loadDataListData();
				}
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The load trigger sits five rows before the end, or one row for short lists.
					// For example, with 20 rows it fires once the last visible position passes 15,
					// and with 4 rows once it passes 3. getCount includes header and footer rows.
					int itemCount = view.getCount();
					if (itemCount > 5){
						itemCount = itemCount - 5;
					}else{
						itemCount = itemCount - 1;
					}
					if (view.getLastVisiblePosition() > itemCount) {
						// Loads only if the pages already fetched are below totalCount. For
						// example, after two pages pageId is 3, and 30 < 40 loads again when
						// totalCount is 40. No task may be running and no load may be in progress.
						if ((((pageId - 1) * pageSize) < totalCount)
								&& (mDataLoadTask == null || AsyncTask.Status.RUNNING != mDataLoadTask
										.getStatus()) && !loadingNextPage) {
							showFooterView(FooterView.LOADING);
							loadDataListData();
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes scroll events on to the pull-to-refresh list itself, alongside the
				// idle-state handling above.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long itemId) {
				// List positions count the header rows, so they are shifted to dataList indexes;
				// the bounds check drops taps on the header or footer.
				int position = itemPosition - mListView.getHeaderViewsCount();
				if (dataList == null || position >= dataList.size() || position <0) {
					return;
				}else{
					Intent newIntent = new Intent(getActivity(), SoundInAlbumActivity.class);
					Bundle newBundle = new Bundle();
					newBundle.putLong("albumId", dataList.get(position).id);
					newIntent.putExtra("bundle", newBundle);
					// Opens the album's sound list as a fragment, passing the tapped album's id
					// under "albumId".
					startFragment(SoundInAlbumFragment.class, newBundle);
				}
				
			}
		});
	}
	private void showReloadLayout(boolean show) {
		// The full-screen reload layout is shown only when nothing is listed yet; with results on
		// screen it stays hidden and the footer reports the state instead.
		if (show && (dataList == null || dataList.size() == 0)) {
			noNetLayout.setVisibility(View.VISIBLE);
			showFooterView(FooterView.HIDE_ALL);
		} else {

			noNetLayout.setVisibility(View.GONE);
		}
	}
	private void loadDataListData() {
		// A load starts only with a network connection; otherwise the else branch reports the
		// failure without a task.
		if(ToolUtil.isConnectToNetwork(getActivity())){
			mDataLoadTask = new AsyncTask<Void, Void, List<SearchAlbum>>() {
				@Override
				protected void onPreExecute() {
					loadingNextPage = true;
					showReloadLayout(false);
				}
				@Override
				protected List<SearchAlbum> doInBackground(Void... params) {
					// The server address, the "search/" path, the id from AppDataModelManage and
					// "/album" form the endpoint. The search word and pageId go as query
					// parameters.
					String url = AppConstants.SERVER_NET_ADDRESS_NALI+"search/" + AppDataModelManage.getInstance().getId() + "/album";
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("condition", searchWord);
					paramsMap.put("page", "" + pageId);
					String result = new HttpUtil(getActivity()).executeGet(url, paramsMap);
					Logger.log("result:" + result);			
				    // A null result means the request or the parse failed; an empty list means the
				    // server answered but returned no albums. onPostExecute handles the two cases
				    // differently.
				    List<SearchAlbum> mList = null;
					try{
						JSONObject obj = JSON.parseObject(result);
						// Only ret 0 counts as success; any other code leaves mList null, as a
						// thrown parse exception does.
						if(obj.getIntValue("ret") == 0){
							JSONObject response = obj.getJSONObject("response");
							// Written on the background thread and read later on the UI thread by
							// moreDataAvailable and the scroll listener.
							totalCount = response.getIntValue("totalCount");
							mList = JSON.parseArray(response.get("docs").toString(), SearchAlbum.class);
							if(mList == null){
								mList = new ArrayList<SearchAlbum>();
							}
						}						
					}catch(Exception e){
						Logger.log("解析json异常："+e.getMessage()+Logger.getLineInfo());
					}
					return mList;
				}

				@Override
				protected void onPostExecute(List<SearchAlbum> result) {
					// The task can finish after the fragment is detached, so the UI is only
					// touched while it is still added.
					if(SearchAlbumActivity.this!= null && SearchAlbumActivity.this.isAdded()){
						loadingNextPage = false;
						mListView.onRefreshComplete();
						if (result == null) {
							showReloadLayout(true);
							Toast.makeText(getActivity(), "无网络数据", Toast.LENGTH_SHORT).show();
							if (dataList.size() > 0) {
								showFooterView(FooterView.NO_DATA);
							}
						}else if (result.size() == 0){
							showReloadLayout(false);
							if (dataList.size() > 0) {
								showFooterView(FooterView.HIDE_ALL);
							}else{
								mFooterViewLoading.setVisibility(View.VISIBLE);
								mFooterViewLoading.setClickable(false);
								mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
								((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("没有搜索到相关数据");
								mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
							}
						} else {
							// The first page replaces the list contents, so a refresh does not
							// duplicate earlier results; later pages append.
							if (pageId == 1) {
								dataList.clear();
								dataList.addAll(result);
								mAdapter.notifyDataSetChanged();
							} else {
								dataList.addAll(result);
								mAdapter.notifyDataSetChanged();
							}
							if(moreDataAvailable()){
								showFooterView(FooterView.MORE);
							}else{
								showFooterView(FooterView.HIDE_ALL);
							}
							// Advanced only after a page was added, so a failed or empty load
							// retries the same page.
							pageId = pageId + 1;
							showReloadLayout(false);
						}
					}
				}
			}.execute();
		}else{
			// Offline, the refresh spinner is stopped and the footer becomes the tappable retry
			// state. The reload layout appears only if the list is empty.
			mListView.onRefreshComplete();
			showFooterView(FooterView.NO_CONNECTION);
			showReloadLayout(true);
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Called before pageId is incremented, so it asks whether the pages loaded so far fall short
	 * of the total. For example, with pageSize 15 and totalCount 40, page 1 gives 15 < 40 and
	 * shows MORE, while page 3 gives 45 < 40, false, and hides the footer.
	 */
	private boolean moreDataAvailable() {
		return (pageId*pageSize) < totalCount;
	}
}
