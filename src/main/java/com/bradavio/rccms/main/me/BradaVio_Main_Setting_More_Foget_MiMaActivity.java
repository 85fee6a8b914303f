/*
 * Runs a password-recovery screen driven by a phone number and a verification code. Each of the
 * two buttons checks the input, shows a progress dialog and starts a worker thread. That thread
 * posts form fields to the server, parses the JSON array reply into Login_Bean lists and sends a
 * Message to the handler on the UI thread. The handler closes the dialog and branches on msg.what:
 * -1 for any exception, 1 after a code request, 2 after a recovery submit. On a reply with code
 * "1" the handler stores the returned name and password in the "bradavio" preferences and in
 * User_Bean, then finishes the screen.
 */
package com.bradavio.rccms.main.me;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class BradaVio_Main_Setting_More_Foget_MiMaActivity extends MainActivity{

    /**
     * Assigned in onCreate after init() attaches the click listeners; the worker threads that use
     * it only start from clicks, which are dispatched after onCreate returns.
     */
    private Handler handler;
    private TextView mBack,  mTitleText;
    private EditText mEdit_mobile ,mEdit_yzm;
    private Button  mSubmit,mGetYzm;
    private ImageView mMobileClear, mYzmClear;
    private SharedPreferences userInfo;

    /**
     * mLogin_List has no initializer and stays null until a code request returns a non-empty
     * array, which is why case 1 null-checks it; mLogin_List_bean starts empty and is refilled by
     * logUpdata on every submit.
     */
    private ArrayList<Login_Bean> mLogin_List,mLogin_List_bean=new ArrayList<Login_Bean>(); //登陆信息对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bradavio_main_setting_more_foget_mima_layout);
        init();

        // Runs on the UI thread, so toasts and finish() are called here rather than in the worker
        // threads; each message first dismisses the dialog opened before the thread started.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                switch (msg.what) {
                    // Set by either worker thread on any exception, including a network failure or
                    // a reply that is not a JSON array.
                    case -1:
                        toast(getApplicationContext(),getString(R.string.toast_message_submit_error));
                        break;
                    // If the last reply was an empty array, mLogin_List was not replaced, so this
                    // shows the first message from an earlier reply, or nothing while it is still
                    // null.
                    case 1:
                        if (mLogin_List != null && mLogin_List.size()>0){
                            toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
                        }
                        break;
                    case 2:
                        // Empty when the reply array was empty or every element failed to parse,
                        // in which case nothing is shown.
                        if (mLogin_List_bean.size()>0){

                            //................判断登陆成功没有................
                            toast(getApplicationContext(), mLogin_List_bean.get(0).getLog_errormsg());
                            // logUpdata sets error type "1" only together with the returned mobile
                            // and password, so a "0" reply shows its message and leaves the screen
                            // open.
                            if (mLogin_List_bean.get(0).getLog_errortype().equals("1")){

                                //..........保存登陆信息全局变量.............................
                                Log.e("name", "name=" + mLogin_List_bean.get(0).getLog_sucess_name());
                                // Name and password go under the keys "name" and "pass", each
                                // written by its own commit(), which saves before returning.
                                userInfo=getSharedPreferences("bradavio", Context.MODE_PRIVATE);
                                userInfo.edit().putString("name",mLogin_List_bean.get(0).getLog_sucess_name()).commit();
                                userInfo.edit().putString("pass",mLogin_List_bean.get(0).getLog_sucess_psw()).commit();
                                //...................................................

                                //..........保存个人用户信息...
                                User_Bean.setUser_name(mLogin_List_bean.get(0).getLog_sucess_name());
                                User_Bean.setUser_psw(mLogin_List_bean.get(0).getLog_sucess_psw());
                                //.............................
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




    /**
     * Each clickable view gets its own myOnclick instance; they behave the same because onClick
     * dispatches on the view id.
     */
    private void init(){
        mBack=(TextView) findViewById(R.id.back_tv);
        mBack.setVisibility(View.VISIBLE);
        mTitleText=(TextView) findViewById(R.id.titleText_tv);
        mTitleText.setText("找回密码");

        mEdit_mobile = (EditText) findViewById(R.id.bradavio_main_setting_more_foget_mima_moile);
        mEdit_yzm = (EditText) findViewById(R.id.bradavio_main_setting_more_foget_mima_yzm);
        mSubmit =(Button) findViewById(R.id.bradavio_main_setting_more_foget_mima_submit);
        mGetYzm =(Button) findViewById(R.id.bradavio_main_setting_more_foget_mima_getyzm);

        mMobileClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_foget_mima_moile_clear);
        mYzmClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_foget_mima_yzm_clear);


        mSubmit.setOnClickListener(new myOnclick());
        mGetYzm.setOnClickListener(new myOnclick());

        mBack.setOnClickListener(new myOnclick());
        mMobileClear.setOnClickListener(new myOnclick());
        mYzmClear.setOnClickListener(new myOnclick());

        addListeners();

    }


    /**
     * Pairs each input field with its clear icon, which the clear-click cases below hide again
     * after emptying the field.
     */
    private void addListeners(){
        BradaVio_Tools.setETTextChangedListener(mEdit_mobile, mMobileClear);
        BradaVio_Tools.setETTextChangedListener(mEdit_yzm, mYzmClear);
    }

    /**
     * 点击事件
     */
    class myOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.back_tv:
                    finish();
                    break;


                case R.id.bradavio_main_setting_more_foget_mima_moile_clear:
                    mEdit_mobile.setText("");
                    // Hides the icon at once after the field is emptied.
                    mMobileClear.setVisibility(View.INVISIBLE);
                    break;

                // The checks run in order (blank, phone format, connectivity), and only when all
                // pass is the dialog shown and the thread started; for input "  " the trimmed text
                // is empty, so only the first toast appears.
                case R.id.bradavio_main_setting_more_foget_mima_getyzm:

                    // 非空 正则
                    if(mEdit_mobile.getText().toString().trim().equals("")) {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this, getString(R.string.toast_message_mobil_info));
                    } else if(!BradaVio_Tools.isMobileNO(mEdit_mobile.getText().toString())) {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this, getString(R.string.register_mobil_info));
                    }
                    else if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
                            showDialog(BradaVio_Main_Setting_More_Foget_MiMaActivity.this, getString(R.string.progress_dialog_submit));
                            sendYzm();
                    }else {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this, getString(R.string.toast_message_network_error));
                    }
                    break;

                case R.id.bradavio_main_setting_more_foget_mima_yzm_clear:
                    mEdit_yzm.setText("");
                    mYzmClear.setVisibility(View.INVISIBLE);
                    break;


                // The code is checked for blank before the phone format is checked, so a blank
                // code with a malformed number shows the code message, not the format message.
                case R.id.bradavio_main_setting_more_foget_mima_submit:

                    // 非空 正则
                    if(mEdit_mobile.getText().toString().trim().equals("")) {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this,
                                getString(R.string.toast_message_mobil_info));
                    } else if(mEdit_yzm.getText().toString().trim().equals("")){
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this,
                                getString(R.string.toast_message_yzm_info));
                    }else if(!BradaVio_Tools.isMobileNO(mEdit_mobile.getText().toString())) {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this,
                                getString(R.string.register_mobil_info));
                    }
                    else if(BradaVio_Tools.isConnectingToInternet(getApplicationContext())){
                        showDialog(BradaVio_Main_Setting_More_Foget_MiMaActivity.this,
                                getString(R.string.progress_dialog_submit));
                        save_regist();

                    }else {
                        toast(BradaVio_Main_Setting_More_Foget_MiMaActivity.this,
                                getString(R.string.toast_message_network_error));
                    }

                    break;
                default:
                    break;
                }

        }
    }

    //发验证码
    public void sendYzm() {
        // The phone text is read inside the worker thread, so the value at the time the thread
        // runs is what gets sent.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {

                    //请求的地址
                    String urlPath = "http://bradavio.example/getpassword.php?a=getVercode";
                    Log.e("info", "urlPath--->" + urlPath);

                    //配置请求的参数

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", mEdit_mobile.getText().toString());

                    //得到服务器的响应结果
                    WeiPin_DownloadFile getfile = new WeiPin_DownloadFile();
                    // The reply must parse as a JSON array; anything else throws and turns into
                    // message -1.
                    String result = getfile.submitPostData(params, "utf-8", urlPath);
                    Log.e("result", "result" + result);
                    JSONArray jsonarray = new JSONArray(result);
                    if (jsonarray.length() > 0) {
                        // The list is only replaced when the array has entries; an empty array
                        // keeps the previous list.
                        mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
                    }
                    // Set to 1 whatever the server's code says; the handler just shows the message
                    // from the first parsed entry.
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //提交找回密码
    public void save_regist() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {

                    //请求的地址
                    String urlPath = "http://bradavio.example/getpassword.php?a=getPassword";
                    Log.e("info", "urlPath--->" + urlPath);

                    //配置请求的参数

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", mEdit_mobile.getText().toString());
                    params.put("vercode", mEdit_yzm.getText().toString());
                    params.put("os", "1"); //安卓系统编号为1

                    //得到服务器的响应结果
                    WeiPin_DownloadFile getfile = new WeiPin_DownloadFile();
                    String result = getfile.submitPostData(params, "utf-8", urlPath);
                    JSONArray jsonarray = new JSONArray(result);
                    Log.e("jsonarray", "jsonarray length=" + jsonarray.length());
                    if (jsonarray.length() > 0) {
                        logUpdata(jsonarray);
                    }
                    // Sent as 2 even for an empty array; the handler then sees an empty list and
                    // shows nothing.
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

    //更新信息
    private void logUpdata(JSONArray jsonlist) {
        // Cleared first so the handler only sees entries from the latest reply; this runs on the
        // worker thread before the message is sent.
        mLogin_List_bean.clear();
        for (int i = 0; i < jsonlist.length(); i++) {
            Login_Bean logInfo = new Login_Bean();
            try {
                JSONObject object = jsonlist.getJSONObject(i);

                // An element missing "code", or a code-"1" element missing "msg", "mobile" or
                // "password", throws JSONException; the catch skips only that element and the loop
                // goes on. A code other than "0" or "1" still adds a bean with no fields set.
                // Example: [{"code":"1","msg":"ok","mobile":"m","password":"p"}] yields one bean
                // of type "1" carrying name "m" and password "p", so the handler saves them and
                // finishes.
                if(object.getString("code").toString().equals("0")){
                    logInfo.setLog_errortype(object.getString("code"));
                    logInfo.setLog_errormsg(object.getString("msg"));
                }
                else if(object.getString("code").toString().equals("1")){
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
