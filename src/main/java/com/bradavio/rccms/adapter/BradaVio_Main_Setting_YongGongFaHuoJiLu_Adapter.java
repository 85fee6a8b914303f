/*
 * Shows a list of records with optional voice playback, delete and tap-through to a detail screen.
 * mList is the caller's own list, and threadTaskList holds one PlaySoundTask slot per record,
 * which feeds each row's progress bar. Every clickable view carries the row's ViewHolder, so
 * MyListener can find the position by view id. A delete goes from a confirm dialog to a worker
 * thread, then to mHandler, which removes the same index from both lists. Playback is gated by
 * open_boo, which is taken from each new task's flag and reset when mHandler receives message 3.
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

public class BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter extends BaseAdapter {

	private Context mContext;

	/**
	 * This is the caller's list instance, not a copy, so setList and deletes also change the
	 * caller's list.
	 */
	private ArrayList<JiLu_Bean> mList;

	private ArrayList<Login_Bean> mResultList;

	private PlaySoundTask mTask; // 播放录音线程

	/**
	 * Kept index-aligned with mList, and a null slot means no playback has been started for that
	 * row. A delete removes the same index from both lists.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;

	/**
	 * Both are written outside mHandler (delP by the delete worker) and read in mHandler to pick
	 * the row for the result.
	 */
	private int playP, delP;

	/**
	 * While false, play clicks do nothing. It is copied from each new task's flag and restored on
	 * message 3.
	 */
	private boolean open_boo = true;

	/**
	 * Static, so all instances share it. A play click sets it true and message 3 sets it false.
	 */
	public static boolean open_close = false; //停止线程间的开闭
	
	public BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter(Context context, ArrayList<JiLu_Bean> list) {
		mContext = context;
		this.mList = list;
		this.threadTaskList = BradaVio_Tools.creatTaskList(mList);
	}

	/**
	 * 刷新加载上对应的数据
	 * 
	 * @param list
	 */
	public void setList(ArrayList<JiLu_Bean> list) {
		// Appends rather than replaces, then grows threadTaskList to match.
		this.mList.addAll(list);
		BradaVio_Tools.changeTaskListSize(list, threadTaskList);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bradavio_main_setting_yonggong_fahuojilu_item, null);

			vh.fhLaiRen = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_lairen);
			vh.fhGongZhong = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_gongzhong);
			vh.fhRenShu = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_renshu);
			vh.fhGongZi = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_gongzi);
			vh.recordTime = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_time);
			vh.recordContext = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_context);
			vh.address = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_address);
			vh.playSound = (LinearLayout) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojilu_openmusic);
			vh.delBtn = (TextView) convertView
					.findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_del);
			vh.progressBar = (ProgressBar) convertView
					.findViewById(R.id.bradavio_main_setting_qianghuo_fahuojulu_progress);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.fhGongZhong.setText(mList.get(position).getWorktype());
		vh.recordContext.setText(mList.get(position).getContent());
		vh.address.setText(mList.get(position).getAddress());
		vh.fhGongZi.setText(mList.get(position).getPay());
		vh.recordTime.setText(mList.get(position).getEdittime());
		vh.fhRenShu.setText(String.format(mContext.getString(R.string.bradavio_main_setting_qiuhuojilu_renshu),
				mList.get(position).getNumber()));
		// A null task slot shows 0 progress; otherwise the bar shows the task's num.
		vh.progressBar.setProgress(threadTaskList.get(position) == null ? 0 : threadTaskList.get(position).num);
		// An empty URL hides the play control and the progress bar, and a GONE view takes no
		// clicks.
		if (mList.get(position).getUrl().equals("")) {
			vh.playSound.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
		} else {
			vh.playSound.setVisibility(View.VISIBLE);
			vh.progressBar.setVisibility(View.VISIBLE);
			vh.playSound.setOnClickListener(new MyListener());
		}
		// The current position is stored in the holder, and the holder is set as the tag on each
		// clickable view. That way a recycled row reports its new position to MyListener.
		vh.position = position;
		vh.playSound.setTag(vh);
		vh.delBtn.setTag(vh);
		vh.fhLaiRen.setTag(vh);

		vh.delBtn.setOnClickListener(new MyListener());
		vh.fhLaiRen.setOnClickListener(new MyListener());
		return convertView;
	}

	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ViewHolder vh = (ViewHolder) v.getTag();
			Log.i("info", "position==" + vh.position);
			switch (v.getId()) {
			case R.id.bradavio_main_setting_yonggong_fahuojulu_lairen:
				jumpIntent(vh.position);
				break;

			case R.id.bradavio_main_setting_yonggong_fahuojilu_openmusic:
				// Playback starts only when the gate is open and the network check passes;
				// otherwise the user gets a toast.
				if (open_boo) {
					open_close = true;
					if (BradaVio_Tools
							.isConnectingToInternet(mContext)) {
						MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_playsound));
						String url = mList.get(vh.position).getUrl();
						playSoundRecord(mContext, vh.position, url, mHandler);
					} else {
						MainActivity.toast(mContext,
								mContext.getString(R.string.toast_message_network_error));
					}
				}
				break;
			case R.id.bradavio_main_setting_yonggong_fahuojulu_del: // 发货记录里面的删除
				// 删除操作的Dialog
				showDoalogAlert(vh.position);

				break;

			default:

				break;
			}
		}
	}

	public void jumpIntent(int position) {
		Intent intent = new Intent(mContext, BradaVio_Main_FindActivity.class);
		intent.putExtra("fg", false);
		intent.putExtra("object", mList.get(position));
		mContext.startActivity(intent);
	}

	/**
	 * 点击删除，删除相关数据
	 * 
	 * @param index
	 */
	private void showDoalogAlert(final int index) {
		// The dialog is shown first and its window content replaced afterwards with the custom
		// layout.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog);
		window.setGravity(Gravity.CENTER);

		TextView title = (TextView) window
				.findViewById(R.id.show_dialog_content_title);
		title.setText("删除");
		TextView titleContent = (TextView) window.findViewById(R.id.show_dialog_content_text);
		titleContent.setText("您确定要抢活记录么？" + mList.get(index).getWorktype());
		Button ok = (Button) window.findViewById(R.id.show_diolog_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BradaVio_Tools
						.isConnectingToInternet(mContext)) {
					MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_delete));
					delData(index);
				} else {
					MainActivity.toast(mContext,
							mContext.getString(R.string.toast_message_network_error));
				}
				// The dialog closes whether or not the delete was started.
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.show_diolog_clean);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	class ViewHolder {
		TextView recordTime, recordContext, address, fhGongZi, fhRenShu, fhLaiRen, fhGongZhong,
				delBtn;
		LinearLayout playSound;
		int position;
		ProgressBar progressBar; // 进度条
	}

	// 请求服务器删除该条记录
	public void delData(final int position) {
		new Thread() {
			public void run() {
				try {
					// The record id goes in the query string of a GET made by getFile.
					String urlPath = "http://api.example/member.php?m=workrecord&a=delrelease&os=1&mobile="
							+ User_Bean.getUser_name()
							+ "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")
							+ "&id=" + mList.get(position).getId();
					// 日志中不输出密码
					Log.i("info", "path--->" + urlPath.substring(0, urlPath.indexOf("&password=")));
					String json = new WeiPin_DownloadFile().getFile(urlPath);
					Log.i("info", "json--->" + json);
					// A body of "0" becomes message -2, any other body is parsed as results for
					// message 2, and any exception becomes message -1.
					if (!"0".equals(json)) {
						mResultList = BradaVio_Tools.person_basicUpdata(new JSONArray(json));
						// delP is set before the message is sent. For example, deleting position 3
						// sets delP to 3, and if the first result's error type is "1", index 3 is
						// removed from both lists.
						delP = position;
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void playSoundRecord(final Context context, final int position, final String url,
			final Handler handler) {

		// The slot is cleared, then the new task is stored at the same index, and playP records
		// which slot message 3 reads.
		this.threadTaskList.set(position, null);
		mTask = new PlaySoundTask(context, url, handler);
		this.open_boo = mTask.flag;
		playP = position;
		this.threadTaskList.set(position, mTask);
		Log.i("info", "y--->" + open_boo);
	}

	/**
	 * Only the most recently created task is stopped.
	 */
	public void stopmusic() {
		if (mTask != null) {
			mTask.stopMusics();
		}

	}

	/**
	 * Bound to the looper of the thread that constructs the adapter. Every message closes the
	 * progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			MainActivity.closeDialog();
			switch (msg.what) {
			// 删除数据之后的反馈
			case 2:
				MainActivity.toast(mContext, mResultList.get(0).getLog_errormsg());
				if ("1".equals(mResultList.get(0).getLog_errortype())) {
					mList.remove(delP);
					threadTaskList.remove(delP);
					notifyDataSetChanged();
				}
				break;
			case -1:
				MainActivity.toast(mContext,
						mContext.getString(R.string.bradavio_setting_more_edit_info));
				break;
			case -2:
				MainActivity.toast(mContext, "系统繁忙，请稍后在试……");
				break;
			// Repaints the rows so the progress bars pick up each task's current num.
			case 1:
				notifyDataSetChanged();
				break;
			// Playback has ended: the shared flag drops and the gate takes the current task's flag
			// again.
			case 3:
				open_close = false;
				open_boo = threadTaskList.get(playP).flag;
				Log.i("info", "z--->" + open_boo);
				break;

			}
		}
	};
}
