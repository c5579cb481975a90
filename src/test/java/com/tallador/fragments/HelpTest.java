package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.LoanItem;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help (menu item 5): PUK code, SMS and data packages, unit gift, unit loan, against the carrier stand-in. */
public class HelpTest extends AppTestBase {
	/**
	 * Each test logs in fresh, so balances start at the same values: 5000 for 99112233 and 8600
	 * for 88001122.
	 */
	@Test
	public void showsThePukCode() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openHelpRow(logined, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the call count proves one request went out, and the
				// non-empty field proves its answer reached the screen.
				return server.asked("getPUKCode") == 1 && !text(logined, R.id.pukCode).isEmpty();
			}
		});
		assertEquals("40217735", text(logined, R.id.pukCode));
	}

	@Test
	public void turnsOnAnSmsPackage() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openHelpRow(logined, 2);
		final ListView list = loaded(logined);
		String rows = rows(list);
		// Row 0 is the prompt row, so the packages start at position 1.
		assertTrue(rows, rows.startsWith("SMS багцаас сонгоно уу|\nSMS 50|50 мессеж, 30 хоног, 1'000₮|\nSMS 200|"));
		// Nothing is checked before a choice, so the later check can only come from the reloaded
		// list.
		assertEquals("", checked(list));

		// Position 2 is the second package. The click goes through the ListView so the adapter's
		// check state is updated.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
		// The row object is kept so the wait below can tell a reloaded list from the old one.
		final Object chosen = list.getAdapter().getItem(2);
		click(logined, R.id.helpSubOkBtn);
		assertEquals("Амжилттай", confirmForToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new object at position 2 means the list was fetched again after the package
				// was turned on.
				return list.getAdapter().getCount() > 2 && list.getAdapter().getItem(2) != chosen;
			}
		});
		assertEquals("SMS 200|", checked(list));
		// Two fetches: the first load and the reload after the change.
		assertEquals(2, server.asked("get_sms_packet"));
	}

	@Test
	public void myInfoRowsOpenThePackageScreens() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 0);
		clickMyInfoRow(logined, "Дата");
		ListView list = loaded(logined);
		assertEquals("DATA багц", bannerOf(list));
		assertTrue(rows(list), rows(list).startsWith("Data багцаас сонгоно уу|\nDATA 1GB|"));
		// The subscriber's current package shows as checked on arrival.
		assertEquals("DATA 1GB|", checked(list));

		// Going back first makes the message row open a screen of its own.
		back(list);
		clickMyInfoRow(logined, "Мессеж");
		// the package screen keeps its package kind when the screen turns
		logined = loginedController.recreate().get();
		idle();
		list = loaded(logined);
		assertEquals("SMS багц", bannerOf(list));
		assertTrue(rows(list), rows(list).startsWith("SMS багцаас сонгоно уу|\nSMS 50|"));
	}

	@Test
	public void giftsUnitsToAnotherNumber() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openHelpRow(logined, 4);
		assertEquals("Нэгж шилжүүлэх", bannerOf(view(logined, R.id.otherPay)));
		type(logined, R.id.otherPhoneNumber, "88001122");
		type(logined, R.id.otherFrees, "2000");
		click(logined, R.id.otherPay);
		assertEquals("Амжилттай", confirmForToast());
		// 5000 - 2000 = 3000.
		assertEquals("3000", server.field("99112233", "remains"));
		// 8600 + 2000 = 10600.
		assertEquals("10600", server.field("88001122", "remains"));
	}

	@Test
	public void lendsUnitsToAPrepaidSubscriber() {
		LoginedActivity logined = login(startApp(), "88001122", "5678");
		openHelpRow(logined, 4);
		final ListView list = loaded(logined);
		assertEquals("Нэгжийн зээл", bannerOf(list));
		// One prompt row and three offers, with none checked yet.
		assertEquals("Зээлийн хэмжээгээ сонгоно уу|\n1'000₮ нэгж зээлэх|\n3'000₮ нэгж зээлэх|\n5'000₮ нэгж зээлэх|\n", rows(list));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
		assertEquals("3'000₮ нэгж зээлэх|", checked(list));
		click(logined, R.id.helpSubOkBtn);
		assertEquals("Амжилттай", confirmForToast());
		// 8600 + 3000 = 11600.
		assertEquals("11600", server.field("88001122", "remains"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the loan the list is fetched a second time and comes back with four rows
				// and no check.
				return server.asked("get_loan") == 2 && list.getAdapter().getCount() == 4 && checked(list).isEmpty();
			}
		});
	}

	@Test
	public void giftChecksItsInputAndTheStandInRefuses() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openHelpRow(logined, 4);
		type(logined, R.id.otherPhoneNumber, "8800112");
		type(logined, R.id.otherFrees, "2000");
		// The seven-digit number is refused on the phone before any request.
		assertEquals("Утасны дугаар буруу байна", clickForToast(logined, R.id.otherPay));
		type(logined, R.id.otherPhoneNumber, "88001122");
		type(logined, R.id.otherFrees, "999");
		// Amounts under 1000 are also refused locally, as the zero count below shows.
		assertEquals("Та 1000 төгрөгнөөс дээш нэгж бэлэглэх боломжтой.\nДахин оруулна уу", clickForToast(logined, R.id.otherPay));
		assertEquals(0, server.asked("ugift"));

		type(logined, R.id.otherPhoneNumber, "99000000");
		type(logined, R.id.otherFrees, "2000");
		click(logined, R.id.otherPay);
		// An unregistered number reaches the server and is refused there.
		assertEquals("Амжилтгүй", confirmForToast());
		type(logined, R.id.otherPhoneNumber, "88001122");
		type(logined, R.id.otherFrees, "6000");
		click(logined, R.id.otherPay);
		// 6000 is more than the 5000 balance.
		assertEquals("Амжилтгүй", confirmForToast());
		// Only the two requests that passed the local checks were sent, and both balances are
		// unchanged.
		assertEquals(2, server.asked("ugift"));
		assertEquals("5000", server.field("99112233", "remains"));
		assertEquals("8600", server.field("88001122", "remains"));
	}

	@Test
	public void packagesAndLoansSendNothingUnchosenAndAnUnknownOfferIsRefused() {
		LoginedActivity logined = login(startApp(), "88001122", "5678");
		openHelpRow(logined, 3);
		loaded(logined);
		int toasts = ShadowToast.shownToastCount();
		click(logined, R.id.helpSubOkBtn);
		// Ok with nothing chosen still shows the confirmation, but confirming sends nothing and
		// shows no toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, server.asked("setvas"));
		assertEquals(toasts, ShadowToast.shownToastCount());

		back(view(logined, R.id.helpSubListView));
		openHelpRow(logined, 4);
		ListView list = loaded(logined);
		click(logined, R.id.helpSubOkBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, server.asked("uloan"));

		// an offer that the stand-in no longer has
		((LoanItem) list.getAdapter().getItem(1)).setCode("LOAN999");
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		click(logined, R.id.helpSubOkBtn);
		assertEquals("Амжилтгүй", confirmForToast());
		// The refused loan leaves the balance at 8600.
		assertEquals("8600", server.field("88001122", "remains"));
	}

	// ---- helpers

	/** Opens Help from the menu and clicks its row, as its AboutListAdapter wires the click. */
	private static void openHelpRow(LoginedActivity logined, int position) {
		openMenu(logined, 5);
		ListView help = (ListView) fragment(logined, "HelpFragment_Tag").getView().findViewById(R.id.helpListView);
		// The adapter sets the click on the row's inner layout, not on the ListView item, so the
		// click goes there.
		help.getAdapter().getView(position, null, help).findViewById(R.id.itemLayout).performClick();
		idle();
	}

	/** Clicks the My info row whose title is that, as its MyInfoListAdapter wires the click. */
	private static void clickMyInfoRow(LoginedActivity logined, String title) {
		ListView myinfo = (ListView) fragment(logined, "MyInfoFragment_Tag").getView().findViewById(R.id.myinfoList);
		for (int i = 0; i < myinfo.getAdapter().getCount(); i++) {
			View row = myinfo.getAdapter().getView(i, null, myinfo);
			View item = row.findViewById(R.id.miitemLayout);
			// Hidden layouts are skipped, so only a visible row with that title counts.
			if (item.getVisibility() == View.VISIBLE && title.equals(text(row, R.id.title))) {
				item.performClick();
				idle();
				return;
			}
		}
		// A missing row fails the test by name instead of clicking nothing.
		throw new AssertionError("no row " + title);
	}

	/** The package or loan list on screen, once its rows have come. */
	private static ListView loaded(LoginedActivity logined) {
		final ListView list = (ListView) view(logined, R.id.helpSubListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/** The view of that id on the same screen (fragment) as the given one: several screens share ids. */
	private static View near(View inScreen, int id) {
		View screen = inScreen;
		// Climbs to the nearest ancestor that holds the id, so the current screen wins over others
		// using the same id. Some ancestor must hold it, because nothing stops the climb.
		while (screen.findViewById(id) == null) {
			screen = (View) screen.getParent();
		}
		return screen.findViewById(id);
	}

	private static String text(View inScreen, int id) {
		return ((TextView) near(inScreen, id)).getText().toString();
	}

	private static String bannerOf(View inScreen) {
		return text(inScreen, R.id.banner_title);
	}

	private static void back(View inScreen) {
		near(inScreen, R.id.backto).performClick();
		idle();
	}

	/** The titles of the rows shown as chosen. */
	private static String checked(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row, so the check state comes from the adapter
			// alone.
			CheckedTextView title = (CheckedTextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemTitle);
			if (title.isChecked()) {
				out.append(title.getText()).append('|');
			}
		}
		return out.toString();
	}

	/** Presses Ok in the confirmation shown, waits for the answer's toast and hands back its text. */
	private static String confirmForToast() {
		// The count is taken before the click, so a toast shown earlier can't end the wait.
		final int before = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}
