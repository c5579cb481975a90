/*
 * Collects how the VAT receipt should be registered (as an individual, or as an organization with
 * a registration number) and then sends the pending purchase or payment with that choice attached.
 * onCreate reads the purchase details from intent extras, parses any JSON list of numbers into
 * paymentItems, builds one reusable message dialog and wires the screen's views, then, if online
 * and logged in, shows progress and requests the stored receipt info. The continue handler
 * validates the choice and routes by which extras are set: a paymentId goes to the number-payment
 * flow, otherwise paymentType and then cardId or dataId pick the request. Results return through
 * listener objects that hold this activity and call its public fields and static helpers.
 */
package com.tallador.activities.activity.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import d.a.c.c0.l;
import d.a.c.u;
import app.mobile.common.screen.payment.BankNumbersPaymentListener;
import app.mobile.common.screen.payment.CardPaymentListener;
import app.mobile.common.screen.payment.CitizenCheckedListener;
import app.mobile.common.screen.payment.DataPaymentListener;
import app.mobile.common.screen.payment.EbarimtInfoListener;
import app.mobile.common.screen.payment.MerchantInfoErrorListener;
import app.mobile.common.screen.payment.MerchantInfoListener;
import app.mobile.common.screen.payment.OrganizationCheckedListener;
import app.mobile.common.screen.payment.PaymentNumbersListener;
import app.mobile.common.screen.payment.RegNumberWatcher;
import app.mobile.common.screen.payment.TokiChargeListener;
import app.mobile.common.screen.payment.TokiDataListener;
import app.mobile.common.screen.payment.TokiNumbersPaymentListener;
import app.mobile.common.screen.payment.UpointCardPaymentListener;
import app.mobile.common.screen.payment.UpointDataPaymentListener;
import app.mobile.common.ui.dialog.EbarimtInfo;
import app.mobile.common.model.PhoneAmountItem;
import app.mobile.common.network.ApiClient;
import app.mobile.common.network.ChargeErrorListener;
import app.mobile.common.network.ChargeResponseListener;
import app.mobile.common.network.DataErrorListener;
import app.mobile.common.network.DataResponseListener;
import app.mobile.common.util.MerchantInfoParser;
import app.mobile.common.util.SessionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves every button on the screen and in the dialog, dispatched by view id in
 * onClick.
 */
public class EbarimtRegisterActivity extends n implements View.OnClickListener {

    /**
     * Views from the single dialog layout inflated in onCreate; every message on this screen
     * reuses them by swapping the icon, the text and the container visibility before showing
     * dialog.
     */
    public LinearLayout dialogMessageContainer;
    public LinearLayout dialogActionContainer;
    public ImageView dialogIcon;
    public Button cancelButton;
    public Button closeButton;
    public Button confirmButton;
    public m dialog;
    public Text dialogContent;

    /**
     * Screen views bound in onCreate; the two check boxes have their own change listeners, while
     * the row containers only set their box to checked.
     */
    public FrameLayout backButton;
    public FrameLayout citizenContainer;
    public FrameLayout organizationContainer;
    public FrameLayout citizenInfoButton;
    public FrameLayout organizationInfoButton;
    public CheckBox citizenCheckBox;
    public CheckBox organizationCheckBox;
    public Text organizationName;
    public LinearLayout registerInputContainer;
    public EditText regNumberInput;
    public Button continueButton;
    public MerchantInfoParser helper;

    /**
     * Intent extra keys a caller uses to pass the purchase into this screen; each one is read once
     * in onCreate.
     */
    public static String paymentTypeTag = "TAG_PAYMENT_TYPE";

    public static String cardIdTag = "TAG_CARD_ID";
    public static String dataIdTag = "TAG_DATA_ID";
    public static String dataNameTag = "TAG_DATA_NAME";

    public static String dataAmountTag = "TAG_DATA_AMOUNT";

