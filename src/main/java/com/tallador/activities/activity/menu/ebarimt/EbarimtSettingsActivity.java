/*
 * Shows the user's e-receipt settings, namely the payment type and the auto-registration receiver
 * for the session's phone number. Loading runs as a chain. loadEbarimtType fetches the type and
 * sets isCorp, and then its success callback calls loadReceiver. loadReceiver posts "get-easy" and
 * hands the list to applyReceiver, which fills the rows and sets hasReceiver. The type row opens
 * EbarimtTypeActivity (request 701) and the receiver row opens EbarimtAutoRegister (request 700);
 * a RESULT_OK from either reruns the matching load in onActivityResult. Leaving directly is
 * allowed only when hasReceiver is true; otherwise a confirmation dialog is shown first.
 */
package com.tallador.activities.activity.menu.ebarimt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.menu.PaymentHistoryActivity;
import com.tallador.activities.widget.text.Text;

import app.common.core.ui.menu.ebarimt.DialogDismissListener;
import app.common.core.ui.menu.ebarimt.ReceiverFetchCallback;
import app.common.core.data.ebarimt.EbarimtInfo;
import app.common.core.callback.Retryable;
import app.common.core.model.PaymentType;
import app.common.core.model.Receiver;
import app.common.core.api.ApiClient;
import app.common.core.api.ApiError;
import app.common.core.api.GetErrorListener;
import app.common.core.api.GetSuccessListener;
import app.common.core.util.SessionUtil;

import java.util.List;

import org.json.JSONObject;

