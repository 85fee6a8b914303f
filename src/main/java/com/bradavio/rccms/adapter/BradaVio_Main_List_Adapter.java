/*
 * Binds job or person records (JiLu_Bean) to list rows, and handles three kinds of row click. One
 * plays a voice clip through PlaySoundTask, one opens a detail screen, and one posts a grab or
 * invite request. mainType ("work" or anything else, with "person" styled separately) picks the
 * labels, icons, toasts and request URL. Playback progress comes from threadTaskList, a list of
 * tasks indexed by row position. The background request and the sound tasks report back through
 * mHandler with integer codes, and the handler updates dialogs, toasts, playback state or the
 * list.
 */
package com.bradavio.rccms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.LoginActivity;
import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_Main_ImageViewActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BradaVio_Main_List_Adapter extends BaseAdapter {

	/**
	 * Filled by qiang_Post's worker thread before it posts code 0. The handler reads only element
	 * 0.
	 */
	private ArrayList<Login_Bean> mLogin_List;

	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();

	private Context mContext;

	private LayoutInflater inflater;

	private PlaySoundTask mTask;

	/**
	 * Gates new playback. It takes the new task's flag when a task starts and is re-read from the
	 * task at playP when code 3 arrives, so clicks are ignored while it is false.
	 */
	private boolean open_boo = true;

	/**
	 * Static, so it is shared by every adapter instance. It is set true when playback is requested
	 * and false on handler code 3.
	 */
	public static boolean open_close_boo = false;

	Intent intent;

	ProgressBar progressBar;

	Drawable qiangIcon;

	/**
	 * Row index of the latest playback task, used by handler code 3 to read that task's flag.
	 */
	private int playP;

	/**
	 * One entry per row position, possibly null. getView reads the entry at the row's index for
	 * the progress bar, and playSoundRecord replaces it.
	 */
	private ArrayList<PlaySoundTask> threadTaskList;

	private String mainType;

	public BradaVio_Main_List_Adapter(Context context,
			ArrayList<JiLu_Bean> mperson_edu_list, String type) {
		mainType = type;
		this.mperson_edu_list = mperson_edu_list;
		mContext = context;
		// The task list is built from the initial records so its indexes line up with row
		// positions.
		threadTaskList = BradaVio_Tools.creatTaskList(this.mperson_edu_list);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Each new record is inserted at index 0 one at a time, which reverses the batch. With [a,b]
	 * added before [x], the result is [b,a,x].
	 */
	public void setRunList(ArrayList<JiLu_Bean> person_edu_list, String type) {
		mainType = type;
		for (int i = 0; i < person_edu_list.size(); i++) {
			this.mperson_edu_list.add(0, person_edu_list.get(i));
		}
		BradaVio_Tools.changeTaskListSize(person_edu_list, threadTaskList);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends the batch in order, then resizes the task list with the same batch so getView has
	 * entries for the new rows.
	 */
	public void setList(ArrayList<JiLu_Bean> person_edu_list, String type) {
		mainType = type;
		this.mperson_edu_list.addAll(person_edu_list);
		BradaVio_Tools.changeTaskListSize(person_edu_list, threadTaskList);
		this.notifyDataSetChanged();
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
		// The id comes from the bean's hashCode rather than the position, so it stays with the
		// record when rows shift.
		return mperson_edu_list.get(position).hashCode();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductTextView itemview;
		if (convertView == null) {

			itemview = new ProductTextView();
			convertView = inflater.inflate(R.layout.bradavio_main_list_item, null);
			itemview.content = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_content);
			itemview.worktype = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_worktype);
			itemview.renshu = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_renshu);
			itemview.pay = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_pay);
			itemview.time = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_time);
			itemview.address = (TextView) convertView
					.findViewById(R.id.youohuo_main_list_item_address);
			itemview.qiang_text = (TextView) convertView
					.findViewById(R.id.bradavio_main_qiang_text);
			itemview.iamgeview = (ImageView) convertView
					.findViewById(R.id.youohuo_main_imageview);
			itemview.btn = (LinearLayout) convertView
					.findViewById(R.id.bradavio_main_list_item_yuyintext);
			itemview.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontal);
			itemview.qiang_btn = (RelativeLayout) convertView
					.findViewById(R.id.bradavio_main_qiang);

			convertView.setTag(itemview);
		} else {
			itemview = (ProductTextView) convertView.getTag();
		}

		// The position is stored on the holder because views are recycled. Click handlers read it
		// from the tag to find the record the row currently shows.
		itemview.position = position;

		itemview.content.setText(""
				+ mperson_edu_list.get(position).getH_content());
		itemview.worktype.setText(""
				+ mperson_edu_list.get(position).getH_worktype());
		itemview.renshu.setText("（"
				+ mperson_edu_list.get(position).getH_number() + "人）");
		itemview.pay.setText(mperson_edu_list.get(position).getH_pay());

		itemview.time.setText(""
				+ mperson_edu_list.get(position).getH_edittime());

		itemview.address.setText(""
				+ mperson_edu_list.get(position).getH_address());

		// Any value other than the exact string "男" gets the second logo. A null sex value would
		// throw here.
		if (mperson_edu_list.get(position).getH_sex().equals("男")) {
			itemview.iamgeview
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		} else {
			itemview.iamgeview
					.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}

		// Only "work" and "person" set the button text and icon. For any other type, a recycled
		// row keeps whatever it showed before.
		if (mainType.equals("work")) {
			itemview.qiang_text.setText("抢");
			if (mperson_edu_list.get(position).getH_qiang_type().equals("1")) {
				itemview.qiang_text.setTextColor(0xFF03B38C);
				qiangIcon = mContext.getResources().getDrawable(
						R.drawable.bradavio_main_qiang_fire_btn);
			} else {
				itemview.qiang_text.setTextColor(0xFFBBBABA);
				qiangIcon = mContext.getResources().getDrawable(
						R.drawable.bradavio_main_qiang_fire_btn_off);
			}
			qiangIcon.setBounds(0, 0, qiangIcon.getMinimumWidth(),
					qiangIcon.getMinimumHeight()); // 必须设置图片大小，否则不显示
			itemview.qiang_text
					.setCompoundDrawables(null, qiangIcon, null, null);

		} else if (mainType.equals("person")) {
			itemview.qiang_text.setText("邀");
			if (mperson_edu_list.get(position).getH_qiang_type().equals("1")) {
				itemview.qiang_text.setTextColor(0xFF03B38C);
				qiangIcon = mContext.getResources().getDrawable(
						R.drawable.bradavio_main_yao_up);
			} else {
				itemview.qiang_text.setTextColor(0xFFBBBABA);
				qiangIcon = mContext.getResources().getDrawable(
						R.drawable.bradavio_main_yao_up_off);
			}
			qiangIcon.setBounds(0, 0, qiangIcon.getMinimumWidth(),
					qiangIcon.getMinimumHeight()); // 必须设置图片大小，否则不显示
			itemview.qiang_text
					.setCompoundDrawables(null, qiangIcon, null, null);
		}
		// The holder is the tag on the button, the image and the voice area, so the shared
		// listener can reach both the position and the progress bar.
		itemview.qiang_btn.setOnClickListener(new myOnclick());
		itemview.qiang_btn.setTag(itemview);

		int pr = 0;
		int number = 0;
		// The bounds check lets rows past the end of the task list, or rows with no task, keep the
		// bar's previous value.
		if (position < threadTaskList.size()
				&& threadTaskList.get(position) != null) {

			number = threadTaskList.get(position).num;
			// Values above 92 are shown as a full bar, so a task reporting 95 shows 100, while 50
			// shows 50.
			if (number > 92) {
				number = 100;
				itemview.progressBar.setProgress(number);
			} else {
				pr = threadTaskList.get(position) == null ? 0 : threadTaskList
						.get(position).num;
				itemview.progressBar.setProgress(pr);
			}
		}

		// An empty URL hides the voice area. The click listener is attached only when a URL
		// exists.
		if (mperson_edu_list.get(position).getH_url().equals("")) {
			itemview.btn.setVisibility(View.GONE);
			itemview.progressBar.setVisibility(View.GONE);
		} else {

			itemview.btn.setVisibility(View.VISIBLE);
			itemview.progressBar.setVisibility(View.VISIBLE);
			itemview.btn.setOnClickListener(new myOnclick());
			itemview.progressBar.setTag(itemview);
			itemview.btn.setTag(itemview);
		}

		itemview.iamgeview.setTag(itemview);
		itemview.progressBar.setTag(itemview);
		itemview.iamgeview.setOnClickListener(new myOnclick());

		return convertView;
	}

	/**
	 * Picks the action from the clicked view's id. The tag is always the row holder, and its
	 * position is the record index at the last bind.
	 */
	class myOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			ProductTextView itemview = (ProductTextView) v.getTag();

			switch (v.getId()) {
			case R.id.youohuo_main_imageview:
				// An empty user name or password sends the user to login instead of acting. The
				// grab button uses the same check.
				if ("".equals(User_Bean.getUser_name())
						|| "".equals(User_Bean.getUser_psw())) {
					intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					intent = new Intent(mContext,
							BradaVio_Main_ImageViewActivity.class);
					intent.putExtra("mainType", mainType);
					intent.putExtra("h_id",
							mperson_edu_list.get(itemview.position).getH_id());
					mContext.startActivity(intent);
				}

				break;
			case R.id.bradavio_main_list_item_yuyintext:

				progressBar = itemview.progressBar;

				Log.e("open_boo", "open_boo=" + open_boo);

				// A click while open_boo is false does nothing. Otherwise it shows a progress
				// dialog, then starts a task only if a network connection is found, and shows a
				// toast if not.
				if (open_boo) {
					// 点正在准备条启动thead

					open_close_boo = true;
					if (BradaVio_Tools.isConnectingToInternet(mContext)) {// 判断网络状况

						MainActivity
								.showDialog(
										mContext,
										mContext.getString(R.string.progress_dialog_playsound));

						String downUrl = mperson_edu_list.get(itemview.position).getH_url();

						playSoundRecord(mContext, itemview.position,
								downUrl, mHandler);

					} else {
						MainActivity
								.toast(mContext,
										mContext.getString(R.string.toast_message_network_error));
					}
				}

				break;
			case R.id.bradavio_main_qiang:

				if ("".equals(User_Bean.getUser_name())
						|| "".equals(User_Bean.getUser_psw())) {
					intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {

					Log.e("itemview.position", "itemview.position="
							+ itemview.position + "~" + mperson_edu_list.size());

					// A grab type of "1" means still available and sends the request. Any other
					// value only shows a toast worded by mainType.
					if (mperson_edu_list.get(itemview.position)
							.getH_qiang_type().equals("1")) {
						qiang_Post(itemview.position);
					} else {
						if (mainType.equals("work")) {
							MainActivity.toast(mContext, "此活已被抢完！！");
						} else {
							MainActivity.toast(mContext, "此人已被邀请！！");
						}
					}
				}
				break;
			}
		}
	}

	private class ProductTextView {
		TextView content, worktype, renshu, pay, time, address, qiang_text;
		LinearLayout btn;
		ImageView iamgeview;
		public int position;
		ProgressBar progressBar;
		RelativeLayout qiang_btn;
	}

	/**
	 * Shows a submit dialog, then makes the request on a new thread so the network call stays off
	 * the calling thread. The result goes back as a handler code: 0 for a non-empty JSON array, -2
	 * for an empty one, -1 for any exception.
	 */
	private void qiang_Post(final int position) {

		MainActivity.showDialog(mContext,
				mContext.getString(R.string.progress_dialog_submit));

		new Thread() {
			@Override
			public void run() {

				try {
					// Credentials go in the query string, with only the password URL-encoded. The
					// record id is sent separately as the POST field "id".
					String urlPath = "";
					if ("work".equals(mainType)) {
						urlPath = "http://api.example/member.php?m=action&a=snatch&os=1&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					} else {
						urlPath = "http://api.example/member.php?m=action&a=invite&os=1&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					}

					// the password is left out of the log
					Log.e("urlPath", "urlPath="
							+ urlPath.substring(0, urlPath.indexOf("&password="))
							+ "!!!!!" + mperson_edu_list.get(position).getH_id());
					// 以POST方法请求
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", mperson_edu_list.get(position).getH_id());

					WeiPin_DownloadFile df = new WeiPin_DownloadFile();
					String jsonStr = df.submitPostData(map, "utf-8", urlPath);
					Log.e("jsonStr", "jsonStr=" + jsonStr);

					// A reply that is not a JSON array throws and is reported as -1 by the catch.
					JSONArray jsonarray = new JSONArray(jsonStr);
					if (jsonarray.length() > 0) {// 判断JSONArray是否有值
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}

					mHandler.sendEmptyMessage(jsonarray.length() > 0 ? 0 : -2);

				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Replaces the row's task slot with a new PlaySoundTask that reports through the given
	 * handler. position must already be a valid index in threadTaskList, since set does not grow
	 * the list.
	 */
	public void playSoundRecord(Context context, int position, String url,
			Handler handler) {

		threadTaskList.set(position, null);

		mTask = new PlaySoundTask(context, url, handler);

		// The new task's flag immediately decides whether more clicks may start playback.
		open_boo = mTask.flag;

		playP = position;

		threadTaskList.set(position, mTask);
	}

	/**
	 * Stops only the most recent task. Earlier tasks still in threadTaskList are not touched.
	 */
	public void stopmusic() {
		if (mTask != null) {
			mTask.stopMusics();
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the adapter. Every
	 * message first closes the progress dialog. Codes 1 and 3 are not sent in this file; the
	 * handler is also handed to each PlaySoundTask.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			MainActivity.closeDialog();

			switch (msg.what) {
			case -2: {
				MainActivity.toast(mContext, "系统繁忙，请稍后在试……");
				break;
			}
			case -1: {
				MainActivity.toast(mContext, mContext
						.getString(R.string.bradavio_setting_more_edit_info));
				break;
			}
			case 0:
				// The server's first entry supplies the message text, whatever the request's
				// outcome.
				MainActivity.toast(mContext, mLogin_List.get(0).getLog_errormsg());// 提示服务器返回的错误提示
				break;
			case 1:
				notifyDataSetChanged();
				break;
			// Playback ended for row playP. Reopen playback according to that task's flag.
			case 3:

				open_close_boo = false;

				open_boo = threadTaskList.get(playP).flag;

				Log.e("info", "open_boo-->" + open_boo);
				break;

			default:
				break;
			}
		};
	};

}
