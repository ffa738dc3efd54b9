/*
 * Shows a category's tags in a pull-to-refresh grid, pages through them from the server, and opens
 * a tapped tag. Tags come from a constructor or from the fragment arguments through initData,
 * which puts a made-up "全部" tag (position -2) first. CategoryAdapter draws the same list object,
 * so changing that list and calling notifyDataSetChanged redraws the grid. Pull down, the reload
 * button, pull up, the footer and an idle scroll near the end may each call loadDataListData. It
 * fetches one page in an AsyncTask, then replaces the list (page 1) or appends to it and advances
 * pageId. loadingNextPage keeps requests from overlapping.
 */
package com.ximalaya.subting.android.fragment.sound;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;
import com.ximalaya.subting.android.model.category.CategoryChlidModel;
import com.ximalaya.subting.android.model.category.Tag;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.ImageManager2;
import com.ximalaya.subting.android.util.Logger;
import com.ximalaya.subting.android.util.ToolUtil;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshBase;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 分类标签子页面
 *
 */
@SuppressLint("ValidFragment")
public class CategoryTagChlidFragment extends BaseActivityLikeFragment
{	
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private RelativeLayout noNetLayout;
	private Button reloadButton;
	private ImageView goSetImageview;
	
	/**用于加载下一页的icon*/
	private RelativeLayout mFooterViewLoading;
	
	private AsyncTask mDataLoadTask;
	private ProgressDialog mProgressDialog;
	
	private CategoryAdapter mAdapter;
	/**
	 * Shared with CategoryAdapter by reference, so it must be changed in place (clear, add,
	 * addAll) for the grid to see the change; when built by initData, index 0 holds the "全部" tag.
	 */
	private List<Tag> dataList;
	
	/**
	 * totalCount is the server's tag total, and pageId is the next page to request. pageSize is
	 * used only to decide whether pages remain. Starting at 2, the first paging request asks for
	 * page 2, after the tags handed in at creation.
	 */
	private int totalCount = 0;
	private int pageId = 2;
	private int pageSize = 40;
	
	private String title;
	private int category;
	
	private String url = "m/category_track_list";
	
	// 是否正在获取下一页数据
	private boolean loadingNextPage = false;
	
	public CategoryTagChlidFragment()
	{
		super();
	}
	
	/**
	 * The given tags are added after "全部" in a new list, so the caller's list is not the one the
	 * adapter changes.
	 */
	public CategoryTagChlidFragment(List<Tag> dataList, String title, int category)
	{
		super();
		this.title = title;
		this.category = category;
		initData(dataList);
	}
	
	/**
	 * Title comes from AppDataModelManage, and totalCount from the model, so the first check for
	 * more pages already has a total to compare against.
	 */
	public CategoryTagChlidFragment( CategoryChlidModel categoryModel, int category)
	{
		super();
		this.category = category;
		title = AppDataModelManage.getInstance().getTitle();
		chlidModel = categoryModel;
		totalCount = categoryModel.totalCount;
		initData(categoryModel.tags);
	}
	
	private CategoryChlidModel chlidModel;
	/**
	 * Creates the list on first use and inserts "全部" at index 0. A non-null argument has its tags
	 * appended. With null, it reads title, category and a serialized CategoryChlidModel (its tags
	 * and totalCount) from the arguments when each key is present. The page-1 reload clears the
	 * list before calling this, so only one "全部" remains.
	 */
	private void initData(List<Tag> dataList)
	{
		Tag tag = new Tag();
		tag.position = -2;
		tag.name = "全部";
		if( null == this.dataList )
			this.dataList = new ArrayList<Tag>();
		
		this.dataList.add(0, tag);
		if( null == dataList )
		{
			if(getArguments() != null)
			{
				if( getArguments().containsKey("title") )
					title = getArguments().getString("title");
				if( getArguments().containsKey("category") )
					category = getArguments().getInt("category");
				if( getArguments().containsKey("CategoryChlidModel") )
				{
					CategoryChlidModel model = (CategoryChlidModel) getArguments().getSerializable("CategoryChlidModel");
					this.dataList.addAll(model.tags);
					totalCount = model.totalCount;
				}
			}
		}
		else
		{
			this.dataList.addAll(dataList);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Type 5 uses the tab layout. Any other type uses the standalone layout and casts the host
		// to MainTabActivity, so the host must be one in that case.
		if( AppDataModelManage.getInstance().getType() == 5 )
		{
			fragmentBaseContainerView = inflater.inflate(R.layout.fra_category_tag_tab, null);
		}
		else
		{
			fragmentBaseContainerView = inflater.inflate(R.layout.fra_category_tag, null);
			((MainTabActivity)getActivity()).updateButtomLayoutOhter();
		}
		return fragmentBaseContainerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Type 5 hides the back button and skips reading arguments and ads.
		if( AppDataModelManage.getInstance().getType() == 5 )
		{
			retButton.setVisibility(View.GONE);
		}
		else
		{
			// Passing null makes initData read title, category and tags from the fragment
			// arguments. A page that already has its list (a view made again) keeps it as it is.
			if( null == dataList )
				initData(null);
			initAds();
		}
		initUi();
		initListener();
		showReloadLayout(false);
	}
	
	/**
	 * If dataList is still null here, the adapter shows nothing until the first load installs a
	 * new adapter.
	 */
	private void initUi()
	{
		if( title == null )
			title = AppDataModelManage.getInstance().getTitle();
		setTitleText(title);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshExpandableListView);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setGravity(Gravity.CENTER);
		
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
		reloadButton = (Button) findViewById(R.id.reload_button);
		
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_list_view_loading, null);
		