public class EbarimtSettingsActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
    public LinearLayout dialogMessageContainer;
    public LinearLayout dialogActionContainer;
    public ImageView dialogIcon;
    public Text dialogContent;
    public Button btnDialogCancel, btnDialogClose, btnDialogConfirm;
    public AlertDialog dialog;

    /**
     * True only when the loaded payment type is "corp", ignoring case. It blocks opening
     * auto-registration and hides the receiver name.
     */
    public boolean isCorp = false;
    /**
     * Controls whether back and the back button finish at once or ask for confirmation first. It
     * is recomputed by every receiver load.
     */
    public boolean hasReceiver = false;
    /**
     * Set when the leave-confirmation dialog is shown. The dialog's confirm button finishes the
     * screen only when this is true.
     */
    public boolean isExitRequested = false;
    /**
     * The session phone number, read once in onCreate. Every type and receiver load uses it, and
     * so does the history screen.
     */
    public String receiverPhone = null;
    /**
     * Null after a failed or empty type load. In that case the type row passes null extras to
     * EbarimtTypeActivity.
     */
    public PaymentType paymentType;
    public EbarimtInfo ebarimtInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_close:
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

                    SessionUtil.logout(this);
                    Intent homeActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeActivity);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;

            case R.id.btn_dialog_confirm:
                if (isExitRequested) {
                    finish();
                }
                break;

            case R.id.btn_dialog_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;

            case R.id.btn_back:
                // Applies the same rule as onBackPressed, so the on-screen back button and the
                // system back key behave alike.
                if (hasReceiver) {
                    finish();
                } else {
                    isExitRequested = true;
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogActionContainer.setVisibility(View.VISIBLE);
                    dialogMessageContainer.setVisibility(View.GONE);
                    dialogContent.setText("Тохиргоо хийгдээгүй байна. Үйлдлийг дуусгах уу?");
                    dialog.show();
                }
                break;

            case R.id.btn_ebarimt_type:
                // Passes the current type and corp values; the result comes back to
                // onActivityResult as request 701.
                startActivityForResult(new Intent(this, EbarimtTypeActivity.class)
                        .putExtra("TAG_PAYMENT_TYPE", paymentType != null ? paymentType.type : null)
                        .putExtra("TAG_PAYMENT_CORP", paymentType != null ? paymentType.corp : null), 701);
                break;

            case R.id.btn_ebarimt_receiver_code:
                // Corporate users get an error dialog with only the message area shown, so only
                // the close button is available.
                if (isCorp) {
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText("Автомат бүртгэлийг зөвхөн хувь хэрэглэгч ашиглах боломжтой.");
                    dialog.show();
                } else {
                    Intent intent = new Intent(this, EbarimtAutoRegister.class);

                    // applyReceiver stores the current receiver name as the tag. Forwarding it
                    // makes EbarimtAutoRegister open in cancel mode, while no tag opens it in
                    // register mode.
                    if (v.getTag() != null) {
                        intent.putExtra("TAG_EBARIMT_ID", String.valueOf(v.getTag()));
                    }
                    startActivityForResult(intent, 700);
                }
                break;

            case R.id.btn_ebarimt_history:
                startActivity(new Intent(this, PaymentHistoryActivity.class)
                        .putExtra("TAG_HISTORY_NUMBER", receiverPhone));
                break;

            case R.id.btn_receiver_container:
                // Refetches the receiver through ApiClient.fetchReceiver and a
                // ReceiverFetchCallback. When not logged in, the click does nothing.
                if (UnitelApplication.hasNetwork(this)) {
                    internetErrorView.setVisibility(View.GONE);
                    if (SessionUtil.isLoggedIn(this)) {
                        String token = SessionUtil.getToken(this);
                        UnitelApplication.showProgressDialog(this);
                        ApiClient.fetchReceiver(new ReceiverFetchCallback(this), token);
                    }
                } else {
                    internetErrorView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_retry:
                // Retry restarts the whole chain, type first and then receiver. Without a session
                // the screen closes.
                if (UnitelApplication.hasNetwork(this)) {
                    internetErrorView.setVisibility(View.GONE);
                    if (SessionUtil.isLoggedIn(this)) {
                        String token = SessionUtil.getToken(this);
                        loadEbarimtType(token, receiverPhone);
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        View contentView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = contentView.findViewById(R.id.dialog_icon);
        dialogMessageContainer = contentView.findViewById(R.id.dialog_message_container);
        dialogActionContainer = contentView.findViewById(R.id.dialog_action_container);
        btnDialogCancel = contentView.findViewById(R.id.btn_dialog_cancel);
        btnDialogClose = contentView.findViewById(R.id.btn_dialog_close);
        btnDialogConfirm = contentView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = contentView.findViewById(R.id.dialog_content);
        btnDialogCancel.setTypeface(UnitelApplication.typeface);
        btnDialogConfirm.setTypeface(UnitelApplication.typeface);
        btnDialogClose.setTypeface(UnitelApplication.typeface);
        dialog.setView(contentView);
        btnDialogCancel.setOnClickListener(this);
        btnDialogClose.setOnClickListener(this);
        btnDialogConfirm.setOnClickListener(this);

        //***** Make analytics *****
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "EbarimtSettingsActivity", null);

        // Must be read before the first load below, which passes it as the phone number.
        receiverPhone = SessionUtil.getMsisdn(this);
        setContentView(R.layout.activity_ebarimt_settings);
        btnBack = findViewById(R.id.btn_back);
        btnReceiverContainer = findViewById(R.id.btn_receiver_container);
        receiverNumber = findViewById(R.id.ebarimt_receiver_number);
        receiverValue = findViewById(R.id.ebarimt_auto_receiver_value);
        typeValue = findViewById(R.id.ebarimt_type_value);
        btnEbarimtType = findViewById(R.id.btn_ebarimt_type);
        btnReceiverCode = findViewById(R.id.btn_ebarimt_receiver_code);
        btnHistory = findViewById(R.id.btn_ebarimt_history);
        internetErrorView = findViewById(R.id.internet_error_view);
        FrameLayout loader = internetErrorView.findViewById(R.id.loader_container);
        btnRetry = internetErrorView.findViewById(R.id.btn_retry);
        btnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnRetry.setTypeface(UnitelApplication.typefaceBold);
        btnReceiverContainer.setOnClickListener(this);
        btnEbarimtType.setOnClickListener(this);
        btnReceiverCode.setOnClickListener(this);
        btnHistory.setOnClickListener(this);

        // The first load needs both network and a session. Without network only the error view
        // with its retry button is shown.
        if (UnitelApplication.hasNetwork(this)) {
            internetErrorView.setVisibility(View.GONE);
            if (SessionUtil.isLoggedIn(this)) {
                String token = SessionUtil.getToken(this);
                loadEbarimtType(token, receiverPhone);
            } else {
                finish();
            }
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress dialog and fetches the payment type. On success it stores the type, derives
     * isCorp and chains into loadReceiver. On error code "001" it logs out and relaunches the app.
     * On any other error it shows "-" and stops, so the receiver is not loaded.
     */
    public final void loadEbarimtType(final String token, String phone) {
        UnitelApplication.showProgressDialog(EbarimtSettingsActivity.this);
        ApiClient.getPaymentType(new ApiClient.GetCallback() {
            @Override
            public void onError(ApiError apiError) {
                paymentType = null;
                UnitelApplication.hideProgressDialog();
                if (apiError.code.equals("001")) {
                    if (SessionUtil.logout(EbarimtSettingsActivity.this)) {
                        Intent homeActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homeActivity);
                    }
                } else {
                    typeValue.setText("-");
                }
            }

            @Override
            public void onSuccess(Object response) {
                PaymentType payType = (PaymentType) response;
                UnitelApplication.hideProgressDialog();

                if (payType != null) {
                    paymentType = payType;

                    if (payType.type != null) {
                        // The check reduces to an ignore-case match on "corp". For example, "CORP"
                        // gives true, while "self", any other value or a null type gives false.
                        if (!payType.type.equalsIgnoreCase("self") && payType.type.equalsIgnoreCase("corp")) {
                            isCorp = true;
                        } else {
                            isCorp = false;
                        }
                    } else {
                        isCorp = false;
                    }
                    // An empty or null name is shown as "-".
                    typeValue.setText(!TextUtils.isEmpty(payType.name) ? payType.name : "-");
                } else {
                    paymentType = null;
                    typeValue.setText("-");
                }
                // The receiver is loaded only after the type, so applyReceiver sees the isCorp
                // value from this response. A fresh token is read from the session instead of
                // reusing the argument.
                loadReceiver(SessionUtil.getToken(EbarimtSettingsActivity.this), receiverPhone);
            }
        }, token, phone);
    }

    /**
     * Posts the "get-easy" command for the given phone number. The shared callback is wrapped in
     * GetSuccessListener and GetErrorListener, and both paths hide the progress dialog first.
     */
    public final void loadReceiver(String token, final String phone) {
        UnitelApplication.showProgressDialog(EbarimtSettingsActivity.this);
        ApiClient.GetCallback callback = new ApiClient.GetCallback() {
            @Override
            public void onError(ApiError apiError) {
                UnitelApplication.hideProgressDialog();

                hasReceiver = false;
                // Code "001" raises the global logout flag, so closing this dialog through
                // btn_dialog_close logs out and restarts the app. The early return leaves the
                // receiver rows as they were.
                if (apiError.code.equals("001")) {
                    UnitelApplication.isLogout = true;
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText(apiError.getMessage());
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                    dialog.show();
                    return;
                }

                // Any other error is shown in the rows as if no receiver exists, with a null list.
                applyReceiver(EbarimtSettingsActivity.this, null, phone);
            }

            @Override
            public void onSuccess(Object response) {
                List<Receiver> receivers = (List<Receiver>) response;
                UnitelApplication.hideProgressDialog();

                // The unchecked cast assumes the success response is a list of receivers.
                applyReceiver(EbarimtSettingsActivity.this, receivers, phone);
            }
        };
        GetSuccessListener successListener = new GetSuccessListener(callback);
        GetErrorListener errorListener = new GetErrorListener(callback);
        try {
            JSONObject params = new JSONObject();
            params.put("cmd", "get-easy");
            params.put("token", token);
            params.put("msisdn", phone);
            ApiClient.post("https://api.example/api.php", params, successListener, errorListener);
        } catch (Exception e) {
            // a request that cannot be built is dropped
        }
    }

    /**
     * Only the first receiver counts. With no usable receiver, hasReceiver falls back to isCorp,
     * so corporate users may leave without one. For example, if isCorp is false and the list is
     * empty, hasReceiver becomes false, the name shows "-", the tag is cleared, and back then asks
     * for confirmation. The phone row shows "-" when the phone is empty.
     */
    public static void applyReceiver(EbarimtSettingsActivity activity, final List<Receiver> receivers, String phone) {
        if (receivers != null && receivers.size() > 0) {
            Receiver currentReceiver = receivers.get(0);
            if (currentReceiver != null) {
                activity.hasReceiver = true;
                // For a corporate user the name is hidden as "-", but the tag still holds the
                // name.
                activity.receiverValue.setText(activity.isCorp ? "-" : currentReceiver.name);
                activity.receiverNumber.setText(TextUtils.isEmpty(phone) ? "-" : phone);
                activity.btnReceiverCode.setTag(currentReceiver.name);
            } else {
                activity.hasReceiver = activity.isCorp;
                activity.receiverValue.setText("-");
                activity.receiverNumber.setText(TextUtils.isEmpty(phone) ? "-" : phone);
                activity.btnReceiverCode.setTag(null);
            }
        } else {
            activity.hasReceiver = activity.isCorp;
            activity.receiverValue.setText("-");
            activity.receiverNumber.setText(TextUtils.isEmpty(phone) ? "-" : phone);
            activity.btnReceiverCode.setTag(null);
        }
    }

    @Override
    public void onSessionExpired() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Result listener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from EbarimtAutoRegister with OK reloads only the receiver, because the
        // payment type is unchanged.
        if (requestCode == 700 && resultCode == RESULT_OK) {
            if (UnitelApplication.hasNetwork(this)) {
                if (SessionUtil.isLoggedIn(this)) {
                    String token = SessionUtil.getToken(this);
                    loadReceiver(token, receiverPhone);
                } else {
                    finish();
                }
            } else {
                internetErrorView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 701 && resultCode == RESULT_OK) {
            if (UnitelApplication.hasNetwork(this)) {
                if (SessionUtil.isLoggedIn(this)) {
                    String token = SessionUtil.getToken(this);
                    loadEbarimtType(token, receiverPhone);
                } else {
                    finish();
                }
            } else {
                internetErrorView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 702 && resultCode == RESULT_OK) {
            if (UnitelApplication.hasNetwork(this)) {
                if (SessionUtil.isLoggedIn(this)) {
                    String token = SessionUtil.getToken(this);
                    loadReceiver(token, receiverPhone);
                } else {
                    finish();
                }
            } else {
                internetErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a receiver the warning dialog is shown with its action buttons, and
        // isExitRequested lets its confirm button finish the screen.
        if (hasReceiver) {
            finish();
        } else {
            isExitRequested = true;
            dialogIcon.setImageResource(R.drawable.ic_warning);
            dialogActionContainer.setVisibility(View.VISIBLE);
            dialogMessageContainer.setVisibility(View.GONE);
            dialogContent.setText("Тохиргоо хийгдээгүй байна. Үйлдлийг дуусгах уу?");
            dialog.show();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // bind views
    ///////////////////////////////////////////////////////////////////////////
    public FrameLayout btnBack;
    public Button btnRetry;
    public View internetErrorView;
    public FrameLayout btnReceiverContainer;
    public Text receiverValue;
    public Text receiverNumber;
    public FrameLayout btnEbarimtType;
    public FrameLayout btnReceiverCode;
    public FrameLayout btnHistory;
    public Text typeValue;
}
