/*
 * Shows JiLu_Bean records as list rows, filling in content, work type, edit time, address, name,
 * age and an avatar chosen by sex. The adapter keeps its own copy of the records, and setList and
 * addItem change only that copy before refreshing the view. qiang_Post sends a status change for
 * one record from a background thread and posts the server's message to handler. CustomThread can
 * replace that handler with one running on its own looper, which closes the progress dialog and
 * shows the message as a toast.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BradaVio_Main_Setting_YongGongDaiQueRenJiLu_Adapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Created in the constructor on the constructing thread's looper. qiang_Post's worker posts to
	 * whichever Handler this field holds when it finishes.
	 */
	private Handler handler;

	private List mList;

	/**
	 * The adapter's own list: the constructor copies the caller's references, so later changes to
	 * the caller's list do not reach the rows until setList is called.
	 */
	ArrayList<JiLu_Bean> mBradavio_list;
	private ArrayList<Login_Bean> mLogin_List;

	public BradaVio_Main_Setting_YongGongDaiQueRenJiLu_Adapter(Context context,
			ArrayList<JiLu_Bean> bradavio_list) {
		mContext = context;
		this.handler = new Handler();
		this.mBradavio_list = new ArrayList<JiLu_Bean>(bradavio_list);
	}

	/**
	 * 刷新加载上对应的数据（适配器用自己的一份，只在主线程里换）
	 * 
	 * @param list
	 */
	public void setList(ArrayList<JiLu_Bean> list) {
		this.mBradavio_list.clear();
		this.mBradavio_list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBradavio_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mBradavio_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder vh;
		// A new row is inflated only when there is no view to recycle. Child lookups are cached in
		// a ViewHolder stored as the view's tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_daiquerenjilu_item, null);

			vh.touXiang = (ImageView) convertView.findViewById(R.id.youohuo_main_setting_qianghuo_daiqueren_imageview);
			vh.username = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_username);
			vh.age = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_age);
			vh.recordTime = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_time);
			vh.recordContext = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_context);
			vh.dGongZhong = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_gongzhong);
			vh.address = (TextView) convertView.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_address);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.recordContext.setText(mBradavio_list.get(position).getContent());
		vh.dGongZhong.setText(mBradavio_list.get(position).getWorktype());
		vh.recordTime.setText(mBradavio_list.get(position).getEdittime());
		vh.address.setText(mBradavio_list.get(position).getAddress());
		vh.username.setText(mBradavio_list.get(position).getName());
		// The age gets a suffix, so getM_age() 30 is shown as "30岁".
		vh.age.setText(mBradavio_list.get(position).getM_age() + "岁");
		Log.e("mBradavio_list.get(position).getSex()", "mBradavio_list.get(position).getSex()+" +
				mBradavio_list.get(position).getSex() + "!" +
				"女".equals(mBradavio_list.get(position).getSex()));
		// equals is called on the literal, so a null sex falls through to the man logo without
		// throwing.
		if ("女".equals(mBradavio_list.get(position).getSex())) {

			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		} else {
			vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		return convertView;
	}

	/**
	 * 对强活请求进行拒绝和接受
	 */
	private void qiang_Post(final int position, final String action) {
		// The progress dialog opens on the calling thread before the request starts.
		// MainActivity.closeDialog is only called from CustomThread's handler.
		MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_submit));
		new Thread() {
			@Override
			public void run() {
				try {
					// Credentials go in the query string, with only the password URL-encoded. o_id
					// and o_status travel in the POST body.
					String urlPath = "http://api.example/member.php?m=necfirm&a=updateStatus&os=1&mobile="
							+ User_Bean.getUser_name()
							+ "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					// "jie" sends o_status 1 and "ju" sends 2, both for the record at position.
					// Any other action sends an empty body.
					if (action == "jie") {
						params.put("o_id",
								mBradavio_list.get(position).getO_id());
						params.put("o_status", "1");
					} else if (action == "ju") {
						params.put("o_id", mBradavio_list.get(position).getO_id());
						params.put("o_status", "2");

					}
					// 日志中不输出密码
					Log.e("jsonarray", "!!!!" + urlPath.substring(0, urlPath.indexOf("&password=")));
					String jsonStr = new WeiPin_DownloadFile().submitPostData(params, "utf-8",
							urlPath);
					Log.e("jsonStr", "jsonStr=" + jsonStr);
					JSONArray jsonarray = new JSONArray(jsonStr);
					// An empty response array leaves mLogin_List as it was after the previous
					// call.
					if (jsonarray.length() > 0) {
						// 提交后，后台返回数据，将数据存入到loginbean
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}
					// The first result's error message goes out as what 0. Any exception in this
					// block is only printed, and no message is posted.
					handler.obtainMessage(0, mLogin_List.get(0).getLog_errormsg()).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	class ViewHolder {
		TextView recordTime, recordContext, dGongZhong, address, jieShouBtn, juJueBtn, age,
				username;
		int position;
		ImageView touXiang;
		RelativeLayout playSound;
		ProgressBar progressBar;
	}

	public void addItem(JiLu_Bean data) {
		mBradavio_list.add(data);
		notifyDataSetChanged();
	}

	/**
	 * Looper.prepare must come before the Handler is built so that it binds to this thread.
	 * Looper.loop then blocks and runs its messages.
	 */
	class CustomThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			handler = new Handler() {
				public void handleMessage(Message msg) {
					MainActivity.closeDialog();
					switch (msg.what) {
					case 0:
						MainActivity.toast(mContext, msg.obj.toString());
						break;
					}

				}
			};
			Looper.loop();
		}
	}

}
