/*
 * Search entry screen: each text edit sends the text to an album-suggestion endpoint and lists the
 * suggestions it returns. When there are none, the list falls back to the search history, kept as
 * JSON in shared preferences under "history_search_word", loaded in initData and saved in
 * onDestroyView. dataList, shared with the adapter, holds either suggestions or history, and the
 * footer is visible only while it holds history. The search button, the enter key and list taps go
 * through searchAciton, which moves the word to the head of the history and opens
 * SearchAlbumFragment. A tapped suggestion with a positive id opens that album instead.
 */
package com.ximalaya.subting.android.fragment.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.adapter.AssocicateAdapter;
import com.ximalaya.subting.android.fragment.BaseActivityLikeFragment;
import com.ximalaya.subting.android.fragment.sound.SoundInAlbumFragment;
import com.ximalaya.subting.android.model.album.AlbumModel;
import com.ximalaya.subting.android.model.search.AssociateModel;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WordAssociatedFragment extends BaseActivityLikeFragment
		implements View.OnClickListener {

	private ListView listView;
	private EditText searchText;
	private Button searchButton;
	private View clearSearchText;
	private AssocicateAdapter adapter;
	private List<AssociateModel> historyList;
	private List<AssociateModel> dataList;
	private TextView footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.act_word_associated, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
		initData();
		initListener();
		((MainTabActivity)getActivity()).updateButtomLayoutOhter();
		// openSoftInput runs 400 ms after setup and does nothing for the keyboard while mCon is
		// null.
		fragmentBaseContainerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				openSoftInput();
			}
		}, 400);
	}

	private void initUi() {
		listView = (ListView) findViewById(R.id.list);
		footerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.simple_list_item_1,
				listView, false);
		footerView.setGravity(Gravity.CENTER);
		// The footer is added as selectable; its own click listener clears the history.
		listView.addFooterView(footerView, null, true);
		searchButton = (Button) findViewById(R.id.search_button);
		searchText = (EditText) findViewById(R.id.search_et);
		clearSearchText = findViewById(R.id.clear_search_text);
	}

	private void initData() {
		String history = SharedPreferencesUtil.getInstance(getActivity())
				.getString("history_search_word");
		// If the stored JSON fails to parse, historyList stays null and becomes an empty list
		// below, so unreadable history is dropped.
		if (!TextUtils.isEmpty(history)) {
			try {
				historyList = JSON.parseArray(history, AssociateModel.class);
			} catch (Exception e) {
			}
		}

		dataList = new ArrayList<AssociateModel>();
		if (historyList == null) {
			historyList = new ArrayList<AssociateModel>();
		} else {
			// dataList is a separate list that holds the same entries, so clearing one does not
			// clear the other.
			dataList.addAll(historyList);
		}
		adapter = new AssocicateAdapter(getActivity(), dataList);
		if (dataList.size() != 0) {
			footerView.setText("清除历史记录");
		} else {
			footerView.setText("无历史记录");
		}
		listView.setAdapter(adapter);
	}

	private void initListener() {
		searchButton.setOnClickListener(this);
		clearSearchText.setOnClickListener(this);
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN makes one enter press search once; returning true
				// consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchAciton(searchText.getText().toString(), true, 0);
					return true;
				}
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including clearing the text, starts its own request, and each result
				// replaces the list when it arrives.
				new WordAssociateTask().execute(s.toString());
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both lists are cleared, so onDestroyView then saves an empty history.
				dataList.clear();
				historyList.clear();
				adapter.notifyDataSetChanged();
				footerView.setText("无历史记录");
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still scrolls and handles taps after the keyboard
				// hides.
				hideSoftInput();
				return false;
			}
		});
		// 点击自动联想词语的监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header rows are added, so position indexes dataList directly; a position past
				// its end is the footer.
				if (dataList == null || position > dataList.size() - 1) {
					return;
				}
				AssociateModel model = dataList.get(position);
				// A positive id marks an album suggestion: it opens that album and records the
				// title with its id, without opening the search page. Other entries run a normal
				// search.
				if (model.id > 0) {
					
					AlbumModel album = new AlbumModel();
					album.albumId = model.id;
					
					Bundle bundle = new Bundle();
					bundle.putLong("albumId", album.albumId);
					startFragment(SoundInAlbumFragment.class, bundle);
					searchAciton(model.title, false, model.id);
				}else{
					searchAciton(model.title, true, 0);
				}


			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		hideSoftInput();
	}

	private void openSoftInput() {
		searchText.requestFocus();
		if (mCon != null) {
			InputMethodManager imm = (InputMethodManager) mCon
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchText, 0);
		}
	}

	private void hideSoftInput() {
		searchText.clearFocus();
		if (mCon != null) {
			InputMethodManager imm = (InputMethodManager) mCon
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			searchAciton(searchText.getText().toString(), true, 0);
		} else if (v.getId() == R.id.clear_search_text) {
			searchText.setText("");
		}
	}

	/**
	 * 将关键词记入历史记录，toSearch 为 true 时打开搜索结果页
	 * 
	 * @param s
	 * @param toSearch
	 * @param albumId
	 */
	public void searchAciton(String s, boolean toSearch, long albumId) {
		if (s == null || s.equals("")) {
			showToast("请输入搜索关键词！");
			return;
		}
		// An existing entry with the same title is removed first so a word appears once. The break
		// is needed because removing inside a for-each and then continuing would throw
		// ConcurrentModificationException.
		for (AssociateModel item : historyList) {
			if (s.equals(item.title)) {
				historyList.remove(item);
				break;
			}
		}
		AssociateModel model = new AssociateModel();
		model.title = s;
		model.id = albumId;
		// Newest first: with history [b, a], searching "a" gives [a, b].
		historyList.add(0, model);
		// While the list shows the history (the footer shows with it), it shows the new word too.
		if (footerView.getVisibility() == View.VISIBLE) {
			dataList.clear();
			dataList.addAll(historyList);
			footerView.setText("清除历史记录");
		}
		adapter.notifyDataSetChanged();
		if (toSearch) {
			gotoActivity(s);
		}
	}

	private void gotoActivity(String searchWord) {
		Bundle bundle = new Bundle();
		bundle.putString("search_word", searchWord);
		startFragment(SearchAlbumFragment.class, bundle);
	}

	@Override
	public void onDestroyView() {

		if (historyList != null) {
			// The whole list is saved and read back by initData the next time the screen is built.
			String history = JSON.toJSONString(historyList);
			SharedPreferencesUtil.getInstance(getActivity()).saveString(
					"history_search_word", history);
		}
		super.onDestroyView();
	}

	private class WordAssociateTask extends
			AsyncTask<String, Void, String> {

		String scope = "all";

		@Override
		protected void onPreExecute() {
			scope = "album";
		}

		@Override
		protected String doInBackground(String... params) {
			String requestUrl = AppConstants.SERVER_NET_ADDRESS_NALI
					+ "search/" + AppDataModelManage.getInstance().getId() + "/album_suggest";

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// condition is sent only when exactly one argument is given.
			if (null != params && params.length == 1) {
				paramsMap.put("condition", params[0]);
			}

			return new HttpUtil(getActivity()).executeGet(requestUrl, paramsMap);
		}

		@Override
		protected void onPostExecute(String json) {
			try {
				JSONObject jsonObject = JSON.parseObject(json);
				List<AssociateModel> result = null;
				// Only ret 0 yields suggestions, each tagged "album". Any other ret leaves result
				// null, so the list is emptied and falls back to history below.
				if (jsonObject.getIntValue("ret") == 0) {
					result = JSON.parseArray(jsonObject.getString("list"),
							AssociateModel.class);
					for (AssociateModel m : result) {
						m.type = "album";
					}
				}
				dataList.clear();
				if (result != null) dataList.addAll(result);
			} catch (Exception e) {
				return;
			} finally {
				// With no suggestions, the history is shown with a visible footer. For example, no
				// matches and three saved words show those three with "clear history". Any
				// suggestions hide the footer, which tells searchAciton not to swap the history
				// back in.
				if (dataList.size() == 0) {
					if (historyList.size() > 0) {
						dataList.addAll(historyList);
						footerView.setText("清除历史记录");
					} else {
						footerView.setText("无历史记录");
					}
					listView.setFooterDividersEnabled(true);
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
					listView.setFooterDividersEnabled(false);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}
}
