package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import carrier.Bonus;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The GG bonus tab and menu item: discounts, shop, packages, taking an offer for points, the help page. */
public class GGBonusTest extends AppTestBase {
	@Test
	public void listsDiscountsAndOpensOne() {
		UniActivity app = ggTab();
		AdapterView<?> list = discounts(fragment(app, "GGBonusFragment"));
		// the pull-to-refresh list has a header and a footer row, with no text
		assertEquals("\nХаан ресторан|\nТэнгис кино театр|\n\n", rows(list));

		// The click is wired on the row's image, so that view is tapped.
		tap(list, 0, R.id.img);
		GGServiceSubFragment detail = shown(app, GGServiceSubFragment.class);
		// The detail is shown over the list by hiding the list fragment, not by removing it.
		assertTrue(fragment(app, "GGBonusFragment").isHidden());
		assertEquals("Ажлын өдрүүдэд|\n10%|Даваа-Баасан 11:00-17:00|200GG|Авах|\n"
				+ "Амралтын өдрүүдэд|\n20%|Бямба, Ням|400GG|Авах|\n", rows((ListView) find(detail, R.id.ggDiscountList)));
	}

	@Test
	public void listsTheShopAndOpensAnItem() {
		UniActivity app = ggTab();
		Fragment bonus = fragment(app, "GGBonusFragment");
		AdapterView<?> grid = shop(bonus);
		// The shop segment is flipper child 1.
		assertEquals(1, ((ViewFlipper) find(bonus, R.id.segmentFlipper)).getDisplayedChild());
		// The grid writes prices with a comma; the detail screen below writes them with an
		// apostrophe ("1'200GG").
		assertEquals("Чихэвч|1,200GG|\nАяга|300GG|\nУхаалаг цаг|5,000GG|\n", rows(grid));

		tap(grid, 0, R.id.staggerScaleImgView);
		GGShopSubFragment detail = shown(app, GGShopSubFragment.class);
		assertEquals("Чихэвч", text(detail, R.id.ggShopTitle));
		assertEquals("1'200GG", text(detail, R.id.ggShopGG));
		// trim() drops whitespace around the description.
		assertEquals("- Утасгүй \n- 20 цаг ажиллана", text(detail, R.id.descrContents).trim());
	}

	@Test
	public void listsPackagesInSectionsAndOpensOne() {
		UniActivity app = ggTab();
		AdapterView<?> list = packages(fragment(app, "GGBonusFragment"));
		assertEquals("Ярианы багц|\n100 минут|Дараа төлбөрт: сарын эцэс хүртэл|Урьдчилсан төлбөрт: 30 хоног|\n"
				+ "Дата багц|\n1 GB дата|Дараа төлбөрт: сарын эцэс хүртэл|Урьдчилсан төлбөрт: 7 хоног|\n"
				+ "5 GB дата|Дараа төлбөрт: сарын эцэс хүртэл|Урьдчилсан төлбөрт: 30 хоног|\n", rows(list));

		// Positions count section rows: 0 and 2 are section titles, 1 is "100 минут", 3 is "1 GB
		// дата", 4 is "5 GB дата".
		tap(list, 4, R.id.ggPackageItemlayout);
		GGPackageSubFragment detail = shown(app, GGPackageSubFragment.class);
		assertEquals("5 GB дата", text(detail, R.id.ggPackageSubTitle));
		assertEquals("Дараа төлбөрт: сарын эцэс хүртэл", text(detail, R.id.ggPackageSubDescr));
		assertEquals("2500GG", text(detail, R.id.ggPackageSubGG));
	}

