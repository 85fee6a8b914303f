/*
 * Lets the signed-in user view and edit their profile. onCreate binds the views and builds the
 * handler, then, if a network is up, shows a progress dialog while getmain_basic fetches the
 * profile on a worker thread. Each worker thread stores its parsed result in a field (mBasic_bean
 * or mLogin_List) and then posts a what-code that the handler dispatches on. Picker fields are
 * filled through SingleSelectConditionActivity and onActivityResult. The submit button requires
 * every field to be non-blank before save_basic posts the form.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.SingleSelectConditionActivity;
import com.bradavio.rccms.bean.Edit_Basic_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.sqlite.DBsql_service;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑个人资料
 *
 */
public class BradaVio_Main_Setting_More_Edit_BasicActivity extends MainActivity {
	private TextView mBack;
	private TextView mTitleText;
	private EditText mEdit_name;
	private EditText mEdit_age;
	private EditText mEdit_birth;
	private EditText mEdit_workyear;
	private ImageView mNameClear;
	private ImageView mAgeClear;
	private ImageView mWorkyearClear;
	private RadioGroup sex_group;
	private TextView mWork;
	private TextView mSeat;
	private TextView mGuanJi;
	private TextView mEdu;
	private TextView mIdCard;
	private Button mSubmit;
	private Intent intent;
	private DBsql_service service;
	private Edit_Basic_Bean mBasic_bean;
	private ArrayList<Login_Bean> mLogin_List;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_more_edit_basic_layout);
		service = new DBsql_service(getApplicationContext());
		init();

		// The handler must be assigned before getmain_basic runs, because that thread posts to
		// this field. Every message first closes the progress dialog that is shown before each
		// request.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case 1:
					basic_info();
					break;
				case 2:
					// When the first reply entry has code "1", the screen closes after its message
					// is toasted. Any other code only toasts, leaving the form open for another
					// try. A null or empty list shows nothing.
					if (mLogin_List != null && mLogin_List.size() > 0) {
						toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
						if ("1".equals(mLogin_List.get(0).getLog_errortype())) {
							finish();
						}
					}
					break;
				case -1:
					toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
					break;
				case -2:
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_error_data));
					break;
				default:
					break;
				}
			}
		};

		// Without a connection no request is made, and the form stays blank.
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(this, getString(R.string.progress_dialog_submit));
			getmain_basic();
		} else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}

	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("编辑资料");

		mEdit_name = (EditText) findViewById(R.id.bradavio_main_setting_edit_name);
		mNameClear = (ImageView) findViewById(R.id.bradavio_main_setting_edit_name_clear);
		sex_group = (RadioGroup) findViewById(R.id.bradavio_main_more_edit_basic_radiogroup);
		mEdit_age = (EditText) findViewById(R.id.bradavio_main_setting_edit_age);
		mAgeClear = (ImageView) findViewById(R.id.bradavio_main_setting_edit_age_clear);
		mWork = (TextView) findViewById(R.id.bradavio_main_setting_edit_work);
		mSeat = (TextView) findViewById(R.id.bradavio_main_setting_more_edit_basic_seat);
		mGuanJi = (TextView) findViewById(R.id.bradavio_main_setting_edit_guanji);
		mEdu = (TextView) findViewById(R.id.bradavio_main_setting_edit_edu);
		mEdit_birth = (EditText) findViewById(R.id.bradavio_main_setting_edit_birth);
		mEdit_workyear = (EditText) findViewById(R.id.bradavio_main_setting_edit_workyear);
		mWorkyearClear = (ImageView) findViewById(R.id.bradavio_main_setting_edit_workyear_clear);
		mIdCard = (TextView) findViewById(R.id.bradavio_main_setting_edit_shenfenzheng_tv);
		mSubmit = (Button) findViewById(R.id.bradavio_main_setting_more_edit_basic_submit);

		// myOnclick dispatches on the view id, so every clickable view goes through the same
		// switch.
		mBack.setOnClickListener(new myOnclick());
		mNameClear.setOnClickListener(new myOnclick());
		mAgeClear.setOnClickListener(new myOnclick());
		mWorkyearClear.setOnClickListener(new myOnclick());
		mWork.setOnClickListener(new myOnclick());
		mSeat.setOnClickListener(new myOnclick());
		mGuanJi.setOnClickListener(new myOnclick());
		mEdu.setOnClickListener(new myOnclick());
		mSubmit.setOnClickListener(new myOnclick());

		// Ties each clear icon's visibility to whether its field has text.
		addListeners();
	}

	private void addListeners() {
		BradaVio_Tools.setETTextChangedListener(mEdit_name, mNameClear);
		BradaVio_Tools.setETTextChangedListener(mEdit_age, mAgeClear);
		BradaVio_Tools.setETTextChangedListener(mEdit_workyear, mWorkyearClear);
	}

	/** 用来赋值 */
	private void basic_info() {
		// The bean stays null when the fetch returned an empty array, so the form is left blank.
		if (mBasic_bean == null) {
			return;
		}
		mEdit_name.setText(mBasic_bean.getM_name());
		// Sex is matched against the two literal values. Any other value leaves the group
		// unchecked, and submit will then stop at the sex check.
		if ("男".equals(mBasic_bean.getM_sex())) {
			sex_group.check(R.id.bradavio_main_more_edit_basic_radiogroup_man);
		} else if ("女".equals(mBasic_bean.getM_sex())) {
			sex_group.check(R.id.bradavio_main_more_edit_basic_radiogroup_man_woman);
		}
		mEdit_age.setText(mBasic_bean.getM_age());
		mWork.setText(mBasic_bean.getM_workty());
		mSeat.setText(mBasic_bean.getM_address());
		mGuanJi.setText(mBasic_bean.getM_huji());
		mEdu.setText(mBasic_bean.getM_edu());
		mEdit_birth.setText(mBasic_bean.getM_birthday());
		mEdit_workyear.setText(mBasic_bean.getM_workdate());
		// Audit value "1" selects one label; any other value, including an empty one, selects the
		// other.
		if ("1".equals(mBasic_bean.getM_idcardaudit())) {
			mIdCard.setText(getString(R.string.bradavio_main_setting_more_edit_idcard_info));
		} else {
			mIdCard.setText(getString(R.string.main_setting_more_edit_basic_shengfenweitongguo));
		}
	}

	/**
	 * Handles every click on the screen by view id: back, the three clear icons, the four pickers
	 * and submit.
	 */
	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_setting_edit_name_clear:
				mEdit_name.setText("");
				mNameClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_edit_age_clear:
				mEdit_age.setText("");
				mAgeClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_edit_workyear_clear:
				mEdit_workyear.setText("");
				mWorkyearClear.setVisibility(View.INVISIBLE);
				break;
			// The request code (1 to 4) tells onActivityResult which field to fill. The seat and
			// guanji pickers pass the same type 2 and differ only by request code.
			case R.id.bradavio_main_setting_edit_work:
				intent = new Intent(BradaVio_Main_Setting_More_Edit_BasicActivity.this, SingleSelectConditionActivity.class);
				intent.putExtra("type", 5);
				startActivityForResult(intent, 1);
				break;
			case R.id.bradavio_main_setting_more_edit_basic_seat:
				intent = new Intent(BradaVio_Main_Setting_More_Edit_BasicActivity.this, SingleSelectConditionActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 2);
				break;
			case R.id.bradavio_main_setting_edit_guanji:
				intent = new Intent(BradaVio_Main_Setting_More_Edit_BasicActivity.this, SingleSelectConditionActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
				break;
			case R.id.bradavio_main_setting_edit_edu:
				intent = new Intent(BradaVio_Main_Setting_More_Edit_BasicActivity.this, SingleSelectConditionActivity.class);
				intent.putExtra("type", 3);
				startActivityForResult(intent, 4);
				break;
			case R.id.bradavio_main_setting_more_edit_basic_submit:
				// Checks run in form order and stop at the first blank field after trimming. For
				// example, a filled name with no sex checked shows the sex toast and sends
				// nothing. The trim applies only to the check; save_basic sends the text
				// untrimmed.
				if (mEdit_name.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_name_info));
					break;
				}
				if (sex_group.getCheckedRadioButtonId() == -1) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_sex_info));
					break;
				}
				if (mEdit_age.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_age_info));
					break;
				}
				if (mWork.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_work_info));
					break;
				}
				if (mSeat.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_address_info));
					break;
				}
				if (mGuanJi.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_guanji_info));
					break;
				}
				if (mEdu.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_edu_info));
					break;
				}
				if (mEdit_birth.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_birth_info));
					break;
				}
				if (mEdit_workyear.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.bradavio_person_edit_workyear_info));
					break;
				}
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.progress_dialog_submit));
					save_basic();
				} else {
					toast(BradaVio_Main_Setting_More_Edit_BasicActivity.this, getString(R.string.toast_message_network_error));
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
		// Only result code 1 is handled, so any other result leaves the field unchanged.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:// 工种
				mWork.setText(data.getStringExtra("data"));
				break;
			case 2:// 所在地
				// Location pickers return an id. The full name is looked up in the local database,
				// and every "*" is removed, so "A*B" becomes "AB".
				mSeat.setText(service.getFullprovinceName(data.getExtras().getInt("id")).replace("*", ""));
				break;
			case 3:// 籍贯
				mGuanJi.setText(service.getFullprovinceName(data.getExtras().getInt("id")).replace("*", ""));
				break;
			case 4:// 学历
				mEdu.setText(data.getStringExtra("data"));
				break;
			default:
				break;
			}
		}
	}

	/** 从服务器上下载个人资料 */
	public void getmain_basic() {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Only the password is URL-encoded; the mobile value is appended as stored.
					String urlPath = "http://api.example/member.php?m=info&a=getinfo&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
					// A body of exactly "0" posts -2, which shows the data-error toast, and skips
					// parsing.
					if ("0".equals(jsonStr)) {
						handler.sendEmptyMessage(-2);
						return;
					}
					Log.e("info", String.valueOf(jsonStr));
					JSONArray jsonarray = new JSONArray(jsonStr);
					// An empty array skips parsing but still posts 1. basic_info then returns
					// early because the bean is null.
					if (jsonarray.length() > 0) {
						personEdupdata(jsonarray);
					}
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 个人资料数据处理 */
	private void personEdupdata(JSONArray jsonarray) {
		// Only the first object is read. getString throws on a missing key, and the exception is
		// caught here. The fetch still posts 1, with the bean holding only the fields set before
		// the failing key.
		try {
			JSONObject object = jsonarray.getJSONObject(0);
			mBasic_bean = new Edit_Basic_Bean();
			mBasic_bean.setM_name(object.getString("m_name"));
			mBasic_bean.setM_sex(object.getString("m_sex"));
			mBasic_bean.setM_age(object.getString("m_age"));
			mBasic_bean.setM_workty(object.getString("m_workty"));
			mBasic_bean.setM_address(object.getString("m_address"));
			mBasic_bean.setM_huji(object.getString("m_huji"));
			mBasic_bean.setM_edu(object.getString("m_edu"));
			mBasic_bean.setM_birthday(object.getString("m_birthday"));
			mBasic_bean.setM_workdate(object.getString("m_workdate"));
			mBasic_bean.setM_idcardaudit(object.getString("m_idcardaudit"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e=" + e.toString());
		}
	}

	/**
	 * 保存个人资料
	 */
	private void save_basic() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String urlPath = "http://api.example/member.php?m=info&a=save&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

					// The sex key is added only for a checked button; submit has already ensured
					// one is checked. submitPostData URL-encodes each value.
					Map<String, String> params = new HashMap<String, String>();
					params.put("name", mEdit_name.getText().toString());
					int id = sex_group.getCheckedRadioButtonId();
					if (id == R.id.bradavio_main_more_edit_basic_radiogroup_man) {
						params.put("sex", "男");
					} else if (id == R.id.bradavio_main_more_edit_basic_radiogroup_man_woman) {
						params.put("sex", "女");
					}
					params.put("age", mEdit_age.getText().toString());
					params.put("worktype", mWork.getText().toString());
					params.put("address", mSeat.getText().toString());
					params.put("huji", mGuanJi.getText().toString());
					params.put("edu", mEdu.getText().toString());
					params.put("birthday", mEdit_birth.getText().toString());
					params.put("workdate", mEdit_workyear.getText().toString());

					String result = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
					Log.e("result", "result" + result);
					// The parsed list is read by handler case 2. An empty array leaves mLogin_List
					// unchanged (null on the first save), so case 2 shows nothing.
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() > 0) {
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}
					msg.what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("e", "e--->" + e.toString());
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
