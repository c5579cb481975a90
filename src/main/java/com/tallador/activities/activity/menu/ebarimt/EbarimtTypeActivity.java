/*
 * Lets the user choose how VAT receipts are issued: as a private citizen ("self"), or as an
 * organization ("corp") with a registration number. The choice is saved with a POST to a mobile
 * API. onCreate reads the current type and number from intent extras and preselects a checkbox.
 * For an organization it also calls fetchMerchantInfo, whose result fills the name label and may
 * enable or disable the continue button. One AlertDialog built in onCreate is reused for every
 * info and error message, with its icon and text swapped before each show. The check and text
 * listeners attached at the end of onCreate each receive the activity itself.
 */
package com.tallador.activities.activity.menu.ebarimt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import c.w.w0;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.mobile.client.model.MerchantInfo;
import app.mobile.client.network.ApiClient;
import app.mobile.client.network.VatTypeErrorListener;
import app.mobile.client.network.VatTypeSuccessListener;
import app.mobile.client.ui.menu.ebarimt.CitizenCheckListener;
import app.mobile.client.ui.menu.ebarimt.OrganizationCheckListener;
import app.mobile.client.ui.menu.ebarimt.RegNumberWatcher;
import app.mobile.client.ui.menu.ebarimt.VatTypeCallback;
import app.mobile.client.util.MerchantInfoParser;
import app.mobile.client.util.SessionUtil;
import app.support.text.util.TextHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every wired view, including the three buttons inside the shared dialog, is handled by one switch
 * on the view id in onClick.
 */
public class EbarimtTypeActivity extends AppCompatActivity implements View.OnClickListener {
    public FrameLayout backButton;
    public FrameLayout citizenContainer;
    public FrameLayout organizationContainer;
    public CheckBox citizenCheckBox;
    public CheckBox organizationCheckBox;

    public FrameLayout citizenInfo;
    public FrameLayout organizationInfo;

    public LinearLayout registerInputContainer;
    public EditText regNumberInput;
    public Text organizationName;
    public Button continueButton;

    public MerchantInfoParser merchantParser;

    /**
     * Taken from the TAG_PAYMENT_TYPE extra. Only "self" and "corp", in any letter case, change
     * the initial checkboxes; null or any other value leaves them as the layout defines.
     */
    public String paymentType = null;
    /**
     * Taken from the TAG_PAYMENT_CORP extra and used to prefill the number only when the type is
     * corp. Null is turned into an empty string before it reaches the input.
     */
    public String paymentCorp = null;

    /**
     * When true, leaving through the back press or the back button returns RESULT_OK to the
     * caller. When false, the back press follows the default handling.
     */
    public boolean resultPending = false;

    /**
     * Single dialog shared by all messages. Every message shown in this class hides
     * actionContainer and shows messageContainer before calling show.
     */
    public AlertDialog dialog;
    public LinearLayout actionContainer;
    public LinearLayout messageContainer;
    public ImageView dialogIcon;
    public Text dialogContent;
    public Button cancelButton;
    public Button confirmButton;
    public Button closeButton;

