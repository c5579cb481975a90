/*
 * Shows how many units the signed-in user can take, lets them confirm taking them, and reports
 * failures in one reused dialog. On each resume, if there is a network and a session, loadBalance
 * posts a balance request. Its callback stores the amount in pointAmount and enables the buy
 * button only when the amount is positive. Pressing buy fills the dialog with that amount in
 * confirm mode, and confirming posts an add-charge request handled by AddChargeCallback. Without a
 * network an error view appears; its retry button starts a delayed check that calls retry, which
 * reloads the balance.
 */
package com.tallador.activities.activity.menu.collective;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.api.AddChargeErrorListener;
import com.tallador.activities.api.AddChargeSuccessListener;
import com.tallador.activities.api.ApiClient;
import com.tallador.activities.api.ApiError;
import com.tallador.activities.api.BalanceErrorListener;
import com.tallador.activities.api.BalanceSuccessListener;
import com.tallador.activities.listener.Retryable;
import com.tallador.activities.model.UPointData;
import com.tallador.activities.session.SessionUtil;
import com.tallador.activities.widget.text.Text;

import org.json.JSONObject;

/**
 * The activity is its own click listener for both the screen and the dialog buttons, and it is the
 * Retryable that the retry timer calls back.
 */
public class CollectiveUnitActivity extends AppCompatActivity implements View.OnClickListener, Retryable {

    public FrameLayout backButton;
    public Button buyButton;
    public EditText unitInput;
    public Text balanceText;
    /**
     * A single dialog serves both the confirm prompt and the error messages; which half shows is
     * chosen by toggling actionContainer and messageContainer.
     */
    public AlertDialog dialog;
    public Button cancelButton;
    public Button closeButton;
    public Button confirmButton;
    public ImageView dialogIcon;
    public LinearLayout messageContainer;
    public LinearLayout actionContainer;
    /**
     * Holds the amount from the last successful balance load as a string; it stays null until
     * then, which is why the buy button starts disabled.
     */
    public String pointAmount;
    public Text dialogContent;
    /**
     * Set by any balance error other than code "001" and never cleared here, so from then on the
     * dialog's close button also finishes the screen with RESULT_OK.
     */
    public boolean hasError = false;
    public View internetErrorView;
    public Button retryButton;

    public FrameLayout loaderContainer;
    /**
     * Always points at this activity; the retry runnable calls retry through it.
     */
    public Retryable refreshable;
    public Handler handler;
    /**
     * Kept so a pending retry can be cancelled on another retry press or in onDestroy;
     * rescheduling posts this same instance, so one removeCallbacks covers the whole loop.
     */
    public Runnable retryRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshable = this;

        // Built once here and reused; later code only swaps its contents and shows or dismisses
        // it.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();

