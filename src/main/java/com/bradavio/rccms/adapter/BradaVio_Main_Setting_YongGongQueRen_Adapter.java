/*
 * Rows are bound in getView, and a single MyListener class serves both clickable views, choosing
 * its action by view id. A tap on the mobile number opens the dialer with that number. A tap on
 * the play control goes ahead only when open_boo allows it and the device is online; it shows a
 * progress dialog and stores a new PlaySoundTask in the row's slot through playSoundRecord,
 * passing mHandler to it. Messages on mHandler redraw the rows so the progress bars follow each
 * task's num, show a toast, or restore open_boo from the task at playP. setList replaces the rows,
 * addItem appends one, and stopmusic stops the latest task.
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
 * Adapter for confirmed hiring records: the mobile number can be tapped to dial, and the voice
 * clip plays with a per-row progress bar. threadTaskList is kept index-aligned with mBradaVio_list.
 */
public class BradaVio_Main_Setting_YongGongQueRen_Adapter extends BaseAdapter {

	private Context mContext;
	ArrayList<JiLu_Bean> mBradaVio_list;
	/**
	 * A null slot means nothing has been played on that row; it shows progress 0.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;
	/**
	 * Gates play taps; it is replaced by the new task's flag on each play and by the task at
	 * playP's flag when message 3 arrives.
	 */
	private boolean open_boo = true;
	/**
	 * Row of the latest play, read by message 3.
	 */
	private int playP;
	/**
	 * Set true by a play tap that gets past open_boo and false on message 3; being static, it is
	 * shared by all instances of this adapter.
	 */
	public static boolean open_close = false;
	private PlaySoundTask mTask;

	public BradaVio_Main_Setting_YongGongQueRen_Adapter(Context context,ArrayList<JiLu_Bean> list) {
		this.mContext = context;
		// Copies the caller's list, so the caller's later changes don't affect the rows.
		this.mBradaVio_list = new ArrayList<JiLu_Bean>(list);
		threadTaskList = BradaVio_Tools.creatTaskList(mBradaVio_list);
	
	}

	/**
	 * Shows the given list in the adapter's own copy, changed only here on the UI thread, then grows
	 * the task list by its size so it stays at least as long as the rows for getView.
	 */
	public void setList(ArrayList<JiLu_Bean> list) {
		mBradaVio_list.clear();
		mBradaVio_list.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
		notifyDataSetChanged();
	}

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
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder vh;
		if (cv == null) {
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_qianghuo_querenjilu_item, null);

