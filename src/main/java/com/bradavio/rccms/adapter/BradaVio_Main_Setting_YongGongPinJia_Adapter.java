/*
 * Binds evaluation records to list rows that show name, work type, address, age, pay, content and
 * an avatar chosen by sex, reusing child views through a ViewHolder kept in each row's tag.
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

public class BradaVio_Main_Setting_YongGongPinJia_Adapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PinJia_Bean> mList;



	public BradaVio_Main_Setting_YongGongPinJia_Adapter(Context context,
			ArrayList<PinJia_Bean> list) {
		this.mContext = context;
		// Keeps the caller's list itself rather than a copy, so both sides share one list.
		this.mList = list;
		
	}

	public void setList(ArrayList<PinJia_Bean> list) {
		// Appends rather than replaces: for example, 10 rows plus a call with 10 more gives 20
		// rows. Because mList is the caller's list, the caller's list grows too.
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
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder vh;
		// Inflates the row and looks up its views only for a new row; a recycled row reuses the
		// holder from its tag.
		if (cv == null) {
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_qianghuo_pinjia_item, null);

			vh.pTouXiang = (ImageView) cv
					.findViewById(R.id.youohuo_main_setting_qianghuo_pinjia_imageview);
			vh.pName = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_name);
			vh.pay = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_pay);
			vh.contnet = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_content);
			vh.age = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_age);
			vh.pGongZhong = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_zhaopingongzhong);
			vh.address = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_address);

			cv.setTag(vh);

		} else {
			vh = (ViewHolder) cv.getTag();
		}
		vh.pName.setText(mList.get(position).getName());
		vh.pGongZhong.setText(mList.get(position).getWorktype());
		vh.address.setText(mList.get(position).getAddress());
		// The age is shown followed by "岁".
		vh.age.setText(mList.get(position).getAge() + "岁");
		vh.pay.setText(mList.get(position).getPay());
		vh.contnet.setText(mList.get(position).getContent());
		// Only the exact string "女" picks the woman avatar; every other value gets the man avatar.
		if(mList.get(position).getSex().equals("女")){
			vh.pTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}else{
			vh.pTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}


		 

		return cv;
	}

	class ViewHolder {
		ImageView pTouXiang;
		TextView pName;
		TextView age;
		TextView pay;
		TextView contnet;
		TextView pGongZhong;
		TextView address;

	}

	

}
