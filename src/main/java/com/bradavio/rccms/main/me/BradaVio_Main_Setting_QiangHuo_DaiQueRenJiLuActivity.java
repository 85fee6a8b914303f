/*
 * Shows a pull-to-refresh list of pending records for the logged-in user. The records are fetched
 * on worker threads, and the results reach the main thread as message codes handled by mHandler. A
 * first or full load (getdata, then getdaiding_basic) fetches the whole list by GET. A pull-down
 * or scroll-to-bottom goes through loadData, which POSTs a direction flag plus the id of the first
 * or last shown row. DaiQueRenJson parses each response, and the shared loadIndex tells it whether
 * to fill the list, buffer new rows, or append. Tapping a row opens a detail screen with that
 * row's bean, and back returns to the settings screen.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter;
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

/** 抢货待确认记录*/
public class BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity extends MainActivity implements XListView.IXListViewListener
{
	private TextView mBack,mTitleText;//返回按钮,标题
	private XListView mShowListView;//显示列表
	private BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter mAdapter;//列表显示适配器
	private  Handler mHandler; // 处理信息的handler对象
	private  String  urlPath;//请求的地址
	/**
	 * 0 means full load, 1 refresh, 2 load more. It is set on the main thread before a worker
	 * starts and read by DaiQueRenJson on that worker.
	 */
	int loadIndex;// 刷新、加载更多标记
	/**
	 * Rows the adapter shows. Workers also add to it while parsing, before the handler tells the
	 * adapter.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();// 保存列表数据
	/**
	 * Buffer for a refresh only (loadIndex 1). Message 2 moves it into mperson_edu_list.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();// 保存新列表数据
	/**
	 * Only logged; initViews sets a fixed heading instead.
	 */
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_qianghuo_daiquerenjilu);
		
		try
		{
			title = getIntent().getStringExtra("titletype");
			Log.e("title", "title+"+title);
		} catch (Exception e)
		{
		}
		
		//初始化空间
		initViews();
		//设置监听器
		setListeners();
		//访问数据
		new Handler().post(new Runnable() { public void run() { getdata(); } }); // 等下面建好 mHandler 再取数据
		// Every message first closes the progress dialog opened before the request. Codes: 1 first
		// load done, -1 failure, -2 server answered "0", 2 refresh done, 3 load more done.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				closeDialog();
				switch (msg.what)
				{
					case 1:
						setAdapter();
						break;
					case -1:
						toast(getApplicationContext(),getString(R.string.toast_message_submit_error));
						break;
					case -2:
						toast(getApplicationContext(),getString(R.string.yishi_zuixin_shuju));
						break;
					case 2://刷新 动态加载数据
						// Each buffered row is inserted at index 0, so order flips. Buffer [a,b,c]
						// makes the list start c,b,a.
						for (int i = 0; i < mperson_edu_load_new_list.size(); i++)
						{
							mperson_edu_list.add(0,mperson_edu_load_new_list.get(i));
						}
						mAdapter.setList(mperson_edu_list);
						break;
					case 3://加载跟多 动态加载数据
					    // Rows were already appended on the worker; this only hands the same list
					    // to the adapter again.
					    mAdapter.setList(mperson_edu_list);
					break;
				}
			}
		};
	}
	private void getdata()
	{
		// 判断是否联网
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext()))
		{
			showDialog(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,getString(R.string.progress_dialog_submit));// 显示提示对话框
			getdaiding_basic();
		} else
		// 网络故障则提示
		{
			toast(this,getString(R.string.toast_message_network_error));
		}
	}
	
	public void getdaiding_basic()
	{
		new Thread(){
			public void run() 
			{
				Message message = new Message();
					try  {
						
						// The password is URL-encoded but the user name is inserted as is.
						urlPath = "http://bradavio.example/"
								+ "member.php?m=necfirm&a=manrob&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8"); 
									
						//调用方法 获取数据
						String  jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
						Log.e("info", jsonStr+"~~");
						// A body of exactly "0" is treated as no data and reported with its own
						// toast instead of being parsed.
						if("0".equals(jsonStr))
						{
							mHandler.sendEmptyMessage(-2);
							return;
						}
						
						JSONArray jsonarray = new JSONArray(jsonStr);
						//判断是否有数据
						if(jsonarray.length() > 0)
						{
							DaiQueRenJson(jsonarray);
						}
						// This is reached even if DaiQueRenJson stopped early, because that method
						// catches its own exceptions.
						message.what = 1;
					} catch (Exception e)
					{
						message.what = -1;
					}
					mHandler.sendMessage(message);
				}
		}.start();
	}
	
	private void DaiQueRenJson(JSONArray jsonarray)
	{
		//判断当前是刷新还是第一次获取数据
		if(loadIndex == 1)
		{		
			if(mperson_edu_load_new_list != null)
			{
				//清空刷新数据
				mperson_edu_load_new_list.clear();
			}
		}
		//判断当前是加载更多还是 第一次获取数据
		else if(loadIndex != 2)
		{
			//清空
			mperson_edu_list.clear();
		}
		
		try
		{
			// getString throws on a missing key. That ends the loop, keeps the rows already added,
			// and is only logged, so the caller still reports success.
			for (int i = 0; i < jsonarray.length(); i++)
			{
				JiLu_Bean personEdu = new JiLu_Bean();
				JSONObject object = jsonarray.getJSONObject(i);
				personEdu.setO_id(object.getString("o_id"));
				personEdu.setO_mid(object.getString("o_mid"));
				personEdu.setO_omid(object.getString("o_omid"));
				personEdu.setO_owid(object.getString("o_owid"));
				personEdu.setEdittime(object.getString("addtime"));
				personEdu.setName(object.getString("name"));
				personEdu.setSex(object.getString("sex"));
				personEdu.setM_age(object.getString("age"));
				personEdu.setPay(object.getString("pay"));
				personEdu.setNumber(object.getString("number"));
				personEdu.setWorktype(object.getString("worktype"));
				personEdu.setContent(object.getString("content"));
				personEdu.setAddress(object.getString("address"));
				personEdu.setUrl(object.getString("url"));
				if (loadIndex == 1)
				{// 刷新动态添加
					mperson_edu_load_new_list.add(personEdu);
				} else
				{// 第一次获取数据或者加载更多
					mperson_edu_list.add(personEdu);
				}
				Log.e("mperson_edu_list", "mperson_edu_list=" + mperson_edu_list.size());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e("e", "e="+e.toString());
		}
	}
	
	private void setListeners()
	{
		mShowListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returns true only for ACTION_DOWN on an XListView. Returning true marks the
				// event as consumed, so the view's own onTouchEvent is not run for it.
				boolean rt = false;
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// 先按下
						if (v instanceof XListView)
						{
							rt = true;
						}
						break;
				}
				return rt;
			}
		});
		//返回键
		mBack.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intentBack = new Intent(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,
						BradaVio_Main_SettingActivity.class);
				startActivity(intentBack);
				finish();
			}
		});
		
	}
	/**按键监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.e("info", "xxx----->");
			Intent intentBack = new Intent(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,
					BradaVio_Main_SettingActivity.class);

			startActivity(intentBack);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setAdapter()
	{
		// A new adapter is built each time around the same list object, so later setList calls
		// pass the list it already holds.
		mAdapter = new BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter(this,mperson_edu_list);
		mShowListView.setAdapter(mAdapter);
	}
	/** 初始化控件*/
	private void initViews()
	{
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("被邀请待确认记录");
		mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv);
		//设置刷新和加载更多接口
		mShowListView.setPullLoadEnable(true);
		mShowListView.setXListViewListener(this);
		mShowListView.setOnItemClickListener(new listOnitemt());
		
	}
	/**
	 * Sends the tapped row's bean with the "index" extra "huo", then closes this screen.
	 */
	class listOnitemt implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Log.e("arg2", "arg2="+position);
			Intent intent = new Intent(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("index", "huo");
			// The position is reduced by one, so the first data row is expected at position 1.
			// Position 0 would give index -1.
			mBundle.putSerializable("intentlist", (Serializable) mperson_edu_list.get(position-1));
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
		}
		
	}
	// 定义Handler对象
		private Handler handler;
		
	/** 下拉刷新 */
	@Override
	public void onRefresh()
	{
		// Stops the pull animation and stamps the time before the request starts, not after it
		// finishes.
		onLoad();
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		// 每次下拉进行刷新，定义一个延时任务，这个任务在20毫秒后执行
		handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 判断是否联网
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext()))
				{
					showDialog(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,getString(R.string.progress_dialog_submit));
					// The request runs only with a connection. Otherwise the user gets a toast and
					// the list is unchanged.
					loadData(1);
				} else
				{// 网络故障则提示
					toast(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,getString(R.string.toast_message_network_error));
				}
			}
		}, 20);
	}
	
	/** 滚动到底部自动加载更多 */
	@Override
	public void onLoadMore()
	{
		onLoad();
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}

		handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 判断是否联网
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext()))
				{

					showDialog(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,getString(R.string.progress_dialog_submit));

					// Mode 2 makes DaiQueRenJson append straight to the shown list and the handler
					// send code 3.
					loadData(2);

				} else
				// 网络故障则提示
				{
					
					toast(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.this,getString(R.string.toast_message_network_error));
				}
			}
		},20);
	}

	private void loadData(final int index)
	{
		if (mperson_edu_list.isEmpty())
		{// 列表是空的：没有可接着取的 id，重新取第一页
			loadIndex = 0;
			getdaiding_basic();
			return;
		}
		// Must be set before the thread starts, since DaiQueRenJson reads it there.
		loadIndex = index;
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				try
				{
					String urlPath = "http://bradavio.example/" + "member.php?m=necfirm&a=manrob&os=1&mobile="
							+ User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();

					// Refresh anchors on the first row's o_id with "new", and load more on the
					// last row's o_id with "more". Any other index sends no params.
					if (index == 1)
							{
								params.put("d", "new");
								params.put("id", mperson_edu_list.get(0)
										.getO_id());
							}
							else if (index == 2)
							{
								params.put("d", "more");
								params.put("id",
										mperson_edu_list.get(
												mperson_edu_list.size() - 1)
												.getO_id());
							}
					String   jsonStr = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
						Log.e("jsonStr", "jsonStr"+jsonStr);
				     // "0" gives code -2 and leaves the lists alone. Any other body is parsed and
				     // mapped to 2 or 3.
				     if (jsonStr.equals("0"))
						{
							message.what = -2;
						}
						
					else
					{
					    JSONArray jsonarray = new JSONArray(jsonStr);
						DaiQueRenJson(jsonarray);    
                            if (index == 1)
							{
								message.what = 2;
							}
							else if (index == 2)
							{
								message.what = 3;
							}
						
					}
					
				} catch (Exception e)
				{
					message.what = -1;

				}
				mHandler.sendMessage(message);
			}
		}.start();

	}
		/**恢复*/
		@Override
		protected void onRestart()
		{
			super.onRestart();
			loadIndex = 0; // 重新加载整页，不按上次的刷新或加载更多
			// With loadIndex 0, a non-empty answer empties and refills the list, and code 1 builds
			// a fresh adapter. With no network, only a toast appears.
			getdata();
		}
	/**时间*/
	private void onLoad()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String refreshTime = formatter.format(curDate);
		// Both spinners are stopped, whichever gesture started.
		mShowListView.stopRefresh();
		mShowListView.stopLoadMore();
		mShowListView.setRefreshTime(refreshTime);
	}
}