	@Test
	public void loggedOutTheActionButtonsGoToTheLoginTab() {
		UniActivity app = ggTab();
		Fragment bonus = fragment(app, "GGBonusFragment");

		tap(discounts(bonus), 0, R.id.img);
		tap((ListView) find(shown(app, GGServiceSubFragment.class), R.id.ggDiscountList), 1, R.id.ggDiscountAbax);
		// Logged out, each action button switches to tab 2. The test switches back to tab 1 to
		// reach the sub-screen's back button.
		assertEquals(2, app.getTabHost().getCurrentTab());
		app.getTabHost().setCurrentTab(1);
		back(app, GGServiceSubFragment.class);

		tap(shop(bonus), 1, R.id.staggerScaleImgView);
		find(shown(app, GGShopSubFragment.class), R.id.ggShopAbax).performClick();
		assertEquals(2, app.getTabHost().getCurrentTab());
		app.getTabHost().setCurrentTab(1);
		back(app, GGShopSubFragment.class);

		tap(packages(bonus), 1, R.id.ggPackageItemlayout);
		find(shown(app, GGPackageSubFragment.class), R.id.ggPackageActivation).performClick();
		assertEquals(2, app.getTabHost().getCurrentTab());

		// Logged out, no take request is sent and the points stay at 1500.
		assertEquals(0, server.asked("gg_discount") + server.asked("gg_shop") + server.asked("gg_packet"));
		assertEquals("1500", server.field("99112233", "gg"));
	}

	@Test
	public void theHelpButtonOpensTheHelpPage() {
		UniActivity app = ggTab();
		Fragment bonus = fragment(app, "GGBonusFragment");
		// Logged out, the points box is hidden and the help button shows; logged in, it is the
		// other way round.
		assertFalse(find(bonus, R.id.ggAccountLayout).isShown());
		find(bonus, R.id.go_to_ggHelp).performClick();
		idle();
		GGHelpFragment help = shown(app, GGHelpFragment.class);
		assertTrue(bonus.isHidden());
		assertEquals("G&G тусламж", text(help, R.id.banner_title));

		back(app, GGHelpFragment.class);
		assertTrue(bonus.isVisible());
	}

	@Test
	public void takesOffersForPointsLoggedIn() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		// Menu cell 2 opens the GG bonus screen.
		openMenu(logined, 2);
		Fragment bonus = fragment(logined, "GGBonusFragment");
		assertTrue(find(bonus, R.id.ggAccountLayout).isShown());
		assertEquals("Таны GG оноо", text(bonus, R.id.ggAccountTitle));
		assertEquals("GG 1'500", text(bonus, R.id.ggAcccount));
		assertFalse(find(bonus, R.id.go_to_ggHelp).isShown());

		tap(discounts(bonus), 0, R.id.img);
		tap((ListView) find(shown(logined, GGServiceSubFragment.class), R.id.ggDiscountList), 1, R.id.ggDiscountAbax);
		// 1500 - 200 = 1300.
		assertEquals("Амжилттай\nҮлдсэн GG оноо: 1300", confirm("Хөнгөлөлтийг авах бол ОК дарна уу"));
		back(logined, GGServiceSubFragment.class);

		tap(shop(bonus), 1, R.id.staggerScaleImgView);
		find(shown(logined, GGShopSubFragment.class), R.id.ggShopAbax).performClick();
		// The shop answer gives no balance; 1300 - 300 leaves 1000, and the 500-point package
		// below leaves 500.
		assertEquals("Амжилттай", confirm("Барааг авах бол ОК дарна уу"));
		back(logined, GGShopSubFragment.class);

		tap(packages(bonus), 1, R.id.ggPackageItemlayout);
		find(shown(logined, GGPackageSubFragment.class), R.id.ggPackageActivation).performClick();
		assertEquals("Амжилттай\nҮлдсэн GG оноо: 500", confirm("Багцыг идэвхжүүлэх бол ОК дарна уу"));

