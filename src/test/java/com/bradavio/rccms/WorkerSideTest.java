/*
 * Exercises the worker side of the management centre against the backend: profile header and tab
 * switch, the grab list with refresh, load-more and cancel, voice playback on a row, row view
 * reuse, pending invitations, confirmed orders, rating an employer, written evaluations and
 * seek-work records. url, get, post, newPost, grab and invite seed data by sending the app's own
 * requests through WeiPin_DownloadFile as a given mobile. setting, open, next, start and
 * controller walk the UI by following each started Intent, and settle waits until the latest
 * dialog is gone. rows and row read the adapter wrapped inside XListView's HeaderViewListAdapter,
 * so index 0 is the first data row.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import backend.BackendServer;

import com.bradavio.rccms.adapter.BradaVio_Main_Setting_QiangHuoJiLu_Adapter;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity;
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
 * 管理中心，抢活（工人）这一边：抢活记录、待确认、已确认、待评价/写评价、已评价、求活记录
 */
public class WorkerSideTest extends AppCase {

	/** 老板（用工方）和我（工人） */
	private static final String BOSS = "13800000001", ME = "13900000002";

	@Test
	public void settingShowsMyProfileAndSwitchesTabs() throws Exception {
		member(ME);
		// The profile is written straight through the info save request. The centre must then show
		// each field, with age followed by 岁.
		post(ME, "m=info&a=save", "name", "李四", "sex", "女", "age", "30", "worktype", "木工", "address", "北京海淀");
		loginAs(ME);
		Activity s = setting();
		assertEquals("李四", text(s, R.id.bradavio_main_setting_username_tv));
		assertEquals("女", text(s, R.id.bradavio_main_setting_sex_tv));
		assertEquals("30岁", text(s, R.id.bradavio_main_setting_age_tv));
		assertEquals("木工", text(s, R.id.bradavio_main_setting_gongzhong_tv));
		assertEquals("北京海淀", text(s, R.id.bradavio_main_setting_address_tv));
		View qiang = s.findViewById(R.id.bradavio_main_setting_qianghuo_linelayout);
		View yong = s.findViewById(R.id.bradavio_main_setting_yonggong_linelayout);
		// The grab section starts visible and the employer section hidden. Each switch label shows
		// one section and hides the other.
		assertEquals(View.VISIBLE, qiang.getVisibility());
		assertEquals(View.GONE, yong.getVisibility());
		s.findViewById(R.id.bradavio_main_setting_change_yonggong_tv).performClick();
		assertEquals(View.GONE, qiang.getVisibility());
		assertEquals(View.VISIBLE, yong.getVisibility());
		s.findViewById(R.id.bradavio_main_setting_change_qianghuo_tv).performClick();
		assertEquals(View.VISIBLE, qiang.getVisibility());
		assertEquals(View.GONE, yong.getVisibility());
	}

