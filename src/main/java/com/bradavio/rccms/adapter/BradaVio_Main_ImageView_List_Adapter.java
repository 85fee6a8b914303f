/*
 * Shows a list of maps as rows, each with a numbered anonymous label and the map's "content"
 * value. setList appends and setRushData prepends to the same backing list given to the
 * constructor, and both redraw afterwards. getView reuses row views through a tag-held holder.
 */
package com.bradavio.rccms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavio.rccms.R;

import java.util.ArrayList;
import java.util.Map;

public class BradaVio_Main_ImageView_List_Adapter extends BaseAdapter {

	private ArrayList<Map<String, String>> items;

	private Context mContext;

	private LayoutInflater inflater;

	Intent intent;

	int progress;

	public BradaVio_Main_ImageView_List_Adapter(Context context,
			ArrayList<Map<String, String>> items) {
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends after the existing rows. The list passed to the constructor is changed in place, so
	 * the caller's list grows too.
	 */
	public void setList(ArrayList<Map<String, String>> mapArray) {
		items.addAll(mapArray);
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts the whole batch at the front in its own order. Every older row moves down by the
	 * batch size.
	 */
	public void setRushData(ArrayList<Map<String, String>> mapItems) {
		items.addAll(0, mapItems);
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductTextView itemview;
		if (convertView == null) {

			itemview = new ProductTextView();
			convertView = inflater.inflate(
					R.layout.bradavio_main_iamge_list_item, null);

			itemview.text_left = (TextView) convertView
					.findViewById(R.id.bradavio_main_imageviewactivity_item_text_left);
			itemview.name_left = (TextView) convertView
					.findViewById(R.id.bradavio_main_imageviewactivity_item_name_left);
			convertView.setTag(itemview);
		} else {
			itemview = (ProductTextView) convertView.getTag();
		}

		// The label number is the row index, not a stored id, so labels renumber after
		// setRushData. Prepending two rows turns the old "0:" row into "2:".
		itemview.name_left.setText("匿名" + position + ":");

		// The empty-string prefix turns a missing "content" key into the text null rather than
		// throwing.
		itemview.text_left.setText("" + items.get(position).get("content"));

		return convertView;
	}

	/**
	 * Holds the two looked-up TextViews so recycled rows skip findViewById.
	 */
	private class ProductTextView {
		TextView text_left, name_left;
	}

}
