/*
 * Backs a list view whose rows each show a text item and a checkbox-style image, with a map from
 * row position to a selected flag. setList swaps the data and resets every flag to false. getView
 * reads the flag to pick the checked or unchecked drawable. Callers change flags through the map
 * that getIsSelected returns, and since neither path notifies the list, they refresh it
 * themselves.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.rccms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多选列表，getIsSelected() 记录每一行是否选中
 */
public class MultiSelectAdapter extends BaseAdapter {

	private ArrayList<String> items;

	private LayoutInflater inflater;

	/**
	 * Keys run from 0 to size-1. getView unboxes the value, so every position shown must have an
	 * entry.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MultiSelectAdapter(ArrayList<String> items, Context context) {
		inflater = LayoutInflater.from(context);
		setList(items);
	}

	public void setList(ArrayList<String> items) {
		// A null list is replaced by an empty one, so getCount returns 0.
		this.items = items == null ? new ArrayList<String>() : items;
		isSelected.clear();
		for (int i = 0; i < this.items.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.single_select_adapter_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_single_select_item)).setText(items.get(position));
		((ImageView) convertView.findViewById(R.id.iv_like_checkbox))
				.setImageResource(isSelected.get(position) ? R.drawable.check_curr : R.drawable.check_def);
		return convertView;
	}
}
