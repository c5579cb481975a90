/*
 * Shows the logged-in user's automatic charge entries, together with the amount they can still
 * gift and the amount already gifted, and lets them add or remove entries. Every reload goes
 * through loadAutoCharges: onCreate, retry, a successful return from the add screen, and the
 * static refreshAutoCharges all call it. On success it stores the item list and both totals in
 * fields, then calls renderAutoCharges. The trash button flips deleteMode and redraws from the
 * stored list. In delete mode, each row's delete control fills the one shared dialog and tags the
 * confirm button with that row's phone. onClick then reads the tag to send the removal request.
 */
package com.tallador.activities.activity.payment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.shared.view.helper.UiUtils;
import app.mobile.core.ui.payment.AutoPaymentDismissListener;
import app.mobile.core.ui.payment.AutoPaymentRefreshListener;
import app.mobile.core.ui.payment.RemoveAutoChargeCallback;
import app.mobile.core.listener.Retryable;
import app.mobile.core.model.AutoChargeItem;
import app.mobile.core.model.AutoChargeListResponse;
import app.mobile.core.network.ApiClient;
import app.mobile.core.network.ApiError;
import app.mobile.core.network.AutoChargeErrorListener;
import app.mobile.core.network.AutoChargeResponseListener;
import app.mobile.core.network.JsonPostRequest;
import app.mobile.core.network.RemoveAutoChargeErrorListener;
import app.mobile.core.network.RemoveAutoChargeResponseListener;
import app.mobile.core.util.AmountFormatter;
import app.mobile.core.util.SessionUtil;

import java.util.List;

import org.json.JSONObject;

