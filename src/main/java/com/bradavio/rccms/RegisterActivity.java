/*
 * Runs the registration screen. It checks the mobile, code and password fields, then sends each
 * request on a new worker thread through WeiPin_DownloadFile and parses the JSON array it gets
 * back. The worker stores its results in a field list and sends a message to a main-thread
 * Handler, which reads that list. The handler shows the server message. When registration reports
 * errortype "1", it stores the name and password, fills User_Bean, opens Person_BasicActivity and
 * finishes. The two request paths share nothing but the handler: verification-code results go to
 * mLogin_List and registration results to mLogin_List_bean.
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
import android.widget.TextView;

import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MainActivity {
    private Button mSubmit_btn;
    private Button mGetyzm_btn;
    private EditText mEdit_mobil;
    private EditText mEdit_getyzm;
    private EditText mEdit_psw;
    private TextView mTitleText;
    private TextView mTitleMore;
    
    private LinearLayout mDuiGou;
    private LinearLayout mLogin;
    private TextView mBack;
    private ImageView mDui;
    private Handler handler;
    /**
     * Written by logUpdata on the registration worker thread and read by handler case 2 after the
     * message arrives. Only element 0 is ever consulted.
     */
    private ArrayList<Login_Bean> mLogin_List_bean = new ArrayList<Login_Bean>();
    
    private LinearLayout mLinear_regist;
    /**
     * Assigned in sendYzm from BradaVio_Tools.person_basicUpdata, but only when the response array
     * is non-empty; handler case 1 toasts the message of element 0.
     */
    private ArrayList<Login_Bean> mLogin_List = new ArrayList<Login_Bean>();
    
    /**自动登录信息保存*/
    private SharedPreferences userInfo;
    
    //删除按钮
    private ImageView mYzmClear;
     private ImageView mGetPswClear;
     private ImageView mMobilClear;
    
    //是否选中对勾
    private boolean isDui = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        init();
        // The handler is created on the main thread, so handleMessage runs there and may touch
        // views. Workers only set msg.what: -1 when anything threw, 1 after the code request, 2
        // after registration.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Runs first for every message, failures included, so the dialog opened by
                // showDialog before each request is always closed.
                closeDialog();
                switch (msg.what) {
                case -1:
                    //提交失败
                    toast(getApplicationContext(),
                            getString(R.string.toast_message_submit_error));
                    break;
                case 1:
                    //验证码信息
                    if (mLogin_List.size() > 0) {
                        toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
                    }
                    break;
                case 2:
                    //注册信息
                    if (mLogin_List_bean.size()>0) {
                        toast(getApplicationContext(), mLogin_List_bean.get(0).getLog_errormsg());
                        // Success is errortype "1", copied from the response's code field by
                        // logUpdata. For code "0" only the message is set, so the user stays on
                        // this screen.
                        if (mLogin_List_bean.get(0).getLog_errortype().equals("1")) {
                        	 Log.e("name", "name="+mLogin_List_bean.get(0).getLog_sucess_name());
                        	// The name and password are saved under "name" and "pass" in the
                        	// private "bradavio" preferences, each with its own commit. They are
                        	// also passed to User_Bean's static setters. The screen then finishes,
                        	// so Back does not return here.
                        	userInfo =  getSharedPreferences("bradavio", MODE_PRIVATE);
                        	userInfo.edit().putString("name", mLogin_List_bean.get(0).getLog_sucess_name()).commit();
        					userInfo.edit().putString("pass", mLogin_List_bean.get(0).getLog_sucess_psw()).commit();
        					User_Bean.setUser_name(mLogin_List_bean.get(0).getLog_sucess_name());
        					User_Bean.setUser_psw(mLogin_List_bean.get(0).getLog_sucess_psw());
                        	Intent intent = new Intent(RegisterActivity.this,Person_BasicActivity.class);
                			startActivity(intent);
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

    private void init(){
        
      //初始化控件
        mSubmit_btn = (Button) findViewById(R.id.bradavio_register_smbmit_btn);
        mGetyzm_btn = (Button)findViewById(R.id.bradavio_register_getyzm);
        mEdit_mobil = (EditText)findViewById(R.id.bradavio_edit_mobil);
        mEdit_getyzm = (EditText)findViewById(R.id.bradavio_register_yzm);
        mEdit_psw = (EditText)findViewById(R.id.bradavio_register_edittext_getpsw);
        mTitleText = (TextView)findViewById(R.id.titleText_tv);
        mTitleText.setText("免费注册");
        mBack = (TextView)findViewById(R.id.back_tv);
        
        mDuiGou = (LinearLayout)findViewById(R.id.bradavio_register_duigou_relayout);
        mDui = (ImageView)findViewById(R.id.bradavio_register_duigou_img);
        mLogin = (LinearLayout)findViewById(R.id.bradavio_register_login);
        
        //删除
        mYzmClear = (ImageView)findViewById(R.id.bradavio_register_yzm_clear);
        mGetPswClear = (ImageView)findViewById(R.id.bradavio_register_edittext_getpsw_clear);
        mMobilClear = (ImageView)findViewById(R.id.bradavio_edit_mobil_clear);
        
        
        //隐藏键盘
        mLinear_regist = (LinearLayout)findViewById(R.id.register_liner);
        // Each view gets its own listener instance, but all of them share the one switch on view
        // id in onClick.
        mSubmit_btn.setOnClickListener(new myOnClickListener());
        mGetyzm_btn.setOnClickListener(new myOnClickListener());
        mLinear_regist.setOnClickListener(new myOnClickListener());
        mDuiGou.setOnClickListener(new myOnClickListener());
        mLogin.setOnClickListener(new myOnClickListener());
        mYzmClear.setOnClickListener(new myOnClickListener());
        mGetPswClear.setOnClickListener(new myOnClickListener());
        mMobilClear.setOnClickListener(new myOnClickListener());
         mBack.setOnClickListener(new myOnClickListener());
         
         addListeners();
        
    }
    
    //edittext监听
    private void addListeners(){
    	// Each call pairs an EditText with the clear icon that the matching onClick case resets
    	// along with the text.
    	BradaVio_Tools.setETTextChangedListener(mEdit_getyzm, mYzmClear);
    	BradaVio_Tools.setETTextChangedListener(mEdit_psw, mGetPswClear);
    	BradaVio_Tools.setETTextChangedListener(mEdit_mobil, mMobilClear);
    }
    
    //注册
    public void save_regist(){
        // The field text is read on the worker thread at send time. It is posted with the keys
        // mobile, password, vercode and a fixed os of "1", using utf-8.
        new Thread(){
            public void run(){
                 Message msg = new Message();
                 try {
                     String urlPath = "http://www.service.example/register.php?a=register";
                     Log.e("info", "urlPath--->" + urlPath);
                     Map<String, String> params = new HashMap<String, String>();
                     params.put("mobile", mEdit_mobil.getText().toString());
                     params.put("password", mEdit_psw.getText().toString());
                     params.put("vercode", mEdit_getyzm.getText().toString());
                     params.put("os", "1");
                     String result = new WeiPin_DownloadFile()
                             .submitPostData(params, "utf-8", urlPath);
                     // The body must parse as a JSON array; any other text throws, and the message
                     // goes out with what -1.
                     JSONArray jsonarray = new JSONArray(result);
                     Log.e("jsonarray", "jsonarray.length=" + jsonarray.length());
                     if (jsonarray.length() > 0) {
                         logUpdata(jsonarray);
                     }
                     // This is set to 2 even for an empty array. In that case logUpdata is not
                     // called, and the handler reads whatever mLogin_List_bean already holds.
                     msg.what = 2;
                 } catch (Exception e) {
                 	e.printStackTrace();
                 	Log.e("e", "e="+e.toString());
                 	msg.what = -1;
                 }
                 // This is reached from both branches, so exactly one message is sent per request.
                 handler.sendMessage(msg);
            }
        }.start();
    }
    //获取验证码
    public void sendYzm(){
        new Thread(){
            public void run(){
                 Message msg = new Message();
                 try {
                     // Only the mobile number is posted here, and parsing of the result is left to
                     // BradaVio_Tools.person_basicUpdata.
                     String urlPath = "http://www.service.example/register.php?a=getVercode&";
                     Log.e("info", "urlPath--->" + urlPath);
                     Map<String, String> params = new HashMap<String, String>();
                     params.put("mobile", mEdit_mobil.getText().toString());
                     String result = new WeiPin_DownloadFile()
                             .submitPostData(params, "utf-8", urlPath);
                     Log.e("result", "result"+result);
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
    //解析注册结果
    private void logUpdata(JSONArray jsonlist) {
        // Clearing first makes each response replace the previous one. Each array element adds one
        // bean. Code "0" sets type and message. Code "1" also sets mobile and password as the
        // success name and password. Any other code adds an empty bean. For example,
        // [{"code":"1","msg":"ok","mobile":"m","password":"p"}] gives one bean of type "1", which
        // takes the handler's success path. An element that is not an object, or lacks a key it
        // reads, throws and adds no bean.
        mLogin_List_bean.clear();

        for (int i = 0; i < jsonlist.length(); i++) {
            Login_Bean logInfo = new Login_Bean();
            JSONObject object;
            try {
                object = jsonlist.getJSONObject(i);
                if (object.getString("code").toString().equals("0")) {
                                logInfo.setLog_errortype(object
                                        .getString("code"));
                                logInfo.setLog_errormsg(object
                                        .getString("msg"));
                            } else if (object.getString("code").toString()
                                    .equals("1")) {
                                logInfo.setLog_errortype(object
                                        .getString("code"));
                                logInfo.setLog_errormsg(object
                                        .getString("msg"));
                                logInfo.setLog_sucess_name(object
                                        .getString("mobile"));
                                logInfo.setLog_sucess_psw(object
                                        .getString("password"));

                            }
                mLogin_List_bean.add(logInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles every view wired in init, keyed by view id; ids not listed fall to default and do
     * nothing.
     */
    class myOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bradavio_register_smbmit_btn:
            	
                //注册
            	if (mEdit_mobil.getText().toString().trim().equals("")) {
                   	toast(RegisterActivity.this, getString(R.string.toast_message_mobil_info));
                   }else if (mEdit_getyzm.getText().toString().trim().equals("")) {
                   	toast(RegisterActivity.this, getString(R.string.toast_message_yzm_info));
                   }else if (mEdit_psw.getText().toString().trim().equals("")) {
                   	toast(RegisterActivity.this, getString(R.string.toast_message_psw_info));
                   }else if(!BradaVio_Tools.isMobileNO(mEdit_mobil.getText().toString())){
                	   toast(RegisterActivity.this, getString(R.string.register_mobil_info));
                   }else if (mEdit_psw.getText().toString().length()<6){
                	toast(RegisterActivity.this, getString(R.string.register_edittext_psw));
                   } else {
                	   if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
						showDialog(RegisterActivity.this,getString(R.string.progress_dialog_submit));
						save_regist();
					} else {
						toast(RegisterActivity.this, getString(R.string.toast_message_network_error));
					}
                }
                break;
            case R.id.bradavio_register_getyzm://获取验证码
            	// Runs the same two mobile checks as registration; the code and password fields
            	// are not needed to request a code.
            	if (mEdit_mobil.getText().toString().trim().equals("")) {
                   	toast(RegisterActivity.this, getString(R.string.toast_message_mobil_info));
            	}else if(!BradaVio_Tools.isMobileNO(mEdit_mobil.getText().toString())){
             	   toast(RegisterActivity.this, getString(R.string.register_mobil_info));
                }else {
                	 if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
    					showDialog(RegisterActivity.this,getString(R.string.progress_dialog_submit));
    					sendYzm();
    				} else {
    					toast(RegisterActivity.this, getString(R.string.toast_message_network_error));
    				}
				}
            	break;
            case R.id.register_liner://隐藏键盘
                BradaVio_Tools.inputFromW(RegisterActivity.this);
                break;
            case R.id.bradavio_register_duigou_relayout:
                isDui = !isDui;
                if (isDui) {
                    mDui.setVisibility(View.VISIBLE);
                }else {
                    mDui.setVisibility(View.GONE);
                }
                break;
            // Both the login link and back only finish, returning to whatever started this screen.
            case R.id.bradavio_register_login://登录
                finish();
                break;
            case R.id.back_tv:
            	finish();
            	break;
            // Each clear case empties its field and hides its icon together.
            case R.id.bradavio_register_yzm_clear:
            	mEdit_getyzm.setText("");
            	mYzmClear.setVisibility(View.INVISIBLE);
            	break;
            case R.id.bradavio_register_edittext_getpsw_clear:
            	mEdit_psw.setText("");
            	mGetPswClear.setVisibility(View.INVISIBLE);
            	break;
            case R.id.bradavio_edit_mobil_clear:
            	mEdit_mobil.setText("");
            	mMobilClear.setVisibility(View.INVISIBLE);
            	break;

            default:
                break;
            }
        }
        
    }
}
