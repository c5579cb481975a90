/*
 * Shows the details of one receipt, identified by a bill id passed in the launching intent.
 * onCreate builds a reusable message dialog and binds the screen views. If there is a network and
 * a logged-in session, loadDetails then sends a "get-vatlog-detail" request with the session token
 * and bill id. A successful reply is handed as an EbarimtDetail to fillDetails; an error fills and
 * shows the dialog. With no session the app restarts from its launch activity; with no network the
 * error view shows and the retry button polls every five seconds until reload can run.
 */
package com.tallador.activities.activity.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.common.ui.helpers.UiUtils;
import app.shared.core.screens.menu.DetailAmountClickListener;
import app.shared.core.screens.menu.DetailDateClickListener;
import app.shared.core.screens.menu.DetailLotteryClickListener;
import app.shared.core.screens.menu.DetailUiRunnable;
import app.shared.core.screens.menu.DialogDismissListener;
import app.shared.core.callbacks.Retryable;
import app.shared.core.models.EbarimtDetail;
import app.shared.core.network.ApiClient;
import app.shared.core.network.ApiError;
import app.shared.core.network.DetailErrorListener;
import app.shared.core.network.DetailResponseListener;
import app.shared.core.utils.AmountFormatter;
import app.shared.core.utils.SessionUtil;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the screen and dialog buttons, and as the Retryable the retry
 * loop calls once the network returns.
 */
