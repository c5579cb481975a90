/*
 * Shows one exclusive offer and lets the user accept it after a confirmation dialog. The intent
 * supplies a flow id, the offer as JSON and a title. onCreate parses the offer, fills the text
 * fields, chooses an icon from the type and special tag, and sends a view-offer request for the
 * flow id. The charge button starts disabled. Charge opens a single reusable dialog in confirm
 * mode, and confirm sends accept-offer for the same flow id. The retry button checks the network
 * every 5000 ms and then calls onRetry, which repeats view-offer.
 */
package com.tallador.activities.activity.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

import c.b.k.m;
import c.b.k.n;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.activity.MainActivity;
import com.tallador.activities.widget.text.Text;

import lib.common.view.helper.UiUtils;
import lib.client.app.listener.Retryable;
import lib.client.app.model.Offer;
import lib.client.app.network.AcceptOfferErrorListener;
import lib.client.app.network.AcceptOfferListener;
import lib.client.app.network.ApiClient;
import lib.client.app.network.ViewOfferErrorListener;
import lib.client.app.network.ViewOfferListener;
import lib.client.app.ui.promotion.AcceptOfferCallback;
import lib.client.app.ui.promotion.ViewOfferCallback;
import lib.client.app.util.MerchantInfoParser;
import lib.client.app.util.SessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionExclusiveActivity extends n implements View.OnClickListener, Retryable {
    /**
     * Set to this in onCreate; the retry runnable calls onRetry through it.
     */
    public Retryable refreshTarget;
    /**
     * retryHandler and retryRunnable keep the last scheduled retry check, so it can be removed on
     * the next retry click or in onDestroy.
     */
    public Handler retryHandler;
    public Runnable retryRunnable;
    public Button cancelButton,
        closeButton,
        confirmButton;
    /**
     * One dialog built in onCreate and reused. actionContainer and messageContainer are toggled to
     * switch it between a confirm prompt and a message.
     */
    public m dialog;
    public Text dialogContent;
    public ImageView dialogIcon;
    public LinearLayout actionContainer,
        messageContainer;
    public static String flowIdExtraKey,
            offerStrExtraKey,
            offerTitleExtraKey;

    public FrameLayout backButton,
        loaderContainer;
    public Button chargeButton,
        retryButton;
    public View internetErrorView;
    public ImageView icon;
    public Text
        bonusText,
        deadlineText,
        priceText,
        titleText,
        validityText;

    static {
        flowIdExtraKey = "TAG_FLOW_ID";
        offerStrExtraKey = "TAG_OFFER_STR";
        offerTitleExtraKey = "TAG_OFFER_TITLE";
    }

    /**
     * flowId stays null when there is no intent, and is then sent as a null flowid in both
     * requests.
     */
    public String
        flowId = null,
        offerTitle,
        offerJson;

    public Offer offer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshTarget = this;

        // The dialog view is inflated with a null parent because it is attached to the dialog
        // below rather than to the activity layout.
        dialog = new m.a_2(this, R.style.dialog).a();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
        messageContainer = (LinearLayout)dialogView.findViewById(R.id.dialog_message_container);
        actionContainer = (LinearLayout)dialogView.findViewById(R.id.dialog_action_container);
        cancelButton = (Button)dialogView.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button)dialogView.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button)dialogView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = (Text)dialogView.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        // Attach the custom layout to the dialog
        AlertController alertController = dialog.d;
        alertController.h = dialogView;
        alertController.i = 0;
        alertController.n = false;
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (getIntent() != null) {
            flowId    = getIntent().getStringExtra(PromotionExclusiveActivity.flowIdExtraKey);
            offerJson   = getIntent().getStringExtra(PromotionExclusiveActivity.offerStrExtraKey);
            offerTitle = getIntent().getStringExtra(PromotionExclusiveActivity.offerTitleExtraKey);
        }

        try {
            // finish only schedules closing, so on a parse error the rest of onCreate still runs
            // with offer null, and the offer != null check below skips filling the fields.
            offer = (new MerchantInfoParser()).parseOffer(new JSONObject(offerJson));
        } catch (JSONException e) {
            finish();
        }

        setContentView(R.layout.activity_promotion_exclusive);

        backButton = (FrameLayout)findViewById(R.id.btn_back);
        icon = (ImageView)findViewById(R.id.icon);
        titleText = (Text) findViewById(R.id.title);
        bonusText = (Text) findViewById(R.id.bonus);
        priceText = (Text) findViewById(R.id.price);
        deadlineText = (Text) findViewById(R.id.promotion_deadline);
        Text validityTitleText = (Text) findViewById(R.id.validity_title);
        validityText = (Text)findViewById(R.id.validity);
        chargeButton  = (Button)findViewById(R.id.btn_charge);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = internetErrorView.findViewById(R.id.loader_container);
        retryButton = internetErrorView.findViewById(R.id.btn_retry);


        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);

        chargeButton.setTypeface(UnitelApplication.typefaceBold);

        // Disabled before the view-offer request is sent; this class itself never enables it.
        chargeButton.setEnabled(false);

        if (offer != null) {
            // An empty title or deadline shows as blank text; an empty bonus, price or validity
            // shows as "-".
            titleText.setText(! TextUtils.isEmpty(offerTitle) ? offerTitle : "");
            deadlineText.setText(! TextUtils.isEmpty(offer.deadline) ? offer.deadline : "");
            bonusText.setText(! TextUtils.isEmpty(offer.bonus) ? offer.bonus : "-");
            priceText.setText(! TextUtils.isEmpty(offer.price) ? offer.price : "-");
            validityText.setText(! TextUtils.isEmpty(offer.validity) ? offer.validity : "-");

            // Special when a tag is present and is not "none" in any letter case: "NONE" gives
            // false, "gold" gives true.
            boolean isSpecial = offer.specialTag != null && ! offer.specialTag.equalsIgnoreCase("none");

            // Types match without regard to case. A null or unmatched type leaves the icon the
            // layout sets.
            if (offer.type != null) {
                if (offer.type.equalsIgnoreCase("data")) {
                    icon.setImageResource(
                        isSpecial ? R.drawable.ic_promo_data_special : R.drawable.ic_promo_data
                    );
                } else if (offer.type.equalsIgnoreCase("msj")) {
                    icon.setImageResource(
                        isSpecial ? R.drawable.ic_promo_msg_special : R.drawable.ic_promo_msg
                    );
                } else if (offer.type.equalsIgnoreCase("voice")) {
                    icon.setImageResource(
                        isSpecial ? R.drawable.ic_promo_call_special : R.drawable.ic_promo_call
                    );
                } else if (offer.type.equalsIgnoreCase("credit")) {
                    icon.setImageResource(
                        isSpecial ? R.drawable.ic_promo_credit_special : R.drawable.ic_promo_credit
                    );
                } else if (offer.type.equalsIgnoreCase("combo")) {
                    icon.setImageResource(
                        isSpecial ? R.drawable.ic_promo_combo_special : R.drawable.ic_promo_combo
                    );
                }
            }
        }

        // Without a network no request is sent, and the error view's retry button becomes the way
        // to load the offer.
        if (UnitelApplication.hasNetwork(this)) {
            String prodno = SessionUtil.getPhoneNumber(PromotionExclusiveActivity.this);
            UnitelApplication.showProgressDialog(this);

            ViewOfferCallback callback = new ViewOfferCallback(this);

            ViewOfferListener successListener = new ViewOfferListener(callback);
            ViewOfferErrorListener errorListener  = new ViewOfferErrorListener(callback);

            try {
                JSONObject param = new JSONObject();
                param.put("cmd", "view-offer");
                param.put("prodno", prodno);
                param.put("flowid", flowId);

                ApiClient.sendRequest("https://www.carrier.example/selfcareapi.php",
                        param,
                        successListener,
                        errorListener);
            } catch (Exception ignored) {}
        } else {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
            break;

            // With isLogout set, the flag is reset, the session cleared and the app's launch
            // activity started. Otherwise the dialog is dismissed and MainActivity started. In
            // both cases the new activity starts a fresh cleared task.
            case R.id.btn_dialog_close:
                Intent mStartActivity;
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

                    SessionUtil.clearSession(this);
                    mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // With no dialog, nothing is started and the click ends here.
                    if (dialog == null)
                        break;

                    dialog.dismiss();

                    mStartActivity = new Intent(this, MainActivity.class);
                }

                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            break;

            case R.id.btn_dialog_cancel:
                if (dialog != null)
                    dialog.dismiss();
            break;

            case R.id.btn_dialog_confirm:
                // Without a network the error view is shown and the dialog stays open, so the user
                // can confirm again later.
                if (! UnitelApplication.hasNetwork(this)) {
                    internetErrorView.setVisibility(View.VISIBLE);
                    return;
                }

                // A logged-out user gets no request; the activity just closes.
                if (! SessionUtil.isLoggedIn(this)) {
                    finish();
                    break;
                }

                String prodno = SessionUtil.getPhoneNumber(PromotionExclusiveActivity.this);
                UnitelApplication.showProgressDialog(this);

                AcceptOfferCallback callback = new AcceptOfferCallback(this);

                AcceptOfferListener successListener = new AcceptOfferListener(callback);
                AcceptOfferErrorListener errorListener  = new AcceptOfferErrorListener(callback);

                try {
                    JSONObject param = new JSONObject();
                    param.put("cmd", "accept-offer");
                    param.put("prodno", prodno);
                    param.put("flowid", flowId);

                    // Accept-offer uses the same flow id as view-offer, so both requests refer to
                    // the offer passed in the intent.
                    ApiClient.sendRequest("https://www.carrier.example/selfcareapi.php",
                            param,
                            successListener,
                            errorListener);
                } catch (Exception ignored) {}

            break;

            case R.id.btn_charge:
                // Puts the shared dialog in confirm mode: warning icon, action buttons visible,
                // message area hidden, and the prompt text set before showing.
                dialogIcon.setImageResource(R.drawable.ic_warning);

                actionContainer.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.GONE);

                dialogContent.setText("Урамшууллыг идэвхжүүлэх үү?");
                dialog.show();
            break;

            case R.id.btn_retry:
                // Removes any pending retry check so repeated clicks do not start parallel polling
                // loops.
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(retryRunnable);
                }
                final Handler handler = UiUtils.setVisibilityAndGetHandler(loaderContainer, View.VISIBLE);
                // Hides the loader, then calls onRetry once a network is found, or posts itself
                // again after another 5000 ms. The same object is reposted, so removing
                // retryRunnable stops the loop.
                Runnable r = new Runnable() {
                    public void run() {
                        loaderContainer.setVisibility(View.GONE);

                        if (UnitelApplication.hasNetwork(PromotionExclusiveActivity.this)) {
                            refreshTarget.onRetry();
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }
                };

                retryHandler = handler;
                retryRunnable = r;
                handler.postDelayed(r, 5000);
            break;
        }
    }

    @Override
    public void onRetry() {
        loaderContainer.setVisibility(View.GONE);
        internetErrorView.setVisibility(View.GONE);

        UnitelApplication.showProgressDialog(this);
        ViewOfferCallback callback = new ViewOfferCallback(this);
        try {
            JSONObject param = new JSONObject();
            param.put("cmd", "view-offer");
            param.put("prodno", SessionUtil.getPhoneNumber(this));
            param.put("flowid", flowId);
            ApiClient.sendRequest("https://www.carrier.example/selfcareapi.php",
                    param,
                    new ViewOfferListener(callback),
                    new ViewOfferErrorListener(callback));
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry check so it does not run after the activity is destroyed.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }
}
