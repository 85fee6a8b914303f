/*
 * Shows the signed-in user's pending-evaluation employment records in a pull-to-refresh list. On
 * create and on each restart, a worker thread fetches the whole list and parses the JSON array
 * into JiLu_Bean rows. It then passes the result to mHandler, which updates the list on the main
 * thread. Loading more posts the orid of the last row in items and sends the next page to the
 * adapter. Every handler message closes the progress dialog first, then code 1 replaces the list,
 * 3 passes a page, -2 shows the up-to-date toast and -1 the error toast.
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongDaiPinJia_Adapter;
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

public class BradaVio_Main_Setting_YongGong_DaiPinJiaActivity extends MainActivity implements XListView.IXListViewListener{
	private TextView mBack;
	private TextView mTitleText;
	private XListView mShowListView;//显示view
	private ArrayList<JiLu_Bean> items = new ArrayList<JiLu_Bean>();//显示数据
	private Handler mHandler;//消息处理类
	private BradaVio_Main_Setting_YongGongDaiPinJia_Adapter mDaiPinAdapter;//适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_yonggong_daipinjia);
		initViews();
		// Posting delays getData until after onCreate returns, when mHandler below has been
		// assigned; calling it directly could let the worker thread reach a null mHandler.
		new Handler().post(new Runnable() { public void run() { getData(); } }); // 等下面建好 mHandler 再取数据
		addListeners();
		//消息获取
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch(msg.what){
				case -1:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case 1:
					// items is cleared and refilled rather than replaced, because the adapter
					// built in setAdapter and loadMoreData both use this same list object.
					items.clear();
					items.addAll((ArrayList<JiLu_Bean>) msg.obj);
					setAdapter();
					break;
				case 3:
					// Needs mDaiPinAdapter from an earlier case 1; loadMoreData only requests a
					// page when items is non-empty, which is first true after case 1 has run.
					mDaiPinAdapter.setList((ArrayList<JiLu_Bean>)msg.obj);
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;
				}
			}
		};
	}
	//适配器操作
	private void setAdapter(){
		// The adapter is rebuilt on every full load.
		mDaiPinAdapter = new BradaVio_Main_Setting_YongGongDaiPinJia_Adapter(this, items);
		mShowListView.setAdapter(mDaiPinAdapter);
	}
	//获取数据
	private void getData(){
		// The dialog is opened only when a request is started, because every request path ends in
		// a handler message that closes it.
		if(BradaVio_Tools.isConnectingToInternet(this)){
			showDialog(this ,getString(R.string.bradavio_public_key));
			getDataFromService();
		}else{
			toast(this, getString(R.string.toast_message_network_error));
		}
	}
	//访问服务
	private void getDataFromService(){
		new Thread(){
			public void run() {
				try {
					//联网
					String path = "http://bradavio.example/member.php?m=evaluate&a=waievah&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					WeiPin_DownloadFile mHttpService = new WeiPin_DownloadFile(); 	
					String json = mHttpService.getFile(path);  // 从服务器端获取到jsonarray数据
					Log.i("info", "json--->"+json);
					//返回"0"表示已是最新数据
					if("0".equals(json)){
						mHandler.obtainMessage(1, new ArrayList<JiLu_Bean>()).sendToTarget();// 没有待评价的了：清空列表
						mHandler.sendEmptyMessage(-2);
					}else{
						// Any other body is parsed as a JSON array; a parse failure falls into the
						// catch and sends -1.
						JSONArray jsonArray = new JSONArray(json);
						if(jsonArray.length()>0){
							mHandler.obtainMessage(1, parseJsonArray(jsonArray)).sendToTarget();// 在主线程里换列表的数据
						}else{
							mHandler.obtainMessage(1, new ArrayList<JiLu_Bean>()).sendToTarget();// 没有待评价的了：清空列表
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}
	//解析json数据
	protected ArrayList<JiLu_Bean> parseJsonArray(JSONArray array) throws Exception {
		ArrayList<JiLu_Bean> list = new ArrayList<JiLu_Bean>();
		JiLu_Bean comBean ;
		for(int i=0; i<array.length(); i++){
			comBean = new JiLu_Bean();
			JSONObject obj = array.getJSONObject(i);
			comBean.setName(obj.getString("name"));
			comBean.setSex(obj.getString("sex"));
			comBean.setO_owid(obj.getString("owid"));
			comBean.setO_omid(obj.getString("omid"));
			comBean.setOrid(obj.getString("orid"));
			comBean.setM_age(obj.getString("age"));
			comBean.setWorktype(obj.getString("worktype"));
			comBean.setAddress(obj.getString("address"));
			comBean.setUrl(obj.getString("url"));
			comBean.setContent(obj.getString("content"));
			comBean.setR_addtime(obj.getString("edittime"));
			list.add(comBean);
		}
		return list;
	}
	//监听
	private void addListeners(){
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	//初始化
	private void initViews(){
		mBack= (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("用工待评价记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggongdaipinjia_lv);
		mShowListView.setPullLoadEnable(true);//显示加载更多
		mShowListView.setXListViewListener(this);//设置监听
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-fetches on return from another screen, so the list reflects records evaluated
		// meanwhile.
		getData();
	}
	
	@Override
	public void onRefresh() {
		// Refresh starts no request; it only stops the indicators and stamps the time.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// The footer indicator is stopped at once; the progress dialog covers the request instead.
		onLoad();
		if(BradaVio_Tools.isConnectingToInternet(this)){
			showDialog(this ,getString(R.string.bradavio_public_key));
			loadMoreData();
		}else{
			toast(this, getString(R.string.toast_message_network_error));
		}
	}
	
	//加载更多数据
	private void loadMoreData(){
		// With no rows there is no last orid to send, so a full load is done instead.
		if(items.isEmpty()){// 列表还是空的（没取到或没有记录）：整页加载
			getDataFromService();
			return;
		}
		new Thread(){
			public void run() {
				try {
					Message msg = new Message();
					String more_path = "http://bradavio.example/member.php?m=evaluate&a=waievah&os=1&d=more&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					
					Map<String, String> params = new HashMap<String, String>();
					
					int size = items.size();
					Log.i("info", "size--->"+size);
					Log.i("info", "id--->"+items.get(items.size()-1).getOrid());
					// The next page is keyed by the last row's orid; with three rows this is
					// items.get(2).getOrid().
					params.put("id",items.get(items.size()-1).getOrid());	

					WeiPin_DownloadFile mHttpService = new WeiPin_DownloadFile();
					String json = mHttpService.submitPostData(params, "utf-8", more_path);
					Log.i("info", "more--->"+json);
					// A "0" body or an empty array both show the -2 toast and leave the list
					// unchanged.
					if("0".equals(json)){
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonArray = new JSONArray(json);
						if(jsonArray.length()>0){
							msg.obj = parseJsonArray(jsonArray);
							msg.what = 3;
							mHandler.sendMessage(msg);
						}else{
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
	//刷新
	private void onLoad() {
		SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日 HH:mm:ss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		String   str   =   formatter.format(curDate);      
		// Both indicators are stopped, because onLoad serves both pull directions, before the
		// header shows the formatted current time.
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(str);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback is stopped only when the adapter's static flag is set and an adapter exists;
		// mDaiPinAdapter stays null if no full load reached case 1.
		if(BradaVio_Main_Setting_YongGongDaiPinJia_Adapter.open_close_boo && mDaiPinAdapter != null){
			mDaiPinAdapter.stopmusic();
		}
	}
}
