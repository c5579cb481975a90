/*
 * Shows the outcome of a payment and lets a pending one be checked again. onCreate reads the
 * session token and the intent extras. A data URI carrying a src parameter overrides them as a
 * success, with trid as the transaction number, and a matching deep-link type opens the deeplink
 * in another app. After setContentView, showResult binds the views and draws either the success or
 * the pending state. In the pending state the done button calls confirmPayment, which asks
 * ApiClient.checkTransaction through PaymentCheckHandler; the back button, and a back press after
 * success, return to MainActivity on a cleared task.
 */
package com.tallador.activities.activity.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.MainActivity;
import com.tallador.activities.widget.text.Text;

import app.common.base.callback.Retryable;
import app.common.base.network.ApiClient;
import app.common.base.ui.payment.PaymentCheckHandler;
import app.common.base.util.SessionUtil;

public class PaymentResultActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
    public static String successKey = "TAG_PAYMENT_IS_SUCCESS";
    public static String transactionNumberKey = "TAG_PAYMENT_TRANSANCTION_NUMBER";
    public static String failMessageKey = "TAG_PAYMENT_FAIL_MESSAGE";

    public FrameLayout backButton;

    public ImageView statusIcon;
    public Text statusTitle, statusDescription;
    public Button doneButton;

    /**
     * token comes from SessionUtil; the other values come from the launching intent and are null
     * when their extras are absent.
     */
    public String token, transactionNumber, deeplink, paymentNumber, deeplinkType;
    public boolean isSuccess;

    @Override
    public void onBackPressed() {
        // After success, back starts MainActivity with NEW_TASK and CLEAR_TASK, dropping the whole
        // payment stack, then finishes.
        if (isSuccess) {
            Intent intent = new Intent(PaymentResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            f.a();
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = SessionUtil.getToken(this);

        if (getIntent() != null) {
            // Defaults to false, so a launch without the extra shows the pending state.
            isSuccess = getIntent().getBooleanExtra(successKey, false);
            transactionNumber = getIntent().getStringExtra(transactionNumberKey);
            String failMessage = getIntent().getStringExtra(failMessageKey);
            String prepayInfo = getIntent().getStringExtra("TAG_PRE_PAYMENT_INFO");

            // A data URI with a src query parameter always counts as success; a missing trid
            // leaves transactionNumber null.
            if (getIntent().getData() != null && getIntent().getData().getQueryParameter("src") != null) {
                String params = getIntent().getData().getQueryParameter("src");
                isSuccess = true;
                transactionNumber = getIntent().getData().getQueryParameter("trid");
            }

            deeplink = getIntent().getStringExtra("TAG_DEEPLINK");
            paymentNumber = getIntent().getStringExtra("TAG_PAYMENT_NUMBER");
            deeplinkType = getIntent().getStringExtra("TAG_DEEPLINK_TYPE");

            // Putting the constant first in equals means a null deeplinkType simply skips this
            // branch.
            if ("toki".equals(deeplinkType)) {
                // Open Toki Mini app
                try {
                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK starts the other app in its own task; if no activity
                            // handles the URI, the catch shows application_not_found and this
                            // screen carries on.
                            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            deepLinkIntent.setData(Uri.parse(deeplink));
                            startActivity(deepLinkIntent);
                } catch (ActivityNotFoundException ex) {
                    // Handle case where Toki is not installed
                    Toast.makeText(PaymentResultActivity.this, getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The layout must be set before showResult, which looks up its views.
        setContentView(R.layout.activity_payment_result);

        showResult(isSuccess);
    }

    /**
     * Shows progress and asks the server about refId, also passing the stored session ref id;
     * PaymentCheckHandler gets this activity to handle the reply. The only caller is the done
     * button, which passes transactionNumber.
     */
    public final void confirmPayment(String token, String refId) {
        UnitelApplication.showProgressDialog(this);

        PaymentCheckHandler listener = new PaymentCheckHandler(this);

        ApiClient.checkTransaction(listener, token, refId, SessionUtil.getRefId(getApplicationContext()));
    }

    public void showResult(boolean isSuccess) {
        backButton = findViewById(R.id.btn_back);
        statusIcon = findViewById(R.id.status_icon);
        statusTitle = findViewById(R.id.status_title);
        statusDescription = findViewById(R.id.status_description);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setTypeface(UnitelApplication.typefaceBold);

        // On success the done button is hidden and disabled, so confirmPayment can be triggered
        // only from the pending state.
        if (isSuccess) {
            statusIcon.setImageResource(R.drawable.ic_checked_green);
            statusTitle.setText(getResources().getString(R.string.success));
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setEnabled(false);
            statusDescription.setText(Html.fromHtml("НӨАТ-ийн баримтаа eBarimt түүх<br>хэсгээс харна уу."));
        } else {
            statusIcon.setImageResource(R.drawable.ic_warning);
            // The pending state leaves the done button visible and enabled for a re-check.
            statusDescription.setText(Html.fromHtml("Гүйлгээ хүлээгдэж байна.<br>Түр хүлээгээд дахин шалгана уу."));
        }

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                confirmPayment(token, transactionNumber);
                break;

            case R.id.btn_back:
                // NEW_TASK with CLEAR_TASK clears the existing task, so this activity is removed
                // even without finish().
                Intent intent = new Intent(PaymentResultActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
