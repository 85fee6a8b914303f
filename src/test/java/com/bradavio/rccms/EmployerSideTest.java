/*
 * Exercises the employer side of the settings hub: invitation records, grabs waiting for
 * confirmation and their detail page, confirmed orders, orders waiting for a rating and the rating
 * form, written ratings, job posts and bookmarks. Fixtures are made over the network with the
 * app's own request class by switching the current login between ME and WORKER, and each helper
 * ends logged in as ME before a screen opens. Screens are built from the intent the previous one
 * started. List state is read through the adapter, where position 0 is the refresh header and the
 * last position is the footer.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.BradaVio_Main_ImageViewActivity;
import com.bradavio.rccms.main.find.BradaVio_Main_FindActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_SettingActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiPinJiaActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_JiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_PinJiaActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_QueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_ShouCangActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 管理中心的用工一侧：从管理中心的用工标签进入每个页面，数据由第二个会员（工人）用 App 的请求造出
 */
public class EmployerSideTest extends AppCase {

	/**
	 * people registers both mobiles, names them and leaves ME logged in.
	 */
	private static final String ME = "13800000001", WORKER = "13900000002";

	/**
	 * Clip URL attached to posts that need a voice row.
	 */
	private static final String CLIP = "http://media.example/m/voice.amr";

	// ---------------------------------------------------------------- 用工记录（邀请记录）

	@Test
	public void invitationsRefreshMoreAndCancel() throws Exception {
		// Eleven waiting invitations, one more than the first page. The first load shows ten,
		// newest first, and load-more adds the oldest at index 10.
		people();
		for (int i = 1; i <= 11; i++)
			invite("活" + i, false);
		Activity jilu = fromSetting(R.id.bradavio_main_setting_yonggong_jilu_tv, BradaVio_Main_Setting_YongGong_JiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongjilu_lv;
		waitRows(jilu, lv, 10);
		assertEquals("王师傅", text(jilu, lv, 0, R.id.bradavio_main_setting_qianghuo_julu_username));
		assertEquals("活11", text(jilu, lv, 0, R.id.bradavio_main_setting_qianghuo_julu_context));
		// 上拉加载更多：第 11 条接在后面
		more((XListView) jilu.findViewById(lv));
		assertEquals(11, rowsChanged(jilu, lv, 10));
		assertEquals("活1", text(jilu, lv, 10, R.id.bradavio_main_setting_qianghuo_julu_context));
		// 下拉刷新：新邀请排在最前
		invite("活12", false);
		pull((XListView) jilu.findViewById(lv));
		assertEquals(12, rowsChanged(jilu, lv, 11));
		assertEquals("活12", text(jilu, lv, 0, R.id.bradavio_main_setting_qianghuo_julu_context));
		// 取消一条等待中的邀请
		row(jilu, lv, 1).findViewById(R.id.bradavio_main_setting_qianghuo_julu_del).performClick();
		// Row 1 is the eleventh invitation, still waiting. Once it is cancelled the twelve rows
		// drop to eleven, and the tenth moves up to index 1.
		okDialog();
		waitForToast("取消成功");
		assertEquals(11, rows(jilu, lv));
		assertEquals("活12", text(jilu, lv, 0, R.id.bradavio_main_setting_qianghuo_julu_context));
		assertEquals("活10", text(jilu, lv, 1, R.id.bradavio_main_setting_qianghuo_julu_context));
	}

	/** 列表滚动时拿第二行（已接受、无语音）的视图来显示第一行（等待中、有语音） */
	@Test
	public void invitationRowViewReusedShowsItsOwnRow() throws Exception {
		people();
		// The accepted invitation is made first, so the waiting one with a clip is newest and sits
		// at row 0, above the accepted one without a clip.
		invite("活1", true);
		voiceInvite("有语音", false);
		Activity jilu = fromSetting(R.id.bradavio_main_setting_yonggong_jilu_tv, BradaVio_Main_Setting_YongGong_JiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongjilu_lv;
		waitRows(jilu, lv, 2);
		// Row 0 is drawn into row 1's view, so the voice text, the progress bar and the waiting
		// colour must be set anew rather than kept from the accepted row.
		View r = reused(jilu, lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_list_item_yuyintext).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_setting_qianghuo_julu_progress).getVisibility());
		assertEquals(jilu.getResources().getColor(R.color.hongse),
				((TextView) r.findViewById(R.id.bradavio_main_setting_qianghuo_julu_canale)).getCurrentTextColor());
	}

