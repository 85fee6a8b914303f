/*
 * Shows the signed-in user's management page. On create and on each restart it fetches the profile
 * as JSON on a background thread and parses it into a list of beans. Control then returns to the
 * main thread through a Handler, which closes the progress dialog and either fills the header
 * views or shows a toast. The rest of the page is navigation: two tab buttons switch between the
 * grab-work and hiring panels, and each row opens a screen picked from a class array by index. The
 * bean list is written by the worker thread and read by the Handler only after the worker's
 * message arrives.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**这是Activity类，是有花布局的Main，是管理个人信息等的主页
 * 
 */
public class BradaVio_Main_SettingActivity extends MainActivity {

	/** 控件 */
	private boolean mFlag = true;
	private TextView mMore, mBack, mTitleText;
	private LinearLayout mEdit_btn;
	private RelativeLayout mQieHuan_btn;
	private TextView mName;	// 名字
	private TextView mSex;	// 性别 
	private TextView mAge; // 年龄
	private TextView  mGongZhong;	//	 工种
	private TextView mAddress ;	//	 工作地址
	private ScrollView scrollview ;	//	 ScrollView 控件
	private TextView mChangeYongGong, mChangeQangHuo;	//	 两个TextView按钮.

	private LinearLayout mYongGongLayout, mQiangHuoLayout;

	private LinearLayout mQiangHuoJiLu_tv, mQiangHuoDaiQueRen_tv,
	mQiangHuoQueRen_tv, mQiangHuoDaiPinJia_tv, mQiangHuoPinJia_tv,
	mQiangHuoQiuHuoJiLu_tv;
	private LinearLayout mYongGongJiLu_tv, mYongGongDaiQueRen_tv,
	mYongGongQueRen_tv, mYongGongDaiPinJia_tv, mYongGongPinJia_tv,
	mYongGongFaHuoJiLu_tv, mYongGongShouCang_tv;

	private Intent intent;
	private String title = "huo";
	// Activity_List
	private Class[] mClassArray = {
			BradaVio_Main_Setting_MoreActivity.class, BradaVio_Main_Setting_QiangHuo_JiLuActivity.class,
			BradaVio_Main_Setting_QiangHuo_PinJiaActivity.class, 
			BradaVio_Main_Setting_More_Edit_BasicActivity.class,
			BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class,
			BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.class,
			BradaVio_Main_Setting_QiangHuo_DaiPinJiaActivity.class, 
			BradaVio_Main_Setting_YongGong_JiLuActivity.class,
			BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class,
			BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.class,
			BradaVio_Main_Setting_YongGong_ShouCangActivity.class,
			BradaVio_Main_Setting_YongGong_PinJiaActivity.class,
			BradaVio_Main_Setting_YongGong_DaiPinJiaActivity.class,
			BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.class, 
			BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity.class};

