/*
 * Lets the user turn on call forwarding for one condition (busy, off, no answer or all calls) to
 * an 8-character number, or cancel forwarding when the stored settings show it is already on.
 * onCreate builds one reusable dialog, reads the stored service settings to pre-check the boxes
 * and choose between set mode and cancel mode, and routes every click to onClick. The forwarding
 * button only fills and shows the dialog; the dialog's confirm button sends the callforward
 * request, and its result goes to TransferCallback. onCheckedChanged lets the user pick one
 * condition at a time, and the retry button polls connectivity every 5 seconds until the offline
 * banner can be hidden.
 */
package com.tallador.activities.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

import c.b.k.m;
import c.b.k.n;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import d.a.c.g_2;
import d.a.c.s;
import app.core.common.callback.menu.TransferCallback;
import app.core.common.listener.Retryable;
import app.core.common.model.ServiceSettings;
import app.core.common.network.ApiClient;
import app.core.common.network.ErrorResponseListener;
import app.core.common.network.JsonPostRequest;
import app.core.common.network.SuccessResponseListener;
import app.core.common.util.MerchantInfoParser;
import app.core.common.util.SessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view it wires, as the checked-change listener for the four
 * condition boxes, and as the Retryable the retry poll calls back.
 */
public class CallTransferActivity extends n implements View.OnClickListener, Retryable, CompoundButton.OnCheckedChangeListener {
    public Text textBusy;
    public Text textOff;
    public Text textNoAnswer;
    public Text textAll;
    public Button transferButton;
    public EditText phoneNumberInput;

    public View internetErrorView;
    public Button retryButton;
    public FrameLayout loaderContainer;
    /**
     * Set to this activity in onCreate; the retry runnable calls hideInternetError through it.
     */
    public Retryable refreshListener;
    /**
     * Kept with retryRunnable so a pending connectivity poll can be removed on a new retry tap and
     * in onDestroy.
     */
    public Handler handler;
    public Runnable retryRunnable;

