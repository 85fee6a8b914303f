/*
 * Shows a login form, checks the mobile number and password, and posts them on a background
 * thread. The JSON array reply is parsed into Login_Bean entries, and the result goes back to the
 * UI thread through a Handler. For message 1, the first parsed entry's message is toasted. If that
 * entry's code is "1", the returned name and password are saved in the "bradavio" preferences and
 * in User_Bean, sent in a broadcast inside this package, and the main screen is opened. The worker
 * thread fills mLogin_List_bean, and the handler reads it only after that thread posts its
 * message.
 */
package com.bradavio.rccms;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_Foget_MiMaActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 * 
 */
public class LoginActivity extends MainActivity {

	private Button mLogin;
	private TextView mBack;
	private TextView mTitleText;
	private Intent intent;
	private RelativeLayout mRegister, forgetPwd;
	private EditText mEdit_mobil, mEdit_psw;
	private ImageView mNameClear, mPwdClear;
	private Handler handler;
	private SharedPreferences userInfo;
	/**
	 * logUpdata clears this list before it parses a reply, so the handler sees the entries from
	 * the latest non-empty reply.
	 */
	private ArrayList<Login_Bean> mLogin_List_bean = new ArrayList<Login_Bean>();
	private LinearLayout mLinear_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
		// Created in onCreate on the UI thread, so handleMessage runs there. save_regist posts
		// exactly one message to it per request: 1 after a parsed reply, -1 after any exception.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Dismisses the dialog that was shown just before save_regist, whichever case
				// follows.
				closeDialog();
				switch (msg.what) {
				case 1:
					// Only the first entry is used, and its message is toasted whether the login
					// succeeded or not.
					if (mLogin_List_bean.size() > 0) {
						LoginActivity.toast(getApplicationContext(), mLogin_List_bean.get(0).getLog_errormsg());
						// In logUpdata, only code "1" entries get a name and password, so this
						// branch is the only one that reads them.
						if (mLogin_List_bean.get(0).getLog_errortype().equals("1")) {
							userInfo = LoginActivity.this.getSharedPreferences("bradavio", MODE_PRIVATE);
							userInfo.edit().putString("name", mLogin_List_bean.get(0).getLog_sucess_name()).commit();
							userInfo.edit().putString("pass", mLogin_List_bean.get(0).getLog_sucess_psw()).commit();
							User_Bean.setUser_name(mLogin_List_bean.get(0).getLog_sucess_name());
							User_Bean.setUser_psw(mLogin_List_bean.get(0).getLog_sucess_psw());
							Intent broadcast_intent = new Intent("com.bradavio.rccms.service.NotificationService.change");
							// setPackage keeps the broadcast inside this app. The extras carry the
							// credentials that were just stored, for a receiver of this action.
							broadcast_intent.setPackage(getPackageName());
							broadcast_intent.putExtra("name", User_Bean.getUser_name());
							broadcast_intent.putExtra("pass", User_Bean.getUser_psw());
							sendBroadcast(broadcast_intent);
							Intent intent = new Intent(LoginActivity.this, BradaVio_MainActivity.class);
							startActivity(intent);
							// Finishing here means pressing back from the main screen does not
							// return to the login form.
							finish();
						}
					}
					break;

				case -1:
					// Reached when the request, the JSON parsing or anything else in the worker
					// thread threw.
					LoginActivity.toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
					break;
				}
			}

		};
	}

	/**
	 * Looks up the views, sets the title-bar texts, and gives each clickable view its own
	 * myOnClickListener. All of those listeners choose their action by view id.
	 */
	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setText("返回");
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("登录");
		forgetPwd = (RelativeLayout) findViewById(R.id.login_forget_pwd);
		mLogin = (Button) findViewById(R.id.login_login_btn);
		mRegister = (RelativeLayout) findViewById(R.id.login_register);
		mEdit_mobil = (EditText) findViewById(R.id.login_login_mobile);
		mEdit_psw = (EditText) findViewById(R.id.login_login_psw);
		mNameClear = (ImageView) findViewById(R.id.login_login_mobile_clear);
		mPwdClear = (ImageView) findViewById(R.id.login_login_pwdclear);
		mLinear_regist = (LinearLayout) findViewById(R.id.login_liner);
		mLogin.setOnClickListener(new myOnClickListener());
		mRegister.setOnClickListener(new myOnClickListener());
		mLinear_regist.setOnClickListener(new myOnClickListener());
		forgetPwd.setOnClickListener(new myOnClickListener());
		mBack.setOnClickListener(new myOnClickListener());
		mNameClear.setOnClickListener(new myOnClickListener());
		mPwdClear.setOnClickListener(new myOnClickListener());
		addListeners();
	}

	private void addListeners() {
		// Hands each input field, together with its clear icon, to the shared helper.
		BradaVio_Tools.setETTextChangedListener(mEdit_mobil, mNameClear);
		BradaVio_Tools.setETTextChangedListener(mEdit_psw, mPwdClear);
	}

	class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				LoginActivity.this.finish();
				break;
			case R.id.login_liner:
				BradaVio_Tools.inputFromW(LoginActivity.this);
				break;
			// 清除手机号
			case R.id.login_login_mobile_clear:
				mEdit_mobil.setText("");
				// The icon is hidden right away, because the field has just been emptied.
				mNameClear.setVisibility(View.INVISIBLE);
				break;
			// 清除密码
			case R.id.login_login_pwdclear:
				mEdit_psw.setText("");
				mPwdClear.setVisibility(View.INVISIBLE);
				break;
			// 登录
			case R.id.login_login_btn:
				// The checks run in order: empty mobile, empty password, mobile format, then
				// password length under 6. The first failing check shows its toast and stops.
				// Example: a valid mobile with password "12345" has length 5, which is below 6, so
				// register_edittext_psw is shown. Emptiness is tested on trimmed text, but length
				// is tested on raw text.
				if (mEdit_mobil.getText().toString().trim().equals("")) {
					LoginActivity.toast(LoginActivity.this, getString(R.string.toast_message_mobil_info));
				} else if (mEdit_psw.getText().toString().trim().equals("")) {
					LoginActivity.toast(LoginActivity.this, getString(R.string.toast_message_psw_info));
				} else if (!BradaVio_Tools.isMobileNO(mEdit_mobil.getText().toString())) {
					LoginActivity.toast(LoginActivity.this, getString(R.string.register_mobil_info));
				} else if (mEdit_psw.getText().toString().length() < 6) {
					LoginActivity.toast(LoginActivity.this, getString(R.string.register_edittext_psw));
				} else {
					// The dialog is shown and the request started only when a connection exists.
					// Otherwise only the network-error toast appears.
					if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
						showDialog(LoginActivity.this, getString(R.string.progress_dialog_submit));
						save_regist();
					} else {
						toast(LoginActivity.this, getString(R.string.toast_message_network_error));
					}
				}
				break;

			case R.id.login_register:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_forget_pwd:
				startActivity(new Intent(getApplicationContext(), BradaVio_Main_Setting_More_Foget_MiMaActivity.class));
				break;
			}
		}
	}

	/**
	 * 登录
	 */
	public void save_regist() {
		// Keeps the network call off the UI thread. msg.what starts at 0 and is set to 1 or -1
		// before the single sendMessage at the end.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String urlPath = "http://server.example/login.php?a=login";
					Log.e("info", "urlPath--->" + urlPath);
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mEdit_mobil.getText().toString());
					params.put("password", mEdit_psw.getText().toString());
					params.put("os", "1");
					WeiPin_DownloadFile aFile = new WeiPin_DownloadFile();
					// 提交数据
					String result = aFile.submitPostData(params, "utf-8", urlPath);
					JSONArray jsonarray = new JSONArray(result);
					Log.e("jsonarray", "jsonarray length=" + jsonarray.length());

					// An empty array skips parsing, so the list keeps whatever the previous parse
					// left.
					if (jsonarray.length() > 0) {
						logUpdata(jsonarray);
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("e", "e=" + e.toString());
					msg.what = -1;
				}

				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 解析登录返回的数据
	 */
	private void logUpdata(JSONArray jsonlist) {
		// Builds one Login_Bean per array element. Code "0" sets the code and message; code "1"
		// also sets the mobile and password. An element that throws JSONException is skipped, so
		// the list can be shorter than the array.
		mLogin_List_bean.clear();
		for (int i = 0; i < jsonlist.length(); i++) {
			Login_Bean logInfo = new Login_Bean();
			JSONObject object;
			try {
				object = jsonlist.getJSONObject(i);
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
