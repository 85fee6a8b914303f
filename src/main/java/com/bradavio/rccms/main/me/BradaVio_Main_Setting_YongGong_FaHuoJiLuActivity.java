/*
 * Shows the logged-in user's records in a pull-to-load list, fetched from a server as a JSON
 * array. onCreate builds the views and posts the first fetch to a later main-loop turn, then
 * creates mHandler. getData and loadMoreData run the request on a worker thread, parse each
 * element into a JiLu_Bean and report back through mHandler, which closes the progress dialog and
 * then either builds the adapter, hands a further page to it or shows a toast. The items list is
 * filled on the worker thread and read by the adapter and by loadMoreData, which uses its last id
 * as the paging cursor.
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter;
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

public class BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity extends MainActivity implements
		XListView.IXListViewListener {

	private static final int NOT_NET = -1;
	private static final int NO_INFO = -2;
	private static final int SERVICE_DATA_OK = 1;

	private TextView mBack;
	private TextView mTitleText;
	private XListView mShowListView;
	private ArrayList<JiLu_Bean> items = new ArrayList<JiLu_Bean>();
	private BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter mAdapter;
	private Handler mHandler;
	private static final int MORE_DATA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bradavio_main_setting_yonggong_fahuojilu);
		initViews();
		new Handler().post(new Runnable() { public void run() { getDataFromService(); } }); // 等下面建好 mHandler 再取数据
		setListeners();
		// Created on the main thread, so handleMessage runs on the UI thread. Every message closes
		// the dialog first, including NOT_NET from a failed parse or request.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case NOT_NET:
					toast(BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.this.getApplicationContext(),
							getString(R.string.bradavio_setting_more_edit_info));
					break;
				case SERVICE_DATA_OK:
					setAdapter();
					break;
				case NO_INFO:
					toast(BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.this.getApplicationContext(),
							getString(R.string.yishi_zuixin_shuju));
					break;
				case MORE_DATA:
					// obj is always the list that loadMoreData built with parseJsonArray.
					mAdapter.setList((ArrayList<JiLu_Bean>) msg.obj);
					break;
				}
			}
		};
	}

	private void getDataFromService() {
		// The dialog is shown only on the connected path. The offline branch just toasts, so no
		// dialog is left open.
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			getData();
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}

	private void getData() {
		new Thread() {
			public void run() {
				try {
					String urlPath = "http://jobs.example/member.php?m=workrecord&a=release&os=1&mobile="
							+ User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					WeiPin_DownloadFile df = new WeiPin_DownloadFile();
					// log the request without the password
					Log.i("info", "path--->" + urlPath.substring(0, urlPath.indexOf("&password=")));
					String jsonStr = df.getFile(urlPath);
					Log.i("info", "json--->" + jsonStr);
					// A body of exactly "0" means no records. Any other body must parse as a JSON
					// array, or the exception ends in NOT_NET. For example, "[]" parses to length
					// 0 and gives NO_INFO.
					if ("0".equals(jsonStr)) {
						mHandler.sendEmptyMessage(NO_INFO);
					} else {
						JSONArray jsonArray = new JSONArray(jsonStr);
						if (jsonArray.length() > 0) {
							// The list is cleared only when the new array is non-empty, so a "0"
							// or empty reply keeps the earlier records. The adapter is built on
							// this same list object.
							items.clear();
							items.addAll(parseJsonArray(jsonArray));
							mHandler.sendEmptyMessage(SERVICE_DATA_OK);
						} else {
							mHandler.sendEmptyMessage(NO_INFO);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NOT_NET);
				}
			}
		}.start();
	}

	/**
	 * Every field is read with getString, so an element that lacks any of the eight keys throws.
	 * The partial list is dropped, and the caller's catch reports NOT_NET.
	 */
	protected ArrayList<JiLu_Bean> parseJsonArray(JSONArray jsonArray) throws Exception {
		ArrayList<JiLu_Bean> list = new ArrayList<JiLu_Bean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JiLu_Bean comBean = new JiLu_Bean();
			JSONObject obj = jsonArray.getJSONObject(i);
			comBean.setId(obj.getString("id"));
			comBean.setPay(obj.getString("pay"));
			comBean.setWorktype(obj.getString("worktype"));
			comBean.setAddress(obj.getString("address"));
			comBean.setEdittime(obj.getString("edittime"));
			comBean.setUrl(obj.getString("url"));
			comBean.setContent(obj.getString("content"));
			comBean.setNumber(obj.getString("number"));
			list.add(comBean);
		}
		return list;
	}

	private void setListeners() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void setAdapter() {
		// A fresh adapter is made on each successful full fetch. Its existence is what routes
		// later load-more calls to the paged request.
		mAdapter = new BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter(this, items);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("发活记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggong_fahuojilu_lv);
		// Pull-up loading is on, and this activity receives both the refresh and the load-more
		// callbacks.
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// Refresh does not fetch again. It only stops the header animation and stamps the time.
		onLoad();

	}

	@Override
	public void onLoadMore() {
		// The footer animation is stopped at once. Progress is then shown by the dialog, not by
		// the list.
		onLoad();
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			loadMoreData();
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}

	}

	private void loadMoreData() {
		if (mAdapter == null) { // 还没有列表（没取到或没有记录）：整页加载
			getData();
			return;
		}
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					String urlPath = "http://jobs.example/member.php?m=workrecord&a=release&d=more&os=1&mobile="
							+ User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					// The id of the last record is sent as a POST parameter to request the next
					// page. items is never empty here, because mAdapter is only set after a fetch
					// that added at least one element.
					params.put("id", items.get(items.size() - 1).getId());
					// log the request without the password
					Log.i("info", "urlPath--->" + urlPath.substring(0, urlPath.indexOf("&password=")));
					Log.i("info", "id--->" + items.get(items.size() - 1).getId());
					WeiPin_DownloadFile df = new WeiPin_DownloadFile();
					String jsonStr = df.submitPostData(params, "utf-8", urlPath);
					Log.i("info", "more--->" + jsonStr);
					if ("0".equals(jsonStr)) {
						mHandler.sendEmptyMessage(NO_INFO);
					} else {
						JSONArray jsonArray = new JSONArray(jsonStr);
						if (jsonArray.length() > 0) {
							msg.obj = parseJsonArray(jsonArray);
							msg.what = MORE_DATA;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(NO_INFO);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NOT_NET);
				}
			}
		}.start();
	}

	private void onLoad() {
		// Pattern of date parts with unit characters, followed by a 24-hour time.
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
		// The static flag is checked alongside a null check on the adapter. The adapter is null
		// when no list was ever loaded, and stopmusic would then fail.
		if(BradaVio_Main_Setting_YongGongFaHuoJiLu_Adapter.open_close && mAdapter != null){
			mAdapter.stopmusic();
		}
	}
}
