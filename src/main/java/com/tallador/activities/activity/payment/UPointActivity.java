/*
 * Runs a payment screen where the user can put their upoint balance toward an amount passed in the
 * launching intent, either alone or together with bank or toki pay. onCreate reads the amount, an
 * optional JSON list of phone numbers with amounts, an optional data card id and the ebarimt
 * settings from the intent. onResume and refresh fetch the balance through loadUpointBalance,
 * which fills upointBalance. The checkbox and updateUsageViews split the amount between points and
 * the remainder. The pay button picks a request by three tests: whether points are used, whether
 * cardId is set, and whether a phone list was passed. Most requests hand this activity to a
 * callback object, and startPaymentResult moves on to PaymentResultActivity.
 */
package com.tallador.activities.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.b.k.n;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import shared.mobile.app.ui.payment.UpointCheckCallback;
import shared.mobile.app.ui.payment.UpointPayCallback;
import shared.mobile.app.ui.payment.BankPayCallback;
import shared.mobile.app.ui.payment.BankCheckCallback;
import shared.mobile.app.ui.payment.TokiPayCallback;
import shared.mobile.app.ui.payment.TokiCheckCallback;
import shared.mobile.app.ui.payment.SwipeRefreshCallback;
import shared.mobile.app.ui.payment.UpointCheckedCallback;
import shared.mobile.app.ui.payment.UpointPayBankCallback;
import shared.mobile.app.ui.payment.UpointCheckPayCallback;
import shared.mobile.app.ui.payment.PaymentResultCallback;
import shared.mobile.app.widget.sheet.EbarimtInfo;
import shared.mobile.app.listener.Retryable;
import shared.mobile.app.model.PhoneAmountItem;
import shared.mobile.app.network.ApiClient;
import shared.mobile.app.network.ApiError;
import shared.mobile.app.network.ResponseWrapper;
import shared.mobile.app.network.ErrorWrapper;
import shared.mobile.app.network.BankResponseWrapper;
import shared.mobile.app.network.BankErrorWrapper;
import shared.mobile.app.network.TokiResponseWrapper;
import shared.mobile.app.network.TokiErrorWrapper;
import shared.mobile.app.util.SessionUtil;
import shared.mobile.app.util.AmountFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for each view it registers, and as the Retryable whose refresh
 * reloads the balance.
 */