public class AutoPaymentActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
    public FrameLayout backButton, trashButton, addPhoneButton;
    public Text ableToGiftAmountText, giftedAmountText;
    public LinearLayout chargePhoneList;
    public SwipeRefreshLayout swipeRefresh;
    public View internetErrorView;
    public FrameLayout loaderContainer;
    public Button retryButton;
    public boolean loadFailed;
    /**
     * Set to this activity in onCreate; the delayed retry runnable calls retry() through this
     * field.
     */
    public Retryable retryListener;
    /**
     * The handler and runnable of the pending retry are kept so that a second retry tap or
     * onDestroy can cancel it.
     */
    public Handler retryHandler;
    public Runnable retryRunnable;

    /**
     * Widgets from the inflated dialog layout. One dialog serves both delete confirmation and
     * error messages, switched by showing either the action container or the message container.
     */
    public Button dialogCancelButton, dialogCloseButton, dialogConfirmButton;
    public LinearLayout dialogActionContainer, dialogMessageContainer;
    public ImageView dialogIcon;
    public Text dialogContent;

    /**
     * Created once in onCreate and reused for every confirmation and error, so its content must be
     * reset before each show.
     */
    public AlertDialog alertDialog;

    /**
     * The last list received from the server. It stays null until the first successful load, and
     * renderAutoCharges draws no rows for null.
     */
    public List<AutoChargeItem> autoChargeItems = null;

    /**
     * Passed to the add screen as TAG_MAX_AMOUNT and used to decide whether the add button is
     * visible.
     */
    public int ableToGiftAmount = 0;
    public int giftedAmount = 0;

    /**
     * When true, renderAutoCharges shows and wires a delete control on every row.
     */
    public boolean deleteMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "AutoChargeActivity", null);
        // The dialog is created before the content view exists; its own view is inflated and
        // attached further down with setView.
        alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        retryListener = this;
        setContentView(R.layout.activity_auto_payment);
        backButton = findViewById(R.id.btn_back);
        trashButton = findViewById(R.id.btn_trash);
        addPhoneButton = findViewById(R.id.add_phone);
        ableToGiftAmountText = findViewById(R.id.able_to_gift_amount);
        giftedAmountText = findViewById(R.id.gifted_amount);
        chargePhoneList = findViewById(R.id.charge_phone_list);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = findViewById(R.id.loader_container);
        retryButton = findViewById(R.id.btn_retry);
        backButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        addPhoneButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        retryButton.setTypeface(UnitelApplication.typefaceBold);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new AutoPaymentRefreshListener(this));
        // Inflated with no parent because the dialog window hosts this view once setView is
        // called.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = dialogView.findViewById(R.id.dialog_icon);
        dialogMessageContainer = dialogView.findViewById(R.id.dialog_message_container);
        dialogActionContainer = dialogView.findViewById(R.id.dialog_action_container);
        dialogCancelButton = dialogView.findViewById(R.id.btn_dialog_cancel);
        dialogCloseButton = dialogView.findViewById(R.id.btn_dialog_close);
        dialogConfirmButton = dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = dialogView.findViewById(R.id.dialog_content);
        dialogCancelButton.setTypeface(UnitelApplication.typeface);
        dialogConfirmButton.setTypeface(UnitelApplication.typeface);
        dialogCloseButton.setTypeface(UnitelApplication.typeface);
        alertDialog.setView(dialogView);
        // All three dialog buttons share this activity's onClick and are told apart by view id.
        dialogCancelButton.setOnClickListener(this);
        dialogCloseButton.setOnClickListener(this);
        dialogConfirmButton.setOnClickListener(this);
        // Loading needs both network and a session. Offline, only the error view with its retry
        // button appears. Logged out, nothing loads and the list stays empty.
        if (UnitelApplication.hasNetwork(getApplicationContext())) {
            if (SessionUtil.isLoggedIn(getApplicationContext())) {
                loadAutoCharges(SessionUtil.getToken(getApplicationContext()), SessionUtil.getProdNo(getApplicationContext()));
            }
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void retry() {
        // Hides the loader and error view before reloading, so the screen is not left covered
        // while the request runs.
        loaderContainer.setVisibility(View.GONE);
        internetErrorView.setVisibility(View.GONE);
        if (SessionUtil.isLoggedIn(getApplicationContext())) {
            loadAutoCharges(SessionUtil.getToken(getApplicationContext()), SessionUtil.getProdNo(getApplicationContext()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_trash: {
                // Toggling redraws from the stored list without a network call, so rows gain or
                // lose their delete controls immediately.
                deleteMode = !deleteMode;
                renderAutoCharges(autoChargeItems);
                break;
            }
            case R.id.add_phone: {
                // Request code 1000 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(this, AddAutoPaymentActivity.class).putExtra("TAG_MAX_AMOUNT", ableToGiftAmount), 1000);
                break;
            }
            case R.id.btn_retry: {
                // Cancels any earlier pending retry so repeated taps do not stack several polling
                // runnables.
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(retryRunnable);
                }
                // The returned handler is the one the runnable below reschedules itself on, so
                // retryHandler always points at the live chain.
                final Handler handler = UiUtils.setVisibilityAndCreateHandler(loaderContainer, View.VISIBLE);
                retryHandler = handler;
                // Five seconds after the tap, the runnable hides the loader and retries if network
                // is present. Otherwise it reposts itself every five seconds. For example, with
                // network back at 12 s, checks run at 5 s and 10 s and the retry fires at 15 s.
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(AutoPaymentActivity.this)) {
                            retryListener.retry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                };
                handler.postDelayed(retryRunnable, 5000);
                break;
            }
            case R.id.btn_dialog_confirm: {
                // The tag is set only by a row's delete control. If network, session or tag is
                // missing, the dialog stays open and no request is sent.
                if (UnitelApplication.hasNetwork(this) && SessionUtil.isLoggedIn(this) && v.getTag() != null) {
                    alertDialog.dismiss();
                    // The tag holds the phone of the row whose delete control opened the dialog.
                    String msisdn = v.getTag().toString();
                    String token = SessionUtil.getToken(getApplicationContext());
                    String prodNo = SessionUtil.getProdNo(getApplicationContext());
                    UnitelApplication.showProgressDialog(this);
                    // The response and error listeners both wrap this same callback, which
                    // receives the activity, the token and the phone being removed.
                    RemoveAutoChargeCallback callback = new RemoveAutoChargeCallback(this, token, msisdn);
                    RemoveAutoChargeResponseListener responseListener = new RemoveAutoChargeResponseListener(callback);
                    RemoveAutoChargeErrorListener errorListener = new RemoveAutoChargeErrorListener(callback);
                    try {
                        JSONObject requestData = new JSONObject();
                        requestData.put("cmd", "remove-auto-charge");
                        requestData.put("token", token);
                        requestData.put("prodno", prodNo);
                        requestData.put("msisdn", msisdn);
                        // The body is the JSON text with "00" prepended, passed through
                        // ApiClient.encode before sending.
                        Request request = new JsonPostRequest(Request.Method.POST, "https://www.mobile-operator.example/mobileapi.php", ApiClient.encode("00" + requestData.toString()), responseListener, errorListener);
                        // Caching is off and the timeout is 10 seconds. Volley's default retry
                        // count and backoff multiplier apply.
                        request.setShouldCache(false);
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                10000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        ApiClient.requestQueue.add(request);
                    } catch (Exception ignored) {}
                }
                break;
            }
            case R.id.btn_dialog_cancel:
            case R.id.btn_dialog_close: {
                // isLogout is set by the error path in loadAutoCharges. Only then does the close
                // button end the session and restart the app from its launch intent. Cancel, or
                // close without that flag, just dismisses the dialog.
                if (v.getId() == R.id.btn_dialog_close && UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;
                    SessionUtil.logout(this);
                    PackageManager pm = getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The new-task and clear-task flags start the launch activity in a fresh task,
                    // so this screen is not left in the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry so it cannot run against the destroyed activity.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Static entry point that forwards to the instance's loadAutoCharges with the given session
     * values.
     */
    public static void refreshAutoCharges(AutoPaymentActivity activity, String token, String prodNo) {
        activity.loadAutoCharges(token, prodNo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from request 1000 reloads the list; a cancelled add screen
        // leaves it unchanged. super is called in every case.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 1000: {
                    if (UnitelApplication.hasNetwork(getApplicationContext())) {
                        if (SessionUtil.isLoggedIn(getApplicationContext())) {
                            loadAutoCharges(SessionUtil.getToken(getApplicationContext()), SessionUtil.getProdNo(getApplicationContext()));
                        }
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the progress dialog, and both callback paths hide it again. The request carries the
     * list command plus the session token and product number.
     */
    public final void loadAutoCharges(final String token, String prodNo) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                AutoChargeListResponse response = (AutoChargeListResponse) result;
                UnitelApplication.hideProgressDialog();
                // A null response only hides the progress dialog; the fields and rows keep their
                // previous values.
                if (response != null) {
                    autoChargeItems = response.autoCharges;
                    ableToGiftAmount = response.ableToGiftAmount;
                    giftedAmount = response.giftedAmount;
                    renderAutoCharges(autoChargeItems);
                    ableToGiftAmountText.setText(AmountFormatter.format(ableToGiftAmount, true));
                    giftedAmountText.setText(AmountFormatter.format(giftedAmount, true));
                    // For example, 4999 hides the add button and 5000 shows it.
                    if (ableToGiftAmount >= 5000) {
                        addPhoneButton.setVisibility(View.VISIBLE);
                    } else {
                        addPhoneButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                // Any error code other than "001" only hides the progress dialog, and the screen
                // keeps its last state.
                UnitelApplication.hideProgressDialog();
                // Session rejected by the server: show the message and log out when the dialog closes
                if (error.code.equals("001")) {
                    UnitelApplication.isLogout = true;
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText(error.getMessage());
                    alertDialog.setOnDismissListener(new AutoPaymentDismissListener(this));
                    alertDialog.show();
                }
            }
        };
        AutoChargeResponseListener responseListener = new AutoChargeResponseListener(callback);
        AutoChargeErrorListener errorListener = new AutoChargeErrorListener(callback);
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("cmd", "listauto-charge");
            requestData.put("token", token);
            requestData.put("prodno", prodNo);
            // Unlike the removal request, this one hands the JSON object to ApiClient.post instead
            // of building and queueing the request here.
            ApiClient.post("https://www.mobile-operator.example/mobileapi.php", requestData, responseListener, errorListener);
        } catch (Exception ignored) {}
    }

    public final void renderAutoCharges(List<AutoChargeItem> autoCharges) {
        // Clearing first lets repeated calls replace the rows instead of appending to them.
        chargePhoneList.removeAllViews();
        if (autoCharges == null) {
            return;
        }
        for (int i = 0; i < autoCharges.size(); i++) {
            final AutoChargeItem item = autoCharges.get(i);
            View view = getLayoutInflater().inflate(R.layout.adapter_auto_payment, null);
            TextView phone = (Text) view.findViewById(R.id.adapter_phone);
            TextView amount = (Text) view.findViewById(R.id.adapter_amount);
            TextView date = (Text) view.findViewById(R.id.adapter_date);
            FrameLayout delete = view.findViewById(R.id.adapter_delete);
            phone.setText(item.phone);
            // item.amount must be a numeric string; for example, "3000" becomes 3000.0 before
            // formatting.
            double amountValue = Double.parseDouble(item.amount);
            amount.setText(AmountFormatter.format(amountValue, false));
            date.setText(item.date);
            // Outside delete mode the control is hidden and gets no listener.
            if (deleteMode) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds HTML-styled text with the row's phone in bold colored type,
                        // followed by the question, and sets it on dialogContent.
                        UiUtils.appendAndSetText(UiUtils.newBuilder("<b><font color='#78C81E'>"), item.phone, "</font></b> дугаарыг хасах уу?", dialogContent);
                        dialogIcon.setImageResource(R.drawable.ic_warning);
                        // Read back when the confirm button is clicked to know which phone to
                        // remove.
                        dialogConfirmButton.setTag(item.phone);
                        // Switches the shared dialog to its two-button layout; the error path uses
                        // the message container instead.
                        dialogActionContainer.setVisibility(View.VISIBLE);
                        dialogMessageContainer.setVisibility(View.GONE);
                        alertDialog.show();
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
            }
            chargePhoneList.addView(view);
        }
    }
}
