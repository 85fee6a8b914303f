/*
 * Drives the main screen through its user-visible flows: browsing with pull-to-refresh and
 * load-more, search, grabbing and inviting, member profiles, bookmarks, voice clips and the back
 * key. Test data is created by sending the app's own requests through WeiPin_DownloadFile as one
 * of two members. The tests then build activities with Robolectric and read list rows back as
 * pipe-joined text. The helpers at the end poll with waitFor until lists or fields fill, because
 * loading finishes asynchronously. Calls that build request URLs read the current login from
 * User_Bean, so each one must follow the loginAs of the member it should act as.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.BradaVio_Main_ImageViewActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_JiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_JiLuActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_YongGong_ShouCangActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 主界面的各项工作：浏览、刷新、搜索、抢活/邀请、查看会员、收藏、播放语音、返回键
 */
public class MainScreenTest extends AppCase {

	/**
	 * Two member login names that the tests swap between as poster and responder; member(...)
	 * returns its argument's name, so it can be passed straight on to loginAs later.
	 */
	private static final String A = "13800000001", B = "13800000002";

	@Test
	public void browseListsNewestFirstWithRefreshAndMore() throws Exception {
		loginAs(member(A));
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		// Asserting zero rows before anything is published ensures the posts below appear only
		// because of the pull, not the initial load.
		rows(list, 0);
		// Twelve hiring posts: the first page of 10, newest first, runs from post 12 down to post
		// 3, and load-more adds posts 2 and 1 as rows 10 and 11.
		for (int i = 1; i <= 12; i++) {
			publish(false, "搬运工", "招工" + i);
		}
		publish(true, "木工", "求活1");
		// 列表原是空的：下拉刷新取第一页
		pull(list);
		List<String> rows = rows(list, 10);
		assertTrue(rows.get(0).contains("|招工12|") && rows.get(0).contains("|抢|"));
		assertTrue(rows.get(9).contains("|招工3|"));
		// 加载更多：点底部
		more(list);
		assertTrue(rows(list, 12).get(11).contains("|招工1|"));
		// 有新的招工，下拉刷新
		publish(false, "搬运工", "招工13");
		pull(list);
		rows = rows(list, 13);
		assertTrue(rows.get(0).contains("|招工13|") && rows.get(1).contains("|招工12|"));
		// 再刷新：没有更新的
		pull(list);
		// The third pull finds nothing newer, so the row count stays at 13 and only the toast
		// shows.
		waitForToast("已是最新数据");
		// 求活标签
		main.findViewById(R.id.bradavio_main_selector_right).performClick();
		// The right selector switches to seeking-work posts; only one was published, so exactly
		// one row is expected.
		rows = rows(list, 1);
		assertTrue(rows.get(0).contains("|求活1|") && rows.get(0).contains("|邀|"));
	}

	@Test
	public void searchNeedsKeywordAndWorkType() throws Exception {
		loginAs(member(A));
		publish(false, "搬运工", "搬家具");
		publish(false, "木工", "做家具");
		publish(false, "搬运工", "送水");
		publish(true, "搬运工", "会搬家具");
		publish(true, "搬运工", "会送水");
		loginAs(member(B));
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		View search = main.findViewById(R.id.bradavio_main_edit_search);
		search.performClick();
		// The keyword is checked before the work type, so with both empty only the keyword toast
		// appears.
		waitForToast("请输入搜索关键字");
		((EditText) main.findViewById(R.id.bradavio_main_edit_work)).setText("家具");
		search.performClick();
		waitForToast("请选择工种");
		// 工种选择页
		main.findViewById(R.id.bradavio_main_work_btn).performClick();
		// The picker is only queued as a started-for-result intent, so the test builds it itself,
		// picks its first item, finishes it and feeds its result back into main by hand.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		SingleSelectConditionActivity picker = Robolectric.buildActivity(SingleSelectConditionActivity.class, pick.intent).setup().get();
		ListView items = (ListView) picker.findViewById(R.id.listView1);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		picker.findViewById(R.id.btn_finish).performClick();
		shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("搬运工", ((TextView) main.findViewById(R.id.bradavio_main_work_type)).getText().toString());
		// 下拉刷新之后再搜索：找活标签上搜的是招工，行上是抢，抢得成
		pull(list);
		waitForToast("已是最新数据");
		search.performClick();
		List<String> rows = rows(list, 1);
		assertTrue(rows.get(0).contains("|搬家具|") && rows.get(0).contains("|抢|"));
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("抢活成功，请等待对方确认");
		// 找人标签上搜的是求活，行上是邀，邀得成
		main.findViewById(R.id.bradavio_main_selector_right).performClick();
		// Switching tabs reloads both seeking posts first, so the search below starts from a
		// filled list.
		rows(list, 2);
		search.performClick();
		rows = rows(list, 1);
		assertTrue(rows.get(0).contains("|会搬家具|") && rows.get(0).contains("|邀|"));
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("邀请成功，请等待对方确认");
	}

