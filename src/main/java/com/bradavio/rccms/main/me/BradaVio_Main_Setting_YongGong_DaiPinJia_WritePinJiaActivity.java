/*
 * Shows a record passed in through the intent, lets the user pick one of three rating levels plus
 * a preset phrase or free text, and posts the rating to a server on a worker thread. onCreate runs
 * initViews, then getDataFromIntent, then addListeners, so the views exist before the record's
 * fields are written into them. A tap on submit checks the network and the input, opens a progress
 * dialog and calls sendDataToService. That thread stores the parsed reply in mResultList and
 * signals mHandler, which closes the dialog and shows a toast on the UI thread.
 */
package com.bradavio.rccms.main.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

/**
 * 优活用工------写评价
 */
public class BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity extends MainActivity
{
    
    private TextView mHao, mZhong, mCha, mWriteTiaoJiao, mBack, mTitleText, mXiaLaLan;
    private ImageView mPhoto;
    private TextView mName, mSex, mAge, mGongZhong, mTime, mAddress, mNeiRong;
    private RelativeLayout mOpneSound;
    private EditText mYiJian;
    private AlertDialog.Builder mBuilder;
    private Handler mHandler;
    /**
     * Rating value sent as c_star; starts at "5", so a submit with no rating button tapped sends
     * the top level, and only the three rating buttons change it.
     */
    private String c_star = WUXING;
    
    /**
     * Written by the worker thread just before it sends message 3; the handler then reads its
     * first element.
     */
    private ArrayList<Login_Bean> mResultList;
    
