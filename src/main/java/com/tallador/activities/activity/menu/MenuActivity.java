/*
 * Presents the account menu: navigation tiles that open other screens, and three on/off toggles
 * that change subscriber services only after the user confirms in a shared dialog. Flipping a
 * toggle calls onCheckedChanged, which records the toggle, the action key and the wanted value in
 * the pending fields and shows the dialog. The dialog's confirm button sends that pending change
 * to the server through ApiClient; cancelling or dismissing it runs cancelPendingChange, which
 * flips the toggle back. applySubscriberSettings fills the toggles and section visibility from
 * stored subscriber JSON, with toggleEnabled cleared so those programmatic changes raise no
 * dialog. onResume asks the server for fresh service info whenever the user is logged in and
 * online.
 */
package com.tallador.activities.activity.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.menu.collective.UPointCollectiveActivity;
import com.tallador.activities.activity.menu.ebarimt.EbarimtSettingsActivity;
import com.tallador.activities.activity.menu.wifi.WifiActionActivity;
import com.tallador.activities.widget.text.Text;
import com.tallador.activities.widget.toggle.ToggleButton;

import shared.app.core.callback.menu.ProductRequest;
import shared.app.core.callback.menu.InfoRequest;
import shared.app.core.listener.Retryable;
import shared.app.core.model.ServiceSettings;
import shared.app.core.model.CallSettings;
import shared.app.core.api.ApiClient;
import shared.app.core.api.MslSuccessListener;
import shared.app.core.api.MslErrorListener;
import shared.app.core.api.CwaitSuccessListener;
import shared.app.core.api.CwaitErrorListener;
import shared.app.core.util.MerchantInfoParser;
import shared.app.core.util.SessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, toggle listener and Retryable, so every button, toggle and the
 * retry loop report back to this one activity and share its pending-change fields.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener, ToggleButton.OnToggleCheckedListener,
