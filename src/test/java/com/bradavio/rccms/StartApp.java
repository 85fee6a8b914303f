/*
 * Prints what the main screen shows after a launch, instead of asserting. It opens LogoActivity,
 * waits for the Intent to the main screen, builds that screen from it and prints the checked tab's
 * label and the texts of each list row. It starts its own BackendServer unless backend.port is
 * set; in that case HTTP requests go through a proxy on that local port.
 */
package com.bradavio.rccms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;

import com.bradavio.rccms.main.BradaVio_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动 App：像桌面启动器一样打开 LogoActivity，起始页交给主界面后，打印主界面的标签和列表。
 * 不在默认测试里跑：mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * 已有独立运行的后台替身时，加 -Dbackend.port=端口 即可用它的数据。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String port = System.getProperty("backend.port");
		// server stays null when a port is given, so nothing is stopped at the end.
		BackendServer server = port == null ? BackendServer.start() : null;
		if (port != null) {
			// http.proxyHost and http.proxyPort send the app's HTTP requests to the process
			// listening on that port.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		// No upper bound: the loop ends only when LogoActivity starts an activity. Each round
		// sleeps and then idles the main looper so delayed work can run.
		while (next == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
		}
		BradaVio_MainActivity main = Robolectric.buildActivity(BradaVio_MainActivity.class, next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.bradavio_main_listview);
		// Up to 100 rounds of 100 ms for the adapter; if it is still null, the list is reported as
		// 0 rows.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		RadioButton left = (RadioButton) main.findViewById(R.id.bradavio_main_selector_left);
		RadioButton right = (RadioButton) main.findViewById(R.id.bradavio_main_selector_right);
		System.out.println("主界面：" + (left.isChecked() ? left.getText() : right.getText()));
		ListAdapter adapter = list.getAdapter();
		// Header and footer views are subtracted here, and getView below is offset by the header
		// count, so numbering starts at the first data row.
		int rows = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i + list.getHeaderViewsCount(), null, list), row);
			System.out.println((i + 1) + ". " + row.toString().trim());
		}
		System.out.println("共 " + rows + " 条");
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Depth-first walk that appends each TextView's text followed by two spaces. Views that are
	 * neither TextView nor ViewGroup add nothing. Buttons and EditTexts count, since they extend
	 * TextView.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
