/*
 * Covers the account flows end to end against the backend: registering with a texted code and
 * filling in the basic profile, saving the profile with an ID-card photo, logging in, recovering a
 * forgotten password and changing it. It also covers the local input checks each screen makes
 * before sending anything. Screens are chained with open and pick, server replies are awaited with
 * waitForToast, and login state is checked both in the preferences file and in User_Bean through
 * assertLoggedIn.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_SettingActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_MoreActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_Foget_MiMaActivity;
import com.bradavio.rccms.main.me.BradaVio_Main_Setting_More_MiMaActivity;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * 账号：注册、完善资料、登录、找回密码、修改密码，以及各界面自己的输入检查
 */
public class AccountTest extends AccCase {

	private static SharedPreferences prefs() {
		// Same file and mode (0, private) that loginAs writes, so reads here see what the app
		// stored.
		return context().getSharedPreferences("bradavio", 0);
	}

	private static void assertLoggedIn(String mobile, String pass) {
		// A login counts only if mobile and password are both persisted and held in User_Bean.
		// Passing two empty strings checks a logout, since a missing key also reads as empty.
		assertEquals(mobile, prefs().getString("name", ""));
		assertEquals(pass, prefs().getString("pass", ""));
		assertEquals(mobile, User_Bean.getUser_name());
		assertEquals(pass, User_Bean.getUser_psw());
	}

