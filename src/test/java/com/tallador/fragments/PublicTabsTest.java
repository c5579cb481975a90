package com.tallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.AppTestBase;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The tabs that work before login: news, branches (list and map) and more, against the carrier stand-in. */
public class PublicTabsTest extends AppTestBase {
	@Test
	public void newsListsThePromotionsAndOpensOne() {
		UniActivity app = startApp();
		// The news list sits under the pull-to-refresh header, so the adapter is unwrapped to
		// count and index promotions only; position 1 here is the second promotion, with no header
		// offset.
		app.getTabHost().setCurrentTab(0);
		Fragment news = fragment(app, "PromotionFragment");
		ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.newsList)).getRefreshableView();
		ListAdapter promotions = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitForRows(promotions, 2);
		String rows = rows(list);
		// Only the order of the two titles is checked; the whole rows string is the failure
		// message.
		assertTrue(rows, rows.indexOf("Шинэ жилийн урамшуулал|") < rows.indexOf("Дата багцын хямдрал|"));

		// A row rendered by the adapter carries the listeners that getView wires, so clicking its
		// image acts like tapping the row.
		promotions.getView(1, null, list).findViewById(R.id.img).performClick();
		idle();
		// The detail replaces the news list in the same container, so the news fragment is hidden,
		// not removed.
		View detail = shown(app, R.id.newsFrag);
		assertTrue(news.isHidden());
		assertEquals("Дата багцын хямдрал", text(detail, R.id.detail_title));
		assertEquals("Бүх дата багц 20% хямд.", text(detail, R.id.contents).trim());
		// The detail is fetched once, on opening, not while the list loads.
		assertEquals(1, server.asked("getPromotionInfo"));
	}

	@Test
	public void branchesListBySectionSearchAndOpenTheirHours() {
		UniActivity app = startApp();
		app.getTabHost().setCurrentTab(3);
		View location = fragment(app, "LocationFragment_Tag").getView();
		ListView list = (ListView) location.findViewById(R.id.locationList);
		// Five rows are two district headers and three branches.
		waitForRows(list.getAdapter(), 5);
		assertEquals("Сүхбаатар дүүрэг|\nТөв салбар|Сүхбаатарын талбай 9|\nИх дэлгүүр салбар|Энхтайваны өргөн чөлөө 44|\n"
				+ "Баянзүрх дүүрэг|\nНарантуул салбар|Нарантуул захын баруун хаалга|\n", rows(list));

		((TextView) location.findViewById(R.id.searchEdit)).setText("Их");
		// The search keeps every district header, even one left with no branch, so "Их" gives 3
		// rows, not 1.
		assertEquals("Сүхбаатар дүүрэг|\nИх дэлгүүр салбар|Энхтайваны өргөн чөлөө 44|\nБаянзүрх дүүрэг|\n", rows(list));

		// Position 0 is a header, so position 1 is the first branch left by the filter.
		list.getAdapter().getView(1, null, list).findViewById(R.id.locationItemLayout).performClick();
		idle();
		View branch = shown(app, R.id.mapFrag);
		assertEquals("Их дэлгүүр салбар", text(branch, R.id.subTitle));
		assertEquals("Энхтайваны өргөн чөлөө 44", text(branch, R.id.subDescr));
		assertEquals("Өдөр бүр|10:00-21:00|\n", rows((ListView) branch.findViewById(R.id.timeSheetList)));

		// The branch screen is closed first, because the contact page opens in the same container.
		branch.findViewById(R.id.backtoLocation).performClick();
		idle();
		location.findViewById(R.id.locationContactUsLayout).performClick();
		idle();
		WebView contact = (WebView) shown(app, R.id.mapFrag).findViewById(R.id.contactWebView);
		assertEquals("file:///android_asset/contact_us.html", shadowOf(contact).getLastLoadedUrl());
	}

	@Test
	public void branchSearchTypedWhileTheListReloadsLeavesTheReloadedListWhole() {
		UniActivity app = startApp();
		app.getTabHost().setCurrentTab(3);
		View location = fragment(app, "LocationFragment_Tag").getView();
		final ListView list = (ListView) location.findViewById(R.id.locationList);
		final TextView search = (TextView) location.findViewById(R.id.searchEdit);
		// the search works on the list kept once the load has finished
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				search.setText("Их");
				return list.getAdapter().getCount() == 3;
			}
		});
		// The search is cleared so that the reload starts from the full list.
		search.setText("");

		final PullToRefreshScrollView refresh = (PullToRefreshScrollView) location.findViewById(R.id.locationRefreshScrollView);
		pullDown(refresh);
		assertTrue(refresh.isRefreshing());
		// The search is typed while the reload is still running.
		search.setText("Их");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		});
		// Two fetches: the first load and the pull.
		assertEquals(2, server.asked("getLocations"));
		search.setText("");
		// With the search cleared, all 5 rows come back, so the search typed during the reload did
		// not cut down the list the reload kept.
		assertEquals("Сүхбаатар дүүрэг|\nТөв салбар|Сүхбаатарын талбай 9|\nИх дэлгүүр салбар|Энхтайваны өргөн чөлөө 44|\n"
				+ "Баянзүрх дүүрэг|\nНарантуул салбар|Нарантуул захын баруун хаалга|\n", rows(list));
	}

	@Test
	public void subScreensOfTheTabsKeepTheirContentWhenTheAppIsRecreated() {
		UniActivity app = startApp();
		app.getTabHost().setCurrentTab(0);
		ListView news = ((PullToRefreshListView) fragment(app, "PromotionFragment").getView().findViewById(R.id.newsList)).getRefreshableView();
		ListAdapter promotions = ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter();
		waitForRows(promotions, 2);
		promotions.getView(1, null, news).findViewById(R.id.img).performClick();
		idle();
		app.getTabHost().setCurrentTab(4);
		ListView more = (ListView) fragment(app, "MoreFragment_Tag").getView().findViewById(R.id.moreListView);
		waitForRows(more.getAdapter(), 7);
		clickRow(more, 2);
		app.getTabHost().setCurrentTab(3);
		ListView list = (ListView) fragment(app, "LocationFragment_Tag").getView().findViewById(R.id.locationList);
		waitForRows(list.getAdapter(), 5);
		list.getAdapter().getView(1, null, list).findViewById(R.id.locationItemLayout).performClick();
		idle();

		// Three tabs each have a sub-screen open here: the second promotion, the more row at 2 and
		// the first branch.
		app = appController.recreate().get();
		idle();
		// After recreation the fragments are looked up by class, since a tab's container may not
		// hold the one that is shown.
		assertEquals("Аппликейшний тухай", text(added(app, MoreSubFragment.class).get(0).getView(), R.id.banner_title));
		assertEquals("Дата багцын хямдрал", text(added(app, PromotionContentFragment.class).get(0).getView(), R.id.detail_title));
		View branch = added(app, LocationSubFragment.class).get(0).getView();
		// Row 1 of the unfiltered list is the first branch, because row 0 is a district header.
		assertEquals("Төв салбар", text(branch, R.id.subTitle));
		// Every added LocationFragment must hold exactly one map and one list, so recreation must
		// not stack a second copy in either container; 3 markers means one per branch.
		for (LocationFragment restored : added(app, LocationFragment.class)) {
			View location = restored.getView();
			assertEquals(1, ((ViewGroup) location.findViewById(R.id.locationMapFrag)).getChildCount());
			assertEquals(1, ((ViewGroup) location.findViewById(R.id.locationListFrag)).getChildCount());
			final GoogleMap map = ((MapView) location.findViewById(R.id.locationMap)).getMap();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return map.getMarkers().size() == 3;
				}
			});
		}
		branch.findViewById(R.id.backtoLocation).performClick();
		idle();
		// Going back removes the branch sub-screen rather than hiding it.
		assertTrue(added(app, LocationSubFragment.class).isEmpty());
	}

	@Test
	public void branchMapFromTheMenuPutsAMarkerPerBranchAndOpensOne() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 6);
		View location = fragment(logined, "LocationFragment_Tag").getView();
		// From the menu the fragment is switched to its map segment before the markers are read.
		location.findViewById(R.id.locationMapSeg).performClick();
		final GoogleMap map = ((MapView) location.findViewById(R.id.locationMap)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 3;
			}
		});
		List<Marker> markers = map.getMarkers();
		// Markers follow the branch order, so index 2 is the third branch.
		assertEquals("Төв салбар", markers.get(0).getTitle());
		assertEquals(47.9096, markers.get(2).getPosition().latitude, 1e-4);
		assertEquals(106.9561, markers.get(2).getPosition().longitude, 1e-4);

		map.clickInfoWindow(markers.get(2));
		idle();
		// Once logged in, the branch opens in the logo frame instead of the tab's map container.
		View branch = shown(logined, R.id.logoFrame);
		assertEquals("Нарантуул салбар", text(branch, R.id.subTitle));
		assertEquals("Мягмар-Ням|09:00-19:00|\n", rows((ListView) branch.findViewById(R.id.timeSheetList)));
	}

	@Test
	public void moreTabOpensTheFaqAboutAndTerms() {
		UniActivity app = startApp();
		app.getTabHost().setCurrentTab(4);
		View more = fragment(app, "MoreFragment_Tag").getView();
		// The way back to the menu is hidden when the screen is opened as a tab and shown when it
		// is opened from the menu.
		assertEquals(View.GONE, more.findViewById(R.id.backToMenu).getVisibility());
		ListView list = (ListView) more.findViewById(R.id.moreListView);
		waitForRows(list.getAdapter(), 7);
		assertEquals(1, server.asked("getApps"));
		// Rows 0 and 4 carry no text, so the items are at 1 to 3 and the apps at 5 and 6.
		assertEquals("\nТүгээмэл асуулт, хариулт|\nАппликейшний тухай|\nҮйлчилгээний нөхцөл|\n\nTallador Music|\nTallador TV|\n", rows(list));

		clickRow(list, 1);
		View faq = shown(app, R.id.moreFrag);
		assertEquals("Түгээмэл асуулт, хариулт", text(faq, R.id.banner_title));
		final ExpandableListView questions = (ExpandableListView) faq.findViewById(R.id.moreSubListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter stays null until the questions have loaded.
				return questions.getAdapter() != null && questions.getAdapter().getCount() == 2;
			}
		});
		assertEquals("Нууц үгээ мартсан бол яах вэ?|\nG&G оноо хэрхэн цуглуулах вэ?|\n", rows(questions));
		// A click on group 0 expands the first question.
		questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
		idle();
		String opened = rows(questions);
		// The answer must fall after the first question and before the second, which means it
		// opened under the first.
		assertTrue(opened, opened.indexOf("Нэвтрэх хэсгийн Нууц үг сэргээх товчийг дарна уу.") > opened.indexOf("мартсан")
				&& opened.indexOf("Нэвтрэх хэсгийн") < opened.indexOf("G&G оноо"));
		assertEquals(1, server.asked("getFAQ"));

		faq.findViewById(R.id.back_to_more).performClick();
		idle();
		clickRow(list, 2);
		View about = shown(app, R.id.moreFrag);
		assertEquals("Аппликейшний тухай", text(about, R.id.banner_title));
		assertEquals("file:///android_asset/about_app.html", shadowOf((WebView) about.findViewById(R.id.htmDescr)).getLastLoadedUrl());

		about.findViewById(R.id.back_to_more).performClick();
		idle();
		clickRow(list, 3);
		View terms = shown(app, R.id.moreFrag);
		assertEquals("file:///android_asset/terms_conditions.html", shadowOf((WebView) terms.findViewById(R.id.htmDescr)).getLastLoadedUrl());
	}

	@Test
	public void moreFromTheMenuOpensAnAppPageWithItsStoreLinks() {
		LoginedActivity logined = login(startApp(), "99112233", "1234");
		openMenu(logined, 7);
		View more = fragment(logined, "MoreFragment_Tag").getView();
		assertEquals(View.VISIBLE, more.findViewById(R.id.backToMenu).getVisibility());
		ListView list = (ListView) more.findViewById(R.id.moreListView);
		waitForRows(list.getAdapter(), 7);

		// Row 5 is the first app.
		clickRow(list, 5);
		// the app page keeps its app when the screen turns
		logined = loginedController.recreate().get();
		idle();
		View app = shown(logined, R.id.logoFrame);
		assertEquals("Tallador Music", text(app, R.id.moreAppName));
		assertEquals(2, ((AdapterView<?>) app.findViewById(R.id.appScreenThumbs)).getAdapter().getCount());
		String descr = shadowOf((WebView) app.findViewById(R.id.appDescr)).getLastLoadDataWithBaseURL().data;
		assertEquals("<p>Дуртай дуугаа <b>хаанаас ч</b> сонсоорой.</p>", descr);

		app.findViewById(R.id.goolePlayLink).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call gives the store
		// link's intent.
		Intent store = shadowOf(logined).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.tallador.music", store.getDataString());
		app.findViewById(R.id.appStoreLink).performClick();
		assertEquals("https://apps.example/tallador-music", shadowOf(logined).getNextStartedActivity().getDataString());
	}

	/** Waits until the adapter holds that many rows. */
	private static void waitForRows(final ListAdapter adapter, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	/** Pulls the view down past its header and lets go, as a user asks for a reload. */
	private static void pullDown(View view) {
		// All five events share one down time, as events of one gesture do; event time rises by 10
		// ms per event.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
		// The last move and the release are far below the header, well past the point a user would
		// pull.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** The fragments of that class that the activity holds now. */
	private static <T extends Fragment> List<T> added(FragmentActivity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// isInstance is false for null, so the null entries that getFragments can hold are
			// skipped; isAdded drops fragments that are still listed but no longer added.
			if (type.isInstance(f) && f.isAdded()) {
				found.add(type.cast(f));
			}
		}
		return found;
	}

	/** Clicks a row of an AboutListAdapter list, as its row's own click listener does. */
	private static void clickRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.itemLayout).performClick();
		idle();
	}

	/** The view of the fragment last added to the container: the sub-screen now shown there. */
	private static View shown(FragmentActivity activity, int container) {
		// The container must hold a fragment, or this throws a NullPointerException.
		return activity.getSupportFragmentManager().findFragmentById(container).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
