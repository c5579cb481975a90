/*
 * Lets a logged-in user change the Wi-Fi password. Tapping change checks that the new password has
 * at least 8 characters and matches the repeat field. The one reusable dialog is then filled
 * either with an error message or with a confirmation showing the new password. Confirming posts a
 * wifi-change-pass command carrying the token, msisdn, old password, new password and its repeat,
 * and the reply goes to a callback that holds the new password. Every screen and dialog button
 * shares one onClick switch keyed on view id, and with no network an error view appears whose
 * retry button polls every five seconds.
 */
package com.tallador.activities.activity.menu.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import app.shared.helper.outline.UiUtils;
import app.main.core.feature.menu.wifi.NewPasswordWatcher;
import app.main.core.feature.menu.wifi.PassChangeCallback;
import app.main.core.feature.menu.wifi.RepeatPasswordWatcher;
import app.main.core.listener.Retryable;
import app.main.core.network.ApiClient;
import app.main.core.network.PassErrorListener;
import app.main.core.network.PassSuccessListener;
import app.main.core.session.SessionUtil;

import org.json.JSONObject;

public class WifiPassChangeActivity extends n implements View.OnClickListener, Retryable {
    public FrameLayout backButton;

    public EditText oldPasswordEdit;

    public EditText newPasswordEdit;

    public EditText repeatPasswordEdit;

    public Button changeButton;

    public FrameLayout loaderContainer;

    public Button retryButton;

    public LinearLayout messageContainer;

    public LinearLayout actionContainer;

    public View errorView;

    public Text contentText;

    public ImageView dialogIcon;

    public m dialog;

    public Button cancelButton;

    public Button confirmButton;

    public Button closeButton;

    /**
     * Holds this activity; the retry runnable calls retry() through it once the network check
     * passes.
     */
    public Retryable networkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkCallback = this;

        // Built once and reused by both branches of btn_change, which rewrite its icon, text and
        // visible container before each show.
        dialog = new m.a(this, R.style.dialog).a();

        View view = getLayoutInflater().inflate(R.layout.dialog_view, null);

        dialogIcon = view.findViewById(R.id.dialog_icon);
        messageContainer = view.findViewById(R.id.dialog_message_container);
        actionContainer = view.findViewById(R.id.dialog_action_container);
        cancelButton = view.findViewById(R.id.btn_dialog_cancel);
        closeButton = view.findViewById(R.id.btn_dialog_close);
        confirmButton = view.findViewById(R.id.btn_dialog_confirm);
        contentText = view.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        // Use the inflated layout as the dialog's custom view, without extra spacing
        AlertController alertController = dialog.d;
        alertController.h = view;
        alertController.i = 0;
        alertController.n = false;

        // These dialog buttons share this activity's listener, so their ids appear in the same
        // switch as btn_back, btn_retry and btn_change.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(R.layout.activity_change_admin_password);

        backButton = findViewById(R.id.btn_back);
        newPasswordEdit = findViewById(R.id.et_new_password);
        repeatPasswordEdit = findViewById(R.id.et_new_password_repeat);
        oldPasswordEdit = findViewById(R.id.et_old_password);
        changeButton = findViewById(R.id.btn_change);

        errorView = findViewById(R.id.internet_error_view);
        loaderContainer = findViewById(R.id.loader_container);
        retryButton = findViewById(R.id.btn_retry);

        newPasswordEdit.setTypeface(UnitelApplication.typeface);
        repeatPasswordEdit.setTypeface(UnitelApplication.typeface);

        changeButton.setTypeface(UnitelApplication.typefaceBold);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        // The two watchers are each given the activity and follow edits of the new and repeat
        // fields; the old-password field has none.
        newPasswordEdit.addTextChangedListener(new NewPasswordWatcher(this));
        repeatPasswordEdit.addTextChangedListener(new RepeatPasswordWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            // Close only dismisses here; there is no logout handling on this screen.
            case R.id.btn_dialog_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_confirm:
                if (dialog != null) {
                    dialog.dismiss();
                }

                UnitelApplication.hideKeyboard(this);

                // No network only reveals the error view, and a missing session skips the request
                // silently.
                if (UnitelApplication.hasNetwork(this)) {
                    if (SessionUtil.isLoggedIn(this)) {
                        String token = SessionUtil.getToken(this);
                        String msisdn = SessionUtil.getMsisdn(this);
                        // All three fields are read at confirm time, after the dialog has already
                        // been dismissed.
                        String oldPassword = oldPasswordEdit.getText().toString();
                        String newPassword = newPasswordEdit.getText().toString();
                        String repeatPassword = repeatPasswordEdit.getText().toString();

                        UnitelApplication.showProgressDialog(this);

                        // Both listeners wrap one callback, which is also given the new password.
                        PassChangeCallback callback = new PassChangeCallback(this, newPassword);
                        PassSuccessListener successListener = new PassSuccessListener(callback);
                        PassErrorListener errorListener = new PassErrorListener(callback);

                        // JSONObject.put declares a checked JSONException. Any exception here is
                        // swallowed, so no request goes out and nothing is reported.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", "wifi-change-pass");
                            jsonObject.put("token", token);
                            // The old password is sent under two keys, oldpass and old.
                            jsonObject.put("oldpass", oldPassword);
                            jsonObject.put("old", oldPassword);
                            jsonObject.put("newpass", newPassword);
                            jsonObject.put("renewpass", repeatPassword);
                            jsonObject.put("msisdn", msisdn);

                            ApiClient.post("https://www.telecom.example/mobileapi.php", jsonObject, successListener, errorListener);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_change:
                // New password abcd1234 with an identical repeat has length 8 and matches, so the
                // confirm prompt is built. abcd123 (length 7), or a repeat differing in one
                // character, takes the error branch instead.
                if (UiUtils.textLength(newPasswordEdit) < 8 || !newPasswordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString())) {
                    // The error branch hides the action container and shows the message container,
                    // the reverse of the confirm branch.
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    contentText.setText("Давтан оруулсан нууц үг тохирохгүй байна.");
                    actionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                } else {
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    // The new password is HTML-escaped before going into the fromHtml markup, so
                    // characters like < or & appear literally instead of being read as markup.
                    contentText.setText(Html.fromHtml("Wi-Fi нууц үг <b><font color='#78C81E'>" + TextUtils.htmlEncode(newPasswordEdit.getText().toString()) + "</font></b> болгож солих уу?"));
                    actionContainer.setVisibility(View.VISIBLE);
                    messageContainer.setVisibility(View.GONE);
                }

                // Shown after either branch, so the dialog always reflects the latest check.
                dialog.show();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                // Shows the loader, then every 5000 ms hides it and checks the network, reposting
                // itself while offline and calling retry() once connected.
                final Handler handler = UiUtils.setVisibilityWithHandler(loaderContainer, View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);

                        if (UnitelApplication.hasNetwork(WifiPassChangeActivity.this)) {
                            networkCallback.retry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                }, 5000);
                break;
            default:
                break;
        }
    }

    @Override
    public void retry() {
        // Only the error view is hidden; nothing is resent.
        errorView.setVisibility(View.GONE);
    }
}
