/*
 * Binds to-be-confirmed records to row views showing content, trade, edit time, address, name, age
 * and a gender-based avatar. The adapter keeps its own copy of the rows: the two-argument
 * constructor copies the given list, setList replaces the copy's contents and addItem appends one
 * record, each followed by a redraw. CustomThread, when run, prepares a Looper on its own thread
 * and installs the shared handler field there. That handler closes the dialog and, for message 0,
 * shows msg.obj as a toast.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;

import java.util.ArrayList;

/**
 * 
 * 类 说 明：抢活中的待确认记录
 * 所在包名：com.bradavio.rccms.adapter
 */
public class BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter extends BaseAdapter
{
    /**
     * Assigned only inside CustomThread.run, so it stays null until that thread has started and
     * built its Handler; messages sent to it are handled on that thread.
     */
    private Handler                 handler;

    /**
     * Row list owned by the adapter; the constructor and setList copy into it rather than keeping
     * the caller's list.
     */
    ArrayList<JiLu_Bean>            mBradavio_list;
    private Context                 mContext;
    private ArrayList<Login_Bean>   mLogin_List;

    public BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter()
    {
    }

    public BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter(Context context, ArrayList<JiLu_Bean> list)
    {
        this.mContext = context;
        // Because of the copy, later changes to the caller's list reach the adapter only through
        // setList or addItem.
        this.mBradavio_list = new ArrayList<JiLu_Bean>(list);

    }

    /**
     * Shows the given list in the adapter's own copy, changed only here on the UI thread.
     */
    public void setList(ArrayList<JiLu_Bean> list)
    {
        mBradavio_list.clear();
        mBradavio_list.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mBradavio_list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mBradavio_list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so the same id can name a different record after setList replaces the
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        final ViewHolder vh;
        // A recycled row already carries its holder in the tag, so the view lookups below run only
        // for freshly inflated rows.
        if (cv == null)
        {
            vh = new ViewHolder();
            cv = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_daiquerenjilu_item, null);
            vh.layout = (LinearLayout) cv.findViewById(R.id.youohuo_main_setting_qianghuo_daiqueren_layout);
            vh.touXiang = (ImageView) cv.findViewById(R.id.youohuo_main_setting_qianghuo_daiqueren_imageview);
            vh.username = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_username);
            vh.age = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_age);
            vh.dGongZhong = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_gongzhong);
            vh.recordTime = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_time);
            vh.recordContext = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_context);
            vh.address = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_address);
            cv.setTag(vh);

        } else
        {
            vh = (ViewHolder) cv.getTag();
        }

        vh.recordContext.setText(mBradavio_list.get(position).getContent());
        vh.dGongZhong.setText(mBradavio_list.get(position).getWorktype());
        // The time shown is the record's edit time.
        vh.recordTime.setText(mBradavio_list.get(position).getEdittime());
        vh.address.setText(mBradavio_list.get(position).getAddress());
        vh.username.setText(mBradavio_list.get(position).getName());
        // The age gets a 岁 suffix, e.g. an age of 28 is shown as 28岁.
        vh.age.setText(mBradavio_list.get(position).getM_age() + "岁");
        // Calling equals on the literal means a null sex falls through to the male avatar instead
        // of throwing.
        if ("女".equals(mBradavio_list.get(position).getSex()))
        {
            vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);

        } else
        {
            vh.touXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
        }

        return cv;
    }

    /**
     * Holder stored in each row's tag so a recycled row reuses its looked-up views instead of
     * searching again.
     */
    class ViewHolder
    {
        int                position;
        // 头像
        ImageView          touXiang;
        // 用户名
        TextView           username;
        // 年龄
        TextView           age;
        // 工种
        TextView           dGongZhong;
        // 上工时间
        TextView           recordTime;
        // 内容
        TextView           recordContext;
        // 确认
        TextView           jieShouBtn;
        // 拒绝
        TextView           juJueBtn;
        // 地址
        TextView           address;
        // 提示拒绝或者确认条
        LinearLayout       layout;
        // 播放语音
        RelativeLayout     playSound;
        // 进度条
        ProgressBar        dProgressBar;

    }

    class CustomThread extends Thread
    {
        @Override
        public void run()
        {
            // prepare must come before the Handler is created, since a no-argument Handler binds
            // to the current thread's Looper and fails without one.
            Looper.prepare();
            handler = new Handler()
            {

                @Override
                public void handleMessage(Message msg)
                {
                    // Every message closes the dialog; only what 0 also shows a toast, which needs
                    // msg.obj to be non-null for toString.
                    MainActivity.closeDialog();
                    switch (msg.what)
                    {
                        case 0:
                            MainActivity.toast(mContext, msg.obj.toString());
                            break;

                    }
                }
            };
            // loop blocks this thread and dispatches messages to handler until its Looper is quit.
            Looper.loop();
        }
    }

    public void addItem(JiLu_Bean jiLu_Bean)
    {
        mBradavio_list.add(jiLu_Bean);
        // getCount reads the list size, so the new row shows after this redraw.
        BradaVio_Main_Setting_QiangHuoDaiQueRenJiLu_Adapter.this.notifyDataSetChanged();
    }
}