    public static String paymentIdTag = "TAG_PAYMENT_ID";
    public static String paymentNumbersTag = "TAG_PAYMENT_NUMBERS";
    public String dataName;
    /**
     * Purchase details copied from the intent; each is null when the caller did not supply that
     * extra, and the continue handler branches on which are non-null and non-empty.
     */
    public String paymentType = null;
    public String dataId = null;
    public String cardId = null;
    public String paymentId = null;
    public String paymentNumbers = null;
    public String amount;

    /**
     * Filled from the paymentNumbers JSON in onCreate; it stays empty if that extra is absent.
     */
    public List<PhoneAmountItem> paymentItems = new ArrayList<>();

    /**
     * Kept in a field so the option callback can close the chooser it was opened from.
     */
    public EbarimtInfo selectionDialog;
    /**
     * Read by the dialog close button: true finishes the activity, false only dismisses the
     * dialog.
     */
    public boolean closeFinishes = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "EbarimtActivity", null);
        helper = new MerchantInfoParser();

        // Any of these may be null; the continue handler checks each one before use.
        paymentType = getIntent().getStringExtra(paymentTypeTag);
        cardId = getIntent().getStringExtra(cardIdTag);
        dataId = getIntent().getStringExtra(dataIdTag);
        dataName = getIntent().getStringExtra(dataNameTag);

        paymentId = getIntent().getStringExtra(paymentIdTag);
        paymentNumbers = getIntent().getStringExtra(paymentNumbersTag);

        amount = getIntent().getStringExtra(dataAmountTag);

        // Expects a JSON array of objects. An entry lacking msisdn or amount is skipped, so
        // [{"msisdn":"A","amount":"5"},{"msisdn":"B"}] yields one item; isLastAdded is false when
        // absent. A parse error ends the loop, keeping the items added before it.
        try {
            if (paymentNumbers != null) {
                JSONArray dataArray = new JSONArray(paymentNumbers);

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject numberObject = dataArray.getJSONObject(i);
                    PhoneAmountItem item = new PhoneAmountItem();
                    if (numberObject.has("msisdn") && numberObject.has("amount")) {
                        item.msisdn = numberObject.getString("msisdn");
                        item.amount = numberObject.getString("amount");
                        item.isLastAdded = numberObject.has("isLastAdded") && numberObject.getBoolean("isLastAdded");
                        paymentItems.add(item);
                    }
                }
            }
        } catch (JSONException e) {
        }


        // The layout must be set before the findViewById calls below resolve the screen views.
        setContentView(R.layout.activity_register_ebarimt);
        // The dialog is built once and reused for every message; its content comes from a
        // separately inflated layout so its child views can be held as fields.
        dialog = new m.a_2(this, R.style.dialog).a();
        View popupCloseView = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = (ImageView) popupCloseView.findViewById(R.id.dialog_icon);
        dialogMessageContainer = (LinearLayout) popupCloseView.findViewById(R.id.dialog_message_container);
        dialogActionContainer = (LinearLayout) popupCloseView.findViewById(R.id.dialog_action_container);
        cancelButton = (Button) popupCloseView.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button) popupCloseView.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button) popupCloseView.findViewById(R.id.btn_dialog_confirm);
        dialogContent = (Text) popupCloseView.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        // use the inflated layout as the dialog's custom view
        AlertController alertController = dialog.d;
        alertController.h = popupCloseView;
        alertController.i = 0;
        alertController.n = false;

        // All three dialog buttons route into onClick, where btn_dialog_close may log out, finish
        // or just dismiss.
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        citizenContainer = (FrameLayout) findViewById(R.id.btn_citizen_container);
        organizationContainer = (FrameLayout) findViewById(R.id.btn_organization_container);
        citizenCheckBox = (CheckBox) findViewById(R.id.cb_citizen);
        organizationCheckBox = (CheckBox) findViewById(R.id.cb_organization);
        organizationName = (Text) findViewById(R.id.organization_name);
        citizenInfoButton = (FrameLayout) findViewById(R.id.btn_citizen_info);
        organizationInfoButton = (FrameLayout) findViewById(R.id.btn_organization_info);
        registerInputContainer = (LinearLayout) findViewById(R.id.register_input_container);
        regNumberInput = (EditText) findViewById(R.id.et_reg_number);
        continueButton = (Button) findViewById(R.id.btn_continue);

        continueButton.setTypeface(UnitelApplication.typefaceBold);
        regNumberInput.setTypeface(UnitelApplication.typeface);

        backButton.setOnClickListener(this);
        citizenInfoButton.setOnClickListener(this);
        organizationInfoButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        organizationContainer.setOnClickListener(this);
        citizenContainer.setOnClickListener(this);
        // Each listener is constructed with this activity, giving it access to the public view and
        // state fields above.
        citizenCheckBox.setOnCheckedChangeListener(new CitizenCheckedListener(this));
        organizationCheckBox.setOnCheckedChangeListener(new OrganizationCheckedListener(this));
        regNumberInput.addTextChangedListener(new RegNumberWatcher(this));

        // Offline, neither branch runs, so the continue button keeps the state the layout gives
        // it.
        if (UnitelApplication.hasNetwork(this)) {
            boolean loggedIn = SessionUtil.isLoggedIn(this);
            if (loggedIn) {
                String token = SessionUtil.getToken(this);
                String msisdn = SessionUtil.getMsisdn(this);
                UnitelApplication.showProgressDialog(this);
                ApiClient.fetchEbarimtInfo(new EbarimtInfoListener(this), token, msisdn);
            } else {

                // A guest has no stored receipt info to load, so the continue button is enabled
                // and styled as active straight away.
                continueButton.setEnabled(true);
                continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_primary));
                continueButton.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Tapping a row only checks its box; the check-change listeners set in onCreate then
            // run.
            case R.id.btn_organization_container:
                organizationCheckBox.setChecked(true);
                break;
            case R.id.btn_citizen_container:
                citizenCheckBox.setChecked(true);
                break;
            // Info buttons reuse the shared dialog with the action row hidden and a fixed message.
            case R.id.btn_organization_info:
                dialogIcon.setImageResource(R.drawable.ic_warning);
                dialogActionContainer.setVisibility(View.GONE);
                dialogMessageContainer.setVisibility(View.VISIBLE);
                dialogContent.setText("Байгууллагын регистрийн дугаар");
                dialog.show();
                break;
            case R.id.btn_citizen_info:
                dialogIcon.setImageResource(R.drawable.ic_warning);
                dialogActionContainer.setVisibility(View.GONE);
                dialogMessageContainer.setVisibility(View.VISIBLE);
                dialogContent.setText("Хувь хэрэглэгч");
                dialog.show();
                break;

            case R.id.btn_continue:
                // Neither type chosen: show an error and stop before any request is made.
                if (!citizenCheckBox.isChecked() && !organizationCheckBox.isChecked()) {
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText("НӨАТ төрөл сонгоно уу");
                    dialog.show();
                    return;
                }
                // An organization needs at least six non-space characters; for example " 12345 "
                // trims to five and is rejected.
                if (organizationCheckBox.isChecked() && regNumberInput.getText().toString().trim().length() < 6) {
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    dialogActionContainer.setVisibility(View.GONE);
                    dialogMessageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText("Регистрийн дугаар зөв оруулна уу");
                    dialog.show();
                    return;
                }

                // The untrimmed text is what gets sent, and for an individual it is sent even when
                // empty.
                String ebarimtReg = regNumberInput.getText().toString();
                // Citizen wins if both boxes are checked; the empty value cannot reach a request
                // because the check above returns first.
                String merchantType = "";
                if (citizenCheckBox.isChecked()) {
                    merchantType = "self";
                } else if (organizationCheckBox.isChecked()) {
                    merchantType = "corp";
                }

                // A non-empty paymentId means paying for the number list, and it takes priority
                // over paymentType, cardId and dataId.
                if (paymentId != null && paymentId.length() > 0) {
                    if (paymentNumbers != null) {
                        // With several numbers the user picks a payment method in a chooser before
                        // anything is sent.
                        if (paymentItems.size() > 1) {
                            // Copied to finals so the anonymous listener can capture them.
                            final String regNum = ebarimtReg;
                            final String vatType = merchantType;
                            selectionDialog = new EbarimtInfo(getPaymentOptions(), new EbarimtInfo.OptionSelectListener() {
                                @Override
                                public void onOptionSelected(View v) {

                                    // The tapped view's tag holds one of the strings from
                                    // getPaymentOptions and is compared with the same resources to
                                    // pick the request; offline, nothing is sent.
                                    if (v.getTag() != null) {
                                        String type = v.getTag().toString();
                                        if (UnitelApplication.hasNetwork(EbarimtRegisterActivity.this))
                                            if (type.equals(getResources().getString(R.string.data_buy_type_bank))) {
                                                payBankData(EbarimtRegisterActivity.this, SessionUtil.getToken(EbarimtRegisterActivity.this),
                                                        paymentId, paymentItems, vatType, regNum);
                                            } else if (type.equals(getResources().getString(R.string.data_buy_type_toki_pay))) {
                                                payTokiData(EbarimtRegisterActivity.this, SessionUtil.getToken(EbarimtRegisterActivity.this),
                                                        paymentId, paymentItems, vatType, regNum);
                                            }
                                    }
                                    // The chooser is closed whether or not a request was sent.
                                    if (selectionDialog != null)
                                        selectionDialog.F0(false, false);
                                }
                            });

                            selectionDialog.I0(t(), selectionDialog.y_2);
                        } else if (paymentItems.size() == 1){
                            PhoneAmountItem lastItem = paymentItems.get(0);
                            if (lastItem.isLastAdded){
                                final String regNum = ebarimtReg;
                                final String vatType = merchantType;
                                selectionDialog = new EbarimtInfo(getPaymentOptions(), new EbarimtInfo.OptionSelectListener() {
                                    @Override
                                    public void onOptionSelected(View v) {

                                        if (v.getTag() != null) {
                                            String type = v.getTag().toString();
                                            if (UnitelApplication.hasNetwork(EbarimtRegisterActivity.this))
                                                if (type.equals(getResources().getString(R.string.data_buy_type_bank))) {
                                                    payBankData(EbarimtRegisterActivity.this, SessionUtil.getToken(EbarimtRegisterActivity.this),
                                                            paymentId, paymentItems, vatType, regNum);
                                                } else if (type.equals(getResources().getString(R.string.data_buy_type_toki_pay))) {
                                                    payTokiData(EbarimtRegisterActivity.this, SessionUtil.getToken(EbarimtRegisterActivity.this),
                                                            paymentId, paymentItems, vatType, regNum);
                                                }
                                        }
                                        if (selectionDialog != null)
                                            selectionDialog.F0(false, false);
                                    }
                                });

                                selectionDialog.I0(t(), selectionDialog.y_2);
                            } else {
                                String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                                String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);
                                UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                                ApiClient.fetchPaymentNumbers(new PaymentNumbersListener(this, merchantType, ebarimtReg), token, msisdn);
                            }
                        } else {
                            // An empty item list also refetches the numbers from the server.
                            String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                            String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);
                            UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                            ApiClient.fetchPaymentNumbers(new PaymentNumbersListener(this, merchantType, ebarimtReg), token, msisdn);
                        }

                    }
                } else if (paymentType != null && paymentType.equals(getResources().getString(R.string.data_buy_type_upoint))) {
                    // For the data_buy_type_upoint type, cardId is used before dataId; if both are
                    // empty, nothing is sent.
                    if (cardId != null && cardId.length() > 0) {
                        String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                        String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);

                        UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                        ApiClient.chargeUpointCard(new UpointCardPaymentListener(this, EbarimtRegisterActivity.this.cardId), token, msisdn, cardId, merchantType, ebarimtReg);
                    } else if (dataId != null && dataId.length() > 0) {
                        String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                        String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);
                        String payDataId = String.valueOf(dataId);
                        UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                        ApiClient.buyUpointData(new UpointDataPaymentListener(this, dataName), token, msisdn, payDataId, merchantType, ebarimtReg);
                    }

                } else if (paymentType != null && paymentType.equals(getResources().getString(R.string.data_buy_type_toki_pay))) {
                    if (cardId != null && cardId.length() > 0) {
                        String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                        String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);
                        // For this type the cardId extra is sent as the charge amount.
                        String amount = cardId;
                        UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                        // The same listener backs both the response and error wrappers, so it sees
                        // either outcome of the post.
                        TokiChargeListener listener = new TokiChargeListener(this, token, msisdn);
                        ChargeResponseListener responseListener = new ChargeResponseListener(listener);
                        ChargeErrorListener errorListener = new ChargeErrorListener(listener);
                        try {
                            // The VAT choice is nested under a vat object, the same shape
                            // sendDataPurchase builds.
                            JSONObject request = new JSONObject();
                            request.put("cmd", "toki-charge");
                            request.put("token", token);
                            request.put("msisdn", msisdn);
                            request.put("amount", amount);
                            JSONObject vat = new JSONObject();
                            vat.put("vat_type", merchantType);
                            vat.put("vat_corp", ebarimtReg);
                            vat.put("isOnce", "");
                            request.put("vat", vat);
                            ApiClient.postJson("https://api.carrier.example/mobileapi.php", request, responseListener, errorListener);
                        } catch (Exception e) {
                        }
                    } else if (dataId != null && dataId.length() > 0) {
                        sendDataPurchase(SessionUtil.getToken(EbarimtRegisterActivity.this), SessionUtil.getMsisdn(EbarimtRegisterActivity.this),
                                String.valueOf(dataId), merchantType, ebarimtReg);
                    }
                } else {
                    // Any other or missing paymentType uses chargeCard or buyData, again trying
                    // cardId before dataId.
                    if (cardId != null && cardId.length() > 0) {
                        String token = SessionUtil.getToken(EbarimtRegisterActivity.this);
                        String msisdn = SessionUtil.getMsisdn(EbarimtRegisterActivity.this);
                        UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                        ApiClient.chargeCard(new CardPaymentListener(this, EbarimtRegisterActivity.this.cardId), token, msisdn, cardId, merchantType, ebarimtReg);
                    } else if (dataId != null && dataId.length() > 0) {
                        UnitelApplication.showProgressDialog(EbarimtRegisterActivity.this);
                        ApiClient.buyData(new DataPaymentListener(EbarimtRegisterActivity.this, dataId), SessionUtil.getToken(EbarimtRegisterActivity.this),
                                SessionUtil.getMsisdn(EbarimtRegisterActivity.this), dataId, merchantType, ebarimtReg);
                    }
                }
                break;

            case R.id.btn_dialog_cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
            // When a logout has been flagged, the flag is cleared first, the session ended and the
            // app's launch activity started in a fresh task.
            case R.id.btn_dialog_close:
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;
                    SessionUtil.logout(this);
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the CLEAR_TOP flag added just above, so the intent carries
                    // only NEW_TASK and CLEAR_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    if (closeFinishes) {
                        finish();
                    } else if (dialog != null)
                        dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Posts a toki-data request for one data package with the VAT choice attached; progress is
     * shown first, and TokiDataListener receives the outcome through the two wrappers.
     */
    public final void sendDataPurchase(String token, String msisdn, String id, String merchantType, String ebarimtReg) {
        UnitelApplication.showProgressDialog(this);
        TokiDataListener listener = new TokiDataListener(this, token, msisdn);
        DataResponseListener responseListener = new DataResponseListener(listener);
        DataErrorListener errorListener = new DataErrorListener(listener);
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", "toki-data");
            request.put("token", token);
            request.put("msisdn", msisdn);
            request.put("dataid", id);
            JSONObject vat = new JSONObject();
            vat.put("vat_type", merchantType);
            vat.put("vat_corp", ebarimtReg);
            vat.put("isOnce", "");
            request.put("vat", vat);
            ApiClient.postJson("https://api.carrier.example/mobileapi.php", request, responseListener, errorListener);
        } catch (Exception e) {
        }
    }

    /**
     * Opens PaymentResultActivity with the given transaction number, reference number and message,
     * then finishes this screen so Back does not return here.
     */
    public final void openPaymentResult(String authNumber, String referenceNumber, String message) {
        Intent intent = new Intent(EbarimtRegisterActivity.this, PaymentResultActivity.class);
        intent.putExtra("TAG_PAYMENT_IS_SUCCESS", false).putExtra("TAG_PAYMENT_TRANSANCTION_NUMBER", authNumber)
                .putExtra("TAG_PAYMENT_FAIL_MESSAGE", "001").putExtra("TAG_DEEPLINK", message)
                .putExtra("TAG_DEEPLINK_TYPE", "toki").putExtra("TAG_PAYMENT_NUMBER", referenceNumber);
        startActivity(intent);
        finish();
    }
    
    /**
     * The chooser callback compares tags against these same resource strings, so the two must stay
     * in step.
     */
    public final List<String> getPaymentOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.data_buy_type_toki_pay));
        options.add(getResources().getString(R.string.data_buy_type_bank));
        return options;
    }

    /**
     * Static so the anonymous chooser listener can call it with an explicit activity; it shows
     * progress and hands the response to TokiNumbersPaymentListener.
     */
    public static void payTokiData(EbarimtRegisterActivity activity, String token, String paymentId, List items,
                                   String vatType, String regNumber) {
        UnitelApplication.showProgressDialog(activity);
        ApiClient.payTokiNumbers(new TokiNumbersPaymentListener(activity, items, token), token, paymentId, items, vatType, regNumber);
    }

    /**
     * Same shape as payTokiData, but BankNumbersPaymentListener receives paymentId instead of the
     * token.
     */
    public static void payBankData(EbarimtRegisterActivity activity, String token, String paymentId, List items,
                                   String vatType, String regNumber) {
        UnitelApplication.showProgressDialog(activity);
        ApiClient.payBankNumbers(new BankNumbersPaymentListener(activity, items, paymentId), token, paymentId, items, vatType, regNumber);
    }

    // looks up the organization registered under the entered number
    public static void fetchMerchantInfo(EbarimtRegisterActivity activity) {
        u queue = c.w.w0.W(activity);
        // The entered number is upper-cased and URL-encoded before being appended as the regno
        // query value.
        String url = "https://info.ebarimt.mn/rest/merchant/info?regno="
                + Uri.encode(activity.regNumberInput.getText().toString().toUpperCase());
        // MerchantInfoListener and MerchantInfoErrorListener receive this activity to handle the
        // lookup result.
        queue.a(new l(0, url, new MerchantInfoListener(activity), new MerchantInfoErrorListener(activity)));
    }

    // entry point for callbacks; the first argument is not used
    public static void openTokiPaymentResult(EbarimtRegisterActivity activity, String ignored, String authNumber,
                                             String referenceNumber, String message) {
        activity.openPaymentResult(authNumber, referenceNumber, message);
    }

    /**
     * Exposes getPaymentOptions to static callers that hold only an activity reference.
     */
    public static List paymentOptionsOf(EbarimtRegisterActivity activity) {
        return activity.getPaymentOptions();
    }
}
