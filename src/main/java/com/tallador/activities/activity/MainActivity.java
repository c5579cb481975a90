/*
 * Hosts one fragment container and a bottom navigation bar. In onCreate it works out a pending
 * action from the "action3d" extra or the notification type; some notification types start another
 * activity instead. It then places a payment, home or login fragment in main_container. The
 * payment fragment depends on the stored operator, and the other two depend on the login state.
 * bottomNav, actionBarHeight and navTop are static, so the static layout listener can read them.
 */
package com.tallador.activities.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import c.b.k.n;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.menu.ebarimt.EbarimtSettingsActivity;
import com.tallador.activities.activity.promotion.PromotionContentActivity;
import com.tallador.activities.activity.promotion.PromotionExclusiveActivity;

import d.c.k1.u;
import d.c.k1.y;
import app.core.common.ui.fragments.HomeFragment;
import app.core.common.ui.fragments.LoginFragment;
import app.core.common.ui.fragments.PaymentFragment;
import app.core.common.ui.fragments.UnivisionPaymentFragment;
import app.core.common.util.SessionUtil;

public class MainActivity extends n {

    /**
     * Read from SessionUtil in onCreate. "univision" in any case selects UnivisionPaymentFragment
     * and any other value selects PaymentFragment.
     */
    public String operator;
    /**
     * Holds "payment", "data" or "unit" when set from a notification, otherwise whatever the
     * "action3d" extra carried.
     */
    public String pendingAction = null;

    private static final int actionBarSize = R.attr.actionBarSize;
    /**
     * Static so navVisibilityListener can reach it. onDestroy clears it only when it still belongs
     * to the activity being destroyed.
     */
    public static BottomNavigationView bottomNav;
    public TypedValue typedValue = new TypedValue();
    public static int actionBarHeight;
    /**
     * Top of the navigation bar recorded on the first layout that gives a nonzero value. It stays
     * fixed afterwards, because the static value is never reset.
     */
    public static int navTop;
    public static boolean isNavHidden;

    public u tracker;

    /**
     * Picks the tab from pendingAction, then the fragment from the login state alone. For example,
     * "data" selects the service tab and null selects the account tab. In both cases a logged-in
     * user gets HomeFragment and anyone else gets LoginFragment.
     */
    public void loadMainFragment(){
        final int itemId = (pendingAction != null && (pendingAction.equals("payment") || pendingAction.equals("data") || pendingAction.equals("unit"))) ?
                R.id.navigation_service : R.id.navigation_account;

        bottomNav.setSelectedItemId(itemId);

        if (SessionUtil.isLoggedIn(this)) {
            c.l.a.a_2 homeFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());

            Fragment homeFragment = new HomeFragment();

            homeFragmentTransaction.p(R.id.main_container, homeFragment);
            homeFragmentTransaction.d();
        } else {
            c.l.a.a_2 loginFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());

            Fragment loginFragment = new LoginFragment();

