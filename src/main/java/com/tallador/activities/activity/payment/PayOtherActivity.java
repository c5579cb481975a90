/*
 * Takes a phone number and an amount on a form and checks the number with the server. onCreate
 * builds one reusable AlertDialog from dialog_view, then the form, attaching text watchers that
 * receive this activity. The add and unpaid-amount buttons both validate the trimmed phone number.
 * Each then posts a JSON command, prefixed with "00" and passed through ApiClient.encodeBody, to
 * the same API endpoint; the add path goes through checkPayAccount. Each request pairs a response
 * listener and an error listener around one handler built from this activity, and the progress
 * dialog is shown before the request is built.
 */
package com.tallador.activities.activity.payment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.common.base.network.ApiClient;
import app.common.base.network.JsonPostRequest;
import app.common.base.network.PayAccountErrorListener;
import app.common.base.network.PayAccountResponseListener;
import app.common.base.network.UnpaidAmountErrorListener;
import app.common.base.network.UnpaidAmountResponseListener;
import app.common.base.ui.payment.AmountTextWatcher;
import app.common.base.ui.payment.PayAccountHandler;
import app.common.base.ui.payment.PhoneTextWatcher;
import app.common.base.ui.payment.UnpaidAmountHandler;
import app.common.base.util.AmountFormatter;
import app.common.base.util.SessionUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayOtherActivity extends AppCompatActivity implements View.OnClickListener {
    public FrameLayout backButton, infoButton;
    public EditText phoneInput, amountInput;
    public Button addButton, unpaidAmountButton;

    public LinearLayout actionContainer, messageContainer;
    /**
     * Holds the phone field length recorded after an unpaid-amount request is queued; it is 0
     * until then.
     */
    public int phoneLength = 0;

    /**
     * One dialog, inflated once, serves both the info text and the invalid-number error; each use
     * sets the icon, hides actionContainer and shows messageContainer before show().
     */
    public AlertDialog dialog;
    public ImageView dialogIcon;
    public Button cancelButton, closeButton, confirmButton;
    public Text dialogContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this screen in Firebase Analytics under the name PayOthersActivity; passing null
        // keeps the default class name.
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(PayOtherActivity.this, "PayOthersActivity", null /* class override */);

        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = dialogView.findViewById(R.id.dialog_icon);
        messageContainer = dialogView.findViewById(R.id.dialog_message_container);
        actionContainer = dialogView.findViewById(R.id.dialog_action_container);
        cancelButton = dialogView.findViewById(R.id.btn_dialog_cancel);
        closeButton = dialogView.findViewById(R.id.btn_dialog_close);
        confirmButton = dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = dialogView.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);
        dialog.setView(dialogView);
        // Cancel and confirm are registered but have no case in onClick, so only the close button
        // does anything.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(R.layout.activity_pay_other);


        backButton = findViewById(R.id.btn_back);
        infoButton = findViewById(R.id.btn_info);

        phoneInput = findViewById(R.id.phone);
        amountInput = findViewById(R.id.amount);

        addButton = findViewById(R.id.btn_add);
        unpaidAmountButton = findViewById(R.id.btn_get_unpaid_amount);
        // The unpaid-amount button starts disabled, with a grey background and white text.
        unpaidAmountButton.setEnabled(false);
        unpaidAmountButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
        unpaidAmountButton.setTextColor(getResources().getColor(android.R.color.white));

        backButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        addButton.setTypeface(UnitelApplication.typefaceBold);
        // The add button only gets the disabled look; it stays enabled, so taps still reach the
        // btn_add case.
        addButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
        addButton.setTextColor(getResources().getColor(R.color.text_gray));

        // Both watchers receive the activity itself, so they can reach its public fields such as
        // the inputs and buttons.
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));

        amountInput.addTextChangedListener(new AmountTextWatcher(this));

        addButton.setOnClickListener(this);
        unpaidAmountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Tells the caller the screen closed without a result.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_info:
                dialogIcon.setImageResource(R.drawable.ic_warning);
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                // Html.fromHtml turns the b, br and span tags into styled text for the dialog
                // body.
                dialogContent.setText(Html.fromHtml("<b>Оргил ТВ-ийн гэрээний<br/>дугаар авах</b><br/><br/><span>Оргил Мобайлын Админ дугаартай хэрэглэгч <b>1500</b> дугаарт <b>GEREE</b> гэж илгээнэ.<br/>Бусад операторын Админ дугаартай хэрэглэгч <b>131500</b> дугаарт <b>GEREE</b> гэж илгээнэ.</span>"));
                dialog.show();
                break;

            case R.id.btn_add:
                // Without network the tap is ignored and no message is shown.
                if (UnitelApplication.hasNetwork(this)) {
                    // The format check applies only to numbers the helper does not accept
                    if (!AmountFormatter.isAcceptedNumber(phoneInput.getText().toString().trim()) && !Pattern.compile("^((32|33|34)[0-9]{6}|(9)[0-9]{9}|(30|40)[0-9]{7})$")
                            .matcher(phoneInput.getText().toString().trim()).find()) {
                        // Reached when the helper rejects the number and the pattern also fails.
                        // The anchored pattern accepts 8 digits starting 32, 33 or 34, 10 digits
                        // starting 9, or 9 digits starting 30 or 40; for example, 33123456 passes
                        // and 99123456 fails.
                        dialogIcon.setImageResource(R.drawable.ic_error);
                        actionContainer.setVisibility(View.GONE);
                        messageContainer.setVisibility(View.VISIBLE);
                        dialogContent.setText("Дугаар буруу байна. Дугааараа шалгаад дахин оролдоно уу.");
                        dialog.show();

                        // Returning here keeps any request from being sent for a number that
                        // failed both checks.
                        return;
                    }

                    String token = SessionUtil.getToken(getApplicationContext());

                    String phoneNumber = phoneInput.getText().toString().trim();
                    String amount = amountInput.getText().toString().trim();

                    // Only the trimmed phone number is sent; the token and amount read above are
                    // not passed on.
                    checkPayAccount(phoneNumber);
                }

                break;

            case R.id.btn_get_unpaid_amount:
                if (UnitelApplication.hasNetwork(this)) {
                    // The format check applies only to numbers the helper does not accept
                    if (!AmountFormatter.isAcceptedNumber(phoneInput.getText().toString().trim()) && !Pattern.compile("^((32|33|34)[0-9]{6}|(9)[0-9]{9}|(30|40)[0-9]{7})$")
                            .matcher(phoneInput.getText().toString().trim()).find()) {
                        // Same check and error message as the add path.
                        dialogIcon.setImageResource(R.drawable.ic_error);
                        actionContainer.setVisibility(View.GONE);
                        messageContainer.setVisibility(View.VISIBLE);
                        dialogContent.setText("Дугаар буруу байна. Дугааараа шалгаад дахин оролдоно уу.");
                        dialog.show();

                        return;
                    }

                    String token = SessionUtil.getToken(getApplicationContext());

                    String phoneNumber = phoneInput.getText().toString();

                    // Progress is shown first; both listeners wrap the same UnpaidAmountHandler,
                    // so success and failure report to one object that holds this activity.
                    UnitelApplication.showProgressDialog(this);

                    UnpaidAmountHandler listener = new UnpaidAmountHandler(this);

                    UnpaidAmountResponseListener response = new UnpaidAmountResponseListener(listener);

                    UnpaidAmountErrorListener errorResponse = new UnpaidAmountErrorListener(listener);

                    try {
                        // Unlike check-pay-account, this command carries the session token
                        // together with the msisdn.
                        String body = new JSONObject()
                                .put("cmd", "get-unpaid-amount")
                                .put("token", token)
                                .put("msisdn", phoneNumber)
                                .toString();

                        // The "00" prefix is prepended to the JSON text before encodeBody produces
                        // the request bytes; checkPayAccount builds its body the same way.
                        byte[] encodedBody = ApiClient.encodeBody("00" + body);

                        JsonPostRequest jsonObjReq = new JsonPostRequest(
                                Request.Method.POST,
                                "https://www.carrier.example/mobileapi.php",
                                encodedBody, response, errorResponse);

                        jsonObjReq.j = false;

                        // The policy allows 10000 ms before the first timeout, with the library's
                        // default retry count and backoff multiplier.
                        jsonObjReq.n = new DefaultRetryPolicy(
                                10000, //timeout
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                        ApiClient.requestQueue.a(jsonObjReq);
                    } catch (Exception e) {}

                    phoneLength = phoneInput.length();
                }

                break;

            case R.id.btn_dialog_close:
                // Close is the only dialog button handled; it just dismisses the shared dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Shows progress, then queues a check-pay-account request for msisdn, with PayAccountHandler
     * receiving the outcome through paired response and error listeners. The body holds only cmd
     * and msisdn, without the session token.
     */
    public final void checkPayAccount(String msisdn) {
        UnitelApplication.showProgressDialog(this);

        PayAccountHandler listener = new PayAccountHandler(this);

        PayAccountResponseListener response = new PayAccountResponseListener(listener);

        PayAccountErrorListener errorResponse = new PayAccountErrorListener(listener);

        try {
            String body = new JSONObject()
                    .put("cmd", "check-pay-account")
                    .put("msisdn", msisdn)
                    .toString();

            // Encoded the same way as the unpaid-amount request: "00" followed by the JSON text.
            byte[] encodedBody = ApiClient.encodeBody("00" + body);

            JsonPostRequest jsonObjReq = new JsonPostRequest(
                    Request.Method.POST,
                    "https://www.carrier.example/mobileapi.php",
                    encodedBody, response, errorResponse);

            jsonObjReq.j = false;

            // Same 10000 ms initial timeout and default retry settings as the unpaid-amount
            // request.
            jsonObjReq.n = new DefaultRetryPolicy(
                    10000, //timeout
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            ApiClient.requestQueue.a(jsonObjReq);
        } catch (Exception e) {}
    }
}
