/*
 * Runs a background poller that asks a server, about once a minute, whether there are new work
 * offers or new job applications, and shows or clears one notification for each. onCreate loads
 * saved credentials, registers a receiver and broadcasts to itself; the receiver takes credentials
 * from the intent and starts the timer. Each timer tick spawns two worker threads that fetch JSON,
 * store the parsed list in a field and post a message code. The main-thread handler reads that
 * field and posts or cancels the matching notification.
 */
package com.bradavio.rccms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.bradavio.rccms.R;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class BradaVioService extends Service {
	/**
	 * Repeat period in milliseconds for the polling timer; only the first tick uses a different
	 * delay, 3000 ms.
	 */
	private  static final long setTime = 60000;
	private Thread thread;
	private boolean isLoop;
	private String stringType = null;
	private NotificationBroadcastReceiver notificationBroadcastReceiver;
	private Handler handler;

	private Timer timer;
	/**
	 * Both fields hold the same system NotificationManager: manager handles notification id 0
	 * (work), nanger handles id 1 (person).
	 */
	private NotificationManager manager;
	private NotificationManager nanger;
	
	private String user_name;
	private String user_psw;
	private TimerTask task;
	/**
	 * Written by a worker thread and read afterwards by the handler on the main thread; the
	 * handler checks only the first element.
	 */
	ArrayList<Login_Bean> mLogin_List;
	ArrayList<Login_Bean> mLogin_Listnews;

	@Override
	public void onCreate() {
		Log.e("info", "服务开始运行……");
		getUserInfo();
		notificationBroadcastReceiver = new NotificationBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				"com.bradavio.rccms.service.NotificationService.change");
		// Only senders holding this permission can reach the receiver.
		registerReceiver(notificationBroadcastReceiver, filter, "com.bradavio.rccms.permission.NOTICE", null);// 只收本应用发的广播
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nanger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Created in onCreate, so it runs on the main thread: codes 1 and 2 may show a
		// notification, and codes -1 and -2 cancel one.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					if ("1".equals(mLogin_List.get(0).getLog_errortype())) {
						sendWorkNotification();// 发送进行通知。
					}
					break;
				case 2:
					if ("1".equals(mLogin_Listnews.get(0).getLog_errortype())) {
						sendPersonNotification();
					}
					break;
				case -1:
					manager.cancel(0);// 移除企获通知。 
					break;
				case -2:
					nanger.cancel(1);// 移除个人接活通知。 
				}

			}

		};

		// This intent carries no extras, so the receiver sets user_name and user_psw to null and
		// starts the timer; the first tick then reloads both from preferences.
		Intent intent = new Intent(
				"com.bradavio.rccms.service.NotificationService.change");

		sendBroadcast(intent);
		Log.i("info", "发送空广播--->");
		
	}


	private void getUserInfo() {
		// Both values fall back to empty strings when no login has been saved.
		SharedPreferences settings = getSharedPreferences("bradavio", MODE_PRIVATE);
		user_name =  settings.getString("name", "");
		user_psw =  settings.getString("pass", "");
		Log.e("user_name", "user_name+" + user_name);
	}

	protected void sendPersonNotification() {
		Log.i("info", "3--->");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(BradaVioService.this)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);


		Intent nintent = new Intent(BradaVioService.this,
				BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class);

		nintent.putExtra("titletype", "person"); 

		// Request code 1 keeps this PendingIntent apart from the work one, which uses 0.
		PendingIntent nContentIntent = PendingIntent.getActivity(this, 1,
				nintent, 1);

		builder.setContentTitle("新接活通知").setContentIntent(nContentIntent)
				.setContentText("有人申请接活!");// 设置通知内容

		// Id 1 lets a later notify replace this notification and lets the handler's cancel(1)
		// remove it.
		nanger.notify(1, builder.getNotification());
	}

	protected void sendWorkNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(BradaVioService.this)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);
		

		Intent intent = new Intent(BradaVioService.this, BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class);

		intent.putExtra("titletype", "huo");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		builder.setContentTitle("新活通知").setContentIntent(contentIntent)
				.setContentText("有新活通知!");// 设置通知内容

		// Id 0 matches the cancel(0) sent for code -1.
		manager.notify(0, builder.getNotification());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; cancelling the timer stops any further ticks.
		unregisterReceiver(notificationBroadcastReceiver);
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service runs only when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	private void launchWork() {
		// Each broadcast calls this method, so the old timer is cancelled first to keep a single
		// poller.
		if (timer != null) {
			timer.cancel();// 只留一个定时器
		}
		task = new TimerTask() {
			public void run() {
				try {
					
			//判断网络连接是否正常，依据此判断能否更新或请求数据  （有无网络）
					if (BradaVio_Tools
							.isConnectingToInternet(getApplicationContext())) {
						BradaVio_Tools.checkPrimaryData(BradaVioService.this);
						Log.i("info", "定时器工作中……");
						Log.e("info", "user_name---<<<" + user_name);
						// Covers the case where the receiver set the name to null from an intent
						// without extras.
						if(user_name == null || "".equals(user_name)){
							getUserInfo();
						}
						// Each call starts its own thread, so the two replies reach the handler
						// independently and in either order.
						getPersonInfo_Json();// 判断有无个人接活
						getWorkInfo_Json();// 判断有无企获
					} else {
						// Toast 需在主线程中显示
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast
										.makeText(getApplicationContext(),
												"网络不给力！！！", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer = new Timer();
		// The first tick comes after 3 s, and later ticks follow every 60 s, at 63 s, 123 s and so
		// on.
		timer.schedule(task, 3000, setTime);
	}

	private void getPersonInfo_Json() {
		new Thread() {

			public void run() {
				try {
					
					String urlPath ="http://notice.worksite.example/member.php?m=getsveid&a=wairob&os=1&mobile=" + user_name
							+ "&password=" + URLEncoder.encode(user_psw, "UTF-8");
					// 日志中不记录密码
					Log.e("info", "通知news请求地址--->" + urlPath.substring(0, urlPath.indexOf("&password=")));

					String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
					Log.e("info", "通知news请求返回结果--->" + jsonStr);
					// A body of exactly "0" means nothing is pending, and code -2 clears the
					// person notification.
					if (jsonStr.equals("0")) {
						handler.sendEmptyMessage(-2);
					} else {
						Log.i("info", "1--->");
						if (jsonStr.equals("0")) {
							handler.sendEmptyMessage(-2);
						} else {
							// Any other body is parsed as a JSON array; a parse error is caught
							// below and no message is sent, so the notification stays as it was.
							JSONArray jsonarray = new JSONArray(jsonStr);
							mLogin_Listnews = BradaVio_Tools
									.service_basicUpdata(jsonarray);
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}

		}.start();
	}

	private void getWorkInfo_Json() {
		new Thread() {
			public void run() {
				try {
					String urlPath = "http://notice.worksite.example/member.php?m=getsveid&a=waisna&os=1&mobile=" + user_name
							+ "&password=" + URLEncoder.encode(user_psw, "UTF-8");
					// 日志中不记录密码
					Log.i("info", "通知请求地址--->" + urlPath.substring(0, urlPath.indexOf("&password=")));
					String jsonStr = new WeiPin_DownloadFile().getFile(urlPath);
					Log.i("info", "企业通知请求返回结果--->" + jsonStr);
					// "0" clears the work notification through code -1; otherwise the list is
					// replaced and code 1 may show it.
					if (jsonStr.equals("0")) {
						handler.sendEmptyMessage(-1);
					} else {

						JSONArray jsonarray = new JSONArray(jsonStr);
						mLogin_List = BradaVio_Tools
								.service_basicUpdata(jsonarray);

						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	
	class NotificationBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// getStringExtra gives null when the extra is absent, which the timer task handles by
			// reloading preferences.
			user_name = intent.getStringExtra("name");
			user_psw = intent.getStringExtra("pass");
			Log.i("info", "" + user_name);
			try {
				launchWork();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
