/*
 * Drives the app's home screen, which shows a list of "work" or "person" records fetched from a
 * server and can switch between them, search them, refresh them and page through them. Each fetch
 * runs on a new background thread that fills shared lists through personEdupdata, then posts a
 * code to mHandler, which always closes the progress dialog and updates the list adapter on the UI
 * thread. mIndex tells the parser which list to fill: 0 for a full load, 1 for a pull-to-refresh,
 * 2 for load-more. main_type picks the request address, and main_find_type tells the adapter how
 * to show the rows.
 */
package com.bradavio.rccms.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.rccms.LoginActivity;
import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.SingleSelectConditionActivity;
import com.bradavio.rccms.adapter.BradaVio_Main_List_Adapter;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.find.BradaVio_Main_FindActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_SettingActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_MoreActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.XListView;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own XListView listener, so the list's pull-down and pull-up gestures come
 * back as onRefresh and onLoadMore.
 */
public class BradaVio_MainActivity extends MainActivity implements XListView.IXListViewListener{

	private RadioGroup mRadioGroup;
	private RadioButton mRadioLeft,mRadioRight;
	/**
	 * Reused by the click handler for each screen it starts; onCreate declares its own local
	 * intent that hides this field.
	 */
	private Intent intent;
	private RelativeLayout btnMore;//更多按钮
	private LinearLayout more;
	private Button  mBradaVio_find,mBradaVio_me;
	private LinearLayout mBradaVio_work_btn;
	private ImageView bradavio_main_edit_search;//搜索
	private TextView bradavio_main_work_type;//工作类型
	private EditText bradavio_main_edit_work;
	//下拉刷新
	private XListView listview;
	/**
	 * Built only by the handler's code 1, so it stays null until the first full load finishes.
	 * Codes 2 and 3 and onPause rely on it.
	 */
	private BradaVio_Main_List_Adapter mBradavio_listadapater;
	private Button mBradavio_login,mBradavio_contiue;
	
