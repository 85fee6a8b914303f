/*
 * Loads the user's grab-record list (抢活记录) from the server, shows it in a pull-to-refresh list,
 * and lets the user fetch newer or older rows or cancel one entry. Each request runs on a worker
 * thread and parses the JSON array into JiLu_Bean lists. The thread then reports to mHandler with
 * a code: 1 for the first load, 2 for newer rows, 3 for older rows, 4 for a cancel reply, -1 for
 * failure and -2 for nothing new. mHandler turns that code into adapter updates or toasts on the
 * main thread. loadIndex, set before a request, decides which list the parser fills.
 */
package com.bradavio.rccms.main.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoJiLu_Adapter;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.XListView;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BradaVio_Main_Setting_QiangHuo_JiLuActivity extends MainActivity implements XListView.IXListViewListener{

	/**
	 * Copy of mperson_edu_list made in setAdapter and handed to the adapter; loadData and
	 * QiangHuoClean read rows from it by position.
	 */
	private ArrayList<JiLu_Bean> mperson_show_list = new ArrayList<JiLu_Bean>();
	private XListView mShowListView;
	private BradaVio_Main_Setting_QiangHuoJiLu_Adapter mAdapter;
	private Handler mHandler;
	private ArrayList<Login_Bean> mLogin_List;
	private TextView mBack, mTitleText;
	/**
	 * Value 1 routes parsed rows into mperson_edu_load_new_list; any other value routes them into
	 * mperson_edu_list.
	 */
	int loadIndex;
	/**
	 * Rows from the initial load, or only the latest page after a load-more, because loadData
	 * clears it first.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
	
	/**
	 * Rows returned by a pull-to-refresh; JiLuJson empties it at the start of each such parse.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_qianghuo_jilu);
		initViews();
		setListeners();
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			new Handler().post(new Runnable() { public void run() { getQiangHuoData(); } }); // 等下面建好 mHandler 再取数据
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
		// Runs on the main thread. Every message first closes the progress dialog, whichever
		// request sent it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case 1:
					setAdapter();
					break;
				case 2:
					// Newer rows go to the adapter tagged "rush".
					mAdapter.setList(mperson_edu_load_new_list, "rush");
					break;
				case 3:
					// Older rows go to the adapter tagged "more".
					mAdapter.setList(mperson_edu_list, "more");
					break;
				case -1:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
				case 4:
					// Reply to QiangHuoClean, where arg1 is the row position. The row is removed
					// only when the first parsed entry's error type is "1"; otherwise only the
					// message is shown.
					if (mLogin_List.size() > 0) {
						toast(BradaVio_Main_Setting_QiangHuo_JiLuActivity.this, mLogin_List.get(0).getLog_errormsg());
						if (mLogin_List.get(0).getLog_errortype().equals("1")) {
							mAdapter.removeListItem(msg.arg1);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Fetches the first page with a GET request. A reply of exactly "0" means no data and sends
	 * -2. Any other reply is parsed and sends 1. Any exception, including a reply that is not
	 * JSON, sends -1.
	 */
	private void getQiangHuoData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The mobile value is appended as it is; only the password is URL-encoded as
					// UTF-8.
					final String urlPath = "http://app-server.example/member.php?m=robinv&a=rob&os=1&mobile="
							+ User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
					Log.e("info", "json--->" + jsonStr);
					if ("0".equals(jsonStr)) {
						mHandler.sendEmptyMessage(-2);
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);
						// loadIndex is 0 here on both the initial load and the empty-list fallback
						// in loadData, so rows are appended to mperson_edu_list for setAdapter to
						// copy.
						JiLuJson(jsonarray);
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * 解析 抢活记录 list json数据
	 * 
	 * @param jsonarray
	 */
	private void JiLuJson(JSONArray jsonarray) {
		// mperson_edu_list is not cleared here; the callers clear it when needed.
		if (loadIndex == 1 && mperson_edu_load_new_list != null) {
			mperson_edu_load_new_list.clear();
		}
		// getString throws on any missing key, and the catch ends parsing there while keeping the
		// rows already added. For example, if the third of five objects lacks "url", only two rows
		// are kept.
		try {
			JiLu_Bean person_edu_bean;
			for (int i = 0; i < jsonarray.length(); i++) {
				person_edu_bean = new JiLu_Bean();
				JSONObject object = jsonarray.getJSONObject(i);
				person_edu_bean.setR_id(object.getString("r_id"));
				person_edu_bean.setR_mid(object.getString("r_mid"));
				person_edu_bean.setR_omid(object.getString("r_omid"));
				person_edu_bean.setR_pid(object.getString("r_pid"));
				person_edu_bean.setR_addtime(object.getString("r_addtime"));
				person_edu_bean.setR_flag(object.getString("r_flag"));
				person_edu_bean.setR_isrd(object.getString("r_isrd"));
				person_edu_bean.setMonitor(object.getString("monitor"));
				person_edu_bean.setName(object.getString("name"));
				person_edu_bean.setSex(object.getString("sex"));
				person_edu_bean.setWorktype(object.getString("worktype"));
				person_edu_bean.setContent(object.getString("content"));
				person_edu_bean.setAddress(object.getString("address"));
				person_edu_bean.setUrl(object.getString("url"));

				if (loadIndex == 1) {
					mperson_edu_load_new_list.add(person_edu_bean);
				} else {
					mperson_edu_list.add(person_edu_bean);
				}
				Log.e("mperson_edu_list", "mperson_edu_list="
						+ mperson_edu_list.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e=" + e.toString());
		}
	}

	/**
	 * 设置各类监听
	 */
	private void setListeners() {

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates a new adapter each time message 1 arrives, after replacing the shown list with
	 * mperson_edu_list.
	 */
	private void setAdapter() {
		mperson_show_list.clear();
		mperson_show_list.addAll(mperson_edu_list);
		mAdapter = new BradaVio_Main_Setting_QiangHuoJiLu_Adapter(this,
				mperson_show_list);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("抢活记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_qianghuojilu_lv);
		// Turns on pull-up loading so XListView calls onLoadMore.
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
	}

	/**
	 * Used only to post the delayed tasks in onRefresh and onLoadMore.
	 */
	private Handler handler;

	@Override
	public void onRefresh() {
		// Stops the header and footer animations right away; the progress dialog then covers the
		// request.
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// 记得要停止现实刷新的图标
		handler = new Handler();
		// After 20 ms on the main thread, checks the network, shows the dialog and asks for rows
		// newer than the first one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BradaVio_Tools
						.isConnectingToInternet(getApplicationContext())) {
					showDialog(
							BradaVio_Main_Setting_QiangHuo_JiLuActivity.this,
							getString(R.string.progress_dialog_submit));
					loadData(1);
				} else {
					toast(BradaVio_Main_Setting_QiangHuo_JiLuActivity.this,
							getString(R.string.toast_message_network_error));
				}
			}
		}, 20);
	}
	
	
	
	/**
	 * delctid is a position in mperson_show_list. The method posts that row's r_id, r_pid and
	 * r_mid with monitor "0". A non-empty array reply becomes message 4. An empty array reply
	 * leaves what at 0, which the handler's default ignores. An exception sends -1.
	 */
	public void QiangHuoClean(final int delctid) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String urlPath = "http://app-server.example/member.php?m=robinv&a=cancelRob&os=1&mobile="
							+ User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					params.put("r_id", mperson_show_list.get(delctid).getR_id());
					params.put(
							"monitor",
							"0");
					params.put("r_pid",
							mperson_show_list.get(delctid).getR_pid());
					params.put("r_mid",
							mperson_show_list.get(delctid).getR_mid());

					String jsonStr = new WeiPin_DownloadFile().submitPostData(
							params, "utf-8", urlPath);
					Log.e("delecturl", "delecturl=" + jsonStr);
					JSONArray jsonarray = new JSONArray(jsonStr);
					if (jsonarray.length() > 0) {
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
						msg.what = 4;
						msg.arg1 = delctid;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				// Sent on every path, so the progress dialog is always closed.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same flow as onRefresh, but it asks for rows older than the last shown one.
	 */
	@Override
	public void onLoadMore() {
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BradaVio_Tools
						.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_QiangHuo_JiLuActivity.this,
							getString(R.string.progress_dialog_submit));
					loadData(2);
				} else {
					toast(BradaVio_Main_Setting_QiangHuo_JiLuActivity.this,
							getString(R.string.toast_message_network_error));
				}
			}
		}, 20);
	}

	/**
	 * Index 1 sends d=new with the first row's r_id, and index 2 sends d=more with the last row's
	 * r_id. An empty list has no id to send, so it restarts the first-page load instead.
	 */
	private void loadData(final int index) {
		if (mperson_show_list.isEmpty()) {// 列表是空的：没有可接着取的 id，重新取第一页
			loadIndex = 0;
			mperson_edu_list.clear();
			getQiangHuoData();
			return;
		}
		// Assigned before the thread starts, so JiLuJson on the worker sees the matching value.
		loadIndex = index;
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {

					String urlPath = "http://app-server.example/member.php?m=robinv&a=rob&os=1&mobile="
							+ User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					
					Map<String, String> params = new HashMap<String, String>();
					if (index == 1) {
						params.put("d", "new");
						params.put("id", mperson_show_list.get(0).getR_id());
					} else if (index == 2) {
						params.put("d", "more");
						params.put("id",
								mperson_show_list
										.get(mperson_show_list.size() - 1)
										.getR_id());
					}
					String jsonStr = new WeiPin_DownloadFile()
							.submitPostData(params, "utf-8", urlPath);
					Log.e("加载更多", "jsonStr" + jsonStr);
					
					if (jsonStr.equals("0")) {
						message.what = -2;
						mHandler.sendMessage(message);
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);
						// For index 2 this leaves only the new page in mperson_edu_list when it
						// goes to the adapter. For index 1 the parsed rows go to the new-rows list
						// instead.
						mperson_edu_list.clear();
						JiLuJson(jsonarray);
						if (index == 1) {
							message.what = 2;
							mHandler.sendMessage(message);
						} else if (index == 2) {
							message.what = 3;
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					message.what = -1;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Formats the time with Chinese year, month and day labels and a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String refreshTime = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(refreshTime);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a first successful load, so stopmusic runs only then, and
		// only while the adapter's static open_close_boo flag is set.
		if (BradaVio_Main_Setting_QiangHuoJiLu_Adapter.open_close_boo && mAdapter != null) {
			mAdapter.stopmusic();
		}
	}
}
