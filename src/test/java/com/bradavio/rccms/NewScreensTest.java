/*
 * Drives five screens end to end under Robolectric: posting a job from the find screen, re-posting
 * from a seek-work record, editing the basic profile, changing the login mobile, and setting and
 * checking a pattern lock. Each test logs in as a member made by the base class. It seeds data
 * either through the UI or by posting straight to the backend with WeiPin_DownloadFile. It then
 * follows each started Intent with open and asserts on toasts, Intent extras and list rows.
 * waitForRows and waitForText pass conditions to waitFor, so assertions can follow loads that
 * finish later; draw builds touch gestures over the lock pad's 3×3 grid.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.find.BradaVio_Main_FindActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_SettingActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_MoreActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_Change_JiuGongGeActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_Change_MobileActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_Edit_BasicActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity;
import com.bradavio.rccms.tools.BradaVio_Tools;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 本周补写的四个界面：发布信息、编辑资料、更换手机号、手势密码
 */
public class NewScreensTest extends AccCase {

	/** 等到列表有数据（XListView 第 0 行是下拉头） */
	private void waitForRows(final ListView list) throws Exception {
		// The adapter is null until the first load sets it, so it is checked before its count is
		// read. The count includes the header and footer views as well as data rows, so a count
		// above 2 is taken as at least one data row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
	}

