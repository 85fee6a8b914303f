/*
 * Checks the splash screen. LogoActivity must start BradaVio_MainActivity on its own within about
 * five seconds, and a tap on its first page image must start it at once and finish the splash. The
 * started Intent is used to build the main screen, which must contain the main list view.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavio.rccms.main.BradaVio_MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 启动：LogoActivity 显示 first.png，两秒后或点一下交给主界面，主界面有列表
 */
public class StartTest extends AppCase {

	@Test
	public void logoHandsOverToMainScreen() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		// At most 50 rounds of 100 ms, about 5 s; each round idles the main looper so work that
		// has come due runs.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
		}
		// If no activity was started in time, next is null and this line throws instead of failing
		// the assertion.
		assertEquals(BradaVio_MainActivity.class.getName(), next.getComponent().getClassName());
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.bradavio_main_listview));
	}

	@Test
	public void tapOnSplashOpensMainScreen() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ImageView image = (ImageView) ((ViewGroup) logo.findViewById(R.id.viewPager_logo)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// sameAs compares pixels, so the first page must show exactly the decoded first.png asset.
		assertTrue(shown.sameAs(BitmapFactory.decodeStream(logo.getAssets().open("first.png"))));
		image.performClick();
		assertEquals(BradaVio_MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// A tap both starts the main screen and finishes the splash.
		assertTrue(logo.isFinishing());
	}
}
