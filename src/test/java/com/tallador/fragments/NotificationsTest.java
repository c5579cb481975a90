package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Menu item 4: the subscriber's notifications, one opened, and the search, against the carrier stand-in. */
public class NotificationsTest extends AppTestBase {
	/**
	 * Five rows: two section rows and three messages. notifications() waits for this count.
	 */
	private static final String ALL = "УРАМШУУЛАЛ|\n"
			+ "Шинэ жилийн урамшуулал|12 сарын 31 хүртэл дата 2 дахин|\n"
			+ "GG оноо 2 дахин|Төлбөрөө хугацаандаа төлөөд GG оноо аваарай|\n"
			+ "МЭДЭГДЭЛ|\n"
			+ "Төлбөрийн сануулга|Төлбөр төлөх хугацаа 1 сарын 20|\n";

	@Test
	public void listsTheSubscribersNotifications() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		assertEquals(ALL, rows(notifications(logined)));
	}

	@Test
	public void opensOneAndMovesToItsNeighbours() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		ListView list = notifications(logined);
		// Position 2 is the second message of the first section.
		list.getAdapter().getView(2, null, list).findViewById(R.id.messageItemLayout).performClick();
		idle();
		// the message screen keeps its messages when the screen turns
		logined = loginedController.recreate().get();
		idle();
		View sub = logined.getSupportFragmentManager().findFragmentById(R.id.logoFrame).getView();
		assertEquals("<p>Төлбөрөө хугацаандаа төлсөн бол <b>GG оноо 2 дахин</b>.</p>", html(sub));
		// Up goes to position 1, the first message.
		sub.findViewById(R.id.upTo).performClick();
		assertEquals("<p>Шинэ жилийн баярыг тохиолдуулан <b>дата 2 дахин</b> ашиглаарай.</p>", html(sub));
		sub.findViewById(R.id.downTo).performClick();
		// the next index is the section row: the screen stays
		sub.findViewById(R.id.downTo).performClick();
		assertEquals("<p>Төлбөрөө хугацаандаа төлсөн бол <b>GG оноо 2 дахин</b>.</p>", html(sub));
		// This press reaches position 4, so the position moved past the section row even though
		// the screen stayed.
		sub.findViewById(R.id.downTo).performClick();
		assertEquals("<p>Таны төлбөр төлөх хугацаа <b>2027-01-20</b>.</p>", html(sub));
	}

	@Test
	public void searchesTheTitles() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		final ListView list = notifications(logined);
		final TextView search = (TextView) fragment(logined, "Notification_Tag").getView().findViewById(R.id.searchEdit);
		// the search works on the list kept once the load has finished
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The text is set again on every poll, so the filter runs once the list is kept.
				search.setText("GG");
				// Three rows: both section rows stay, and one message matches.
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("УРАМШУУЛАЛ|\nGG оноо 2 дахин|Төлбөрөө хугацаандаа төлөөд GG оноо аваарай|\nМЭДЭГДЭЛ|\n", rows(list));
		search.setText("");
		// Clearing the search brings back all five rows.
		assertEquals(ALL, rows(list));
	}

	/** Opens menu item 4 and waits for its list. */
	private static ListView notifications(LoginedActivity logined) {
		openMenu(logined, 4);
		final ListView list = (ListView) fragment(logined, "Notification_Tag").getView().findViewById(R.id.messageListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 5;
			}
		});
		return list;
	}

	private static String html(View sub) {
		// The message is loaded as data, so the shadow's last loadDataWithBaseURL call holds its
		// HTML.
		return shadowOf((WebView) sub.findViewById(R.id.msgHtml)).getLastLoadDataWithBaseURL().data;
	}
}
