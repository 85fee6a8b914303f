/*
 * Shows a pull-to-refresh list of records fetched from the server and opens a detail screen for a
 * tapped row. Worker threads download JSON, DaiQueRenJson parses it into JiLu_Bean lists, and the
 * outcome reaches the UI thread as a message code handled by mHandler. The field loadIndex is
 * shared between these steps and picks the mode. With 0, the whole list is replaced. With 1, new
 * items are staged and then prepended. With 2, items are appended. onCreate builds the views
 * before the first fetch, and onRestart reloads the whole page.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongDaiQueRenJiLu_Adapter;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.XListView;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * @category程序名：个人首页用工待确认记录页面
 */

public class BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity extends MainActivity implements XListView.IXListViewListener {

	/**
	 * mperson_edu_list backs the adapter. The second list holds only refresh results, from parsing
	 * until handler case 2 prepends them. Both lists are written on a worker thread in
	 * DaiQueRenJson and read on the UI thread.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>(), mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();
	private TextView mTitleText, mBack;
	private String urlPath, title;
	private XListView mShowListView;
	private Handler mHandler;
	private BradaVio_Main_Setting_YongGongDaiQueRenJiLu_Adapter mAdapter;
	/**
	 * Load mode read by DaiQueRenJson: 0 means a full reload, 1 means pull-down refresh and 2
	 * means load more. The field starts at 0, so the first fetch from onCreate is a full load.
	 */
	int loadIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_yonggong_daiqueren);
		try {
			// 参数传递与返回
			title = getIntent().getStringExtra("titletype");
			Log.e("title", "title+" + title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		setListeners();
		new Handler().post(new Runnable() { public void run() { getdata(); } }); // 等下面建好 mHandler 再取数据
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each request path opened a progress dialog first, so it is closed before any
				// case is handled, including the error cases.
				closeDialog();
				// Codes sent by the worker threads. 1 is a full load, so a new adapter is built.
				// -1 is any exception. -2 is a server reply of "0". 2 is a refresh result to
				// prepend. 3 is a load-more result that has already been appended.
				switch (msg.what) {
				case 1:
					setAdapter();
					break;
				case -1:
					toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
				case 2:
					// Each item is inserted at index 0, which reverses the staged order. With
					// shown [x] and staged [a,b], i=0 gives [a,x] and i=1 gives [b,a,x].
					for (int i = 0; i < mperson_edu_load_new_list.size(); i++) {
						mperson_edu_list.add(0, mperson_edu_load_new_list.get(i));
					}
					mAdapter.setList(mperson_edu_list);
					break;
				case 3:
					mAdapter.setList(mperson_edu_list);
					break;
				default:
					break;
				}
			}
		};

	}

	// 用工待确认的记录数据
	private void getdata() {
		// The connection is checked before the dialog is shown, so when offline only a toast
		// appears and there is no dialog to close.
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.progress_dialog_submit));
			getdaiding_basic();
		} else {
			toast(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.toast_message_network_error));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadIndex = 0; // 重新加载整页，不按上次的刷新或加载更多
		getdata();
	}

	// 请求网络数据 用工待确认的记录数据
	public void getdaiding_basic() {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					WeiPin_DownloadFile load_data = new WeiPin_DownloadFile();
					// The user name and the URL-encoded password come from User_Bean. If the
					// encoding throws, the catch below reports it as code -1.
					urlPath = "http://api.example/member.php?m=necfirm&a=manuse&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					String jsonStr = load_data.getFile(urlPath);
					Log.e("用工待确认记录", String.valueOf(jsonStr));
					// The server's literal "0" is tested before parsing, because it is not a JSON
					// array and new JSONArray would throw on it.
					if ("0".equals(jsonStr)) {
						mHandler.sendEmptyMessage(-2);
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);
						DaiQueRenJson(jsonarray); // 空数组也要解析：清掉上次的记录
						message.what = 1;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					message.what = -1;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	// 解析网络数据 用工待确认的记录
	private void DaiQueRenJson(JSONArray jsonarray) {
		// The clearing rule follows loadIndex. Mode 1 empties only the staging list, mode 0
		// empties the shown list, and mode 2 keeps the shown list so that parsed records are added
		// to its end.
		if (loadIndex == 1) {
			if (mperson_edu_load_new_list != null)
				mperson_edu_load_new_list.clear();
		} else if (loadIndex != 2)
			mperson_edu_list.clear();
		// getString throws when a key is missing. That ends the loop but keeps the records already
		// added. The exception is swallowed here, so the caller still sends its success code.
		try {
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject object = jsonarray.getJSONObject(i);
				JiLu_Bean personEdu = new JiLu_Bean();

				personEdu.setO_id(object.getString("o_id"));
				personEdu.setEdittime(object.getString("addtime"));
				personEdu.setName(object.getString("name"));
				personEdu.setSex(object.getString("sex"));
				personEdu.setM_age(object.getString("age"));
				personEdu.setO_mid(object.getString("o_mid"));
				personEdu.setO_omid(object.getString("o_omid"));
				personEdu.setO_owid(object.getString("o_owid"));
				personEdu.setWorktype(object.getString("worktype"));
				personEdu.setAddress(object.getString("address"));
				personEdu.setContent(object.getString("content"));
				personEdu.setUrl(object.getString("url"));
				// Refresh records go to the staging list for the handler to prepend. Full-load and
				// load-more records go straight into the shown list.
				if (loadIndex == 1)// new
				{
					mperson_edu_load_new_list.add(personEdu);
				} else
					mperson_edu_list.add(personEdu);
				Log.e("mperson_edu_list", "mperson_edu_list=" + mperson_edu_list.size());
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e=" + e.toString());
		}
	}

	private void setListeners() {
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back opens the settings activity explicitly and finishes this one, instead of
				// relying on the back stack.
				Intent intent = new Intent(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, BradaVio_Main_SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	// 手机物理键点击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key takes the same route as the on-screen back label.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, BradaVio_Main_SettingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	private void setAdapter() {
		// A new adapter is made on every full load, replacing any earlier one on the list view.
		mAdapter = new BradaVio_Main_Setting_YongGongDaiQueRenJiLu_Adapter(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, mperson_edu_list);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);

		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("用工待确认记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggongdaiqueren_lv);
		// Enables pull-up loading. This activity receives onRefresh and onLoadMore through the
		// listener.
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
		mShowListView.setOnItemClickListener(new listOnitemt());
	}

	class listOnitemt implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("index", "person");
			// One is subtracted from the clicked position to index mperson_edu_list, so position 1
			// opens the record at index 0.
			mBundle.putSerializable("intentlist", (Serializable) mperson_edu_list.get(arg2 - 1));
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();

		}
	}

	@Override
	public void onRefresh() {
		// The header and footer animations stop at once, before the request starts, and the
		// current time becomes the refresh label.
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.progress_dialog_submit));
			loadData(1);
		} else {
			toast(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.toast_message_network_error));
		}

	}

	@Override
	public void onLoadMore() {
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.progress_dialog_submit));
			loadData(2);
		} else {
			toast(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.this, getString(R.string.toast_message_network_error));
		}
	}

	private void loadData(final int index) {// 下拉刷新数据
		// loadIndex is set before the worker starts, because DaiQueRenJson reads it on that
		// thread.
		loadIndex = index;
		if (mperson_edu_list.isEmpty()) { // 列表还是空的（没取到或没有记录）：整页加载
			loadIndex = 0;
			getdaiding_basic();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// 加载数据
					String urlPath = "http://api.example/member.php?m=necfirm&a=manuse&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					// The boundary id depends on the mode. For shown o_ids [9,7,5], a refresh
					// posts d=new with id=9 and load more posts d=more with id=5. Both go to the
					// same URL by POST.
					if (index == 1) {
						params.put("d", "new");
						params.put("id", mperson_edu_list.get(0).getO_id());
					} else if (index == 2) {
						params.put("d", "more");
						params.put("id", mperson_edu_list.get(mperson_edu_list.size() - 1).getO_id());
					}
					WeiPin_DownloadFile load_data = new WeiPin_DownloadFile();
					String jsonStr = load_data.submitPostData(params, "utf-8", urlPath);
					Log.e("jsonStr", "jsonStr" + jsonStr);
					// A null reply makes equals throw a NullPointerException, which the catch
					// reports as -1.
					if (jsonStr.equals("0")) {
						message.what = -2;
						mHandler.sendMessage(message);
					} else {
						JSONArray jsonarray = new JSONArray(jsonStr);
						DaiQueRenJson(jsonarray);
						// Each load mode is mapped to its handler code: refresh (1) becomes 2 and
						// load more (2) becomes 3.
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

	private void onLoad() {
		// A new formatter is built on each call, and it gives the date-time text shown as the
		// list's last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(str);
	}
}
