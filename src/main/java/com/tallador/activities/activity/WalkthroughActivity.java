/*
 * Runs the app's first screen. On resume, with a network, it fetches a Firebase device token,
 * stores it and posts an init request; without one, it shows the splash view and goes straight to
 * MainActivity, passing along any notification extras. onCreate builds a dialog and loads the
 * walkthrough images, titles, descriptions and fade animations, which setupViewPager hands to a
 * WalkthroughPagerAdapter, so setupViewPager needs onCreate to have run first. Page-state
 * callbacks fade the start button in and out, and pressing it clears the USER_INITIAL_LOAD flag
 * and opens MainActivity.
 */
package com.tallador.activities.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import c.b.k.m;
import c.b.k.n;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;
import com.tallador.activities.widget.vpindicator.ViewPagerIndicator;

import d.d.a.c.m.c0;
import d.d.a.c.m.c_2;
import d.d.a.c.m.j;
import d.d.b.p.x;
import app.base.core.adapter.WalkthroughPagerAdapter;
import app.base.core.listener.InitCallback;
import app.base.core.network.ApiClient;
import app.base.core.network.InitErrorListener;
import app.base.core.network.InitResponseListener;
import app.base.core.util.SessionUtil;

import org.json.JSONObject;

public class WalkthroughActivity extends n implements ViewPager.i, View.OnClickListener {

    public ViewPager viewPager;
    /**
     * Obtained in onCreate and recycled in onDestroy, so it must not be read after the activity is
     * destroyed.
     */
    public TypedArray walkthroughImages;
    public String[] walkthroughTitles;
    public String[] walkthroughDescriptions;
    public WalkthroughPagerAdapter pagerAdapter;
    public Button startButton;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public Button dialogCancelButton;
    public Button dialogCloseButton;
    public Button dialogConfirmButton;
    public m dialog;
    public Bundle extras;
    public FrameLayout splashView;
    public Text messageText;

