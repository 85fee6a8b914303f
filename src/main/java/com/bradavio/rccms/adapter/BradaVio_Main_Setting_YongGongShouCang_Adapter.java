/*
 * Backs a list view of collected entries held as PinJia_Bean rows and lets the user delete one
 * after confirming. getView binds each row and tags its delete view with the row's ViewHolder, so
 * the click listener knows which position was tapped and opens a confirmation dialog. Confirming
 * starts a background thread that sends the delete request and parses the reply into mResultList
 * and delP. It then posts a message to mHandler, which closes the progress dialog on the UI thread
 * and removes the row only when the server marks the delete as done.
 */
package com.bradavio.rccms.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.PinJia_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * ****  用工收藏
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.adapter 
 * @文件名: BradaVio_Main_Setting_YongGongShouCang_Adapter 
 *
 */
public class BradaVio_Main_Setting_YongGongShouCang_Adapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, read string resources, build dialogs and check connectivity, so it
	 * must be a context that can host an AlertDialog.
	 */
	private Context mContext;
	/**
	 * Holds the caller's list by reference with no copy, so setList and the delete handler change
	 * the caller's list too.
	 */
	private ArrayList<PinJia_Bean> mList;
	/**
	 * Written by the worker thread just before it sends message 1, and read by the handler as the
	 * index to remove.
	 */
	private int delP;
	/**
	 * Parsed server reply; the handler only ever looks at element 0.
	 */
	private ArrayList<Login_Bean> mResultList;

	/**
	 * The list must not be null, because getCount calls size() on it directly.
	 */
	public BradaVio_Main_Setting_YongGongShouCang_Adapter(Context context,
			ArrayList<PinJia_Bean> list) {
		this.mContext=context;
		this.mList=list;
	}

	/**
	 * Appends rather than replaces, so passing the same items twice shows them twice.
	 */
	public void setList(ArrayList<PinJia_Bean> list){
		this.mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PinJia_Bean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row when one is given and only inflates a new one when cv is null.
	 */
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh;
		// On a fresh row the views are looked up once and cached in the holder stored as the
		// view's tag.
		if(cv==null){
			vh=new ViewHolder();
			cv=LayoutInflater.from(mContext).inflate(R.layout.bradavio_main_setting_yonggong_shoucang_item, null);
			cv.setTag(vh);
			vh.tvName=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_name);
			vh.iamge=(ImageView)cv.findViewById(R.id.youohuo_main_setting_yonggong_shoucang_imageview);
			vh.tvSex=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_sex);
			vh.tvAge=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_age);
			vh.tvGongzhong=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_gongzhong);
			vh.tvMobile=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_mobile);
			vh.btnDel=(TextView)cv.findViewById(R.id.bradavio_main_setting_yonggong_shoucang_del);
		}else{
			vh=(ViewHolder)cv.getTag();
		}
		
		// Every field is set again on each call, because a recycled view still shows the previous
		// row's values.
		vh.tvName.setText(mList.get(position).getName());
		vh.tvSex.setText(mList.get(position).getSex());
		// The age is inserted through the format string in resources, not shown raw.
		vh.tvAge.setText(String.format(mContext.getString(R.string.bradavio_main_imageviewactivity_age), mList.get(position).getAge()));
		vh.tvMobile.setText(mList.get(position).getTel());
		vh.tvGongzhong.setText(mList.get(position).getWorktype());
		
		// Each bind refreshes the stored position and attaches a new listener, so a recycled
		// delete view always points at its current row.
		vh.position=position;
		vh.btnDel.setTag(vh);
		vh.btnDel.setOnClickListener(new MyListener());
		
		// Only the exact string "女" picks the woman logo; any other value gets the man logo.
		if(mList.get(position).getSex().equals("女")){
			vh.iamge.setBackgroundResource(R.drawable.bradavio_main_list_logo_woman);
		}else{
			vh.iamge.setBackgroundResource(R.drawable.bradavio_main_list_logo_man);
		}
		return cv;
	}

	/**
	 * Reads the holder back from the clicked view's tag to get the row position set in getView.
	 */
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ViewHolder vh=(ViewHolder)v.getTag();
			Log.i("info", "position=="+vh.position);
			switch (v.getId()) {
			case R.id.bradavio_main_setting_yonggong_shoucang_del://删除
				showDoalogAlert(vh.position);
				break;
			}
		}
	}
	
	/**
	 * @方法名: showDoalogAlert 
	 * @所属类: BradaVio_Main_Setting_YongGongShouCang_Adapter  
	 * @参数: @param position 
	 * @返回类型 void 
	 */
	private void showDoalogAlert(final int position){
		// show() is called first so the dialog's window exists before its content is swapped for
		// the custom layout.
		AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.show_dialog);
        window.setGravity(Gravity.CENTER);
        TextView title=(TextView)window.findViewById(R.id.show_dialog_content_title);
        title.setText("提示");
        TextView titleContent=(TextView)window.findViewById(R.id.show_dialog_content_text);
        titleContent.setText("您确定要删除用工么？"+mList.get(position).getName());
        Button ok=(Button)window.findViewById(R.id.show_diolog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog and delete run only when a network is available, and the
				// confirm dialog is cancelled in both cases.
				if(BradaVio_Tools.isConnectingToInternet(mContext)){
					MainActivity.showDialog(mContext, mContext.getString(R.string.bradavio_public_key));
					delData(position);
				}else{
					MainActivity.toast(mContext, mContext.getString(R.string.toast_message_network_error));
				}
				dlg.cancel();
			}
		});
        Button cancel=(Button)window.findViewById(R.id.show_diolog_clean);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/**
	 * @方法名: delData 
	 * @所属类: BradaVio_Main_Setting_YongGongShouCang_Adapter  
	 * @描述: 删除用工
	 * @参数: @param position 
	 * @返回类型 void 
	 */
	public void delData(final int position){
		// The request runs off the UI thread, and every outcome is sent to mHandler as a message
		// code.
		new Thread(){
			@Override
			public void run() {
				try {
					// The id comes from the row at the position captured when the dialog opened,
					// and only the password is URL-encoded.
					String urlPath="http://api.example/member.php?m=collect&a=del&os=1" +
							"&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8")+"&id="+mList.get(position).getId();
					// the password part of the path is kept out of the log
					Log.i("info", "path--->"+urlPath.substring(0, urlPath.indexOf("&password=")));
					String json=new WeiPin_DownloadFile().getFile(urlPath);
					Log.i("info", "json--->"+json);
					// A reply of exactly "0" sends code -2. Any exception (network, JSON parsing
					// or list access) sends -1 instead.
					if(!"0".equals(json)){
						JSONArray jsonContent=new JSONArray(json);
						mResultList=BradaVio_Tools.person_basicUpdata(jsonContent);
						// delP is set before the message is sent, so the handler removes the right
						// row; for example, confirming on row 3 sets delP to 3.
						delP=position;
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the adapter, which
	 * must be the UI thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message code before the code is handled.
			MainActivity.closeDialog();
			switch (msg.what) {
			case 1:
				MainActivity.toast(mContext, mResultList.get(0).getLog_errormsg());
				// The server's message is shown either way, but the row is removed and the list
				// refreshed only when the error type is "1".
				if("1".equals(mResultList.get(0).getLog_errortype())){
					mList.remove(delP);
					notifyDataSetChanged();
				}
				break;
			case -1:
				MainActivity.toast(mContext, mContext.getString(R.string.bradavio_setting_more_edit_info));
				break;
			case -2:
				MainActivity.toast(mContext, "已是最新数据！！！");
				break;
			}
		};
	};
	
	/**
	 * Caches a row's views plus the position it was last bound to.
	 */
	class ViewHolder{
		ImageView iamge;
		TextView tvName;
		TextView tvSex;
		TextView tvAge;
		TextView tvGongzhong;
		TextView tvMobile;
		TextView btnDel;
		int position;
		
	}
}