	private String urlPath;
	private Handler mHandler;
	/**
	 * The list handed to the adapter on a full load; loadData reads its first and last h_id as the
	 * paging keys.
	 */
	private ArrayList<JiLu_Bean> mperson_show_list = new ArrayList<JiLu_Bean>();
	/**
	 * Parse target when mIndex is 0 or 2; cleared before each full load, search or page.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
	/**
	 * Parse target only when mIndex is 1, holding the rows a refresh returned.
	 */
	private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();
	//账号和密码
	private String username;
	private String userpsw;
	/**
	 * Chooses the request address: "work" or "person" for list loads, and "search_work" or
	 * "search_person" for searches.
	 */
	private String main_type="work";
	/**
	 * Passed to the adapter with every list; after the fallback in onCreate it is only ever "work"
	 * or "person".
	 */
	private String main_find_type="work";
	private String main_find_worktype ="";
	/**
	 * Filled from the gongzhong string array and indexed by the positions returned to
	 * onActivityResult with request code 0.
	 */
	private String [] gongzhongs;//岗位类型数组
	//退出的时间
	private long exitTime = 0;
	/**
	 * Read by personEdupdata on the worker thread to pick its target list; set to 0 by
	 * findPersonOrWor and search_woketype, and to the index by loadData.
	 */
	private int mIndex = 0;
	//第一次加载
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_mainlayout);
		
		// The stored name and password default to "" when absent, and the "" value is what the
		// click handlers test to decide whether to send the user to LoginActivity.
		SharedPreferences settings =getSharedPreferences("bradavio",MODE_PRIVATE);
		username= settings.getString("name","");
		userpsw= settings.getString("pass","");
		
		User_Bean.setUser_name(username);
		User_Bean.setUser_psw(userpsw);
		
		// setPackage limits the broadcast to receivers in this app's own package, and it carries
		// the same stored name and password.
		Intent intent = new Intent("com.bradavio.rccms.service.NotificationService.change");
        intent.setPackage(getPackageName());
        intent.putExtra("name", username);
        intent.putExtra("pass", userpsw);
        sendBroadcast(intent);
        Log.i("info","发送广播1--->");
        gongzhongs = getResources().getStringArray(R.array.gongzhong);
        init();
        // A Handler made with no Looper binds to the thread that creates it, which is the UI
        // thread here, so worker threads can only touch views through these messages.
        mHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		BradaVio_MainActivity.closeDialog();
        		switch (msg.what) {
				// A full load or search: the shown list is replaced with a copy of the parsed rows
				// and a new adapter is set. An empty reply therefore empties the screen.
				case 1:
					mperson_show_list.clear();
					mperson_show_list.addAll(mperson_edu_list);
					Log.e("main_find_type","main_find_type="+main_find_type);
					mBradavio_listadapater = new BradaVio_Main_List_Adapter(BradaVio_MainActivity.this,mperson_show_list,main_find_type);
					listview.setAdapter(mBradavio_listadapater);
					break;
				// Refresh result: only the rows parsed into the refresh list go to the adapter's
				// setRunList.
				case 2:
					mBradavio_listadapater.setRunList(mperson_edu_load_new_list,main_find_type);
					break;
				// Load-more result: the rows of the next page go to setList.
				case 3:
					mBradavio_listadapater.setList(mperson_edu_list,main_find_type);
					break;
				case -1:
					BradaVio_MainActivity.toast(getApplicationContext(),getString(R.string.toast_message_submit_error));
					break;
				// Sent when the server answers the string "0"; no list is touched, so the screen
				// keeps its rows.
				case -2:
					BradaVio_MainActivity.toast(getApplicationContext(),getString(R.string.yishi_zuixin_shuju));
					break;
				default:
					break;
				}
        	};
        };
    	// If the launch extras are missing, main_find_type falls back to "work", so it is never
    	// null by the check below and only main_find_worktype decides the branch.
    	try {
    		main_find_type=getIntent().getStringExtra("main_find");
    		main_find_worktype=getIntent().getStringExtra("work_type");
    		if(main_find_type==null){
    			main_find_type="work";
    		}
		} catch (Exception e) {
			main_find_type="work";
		}
        		if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
        			showDialog(this,getString(R.string.progress_dialog_submit));
        			if(main_find_type!=null&&main_find_worktype!=null){
        				bradavio_main_work_type.setText(main_find_worktype);
        				// The roles cross over: main_find "person" leads to "search_work", and
        				// search_woketype then sets main_find_type to "work". Any other value
        				// leads to "search_person" and to "person".
        				if("person".equals(main_find_type)){
        					main_type = "search_work";
        				}else {
        					main_type = "search_person";
						}
            			search_woketype();
        			}else {
        				getmain_basic();
					}
        		}else {
        			toast(this,getString(R.string.toast_message_network_error));
        		}
		
	}

    /** 
     * 
     * 功能：返回界面时按当前选择重新加载列表
     */
    @Override
	protected void onRestart() {
    	super.onRestart();
    	// Hides the more panel and reloads the tab the radio group shows, so coming back from
    	// another screen always shows a fresh first page.
    	more.setVisibility(View.GONE);
    	if (mRadioLeft.isChecked()) {
			main_type = "work";
			main_find_type="work";
		} else {
			main_type = "person";
			main_find_type="person";
		}
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(this, getString(R.string.progress_dialog_submit));
			findPersonOrWor(main_type);
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}

	/**
	 * 从服务器获取首页列表数据
	 */
	public void getmain_basic(){
		// Cleared on the UI thread before the worker starts. mIndex is not reset here; it is still
		// at its initial 0 when onCreate calls this.
		mperson_edu_list.clear();
		new Thread(){
			public void run() {
				Message  message = new  Message ();
				try {
						urlPath="http://api.example/search/comdetail.php?a=detailw&os=1";
						WeiPin_DownloadFile mf = new WeiPin_DownloadFile();
						String str=mf.getFile(urlPath);
						// On "0" only the -2 message is sent and the thread returns, so the
						// message object built above is never sent.
						if("0".equals(str)){
							mHandler.sendEmptyMessage(-2);
							return;
						}else{
						   Log.e("info",str+urlPath);
						   JSONArray json_array =new JSONArray(str);
						   // An empty array skips parsing but still sends code 1, which clears the
						   // shown list.
						   if(json_array.length()>0){
						   personEdupdata(json_array);
						   }
						   message.what=1;
						}
				} catch (Exception e) {
					message.what=-1;
				}
				mHandler.sendMessage(message);
			};	
		}.start();
	}
	
	/**
	 * 解析
	 * @param json_array
	 */
	private void personEdupdata(JSONArray json_array) {
		// In refresh mode the refresh list is emptied first, so it holds only the rows from this
		// reply.
		if(mIndex==1){
			if(mperson_edu_load_new_list!=null)mperson_edu_load_new_list.clear();
		}
		try {
			// Each object must have all ten keys; the first missing key throws and stops the loop.
			// The rows already added stay in the list, and the caller still reports success.
			for(int i=0;i<json_array.length();i++){
				JiLu_Bean peron = new JiLu_Bean();
				JSONObject obj =json_array.getJSONObject(i);
				peron.setH_id(obj.getString("h_id"));
				peron.setH_worktype(obj.getString("h_worktype"));
				peron.setH_content(obj.getString("h_content"));
				peron.setH_edittime(obj.getString("h_edittime"));
				peron.setH_address(obj.getString("h_address"));
				peron.setH_url(obj.getString("h_url"));
				// The JSON keys "sex" and "synum" feed setH_sex and setH_qiang_type, unlike the
				// other keys, which match their h_ setter names.
				peron.setH_sex(obj.getString("sex"));
				peron.setH_number(obj.getString("h_number"));
				peron.setH_pay(obj.getString("h_pay"));
				peron.setH_qiang_type(obj.getString("synum"));
				if(mIndex==1){
					mperson_edu_load_new_list.add(peron);
				}else {
					mperson_edu_list.add(peron);
				}
				Log.e("mperson_edu_list","mperson_edu_list="+mperson_edu_list.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e","e="+e.toString());	
		}
	}

	
	/**
	 * 初始化各个控件
	 */	
	private void init() {
		/** 设置选择人才和招工按钮 */
		mRadioGroup = (RadioGroup) findViewById(R.id.bradavio_main_selector_grp);
		mRadioLeft = (RadioButton) findViewById(R.id.bradavio_main_selector_left);
		mRadioRight = (RadioButton) findViewById(R.id.bradavio_main_selector_right);
		setRadioListener();
		
		btnMore = (RelativeLayout) findViewById(R.id.bradavio_main_btn_more);
		bradavio_main_edit_search=(ImageView) findViewById(R.id.bradavio_main_edit_search);//搜索刷新
		bradavio_main_work_type=(TextView) findViewById(R.id.bradavio_main_work_type);//工作类型
		bradavio_main_edit_work=(EditText) findViewById(R.id.bradavio_main_edit_work);//输入的工作
		listview = (XListView) findViewById(R.id.bradavio_main_listview);
		
		mBradaVio_work_btn=(LinearLayout) findViewById(R.id.bradavio_main_work_btn);
		mBradaVio_find=(Button) findViewById(R.id.bradavio_main_find);
		mBradaVio_me=(Button) findViewById(R.id.bradavio_main_me);
		more =(LinearLayout) findViewById(R.id.bradavio_main_linearlayout_more);
		mBradavio_login=(Button) findViewById(R.id.bradavio_main_login);
		mBradavio_contiue=(Button) findViewById(R.id.bradavio_main_contiue);
		
		// Every clickable view gets its own myOnclick instance; they share no state except the
		// outer activity's fields.
		mBradavio_login.setOnClickListener(new myOnclick());
		mBradavio_contiue.setOnClickListener(new myOnclick());
		mBradaVio_work_btn.setOnClickListener(new myOnclick());
		mBradaVio_find.setOnClickListener(new myOnclick());
		mBradaVio_me.setOnClickListener(new myOnclick());
		btnMore.setOnClickListener(new myOnclick());
		bradavio_main_edit_search.setOnClickListener(new myOnclick());
		//下拉刷新
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}
	
	/* 
     *  
     * 功能：设置选择人才或招工监听器 
     */ 
	 private void setRadioListener(){
		 mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bradavio_main_selector_left:
					// The checked and unchecked buttons are set by hand and recoloured, white for
					// the selected one and zhuce for the other, before the matching list is
					// fetched.
					mRadioLeft.setChecked(true);
					mRadioLeft.setTextColor(Color.WHITE);
					mRadioRight.setChecked(false);
					mRadioRight.setTextColor(getResources().getColor(R.color.zhuce));
					main_type = "work";
					main_find_type="work";
					if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
						showDialog(BradaVio_MainActivity.this,getString(R.string.progress_dialog_submit));
						findPersonOrWor(main_type);
					}else {
						toast(BradaVio_MainActivity.this,getString(R.string.toast_message_network_error));
					}
					break;	
				case R.id.bradavio_main_selector_right:
					mRadioRight.setChecked(true);
					mRadioRight.setTextColor(Color.WHITE);
					mRadioLeft.setChecked(false);
					mRadioLeft.setTextColor(getResources().getColor(R.color.zhuce));
					Log.w("info","main_find_type--->"+main_find_type);
					Log.w("info","main_type--->"+main_type);
					main_type = "person";
					main_find_type="person";
					if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
						showDialog(BradaVio_MainActivity.this,getString(R.string.progress_dialog_submit));
						findPersonOrWor(main_type);
					}else {
						toast(BradaVio_MainActivity.this,getString(R.string.toast_message_network_error));
					}
					break;
				default:
					break;
				}
			}
		});
	 } 
	 
	 
	 /**
	 * 按招工或人才类型从服务器获取列表
	 */
	 private void findPersonOrWor(final String main_type){
				mperson_edu_list.clear();
				mIndex = 0;
				new Thread(){
					public void run() {
						Message  message = new  Message ();
						try {
								if(main_type.equals("work")){
									urlPath="http://api.example/search/comdetail.php?a=detailw&os=1";
								}else if(main_type.equals("person")){
									urlPath="http://api.example/search/comdetail.php?a=detailp&os=1";
								}
								Log.e("urlPath","urlPath"+urlPath);
								WeiPin_DownloadFile mf = new WeiPin_DownloadFile();
								String str=mf.getFile(urlPath);
								Log.e("jsonStr","jsonStr"+str);
								// A "0" reply sends -2. The parsed list, already cleared, stays
								// empty, but the screen keeps its old rows because -2 does not
								// touch the adapter.
								if("0".equals(str)){
									mHandler.sendEmptyMessage(-2);
									return;
								}else{
								   Log.e("info",str+urlPath);
								   JSONArray json_array =new JSONArray(str);
								   if(json_array.length()>0){
								   personEdupdata(json_array);
								   }
								   message.what=1;
								}
						} catch (Exception e) {
							message.what=-1;
						}
						mHandler.sendMessage(message);
					};	
				}.start();
	}
	/**
	 * XListview的下拉刷新和加载更多事件
	 * */
	@Override
	public void onRefresh() {
		// onLoad runs first, so the list's refresh header and footer stop and show the new time
		// even while the request is still pending.
		onLoad();
		if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
			showDialog(this,getString(R.string.progress_dialog_submit));
			loadData(1);
		}else {
			toast(this,getString(R.string.toast_message_network_error));
		}
	}

	@Override
	public void onLoadMore() {
		onLoad();
		if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
			showDialog(this,getString(R.string.progress_dialog_submit));
			loadData(2);
		}else {
			toast(this,getString(R.string.toast_message_network_error));
		}
	}
	/**
	 * Stamps the list with the current time in a year-month-day hour:minute:second pattern, so a
	 * call at 14:05:09 shows that time with the date before it.
	 */
	private void onLoad() {
		SimpleDateFormat  formatter   =   new   SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		String   str   =   formatter.format(curDate);   
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}
	
	/**
	 * 请求更多数据
	 * @param index
	 */
	private void loadData(final int index) {
		if (mperson_show_list.isEmpty()) {// 列表是空的：没有可接着取的 id，按当前标签重新取第一页
			findPersonOrWor(mRadioLeft.isChecked() ? "work" : "person");
			return;
		}
		// Set before the thread starts, so personEdupdata routes a refresh (1) into the refresh
		// list and a load-more (2) into the main list.
		mIndex = index;
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Any main_type other than "work", including the two search values, uses the
					// second address.
					if (main_type.equals("work")) {
						urlPath = "http://api.example/search/comdetail.php?a=detailw&os=1";
					} else {
						urlPath = "http://api.example/search/comdetail.php?a=detailp&os=1";
					}
					Log.e("urlPath", "urlPath" + urlPath);
					Map<String, String> map = new HashMap<String, String>();
					if (index == 1) {// 重新资讯，加载保存中的最新一条id
						map.put("d", "new");
						// Example: if the shown rows have h_id 90 down to 71, a refresh posts
						// d=new with id 90, and a load-more posts d=more with id 71.
						map.put("id", mperson_show_list.get(0).getH_id());
					} else if (index == 2) {// 加载更多数据，加载保存中的最后一条id
						map.put("d", "more");
						map.put("id",mperson_show_list.get(mperson_show_list.size() - 1).getH_id());
					}
					WeiPin_DownloadFile mf = new WeiPin_DownloadFile();
					String jsonStr = mf.submitPostData(map, "utf-8",urlPath);
					Log.e("jsonStr", "jsonStr" + jsonStr);
					// If submitPostData returns null, this call throws inside the try, and the
					// handler then gets -1.
					if (jsonStr.equals("0")) {
						message.what = -2;
					} else {
						JSONArray json_array = new JSONArray(jsonStr);
						mperson_edu_list.clear();
						personEdupdata(json_array);
						if (index == 1) {
							message.what = 2;
						} else if (index == 2) {
							message.what = 3;
						}
					}
				} catch (Exception e) {
					message.what = -1;
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}
	 
