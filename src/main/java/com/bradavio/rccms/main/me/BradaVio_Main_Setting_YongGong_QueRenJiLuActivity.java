/*
 * Shows the signed-in user's hire-confirmation records in a pull-to-refresh list. Records are
 * fetched on background threads, parsed into JiLu_Bean objects, and reported to the main thread as
 * integer codes through mHandler, which updates the adapter or shows a toast. The first load calls
 * getYongGongSureData with loadIndex still 0, so records land directly in mperson_edu_list.
 * Pull-down and pull-up go through loadData: index 1 fetches records newer than the first item,
 * and index 2 fetches records older than the last. Both the lists and loadIndex are written on
 * worker threads and read on the main thread.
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongQueRen_Adapter;
import com.bradavio.rccms.bean.JiLu_Bean;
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

public class BradaVio_Main_Setting_YongGong_QueRenJiLuActivity extends MainActivity implements XListView.IXListViewListener {

	private TextView mBack, mTitleText;

	private XListView mShowListView;
	private BradaVio_Main_Setting_YongGongQueRen_Adapter mAdapter;
	private Handler mHandler;
	private Handler handler;
	/**
	 * Records currently shown. The adapter is built over this same list object, so appending to it
	 * and calling setList makes new rows visible.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
	/**
	 * Staging list for a pull-down refresh (loadIndex 1). The parser fills it on the worker
	 * thread, and handleMessage case 2 then moves its contents to the front of mperson_edu_list.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_yonggong_queren);
		initViews();
		setListeners();

		// 首先判断网络是否连接
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			// The progress dialog stays up until handleMessage calls closeDialog, which it does
			// first for every code, so each outcome, success or failure, dismisses it.
			showDialog(this, getString(R.string.bradavio_public_key));

			// 获取数据
			new Handler().post(new Runnable() { public void run() { getYongGongSureData(); } }); // 等下面建好 mHandler 再取数据
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}

		// Codes: 1 means the first page is parsed, 2 means refresh records are staged, 3 means
		// older records were appended, -1 means a network or parse error, and -2 means the server
		// answered "0".
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				closeDialog();

				switch (msg.what) {
				case 1:
					setAdapter();
					break;
				case -1:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
				// Each staged record is inserted at index 0 in turn, so their order is reversed.
				// Staged [a, b] ahead of [x] becomes [a, x] and then [b, a, x].
				case 2:
					for (int i = 0; i < mperson_edu_load_new_list.size(); i++) {
						mperson_edu_list.add(0, mperson_edu_load_new_list.get(i));
					}
					mAdapter.setList(mperson_edu_list);
					break;
				case 3:
					mAdapter.setList(mperson_edu_list);
					break;
				}
			}
		};
	}

	/**
	 * Performs a full load with a GET request. The user name and password go in the query string,
	 * and only the password is URL-encoded.
	 */
	private void getYongGongSureData() {
		new Thread() {

			public void run() {
				try {
					String temp = "http://app.example/member.php?m=cfidon&a=donuse&os=1&mobile=";
					String urlPath = temp + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

					// 下载json文件
					WeiPin_DownloadFile downloadFile = new WeiPin_DownloadFile();
					String jsonStr = downloadFile.getFile(urlPath);
					Log.e("info", "json--->" + jsonStr);

					if ("0".equals(jsonStr)) {
						// 无新数据
						mHandler.sendEmptyMessage(-2);
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);

						// Which list receives the records depends on loadIndex. It is 0 on first
						// load, so they go straight into mperson_edu_list, which setAdapter then
						// wraps.
						YongGong_QueRenJson(jsonarray);
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 更新出错
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Parses each array element into a JiLu_Bean. With loadIndex 1, the previous staging contents
	 * are cleared and new records are staged. Any other value appends them to the shown list.
	 */
	private void YongGong_QueRenJson(JSONArray jsonarray) {
		if (loadIndex == 1 && mperson_edu_load_new_list != null) {
			mperson_edu_load_new_list.clear();
		}

		// A record missing any of these keys throws and stops parsing at that record. Records
		// already added stay, and the callers still report success.
		try {
			for (int i = 0; i < jsonarray.length(); i++) {
				JiLu_Bean mperson_edu = new JiLu_Bean();

				JSONObject object = jsonarray.getJSONObject(i);
				// 获取当前这条记录的id
				mperson_edu.setR_id(object.getString("id"));
				mperson_edu.setName(object.getString("name"));
				mperson_edu.setSex(object.getString("sex"));
				mperson_edu.setM_age(object.getString("age"));
				mperson_edu.setR_addtime(object.getString("edittime"));

				mperson_edu.setWorktype(object.getString("worktype"));
				mperson_edu.setContent(object.getString("content"));
				mperson_edu.setAddress(object.getString("address"));
				mperson_edu.setUrl(object.getString("url"));
				mperson_edu.setMobile(object.getString("mobile"));

				// ArrayList添加
				if (loadIndex == 1) {
					mperson_edu_load_new_list.add(mperson_edu);
				} else {
					mperson_edu_list.add(mperson_edu);
				}
				Log.e("mperson_edu_list", "mperson_edu_list=" + mperson_edu_list.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e=" + e.toString());
		}
	}

	private void setListeners() {
		// 点击back按钮
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a fresh adapter over mperson_edu_list on every call, replacing any earlier one.
	 */
	private void setAdapter() {
		mAdapter = new BradaVio_Main_Setting_YongGongQueRen_Adapter(this, mperson_edu_list);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {
		// 返回按钮
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);

		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("用工确认记录");
		// 内容列表
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggongqueren_lv);
		// 上拉加载
		mShowListView.setPullLoadEnable(true);
		// 监听本地ListView
		mShowListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// The list's own refresh indicator is stopped at once. The progress dialog takes over as
		// the busy signal once the delayed runnable runs.
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		handler = new Handler();
		// After 20 ms, the network check, dialog and loadData(1) run on the main thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 用来判断网络是否连接
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					// 显示正在加载条
					showDialog(BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.this,
							getString(R.string.progress_dialog_submit));

					// 显示最新数据
					loadData(1);
				} else {
					toast(BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.this, getString(R.string.toast_message_network_error));
				}
			}
		}, 20);
	}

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
				// 用来判断网络是否连接
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					// 显示正在加载条
					showDialog(BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.this,
							getString(R.string.progress_dialog_submit));

					// 加载更多数据
					loadData(2);
				} else {
					toast(BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.this, getString(R.string.toast_message_network_error));
				}
			}
		}, 20);
	}

	// 用于上拉加载和下拉加载更新的变量
	int loadIndex;

	/**
	 * Stores index in loadIndex, which the worker thread's parse step reads to pick its target
	 * list. Index 1 means newer records and index 2 means older ones.
	 */
	private void loadData(int index) {
		// 为变量赋值
		this.loadIndex = index;
		if (mperson_edu_list.isEmpty()) { // 列表还是空的（没取到或没有记录）：整页加载
			// An empty list has no first or last id to page from. Resetting loadIndex to 0 makes
			// the full load append to the shown list and answer with code 1, which creates the
			// adapter.
			this.loadIndex = 0;
			getYongGongSureData();
			return;
		}
		new Thread() {

			@Override
			public void run() {

				Message message = new Message();
				try {
					String temp = "http://app.example/";

					String urlPath = temp + "member.php?m=cfidon&a=donuse&os=1&d=more&mobile=";
					String path = urlPath + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Log.e("urlPath", "urlPath" + urlPath);
					Map<String, String> params = new HashMap<String, String>();
					// The id sent as a cursor is the first record's for d=new and the last
					// record's for d=more. These values travel in the POST body, while the URL
					// holds the credentials.
					if (index == 1) {
						params.put("d", "new");
						params.put("id", mperson_edu_list.get(0).getR_id());
					} else if (index == 2) {
						params.put("d", "more");
						params.put("id", mperson_edu_list.get(mperson_edu_list.size() - 1).getR_id());
					}
					// 下载json文件
					WeiPin_DownloadFile downloadFile = new WeiPin_DownloadFile();
					String jsonStr = downloadFile.submitPostData(params, "utf-8", path);
					Log.e("加载更多", "jsonStr" + jsonStr);
					// A null body throws here and ends up as code -1.
					if (jsonStr.equals("0")) {
						message.what = -2;
						// 没有最新数据
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);

						// 解析数组
						YongGong_QueRenJson(jsonarray);
						// 有最新数据的解析
						if (index == 1) {
							message.what = 2;
						} else if (index == 2) {
							// 有新数据的解析
							message.what = 3;
						}
					}
				} catch (Exception e) {
					// 更新出错
					message.what = -1;
				}
				// Exactly one message is sent on each run, including after an error, so the dialog
				// always gets closed.
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 记得在不用的时候一定要停止更新数据
	 */
	private void onLoad() {
		// Stops both list indicators and stamps the current time as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(str);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// open_close is a static field on the adapter class. The adapter's stopmusic is called
		// only when that flag is set and an adapter was ever created.
		if (BradaVio_Main_Setting_YongGongQueRen_Adapter.open_close && mAdapter != null) {
			mAdapter.stopmusic();
		}
	}
}