        setContentView(R.layout.activity_collective_unit);
        // The dialog layout is inflated without a parent, and its three buttons are routed to the
        // same onClick as the screen buttons.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
        messageContainer = (LinearLayout) dialogView.findViewById(R.id.dialog_message_container);
        actionContainer = (LinearLayout) dialogView.findViewById(R.id.dialog_action_container);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) dialogView.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = (Text) dialogView.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        dialog.setView(dialogView);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        buyButton = (Button) findViewById(R.id.btn_buy);
        unitInput = (EditText) findViewById(R.id.et_unit);
        balanceText = (Text) findViewById(R.id.balance_amount);

        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);

        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        buyButton.setTypeface(UnitelApplication.typefaceBold);
        unitInput.setTypeface(UnitelApplication.typeface);
        retryButton.setTypeface(UnitelApplication.typefaceBold);

        // The button stays disabled until loadBalance reports a positive amount, so buy cannot run
        // while pointAmount is still null.
        buyButton.setEnabled(false);
        buyButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
        buyButton.setTextColor(getResources().getColor(R.color.text_gray));

        unitInput.addTextChangedListener(new UnitTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_buy:
                UnitelApplication.hideKeyboard(this);

                // The confirm prompt puts the loaded pointAmount in bold, then shows the action
                // buttons and hides the message area before showing the dialog.
                dialogContent.setText(Html.fromHtml(new StringBuilder("<b>").append(pointAmount).append("</b> нэгж авах уу?").toString()));

                dialogIcon.setImageResource(R.drawable.ic_warning);
                actionContainer.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.GONE);

                dialog.show();
                break;
            case R.id.btn_dialog_confirm:
                UnitelApplication.hideKeyboard(this);

                // Both checks must pass; if the session is missing, nothing happens and the dialog
                // stays open with no progress shown.
                if (UnitelApplication.hasNetwork(this)) {
                    if (SessionUtil.isLoggedIn(this)) {
                        String token = SessionUtil.getToken(this);
                        String msisdn = SessionUtil.getMsisdn(this);
                        String amount = String.valueOf(pointAmount);

                        UnitelApplication.showProgressDialog(this);

                        // The amount goes only to the callback; the request body carries the
                        // command, token, msisdn and the is_yes flag.
                        AddChargeCallback apiCallback = new AddChargeCallback(this, amount);
                        AddChargeSuccessListener successListener = new AddChargeSuccessListener(apiCallback);
                        AddChargeErrorListener errorListener = new AddChargeErrorListener(apiCallback);

                        try {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("cmd", "get-upoint-add-charge");
                            jsonObject.put("token", token);
                            jsonObject.put("msisdn", msisdn);
                            jsonObject.put("is_yes", true);

                            ApiClient.post("https://www.telecom-portal.example/mobileapi.php", jsonObject, successListener, errorListener);
                        } catch (Exception exception) {
                        }
                    }
                } else {
                    internetErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_dialog_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_close:
                // After a balance error, close finishes the screen as well; the dismiss below
                // still runs after finish.
                if (hasError) {
                    setResult(RESULT_OK);
                    finish();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_retry:
                // The loader stays visible during the 5000 ms wait before the first network check.
                loaderContainer.setVisibility(View.VISIBLE);
                // Any earlier chain is cancelled, so repeated taps leave only one pending check.
                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                }
                handler = new Handler();
                // After 5000 ms the loader hides. With a network, retry reloads the balance;
                // otherwise this same runnable is posted again for another 5000 ms, looping until
                // a network appears or onDestroy cancels it.
                handler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(CollectiveUnitActivity.this)) {
                            refreshable.retry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                }, 5000);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending or looping retry from touching this activity's views after it is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance and the buy button state are reloaded
        // each time; with no network only the error view is shown.
        if (UnitelApplication.hasNetwork(this)) {
            if (SessionUtil.isLoggedIn(this)) {
                String token = SessionUtil.getToken(this);
                String msisdn = SessionUtil.getMsisdn(this);
                loadBalance(token, msisdn);
            }
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the progress dialog and posts the balance request; the callback hides the dialog on
     * either outcome before updating the screen.
     */
    public final void loadBalance(String token, String msisdn) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback apiCallback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                UPointData uPointBalance = (UPointData) response;
                UnitelApplication.hideProgressDialog();
                // For example, an amount of 25 gives pointAmount "25" and an enabled,
                // primary-styled button tagged 25; an amount of 0 or less leaves it disabled and
                // grey.
                pointAmount = String.valueOf(uPointBalance.amount);
                balanceText.setText(Html.fromHtml(new StringBuilder("Та <b>").append(uPointBalance.amount).append("</b> нэгж авах боломжтой байна.").toString()));
                if (uPointBalance.amount > 0) {
                    buyButton.setEnabled(true);
                    buyButton.setTag(uPointBalance.amount);
                    buyButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_primary));
                    buyButton.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    buyButton.setEnabled(false);
                    buyButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
                    buyButton.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }

            @Override
            public void onError(ApiError apiError) {
                UnitelApplication.hideProgressDialog();
                // Code "001" sets the global logout flag and attaches a DismissListener built from
                // this callback, leaving hasError false. Any other code sets hasError instead.
                // Both branches show the error text with the action buttons hidden.
                if (apiError.code.equals("001")) {
                    UnitelApplication.isLogout = true;
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    actionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText(apiError.getMessage());
                    dialog.setOnDismissListener(new DismissListener(this));
                } else {
                    hasError = true;
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogContent.setText(apiError.getMessage());
                    actionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                }
                dialog.show();
            }
        };

        BalanceSuccessListener successListener = new BalanceSuccessListener(apiCallback);
        BalanceErrorListener errorListener = new BalanceErrorListener(apiCallback);

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd", "get-upoint-balance");
            jsonObject.put("token", token);
            jsonObject.put("msisdn", msisdn);
            jsonObject.put("type", "zadgai_negj");

            ApiClient.post("https://www.telecom-portal.example/mobileapi.php", jsonObject, successListener, errorListener);
        } catch (Exception exception) {
        }
    }

    @Override
    public void retry() {
        internetErrorView.setVisibility(View.GONE);
        if (UnitelApplication.hasNetwork(this)) {
            if (SessionUtil.isLoggedIn(this)) {
                String token = SessionUtil.getToken(CollectiveUnitActivity.this);
                String msisdn = SessionUtil.getMsisdn(CollectiveUnitActivity.this);
                loadBalance(token, msisdn);
            }
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

}
