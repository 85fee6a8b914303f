/*
 * Shared base for the Robolectric tests. Each test gets a freshly started BackendServer that is
 * stopped afterwards. The app's network calls run on background threads while waitFor pumps the
 * main looper by hand. Test data is made through the app's own WeiPin_DownloadFile, in the order
 * member, loginAs, then publish or other requests as that member. pull and more drive a list's
 * refresh and load-more gestures, and lastToast reads a toast whether it uses the default or the
 * custom layout.
 */
package com.bradavio.rccms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;

import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试的公共部分：每个测试一个新的后台替身，等待网络线程，读 Toast，用 App 自己的请求造数据
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * Replaced for each test. A subclass may stop it and start another mid-test; stopServer then
	 * stops whichever one is current.
	 */
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 等到条件成立（最多 30 秒）：网络线程在后台跑，主线程的消息要手动执行 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 30 000 ms deadline. The condition is checked after each idle and before the deadline
		// test, so a condition that holds on the last pass still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs what the background threads posted to the main thread since the last pass;
			// without it their callbacks never run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// 20 ms between passes lets the network threads make progress.
			Thread.sleep(20);
		}
	}

	/** 最近一个 Toast 的文字（MainActivity.toast 用自定义布局） */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with no custom view falls back to the shadow's text; otherwise the text comes
		// from the custom layout's title view.
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.tvTitleToast)).getText().toString();
	}

	/** 等到出现这个 Toast */
	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Calling equals on the expected text keeps a null lastToast (no toast yet) as
				// plain false.
				return text.equals(lastToast());
			}
		});
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** 用 App 的请求注册一个会员，返回手机号；密码都是 123456 */
	protected String member(String mobile) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// The first request asks for a code, which the backend records for lastCode. The second
		// request reuses the same map, so it still carries the mobile.
		new WeiPin_DownloadFile().submitPostData(params, "utf-8", "http://www.service.example/register.php?a=getVercode&");
		params.put("password", "123456");
		params.put("vercode", server.lastCode(mobile));
		params.put("os", "1");
		new WeiPin_DownloadFile().submitPostData(params, "utf-8", "http://www.service.example/register.php?a=register");
		return mobile;
	}

	/** 以这个会员登录：和 LoginActivity 一样写 SharedPreferences 和 User_Bean */
	protected void loginAs(String mobile) {
		// commit writes synchronously, so the app sees the credentials as soon as this returns.
		context().getSharedPreferences("bradavio", 0).edit().putString("name", mobile).putString("pass", "123456").commit();
		User_Bean.setUser_name(mobile);
		User_Bean.setUser_psw("123456");
	}

	/** 在列表上往下拉：按下、往下拉、松开，XListView 松开时刷新 */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y = 10, then six moves in 60 px steps to y = 360, then up there: a 350 px drag.
		// All events share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		for (int y = 60; y <= 360; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 360, 0));
		// Advancing 50 ms runs the delayed messages the list posts on release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 点列表底部的“查看更多” */
	protected static void more(ListView list) {
		ListAdapter all = list.getAdapter();
		// The last adapter position is the footer, and its content view is what takes the click.
		all.getView(all.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** JSON 数组里第一个对象的 key */
	protected static String first(String json, String key) throws Exception {
		// Throws JSONException on an empty array.
		return new JSONArray(json).getJSONObject(0).getString(key);
	}

	/** 发帖人接受最新的一条待确认（rob：别人抢了我的活，否则是别人邀请我） */
	protected static void acceptNewest(String owner, boolean rob) throws Exception {
		// %s is filled twice: first with the list to read, then with updateStatus. The owner's
		// credentials travel in the query string.
		String url = "http://api.example/member.php?m=necfirm&a=%s&os=1&mobile=" + owner + "&password=123456";
		Map<String, String> params = new HashMap<String, String>();
		// rob reads manuse, otherwise manrob; the first o_id in that list is then set to status 1.
		params.put("o_id", first(new WeiPin_DownloadFile().getFile(String.format(url, rob ? "manuse" : "manrob")), "o_id"));
		params.put("o_status", "1");
		new WeiPin_DownloadFile().submitPostData(params, "utf-8", String.format(url, "updateStatus"));
	}

	/** 以当前登录的会员发一条信息：fg 为 true 是求活，false 是招工 */
	protected void publish(boolean fg, String worktype, String content) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("worktype", worktype);
		params.put("pay", "200元/天");
		params.put("number", "2");
		params.put("content", content);
		params.put("address", "北京朝阳区");
		// Credentials come from User_Bean, so loginAs must be called first. fg chooses aplay over
		// release.
		new WeiPin_DownloadFile().submitPostData(params, "utf-8", "http://api.example/member.php?m=find&a=" + (fg ? "aplay" : "release")
				+ "&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + User_Bean.getUser_psw());
	}
}
