/*
 * Checks a four-digit SMS code and, if the check passes, calls ApiClient.switchAccount for the
 * target number. onCreate reads the target, OTP and source numbers from the intent, builds the
 * title message and wires an on-screen keypad. Each key press goes through handleKeyInput, which
 * edits the code string and redraws the four digit slots through updateCodeDisplay; on the fourth
 * digit it calls verifyOtp. verifyOtp posts an otp-check request. On success it stops the timer,
 * starts the account switch and relaunches MainActivity in a new task; on failure it clears the
 * code and shows an error dialog. A TimerService broadcast drives the resend-button countdown, and
 * its receiver is registered in onResume and unregistered in onPause.
 */
package com.tallador.activities.activity.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.b.k.m;
import c.b.k.n;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.MainActivity;
import com.tallador.activities.service.TimerService;
import com.tallador.activities.widget.text.Text;

import app.support.text.builder.UiUtils;
import app.base.core.listener.auth.ChangeNumberCallback;
import app.base.core.listener.auth.OtpResendCallback;
import app.base.core.network.ApiClient;
import app.base.core.network.ApiError;
import app.base.core.network.OtpCheckErrorListener;
import app.base.core.network.OtpCheckResponseListener;
import app.base.core.util.AmountFormatter;
import app.base.core.util.SessionUtil;

import org.json.JSONObject;

public class ChangeAccountAuth extends n implements View.OnClickListener {

    public FrameLayout backButton;
    public Text titleText;
    public Text codeRetakeText;
    public FrameLayout codeRetakeButton;

    public Text digit1Text;
    public View digit1Line;
    public Text digit2Text;
    public View digit2Line;
    public Text digit3Text;
    public View digit3Line;
    public Text digit4Text;
    public View digit4Line;

    public FrameLayout key0;
    public FrameLayout key1;
    public FrameLayout key2;
    public FrameLayout key3;
    public FrameLayout key4;
    public FrameLayout key5;
    public FrameLayout key6;
    public FrameLayout key7;
    public FrameLayout key8;
    public FrameLayout key9;
    public FrameLayout keyDelete;

    public Button dialogCancelButton;
    public Button dialogConfirmButton;

    public m dialog;
    public ImageView dialogIcon;
    public Text dialogContentText;
    public LinearLayout dialogMessageContainer;
    public LinearLayout dialogActionContainer;
    public Button dialogCloseButton;

