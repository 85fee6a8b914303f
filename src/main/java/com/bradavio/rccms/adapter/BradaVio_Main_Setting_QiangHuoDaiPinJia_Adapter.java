/*
 * Binds pending-review records to row views showing name, trade, age, time, content, address and a
 * gender-based avatar. Each row also gets a voice-clip play control and a button that opens the
 * review-writing screen with that row's record. Each row index has a slot in threadTaskList
 * holding that row's PlaySoundTask or null, and the row's progress bar reads that task's num. A
 * play click that passes the open_boo gate, with the network up, shows a dialog and creates a task
 * bound to mHandler. The handler closes the dialog, redraws rows on message 1 and restores
 * open_boo from the played task on message 3.
 */
package com.bradavio.rccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity;
import com.bradavio.rccms.tools.PlaySoundTask;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 类 说 明：抢活中的待评价
 * 所在包名：com.bradavio.rccms.adapter
 */
public class BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter extends BaseAdapter
{
    private Context                                                mContext;
    /**
     * Task created by the latest play click; stopmusic acts only on this one.
     */
    private PlaySoundTask                                          mTask;
    private ArrayList<JiLu_Bean>                                   mList;
    /**
     * Gate for play clicks: while false they are ignored; it takes the new task's flag on creation
     * and that task's flag again when message 3 arrives.
     */
    private boolean                                                open_boo    = true;
    /**
     * Static, so one value is shared by every instance: set true on a play click that passes the
     * gate and false when message 3 arrives.
     */
    public static boolean                                          open_close_boo = false;
    /**
     * Row of the latest playback, used by message 3 to find which task's flag to read back.
     */
    private int                                                    playP;
    /**
     * One slot per row index, null or that row's PlaySoundTask; getView and playSoundRecord index
     * it by position, so it must be at least as long as mList.
     */
    private ArrayList<PlaySoundTask>                               threadTaskList;

    public BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter(Context context, ArrayList<JiLu_Bean> list)
    {
        this.mContext = context;
        // The caller's list object itself is kept, so rows added through setList also appear in
        // the caller's list.
        this.mList = list;
        // The task list is built from the initial rows so its indices line up with mList.
        threadTaskList = BradaVio_Tools.creatTaskList(mList);
    }