	@Test
	public void loggedOutFindMeGrabAndAvatarOpenLogin() throws Exception {
		loginAs(member(A));
		publish(false, "搬运工", "搬家具");
		// Wiping this preference file after publishing makes the main screen start without a
		// login, as the asserts below expect.
		context().getSharedPreferences("bradavio", 0).edit().clear().commit();
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		rows(list, 1);
		// The find and me entries sit in the panel this button reveals.
		main.findViewById(R.id.bradavio_main_btn_more).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bradavio_main_linearlayout_more).getVisibility());
		int[] views = { R.id.bradavio_main_find, R.id.bradavio_main_me };
		// getNextStartedActivity takes the next queued intent, so each assert checks only the
		// intent its own click started.
		for (int id : views) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		View row = row(list, 0);
		int[] rowViews = { R.id.bradavio_main_qiang, R.id.youohuo_main_imageview };
		for (int id : rowViews) {
			row.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void grabShowsInGrabRecordsAndOwnersPendingList() throws Exception {
		loginAs(member(A));
		// Profiles are set so the records screens below can show the other party's name next to
		// the post.
		profile("张三", "男", "40", "搬运工", "北京朝阳区");
		publish(false, "搬运工", "搬家具");
		loginAs(member(B));
		profile("李四", "男", "30", "搬运工", "北京海淀区");
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		rows(list, 1);
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("抢活成功，请等待对方确认");
		// 抢活的人：抢活记录
		Activity records = open(BradaVio_Main_Setting_QiangHuo_JiLuActivity.class);
		String row = rows(list(records, R.id.bradavio_main_setting_qianghuojilu_lv), 1).get(0);
		assertTrue(row, row.contains("|搬家具|") && row.contains("|张三|"));
		// 发活的人：用工待确认
		loginAs(A);
		Activity pending = open(BradaVio_Main_Setting_YongGong_DaiQueRenJiLuActivity.class);
		row = rows(list(pending, R.id.bradavio_main_setting_yonggongdaiqueren_lv), 1).get(0);
		assertTrue(row, row.contains("|搬家具|") && row.contains("|李四|"));
	}

	@Test
	public void inviteShowsInHiringRecordsAndWorkersPendingList() throws Exception {
		loginAs(member(A));
		profile("张三", "男", "40", "木工", "北京朝阳区");
		publish(true, "木工", "会做家具");
		loginAs(member(B));
		// An empty work type is accepted for the inviting member.
		profile("李四", "女", "30", "", "北京海淀区");
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		main.findViewById(R.id.bradavio_main_selector_right).performClick();
		assertTrue(rows(list, 1).get(0).contains("|会做家具|"));
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("邀请成功，请等待对方确认");
		// 邀请的人：用工记录
		Activity records = open(BradaVio_Main_Setting_YongGong_JiLuActivity.class);
		String row = rows(list(records, R.id.bradavio_main_setting_yonggongjilu_lv), 1).get(0);
		assertTrue(row, row.contains("|会做家具|") && row.contains("|张三|"));
		// 被邀请的人：被邀请待确认
		loginAs(A);
		Activity pending = open(BradaVio_Main_Setting_QiangHuo_DaiQueRenJiLuActivity.class);
		row = rows(list(pending, R.id.bradavio_main_setting_qianghuodaiquerenjilu_lv), 1).get(0);
		assertTrue(row, row.contains("|会做家具|") && row.contains("|李四|"));
	}

	@Test
	public void grabRefusedForFullPost() throws Exception {
		member(A);
		// evaluated runs a one-person post through grab and acceptance, so the post is already
		// full when B opens the list.
		evaluated(A, member(B), "5", "一个人的活");
		// 人数已满的活（一个人的活已接受）：不再发请求，直接提示
		loginAs(B);
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		rows(list, 1);
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("此活已被抢完！！");
	}

	@Test
	public void grabWithoutNetworkClosesDialogAndTells() throws Exception {
		loginAs(member(A));
		publish(false, "搬运工", "搬家具");
		loginAs(member(B));
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		rows(list, 1);
		// 后台连不上：进度框关掉，提示获取失败
		server.stop();
		row(list, 0).findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("获取数据失败，请稍后重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void viewMemberWithRatingsAndComments() throws Exception {
		String worker = member(B);
		loginAs(member(A));
		profile("张三", "男", "40", "搬运工", "北京朝阳区");
		// Eleven evaluations: post 1 gets a 4, post 2 a 3 and the other nine a 5, which gives the
		// counts 9, 1 and 1 asserted below.
		for (int i = 1; i <= 11; i++) {
			evaluated(A, worker, i == 1 ? "4" : i == 2 ? "3" : "5", "评价" + i);
		}
		loginAs(worker);
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		// Each evaluated call also published a post, so the main list shows its first page of 10.
		rows(list, 10);
		BradaVio_Main_ImageViewActivity view = memberView(main, list, "张三");
		ListView comments = list(view, R.id.bradavio_main_imageview_listview);
		List<String> rows = rows(comments, 10);
		assertTrue(rows.get(0).contains("|评价11|") && rows.get(9).contains("|评价2|"));
		assertEquals("张三|男|40岁|搬运工|北京朝阳区|9条|1条|1条", texts(view, R.id.bradavio_main_imageviewactivity_name,
				R.id.bradavio_main_imageviewactivity_sex, R.id.bradavio_main_imageviewactivity_age,
				R.id.bradavio_main_simageviewactivity_gongzhong, R.id.bradavio_main_imageviewactivity_context,
				R.id.bradavio_main_imageviewactivity_hao_shuliang, R.id.bradavio_main_imageviewactivity_zhong_shuliang,
				R.id.bradavio_main_imageviewactivity_cha_shuliang));
		// 更多
		more(comments);
		assertTrue(rows(comments, 11).get(10).contains("|评价1|"));
		// 新评价，下拉刷新
		evaluated(A, worker, "5", "评价12");
		// The login is set back to the worker before refreshing, so the pull runs under the same
		// member who opened the screen.
		loginAs(worker);
		pull(comments);
		rows = rows(comments, 12);
		assertTrue(rows.get(0).contains("|评价12|") && rows.get(1).contains("|评价11|"));
	}

	@Test
	public void bookmarkShowsInBookmarks() throws Exception {
		loginAs(member(A));
		profile("张三", "男", "40", "木工", "北京朝阳区");
		publish(true, "木工", "会做家具");
		loginAs(member(B));
		BradaVio_MainActivity main = startMain();
		ListView list = list(main, R.id.bradavio_main_listview);
		main.findViewById(R.id.bradavio_main_selector_right).performClick();
		rows(list, 1);
		BradaVio_Main_ImageViewActivity view = memberView(main, list, "张三");
		view.findViewById(R.id.bradavio_main_imageviewactivity_shoucang).performClick();
		waitForToast("收藏成功");
		assertTrue(view.isFinishing());
		Activity bookmarks = open(BradaVio_Main_Setting_YongGong_ShouCangActivity.class);
		String row = rows(list(bookmarks, R.id.bradavio_main_setting_yonggongshoucanglv), 1).get(0);
		assertTrue(row, row.contains("|张三|") && row.contains("|" + A + "|"));

		// 网络断了：收藏失败要关掉进度框并提示
		BradaVio_Main_ImageViewActivity again = memberView(main, list, "张三");
		server.stop();
		again.findViewById(R.id.bradavio_main_imageviewactivity_shoucang).performClick();
		waitForToast("获取数据失败，请稍后重试");
		assertFalse(again.isFinishing());
	}

	@Test
	public void voiceClipPlaysWithProgressAndStopsOnPause() throws Exception {
		final String url = "http://media.example/m/voice.amr";
		// Registers the clip with a 10000 ms duration and no preparation delay, so playback can
		// start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the app creates is recorded, so the one started by the row click can
		// be checked afterward.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// App 的发布页不录音、不传 url，后台替身存下请求里的 url：这条招工带语音
		loginAs(member(A));
		request(memberUrl("find", "release"), "worktype", "搬运工", "pay", "200元/天", "number", "2", "content", "有语音",
				"address", "北京朝阳区", "url", url);
		// A controller is kept instead of calling startMain, so the test can pause and resume the
		// activity.
		ActivityController<BradaVio_MainActivity> controller = Robolectric.buildActivity(BradaVio_MainActivity.class, new Intent()).setup();
		final ListView list = list(controller.get(), R.id.bradavio_main_listview);
		rows(list, 1);
		View bar = row(list, 0).findViewById(R.id.bradavio_main_list_item_yuyintext);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		// 播放中进度条前进
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper 200 ms, letting the progress updates run
				// until the bar has moved.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return ((ProgressBar) row(list, 0).findViewById(R.id.progress_horizontal)).getProgress() > 0;
			}
		});
		final MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		// 离开界面时停止播放
		controller.pause();
		assertFalse(player.isPlaying());
		// 回来换个标签（列表换了新的 adapter，还没放过），再离开
		controller.resume();
		controller.get().findViewById(R.id.bradavio_main_selector_right).performClick();
		// The right tab has no seeking posts, so zero rows; the second pause must cope with an
		// adapter whose clip never played.
		rows(list, 0);
		controller.pause();
	}

	@Test
	public void firstBackPressWarnsBeforeLeaving() throws Exception {
		BradaVio_MainActivity main = startMain();
		// A single back press only warns; the activity must not start finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
	}

	// ---------------------------------------------------------------- 工具

	/** 像 LogoActivity 一样打开主界面，等列表出来 */
	private BradaVio_MainActivity startMain() throws Exception {
		final BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class, new Intent()).setup().get();
		final ListView list = list(main, R.id.bradavio_main_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return main;
	}

	/** 点第一行的头像，打开那个会员的个人信息，等名字出来 */
	private BradaVio_Main_ImageViewActivity memberView(BradaVio_MainActivity main, ListView list, final String name) throws Exception {
		row(list, 0).findViewById(R.id.youohuo_main_imageview).performClick();
		final BradaVio_Main_ImageViewActivity view = Robolectric.buildActivity(BradaVio_Main_ImageViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(texts(view, R.id.bradavio_main_imageviewactivity_name));
			}
		});
		return view;
	}

	/** 打开管理中心的一个列表页 */
	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** 等列表有 n 行（不算刷新头和底部），返回每行的文字 */
	private List<String> rows(final ListView list, final int n) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count(list) == n;
				}
			});
		} catch (AssertionError e) {
			// Replacing the timeout error with the actual count and the last toast shows why the
			// list did not fill.
			throw new AssertionError(count(list) + " rows instead of " + n + ", last toast " + lastToast());
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			StringBuilder s = new StringBuilder("|");
			texts(row(list, i), s);
			out.add(s.toString());
		}
		return out;
	}

	/**
	 * Returns -1 while no adapter is set, so even a wait for 0 rows does not pass until the list
	 * is attached.
	 */
	private static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 第 i 行的视图（第 0 行是刷新头） */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Walks the tree depth first and appends each TextView's text followed by '|'. A TextView is
	 * never descended into, and views that are neither a TextView nor a ViewGroup add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Joins the fields with '|' but with no leading or trailing pipe, so the result can be
	 * compared with equals, e.g. "a|b" for two fields.
	 */
	private static String texts(Activity activity, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : "|").append(((TextView) activity.findViewById(id)).getText());
		}
		return s.toString();
	}

	// ---------------------------------------------------------------- 用 App 的请求造数据

	private static String memberUrl(String m, String a) {
		return "http://api.example/member.php?m=" + m + "&a=" + a + "&os=1&mobile=" + User_Bean.getUser_name() + "&password="
				+ User_Bean.getUser_psw();
	}

	/**
	 * params alternates key and value. An odd count throws when params[i + 1] is read, and a
	 * repeated key keeps its last value.
	 */
	private static String request(String url, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new WeiPin_DownloadFile().submitPostData(map, "utf-8", url);
	}

	/** 当前会员的资料（完善资料和修改资料页发的请求） */
	private void profile(String name, String sex, String age, String worktype, String address) throws Exception {
		request(memberUrl("info", "save"), "name", name, "sex", sex, "age", age, "worktype", worktype, "address", address);
	}

	/** 一单做到评价：owner 发一个人的招工，worker 抢，owner 接受，worker 评价 owner */
	private void evaluated(String owner, String worker, String star, String text) throws Exception {
		loginAs(owner);
		request(memberUrl("find", "release"), "worktype", "搬运工", "pay", "200元/天", "number", "1", "content", text, "address", "北京");
		// Reads h_id from the detail listing response and treats it as the post just published.
		String post = first(new WeiPin_DownloadFile().getFile("http://api.example/search/comdetail.php?a=detailw&os=1"), "h_id");
		loginAs(worker);
		request(memberUrl("action", "snatch"), "id", post);
		acceptNewest(owner, true);
		// The evaluation is built from the first pending row, so it assumes the just-accepted
		// order is listed first.
		JSONObject row = new JSONArray(new WeiPin_DownloadFile().getFile(memberUrl("evaluate", "waievap"))).getJSONObject(0);
		request(memberUrl("evaluate", "evasavp"), "c_omid", row.getString("omid"), "c_orid", row.getString("orid"), "c_star", star,
				"c_content", text);
	}
}
