/*
 * Shows promotions and announcements under three tabs, fetching each body of content from the
 * self-care API and putting a fragment for the selected tab into R.id.container. onCreate builds
 * the tabs in a fixed order (0 exclusive, 1 promotion, 2 announcement), registers the activity as
 * a tab listener and, when a network is available, starts both requests at once. Each success
 * callback caches its text in promoString or announcementString and builds a fragment only if the
 * selected tab shows that text. Later tab changes in l reuse the cached strings without
 * refetching. The retry button checks the network every 5000 ms through a Handler until onRetry
 * can run, and onDestroy removes that pending check.
 */
package com.tallador.activities.activity.promotion;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.b.k.n;
import c.h.e.e_2;
import c.l.a.a_2;
import c.l.a.f0;

import com.google.android.material.tabs.TabLayout;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;

import lib.common.view.helper.UiUtils;
import lib.client.app.fragment.AnnouncementFragment;
import lib.client.app.fragment.ExclusivePromotionFragment;
import lib.client.app.fragment.PromotionFragment;
import lib.client.app.listener.Retryable;
import lib.client.app.model.AnnouncementResponse;
import lib.client.app.model.PromotionResponse;
import lib.client.app.network.AnnouncementErrorListener;
import lib.client.app.network.AnnouncementListener;
import lib.client.app.network.ApiClient;
import lib.client.app.network.ApiError;
import lib.client.app.network.PromotionErrorListener;
import lib.client.app.network.PromotionListener;
import lib.client.app.ui.promotion.PromotionRefreshListener;
import lib.client.app.util.SessionUtil;

import org.json.JSONObject;

public class PromotionActivity extends n implements View.OnClickListener, TabLayout.c_2, Retryable {
    /**
     * Set to this in onCreate; the retry runnable calls onRetry on it once the network is back.
     */
    public Retryable refreshTarget;
    /**
     * retryHandler and retryRunnable hold the last scheduled retry check, so a later retry click
     * or onDestroy can remove it before it runs.
     */
    public Handler retryHandler;
    public Runnable retryRunnable;
    public FrameLayout backButton;
    public View internetErrorView;
    public FrameLayout loaderContainer;
    public Button retryButton;
    public SwipeRefreshLayout swipeRefresh;
    public TabLayout tabLayout;

    /**
     * Latest content from each request, null until that request succeeds, so a tab shown before
     * then gets a null string in its bundle.
     */
    public String promoString = null,
        announcementString = null;

    /**
     * Shows the progress dialog and posts get-annc-list with the phone number and session token.
     * Success and error both hide the dialog; on error the cached announcement text is left as it
     * was.
     */
    public final void loadAnnouncements(String phone, String session) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                final AnnouncementResponse annc = (AnnouncementResponse) result;
                UnitelApplication.hideProgressDialog();
                announcementString = annc.content;

