package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import carrier.Payments;

import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Payments: bills and top-up cards, paying by bank, paying another number, history, against the carrier stand-in. */
public class PaymentsTest extends AppTestBase {
	/**
	 * Taken once from the device clock in the same yyyy-MM-dd form the screens show.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	public void showsTheBillsOfAPostpaidSubscriberAndPaysOne() {
		LoginedActivity logined = payments("99112233", "1234");
		ListView list = (ListView) in(top(logined), R.id.paymentMeListView);
		// Two section rows plus one bill each. openBills waits for these four lines.
		assertEquals("ЭНЭ САРЫН ТӨЛБӨР|\nДараа төлбөрт|2026-11 сарын төлбөр|₮25'400||\n"
				+ "ӨМНӨХ САРУУДЫН ТӨЛБӨР|\nДараа төлбөрт|2026-10 сарын төлбөр|₮23'000|2026-11-18|\n", rows(list));
		// this month's bill is not checked; a paid one is, also in a row the list reuses from this month's
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.checkedView).getVisibility());
		// Passing the row built for position 1 as convertView checks that the adapter sets the
		// mark back to visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, row, list).findViewById(R.id.checkedView).getVisibility());

		tapRow(list, 1);
		assertTrue(top(logined) instanceof PaymentMeSubFragment);
		String lines = rows((ListView) in(top(logined), R.id.paymetMeSubListView));
		assertEquals("НИЙТ ТӨЛБӨР|" + TODAY + "|₮25'400|\n99112233 Дугаарын энэ сарын хэрэглээний төлбөр|\n"
				+ "Ярианы төлбөр|₮12'000|\nМессежийн төлбөр|₮3'400|\nДата төлбөр|₮10'000|\n", lines);

		in(top(logined), R.id.paymentMeSubPay).performClick();
		idle();
		assertTrue(top(logined) instanceof PaymentChooseBankFragment);
		assertEquals("Төлөх дүн 25'400₮", ((TextView) in(top(logined), R.id.paymentMoney)).getText().toString());
	}

	@Test
	public void showsTheTopUpCardsOfAPrepaidSubscriber() {
		LoginedActivity logined = payments("88001122", "5678");
		ListView list = (ListView) in(top(logined), R.id.paymentMeListView);
		// One section row and three cards. Position 2 is the 5'000 card.
		assertEquals("КАРТЫН ТӨРӨЛ|\n1,000₮-ийн нэгжийн карт|₮1'000|\n5,000₮-ийн нэгжийн карт|₮5'000|\n"
				+ "10,000₮-ийн нэгжийн карт|₮10'000|\n", rows(list));

		tapRow(list, 2);
		assertTrue(top(logined) instanceof PaymentChooseBankFragment);
		assertEquals("Төлөх дүн 5'000₮", ((TextView) in(top(logined), R.id.paymentMoney)).getText().toString());

		// Confirming the order credits the card: 8600 + 5000 = 13600.
		assertTrue(Payments.confirm(formValue(pay(logined, R.id.golomtBank).getLastLoadDataWithBaseURL().data, "order_id")));
		// A fresh login fetches the balance again instead of showing the one already on screen.
		LoginedActivity again = login(startApp(), "88001122", "5678");
		openMenu(again, 0);
		String rows = rows((ListView) view(again, R.id.myinfoList));
		assertTrue(rows, rows.contains("Нэгжийн үлдэгдэл|") && rows.contains("₮ 13'600|"));
	}

	@Test
	public void paysABillByBankWithAFormOrAnAddress() {
		LoginedActivity logined = payments("99112233", "1234");
		tapRow((ListView) in(top(logined), R.id.paymentMeListView), 1);
		in(top(logined), R.id.paymentMeSubPay).performClick();
		idle();

		ShadowWebView bank = pay(logined, R.id.tdbBank);
		ShadowWebView.LoadDataWithBaseURL page = bank.getLastLoadDataWithBaseURL();
		assertEquals("https://www.mobile-carrier.example/index.php", page.baseUrl);
		String order = formValue(page.data, "order_id");
		assertTrue(page.data, page.data.contains("method=\"post\" action=\"https://ecom.tdb.example/pay\""));
		assertEquals("99112233", formValue(page.data, "msisdn"));
		assertEquals("25400", formValue(page.data, "amount"));
		// An order is kept as waiting from the moment the form is built.
		assertEquals("waiting", Payments.payment(order, "status"));
		assertEquals("tdb", Payments.payment(order, "bank"));

		in(top(logined), R.id.backto).performClick();
		idle();
		bank = pay(logined, R.id.KhanBank);
		String url = bank.getLastLoadedUrl();
		// This bank is reached by a URL with the order in the query, not by a posted form.
		Matcher m = Pattern.compile("https://e\\.khanbank\\.example/checkout\\?order_id=(\\d+)&msisdn=99112233&amount=25400").matcher(url);
		assertTrue(url, m.matches());
		assertEquals("https://portal.mobile-carrier.example", bank.getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals("Khan", Payments.payment(m.group(1), "bank"));
		assertEquals("waiting", Payments.payment(m.group(1), "status"));
		// Choosing a second bank makes a new order, and the first one stays waiting.
		assertEquals("waiting", Payments.payment(order, "status"));
		// Nothing counts as paid until an order is confirmed.
		assertEquals("0", Payments.bill("99112233", "2026-11", "paidamount"));
	}

	@Test
	public void paysAnotherNumber() {
		LoginedActivity logined = payments("88001122", "5678");
		Fragment payment = fragment(logined, "PaymentFragment_Tag");
		in(payment, R.id.paymentOtherSeg).performClick();
		((TextView) in(payment, R.id.otherPhoneNumber)).setText("99887766");
		((TextView) in(payment, R.id.otherFrees)).setText("12000");
		in(payment, R.id.otherPay).performClick();
		idle();
		assertTrue(top(logined) instanceof PaymentChooseBankFragment);
		assertEquals("Төлөх дүн 12'000₮", ((TextView) in(top(logined), R.id.paymentMoney)).getText().toString());

		String form = pay(logined, R.id.stateBank).getLastLoadDataWithBaseURL().data;
		assertTrue(form, form.contains("action=\"https://epay.statebank.example/merchant\""));
		assertEquals("99887766", formValue(form, "msisdn"));
		assertEquals("12000", formValue(form, "amount"));
		String order = formValue(form, "order_id");
		assertEquals("99887766", Payments.payment(order, "msisdn"));
		assertEquals("waiting", Payments.payment(order, "status"));
	}

	@Test
	public void showsAConfirmedPaymentInTheHistoryAndOnItsBill() {
		LoginedActivity logined = payments("99112233", "1234");
		tapRow((ListView) in(top(logined), R.id.paymentMeListView), 1);
		in(top(logined), R.id.paymentMeSubPay).performClick();
		idle();
		String order = formValue(pay(logined, R.id.golomtBank).getLastLoadDataWithBaseURL().data, "order_id");
		assertTrue(Payments.confirm(order));

		// Three backs lead from the bank page to the payment screen.
		for (int i = 0; i < 3; i++) {
			logined.onBackPressed();
			idle();
		}
		in(fragment(logined, "PaymentFragment_Tag"), R.id.gotoHistory).performClick();
		idle();
		final ListView history = (ListView) in(top(logined), R.id.historyListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Six rows: one month row and one payment for each of three months.
				return history.getAdapter().getCount() == 6;
			}
		});
		// The month has no leading zero: "2026-03" gives "2026 оны 3 сар".
		String month = TODAY.substring(0, 4) + " оны " + Integer.parseInt(TODAY.substring(5, 7)) + " сар";
		assertEquals(month + "|\n" + TODAY + "|25'400|\n2026 оны 11 сар|\n2026-11-18|23'000|\n"
				+ "2026 оны 10 сар|\n2026-10-20|21'500|\n", rows(history));

		logined.onBackPressed();
		logined.onBackPressed();
		idle();
		String bills = openBills(logined);
		// Reopening the bills fetches them again, and today's payment date now shows on the bill.
		assertTrue(bills, bills.contains("Дараа төлбөрт|2026-11 сарын төлбөр|₮25'400|" + TODAY + "|"));
		assertEquals("25400", Payments.bill("99112233", "2026-11", "paidamount"));
	}

	@Test
	public void refusesNoBankAnUnknownNumberAndANonPositiveAmount() {
		LoginedActivity logined = payments("99112233", "1234");
		Fragment payment = fragment(logined, "PaymentFragment_Tag");
		in(payment, R.id.paymentOtherSeg).performClick();

		assertEquals("Ийм дугаар бүртгэлгүй байна", refusal(logined, payment, "99000000", "5000", false));
		assertEquals("Төлөх дүн буруу байна", refusal(logined, payment, "99887766", "0", false));
		// the layout checks golomtBank and a user can't clear a RadioGroup: no bank is reached only by clearCheck()
		assertEquals("Банкаа сонгоно уу", refusal(logined, payment, "99887766", "5000", true));
		// Each of the three attempts reached the bank choice and sent one request that was
		// refused.
		assertEquals(3, server.asked("pay"));
		assertEquals(null, Payments.payment("1005", "status")); // no payment kept: the next order id is still free
	}

	@Test
	public void checksTheOtherNumberAndAmountBeforeSending() {
		LoginedActivity logined = payments("99112233", "1234");
		Fragment payment = fragment(logined, "PaymentFragment_Tag");
		in(payment, R.id.paymentOtherSeg).performClick();

		((TextView) in(payment, R.id.otherPhoneNumber)).setText("9988776");
		((TextView) in(payment, R.id.otherFrees)).setText("5000");
		in(payment, R.id.otherPay).performClick();
		assertEquals("Утасны дугаар буруу байна", ShadowToast.getTextOfLatestToast());

		((TextView) in(payment, R.id.otherPhoneNumber)).setText("99887766");
		((TextView) in(payment, R.id.otherFrees)).setText("");
		in(payment, R.id.otherPay).performClick();
		assertEquals("Мөнгөн дүнгээ зөв бичнэ үү", ShadowToast.getTextOfLatestToast());

		((TextView) in(payment, R.id.otherFrees)).setText(".");
		in(payment, R.id.otherPay).performClick();
		// Each of the three clicks showed one toast, and none left the screen.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Мөнгөн дүнгээ зөв бичнэ үү", ShadowToast.getTextOfLatestToast());
		idle();
		assertTrue(top(logined) == payment);
		// None of these inputs reached the server.
		assertEquals(0, server.asked("pay"));
	}

	@Test
	public void keepsTheBillTheAmountAndTheBankPageWhenRotated() {
		LoginedActivity logined = payments("99112233", "1234");
		tapRow((ListView) in(top(logined), R.id.paymentMeListView), 1);
		logined = rotate();
		Fragment payment = fragment(logined, "PaymentFragment_Tag");
		// One child in each container after turning: the fragments were restored, not added a
		// second time.
		assertEquals(1, ((ViewGroup) in(payment, R.id.paymentMeFrag)).getChildCount());
		// The same holds for the other-number container.
		assertEquals(1, ((ViewGroup) in(payment, R.id.paymentOtherFrag)).getChildCount());
		String lines = rows((ListView) in(top(logined), R.id.paymetMeSubListView));
		assertTrue(lines, lines.startsWith("НИЙТ ТӨЛБӨР|" + TODAY + "|₮25'400|\n"));

		in(top(logined), R.id.paymentMeSubPay).performClick();
		idle();
		logined = rotate();
		assertEquals("Төлөх дүн 25'400₮", ((TextView) in(top(logined), R.id.paymentMoney)).getText().toString());
		// the stand-in answers only once it is let go: the screen turns while the payment is on its way
		synchronized (server) {
			in(top(logined), R.id.paymentDo).performClick();
			logined = rotate();
		}
		// After the monitor is released, exactly one request arrives, so turning the screen did
		// not send it again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.asked("pay") == 1;
			}
		});

		String order = formValue(pay(logined, R.id.golomtBank).getLastLoadDataWithBaseURL().data, "order_id");
		// The bank page turned again shows the same order and amount, so it is not built anew.
		logined = rotate();
		String form = shadowOf((android.webkit.WebView) in(top(logined), R.id.bankWebView)).getLastLoadDataWithBaseURL().data;
		assertEquals(order, formValue(form, "order_id"));
		assertEquals("25400", formValue(form, "amount"));
	}

	// ---- helpers

	/** Turns the logged-in screen as a rotation does, and hands back the new one. */
	private LoginedActivity rotate() {
		LoginedActivity logined = loginedController.recreate().get();
		idle();
		return logined;
	}