			vh.touXiang = (ImageView) cv
					.findViewById(R.id.youohuo_main_setting_qianghuo_querenjilu_imageview);
			vh.name = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_username);
			vh.mobile = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_moile);
			vh.pay = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_pay);
			// Hidden once at inflation and never filled or shown during binding.
			vh.pay.setVisibility(TextView.GONE);
			vh.age = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_age);
			vh.qGongZhong = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_gongzhong);
			vh.recordTime = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_time);
			vh.recordContext = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_context);
			vh.address = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_address);
			vh.playSound = (LinearLayout) cv
					.findViewById(R.id.bradavio_main_list_queren_item_yuyintext);
			vh.qProgressBar = (ProgressBar) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_progress);
			cv.setTag(vh);

		} else {
			vh = (ViewHolder) cv.getTag();

		}
		vh.recordContext
				.setText(mBradaVio_list.get(position).getContent());
		vh.qGongZhong.setText(mBradaVio_list.get(position)
				.getWorktype());
		vh.recordTime.setText(mBradaVio_list.get(position)
				.getR_addtime());
		vh.address
				.setText(mBradaVio_list.get(position).getAddress());
		vh.name.setText(mBradaVio_list.get(position).getName());
		vh.age.setText(this.mBradaVio_list.get(position).getM_age() + "岁");
		vh.mobile.setText(mBradaVio_list.get(position).getMobile());

		if (this.mBradaVio_list.get(position).getSex().equals("女")) {
			vh.touXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		} else {
			vh.touXiang
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		// An empty slot shows 0; otherwise the bar shows the task's num, which message 1 redraws.
		vh.qProgressBar.setProgress(threadTaskList.get(position)==null?0:threadTaskList.get(position).num);//进度条
		// The position stored in the holder lets a click on a recycled row act on the record last
		// bound to it.
		vh.position = position;
		vh.playSound.setTag(vh);
		// An empty url hides the play controls; a url shows them again, as a recycled row may have
		// hidden them.
		if (mBradaVio_list.get(position).getUrl().equals("")) {
			vh.playSound.setVisibility(LinearLayout.GONE);
			vh.qProgressBar.setVisibility(ProgressBar.GONE);
		} else {
			vh.playSound.setVisibility(LinearLayout.VISIBLE);
			vh.qProgressBar.setVisibility(ProgressBar.VISIBLE);
			vh.playSound.setOnClickListener(new MyListener());
		}
		// The mobile view gets the same holder as its tag so that the listener can find the row's
		// number.
		vh.mobile.setTag(vh);
		vh.mobile.setOnClickListener(new MyListener());
		return cv;
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			Log.i("info", "position==" + vh.position);
			switch (v.getId()) {

			case R.id.bradavio_main_setting_qianghuo_querenjilu_moile:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mBradaVio_list.get(vh.position).getMobile()));
				// NEW_TASK lets startActivity work even when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case R.id.bradavio_main_list_queren_item_yuyintext:

				// While open_boo is false, the tap is silently ignored.
				if (open_boo) {
					open_close = true;
					// Checked before the dialog is shown, so an offline tap only gets a toast; in
					// this code only mHandler closes the progress dialog.
					if (BradaVio_Tools.isConnectingToInternet(mContext)) {
						MainActivity
								.showDialog(
										mContext,
										mContext.getString(R.string.progress_dialog_playsound));
						String url = mBradaVio_list.get(vh.position).getUrl();
						playSoundRecord(mContext, vh.position, url,
								BradaVio_Main_Setting_YongGongQueRen_Adapter.this.mHandler);
					} else {

						MainActivity
								.toast(mContext,
										mContext.getString(R.string.toast_message_network_error));
					}
				}

				break;

			default:
				;
			}

		}

	}

	public void playSoundRecord(Context context, int position, String url,
			Handler handler) {
		// The slot is cleared first, so if the constructor throws, the row shows 0 rather than the
		// old task's progress.
		threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		// Further play taps follow the new task's flag from this point.
		open_boo = mTask.flag;
		playP = position;
		threadTaskList.set(position, mTask);
	}

	class ViewHolder {
		ImageView touXiang;
		TextView name;
		TextView mobile;
		TextView age;
		TextView qGongZhong;
		TextView pay;
		TextView recordTime;
		TextView recordContext;
		TextView address;
		int position;
		LinearLayout playSound;
		ProgressBar qProgressBar;
	}

	/**
	 * Receives playback messages; it always closes the progress dialog first.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			// Codes other than 1, -1, -2 and 3 only close the dialog.
			switch (msg.what) {
			case 1:
				// Redraws the rows so the progress bars reread each task's num.
				notifyDataSetChanged();
				break;

			case -1:
				MainActivity
						.toast(mContext,
								mContext.getString(R.string.bradavio_setting_more_edit_info));

				break;
			case -2:
				MainActivity.toast(mContext,"已是最新数据！！！");
					
				break;

			case 3:
				open_close = false;
				// Play taps reopen only when the task at playP reports a true flag.
				open_boo = threadTaskList.get(playP).flag;
				break;

			}

		};
	};

	/**
	 * Adds one record and a matching empty task slot, so threadTaskList stays as long as the list.
	 */
	public void addItem(JiLu_Bean jiLu_Bean) {
		this.mBradaVio_list.add(jiLu_Bean);
		threadTaskList.add(null);
		notifyDataSetChanged();
		
	}

	/**
	 * Does nothing if no clip has been played, because mTask is still unset.
	 */
	public void stopmusic() {
		if (mTask != null) {
			// Stops only the most recent task; other slots are left as they are.
			mTask.stopMusics();
		}
	}
}
