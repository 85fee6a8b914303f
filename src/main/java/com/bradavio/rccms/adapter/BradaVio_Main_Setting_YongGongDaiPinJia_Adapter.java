/*
 * Binds JiLu_Bean records awaiting a review to rows showing name, age, work type, time, content,
 * address and a sex-based avatar. Each row has a review button, and rows with a recording URL also
 * get a voice area with progress. threadTaskList keeps one PlaySoundTask slot per row, which
 * getView reads for progress. A voice click shows a dialog, and playSoundRecord fills the clicked
 * row's slot. The task reports through mHandler, which closes the dialog and refreshes rows or
 * updates the open_boo gate, and the review button opens the write-review screen with the row's
 * bean.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用工中心--雇主--待评价页
 */
public class BradaVio_Main_Setting_YongGongDaiPinJia_Adapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so shared by every instance: set true when a voice click passes the open_boo gate,
	 * and false again when mHandler gets message 3.
	 */
	public static boolean open_close_boo = false;

	/**
	 * One slot per row for its PlaySoundTask, null until playback starts there; getView indexes it
	 * by row position, so it must be at least as long as mList.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;
	private PlaySoundTask mTask;
	/**
	 * Voice clicks start playback only while this is true; it takes the task's flag on creation
	 * and again on message 3.
	 */
	private boolean open_boo = true;
	/**
	 * Row of the most recently started task, read by mHandler's case 3.
	 */
	private int playP;

	public BradaVio_Main_Setting_YongGongDaiPinJia_Adapter(Context context,
			ArrayList<JiLu_Bean> list) {
		mContext = context;
		// Keeps the caller's list itself, not a copy, so changes the caller makes to it show up
		// here.
		mList = list;
		threadTaskList = BradaVio_Tools.creatTaskList(mList);
	}

	public void setList(ArrayList<JiLu_Bean> list) {
		// Appends, so existing rows stay and the given ones follow them; changeTaskListSize is
		// handed only the added list.
		mList.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
		notifyDataSetChanged();
	}

	private ArrayList<JiLu_Bean> mList;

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
		// The row position is the id, so ids are tied to order, not to records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Child views are looked up only for a new row; a recycled convertView brings its
		// ViewHolder in its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_qianghuo_daipinjia_item, null);
			mHolder.dPTouXiang = (ImageView) convertView
					.findViewById(R.id.youohuo_main_setting_qianghuo_daipinjia_imageview);
			mHolder.dPUserName = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_username);
			mHolder.age = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_age);
			mHolder.dPGongZhong = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_gongzhong);
			mHolder.dPTime = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_time);
			mHolder.dPContext = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_context);
			mHolder.address = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_address);
			mHolder.playSound = (LinearLayout) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_openmusic);
			mHolder.pinBtn = (Button) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_pin);
			mHolder.dProgressBar = (ProgressBar) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_progress);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.dPGongZhong.setText(mList.get(position).getWorktype());
		mHolder.dPContext.setText(mList.get(position).getContent());
		mHolder.address.setText(mList.get(position).getAddress());
		mHolder.dPTime.setText(mList.get(position).getR_addtime());
		mHolder.dPUserName.setText(mList.get(position).getName());
		// Appends the 岁 suffix, so an age of 28 shows as 28岁.
		mHolder.age.setText(mList.get(position).getM_age()+"岁");

		// getSex must not be null, as equals is called on it; any value other than 女 gets the male
		// avatar.
		if (mList.get(position).getSex().equals("女")) {
			mHolder.dPTouXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		} else {
			mHolder.dPTouXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		// Progress is the row's task field num, or 0 when that row has no task yet.
		mHolder.dProgressBar.setProgress(threadTaskList.get(position) == null ? 0
				: threadTaskList.get(position).num);
		// The holder carries the row index and is the tag of both clickable views, so MyListener
		// acts on the row shown at click time.
		mHolder.position = position;
		mHolder.playSound.setTag(mHolder);
		mHolder.pinBtn.setTag(mHolder);

		// getUrl must not be null; an empty URL hides the voice area and its progress bar.
		if (mList.get(position).getUrl().equals("")) {
			mHolder.playSound.setVisibility(View.GONE);
			mHolder.dProgressBar.setVisibility(View.GONE);
		} else {
			// 复用的视图可能已被隐藏
			mHolder.playSound.setVisibility(View.VISIBLE);
			mHolder.dProgressBar.setVisibility(View.VISIBLE);
			mHolder.playSound.setOnClickListener(new MyListener());
		}
		// The review button is active on every row, whatever the URL.
		mHolder.pinBtn.setOnClickListener(new MyListener());
		return convertView;
	}

	// 播放录音
	public void playSoundRecord(Context context, int position, String url,
			Handler handler) {
		// Puts a new PlaySoundTask reporting to the given handler in this row's slot and records
		// the row in playP, so message 3 reads this task's flag.
		threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		// If the new task's flag is false, further voice clicks are ignored until message 3 copies
		// the flag again.
		open_boo = mTask.flag;
		playP = position;
		threadTaskList.set(position, mTask);
	}

	/**
	 * This does nothing if called before any playSoundRecord has run.
	 */
	public void stopmusic() {
		if (mTask != null) {
			mTask.stopMusics();
		}
	}

	/**
	 * The loading dialog is closed first for every message; codes other than 1, -1 and 3 do
	 * nothing else.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			switch (msg.what) {
			case 1: // 刷新数据
				notifyDataSetChanged();
				break;
			case -1:
				MainActivity.toast(
						BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext,
						BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext
								.getString(R.string.bradavio_setting_more_edit_info));
				break;
			case 3:
				// 录音播放 通知 status
				open_close_boo = false;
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
		ImageView dPTouXiang;
		TextView dPUserName;
		TextView dPGongZhong;

		ProgressBar dProgressBar;
		TextView dPTime;
		TextView dPContext;
		TextView age;
		TextView address;

		LinearLayout playSound;
		Button pinBtn;
		int position;
	}

	/**
	 * Handles the voice area and the review button, telling them apart by view id; the tag must be
	 * the ViewHolder set in getView.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewHolder mHolder = (ViewHolder) v.getTag();
			Log.i("info", "position=="+mHolder.position);
			switch (v.getId()) {
			case R.id.bradavio_main_setting_qianghuo_daipinjia_openmusic:
				// While open_boo is false, voice clicks do nothing and show no message.
				if (open_boo) {
					open_close_boo = true;
					// Without a connection only a network-error toast is shown and no task is
					// made; open_close_boo stays true.
					if (BradaVio_Tools
							.isConnectingToInternet(BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext)) {
						// 录音获取
						MainActivity
								.showDialog(
										BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext,
										BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext
												.getString(R.string.progress_dialog_playsound));
						String url = mList.get(mHolder.position).getUrl();
						playSoundRecord(BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext,
								mHolder.position, url,
								BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mHandler);
					} else {
						MainActivity.toast(
								BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext,
								BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext
										.getString(R.string.toast_message_network_error));
					}
				}
				break;
			// 评 跳转 评页面
			case R.id.bradavio_main_setting_qianghuo_daipinjia_pin:
				// Attaches the row's bean under the key userInfo; the cast needs JiLu_Bean to be
				// Serializable at runtime, else a ClassCastException is thrown.
				Intent intent = new Intent(
						BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext,
						BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.class);
				intent.putExtra("userInfo", (Serializable) mList.get(mHolder.position));
				BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.this.mContext
						.startActivity(intent);
				break;
			}

		}

	}
}
