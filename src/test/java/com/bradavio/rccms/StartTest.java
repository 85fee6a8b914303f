package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bradavio.rccms.main.BradaVio_MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 启动：LogoActivity 两秒后交给主界面，主界面有列表
 */
public class StartTest extends AppCase {

	@Test
	public void logoHandsOverToMainScreen() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
		}
		assertEquals(BradaVio_MainActivity.class.getName(), next.getComponent().getClassName());
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.bradavio_main_listview));
	}
}