/**
 * 选择界面返回的结果
 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result code of 1 is handled; any other result, including a cancelled screen,
		// changes nothing.
		if(resultCode==1){
			//工作类型
			if(requestCode==1){
				int type = data.getExtras().getInt("type");
				switch (type) {
				case  5:
					String gz=data.getStringExtra("data");
					// Appending "" turns a missing "data" extra into the text "null".
					bradavio_main_work_type.setText(gz+"");
					break;
				default:
					break;
				}
			}else if(requestCode==0){
				int type = data.getExtras().getInt("type");
			    switch (type) {
				case 1:
					// Each position must be a valid index into gongzhongs, or the loop throws.
					ArrayList<Integer> ids = data.getIntegerArrayListExtra("positions");  
			        if (!ids.isEmpty()) {  
			            StringBuilder sb = new StringBuilder();  
			            // Joins the chosen names with commas, then drops the trailing comma, so
			            // positions [0, 2] give the first and third names as "name0,name2".
			            for (Integer id : ids) {  
			                sb.append(gongzhongs[id]).append(",");  
			            }  
			            if (sb.length() != 0) {  
			                sb.deleteCharAt(sb.length() - 1);  
			            }  
			            Toast.makeText(getApplicationContext(), sb + "", Toast.LENGTH_LONG).show();  
			        } else {  
			            Toast.makeText(getApplicationContext(), "没有选中任何", Toast.LENGTH_LONG).show();  
			        }  
					break;
					default:
						break;
				}
			}
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
    
	/**
	 * 按条件搜索
	 */
	private void search_woketype(){
		// Resets mIndex so the results go into the main list, and maps the search type back to the
		// adapter's row type before the request runs.
		mIndex = 0;
		main_find_type = main_type.equals("search_person") ? "person" : "work";
		new Thread(){
			public void run() {
				Message  message = new  Message ();
				try {
						if(main_type.equals("search_person")){
							urlPath="http://api.example/search/search.php?a=psearch&os=1";
						}else if(main_type.equals("search_work")){
							urlPath="http://api.example/search/search.php?a=wsearch&os=1";
						}
						Log.e("search_woketype","search_woketype"+urlPath);
						Log.e("keywords","keywords"+bradavio_main_edit_work.getText().toString());
						Map<String, String> map = new HashMap<String, String>();
						// The keyword and work-type texts are read on the worker thread when the
						// request is built, not when the search was clicked.
						map.put("keywords", bradavio_main_edit_work.getText().toString());
						map.put("worktype", bradavio_main_work_type.getText().toString());
						WeiPin_DownloadFile mf = new WeiPin_DownloadFile();
						String jsonStr = mf.submitPostData(map, "utf-8",urlPath);
						Log.e("search_woketype","search_woketype"+jsonStr);
						if(jsonStr.equals("0")){
							message.what=-2;
						}else{
						   JSONArray json_array =new JSONArray(jsonStr);
						   mperson_edu_list.clear();
						   personEdupdata(json_array);
						   message.what=1;
						}
				} catch (Exception e) {
					message.what=-1;
				}
				mHandler.sendMessage(message);
			};	
		}.start();
	}
    
  //监控/拦截/屏蔽返回键  
      @Override  
      public boolean onKeyDown(int keyCode, KeyEvent event) {  
          if (keyCode==KeyEvent.KEYCODE_BACK) {  
          	// A second back press within 2000 ms ends the process. Example: presses at t=0 and
          	// t=1500 exit, while presses at t=0 and t=2500 show the toast again and restart the
          	// window. A press that shows the toast returns before the superclass call.
          	if((System.currentTimeMillis()-exitTime) > 2000){
				toast(getApplicationContext(), getString(R.string.bradavio_main_exit_onclick_next));
				exitTime = System.currentTimeMillis();
				return false;
			}else{
				System.exit(0);   
			}
          }  
          return  super.onKeyDown(keyCode, event);  
      }
      
    @Override
    	public void onPause() {
    		super.onPause();
    		// The adapter is null until the first code-1 message, so this guards against a pause
    		// before any list has loaded.
    		if(BradaVio_Main_List_Adapter.open_close_boo && mBradavio_listadapater != null){
    			mBradavio_listadapater.stopmusic();
    		}
    	}
      /**
       * 各按钮的点击事件
       */
      class myOnclick implements View.OnClickListener {
  		@Override
  		public void onClick(View v) {
  			switch (v.getId()) {
  			//显示或隐藏更多界面
  			case R.id.bradavio_main_btn_more:
  				// Opening the panel hides the login button when a stored name exists. Closing it
  				// leaves the button as it is.
  				if (more.getVisibility() == View.GONE) {
  					more.setVisibility(View.VISIBLE);
  					if(!User_Bean.getUser_name().equals("")){
  						mBradavio_login.setVisibility(View.GONE);
  					}
  				} else {
  					more.setVisibility(View.GONE);
  				}
  				break;
			case R.id.bradavio_main_work_btn:
				intent =new Intent(BradaVio_MainActivity.this, SingleSelectConditionActivity.class);
				intent.putExtra("type", 5);
				// Request code 1 with type 5 is what onActivityResult expects in order to set the
				// work-type text.
				startActivityForResult(intent, 1);
				break;
			case R.id.bradavio_main_edit_search:
				 // Both the keyword and the work type must be non-empty before a search is sent.
				 // The tab then decides the type: left gives "search_work" and right gives
				 // "search_person".
				 if(bradavio_main_edit_work.getText().toString().equals("")){
					 toast(BradaVio_MainActivity.this,getString(R.string.bradavio_main_search_eidttext_info));
				 }else if(bradavio_main_work_type.getText().toString().equals("")){
					 toast(BradaVio_MainActivity.this,getString(R.string.bradavio_main_search_worktype_info));
				 }else {
					 if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
							showDialog(BradaVio_MainActivity.this,getString(R.string.progress_dialog_submit));
							main_type = mRadioLeft.isChecked() ? "search_work" : "search_person";
							search_woketype();
					 }else {
								toast(BradaVio_MainActivity.this,getString(R.string.toast_message_network_error));
					 }
				} 
				break;
			case R.id.bradavio_main_login:
				intent =new Intent(BradaVio_MainActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.bradavio_main_find:
				// Both the stored name and the password must be non-empty; otherwise the user goes
				// to LoginActivity instead.
				if(!"".equals(User_Bean.getUser_name())&&!"".equals(User_Bean.getUser_psw())){
					intent =new Intent(BradaVio_MainActivity.this, BradaVio_Main_FindActivity.class);
					startActivity(intent);
				}else {
					intent =new Intent(BradaVio_MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.bradavio_main_me:
				if(!"".equals(User_Bean.getUser_name())&&!"".equals(User_Bean.getUser_psw())){
					intent =new Intent(BradaVio_MainActivity.this, BradaVio_Main_SettingActivity.class);
					startActivity(intent);
				}else {
					intent =new Intent(BradaVio_MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.bradavio_main_contiue:
				intent =new Intent(BradaVio_MainActivity.this, BradaVio_Main_Setting_MoreActivity.class);
				startActivity(intent);
				break;
			default:
				break;
  			}	
   		} 

      }

}