Retryable {

    /**
     * Buttons inside the shared dialog: confirm and cancel appear in confirmation mode, close in
     * message-only mode.
     */
    public Button cancelButton, closeButton, confirmButton;
    public FrameLayout backButton, ebarimtButton, callTransferButton, upointButton, newRoamingButton,
            callSaveButton, roamingButton, wifiChangeButton, adminButton, doubleCallButton;
    public LinearLayout dialogActionContainer, dialogMessageContainer, univisionVasContainer, collectiveContainer, mobileVasContainer, adminCodeContainer ,wifiChangeContainer;
    public FrameLayout loaderContainer;
    public ToggleButton callSaveToggle, roamingToggle, doubleCallToggle, pendingToggle;
    public Text dialogContent;
    public AlertDialog dialog;
    public ImageView dialogIcon;
    /**
     * toggleEnabled gates whether a toggle change may open a confirmation dialog. Each *Handled
     * flag starts true, which lets the first change reported for its toggle pass without a dialog;
     * after any change is handled the flag is false, so later user changes prompt.
     */
    public boolean toggleEnabled =  true, pendingValue, callSaveHandled = true, roamingHandled = true, doubleCallHandled = true;
    /**
     * Action key of the change awaiting confirmation: "msl", "sms-roaming" or "cwait", or null
     * when nothing is pending.
     */
    public String pendingAction;
    public View internetErrorView;
    public Button retryButton;
    /**
     * Set to this activity in onCreate; the retry loop calls hideInternetError through it once the
     * network is back.
     */
    public Retryable errorViewListener;
    /**
     * Handler and runnable of the running network retry loop, kept so a new retry tap or onDestroy
     * can cancel the previous loop.
     */
    public Handler handler;
    public Runnable retryRunnable;

    /**
     * Closes the screen with the left-slide animation used by the back tile in onClick, then
     * passes the event to the back dispatcher.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_left, R.anim.out_left);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Routes every click in the screen and in the dialog; the layout's view ids pick the branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Navigating to other activities

            case R.id.btn_ebarimt:
                intent = new Intent(MenuActivity.this, EbarimtSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_call_transfer:
                intent = new Intent(MenuActivity.this, CallTransferActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_upoint_collective:
                intent = new Intent(MenuActivity.this, UPointCollectiveActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_new_roaming:
                intent = new Intent(MenuActivity.this, RoumingActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_change_wifi:
                intent = new Intent(MenuActivity.this, WifiActionActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_change_admin:
                intent = new Intent(MenuActivity.this, ChangeAdminCodeActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.in_left, R.anim.out_left);
                break;

            // Toggling subscriber values
        case R.id.btn_double_call:
                // A tap on the row flips its toggle, which reaches onCheckedChanged just as a
                // direct tap on the toggle would.
                doubleCallToggle.setChecked(!doubleCallToggle.isChecked());
                break;
            case R.id.btn_call_save:
                callSaveToggle.setChecked(!callSaveToggle.isChecked());
                break;

            case R.id.btn_roaming:
                roamingToggle.setChecked(!roamingToggle.isChecked());
                break;

            // Retry after a connection error
            case R.id.btn_retry:
                // Shows the loader, then checks the network every 5000 ms until it is back. For
                // example, if a tap comes at 0 s and the device is offline at 5 s but online at 10
                // s, the error view hides at 10 s. The loader hides at the first check and stays
                // hidden while the checks repeat.
                loaderContainer.setVisibility(View.VISIBLE);
                if (handler != null) {
                    // Drops the loop started by an earlier retry tap so that two loops never run
                    // at once.
                    handler.removeCallbacks(retryRunnable);
                }
                handler = new Handler();
                final int delay = 5000; //milliseconds
                handler.postDelayed(retryRunnable = new Runnable() {
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(MenuActivity.this)) {
                            errorViewListener.hideInternetError();
                        } else {
                            // Still offline: the runnable posts itself again with the same delay,
                            // so the loop ends only when the network returns or onDestroy removes
                            // it.
                            handler.postDelayed(this, delay);
                        }
                    }
                }, delay);
                break;

            // Confirm subscriber value change
            case R.id.btn_dialog_confirm:
                // The dismiss listener is removed before dismissing; otherwise the dismiss would
                // run cancelPendingChange and flip back the toggle the user just confirmed.
                dialog.setOnDismissListener(null);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Re-enables dialogs so the server's reply, or the user's next flip, is handled
                // normally.
                toggleEnabled = true;
                if (UnitelApplication.hasNetwork(getApplicationContext())) {
                    if (SessionUtil.isLoggedIn(MenuActivity.this)) {
                        // The request is built from the pending fields that onCheckedChanged
                        // stored when it opened the dialog.
                        String action = pendingAction,
                                token = SessionUtil.getToken(getApplicationContext());
                        // The server gets the wanted state as "1" for on and "0" for off.
                        final String Prodno = SessionUtil.getProdNo(getApplicationContext()),
                                Value = pendingValue ? "1" : "0";
                        if (UnitelApplication.hasNetwork(getApplicationContext())) {
                            UnitelApplication.showProgressDialog(MenuActivity.this);
                            // The request object carries the action and value; both listener pairs
                            // and the SMS roaming call are given this same object.
                            final ProductRequest request = new ProductRequest(MenuActivity.this, action, Value);
                            // Call saving ("msl") and call waiting ("cwait") are sent as a JSON
                            // post with the same four fields and differ only in cmd and in their
                            // listener classes. SMS roaming uses its own ApiClient method.
                            if (action.equals("msl")) {
                                MslSuccessListener successListener = new MslSuccessListener(request);
                                MslErrorListener errorListener = new MslErrorListener(request);
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("cmd", "msl");
                                    params.put("token", token);
                                    params.put("value", Value);
                                    params.put("prodno", Prodno);
                                    ApiClient.post("https://www.service.example/mobileapi.php", params, successListener, errorListener);
                                } catch (Exception e) {
                                }
                            } else if (action.equals("sms-roaming")) {
                                ApiClient.changeSmsRoaming(request, token, Value, Prodno, SessionUtil.getProdNo(getApplicationContext()));
                            } else if (action.equals("cwait")) {
                                CwaitSuccessListener successListener = new CwaitSuccessListener(request);
                                CwaitErrorListener errorListener = new CwaitErrorListener(request);
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("cmd", "cwait");
                                    params.put("token", token);
                                    params.put("value", Value);
                                    params.put("prodno", Prodno);
                                    ApiClient.post("https://www.service.example/mobileapi.php", params, successListener, errorListener);
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                } else {
                    // Offline at confirm time: the change is dropped and toggleEnabled is cleared
                    // first, so flipping the toggle back raises no new dialog.
                    toggleEnabled = false;
                    pendingAction = null;
                    // The toggle is flipped back only while it still shows the requested value,
                    // which stops a second flip if it was already reverted.
                    if (pendingToggle != null && pendingValue == pendingToggle.isChecked()) {
                        pendingToggle.toggle();
                    }
                    // The dismiss listener was cleared above, so this dismiss does not run
                    // cancelPendingChange a second time.
                    dialog.dismiss();
                }

                break;

            case R.id.btn_dialog_cancel:
                // Cancel clears the pending change and reverts the toggle through
                // cancelPendingChange.
                pendingAction = null;
                cancelPendingChange();
                break;
            case R.id.btn_dialog_close:
                // In message mode, close either ends the session or simply hides the dialog. When
                // the app-wide logout flag is set, the flag is reset, the session is cleared and
                // the app's launch activity is started.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;
                    SessionUtil.logout(MenuActivity.this);
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags leaves NEW_TASK and CLEAR_TASK as the final flags, so the current
                    // task is cleared and the launch activity starts in a fresh task.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by the retry loop in onClick to hide the error view once the network is back.
        errorViewListener = MenuActivity.this;
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "MenuActivity", null);
        AlertDialog.Builder builder;
        // One dialog, styled with R.style.dialog, is created once and reused for every
        // confirmation and message; each use only swaps its icon, text and visible containers.
        builder = new AlertDialog.Builder(MenuActivity.this, R.style.dialog);
        dialog = builder.create();

        setContentView(R.layout.activity_menu);

        // The dialog layout holds both the action container and the message container, and each
        // caller shows one and hides the other.
        View view = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = view.findViewById(R.id.dialog_icon);
        dialogMessageContainer = view.findViewById(R.id.dialog_message_container);
        dialogActionContainer = view.findViewById(R.id.dialog_action_container);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) view.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) view.findViewById(R.id.btn_dialog_confirm);
        dialogContent = (Text) view.findViewById(R.id.dialog_content);
        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);
        dialog.setView(view);

        // The dialog buttons report to this activity's onClick, the same handler as the menu
        // tiles.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        ebarimtButton = findViewById(R.id.btn_ebarimt);
        callTransferButton = findViewById(R.id.btn_call_transfer);
        upointButton = findViewById(R.id.btn_upoint_collective);
        newRoamingButton = findViewById(R.id.btn_new_roaming);

        callSaveButton = findViewById(R.id.btn_call_save);
        callSaveToggle = findViewById(R.id.btn_toggle_call_save);
        roamingButton = findViewById(R.id.btn_roaming);
        roamingToggle = findViewById(R.id.btn_toggle_roaming);

        doubleCallButton = findViewById(R.id.btn_double_call);
        doubleCallToggle = findViewById(R.id.btn_toggle_double_call);

        univisionVasContainer = findViewById(R.id.univision_vas_container);
        collectiveContainer = findViewById(R.id.collective_container);
        mobileVasContainer = findViewById(R.id.mobile_vas_container);

        wifiChangeContainer = findViewById(R.id.wifi_change_container);
        wifiChangeButton = findViewById(R.id.btn_change_wifi);
        adminButton = findViewById(R.id.btn_change_admin);
        adminCodeContainer = findViewById(R.id.admin_code_container);
        backButton.setOnClickListener(this);
        ebarimtButton.setOnClickListener(this);
        callTransferButton.setOnClickListener(this);
        upointButton.setOnClickListener(this);
        newRoamingButton.setOnClickListener(this);
        callSaveButton.setOnClickListener(this);
        roamingButton.setOnClickListener(this);
        wifiChangeButton.setOnClickListener(this);
        adminButton.setOnClickListener(this);
        doubleCallButton.setOnClickListener(this);
        // The toggles report to onCheckedChanged, the method that opens the confirmation dialog.
        callSaveToggle.setOnCheckedChangeListener(this);
        roamingToggle.setOnCheckedChangeListener(this);
        doubleCallToggle.setOnCheckedChangeListener(this);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = findViewById(R.id.loader_container);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        retryButton.setTypeface(UnitelApplication.typefaceBold);
    }

    /**
     * Sets section visibility and toggle states from the subscriber JSON stored in the session.
     * Nothing happens when no subscriber info is stored. A JSONException ends the work early, yet
     * toggleEnabled is still set back to true at the end.
     */
    public static void applySubscriberSettings(MenuActivity activity) {
        if (SessionUtil.getSubscriberInfo(activity.getApplicationContext()) != null) {
            try {
                JSONObject data = new JSONObject(SessionUtil.getSubscriberInfo(activity.getApplicationContext()));
                ServiceSettings serviceSettings = new MerchantInfoParser().parseServiceSettings(data);
                // Case-insensitive check on the service type: these four types hide the mobile
                // services section and may show the other two sections. For example, "DataSim"
                // hides the collective, mobile and univision sections together.
                if (serviceSettings.serviceType.equalsIgnoreCase("univision") || serviceSettings.serviceType.equalsIgnoreCase("ip77") || serviceSettings.serviceType.equalsIgnoreCase("datasim") || serviceSettings.serviceType.equalsIgnoreCase("gerinternet")) {
                    // The collective section is hidden for datasim and ip77, and shown for
                    // univision and gerinternet.
                    if(serviceSettings.serviceType.equalsIgnoreCase("datasim") || serviceSettings.serviceType.equalsIgnoreCase("ip77")) {
                        activity.collectiveContainer.setVisibility(View.GONE);
                    } else {
                        activity.collectiveContainer.setVisibility(View.VISIBLE);
                    }
                    activity.mobileVasContainer.setVisibility(View.GONE);
                    if (serviceSettings.serviceType.equalsIgnoreCase("univision")) {
                        activity.univisionVasContainer.setVisibility(View.VISIBLE);
                    } else {
                        activity.univisionVasContainer.setVisibility(View.GONE);
                    }
                    // Only an exact, case-sensitive "single_internet" package hides the admin code
                    // section; this method never makes it visible again.
                    if (serviceSettings.packageType.equals("single_internet")) {
                        activity.adminCodeContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Any other service type is treated as mobile: mobile services are shown, and
                    // the toggles are filled only when call settings were parsed.
                    activity.mobileVasContainer.setVisibility(View.VISIBLE);
                    activity.univisionVasContainer.setVisibility(View.GONE);

                    if (serviceSettings.callSettings != null) {
                        CallSettings settings = serviceSettings.callSettings;
                        // If a toggle reports these changes through onCheckedChanged, that method
                        // resets toggleEnabled to true when it returns, so the flag is cleared
                        // again before each setChecked below.
                        activity.toggleEnabled = false;

                        /*
                         * newRoamingButton Visibility
                         */
                        if (settings.newRoaming) {
                            // Exactly one roaming entry is visible: the tile that opens the
                            // roaming screen when newRoaming is set, or the SMS roaming toggle row
                            // otherwise.
                            activity.roamingButton.setVisibility(View.GONE);
                            activity.newRoamingButton.setVisibility(View.VISIBLE);
                        } else {
                            activity.roamingButton.setVisibility(View.VISIBLE);
                            activity.newRoamingButton.setVisibility(View.GONE);
                        }

                        // Each toggle is set to the server's value and its handled flag is then
                        // cleared, so the user's next flip of that toggle asks for confirmation.
                        activity.callSaveToggle.setChecked(settings.callSave);
                        activity.callSaveHandled = false;
                        activity.toggleEnabled = false;
                        activity.roamingToggle.setChecked(settings.smsRoaming);
                        activity.roamingHandled = false;
                        activity.toggleEnabled = false;
                        activity.doubleCallToggle.setChecked(settings.callWaiting);
                        activity.doubleCallHandled = false;
                    }
                }
            } catch (JSONException e) {
            }
            // Dialogs are allowed again once every programmatic toggle change has been made.
            activity.toggleEnabled = true;
        }
    }
    /**
     * Static entry point used by the dialog's dismiss listener to cancel the pending change.
     */
    public static void cancelDialogFromListener(MenuActivity activity){
        activity.cancelPendingChange();
    }

    /**
     * Reverts a change that was not confirmed: clears the pending action, flips the toggle back if
     * it still shows the requested value, and closes the dialog. toggleEnabled stays false on
     * return, so the flip back raises no new dialog.
     */
    public final void cancelPendingChange() {
        boolean checked = false;
        toggleEnabled = false;
        pendingAction = null;
        if (pendingToggle != null) {
            // Example: the user turned a toggle on, so pendingValue is true and checked is true.
            // The values match, so the toggle is flipped off, and pendingValue becomes false, the
            // state the toggle now shows.
            checked = pendingToggle.isChecked();
            if (pendingValue == pendingToggle.isChecked())
                pendingToggle.toggle();
        }
        // With no pending toggle, checked stays false, so pendingValue becomes true.
        pendingValue = !checked;
        // The dismiss listener is cleared before dismissing, because that listener calls this
        // method and would otherwise run it a second time.
        dialog.setOnDismissListener(null);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(ToggleButton v, boolean isChecked) {
        // The toggle is recorded even when no dialog opens, so a later cancel or an offline
        // confirm reverts whichever toggle changed last.
        pendingToggle = v;
        switch (v.getId()) {
            case R.id.btn_toggle_call_save:
                if (SessionUtil.isLoggedIn(this)) {
                    if (UnitelApplication.hasNetwork(this)) {
                        internetErrorView.setVisibility(View.GONE);
                        // A dialog opens only when dialogs are allowed and this toggle has already
                        // passed its first reported change.
                        if (toggleEnabled && !callSaveHandled) {
                            pendingAction = "msl";
                            // The state the user asked for; confirm sends it, and cancel compares
                            // it with the toggle to decide whether to flip back.
                            pendingValue = isChecked;
                            dialogIcon.setImageResource(R.drawable.ic_warning);
                            // The HTML message names the service in bold green, then appends one
                            // of two questions, chosen by whether the toggle was turned on or off.
                            dialogContent.setText(Html.fromHtml(new StringBuilder().append("<b><font color='#78C81E'>Дуудлага хадгалах</font></b> үйлчилгээг ").append(!isChecked ? "цуцлах уу?" : "идэвхжүүлэх үү?").toString()));
                            dialogActionContainer.setVisibility(View.VISIBLE);
                            dialogMessageContainer.setVisibility(View.GONE);
                            dialog.show();
                            // The listener is attached after show, so dismissing the dialog any
                            // other way, such as with back or an outside tap, reverts the toggle
                            // through cancelPendingChange.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    cancelDialogFromListener(MenuActivity.this);
                                }
                            });
                        }
                        // Set on every online, logged-in change, so only the first change reported
                        // for this toggle skips the dialog.
                        callSaveHandled = false;
                    } else {
                        // Offline: only the error view is shown, nothing is sent, and the toggle
                        // keeps its new position.
                        internetErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Not logged in: the dialog switches to message mode with a login prompt, and
                    // its close button runs the close branch in onClick. The toggle is not flipped
                    // back.
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogContent.setText("Үйлчилгээ тохируулахын тулд нэвтэрнэ үү.");
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialog.show();
                }
                break;

            case R.id.btn_toggle_double_call:
                if (SessionUtil.isLoggedIn(this)) {
                    if (UnitelApplication.hasNetwork(this)) {
                        internetErrorView.setVisibility(View.GONE);
                        // Same flow as call saving, with the "cwait" action and its own handled
                        // flag.
                        if (toggleEnabled && !doubleCallHandled) {

                            pendingAction = "cwait";
                            pendingValue = isChecked;
                            dialogIcon.setImageResource(R.drawable.ic_warning);
                            dialogContent.setText(Html.fromHtml(new StringBuilder().append("<b><font color='#78C81E'>Давхар дуудлага</font></b> үйлчилгээг ").append(!isChecked ? "цуцлах уу?" : "идэвхжүүлэх үү?").toString()));
                            dialogActionContainer.setVisibility(View.VISIBLE);
                            dialogMessageContainer.setVisibility(View.GONE);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    cancelDialogFromListener(MenuActivity.this);
                                }
                            });
                        }
                        doubleCallHandled = false;
                    } else {
                        internetErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogContent.setText("Үйлчилгээ тохируулахын тулд нэвтэрнэ үү.");
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialog.show();
                }
                break;
            case R.id.btn_toggle_roaming:
                if (SessionUtil.isLoggedIn(this)) {
                    if (UnitelApplication.hasNetwork(this)) {
                        internetErrorView.setVisibility(View.GONE);
                        // Same flow as call saving, with the "sms-roaming" action and its own
                        // handled flag.
                        if (toggleEnabled && !roamingHandled) {

                            pendingAction = "sms-roaming";
                            pendingValue = isChecked;
                            dialogIcon.setImageResource(R.drawable.ic_warning);
                            dialogContent.setText(Html.fromHtml(new StringBuilder().append("<b><font color='#78C81E'>Мессэж роуминг</font></b> үйлчилгээг ").append(!isChecked ? "цуцлах уу?" : "идэвхжүүлэх үү?").toString()));
                            dialogActionContainer.setVisibility(View.VISIBLE);
                            dialogMessageContainer.setVisibility(View.GONE);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    cancelDialogFromListener(MenuActivity.this);
                                }
                            });
                        }
                        roamingHandled = false;
                    } else {
                        internetErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogContent.setText("Үйлчилгээ тохируулахын тулд нэвтэрнэ үү.");
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialog.show();
                }
                break;
        }
        // Always re-enables dialogs on return, which also undoes the false that
        // cancelPendingChange and the offline confirm path leave behind.
        toggleEnabled = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Server info is requested on every resume while the user is logged in and online; when
        // logged out nothing is loaded and the error view keeps its state.
        if (SessionUtil.isLoggedIn(this)) {
            if (UnitelApplication.hasNetwork(this)) {
                internetErrorView.setVisibility(View.GONE);
                String token = SessionUtil.getToken(this);
                String Prodno = SessionUtil.getProdNo(this);

                // The progress dialog is shown before the request starts, and the InfoRequest
                // built from this activity receives the reply.
                UnitelApplication.showProgressDialog(this);
                InfoRequest infoRequest = new InfoRequest(this);
                // Reloads the stored session before the service info request is sent.
                SessionUtil.readSession(this);
                ApiClient.getServiceInfo(infoRequest, token, Prodno);
            } else {
                // Offline: the error view offers the retry button, whose loop in onClick hides the
                // view once the network is back.
                internetErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the retry loop, which would otherwise keep posting itself every 5000 ms after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void hideInternetError() {
        internetErrorView.setVisibility(View.GONE);
    }
}
