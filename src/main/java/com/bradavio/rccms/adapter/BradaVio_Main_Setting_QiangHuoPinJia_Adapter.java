/*
 * Shows a list of PinJia_Bean evaluation records, one row each, with name, work type, address,
 * age, pay, content and a gender icon. setList appends to the list passed in at construction and
 * refreshes the view. Rows are recycled through a ViewHolder kept in each row view's tag.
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
import com.bradavio.rccms.bean.PinJia_Bean;

import java.util.ArrayList;

public class BradaVio_Main_Setting_QiangHuoPinJia_Adapter extends BaseAdapter{
	private Context mContext;
	/**
	 * This is the caller's list object, so appends made in setList also show up in the caller's
	 * list.
	 */
	private ArrayList<PinJia_Bean> mList;// 评价的Arraylist

	public BradaVio_Main_Setting_QiangHuoPinJia_Adapter(Context context,ArrayList<PinJia_Bean> mperson_edu_list) {
		this.mContext = context;
		this.mList = mperson_edu_list;
	}

	/**
	 * update ListView
	 */
	public void setList(ArrayList<PinJia_Bean> list) {
		// Appends the batch at the end in its own order.
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh;
		// Child views are looked up only when a row is inflated; a recycled row reuses its tagged
		// holder.
		if (cv == null) {
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_pinjia_item, null);
			vh.pTouXiang = (ImageView) cv.findViewById(R.id.youohuo_main_setting_qianghuo_pinjia_imageview);
			vh.pName = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_name);
			vh.content = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_content);
			vh.age = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_age);
			vh.pay = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_pay);
			vh.pGongZhong = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_zhaopingongzhong);
			vh.address = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_address);
			
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		vh.pName.setText(mList.get(position).getName());
		vh.pGongZhong.setText(mList.get(position).getWorktype());
		vh.address.setText(mList.get(position).getAddress());
		// The age is joined to the "岁" suffix as text, so an age of 30 shows as "30岁".
		vh.age.setText(mList.get(position).getAge()+"岁");
		vh.pay.setText(mList.get(position).getPay());
		vh.content.setText(mList.get(position).getContent());
		// Only exactly "女" selects the woman icon; any other value shows the man icon.
		if(mList.get(position).getSex().equals("女")){
			vh.pTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}else{
			vh.pTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		
		return cv;
	}

	/**
	 * Holds one row's child views, so a rebind only sets text and the icon.
	 */
	class ViewHolder {
		ImageView pTouXiang;
		TextView pName;
		TextView pGongZhong;
		TextView pay;
		TextView age;
		TextView address;
		TextView content;
	}

}
