/*
 * Presents a tabbed payment screen. The intent extras carry a JSON description of the available
 * payment methods, plus an amount, a point value, a bill number, a card id, a payment type and a
 * JSON array of phone and amount pairs. onCreate reads the extras and parses the array into
 * phoneAmounts. With network present, it then calls setupTabs, which parses the methods JSON and
 * adds one fragment and one tab for each method found, always in the same order. Page and tab
 * listeners keep the ViewPager and TabLayout in step. Offline, an error view is shown and the
 * retry button polls every five seconds until network returns, then builds the tabs.
 */
package com.tallador.activities.activity.payment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.shared.view.helper.UiUtils;
import app.mobile.core.adapter.PaymentPagerAdapter;
import app.mobile.core.fragment.CardPaymentMethod;
import app.mobile.core.fragment.QPayPaymentMethod;
import app.mobile.core.fragment.SocialPayPaymentMethod;
import app.mobile.core.listener.Retryable;
import app.mobile.core.model.ParsedPaymentMethods;
import app.mobile.core.model.PhoneAmountItem;
import app.mobile.core.util.MerchantInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, Retryable {
    /**
     * Extra keys for callers. onCreate reads the extras by the same literal strings, so changing a
     * value here does not change what is read.
     */
    public static String PAYMENT_TYPE_EXTRA = "TAG_PAYMENT_TYPE";
    public static String PAYMENT_METHODS_EXTRA = "TAG_PAYMENT_METHODS";
    public static String PAYMENT_AMOUNT_EXTRA = "TAG_PAYMENT_AMOUNT";
    public static String PAYMENT_UPOINT_EXTRA = "TAG_PAYMENT_UPOINT";
    public static String PAYMENT_UPOINT_BILL_NO_EXTRA = "TAG_PAYMENT_UPOINT_BILL_NO";
    public static String PAYMENT_DATA_CARD_ID_EXTRA = "TAG_PAYMENT_DATA_CARD_ID";
    public static String PAYMENT_PHONE_NUMBERS_EXTRA = "TAG_PAYMENT_PHONE_NUMBERS";
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PaymentPagerAdapter pagerAdapter;
    public FrameLayout backButton;
    public View internetErrorView;
    public FrameLayout loaderContainer;
    public Button retryButton;
    public Retryable retryListener;
    public Handler retryHandler;
    public Runnable retryRunnable;
    /**
     * Must hold a JSON object for setupTabs to produce any tabs.
     */
    public String paymentMethodsJson = null;
    /**
     * Amount, point value, bill number, card id, type and phone list are passed unchanged to the
     * second and third payment fragments.
     */
    public String paymentAmount = null;
    public String phoneNumbersJson = null;
    public String upoint = null;
    public String upointBillNo = null;
    public String dataCardId;
    public int paymentType;
    /**
     * Stays null when no phone extra is given.
     */
    public List<PhoneAmountItem> phoneAmounts;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryListener = this;
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "BankActivity", null);
        // Defaults to 0 when the caller sends no payment type.
        paymentType = getIntent().getIntExtra("TAG_PAYMENT_TYPE", 0);
        paymentMethodsJson = getIntent().getStringExtra("TAG_PAYMENT_METHODS");
        paymentAmount = getIntent().getStringExtra("TAG_PAYMENT_AMOUNT");
        upoint = getIntent().getStringExtra("TAG_PAYMENT_UPOINT");
        upointBillNo = getIntent().getStringExtra("TAG_PAYMENT_UPOINT_BILL_NO");
        phoneNumbersJson = getIntent().getStringExtra("TAG_PAYMENT_PHONE_NUMBERS");
        dataCardId = getIntent().getStringExtra("TAG_PAYMENT_DATA_CARD_ID");
        getIntent().getStringExtra("TAG_BANK_EBARIMT_TRANSACTION_NUMBER");
        getIntent().getStringExtra("TAG_BANK_EBARIMT_TYPE");
        getIntent().getStringExtra("TAG_BANK_EBARIMT_RECEIVER");
        if (phoneNumbersJson != null) {
            try {
                // If the array or one of its elements cannot be parsed, the exception is caught.
                // phoneAmounts then keeps only the entries added before the failure.
                JSONArray phoneArray = new JSONArray(phoneNumbersJson);
                phoneAmounts = new ArrayList<PhoneAmountItem>();
                for (int i = 0; i < phoneArray.length(); i++) {
                    JSONObject element = phoneArray.getJSONObject(i);
                    // An element whose fields cannot be read adds a null entry, so positions still
                    // match the JSON array.
                    PhoneAmountItem phoneAmount = null;
                    try {
                        phoneAmount = new PhoneAmountItem();
                        // Missing keys give null fields. For example, an element with only
                        // "msisdn" yields an item whose amount is null.
                        phoneAmount.msisdn = element.has("msisdn") ? element.getString("msisdn") : null;
                        phoneAmount.amount = element.has("amount") ? element.getString("amount") : null;
                    } catch (Exception ignored) {
                        phoneAmount = null;
                    }
                    phoneAmounts.add(phoneAmount);
                }
            } catch (JSONException ignored) {}
        }
        setContentView(R.layout.activity_payment);
        tabLayout = findViewById(R.id.bank_tabs);
        viewPager = findViewById(R.id.bank_viewpager);
        backButton = findViewById(R.id.btn_back);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = findViewById(R.id.loader_container);
        retryButton = findViewById(R.id.btn_retry);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // The tabs are built only when network is present; otherwise retry builds them later.
        if (UnitelApplication.hasNetwork(this)) {
            internetErrorView.setVisibility(View.GONE);
            setupTabs();
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each method found adds its fragment and its label together, so tab i always matches page i.
     * If parsing throws, the methods added before the failure keep their tabs.
     */
    public final void setupTabs() {
        pagerAdapter = new PaymentPagerAdapter(getSupportFragmentManager());
        MerchantInfoParser parser = new MerchantInfoParser();
        List<String> tabsToCreate = new ArrayList<String>();
        try {
            ParsedPaymentMethods paymentMethods = parser.parsePaymentMethods(new JSONObject(paymentMethodsJson));
            if (paymentMethods.qPay != null) {
                // Each merchant field falls back to an empty string when the parsed result has no
                // merchant info; the same pattern repeats for the other two methods.
                QPayPaymentMethod qPay = QPayPaymentMethod
                        .create(paymentMethods.qPay.amount, paymentMethods.qPay.invoiceId,
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantId : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantName : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantToken : "");
                pagerAdapter.fragments.add(qPay);
                tabsToCreate.add("QPay");
            }
            if (paymentMethods.socialPay != null) {
                String transactionId = paymentMethods.socialPay.transactionId;
                String orderId = paymentMethods.socialPay.orderId;
                String description = paymentMethods.socialPay.description;
                String callbackUrl = paymentMethods.socialPay.callbackUrl;
                String token = paymentMethods.socialPay.token;
                String status = paymentMethods.socialPay.status;
                // Gets the amount, point value, card id, type and phone list held by the activity,
                // not values parsed from the methods JSON.
                SocialPayPaymentMethod socialPay = SocialPayPaymentMethod
                        .create(paymentAmount, upoint, dataCardId, paymentType, phoneAmounts,
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantId : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantName : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantToken : "",
                                upointBillNo);
                pagerAdapter.fragments.add(socialPay);
                tabsToCreate.add("SocialPay");
            }
            if (paymentMethods.card != null) {
                CardPaymentMethod card = CardPaymentMethod
                        .create(paymentMethods.card, paymentAmount, upoint, dataCardId,
                                paymentType, phoneAmounts, paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantId : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantName : "",
                                paymentMethods.merchantInfo != null ? paymentMethods.merchantInfo.merchantToken : "",
                                upointBillNo);
                pagerAdapter.fragments.add(card);
                tabsToCreate.add("Карт");
            }
        } catch (JSONException ignored) {}
        // Each tab gets a custom view whose Text widget copies the tab's label.
        for (int i = 0; i < tabsToCreate.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabsToCreate.get(i)));
            View tabView = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
            ((Text) tabView.findViewById(R.id.tabTitle)).setText(tabLayout.getTabAt(i).getText().toString());
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        // The listeners are attached only after the tabs and pages exist.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        // A swipe to a page selects the matching tab.
        tabLayout.getTabAt(position).select();
    }
    @Override
    public void onPageScrollStateChanged(int state) {}
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab scrolls the pager smoothly to the page at the same index.
        viewPager.setCurrentItem(tab.getPosition(), true);
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}
    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
    @Override
    public void retry() {
        // Hides the error view, then builds the tabs that onCreate skipped while offline.
        internetErrorView.setVisibility(View.GONE);
        setupTabs();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_retry: {
                // Cancels an earlier pending retry so repeated taps leave only one polling chain.
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(retryRunnable);
                }
                final Handler handler = UiUtils.setVisibilityAndCreateHandler(loaderContainer, View.VISIBLE);
                retryHandler = handler;
                // Five seconds after the tap, the runnable hides the loader and calls retry() if
                // network is present; otherwise it reposts itself on the same handler every five
                // seconds.
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(BankActivity.this)) {
                            retryListener.retry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                };
                handler.postDelayed(retryRunnable, 5000);
                break;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry so it cannot touch views of the destroyed activity.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }
}
