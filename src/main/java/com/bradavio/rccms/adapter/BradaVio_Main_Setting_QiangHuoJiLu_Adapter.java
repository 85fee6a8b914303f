/*
 * Binds a list of JiLu_Bean records to list rows where each row can play a remote audio clip or,
 * for monitor "0" records, ask to delete the record. getView fills a ViewHolder for each row and
 * tags both the play area and the delete button with it, so the shared MyListener can find the
 * row's position on a click. Playing goes through playSoundRecord, which stores a PlaySoundTask in
 * threadTaskList at that position and hands it mHandler. mHandler closes the progress dialog,
 * refreshes rows so the progress bars read each task's num, and on message 3 restores the open_boo
 * gate. Deletion is confirmed in a dialog, and the index is then handed to the hosting activity's
 * QiangHuoClean.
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
import android.view.View.OnClickListener;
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
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_JiLuActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;

public class BradaVio_Main_Setting_QiangHuoJiLu_Adapter extends BaseAdapter{
	private Context mContext;
	/**
	 * This is the caller's list object itself, so setList and removeListItem change the caller's
	 * list too.
	 */
	private ArrayList<JiLu_Bean> mList;
	/**
	 * Static, so every adapter instance shares it; it is set true when a play click passes the
	 * open_boo check and set false by handler message 3.
	 */
	public static boolean open_close_boo = false;
	/**
	 * Gates play clicks: it starts true and is copied from the new task's flag in playSoundRecord
	 * and from the last task's flag on message 3. While it is false, taps on the play area do
	 * nothing.
	 */
	public boolean open_boo = true;
	/**
	 * Position of the last clip started; message 3 uses it to find that task in threadTaskList.
	 */
	private int playP;
	/**
	 * Holds only the most recent task, so stopmusic reaches just this one.
	 */
	private PlaySoundTask mTask;
	/**
	 * Holds one slot per row position; getView reads a slot's num for the progress bar and shows 0
	 * for a null slot.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;//下载音频集合

	public BradaVio_Main_Setting_QiangHuoJiLu_Adapter(Context context,ArrayList<JiLu_Bean> mperson_edu_list) {
		this.mContext = context;
		this.mList = mperson_edu_list;
		// Built from the same list, so its slots line up with row positions.
		threadTaskList = BradaVio_Tools.creatTaskList(mList);
	}

	/**
	 * update ListView
	 */
	public void setList(ArrayList<JiLu_Bean> list,String type) {
		// With "rush", each new item goes to index 0 in turn, so the batch lands at the top in
		// reverse order: adding [a, b] to [x] gives [b, a, x]. With "more" the batch is appended
		// in order, and any other type adds nothing but still runs the next two steps.
		if("rush".equals(type)){
			for(int i = 0;i< list.size();i++){
				mList.add(0, list.get(i));
			}
		}else if("more".equals(type)){
			mList.addAll(list);
		}
		BradaVio_Tools.changeTaskListSize(list,threadTaskList);
		notifyDataSetChanged();
	}
	
	/**
	 * 删除列item
	 */
	public void removeListItem(int index){
		// Passes the index straight to ArrayList.remove, which throws IndexOutOfBoundsException
		// for an index outside the list.
		mList.remove(index);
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (cv == null) {
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_jilu_item, null);
			vh.canale = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_canale);
			vh.touXiang = (ImageView) cv.findViewById(R.id.youohuo_main_setting_qianghuo_jinlu_imageview);
			vh.recordGongZhong = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_gongzhong);
			vh.name = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_username);
			vh.recordTime = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_time);
			vh.recordContext = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_context);
			vh.address = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_address);
			
			vh.playSound = (LinearLayout) cv.findViewById(R.id.bradavio_main_list_item_yuyintext);
			vh.delBtn = (RelativeLayout) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_del);
			vh.progressBar = (ProgressBar) cv.findViewById(R.id.bradavio_main_setting_qianghuo_julu_progress);
			
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		// Rows are recycled, so a "0" row puts back the red drawable and text that a view greyed
		// for a monitor other than "0" has lost.
		if(!"0".equals(mList.get(position).getMonitor())){
			Drawable db = mContext.getResources().getDrawable(R.drawable.bradavio_main_setting_qianghuo_julu_yuan_cha_def);
			db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
			vh.canale.setCompoundDrawables(null, db, null, null);
			vh.canale.setTextColor(0xff969696);
		}else{
			Drawable db = mContext.getResources().getDrawable(R.drawable.bradavio_main_setting_qianghuo_julu_yuan_cha);
			db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
			vh.canale.setCompoundDrawables(null, db, null, null);
			vh.canale.setTextColor(mContext.getResources().getColor(R.color.hongse));
		}
		
		vh.recordContext.setText(mList.get(position).getContent());
		vh.recordGongZhong.setText(mList.get(position).getWorktype());
		vh.recordTime.setText(mList.get(position).getR_addtime());
		vh.address.setText(mList.get(position).getAddress());
		
		// Reads the task stored at this position. Handler message 1 re-runs getView through
		// notifyDataSetChanged, which is how new num values reach the bar.
		vh.progressBar.setProgress(threadTaskList.get(position)==null? 0: threadTaskList.get(position).num);
		
		vh.name.setText(mList.get(position).getName());
		
		// Only a sex of exactly "女" picks the woman icon; any other value, including an empty one,
		// picks the man icon.
		if(mList.get(position).getSex().equals("女")){
			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}else{
			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		// A recycled row hidden for an item without a URL is shown again for an item with one.
		if(mList.get(position).getUrl().equals("")){
			vh.playSound.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
		}else{
			vh.playSound.setVisibility(View.VISIBLE);
			vh.progressBar.setVisibility(View.VISIBLE);
			// The play listener is attached only on this branch, but a row without a URL has its
			// play area hidden, so it can't be tapped.
			vh.playSound.setOnClickListener(new MyListener());
		}
		// Rewritten on every bind because recycled rows move between positions; MyListener reads
		// it back through the view tag.
		vh.position = position;
		vh.playSound.setTag(vh);
		vh.delBtn.setTag(vh);
		vh.delBtn.setOnClickListener(new MyListener());
		return cv;
	}

	/**
	 * Caches one row's child views plus the position it currently shows.
	 */
	class ViewHolder {
		TextView canale;
		ImageView touXiang;
		TextView recordGongZhong;
		TextView name;
		TextView recordTime;
		TextView recordContext;
		TextView address;
		ProgressBar progressBar;
		RelativeLayout delBtn;
		LinearLayout playSound;
		int position;
	}
	
	
	/**
	 * Empties the slot, creates a PlaySoundTask for url with the given handler, and puts it back
	 * at position. open_boo takes the new task's flag at once, so further play taps are ignored
	 * while that flag is false.
	 */
	public void playSoundRecord(Context context,int position,String url,Handler handler){
		threadTaskList.set(position,null);
		mTask = new PlaySoundTask(context, url, handler);
		open_boo =  mTask.flag;
		playP = position;
		threadTaskList.set(position, mTask);
	}

	class MyListener implements OnClickListener{

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Both clickable views carry their row's ViewHolder as a tag, set in getView.
			ViewHolder vh = (ViewHolder) v.getTag();
			Log.i("info", "position=="+vh.position);
			switch (v.getId()) {
			case R.id.bradavio_main_list_item_yuyintext:
				// Playing needs open_boo true and a network connection. The progress dialog shown
				// here is closed by the next message mHandler handles.
				if(open_boo){
					open_close_boo = true;
					if(BradaVio_Tools.isConnectingToInternet(mContext)){
						MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_playsound));
						String url = mList.get(vh.position).getUrl();
						playSoundRecord(mContext, vh.position, url, mHandler);
					}else{
						MainActivity.toast(mContext, mContext.getString(R.string.toast_message_network_error));
					}
				}
				break;
			case R.id.bradavio_main_setting_qianghuo_julu_del:
				/**只有 monitor 为 "0" 的记录才可以删除*/
				if("0".equals(mList.get(vh.position).getMonitor())){
					showDoalogAlert(vh.position);
				}
				break;
			}
			
		}
	}
	
	/**
	 * Every message first closes the progress dialog. Codes 1 and 3 change adapter state, while -1
	 * and -2 only show a toast.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			case -1:
				MainActivity.toast(mContext, mContext.getString(R.string.bradavio_setting_more_edit_info));
				break;
			case -2:
				MainActivity.toast(mContext,"系统繁忙，请稍后在试……");
				break;
			case 3:
				BradaVio_Main_Setting_QiangHuoJiLu_Adapter.open_close_boo = false;
				// open_boo takes the flag of the task at playP, which is the last one started.
				open_boo = threadTaskList.get(playP).flag;
				break;
			}
		};
	};
	
	@SuppressWarnings("deprecation")
	private void showDoalogAlert(final int index){
		// The dialog is shown before its window content is replaced, so the show_dialog layout
		// takes over the shown window.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,show_dialog.xml文件中定义view内容
		window.setContentView(R.layout.show_dialog);
		window.setGravity(Gravity.CENTER);
		TextView dialogTitle = (TextView) window.findViewById(R.id.show_dialog_content_title);
		dialogTitle.setText("提示");
		TextView titleContent = (TextView) window.findViewById(R.id.show_dialog_content_text);
		// The prompt ends with the record's work type.
		titleContent.setText("您确定要取消抢活记录么？"+mList.get(index).getWorktype());
		Button ok = (Button) window.findViewById(R.id.show_diolog_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// mContext must be a BradaVio_Main_Setting_QiangHuo_JiLuActivity, or the cast on
				// the next line throws ClassCastException. The adapter does not remove the item
				// itself; that is left to QiangHuoClean.
				MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_delete));
				((BradaVio_Main_Setting_QiangHuo_JiLuActivity)mContext).QiangHuoClean(index);
				dlg.cancel();
			}
		});
		// 关闭alert对话框架
		Button cancel = (Button) window.findViewById(R.id.show_diolog_clean);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	public void stopmusic(){
		// Does nothing before any clip has been started.
		if (mTask != null) {
			mTask.stopMusics();
		}
	}
}