	/**
	 * Twelve jobs are released and eleven grabbed. The first page shows ten, newest first. A pull
	 * adds the newly grabbed job at the top, and load-more appends the oldest. Cancelling removes
	 * rows in place and on the server.
	 */
	@Test
	public void grabRecordsRefreshLoadMoreAndCancel() throws Exception {
		member(BOSS);
		member(ME);
		// Index 0 is left unused so that posts[i] holds the job whose content is 活i.
		String[] posts = new String[13];
		for (int i = 1; i <= 12; i++) {
			posts[i] = newPost(BOSS, false, "搬运工", "活" + i);
		}
		for (int i = 1; i <= 11; i++) {
			grab(ME, posts[i]);
		}
		loginAs(ME);
		Activity setting = setting();
		XListView lv = list(open(setting, R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		// Pages hold ten rows: rows 0 to 9 are 活11 down to 活2, and 活1 is not loaded yet.
		assertEquals(10, rows(lv));
		assertEquals("活11", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_julu_context));
		assertEquals("活2", text(row(lv, 9), R.id.bradavio_main_setting_qianghuo_julu_context));
		// 又抢了一个：下拉刷新，新的在最上面
		grab(ME, posts[12]);
		// pull triggers the refresh and settle waits for it to finish; the same pair follows every
		// refresh below.
		pull(lv);
		settle();
		assertEquals(11, rows(lv));
		assertEquals("活12", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_julu_context));
		// 查看更多：最早的接在最后
		more(lv);
		settle();
		assertEquals(12, rows(lv));
		assertEquals("活1", text(row(lv, 11), R.id.bradavio_main_setting_qianghuo_julu_context));
		// 取消最新的一条
		row(lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_julu_del).performClick();
		// The confirmation text ends with the row's trade.
		assertEquals("您确定要取消抢活记录么？搬运工", dialogText());
		ok();
		waitForToast("取消成功");
		// The row is removed from the shown list without reopening the screen.
		assertEquals(11, rows(lv));
		assertEquals("活11", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_julu_context));
		// 再取消下面的"活9"
		row(lv, 2).findViewById(R.id.bradavio_main_setting_qianghuo_julu_del).performClick();
		ok();
		// lv is assigned again below, so the lambda needs this final copy.
		XListView shown = lv;
		waitFor(() -> rows(shown) == 10);
		// 重新打开：取消的确实是"活12"和"活9"
		lv = list(open(setting, R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		assertEquals("活11", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_julu_context));
		assertEquals("活8", text(row(lv, 2), R.id.bradavio_main_setting_qianghuo_julu_context));
	}

