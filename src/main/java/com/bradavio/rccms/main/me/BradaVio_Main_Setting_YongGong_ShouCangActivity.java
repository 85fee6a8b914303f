/*
 * Lists the signed-in user's saved hire entries and opens a detail screen when one is tapped. A
 * background thread downloads a JSON array, parses it into PinJia_Bean objects, and reports
 * integer codes to mHandler on the main thread. The full load fills the shared items list and
 * creates the adapter. Pull-up fetches the page after the last item's id and passes the parsed
 * list to the adapter inside the message. Pull-down only resets the list's indicators and does not
 * fetch.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongShouCang_Adapter;
import com.bradavio.rccms.bean.PinJia_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_Main_ImageViewActivity;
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

public class BradaVio_Main_Setting_YongGong_ShouCangActivity extends MainActivity implements
		XListView.IXListViewListener {

	private Handler mHandler;
	private XListView list;
	private BradaVio_Main_Setting_YongGongShouCang_Adapter mAdapter;
	private TextView mBack, mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. Asking after the content is set
		// makes Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bradavio_main_setting_yonggong_shoucang);
		setupView();
		new Handler().post(new Runnable() { public void run() { getDataFromService(); } }); // 等下面建好 mHandler 再取数据
		addListeners();
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				// Every code first closes the progress dialog opened by getDataFromService or
				// onLoadMore.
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
				// The unchecked cast is sound because loadMoreData is the only sender of code 3,
				// and it puts an ArrayList of PinJia_Bean in obj.
				case 3:
					mAdapter.setList((ArrayList<PinJia_Bean>) msg.obj);
					break;
				}
			}
		};
	}

	/**
	 * Backs the adapter built in setAdapter and the item click lookup. It is rewritten on the
	 * worker thread before code 1 is sent.
	 */
	private ArrayList<PinJia_Bean> items = new ArrayList<PinJia_Bean>();

	/**
	 * 获取json数据并以异步形式访问网络
	 */
	private void getDataFromService() {
		// 首先判断网络连接
		if (BradaVio_Tools.isConnectingToInternet(BradaVio_Main_Setting_YongGong_ShouCangActivity.this)) {
			showDialog(BradaVio_Main_Setting_YongGong_ShouCangActivity.this,
					getString(R.string.bradavio_public_key));
			// 获取数据
			getData();
		} else {
			toast(BradaVio_Main_Setting_YongGong_ShouCangActivity.this,
					getString(R.string.toast_message_network_error));
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Performs a full load with a GET request. The user name and the URL-encoded password go
		// in the query string.
		new Thread() {
			public void run() {
				try {
					String temp = "http://app.example/member.php?m=collect&a=cltlist&os=1&mobile=";
					String path = temp + User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Log.i("info", "path--->" + temp);

					// 下载json数据
					WeiPin_DownloadFile downloadFile = new WeiPin_DownloadFile();
					String json = downloadFile.getFile(path);
					Log.i("info", "json--->" + json);

					if ("0".equals(json)) {
						// 没有最新数据
						mHandler.sendEmptyMessage(-2);
					} else {
						JSONArray jsonArray = new JSONArray(json);
						// An empty array is reported like a "0" body, as code -2, and items is
						// left unchanged.
						if (jsonArray.length() > 0) {
							// 解析JSON数组
							items.clear();
							items.addAll(parseJsonArray(jsonArray));
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(-2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 出错
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Every key is required. One missing key throws, the caller sends -1, and the whole page is
	 * dropped. The tel field is read from the key "moblie".
	 */
	protected ArrayList<PinJia_Bean> parseJsonArray(JSONArray jsonArray) throws Exception {
		ArrayList<PinJia_Bean> list = new ArrayList<PinJia_Bean>();

		for (int i = 0; i < jsonArray.length(); i++) {
			PinJia_Bean comBean = new PinJia_Bean();

			JSONObject obj = jsonArray.getJSONObject(i);

			// 解析JSON数据
			comBean.setId(obj.getString("id"));
			comBean.setName(obj.getString("name"));
			comBean.setSex(obj.getString("sex"));
			comBean.setAge(obj.getString("age"));
			comBean.setWorktype(obj.getString("worktype"));
			comBean.setTel(obj.getString("moblie"));
			comBean.setOmid(obj.getString("omid"));

			// 添加到列表中
			list.add(comBean);
		}
		return list;
	}

	private void setAdapter() {
		mAdapter = new BradaVio_Main_Setting_YongGongShouCang_Adapter(this, items);
		list.setAdapter(mAdapter);
	}

	private void addListeners() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one to index items, so tapping position 1
				// opens items.get(0).
				Intent mIntent = new Intent(BradaVio_Main_Setting_YongGong_ShouCangActivity.this,
						BradaVio_Main_ImageViewActivity.class);
				mIntent.putExtra("h_id", items.get(position - 1).getOmid());
				mIntent.putExtra("id", items.get(position - 1).getId());
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 赋值控件
	 */
	private void setupView() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);

		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("用工收藏");

		list = (XListView) findViewById(R.id.bradavio_main_setting_yonggongshoucanglv);

		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Stops the indicators and updates the time label only. No data is fetched on pull-down.
		onLoad();
	}

	/**
	 * 加载刷新需要使用的方法
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		list.setRefreshTime("" + sdf.format(new Date()));
	}

	/**
	 * 上拉刷新加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// The indicator is stopped before the fetch starts, and the progress dialog shows the wait
		// instead.
		onLoad();
		// 首先判断网络连接
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(BradaVio_Main_Setting_YongGong_ShouCangActivity.this,
					getString(R.string.bradavio_public_key));
			// 获取数据
			loadMoreData();
		} else {
			toast(BradaVio_Main_Setting_YongGong_ShouCangActivity.this,
					getString(R.string.toast_message_network_error));
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// Without an adapter, no page has been shown yet, so a full load runs instead. It answers
		// with code 1 and creates the adapter.
		if (mAdapter == null) { // 还没有列表（没取到或没有记录）：整页加载
			getData();
			return;
		}
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();

					String temp = "http://app.example/member.php?m=collect&a=cltlist&d=more&os=1&mobile=";
					String urlPath = temp + User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					// The last loaded item's id serves as the paging cursor. Items is non-empty
					// here because an adapter exists only after code 1, which is sent only once
					// items holds at least one record.
					params.put("id", items.get(items.size() - 1).getId());

					// 下载json文件
					WeiPin_DownloadFile downloadFile = new WeiPin_DownloadFile();
					String json = downloadFile.submitPostData(params, "utf-8", urlPath);
					Log.i("info", "more--->" + json);

					if ("0".equals(json)) {
						// 没有最新数据
						mHandler.sendEmptyMessage(-2);
					} else {
						JSONArray jsonArray = new JSONArray(json);
						if (jsonArray.length() > 0) {
							// 解析JSON数组
							msg.obj = parseJsonArray(jsonArray);
							msg.what = 3;
							// The new page travels in msg.obj to the main thread. Items itself is
							// not extended by this path.
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 出错
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
}