    public void setList(ArrayList<JiLu_Bean> list)
    {
        // Appends rather than replaces, so each call adds its rows after the existing ones.
        mList.addAll(list);
        // The task list is adjusted with the new rows before the redraw, because getView will
        // index it by the new positions.
        BradaVio_Tools.changeTaskListSize(list, threadTaskList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions; since setList only appends, a row already shown keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        ViewHolder vh;
        // A recycled row already carries its holder in the tag, so the view lookups below run only
        // for freshly inflated rows.
        if (cv == null)
        {
            vh = new ViewHolder();
            cv = LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_qianghuo_daipinjia_item, null);
            vh.dPTouXiang = (ImageView) cv.findViewById(R.id.youohuo_main_setting_qianghuo_daipinjia_imageview);
            vh.dPUserName = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_username);
            vh.dPGongZhong = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_gongzhong);
            vh.age = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_age);
            vh.dPTime = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_time);
            vh.dPContext = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_context);
            vh.address = (TextView) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_address);
            vh.playSound = (LinearLayout) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_openmusic);
            vh.pinBtn = (Button) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_pin);
            vh.progressBar = (ProgressBar) cv.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_progress);
            cv.setTag(vh);
        } else
        {
            vh = (ViewHolder) cv.getTag();
        }

        vh.dPUserName.setText(mList.get(position).getName());
        vh.dPGongZhong.setText(mList.get(position).getWorktype());
        vh.dPContext.setText(mList.get(position).getContent());
        vh.address.setText(mList.get(position).getAddress());
        vh.dPTime.setText(mList.get(position).getR_addtime());
        // The age gets a 岁 suffix, e.g. an age of 35 is shown as 35岁.
        vh.age.setText(mList.get(position).getM_age() + "岁");

        // Only the exact string 女 picks the female avatar; any other string gets the male one.
        if (mList.get(position).getSex().equals("女"))
        {
            vh.dPTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
        } else
        {
            vh.dPTouXiang.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
        }
        // A row with no task shows 0; otherwise the bar reads the task's num on every bind, which
        // is how the redraw on message 1 moves it.
        vh.progressBar.setProgress(threadTaskList.get(position) == null ? 0 : threadTaskList.get(position).num);
        // The holder, carrying the current position, is tagged onto both buttons so a click on a
        // recycled view resolves to the row it shows now.
        vh.position = position;
        vh.playSound.setTag(vh);
        vh.pinBtn.setTag(vh);
        // An empty url means the record has no voice clip, so the play control and its progress
        // bar are hidden.
        if (mList.get(position).getUrl().equals(""))
        {
            vh.playSound.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.GONE);
        } else
        {
            // 复用的条目可能之前被隐藏
            vh.playSound.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.playSound.setOnClickListener(new MyListener());
        }
        // A fresh listener is set on every bind; the click finds its row through the tag, not a
        // captured position.
        vh.pinBtn.setOnClickListener(new MyListener());

        return cv;
    }

    class ViewHolder
    {
        int  position;

        // 点评头像
        ImageView dPTouXiang;
        // 用户名
        TextView dPUserName;
        // 工种
        TextView dPGongZhong;
        // 年龄
        TextView age;
        // 点评时间
        TextView dPTime;
        // 点评内容
        TextView dPContext;
        // 位置
        TextView address;
        // 点评
        Button pinBtn;
        // 语音
        LinearLayout playSound;
        // 进度条
        ProgressBar progressBar;

    }

    class MyListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            ViewHolder vh = (ViewHolder) v.getTag();
            Log.i("info", "position==" + vh.position);
            switch (v.getId())
            {
                case R.id.bradavio_main_setting_qianghuo_daipinjia_openmusic:
                    // Clicks are ignored while open_boo is false, so a second playback cannot
                    // start before message 3 restores the gate.
                    if (open_boo)
                    {
                        open_close_boo = true;
                        if (BradaVio_Tools.isConnectingToInternet(mContext))
                        {
                            MainActivity.showDialog(mContext, mContext.getString(R.string.progress_dialog_playsound));
                            String url = mList.get(vh.position).getUrl();
                            playSoundRecord(mContext, vh.position, url, mHandler);
                        } else
                        {
                            MainActivity.toast(mContext, mContext.getString(R.string.toast_message_network_error));
                        }
                    }
                    break;
                case R.id.bradavio_main_setting_qianghuo_daipinjia_pin:
                    // 跳转到写评价页面
                    Intent intent = new Intent(mContext, BradaVio_Main_Setting_QiangHuo_DaiPinJia_WritePinJiaActivity.class);
                    // The record is passed whole under the key userInfo; the cast requires the
                    // JiLu_Bean at that row to be Serializable at run time.
                    intent.putExtra("userInfo", (Serializable) mList.get(vh.position));
                    mContext.startActivity(intent);
                    break;
            }

        }
    }

    public void playSoundRecord(Context context, int position, String url, Handler handler)
    {
        // The row's slot is cleared, then filled with the new task; open_boo takes the task's flag
        // right after construction, so a task reporting false blocks further play clicks until
        // message 3.
        threadTaskList.set(position, null);
        mTask = new PlaySoundTask(context, url, handler);
        open_boo = mTask.flag;
        playP = position;
        threadTaskList.set(position, mTask);

    }

    /**
     * Built with the no-argument Handler, so it runs on the Looper of the thread that creates the
     * adapter; every message first closes the dialog shown by the play click.
     */
    private Handler mHandler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(Message msg)
                                 {
                                     MainActivity.closeDialog();
                                     switch (msg.what)
                                     {
                                         case -1:
                                             MainActivity.toast(mContext, mContext.getString(R.string.bradavio_setting_more_edit_info));
                                             break;
                                         case 1:
                                             // Redraws all rows so their progress bars pick up
                                             // each task's current num.
                                             BradaVio_Main_Setting_QiangHuoDaiPinJia_Adapter.this.notifyDataSetChanged();
                                             break;

                                         case -2:
                                             MainActivity.toast(mContext, "系统繁忙，请稍后在试……");
                                             break;
                                         case 3:
                                             // 播放完成
                                             open_close_boo = false;
                                             // Reads back the flag of the task stored at playP,
                                             // which is the task created by the latest play click.
                                             open_boo = threadTaskList.get(playP).flag;
                                             break;
                                     }

                                 };
                             };

    // 停止播放
    public void stopmusic()
    {
        // Only the latest task is stopped; earlier tasks still held in threadTaskList are not
        // touched here.
        if (mTask != null)
        {
            mTask.stopMusics();
        }
    }

}
