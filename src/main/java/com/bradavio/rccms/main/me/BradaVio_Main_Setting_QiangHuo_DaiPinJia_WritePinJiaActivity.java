/*
 * Shows one record passed in the launching intent and lets the user rate it and submit the rating
 * to a server. onCreate finds the views, fills them from the record and wires click handling, then
 * builds a Handler. The submit click checks connectivity and input, shows a progress dialog and
 * starts a worker thread. That thread posts the form, parses the reply into mResultList and
 * signals the Handler, which closes the dialog and reports back on the main thread. The rating
 * clicks and the dropdown choice set the state that the submission reads.
 */
package com.bradavio.rccms.main.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity extends MainActivity {
	private TextView mBack;//后退
	private TextView mTitleText;
	private TextView mHao;//好评
	private TextView mZhong;//中评
	private TextView mCha;//差评
	private TextView mWriteTiaoJiao;//提交，写评价
	
	private TextView mName;//姓名
	private ImageView mPhoto;//头像
	private TextView mSex;//性别
	private TextView mAge;//年龄
	private TextView mGongZhong;//工种
	private TextView mTime;
	private TextView mAddress;
	private TextView mNeiRong;//内容
	private RelativeLayout mOpneSound;//点击播放录音
	
	private TextView mXiaLaLan;//下拉栏
	private EditText mYiJian;//点击输入意见
	private AlertDialog.Builder mBuilder;
	/**
	 * Star counts sent as c_star: a good rating sends 5, medium sends 4 and bad sends 3.
	 */
	private static final String WUXING = "5";
	private static final String SIXING = "4";
	private static final String SANXING = "3";
	/**
	 * Starts at five, so submitting without tapping any rating button sends the good rating.
	 */
	private String c_star = WUXING;
	
	private JiLu_Bean bean;
	/**
	 * Written by the worker thread before it sends message 3. The Handler reads only index 0.
	 */
	private ArrayList<Login_Bean> mResultList;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bradavio_main_setting_qianghuo_daipinjia_writepinjia);
		// Views must be found first, because getDataFromIntent writes into them.
		initViews();
		getDataFromIntent();
		addListeners();
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message ends the request, so the progress dialog opened on submit is
				// closed before any branch runs.
				closeDialog();
				switch (msg.what) {
				case -1://网络请求没成功
					toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
					break;
				case 3:
					toast(getApplicationContext(), mResultList.get(0).getLog_errormsg()); 
					// The server's message is always shown. The screen closes only when the first
					// result's error type is "1".
					if("1".equals(mResultList.get(0).getLog_errortype())){
						finish();
					}
					break;
				}
			}
		};
	}

	private void getDataFromIntent() {
		try{
			// If the extra is missing, bean is null and the catch leaves the views blank. A later
			// submit then fails inside the worker and takes the -1 path.
			bean = (JiLu_Bean) getIntent().getSerializableExtra("userInfo");
			//头像
			if("男".equals(bean.getSex())){
				mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
			}else{
				mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
			}
			mName.setText(bean.getName());
			mSex.setText(bean.getSex());
			mAge.setText(bean.getM_age());
			mGongZhong.setText(bean.getWorktype());
			mTime.setText(bean.getR_addtime());
			mAddress.setText(bean.getAddress());
			mNeiRong.setText(bean.getContent());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each view gets its own MyListeners. They hold no state and dispatch by view id, so one
	 * shared instance would act the same.
	 */
	private void addListeners() {
		mBack.setOnClickListener(new MyListeners());
		mHao.setOnClickListener(new MyListeners());
		mZhong.setOnClickListener(new MyListeners());
		mCha.setOnClickListener(new MyListeners());
		mWriteTiaoJiao.setOnClickListener(new MyListeners());
		mOpneSound.setOnClickListener(new MyListeners());
		mXiaLaLan.setOnClickListener(new MyListeners());
	}

	private void initViews() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("写评价");
		mHao = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_hao_tv);
		mZhong = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv);
		mCha = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_cha_tv);
		mWriteTiaoJiao = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv);
		mName = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_name);
		mPhoto = (ImageView) findViewById(R.id.youohuo_main_setting_qianghuo_writepinjia_imageview);
		mSex = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_sex);
		mAge = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_age);
		mGongZhong = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhaopingongzhong);
		mTime = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_time);
		mAddress = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_address);
		mNeiRong = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_context);
		mOpneSound = (RelativeLayout) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_openmusic_relayout);
		mXiaLaLan = (TextView) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv);
		mYiJian = (EditText) findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_shuruyijian_et);
		setXiaLaLan();
	}
	
	/**
	 * The dialog is built once here and reused by the dropdown click. Picking an item only
	 * replaces the dropdown text, which checkData and sendDataToService later read.
	 */
	private void setXiaLaLan() {
		final String[] strItems = getResources().getStringArray(R.array.bradavio_main_setting_qianghuo_writerpinjia);
		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("选择评价")
		.setItems(strItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mXiaLaLan.setText(strItems[which]);
			}
		});
	}
	
	class MyListeners implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_openmusic_relayout://播放录音
				toast(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, "播放声音");
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_hao_tv://给予好评
				toast(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, "给了好评");
				// The chosen button takes the white-on-fill style, and the other two take the
				// reverse pair of the same colors. The three rating cases differ only in which
				// button is chosen and in the c_star they set.
				mHao.setBackgroundColor(0xFF03B38C);
				mHao.setTextColor(0xFFFFFFFF);
				mZhong.setBackgroundColor(0xFFCAE9DE);
				mZhong.setTextColor(0xFF03B38C);
				mCha.setBackgroundColor(0xFFCAE9DE);
				mCha.setTextColor(0xFF03B38C);
				c_star = WUXING;
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv://给予中评
				toast(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, "给了中评");
				mHao.setBackgroundColor(0xFFCAE9DE);
				mHao.setTextColor(0xFF03B38C);
				mZhong.setBackgroundColor(0xFF03B38C);
				mZhong.setTextColor(0xFFFFFFFF);
				mCha.setBackgroundColor(0xFFCAE9DE);
				mCha.setTextColor(0xFF03B38C);
				c_star = SIXING;
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_cha_tv://给予差评
				toast(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, "给了差评");
				mHao.setBackgroundColor(0xFFCAE9DE);
				mHao.setTextColor(0xFF03B38C);
				mZhong.setBackgroundColor(0xFFCAE9DE);
				mZhong.setTextColor(0xFF03B38C);
				mCha.setBackgroundColor(0xFF03B38C);
				mCha.setTextColor(0xFFFFFFFF);
				c_star = SANXING;
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv://点选
				mBuilder.show();
				break;
			case R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv://提交写评价
				// Offline, nothing is checked or sent, and only a toast is shown.
				if(BradaVio_Tools.isConnectingToInternet(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this)){//网络连接可用
					if(checkData()){
						// The dialog opens before the thread starts, so it is up before any
						// Handler message can close it.
						showDialog(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, getString(R.string.bradavio_public_key));
						sendDataToService();
					}
				}else{
					toast(BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.this, getString(R.string.toast_message_network_error));
				}
				break;
			}
		}
	}

	/**
	 * Fails only when the dropdown still shows its placeholder text and the typed opinion is blank
	 * after trimming. A chosen item with no text passes, and typed text with the placeholder still
	 * showing also passes.
	 */
	public boolean checkData() {
		boolean flag = true;
		if(getString(R.string.bradavio_main_setting_writepinjia).equals(mXiaLaLan.getText().toString().trim())){
			if("".equals(mYiJian.getText().toString().trim())){
				toast(this, "请选择评价或输入评价……");
				flag = false;
			}
		} 
		return flag;
	}

	public void sendDataToService() {
		new Thread(){
			@Override
			public void run() {
				try {
					String c_omid = bean.getO_omid();
					String c_orid = bean.getOrid();
					// The typed text and the chosen item are joined with no separator. Typed "ok"
					// plus item "X" gives "okX". While the placeholder is showing it adds nothing.
					String c_content = mYiJian.getText().toString().trim() + (getString(R.string.bradavio_main_setting_writepinjia).equals(mXiaLaLan.getText().toString().trim()) ? "" : mXiaLaLan.getText().toString().trim());
					
					Log.i("info", "xxx--->" + c_omid + ":" + c_orid + ":" + c_content + ":" + c_star);
					
					String urlBase = "http://app.example/member.php?m=evaluate&a=evasavp&os=1";
					// Credentials go in the query string, with only the password URL-encoded. The
					// review fields go in the POST body through params.
					String urlPath = urlBase + "&mobile="
							+ User_Bean.getUser_name() + "&password="
							+ URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
					Map<String, String> params = new HashMap<String, String>();
					params.put("c_omid", c_omid);
					params.put("c_orid", c_orid);
					params.put("c_star", c_star);
					params.put("c_content", c_content);
					// 日志中不输出账号和密码
					Log.i("info", "path--->" + urlBase);
					String more = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
					Log.i("info", "more--->" + more);
					
					// A reply of "0" means no data. Any other reply is parsed as a JSON array, and
					// a parse failure lands in the catch below.
					if(!"0".equals(more)){//有数据返回
						mResultList = BradaVio_Tools.person_basicUpdata(new JSONArray(more));
						mHandler.sendEmptyMessage(3);
					}else{//没有数据返回
						mHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Any failure, including a null bean or bad JSON, still sends -1, so the
					// progress dialog is always closed.
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
}