	/** 存放个人基本信息数据 */
	private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
	/** URL路径 */
	private String urlPath;
	/**
	 * Created in onCreate on the main thread, so its messages run there. Code 1 means the fetch
	 * finished parsing (possibly with nothing new), -1 means any failure in the fetch, and -2
	 * means the server answered "0".
	 */
	private Handler mHandler;
	private ImageView iamge;
	
	
	/** 这是管理个人信息的主页 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_layout);
		init();
		// Must be assigned before getmain_basic starts its thread, since that thread posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message code, including unknown ones, so the dialog opened before
				// the fetch always closes.
				closeDialog();
				switch (msg.what) {
				case 1:
					basic_info();
					break;

				case -1:
					MainActivity.toast(getApplicationContext(), getString(R.string.toast_message_submit_error));
					break;

				case -2:
					MainActivity.toast(getApplicationContext(),getString(R.string.bradavio_main_content_info));
					break;
				default:
					break;
				}
			}
		};
		// Without a connection no thread starts and no dialog is shown, so the header keeps
		// whatever the layout or an earlier load put there.
		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(this, getString(R.string.progress_dialog_submit));
			getmain_basic();
		}
		else {
			toast(this, getString(R.string.toast_message_network_error));
		}

	}

	/** 用来赋值* */
	private void basic_info() {
		// The list stays empty until a fetch parses at least one object. When the server returns
		// an empty array, personEdupdata is skipped and the list is not cleared, so the previous
		// record is shown again.
		if (mperson_edu_list.isEmpty()) {
			return;
		}
		// Only the first record fills the header; any further records parsed are not shown. Age
		// gets the 岁 suffix, so "25" becomes "25岁".
		mName.setText(mperson_edu_list.get(0).getM_name());
		mSex.setText(mperson_edu_list.get(0).getM_sex());
		mAge.setText(mperson_edu_list.get(0).getM_age()+"岁");
		mGongZhong.setText(mperson_edu_list.get(0).getM_worktype());
		mAddress.setText(mperson_edu_list.get(0).getM_address());
		// Any sex value other than exactly 女, including an empty string, picks the male avatar.
		if(mperson_edu_list.get(0).getM_sex().equals("女"))
		{
			iamge.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}
		else{
			iamge.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
	}

	/** 从服务器上下载 JSON 数据 * */
	public void getmain_basic() {
		// Runs off the main thread because the download blocks; every outcome reaches the UI only
		// through mHandler.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Only the password is URL-encoded as UTF-8; the user name is appended as
					// stored. The encode call can throw, which lands in the catch and reports -1.
					urlPath = "http://api.example/member.php?m=gminfo&a=callinfo&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					// 下载资源
					WeiPin_DownloadFile fileForJSON = new WeiPin_DownloadFile();
					String jsonStr = fileForJSON.getFile(urlPath);
					// A body of exactly "0" sends -2 and returns at once, so the shared message
					// below is never sent.
					if ("0".equals(jsonStr)) {
						mHandler.sendEmptyMessage(-2);
						return;
					}
					Log.e("info", String.valueOf(jsonStr));
					// A body that is not a JSON array throws here and becomes -1.
					JSONArray jsonarray = new JSONArray(jsonStr);
					if (jsonarray.length() > 0) {
						personEdupdata(jsonarray);
					}
					// Set to 1 even for an empty array, in which case basic_info either shows the
					// old list or returns early.
					message.what = 1;
				} catch (Exception e) {
					// Download, encoding and JSON errors all end here, so the user sees one
					// generic submit-error toast for any of them.
					message.what = -1;
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/** 个人基本信息数据处理 **/
	private void personEdupdata(JSONArray jsonarray) {
		// Clearing first makes a refresh replace the data rather than append to it. getString
		// throws on a missing key; the catch then leaves the objects already added in the list,
		// and the caller still reports success with code 1.
		mperson_edu_list.clear();
		try {
			for (int i = 0; i < jsonarray.length(); i++) {
				JiLu_Bean personEdu = new JiLu_Bean();
				JSONObject object = jsonarray.getJSONObject(i);
				personEdu.setM_name(object.getString("m_name"));
				personEdu.setM_sex(object.getString("m_sex"));
				personEdu.setM_age(object.getString("m_age"));
				personEdu.setM_address(object.getString("m_address"));
				personEdu.setM_worktype(object.getString("m_worktype"));
				mperson_edu_list.add(personEdu);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e="+e.toString());
		}
	}
	/** 用来初始化 */
	private void init() {
		//最右边
		mMore = (TextView) findViewById(R.id.more_tv);
		// setCompoundDrawables draws the drawable within its own bounds, so the bounds must be set
		// to its minimum size or the icon would have no size.
		Drawable db = getResources().getDrawable(R.drawable.actionbar_sanxian);
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		mMore.setCompoundDrawables(db, null, null, null);
		mMore.setVisibility(View.VISIBLE);
		//最左边的退格键
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("管理中心");
		
		iamge =  (ImageView) findViewById(R.id.bradavio_main_setting_photo);
		//	 名字
		mName =  (TextView) findViewById(R.id.bradavio_main_setting_username_tv);
		//	 性别 
		mSex = (TextView)findViewById(R.id.bradavio_main_setting_sex_tv);
		//	 年龄
		mAge = (TextView)findViewById(R.id.bradavio_main_setting_age_tv);
		mGongZhong = (TextView)findViewById(R.id.bradavio_main_setting_gongzhong_tv);
		//	 工作地址
		mAddress = (TextView)findViewById(R.id.bradavio_main_setting_address_tv);
		//	 ScrollView 控件
		scrollview = (ScrollView)findViewById(R.id.bradavio_main_setting_scrollview);
		//	 两个TextView按钮.
		mChangeYongGong = (TextView)findViewById(R.id.bradavio_main_setting_change_yonggong_tv);
		mChangeQangHuo = (TextView)findViewById(R.id.bradavio_main_setting_change_qianghuo_tv);
		//	两个按钮拉下来的布局
		mYongGongLayout = (LinearLayout)findViewById(R.id.bradavio_main_setting_yonggong_linelayout);
		mQiangHuoLayout = (LinearLayout)findViewById(R.id.bradavio_main_setting_qianghuo_linelayout);


		/* 编辑按钮 */
		mEdit_btn = (LinearLayout)findViewById(R.id.bradavio_main_setting_edit_btn);

		/* 抢活次数 */
		mQiangHuoJiLu_tv = 	(LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_jilu_tv);
		mQiangHuoDaiQueRen_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_tv);
		mQiangHuoQueRen_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_queren_tv);
		mQiangHuoDaiPinJia_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_tv);
		mQiangHuoPinJia_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_pinjia_tv);
		mQiangHuoQiuHuoJiLu_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojilu_tv);

		/* 用工次数 */
		mYongGongJiLu_tv = 	(LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_jilu_tv);
		mYongGongDaiQueRen_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_tv);
		mYongGongQueRen_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_queren_tv);
		mYongGongDaiPinJia_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_daipinjia_tv);
		mYongGongPinJia_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_pinjia_tv);
		mYongGongFaHuoJiLu_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_fahuojilu_tv);
		mYongGongShouCang_tv = (LinearLayout) findViewById(R.id.bradavio_main_setting_yonggong_shoucang_tv);


		//注册事件监听
		mBack.setOnClickListener(new myOnclick());
		mMore.setOnClickListener(new myOnclick());
		mEdit_btn.setOnClickListener(new myOnclick());
		/* 抢活次数 */
		mQiangHuoJiLu_tv.setOnClickListener(new myOnclick());
		mQiangHuoDaiQueRen_tv.setOnClickListener(new myOnclick());
		mQiangHuoQueRen_tv.setOnClickListener(new myOnclick());
		mQiangHuoDaiPinJia_tv.setOnClickListener(new myOnclick());
		mQiangHuoPinJia_tv.setOnClickListener(new myOnclick());
		mQiangHuoQiuHuoJiLu_tv.setOnClickListener(new myOnclick());
		/* 用工次数 */
		mYongGongJiLu_tv.setOnClickListener(new myOnclick());
		mYongGongDaiQueRen_tv.setOnClickListener(new myOnclick());
		mYongGongQueRen_tv.setOnClickListener(new myOnclick());
		mYongGongDaiPinJia_tv.setOnClickListener(new myOnclick());
		mYongGongPinJia_tv.setOnClickListener(new myOnclick());
		mYongGongShouCang_tv.setOnClickListener(new myOnclick());
		mYongGongFaHuoJiLu_tv.setOnClickListener(new myOnclick());
		/* 两个按钮 */
		mChangeQangHuo.setOnClickListener(new myOnclick());
		mChangeYongGong.setOnClickListener(new myOnclick());

	}

	/** 定义成内部类 */
	class myOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/* 左上角返回键 */
			case R.id.back_tv:
				// Back explicitly opens the main activity and finishes this one, instead of only
				// popping back to the previous screen.
				Intent intent = new Intent(BradaVio_Main_SettingActivity.this,
						BradaVio_MainActivity.class);
				startActivity(intent);
				finish();
				break;
			/* 三横线按钮 */
			case R.id.more_tv:
				jumpIntent(0);
				break;

			case R.id.bradavio_main_setting_edit_btn:
				jumpIntent(3);
				break;
			// The two tab cases mirror each other. The chosen tab's panel becomes VISIBLE and the
			// other becomes GONE. The chosen button gets white text on the solid colour, while the
			// other gets coloured text on the light background.
			case R.id.bradavio_main_setting_change_qianghuo_tv:
				//	抢活布局，设置可见
				mQiangHuoLayout.setVisibility(View.VISIBLE);
				//	用工布局，设置不可见
				mYongGongLayout.setVisibility(View.GONE);
				mChangeQangHuo.setTextColor(Color.WHITE);	//	设置字体颜色为白色
				mChangeQangHuo.setBackgroundColor(0xFF03B38C);	//	设置背景颜色为绿色
				mChangeYongGong.setTextColor(0xFF03B38C);	//	设置字体颜色为绿色
				mChangeYongGong.setBackgroundColor(0xFFDFF6EE);	//	设置背景颜色为浅色
				break;
			case R.id.bradavio_main_setting_change_yonggong_tv:
				mYongGongLayout.setVisibility(View.VISIBLE);
				mQiangHuoLayout.setVisibility(View.GONE);
				mChangeQangHuo.setTextColor(0xFF03B38C);	//	设置字体颜色为绿色
				mChangeQangHuo.setBackgroundColor(0xFFDFF6EE);	//	设置背景颜色为浅色
				mChangeYongGong.setTextColor(Color.WHITE);	//	设置字体颜色为白色
				mChangeYongGong.setBackgroundColor(0xFF03B38C);	//	设置背景颜色为绿色			
				break;
				//	跳到抢活记录
			case R.id.bradavio_main_setting_qianghuo_jilu_tv:
				jumpIntent(1);
				break;
			case R.id.bradavio_main_setting_qianghuo_daiqueren_tv:
				jumpIntent(4);
				break;
			case R.id.bradavio_main_setting_qianghuo_queren_tv:
				jumpIntent(5);
				break;
			case R.id.bradavio_main_setting_qianghuo_daipinjia_tv:
				jumpIntent(6);
				break;
			case R.id.bradavio_main_setting_qianghuo_pinjia_tv:
				jumpIntent(2);
				break;
			case R.id.bradavio_main_setting_qianghuo_qiuhuojilu_tv:
				jumpIntent(14);
				break;
			case R.id.bradavio_main_setting_yonggong_jilu_tv:
				jumpIntent(7);
				break;
			case R.id.bradavio_main_setting_yonggong_daiqueren_tv:
				jumpIntent(8);
				break;
			case R.id.bradavio_main_setting_yonggong_queren_tv:
				jumpIntent(9);
				break;
			case R.id.bradavio_main_setting_yonggong_daipinjia_tv:
				jumpIntent(12);
				break;
			case R.id.bradavio_main_setting_yonggong_pinjia_tv:
				jumpIntent(11);
				break;
			case R.id.bradavio_main_setting_yonggong_fahuojilu_tv:
				jumpIntent(13);
				break;
			case R.id.bradavio_main_setting_yonggong_shoucang_tv:
				jumpIntent(10);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The index is a position in mClassArray (0 to 14), and the click handler maps each row id to
	 * it. For example, the hiring pending-confirmation row passes 8, which opens
	 * BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity. An index outside the array throws.
	 */
	private void jumpIntent(int index) {
		intent = new Intent(this, mClassArray[index]);
		// Only indexes 8 and 4 add the titletype extra, as "person" and "huo"; every other target
		// starts with no extras. Case 4 falls into default, which does nothing.
		switch (index) {
		case 8:
			intent.putExtra("titletype", "person");
			break;
		case 4:
			intent.putExtra("titletype", "huo");
		default:
			break;
		}

		BradaVio_Main_SettingActivity.this.startActivity(intent);
	}

	/**
	 * Reloads the profile whenever this activity comes back from being stopped, for example after
	 * the edit screen at index 3 closes, so that changes show on return.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
			showDialog(this, getString(R.string.progress_dialog_submit));
			getmain_basic();
		}
		else {
			toast(this, getString(R.string.toast_message_network_error));
		}
	}
}
