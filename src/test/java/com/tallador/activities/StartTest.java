package com.tallador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tallador.AppTestBase;
import com.tallador.data.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The start, logging in, my info and logging out, against the carrier stand-in. */
public class StartTest extends AppTestBase {
	@Test
	public void startsOnTheLoginTab() {
		UniActivity app = startApp();
		for (int tag : new int[] {R.string.news_tab_tag, R.string.gg_tab_tag, R.string.login_tab_tag, R.string.map_tab_tag, R.string.more_tab_tag}) {
			assertTrue(shadowOf(app.getTabHost()).getSpecByTag(app.getString(tag)) != null);
		}
		assertEquals(app.getString(R.string.login_tab_tag), app.getTabHost().getCurrentTabTag());
		assertTrue(view(app, R.id.editPhone).isShown());
		assertTrue(view(app, R.id.loginBtn).isShown());
	}

	@Test
	public void logsInToTheMenuAndRemembers() {
		UniActivity app = startApp();
		((CheckBox) view(app, R.id.rememberMe)).setChecked(true);
		LoginedActivity logined = login(app, "99112233", "1234");
		assertEquals(9, ((GridView) view(logined, R.id.gridLoginedMenu)).getAdapter().getCount());

		// A second start reads the saved preferences, as a restart of the app would.
		UniActivity again = startApp();
		assertEquals("99112233", text(again, R.id.editPhone));
		assertEquals("1234", text(again, R.id.editPassword));

		// unticked, a login keeps no number and password, and drops the remembered ones
		((CheckBox) view(again, R.id.rememberMe)).setChecked(false);
		login(again, "99112233", "1234");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(again);
		assertEquals(null, prefs.getString("pwd", null));
		assertEquals(null, prefs.getString("phone_number", null));
	}

	@Test
	public void keepsOneScreenInEachFrameWhenRotated() {
		startApp();
		// recreate() goes through the same teardown and restore as a rotation.
		UniActivity app = appController.recreate().get();
		idle();
		for (int frame : new int[] {R.id.newsFrag, R.id.ggFrag, R.id.loginFrag, R.id.mapFrag, R.id.moreFrag}) {
			// One child per frame: the restored fragments were not added again on top of the old
			// ones.
			assertEquals(1, ((ViewGroup) view(app, frame)).getChildCount());
		}
		// Tab 0 is news and tab 2 is login, in the order the tags are listed.
		app.getTabHost().setCurrentTab(0);
		assertTrue(view(app, R.id.newsFrag).isShown());
		app.getTabHost().setCurrentTab(2);
		assertTrue(view(app, R.id.loginBtn).isShown());

		login(app, "99112233", "1234");
		// The logged-in screen is rotated too; its logo frame must also hold a single child.
		LoginedActivity logined = loginedController.recreate().get();
		idle();
		assertEquals(1, ((ViewGroup) view(logined, R.id.logoFrame)).getChildCount());
		openMenu(logined, 0);
		assertEquals("99112233", text(logined, R.id.msisdn));
	}

	@Test
	public void survivesARotationWhileLoggingIn() {
		UniActivity app = startApp();
		type(app, R.id.editPhone, "99112233");
		type(app, R.id.editPassword, "1234");
		// the stand-in answers only once it is let go: the screen turns while the login is on its way
		synchronized (server) {
			view(app, R.id.loginBtn).performClick();
			app = appController.recreate().get();
		}
		// the second login's answer is handled after the first one's, which finds its screen gone
		assertEquals(9, ((GridView) view(login(app, "99112233", "1234"), R.id.gridLoginedMenu)).getAdapter().getCount());
		// Both logins reach the server: the first is answered but finds its screen gone, the
		// second logs in.
		assertEquals(2, server.asked("login"));
	}

	@Test
	public void showsHowMuchOfTheBillingPeriodHasPassed() {
		Calendar bill = Calendar.getInstance();
		// The bill date is 24 days from today.
		bill.add(Calendar.DATE, 24);
		server.setField("99112233", "bill_date", new SimpleDateFormat("yyyy-MM-dd").format(bill.getTime()));
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 0);
		ListView list = (ListView) view(logined, R.id.myinfoList);
		// 24 days left of a month: about a fifth of it has passed
		int passed = ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.progress)).getProgress();
		// A range, not one value, because the share depends on the date the test runs.
		assertTrue(String.valueOf(passed), passed >= 20 && passed <= 24);
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() {
		UniActivity app = startApp();
		type(app, R.id.editPhone, "99112233");
		// A phone number without a password is refused locally, before any request.
		assertEquals(app.getString(R.string.Empty_Phone_Pwd), clickForToast(app, R.id.loginBtn));
		assertEquals(0, server.asked("login"));

		type(app, R.id.editPassword, "0000");
		// A wrong password gets a toast and starts no logged-in screen.
		assertEquals("Утасны дугаар эсвэл нууц үг буруу байна", clickForToast(app, R.id.loginBtn));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void showsMyInfoOfAPostpaidSubscriber() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 0);
		assertEquals("99112233", text(logined, R.id.msisdn));
		assertEquals("Бат-Эрдэнэ", text(logined, R.id.owerName));
		assertEquals("Дараа төлбөрт", text(logined, R.id.payTypeName));
		String rows = rows((ListView) view(logined, R.id.myinfoList));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The expected day count comes from the app's own Utils, from today to a fixed due date,
		// so the row stays right on any run date.
		int days = Utils.getRemmainDays(Utils.convertToDate("2027-01-20"), Utils.convertToDate(today));
		assertTrue(rows, rows.contains("НИЙТ ТӨЛБӨР|" + today + "|₮ 25'400|"));
		assertTrue(rows, rows.contains("|" + days + " хоног|Төлбөр төлөх хугацаа|2027-01-20|"));
		assertTrue(rows, rows.contains("Ярих|120 мин|Ярих эрх|300 мин|") && rows.contains("Мессеж|40 SMS|Мессежийн эрх|200 SMS|"));
		assertTrue(rows, rows.contains("Дата|512 MB|Дата эрх|2048 MB|") && rows.contains("G&G бонус|1500 GG|"));
	}

	@Test
	public void showsMyInfoOfAPrepaidSubscriber() {
		LoginedActivity logined = login(startApp(), "88001122", "5678");
		openMenu(logined, 0);
		assertEquals("Урьдчилсан төлбөрт", text(logined, R.id.payTypeName));
		String rows = rows((ListView) view(logined, R.id.myinfoList));
		assertTrue(rows, rows.contains("Нэгжийн үлдэгдэл|") && rows.contains("₮ 8'600|") && rows.contains("300 GG|"));
	}

	@Test
	public void logsOut() {
		UniActivity app = startApp();
		LoginedActivity logined = login(app, "99112233", "1234");
		// Cell 8, the last of the nine, logs out. It finishes the logged-in screen and leaves the
		// app on tab 2, the login tab.
		openMenu(logined, 8);
		assertTrue(logined.isFinishing());
		assertEquals(2, app.getTabHost().getCurrentTab());
	}
}
