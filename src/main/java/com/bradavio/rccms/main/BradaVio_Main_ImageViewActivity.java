/*
 * Shows one person's profile, their good, normal and poor counts, and a pull-to-refresh list of
 * review rows, all fetched from the member service. onCreate binds the views, then a worker thread
 * picks a request from the intent's "mainType" extra, fills the shared PinJia_Bean and reports to
 * mHandler by message code. The handler runs on the main thread and is the only code that touches
 * views after loading. Refresh and load-more post the id of the first or last row together with
 * mid, and pass the parsed rows to the adapter. The collect button posts the bean's omid and shows
 * the server's message.
 */
package com.bradavio.rccms.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_ImageView_List_Adapter;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.PinJia_Bean;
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

public class BradaVio_Main_ImageViewActivity extends MainActivity implements
		XListView.IXListViewListener {

	private TextView mBack, mTitleText, mName, mSex, mAge, mGongZhon,
			mQingKuang, mShouCang, mHaoShuLiang, mZhongShuLiang, mChaShuLiang;
	private ImageView mPhoto;

	/**
	 * Shared between threads: the parse methods fill it on a worker thread before code 1 is sent,
	 * and the main thread reads it in viewShow and before each refresh or load-more.
	 */
	private PinJia_Bean bean = new PinJia_Bean();
	private Handler mHandler;
	/**
	 * Written by the sendInfo thread just before it sends code 3; the handler reads only its first
	 * element.
	 */
	private ArrayList<Login_Bean> mResultList;
	/**
	 * Created only in viewShow, so codes 4 and 6 depend on a code 1 message having arrived
	 * earlier.
	 */
	private BradaVio_Main_ImageView_List_Adapter mBradavio_Image_listadapater;

	private XListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_iamgeview_layout);
		init();

		// A Handler built with no looper argument binds to the thread that creates it, which is
		// the main thread here. Codes: -1 request or parse failure, 1 profile ready, -2 nothing
		// new, 3 collect reply, 4 older rows go to setList, 6 refreshed rows go to setRushData.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every code closes the progress dialog first, so each worker path must end in
				// exactly one message.
				MainActivity.closeDialog();
				switch (msg.what) {

				case -1:
					toast(getApplicationContext(),
							getString(R.string.bradavio_setting_more_edit_info));
					break;
				case 1:
					viewShow();
					break;
				case -2:
					toast(getApplicationContext(),
							getString(R.string.yishi_zuixin_shuju));
					break;
				case 3:
					toast(getApplicationContext(), mResultList.get(0)
							.getLog_errormsg());
					// An error type of "1" closes the screen after the toast; any other type keeps
					// it open.
					if ("1".equals(mResultList.get(0).getLog_errortype())) {
						finish();
					}
					break;
				case 4:
					mBradavio_Image_listadapater.setList((ArrayList<Map<String, String>>) msg.obj);
					break;
				case 6:
					mBradavio_Image_listadapater.setRushData((ArrayList<Map<String, String>>) msg.obj);
					break;

				}

			}

		};
		// Runs after mHandler is assigned, because the worker thread posts to it.
		getUserInfoFromService();

	}

	protected void viewShow() {

		// Only the exact value "男" picks the _man drawable; any other value, null included, gets
		// the _woman one.
		if ("男".equals(bean.getSex())) {
			mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		} else {
			mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}
		mName.setText(bean.getName());
		mAge.setText(String.format(
				getString(R.string.bradavio_main_imageviewactivity_age),
				bean.getAge()));
		mSex.setText(bean.getSex());
		mGongZhon.setText(bean.getWorktype());
		mQingKuang.setText(bean.getAddress());
		
		Log.i("info", "beantext--->" + bean.getGood());
		
		mHaoShuLiang.setText(String.format(
				getString(R.string.bradavio_main_imageviewactivity_count),
				bean.getGood()));
		mZhongShuLiang.setText(String.format(
				getString(R.string.bradavio_main_imageviewactivity_count),
				bean.getNormal()));
		mChaShuLiang.setText(String.format(
				getString(R.string.bradavio_main_imageviewactivity_count),
				bean.getPoor()));

		// Each code 1 message builds a new adapter over the bean's rows and replaces the list's
		// earlier adapter.
		mBradavio_Image_listadapater = new BradaVio_Main_ImageView_List_Adapter(
				this, bean.getPingluns());
		listview.setAdapter(mBradavio_Image_listadapater);

	}

	private void getUserInfoFromService() {
		// When offline the app shows a toast and sends no request, so no dialog is opened and no
		// message is expected.
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			getData();
		} else
			toast(this, getString(R.string.toast_message_network_error));

	}

	private void getData() {
		new Thread() {

			@Override
			public void run() {
				String json;
				try {
					
					// Choice of request: "work" calls geth and "person" calls getw, both with
					// id=h_id. Any other value, including a missing extra, calls collectone with
					// omid=h_id and id from the "id" extra.
					String mainType = getIntent().getStringExtra("mainType");
					String h_id = getIntent().getStringExtra("h_id");
					String idString = getIntent().getStringExtra("id");
					
					Log.i("info", "h_id--->"+h_id);
					
					String path;
					
					if("work".equals(mainType)){
						
						// Only the password is URL-encoded; the user name and ids are appended as
						// they are.
						path = "http://service.example/member.php?m=idioinfo&a=geth&" + "os=1&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")+"&id="+h_id;
						
					}else if("person".equals(mainType)){
						path = "http://service.example/member.php?m=idioinfo&a=getw&" + "os=1&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")+"&id="+h_id;
					}else{
						
						path = "http://service.example/member.php?m=collect&a=collectone&" + "os=1&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")+"&omid="+h_id+"&id="+idString;
						
					}
					
					json = new WeiPin_DownloadFile().getFile(path);

					Log.i("info", "json--->"+json);

					// The service answers "0" when it has no data; that reply becomes code -2 and
					// is never parsed.
					if ("0".equals(json))
						mHandler.sendEmptyMessage(-2);
					else {
						
						// without a mainType the entry comes from the collection list
						if(mainType == null){
							
							
							parseJsonCollect(new JSONObject(json));
							
							
						}else{
							
							
							parseJson(new JSONObject(json));
							
						}
						
						// Reached only when parsing threw nothing; any exception jumps to code -1,
						// so viewShow does not run.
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
	 * Same fields as parseJson except omid, which keeps its earlier value. "content" is a string
	 * holding a JSON array of objects with "content" and "id". An empty string sets an empty list,
	 * while an array with no elements leaves the bean's list unchanged.
	 */
	protected void parseJsonCollect(JSONObject obj) throws Exception {
		
		ArrayList<Map<String, String>> pinList = new ArrayList<Map<String, String>>();

		bean.setMid(obj.getString("mid"));
		bean.setName(obj.getString("name"));
		bean.setSex(obj.getString("sex"));
		bean.setAge(obj.getString("age"));
		bean.setWorktype(obj.getString("worktype"));
		bean.setAddress(obj.getString("address"));
		bean.setGood(obj.getString("good"));
		bean.setNormal(obj.getString("normal"));
		bean.setPoor(obj.getString("poor"));

		if (!"".equals(obj.getString("content"))) {
			
			JSONArray jsonArray = new JSONArray(obj.getString("content"));
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", jsonArray.getJSONObject(i).getString(
							"content"));
					map.put("id", jsonArray.getJSONObject(i).getString("id"));
					pinList.add(map);
					
				}
				bean.setPingluns(pinList);
			}

		} else {
			
			bean.setPingluns(pinList);

		}
		
	}

	/**
	 * Also reads "omid", the value sendInfo later posts for the collect request.
	 */
	protected void parseJson(JSONObject obj) throws Exception {
		ArrayList<Map<String, String>> pinList = new ArrayList<Map<String, String>>();

		bean.setMid(obj.getString("mid"));
		bean.setOmid(obj.getString("omid"));
		bean.setName(obj.getString("name"));
		bean.setSex(obj.getString("sex"));
		bean.setAge(obj.getString("age"));
		bean.setWorktype(obj.getString("worktype"));
		bean.setAddress(obj.getString("address"));
		bean.setGood(obj.getString("good"));
		bean.setNormal(obj.getString("normal"));
		bean.setPoor(obj.getString("poor"));

		if (!"".equals(obj.getString("content"))) {
			
			JSONArray jsonArray = new JSONArray(obj.getString("content"));
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", jsonArray.getJSONObject(i).getString(
							"content"));
					map.put("id", jsonArray.getJSONObject(i).getString("id"));
					pinList.add(map);
					
				}
				bean.setPingluns(pinList);
			}

		} else {
			
			bean.setPingluns(pinList);

		}

	}

	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("个人信息");
		mPhoto = (ImageView) findViewById(R.id.youohuo_main_imageviewactivity_imageview);
		mName = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_name);
		mSex = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_sex);
		mAge = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_age);
		mGongZhon = (TextView) findViewById(R.id.bradavio_main_simageviewactivity_gongzhong);
		mQingKuang = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_context);
		mShouCang = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_shoucang);
		mHaoShuLiang = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_hao_shuliang);
		mZhongShuLiang = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_zhong_shuliang);
		mChaShuLiang = (TextView) findViewById(R.id.bradavio_main_imageviewactivity_cha_shuliang);
		listview = (XListView) findViewById(R.id.bradavio_main_imageview_listview);
		// Turns on the footer load; together with the listener, pulls reach onRefresh and
		// onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		addlisteners();

	}

	private void addlisteners() {
		// One listener class serves both views and tells them apart by view id.
		mBack.setOnClickListener(new myOnclick());
		mShouCang.setOnClickListener(new myOnclick());
	}

	public void shouCang() {

		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			sendInfo();
		} else
			toast(this, getString(R.string.toast_message_network_error));

	}

	/**
	 * Posts the bean's omid. person_basicUpdata turns the reply array into Login_Bean results, and
	 * code 3 shows the first one.
	 */
	private void sendInfo() {
		new Thread() {

			@Override
			public void run() {
				try {
					String path = "http://service.example/member.php?m=collect&a=clt&" + "os=1&mobile="
							+ User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8") + "&omid="+bean.getOmid();

					String json = new WeiPin_DownloadFile().getFile(path);

					Log.i("info", "json--->" + json);

					if ("0".equals(json))
						mHandler.sendEmptyMessage(-2);
					else {
						mResultList = BradaVio_Tools.person_basicUpdata(new JSONArray(json));
						mHandler.sendEmptyMessage(3);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}

		}.start();

	}

	@Override
	public void onRefresh() {
		// Stops both the header and footer animations and stamps the refresh time before the
		// request starts, not after it ends.
		onLoad();
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			rushData();
		} else
			toast(this, getString(R.string.toast_message_network_error));

	}

	private void rushData() {

		// With no rows there is no id to anchor on, so nothing is sent. The dialog is closed here
		// because no handler message will come.
		if (bean.getPingluns().size() == 0) {

			closeDialog();
			toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));

		} else {
			new Thread() {

				@Override
				public void run() {

					try {

						Message msg = new Message();
						String urlPath = "http://service.example/member.php?m=idioinfo&a=getMore&" + "os=" + "1"
								+ "&d=" + "new" + "&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

						Map<String, String> params = new HashMap<String, String>();

						Log.i("info",
								"post--->"
										+ bean.getPingluns().get(0).get("id")
										+ bean.getMid());

						// Refresh anchors on the first row and sends d=new; load-more anchors on
						// the last row and sends d=more. For rows with ids 9, 8, 7 in that order,
						// refresh posts 9 and load-more posts 7.
						params.put("id", bean.getPingluns().get(0).get("id"));
						params.put("mid", bean.getMid());

						String json = new WeiPin_DownloadFile()
								.submitPostData(params, "utf-8", urlPath);
						Log.i("info", "more--->" + json);
						if ("0".equals(json))
							mHandler.sendEmptyMessage(-2);
						else {
							JSONObject obj = new JSONObject(json);
							JSONArray jsonArray = new JSONArray(obj
									.getString("content"));
							// A reply whose content array is empty counts as nothing new (code -2)
							// and is not passed to the adapter.
							if (jsonArray.length() > 0) {
								msg.obj = parsePingLunArray(jsonArray, "rush");
								msg.what = 6;
								mHandler.sendMessage(msg);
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

	}

	@Override
	public void onLoadMore() {
		onLoad();
		if (BradaVio_Tools.isConnectingToInternet(this)) {
			showDialog(this, getString(R.string.bradavio_public_key));
			loadMoreData();
		} else
			toast(this, getString(R.string.toast_message_network_error));

	}

	private void loadMoreData() {

		if (bean.getPingluns().size() == 0) {

			closeDialog();
			toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));

		} else {
			new Thread() {

				@Override
				public void run() {

					try {

						Message msg = new Message();
						String urlPath = "http://service.example/member.php?m=idioinfo&a=getMore&" + "os=" + "1"
								+ "&d=" + "more" + "&mobile="
								+ User_Bean.getUser_name() + "&password="
								+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

						Map<String, String> params = new HashMap<String, String>();

						Log.i("info",
								"post--->"
										+ bean.getPingluns()
												.get(bean.getPingluns().size() - 1)
												.get("id") + bean.getMid());

						// Uses the bean's list, which the adapter calls here do not update, so the
						// last row is the one from the last profile load.
						params.put("id", bean.getPingluns()
								.get(bean.getPingluns().size() - 1).get("id"));
						params.put("mid", bean.getMid());

						String json = new WeiPin_DownloadFile()
								.submitPostData(params, "utf-8", urlPath);
						Log.i("info", "more--->" + json);
						if ("0".equals(json))
							mHandler.sendEmptyMessage(-2);
						else {
							JSONObject obj = new JSONObject(json);
							JSONArray jsonArray = new JSONArray(obj
									.getString("content"));
							if (jsonArray.length() > 0) {
								msg.obj = parsePingLunArray(jsonArray, "more");
								msg.what = 4;
								mHandler.sendMessage(msg);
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

	}

	/**
	 * Builds the same content/id maps as the profile parsers. A JSON error part way through is
	 * printed, and the rows parsed before it are still returned. "more", or any type other than
	 * "rush", keeps the server's order.
	 */
	protected ArrayList<Map<String, String>> parsePingLunArray(JSONArray jsonArray, String mType) {

		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();

		try {
		
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", jsonArray.getJSONObject(i).getString(
							"content"));
					map.put("id", jsonArray.getJSONObject(i).getString("id"));
					result.add(map);
				}
				
			}
			
		} catch (Exception e) {

			e.printStackTrace();

		}
		
		if("more".equals(mType)){
			
			
			
		}else if("rush".equals(mType)){
			
			// refreshed entries are returned in reverse order
			ArrayList<Map<String, String>> result1 = new ArrayList<Map<String, String>>();
			
			// Walks from the end: rows a, b, c become c, b, a.
			for(int i = result.size()-1 ; i >= 0 ; i--){
				
				result1.add(result.get(i));
				
			}
			
			
			// Refills the original list so that the same object is returned.
			result.clear();
			result.addAll(result1);
			
			return result;
		}

		return result;
	}

	private void onLoad() {
		// Formats the current local time; the result is shown as the list's last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks on views with other ids do nothing.
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_imageviewactivity_shoucang:
				shouCang();
				break;
			}

		}

	}

}
