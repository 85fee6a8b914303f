/*
 * Binds a list of JiLu_Bean records to rows showing name, phone, pay, age, work type, time,
 * content, address and a sex-based avatar. The user can dial a row's phone number or play its
 * voice recording. Each row has a slot in threadTaskList holding its PlaySoundTask or null, and
 * getView reads that slot for the progress bar, so the two lists must stay index-aligned. A voice
 * click shows a dialog and calls playSoundRecord, which fills the slot. The task then reports
 * through mHandler, which closes the dialog and either refreshes rows or updates the open_boo
 * gate.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;

/**
 * 用工中心--雇主--确认记录页
 */
public class BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Static, so shared by every instance of this adapter: set true when a voice click passes the
	 * open_boo gate, and back to false when mHandler gets message 3.
	 */
	public static boolean open_close = false;

	private PlaySoundTask mTask;
	/**
	 * Gate for voice clicks: MyListener starts playback only while this is true; it is overwritten
	 * with the task's flag when a task is created and again on message 3.
	 */
	private boolean open_boo = true;
	/**
	 * Row index of the most recently started task; mHandler's case 3 reads threadTaskList at this
	 * index.
	 */
	private int playP;

	/**
	 * One slot per row, null where no playback has been started; getView indexes it by row
	 * position, so it must be at least as long as mBradaVio_list.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;

	public BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter(Context context,
			ArrayList<JiLu_Bean> list) {
		mContext = context;
		// Copies the caller's list, so later changes the caller makes to it do not reach the
		// adapter until setList or addItem is called.
		mBradaVio_list = new ArrayList<JiLu_Bean>(list);
		threadTaskList = BradaVio_Tools.creatTaskList(mBradaVio_list);
	}

	/**
	 * Shows the given list in the adapter's own copy, changed only here on the UI thread. The task
	 * list grows by its size, so it stays at least as long as the rows.
	 */
	public void setList(ArrayList<JiLu_Bean> list) {
		mBradaVio_list.clear();
		mBradaVio_list.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
		notifyDataSetChanged();
	}

	/**
	 * Rows backing getCount, getItem and getView; MyListener also reads them through the holder's
	 * stored position.
	 */
	ArrayList<JiLu_Bean> mBradaVio_list;

	@Override
	public int getCount() {
		return mBradaVio_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mBradaVio_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids shift whenever rows are added or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Child views are looked up only for a new row; a recycled convertView brings its
		// ViewHolder in its tag, so findViewById is skipped.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_qianghuo_querenjilu_item,
					null);
			mHolder.touXiang = (ImageView) convertView
					.findViewById(R.id.youohuo_main_setting_qianghuo_querenjilu_imageview);
			mHolder.qName = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_username);
			mHolder.mobile = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_moile);
			mHolder.pay = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_pay);
			mHolder.age = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_age);
			mHolder.qGongZhong = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_gongzhong);
			mHolder.recordTime = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_time);
			mHolder.recordContext = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_context);
			mHolder.address = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_address);
			mHolder.playSound = (LinearLayout) convertView
					.findViewById(R.id.bradavio_main_list_queren_item_yuyintext);
			mHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_progress);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call, since a recycled view still shows the previous
		// row's values.
		mHolder.qName.setText(mBradaVio_list.get(position).getName());
		mHolder.recordContext.setText(mBradaVio_list.get(position).getContent());
		mHolder.qGongZhong.setText(mBradaVio_list.get(position).getWorktype());
		mHolder.recordTime.setText(mBradaVio_list.get(position).getR_addtime());
		mHolder.address.setText(mBradaVio_list.get(position).getAddress());
		mHolder.pay.setText(mBradaVio_list.get(position).getPay());
		// Appends the 岁 suffix, so an age of 35 shows as 35岁.
		mHolder.age.setText(mBradaVio_list.get(position).getM_age()+"岁");
		mHolder.mobile.setText(mBradaVio_list.get(position).getMobile());
		// getSex must not be null, as equals is called on it; any value other than 女 gets the male
		// avatar.
		if (mBradaVio_list.get(position).getSex().equals("女")) {
			mHolder.touXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		} else {
			mHolder.touXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		// Progress comes from the row's task field num, or 0 when no task has been started for
		// this row.
		mHolder.progressBar.setProgress(threadTaskList.get(position) == null ? 0
				: threadTaskList.get(position).num);
		// getUrl must not be null; an empty URL hides both the voice area and the progress bar.
		if (mBradaVio_list.get(position).getUrl().equals("")) {
			mHolder.playSound.setVisibility(View.GONE);
			mHolder.progressBar.setVisibility(View.GONE);
		} else {
			// 复用的视图可能已被隐藏
			mHolder.playSound.setVisibility(View.VISIBLE);
			mHolder.progressBar.setVisibility(View.VISIBLE);
			mHolder.playSound.setOnClickListener(new MyListener());
		}

		// The holder carries the row index and is the tag of both clickable views, so MyListener
		// acts on the row being shown at click time, not the one the view was created for.
		mHolder.position = position;
		mHolder.playSound.setTag(mHolder);
		mHolder.mobile.setTag(mHolder);
		// The phone text is clickable on every row, whatever the URL.
		mHolder.mobile.setOnClickListener(new MyListener());

		return convertView;
	}

	// 播放录音
	public void playSoundRecord(Context context, int position, String url,
			Handler handler) {
		// Replaces this row's slot with a new PlaySoundTask that reports to the given handler, and
		// records the row in playP so message 3 reads this task's flag; tasks in other rows' slots
		// stay in the list.
		threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		// If the new task's flag is false, further voice clicks are ignored until message 3 copies
		// the flag again.
		open_boo = mTask.flag;
		playP = position;
		threadTaskList.set(position, mTask);
	}

	/**
	 * Appends a single row and grows threadTaskList by one empty slot, so getView's
	 * threadTaskList.get(position) has a slot for that row.
	 */
	public void addItem(JiLu_Bean qr) {
		mBradaVio_list.add(qr);
		threadTaskList.add(null);
		notifyDataSetChanged();
	}

	/**
	 * mTask is only assigned in playSoundRecord, so this does nothing if no playback was ever started.
	 */
	public void stopmusic() {
		if (mTask != null) {
			mTask.stopMusics();
		}
	}

	/**
	 * Gets the messages from the tasks started in MyListener; the loading dialog is closed first
	 * for every message, including codes not listed below.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			switch (msg.what) {
			case 1: // 刷新数据
				notifyDataSetChanged();
				break;
			// Code -1 shows a string resource, code -2 a fixed already-up-to-date text.
			case -1:
				MainActivity.toast(
						BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext,
						BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext
								.getString(R.string.bradavio_setting_more_edit_info));
				break;
			case -2:// 已是最新数据
				MainActivity.toast(
						BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext,
						"已是最新数据！！！");
				break;
			case 3:
				// 录音播放 通知 status
				open_close = false;
				// Re-reads the gate from the flag of the last started task.
				open_boo = threadTaskList.get(playP).flag;
				break;
			}
		}
	};

	/**
	 * Caches one row's child views plus the row index last bound to them.
	 */
	class ViewHolder {
		ImageView touXiang;
		TextView qName;
		TextView mobile;
		TextView qGongZhong;
		TextView recordTime;
		TextView recordContext;
		TextView address;
		TextView pay;
		TextView age;

		LinearLayout playSound;
		ProgressBar progressBar;
		int position;
	}

	/**
	 * Handles both clickable views, telling them apart by view id; the clicked view's tag must be
	 * the ViewHolder that getView sets.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewHolder mHolder = (ViewHolder) v.getTag();
			Log.i("info", "position=="+mHolder.position);
			switch (v.getId()) {
			case R.id.bradavio_main_list_queren_item_yuyintext:
				// While open_boo is false, voice clicks do nothing and show no message.
				if (open_boo) {
					open_close = true;
					// Without a connection only a network-error toast is shown and no task is
					// made; open_close stays true, since it was set above.
					if (BradaVio_Tools
							.isConnectingToInternet(BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext)) {
						// 录音获取
						MainActivity
								.showDialog(
										BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext,
										BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext
												.getString(R.string.progress_dialog_playsound));
						String url = mBradaVio_list.get(mHolder.position).getUrl();
						playSoundRecord(BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext,
								mHolder.position, url,
								BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mHandler);
					} else {
						MainActivity.toast(
								BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext,
								BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext
										.getString(R.string.toast_message_network_error));
					}
				}
				break;
			case R.id.bradavio_main_setting_qianghuo_querenjilu_moile:
				// ACTION_DIAL opens the dialer pre-filled with the row's number; it does not place
				// the call.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mBradaVio_list.get(mHolder.position).getMobile()));
				// NEW_TASK lets startActivity run when mContext is not an Activity context.
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.this.mContext.startActivity(call);
				break;
			}

		}

	}
}
