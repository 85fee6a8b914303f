/*
 * Shows the user's records awaiting evaluation in a pull-to-load XListView. getData fetches the
 * full list on a worker thread, which hands a parsed list to mHandler as message 1. The handler
 * copies that list into items and rebuilds the adapter on the main thread. Loading more posts the
 * orid of the last record in items and delivers extra records as message 3 to the adapter's
 * setList. Codes -1 and -2 signal a failure or that nothing further was returned, and every
 * message closes the progress dialog first.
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter;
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

public class BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity extends MainActivity implements XListView.IXListViewListener {
	private TextView mBack;
	private TextView mTitleText;
	private Handler mHandler;
	/**
	 * Backing list for the adapter; changed only by message 1 on the main thread, and its last
	 * element supplies the id for loadMoreData.
	 */
	private ArrayList<JiLu_Bean> items = new ArrayList<JiLu_Bean>();
	private XListView mShowListView;
	private BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter mDaiPinAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_qianghuo_daipinjia);
		
		initViews();
		new Handler().post(new Runnable() { public void run() { getData(); } }); // 等下面建好 mHandler 再取数据
		addListeners();
		
		// Runs on the main thread, so items, the adapter and the list view are changed only here.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				closeDialog();
				switch (msg.what) {
				case 1:
					// Contents are swapped in place, then a fresh adapter is set over the same
					// items list.
					items.clear();
					items.addAll((ArrayList<JiLu_Bean>) msg.obj);
					setAdapter();
					break;
				case -1:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
				case 3:
					// Load-more results go to the adapter only; items keeps the message 1 data, so
					// the next load-more id still comes from its last record.
					mDaiPinAdapter.setList((ArrayList<JiLu_Bean>) msg.obj);
					break;
				default:
					break;
				}
				
			};
		};
		
	}

	// 获取数据(网络部分)
	private void getData() {
		// Called at start-up and again from onRestart, so returning to this screen reloads the
		// list.
		if (BradaVio_Tools.isConnectingToInternet(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this)) {
			showDialog(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this, getString(R.string.bradavio_public_key));
			getDataFromService();
		} else {
			toast(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this, getString(R.string.toast_message_network_error));
		}
	}
	
	private void getDataFromService(){
		new Thread(){
			public void run() {
				try{
					String urlPath = "http://shop.example/member.php?m=evaluate&a=waievap"
							+ "&os=1" + "&mobile=" + User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					String json = new WeiPin_DownloadFile().getFile(urlPath);
					Log.i("info", "json--->" + json);
					// A bare "0" body is handled before JSON parsing: it sends an empty list and
					// then -2, so the list clears and the toast follows.
					if("0".equals(json)){
						mHandler.obtainMessage(1, new ArrayList<JiLu_Bean>()).sendToTarget();// 没有待评价的了：清空列表
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonArray = new JSONArray(json);
						if (jsonArray.length() > 0) {
							// Parsing happens here on the worker thread; only the finished list
							// crosses to the main thread through msg.obj.
							mHandler.obtainMessage(1, parseJsonArray(jsonArray)).sendToTarget();// 在主线程里换列表的数据
						} else {
							mHandler.obtainMessage(1, new ArrayList<JiLu_Bean>()).sendToTarget();// 没有待评价的了：清空列表
						}
					}
				}catch(Exception e){
					// Network errors and replies that are neither "0" nor a JSON array end here as
					// -1.
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}
	
	/**
	 * 解析json数据
	 * 
	 * @param jsonArray
	 * @return
	 * @throws Exception
	 */
	protected ArrayList<JiLu_Bean> parseJsonArray(JSONArray jsonArray)
			throws Exception {
		// Each element must be an object holding every key read below; getString throws on a
		// missing key, so one incomplete record fails the whole parse and the caller reports -1.
		// Server key "age" fills M_age and "edittime" fills R_addtime.
		ArrayList<JiLu_Bean> list = new ArrayList<JiLu_Bean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JiLu_Bean comBean = new JiLu_Bean();
			JSONObject obj = jsonArray.getJSONObject(i);
			comBean.setName(obj.getString("name"));
			comBean.setM_age(obj.getString("age"));
			comBean.setSex(obj.getString("sex"));
			comBean.setO_owid(obj.getString("owid"));
			comBean.setO_omid(obj.getString("omid"));
			comBean.setOrid(obj.getString("orid"));
			comBean.setWorktype(obj.getString("worktype"));
			comBean.setAddress(obj.getString("address"));
			comBean.setUrl(obj.getString("url"));
			comBean.setContent(obj.getString("content"));
			comBean.setR_addtime(obj.getString("edittime"));

			list.add(comBean);
		}
		return list;

	}
	
	private void setAdapter(){
		// A new adapter is created on each full load; onDestroy uses whichever one was set last.
		mDaiPinAdapter = new BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this, items);
		mShowListView.setAdapter(mDaiPinAdapter);
	}
	
	private void addListeners(){
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews(){
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("抢活待评价记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_qianghuodaipinjia_lv);
		// Enables the footer load; this activity is the listener for both pull gestures.
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		getData();
	};
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh only stops the indicators and stamps the time; it requests nothing
		// from the server.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Indicators stop at once; the dialog shows progress instead until mHandler closes it.
		onLoad();
		if (BradaVio_Tools.isConnectingToInternet(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this)) {
			showDialog(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this, getString(R.string.bradavio_public_key));
			loadMoreData();
		} else {
			toast(BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.this,
					getString(R.string.toast_message_network_error));
		}
	}

	private void loadMoreData(){
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					String urlPath = "http://shop.example/member.php?m=evaluate&a=waievap"
							+ "&os=1" + "&d=more" + "&mobile="
							+ User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					// post传参数
					Map<String, String> params = new HashMap<String, String>();
					// The last orid in items is the paging cursor; with items empty, get(-1)
					// throws and the catch sends -1.
					params.put("id", items.get(items.size()-1).getOrid());
					WeiPin_DownloadFile mDownLoadfile = new WeiPin_DownloadFile();
					String jsonStr = mDownLoadfile.submitPostData(params,
							"utf-8", urlPath);
					Log.i("info", "jsonStr--->" + jsonStr);
					// Either "0" or an empty array means no more records and yields -2.
					if("0".equals(jsonStr)){
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonArray = new JSONArray(jsonStr);
						if (jsonArray.length() > 0) {
							msg.obj = parseJsonArray(jsonArray);
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}

			};
		}.start();
	}

	private void onLoad() {
		// Builds the last-refresh label from the current clock with year, month, day and 24-hour
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String dateStr = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(dateStr);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Music is stopped only when the adapter's static flag is set and an adapter exists, which
		// needs at least one successful full load.
		if (BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter.open_close_boo && mDaiPinAdapter != null) {
			mDaiPinAdapter.stopmusic();
		}	
	}
}