	private void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected value is on the left of equals, so a view that is still empty makes
				// the condition false without throwing. The view text is read again on every
				// evaluation.
				return text.equals(text(a, id));
			}
		});
	}

	/**
	 * One member posts two seek-work entries for different trades. A second member then publishes
	 * a job for one of those trades and must see only the matching seek-work post, with an invite
	 * action on its row.
	 */
	@Test
	public void publishedJobShowsMatchingSeekWorkPosts() throws Exception {
		loginAs(member("13800000011"));
		publish(true, "木工", "会做木工活");
		publish(true, "瓦工", "会砌墙");
		loginAs(member("13800000012"));
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class).setup().get();
		// The find entry is reached only after the more button has been clicked.
		click(main, R.id.bradavio_main_btn_more);
		click(main, R.id.bradavio_main_find);
		BradaVio_Main_FindActivity find = open(main, BradaVio_Main_FindActivity.class);
		// Submitting before any work type is picked must give the work-type prompt toast.
		click(find, R.id.bradavio_main_find_submit_btn);
		assertEquals(str(R.string.bradavio_main_search_worktype_info), lastToast());

		click(find, R.id.bradavio_main_find_linwork);
		pick(find, 1); // 木工
		type(find, R.id.bradavio_find_workpay, "300元/天");
		type(find, R.id.bradavio_main_find_mancount, "2");
		type(find, R.id.bradavio_main_find_content, "装修要木工");
		type(find, R.id.bradavio_main_find_address, "北京朝阳区");
		click(find, R.id.bradavio_main_find_submit_btn);
		// A successful publish opens the main list for the posted trade: the Intent carries
		// main_find "work" and work_type set to the chosen trade.
		BradaVio_MainActivity found = open(find, BradaVio_MainActivity.class);
		assertEquals("发布成功", lastToast());
		assertEquals("work", found.getIntent().getStringExtra("main_find"));
		assertEquals("木工", found.getIntent().getStringExtra("work_type"));
		ListView list = (ListView) found.findViewById(R.id.bradavio_main_listview);
		waitForRows(list);
		// Both seeded posts belong to the other member, but only the 木工 one matches the trade.
		// After header and footer views are subtracted, exactly one data row remains.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// getView(1) builds the first row after the pull-down header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("会做木工活", ((TextView) row.findViewById(R.id.youohuo_main_list_item_content)).getText().toString());
		// 列出的是求活：行上是邀，邀请得成
		assertEquals("邀", ((TextView) row.findViewById(R.id.bradavio_main_qiang_text)).getText().toString());
		// The click goes to the action container, not to its label. The resulting toast arrives
		// only after the request returns, hence waitForToast instead of lastToast.
		row.findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("邀请成功，请等待对方确认");
	}

	/**
	 * One member posts a job and the other a seek-work entry in the same trade. 来活 on the
	 * seek-work record must reopen the find screen filled from that record. Submitting it must
	 * list the other member's job with the grab action.
	 */
	@Test
	public void laiHuoFromSeekWorkRecordsRepublishesTheFilledForm() throws Exception {
		loginAs(member("13800000014"));
		publish(false, "电工", "招电工");
		loginAs(member("13800000013"));
		publish(true, "电工", "会接电线");
		BradaVio_Main_SettingActivity me = Robolectric.buildActivity(BradaVio_Main_SettingActivity.class).setup().get();
		click(me, R.id.bradavio_main_setting_qianghuo_qiuhuojilu_tv);
		BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity records = open(me, BradaVio_Main_Setting_QiangHuo_QiuHuoJiLuActivity.class);
		ListView list = (ListView) records.findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojilu_lv);
		waitForRows(list);
		// The laihuo view sits inside the row built by the adapter, so it is clicked on a freshly
		// built row view rather than through the ListView.
		list.getAdapter().getView(1, null, list).findViewById(R.id.bradavio_main_setting_qianghuo_qiuhuojulu_laihuo).performClick();
		BradaVio_Main_FindActivity find = open(records, BradaVio_Main_FindActivity.class);
		// The find screen receives fg set to true. The checks below show the title as 求活 and every
		// field copied from the record. The pay 200元/天 and count 2 were not given to publish here,
		// so they come from what publish sends.
		assertTrue(find.getIntent().getBooleanExtra("fg", false));
		assertEquals("求活", text(find, R.id.titleText_tv));
		assertEquals("电工", text(find, R.id.bradavio_find_worktype));
		assertEquals("会接电线", text(find, R.id.bradavio_main_find_content));
		assertEquals("200元/天", text(find, R.id.bradavio_find_workpay));
		assertEquals("2", text(find, R.id.bradavio_main_find_mancount));
		assertEquals("北京朝阳区", text(find, R.id.bradavio_main_find_address));
		// 来活：列出的是招工，行上是抢，抢得成
		click(find, R.id.bradavio_main_find_submit_btn);
		// Submitting the prefilled form goes straight to the main list. There the row is the other
		// member's job, with the action label 抢 instead of 邀.
		BradaVio_MainActivity found = open(find, BradaVio_MainActivity.class);
		list = (ListView) found.findViewById(R.id.bradavio_main_listview);
		waitForRows(list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("招电工", ((TextView) row.findViewById(R.id.youohuo_main_list_item_content)).getText().toString());
		assertEquals("抢", ((TextView) row.findViewById(R.id.bradavio_main_qiang_text)).getText().toString());
		row.findViewById(R.id.bradavio_main_qiang).performClick();
		waitForToast("抢活成功，请等待对方确认");
	}

	/**
	 * A profile saved through the backend must appear in the management centre. An edit must first
	 * fail the empty-name check, then save, and the centre must show the new values when it comes
	 * back to the front.
	 */
	@Test
	public void editedProfileShowsInManagementCentre() throws Exception {
		loginAs(member("13800000021"));
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("name", "李四");
		profile.put("sex", "男");
		profile.put("age", "40");
		profile.put("worktype", "瓦工");
		profile.put("address", "上海黄浦区");
		profile.put("huji", "山东济南");
		profile.put("edu", "高中");
		profile.put("birthday", "1985-01");
		profile.put("workdate", "10");
		// Seeds the profile by posting straight to the info save request with the logged-in
		// credentials from User_Bean. The centre and the edit screen therefore start from known
		// values.
		new WeiPin_DownloadFile().submitPostData(profile, "utf-8", "http://api.example/member.php?m=info&a=save&os=1&mobile="
				+ User_Bean.getUser_name() + "&password=" + User_Bean.getUser_psw());
		// Called directly here; the two-level place pickers used below pick from that imported
		// data.
		BradaVio_Tools.checkPrimaryData(context()); // 后台服务的定时器导入省市表

		// Kept as a controller so the centre can be paused and stopped while the edit screen is in
		// front. The later restart must make it show the edited profile.
		ActivityController<BradaVio_Main_SettingActivity> centre = Robolectric.buildActivity(BradaVio_Main_SettingActivity.class).setup();
		BradaVio_Main_SettingActivity me = centre.get();
		waitForText(me, R.id.bradavio_main_setting_username_tv, "李四");
		click(me, R.id.bradavio_main_setting_edit_btn);
		BradaVio_Main_Setting_More_Edit_BasicActivity edit = open(me, BradaVio_Main_Setting_More_Edit_BasicActivity.class);
		// The centre is paused and stopped only after the edit screen has been built, matching the
		// order a real launch gives the two activities.
		centre.pause().stop();
		waitForText(edit, R.id.bradavio_main_setting_edit_name, "李四");
		assertEquals("山东济南", text(edit, R.id.bradavio_main_setting_edit_guanji));
		// Clearing the name and submitting must produce the name prompt toast.
		type(edit, R.id.bradavio_main_setting_edit_name, "");
		click(edit, R.id.bradavio_main_setting_more_edit_basic_submit);
		assertEquals(str(R.string.bradavio_person_edit_name_info), lastToast());

		type(edit, R.id.bradavio_main_setting_edit_name, "李四海");
		type(edit, R.id.bradavio_main_setting_edit_age, "41");
		click(edit, R.id.bradavio_main_setting_edit_work);
		pick(edit, 3); // 电工
		click(edit, R.id.bradavio_main_setting_more_edit_basic_seat);
		// pick takes one index per level. The native place is shown as province and city joined
		// with no separator, so 河南 then 洛阳 reads 河南洛阳.
		pick(edit, 0, 2); // 北京 → 朝阳区
		click(edit, R.id.bradavio_main_setting_edit_guanji);
		pick(edit, 3, 1); // 河南 → 洛阳
		assertEquals("河南洛阳", text(edit, R.id.bradavio_main_setting_edit_guanji));
		click(edit, R.id.bradavio_main_setting_more_edit_basic_submit);
		waitForToast("保存成功");
		// A successful save finishes the edit screen.
		assertTrue(edit.isFinishing());

		// Restart and resume bring the centre back to the front. Age is shown with the 岁 suffix,
		// and the address shows the two picked levels joined as 北京朝阳区.
		centre.restart().resume();
		waitForText(me, R.id.bradavio_main_setting_username_tv, "李四海");
		assertEquals("41岁", text(me, R.id.bradavio_main_setting_age_tv));
		assertEquals("电工", text(me, R.id.bradavio_main_setting_gongzhong_tv));
		assertEquals("北京朝阳区", text(me, R.id.bradavio_main_setting_address_tv));
	}

	/**
	 * The mobile change needs the old number and the code sent to the new one. Afterwards the new
	 * number is the saved login name and logs in with the unchanged password 123456.
	 */
	@Test
	public void changedMobileIsTheNewLogin() throws Exception {
		loginAs(member("13800000031"));
		BradaVio_Main_Setting_MoreActivity more = Robolectric.buildActivity(BradaVio_Main_Setting_MoreActivity.class).setup().get();
		click(more, R.id.bradavio_main_setting_more_changge_mobile);
		BradaVio_Main_Setting_More_Change_MobileActivity change = open(more, BradaVio_Main_Setting_More_Change_MobileActivity.class);
		type(change, R.id.bradavio_main_setting_more_change_mobile_new_mobile, "13800000032");
		click(change, R.id.bradavio_main_setting_more_change_mobile_submit);
		// With only the new number filled in, submit gives the old-mobile prompt.
		assertEquals(str(R.string.register_old_mobil_info), lastToast());

		click(change, R.id.bradavio_main_setting_more_change_mobile_sendyzm);
		waitForToast("验证码已发送");
		type(change, R.id.bradavio_main_setting_more_change_mobile_old_mobile, "13800000031");
		// The code is read back from server for the new number, so sendyzm must have been clicked
		// before this line.
		type(change, R.id.bradavio_main_setting_more_mima_secondmima, server.lastCode("13800000032"));
		click(change, R.id.bradavio_main_setting_more_change_mobile_submit);
		waitForToast("手机号修改成功");
		assertTrue(change.isFinishing());
		// Both the name key in the "bradavio" shared preferences and User_Bean hold the new
		// number. A later start and the current session therefore agree on it.
		assertEquals("13800000032", context().getSharedPreferences("bradavio", 0).getString("name", ""));
		assertEquals("13800000032", User_Bean.getUser_name());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_login_mobile, "13800000032");
		type(login, R.id.login_login_psw, "123456");
		click(login, R.id.login_login_btn);
		open(login, BradaVio_MainActivity.class);
		assertEquals("登录成功", lastToast());
	}

	/** 手指依次划过这些格子 */
	private static void draw(View pad, int... cells) {
		// Every event shares down time t, and each later event is stamped 50 ms after the one
		// before, so the cells form one stroke.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// The first cell sends ACTION_DOWN, the last ACTION_UP and the ones between
			// ACTION_MOVE. With a single cell only ACTION_DOWN is sent.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cells are numbered row by row, 0 to 8, and each point is the cell centre. For
			// example, cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x = width/3 × 2.5 and y =
			// height/3 × 1.5.
			float x = pad.getWidth() / 3f * (cells[i] % 3 + 0.5f), y = pad.getHeight() / 3f * (cells[i] / 3 + 0.5f);
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, x, y, 0);
			pad.dispatchTouchEvent(e);
			// The event came from obtain, so it is recycled once dispatched.
			e.recycle();
		}
	}

	/**
	 * Walks the lock screen through a check with nothing stored, setting a pattern, a right and a
	 * wrong check, a second set attempt, and a reset followed by a new pattern.
	 */
	@Test
	public void patternLockIsSetCheckedAndReset() throws Exception {
		BradaVio_Main_Setting_MoreActivity more = Robolectric.buildActivity(BradaVio_Main_Setting_MoreActivity.class).setup().get();
		click(more, R.id.bradavio_main_setting_more_colck);
		BradaVio_Main_Setting_More_Change_JiuGongGeActivity lock = open(more, BradaVio_Main_Setting_More_Change_JiuGongGeActivity.class);
		View pad = lock.findViewById(R.id.lpv_lock);
		// draw computes points from the pad's size, so a pad that was never laid out would put
		// every point at 0,0.
		assertTrue(pad.getWidth() > 0);
		click(lock, R.id.btn_check_pwd); // 还没画也没设置
		assertEquals(str(R.string.more_change_jiugongge_mima_cuowu), lastToast());

		// Top row from left to right, then down the right column.
		draw(pad, 0, 1, 2, 5, 8);
		click(lock, R.id.btn_set_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_shezhi), lastToast());
		draw(pad, 0, 1, 2, 5, 8);
		click(lock, R.id.btn_check_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_right), lastToast());
		draw(pad, 0, 3, 6, 7, 8);
		click(lock, R.id.btn_check_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_cuowu), lastToast());
		// Setting again while a pattern is stored gives the yishezhi message.
		draw(pad, 0, 3, 6);
		click(lock, R.id.btn_set_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_yishezhi), lastToast());

		// After the reset, the three-cell pattern can be set and checks as right.
		click(lock, R.id.btn_reset_pwd);
		assertEquals(str(R.string.lockscreen_access_pattern_cleared), lastToast());
		draw(pad, 0, 3, 6);
		click(lock, R.id.btn_set_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_shezhi), lastToast());
		draw(pad, 0, 3, 6);
		click(lock, R.id.btn_check_pwd);
		assertEquals(str(R.string.more_change_jiugongge_mima_right), lastToast());
	}
}