    /**
     * Digits entered so far, holding zero to four characters. handleKeyInput is the only place it
     * grows, and the error path in verifyOtp resets it to empty.
     */
    public String code = "";
    /**
     * Number the code is checked against. When it is null the title is left as laid out, and the
     * resend button simply closes the screen.
     */
    public String phoneNumber = null;
    /**
     * When present, this number appears in full in the title instead of the masked phoneNumber.
     */
    public String otp = null;
    /**
     * Sent as "from" in both the otp-check request and the resend request.
     */
    public String fromPhoneNumber = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "SmsVerificationActivity", null);

        dialog = new m.a_2(this, R.style.dialog).a();
        
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER_LOGIN_INTENT");
        otp = getIntent().getStringExtra("PHONE_NUMBER_OTP");
        fromPhoneNumber = getIntent().getStringExtra("FROM_PHONENO");

        View dialogView;

        dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = dialogView.findViewById(R.id.dialog_icon);
        dialogMessageContainer =
                dialogView.findViewById(R.id.dialog_message_container);
        dialogActionContainer =
                dialogView.findViewById(R.id.dialog_action_container);
        dialogCancelButton = dialogView.findViewById(R.id.btn_dialog_cancel);
        dialogCloseButton = dialogView.findViewById(R.id.btn_dialog_close);
        dialogConfirmButton = dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContentText = dialogView.findViewById(R.id.dialog_content);
        dialogCancelButton.setTypeface(UnitelApplication.typeface);
        dialogConfirmButton.setTypeface(UnitelApplication.typeface);
        dialogCloseButton.setTypeface(UnitelApplication.typeface);
        dialog.d.h = dialogView;
        dialog.d.i = 0;
        dialog.d.n = false;

        dialogCancelButton.setOnClickListener(this);
        dialogCloseButton.setOnClickListener(this);
        dialogConfirmButton.setOnClickListener(this);

        setContentView(R.layout.activity_change_account_auth);

        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.message_title);
        codeRetakeText = findViewById(R.id.text_code_retake);
        codeRetakeButton = findViewById(R.id.btn_code_retake);

        digit1Text = findViewById(R.id.num1Text);
        digit2Text = findViewById(R.id.num2Text);
        digit3Text = findViewById(R.id.num3Text);
        digit4Text = findViewById(R.id.num4Text);
        digit1Line = findViewById(R.id.num1Line);
        digit2Line = findViewById(R.id.num2Line);
        digit3Line = findViewById(R.id.num3Line);
        digit4Line = findViewById(R.id.num4Line);
        key0 = findViewById(R.id.num_0);
        key1 = findViewById(R.id.num_1);
        key2 = findViewById(R.id.num_2);
        key3 = findViewById(R.id.num_3);
        key4 = findViewById(R.id.num_4);
        key5 = findViewById(R.id.num_5);
        key6 = findViewById(R.id.num_6);
        key7 = findViewById(R.id.num_7);
        key8 = findViewById(R.id.num_8);
        key9 = findViewById(R.id.num_9);
        keyDelete = findViewById(R.id.num_del);

        if (phoneNumber != null) {
            String messageText = "[number] дугаарт мессежээр <br> ирсэн 4 оронтой кодыг оруулна уу.";

            // An otp that differs from phoneNumber selects the admin wording; if they are equal,
            // the plain template is kept. Either way the otp value replaces [number] in a bold,
            // colored span.
            if (otp != null) {
                if (!otp.equals(phoneNumber)) {
                    messageText = "[number] админ дугаарт мессежээр <br> ирсэн 4 оронтой кодыг оруулна уу.";
                }

                messageText = messageText
                        .replace("[number]", UiUtils.appendAndBuild(
                                UiUtils.builderOf("<b><font color='#78C81E'>"), otp, "</font></b>"))
                        .replace("\n", "<br>");
            } else {
                String phoneNumberSecured = phoneNumber;

                // A non-empty phoneNumber switches to the admin wording and gets masked. An empty
                // one leaves the plain template with an empty bold span.
                if (!AmountFormatter.isEmpty(phoneNumber)) {
                    messageText = "[number] админ дугаарт мессежээр <br> ирсэн 4 оронтой кодыг оруулна уу.";

                    // mask the middle digits of the number
                    if (phoneNumberSecured.length() > 4) {
                        // For example, "99112233" gives the substring "1122" (index 2 to
                        // length-2), which is replaced to show "99****33". replace swaps every
                        // occurrence of that substring, not just the middle one.
                        String secureReplacement = phoneNumberSecured.substring(2, phoneNumberSecured.length() - 2);
                        phoneNumberSecured = phoneNumberSecured.replace(secureReplacement, "****");
                    }
                }

                messageText = messageText
                        .replace("[number]", UiUtils.concat(
                                "<b><font color='#78C81E'>", phoneNumberSecured, "</font></b>"))
                        .replace("\n", "<br>");
            }

            // Html.fromHtml turns the <b>, <font> and <br> markup into styled text.
            titleText.setText(Html.fromHtml(messageText));
        }

        backButton.setOnClickListener(this);
        codeRetakeButton.setOnClickListener(this);

        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        keyDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_code_retake:
                if (phoneNumber != null) {
                    // Offline, a resend tap does nothing and shows no message.
                    if (UnitelApplication.hasNetwork(getApplicationContext())) {
                        Bundle bundle = new Bundle();
                        UnitelApplication.mFirebaseAnalytics.a("get_auth_sms_retake", bundle);
                        UnitelApplication.showProgressDialog(this);

                        // Stopping before starting destroys any running TimerService, so the start
                        // creates a new instance instead of delivering a second start to the old
                        // one.
                        stopService(new Intent(getApplicationContext(), TimerService.class));
                        startService(new Intent(getApplicationContext(), TimerService.class));

                        ApiClient.requestOtp(new OtpResendCallback(this), fromPhoneNumber, phoneNumber);
                    }
                } else {
                    finish();
                }
                break;

            // Only the close button is handled here; cancel and confirm reach the empty default
            // branch.
            case R.id.btn_dialog_close:
                dialog.dismiss();
                break;

            case R.id.num_del:
                handleKeyInput("", true);
                break;

            case R.id.num_0:
                handleKeyInput("0", false);
                break;
            case R.id.num_1:
                handleKeyInput("1", false);
                break;
            case R.id.num_2:
                handleKeyInput("2", false);
                break;
            case R.id.num_3:
                handleKeyInput("3", false);
                break;
            case R.id.num_4:
                handleKeyInput("4", false);
                break;
            case R.id.num_5:
                handleKeyInput("5", false);
                break;
            case R.id.num_6:
                handleKeyInput("6", false);
                break;
            case R.id.num_7:
                handleKeyInput("7", false);
                break;
            case R.id.num_8:
                handleKeyInput("8", false);
                break;
            case R.id.num_9:
                handleKeyInput("9", false);
                break;

            default:

        }
    }

    /**
     * A delete trims one character, and a digit appends one. For example, code "123" plus key "4"
     * becomes "1234", the display updates, and the length check lets the call fall through to
     * verifyOtp.
     */
    public final void handleKeyInput(String key, boolean isDelete) {
        if (isDelete) {
            if (code.length() > 0) {
                code = code.substring(0, code.length() - 1);

                updateCodeDisplay();
            }
        } else {
            // When code already has four digits, another digit key skips the append but still
            // reaches verifyOtp, which sends the same code again.
            if (code.length() < 4) {
                code = UiUtils.appendAndBuild(new StringBuilder(), code, key);

                updateCodeDisplay();

                if (code.length() != 4) {
                    return;
                }
            }

            verifyOtp();
        }
    }

    public final void verifyOtp() {
        UnitelApplication.showProgressDialog(this);

        // Both listeners below wrap this one callback, so it handles both the verification result
        // and network failures.
        ApiClient.ResponseCallback callback = new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;

                UnitelApplication.hideProgressDialog();

                // Stops the countdown service once the code is accepted, since no resend is needed
                // any more.
                stopService(new Intent(getApplicationContext(), TimerService.class));

                final String token = SessionUtil.getToken(getApplicationContext());

                UnitelApplication.showProgressDialog(ChangeAccountAuth.this);

                ApiClient.switchAccount(
                        new ChangeNumberCallback(ChangeAccountAuth.this, phoneNumber),
                        token, phoneNumber);

                // MainActivity starts right away, without waiting for the switchAccount result.
                // The two flags clear the existing task, so this screen and the ones beneath it
                // are removed.
                Intent mainIntent = new Intent(ChangeAccountAuth.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }

            @Override
            public void onError(ApiError apiError) {
                // All four slots are cleared here because updateCodeDisplay with an empty code
                // resets only the first slot.
                code = "";

                digit1Text.setText("");
                digit2Text.setText("");
                digit3Text.setText("");
                digit4Text.setText("");
                digit1Line.setBackgroundColor(getResources().getColor(R.color.border));
                digit2Line.setBackgroundColor(getResources().getColor(R.color.border));
                digit3Line.setBackgroundColor(getResources().getColor(R.color.border));
                digit4Line.setBackgroundColor(getResources().getColor(R.color.border));

                updateCodeDisplay();

                UnitelApplication.hideProgressDialog();

                dialogIcon.setImageResource(R.drawable.ic_error);
                dialogContentText.setText("Код буруу байна. Кодоо шалгаад дахин оролдоно уу.");
                // The action row is hidden and the message row is shown, so the dialog appears in
                // its message-only form with the error icon.
                dialogActionContainer.setVisibility(View.GONE);
                dialogMessageContainer.setVisibility(View.VISIBLE);
                dialog.show();
            }
        };

        OtpCheckResponseListener responseListener = new OtpCheckResponseListener(callback);
        OtpCheckErrorListener errorListener = new OtpCheckErrorListener(callback);

        try {
            JSONObject request = new JSONObject();
            // Body of the check: the target number as "to", the source number as "from", the
            // entered digits as "otp", and a fixed channel value.
            request.put("cmd", "otp-check");
            request.put("to", phoneNumber);
            request.put("from", fromPhoneNumber);
            request.put("otp", code);
            request.put("channel", "UNITEL_APP");
            ApiClient.postJson("https://www.service.example/api.php", request, responseListener, errorListener);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Cascades through the slots, filling each position the code covers and resetting only the
     * first slot past its end. For example, with length 2, slots 1 and 2 are filled and slot 3 is
     * cleared, but slot 4 is left as it was. This works for single-step edits, where only the last
     * filled slot ever changes.
     */
    public final void updateCodeDisplay() {
        if (code.length() > 0) {
            digit1Text.setText(code.substring(0, 1));

            digit1Line.setBackgroundColor(getResources().getColor(R.color.text_dk_blue));
            if (code.length() > 1) {
                digit2Text.setText(code.substring(1, 2));

                digit2Line.setBackgroundColor(getResources().getColor(R.color.text_dk_blue));
                if (code.length() > 2) {
                    digit3Text.setText(code.substring(2, 3));

                    digit3Line.setBackgroundColor(getResources().getColor(R.color.text_dk_blue));
                    if (code.length() > 3) {
                        digit4Text.setText(code.substring(3, 4));

                        digit4Line.setBackgroundColor(getResources().getColor(R.color.text_dk_blue));
                    } else {
                        digit4Text.setText("");

                        digit4Line.setBackgroundColor(getResources().getColor(R.color.border));
                    }
                } else {
                    digit3Text.setText("");

                    digit3Line.setBackgroundColor(getResources().getColor(R.color.border));
                }
            } else {
                digit2Text.setText("");

                digit2Line.setBackgroundColor(getResources().getColor(R.color.border));
            }
        } else {
            digit1Text.setText("");

            digit1Line.setBackgroundColor(getResources().getColor(R.color.border));
        }
    }

    /**
     * Receives countdown broadcasts on the action registered in onResume. The null checks skip
     * updates if the views have not been bound yet.
     */
    public BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (codeRetakeButton != null && codeRetakeText != null) {
                if (intent.getExtras() != null) {
                    // A positive countdown disables resend and shows the remaining value after the
                    // label. A zero, negative or missing value (the default is 0) re-enables the
                    // button.
                    if (intent.getLongExtra("countdown", 0) > 0) {
                        codeRetakeButton.setEnabled(false);
                        codeRetakeText.setText(getResources().getString(R.string.auth_code_retake) + " "
                                + String.valueOf(intent.getLongExtra("countdown", 0)));
                    } else {
                        codeRetakeButton.setEnabled(true);
                        codeRetakeText.setText(getResources().getString(R.string.auth_code_retake));
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Each step has its own try, so if the service stop throws, the receiver is still
        // unregistered and super.onDestroy still runs.
        try {
            stopService(new Intent(getApplicationContext(), TimerService.class));
        } catch (Exception e) {
            // do nothing
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the normal case here after onPause.
            unregisterReceiver(countdownReceiver);
        } catch (Exception e) {
            // do nothing
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Not wrapped in a try: this relies on onResume having registered the receiver first.
        unregisterReceiver(countdownReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceiver(countdownReceiver, new IntentFilter("com.tallador.activities.countdown_br"));

        // Covers a countdown that ended while the receiver was unregistered, when the last
        // broadcast could not reach this screen.
        if (UnitelApplication.timerHasFinished) {
            codeRetakeButton.setEnabled(true);
            codeRetakeText.setText(getResources().getString(R.string.auth_code_retake));
        }
    }

    @Override
    public void onStop() {
        try {
            // Usually already unregistered by onPause, so the resulting exception is caught and
            // ignored.
            unregisterReceiver(countdownReceiver);
        } catch (Exception e) {
            // do nothing
        }

        super.onStop();
    }
}
