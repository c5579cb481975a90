/*
 * Shows the HTML body of one promotion in a WebView, drawn full-screen under a transparent status
 * bar. The caller passes the title and HTML as intent extras under titleExtraKey and
 * contentExtraKey. Before loading, the back button is sized to the action bar height and moved
 * below the status bar, and relative image paths in the HTML are made absolute.
 */
package com.tallador.activities.activity.promotion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import c.b.k.n;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;

import lib.client.app.ui.promotion.PromotionWebViewClient;

public class PromotionContentActivity extends n implements View.OnClickListener {
    public String contentHtml;

    /**
     * Turns the given bits on with OR or off with an AND of their complement, then writes the
     * attributes back. For example, flags 0b0110 with bits 0b0100 become 0b0110 when on and 0b0010
     * when off.
     */
    public final void setWindowFlag(final Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags = winParams.flags | bits;
        } else {
            winParams.flags = winParams.flags & (~bits);
        }
        win.setAttributes(winParams);
    }

    /**
     * Public and static so a starting activity can use the same keys when it fills the intent.
     */
    public static String
        contentExtraKey,
        titleExtraKey;

    public FrameLayout backButton;
    public WebView webView;

    static {
        titleExtraKey   = "TAG_PROMOTION_TITLE";
        contentExtraKey = "TAG_PROMOTION_CONTENT";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "PromoDetailActivity", null);

        // KitKat has no status bar colour setter, so on that level only the translucent flag is
        // used. From Lollipop the flag is cleared and the bar is coloured transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // The layout-fullscreen flags let content draw under the status bar, which is why the back
        // button needs a top margin below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        String headerTitle = getIntent().getStringExtra(PromotionContentActivity.titleExtraKey);
        contentHtml = getIntent().getStringExtra(PromotionContentActivity.contentExtraKey);

        setContentView(R.layout.activity_promotion_content);

        backButton   = (FrameLayout)findViewById(R.id.btn_back);
        webView      = (WebView)findViewById(R.id.promotion_webview);

        // Place the back button below the status bar
        TypedValue tv = new TypedValue();
        // If actionBarSize does not resolve, the back button keeps the layout params from the XML.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(actionBarHeight, actionBarHeight);

            int topPadding = 0;
            // Looks up the framework's status_bar_height dimen by name. An id of 0 means it was
            // not found, and the top margin stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                topPadding = getResources().getDimensionPixelSize(resourceId);
            }

            params.setMargins(0, topPadding, 0, 0);
            backButton.setLayoutParams(params);
        }

        if (contentHtml != null) {
            // loadData gives the WebView no base URL, so img src values that start with ../ are
            // given the content host as a prefix. Only double-quoted src attributes written
            // directly after <img are matched.
            contentHtml = contentHtml.replaceAll("<img src=\"../", "<img src=\"https://carrier.example/../");
        }

        backButton.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PromotionWebViewClient(this));
        // With no content extra the WebView is left blank.
        if (contentHtml != null) {
            webView.loadData(contentHtml, "text/html", "UTF-8");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
            break;
        }
    }
}