public class UPointActivity extends n
  implements View.OnClickListener, Retryable
{
  /**
   * Public keys for intent extras; onCreate reads the same keys as literal strings rather than
   * through these fields.
   */
  public static String PAYMENT_AMOUNT_KEY = "TAG_PAYMENT_AMOUNT";
  public static String PAYMENT_PHONE_NUMBERS_KEY = "TAG_PAYMENT_PHONE_NUMBERS";
  public static String PAYMENT_TYPE_KEY = "TAG_PAYMENT_TYPE";
  public static String BANK_EBARIMT_TYPE_KEY = "TAG_BANK_EBARIMT_TYPE";
  public static String BANK_EBARIMT_RECEIVER_KEY = "TAG_BANK_EBARIMT_RECEIVER";

  /**
   * Stays 0 until loadUpointBalance succeeds, so any comparison made before then treats the user
   * as having no points.
   */
  public int upointBalance = 0;
  /**
   * Decimal text from the intent, parsed with Double.parseDouble wherever it is compared, so
   * non-numeric text throws NumberFormatException at those points.
   */
  public String paymentAmount = null;
  /**
   * Raw JSON array text from the intent; null selects the payWithUpoint or pay requests, which
   * send only the amount and the session number.
   */
  public  String phoneNumbers = null;

  /**
   * When set, pay uses the data card requests, and neither the amount nor the phone list is sent.
   */
  public String cardId;
  public FrameLayout backButton;
  public  FrameLayout upointButton;
  public Button payButton;
  public CheckBox upointCheckBox;
  public Text upointBalanceText;
  public Text upointUsageText;
  public Text totalPaymentText;
  public SwipeRefreshLayout swipeRefresh;
  /**
   * Filled from phoneNumbers in onCreate; each item becomes one entry of the topay array, in list
   * order.
   */
  public List<PhoneAmountItem> phoneNumberList = new ArrayList();
  /**
   * Set to this in onCreate so the retry runnable can call refresh.
   */
  public Retryable refreshable;
  public AlertDialog dialog;
  /**
   * ebarimtType and ebarimtReceiver go out as vat_type and vat_corp, or as the last two arguments
   * of the ApiClient calls.
   */
  public String ebarimtType;
  public String ebarimtReceiver;

  /**
   * A new instance is created each time the pay button opens the choice of bank or toki pay.
   */
  public EbarimtInfo optionsSheet;

  public View internetErrorView;
  public FrameLayout loaderContainer;
  public Button retryButton;
  public LinearLayout messageContainer;
  public LinearLayout actionContainer;
  public ImageView dialogIcon;
  public Text dialogContent;
  public Button cancelButton, closeButton, confirmButton;

  @Override
  public void onClick(View view)
  {
    // Ids with no case here, including btn_dialog_confirm, fall to default and do nothing.
    switch (view.getId())
    {
      default:
        break;
      case R.id.btn_upoint:
        // The whole row toggles the box, and the texts are recomputed straight away.
        this.upointCheckBox.setChecked(!upointCheckBox.isChecked());
        updateUsageViews();
        break;
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_retry:
        // Shows the loader for five seconds, then checks the network. With no network the same
        // runnable posts itself again every five seconds until a connection appears, and the
        // loader stays hidden after the first wait.
        this.loaderContainer.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            loaderContainer.setVisibility(View.GONE);
            if (UnitelApplication.hasNetwork(UPointActivity.this))
              refreshable.refresh();
            else
              handler.postDelayed(this, 5000L);
          }
        }
        , 5000L);
        break;
      case R.id.btn_dialog_cancel:
        if (dialog != null)
          this.dialog.dismiss();
        break;
      case R.id.btn_dialog_close:
        // isLogout is a shared flag; clearing it first means a later close only dismisses the
        // dialog.
        if (UnitelApplication.isLogout)
        {
          UnitelApplication.isLogout = false;
          SessionUtil.logout(this);
          // setFlags overwrites the CLEAR_TOP added above, so the final flags are NEW_TASK and
          // CLEAR_TASK, which start the app's entry activity in a fresh task.
          Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
        }
        else if (dialog != null)
          this.dialog.dismiss();
        break;
      case R.id.btn_pay:
        // Without network, only the error view is shown and no request is made.
        if (UnitelApplication.hasNetwork(this))
        {
          this.internetErrorView.setVisibility(View.GONE);
          // Branches that use points are checked in this order: data card, single amount, points
          // covering the whole split, then points plus a second method.
          if (upointCheckBox.isChecked())
          {
            if (cardId != null)
            {
              String token = SessionUtil.getToken(this);
              String userMsisdn = SessionUtil.getMsisdn(this);
              UnitelApplication.showProgressDialog(this);
              ApiClient.payDataCardWithUpoint
                      (
                              new UpointCheckPayCallback(this),
                              token,
                              userMsisdn,
                              cardId,
                              this.ebarimtType,
                              this.ebarimtReceiver
                      );
            }
            else if (phoneNumbers == null)
            {
              String token = SessionUtil.getToken(this);
              String userMsisdn = SessionUtil.getMsisdn(this);
              UnitelApplication.showProgressDialog(this);
              ApiClient.payWithUpoint(
                      new UpointPayBankCallback(this),
                      token,
                      userMsisdn,
                      this.paymentAmount,
                      this.ebarimtType,
                      this.ebarimtReceiver
              );
            }
            else if (upointBalance >= Double.parseDouble(this.paymentAmount))
            {
              final String token = SessionUtil.getToken(this);
              final String userMsisdn = SessionUtil.getMsisdn(this);
              final String total = this.paymentAmount;
              List<PhoneAmountItem> payItems = this.phoneNumberList;

              UnitelApplication.showProgressDialog(this);

              // One PaymentResultCallback receives both the success wrapper and the error wrapper.
              PaymentResultCallback callback = new PaymentResultCallback(this);
              ResponseWrapper responseWrapper = new ResponseWrapper(callback);
              ErrorWrapper errorWrapper = new ErrorWrapper(callback);
              try
              {
                // The body holds cmd, token, up_msisdn, total, a topay array of msisdn and amount
                // pairs, and a vat object whose isOnce is always empty.
                JSONObject request = new JSONObject();
                request.put("cmd", "upoint-pay");
                request.put("token", token);
                request.put("up_msisdn", userMsisdn);
                request.put("total", total);
                JSONArray payList = new JSONArray();
                for (int i = 0; i < payItems.size(); i++)
                {
                  JSONObject payItem = new JSONObject();
                  PhoneAmountItem item = payItems.get(i);
                  payItem.put("msisdn", item.msisdn);
                  payItem.put("amount", item.amount);
                  payList.put(payItem);
                }
                request.put("topay", payList);

                JSONObject vat = new JSONObject();
                vat.put("vat_type", ebarimtType);
                vat.put("vat_corp", ebarimtReceiver);
                vat.put("isOnce", "");
                request.put("vat", vat);
                ApiClient.post("https://www.carrier-api.example/mobileapi.php", request, responseWrapper, errorWrapper);
              }
              catch (Exception e)
              {
              }
            }
            else
            {
              // The points fall short, so the user picks bank or toki pay for the rest. The
              // listener compares the tapped view's tag with the same strings that
              // getBuyTypeOptions supplies.
              this.optionsSheet = new EbarimtInfo(getBuyTypeOptions(), new EbarimtInfo.OptionSelectListener(){
                @Override
                public void onOptionSelected(View v){
                  // A null tag or a lost connection sends nothing, but F0(false, false) below is
                  // still called.
                  if (v.getTag() != null){
                    String type = v.getTag().toString();
                    if (UnitelApplication.hasNetwork(UPointActivity.this))
                    {
                      if (type.equals(UPointActivity.this.getResources().getString(R.string.data_buy_type_bank)))
                      {
                        String token = SessionUtil.getToken(UPointActivity.this);
                        String userMsisdn = SessionUtil.getMsisdn(UPointActivity.this);
                        String upointBalanceStr = String.valueOf(UPointActivity.this.upointBalance);
                        String paymentAmountStr = UPointActivity.this.paymentAmount;
                        String vatType = UPointActivity.this.ebarimtType;
                        String vatCorp = UPointActivity.this.ebarimtReceiver;
                        UnitelApplication.showProgressDialog(UPointActivity.this);
                        // UpointCheckCallback gets the total and balance strings, both captured
                        // before the request is sent.
                        UpointCheckCallback upointCheckCallback = new UpointCheckCallback(UPointActivity.this, paymentAmountStr, upointBalanceStr);
                        BankResponseWrapper bankResponseWrapper = new BankResponseWrapper(upointCheckCallback);
                        BankErrorWrapper bankErrorWrapper = new BankErrorWrapper(upointCheckCallback);
                        try
                        {
                          JSONObject request = new JSONObject();
                          // Same body as upoint-pay plus upoint, which is the full balance as an
                          // integer string. With a balance of 3000 and a total of 5000, it sends
                          // upoint 3000 and total 5000.
                          request.put("cmd", "upoint-check-pay");
                          request.put("token", token);
                          request.put("up_msisdn", userMsisdn);
                          request.put("upoint", upointBalanceStr);
                          request.put("total", paymentAmountStr);
                          JSONArray payList = new JSONArray();
                          for (int i = 0; i < phoneNumberList.size(); i++)
                          {
                            JSONObject payItem = new JSONObject();
                            PhoneAmountItem item = phoneNumberList.get(i);
                            payItem.put("msisdn", item.msisdn);
                            payItem.put("amount", item.amount);
                            payList.put(payItem);
                          }
                          request.put("topay", payList);
                          JSONObject vat = new JSONObject();

                          vat.put("vat_type", vatType);
                          vat.put("vat_corp", vatCorp);
                          vat.put("isOnce", "");
                          request.put("vat", vat);
                          ApiClient.post("https://www.carrier-api.example/mobileapi.php", request, bankResponseWrapper, bankErrorWrapper);
                        }
                        catch (Exception e)
                        {
                        }
                      }
                      else
                      {
                        if (type.equals(UPointActivity.this.getResources().getString(R.string.data_buy_type_toki_pay)))
                        {
                          String token = SessionUtil.getToken(UPointActivity.this);
                          String userMsisdn = SessionUtil.getMsisdn(UPointActivity.this);
                          String upointBalanceStr = String.valueOf(UPointActivity.this.upointBalance);
                          String paymentAmountStr = UPointActivity.this.paymentAmount;
                          String vatType = UPointActivity.this.ebarimtType;
                          String vatCorp = UPointActivity.this.ebarimtReceiver;
                          UnitelApplication.showProgressDialog(UPointActivity.this);
                          // TokiPayCallback receives the token and number instead of the amounts.
                          TokiPayCallback tokiPayCallback = new TokiPayCallback(UPointActivity.this, token, userMsisdn);
                          TokiResponseWrapper tokiResponseWrapper = new TokiResponseWrapper(tokiPayCallback);
                          TokiErrorWrapper tokiErrorWrapper = new TokiErrorWrapper(tokiPayCallback);
                          try
                          {
                            JSONObject request = new JSONObject();
                            // The body matches upoint-check-pay except for cmd.
                            request.put("cmd", "toki-upoint-pay");
                            request.put("token", token);
                            request.put("up_msisdn", userMsisdn);
                            request.put("upoint", upointBalanceStr);
                            request.put("total", paymentAmountStr);
                            JSONArray payList = new JSONArray();
                            for (int i = 0; i < phoneNumberList.size(); i++)
                            {
                              JSONObject payItem = new JSONObject();
                              PhoneAmountItem item = phoneNumberList.get(i);
                              payItem.put("msisdn", item.msisdn);
                              payItem.put("amount", item.amount);
                              payList.put(payItem);
                            }
                            request.put("topay", payList);
                            JSONObject vat = new JSONObject();

                            vat.put("vat_type", vatType);
                            vat.put("vat_corp", vatCorp);
                            vat.put("isOnce", "");
                            request.put("vat", vat);
                            ApiClient.post("https://www.carrier-api.example/mobileapi.php", request, tokiResponseWrapper, tokiErrorWrapper);
                          }
                          catch (Exception e)
                          {
                          }
                        }
                      }
                    }
                  }
                  // Runs after every selection, whether or not a request went out.
                  if (optionsSheet != null)
                    optionsSheet.F0(false, false);
                }
              });
              this.optionsSheet.I0(t(), this.optionsSheet.y_2);

            }
          }
          else if (cardId != null)
          {
            UnitelApplication.showProgressDialog(this);
            // The data card request passes empty strings for both ebarimt values, unlike the other
            // requests.
            ApiClient.payDataCard(new UpointPayCallback(this, cardId)
                    , SessionUtil.getToken(this), SessionUtil.getMsisdn(this), this.cardId, "", "");

          }
          else if (phoneNumbers == null)
          {
            String token = SessionUtil.getToken(this);
            String userMsisdn = SessionUtil.getMsisdn(this);
            UnitelApplication.showProgressDialog(this);
            ApiClient.pay(new BankPayCallback(this, paymentAmount)
                    , token, userMsisdn, this.paymentAmount, this.ebarimtType, this.ebarimtReceiver);
          }
          else
          {
            // Without points, the whole split goes through bankPayForNumbers or tokiPayForNumbers,
            // which take the list itself rather than a JSON body.
            this.optionsSheet = new EbarimtInfo(getBuyTypeOptions(), new EbarimtInfo.OptionSelectListener(){
              @Override
              public void onOptionSelected(View v)
              {
                if (v.getTag() != null)
                {
                  String type = v.getTag().toString();
                  if (UnitelApplication.hasNetwork(UPointActivity.this))
                  {
                    if (type.equals(UPointActivity.this.getResources().getString(R.string.data_buy_type_bank)))
                    {
                      String token = SessionUtil.getToken(UPointActivity.this);
                      String paymentAmountStr = UPointActivity.this.paymentAmount;
                      List<PhoneAmountItem> list = UPointActivity.this.phoneNumberList;
                      String vatType = UPointActivity.this.ebarimtType;
                      String vatCorp = UPointActivity.this.ebarimtReceiver;
                      UnitelApplication.showProgressDialog(UPointActivity.this);
                      ApiClient.bankPayForNumbers(new BankCheckCallback(UPointActivity.this, list, paymentAmountStr), token, paymentAmountStr, list, vatType, vatCorp);
                    }
                    else if (type.equals(UPointActivity.this.getResources().getString(R.string.data_buy_type_toki_pay)))
                    {
                      String token = SessionUtil.getToken(UPointActivity.this);
                      String paymentAmountStr = UPointActivity.this.paymentAmount;
                      List<PhoneAmountItem> list = UPointActivity.this.phoneNumberList;
                      String vatType = UPointActivity.this.ebarimtType;
                      String vatCorp = UPointActivity.this.ebarimtReceiver;
                      UnitelApplication.showProgressDialog(UPointActivity.this);
                      ApiClient.tokiPayForNumbers(new TokiCheckCallback(UPointActivity.this, list, token), token, paymentAmountStr, list, vatType, vatCorp);
                    }
                  }
                }
                if (optionsSheet != null)
                {
                  optionsSheet.F0(false, false);
                }
              }
            });

            this.optionsSheet.I0(t(), this.optionsSheet.y_2);

          }
        }
        else
        {
          this.internetErrorView.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Reports the screen name to Firebase Analytics.
    UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "UPointPaymentActivity", null);

    this.refreshable = this;

    // The dialog is built before the layout. Its buttons route back to onClick, and
    // loadUpointBalance reuses it to show errors.
    dialog = new AlertDialog.Builder(this, R.style.dialog).create();
    View view = getLayoutInflater().inflate(R.layout.dialog_view, null);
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

    dialog.setView(view);
    cancelButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);


    getIntent().getIntExtra("TAG_PAYMENT_TYPE", 0);
    getIntent().getStringExtra("TAG_PAYMENT_METHODS");
    // A missing extra leaves its field null; a null paymentAmount stops updateUsageViews and the
    // balance callback from writing the amount texts.
    this.paymentAmount = getIntent().getStringExtra("TAG_PAYMENT_AMOUNT");
    this.phoneNumbers = getIntent().getStringExtra("TAG_PAYMENT_PHONE_NUMBERS");
    this.cardId = getIntent().getStringExtra("TAG_PAYMENT_DATA_CARD_ID");
    this.ebarimtReceiver = getIntent().getStringExtra("TAG_BANK_EBARIMT_RECEIVER");
    this.ebarimtType = getIntent().getStringExtra("TAG_BANK_EBARIMT_TYPE");
    getIntent().getStringExtra("TAG_BANK_EBARIMT_TRANSACTION_NUMBER");
    try
    {
      // Entries lacking msisdn or amount are skipped. A JSONException, for example from an entry
      // without isLastAdded or from text that is not an array, is caught and ends parsing, so
      // items added before it are kept.
      if (this.phoneNumbers != null)
      {
        JSONArray numbersArray = new JSONArray(this.phoneNumbers);
        for (int i = 0; i < numbersArray.length(); i++)
        {
          JSONObject numberObject = numbersArray.getJSONObject(i);
          PhoneAmountItem item = new PhoneAmountItem();
          if ((numberObject.has("msisdn")) && (numberObject.has("amount")))
          {
            item.msisdn = numberObject.getString("msisdn");
            item.amount = numberObject.getString("amount");
            item.isLastAdded = numberObject.getBoolean("isLastAdded");
            this.phoneNumberList.add(item);
          }
        }
      }
    }
    catch (JSONException e)
    {
    }
    setContentView(R.layout.activity_upoint_payment);
    this.backButton = ((FrameLayout)findViewById(R.id.btn_back));
    this.upointButton = ((FrameLayout)findViewById(R.id.btn_upoint));
    this.upointCheckBox = ((CheckBox)findViewById(R.id.cb_upoint));
    this.upointBalanceText = ((Text)findViewById(R.id.upoint_balance));
    this.upointUsageText = ((Text)findViewById(R.id.upoint_usage));
    this.swipeRefresh = ((SwipeRefreshLayout)findViewById(R.id.swipe_refresh));
    this.internetErrorView = findViewById(R.id.internet_error_view);
    this.loaderContainer = ((FrameLayout)this.internetErrorView.findViewById(R.id.loader_container));
    this.retryButton = ((Button)this.internetErrorView.findViewById(R.id.btn_retry));
    this.payButton = ((Button) findViewById(R.id.btn_pay));
    this.totalPaymentText = ((Text) findViewById(R.id.total_payment));
    // upointBalance is still 0 here, so any positive amount shows 0 until the balance arrives; for
    // example "5000" shows the formatted "0".
    if (this.paymentAmount != null)
      this.upointUsageText.setText(AmountFormatter.format(Double.parseDouble(this.paymentAmount) > this.upointBalance ? String.valueOf(this.upointBalance) : this.paymentAmount, false));
    this.backButton.setOnClickListener(this);
    this.retryButton.setOnClickListener(this);
    this.upointButton.setOnClickListener(this);
    this.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshCallback(this));
    this.upointCheckBox.setOnCheckedChangeListener(new UpointCheckedCallback(this));
    this.payButton.setOnClickListener(this);
  }

  /**
   * These static entry points let callback objects that hold this activity reach its instance
   * methods.
   */
  public static void refreshUsageViews(UPointActivity activity) {
    activity.updateUsageViews();
  }

  /**
   * The response argument is not passed on; only the three ids reach startPaymentResult.
   */
  public static void openPaymentResult(UPointActivity activity, String response, String transactionNumber, String invoiceNumber, String deeplink) {
    activity.startPaymentResult(transactionNumber, invoiceNumber, deeplink);
  }

  /**
   * Both callbacks hide the progress dialog. onError fills the shared dialog with the message and
   * hides its action row; onSuccess stores the balance and rewrites the balance and usage texts.
   */
  public final void loadUpointBalance(String token, String msisdn) {
    UnitelApplication.showProgressDialog(this);
    ApiClient.getUpointBalance(
            new ApiClient.ApiCallback(){
              @Override
              public void onError(ApiError apiError) {
                UnitelApplication.hideProgressDialog();
                UPointActivity.this.dialogIcon.setImageResource(R.drawable.ic_error);
                UPointActivity.this.actionContainer.setVisibility(View.GONE);
                UPointActivity.this.messageContainer.setVisibility(View.VISIBLE);
                UPointActivity.this.dialogContent.setText(apiError.getMessage());
                UPointActivity.this.dialog.show();
              }

              @Override
              public void onSuccess(Object result) {
                // The result is cast to Integer, so the callback must deliver one or a
                // ClassCastException follows.
                Integer balance = (Integer)result;
                UnitelApplication.hideProgressDialog();
                UPointActivity.this.upointBalance = balance;
                UPointActivity.this.upointBalanceText.setText(AmountFormatter.format(String.valueOf(balance), false) + " \u0442\u04e9\u0433");
                if (UPointActivity.this.paymentAmount != null) {
                  double amount = Double.parseDouble(UPointActivity.this.paymentAmount);
                  // Usage shows the smaller of amount and balance: an amount of 5000 with a
                  // balance of 3000 shows 3000, and an amount of 2000 shows 2000.
                  if (amount > UPointActivity.this.upointBalance) {
                    UPointActivity.this.upointUsageText.setText(AmountFormatter.format(String.valueOf(UPointActivity.this.upointBalance), false));
                  } else {
                    UPointActivity.this.upointUsageText.setText(AmountFormatter.format(UPointActivity.this.paymentAmount, false));
                  }
                }
              }
            }
            ,token
            ,msisdn);
  }

  /**
   * Opens PaymentResultActivity with success false, fail message "001", deeplink type "toki" and
   * the given numbers, then finishes so that Back does not return here.
   */
  public final void startPaymentResult(String transactionNumber, String invoiceNumber, String deeplink) {
    Intent intent = new Intent(this, PaymentResultActivity.class);
    intent.putExtra("TAG_PAYMENT_IS_SUCCESS", false);
    intent.putExtra("TAG_PAYMENT_TRANSANCTION_NUMBER", transactionNumber);
    intent.putExtra("TAG_PAYMENT_FAIL_MESSAGE", "001");
    intent.putExtra("TAG_DEEPLINK", deeplink);
    intent.putExtra("TAG_DEEPLINK_TYPE", "toki");
    intent.putExtra("TAG_PAYMENT_NUMBER", invoiceNumber);
    startActivity(intent);
    finish();
  }

  /**
   * The order is toki pay, then bank; the option listeners match tags against these same resource
   * strings.
   */
  public final List<String> getBuyTypeOptions() {
    ArrayList<String> options = new ArrayList<String>();
    options.add(getResources().getString(R.string.data_buy_type_toki_pay));
    options.add(getResources().getString(R.string.data_buy_type_bank));
    return options;
  }

  /**
   * Does nothing when paymentAmount is null. With the box checked, a balance of 8000 and an amount
   * of 5000, the balance text shows the formatted "3000.0" and the total shows "0". With a balance
   * of 3000, the balance text shows 0 and the total shows "2000.0", because String.valueOf keeps
   * the decimal on a double. Unchecked, it shows the full balance and the raw amount.
   */
  public final void updateUsageViews() {
    if (this.paymentAmount != null) {
      if (this.upointCheckBox.isChecked()) {
        double balance = this.upointBalance;
        double amount = Double.parseDouble(this.paymentAmount);
        if (balance >= amount) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(AmountFormatter.format(String.valueOf(balance - amount), false));
          stringBuilder.append(" \u0442\u04e9\u0433");
          this.upointBalanceText.setText(stringBuilder.toString());
          this.totalPaymentText.setText("0");
        } else {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(AmountFormatter.format("0", false));
          stringBuilder.append(" \u0442\u04e9\u0433");
          this.upointBalanceText.setText(stringBuilder.toString());
          this.totalPaymentText.setText(String.valueOf(Double.parseDouble(this.paymentAmount) - this.upointBalance));
        }
      } else {
        this.upointBalanceText.setText(AmountFormatter.format(String.valueOf(upointBalance), false) + " \u0442\u04e9\u0433");
        this.totalPaymentText.setText(this.paymentAmount);
      }
    }
  }

  @Override
  public void refresh()
  {
    // Hides the error view before reloading; the retry runnable reaches this through refreshable.
    this.internetErrorView.setVisibility(View.GONE);
    loadUpointBalance(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Reloads the balance on every resume and resets the total to the raw amount, whatever the
    // checkbox state.
    if (UnitelApplication.hasNetwork(this))
    {
      this.internetErrorView.setVisibility(View.GONE);
      loadUpointBalance(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
      if (this.paymentAmount != null)
        this.totalPaymentText.setText(paymentAmount);
    }
    else
    {
      this.internetErrorView.setVisibility(View.VISIBLE);
    }
  }
}
