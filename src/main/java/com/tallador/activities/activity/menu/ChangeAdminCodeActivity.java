/*
 * Lets the user set a new admin code. The two inputs must be non-empty and equal, the shared
 * dialog asks for confirmation, and confirm posts an adminpass request through ApiClient.post.
 * Both listeners wrap an AdminPassCallback built with the new code. Dialog construction, the
 * offline banner with its 5-second connectivity poll, and the logout-and-relaunch path on the
 * dialog's close button work as on the call transfer screen.
 */
package com.tallador.activities.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import app.core.common.callback.menu.AdminPassCallback;
import app.core.common.listener.Retryable;
import app.core.common.network.AdminErrorListener;
import app.core.common.network.AdminSuccessListener;
import app.core.common.network.ApiClient;
import app.core.common.util.SessionUtil;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and the dialog's buttons, and as the Retryable
 * the retry poll calls back.
 */
public class ChangeAdminCodeActivity extends n implements View.OnClickListener, Retryable {
    public EditText newAdminCodeInput;
    public EditText repeatAdminCodeInput;
    public Button changeButton;

    public View internetErrorView;
    public Button retryButton;
    public FrameLayout loaderContainer;
    /**
     * Set to this activity in onCreate and called by the retry runnable once the network returns.
     */
    public Retryable refreshListener;
    /**
     * Kept with retryRunnable so a pending poll can be removed on a new retry tap and in
     * onDestroy.
     */
    public Handler handler;
    public Runnable retryRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListener = this;

        // One dialog is reused for both the mismatch error and the confirmation prompt.
        dialog = new m.a_2(this, R.style.dialog).a();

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

        // The dialog buttons share this activity's onClick and are told apart by id.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The screen's views are looked up only after this layout is set.
        setContentView(R.layout.activity_change_admin_code);

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        newAdminCodeInput = (EditText) findViewById(R.id.et_new_admin_code);
        repeatAdminCodeInput = (EditText) findViewById(R.id.et_new_admin_code_repeat);
        changeButton = (Button) findViewById(R.id.btn_change);

        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);

        backButton.setOnClickListener(this);

        newAdminCodeInput.setTypeface(UnitelApplication.typeface);
        repeatAdminCodeInput.setTypeface(UnitelApplication.typeface);

        changeButton.setTypeface(UnitelApplication.typefaceBold);
        changeButton.setOnClickListener(this);

        retryButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so it cannot run after the activity is gone.
        if (handler != null)
            handler.removeCallbacks(retryRunnable);
    }

    @Override
    public void hideInternetError() {
        // Reached from the retry runnable once connectivity is back.
        internetErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change:
                // The error shows when the new code is empty or differs from the repeat. The text
                // is not trimmed. For example, "1234"/"1234" asks to confirm, while ""/"" and
                // "1234"/"1235" both show the error.
                if (!(newAdminCodeInput.getText().toString().length() > 0)
                        || !newAdminCodeInput.getText().toString()
                        .equals(repeatAdminCodeInput.getText().toString())) {
                    // Error layout: the action container is hidden and only the message container
                    // is shown.
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogContent.setText("Шинэ админ код таарахгүй байна");

                    actionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                } else {
                    // Confirm layout; the new code appears in bold colored text through
                    // Html.fromHtml.
                    dialogIcon.setImageResource(R.drawable.ic_warning);
                    dialogContent
                            .setText(Html.fromHtml(new StringBuilder()
                                    .append("Админ код ")
                                    .append("<b><font color='#78C81E'>")
                                    .append(newAdminCodeInput.getText().toString())
                                    .append("</font></b> болгож солих уу?")
                                    .toString()));

                    actionContainer.setVisibility(View.VISIBLE);
                    messageContainer.setVisibility(View.GONE);
                }
                // Shown in both branches; only the contents and the visible container differ.
                dialog.show();
                break;
            case R.id.btn_dialog_cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
            // The dialog is dismissed before the network check, so the banner or progress dialog
            // shows on the bare screen.
            case R.id.btn_dialog_confirm:
                if (dialog != null) {
                    dialog.dismiss();
                }

                UnitelApplication.hideKeyboard(this);
                // When offline, the banner appears and no request is sent.
                if (UnitelApplication.hasNetwork(this)) {
                    // With no logged-in session, no request is sent and this case has no other
                    // branch.
                    if (SessionUtil.isLoggedIn(this)) {
                        String session = SessionUtil.getToken(this);
                        // Sent exactly as typed, untrimmed, and the same string is given to the
                        // callback.
                        String adminPass = newAdminCodeInput.getText().toString();
                        String prodno = SessionUtil.getProductNumber(this);

                        // The progress dialog is shown before the request is posted.
                        UnitelApplication.showProgressDialog(this);
                        AdminPassCallback callback = new AdminPassCallback(this, adminPass);
                        AdminSuccessListener successListener = new AdminSuccessListener(callback);
                        AdminErrorListener errorListener = new AdminErrorListener(callback);

                        JSONObject params = new JSONObject();
                        try {
                            params.put("cmd", "adminpass");
                            params.put("token", session);
                            params.put("newpass", adminPass);
                            params.put("prodno", prodno);

                            // Unlike the call transfer screen, the params object goes straight to
                            // ApiClient.post.
                            ApiClient.post("https://www.carrier.example/selfcareapi.php", params, successListener, errorListener);
                        } catch (Exception e) {
                        }
                    }
                } else
                    internetErrorView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_dialog_close:
                // isLogout lives on the application class. When it is set, closing logs out and
                // relaunches instead of dismissing, and the flag is reset first so this runs once.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

                    SessionUtil.logout(this);
                    // Relaunch the app from its entry point
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(
                                    getPackageName()
                            );
                    // setFlags replaces this flag, so the intent carries CLEAR_TASK and NEW_TASK
                    // and opens the entry activity in a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.btn_retry:

                // The loader is shown until the first poll fires.
                loaderContainer.setVisibility(View.VISIBLE);
                // Cancels an earlier poll so repeated taps keep a single poller.
                if (handler != null)
                    handler.removeCallbacks(retryRunnable);
                handler = new Handler();

                // Check the network every 5 seconds until it is back
                handler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loader is hidden on the first tick even if the network is still
                        // down.
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(ChangeAdminCodeActivity.this))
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
     * Created in onCreate and reused; onClick checks it for null before dismissing.
     */
    public m dialog;

    /**
     * Toggled against actionContainer to switch between the error layout and the confirm layout.
     */
    public LinearLayout messageContainer;
    public LinearLayout actionContainer;
    public Button confirmButton;
    public Button cancelButton;
    public Button closeButton;
    public Text dialogContent;
    public ImageView dialogIcon;
}
