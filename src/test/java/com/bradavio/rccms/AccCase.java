/*
 * Drives the app from one screen to the next in tests. nextStarted polls the current activity's
 * shadow until it has started something, open builds that screen from the very intent it was
 * given, and pick plays a single-select screen through to its result and hands the result back to
 * the host. The static helpers act on views by id, and str reads string resources through the
 * shared context.
 */
package com.bradavio.rccms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * 账号和新界面测试的步骤：跟着 App 打开下一个界面、在选择界面里点选并把结果交回、填输入框
 */
public abstract class AccCase extends AppCase {

	/** 等到有界面被打开，返回它的 Intent */
	protected Intent nextStarted(final Activity from) throws Exception {
		// One-element holder so the anonymous callable can pass the intent out.
		// getNextStartedActivity takes the intent off the queue, so it must be kept on the same
		// call that finds it.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** App 打开了哪个界面就建哪个 */
	protected <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the started intent keeps its extras, so the new screen sees what the app
		// passed it.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** 宿主刚打开的单选界面：依次点这些行，点完成，像宿主一样把结果交回 */
	protected void pick(Activity host, int... rows) throws Exception {
		Intent request = nextStarted(host);
		SingleSelectConditionActivity picker = Robolectric.buildActivity(SingleSelectConditionActivity.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listView1);
		// Position and id are both the row index; each row view is made fresh from the adapter.
		for (int row : rows) {
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		picker.findViewById(R.id.btn_finish).performClick();
		// The request intent ties the result to the host's request code. Without this call the
		// host's result handler would never run.
		shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return context().getString(id);
	}
}
