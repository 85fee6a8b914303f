/*
 * Shows the user's evaluated hiring records and supports loading more of them. onCreate posts the
 * first fetch to run after mHandler is created. getData fills the shared items list on a worker
 * thread and sends code 1, so the handler builds the adapter around that list. onLoadMore sends
 * the last item's id and passes the parsed batch to the adapter in msg.obj. Pull-down only resets
 * the list indicators.
 */
package com.bradavio.rccms.main.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.adapter.BradaVio_Main_Setting_YongGongPinJia_Adapter;
import com.bradavio.rccms.bean.PinJia_Bean;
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

public class BradaVio_Main_Setting_YongGong_PinJiaActivity extends MainActivity implements XListView.IXListViewListener {
    private Handler mHandler;
    //控件
    private TextView mBack, mTitleText, mMore;
    /**
     * Backing list handed to the adapter. Full loads clear and refill it on the worker thread, and
     * its last entry's id is the cursor for loading more.
     */
    private ArrayList<PinJia_Bean> items = new ArrayList<PinJia_Bean>();
    private BradaVio_Main_Setting_YongGongPinJia_Adapter mPinJiaAdapter;
    private XListView mShowListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bradavio_main_setting_yonggong_pinjia);
        initViews();
        new Handler().post(new Runnable() { public void run() { getDataFromService(); } }); // 等下面建好 mHandler 再取数据
        addListeners();

        // Message codes: 1 means a full load filled items, 3 means more rows arrived in msg.obj,
        // -2 means nothing new, and -1 means a failure. The dialog is closed before any code is
        // handled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                closeDialog();

                switch (msg.what) {
                    case 1:
                        setAdapter();
                        break;
                    case 3:
                        // The unchecked cast holds because only loadMoreData sends code 3, and it
                        // always puts the list from parseJsonArray in obj.
                        mPinJiaAdapter.setList((ArrayList<PinJia_Bean>) msg.obj);
                        break;
                    case -2:
                        toast(getApplicationContext(), getString(R.string.yishi_zuixin_shuju));
                        break;
                    case -1:
                        toast(getApplicationContext(), getString(R.string.bradavio_setting_more_edit_info));
                        break;
                }

            }

        };
    }

    /**
     * @Title: getDataFromService
     * @Description: 从服务端获取数据
     */

    private void getDataFromService() {

        // The dialog is shown only when a connection exists, so the offline branch never has to
        // close it.
        if (BradaVio_Tools.isConnectingToInternet(this)) {
            showDialog(this, getString(R.string.bradavio_public_key));
            getData();
        } else {
            toast(BradaVio_Main_Setting_YongGong_PinJiaActivity.this, getString(R.string.toast_message_network_error));
        }
    }

    /**
     * @Title: getData
     * @Description: 从网上下载数据并解析存储
     */

    private void getData() {

        new Thread() {

            public void run() {

                try {

                    String urlPath = "http://app.example/member.php?m=evadone&a=pevaed&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

                    String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
                    Log.e("info", "json--->" + jsonStr);

                    // A "0" body and an empty array both count as nothing to show (-2). In either
                    // case items keeps its earlier contents.
                    if ("0".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(-2);
                    } else {

                        JSONArray jsonArray = new JSONArray(jsonStr);

                        if (jsonArray.length() > 0) {

                            // Clearing happens before the new rows are parsed, so if parsing
                            // throws, items is left empty and code -1 is sent.
                            items.clear();
                            items.addAll(parseJsonArray(jsonArray));
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(-2);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);

                }

            }
        }.start();

    }


    /**
     * @Title: setAdapter
     * @Description: 设置适配器
     */

    private void setAdapter() {
        mPinJiaAdapter = new BradaVio_Main_Setting_YongGongPinJia_Adapter(this, items);
        mShowListView.setAdapter(mPinJiaAdapter);
    }


    /**
     * 解析Json数据
     */

    protected ArrayList<PinJia_Bean> parseJsonArray(JSONArray jsonArray)
            throws Exception {
        ArrayList<PinJia_Bean> list = new ArrayList<PinJia_Bean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PinJia_Bean comBean = new PinJia_Bean();
            JSONObject obj = jsonArray.getJSONObject(i);
            comBean.setId(obj.getString("id"));
            comBean.setSex(obj.getString("sex"));
            comBean.setName(obj.getString("name"));
            comBean.setAge(obj.getString("age"));
            comBean.setPay(obj.getString("pay"));
            comBean.setWorktype(obj.getString("worktype"));
            comBean.setAddress(obj.getString("address"));
            comBean.setAddtime(obj.getString("addtime"));
            comBean.setContent(obj.getString("content"));
            list.add(comBean);
        }
        return list;
    }


    private void addListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化资源组件
     */
    private void initViews() {
        mMore = (TextView) findViewById(R.id.more_tv);

        /** 给更多按钮设置左侧图标 */
        Drawable db = getResources().getDrawable(R.drawable.actionbar_sanxian);
        // setCompoundDrawables draws the drawable at its current bounds, so the icon needs bounds
        // from its minimum size or it would not appear.
        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        mMore.setCompoundDrawables(db, null, null, null);


        mBack = (TextView) findViewById(R.id.back_tv);
        mBack.setVisibility(View.VISIBLE);
        mTitleText = (TextView) findViewById(R.id.titleText_tv);
        mTitleText.setText("用工已评价");

        mShowListView = (XListView) findViewById(R.id.bradavio_main_setting_yonggongpinjia_lv);

        mShowListView.setPullLoadEnable(true);
        mShowListView.setXListViewListener(this);

    }

    /**
     * Refresh sends no request; it only stops the indicators and updates the displayed time.
     */
    @Override
    public void onRefresh() {

        onLoad();


    }

    @Override
    public void onLoadMore() {

        // The indicators stop at once, and the request shows its own dialog while it runs.
        onLoad();

        if (BradaVio_Tools.isConnectingToInternet(this)) {
            showDialog(this, getString(R.string.bradavio_public_key));
            loadMoreData();

        } else {
            toast(BradaVio_Main_Setting_YongGong_PinJiaActivity.this, getString(R.string.toast_message_network_error));
        }


    }

    /**
     * With no adapter yet, this runs a full load instead of paging, because there is no list to
     * page from.
     */
    private void loadMoreData() {
        if (mPinJiaAdapter == null) { // 还没有列表（没取到或没有记录）：整页加载
            getData();
            return;
        }

        new Thread() {
            public void run() {

                try {
                    Message msg = new Message();
                    // The mode d=more goes in the query string, and the cursor id goes in the POST
                    // body.
                    String urlPath = "http://app.example/member.php?m=evadone&a=pevaed&d=more&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
                    Map<String, String> params = new HashMap<String, String>();
                    // The id of the last row in items tells the server where the next page starts.
                    params.put("id", items.get(items.size() - 1).getId());

                    String jsonStr = new WeiPin_DownloadFile().submitPostData(params, "utf-8", urlPath);

                    Log.i("info", "more--->" + jsonStr);
                    if ("0".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(-2);
                    } else {
                        JSONArray jsonArray = new JSONArray(jsonStr);

                        if (jsonArray.length() > 0) {

                            // The parsed batch is passed in msg.obj instead of being added to
                            // items, so items still ends with the same row after this load.
                            msg.obj = parseJsonArray(jsonArray);
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(-2);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }


            }
        }.start();
    }

    /**
     * Stops both the header and the footer indicators and shows the current time, formatted in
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


}