                if (tabLayout.h(0) != null) {
                    Bundle bundle = new Bundle();
                    Fragment newFragment = null;
                    // Position 2 is the third tab added in onCreate. If the user is on tab 0 or 1,
                    // the text is only cached and appears when tab 2 is chosen through l.
                    if (tabLayout.getSelectedTabPosition() == 2) {
                        newFragment = new AnnouncementFragment();
                        bundle.putString("ANNC_STR", announcementString);
                    }

                    // Only the announcement tab shows this content
                    if (newFragment == null) {
                        return;
                    }

                    newFragment.w0(bundle);
                    f0 fragmentManager = (f0)t();
                    if (fragmentManager == null) {
                        throw null;
                    }
                    a_2 transaction = new a_2(fragmentManager);
                    transaction.p(R.id.container, newFragment);
                    transaction.d();
                }
            }

            @Override
            public void onError(ApiError error) {
                UnitelApplication.hideProgressDialog();
            }
        };

        AnnouncementListener successListener = new AnnouncementListener(callback);
        AnnouncementErrorListener errorListener = new AnnouncementErrorListener(callback);

        // If building the parameters throws, the exception is swallowed and no request is sent.
        try {
            JSONObject param = new JSONObject();
            param.put("cmd", "get-annc-list");
            param.put("msisdn", phone);
            param.put("token", session);

            ApiClient.sendRequest("https://www.carrier.example/selfcareapi.php",
                param,
                successListener,
                errorListener);
        } catch (Exception ignored) {}
    }

    /**
     * Unlike loadAnnouncements, this sends only the phone number, as prodno, with no token. The
     * one promotion string feeds both tab 0 and tab 1, each through its own fragment class.
     */
    public final void loadPromotions(String phone) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                final PromotionResponse promo = (PromotionResponse) result;
                UnitelApplication.hideProgressDialog();
                promoString = promo.content;

                if (tabLayout.h(0) != null) {
                    Bundle bundle = new Bundle();
                    Fragment newFragment = null;
                    // For example, with tab 1 selected a PromotionFragment gets PROMO_STR. With
                    // tab 2 selected nothing is built, and the string waits in promoString.
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        newFragment = new ExclusivePromotionFragment();
                        bundle.putString("PROMO_STR", promoString);
                    } else if (tabLayout.getSelectedTabPosition() == 1) {
                        newFragment = new PromotionFragment();
                        bundle.putString("PROMO_STR", promoString);
                    }

                    // Only the two promotion tabs show this content
                    if (newFragment == null) {
                        return;
                    }

                    newFragment.w0(bundle);
                    f0 fragmentManager = (f0)t();
                    if (fragmentManager == null) {
                        throw null;
                    }
                    a_2 transaction = new a_2(fragmentManager);
                    transaction.p(R.id.container, newFragment);
                    transaction.d();
                }
            }

            @Override
            public void onError(ApiError error) {
                UnitelApplication.hideProgressDialog();
            }
        };

        PromotionListener successListener = new PromotionListener(callback);
        PromotionErrorListener errorListener = new PromotionErrorListener(callback);

        try {
            JSONObject param = new JSONObject();
            param.put("cmd", "promo");
            param.put("prodno", phone);

            ApiClient.sendRequest("https://www.carrier.example/selfcareapi.php?url=promo",
                param,
                successListener,
                errorListener);
        } catch (Exception ignored) {}
    }

    // Static entry point for reloading the promotions of a given activity
    public static void reloadPromotions(PromotionActivity activity, String phone) {
        // Only promotions are fetched again here; announcementString keeps its earlier value.
        activity.loadPromotions(phone);
    }

    /**
     * Switches on tab.d: 0 gives ExclusivePromotionFragment, 1 gives PromotionFragment, and any
     * other value gives AnnouncementFragment. A new fragment is built each time from the cached
     * strings, so it shows whatever the last successful response left, or null.
     */
    @Override
    public void l(TabLayout.f_2 tab) {
        Bundle bundle = null;

        Fragment selectedFragment = null;

        switch (tab.d) {
            case 0:
                bundle = new Bundle();
                selectedFragment = new ExclusivePromotionFragment();
                bundle.putString("PROMO_STR", promoString);
            break;

            case 1:
                bundle = new Bundle();
                selectedFragment = new PromotionFragment();
                bundle.putString("PROMO_STR", promoString);
            break;

            // Covers tab 2 and any value past the three tabs added in onCreate.
            default:
                bundle = new Bundle();
                selectedFragment = new AnnouncementFragment();
                bundle.putString("ANNC_STR", announcementString);
            break;
        }

        selectedFragment.w0(bundle);
        f0 fragmentManager = (f0)t();
        if (fragmentManager == null) {
            throw null;
        }

        a_2 transaction = new a_2(fragmentManager);
        transaction.p(R.id.container, selectedFragment);
        transaction.d();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "PromoActivity", null);

        // Lets the retry runnable reach onRetry on this activity through the Retryable interface.
        refreshTarget = this;

        setContentView(R.layout.activity_promotion);

        backButton = (FrameLayout)findViewById(R.id.btn_back);
        tabLayout = (TabLayout)findViewById(R.id.tablayout);
        FrameLayout container = (FrameLayout)findViewById(R.id.container);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = internetErrorView.findViewById(R.id.loader_container);
        retryButton = internetErrorView.findViewById(R.id.btn_retry);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        retryButton.setTypeface(UnitelApplication.typefaceBold);

        tabLayout.k();

        // The order of these three additions fixes the positions that l and both success callbacks
        // test against. Reordering them would put content under the wrong tab.
        TabLayout.f_2 exclusiveTab = tabLayout.i();
        exclusiveTab.b(getResources().getString(R.string.exclusive_promotion));
        tabLayout.a(exclusiveTab, tabLayout.b.isEmpty());
        TabLayout.f_2 promotionTab = tabLayout.i();
        promotionTab.b(getResources().getString(R.string.promotion));
        tabLayout.a(promotionTab, tabLayout.b.isEmpty());
        TabLayout.f_2 announcementTab = tabLayout.i();
        announcementTab.b(getResources().getString(R.string.announcement));
        tabLayout.a(announcementTab, tabLayout.b.isEmpty());

        swipeRefresh.setColorSchemeColors(e_2.b(this, R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new PromotionRefreshListener(this));

        // Register this activity as a tab selection listener
        if (!tabLayout.F.contains(this)) {
            // The contains check stops the activity from being added to the listener list twice.
            tabLayout.F.add(this);
        }

        // The two requests are independent and may finish in either order, since each callback
        // caches only its own string.
        if (UnitelApplication.hasNetwork(this)) {
            loadPromotions(SessionUtil.getPhoneNumber(this));
            loadAnnouncements(SessionUtil.getPhoneNumber(this), SessionUtil.getToken(this));
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty; this activity acts only in l.
     */
    @Override
    public void g(TabLayout.f_2 tab) {

    }

    @Override
    public void onRetry() {
        // With a network, hides the error view and reloads both lists; without one, keeps the
        // error view visible.
        if (UnitelApplication.hasNetwork(this)) {
            internetErrorView.setVisibility(View.GONE);
            loadPromotions(SessionUtil.getPhoneNumber(this));
            loadAnnouncements(SessionUtil.getPhoneNumber(this), SessionUtil.getToken(this));
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void m(TabLayout.f_2 tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
            break;

            case R.id.btn_retry:
                // Removes any retry check still pending, so repeated clicks do not stack several
                // polling loops.
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(retryRunnable);
                }
                final Handler handler = UiUtils.setVisibilityAndGetHandler(loaderContainer, View.VISIBLE);
                // Hides the loader, then either retries or posts itself again. For example,
                // clicked at 0 s with the network back at 12 s, the checks fail at 5 s and 10 s
                // and onRetry runs at 15 s.
                Runnable r = new Runnable() {
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);

                        if (UnitelApplication.hasNetwork(PromotionActivity.this)) {
                            refreshTarget.onRetry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                };

                // Stored so the next retry click or onDestroy can remove it. The runnable reposts
                // itself as the same object, so removing retryRunnable also stops those reposts.
                retryHandler = handler;
                retryRunnable = r;
                handler.postDelayed(r, 5000);
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry check so it cannot run against a destroyed activity.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }
}
