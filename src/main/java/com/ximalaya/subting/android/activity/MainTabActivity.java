/*
 * Hosts the app's pages. onCreate fills the AppDataModelManage singleton from resources and then
 * starts loadCategory, which fetches page 1 of the configured category on a background task. On
 * the main thread, the result either becomes the tab page in tab_container when the type is 5, or
 * is pushed as a page through startFragment. Every pushed page goes into fragment_container on the
 * back stack. Pages hide the bottom bar through updateButtomLayoutOhter, and the back-stack
 * listener shows it again once the stack is empty.
 */
package com.ximalaya.subting.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.fragment.search.WordAssociatedFragment;
import com.ximalaya.subting.android.fragment.sound.CategoryTagChlidFragment;
import com.ximalaya.subting.android.model.category.CategoryChlidModel;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.Logger;

import java.util.HashMap;

/**
 * The start: a bottom bar with the tabs "分类" and "搜索" under the tab's page, and the pages that
 * startFragment opens, stacked on top of it.
 */
public class MainTabActivity extends Activity implements View.OnClickListener {
	/**
	 * The bottom tab bar; hidden while any pushed page is showing.
	 */
	private View buttomLayout;
	/**
	 * The category number from resources, used both in the request URL and in the tag page's
	 * arguments.
	 */
	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		Resources res = getResources();
		// This must come before loadCategory, whose URL reads getId and whose result branch reads
		// getType.
		AppDataModelManage.getInstance().init(res.getInteger(R.integer.app_id),
				res.getInteger(R.integer.app_type), res.getString(R.string.app_title));
		category = res.getInteger(R.integer.app_category);
		buttomLayout = findViewById(R.id.buttom_layout);
		findViewById(R.id.tab_category).setOnClickListener(this);
		findViewById(R.id.tab_search).setOnClickListener(this);
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Only an empty stack brings the bar back, so popping one of several stacked pages
				// leaves it hidden.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					buttomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		loadCategory();
	}

	@Override
	public void onClick(View v) {
		// Any other click, which means the category tab, reloads the tags. With a type other than
		// 5, each click pushes another tag page.
		if (v.getId() == R.id.tab_search) {
			startFragment(WordAssociatedFragment.class, null);
		} else {
			loadCategory();
		}
	}

	/** Back closes the page on top first. */
	@Override
	public void onBackPressed() {
		// Returns false when nothing is stacked; only then does back close the activity.
		if (!getFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	/** Hides the bottom bar while a page that is not a tab is shown. */
	public void updateButtomLayoutOhter() {
		buttomLayout.setVisibility(View.GONE);
	}

	/** Adds the fragment, with the bundle as its arguments, on top of the shown pages. */
	public void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), bundle);
		// The page is added, not replaced, so earlier pages stay underneath, and addToBackStack
		// lets back remove exactly this one.
		getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
				.addToBackStack(null).commit();
	}

	/** Loads page 1 of the category and shows its tags, as the tab itself when the type is 5. */
	private void loadCategory() {
		new AsyncTask<Void, Void, CategoryChlidModel>() {
			@Override
			protected CategoryChlidModel doInBackground(Void... params) {
				// Example: id 1 and category 3 give SERVER_NET_ADDRESS_NALI + "1/category/3", and
				// executeGet appends "?page_id=1".
				String url = AppConstants.SERVER_NET_ADDRESS_NALI
						+ AppDataModelManage.getInstance().getId() + "/category/" + category;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("page_id", "1");
				// A failed request, a bad body or a non-zero ret all end as null, either through
				// the catch or through the final return.
				String result = new HttpUtil(getApplicationContext()).executeGet(url, map);
				try {
					// The body is parsed twice: once to check that ret is 0, then again into the
					// model.
					if (JSON.parseObject(result).getIntValue("ret") == 0) {
						return JSON.parseObject(result, CategoryChlidModel.class);
					}
				} catch (Exception e) {
					Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
				}
				return null;
			}

			@Override
			protected void onPostExecute(CategoryChlidModel model) {
				// A null model cannot tell a network failure apart from a server refusal, so both
				// show the same toast.
				if (model == null) {
					Toast.makeText(MainTabActivity.this, "无网络数据", Toast.LENGTH_SHORT).show();
				} else if (AppDataModelManage.getInstance().getType() == 5) {
					// commitAllowingStateLoss lets a slow load still land after the activity has
					// saved its state. replace swaps the old tab page rather than stacking a new
					// one.
					getFragmentManager().beginTransaction().replace(R.id.tab_container,
							new CategoryTagChlidFragment(model, category)).commitAllowingStateLoss();
				} else {
					// The page form gets the loaded model through its arguments, so it does not
					// fetch page 1 again.
					Bundle bundle = new Bundle();
					bundle.putString("title", AppDataModelManage.getInstance().getTitle());
					bundle.putInt("category", category);
					bundle.putSerializable("CategoryChlidModel", model);
					startFragment(CategoryTagChlidFragment.class, bundle);
				}
			}
		}.execute();
	}
}
