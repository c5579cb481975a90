/*
 * Lets a logged-in user rename the Wi-Fi network. Tapping change fills a reusable confirmation
 * dialog with the typed name. Confirming posts a wifi-change-name command with the session token,
 * name and msisdn, and the reply goes to a callback that holds the name. All screen and dialog
 * buttons go through one onClick switch keyed on view id. With no network an error view appears,
 * and its retry button polls every five seconds until a connection returns, then hides that view
 * through retry().
 */
package com.tallador.activities.activity.menu.wifi;

import android.content.Intent;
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
import app.main.core.feature.menu.wifi.NameChangeCallback;
import app.main.core.feature.menu.wifi.NameTextWatcher;
import app.main.core.listener.Retryable;
import app.main.core.network.ApiClient;
import app.main.core.network.ErrorListener;
import app.main.core.network.SuccessListener;
import app.main.core.session.SessionUtil;

import org.json.JSONObject;

public class WifiNameChangeActivity extends n implements View.OnClickListener, Retryable {
    public FrameLayout backButton;

    public EditText nameEdit;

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
     * Set to this activity in onCreate; the delayed retry runnable calls retry() through it once
     * the network is back.
     */
    public Retryable networkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkCallback = this;

        // One dialog is built per activity and reused for every prompt, so the btn_change case
        // must reset its icon, text and container visibility before each show.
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

        // The dialog's buttons use this activity as their listener too, so their ids are handled
        // in the same switch as the screen's own buttons.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(R.layout.activity_change_admin_name);

        backButton = findViewById(R.id.btn_back);
        nameEdit = findViewById(R.id.et_wifi_name);
        changeButton = findViewById(R.id.btn_change);

        errorView = findViewById(R.id.internet_error_view);
        loaderContainer = findViewById(R.id.loader_container);
        retryButton = findViewById(R.id.btn_retry);

        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        nameEdit.setTypeface(UnitelApplication.typeface);

        changeButton.setTypeface(UnitelApplication.typefaceBold);

        // The watcher is given the activity and is attached only after all views above have been
        // found.
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_close:
                // When the shared logout flag is set, closing the dialog does not just dismiss it.
                // The flag is reset, the stored session is cleared, and the app is restarted from
                // its launch intent in a fresh task.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

                    SessionUtil.clearSession(this);

                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
                            getPackageName());

                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(LaunchIntent);

                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_dialog_confirm:
                if (dialog != null) {
                    dialog.dismiss();
                }

                UnitelApplication.hideKeyboard(this);

                // Without network the dialog is already gone and only the error view appears. With
                // network but no logged-in session, nothing further happens.
                if (UnitelApplication.hasNetwork(this)) {
                    if (SessionUtil.isLoggedIn(this)) {
                        UnitelApplication.hideKeyboard(this);

                        String token = SessionUtil.getToken(this);
                        // The name is read again from the field here rather than taken from the
                        // prompt text.
                        String name = nameEdit.getText().toString();
                        String msisdn = SessionUtil.getMsisdn(this);

                        // The progress dialog is shown before the request goes out.
                        UnitelApplication.showProgressDialog(this);

                        // The success and error listeners wrap the same callback, which also
                        // receives the name that was sent.
                        NameChangeCallback callback = new NameChangeCallback(this, name);
                        SuccessListener successListener = new SuccessListener(callback);
                        ErrorListener errorListener = new ErrorListener(callback);

                        // JSONObject.put declares a checked JSONException. Any exception while
                        // building or posting is swallowed, so no request is sent and nothing is
                        // reported.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", "wifi-change-name");
                            jsonObject.put("token", token);
                            jsonObject.put("name", name);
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
                dialogIcon.setImageResource(R.drawable.ic_warning);
                // The typed name is HTML-escaped before it is placed in the fromHtml markup, so
                // input such as a<b is shown literally as a&lt;b and not parsed as a tag.
                contentText.setText(Html.fromHtml("Wi-Fi нэр <b><font color='#78C81E'>" + TextUtils.htmlEncode(nameEdit.getText().toString()) + "</font></b> болгож солих уу?"));
                // Showing the action container and hiding the message container turns the shared
                // dialog into a confirm prompt.
                actionContainer.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                // The loader is shown, and after 5000 ms the runnable hides it and checks the
                // network. If still offline it reposts itself for another 5000 ms, repeating until
                // a connection is found.
                final Handler handler = UiUtils.setVisibilityWithHandler(loaderContainer, View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);

                        if (UnitelApplication.hasNetwork(WifiNameChangeActivity.this)) {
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
        // Only hides the error view; no request is made here.
        errorView.setVisibility(View.GONE);
    }
}