            loginFragmentTransaction.p(R.id.main_container, loginFragment);
            loginFragmentTransaction.d();
        }
    }

    /**
     * Always passes the action "payment", whatever pendingAction holds, and selects the service
     * tab first. It needs bottomNav to be set.
     */
    public void showPaymentFragment() {
        bottomNav.setSelectedItemId(R.id.navigation_service);

        Bundle paymentBundle = new Bundle();
        c.l.a.a_2 paymentFragmentTransaction;
        Fragment paymentFragment;

        paymentBundle.putString("action",  "payment");

        if (operator != null && operator.equalsIgnoreCase("univision")) {

            paymentFragment = new UnivisionPaymentFragment();
            paymentFragment.w0(paymentBundle);

            paymentFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());
        } else {
            paymentFragment = new PaymentFragment();
            paymentFragment.w0(paymentBundle);

            paymentFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());
        }

        paymentFragmentTransaction.p(R.id.main_container, paymentFragment);
        paymentFragmentTransaction.d();
    }

    public BottomNavigationView.b_2 navItemListener = new BottomNavigationView.b_2() {};

    /**
     * Compares the current top with navTop. If the bar now sits higher, its height becomes 0 and
     * it is made invisible; otherwise it is restored to actionBarHeight. For example, with navTop
     * 1800 and a current top of 1100 the bar is hidden.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener navVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (bottomNav.getTop() < navTop) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                bottomNav.setLayoutParams(params);
                bottomNav.setVisibility(View.INVISIBLE);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
                bottomNav.setLayoutParams(params);
                bottomNav.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the analytics instance that UnitelApplication.onCreate stored.
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(MainActivity.this, "MainActivity", null /* class override */);

        // Seeds the pending action from the extra. A notification type handled below can overwrite
        // it.
        pendingAction = getIntent().getStringExtra("action3d");

        if(getIntent().getStringExtra("TAG_NOTIFICATION_TYPE")!=null) {
            String notificationType = getIntent().getStringExtra("TAG_NOTIFICATION_TYPE");

            try {
                // "topup" maps to "unit", while "payment" and "data" keep their names. "vat",
                // "promo_xx" and "offer_xx" start another activity and leave pendingAction as set
                // from "action3d". Other types change nothing. An exception thrown here is caught,
                // so onCreate goes on.
                switch (notificationType) {
                    case "topup":
                        pendingAction = "unit";
                        break;
                    case "payment":
                        pendingAction = "payment";
                        break;
                    case "data":
                        pendingAction = "data";
                        break;
                    case "vat":
                        Intent iEbarimt = new Intent(this, EbarimtSettingsActivity.class);
                        startActivity(iEbarimt);
                        break;
                    case "promo_xx":
                        Intent iContent = new Intent(MainActivity.this, PromotionContentActivity.class).
                                putExtra("TAG_PROMOTION_TITLE", getIntent().getStringExtra("TAG_NOTIFICATION_TITLE")).
                                putExtra("TAG_PROMOTION_CONTENT", getIntent().getStringExtra("TAG_NOTIFICATION_CONTENT"));
                        startActivity(iContent);
                        break;
                    case "offer_xx":
                        Intent iExclusive = new Intent(MainActivity.this, PromotionExclusiveActivity.class).
                                putExtra("TAG_FLOW_ID", getIntent().getStringExtra("TAG_NOTIFICATION_OFFER_FLOW_ID")).
                                putExtra("TAG_OFFER_STR", getIntent().getStringExtra("TAG_NOTIFICATION_CONTENT")).
                                putExtra("TAG_OFFER_TITLE", getIntent().getStringExtra("TAG_NOTIFICATION_TITLE"));
                        startActivity(iExclusive);
                        break;
                }
            } catch (Exception ex){

            }
        }

        // The operator is read before the fragment choice below, which uses it.
        tracker = u.f(this);
        operator = SessionUtil.getStoredValue(getApplicationContext());
        setContentView(R.layout.activity_main);

        // Log the app launch event, guarded against failures inside the logger
        y trackerImpl = tracker.a;
        // The launch event is sent only when this check returns false. Any Throwable raised while
        // sending it goes to a(...) instead of ending onCreate.
        if (!d.c.n1.v1.k.a_2.b(trackerImpl)) {
            try {
                trackerImpl.i("AppLaunch", null);
            } catch (Throwable e) {
                d.c.n1.v1.k.a_2.a(e, trackerImpl);
            }
        }

        findViewById(R.id.container);
        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.main_container);

        // bottomNav is assigned after setContentView, and before showPaymentFragment can run below
        // and use it.
        bottomNav = findViewById(R.id.nav_view);

        bottomNav.setOnNavigationItemSelectedListener(navItemListener);

        // A pending action sends its value, for example "unit", straight to the payment fragment.
        // Unlike loadMainFragment, it checks neither login nor tab selection.
        if(pendingAction != null){

            Bundle paymentBundle = new Bundle();
            c.l.a.a_2 paymentFragmentTransaction;
            Fragment paymentFragment;

            paymentBundle.putString("action",  pendingAction);

            if (operator != null && operator.equalsIgnoreCase("univision")) {

                paymentFragment = new UnivisionPaymentFragment();
                paymentFragment.w0(paymentBundle);

                paymentFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());
            } else {
                paymentFragment = new PaymentFragment();
                paymentFragment.w0(paymentBundle);

                paymentFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());
            }

            paymentFragmentTransaction.p(R.id.main_container, paymentFragment);
            paymentFragmentTransaction.d();
        } else {
            c.l.a.a_2 mainFragmentTransaction;
            if (SessionUtil.isLoggedIn(this)) {
                // isPaymentPage is a one-shot flag, cleared before the payment fragment is shown.
                if (UnitelApplication.isPaymentPage) {
                    UnitelApplication.isPaymentPage = false;
                    showPaymentFragment();
                } else {
                    mainFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());

                    Fragment homeFragment = new HomeFragment();

                    mainFragmentTransaction.p(R.id.main_container, homeFragment);
                    mainFragmentTransaction.d();
                }
            } else {
                mainFragmentTransaction = new c.l.a.a_2((c.l.a.f0) t());

                Fragment loginFragment = new LoginFragment();

                mainFragmentTransaction.p(R.id.main_container, loginFragment);
                mainFragmentTransaction.d();
            }
        }

        // Get the size of action bar
        if (getTheme().resolveAttribute(actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // Records navTop only once, on the first layout that gives a nonzero top, so later
        // movements can be measured against it.
        bottomNav.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (navTop == 0)
                    navTop = bottomNav.getTop();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any soft keyboard left open when the activity returns.
        UnitelApplication.hideKeyboard(MainActivity.this);
        // Undoes any hiding done while the activity was away.
        bottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only when it still points to this activity's view, so a newer
        // MainActivity's navigation bar is not lost.
        if (bottomNav == findViewById(R.id.nav_view))
            bottomNav = null;
    }
}
