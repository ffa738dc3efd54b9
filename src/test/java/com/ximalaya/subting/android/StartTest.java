package com.ximalaya.subting.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.MainTabActivity;
import com.ximalaya.subting.android.fragment.search.WordAssociatedFragment;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshGridView;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheCategoryTagsAndTheSearchTabOpensTheSearchBox() {
		MainTabActivity activity = startMain();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pullToRefreshExpandableListView))
				.getRefreshableView();
		assertEquals(41, grid.getCount());
		assertEquals("全部", ((TextView) grid.getChildAt(0).findViewById(R.id.category_label)).getText().toString());
		assertEquals("儿童", ((TextView) grid.getChildAt(1).findViewById(R.id.category_label)).getText().toString());

		click(activity.findViewById(R.id.tab_search));
		assertTrue(topPage(activity) instanceof WordAssociatedFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.buttom_layout).getVisibility());
		activity.onBackPressed();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttom_layout).getVisibility());
	}
}