		assertEquals("500", server.field("99112233", "gg"));
		// Bonus.taken lists each offer taken in order: request type, item, points.
		assertEquals("gg_discount KHAAN10 200\ngg_shop 2 300\ngg_packet CALL100 500\n", Bonus.taken(server, "99112233"));
	}

	@Test
	public void refusesWhenThePointsFallShortOrTheOfferIsGone() {
		LoginedActivity logined = login(startApp(), "88001122", "5678");
		openMenu(logined, 2);
		Fragment bonus = fragment(logined, "GGBonusFragment");
		assertEquals("GG 300", text(bonus, R.id.ggAcccount));

		// Position 3 is "1 GB дата", which 300 points do not cover.
		tap(packages(bonus), 3, R.id.ggPackageItemlayout);
		find(shown(logined, GGPackageSubFragment.class), R.id.ggPackageActivation).performClick();
		assertEquals("Амжилтгүй\nGG оноо хүрэлцэхгүй байна", confirm("Багцыг идэвхжүүлэх бол ОК дарна уу"));
		back(logined, GGPackageSubFragment.class);

		AdapterView<?> list = discounts(bonus);
		// The offer is withdrawn after the list has loaded, so the row is still shown and only the
		// take is refused.
		Bonus.withdraw(server, "gg_discount", "KHAAN10");
		tap(list, 0, R.id.img);
		tap((ListView) find(shown(logined, GGServiceSubFragment.class), R.id.ggDiscountList), 1, R.id.ggDiscountAbax);
		assertEquals("Амжилтгүй\nХөнгөлөлт олдсонгүй", confirm("Хөнгөлөлтийг авах бол ОК дарна уу"));
		back(logined, GGServiceSubFragment.class);

		tap(shop(bonus), 1, R.id.staggerScaleImgView);
		find(shown(logined, GGShopSubFragment.class), R.id.ggShopAbax).performClick();
		// The negative button cancels, so no shop request is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, server.asked("gg_shop"));

		assertEquals("300", server.field("88001122", "gg"));
		assertEquals("", Bonus.taken(server, "88001122"));
	}

	@Test
	public void listsADiscountWhoseAmountIsEmpty() {
		// With an empty amount, the list is unchanged and the detail shows 0GG.
		Bonus.price(server, "gg_discount", "KINO50", "");
		UniActivity app = ggTab();
		AdapterView<?> list = discounts(fragment(app, "GGBonusFragment"));
		assertEquals("\nХаан ресторан|\nТэнгис кино театр|\n\n", rows(list));

		tap(list, 1, R.id.img);
		assertEquals("Кино бүрт|\n50%|Өдөр бүр 10:00-16:00|0GG|Авах|\n",
				rows((ListView) find(shown(app, GGServiceSubFragment.class), R.id.ggDiscountList)));
	}

	@Test
	public void rotationKeepsOneCopyOfEachSegment() {
		ggTab();
		appController.recreate();
		idle();
		for (Fragment f : appController.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof GGBonusFragment) {
				// Three child fragments, one per segment. The rotation must not add copies.
				assertEquals(3, f.getChildFragmentManager().getFragments().size());
				assertEquals(1, ((ViewGroup) find(f, R.id.serviceFrag)).getChildCount());
				assertEquals(1, ((ViewGroup) find(f, R.id.shopFrag)).getChildCount());
				assertEquals(1, ((ViewGroup) find(f, R.id.packageFrag)).getChildCount());
			}
		}
	}

	@Test
	public void detailScreensKeepTheirItemOnRotation() {
		UniActivity app = ggTab();
		tap(discounts(fragment(app, "GGBonusFragment")), 0, R.id.img);
		app = rotate();
		assertEquals("Ажлын өдрүүдэд|\n10%|Даваа-Баасан 11:00-17:00|200GG|Авах|\n"
				+ "Амралтын өдрүүдэд|\n20%|Бямба, Ням|400GG|Авах|\n",
				rows((ListView) find(shown(app, GGServiceSubFragment.class), R.id.ggDiscountList)));
		back(app, GGServiceSubFragment.class);

		tap(shop(fragment(app, "GGBonusFragment")), 0, R.id.staggerScaleImgView);
		app = rotate();
		assertEquals("Чихэвч", text(shown(app, GGShopSubFragment.class), R.id.ggShopTitle));
		back(app, GGShopSubFragment.class);

		tap(packages(fragment(app, "GGBonusFragment")), 4, R.id.ggPackageItemlayout);
		app = rotate();
		GGPackageSubFragment detail = shown(app, GGPackageSubFragment.class);
		assertEquals("5 GB дата", text(detail, R.id.ggPackageSubTitle));
		find(detail, R.id.ggPackageActivation).performClick();
		assertEquals(2, app.getTabHost().getCurrentTab());
		app.getTabHost().setCurrentTab(1);
		back(app, GGPackageSubFragment.class);
		// Back removes the detail fragment rather than just hiding it.
		assertFalse(app.getSupportFragmentManager().getFragments().contains(detail));
	}

	@Test
	public void aPurchaseEndingAfterRotationDoesNotCrash() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 2);
		tap(shop(fragment(logined, "GGBonusFragment")), 1, R.id.staggerScaleImgView);
		find(shown(logined, GGShopSubFragment.class), R.id.ggShopAbax).performClick();
		// the stand-in answers only once the screen is rotated
		synchronized (server) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// While the lock is held, the purchase request has not been counted yet.
			assertEquals(0, server.asked("gg_shop"));
			loginedController.recreate();
		}
		// the restored bonus screen's lists load after the purchase's answer is handled
		packages(fragment(loginedController.get(), "GGBonusFragment"));
		// 1500 - 300 = 1200: the purchase went through even though its screen was rotated away.
		assertEquals("1200", server.field("99112233", "gg"));
	}

	// ---- helpers

	/** Recreates the app as a rotation does and shows the GG tab again. */
	private UniActivity rotate() {
		appController.recreate();
		idle();
		UniActivity app = appController.get();
		// The recreated app is put back on tab 1, the GG tab.
		app.getTabHost().setCurrentTab(1);
		idle();
		return app;
	}

	private UniActivity ggTab() {
		UniActivity app = startApp();
		app.getTabHost().setCurrentTab(1);
		idle();
		return app;
	}

	private static AdapterView<?> discounts(Fragment bonus) {
		find(bonus, R.id.ggServiceSeg).performClick();
		return loaded(((PullToRefreshListView) find(bonus, R.id.ggServiceList)).getRefreshableView());
	}

	private static AdapterView<?> shop(Fragment bonus) {
		find(bonus, R.id.ggShopSeg).performClick();
		return loaded(((PullToRefreshGridView) find(bonus, R.id.ggShopStaggerGrid)).getRefreshableView());
	}

	private static AdapterView<?> packages(Fragment bonus) {
		find(bonus, R.id.ggPackageSeg).performClick();
		return loaded((ListView) find(bonus, R.id.packageListView));
	}

	/** Waits for a list's answer: the rows come in once the whole answer is read. */
	private static AdapterView<?> loaded(final AdapterView<?> list) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer rows are counted by the adapter, so the list has loaded only
				// once it holds more rows than these. A grid has none.
				int extra = list instanceof ListView ? headers(list) + ((ListView) list).getFooterViewsCount() : 0;
				return list.getAdapter().getCount() > extra;
			}
		});
		return list;
	}

	/** Clicks a view of an item's row (header rows not counted), as the adapters wire their clicks. */
	private static void tap(AdapterView<?> list, int position, int id) {
		// Header rows come first in the adapter, so they are added to the item's position.
		list.getAdapter().getView(headers(list) + position, null, list).findViewById(id).performClick();
		idle();
	}

	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** Checks the confirm dialog, presses Ok and hands back the toast of the answer. */
	private static String confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		final int before = ShadowToast.shownToastCount();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the back button of a sub-screen. */
	private static void back(FragmentActivity activity, Class<? extends Fragment> type) {
		find(shown(activity, type), R.id.back_to_ggBonus).performClick();
		idle();
	}

	private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// isVisible() skips hidden fragments, such as the list underneath a detail screen.
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		// fail() always throws, so the return below is never reached.
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	private static View find(Fragment fragment, int id) {
		View v = fragment.getView().findViewById(id);
		assertTrue("no view " + fragment.getResources().getResourceEntryName(id), v != null);
		return v;
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) find(fragment, id)).getText().toString();
	}
}
