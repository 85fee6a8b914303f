/*
 * Screen that changes the account's mobile number with two server calls. sendYzm posts the new
 * number to request a code, and save_change posts the old number, the new number and the entered
 * code. Each call runs on its own thread, sends the name and password from User_Bean, and posts a
 * message with what set to 1, 2 or -1. The handler shows the server message. On a successful
 * change it saves the returned name and password to preferences and User_Bean, broadcasts them
 * within this package and closes the screen.
 */
package com.bradavio.rccms.main.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号
 *
 */
public class BradaVio_Main_Setting_More_Change_MobileActivity extends MainActivity {

	private Handler handler;
	private TextView mBack, mTitleText;
	private EditText mOldMobile, mNewMobile, mEdit_yzm;
	private Button mSubmit, mSendYzm;
	private ImageView mOldMobileClear, mNewMobileClear, mYzmClear;
	private SharedPreferences userInfo;

	/**
	 * Only mLogin_List_bean is initialised here. mLogin_List starts null and is set by the reply
	 * to the code request, so case 1 checks for null and case 2 does not.
	 */
	private ArrayList<Login_Bean> mLogin_List, mLogin_List_bean = new ArrayList<Login_Bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_more_change_mobile_layout);
		init();

		// Built on the UI thread, so the worker threads' messages run here, where views and
		// preferences can be touched. closeDialog runs first for every outcome.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				// Any exception in either worker ends here, so a failed code request and a failed
				// change show the same toast.
				case -1:
					toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
					break;
				case 1:
					// what 1 comes from sendYzm. The server's message is shown and nothing is
					// stored.
					if (mLogin_List != null && mLogin_List.size() > 0) {
						toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
					}
					break;
				case 2:
					if (mLogin_List_bean.size() > 0) {
						toast(getApplicationContext(), mLogin_List_bean.get(0).getLog_errormsg());
						// what 2 comes from save_change. Error type "1" marks success, and only
						// for that code does logUpdata fill in the new name and password.
						if (mLogin_List_bean.get(0).getLog_errortype().equals("1")) {
							userInfo = getSharedPreferences("bradavio", Context.MODE_PRIVATE);
							// The new credentials are committed under "name" and "pass" for later
							// launches, each in its own edit and commit.
							userInfo.edit().putString("name", mLogin_List_bean.get(0).getLog_sucess_name()).commit();
							userInfo.edit().putString("pass", mLogin_List_bean.get(0).getLog_sucess_psw()).commit();

							// User_Bean is updated before the broadcast, so the extras read from
							// it already hold the new values.
							User_Bean.setUser_name(mLogin_List_bean.get(0).getLog_sucess_name());
							User_Bean.setUser_psw(mLogin_List_bean.get(0).getLog_sucess_psw());

							Intent broadcast_intent = new Intent("com.bradavio.rccms.service.NotificationService.change");
							// Setting the package limits delivery to receivers in this app.
							broadcast_intent.setPackage(getPackageName());
							broadcast_intent.putExtra("name", User_Bean.getUser_name());
							broadcast_intent.putExtra("pass", User_Bean.getUser_psw());
							sendBroadcast(broadcast_intent);
							finish();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("修改手机号");

		mOldMobile = (EditText) findViewById(R.id.bradavio_main_setting_more_change_mobile_old_mobile);
		mNewMobile = (EditText) findViewById(R.id.bradavio_main_setting_more_change_mobile_new_mobile);
		mEdit_yzm = (EditText) findViewById(R.id.bradavio_main_setting_more_mima_secondmima);
		mSendYzm = (Button) findViewById(R.id.bradavio_main_setting_more_change_mobile_sendyzm);
		mSubmit = (Button) findViewById(R.id.bradavio_main_setting_more_change_mobile_submit);

		mOldMobileClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_change_mobile_old_mobile_clear);
		mNewMobileClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_change_mobile_new_mobile_clear);
		mYzmClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_mima_secondmima_clear);

		mBack.setOnClickListener(new myOnclick());
		mSendYzm.setOnClickListener(new myOnclick());
		mSubmit.setOnClickListener(new myOnclick());
		mOldMobileClear.setOnClickListener(new myOnclick());
		mNewMobileClear.setOnClickListener(new myOnclick());
		mYzmClear.setOnClickListener(new myOnclick());

		addListeners();
	}

	private void addListeners() {
		// Each field is paired with its clear icon, whose click handler below empties the field
		// and hides the icon.
		BradaVio_Tools.setETTextChangedListener(mOldMobile, mOldMobileClear);
		BradaVio_Tools.setETTextChangedListener(mNewMobile, mNewMobileClear);
		BradaVio_Tools.setETTextChangedListener(mEdit_yzm, mYzmClear);
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_setting_more_change_mobile_old_mobile_clear:
				mOldMobile.setText("");
				mOldMobileClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_more_change_mobile_new_mobile_clear:
				mNewMobile.setText("");
				mNewMobileClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_more_mima_secondmima_clear:
				mEdit_yzm.setText("");
				mYzmClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_more_change_mobile_sendyzm:
				// The code request needs only the new number. It checks for empty, then
				// isMobileNO, then connectivity, and stops at the first failure.
				if (mNewMobile.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.register_new_mobil_info));
				} else if (!BradaVio_Tools.isMobileNO(mNewMobile.getText().toString())) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.register_mobil_info));
				} else if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.progress_dialog_submit));
					sendYzm();
				} else {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.toast_message_network_error));
				}
				break;
			case R.id.bradavio_main_setting_more_change_mobile_submit:
				// All three fields must be non-empty before either number's format is checked, so
				// an empty field shows its own message first.
				if (mOldMobile.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.register_old_mobil_info));
				} else if (mNewMobile.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.register_new_mobil_info));
				} else if (mEdit_yzm.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.toast_message_yzm_info));
				} else if (!BradaVio_Tools.isMobileNO(mOldMobile.getText().toString())
						|| !BradaVio_Tools.isMobileNO(mNewMobile.getText().toString())) {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.register_mobil_info));
				} else if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.progress_dialog_submit));
					save_change();
				} else {
					toast(BradaVio_Main_Setting_More_Change_MobileActivity.this, getString(R.string.toast_message_network_error));
				}
				break;
			default:
				break;
			}
		}
	}

	//发验证码到新手机号
	public void sendYzm() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The current account name and the URL-encoded password go in the query
					// string, while the new number goes in the POST parameters.
					String urlPath = "http://api.example/member.php?m=changemobile&a=getVercode&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Log.e("info", "urlPath--->" + urlPath);
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mNewMobile.getText().toString());
					String result = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
					Log.e("result", "result" + result);
					// The reply must parse as a JSON array, or the exception makes this what -1.
					// An empty array leaves mLogin_List as it was, so on a first attempt the
					// handler shows nothing.
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() > 0) {
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	//提交更换手机号
	public void save_change() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String urlPath = "http://api.example/member.php?m=changemobile&a=change&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Log.e("info", "urlPath--->" + urlPath);
					Map<String, String> params = new HashMap<String, String>();
					// The client has only checked that both numbers pass isMobileNO and that the
					// code is non-empty. Everything else is left to the server.
					params.put("oldmobile", mOldMobile.getText().toString());
					params.put("newmobile", mNewMobile.getText().toString());
					params.put("vercode", mEdit_yzm.getText().toString());
					String result = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
					JSONArray jsonarray = new JSONArray(result);
					Log.e("jsonarray", "jsonarray=" + jsonarray.toString());
					if (jsonarray.length() > 0) {
						logUpdata(jsonarray);
					}
					// When the array is empty, logUpdata is not called and mLogin_List_bean keeps
					// its previous contents, which the handler then reads.
					msg.what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("e", "e=" + e.toString());
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	//解析更换结果
	private void logUpdata(JSONArray jsonlist) {
		// Cleared first, so the list holds only this reply's entries, one Login_Bean per array
		// element and in order.
		mLogin_List_bean.clear();
		for (int i = 0; i < jsonlist.length(); i++) {
			Login_Bean logInfo = new Login_Bean();
			try {
				JSONObject object = jsonlist.getJSONObject(i);
				// Code "0" keeps the type and message, and code "1" also takes the returned mobile
				// as name and the password. Any other code adds a Login_Bean with no fields set.
				if (object.getString("code").toString().equals("0")) {
					logInfo.setLog_errortype(object.getString("code"));
					logInfo.setLog_errormsg(object.getString("msg"));
				} else if (object.getString("code").toString().equals("1")) {
					logInfo.setLog_errortype(object.getString("code"));
					logInfo.setLog_errormsg(object.getString("msg"));
					logInfo.setLog_sucess_name(object.getString("mobile"));
					logInfo.setLog_sucess_psw(object.getString("password"));
				}
				mLogin_List_bean.add(logInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
