package com.tallador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import carrier.CarrierServer;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the app in Robolectric against the carrier stand-in, and clicks through it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected CarrierServer server;
	/** The last started app and logged-in screen, for a test that recreates them as a rotation does. */
	protected ActivityController<UniActivity> appController;
	protected ActivityController<LoginedActivity> loginedController;

	/**
	 * Reset before every test, because tests count requests with asked(...) from zero and change
	 * account fields such as password and gg.
	 */
	@Before
	public void startServer() throws Exception {
		server = CarrierServer.start();
		server.reset();
	}

	protected UniActivity startApp() {
		appController = Robolectric.buildActivity(UniActivity.class).setup();
		idle();
		return appController.get();
	}

	/** Logs in from the login tab and hands back the LoginedActivity that the app starts. */
	protected LoginedActivity login(UniActivity app, String msisdn, String password) {
		type(app, R.id.editPhone, msisdn);
		type(app, R.id.editPassword, password);
		click(app, R.id.loginBtn);
		// A one-slot array lets the anonymous Callable hand the intent back; a captured local must
		// be final.
		final Intent[] started = new Intent[1];
		final Activity host = app;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(host).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The screen is built from the intent the app tried to start, so it gets the same extras a
		// real start would pass.
		loginedController = Robolectric.buildActivity(LoginedActivity.class, started[0]).setup();
		idle();
		return loginedController.get();
	}

	/** Goes back to the logged-in menu grid, as the Back key does, and taps one of its cells. */
	protected static void openMenu(LoginedActivity logined, int position) {
		// Each Back leaves one opened screen; the loop ends once the menu grid is in the layout
		// again.
		while (logined.findViewById(R.id.gridLoginedMenu) == null) {
			logined.onBackPressed();
			idle();
		}
		GridView grid = (GridView) view(logined, R.id.gridLoginedMenu);
		// Clicks the cell view the adapter builds, not the grid item, so this only reaches cells
		// whose adapter sets the click on the view itself.
		grid.getAdapter().getView(position, null, grid).performClick();
		idle();
	}

	protected static void idle() {
		// Runs everything posted to the main looper so far, including results posted from
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		// 10000 ms is the ten-second limit.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				// The time is checked after the condition, so a condition met at the last moment
				// still passes.
				assertTrue("timed out", System.currentTimeMillis() < end);
				// The pause gives background threads time to post their results before the next
				// idle().
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the view, waits for a new toast and hands back its text. */
	protected static String clickForToast(Activity activity, int id) {
		// The count is taken before the click, so an older toast is not taken for the answer.
		final int before = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	protected static View view(Activity activity, int id) {
		View v = activity.findViewById(id);
		// The id's resource name makes the failure message readable.
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
		return v;
	}

	protected static void click(Activity activity, int id) {
		view(activity, id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The texts of every row of a list, each row rendered by its adapter, one row a line. */
	protected static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row anew.
			texts(list.getAdapter().getView(i, null, list), out);
			// One newline per row even when the row has no visible text, so header and footer rows
			// show up as empty lines.
			out.append('\n');
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Each text is followed by '|', so two views "a" and "b" read as "a|b|".
			out.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static Fragment fragment(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