	// ---------------------------------------------------------------- 用工待确认

	@Test
	public void grabsWaitingForMeAcceptAndRefuse() throws Exception {
		people();
		// Eleven posts by ME, each grabbed by WORKER.
		for (int i = 1; i <= 11; i++)
			grabbed("工" + i);
		Activity list = fromSetting(R.id.bradavio_main_setting_yonggong_daiqueren_tv, BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongdaiqueren_lv, content = R.id.bradavio_main_setting_qianghuo_daiqueren_context;
		waitRows(list, lv, 10);
		assertEquals("王师傅", text(list, lv, 0, R.id.bradavio_main_setting_qianghuo_daiqueren_username));
		assertEquals("工11", text(list, lv, 0, content));
		more((XListView) list.findViewById(lv));
		assertEquals(11, rowsChanged(list, lv, 10));
		assertEquals("工1", text(list, lv, 10, content));
		grabbed("工12");
		pull((XListView) list.findViewById(lv));
		assertEquals(12, rowsChanged(list, lv, 11));
		assertEquals("工12", text(list, lv, 0, content));
		// 接受第一条、拒绝下一条，每次回到重新加载的列表
		list = decide(list, 0, R.id.bradavio_main_setting_yonggong_daiqueren_content_jieshou, "已接受");
		waitRows(list, lv, 10);
		assertEquals("工11", text(list, lv, 0, content));
		list = decide(list, 0, R.id.bradavio_main_setting_yonggong_daiqueren_content_jujue, "已拒绝");
		waitRows(list, lv, 10);
		assertEquals("工10", text(list, lv, 0, content));
		// 已确认只有接受的那条
		Activity done = fromSetting(R.id.bradavio_main_setting_yonggong_queren_tv, BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.class).get();
		// Only the accepted grab reaches the confirmed list; the refused one does not.
		waitRows(done, R.id.bradavio_main_setting_yonggongqueren_lv, 1);
		assertEquals("工12", text(done, R.id.bradavio_main_setting_yonggongqueren_lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_context));
	}

	/** 在待确认列表点第 i 条，详情页点接受或拒绝并确定，返回它打开的列表 */
	private Activity decide(Activity list, int i, int button, String toast) throws Exception {
		// Position and id are i + 1 because the header takes position 0. On success the detail
		// page starts the list screen again, so the caller continues with that new instance.
		int lv = R.id.bradavio_main_setting_yonggongdaiqueren_lv;
		((XListView) list.findViewById(lv)).performItemClick(row(list, lv, i), i + 1, i + 1);
		Activity detail = next(list, BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.class).get();
		assertEquals("王师傅", text(detail, R.id.bradavio_main_setting_yonggong_daiqueren_content_name));
		detail.findViewById(button).performClick();
		okDialog();
		waitForToast(toast);
		return next(detail, BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class).get();
	}

	/** 待确认第一次没取到（断网）：上拉加载不崩溃，整页加载；空列表下拉刷新取到新抢的 */
	@Test
	public void waitingListLoadsAfterFailedOrEmptyFirstLoad() throws Exception {
		// With the server down, the first load fails and shows the failure toast.
		server.stop();
		Activity list = Robolectric.buildActivity(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class).setup().get();
		waitForToast("提交失败，请稍后重试");
		// The new server starts empty, so both members are registered again. Assigning the field
		// lets stopServer stop this one.
		server = BackendServer.start();
		people();
		int lv = R.id.bradavio_main_setting_yonggongdaiqueren_lv;
		// pullUp on a list that never loaded must still fetch a whole page. It is empty here, so
		// the count is zero rather than -1.
		pullUp((XListView) list.findViewById(lv));
		waitRows(list, lv, 0);
		grabbed("工1");
		pull((XListView) list.findViewById(lv));
		waitRows(list, lv, 1);
		assertEquals("工1", text(list, lv, 0, R.id.bradavio_main_setting_qianghuo_daiqueren_context));
	}

	/** 详情页的录音：播放中再点不另起播放器，播完可再播；离开时停下并释放 */
	@Test
	public void detailClipPlaysInOnePlayerStoppedOnLeave() throws Exception {
		people();
		// This URL is what the player is asked to open, so it is registered with ShadowMediaPlayer
		// below.
		String clip = "http://media.example/m/" + ME + ".amr";
		call("find&release", "worktype", "木工", "pay", "200元/天", "number", "2", "content", "有语音", "address", "北京朝阳区", "url", clip);
		// The first detailw entry is the post just made.
		String h = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailw&os=1"), "h_id");
		loginAs(WORKER);
		call("action&snatch", "id", h);
		loginAs(ME);
		// 10 000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the screen creates is recorded, so the test can count them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity list = fromSetting(R.id.bradavio_main_setting_yonggong_daiqueren_tv, BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongdaiqueren_lv;
		// Position 1 in the click below is data row 0.
		waitRows(list, lv, 1);
		((XListView) list.findViewById(lv)).performItemClick(row(list, lv, 0), 1, 1);
		ActivityController<BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity> ctl = next(list, BradaVio_Main_Setting_YongGong_DaiQueRenJiLu_ContentActivity.class);
		View clipRow = ctl.get().findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_openmusicLayout);
		clipRow.performClick();
		waitFor(() -> players.get(0).isPlaying());
		// A second tap while playing must reuse the player: still exactly one.
		clipRow.performClick();
		assertEquals(1, players.size());
		// 播完了可以再播
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The tap sits inside the loop so it is retried until the player reports playing again.
		waitFor(() -> {
			clipRow.performClick();
			return players.get(0).isPlaying();
		});
		// Pausing, stopping and destroying the detail page must release the player, which the
		// shadow reports as END.
		ctl.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	// ---------------------------------------------------------------- 用工确认记录

	@Test
	public void confirmedOrdersShowWorkerMobileThatDials() throws Exception {
		people();
		// Two accepted invitations make two confirmed orders, newest first.
		invite("活1", true);
		invite("活2", true);
		Activity done = fromSetting(R.id.bradavio_main_setting_yonggong_queren_tv, BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongqueren_lv;
		waitRows(done, lv, 2);
		assertEquals("活2", text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_context));
		assertEquals("王师傅", text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_username));
		assertEquals(WORKER, text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_moile));
		// The time starts with a yyyy-MM-dd date and a space.
		assertTrue(text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_time).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		// 下拉刷新：新确认的排在最前
		invite("活3", true);
		pull((XListView) done.findViewById(lv));
		assertEquals(3, rowsChanged(done, lv, 2));
		assertEquals("活3", text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_querenjilu_context));
		// 点手机号：拨号界面
		row(done, lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_moile).performClick();
		// The dial intent is read at once with no wait, so it must be started by the click itself.
		Intent dial = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + WORKER, dial.getDataString());
	}

	@Test
	public void confirmedRowViewReusedShowsItsVoiceClip() throws Exception {
		people();
		invite("活1", true);
		// The voice order is newest at row 0. Drawn into the plain order's view, it must show its
		// clip controls.
		voiceInvite("有语音", true);
		Activity done = fromSetting(R.id.bradavio_main_setting_yonggong_queren_tv, BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongqueren_lv;
		waitRows(done, lv, 2);
		View r = reused(done, lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_list_queren_item_yuyintext).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_progress).getVisibility());
	}

	// ---------------------------------------------------------------- 用工待评价、写评价

	@Test
	public void rateWorkerMovesOrderAndShowsOnProfile() throws Exception {
		people();
		invite("活1", true);
		invite("活2", true);
		// The controller is kept so the list screen can be stopped and restarted later.
		ActivityController<BradaVio_Main_Setting_YongGong_DaiPinJiaActivity> ctl = fromSetting(
				R.id.bradavio_main_setting_yonggong_daipinjia_tv, BradaVio_Main_Setting_YongGong_DaiPinJiaActivity.class);
		Activity list = ctl.get();
		int lv = R.id.bradavio_main_setting_yonggongdaipinjia_lv, content = R.id.bradavio_main_setting_qianghuo_daipinjia_context;
		waitRows(list, lv, 2);
		assertEquals("活2", text(list, lv, 0, content));
		row(list, lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_pin).performClick();
		// Stopping the list mirrors leaving it, so the restart below goes through onRestart.
		ctl.pause().stop();
		Activity write = next(list, BradaVio_Main_Setting_YongGong_DaiPinJia_WritePinJiaActivity.class).get();
		assertEquals("王师傅", text(write, R.id.bradavio_main_setting_qianghuo_writepinjia_name));
		// 没点选评价也没输入：只提示
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv).performClick();
		waitForToast("请选择评价或输入评价……");
		// 中评，点选“技术过硬”，提交
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv).performClick();
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv).performClick();
		// Item 1 of the quick-pick dialog gives the phrase later checked as the rating text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv).performClick();
		waitForToast("评价成功");
		assertTrue(write.isFinishing());
		// 回到待评价：重新加载，只剩另一单
		ctl.restart().resume();
		waitRows(list, lv, 1);
		assertEquals("活1", text(list, lv, 0, content));
		// 已评价里有这条
		Activity done = fromSetting(R.id.bradavio_main_setting_yonggong_pinjia_tv, BradaVio_Main_Setting_YongGong_PinJiaActivity.class).get();
		waitRows(done, R.id.bradavio_main_setting_yonggongpinjia_lv, 1);
		assertEquals("技术过硬", text(done, R.id.bradavio_main_setting_yonggongpinjia_lv, 0, R.id.bradavio_main_setting_qianghuo_pinjia_content));
		// 主界面找人列表点工人的头像：中评 1 条，评语在列表里
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class).setup().get();
		// The right-hand selector switches the main list, which shows two rows once loaded.
		main.findViewById(R.id.bradavio_main_selector_right).performClick();
		waitRows(main, R.id.bradavio_main_listview, 2);
		row(main, R.id.bradavio_main_listview, 0).findViewById(R.id.youohuo_main_imageview).performClick();
		final Activity profile = next(main, BradaVio_Main_ImageViewActivity.class).get();
		// The profile fills in asynchronously. One review row means the rating arrived, and the
		// counts show one rating of the middle kind.
		waitFor(() -> rows(profile, R.id.bradavio_main_imageview_listview) == 1);
		assertEquals("0条", text(profile, R.id.bradavio_main_imageviewactivity_hao_shuliang));
		assertEquals("1条", text(profile, R.id.bradavio_main_imageviewactivity_zhong_shuliang));
		assertEquals("0条", text(profile, R.id.bradavio_main_imageviewactivity_cha_shuliang));
		assertEquals("技术过硬", text(profile, R.id.bradavio_main_imageview_listview, 0, R.id.bradavio_main_imageviewactivity_item_text_left));
	}

	/** 最后一单在别处评了，回到待评价：列表清空 */
	@Test
	public void lastRatedOrderLeavesWaitingList() throws Exception {
		people();
		invite("活1", true);
		ActivityController<BradaVio_Main_Setting_YongGong_DaiPinJiaActivity> ctl = fromSetting(
				R.id.bradavio_main_setting_yonggong_daipinjia_tv, BradaVio_Main_Setting_YongGong_DaiPinJiaActivity.class);
		int lv = R.id.bradavio_main_setting_yonggongdaipinjia_lv;
		waitRows(ctl.get(), lv, 1);
		// The rating is made through the API, not the screen, so only the restart can bring the
		// change in.
		JSONObject o = new JSONArray(call("evaluate&waievah")).getJSONObject(0);
		call("evaluate&evasavh", "c_orid", o.getString("orid"), "c_omid", o.getString("omid"), "c_star", "5", "c_content", "好");
		// Full stop and restart so onRestart reloads. With nothing left, the list must show zero
		// rows.
		ctl.pause().stop().restart().resume();
		waitRows(ctl.get(), lv, 0);
	}

	// ---------------------------------------------------------------- 用工已评价

	@Test
	public void writtenEvaluationsWithPayAndMore() throws Exception {
		people();
		// Each pass makes one accepted invitation and rates it at once, so the pending list holds
		// just that order at index 0.
		for (int i = 1; i <= 11; i++) {
			invite("活" + i, true);
			JSONObject o = new JSONArray(call("evaluate&waievah")).getJSONObject(0);
			call("evaluate&evasavh", "c_orid", o.getString("orid"), "c_omid", o.getString("omid"), "c_star", "5", "c_content", "评" + i);
		}
		// 工人给我的评价不算我写的
		loginAs(WORKER);
		// waievap and evasavp are the worker's counterparts of the pending list and the save call.
		JSONObject o = new JSONArray(call("evaluate&waievap")).getJSONObject(0);
		call("evaluate&evasavp", "c_orid", o.getString("orid"), "c_omid", o.getString("omid"), "c_star", "5", "c_content", "老板人很好");
		loginAs(ME);
		Activity done = fromSetting(R.id.bradavio_main_setting_yonggong_pinjia_tv, BradaVio_Main_Setting_YongGong_PinJiaActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongpinjia_lv, content = R.id.bradavio_main_setting_qianghuo_pinjia_content;
		// ME wrote eleven ratings: ten on the first page, newest first, and one more after
		// load-more. The worker's rating of ME must not make it twelve.
		waitRows(done, lv, 10);
		assertEquals("评11", text(done, lv, 0, content));
		assertEquals("王师傅", text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_pinjia_name));
		assertEquals("200元/天", text(done, lv, 0, R.id.bradavio_main_setting_qianghuo_pinjia_pay));
		more((XListView) done.findViewById(lv));
		assertEquals(11, rowsChanged(done, lv, 10));
		assertEquals("评1", text(done, lv, 10, content));
	}

	// ---------------------------------------------------------------- 发活记录

	@Test
	public void jobPostsDeleteAndCallPeople() throws Exception {
		people();
		// Two employer posts. The second is newest and shows first.
		publish(false, "木工", "招工1");
		publish(false, "电工", "招工2");
		Activity rec = fromSetting(R.id.bradavio_main_setting_yonggong_fahuojilu_tv, BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggong_fahuojilu_lv, content = R.id.bradavio_main_setting_yonggong_fahuojulu_context;
		waitRows(rec, lv, 2);
		assertEquals("招工2", text(rec, lv, 0, content));
		assertEquals("电工", text(rec, lv, 0, R.id.bradavio_main_setting_yonggong_fahuojulu_gongzhong));
		// The count label is the posted number 2 with a suffix.
		assertEquals("2人", text(rec, lv, 0, R.id.bradavio_main_setting_yonggong_fahuojulu_renshu));
		// 删除第一条
		row(rec, lv, 0).findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_del).performClick();
		okDialog();
		waitForToast("删除成功");
		// Deleting removes the row without a reload, leaving the first post.
		assertEquals(1, rows(rec, lv));
		assertEquals("招工1", text(rec, lv, 0, content));
		// 来人：发活页面填好这一条
		row(rec, lv, 0).findViewById(R.id.bradavio_main_setting_yonggong_fahuojulu_lairen).performClick();
		// The lairen button opens the posting screen, prefilled from the remaining post, including
		// the pay and address set by publish.
		Activity find = next(rec, BradaVio_Main_FindActivity.class).get();
		assertEquals("发活", text(find, R.id.titleText_tv));
		assertEquals("木工", text(find, R.id.bradavio_find_worktype));
		assertEquals("200元/天", text(find, R.id.bradavio_find_workpay));
		assertEquals("2", text(find, R.id.bradavio_main_find_mancount));
		assertEquals("招工1", text(find, R.id.bradavio_main_find_content));
		assertEquals("北京朝阳区", text(find, R.id.bradavio_main_find_address));
	}

	@Test
	public void jobPostRowViewReusedShowsItsVoiceClip() throws Exception {
		people();
		publish(false, "木工", "招工1");
		// Posted through call with a clip URL and no pay or count. It becomes the newest row, so
		// row 0 is drawn into the plain post's view.
		call("find&release", "worktype", "电工", "content", "有语音", "url", CLIP);
		Activity rec = fromSetting(R.id.bradavio_main_setting_yonggong_fahuojilu_tv, BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggong_fahuojilu_lv;
		waitRows(rec, lv, 2);
		View r = reused(rec, lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_setting_yonggong_fahuojilu_openmusic).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_setting_qianghuo_fahuojulu_progress).getVisibility());
	}

	// ---------------------------------------------------------------- 用工收藏

	@Test
	public void bookmarksMoreOpenAndDelete() throws Exception {
		// Only ME is registered here; each bookmark call registers its own member.
		member(ME);
		// Mobiles are built with %04d: i = 1 gives a number ending 0001 and i = 11 one ending
		// 0011, all eleven digits long.
		for (int i = 1; i <= 11; i++)
			bookmark(String.format("1370000%04d", i), "工人" + i);
		Activity marks = fromSetting(R.id.bradavio_main_setting_yonggong_shoucang_tv, BradaVio_Main_Setting_YongGong_ShouCangActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongshoucanglv, name = R.id.bradavio_main_setting_yonggong_shoucang_name;
		waitRows(marks, lv, 10);
		assertEquals("工人11", text(marks, lv, 0, name));
		assertEquals("13700000011", text(marks, lv, 0, R.id.bradavio_main_setting_yonggong_shoucang_mobile));
		// 下拉刷新只收起刷新头，列表不变
		pull((XListView) marks.findViewById(lv));
		assertEquals(10, rows(marks, lv));
		more((XListView) marks.findViewById(lv));
		assertEquals(11, rowsChanged(marks, lv, 10));
		assertEquals("工人1", text(marks, lv, 10, name));
		// 点第一条：他的个人信息
		((XListView) marks.findViewById(lv)).performItemClick(row(marks, lv, 0), 1, 1);
		// The click above opens data row 0, the last bookmark made. The profile loads
		// asynchronously, so its name is polled first.
		final Activity profile = next(marks, BradaVio_Main_ImageViewActivity.class).get();
		waitFor(() -> "工人11".equals(text(profile, R.id.bradavio_main_imageviewactivity_name)));
		assertEquals("30岁", text(profile, R.id.bradavio_main_imageviewactivity_age));
		assertEquals("北京海淀", text(profile, R.id.bradavio_main_imageviewactivity_context));
		// 删除第二条
		row(marks, lv, 1).findViewById(R.id.bradavio_main_setting_yonggong_shoucang_del).performClick();
		// Row 1 is the tenth bookmark. After it is deleted, row 1 holds the ninth and ten rows
		// remain.
		okDialog();
		waitForToast("删除成功");
		assertEquals(10, rows(marks, lv));
		assertEquals("工人9", text(marks, lv, 1, name));
	}

	// ---------------------------------------------------------------- 规则和分支

	/** 只有等待中的邀请能取消：已被接受的那条点取消不弹确认 */
	@Test
	public void acceptedInvitationCannotBeCancelled() throws Exception {
		people();
		invite("活1", true);
		invite("活2", false);
		Activity jilu = fromSetting(R.id.bradavio_main_setting_yonggong_jilu_tv, BradaVio_Main_Setting_YongGong_JiLuActivity.class).get();
		int lv = R.id.bradavio_main_setting_yonggongjilu_lv, del = R.id.bradavio_main_setting_qianghuo_julu_del;
		waitRows(jilu, lv, 2);
		// Row 1 is the accepted invitation and row 0 the waiting one.
		assertEquals("活1", text(jilu, lv, 1, R.id.bradavio_main_setting_qianghuo_julu_context));
		// This may be null if no dialog was shown yet; assertSame still compares correctly.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(jilu, lv, 1).findViewById(del).performClick();
		// An accepted invitation gets no confirmation dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		row(jilu, lv, 0).findViewById(del).performClick();
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 待确认列表刷新过以后离开再回来（onRestart）：整页重新加载，新抢的也在 */
	@Test
	public void waitingListReloadsWhenComingBackAfterRefresh() throws Exception {
		people();
		grabbed("工1");
		ActivityController<BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity> ctl = fromSetting(
				R.id.bradavio_main_setting_yonggong_daiqueren_tv, BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class);
		Activity list = ctl.get();
		int lv = R.id.bradavio_main_setting_yonggongdaiqueren_lv;
		waitRows(list, lv, 1);
		grabbed("工2");
		// Pulling refreshes the list in place.
		pull((XListView) list.findViewById(lv));
		waitRows(list, lv, 2);
		grabbed("工3");
		// A grab made while the screen was away appears after onRestart, even though the list was
		// refreshed once already.
		ctl.pause().stop().restart().resume();
		waitRows(list, lv, 3);
		assertEquals("工3", text(list, lv, 0, R.id.bradavio_main_setting_qianghuo_daiqueren_context));
		// 三条都在别处处理了：回来时列表清空
		for (int i = 0; i < 3; i++)
			call("necfirm&updateStatus", "o_id", first(call("necfirm&manuse"), "o_id"), "o_status", "2");
		// Each pass sets the newest remaining grab to status 2 through the API, so after three
		// passes none is waiting.
		ctl.pause().stop().restart().resume();
		waitRows(list, lv, 0);
	}

	/** 打开时列表是空的，有了数据以后下拉刷新（用工记录、确认记录）或加载更多（发活、待评价、已评价、收藏）：整页加载 */
	@Test
	public void emptyListsLoadTheWholePageOnPullOrMore() throws Exception {
		people();
		// Six screens are opened on an account with no data, each after its first load has
		// finished.
		Activity jilu = empty(BradaVio_Main_Setting_YongGong_JiLuActivity.class), done = empty(BradaVio_Main_Setting_YongGong_QueRenJiLuActivity.class),
				posts = empty(BradaVio_Main_Setting_YongGong_FaHuoJiLuActivity.class), toRate = empty(BradaVio_Main_Setting_YongGong_DaiPinJiaActivity.class),
				rated = empty(BradaVio_Main_Setting_YongGong_PinJiaActivity.class), marks = empty(BradaVio_Main_Setting_YongGong_ShouCangActivity.class);
		invite("活1", true);
		invite("活2", true);
		// Only one of the two accepted orders is rated, so the pending and rated lists get one row
		// each while the confirmed list keeps two.
		JSONObject o = new JSONArray(call("evaluate&waievah")).getJSONObject(0);
		call("evaluate&evasavh", "c_orid", o.getString("orid"), "c_omid", o.getString("omid"), "c_star", "5", "c_content", "好");
		publish(false, "木工", "招工1");
		bookmark("13700000001", "工人1");
		pull((XListView) jilu.findViewById(R.id.bradavio_main_setting_yonggongjilu_lv));
		waitRows(jilu, R.id.bradavio_main_setting_yonggongjilu_lv, 2);
		pull((XListView) done.findViewById(R.id.bradavio_main_setting_yonggongqueren_lv));
		waitRows(done, R.id.bradavio_main_setting_yonggongqueren_lv, 2);
		pullUp((XListView) posts.findViewById(R.id.bradavio_main_setting_yonggong_fahuojilu_lv));
		waitRows(posts, R.id.bradavio_main_setting_yonggong_fahuojilu_lv, 1);
		more((XListView) toRate.findViewById(R.id.bradavio_main_setting_yonggongdaipinjia_lv));
		waitRows(toRate, R.id.bradavio_main_setting_yonggongdaipinjia_lv, 1);
		pullUp((XListView) rated.findViewById(R.id.bradavio_main_setting_yonggongpinjia_lv));
		waitRows(rated, R.id.bradavio_main_setting_yonggongpinjia_lv, 1);
		pullUp((XListView) marks.findViewById(R.id.bradavio_main_setting_yonggongshoucanglv));
		waitRows(marks, R.id.bradavio_main_setting_yonggongshoucanglv, 1);
	}

	// ---------------------------------------------------------------- 帮助：数据（只在准备时用）

	/** 两个会员：我（用工的李老板）和工人王师傅 */
	private void people() throws Exception {
		// Registers both members, saves a name and work type for each, and ends logged in as ME.
		member(ME);
		member(WORKER);
		loginAs(WORKER);
		call("info&save", "name", "王师傅", "sex", "男", "age", "35", "worktype", "瓦工");
		loginAs(ME);
		call("info&save", "name", "李老板", "sex", "女", "age", "40", "worktype", "木工");
	}

	/** 工人发一条求活，我邀请它；accept 时工人接受邀请 */
	private void invite(String content, boolean accept) throws Exception {
		loginAs(WORKER);
		// publish uses the current login, so WORKER makes the seeking post.
		publish(true, "瓦工", content);
		// The first detailp entry is the post just made.
		String h = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailp&os=1"), "h_id");
		loginAs(ME);
		call("action&invite", "id", h);
		if (accept) {
			loginAs(WORKER);
			// WORKER accepts by setting the first manrob entry to status 1.
			call("necfirm&updateStatus", "o_id", first(call("necfirm&manrob"), "o_id"), "o_status", "1");
			loginAs(ME);
		}
	}

	/** 同 invite，工人的求活带一段语音 */
	private void voiceInvite(String content, boolean accept) throws Exception {
		loginAs(WORKER);
		// Posted through call with the clip URL and no pay or count.
		call("find&aplay", "worktype", "瓦工", "content", content, "url", CLIP);
		String h = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailp&os=1"), "h_id");
		loginAs(ME);
		call("action&invite", "id", h);
		if (accept) {
			loginAs(WORKER);
			call("necfirm&updateStatus", "o_id", first(call("necfirm&manrob"), "o_id"), "o_status", "1");
			loginAs(ME);
		}
	}

	/** 注册一个会员，他发一条求活；我从他的个人信息拿 omid 收藏他 */
	private void bookmark(String mobile, String name) throws Exception {
		member(mobile);
		loginAs(mobile);
		// The saved address is what the bookmark's profile later shows.
		call("info&save", "name", name, "sex", "男", "age", "30", "worktype", "瓦工", "address", "北京海淀");
		publish(true, "瓦工", name);
		String h = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailp&os=1"), "h_id");
		loginAs(ME);
		// getw returns the poster's details for this post, and its omid is the member id that
		// collect stores.
		call("collect&clt", "omid", new JSONObject(call("idioinfo&getw", "id", h)).getString("omid"));
	}

	/** 我发一条招工，工人来抢 */
	private void grabbed(String content) throws Exception {
		loginAs(ME);
		publish(false, "木工", content);
		// The first detailw entry is the post just made, which WORKER then grabs.
		String h = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailw&os=1"), "h_id");
		loginAs(WORKER);
		call("action&snatch", "id", h);
		loginAs(ME);
	}

	/** 以当前会员请求 member.php?m=..&a=..，参数放在请求体 */
	private String call(String ma, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		// ma is split on & into the m and a parts of the query. kv holds key, value pairs, so an
		// odd count throws when the last key has no value.
		String[] m = ma.split("&");
		// Credentials come from User_Bean, so the request runs as whoever loginAs set last.
		return new WeiPin_DownloadFile().submitPostData(params, "utf-8", "http://api.example/member.php?m=" + m[0] + "&a=" + m[1]
				+ "&os=1&mobile=" + User_Bean.getUser_name() + "&password=" + User_Bean.getUser_psw());
	}

	// ---------------------------------------------------------------- 帮助：界面

	/** 打开管理中心，切到用工标签，点这一行，再按发出的 Intent 打开下一页 */
	private <T extends Activity> ActivityController<T> fromSetting(int rowId, Class<T> next) throws Exception {
		BradaVio_Main_SettingActivity setting = Robolectric.buildActivity(BradaVio_Main_SettingActivity.class).setup().get();
		// The employer panel must be showing before its rows can be clicked.
		setting.findViewById(R.id.bradavio_main_setting_change_yonggong_tv).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.bradavio_main_setting_yonggong_linelayout).getVisibility());
		setting.findViewById(rowId).performClick();
		return next(setting, next);
	}

	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> next) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once. If nothing was started the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// The controller is returned after setup so tests can drive pause, stop, restart and
		// destroy.
		return Robolectric.buildActivity(next, intent).setup();
	}

	private static ListAdapter adapter(Activity a, int lv) {
		return ((XListView) a.findViewById(lv)).getAdapter();
	}

	/** 列表的数据行数（不算刷新头和加载尾） */
	private static int rows(Activity a, int lv) {
		ListAdapter h = adapter(a, lv);
		// The two extra positions are the header and the footer. Returning -1 before an adapter
		// exists keeps a wait for zero rows from passing early.
		return h == null ? -1 : h.getCount() - 2;
	}

	/** 第 i 条数据行（刷新头占第 0 行） */
	private static View row(Activity a, int lv, int i) {
		// A null convertView means each read builds a fresh view.
		return adapter(a, lv).getView(i + 1, null, (XListView) a.findViewById(lv));
	}

	/** 第 0 条数据行，用第 1 条的视图画（列表滚动时复用视图） */
	private static View reused(Activity a, int lv) {
		// Position 1 is data row 0. Passing row 1's view as convertView makes the adapter reuse
		// it.
		return adapter(a, lv).getView(1, row(a, lv, 1), (XListView) a.findViewById(lv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int lv, int i, int id) {
		return ((TextView) row(a, lv, i).findViewById(id)).getText().toString();
	}

	private void waitRows(final Activity a, final int lv, final int n) throws Exception {
		waitFor(() -> rows(a, lv) == n);
	}

	/** 等列表变化，返回新的行数 */
	private int rowsChanged(final Activity a, final int lv, final int before) throws Exception {
		// Any change from before ends the wait, whether the list grew or shrank.
		waitFor(() -> rows(a, lv) != before);
		return rows(a, lv);
	}

	/** 直接打开这个页面（列表还是空的），等它第一次加载完（进度框关掉） */
	private <T extends Activity> T empty(Class<T> screen) throws Exception {
		T a = Robolectric.buildActivity(screen).setup().get();
		// The latest dialog is the loading one, and the first load is done once it stops showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** 在列表上往上拉：列表还没有数据时看不到“查看更多”，上拉松开时加载更多 */
	private static void pullUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y = 360, then six moves in 60 px steps to y = 0, then up there: the mirror of
		// pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 360, 0));
		for (int y = 300; y >= 0; y -= 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 确认对话框（show_dialog 布局）的确定 */
	private static void okDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm button is part of the custom layout, so it is found by id rather than
		// through the dialog's button API.
		dialog.findViewById(R.id.show_diolog_ok).performClick();
	}
}