    /**
     * Rating codes sent to the server: 5 for the good button, 4 for the middle one, 3 for the bad
     * one.
     */
    private static final String WUXING = "5";
    private static final String SIXING = "4";
    private static final String SANXING = "3";
    /**
     * Record from the intent; it fills the labels and supplies the omid and orid fields of the
     * submission.
     */
    private JiLu_Bean bean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bradavio_main_setting_qianghuo_daipinjia_writepinjia);
        
        // initViews must come first because getDataFromIntent writes into the views it looks up.
        initViews();
        getDataFromIntent();
        addListeners();
        
        // Created on the main thread, so handleMessage runs there and can touch views and dialogs
        // even though the messages come from the worker thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                
                // Closes the progress dialog opened before sendDataToService, whatever the
                // outcome.
                closeDialog();
                switch(msg.what)
                {
                    // Sent from the worker's catch block: a failed request, encoding or JSON parse
                    // lands here.
                    case -1:
                    {
                        toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
                        break;
                    }
                    // Sent when the server answers with the literal string "0".
                    case -2:
                    {
                        toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
                        break;
                    }
                    // Shows the server's own message; the screen closes only when the first
                    // entry's error type is "1", otherwise it stays open so the user can submit
                    // again.
                    case 3:
                    {
                        toast(getApplicationContext(), mResultList.get(0).getLog_errormsg());
                        if("1".equals(mResultList.get(0).getLog_errortype()))
                        {
                            finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        
    }
    
    /**
     * 从意图中获取显示数据
     */
    @SuppressWarnings("static-access")
    private void getDataFromIntent()
    {
        try
        {
            // If the extra is absent, bean is null, the next line throws, and the catch leaves the
            // labels at their layout defaults; a later submit then fails inside the thread and
            // ends as message -1.
            bean = (JiLu_Bean)this.getIntent().getSerializableExtra("userInfo");
            // Any sex value other than "男", including null, gets the woman icon.
            if("男".equals(bean.getSex()))
            {
                mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
            }
            else
            {
                mPhoto.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
            }
            mName.setText(bean.getName());
            mSex.setText(bean.getSex());
            mAge.setText(bean.getM_age());
            mGongZhong.setText(bean.getWorktype());
            mTime.setText(bean.getR_addtime());
            mAddress.setText(bean.getAddress());
            mNeiRong.setText(bean.getContent());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Each view gets its own listener instance; MyListeners holds no state and dispatches purely
     * on the clicked view's id.
     */
    private void addListeners()
    {
        mBack.setOnClickListener(new MyListeners());
        mHao.setOnClickListener(new MyListeners());
        mZhong.setOnClickListener(new MyListeners());
        mCha.setOnClickListener(new MyListeners());
        mWriteTiaoJiao.setOnClickListener(new MyListeners());
        mOpneSound.setOnClickListener(new MyListeners());
        mXiaLaLan.setOnClickListener(new MyListeners());
    }
    
    /**
     * 初始化组件
     */
    private void initViews()
    {
        mBack = (TextView)findViewById(R.id.back_tv);
        mBack.setVisibility(View.VISIBLE);
        mTitleText = (TextView)findViewById(R.id.titleText_tv);
        mTitleText.setText("写评价");
        //好评,中评,差评
        mHao = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_hao_tv);
        mZhong = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv);
        mCha = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_cha_tv);
        //提交评价
        mWriteTiaoJiao = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv);
        //评价人信息,照片，姓名，性别等
        mPhoto = (ImageView)findViewById(R.id.youohuo_main_setting_qianghuo_writepinjia_imageview);
        mName = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_name);
        mSex = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_sex);
        mAge = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_age);
        mGongZhong = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhaopingongzhong);
        mTime = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_time);
        mAddress = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_address);
        mNeiRong = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_context);
        //播放声音布局
        mOpneSound =
            (RelativeLayout)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_openmusic_relayout);
        //点选文本框
        mXiaLaLan = (TextView)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv);
        //输入意见框
        mYiJian = (EditText)findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_shuruyijian_et);
        // Builds the phrase picker once; tapping mXiaLaLan only calls show() on this builder.
        setXiaLaLan();
    }
    
    private void setXiaLaLan()
    {
        final String[] strItems =
            this.getResources().getStringArray(R.array.bradavio_main_setting_yonggong_writerpinjia);
        
        mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("选择评价").setItems(strItems, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the index of the tapped entry in strItems, so the label takes that
                // phrase's text, and checkData and sendDataToService later read it back from the
                // label.
                mXiaLaLan.setText(strItems[which]);
            }
            
        });
        
    }
    
    /**
     * Inner class so it can read and change the activity's views and c_star directly.
     */
    class MyListeners implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.back_tv:
                {
                    finish();
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_openmusic_relayout:
                {
                    toast(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, "播放声音");
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_hao_tv:
                {
                    toast(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, "给了好评");
                    // The chosen button is filled with the darker color and white text, the other
                    // two get the light fill and dark text; each of the three cases repaints all
                    // three buttons, so only one ever looks selected.
                    mHao.setBackgroundColor(0xFF03B38C);
                    mHao.setTextColor(Color.WHITE);
                    mZhong.setBackgroundColor(0xFFCAE9DE);
                    mZhong.setTextColor(0xFF03B38C);
                    mCha.setBackgroundColor(0xFFCAE9DE);
                    mCha.setTextColor(0xFF03B38C);
                    c_star = WUXING;
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv:
                {
                    toast(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, "给了中评");
                    mHao.setBackgroundColor(0xFFCAE9DE);
                    mHao.setTextColor(0xFF03B38C);
                    mZhong.setBackgroundColor(0xFF03B38C);
                    mZhong.setTextColor(Color.WHITE);
                    mCha.setBackgroundColor(0xFFCAE9DE);
                    mCha.setTextColor(0xFF03B38C);
                    c_star = SIXING;
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_cha_tv:
                {
                    toast(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, "给了差评");
                    mHao.setBackgroundColor(0xFFCAE9DE);
                    mHao.setTextColor(0xFF03B38C);
                    mZhong.setBackgroundColor(0xFFCAE9DE);
                    mZhong.setTextColor(0xFF03B38C);
                    mCha.setBackgroundColor(0xFF03B38C);
                    mCha.setTextColor(Color.WHITE);
                    c_star = SANXING;
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv:
                {
                    mBuilder.show();
                    break;
                }
                case R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv:
                {
                    
                    // Network is checked before input, and the progress dialog is shown before the
                    // thread starts so the handler always has one to close.
                    if(BradaVio_Tools.isConnectingToInternet(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this)){
                        if(checkData())
                        {
                            showDialog(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, getString(R.string.bradavio_public_key));
                            sendDataToService();
                        }
                    }else{
                        toast(BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.this, getString(R.string.toast_message_network_error));
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Fails only when both inputs are empty: the label still shows the placeholder string and the
     * trimmed comment is "". Example: label unchanged and comment "   " gives false; either a
     * picked phrase or any typed text gives true.
     */
    public boolean checkData()
    {
        boolean flag = true;
        // Compares against the same placeholder string that sendDataToService uses to drop the
        // label from the content.
        if(getString(R.string.bradavio_main_setting_writepinjia).equals(mXiaLaLan.getText().toString().trim())
            && "".equals(mYiJian.getText().toString().trim()))
        {
            toast(this, "请选择评价或输入评价……");
            flag = false;
        }
        return flag;
    }
    
    /**
     * 将要提交的信息发送给服务器，给予提示
     */
    
    public void sendDataToService()
    {
        
        // Network I/O runs off the main thread; the text fields are read from this worker thread,
        // and results return only through mHandler.
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Content is the trimmed comment followed directly by the picked phrase, with
                    // no separator; if the label still holds the placeholder, only the comment is
                    // sent. Example: comment "好" and phrase "认真" give "好认真".
                    String c_omid = bean.getO_omid();// 招聘帖子ID
                    String c_orid = bean.getOrid();// 订单编号
                    // 评价内容：输入的意见加上点选的评价
                    String c_content =
                        mYiJian.getText()
                            .toString()
                            .trim()
                            + (getString(R.string.bradavio_main_setting_writepinjia).equals(mXiaLaLan.getText()
                                .toString()
                                .trim()) ? "" : mXiaLaLan.getText().toString().trim());
                    // Credentials travel in the query string: the user name is appended as is, the
                    // password URL-encoded as UTF-8.
                    String urlPath =
                        "http://bradavio.example/member.php?m=evaluate&a=evasavh&os=1&mobile="
                            + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
                    // Four form fields go in the POST body: the record's omid and orid, the
                    // combined content, and the current c_star.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("c_omid", c_omid);
                    params.put("c_content", c_content);
                    params.put("c_star", c_star);
                    params.put("c_orid", c_orid);
                    // The reply is treated as a plain string; "0" means the server had nothing
                    // new, anything else must be a JSON array.
                    String jsonStr =
                        new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
                    Log.i("info", "jsonStr--->" + jsonStr);
                    if(!"0".equals(jsonStr))
                    {
                        // Assigned before the message is sent, so the handler sees the new list
                        // when it runs.
                        mResultList =
                            BradaVio_Tools.person_basicUpdata(new JSONArray(jsonStr));
                        mHandler.sendEmptyMessage(3);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(-2);
                    }
                    
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Every failure in the thread, including a null bean, ends as message -1 so
                    // the dialog is still closed.
                    mHandler.sendEmptyMessage(-1);
                }
            };
        }.start();
        
    }
    
}
