/*
 * Turns found albums into one-line list rows labelled by their title, since ArrayAdapter alone
 * would show the objects' toString text.
 */
package com.ximalaya.subting.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.model.search.SearchAlbum;

import java.util.List;

/** A row per album, showing its title. */
public class SearchAlbumAdapter extends ArrayAdapter<SearchAlbum> {
	public SearchAlbumAdapter(Context context, List<SearchAlbum> list) {
		super(context, R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView; the superclass recycles convertView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).title);
		return view;
	}
}
