/*
 * Feeds a fixed array of prebuilt views to a ViewPager as pages, with each page's view also
 * serving as its key object. Tapping any page starts BradaVio_MainActivity and finishes the
 * hosting activity.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bradavio.rccms.LogoActivity;
import com.bradavio.rccms.main.BradaVio_MainActivity;

public class LogoImageAdapter extends PagerAdapter {

	private View[] list;

	private Context context;

	public LogoImageAdapter(Context context, View[] list) {
		this.context = context;
		setList(list);
	}

	/**
	 * Null becomes an empty array, so getCount returns 0 instead of throwing. No change
	 * notification is sent, so a later call needs notifyDataSetChanged.
	 */
	public void setList(View[] list) {
		if (list == null) {
			this.list = new View[0];
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is added each time. The pager must remove it in destroyItem
		// before adding it again.
		View v = list[position];
		container.addView(v);
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to LogoActivity, so the adapter must be created with a
				// LogoActivity or the click throws.
				context.startActivity(new Intent(context,
						BradaVio_MainActivity.class));
				((LogoActivity) context).finish();
			}
		});
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = list[position];
		container.removeView(v);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself.
		return arg0 == arg1;
	}
}