public class PaymentEbarimtActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
    /**
     * The retry button is on the screen, while cancel, close and confirm are found inside the
     * dialog layout.
     */
    public Button retryButton, cancelButton, closeButton, confirmButton;
    public FrameLayout backButton, loaderContainer;
    public View internetErrorView;

    public AlertDialog dialog;
    public LinearLayout messageContainer;
    public LinearLayout dialogActionContainer;
    public ImageView dialogIcon;
    public Text dialogContentText;

    /**
     * Set to this activity in onCreate; the retry runnable calls reload through it, so it must be
     * set before any retry can fire.
     */
    public Retryable reloader;
    /**
     * Kept in fields so a pending retry can be cancelled on a new retry press or in onDestroy.
     */
    public Handler mHandler;
    public Runnable retryRunnable;

    public ImageView qrCode;
    public LinearLayout amountContainer;
    public LinearLayout dateContainer;
    public LinearLayout typeContainer;
    public LinearLayout lotteryContainer;
    public LinearLayout qrContainer;
    public Text amountText;
    public Text dateText;
    public Text typeText;
    public Text lotteryText;
    public Text numberText;
    public Text lotteryNumberText;
    public Text uniqueNumberText;
    public Text ebarimtDateText;
    public Text transChannelText;
    public Text transNumberText;
    public Text transTypeText;
    public Text upointAmountText;
    public Text transAmountText;

    /**
     * Stays null unless the intent carries the bill id extra; it is sent to the server unchanged.
     */
    public String billId = null;
    /**
     * Intent extra keys that launching screens must use; only billIdExtra is read into a field.
     */
    public static String ebarimtTypeExtra="TAG_EBARIMT_TYPE";
    public static String registerTypeExtra="TAG_EBARIMT_REGISTER_TYPE";
    public static String vatItemExtra="TAG_VAT_ITEM";
    public static String billIdExtra="TAG_BILL_ID";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so the retry runnable can always reach reload on this instance.
        reloader=this;

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "PaymentEbarimtActivity",null);
        if(getIntent() != null ) {
            getIntent().getStringExtra(ebarimtTypeExtra);
            getIntent().getStringExtra(registerTypeExtra);
            billId = getIntent().getStringExtra(billIdExtra);
        }else {
            finish();
        }
        // The dialog is created once here and reused; loadDetails sets its icon, text and visible
        // sections before each show.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.dialog);
        dialog = builder.create();
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon=(ImageView) dialogView.findViewById(R.id.dialog_icon);

        messageContainer = (LinearLayout)dialogView.findViewById(R.id.dialog_message_container);
        dialogActionContainer = (LinearLayout)dialogView.findViewById(R.id.dialog_action_container);

        cancelButton = (Button) dialogView.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) dialogView.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContentText = (Text) dialogView.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);
        // The dialog view must be attached before the dialog is shown in loadDetails.
        dialog.setView(dialogView);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The activity layout is set only now, so the findViewById calls below look up views in
        // the activity layout rather than the dialog layout inflated above.
        setContentView(R.layout.activity_ebarimt);

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        ebarimtDateText = (Text) findViewById(R.id.ebarimt_date);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);
        LinearLayout numberContainer = (LinearLayout) findViewById(R.id.registered_number_container);
        amountContainer = (LinearLayout) findViewById(R.id.registered_amount_container);
        LinearLayout registeredLotteryContainer = (LinearLayout) findViewById(R.id.registered_lottery_container);
        dateContainer = (LinearLayout) findViewById(R.id.registered_date_container);
        typeContainer = (LinearLayout) findViewById(R.id.registered_type_container);
        lotteryContainer = (LinearLayout) findViewById(R.id.registered_ebarimt_lottery_container);
        LinearLayout uniqueNumberContainer = (LinearLayout) findViewById(R.id.registered_ebarimt_unique_container);
        qrContainer = (LinearLayout) findViewById(R.id.registered_ebarimt_qr_container);

        transChannelText = (Text) findViewById(R.id.trans_channel);
        transNumberText = (Text) findViewById(R.id.trans_number);
        transTypeText = (Text) findViewById(R.id.trans_type);
        upointAmountText = (Text) findViewById(R.id.trans_upoint_amount);
        transAmountText = (Text) findViewById(R.id.trans_amount);

        typeText = (Text) findViewById(R.id.registered_type);
        lotteryText = (Text) findViewById(R.id.registered_lottery);
        amountText = (Text) findViewById(R.id.registered_amount);
        dateText = (Text) findViewById(R.id.registered_date);
        numberText = (Text) findViewById(R.id.registered_number);
        lotteryNumberText = (Text) findViewById(R.id.registered_lottery_number);
        uniqueNumberText = (Text) findViewById(R.id.registered_unique_number);
        qrCode = (ImageView) findViewById(R.id.qr_code);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Network is checked before the session, so an offline user sees the error view even when
        // logged out.
        if (UnitelApplication.hasNetwork(this)) {
            internetErrorView.setVisibility(View.GONE);
            if (SessionUtil.isLoggedIn(this)){
                String token = SessionUtil.getToken(this);
                loadDetails(token, billId);
            }else{
                // Without a session the app is relaunched from its launch activity in a new task,
                // clearing the current one.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }else{
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the text to the system clipboard as plain text and confirms with a toast. The same
     * string serves as the clip label and the toast message; context supplies the clipboard
     * service and activity is used for the toast.
     */
    public static void copyToClipboard(PaymentEbarimtActivity activity, Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Текст хуулагдлаа", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity,"Текст хуулагдлаа", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies an EbarimtDetail into the activity's views; it is called from onSuccess on the
     * response. Plain text fields are set only when non-null, so a missing field keeps whatever
     * the layout shows. The amount, date, type, lottery and QR rows are hidden when their data is
     * absent. The phone number always comes from the session, not from the detail.
     */
    public static void fillDetails(PaymentEbarimtActivity activity, EbarimtDetail detail){
        activity.numberText.setText(SessionUtil.getPhoneNumber(activity.getApplicationContext()));
        if (detail.date != null){
            activity.ebarimtDateText.setText(detail.date);
        }
        if (detail.channel != null){
            activity.transChannelText.setText(detail.channel);
        }
        if (detail.upointAmount != null){ // upoint amount
            activity.upointAmountText.setText(detail.upointAmount);
        }
        if (detail.transType != null){ //trans type
            activity.transTypeText.setText(detail.transType);
        }
        if (detail.transNumber != null){ //trans id
            activity.transNumberText.setText(detail.transNumber);
        }
        if (detail.amount != null){ //trans amount
            activity.transAmountText.setText(detail.transAmount);
        }

        if (detail.uniqueNumber != null){
            activity.uniqueNumberText.setText(detail.uniqueNumber);
            // Tapping the unique number runs a listener built from the activity and this detail.
            activity.uniqueNumberText.setOnClickListener(new DetailDateClickListener(activity, detail));
        }

        // Both null and empty amounts hide the whole amount row instead of showing a blank value.
        if (detail.amount != null && !detail.amount.equals("")) {
            // The raw amount string is formatted by AmountFormatter before display, and tapping it
            // runs a listener built from the activity and this detail.
            activity.amountText.setText(AmountFormatter.format(detail.amount, false));
            activity.amountText.setOnClickListener(new DetailAmountClickListener(activity, detail));
        } else {
            activity.amountContainer.setVisibility(View.GONE);
        }

        if (detail.date !=null && !detail.date.equals("")) {
            // Keeps only the first ten characters of the date and turns each hyphen into a dot.
            activity.dateText.setText(detail.date.substring(0, 10).replaceAll("-", "."));
        } else {
            activity.dateContainer.setVisibility(View.GONE);
        }

        // Only the values "1" and "3" set a label; any other non-null value leaves the type row
        // visible with its layout text.
        if (detail.registerType !=null){
            if (detail.registerType.equals("1")) { // citizen
                activity.typeText.setText(activity.getResources().getString(R.string.citizen));
            }else if (detail.registerType.equals("3")) { // organization
                activity.typeText.setText(activity.getResources().getString(R.string.organization));
            }
        }else{
            activity.typeContainer.setVisibility(View.GONE);
        }

        // Set unconditionally, so a null lottery value is passed straight to setText.
        activity.lotteryText.setText(detail.lottery);

        if (detail.lotteryNumber != null) {
            // The row is set visible explicitly as well as hidden in the else branch, so its state
            // never depends on the layout default.
            activity.lotteryContainer.setVisibility(View.VISIBLE);
            activity.lotteryNumberText.setText(detail.lotteryNumber);
            activity.lotteryNumberText.setOnClickListener(new DetailLotteryClickListener(activity, detail));
        } else {
            activity.lotteryContainer.setVisibility(View.GONE);
        }

        if (detail.qrData != null){
            activity.qrContainer.setVisibility(View.VISIBLE);
            // Drawing the QR is left to DetailUiRunnable; runOnUiThread runs it at once when
            // called on the main thread and otherwise posts it there.
            activity.runOnUiThread(new DetailUiRunnable(activity, detail));
        }else {
            activity.qrContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a still-pending retry so the runnable does not touch views or reload after the
        // activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void reload() {
        internetErrorView.setVisibility(View.GONE);
        if (SessionUtil.isLoggedIn(this)){
            String token = SessionUtil.getToken(this);
            loadDetails(token, billId);
        }else{
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Screen buttons and dialog buttons share this one dispatcher, keyed by view id.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                // Shows the loader and checks the network every 5 seconds until it is back
                if (mHandler != null) {
                    // Cancels any earlier pending check so repeated presses do not start parallel
                    // polling loops.
                    mHandler.removeCallbacks(retryRunnable);
                }
                mHandler = UiUtils.showAndGetHandler(loaderContainer, View.VISIBLE);
                mHandler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loader is hidden on every check, so while still offline it
                        // disappears after the first five seconds even though polling goes on.
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(PaymentEbarimtActivity.this)) {
                            reloader.reload();
                        }else{
                            // Re-posts this same runnable, which stays in retryRunnable, so
                            // onDestroy can still cancel the loop.
                            mHandler.postDelayed(this, 5000L);
                        }
                    }
                }, 5000L);
                break;
            // Cancel and confirm only dismiss the dialog; neither triggers any other action.
            case R.id.btn_dialog_cancel:
                if(dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_confirm:
                if(dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_close:
                // isLogout is set by loadDetails on error code "001". It is cleared before logging
                // out, so only the first close press after such an error restarts the app.
                if (UnitelApplication.isLogout){
                    UnitelApplication.isLogout=false;
                    SessionUtil.logout(this);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Shows the progress dialog and posts the detail request. Both callbacks hide the progress
     * dialog. onSuccess hands a non-null EbarimtDetail to fillDetails, and onError reuses the
     * dialog built in onCreate to show the server message.
     */
    public final void loadDetails(String token, String billId) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onError(ApiError error) {
                UnitelApplication.hideProgressDialog();
                // equals is called on error.code, so the code must be non-null. Code "001" marks
                // the dialog for logout when it is closed, while every other code only shows the
                // message.
                if (error.code.equals("001")) {
                    UnitelApplication.isLogout=true;
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                    dialogContentText.setText(error.getMessage());
                    // The dismiss listener is attached only in this branch and receives the
                    // callback object, not the activity.
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                }else {
                    dialogContentText.setText(error.getMessage());
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                }
                dialog.show();
            }

            @Override
            public void onSuccess(Object response) {
                // The response listener must deliver an EbarimtDetail here, since the cast is
                // unchecked until it runs.
                EbarimtDetail detail = (EbarimtDetail) response;
                UnitelApplication.hideProgressDialog();
                if (detail != null) {
                    fillDetails(PaymentEbarimtActivity.this,detail);
                }
            }
        };

        // The listeners wrap the single callback, so network success and failure both end in the
        // methods above.
        DetailResponseListener listener = new DetailResponseListener(callback);
        DetailErrorListener errorListener = new DetailErrorListener(callback);

        try {
            // The request body carries the command name, the session token and the bill id from
            // the intent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "get-vatlog-detail");
            jsonObject.put("token", token);
            jsonObject.put("billId", billId);
            ApiClient.sendRequest("https://api.example/mobileapi.php", jsonObject, listener, errorListener);
        } catch (Exception ex) {
        }
    }
}