    @Override
    public void onBackPressed() {
        // With a pending result the activity sets RESULT_OK and finishes itself, so the caller
        // gets that code rather than the canceled result of the default back handling.
        if(resultPending) {
            setResult(RESULT_OK);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports this screen to Firebase Analytics under a fixed name; the null argument keeps
        // the default class name.
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "EbarimtActivity", null /* class override */);

        merchantParser = new MerchantInfoParser();

        paymentType = getIntent().getStringExtra("TAG_PAYMENT_TYPE");
        paymentCorp = getIntent().getStringExtra("TAG_PAYMENT_CORP");

        setContentView(R.layout.activity_register_ebarimt);

        // The dialog view is inflated without a parent and attached with setView, so its buttons
        // exist before their listeners are set below.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_view, null);
        dialogIcon = (ImageView)view.findViewById(R.id.dialog_icon);
        messageContainer = (LinearLayout)view.findViewById(R.id.dialog_message_container);
        actionContainer = (LinearLayout) view.findViewById(R.id.dialog_action_container);
        cancelButton = (Button)view.findViewById(R.id.btn_dialog_cancel);
        closeButton = (Button)view.findViewById(R.id.btn_dialog_close);
        confirmButton = (Button)view.findViewById(R.id.btn_dialog_confirm);
        dialogContent = (Text)view.findViewById(R.id.dialog_content);

        cancelButton.setTypeface(UnitelApplication.typeface);
        confirmButton.setTypeface(UnitelApplication.typeface);
        closeButton.setTypeface(UnitelApplication.typeface);

        dialog.setView(view);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        backButton = (FrameLayout)findViewById(R.id.btn_back);
        citizenContainer = (FrameLayout) findViewById(R.id.btn_citizen_container);
        organizationContainer = (FrameLayout) findViewById(R.id.btn_organization_container);
        citizenCheckBox = (CheckBox) findViewById(R.id.cb_citizen);
        organizationCheckBox = (CheckBox) findViewById(R.id.cb_organization);

        organizationName = (Text) findViewById(R.id.organization_name);

        citizenInfo = (FrameLayout)findViewById(R.id.btn_citizen_info);
        organizationInfo = (FrameLayout)findViewById(R.id.btn_organization_info);

        registerInputContainer = (LinearLayout)findViewById(R.id.register_input_container);
        regNumberInput = (EditText)findViewById(R.id.et_reg_number);

        continueButton = (Button)findViewById(R.id.btn_continue);
        continueButton.setText(getResources().getString(R.string.save));
        continueButton.setTypeface(UnitelApplication.typefaceBold);

        backButton.setOnClickListener(this);
        citizenInfo.setOnClickListener(this);
        organizationInfo.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        organizationContainer.setOnClickListener(this);
        citizenContainer.setOnClickListener(this);
        regNumberInput.setTypeface(UnitelApplication.typeface);

        // setChecked here runs before the check listeners are attached further down, so these
        // programmatic changes do not trigger them.
        if(paymentType != null)
        {
            if(paymentType.equalsIgnoreCase("self"))
            {
                citizenCheckBox.setChecked(true);
                organizationCheckBox.setChecked(false);
                registerInputContainer.setVisibility(View.GONE);
                organizationName.setVisibility(View.GONE);
            }
            else if(paymentType.equalsIgnoreCase("corp"))
            {
                citizenCheckBox.setChecked(false);
                organizationCheckBox.setChecked(true);
                // The prefill happens before the RegNumberWatcher is added, so it does not fire
                // the watcher. fetchMerchantInfo reads this text, so it must run after the
                // prefill.
                regNumberInput.setText(paymentCorp == null ? "" : paymentCorp);
                registerInputContainer.setVisibility(View.VISIBLE);
                organizationName.setVisibility(View.VISIBLE);
                fetchMerchantInfo();
            }
        }

        citizenCheckBox.setOnCheckedChangeListener(new CitizenCheckListener(this));

        organizationCheckBox.setOnCheckedChangeListener(new OrganizationCheckListener(this));

        regNumberInput.addTextChangedListener(new RegNumberWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_back:
                if(resultPending)
                {
                    setResult(RESULT_OK);
                }

                finish();
                break;
            case R.id.btn_citizen_info:
                dialogIcon.setImageResource(R.drawable.ic_warning);
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);

                dialogContent.setText("Хувь хэрэглэгч");

                dialog.show();
                break;
            case R.id.btn_organization_info:
                dialogIcon.setImageResource(R.drawable.ic_warning);
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                dialogContent.setText("Байгууллагын регистрийн дугаар");

                dialog.show();
                break;
            case R.id.btn_continue:
                // The keyboard is hidden first so error dialogs and the progress dialog are not
                // covered by it.
                UnitelApplication.hideKeyboard(this);

                if(!citizenCheckBox.isChecked() && !organizationCheckBox.isChecked()) {
                    dialogIcon.setImageResource(R.drawable.ic_error);
                    actionContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.VISIBLE);
                    dialogContent.setText("НӨАТ төрөл сонгоно уу");
                    dialog.show();
                    return;
                }
                else if(organizationCheckBox.isChecked()) {
                    // The trimmed number needs at least six characters: "12345" gives 5 and is
                    // rejected, " 123456 " gives 6 and passes. The untrimmed text is what gets
                    // sent below.
                    if (regNumberInput.getText().toString().trim().length() < 6) {
                        dialogIcon.setImageResource(R.drawable.ic_error);
                        actionContainer.setVisibility(View.GONE);
                        messageContainer.setVisibility(View.VISIBLE);
                        dialogContent.setText("Регистрийн дугаар зөв оруулна уу");
                        dialog.show();
                        return;
                    }
                }

                String regNo = regNumberInput.getText().toString();
                // Citizen wins when both boxes are checked, so the type is "self" in that case.
                String type = citizenCheckBox.isChecked() ? "self" : (organizationCheckBox.isChecked() ? "corp" : "");

                // Without network or a logged-in session the tap stops here and no message is
                // shown.
                if(!UnitelApplication.hasNetwork(this) || !SessionUtil.isLoggedIn(this)) {
                    return;
                }

                String sessionToken = SessionUtil.getToken(this);
                String msisdn = SessionUtil.getMsisdn(this);
                // The name comes from the label that fetchMerchantInfo filled. It is sent even for
                // "self", as is whatever number is in the input.
                String corpName = organizationName.getText().toString();

