/*
 * Lets the signed-in user change their password. Three text fields with clear icons are checked on
 * the main thread. A worker thread then posts the old and new values and hands the outcome back
 * through handler: it fills mLogin_List_bean and sends code 1 when a reply is parsed, or -1 when
 * anything throws. The handler closes the progress dialog and shows the server message. When the
 * first record's error type is "1", it wipes the saved credentials and opens the login screen.
 * handler is built at the end of onCreate, before any click can be handled, so it exists whenever
 * save_regist runs.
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

import com.bradavio.rccms.LoginActivity;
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

public class BradaVio_Main_Setting_More_MiMaActivity extends MainActivity {
	private TextView mBack;
	private TextView mTitleText;
	private EditText mOldPsw;
	private EditText mNewPsw;
	private EditText mNewsPsw;
	private Button mSumbit;
	private ImageView mOldPswClear;
	private ImageView mNewPswClear;
	private ImageView mNewsPswClear;	
	private SharedPreferences userInfo;
	/**
	 * Parsed server reply, written by the worker thread in save_regist and read in handler only
	 * after message 1 arrives.
	 */
	private ArrayList<Login_Bean> mLogin_List_bean;
	private Handler handler;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_more_mima_layout);
		init();
		
		// Created on the main thread without a looper argument, so it runs there and may touch
		// views; closeDialog comes first so the dialog opened before save_regist is dismissed on
		// every outcome.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case 1:
					// An empty reply array leaves the list from an earlier submit in place, and a
					// null list shows nothing.
					if (mLogin_List_bean != null && mLogin_List_bean.size()>0) {
						toast(getApplicationContext(), mLogin_List_bean.get(0).getLog_errormsg());
						// Only error type "1" ends the session: stored name and pass are blanked
						// in the "bradavio" preferences and in User_Bean, then the login screen
						// opens and this screen finishes so Back does not return here.
						if (mLogin_List_bean.get(0).getLog_errortype().equals("1")) {
							userInfo = getSharedPreferences("bradavio", Context.MODE_PRIVATE);
							userInfo.edit().putString("name","").commit();
							userInfo.edit().putString("pass","").commit();	
							
							User_Bean.setUser_name("");
							User_Bean.setUser_psw("");
							Intent mIntent = new Intent(BradaVio_Main_Setting_More_MiMaActivity.this, LoginActivity.class);
							startActivity(mIntent);
							finish();
						}
					}
					break;
				// -1 means save_regist threw, for example on a network failure or a reply that is
				// not a JSON array.
				case -1:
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
		mTitleText.setText("密码管理");
		
		mOldPsw = (EditText) findViewById(R.id.bradavio_main_setting_more_mima_oldmima); 
		mNewPsw = (EditText) findViewById(R.id.bradavio_main_setting_more_mima_newmima); 
		mNewsPsw = (EditText) findViewById(R.id.bradavio_main_setting_more_mima_secondmima); 
		mSumbit = (Button) findViewById(R.id.bradavio_main_setting_more_mima_sumbit);
		
		mOldPswClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_mima_oldmima_clear); 
		mNewPswClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_mima_newmima_clear); 
		mNewsPswClear = (ImageView) findViewById(R.id.bradavio_main_setting_more_mima_secondmima_clear); 
		
		// Each view gets its own listener instance; they share no state, and onClick dispatches on
		// the view id.
		mSumbit.setOnClickListener(new myOnclick());
		mBack.setOnClickListener(new myOnclick());
		mOldPswClear.setOnClickListener(new myOnclick());
		mNewPswClear.setOnClickListener(new myOnclick());
		mNewsPswClear.setOnClickListener(new myOnclick());
	
		// Hooks each field to its clear icon through BradaVio_Tools; the clear cases in onClick
		// empty the field and hide the icon again.
		addListeners();

	}
	
	private void addListeners() {
		BradaVio_Tools.setETTextChangedListener(mOldPsw, mOldPswClear);
		BradaVio_Tools.setETTextChangedListener(mNewPsw, mNewPswClear);
		BradaVio_Tools.setETTextChangedListener(mNewsPsw, mNewsPswClear);
	}

	class myOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.bradavio_main_setting_more_mima_oldmima_clear:
				mOldPsw.setText("");
				// INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
				// shift.
				mOldPswClear.setVisibility(View.INVISIBLE);
				break;
			case R.id.bradavio_main_setting_more_mima_newmima_clear:
				mNewPsw.setText("");
				mNewPswClear.setVisibility(View.INVISIBLE);					
				break;
			case R.id.bradavio_main_setting_more_mima_secondmima_clear:
				mNewsPsw.setText("");
				mNewsPswClear.setVisibility(View.INVISIBLE);					
				break;
			// Rules run in a fixed order and the first failure shows its toast and breaks, so one
			// problem is reported per tap: old non-blank and at least 6 characters, new likewise,
			// new differs from old, confirmation non-blank and at least 6, confirmation equals
			// new.
			case R.id.bradavio_main_setting_more_mima_sumbit:
				if (mOldPsw.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this,getString(R.string.toast_message_psw_info));
					break;
				}
				// Length counts untrimmed text, so two spaces plus four letters has length 6 and
				// passes, while the blank check above trims.
				if (mOldPsw.getText().toString().length() < 6) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_mima_too_short_info));
					break;
				}
				if (mNewPsw.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this,getString(R.string.toast_message_psw_info));
					break;
				}
				if (mNewPsw.getText().toString().length() < 6) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_mima_too_short_info));
					break;
				}
				
				// Compared after trimming: old "abc123" and new "abc123 " count as the same and
				// are rejected.
				if (mOldPsw.getText().toString().trim().equals(mNewPsw.getText().toString().trim())) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_old_new_chongfu_info));
					break;
				}
				
				if (mNewsPsw.getText().toString().trim().equals("")) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this,getString(R.string.toast_message_psw_info));
					break;
				}
				if (mNewsPsw.getText().toString().length() < 6) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_mima_too_short_info));
					break;
				}
				// Exact comparison without trim: "abc123" and "abc123 " differ here and trigger
				// the mismatch toast.
				if (!mNewPsw.getText().toString().equals(mNewsPsw.getText().toString())) {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_between_psw_info));
					break;
				}
				
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
					// The dialog is shown before the thread starts; handler closes it whatever the
					// result.
					showDialog(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.progress_dialog_submit));
					save_regist();	
				}else {
					toast(BradaVio_Main_Setting_More_MiMaActivity.this, getString(R.string.toast_message_network_error));
				}
				
				break;
			default:
				break;
			}
			
		}
		
	}
	
    /**
     * Sends the change request off the main thread and always ends by posting one message to
     * handler.
     */
    public void save_regist() {
    new Thread() {
        public void run() {
                Message msg = new Message();
                try {   
            // Account name and stored password go in the query string, the password URL-encoded as
            // UTF-8; the old and new values travel as POST fields.
            String urlPath = "http://shop.example/member.php"+"?m=changepwd&a=change&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("oldpwd", mOldPsw.getText().toString());
                        params.put("newpwd", mNewPsw.getText().toString());
                        params.put("os", "1");
                        WeiPin_DownloadFile mDownLoadfile=new WeiPin_DownloadFile();
                        String json=mDownLoadfile.submitPostData(params, "utf-8", urlPath);
                      
                JSONArray jsonarray = new JSONArray(json);
                Log.e("jsonarray", "jsonarray="+jsonarray.toString());
                // Only a non-empty array replaces mLogin_List_bean; an empty one still reports
                // code 1.
                if(jsonarray.length()>0){		
					mLogin_List_bean = BradaVio_Tools.person_basicUpdata(jsonarray);
					    
				}
                msg.what = 1;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e","e="+e.toString() );
            msg.what = -1;
         
        }
    // Sent outside the try so exactly one message reaches handler per call.
    handler.sendMessage(msg);
        };
        }.start();
    }
    
}
