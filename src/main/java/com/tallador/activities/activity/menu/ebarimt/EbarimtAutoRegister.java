/*
 * Lets the signed-in user register or cancel an automatic e-receipt login for their phone number.
 * The caller may pass an existing id in the "TAG_EBARIMT_ID" extra. When an id is present, the
 * main button sends a "cancel-easy" command. Otherwise it sends "reg-easy" with the text typed
 * into the input. Both commands go through ApiClient.post, with success and error listeners that
 * wrap a CancelRequest or RegisterRequest built around this activity. A dialog built in onCreate
 * handles the close action, and hasChanged decides which result code the caller receives.
 */
package com.tallador.activities.activity.menu.ebarimt;

import android.content.Intent;
import android.os.Bundle;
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
import com.tallador.activities.widget.text.Text;

import app.common.core.ui.menu.ebarimt.CancelRequest;
import app.common.core.ui.menu.ebarimt.ReceiverTextWatcher;
import app.common.core.ui.menu.ebarimt.RegisterRequest;
import app.common.core.callback.Retryable;
import app.common.core.api.ApiClient;
import app.common.core.api.CancelErrorListener;
import app.common.core.api.CancelSuccessListener;
import app.common.core.api.RegisterErrorListener;
import app.common.core.api.RegisterSuccessListener;
import app.common.core.util.SessionUtil;

import org.json.JSONObject;

public class EbarimtAutoRegister extends AppCompatActivity implements View.OnClickListener, Retryable {
    public LinearLayout dialogMessageContainer;
    public LinearLayout dialogActionContainer;
    public ImageView dialogIcon;
    public Text dialogContent;
    public Button btnDialogCancel, btnDialogClose, btnDialogConfirm;
    public AlertDialog dialog;

    /**
     * Null means no registration exists yet. It is read once in onCreate and chooses both the
     * button label and which command the button sends.
     */
    public String ebarimtId = null;
    /**
     * Chooses RESULT_OK or RESULT_CANCELED when the screen is left. It is reset to false before
     * each register request is sent.
     */
    public boolean hasChanged = false;

    @Override
    public void onBackPressed() {
        // EbarimtSettingsActivity reloads the receiver only when request 700 returns RESULT_OK, so
        // RESULT_CANCELED leaves its display as it was.
        setResult(hasChanged ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the screen's own buttons and from the dialog's buttons, since all of
        // them register this activity as their listener.
        switch (v.getId()) {
            case R.id.btn_back:
                if (hasChanged) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;

            case R.id.btn_add:
                if (UnitelApplication.hasNetwork(this)) {
                    if (SessionUtil.isLoggedIn(this)) {
                        // A non-null id means a registration exists, so the same button cancels
                        // it; updateButtonState labelled it to match.
                        if (ebarimtId != null) {
                            String token = SessionUtil.getToken(this);
                            String phone = SessionUtil.getMsisdn(this);
                            UnitelApplication.showProgressDialog(this);

                            // The success and error listeners share one CancelRequest that holds
                            // this activity, so both outcomes are reported through the same
                            // object.
                            CancelRequest cRequest = new CancelRequest(this);
                            CancelSuccessListener successListener = new CancelSuccessListener(cRequest);
                            CancelErrorListener errorListener = new CancelErrorListener(cRequest);
                            try {
                                JSONObject params = new JSONObject();
                                params.put("cmd", "cancel-easy");
                                params.put("token", token);
                                params.put("msisdn", phone);
                                ApiClient.post("https://api.example/api.php", params, successListener, errorListener);
                            } catch (Exception e) {
                                // a request that cannot be built is dropped
                            }
                        } else {
                            String token = SessionUtil.getToken(this);
                            String phone = SessionUtil.getMsisdn(this);
                            // The login is read from the input at click time, not when text
                            // changes, so the request uses whatever the field holds at that
                            // moment.
                            String elogin = ebarimtIdInput.getText().toString();
                            hasChanged = false;
                            UnitelApplication.showProgressDialog(this);

                            RegisterRequest rRequest = new RegisterRequest(this, elogin);
                            RegisterSuccessListener successListener = new RegisterSuccessListener(rRequest);
                            RegisterErrorListener errorListener = new RegisterErrorListener(rRequest);
                            try {
                                JSONObject params = new JSONObject();
                                params.put("cmd", "reg-easy");
                                params.put("token", token);
                                params.put("msisdn", phone);
                                params.put("elogin", elogin);
                                ApiClient.post("https://api.example/api.php", params, successListener, errorListener);
                            } catch (Exception e) {
                                // a request that cannot be built is dropped
                            }
                        }
                    } else {
                        // The user is not logged in here, so the session is cleared. Only if
                        // logout returns true is the launcher activity started in a new task that
                        // clears the existing back stack.
                        if (SessionUtil.logout(this)) {
                            Intent homeActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(homeActivity);
                        }
                    }
                } else {
                    onSessionExpired();
                }
                break;

            case R.id.btn_dialog_close:
                // The flag is a process-wide switch that EbarimtSettingsActivity raises on error
                // code "001". It is cleared before logging out so that the forced logout runs only
                // once.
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        // The extra is null when the settings screen's receiver button had no tag, and that puts
        // the screen into register mode.
        ebarimtId = data.getStringExtra("TAG_EBARIMT_ID");

        // The dialog inflates its own layout and gets its views before setContentView. Its buttons
        // route back into onClick.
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
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "EbarimtAutoRegisterActivity", null);

        setContentView(R.layout.activity_ebarimt_auto_register);
        btnBack = findViewById(R.id.btn_back);
        ebarimtIdInput = findViewById(R.id.ebarimt_id);
        btnAdd = findViewById(R.id.btn_add);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // The button starts disabled and grey; updateButtonState enables it only when an id is
        // already known.
        btnAdd.setEnabled(false);
        btnAdd.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
        btnAdd.setTextColor(getResources().getColor(R.color.text_gray));
        btnAdd.setTypeface(UnitelApplication.typefaceBold);
        ebarimtIdInput.setTypeface(UnitelApplication.typeface);
        ebarimtIdInput.addTextChangedListener(new ReceiverTextWatcher(this));
        // This must run after the views are bound and ebarimtId has been read, because it writes
        // into both the button and the input.
        updateButtonState();

        // Without a session the screen closes at once, so the button never sends a request without
        // a token.
        if (UnitelApplication.hasNetwork(this)) {
            if (!SessionUtil.isLoggedIn(this)) {
                finish();
            }
        } else {
            onSessionExpired();
        }
    }

    /**
     * Switches the button between cancel and register mode. For example, with the id "A1" the
     * button is enabled, gets the primary background and white text, the input is prefilled with
     * "A1", and the label becomes the cancel text. With a null id only the label changes to
     * register, and the button stays as onCreate left it.
     */
    public final void updateButtonState() {
        if (ebarimtId != null) {
            btnAdd.setEnabled(true);
            btnAdd.setBackground(getResources().getDrawable(R.drawable.bg_btn_primary));
            btnAdd.setTextColor(getResources().getColor(android.R.color.white));
            ebarimtIdInput.setText(ebarimtId);
            btnAdd.setText(getResources().getString(R.string.transfer_cancel));
        } else {
            btnAdd.setText(getResources().getString(R.string.register));
        }
    }

    @Override
    public void onSessionExpired() {
        throw new NullPointerException();
    }

    ///////////////////////////////////////////////////////////////////////////
    // bind views
    ///////////////////////////////////////////////////////////////////////////
    public FrameLayout btnBack;
    public Button btnAdd;
    public EditText ebarimtIdInput;
}
