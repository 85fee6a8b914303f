/*
 * Shows the signed-in user's list of records from the server in a pull-to-refresh list. onCreate
 * builds the views, sets up the back button and creates mHandler, which receives results from
 * background threads. Each background thread builds its URL from the User_Bean credentials and
 * turns the JSON array into JiLu_Bean rows through parseJsonArray. mHandler closes the progress
 * dialog and then acts on msg.what: 1 creates the adapter over items, 3 passes a later page to the
 * adapter, and -2 and -1 show toasts. Load more asks for the next page by posting the id of the
 * last entry in items.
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter;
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


public class BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity extends MainActivity implements XListView.IXListViewListener  {

	
	private TextView mBack,mTitleText;
	private XListView mShowListView;
	private ArrayList<JiLu_Bean> items = new ArrayList<JiLu_Bean>();
	private BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter mAdapter;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_qianghuo_qiuhuojilu);

		initViews();

		new Handler().post(new Runnable() { public void run() { getDataFromService(); } }); // 等下面建好 mHandler 再取数据
		setListeners();//监听返回键
		// Every message closes the dialog before anything else. Each path in getData and
		// loadMoreData sends exactly one message, so a dialog opened by getDataFromService or
		// onLoadMore is closed once.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
			    closeDialog();
				switch (msg.what) {
				case -1:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case 1:
					setAdapter();
					break;
				case 3:
					// Only reached after case 1 has created mAdapter. The page in msg.obj goes to
					// the adapter, and items is left as it was.
					mAdapter.setList((ArrayList<JiLu_Bean>)msg.obj);
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
					
				}
			}
		};
	}
	

	private void getDataFromService() {
		// The network check comes first, so when offline no dialog is opened and no thread starts.
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			getData();
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}
	//访问网络，获得数据
	private void getData() {
		new Thread(){
			public void run(){
				try{
					// Only the password is URL-encoded as UTF-8. The user name is appended to the
					// URL as it is.
					String urlPath="http://service.example/member.php?m=workrecord&a=aplay&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					// 日志中不输出密码
					Log.i("info", "path--->"+urlPath.substring(0, urlPath.indexOf("&password=")));
					String json=new WeiPin_DownloadFile().getFile(urlPath);
					//服务器端返回到手机的数据
					Log.i("info", "json--->"+json);
					// A reply of "0" is handled like an empty array: a -2 toast is shown and items
					// is left unchanged.
					if("0".equals(json)){
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonArray=new JSONArray(json);
						if(jsonArray.length()>0){
							// items is cleared only when the reply has entries, so an empty reply
							// keeps the earlier list. It is filled on this worker thread before
							// message 1 makes the adapter on the main thread.
							items.clear();
						    // 将获取到的信息加入到List中
							items.addAll(parseJsonArray(jsonArray));
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(-2);
						}
					}
				}catch(Exception e){
					// Network errors, malformed JSON and a missing key inside parseJsonArray all
					// end here and send -1.
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
	//接受JsonArray
		//分析Json数据
		protected ArrayList<JiLu_Bean> parseJsonArray(JSONArray jsonArray)
				throws Exception {
			// Each element must have all eight keys. getString throws on a missing one, which
			// stops the whole parse and returns nothing to the caller. Numeric values come back as
			// their string form.
			ArrayList<JiLu_Bean> list = new ArrayList<JiLu_Bean>();
			JiLu_Bean comBean;
			JSONObject obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				comBean = new JiLu_Bean();
				obj=jsonArray.getJSONObject(i);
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
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
	}
	private void setAdapter(){
		// Each message 1 replaces the adapter with a new one over the same items list.
		mAdapter=new BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter(BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity.this,items);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {
		// 返回键
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("求活记录");
		
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojilu_lv);
		// Turns on the pull-up footer, which calls onLoadMore. Pull-down calls onRefresh.
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
		
	}



	@Override
	public void onRefresh() {
		// Refresh only stops both indicators and stamps the time. It sends no request.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The footer spinner stops right away, and the progress dialog covers the request from
		// then on.
		onLoad();
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			loadMoreData();
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}

	
	private void loadMoreData() {
		new Thread() {
			public void run() {
				try {
					Message message = new Message();
					String urlPath = "http://service.example/member.php?m=workrecord&a=aplay&d=more&os=1&mobile="	+ User_Bean.getUser_name() + "&password="+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					// 日志中不输出密码
					Log.i("info", "urlPath--->" + urlPath.substring(0, urlPath.indexOf("&password=")));
					// 传递的参数
					Map<String, String> params = new HashMap<String, String>();

					// If items is empty, get(-1) throws IndexOutOfBoundsException. The catch below
					// turns that into message -1.
					params.put("id", items.get(items.size() - 1).getId());
					// The page cursor goes in the POST body as id. The other parameters stay in
					// the URL.
					String jsonStr =  new WeiPin_DownloadFile().submitPostData(params, "utf-8",urlPath);
					Log.i("info", "jsonStr--->" + jsonStr);
					if("0".equals(jsonStr)){
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonArray = new JSONArray(jsonStr);
						if (jsonArray.length() > 0) {
							message.obj = parseJsonArray(jsonArray);
							message.what = 3;
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(-2);
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	// 刷新更新时间
	private void onLoad() {
		// Year, month and day with Chinese unit characters, then a 24-hour time to the second,
		// shown as the list's last update time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		//获取当前时间       
		String str = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(str);
	}
	//声音
	@Override
	public void onDestroy() {
		super.onDestroy();
		//停止播放声音
		if(BradaVio_Main_Setting_QiangHuoQiuHuoJiLu_Adapter.open_close_boo && mAdapter != null){
			mAdapter.stopmusic();
		}

	}

}
