package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.CallForwardItem;
import com.tallador.data.item.VasItem;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu item 3: services, products, call forward and the password, against the carrier stand-in. */
public class SettingsTest extends AppTestBase {
	@Test
	public void listsServicesProductsAndForwards() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		// Upper-case rows are group headers with a single field; the other rows are items, and
		// they are numbered with the headers, so the services are at 1 and 2, products at 4 and
		// forwards at 6.
		assertEquals("НЭМЭЛТ ҮЙЛЧИЛГЭЭ|\n"
				+ "Дуудлагын аялгуу|Залгасан хүнд хөгжим сонсгоно, сард 1000₮|Идэвхтэй|\n"
				+ "Аваагүй дуудлага|Унтраалттай үед залгасан дугаарыг SMS-ээр мэдэгдэнэ|Идэвхгүй|\n"
				+ "ҮЙЛЧИЛГЭЭНИЙ ТӨРӨЛ|\n"
				+ "Багц солих|Ярианы багцаа сонгоно уу|\n"
				+ "ДУУДЛАГА|\n"
				+ "Дуудлага шилжүүлэх|Дуудлагаа өөр дугаар руу шилжүүлнэ|\n", rows(settings(logined)));
	}

	@Test
	public void switchesServicesOnAndOff() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		ListView list = settings(logined);
		// Row 2 is off, so the switch asks for activation; row 1 is on, so its switch asks for
		// cancellation.
		row(list, 2).findViewById(R.id.switherVas).performClick();
		assertEquals(logined.getString(R.string.service_activation), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("Амжилттай", okForToast());
		row(list, 1).findViewById(R.id.switherVas).performClick();
		assertEquals("Үйлчилгээг цуцлах бол ок дарна уу", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("Амжилттай", okForToast());

		String rows = rows(settings(logined));
		// settings() has run twice, so this count holds only if the switches fetch nothing
		// themselves.
		assertEquals(2, server.asked("getvas"));
		assertTrue(rows, rows.contains("Дуудлагын аялгуу|Залгасан хүнд хөгжим сонсгоно, сард 1000₮|Идэвхгүй|"));
		assertTrue(rows, rows.contains("Аваагүй дуудлага|Унтраалттай үед залгасан дугаарыг SMS-ээр мэдэгдэнэ|Идэвхтэй|"));
	}

	@Test
	public void changesTheProduct() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		// Row 4 is the product group.
		sub(logined, 4);
		// the sub-screen keeps its group when the screen turns
		logined = loginedController.recreate().get();
		idle();
		ListView products = (ListView) subFragment(logined).findViewById(R.id.prefSubListView);
		assertEquals("Багц солих", title(logined));
		// A product row has an empty third field, hence the double bar.
		assertEquals("Смарт|Сард 15000₮, 300 мин, 200 SMS, 2 GB||\nЭнгийн|Нэгжээр цэнэглэнэ, хоног хуримтлагдана||\n", rows(products));
		assertTrue(radio(products, 0).isChecked());
		assertFalse(radio(products, 1).isChecked());

		// The saved product is checked on the server, and then the screen is opened again, so that
		// the radios reflect the server and not the old rows.
		row(products, 1).findViewById(R.id.itemLayout).performClick();
		assertEquals("Амжилттай", okForToast());
		assertEquals("NORMAL", server.field("99112233", "service_type_code"));
		assertEquals("Энгийн", server.field("99112233", "service_type_name"));
		products = sub(logined, 4);
		assertFalse(radio(products, 0).isChecked());
		assertTrue(radio(products, 1).isChecked());
	}

	@Test
	public void forwardsCallsToANumberAndStops() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		ListView forwards = sub(logined, 6);
		assertEquals("Дуудлага шилжүүлэх", title(logined));
		assertEquals("Завгүй үед|Ярьж байх үед ирсэн дуудлага|Идэвхгүй|\nАваагүй үед|Хариу өгөөгүй дуудлага|Идэвхгүй|\n", rows(forwards));

		row(forwards, 0).findViewById(R.id.switherVas).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.phoneNumberEdit)).setText("88001122");
		assertEquals("Амжилттай", okForToast());
		// The open list shows the forward as on without its number; only a list read again shows
		// the number.
		assertTrue(rows(forwards).startsWith("Завгүй үед|Ярьж байх үед ирсэн дуудлага|Идэвхтэй|\n"));
		forwards = sub(logined, 6);
		assertTrue(rows(forwards).startsWith("Завгүй үед|Ярьж байх үед ирсэн дуудлага (88001122 руу)|Идэвхтэй|\n"));

		row(forwards, 0).findViewById(R.id.switherVas).performClick();
		assertEquals("Дуудлага шилжүүлэх үйлчилгээг цуцлахыг хүсвэл ОК дарна уу", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("Амжилттай", okForToast());
		assertEquals("Завгүй үед|Ярьж байх үед ирсэн дуудлага|Идэвхгүй|\nАваагүй үед|Хариу өгөөгүй дуудлага|Идэвхгүй|\n",
				rows(sub(logined, 6)));
	}

	@Test
	public void changesThePassword() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		settings(logined);
		assertEquals("Амжилттай", changePassword(logined, "1234", "4321", "4321"));
		assertEquals("4321", server.field("99112233", "password"));
		login(startApp(), "99112233", "4321");
	}

	@Test
	public void refusesMismatchedAndWrongPasswordsAndAnUnknownForward() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		settings(logined);
		// A mismatch is refused in the app before any request is sent.
		assertEquals("Нууц үг тохирохгүй байна", changePassword(logined, "1234", "4321", "4322"));
		assertEquals(0, server.asked("passwordchange"));
		// The toast is the failure text, then a newline and the server's reason.
		assertEquals("Амжилтгүй\nХуучин нууц үг буруу", changePassword(logined, "0000", "4321", "4321"));
		assertEquals("1234", server.field("99112233", "password"));

		// a forward the stand-in no longer knows, as from a list read before it was withdrawn
		ListView forwards = sub(logined, 6);
		((CallForwardItem.ServiceItem) forwards.getAdapter().getItem(1)).setServiceCode("CF_GONE");
		row(forwards, 1).findViewById(R.id.switherVas).performClick();
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phoneNumberEdit)).setText("88001122");
		assertEquals("Амжилтгүй", okForToast());
		// The forward stays off both in the open list and in a list read again.
		assertTrue(rows(forwards).endsWith("Аваагүй үед|Хариу өгөөгүй дуудлага|Идэвхгүй|\n"));
		assertTrue(rows(sub(logined, 6)).endsWith("Аваагүй үед|Хариу өгөөгүй дуудлага|Идэвхгүй|\n"));
	}

	@Test
	public void aRefusedSwitchLeavesTheServiceAsItWas() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		ListView list = settings(logined);
		// a service the stand-in no longer knows, as from a list read before it was withdrawn
		((VasItem) list.getAdapter().getItem(2)).setServiceCode("VAS_GONE");
		row(list, 2).findViewById(R.id.switherVas).performClick();
		assertEquals("Амжилтгүй", okForToast());
		assertTrue(rows(list), rows(list).contains("Аваагүй дуудлага|Унтраалттай үед залгасан дугаарыг SMS-ээр мэдэгдэнэ|Идэвхгүй|"));
	}

	/** Opens menu item 3 and waits for its list. */
	private static ListView settings(LoginedActivity logined) {
		openMenu(logined, 3);
		final ListView list = (ListView) fragment(logined, "Preference_Tag").getView().findViewById(R.id.prefVasListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any row is enough, since other tests change how many there are.
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/** Opens menu item 3, then the group row at that position, and hands back the sub-screen's list. */
	private static ListView sub(LoginedActivity logined, int position) {
		row(settings(logined), position).findViewById(R.id.itemLayout).performClick();
		idle();
		return (ListView) subFragment(logined).findViewById(R.id.prefSubListView);
	}

	private static View subFragment(LoginedActivity logined) {
		return logined.getSupportFragmentManager().findFragmentById(R.id.logoFrame).getView();
	}

	private static String title(LoginedActivity logined) {
		return ((TextView) subFragment(logined).findViewById(R.id.banner_title)).getText().toString();
	}

	private static String changePassword(LoginedActivity logined, String old, String password, String confirm) {
		fragment(logined, "Preference_Tag").getView().findViewById(R.id.changePwdGroup).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.oldPwdEdit)).setText(old);
		((TextView) dialog.findViewById(R.id.newPwdEdit)).setText(password);
		((TextView) dialog.findViewById(R.id.confirmPwdEdit)).setText(confirm);
		return okForToast();
	}

	/** A row as the list's adapter renders it, with the listeners it wires. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row.
		return list.getAdapter().getView(position, null, list);
	}

	private static CompoundButton radio(ListView list, int position) {
		return (CompoundButton) row(list, position).findViewById(R.id.radioProduct);
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses Ok on the latest dialog and hands back the toast that follows. */
	private static String okForToast() {
		// The count is taken before Ok is pressed, so a toast shown earlier is not mistaken for
		// the answer.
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
