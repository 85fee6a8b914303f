/*
 * Backs a list of work-request records with rows that show job details, a delete button and a jump
 * button, plus a play control with a progress bar for records that carry a recording URL. Each
 * row's ViewHolder is stored as the tag of its clickable views, so one click listener class finds
 * the row position from the tag and picks the action by view id. Deletion runs a network call on a
 * background thread and hands the result to mHandler, which updates the list on the handler's
 * thread. Playback keeps PlaySoundTask objects in threadTaskList, indexed by row position, and
 * each row's progress bar reads its entry when rows are rebound.
 */
package com.bradavio.rccms.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.find.BradaVio_Main_FindActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter extends BaseAdapter{
	private Context mContext;//上下文
	private ArrayList<JiLu_Bean>  mList;//列表：记录
	/**
	 * Filled by delData from the server reply; only its first entry is read, in the what-2 branch
	 * of mHandler.
	 */
	private ArrayList<Login_Bean> mResultList;//结果类：Login_Bean
	//适配器
	public BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter(Context context,ArrayList<JiLu_Bean> list){
		mContext = context;
		mList = list;
		// getView and playSoundRecord index this list by row position, so it has to stay aligned
		// with mList.
		threadTaskList = BradaVio_Tools.creatTaskList(mList);
	}
	//增加数据SetList
	public void setList(ArrayList<JiLu_Bean> list){
		// New records are appended, not swapped in; the task list is adjusted with the same batch,
		// since getView reads a slot for every position.
		this.mList.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
		notifyDataSetChanged();
	}
	//获取列表长度
	@Override
	public int getCount() {
		return this.mList.size();
	}
	//获取某个位置的数据
	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}
	//返回列表Item的顺序
	@Override
	public long getItemId(int position) {
		return position;
	}
	//返回列表的View元素
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh =null;
		// Rows are recycled: a view is inflated and its ViewHolder built only when no old view is
		// offered; otherwise the holder is read back from the tag.
		if(cv==null){
			vh = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_qiuhuojilu_item, null);
			vh.reLaiHuo = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_laihuo);//来活按钮
			vh.recordGongZhong = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_gongzhong);//工种
			vh.recordTime = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_time);//抢活时间
			vh.recordContext = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_context);//内容
			vh.recordRenShu = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_renshu);//人数
			vh.recordGongZi = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_gongzi);//工资
			vh.address = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_address);//工作地点
			vh.playSound = (LinearLayout) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojilu_openmusic);//可选：播放录音
			vh.delBtn = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_del);//刪除
			vh.progressBar = (ProgressBar) cv.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_progress);//播放进度条
			cv.setTag(vh);
		}else{
			vh = (ViewHolder) cv.getTag();
		}
		vh.recordGongZhong.setText(mList.get(position).getWorktype());
		vh.recordContext.setText(mList.get(position).getContent());
		vh.address.setText(mList.get(position).getAddress());
		vh.recordGongZi.setText(mList.get(position).getPay());
		vh.recordTime.setText(mList.get(position).getEdittime());
		vh.recordRenShu.setText(String.format(mContext.getString(R.string.bradavio_main_setting_qiuhuojilu_renshu),mList.get(position).getNumber()));
		// A row with no task yet shows 0; otherwise the bar shows the task's num, so a refresh
		// through notifyDataSetChanged redraws the progress.
		vh.progressBar.setProgress(threadTaskList.get(position)==null?0:threadTaskList.get(position).num);
		// The position is rewritten on every bind because a recycled view may now show a different
		// row, and the click listener reads it from here.
		vh.position = position;
		vh.playSound.setTag(vh);
		vh.delBtn.setTag(vh);
		vh.reLaiHuo.setTag(vh);
		// An empty URL means no recording: the play control and bar are hidden and no play
		// listener is set in this bind.
		if(mList.get(position).getUrl().equals(""))
		{
			vh.playSound.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
		}
		else{
			vh.playSound.setVisibility(View.VISIBLE);
			vh.progressBar.setVisibility(View.VISIBLE);
			vh.playSound.setOnClickListener(new MyListener());
		}
		vh.delBtn.setOnClickListener(new MyListener());
		vh.reLaiHuo.setOnClickListener(new MyListener());
		return cv;
	}
	//多个辅助控件视图类
	class ViewHolder{
		TextView reLaiHuo;
		TextView recordGongZhong;
		TextView recordTime;
		TextView recordContext;
		TextView recordRenShu;
		TextView recordGongZi;
		TextView address;
		TextView delBtn;
		LinearLayout playSound;
		ProgressBar progressBar;
		int position;
	}
	//控件多个辅助监听绑定类
	class MyListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// getView tags the play, delete and jump views with the row's ViewHolder, so this cast
			// holds for all three ids.
			ViewHolder vh = (ViewHolder) v.getTag();
			Log.i("info", "position=="+vh.position);
			switch(v.getId()){
			
			
				case R.id.bradavio_main_setting_qianghuo_qiuhuojulu_del://删除按钮事件
					showDoalogAlert(vh.position);
					break;
				case R.id.bradavio_main_setting_qianghuo_qiuhuojulu_laihuo://来活按钮事件
					jumpIntent(vh.position);
					break;
				case R.id.bradavio_main_setting_qianghuo_qiuhuojilu_openmusic://音频播放，开始停止事件
					// Play starts only while open_boo is true; open_boo is taken from the new
					// task's flag and reloaded when mHandler gets what 3, and a press while it is
					// false does nothing.
					if(open_boo)//开始状态
					{
						open_close_boo = true;/*open_close_boo和open_boo都是停止和开始*/
						if(BradaVio_Tools.isConnectingToInternet(mContext))
						{
							MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_playsound));
							String url=mList.get(vh.position).getUrl();
							playSoundRecord(mContext,vh.position,url,mHandler);/*调用播放录音*/
						}
						else
						{
							MainActivity.toast(mContext, mContext.getString(R.string.toast_message_network_error));
						}
					}
						break;
			}
		}	
	}
	//点击来活，跳转到2级：抢活找活
	public void jumpIntent(int position){
			// The activity gets extra fg set to true and the clicked record under key object.
			Intent intent = new Intent(mContext,BradaVio_Main_FindActivity.class);
			intent.putExtra("fg", true);
			intent.putExtra("object", mList.get(position));
			mContext.startActivity(intent);
	}
	private void showDoalogAlert(final int index){//点击删除，模拟显示autodialog
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// show is called before setContentView on the window so the custom layout replaces the
		// dialog's own content.
		dlg.show();
	    Window window = dlg.getWindow();
	    window.setContentView(R.layout.show_dialog);
	    window.setGravity(Gravity.CENTER);
	    ((TextView)window.findViewById(R.id.show_dialog_content_title)).setText("删除");
	    ((TextView)window.findViewById(R.id.show_dialog_content_text)).setText("您确定要抢活记录么？xxx活");
	    
		Button bt_ok = (Button) window.findViewById(R.id.show_diolog_ok);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BradaVio_Tools.isConnectingToInternet(mContext))
				{
					MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_delete));
					delData(index);
				}
				else
				{
					MainActivity.toast(mContext, mContext.getString(R.string.toast_message_network_error));
				}
				// The dialog closes in both branches; with no network no request is sent.
				dlg.cancel();
			}
		});
		Button bt_clean = (Button) window.findViewById(R.id.show_diolog_clean);
		bt_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	//删除网络数据接口
	public void delData(final int position){
		new Thread(){
			public void run() {
			
				try{
					// The query carries the user name as mobile, the URL-encoded password and the
					// record id; encoding keeps characters such as & or = in the password from
					// splitting the query.
					String urlPath = "http://api.example/member.php?m=workrecord&a=delaplay&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")
							+"&id="+mList.get(position).getId();
					String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
					Log.i("info", "json--->"+jsonStr);
					// A reply of exactly "0" counts as a server failure (what -2); anything else
					// is parsed as a JSON array, and any network or parse exception becomes what
					// -1.
					if(!"0".equals(jsonStr)){
						mResultList = BradaVio_Tools.person_basicUpdata(new JSONArray(jsonStr));
						// delP is set before the message is sent, so the handler removes the
						// position that belongs to this reply.
						delP = position;
						mHandler.sendEmptyMessage(2);
					}else{
						mHandler.sendEmptyMessage(-2);
					}
				}catch(Exception e){
					mHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			};
		}.start();
	}
	private int delP;

	
	//播放录音
	private PlaySoundTask mTask;
	private ArrayList<PlaySoundTask> threadTaskList;//播放录音
	private boolean open_boo = true;//open_boo和open_close_boo都是停止和开始
	private int playP;
	public static boolean open_close_boo=false;
	public void playSoundRecord(Context context,int position,String url,Handler handler){
		Log.i("info", "SIZE--->"+threadTaskList.size());
		// The slot is cleared and then filled with the new task; playP records which slot what 3
		// must read back.
		threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		// open_boo takes the task's flag, which gates the next play press.
		open_boo = mTask.flag;
		playP = position;
		threadTaskList.set(position, mTask);
		Log.i("info", "SIZE---<"+threadTaskList.size());
	}
	public void stopmusic(){
		// Only mTask, the most recently started task, is stopped; tasks for earlier rows stay in
		// threadTaskList.
		if (mTask != null) {
			mTask.stopMusics();
		}
	}
	
	
	//处理播放录音和删除返回的信息
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message, before any branch runs.
			MainActivity.closeDialog();
			switch(msg.what){
				case -2:
					MainActivity.toast(mContext, "系统繁忙，请稍后在试……");
					break;
				case -1:
					MainActivity.toast(mContext, mContext.getString(R.string.bradavio_setting_more_edit_info));
					break;
				case 1:
					notifyDataSetChanged();
					break;
				case 2:
					// Example: deleting row 3 with a reply whose first entry has errortype "1"
					// shows its message, removes mList entry 3 and refreshes; any other errortype
					// shows the message and keeps the row.
					MainActivity.toast(mContext, mResultList.get(0).getLog_errormsg());
					if("1".equals(mResultList.get(0).getLog_errortype())){
						mList.remove(delP);
						notifyDataSetChanged();
					}
					break;	
				case 3:
					// what 3 ends a playback cycle: the static open_close_boo is cleared and
					// open_boo reloaded from the task at playP, which decides whether the next
					// play press is accepted.
					open_close_boo=false;
					open_boo = threadTaskList.get(playP).flag;
					Log.i("info", "z--->"+open_boo);
					break;
			}
		};
	};
}
