package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity;
import com.bradavio.rccms.service.BradaVioService;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * 通知：MainActivity 启动后台服务；服务轮询，有人抢我的活、有人邀请我时发通知，没有在等的就取消
 */
public class NotificationTest extends AppCase {

	@Test
	public void mainActivityStartsTheServiceUntilItRuns() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		// Six seconds of main-looper time let the launch path reach the point where the service is
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BradaVioService.class.getName(), started.getComponent().getClassName());

		// 宿主启动了服务之后，不再启动第二次
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context(), BradaVioService.class);
		// The shadow ActivityManager now lists BradaVioService as running. A further 12 s of
		// idling must then start no service at all.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/**
	 * The first member posts a job and a seek-work entry. The second member grabs the job and
	 * later invites the seek-work entry. Each state must show up as its own notification id, with
	 * an Intent into the matching pending-records screen.
	 */
	@Test
	public void grabAndInvitationGiveNotices() throws Exception {
		member("13800000001");
		member("13800000002");
		loginAs("13800000001");
		publish(false, "木工", "招木工两名");
		publish(true, "搬运工", "求搬运工作");
		loginAs("13800000002");
		// act posts with the second member's credentials whatever loginAs set. firstPostId picks
		// the first job in the detailw listing.
		act("snatch", firstPostId("detailw"));
		loginAs("13800000001");

		// 有人抢了我的活：新接活通知，没有邀请也不会把它取消
		Robolectric.buildService(BradaVioService.class).create();
		final NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification(1) != null;
			}
		});
		// After notification 1 appears, one more second of waiting and a main-looper idle give the
		// service time to act further. Notification 1 must still hold the grab title, and 0 must
		// still be absent.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Notification grab = shadowOf(manager).getNotification(1);
		assertEquals("新接活通知", shadowOf(grab).getContentTitle());
		// getSavedIntent returns the Intent wrapped in the notification's PendingIntent.
		Intent open = shadowOf(grab.contentIntent).getSavedIntent();
		assertEquals(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("person", open.getStringExtra("titletype"));
		assertNull(shadowOf(manager).getNotification(0));

		// 有人邀请我：新活通知
		loginAs("13800000002");
		act("invite", firstPostId("detailp"));
		loginAs("13800000001");
		// The change broadcast makes the service poll again; without it the wait would depend on
		// the timer's period.
		context().sendBroadcast(new Intent("com.bradavio.rccms.service.NotificationService.change"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification(0) != null;
			}
		});
		Notification invite = shadowOf(manager).getNotification(0);
		assertEquals("新活通知", shadowOf(invite).getContentTitle());
		open = shadowOf(invite.contentIntent).getSavedIntent();
		assertEquals(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("huo", open.getStringExtra("titletype"));

		// 下一轮轮询：两单都还在等，两个通知都重发一次
		context().sendBroadcast(new Intent("com.bradavio.rccms.service.NotificationService.change"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reposting puts new Notification objects in place, so inequality with the earlier
				// instances shows that both were sent again.
				return shadowOf(manager).getNotification(0) != invite && shadowOf(manager).getNotification(1) != grab;
			}
		});
		assertNotNull(shadowOf(manager).getNotification(0));
		assertNotNull(shadowOf(manager).getNotification(1));

		// 接受了邀请：下一轮轮询取消新活通知，新接活通知还在
		acceptNewest("13800000001", false);
		// Taken before the broadcast, so the wait can tell that 1 was reposted while 0 was
		// cancelled.
		final Notification still = shadowOf(manager).getNotification(1);
		context().sendBroadcast(new Intent("com.bradavio.rccms.service.NotificationService.change"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification(0) == null && shadowOf(manager).getNotification(1) != still;
			}
		});
		assertNotNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void eachChangeKeepsOneTimerAndDestroyStopsIt() throws Exception {
		// Threads alive before the service exists, so only timer threads started by this test are
		// counted.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<BradaVioService> service = Robolectric.buildService(BradaVioService.class).create();
		context().sendBroadcast(new Intent("com.bradavio.rccms.service.NotificationService.change"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one new timer thread after create plus one change broadcast.
				return newTimers(before) == 1;
			}
		});
		// destroy must end that thread, leaving no new timer thread.
		service.destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return newTimers(before) == 0;
			}
		});
	}

	/** 这个测试开始之后新起、还活着的定时器线程 */
	private static int newTimers(Set<Thread> before) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" followed by a number when no name is
			// given.
			if (t.getName().startsWith("Timer-") && !before.contains(t)) {
				n++;
			}
		}
		return n;
	}

	private String firstPostId(String kind) throws Exception {
		// Returns the h_id of the first entry in the comdetail listing of the given kind, detailw
		// or detailp.
		return first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=" + kind + "&os=1"), "h_id");
	}

	private void act(String action, String id) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// The mobile and password are fixed in the URL, so every action here is taken by the
		// second member.
		new WeiPin_DownloadFile().submitPostData(params, "utf-8", "http://api.example/member.php?m=action&a=" + action
				+ "&os=1&mobile=13800000002&password=123456");
	}
}
