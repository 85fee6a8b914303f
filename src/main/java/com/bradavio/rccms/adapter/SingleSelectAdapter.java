/*
 * Backs a list view of text rows where only the row at selectedPosition shows the selected radio
 * drawable and every other row shows the default one. Changing the selection or the data calls
 * notifyDataSetChanged, so visible rows redraw at once.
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

/**
 * 单选列表，-1 表示没有选中
 */
public class SingleSelectAdapter extends BaseAdapter {

	private ArrayList<String> items;

	private LayoutInflater inflater;

	/**
	 * -1 matches no row index, so every row draws as unselected until a position is set.
	 */
	private int selectedPosition = -1;

	public SingleSelectAdapter(ArrayList<String> items, Context context) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void changeData(ArrayList<String> items) {
		// The selected position is kept across a data change, so it may point at a different item
		// or past the end of the new list.
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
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
				.setImageResource(position == selectedPosition ? R.drawable.radio_curr : R.drawable.radio_def);
		return convertView;
	}
}