	@Test
	public void registerGetsCodeAndLogsIn() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.bradavio_edit_mobil, "13800000001");
		click(reg, R.id.bradavio_register_getyzm);
		waitForToast("验证码已发送");
		// The backend keeps the last code it issued for each mobile, so the test types the code
		// that was actually sent.
		type(reg, R.id.bradavio_register_yzm, server.lastCode("13800000001"));
		type(reg, R.id.bradavio_register_edittext_getpsw, "abc&12+3");
		click(reg, R.id.bradavio_register_smbmit_btn);
		// open waits until the next screen is started, so the registration reply has been handled
		// by the time the toast is read.
		Person_BasicActivity basic = open(reg, Person_BasicActivity.class);
		assertEquals("注册成功", lastToast());
		assertLoggedIn("13800000001", "abc&12+3");

		// 密码里有 & 和 +：网址里编码后，保存资料时服务器认得这个会员
		type(basic, R.id.person_basic_name, "张三");
		type(basic, R.id.person_basic_age, "30");
		click(basic, R.id.person_basic_image);
		// The work-type button opens the single-select screen; row 1 is picked and returned to the
		// profile screen.
		pick(basic, 1);
		click(basic, R.id.person_basic_save);
		open(basic, BradaVio_MainActivity.class);
		assertEquals("保存成功", lastToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真的解码图片
	public void basicProfileIsSavedWithIdCardPhoto() throws Exception {
		loginAs(member("13800000002"));
		Person_BasicActivity basic = Robolectric.buildActivity(Person_BasicActivity.class).setup().get();
		type(basic, R.id.person_basic_name, "张三");
		click(basic, R.id.person_basic_sex_woman);
		type(basic, R.id.person_basic_age, "30");
		click(basic, R.id.person_basic_image);
		pick(basic, 1); // 木工
		assertEquals("木工", text(basic, R.id.person_basic_work));

		// 身份证照片：选的文件不是图片，什么也没存下，上传失败要关掉进度框并提示
		new File(BradaVio_Tools.BASE_PATH, "身份证.jpg").delete();
		// createTempFile leaves an empty file, so the first pick does not decode as an image. The
		// delete just before removes any photo kept from an earlier run, so the failed attempt
		// cannot fall back to an old one.
		File photo = File.createTempFile("idcard", ".png");
		photo.deleteOnExit();
		idCard(basic, photo);
		waitForToast(str(R.string.toast_message_submit_error));
		// 相册选图，裁剪，上传
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Same file, now holding a real 40×30 PNG, goes through the same gallery and crop steps,
		// and this time the upload succeeds.
		idCard(basic, photo);
		waitForToast("上传成功，等待审核");

		click(basic, R.id.person_basic_save);
		BradaVio_MainActivity main = open(basic, BradaVio_MainActivity.class);
		assertEquals("保存成功", lastToast());
		click(main, R.id.bradavio_main_me);
		final BradaVio_Main_SettingActivity me = open(main, BradaVio_Main_SettingActivity.class);
		// The settings screen fills its fields from a later reply, so the name is polled first and
		// the other fields are then read in one go.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张三".equals(text(me, R.id.bradavio_main_setting_username_tv));
			}
		});
		assertEquals("女", text(me, R.id.bradavio_main_setting_sex_tv));
		// The typed age of 30 is shown with a suffix added.
		assertEquals("30岁", text(me, R.id.bradavio_main_setting_age_tv));
		assertEquals("木工", text(me, R.id.bradavio_main_setting_gongzhong_tv));
	}

	/** 点身份证照片，从相册选这个文件，裁剪 */
	private void idCard(Person_BasicActivity basic, File photo) throws Exception {
		// Item 0 of the source dialog is taken as the gallery. The crop request is only started
		// once the gallery result arrives, so the two results must be fed in this order.
		click(basic, R.id.person_basic_idcard);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		Intent gallery = nextStarted(basic);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The file URI is what the screen reads the picture from.
		shadowOf(basic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted(basic);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop step gets RESULT_OK with an empty intent.
		shadowOf(basic).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void loginOpensMainScreenAndTellsTheService() throws Exception {
		// Only registered here, not logged in, because this test goes through the login screen
		// itself.
		member("13800000003");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_login_mobile, "13800000003");
		type(login, R.id.login_login_psw, "123456");
		click(login, R.id.login_login_btn);
		BradaVio_MainActivity main = open(login, BradaVio_MainActivity.class);
		assertEquals("登录成功", lastToast());
		assertLoggedIn("13800000003", "123456");
		// Index 0 means the change broadcast must be the first one sent in this test. Its extras
		// carry the new credentials.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent change = sent.get(0);
		assertEquals("com.bradavio.rccms.service.NotificationService.change", change.getAction());
		assertEquals("13800000003", change.getStringExtra("name"));
		assertEquals("123456", change.getStringExtra("pass"));
		// 主界面已登录：更多菜单里不再有登录按钮
		click(main, R.id.bradavio_main_btn_more);
		assertEquals(View.GONE, main.findViewById(R.id.bradavio_main_login).getVisibility());
	}

	@Test
	public void forgottenPasswordLogsInWithWhatTheServerSends() throws Exception {
		member("13800000004");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forget_pwd);
		BradaVio_Main_Setting_More_Foget_MiMaActivity forget = open(login, BradaVio_Main_Setting_More_Foget_MiMaActivity.class);
		type(forget, R.id.bradavio_main_setting_more_foget_mima_moile, "13800000004");
		click(forget, R.id.bradavio_main_setting_more_foget_mima_getyzm);
		waitForToast("验证码已发送");
		type(forget, R.id.bradavio_main_setting_more_foget_mima_yzm, server.lastCode("13800000004"));
		click(forget, R.id.bradavio_main_setting_more_foget_mima_submit);
		// The reply toast shows the password the backend holds, which is the one member set.
		waitForToast("您的密码是：123456");
		// Recovery closes the screen itself and leaves the member logged in.
		assertTrue(forget.isFinishing());
		assertLoggedIn("13800000004", "123456");
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("123456"))); // 密码不进系统日志
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		loginAs(member("13800000005"));
		BradaVio_Main_Setting_MoreActivity more = Robolectric.buildActivity(BradaVio_Main_Setting_MoreActivity.class).setup().get();
		click(more, R.id.bradavio_main_setting_more_mima);
		BradaVio_Main_Setting_More_MiMaActivity mima = open(more, BradaVio_Main_Setting_More_MiMaActivity.class);
		type(mima, R.id.bradavio_main_setting_more_mima_oldmima, "123456");
		type(mima, R.id.bradavio_main_setting_more_mima_newmima, "654321");
		type(mima, R.id.bradavio_main_setting_more_mima_secondmima, "654321");
		click(mima, R.id.bradavio_main_setting_more_mima_sumbit);
		// A successful change leads to the login screen.
		LoginActivity login = open(mima, LoginActivity.class);
		assertEquals("密码修改成功，请重新登录", lastToast());
		// The change also logs the member out, so both stores read empty.
		assertLoggedIn("", "");

		type(login, R.id.login_login_mobile, "13800000005");
		type(login, R.id.login_login_psw, "123456");
		click(login, R.id.login_login_btn);
		// The backend rejects the old password, so the screen stays and only shows the error
		// toast.
		waitForToast("手机号或密码错误");
		type(login, R.id.login_login_psw, "654321");
		click(login, R.id.login_login_btn);
		open(login, BradaVio_MainActivity.class);
		assertLoggedIn("13800000005", "654321");
	}

	@Test
	public void eachScreenChecksItsOwnFields() throws Exception {
		// Each check below fires inside the click handler before any request, so lastToast is read
		// at once with no waiting.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Five digits is too short for a mobile.
		type(reg, R.id.bradavio_edit_mobil, "12345");
		click(reg, R.id.bradavio_register_getyzm);
		assertEquals(str(R.string.register_mobil_info), lastToast());

		Person_BasicActivity basic = Robolectric.buildActivity(Person_BasicActivity.class).setup().get();
		type(basic, R.id.person_basic_age, "30");
		// Name left empty while age is filled.
		click(basic, R.id.person_basic_save);
		assertEquals(str(R.string.bradavio_person_edit_name_info), lastToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_login_mobile, "13800000006");
		// A five-character password is rejected locally.
		type(login, R.id.login_login_psw, "12345");
		click(login, R.id.login_login_btn);
		assertEquals(str(R.string.register_edittext_psw), lastToast());

		BradaVio_Main_Setting_More_Foget_MiMaActivity forget = Robolectric.buildActivity(BradaVio_Main_Setting_More_Foget_MiMaActivity.class).setup().get();
		type(forget, R.id.bradavio_main_setting_more_foget_mima_moile, "13800000006");
		// Submit without a code.
		click(forget, R.id.bradavio_main_setting_more_foget_mima_submit);
		assertEquals(str(R.string.toast_message_yzm_info), lastToast());

		BradaVio_Main_Setting_More_MiMaActivity mima = Robolectric.buildActivity(BradaVio_Main_Setting_More_MiMaActivity.class).setup().get();
		type(mima, R.id.bradavio_main_setting_more_mima_oldmima, "123456");
		type(mima, R.id.bradavio_main_setting_more_mima_newmima, "654321");
		// The new password and its repeat differ by one digit.
		type(mima, R.id.bradavio_main_setting_more_mima_secondmima, "654322");
		click(mima, R.id.bradavio_main_setting_more_mima_sumbit);
		assertEquals(str(R.string.toast_message_between_psw_info), lastToast());
	}
}
