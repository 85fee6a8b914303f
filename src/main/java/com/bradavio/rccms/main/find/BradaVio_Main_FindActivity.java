/*
 * Screen that collects a work type, pay, head count, content and address and posts them to the
 * server, in one of two modes chosen by the boolean "fg" extra, which switches the title, button
 * text and request action. A passed-in record prefills the form, and the work type comes back from
 * a selection screen through onActivityResult. On submit the fields are validated on the UI
 * thread. Then save_find sends the request on a background thread, stores the parsed reply in
 * mLogin_List and posts a message that the handler turns into a toast and, on success, navigation
 * to the main screen.
 */
package com.bradavio.rccms.main.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.SingleSelectConditionActivity;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发布信息：fg为true发布求活，否则发布招工
 *
 */
public class BradaVio_Main_FindActivity extends MainActivity {
	private TextView mBack;
	private TextView mTitleText;
	private LinearLayout mWork_btn;
	private TextView mWorkType;
	private EditText mPay;
	private EditText mNumber;
	private EditText mContent;
	private EditText mAddress;
	private Button mSubmit;
	private Intent intent;
	private boolean fg;
	private JiLu_Bean mBean;
	private ArrayList<Login_Bean> mLogin_List;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_find_layout);
		// fg defaults to false when the extra is absent, which selects the release title and
		// request.
		fg = getIntent().getBooleanExtra("fg", false);
		// Null when no record was passed in. init checks for that before prefilling, so it must
		// run after this line.
		mBean = (JiLu_Bean) getIntent().getSerializableExtra("object");
		init();

		// Created on the UI thread, so messages from the worker thread are handled here.
		// closeDialog runs first for every message, dismissing the progress dialog shown before
		// the request.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case 1:
					// Case 1 means the request and parse succeeded. The first parsed entry
					// supplies the toast text, and only an error type of "1" moves on. If no reply
					// has ever been parsed, mLogin_List is still null and nothing is shown.
					if (mLogin_List != null && mLogin_List.size() > 0) {
						toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
						if ("1".equals(mLogin_List.get(0).getLog_errortype())) {
							// The main screen receives the mode ("person" when fg is true, "work"
							// otherwise) and the chosen work type. This screen then finishes, so
							// going back does not return to the filled form.
							intent = new Intent(BradaVio_Main_FindActivity.this, BradaVio_MainActivity.class);
							if (fg) {
								intent.putExtra("main_find", "person");
							} else {
								intent.putExtra("main_find", "work");
							}
							intent.putExtra("work_type", mWorkType.getText().toString());
							startActivity(intent);
							finish();
						}
					}
					break;
				case -1:
					// Case -1 covers any exception in the worker, from the network call to the
					// JSON parsing.
					toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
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
		if (fg) {
			mTitleText.setText("求活");
		} else {
			mTitleText.setText("发活");
		}

		mWork_btn = (LinearLayout) findViewById(R.id.bradavio_main_find_linwork);
		mWorkType = (TextView) findViewById(R.id.bradavio_find_worktype);
		mPay = (EditText) findViewById(R.id.bradavio_find_workpay);
		mNumber = (EditText) findViewById(R.id.bradavio_main_find_mancount);
		mContent = (EditText) findViewById(R.id.bradavio_main_find_content);
		mAddress = (EditText) findViewById(R.id.bradavio_main_find_address);
		mSubmit = (Button) findViewById(R.id.bradavio_main_find_submit_btn);
		if (fg) {
			mSubmit.setText(getString(R.string.laihuo));
		}

		if (mBean != null) {
			mWorkType.setText(mBean.getWorktype());
			mPay.setText(mBean.getPay());
			mNumber.setText(mBean.getNumber());
			mContent.setText(mBean.getContent());
			mAddress.setText(mBean.getAddress());
		}

		mBack.setOnClickListener(new myOnclick());
		mWork_btn.setOnClickListener(new myOnclick());
		mSubmit.setOnClickListener(new myOnclick());
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_find_linwork:
				intent = new Intent(BradaVio_Main_FindActivity.this, SingleSelectConditionActivity.class);
				// onActivityResult acts only when both the request code and the result code are 1
				// and the returned type is 5.
				intent.putExtra("type", 5);
				startActivityForResult(intent, 1);
				break;
			case R.id.bradavio_main_find_submit_btn:
				// The checks run in order and stop at the first empty field, so at most one toast
				// appears. Address is not checked and may be sent empty.
				if (mWorkType.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_FindActivity.this, getString(R.string.bradavio_main_search_worktype_info));
					break;
				}
				if (mPay.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_FindActivity.this, getString(R.string.bradavio_main_find_pay_info));
					break;
				}
				if (mNumber.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_FindActivity.this, getString(R.string.bradavio_main_find_personcount_info));
					break;
				}
				if (mContent.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_FindActivity.this, getString(R.string.bradavio_main_find_content_info));
					break;
				}
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_FindActivity.this, getString(R.string.progress_dialog_submit));
					save_find();
				} else {
					toast(BradaVio_Main_FindActivity.this, getString(R.string.toast_message_network_error));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选择界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && requestCode == 1) {
			int type = data.getExtras().getInt("type");
			switch (type) {
			case 5:
				mWorkType.setText(data.getStringExtra("data"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交发布信息
	 */
	public void save_find() {
		// The POST blocks, so it runs on a new thread and reports back only through handler: what
		// is 1 after a parsed reply and -1 on any exception.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String urlPath;
					if (fg) {
						// The account name and the URL-encoded password from User_Bean go in the
						// query string. fg picks the aplay action; otherwise the action is
						// release.
						urlPath = "http://api.example/member.php?m=find&a=aplay&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					} else {
						urlPath = "http://api.example/member.php?m=find&a=release&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("worktype", mWorkType.getText().toString());
					params.put("pay", mPay.getText().toString());
					params.put("number", mNumber.getText().toString());
					params.put("content", mContent.getText().toString());
					params.put("address", mAddress.getText().toString());
					String result = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
					Log.e("result", "result" + result);
					// The reply must be a JSON array. Any other body throws and is reported as
					// case -1, while an empty array skips parsing but still reports case 1.
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() > 0) {
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("e", "e=" + e.toString());
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
