/*
 * Shows the current user's hiring records in a pull-to-refresh list and lets a row be cancelled.
 * Every network call runs on a new worker thread and reports back by sending a code to mHandler,
 * which closes the progress dialog and updates the adapter on the UI thread. A full load replaces
 * the list. Pull-down asks for rows newer than the first one, and pull-up asks for rows older than
 * the last one. The field loadIndex is set before each request and tells the shared JSON parser
 * which list to clear and fill, so it must be set before the parser runs.
 */
package com.bradavio.rccms.main.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongJiLu_Adapter;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.XListView;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BradaVio_Main_Setting_YongGong_JiLuActivity extends MainActivity implements XListView.IXListViewListener {
    private TextView mTitleText, mBack;
    /**
     * Rows shown by the adapter. A full load (loadIndex 0) clears and refills it, a "more" load
     * (loadIndex 2) appends to its end, and a "new" load reaches it only through handler case 2.
     */
    private ArrayList<JiLu_Bean> mperson_edu_list = new ArrayList<JiLu_Bean>();
    /**
     * Buffer for a "new" load (loadIndex 1). The parser fills it on the worker thread, and handler
     * case 2 then moves its rows to the front of mperson_edu_list.
     */
    private ArrayList<JiLu_Bean> mperson_edu_load_new_list = new ArrayList<JiLu_Bean>();
    private XListView mShowListView;
    private Handler mHandler;
    /**
     * Written by yongGongDelect from the cancel response and read only by handler case 4.
     */
    private ArrayList<Login_Bean> mLogin_List;
    private BradaVio_Main_Setting_YongGongJiLu_Adapter mAdapter;
    //下拉、刷新
    private Handler handler;
    /**
     * 0 means a full load, 1 means newer rows, 2 means older rows. loadData writes it on the main
     * thread and YongGongJiLuJson reads it on a worker thread; left at 0, the first fetch does a
     * full load.
     */
    int loadIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bradavio_main_setting_yonggong_jilu);
        initViews();
        setListeners();
        // The dialog and the first fetch start only when a connection is available; otherwise only
        // a toast is shown and the list stays empty.
        if (BradaVio_Tools.isConnectingToInternet(this)) {
            showDialog(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.bradavio_public_key));
            new Handler().post(new Runnable() { public void run() { getYongGongData(); } }); // 等下面建好 mHandler 再取数据
        } else {
            toast(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.toast_message_network_error));
        }

        // Message codes: -2 means the server sent "0", 1 means a full load finished, 2 means newer
        // rows arrived, 3 means older rows were appended, -1 means a request or parse failed, and
        // 4 carries a cancel result. Every message closes the dialog first, including a code no
        // case matches.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                switch (msg.what) {

                    case -2:
                        toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
                        break;
                    case 1:
                        setAdapter();
                        break;
                    case 2:
                        // Inserting each buffered row at index 0 in turn reverses the batch. For
                        // example, buffer [A, B] in front of existing [C] gives [B, A, C].
                        for (int i = 0; i < mperson_edu_load_new_list.size(); i++) {
                            mperson_edu_list.add(0, mperson_edu_load_new_list.get(i));
                        }
                        mAdapter.setList(mperson_edu_list);
                        break;
                    case 3:
                        // The parser has already appended the rows to mperson_edu_list, because
                        // loadIndex 2 is not 1, so the adapter only needs to be given the list
                        // again.
                        mAdapter.setList(mperson_edu_list);
                        break;
                    case -1:
                        toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
                        break;
                    case 4:

                        if (mLogin_List.size() > 0) {
                            toast(BradaVio_Main_Setting_YongGong_JiLuActivity.this, mLogin_List.get(0).getLog_errormsg());
                            // The server message is always toasted, but the row at msg.arg1 (the
                            // index passed to yongGongDelect) is removed only when the first
                            // entry's error type is "1".
                            if (mLogin_List.get(0).getLog_errortype().equals("1")) {
                                mperson_edu_list.remove(msg.arg1);
                                mAdapter.setList(mperson_edu_list);
                            }

                        }

                        break;
                }
            }
        };
    }

    /**
     * Full load: a GET with the user name and the URL-encoded password in the query string. A
     * non-"0" body is parsed as a JSON array, and code 1 then builds a new adapter around
     * mperson_edu_list.
     */
    private void getYongGongData() {

        new Thread() {

            public void run() {

                try {
                    String urlPath = "http://app.example/member.php?m=robinv&a=inv&os=1&mobile="
                            + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
                    String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
                    Log.e("yongong", "yongong--->" + jsonStr);

                    if ("0".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(-2);
                    } else {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // Code 1 is sent even if parsing stopped partway, because the parser
                        // catches its own exceptions.
                        YongGongJiLuJson(jsonarray);
                        mHandler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, such as a network error or a body that is not a JSON
                    // array, is reported as code -1.
                    mHandler.sendEmptyMessage(-1);
                }

            }

        }.start();
    }

    /**
     * Which list is cleared and filled depends on loadIndex: 1 clears and fills the buffer, 0
     * clears and fills the main list, and 2 clears nothing, so rows are appended. Because
     * getString throws on a missing key, rows parsed before a bad object stay. If the fourth
     * object lacks "url", the first three are kept.
     */
    private void YongGongJiLuJson(JSONArray jsonarray) {
        if (loadIndex == 1) {
            if (mperson_edu_load_new_list != null) {
                mperson_edu_load_new_list.clear();
            }

        }

        if (loadIndex == 0) {
            if (mperson_edu_list != null) {
                mperson_edu_list.clear();
            }
        }
        try {

            for (int i = 0; i < jsonarray.length(); i++) {

                JiLu_Bean personEdu = new JiLu_Bean();
                JSONObject object = jsonarray.getJSONObject(i);
                personEdu.setU_id(object.getString("u_id"));
                personEdu.setU_mid(object.getString("u_mid"));
                personEdu.setU_omid(object.getString("u_omid"));
                personEdu.setU_pid(object.getString("u_pid"));
                personEdu.setU_addtime(object.getString("u_addtime"));
                personEdu.setU_flag(object.getString("u_flag"));
                personEdu.setMonitor(object.getString("monitor"));
                personEdu.setName(object.getString("name"));
                personEdu.setSex(object.getString("sex"));
                personEdu.setM_age(object.getString("age"));
                personEdu.setU_isrd(object.getString("u_isrd"));
                personEdu.setWorktype(object.getString("worktype"));
                personEdu.setContent(object.getString("content"));
                personEdu.setAddress(object.getString("address"));
                personEdu.setUrl(object.getString("url"));

                if (loadIndex == 1) {
                    mperson_edu_load_new_list.add(personEdu);
                } else {

                    mperson_edu_list.add(personEdu);
                }

                Log.e("mperson_edu_list", "mperson_edu_list=" + mperson_edu_list.size());

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", "e=" + e.toString());
        }


    }

    private void setListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * A new adapter is created on each full load and replaces any earlier one.
     */
    private void setAdapter() {
        mAdapter = new BradaVio_Main_Setting_YongGongJiLu_Adapter(this, mperson_edu_list);
        mShowListView.setAdapter(mAdapter);
    }

    /**
     * 初始化资源组件
     */
    private void initViews() {

        mBack = (TextView) findViewById(R.id.back_tv);
        mBack.setVisibility(View.VISIBLE);
        mTitleText = (TextView) findViewById(R.id.titleText_tv);
        mTitleText.setText("用工记录");

        mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggongjilu_lv);
        // Enabling pull-load lets the list footer call onLoadMore, in addition to the header
        // calling onRefresh.
        mShowListView.setPullLoadEnable(true);
        mShowListView.setXListViewListener(this);


    }

    @Override
    public void onRefresh() {
        // The header indicator stops at once. The actual request is posted 20 ms later and shows
        // its own dialog instead.
        onLoad();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
                    showDialog(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.progress_dialog_submit));
                    loadData(1);
                } else {
                    toast(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.toast_message_network_error));
                }

            }
        }, 20);
    }

    @Override
    public void onLoadMore() {
        // Mirrors onRefresh but asks loadData for older rows (index 2).
        onLoad();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {
                    showDialog(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.progress_dialog_submit));
                    loadData(2);
                } else {
                    toast(BradaVio_Main_Setting_YongGong_JiLuActivity.this, getString(R.string.toast_message_network_error));
                }

            }
        }, 20);
    }

    /**
     * Falls back to a full load when nothing is listed yet, because no first or last u_id exists
     * to use as a cursor. Otherwise it POSTs d=new with the first row's u_id or d=more with the
     * last row's u_id to the same address as the full load.
     */
    private void loadData(final int index) {

        loadIndex = index;
        if (mperson_edu_list.isEmpty()) { // 列表还是空的（没取到或没有记录）：整页加载
            loadIndex = 0;
            getYongGongData();
            return;
        }

        new Thread() {
            public void run() {
                Message message = new Message();
                try {

                    String urlPath = "http://app.example/member.php?m=robinv&a=inv&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
                    Log.e("loadIndex", "loadIndex" + loadIndex);
                    Map<String, String> params = new HashMap<String, String>();

                    if (index == 1) {

                        params.put("d", "new");
                        // The newest row sits at index 0, so its u_id marks where newer records
                        // start; the last row's u_id marks where older ones start.
                        params.put("id", mperson_edu_list.get(0).getU_id());

                    } else if (index == 2) {

                        params.put("d", "more");
                        params.put("id", mperson_edu_list.get(mperson_edu_list.size() - 1).getU_id());
                    }

                    String jsonStr = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);
                    Log.e("jsonStr", "jsonStr" + jsonStr);

                    if (jsonStr.equals("0")) {

                        message.what = -2;
                        mHandler.sendMessage(message);

                    } else {

                        JSONArray jsonarray = new JSONArray(jsonStr);
                        YongGongJiLuJson(jsonarray);

                        // The code tells the handler whether to move the buffer to the front (2)
                        // or just refresh the list (3).
                        if (index == 1) {

                            message.what = 2;
                            mHandler.sendMessage(message);

                        } else if (index == 2) {

                            message.what = 3;
                            mHandler.sendMessage(message);
                        }
                    }

                } catch (Exception e) {
                    message.what = -1;
                    mHandler.sendMessage(message);

                }

            }
        }.start();

    }

    /**
     * Posts a cancel request for the row at index delctid, sending its u_id, u_pid and u_mid, with
     * monitor fixed to "0". The list is read on the worker thread, so the index must still match
     * the row the caller meant.
     */
    public void yongGongDelect(final int delctid) {


        new Thread() {
            public void run() {

                Message msg = new Message();

                try {


                    String urlPath = "http://app.example/member.php?m=robinv&a=cancelInv&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("u_id", mperson_edu_list.get(delctid).getU_id());
                    params.put("u_pid", mperson_edu_list.get(delctid).getU_pid());
                    params.put("u_mid", mperson_edu_list.get(delctid).getU_mid());
                    params.put("monitor", "0");

                    String jsonStr = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);

                    Log.e("delecturl", "delecturl=" + jsonStr);

                    JSONArray jsonarray = new JSONArray(jsonStr);
                    // An empty array leaves msg.what at 0. No handler case matches 0, so only the
                    // dialog closes.
                    if (jsonarray.length() > 0) {

                        mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);

                        msg.what = 4;
                        msg.arg1 = delctid;

                    }

                } catch (Exception e) {

                    msg.what = -1;
                }

                // Sent on every outcome, so the dialog is always closed.
                mHandler.sendMessage(msg);

            }

        }.start();

    }

    /**
     * Stops both the header and the footer indicators and stamps the current time, formatted in
     * Chinese date style, as the last refresh time.
     */
    private void onLoad() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // 格式化时间
        String str = formatter.format(curDate);
        mShowListView.stopRefresh();
        mShowListView.stopLoadMore();
        mShowListView.setRefreshTime(str);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // stopmusic is called only when the adapter's static flag open_close_boo is set and an
        // adapter exists. mAdapter stays null until the first full load succeeds.
        if (BradaVio_Main_Setting_YongGongJiLu_Adapter.open_close_boo && mAdapter != null) {

            mAdapter.stopmusic();

        }

    }
}