                UnitelApplication.showProgressDialog(this);

                // One VatTypeCallback, built on this activity, is shared by the success and error
                // listeners, so both outcomes go through it.
                VatTypeCallback vatTypeCallback = new VatTypeCallback(this);

                VatTypeSuccessListener vatTypeSuccess = new VatTypeSuccessListener(vatTypeCallback);
                VatTypeErrorListener vatTypeError = new VatTypeErrorListener(vatTypeCallback);

                try {

                    // The body carries the command name, the session token and phone number, and
                    // the chosen type, number and organization name.
                    JSONObject param = new JSONObject();
                    param.put("cmd", "set-vattype");
                    param.put("token", sessionToken);
                    param.put("msisdn", msisdn);
                    param.put("corp_no", regNo);
                    param.put("type", type);
                    param.put("corp_name", corpName);

                    ApiClient.post("https://www.carrier.example/mobileapi.php", param, vatTypeSuccess, vatTypeError);

                }
                catch(Exception e)
                {
                }

                break;
            case R.id.btn_organization_container:
                // Tapping a row only ever checks its own box; it never unchecks either box.
                organizationCheckBox.setChecked(true);
                break;
            case R.id.btn_citizen_container:
                citizenCheckBox.setChecked(true);
                break;
            case R.id.btn_dialog_cancel:

                if (dialog != null) {
                    dialog.dismiss();
                }

                break;

            case R.id.btn_dialog_close:
                // The global isLogout flag is reset before logging out, so a later close tap only
                // dismisses the dialog.
                if(UnitelApplication.isLogout)
                {
                    UnitelApplication.isLogout = false;

                    SessionUtil.logout(this);

                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces all earlier flags, so the launch runs with NEW_TASK and
                    // CLEAR_TASK, starting the launcher activity in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                break;
        }
    }

    // Looks up the organization name for the entered registration number and
    // enables or disables the continue button accordingly.
    public final void fetchMerchantInfo()
    {
        RequestQueue requestQueue = w0.W(this);

        StringBuilder sb = new StringBuilder("https://info.ebarimt.mn/rest/merchant/info?regno=");
        // The number is upper-cased and then URI-encoded into the query, so "ab 123" is sent as
        // AB%20123.
        sb.append(Uri.encode(regNumberInput.getText().toString().toUpperCase()));

        StringRequest myReq = new StringRequest(Request.Method.GET, sb.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JSONObject json = new JSONObject(response);
                                MerchantInfo merchantInfo = merchantParser.parse(json);

                                // A non-empty name means the number was found: the name is shown
                                // and the button is enabled with primary styling.
                                if (merchantInfo != null && !TextUtils.isEmpty(merchantInfo.name))
                                {
                                    organizationName.setText(merchantInfo.name);
                                    continueButton.setEnabled(true);
                                    continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_primary));
                                    continueButton.setTextColor(getResources().getColor(android.R.color.white));
                                }
                                else {
                                    organizationName.setText("");

                                    // Only an input of exactly 7 characters disables the button.
                                    // For other lengths the name is cleared but the button keeps
                                    // its state; for example, "AB1234" (6) leaves it as it was.
                                    if(regNumberInput.getText().toString().length() != 7)
                                        return;

                                    continueButton.setEnabled(false);
                                    continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
                                    continueButton.setTextColor(getResources().getColor(R.color.text_gray));
                                }
                            }
                            else {
                                organizationName.setText("");

                                if(regNumberInput.getText().toString().length() != 7)
                                    return;

                                continueButton.setEnabled(false);
                                continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
                                continueButton.setTextColor(getResources().getColor(R.color.text_gray));
                            }

                        } catch (JSONException e) {
                            organizationName.setText("");

                            // A response that fails to parse follows the same rule, using the
                            // length that TextHelpers reports for the input.
                            if(TextHelpers.textLength(regNumberInput) == 7) {
                                continueButton.setEnabled(false);
                                continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
                                continueButton.setTextColor(getResources().getColor(R.color.text_gray));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or HTTP errors also clear the name, and disable the button only
                        // when the length is 7.
                        organizationName.setText("");

                        if(TextHelpers.textLength(regNumberInput) == 7) {
                            continueButton.setEnabled(false);
                            continueButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_disabled));
                            continueButton.setTextColor(getResources().getColor(R.color.text_gray));
                        }
                    }
                });

        // The request runs asynchronously. The listeners above run later and read the input as it
        // is then, which may differ from the number that was sent.
        requestQueue.add(myReq);
    }

    /**
     * Static entry that forwards to fetchMerchantInfo on the given activity, for code that holds
     * only an activity reference.
     */
    public static void refreshMerchantInfo(EbarimtTypeActivity activity)
    {
        activity.fetchMerchantInfo();
    }

}
