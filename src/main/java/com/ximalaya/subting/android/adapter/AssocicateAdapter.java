/*
 * Adapts search suggestions and history words into single-TextView rows, showing each model's
 * title instead of ArrayAdapter's default toString text.
 */
package com.ximalaya.subting.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.model.search.AssociateModel;

import java.util.List;

/** A row per suggestion or history word, showing its title. */
public class AssocicateAdapter extends ArrayAdapter<AssociateModel> {
	public AssocicateAdapter(Context context, List<AssociateModel> list) {
		super(context, R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 must be a TextView for this cast. The superclass handles
		// reuse of convertView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).title);
		return view;
	}
}
