/*
 * Holds static state shared by the app's screens and sets it up in onCreate. onCreate copies
 * secret strings from the native "keys" library into static fields, then sets up analytics,
 * initializes ApiClient and loads typefaces from assets. It also offers static helpers: a network
 * check, keyboard hiding, and a loader dialog that showProgressDialog and hideProgressDialog build
 * and dismiss.
 */
package com.tallador.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import c.b.k.m;
import c.s.g_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tallador.activities.widget.text.Text;

import app.core.common.api.ApiClient;

public class UnitelApplication extends g_2 {

    public static boolean timerHasFinished = true;
    public static UnitelApplication instance;

    public static boolean isPaymentPage;
    public static boolean isServiceUnitPage;
    public static boolean isLogout;

    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Runs once when the class is first loaded, so the native library is in place before any of
     * the native methods below can be called.
     */
    static
    {
        System.loadLibrary("keys");
    }

    /**
     * Implemented in the "keys" native library loaded above; a call made before that load would
     * fail with UnsatisfiedLinkError.
     */
    public native String getKey();
    public native String getSalt();
    public native String getSslPubKey();
    public native String getSslPubKeyNew();

    /**
     * Filled from the native methods in onCreate, so code that reads them must run after onCreate.
     */
    public static String key = "";
    public static String salt = "";
    public static String pubKey = "";

    public UnitelApplication() {
    }

    public static Typeface typeface;
    public static Typeface typefaceMedium;
    public static Typeface typefaceBold;

    /**
     * Returns true only when a context is given, the connectivity service is available and the
     * active network is connected or connecting; a null context, no service or no active network
     * all give false.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager = null;
        if (context != null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null
                    && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity must be non-null. When nothing has focus, a new View stands in so that a window
     * token can still be passed to the hide call.
     */
    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * loaderDialog is the single loader shared by showProgressDialog and hideProgressDialog; each
     * show replaces it with a new one.
     */
    public static m loaderDialog;
    public static m genericDialog;
    public static m updateDialog;
    public static LinearLayout dialogActionContainer;
    public static LinearLayout dialogMessageContainer;
    public static ImageView dialogIcon;
    public static Text dialogContent;
    public static Button btnKillApp;
    public static Button btnUpdateApp;
    public static Button btnCloseDialog;

    /**
     * A null activity does nothing. A loader that is already showing is dismissed first, so at
     * most one stays on screen.
     */
    public static void showProgressDialog(Activity parentActivity){
        if(parentActivity != null){
            if(loaderDialog != null && loaderDialog.isShowing()){
                loaderDialog.dismiss();
            }

            // Inflate the loader layout shown inside the dialog
            LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.loader_view,null);

            //Building object
            loaderDialog = new m.a_2(parentActivity,R.style.dialog).a();
            // The user cannot close the loader, so every show needs a matching hideProgressDialog
            // call.
            loaderDialog.setCancelable(false);

            loaderDialog.d(customView);

            loaderDialog.show();


        }
    }

    public static void hideProgressDialog(){
        // Does nothing when no loader has been created yet.
        if (loaderDialog!=null) loaderDialog.dismiss();
    }

    public static CardView connectionContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first instance that runs onCreate.
        if(instance == null){
            instance = this;
        }

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The key values are read before ApiClient.initialize runs.
        key = getKey();
        salt = getSalt();
        pubKey = getSslPubKey();
        getSslPubKeyNew();

        ApiClient.initialize(instance);

        // Each typeface is loaded once here and shared through the static fields.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Medium.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Light.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Bold.ttf");

    }
}
