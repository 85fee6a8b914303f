/*
 * Shows a second pull-to-refresh list for the signed-in user, held in mperson_edu_list. Pull-down
 * fetches entries newer than the first row and pull-up fetches entries older than the last. The
 * first load is a GET. Later loads POST the id of the row at the edge along with d=new or d=more.
 * loadIndex decides where QiangHuo_QueRenJson puts parsed rows: in refresh mode they go into
 * mperson_edu_load_new_list, which mHandler then puts at the front, and otherwise they are
 * appended to the main list. mHandler closes the dialog, then creates the adapter (1), merges new
 * rows (2), updates the list (3) or shows a toast (-1, -2).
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
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter;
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

public class BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity extends MainActivity implements XListView.IXListViewListener {
	private TextView mBack,mTitleText;
	private XListView mShowListView;
	private Handler mHandler;
	
	/**
	 * Written on the main thread in loadData and read on the worker thread while parsing. 1 means
	 * a refresh batch. 0 and 2 both append.
	 */
	int loadIndex;
	
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
	/**
	 * Holds one refresh batch. It is cleared at the start of each parse in refresh mode.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();
	private BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter mAdapter;

	/**
	 * Used only for the 20 ms delayed posts in onRefresh and onLoadMore. mHandler is created later
	 * in onCreate.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_qianghuo_querenjilu);

		initViews();
        setListeners();//监听返回键
		
		// When offline, no fetch starts, so message 1 never arrives and mAdapter stays null.
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			new Handler().post(new Runnable() { public void run() { getQiangHuoSureData(); } }); // 获取数据，开启线程，进行访问服务器（等下面建好 mHandler 再开始）
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}

		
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
				case -2:
					toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
					break;	
				case 2:
					// Each row is inserted at index 0, which reverses the batch order. For a reply
					// [A, B], A goes in first and then B, so the list starts B, A, then the older
					// rows.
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
	 * 描述：获取抢活确认数据
	 */

	private void getQiangHuoSureData() {
		new Thread() {
			public void run() {
				try {
					String urlPath="http://service.example/member.php?m=cfidon&a=donrob&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					String json =  new WeiPin_DownloadFile().getFile(urlPath);
					Log.e("info", "json--->" + json);
					// With a "0" reply to the first load, no adapter is created.
					if("0".equals(json)){
						mHandler.sendEmptyMessage(-2);
					}else{
						JSONArray jsonarray=new JSONArray(json);
						// Parse errors are caught inside QiangHuo_QueRenJson, so message 1 is
						// still sent and any rows parsed before the error stay in the list.
						QiangHuo_QueRenJson(jsonarray);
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
	 * 描述：抢活确认Json
	 * @param jsonarray
	 */
	private void QiangHuo_QueRenJson(JSONArray jsonarray) {
		 
		
		// Only a refresh clears the buffer, so case 2 prepends just this batch.
		if (loadIndex == 1) {
			if (mperson_edu_load_new_list != null) {
				mperson_edu_load_new_list.clear();
			}
		}
		// If element i is missing a key, rows 0 to i-1 are already stored. The exception is logged
		// and not thrown again.
		try {
			for (int i = 0; i < jsonarray.length(); i++) {
				JiLu_Bean person_edu_bean = new JiLu_Bean();
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				person_edu_bean.setR_id(jsonObject.getString("id"));
				person_edu_bean.setName(jsonObject.getString("name"));
				person_edu_bean.setSex(jsonObject.getString("sex"));
				person_edu_bean.setM_age(jsonObject.getString("age"));
				person_edu_bean.setR_addtime(jsonObject.getString("edittime"));			
				person_edu_bean.setWorktype(jsonObject.getString("worktype"));
				person_edu_bean.setContent(jsonObject.getString("content"));
				person_edu_bean.setAddress(jsonObject.getString("address"));
				person_edu_bean.setPay(jsonObject.getString("pay"));
				
				person_edu_bean.setUrl(jsonObject.getString("url"));
				person_edu_bean.setMobile(jsonObject.getString("mobile"));
				
				if (loadIndex == 1) {
					mperson_edu_load_new_list.add(person_edu_bean);
				} else {
					mperson_edu_list.add(person_edu_bean);
				}
				Log.e("mperson_edu_list", "mperson_edu_list=" + mperson_edu_list.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e=" + e.toString());
		}
		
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
		mAdapter=new BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter(BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.this,mperson_edu_list);
		mShowListView.setAdapter(mAdapter);
	}

	private void initViews() {

        
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("抢活确认记录");
		
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_qianghuoquerenjilu_lv);
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);

		
	}

	@Override
	public void onRefresh() {
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The network check and request run on the main thread 20 ms later, after onLoad has
		// stopped the indicators.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.this,getString(R.string.progress_dialog_submit));
					loadData(1);
				} else {
					toast(BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.this,getString(R.string.toast_message_network_error));
				}
			}
		},20);
	}

	@Override
	public void onLoadMore() {
		onLoad();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.this,	getString(R.string.progress_dialog_submit));
					loadData(2);
				} else {
					toast(BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.this,getString(R.string.toast_message_network_error));
				}
			}
		},20);
		
	}
	
	private void loadData(final int index) {
		if (mperson_edu_list.isEmpty()) {// 列表是空的：没有可接着取的 id，重新取第一页
			// With mode 0 the parse appends to the empty list, and message 1 creates a new
			// adapter.
			loadIndex = 0;
			getQiangHuoSureData();
			return;
		}
		// Set before the thread starts so that QiangHuo_QueRenJson sees the right mode.
		loadIndex = index;
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					String urlPath="http://service.example" +
							"" +
							"/member.php?m=cfidon&a=donrob&os=1&d=more&mobile="	+ User_Bean.getUser_name() + "&password="+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					// 日志中不输出密码
					Log.e("urlPath", "urlPath" + urlPath.substring(0, urlPath.indexOf("&password=")));
					Map<String, String> params = new HashMap<String, String>();
					// 传递的参数
					if (index == 1) {
						params.put("d", "new");
						params.put("id", mperson_edu_list.get(0).getR_id());
					} else if (index == 2) {
						params.put("d", "more");
						params.put("id", mperson_edu_list.get(mperson_edu_list.size() - 1).getR_id());
					}
					String jsonStr =  new WeiPin_DownloadFile().submitPostData(params, "utf-8",urlPath);
					// 得到的返回数据
					
					Log.e("加载更多", "jsonStr" + jsonStr);
					// A null reply throws here, and the catch sets what to -1.
					if (jsonStr.equals("0")) {
						message.what =-2;
					} else {
						JSONArray jsonarray=new JSONArray(jsonStr);
						QiangHuo_QueRenJson(jsonarray);
						if (index == 1) {
							message.what = 2;
						} else if (index == 2) {
							message.what = 3;
						}
					}
				} catch (Exception e) {
					// The exception is not printed. Only the -1 toast reports it.
					message.what = -1;
				}
				// One message is sent per run, after the try block. It carries -2, 2, 3 or -1, so
				// the dialog opened in onRefresh or onLoadMore is always closed.
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private void onLoad() {
		// Same update-time pattern as the other record list: year, month and day with unit
		// characters, then a 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		//获取当前时间       
		String str = formatter.format(curDate);
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(str);
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// open_close is a static flag on the adapter class. Music is stopped only when it is set
		// and an adapter exists.
		if(BradaVio_Main_Setting_QiangHuoQueRenJiLu_Adapter.open_close && mAdapter != null){
			mAdapter.stopmusic();
		}
	}

}