    /**
     * Empty until onResume reads the installed package's version; it stays empty if that lookup
     * throws.
     */
    public String versionName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "WalkThroughActivity", null);
        
        // Set before any layout is inflated below, so the dialog view and the content view both
        // pick up AppTheme.
        setTheme(R.style.AppTheme);

        // Null when the activity is launched without extras; the offline branch of onResume checks
        // for this before reading notification fields.
        extras = getIntent().getExtras();
        View dialogView;
        LinearLayout dialogActionContainer;
        ImageView iconImage;
        Text dialogContent;
        LinearLayout dialogMessageContainer;

        dialog = new m.a_2(this, R.style.dialog).a();
        dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        iconImage = dialogView.findViewById(R.id.dialog_icon);
        dialogMessageContainer = dialogView.findViewById(R.id.dialog_message_container);
        dialogActionContainer = dialogView.findViewById(R.id.dialog_action_container);
        dialogCancelButton = dialogView.findViewById(R.id.btn_dialog_cancel);
        dialogCloseButton = dialogView.findViewById(R.id.btn_dialog_close);
        dialogConfirmButton = dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = dialogView.findViewById(R.id.dialog_content);
        dialogCancelButton.setTypeface(UnitelApplication.typeface);
        dialogConfirmButton.setTypeface(UnitelApplication.typeface);
        dialogCloseButton.setTypeface(UnitelApplication.typeface);
        dialog.d.h = dialogView;
        dialog.d.i = 0;
        dialog.d.n = false;

        // All three dialog buttons report to onClick, which only acts on btn_start, so clicks on
        // them have no effect in this class.
        dialogCancelButton.setOnClickListener(this);
        dialogCloseButton.setOnClickListener(this);
        dialogConfirmButton.setOnClickListener(this);
        
        setContentView(R.layout.activity_walkthrough);

        viewPager = findViewById(R.id.viewpager);
        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.viewpager_indicator);
        splashView = findViewById(R.id.splash_view);

        startButton = findViewById(R.id.btn_start);

        walkthroughImages = getResources().obtainTypedArray(R.array.walkthrough_images);
        walkthroughTitles = getResources().getStringArray(R.array.walkthrough_titles);
        walkthroughDescriptions = getResources().getStringArray(R.array.walkthrough_descriptions);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A TypedArray from obtainTypedArray has to be returned with recycle once it is no longer
        // needed.
        walkthroughImages.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getPackageInfo is inside the try, so if it throws NameNotFoundException neither branch
        // runs and the activity stays open without navigating anywhere.
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;

            // The callback below captures this editor, so the token edit is only written when the
            // asynchronous token task completes, after onResume has returned.
            final SharedPreferences.Editor editor = SessionUtil.edit(this);

            if (UnitelApplication.hasNetwork(this)) {
                FirebaseInstanceId.g().h().b(j.a, new c_2<x>() {
                    @Override
                    public void a(c0<x> task) {
                        // If task.j() is true, the value in task.h().b is saved and sent as the
                        // device token. Otherwise, null is saved and an empty device token is
                        // sent, so the init request goes out either way.
                        if (task.j()) {
                            String deviceToken = task.h().b;
                            editor.putString("SP_USER_DEVICE_TOKEN",
                                    deviceToken);

                            sendInitRequest(WalkthroughActivity.this,
                                    SessionUtil.getToken(WalkthroughActivity.this),
                                    deviceToken);
                        } else {
                            editor.putString("SP_USER_DEVICE_TOKEN", null);
                            sendInitRequest(WalkthroughActivity.this,
                                    SessionUtil.getToken(WalkthroughActivity.this),
                                    "");
                        }
                        editor.commit();
                        editor.apply();
                    }
                });
            } else {
                // Offline path: the splash view is shown and the walkthrough is skipped entirely.
                splashView.setVisibility(View.VISIBLE);

                Intent mainIntent = new Intent(this, MainActivity.class);
                // Notification data is forwarded only when a "type" extra is present; the other
                // four keys are copied as they are and may be null.
                if (extras != null && extras.getString("type") != null) {
                    mainIntent.putExtra("TAG_NOTIFICATION_TYPE", extras.getString("type"));
                    mainIntent.putExtra("TAG_NOTIFICATION_TITLE", extras.getString("title"));
                    mainIntent.putExtra("TAG_NOTIFICATION_CONTENT", extras.getString("content"));
                    mainIntent.putExtra("TAG_NOTIFICATION_DESCRIPTION", extras.getString("description"));
                    mainIntent.putExtra("TAG_NOTIFICATION_OFFER_FLOW_ID", extras.getString("flowid"));
                }

                startActivity(mainIntent);
                // Passing 0 for both animations makes the switch to MainActivity instant.
                overridePendingTransition(0, 0);
                finish();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the init payload and posts it. The response and error listeners both wrap one
     * InitCallback bound to the activity, so either outcome is reported to that activity.
     */
    public static void sendInitRequest(WalkthroughActivity activity, String token, String deviceToken) {
        InitCallback listener = new InitCallback(activity);
        InitResponseListener responseListener = new InitResponseListener(listener);
        InitErrorListener errorListener = new InitErrorListener(listener);

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", "init");
            request.put("os", "ANDROID");
            request.put("device-token", deviceToken);
            // A null session token is sent as an empty string. This keeps the "token" key present,
            // since JSONObject.put with a null value removes the key.
            request.put("token", token == null ? "" : token);
            ApiClient.sendJson("https://www.service.example/api.php", request, responseListener, errorListener);
        } catch (Exception e) {
            // request is silently dropped
        }
    }

    /**
     * Static helper that wires the pager to the fields loaded in onCreate and registers the
     * activity, via viewPager.b, for the page callbacks c, e and i below. It also registers the
     * activity as the start button's click handler.
     */
    public static void setupViewPager(WalkthroughActivity activity) {
        activity.pagerAdapter = new WalkthroughPagerAdapter(activity.t(),
                activity.walkthroughImages, activity.walkthroughTitles, activity.walkthroughDescriptions);
        activity.viewPager.setAdapter(activity.pagerAdapter);

        activity.startButton.setTypeface(UnitelApplication.typeface);

        activity.viewPager.b(activity);

        activity.startButton.setOnClickListener(activity);
    }

    @Override
    public void c(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void e(int i) {

    }

    @Override
    public void i(int state) {
        // State 2 fades the start button in, and any other state fades it out. The visibility
        // checks stop an animation from restarting when the same state is reported more than once.
        if (state == 2) {
            if (startButton.getVisibility() == View.INVISIBLE) {
                startButton.startAnimation(fadeInAnimation);
                startButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (startButton.getVisibility() == View.VISIBLE) {
                startButton.startAnimation(fadeOutAnimation);
                startButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // commit writes the flag synchronously, so it is saved before this activity finishes.
            SessionUtil.edit(getApplicationContext()).putBoolean("USER_INITIAL_LOAD", false).commit();

            startActivity(new Intent(WalkthroughActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