		mAdapter = new CategoryAdapter(dataList);
		mGridView.setAdapter(mAdapter);
		
		this.showFooterView(FooterView.HIDE_ALL);
	}
	
	/**
	 * The no-network layout appears only when asked for and the list is empty; a grid that already
	 * has tags keeps showing them.
	 */
	private void showReloadLayout( boolean show )
	{
		if( show && (dataList == null || dataList.size() == 0))
		{
			noNetLayout.setVisibility(View.VISIBLE);
			this.showFooterView(FooterView.HIDE_ALL);
		}
		else
			noNetLayout.setVisibility(View.GONE);
	}
	
	private void initListener(){
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if( !loadingNextPage )
				{
					// Pull down restarts from page 1. While a request is running it does nothing,
					// and that request's onPostExecute ends the pull animation.
					pageId = 1;
					loadDataListData();
				}
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pages remain while the tags already fetched, (pageId - 1) * pageSize, are fewer
				// than totalCount. With a total of 100: pageId 2 gives 40 and loads, pageId 3
				// gives 80 and loads, pageId 4 gives 120, so the toast shows.
				if ((pageId - 1)* pageSize < totalCount )
				{
					if( !loadingNextPage )
						loadDataListData();
				}
				else
				{
					showToast("没有更多标签");
					mPullToRefreshGridView.onRefreshComplete();
				}
			}
		});
		
		reloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pageId = 1;
				loadDataListData();
			}
		});
		
		// A footer tap loads the next page without resetting pageId.
		mFooterViewLoading.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( !loadingNextPage )
				{
					showFooterView(FooterView.LOADING);
					loadDataListData();
				}
			}
		});
		
		mGridView.setOnScrollListener( new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 滚动停止且接近末尾时加载下一页，正在加载时不重复请求
				if( scrollState == SCROLL_STATE_IDLE)
				{
					// Loads when the last visible item lies within the last five. With 30 items
					// lastItem is 25, so positions 26 to 29 trigger it, as long as pages remain
					// and no load is running.
					int totalItemCount = view.getCount();
					int lastItem = 0;
					if (totalItemCount > 5)
						lastItem = totalItemCount - 5;
					else
						lastItem = totalItemCount - 1;
					if (view.getLastVisiblePosition() > lastItem && ((pageId - 1) * pageSize < totalCount)
							&& (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) && !loadingNextPage)
					{
						showFooterView(FooterView.LOADING);
						loadDataListData();
					}
				}
			}
		});
		
		mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null, so the tag is read from dataList by the same position the
				// grid shows.
				if( mGridView != null && mGridView.getCount() > position)
				{
					Tag tag = dataList.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("title", tag.name);
					bundle.putInt("category", category);
					bundle.putBoolean("isTag", true);
					bundle.putInt("position", tag.position);
					
					startFragment(AlbumListFragment.class, bundle);
				}
			}
		});
	}
	
	// 请求服务器获取数据
	protected void loadDataListData()
	{
		// With no network, the pull animation ends here and no request starts.
		if( ToolUtil.isConnectToNetwork(getActivity()))
		{
			new AsyncTask< Void, Void, CategoryChlidModel >(){

				@Override
				protected void onPreExecute()
				{
					// Set on the main thread before the request, so every trigger that checks the
					// flag skips until onPostExecute clears it.
					loadingNextPage = true;
				}
				
				@Override
				protected CategoryChlidModel doInBackground(Void... params)
				{
					CategoryChlidModel model = null;
					// The URL is the shared base address, then the id from AppDataModelManage,
					// then "/category/" and the category, with page_id as the query parameter.
					String requestUrl = AppConstants.SERVER_NET_ADDRESS_NALI + AppDataModelManage.getInstance().getId()+"/category/"+ category;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("page_id", pageId + "");
					String result = new HttpUtil(mCon.getApplicationContext()).executeGet(requestUrl, map);
					Logger.log("result:"+result);
					try
					{
						// A response whose ret is not "0", or one that throws while parsing,
						// leaves model null; onPostExecute shows a toast for that.
						if( "0".equals(JSON.parseObject(result).get("ret").toString()))
						{
							model = JSON.parseObject(result, CategoryChlidModel.class);
						}
					}
					catch (Exception e)
					{
						Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
					}
					return model;
				}

				@Override
				protected void onPostExecute(CategoryChlidModel result)
				{
					// If the activity is gone, the result is dropped before any view is touched.
					if( getActivity() == null || getActivity().isFinishing() )
						return;
					mPullToRefreshGridView.onRefreshComplete();
					loadingNextPage = false;
					if( result == null )
					{
						showToast("无网络数据");
					}
					else
					{
						totalCount = result.totalCount;
						// A list that was never built is replaced by the server's tags and a new
						// adapter, with no "全部" tag. Otherwise page 1 clears the list and rebuilds
						// it through initData so "全部" stays first, and later pages append.
						if( null == dataList )
						{
							dataList = result.tags;
							mAdapter = new CategoryAdapter(dataList);
							mGridView.setAdapter(mAdapter);
						}
						else
						{
							if(pageId == 1)
							{
								dataList.clear();
								initData(result.tags);
							}
							else
								dataList.addAll(result.tags);
							mAdapter.notifyDataSetChanged();
						}
						// pageId advances only after a result arrives, so a failed page is
						// requested again next time.
						pageId++;
					}
				}}.execute();
		}
		else
		{
			mPullToRefreshGridView.onRefreshComplete();
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	class ViewHolder
	{
		ImageView cover;
		TextView label;
	}
	
	/**
	 * Draws tags from the list it was given. getItem and getItemId return fixed values, so callers
	 * read dataList by position.
	 */
	private class CategoryAdapter extends BaseAdapter
	{
		private List<Tag> tDataList;
		
		public CategoryAdapter(List<Tag> tDataList)
		{
			super();
			this.tDataList = tDataList;
		}

		@Override
		public int getCount()
		{
			return (tDataList==null) ? 0 : tDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Tag tag = tDataList.get(position);
			if( null == convertView ){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_item, parent, false);
				ViewHolder mViewHolder = new ViewHolder();
				mViewHolder.cover = (ImageView) convertView.findViewById(R.id.category_cover);
				// 给封面图片设置对应的大小
				ViewGroup.LayoutParams layoutParams = mViewHolder.cover.getLayoutParams();
				// The cover width fits three across with four 10dp gaps, and the height keeps a
				// 188:140 ratio. On a 1080px screen at 3x density, 10dp is 30px, so (1080 - 120) /
				// 3 = 320 wide, and 320 * 140 / 188 = 238.3 becomes 238 high.
				layoutParams.width = (ToolUtil.getScreenWidth(getActivity()) - ToolUtil.dp2px(getActivity(), 10)*4)/3;
				layoutParams.height = (int) (layoutParams.width * 140/188f);
				mViewHolder.label = (TextView) convertView.findViewById(R.id.category_label);
				
				convertView.setTag(mViewHolder);
			}
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
			mViewHolder.cover.setTag(R.id.default_in_src, true);
			mViewHolder.label.setText(tag.name);
			// The "全部" tag shows a bundled drawable. Other tags load their cover URL, with
			// category_default as the fallback.
			if( tag.position == -2 )
				mViewHolder.cover.setImageResource(R.drawable.all_tag_defult);
			else
				ImageManager2.from(getActivity()).displayImage(mViewHolder.cover, tag.cover, R.drawable.category_default, true);
			return convertView;
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Footer states; showFooterView turns each one into a text and a spinner visibility.
	 */
	private enum  FooterView
	{
		MORE,
		LOADING,
		NO_CONNECTION, // 网络连接不稳,点击重新加载
		HIDE_ALL,
		NO_DATA
	}
	// 更新底部加载更多view的显示
	private void showFooterView(FooterView footerState)
	{
		// Each call first makes the footer visible, then sets the text and spinner for the state;
		// HIDE_ALL hides it again. Only LOADING makes it unclickable, so taps during a load do
		// nothing.
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerState == FooterView.MORE)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) (mFooterViewLoading.findViewById(R.id.property_loading))).setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		}
		else if (footerState == FooterView.LOADING)
		{
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) (mFooterViewLoading.findViewById(R.id.property_loading))).setText("努力加载中...");
		}
		else if (footerState == FooterView.NO_CONNECTION)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) (mFooterViewLoading.findViewById(R.id.property_loading))).setText("网络状态不佳,点击重新载入");
		}
		else if( footerState == FooterView.NO_DATA)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) (mFooterViewLoading.findViewById(R.id.property_loading))).setText("获取数据失败");
		}
		else if( footerState == FooterView.HIDE_ALL)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}
	private boolean moreDataAvailable()
	{
		return pageId * pageSize < totalCount;
	}
}
