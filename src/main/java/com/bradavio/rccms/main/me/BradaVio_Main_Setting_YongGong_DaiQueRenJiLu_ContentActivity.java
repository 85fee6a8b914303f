/*
 * Shows one pending record, passed in as the JiLu_Bean extra "intentlist", and lets the user
 * accept it, reject it or play its audio. onCreate reads the extras, fills the views only when a
 * record arrived, and builds a main-thread handler for results from worker threads. Accept or
 * reject sets index, then a confirm dialog calls getsure, which posts o_id and o_status on a
 * worker thread, parses the reply into mLogin_List and signals the handler. The handler toasts the
 * server message and, on success, returns to the list chosen by mType. The audio path shares
 * player, open_boo and num between the click handler, the playback thread and onDestroy.
 */
package com.bradavio.rccms.main.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.Player;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity
		extends MainActivity {
	private TextView mWorktype;// 工种
	private TextView mCount;// 人数
	private TextView mAddress;// 上班地址。
	private TextView mMobile;// 手机号码或者电话
	private TextView mTime;// 开工时间
	private TextView mPay;// 用工时的报价
	private TextView mContent;// 内容
	private TextView mName;// 姓名
	private ImageView mPhoto;// 头像图片。

	private ArrayList<Login_Bean> mLogin_List;
	private TextView mBack, mTitleText;

	/**
	 * Record being shown; if it stays null, initViews never runs and no view or listener is bound.
	 */
	JiLu_Bean personEdu;
	private Button mJie, mJu;
	/**
	 * From the "index" extra: "person" picks the employment list and title, "huo" shows count and
	 * pay, and any other value falls to the grab-work list.
	 */
	private String mType;

	private Intent intent;
	private Handler mHandler;

	private RelativeLayout openMusic;
	private ProgressBar mpb;

	/**
	 * 1 means accept and 2 means reject; it is set before the dialog opens and read both for the
	 * dialog text and for o_status in getsure.
	 */
	int index = 0;
	Player player;
	/**
	 * True while no playback thread is running; it gates starting a new one.
	 */
	private boolean open_boo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_yonggong_daiqueren_content);
		// 通过intent传值
		try {
			personEdu = (JiLu_Bean) getIntent().getSerializableExtra(
					"intentlist");
			mType = getIntent().getStringExtra("index");
			Log.e("mType", "mType=" + mType);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", "e+" + e.toString());
		}
		// 控件的设置加载
		if (personEdu != null) {
			initViews();
		}

		/*
		 * 异步进程
		 */
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismisses the progress dialog that the confirm button opened before getsure.
				closeDialog();
				switch (msg.what) {
				case 1:
					toast(getApplicationContext(), mLogin_List.get(0)
							.getLog_errormsg());
					// Error type "1" counts as success: for example, mType "person" returns to the
					// employment list, and other types return to the grab-work list, each with
					// titletype so that list knows its kind.
					if (mLogin_List.get(0).getLog_errortype().equals("1")) {
						if ("person".equals(mType)) {
							intent = new Intent(
									BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
									BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class);
						} else {
							intent = new Intent(
									BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
									BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class);
						}
						intent.putExtra("titletype",mType);
						startActivity(intent);
						finish();

					}
					break;
				case -1:
					toast(getApplicationContext(),
							getString(R.string.toast_message_submit_error));
					break;
				case -2:
					// No break, so this falls into default, which only breaks.
					toast(getApplicationContext(),
							getString(R.string.yishi_zuixin_shuju));
				default:
					break;
				}
			}
		};

	}

	// 页面的控件的加载
	private void initViews() {
		mWorktype = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_gongzhong);
		mCount = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_count);
		mTime = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_time);
		mPay = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_pay);
		mAddress = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_address);
		mMobile = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_mobile);
		// The phone number is hidden whatever the record holds.
		mMobile.setVisibility(View.GONE);
		mContent = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_context);
		mName = (TextView) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_name);
		mPhoto = (ImageView) findViewById(R.id.youohuo_main_setting_yonggong_daiqueren_content_imageview);
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		if ("person".equals(mType)) {
			mTitleText.setText("用工待确认记录详情");
		} else {
			mTitleText.setText("抢活待确认记录详情");
		}

		openMusic = (RelativeLayout) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_openmusicLayout);
		// An empty URL hides the audio row and leaves it without a click listener.
		if (personEdu.getUrl().equals("")) {
			openMusic.setVisibility(View.GONE);
		} else {
			openMusic.setOnClickListener(new myOnclick());
		}

		mName.setText(personEdu.getName());
		mAddress.setText("地址：" + personEdu.getAddress());
		mWorktype.setText(personEdu.getWorktype());
		mTime.setText("时间：" + personEdu.getEdittime());
		mContent.setText("内容：" + personEdu.getContent());
		if (personEdu.getSex().equals("女")) {
			mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		} else {
			mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}

		// Only "huo" shows head count and pay; every other type hides both.
		if ("huo".equals(mType)) {
			mCount.setText("人数：" + personEdu.getNumber());
			mPay.setText("工资：" + personEdu.getPay());
		} else {
			mCount.setVisibility(View.GONE);
			mPay.setVisibility(View.GONE);
		}

		mJie = (Button) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_jieshou);
		mJu = (Button) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_jujue);
		mpb = (ProgressBar) findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_progress);
		mpb.setProgress(0);
		// One listener class serves every button and dispatches on the view id.
		mJie.setOnClickListener(new myOnclick());
		mJu.setOnClickListener(new myOnclick());
		mBack.setOnClickListener(new myOnclick());
	}

	private void showDoalogAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(
				BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this)
				.create();
		dlg.show();
		// The custom layout is set on the window after show(), replacing the default alert body.
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,show_dialog.xml文件中定义view内容
		window.setContentView(R.layout.show_dialog);
		window.setGravity(Gravity.CENTER);
		TextView content_title = (TextView) window
				.findViewById(R.id.show_dialog_content_title);
		content_title.setText("提示");
		TextView titleContent = (TextView) window
				.findViewById(R.id.show_dialog_content_text);
		// With any index other than 1 or 2 the layout's own text stays.
		if (index == 1) {
			titleContent.setText("您确定要接受记录么？");
		} else if (index == 2) {
			titleContent.setText("您确定要拒绝么？");
		}

		Button ok = (Button) window.findViewById(R.id.show_diolog_ok);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有网络时提交确认结果
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					showDialog(
							BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
							getString(R.string.progress_dialog_submit));
					getsure();
				} else {
					toast(BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
							getString(R.string.toast_message_network_error));
				}
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.show_diolog_clean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				if ("person".equals(mType)) {
					intent = new Intent(
							BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
							BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class);
				} else {
					intent = new Intent(
							BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.this,
							BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class);
				}
				intent.putExtra("titletype",mType);
				startActivity(intent);
				finish();
				break;
			case R.id.bradavio_main_setting_yonggong_daiqueren_openmusicLayout:
				if (player == null) { // 只用一个播放器：播放中再点不另起一个
					player = new Player(mpb);
				}
				
				// open_boo is false while a playback thread runs, so a tap during play starts no
				// second thread.
				if (open_boo) {
					openMusic();
				}
				break;
			case R.id.bradavio_main_setting_yonggong_daiqueren_content_jieshou:
				index = 1;
				showDoalogAlert();
				break;
			case R.id.bradavio_main_setting_yonggong_daiqueren_content_jujue:
				index = 2;
				showDoalogAlert();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 接受拒绝按钮网络连接
	 */
	public void getsure() {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// The user name is appended unencoded, while the password is URL-encoded as
					// UTF-8.
					String urlPath = "http://bradavio.example/member.php?m=necfirm&a=updateStatus&os=1&mobile="
							+ User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

					Map<String, String> params = new HashMap<String, String>();
					params.put("o_id", personEdu.getO_id());
					// o_status mirrors index, so accept sends "1" and reject sends "2".
					if (index == 1) {
						params.put("o_status", "1");
					} else if (index == 2) {
						params.put("o_status", "2");
					}
					WeiPin_DownloadFile downloadFile = new WeiPin_DownloadFile();
					String jsonStr = downloadFile.submitPostData(params,
							"utf-8", urlPath);
					Log.e("jsonStr", "jsonStr" + jsonStr);

					// A "0" body is reported as -2; a null body throws here and is reported as -1
					// by the catch.
					if (jsonStr.equals("0")) {
						message.what = -2;
						mHandler.sendMessage(message);
					} else {
						// 解析Json格式数据并将其实体化
						JSONArray jsonarray = new JSONArray(jsonStr);
						// mLogin_List is assigned on this worker thread before sendMessage, so the
						// handler reads the new list.
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
						message.what = 1;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					message.what = -1;
					mHandler.sendMessage(message);
				}
			}

		}.start();
	}

	/**
	 * 开启音频
	 * 
	 */

	public void openMusic() {

		new Thread() {
			public void run() {
				// The flag is cleared inside the thread, so repeated taps are only blocked once
				// this line has run.
				open_boo = false;
				player.playUrl(personEdu.getUrl());
				// The position is polled about once a second; the loop ends when num reaches 100
				// or equals exactly 99, and only the 99 case sets open_boo back to true.
				while (num < 100) {

					num = player.getPos();
					Log.e("info", "num--->" + num);

					try {
						sleep(1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					if (num == 99) {
						open_boo = true;
						break;
					}

				}

			};

		}.start();

	}

	/**
	 * Last position read by the playback thread; it starts at 0 and is shared across plays.
	 */
	int num = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pause and progress reset happen only while a playback thread is marked running; release
		// happens whenever a player was ever created.
		if (!open_boo) {
			player.pause();
			mpb.setProgress(0);
		}
		if (player != null) {
			player.mediaPlayer.release();
		}

	}
}