	/** Logs in, opens the payment menu item and waits for the own bills or cards. */
	private LoginedActivity payments(String msisdn, String password) {
		LoginedActivity logined = login(startApp(), msisdn, password);
		openBills(logined);
		return logined;
	}

	/** Opens the payment menu item and waits for the own bills or cards: four rows for either subscriber. */
	private static String openBills(final LoginedActivity logined) {
		openMenu(logined, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// split drops the trailing empty string, so "A|\nB|\n" gives 2.
				return bills(logined).split("\n").length == 4;
			}
		});
		return bills(logined);
	}

	private static String bills(LoginedActivity logined) {
		return rows((ListView) in(fragment(logined, "PaymentFragment_Tag"), R.id.paymentMeListView));
	}

	/** The fragment shown last in the logined screen's frame. */
	private static Fragment top(LoginedActivity logined) {
		return logined.getSupportFragmentManager().findFragmentById(R.id.logoFrame);
	}

	private static View in(Fragment fragment, int id) {
		View v = fragment.getView().findViewById(id);
		// Fails with the resource name instead of a NullPointerException later.
		assertTrue("no view " + fragment.getResources().getResourceEntryName(id), v != null);
		return v;
	}

	/** Taps a row of the own bills or cards, as PaymentMeAdapter wires its rows. */
	private static void tapRow(ListView list, int position) {
		// PaymentMeAdapter sets the click on the row's inner layout, not on the ListView item.
		list.getAdapter().getView(position, null, list).findViewById(R.id.paymentMeItemlayout).performClick();
		idle();
	}

	/** Checks the bank on the bank choice, pays, and hands back the bank page's web view. */
	private static ShadowWebView pay(final LoginedActivity logined, int bank) {
		in(top(logined), bank).performClick();
		in(top(logined), R.id.paymentDo).performClick();
		// The bank page comes only after the pay answer, which arrives asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top(logined) instanceof PaymentBankFragment;
			}
		});
		return shadowOf((android.webkit.WebView) in(top(logined), R.id.bankWebView));
	}

	/** Pays another number from the other segment, with no bank if asked, and hands back the toast; then goes back. */
	private static String refusal(LoginedActivity logined, Fragment payment, String msisdn, String amount, boolean noBank) {
		((TextView) in(payment, R.id.otherPhoneNumber)).setText(msisdn);
		((TextView) in(payment, R.id.otherFrees)).setText(amount);
		in(payment, R.id.otherPay).performClick();
		idle();
		Fragment choose = top(logined);
		assertTrue(choose instanceof PaymentChooseBankFragment);
		if (noBank) {
			((RadioGroup) in(choose, R.id.banks)).clearCheck();
		}
		// Counted before the click, so only the refusal's own toast ends the wait.
		final int before = ShadowToast.shownToastCount();
		in(choose, R.id.paymentDo).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		// A refusal keeps the bank choice on top. Going back returns to the form for the next
		// attempt.
		assertTrue(top(logined) == choose);
		in(choose, R.id.backto).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String formValue(String form, String name) {
		// Matches only name="..." directly followed by value="...", and takes the first match. The
		// name goes into the pattern as given.
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(form, m.find());
		return m.group(1);
	}
}
