/*
 * Shows the voice and data roaming switches, asks the user to confirm each change in a reusable
 * dialog, and sends confirmed changes to the API. On each resume, a logged-in, online screen
 * requests the current status, and loadRoamingStatus sets both toggles from the settings stored in
 * the session. A toggle change goes to onCheckedChanged, which records pendingService and
 * pendingChecked and may show the dialog. Confirm then calls submitChange, while cancel or any
 * other dismissal calls cancelChange to flip the toggle back. Shared flags (toggleListening,
 * skipDialogOnChange, revertPending and the two confirm-pending flags) decide whether a change
 * asks for confirmation.
 */
package com.tallador.activities.activity.menu;

import android.annotation.SuppressLint;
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
import com.tallador.activities.widget.text.Text;
import com.tallador.activities.widget.toggle.ToggleButton;

import mobile.selfcare.core.activity.menu.RoamingChangeCallback;
import mobile.selfcare.core.activity.menu.RoamingStatusCallback;
import mobile.selfcare.core.api.ApiClient;
import mobile.selfcare.core.listener.Retryable;
import mobile.selfcare.core.model.CallSettings;
import mobile.selfcare.core.model.ServiceSettings;
import mobile.selfcare.core.util.MerchantInfoParser;
import mobile.selfcare.core.util.SessionUtil;
import mobile.shared.ui.helpers.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RoumingActivity extends AppCompatActivity implements View.OnClickListener, ToggleButton.OnToggleCheckedListener, Retryable{

    /**
     * While true, a toggle event skips the confirmation step. Every onCheckedChanged call resets
     * it to false at its end, so it covers one event at most.
     */
    public boolean ignoreChange = false;
    /**
     * Starts true, so early changes still record the pending change and attach the dismiss
     * listener but do not show the dialog. It becomes false through loadRoamingStatus or the
     * end-of-event logic in onCheckedChanged.
     */
    public boolean skipDialogOnChange = true;
    public boolean revertPending = false;
    /**
     * currentToggle is the toggle of the latest change event, and cancelChange and the offline
     * confirm path flip this one back.
     */
    public ToggleButton callToggle, dataToggle, currentToggle;
    public AlertDialog alertDialog;
    public FrameLayout dataSwitchContainer, loaderContainer;
    public Button closeButton, cancelButton, confirmButton, retryButton;
    public LinearLayout messageContainer, actionContainer;
    public ImageView dialogIcon;
    public Text contentText;
    /**
     * Both start true, so the first online change event of each toggle builds no dialog. Each is
     * set false after that event, or by loadRoamingStatus.
     */
    public boolean dataConfirmPending         = true;
    public boolean callConfirmPending         = true;
    /**
     * While false, onCheckedChanged records the toggle but asks no confirmation, so code-driven
     * setChecked or toggle calls are not treated as user requests. onCheckedChanged sets it back
     * to true when it ends.
     */
    public boolean toggleListening = true;
    public FrameLayout backButton;
    public View internetErrorView;

    // Applies the stored roaming settings to the toggles without asking for confirmation.
    public static void loadRoamingStatus(RoumingActivity activity) {
        // Nothing happens when the session holds no service info. The stored string is parsed as
        // JSON into ServiceSettings, and only its roaming part is used.
        if (SessionUtil.getServiceInfo(activity.getApplicationContext()) != null) {
            try {
                MerchantInfoParser parser      = new MerchantInfoParser();
                ServiceSettings    merchantInfo = parser.parseServiceSettings(new JSONObject(SessionUtil.getServiceInfo(activity.getApplicationContext())));
                if (merchantInfo.roaming != null) {
                    CallSettings settings = merchantInfo.roaming;
                    // onCheckedChanged ends by setting toggleListening back to true, so the flag
                    // is cleared again before each setChecked.
                    activity.toggleListening = false;
                    activity.callToggle.setChecked(settings.voiceRoaming);
                    activity.toggleListening = false;
                    activity.dataToggle.setChecked(settings.dataRoaming);

                    // Worked cases: both off sets skipDialogOnChange to false, so the next change
                    // shows the dialog. Both on sets revertPending, so the first later event keeps
                    // skipping. Voice on and data off leaves both flags as they were.
                    if (!settings.voiceRoaming && !settings.dataRoaming) {
                        activity.skipDialogOnChange = false;
                    } else if(settings.voiceRoaming && settings.dataRoaming) {
                        activity.revertPending = true;
                    }

                    // After a successful load, the first user change of either toggle already goes
                    // through the confirmation branch.
                    activity.dataConfirmPending = false;
                    activity.callConfirmPending = false;
                }
            } catch (JSONException e) {
            }
            // Listening is restored whether the JSON parsed or threw, but only when service info
            // existed.
            activity.toggleListening = true;
        }
    }

    /**
     * pendingService holds the service code awaiting confirmation: "sms_incoming_voice" for the
     * call toggle or "all_roaming" for data, and null when nothing is pending. pendingChecked
     * holds the requested state.
     */
    public String pendingService;
    public boolean pendingChecked;

    public Retryable retryListener;
    /**
     * handler and retryRunnable hold the current network-retry poll, so a new retry tap or
     * onDestroy can remove it.
     */
    @SuppressLint("StaticFieldLeak") public Handler handler;
    public Runnable retryRunnable;
    @SuppressLint({"UseCompatLoadingForDrawables", "CheckResult"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retryListener = this;
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, RoumingActivity.class.getSimpleName(), null);

        // One dialog is built once with a custom view and reused. Each use sets its icon and text
        // and shows either the action container (cancel/confirm) or the message container.
        alertDialog = new AlertDialog.Builder(this,R.style.dialog).create();
        setContentView(R.layout.activity_rouming);

        final View view = getLayoutInflater().inflate(R.layout.dialog_view,null);
        dialogIcon = (ImageView) view.findViewById(R.id.dialog_icon);
        messageContainer = (LinearLayout) view.findViewById(R.id.dialog_message_container);
        actionContainer = (LinearLayout) view.findViewById(R.id.dialog_action_container);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) view.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) view.findViewById(R.id.btn_dialog_confirm);
        contentText = (Text)view.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);
        alertDialog.setView(view);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        FrameLayout callSwitchContainer = (FrameLayout) findViewById(R.id.switch_call_rouming);//sms,voice
        dataSwitchContainer = (FrameLayout) findViewById(R.id.switch_data_rouming);//data
        this.callToggle = (ToggleButton) findViewById(R.id.btn_toggle_call);
        this.dataToggle = (ToggleButton) findViewById(R.id.btn_toggle_data);

        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);

        backButton.setOnClickListener(this);
        // Both toggles report to onCheckedChanged, which tells them apart by view id.
        dataToggle.setOnCheckedChangeListener(this);
        callToggle.setOnCheckedChangeListener(this);
        retryButton.setOnClickListener(this);

        dataSwitchContainer.setOnClickListener(this);//data
        callSwitchContainer.setOnClickListener(this);//sms,voice
        retryButton.setTypeface(UnitelApplication.typefaceBold);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Status is requested on every resume, but only when logged in and online. When logged
        // out, nothing is requested or shown.
        if (SessionUtil.isLoggedIn(this)) {
            if (UnitelApplication.hasNetwork(this)) {
                internetErrorView.setVisibility(View.GONE);
                String interactionToken = SessionUtil.getToken(this);
                String msisdn = SessionUtil.getMsisdn(this);

                UnitelApplication.showProgressDialog(this);
                RoamingStatusCallback listener = new RoamingStatusCallback(this);
                SessionUtil.getSessionData(this);
                ApiClient.getRoamingStatus(listener, interactionToken, msisdn);
            } else {
                internetErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Tapping the whole row inverts the toggle's checked state, the same as tapping the
            // toggle itself.
            case R.id.switch_call_rouming://sms, voice xviin toggle
                callToggle.setChecked(!callToggle.isChecked());
                break;
            case R.id.switch_data_rouming://data xviin toggle
                dataToggle.setChecked(!dataToggle.isChecked());
                break;
            case R.id.btn_dialog_cancel:
                pendingService = null;
                cancelChange();
//                close dialog
                break;
            case R.id.btn_dialog_close:
                // When the app-wide isLogout flag is set, closing the dialog clears that flag and
                // the session, then starts the app's launch activity in a new cleared task instead
                // of only dismissing.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;
                    SessionUtil.clearSession(this);
                    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(mStartActivity);
                } else {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
                break;
            case R.id.btn_dialog_confirm:
                //здесь подключиться и отослать данные
                this.alertDialog.setOnDismissListener(null);
                if (this.alertDialog.isShowing())
                    this.alertDialog.dismiss();
                toggleListening = true;
                if (UnitelApplication.hasNetwork(this.getApplicationContext())) {
                    if (SessionUtil.isLoggedIn(this)) {
                        String service = pendingService;
                        String interactionToken = SessionUtil.getToken(this.getApplicationContext());
                        // For example, switching data on gives pendingService "all_roaming" and
                        // pendingChecked true, so targetState is "1". Switching it off gives "0".
                        String targetState = pendingChecked ? "1" : "0";
                        SessionUtil.getMsisdn(this.getApplicationContext());
                        submitChange(service, interactionToken, targetState);
                    }
                } else {
                    // Offline confirm is reverted the same way as cancelChange. With listening
                    // off, the toggle is flipped back only if it still shows the requested state.
                    toggleListening = false;
                    pendingService = null;
                    if (this.currentToggle != null && this.pendingChecked == this.currentToggle.isChecked()) {
                        this.currentToggle.toggle();
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_retry:
                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                }
                // Removing the old task first keeps repeated taps from stacking several polls.
                // After 5000 ms the loader is hidden and onRetry runs if a network exists.
                // Otherwise the runnable reposts itself every 5000 ms until a network appears or
                // onDestroy removes it.
                handler = UiUtils.prepareRetryHandler(loaderContainer, View.VISIBLE);
                handler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run ()
                    {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(RoumingActivity.this)) {
                            retryListener.onRetry();
                        }
                        else
                        {
                            handler.postDelayed(this, 5000);
                        }
                    }
                },5000);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MenuActivity as the root of a new cleared task instead of returning to
        // whatever screen was below.
        Intent intent = new Intent(this,MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Trace: the user switches call on, so currentToggle is checked and pendingChecked is true.
     * checked becomes true, and since it matches pendingChecked the toggle is flipped to off with
     * listening disabled. pendingChecked then becomes false.
     */
    public final void cancelChange() {
        toggleListening = false;
        boolean checked = false;
        this.pendingService = null;
        if (this.currentToggle != null) {
            checked = this.currentToggle.isChecked();
            if (this.pendingChecked == this.currentToggle.isChecked()) {
                this.currentToggle.toggle();
            }
        }
        this.pendingChecked = !checked;
        // The listener is removed first because dismissing with it attached would call
        // cancelChange again.
        this.alertDialog.setOnDismissListener(null);
        if (this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
    }

    public final void submitChange(String service, String interactionToken, String targetState) {
        // Sends only when online. RoamingChangeCallback receives the service and target state
        // along with the reply.
        if (UnitelApplication.hasNetwork(this.getApplicationContext())) {
            UnitelApplication.showProgressDialog(this);
            RoamingChangeCallback listener = new RoamingChangeCallback(this, service, targetState);
            ApiClient.setRoamingService(listener, interactionToken, targetState, service, SessionUtil.getMsisdn(this));
        }
    }


    @SuppressLint("CheckResult")
    @Override
    public void onCheckedChanged(ToggleButton toggle, boolean isChecked) {
        CharSequence confirmation;

        // Recorded for every event, including ones that end up asking no confirmation.
        currentToggle = toggle;
        if(callToggle.getId() == toggle.getId()) {
            if (SessionUtil.isLoggedIn(this)) {
                if (UnitelApplication.hasNetwork(this)) {
                    internetErrorView.setVisibility(View.GONE);
                    if (!toggleListening) {
                        //do not proceed event
                    }
                    else if (!callConfirmPending && !ignoreChange) {
                        pendingService = "sms_incoming_voice";
                        pendingChecked = isChecked;
                        dialogIcon.setImageResource(R.drawable.ic_warning);
                        confirmation = isChecked ? "идэвхжүүлэх үү?" : "цуцлах уу?";
                        contentText.setText(Html.fromHtml("<b><font color='#78C81E'>Ярианы роуминг</font></b> үйлчилгээг "+confirmation));
                        actionContainer.setVisibility(View.VISIBLE);
                        messageContainer.setVisibility(View.GONE);
                        // While skipping, the pending change is still stored and the dismiss
                        // listener attached, but the dialog stays hidden.
                        if (!skipDialogOnChange) {
                            alertDialog.show();
                        }
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                RoumingActivity.this.cancelChange();
                            }
                        });

                    }

                    callConfirmPending = false;
                }
                else {
                    internetErrorView.setVisibility(View.VISIBLE);
                }
            }
            else {
                // A logged-out user gets the dialog in message mode, with the action buttons
                // hidden and no pending change recorded.
                dialogIcon.setImageResource(R.drawable.ic_warning);
                contentText.setText("Үйлчилгээ тохируулахын тулд нэвтэрнэ үү.");
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                alertDialog.show();
            }

            // Only when revertPending and skipDialogOnChange are both true does this event clear
            // revertPending and keep skipping. In every other case skipping ends here, so the next
            // change shows the dialog.
            if (!revertPending || !skipDialogOnChange) {
                skipDialogOnChange = false;
            } else  {
                revertPending = false;
            }
        }
        else if(dataToggle.getId() == toggle.getId()){
            if (SessionUtil.isLoggedIn(this)) {
                if (UnitelApplication.hasNetwork(this)) {
                    internetErrorView.setVisibility(View.GONE);
                    if (!toggleListening) {
                        //do not proceed event
                    }
                    else if(!dataConfirmPending && !ignoreChange){
                        pendingService = "all_roaming";
                        pendingChecked = isChecked;
                        dialogIcon.setImageResource(R.drawable.ic_warning);
                        confirmation = isChecked ? "идэвхжүүлэх үү?" : "цуцлах уу?";
                        contentText.setText(Html.fromHtml("<b><font color='#78C81E'>Дата роуминг</font></b> үйлчилгээг "+confirmation));
                        actionContainer.setVisibility(View.VISIBLE);
                        messageContainer.setVisibility(View.GONE);
                        if (!skipDialogOnChange) {
                            alertDialog.show();
                        }
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                RoumingActivity.this.cancelChange();
                            }
                        });
                    }

                    dataConfirmPending = false;
                }
                else {
                    internetErrorView.setVisibility(View.VISIBLE);
                }
            }
            else {
                dialogIcon.setImageResource(R.drawable.ic_warning);
                contentText.setText("Үйлчилгээ тохируулахын тулд нэвтэрнэ үү.");
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                alertDialog.show();
            }

            if (!revertPending || !skipDialogOnChange) {
                skipDialogOnChange = false;
            } else {
                revertPending = false;
            }
        }

        // Runs after every event of either toggle, so a toggleListening=false or ignoreChange=true
        // setting lasts one event.
        ignoreChange = false;
        toggleListening = true;
    }

    @Override
    public void onDestroy() {
        // Stops any pending retry poll so it does not run after the activity is gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void onRetry() {
        // Called by the retry poll once a network exists. It only hides the offline view and
        // requests no roaming status itself.
        internetErrorView.setVisibility(View.GONE);
    }
}