    /**
     * True when the stored settings have any forwarding condition on; it switches the screen into
     * cancel mode and makes the confirm request send value "0" instead of "1".
     */
    public boolean transferActive;
    /**
     * Blocks the exclusive-selection logic in onCheckedChanged; it is cleared once the listeners
     * are attached and again at the end of each callback.
     */
    public boolean initializing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListener = this;
        // Records this screen's name with Firebase Analytics; no extra class name is passed.
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this,
                "CallTransferActivity",
                null);
        // One dialog serves every message on this screen; its icon, text and visible container are
        // swapped before each show.
        dialog = new m.a_2(this, R.style.dialog).a();

        // Inflated without a parent because the view goes into the dialog, not into the activity
        // layout.
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_view, null);

        dialogIcon = (ImageView) view.findViewById(R.id.dialog_icon);
        messageContainer = (LinearLayout) view.findViewById(R.id.dialog_message_container);
        actionContainer = (LinearLayout) view.findViewById(R.id.dialog_action_container);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) view.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) view.findViewById(R.id.btn_dialog_confirm);

        dialogContent = (Text) view.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        AlertController alertController = dialog.d;
        alertController.h = view;
        alertController.i = 0;
        alertController.n = false;

        // The dialog's buttons go through the same onClick as the screen's views and are told
        // apart by id.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(R.layout.activity_call_transfer);

        backButton = (FrameLayout) findViewById(R.id.btn_back);

        rowBusy = (FrameLayout) findViewById(R.id.btn_row_busy);
        rowOff = (FrameLayout) findViewById(R.id.btn_row_off);
        rowNoAnswer = (FrameLayout) findViewById(R.id.btn_row_no_answer);
        rowAll = (FrameLayout) findViewById(R.id.btn_row_all);

        checkBusy = (CheckBox) findViewById(R.id.cb_transfer_busy);
        checkOff = (CheckBox) findViewById(R.id.cb_transfer_off);
        checkNoAnswer = (CheckBox) findViewById(R.id.cb_transfer_no_answer);
        checkAll = (CheckBox) findViewById(R.id.cb_transfer_all);

        textBusy = (Text) findViewById(R.id.text_transfer_busy);
        textOff = (Text) findViewById(R.id.text_transfer_off);
        textNoAnswer = (Text) findViewById(R.id.text_transfer_no_answer);
        textAll = (Text) findViewById(R.id.text_transfer_all);

        transferButton = (Button) findViewById(R.id.btn_transfer);
        phoneNumberInput = (EditText) findViewById(R.id.number);

        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // Without stored service info this block is skipped, so the boxes keep their layout state
        // and get no checked-change listener.
        if (SessionUtil.getServiceInfo(this) != null) {
            MerchantInfoParser merchantInfoParser = new MerchantInfoParser();

            ServiceSettings serviceSettings;
            try {
                // A JSONException here closes the screen through the catch below.
                serviceSettings = merchantInfoParser.parse(new JSONObject(SessionUtil.getServiceInfo(this)));
                // These calls run before the listeners are attached further down, so they do not
                // trigger onCheckedChanged.
                checkBusy.setChecked(serviceSettings.callForward.busy);
                checkOff.setChecked(serviceSettings.callForward.off);
                checkNoAnswer.setChecked(serviceSettings.callForward.noAnswer);
                checkAll.setChecked(serviceSettings.callForward.all);

                // Any one flag is enough. For example, busy=false and off=true gives
                // transferActive = true.
                if (serviceSettings.callForward.busy
                        || serviceSettings.callForward.off
                        || serviceSettings.callForward.noAnswer
                        || serviceSettings.callForward.all)
                    transferActive = true;

                // Cancel mode locks every input, so the cancel request carries the stored
                // selection rather than user edits.
                if (transferActive) {
                    checkBusy.setEnabled(false);
                    checkOff.setEnabled(false);
                    checkNoAnswer.setEnabled(false);
                    checkAll.setEnabled(false);
                    phoneNumberInput.setEnabled(false);
                    transferButton.setText(getResources()
                            .getString(R.string.transfer_cancel));
                } else {
                    checkBusy.setEnabled(true);
                    checkOff.setEnabled(true);
                    checkNoAnswer.setEnabled(true);
                    checkAll.setEnabled(true);
                    phoneNumberInput.setEnabled(true);
                    transferButton.setText(getResources()
                            .getString(R.string.transfer));
                }

                checkBusy.setOnCheckedChangeListener(this);
                checkOff.setOnCheckedChangeListener(this);
                checkNoAnswer.setOnCheckedChangeListener(this);
                checkAll.setOnCheckedChangeListener(this);

                // From here on, user checks run the exclusive-selection logic.
                initializing = false;
            } catch (JSONException e) {
                // Stored info that is not valid JSON ends the activity instead of showing an empty
                // form.
                finish();
            }
        }

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        rowBusy.setOnClickListener(this);
        rowOff.setOnClickListener(this);
        rowNoAnswer.setOnClickListener(this);
        rowAll.setOnClickListener(this);

        transferButton.setTypeface(UnitelApplication.typefaceBold);
        transferButton.setOnClickListener(this);

        phoneNumberInput.setTypeface(UnitelApplication.typeface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending connectivity poll so it cannot touch this screen's views after it is
        // destroyed.
        if (handler != null)
            handler.removeCallbacks(retryRunnable);
    }

    @Override
    public void hideInternetError() {
        // Called by the retry runnable once the network is back.
        internetErrorView.setVisibility(View.GONE);
    }

    /**
     * Recolors the toggled box's label (primary color when checked, description color otherwise).
     * When the user checks a box, it disables that box and unchecks and enables the other three.
     * Each of those unchecks calls back here with isChecked false, which only recolors. Because
     * the chosen box is disabled, and row taps in onClick toggle only enabled boxes, a choice can
     * be changed only by checking another box. Example: busy is chosen and the user taps the "all"
     * row; all becomes checked and disabled, and busy is unchecked and enabled again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.cb_transfer_busy) {
            textBusy.setTextColor((isChecked)
                    ? getResources().getColor(R.color.colorPrimary)
                    : getResources().getColor(R.color.text_description));

            // Unchecking never changes enabled states; only a user check outside initialization
            // does.
            if (isChecked && !initializing) {
                checkAll.setEnabled(true);
                checkNoAnswer.setEnabled(true);
                checkOff.setEnabled(true);
                checkBusy.setEnabled(false);

                checkAll.setChecked(false);
                checkOff.setChecked(false);
                checkNoAnswer.setChecked(false);

                checkBusy.setEnabled(false);
            }
        } else if (id == R.id.cb_transfer_off) {
            textOff.setTextColor((isChecked)
                    ? getResources().getColor(R.color.colorPrimary)
                    : getResources().getColor(R.color.text_description));

            if (isChecked && !initializing) {
                checkAll.setEnabled(true);
                checkNoAnswer.setEnabled(true);
                checkOff.setEnabled(false);
                checkBusy.setEnabled(true);

                checkBusy.setChecked(false);
                checkAll.setChecked(false);
                checkNoAnswer.setChecked(false);
            }
        } else if (id == R.id.cb_transfer_no_answer) {
            textNoAnswer.setTextColor((isChecked)
                    ? getResources().getColor(R.color.colorPrimary)
                    : getResources().getColor(R.color.text_description));

            if (isChecked && !initializing) {
                checkAll.setEnabled(true);
                checkNoAnswer.setEnabled(false);
                checkOff.setEnabled(true);
                checkBusy.setEnabled(true);

                checkBusy.setChecked(false);
                checkOff.setChecked(false);
                checkAll.setChecked(false);
            }
        } else if (id == R.id.cb_transfer_all) {
            textAll.setTextColor((isChecked)
                    ? getResources().getColor(R.color.colorPrimary)
                    : getResources().getColor(R.color.text_description));

            if (isChecked && !initializing) {
                checkAll.setEnabled(false);
                checkNoAnswer.setEnabled(true);
                checkOff.setEnabled(true);
                checkBusy.setEnabled(true);

                checkBusy.setChecked(false);
                checkOff.setChecked(false);
                checkNoAnswer.setChecked(false);
            }
        }

        // Cleared after every callback, so only the first call can ever be skipped.
        initializing = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_transfer:
                // Closes the keyboard first so it does not cover the dialog.
                UnitelApplication.hideKeyboard(this);

                // Only set mode validates input; cancel mode goes straight to the cancel prompt.
                if (!transferActive) {
                    // The trimmed text must be exactly 8 characters, and only length is checked.
                    // For example, " 88112233 " passes, while "8811223" (7) shows the error.
                    if (phoneNumberInput.getText().toString().trim().length() != 8) {
                        dialogIcon.setImageResource(R.drawable.ic_error);
                        dialogContent.setText("Дугаар буруу байна");

                        // Error layout: the action container is hidden and the message container
                        // is shown.
                        actionContainer.setVisibility(View.GONE);
                        messageContainer.setVisibility(View.VISIBLE);
                    } else if (!checkBusy.isChecked() && !checkOff.isChecked()
                            && !checkNoAnswer.isChecked() && !checkAll.isChecked()) {
                        // Reached with a valid number but no condition checked.
                        dialogIcon.setImageResource(R.drawable.ic_error);
                        dialogContent.setText("Шилжүүлэх төрөл сонгоно уу");

                        actionContainer.setVisibility(View.GONE);
                        messageContainer.setVisibility(View.VISIBLE);
                    } else {
                        // Confirm layout for set mode; the trimmed number is shown in bold colored
                        // text through Html.fromHtml.
                        dialogIcon.setImageResource(R.drawable.ic_warning);
                        dialogContent
                                .setText(Html.fromHtml(new StringBuilder()
                                        .append("<b><font color='#78C81E'>")
                                        .append(phoneNumberInput.getText().toString().trim())
                                        .append("</font></b> дугаарт дуудлага шилжүүлэх үү?")
                                        .toString()));

                        actionContainer.setVisibility(View.VISIBLE);
                        messageContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Cancel mode asks for confirmation with no checks on the number or the boxes.
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogContent.setText("Дуудлага шилжүүлэх үйлчилгээг цуцлах уу?");

                    actionContainer.setVisibility(View.VISIBLE);
                    messageContainer.setVisibility(View.GONE);
                }
                // Shown in each of the three cases; only the icon, the text and which container is
                // visible differ.
                dialog.show();
                break;
            case R.id.btn_row_busy:
                // Row taps toggle a box only while it is enabled, so in cancel mode, and on the
                // currently chosen box, a tap does nothing.
                if (checkBusy.isEnabled())
                    checkBusy.setChecked(!checkBusy.isChecked());
                break;
            case R.id.btn_row_off:
                if (checkOff.isEnabled())
                    checkOff.setChecked(!checkOff.isChecked());
                break;
            case R.id.btn_row_no_answer:
                if (checkNoAnswer.isEnabled())
                    checkNoAnswer.setChecked(!checkNoAnswer.isChecked());
                break;
            case R.id.btn_row_all:
                if (checkAll.isEnabled())
                    checkAll.setChecked(!checkAll.isChecked());
                break;
            case R.id.btn_dialog_cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
            // The dialog is dismissed first, so the offline banner or the progress dialog shows on
            // the bare screen.
            case R.id.btn_dialog_confirm:
                if (dialog != null) {
                    dialog.dismiss();
                }

                UnitelApplication.hideKeyboard(this);
                // When offline, nothing is sent and the banner with its retry button appears.
                if (UnitelApplication.hasNetwork(this)) {
                    if (SessionUtil.isLoggedIn(this)) {
                        String session = SessionUtil.getToken(this);
                        String prodno = SessionUtil.getProductNumber(this);
                        String number = phoneNumberInput.getText().toString().trim();
                        // "0" asks to cancel forwarding and "1" asks to set it. The same value is
                        // handed to TransferCallback.
                        String value = (transferActive) ? "0" : "1";
                        // The first checked box wins in the order all, busy, noanswer, off. For
                        // example, cancel mode with stored busy and off both on sends "busy"; with
                        // none checked the type is empty.
                        String type = (checkAll.isChecked())
                                ? "all"
                                : (checkBusy.isChecked())
                                ? "busy"
                                : (checkNoAnswer.isChecked())
                                ? "noanswer"
                                : (checkOff.isChecked())
                                ? "off"
                                : "";

                        // The progress dialog appears before the request is built or queued.
                        UnitelApplication.showProgressDialog(this);
                        // One callback object backs both the success and error listeners.
                        TransferCallback callback = new TransferCallback(this, value);
                        SuccessResponseListener successListener = new SuccessResponseListener(callback);
                        ErrorResponseListener errorListener = new ErrorResponseListener(callback);

                        JSONObject params = new JSONObject();
                        try {
                            params.put("cmd", "callforward");
                            params.put("prodno", prodno);
                            params.put("token", session);
                            params.put("value", value);
                            params.put("type", type);
                            params.put("phone", number);

                            // The params JSON text, prefixed with "00", goes through
                            // ApiClient.encode to form the request body.
                            s request = new JsonPostRequest(
                                    1,
                                    "https://www.carrier.example/selfcareapi.php",
                                    ApiClient.encode("00" + params.toString()),
                                    successListener,
                                    errorListener
                            );

                            request.j = false;
                            request.n = new g_2(
                                    10000,
                                    1,
                                    1.0F
                            );

                            ApiClient.requestQueue.a(request);
                        } catch (Exception e) { }
                    } else if (SessionUtil.logout(this)) {
                        // Relaunch the app from its entry point
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage(
                                        getPackageName()
                                );
                        // Reached only when logged out and logout returned true. setFlags replaces
                        // the flag just added, so the launch intent carries CLEAR_TASK and
                        // NEW_TASK and starts the app's entry activity in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else
                    internetErrorView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_dialog_close:
                // isLogout is a flag on the application class. When it is set, closing the dialog
                // logs out and relaunches the app instead of dismissing. The flag is reset first
                // so this happens once.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

                    SessionUtil.logout(this);
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(
                                    getPackageName()
                            );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.btn_retry:

                // The loader stays visible until the first poll fires.
                loaderContainer.setVisibility(View.VISIBLE);
                // Cancels an earlier poll so repeated taps do not stack several pollers.
                if (handler != null)
                    handler.removeCallbacks(retryRunnable);
                handler = new Handler();

                // Check the network every 5 seconds until it is back
                handler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loader is hidden on the first tick; later re-polls run without it.
                        loaderContainer.setVisibility(View.GONE);
                        // The network is checked again every 5000 ms until it returns; the banner
                        // is then hidden through refreshListener.
                        if (UnitelApplication.hasNetwork(CallTransferActivity.this))
                            refreshListener.hideInternetError();
                        else
                            handler.postDelayed(this, 5000);
                    }
                }, 5000);
                break;
        }
    }

    public FrameLayout backButton;

    /**
     * Each row container toggles its matching checkbox in onClick.
     */
    public FrameLayout rowBusy, rowOff, rowNoAnswer, rowAll;
    public CheckBox checkBusy, checkOff, checkNoAnswer, checkAll;

    /**
     * Created once in onCreate and reused for every message; onClick checks it for null before
     * dismissing.
     */
    public m dialog;

    /**
     * Showing messageContainer and hiding actionContainer gives the error layout; the reverse
     * gives the confirm layout.
     */
    public LinearLayout messageContainer;
    public LinearLayout actionContainer;
    public Button confirmButton;
    public Button cancelButton;
    public Button closeButton;
    public Text dialogContent;
    public ImageView dialogIcon;
}