	@Test
	public void noGrabRecordsAtFirstThenRefreshShowsTheNewOne() throws Exception {
		member(BOSS);
		member(ME);
		String post = newPost(BOSS, false, "搬运工", "搬家具");
		loginAs(ME);
		XListView lv = list(open(setting(), R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		// An empty first load must show zero data rows; rows also reads 0 if no adapter has been
		// set.
		assertEquals(0, rows(lv));
		grab(ME, post);
		pull(lv);
		settle();
		assertEquals(1, rows(lv));
		assertEquals("搬家具", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_julu_context));
	}

	@Test
	public void grabRecordPlaysTheRowsOwnClip() throws Exception {
		member(BOSS);
		member(ME);
		// A clip URL unique to this job, registered below as the only source the media shadow
		// knows.
		String clip = "http://media.example/m/" + BOSS + ".amr";
		post(BOSS, "m=find&a=release", "worktype", "搬运工", "pay", "200元/天", "number", "2", "content", "有语音", "address", "北京朝阳区",
				"url", clip);
		// first picks the id from the employer's release records, so the grabbed job is the one
		// carrying the clip.
		grab(ME, first(get(BOSS, "m=workrecord&a=release"), "id"));
		// 宿主的播放器只认得这一行的录音
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so players.get(0) is the one the tap
		// started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		loginAs(ME);
		XListView lv = list(open(setting(), R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		row(lv, 0).findViewById(R.id.bradavio_main_list_item_yuyintext).performClick();
		waitFor(() -> players.get(0).isPlaying());
		// 播完，播放线程停下，又可以再播
		BradaVio_Main_Setting_QiangHuoJiLu_Adapter adapter =
				(BradaVio_Main_Setting_QiangHuoJiLu_Adapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Ten seconds of main-looper time covers the 10 000 ms clip, letting it reach completion.
		// After that, open_boo must become true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> adapter.open_boo);
	}

	@Test
	public void playTappedWithoutNetworkThenLeavingDoesNotThrow() throws Exception {
		member(BOSS);
		member(ME);
		post(BOSS, "m=find&a=release", "worktype", "搬运工", "pay", "200元/天", "number", "2", "content", "有语音", "address", "北京朝阳区",
				"url", "http://media.example/m/voice.amr");
		grab(ME, first(get(BOSS, "m=workrecord&a=release"), "id"));
		loginAs(ME);
		Activity setting = setting();
		setting.findViewById(R.id.bradavio_main_setting_qianghuo_jilu_tv).performClick();
		ActivityController<? extends Activity> records = controller(next(setting));
		settle();
		// 没网时点播放：只提示，没有播放，离开界面不出错
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so it can be restored for the second half.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the tap must only show the network error toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(list(records.get(), R.id.bradavio_main_setting_qianghuojilu_lv), 0).findViewById(R.id.bradavio_main_list_item_yuyintext).performClick();
		assertEquals(context().getString(R.string.toast_message_network_error), lastToast());
		// Leaving through pause, stop and destroy must not throw after a tap that played nothing.
		records.pause().stop().destroy();
		// 有网了，换一个没有抢活记录的会员：列表没建起来，离开也不出错
		shadowOf(cm).setActiveNetworkInfo(net);
		// The employer has grabbed nothing, so this records screen loads with no rows before being
		// torn down the same way.
		loginAs(BOSS);
		setting = setting();
		setting.findViewById(R.id.bradavio_main_setting_qianghuo_jilu_tv).performClick();
		records = controller(next(setting));
		settle();
		records.pause().stop().destroy();
	}

	@Test
	public void grabRecordRowViewReusedShowsItsOwnRow() throws Exception {
		member(BOSS);
		member(ME);
		// 已被接受、没有语音的一条；等待中、有语音的一条
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		// The first grab is accepted before the second job exists, so it stays the older, accepted
		// record.
		acceptNewest(BOSS, true);
		post(BOSS, "m=find&a=release", "worktype", "木工", "pay", "200元/天", "number", "2", "content", "有语音", "address", "北京朝阳区",
				"url", "http://media.example/m/voice.amr");
		grab(ME, first(get(BOSS, "m=workrecord&a=release"), "id"));
		loginAs(ME);
		XListView lv = list(open(setting(), R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		// 列表滚动时拿第二行的视图来显示第一行
		View r = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, row(lv, 1), lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_list_item_yuyintext).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.bradavio_main_setting_qianghuo_julu_progress).getVisibility());
		assertEquals(context().getResources().getColor(R.color.hongse),
				((TextView) r.findViewById(R.id.bradavio_main_setting_qianghuo_julu_canale)).getCurrentTextColor());
	}

	@Test
	public void onlyAWaitingGrabCanBeCancelled() throws Exception {
		member(BOSS);
		member(ME);
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		acceptNewest(BOSS, true);
		grab(ME, newPost(BOSS, false, "木工", "做柜子"));
		loginAs(ME);
		XListView lv = list(open(setting(), R.id.bradavio_main_setting_qianghuo_jilu_tv), R.id.bradavio_main_setting_qianghuojilu_lv);
		assertEquals("搬家具", text(row(lv, 1), R.id.bradavio_main_setting_qianghuo_julu_context));
		// The latest dialog is noted so that a tap which shows no dialog can be detected.
		Dialog before = ShadowDialog.getLatestDialog();
		row(lv, 1).findViewById(R.id.bradavio_main_setting_qianghuo_julu_del).performClick();
		// The accepted 搬家具 record at row 1 opens no confirmation, because the latest dialog is
		// still the same object. The waiting 做柜子 record at row 0 does ask.
		assertSame(before, ShadowDialog.getLatestDialog());
		row(lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_julu_del).performClick();
		assertEquals("您确定要取消抢活记录么？木工", dialogText());
	}

	@Test
	public void invitationsAcceptedOrRefusedLeaveTheList() throws Exception {
		member(BOSS);
		member(ME);
		// The employer's saved name is what the invitation detail screen shows.
		post(BOSS, "m=info&a=save", "name", "王老板", "sex", "男", "age", "45", "worktype", "装修");
		String wood = newPost(ME, true, "木工", "求木工活");
		String paint = newPost(ME, true, "油漆工", "求油漆活");
		invite(BOSS, wood);
		loginAs(ME);
		Activity setting = setting();
		setting.findViewById(R.id.bradavio_main_setting_qianghuo_daiqueren_tv).performClick();
		Intent intent = next(setting);
		// The pending screen is opened with titletype "huo".
		assertEquals("huo", intent.getStringExtra("titletype"));
		Activity daiQueRen = controller(intent).get();
		settle();
		XListView lv = list(daiQueRen, R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv);
		assertEquals(1, rows(lv));
		// 又被邀请一次：下拉刷新后两条，不重复
		invite(BOSS, paint);
		pull(lv);
		settle();
		assertEquals(2, rows(lv));
		assertEquals("油漆工", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_daiqueren_gongzhong));
		// 打开木工那条，接受
		lv.performItemClick(row(lv, 1), 2, 1);
		Activity content = start(daiQueRen);
		assertEquals("王老板", text(content, R.id.bradavio_main_setting_yonggong_daiqueren_content_name));
		// The pay is shown with the 工资： prefix.
		assertEquals("工资：200元/天", text(content, R.id.bradavio_main_setting_yonggong_daiqueren_content_pay));
		content.findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_jieshou).performClick();
		ok();
		waitForToast("已接受");
		// Accepting starts the pending list again from the detail screen. The rebuilt list holds
		// only the 油漆工 invitation.
		daiQueRen = start(content);
		settle();
		lv = list(daiQueRen, R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv);
		assertEquals(1, rows(lv));
		assertEquals("油漆工", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_daiqueren_gongzhong));
		// 拒绝油漆工那条
		lv.performItemClick(row(lv, 0), 1, 0);
		content = start(daiQueRen);
		content.findViewById(R.id.bradavio_main_setting_yonggong_daiqueren_content_jujue).performClick();
		ok();
		waitForToast("已拒绝");
		daiQueRen = start(content);
		settle();
		assertEquals(0, rows(list(daiQueRen, R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv)));
		// 接受的那条在双方的确认记录里
		lv = list(open(setting, R.id.bradavio_main_setting_qianghuo_queren_tv), R.id.bradavio_main_setting_qianghuoquerenjilu_lv);
		assertEquals(1, rows(lv));
		assertEquals("木工", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_gongzhong));
		assertEquals(BOSS, text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_moile));
		loginAs(BOSS);
		lv = list(open(setting(), R.id.bradavio_main_setting_yonggong_queren_tv), R.id.bradavio_main_setting_yonggongqueren_lv);
		assertEquals(1, rows(lv));
		assertEquals(ME, text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_moile));
	}

	@Test
	public void invitationsLoadAfterAFailedFirstLoadAndWholeOnReturn() throws Exception {
		server.stop(); // 后台不通时打开：第一次取数据失败
		loginAs(ME);
		// controller builds the screen directly from an Intent. With the server down, the first
		// fetch ends in the submit-failed toast.
		ActivityController<? extends Activity> daiQueRen = controller(new Intent(context(), BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class));
		waitForToast("提交失败，请稍后重试");
		// 后台又通了：下拉刷新取回第一页
		server = BackendServer.start();
		member(BOSS);
		member(ME);
		invite(BOSS, newPost(ME, true, "木工", "求木工活"));
		XListView lv = list(daiQueRen.get(), R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv);
		pull(lv);
		settle();
		assertEquals(1, rows(lv));
		// 再刷新一次，然后又被邀请：离开再回来，整页重新加载
		pull(lv);
		settle();
		invite(BOSS, newPost(ME, true, "油漆工", "求油漆活"));
		daiQueRen.pause().stop().restart().resume();
		settle();
		assertEquals(2, rows(lv));
	}

	@Test
	public void confirmedOrdersShowTheEmployersMobileAndDialIt() throws Exception {
		member(BOSS);
		member(ME);
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		acceptNewest(BOSS, true);
		loginAs(ME);
		Activity queRen = open(setting(), R.id.bradavio_main_setting_qianghuo_queren_tv);
		XListView lv = list(queRen, R.id.bradavio_main_setting_qianghuoquerenjilu_lv);
		assertEquals(1, rows(lv));
		assertEquals(BOSS, text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_moile));
		// The time reads as a four-digit year, then two-digit month, day, hour and minute.
		assertTrue(text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// 又确认了一单：下拉刷新后两条，新的在上
		grab(ME, newPost(BOSS, false, "木工", "做柜子"));
		acceptNewest(BOSS, true);
		pull(lv);
		settle();
		// After a second order is confirmed and the list refreshed, the newer 做柜子 order is row 0.
		assertEquals(2, rows(lv));
		assertEquals("做柜子", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_querenjilu_context));
		// 点手机号拨号
		row(lv, 1).findViewById(R.id.bradavio_main_setting_qianghuo_querenjilu_moile).performClick();
		Intent dial = next(queRen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + BOSS, dial.getDataString());
	}

	@Test
	public void confirmedOrdersLoadAfterAFailedFirstLoad() throws Exception {
		server.stop(); // 后台不通时打开：第一次取数据失败
		loginAs(ME);
		Activity queRen = controller(new Intent(context(), BradaVio_Main_Setting_QiangHuo_QueRenJiLuActivity.class)).get();
		// This screen's failure toast differs from the pending screen's submit-failed text.
		waitForToast("获取数据失败，请稍后重试");
		// 后台又通了：下拉刷新取回第一页
		server = BackendServer.start();
		member(BOSS);
		member(ME);
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		acceptNewest(BOSS, true);
		XListView lv = list(queRen, R.id.bradavio_main_setting_qianghuoquerenjilu_lv);
		pull(lv);
		settle();
		assertEquals(1, rows(lv));
	}

	@Test
	public void ratingTheEmployerMovesTheOrderAndChangesTheirCounts() throws Exception {
		member(BOSS);
		member(ME);
		post(BOSS, "m=info&a=save", "name", "王老板", "sex", "男", "age", "45", "worktype", "装修");
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		acceptNewest(BOSS, true);
		grab(ME, newPost(BOSS, false, "木工", "做柜子"));
		acceptNewest(BOSS, true);
		loginAs(ME);
		Activity setting = setting();
		setting.findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_tv).performClick();
		// Kept as a controller so the pending-rating list can be stopped while the write screen is
		// in front and brought back afterwards.
		ActivityController<? extends Activity> daiPinJia = controller(next(setting));
		settle();
		XListView lv = list(daiPinJia.get(), R.id.bradavio_main_setting_qianghuodaipinjia_lv);
		assertEquals(2, rows(lv));
		row(lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_daipinjia_pin).performClick();
		Intent intent = next(daiPinJia.get());
		// Paused and stopped before the write screen is built, the order a real launch gives.
		daiPinJia.pause().stop();
		Activity write = controller(intent).get();
		assertEquals("王老板", text(write, R.id.bradavio_main_setting_qianghuo_writepinjia_name));
		// 没点选也没写：提示，不提交
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv).performClick();
		assertEquals("请选择评价或输入评价……", lastToast());
		// 中评，点选一句，再写几个字
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_zhong_tv).performClick();
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_dianxuan_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_shuruyijian_et)).setText("人不错，");
		write.findViewById(R.id.bradavio_main_setting_qianghuo_writepinjia_tijiao_tv).performClick();
		waitForToast("评价成功");
		assertTrue(write.isFinishing());
		// 回到待评价：评过的"做柜子"走了
		daiPinJia.restart().resume();
		settle();
		assertEquals(1, rows(lv));
		assertEquals("搬家具", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_daipinjia_context));
		// 老板的个人信息：一条中评，评语在列表里
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class).setup().get();
		settle();
		// The employer's profile opens from the image on the first row of the main list, where
		// only the employer's jobs were posted.
		row(list(main, R.id.bradavio_main_listview), 0).findViewById(R.id.youohuo_main_imageview).performClick();
		Activity profile = start(main);
		settle();
		// One 中 rating and none of the other two kinds.
		assertEquals("0条", text(profile, R.id.bradavio_main_imageviewactivity_hao_shuliang));
		assertEquals("1条", text(profile, R.id.bradavio_main_imageviewactivity_zhong_shuliang));
		assertEquals("0条", text(profile, R.id.bradavio_main_imageviewactivity_cha_shuliang));
		// 最后一单也评了：再回来，列表空了
		JSONObject o = new JSONArray(get(ME, "m=evaluate&a=waievap")).getJSONObject(0);
		post(ME, "m=evaluate&a=evasavp", "c_orid", o.getString("orid"), "c_omid", o.getString("omid"), "c_star", "5", "c_content", "好");
		// A second pause, stop, restart and resume cycle reloads the list, now empty.
		daiPinJia.pause().stop().restart().resume();
		settle();
		assertEquals(0, rows(lv));
	}

	@Test
	public void evaluationsIWroteAreListed() throws Exception {
		member(BOSS);
		member(ME);
		post(BOSS, "m=info&a=save", "name", "王老板", "sex", "男", "age", "45", "worktype", "装修");
		grab(ME, newPost(BOSS, false, "搬运工", "搬家具"));
		acceptNewest(BOSS, true);
		String toRate = get(ME, "m=evaluate&a=waievap");
		// My rating of the employer, built from the first entry of my waievap list.
		post(ME, "m=evaluate&a=evasavp", "c_omid", first(toRate, "omid"), "c_orid", first(toRate, "orid"), "c_star", "5", "c_content", "老板人很好");
		// 老板写给我的评价不在这里
		toRate = get(BOSS, "m=evaluate&a=waievah");
		post(BOSS, "m=evaluate&a=evasavh", "c_omid", first(toRate, "omid"), "c_orid", first(toRate, "orid"), "c_star", "5", "c_content", "干活认真");
		loginAs(ME);
		XListView lv = list(open(setting(), R.id.bradavio_main_setting_qianghuo_pinjia_tv), R.id.bradavio_main_setting_qianghuopinjia_lv);
		assertEquals(1, rows(lv));
		View r = row(lv, 0);
		assertEquals("王老板", text(r, R.id.bradavio_main_setting_qianghuo_pinjia_name));
		assertEquals("老板人很好", text(r, R.id.bradavio_main_setting_qianghuo_pinjia_content));
		assertEquals("搬运工", text(r, R.id.bradavio_main_setting_qianghuo_pinjia_zhaopingongzhong));
		assertEquals("200元/天", text(r, R.id.bradavio_main_setting_qianghuo_pinjia_pay));
	}

	@Test
	public void seekWorkPostsDeleteAndRepublish() throws Exception {
		member(ME);
		newPost(ME, true, "木工", "求木工活");
		newPost(ME, true, "油漆工", "求油漆活");
		loginAs(ME);
		Activity setting = setting();
		Activity qiuHuo = open(setting, R.id.bradavio_main_setting_qianghuo_qiuhuojilu_tv);
		XListView lv = list(qiuHuo, R.id.bradavio_main_setting_qianghuo_qiuhuojilu_lv);
		assertEquals(2, rows(lv));
		// Newest first, so the 油漆工 entry is row 0.
		assertEquals("油漆工", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_qiuhuojulu_gongzhong));
		// 删除最新的一条
		row(lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_del).performClick();
		ok();
		waitForToast("删除成功");
		// The deleted row leaves the shown list without a refresh.
		assertEquals(1, rows(lv));
		assertEquals("木工", text(row(lv, 0), R.id.bradavio_main_setting_qianghuo_qiuhuojulu_gongzhong));
		// 来活：发布界面按这条填好
		row(lv, 0).findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_laihuo).performClick();
		Activity find = start(qiuHuo);
		assertEquals("求活", text(find, R.id.titleText_tv));
		assertEquals("木工", text(find, R.id.bradavio_find_worktype));
		assertEquals("200元/天", text(find, R.id.bradavio_find_workpay));
		assertEquals("2", text(find, R.id.bradavio_main_find_mancount));
		assertEquals("求木工活", text(find, R.id.bradavio_main_find_content));
		assertEquals("北京朝阳区", text(find, R.id.bradavio_main_find_address));
		// In this mode the submit button reads 来活.
		assertEquals("来活", text(find, R.id.bradavio_main_find_submit_btn));
		// 重新打开：删掉的那条没有了
		assertEquals(1, rows(list(open(setting, R.id.bradavio_main_setting_qianghuo_qiuhuojilu_tv), R.id.bradavio_main_setting_qianghuo_qiuhuojilu_lv)));
	}

	// ---------------------------------------------------------------- 造数据：App 自己的请求

	private static String url(String mobile, String ma) {
		// Every seeding request carries os=1 and the given mobile, with the password 123456.
		return "http://api.example/member.php?" + ma + "&os=1&mobile=" + mobile + "&password=123456";
	}

	private static String get(String mobile, String ma) throws Exception {
		return new WeiPin_DownloadFile().getFile(url(mobile, ma));
	}

	/**
	 * kv alternates keys and values, so it must have an even length. A repeated key keeps its
	 * later value, since the HashMap overwrites it.
	 */
	private static String post(String mobile, String ma, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return new WeiPin_DownloadFile().submitPostData(params, "utf-8", url(mobile, ma));
	}

	/** 发一条信息（fg 为 true 是求活），返回它的 id */
	private static String newPost(String owner, boolean fg, String worktype, String content) throws Exception {
		// fg chooses aplay (seek-work) or release (job) for both the post and the records listing.
		// The id returned is that of the first entry in the owner's records of the same kind.
		String a = fg ? "aplay" : "release";
		post(owner, "m=find&a=" + a, "worktype", worktype, "pay", "200元/天", "number", "2", "content", content, "address", "北京朝阳区");
		return first(get(owner, "m=workrecord&a=" + a), "id");
	}

	private static void grab(String worker, String postId) throws Exception {
		// Sent as worker, so the grab belongs to that mobile whoever is logged in through the UI.
		post(worker, "m=action&a=snatch", "id", postId);
	}

	private static void invite(String boss, String postId) throws Exception {
		post(boss, "m=action&a=invite", "id", postId);
	}

	// ---------------------------------------------------------------- 界面

	/** 主界面点"我"，进管理中心 */
	private Activity setting() throws Exception {
		// settle runs before the click so the main list's load is done, and again after start so
		// the centre's load is done.
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.bradavio_main_me).performClick();
		Activity setting = start(main);
		settle();
		return setting;
	}

	/** 管理中心点一行，打开那个界面，等它载完 */
	private Activity open(Activity setting, int rowId) throws Exception {
		// The clicked row must start an activity; start picks up that Intent, and settle waits for
		// the new screen's load.
		setting.findViewById(rowId).performClick();
		Activity a = start(setting);
		settle();
		return a;
	}

	private Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep what it found. getNextStartedActivity removes
		// the Intent it returns, so the value from the call that returned it must be stored.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 按 from 启动的 Intent 建下一个界面 */
	private Activity start(Activity from) throws Exception {
		return controller(next(from)).get();
	}

	private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		// The activity class is resolved by name from the Intent's component, so any screen the
		// app starts can be built. setup takes it through create, start and resume.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** 等进度框关掉：请求回来了，Handler 也处理过了 */
	private void settle() throws Exception {
		// A null latest dialog also counts as settled, so screens that showed no progress dialog
		// do not block.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	private static XListView list(Activity a, int id) {
		return (XListView) a.findViewById(id);
	}

	/** 数据行数（不算刷新头和底部） */
	private static int rows(XListView lv) {
		// Reading the wrapped adapter's count leaves out header and footer views without
		// subtracting them. A list whose adapter is still null reads as 0.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(XListView lv, int i) {
		// A fresh row view is built each call, with convertView null, from the wrapped adapter, so
		// index 0 is the first data row. Clicks on it run whatever the adapter attached in
		// getView.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		// Reads the custom content view of the latest AlertDialog, where the confirmation text is
		// shown.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.show_dialog_content_text)).getText().toString();
	}

	/** 确认框（show_dialog）点确定 */
	private static void ok() {
		// Clicks the custom show_diolog_ok view inside the dialog window rather than a standard
		// dialog button.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.show_diolog_ok).performClick();
	}
}
