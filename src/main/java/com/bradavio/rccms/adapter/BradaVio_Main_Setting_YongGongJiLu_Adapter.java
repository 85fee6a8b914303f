/*
 * Binds hiring records to list rows, each with a voice clip play control, a progress bar and a
 * cancel button. A parallel list of PlaySoundTask slots keeps one slot per row. A play tap goes
 * ahead only when open_boo allows it and the device is online; it then shows a progress dialog and
 * calls playSoundRecord, which stores a new task in that row's slot with mHandler as its handler.
 * Messages on mHandler redraw the rows so the progress bars show each task's num, show a toast, or
 * restore open_boo from the task at playP. A cancel tap on a record whose monitor is "0" opens a
 * confirm dialog that passes the row index to the hosting activity's yongGongDelect.
 */
package com.bradavio.rccms.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_JiLuActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;

/**
 * Rows come from the adapter's own copy of the records, and each row's play state sits in
 * threadTaskList at the same index.
 */
public class BradaVio_Main_Setting_YongGongJiLu_Adapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Adapter-owned copy of the records, so later changes to the caller's list don't reach the
	 * rows until setList.
	 */
	ArrayList<JiLu_Bean> mperson_edu_list;
	/**
	 * One slot per row at the same index; a null slot shows as progress 0.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;
	/**
	 * Gates play taps: it starts true, takes the new task's flag in playSoundRecord, and takes the
	 * playing task's flag when message 3 arrives.
	 */
	private boolean open_boo = true;
	/**
	 * Row of the latest play, used by message 3 to find the task whose flag it reads.
	 */
	private int playP;
	/**
	 * Set true when a play tap gets past open_boo and false on message 3; being static, it is
	 * shared by every instance of this adapter.
	 */
	public static boolean open_close_boo = false;
	/**
	 * Latest task made by playSoundRecord; stopmusic acts only on this one.
	 */
	private PlaySoundTask mTask;
	/**
	 * Handler that receives playback results from PlaySoundTask. Every message first closes the
	 * progress dialog shown when playback started.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			// Codes 1, -1, -2 and 3 are handled; any other code only closes the dialog.
			switch (msg.what) {
			case 1:
				// Redraws the rows so that each progress bar reads its task's num again.
				notifyDataSetChanged();
				break;

			case -1:
				MainActivity.toast(mContext,
						mContext.getString(R.string.bradavio_setting_more_edit_info));

				break;
			case -2:
				MainActivity.toast(mContext,
						"系统繁忙，请稍后在试……");
				break;
			case 3:
				open_close_boo=false;
				// Reopens or keeps blocking play taps according to the flag of the task at playP.
				open_boo=threadTaskList.get(playP).flag;
				
				break;

			}

		};
	};

	public BradaVio_Main_Setting_YongGongJiLu_Adapter(Context context,
			ArrayList<JiLu_Bean> list) {
		this.mContext = context;
		this.mperson_edu_list = new ArrayList<JiLu_Bean>(list);
		// Built from the copy, so its slots line up with the rows from the start.
		threadTaskList = BradaVio_Tools.creatTaskList(mperson_edu_list);
	}

	/**
	 * Shows the given list in the adapter's own copy, changed only here on the UI thread, then grows
	 * the task list by its size so it stays at least as long as the rows; if it were shorter, getView
	 * would index past the end of threadTaskList.
	 */
	public void setList(ArrayList<JiLu_Bean> list) {
		mperson_edu_list.clear();
		mperson_edu_list.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mperson_edu_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mperson_edu_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder vh;
		// Inflates the row and looks up its child views only for a new row; a recycled row gets
		// its holder back from the tag.
		if (cv == null) {
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_qianghuo_jilu_item, null);
			vh.canale = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_canale);
			vh.touXiang = (ImageView) cv
					.findViewById(R.id.youohuo_main_setting_qianghuo_jinlu_imageview);
			vh.recordTime = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_time);
			vh.name = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_username);
			vh.age = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_age);
			// Made visible once at inflation, and binding never hides it again.
			vh.age.setVisibility(TextView.VISIBLE);
			vh.recordGongZhong = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_gongzhong);
			vh.recordContext = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_context);
			vh.address = (TextView) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_address);
			vh.playSound = (LinearLayout) cv
					.findViewById(R.id.bradavio_main_list_item_yuyintext);
			vh.delBtn = (RelativeLayout) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_del);
			vh.progressBar = (ProgressBar) cv
					.findViewById(R.id.bradavio_main_setting_qianghuo_julu_progress);
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();

		}
		// Any monitor value other than "0" marks the record as no longer cancellable: the button
		// gets a grey icon and grey text, and the click handler ignores it. A "0" record gets the
		// red icon and text back, as a recycled view may have been greyed.
		if(!"0".equals(mperson_edu_list.get(position).getMonitor())){
			Drawable db = mContext.getResources().getDrawable( R.drawable.bradavio_main_setting_qianghuo_julu_yuan_cha_def);  
	        /** 
	         * 这一步必须要做,否则不会显示. 
	         */  
	        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());  
			vh.canale.setCompoundDrawables(null, db, null, null);
			vh.canale.setTextColor(0xff969696);
		}else{
			Drawable db = mContext.getResources().getDrawable(R.drawable.bradavio_main_setting_qianghuo_julu_yuan_cha);
			db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
			vh.canale.setCompoundDrawables(null, db, null, null);
			vh.canale.setTextColor(mContext.getResources().getColor(R.color.hongse));
		}
		vh.recordContext.setText(mperson_edu_list.get(position).getContent());
		vh.recordTime.setText(mperson_edu_list.get(position).getU_addtime());//日期
		vh.address.setText(mperson_edu_list.get(position).getAddress());//地址
		vh.recordGongZhong.setText(mperson_edu_list.get(position).getWorktype());//招聘工种

		// An empty slot shows 0; otherwise the bar shows the task's num, read again each time
		// message 1 redraws the rows.
		vh.progressBar.setProgress(threadTaskList.get(position)==null?0:threadTaskList.get(position).num);
		vh.name.setText(mperson_edu_list.get(position).getName());
		// Only the exact string "女" picks the woman avatar; every other value, including an empty
		// one, gets the man avatar.
		if(mperson_edu_list.get(position).getSex().equals("女")){
			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}else{
			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		vh.age.setText(mperson_edu_list.get(position).getM_age() + "岁");
		// Both clickable views carry this holder as their tag, so a click on a recycled row acts
		// on the record last bound to it.
		vh.position = position;
		vh.playSound.setTag(vh);
		vh.delBtn.setTag(vh);
		// An empty url hides the play control and progress bar; a record with a url shows them
		// again, as a recycled view may have hidden them.
		if(mperson_edu_list.get(position).getUrl().equals("")){
			vh.playSound.setVisibility(LinearLayout.GONE);
			vh.progressBar.setVisibility(ProgressBar.GONE);
		}else{
			vh.playSound.setVisibility(LinearLayout.VISIBLE);
			vh.progressBar.setVisibility(ProgressBar.VISIBLE);
			// Only set for rows with a url; a hidden control keeps any old listener but can't be
			// tapped.
			vh.playSound.setOnClickListener(new MyListener());
		}
		
		// Set for every row; MyListener decides at click time whether the tap does anything.
		vh.delBtn.setOnClickListener(new MyListener());

		return cv;
	}

	public void playSoundRecord(Context context, int position, String url,
			Handler handler) {
		// The slot is cleared before the new task is built; if the constructor throws, the row
		// keeps an empty slot and shows progress 0.
		threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		// open_boo takes the new task's flag at once, so later taps are blocked or allowed from
		// the moment playback is requested.
		open_boo = mTask.flag;
		// Stored so that message 3 reads this task's flag.
		playP = position;
		threadTaskList.set(position, mTask);
	}

	class ViewHolder {
		int position;
		ImageView touXiang;
		TextView name;
		TextView age;
		TextView recordContext;
		TextView recordTime;
		TextView recordGongZhong;
		TextView address;
		TextView canale;
		LinearLayout playSound;
		RelativeLayout delBtn;
		ProgressBar progressBar;

	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the row's ViewHolder, so vh.position is the position from the latest
			// bind.
			ViewHolder vh = (ViewHolder) v.getTag();
			Log.i("info", "position==" + vh.position);
			switch (v.getId()) {

			case R.id.bradavio_main_list_item_yuyintext:

				// While open_boo is false, a tap does nothing, not even a toast.
				if (open_boo) {
					open_close_boo = true;
					// The network check comes before the dialog, so an offline tap shows only a
					// toast; in this code the progress dialog is closed only by mHandler.
					if (BradaVio_Tools.isConnectingToInternet(mContext)) {
						MainActivity.showDialog(
								mContext,
								mContext.getString(R.string.progress_dialog_playsound));
						String url = mperson_edu_list.get(vh.position).getUrl();
						playSoundRecord(mContext, vh.position, url,
								BradaVio_Main_Setting_YongGongJiLu_Adapter.this.mHandler);
					} else {

						MainActivity.toast(
								mContext,
								mContext.getString(R.string.toast_message_network_error));
					}
				}

				break;
			case R.id.bradavio_main_setting_qianghuo_julu_del:
				// Same "0" test as the styling in getView, so a greyed button ignores taps.
				if("0".equals(mperson_edu_list.get(vh.position).getMonitor())){
					showDoalogAlert(vh.position);
				}
				break;

			default:
				;
			}

		}

	}

	private void showDoalogAlert(final int index) {

		// show() runs before setContentView because AlertDialog sets up its own content when
		// shown; setting the layout afterwards replaces that content.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog);
		window.setGravity(Gravity.CENTER);

		TextView title = (TextView) window.findViewById(R.id.show_dialog_content_title);
		title.setText("提示");

		TextView titleContent = (TextView) window.findViewById(R.id.show_dialog_content_text);
		// The record's name is appended directly after the question text.
		titleContent.setText("您确定要取消用工记录么？"+ mperson_edu_list.get(index).getName());

		Button ok = (Button) window.findViewById(R.id.show_diolog_ok);
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Shows the delete progress dialog, then passes the row index to the activity; the
				// cast needs mContext to be a BradaVio_Main_Setting_YongGong_JiLuActivity, or it
				// throws ClassCastException.
				MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_delete));
				((BradaVio_Main_Setting_YongGong_JiLuActivity)mContext).yongGongDelect(index);
				// Closes the confirm dialog only after the delete call returns.
				dlg.cancel();

			}
		});

		Button cancel = (Button) window.findViewById(R.id.show_diolog_clean);
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				dlg.cancel();

			}
		});
	}
	/**
	 * Does nothing if nothing has been played yet, because mTask is only set by
	 * playSoundRecord.
	 */
	public void stopmusic(){
		if (mTask != null) {
			// Only the latest task is stopped; tasks held in other slots are not touched here.
			mTask.stopMusics();
		}
	}

}
