/*
 * Opens a merchant payment page in a WebView, using a JSON description passed in the launching
 * intent. onCreate reads the extras and builds the loader dialog and the WebView. When the network
 * is up, it parses the JSON into a MerchantRequest with method, params and url. A post request
 * becomes a self-submitting hidden HTML form loaded under a fixed base URL. A get request loads
 * the url directly with Origin and referer headers and exposes MerchantJsReceiver to page scripts,
 * while bad JSON or a missing method shows the request_error toast and closes the activity.
 */
package com.tallador.activities.activity.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;

import app.common.base.model.MerchantRequest;
import app.common.base.ui.payment.MerchantJsReceiver;
import app.common.base.ui.payment.MerchantWebViewClient;
import app.common.base.util.AmountFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePaymentActivity extends AppCompatActivity implements View.OnClickListener {

    public WebView webView;
    public String merchantInfo;
    /**
     * Intent extra keys; callers put the transaction id, the merchant JSON and the social flag
     * under these names, and onCreate reads them back with the same keys.
     */
    public static String transactionIdKey = "TAG_TRANSACTION_ID";
    public static String merchantInfoKey = "TAG_MERCHANT_INFO";
    public static String socialPayKey = "TAG_IS_SOCIAL_PAY";
    public String transactionId;
    public LayoutInflater layoutInflater;
    public View loaderView;
    public AlertDialog progressDialog;

    /**
     * Defaults to false, so a caller that omits the social extra gets a form without the extra
     * social field.
     */
    public boolean isSocialPay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            isSocialPay = getIntent().getBooleanExtra(socialPayKey, isSocialPay);
            getIntent().getStringExtra("TAG_EBARIMT_TYPE");
            transactionId = getIntent().getStringExtra(transactionIdKey);
            getIntent().getStringExtra("TAG_EBARIMT_RECEIVER");
        }

        // finish() only marks the activity to close and onCreate keeps running; with merchantInfo
        // still null, nothing is ever loaded into the WebView.
        if (getIntent().getStringExtra(merchantInfoKey) != null) {
            merchantInfo = getIntent().getStringExtra(merchantInfoKey);
        } else {
            finish();
        }

        setContentView(R.layout.activity_online_payment);

        // The loader view is inflated without a parent and becomes the body of a non-cancelable
        // dialog styled with R.style.dialog.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loaderView = layoutInflater.inflate(R.layout.loader_view, null);

        progressDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        progressDialog.setCancelable(false);
        progressDialog.setView(loaderView);

        webView = findViewById(R.id.merchant_webview);

        // Scale 1, together with overview mode and a wide viewport, starts the page zoomed out to
        // fit the screen width instead of at its native size.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        if (UnitelApplication.hasNetwork(getApplicationContext())) {
            if (!TextUtils.isEmpty(merchantInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(merchantInfo);
                    MerchantRequest request = null;

                    // Reading fields in their own try means a wrong-typed field leaves request
                    // null and ends in the error toast below, not in the outer JSON catch; for
                    // example, params given as a string makes getJSONObject throw.
                    try {
                        MerchantRequest parsed = new MerchantRequest();
                        // Missing keys become null instead of throwing, so only fields of the
                        // wrong type fall into the catch.
                        parsed.method = jsonObject.has("method") ? jsonObject.getString("method") : null;
                        if (jsonObject.has("params")) {
                            parsed.params = jsonObject.getJSONObject("params");
                        }
                        parsed.url = jsonObject.has("url") ? jsonObject.getString("url") : null;
                        parsed.rawJson = jsonObject.toString();
                        request = parsed;
                    } catch (Exception e) {
                        // A malformed field leaves the request unset
                    }

                    try {
                        if (request != null && request.method != null) {
                            // These headers are passed only to loadUrl in the get branch; the post
                            // branch sends none of them and uses the same address as its base URL.
                            HashMap<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Origin", "https://www.carrier.example/index.php");
                            extraHeaders.put("referer", "https://www.carrier.example/index.php");

                            UnitelApplication.showProgressDialog(this);
                            // The client is set before either load call, so it is in place for the
                            // first navigation.
                            webView.setWebViewClient(new MerchantWebViewClient(this));

                            if (request.method.equalsIgnoreCase("post")) {

                                JSONObject jsonObjectParam = request.params;

                                // Starts empty, so a request with no params key produces a form
                                // with no hidden inputs.
                                Map<String, Object> formFields = new HashMap<String, Object>();
                                if (jsonObjectParam != null) {
                                    formFields = new HashMap<String, Object>();
                                    if (jsonObjectParam != JSONObject.NULL) {
                                        formFields = AmountFormatter.jsonToMap(jsonObjectParam);
                                    }
                                }


                                // htmlEncode escapes quotes and angle brackets, so a url or value
                                // containing an apostrophe, such as a'b, cannot close the
                                // single-quoted attribute; a missing url becomes the text null.
                                String postData = "<html><form method='post' action='" + TextUtils.htmlEncode(String.valueOf(request.url)) + "'>";

                                // Each params entry becomes one hidden input; because a HashMap is
                                // used, the order of fields in the form is not fixed.
                                for (Map.Entry<String,Object> entry : formFields.entrySet()) {
                                    postData+="<input type='hidden' name='" + TextUtils.htmlEncode(String.valueOf(entry.getKey())) + "' value='" + TextUtils.htmlEncode(String.valueOf(entry.getValue())) + "' />";
                                }

                                // Social payments add a single extra field, social=1, after the
                                // merchant fields.
                                if (isSocialPay) {
                                    postData+="<input type='hidden' name='social' value='1' />";
                                }

                                postData+="</form>";
                                // The inline script submits the only form as soon as the page is
                                // parsed, turning this generated page into a POST to request.url.
                                postData+="<script type='text/javascript'>window.document.forms[0].submit();</script>";
                                postData+="</html>";


                                // The base URL gives the generated page that address as its
                                // origin, and the history URL puts that address in the back list
                                // instead of a data URL.
                                webView.loadDataWithBaseURL("https://www.carrier.example/index.php", postData, "text/html",  "UTF-8", "https://www.carrier.example/index.php");
                            }

                            else if (request.method.equalsIgnoreCase("get")) {

                                // The get branch adds DOM storage, pinch zoom without on-screen
                                // controls and a UTF-8 default encoding on top of the settings
                                // made above.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setDomStorageEnabled(true);
                                webView.getSettings().setLoadWithOverviewMode(true);
                                webView.getSettings().setUseWideViewPort(true);
                                webView.getSettings().setBuiltInZoomControls(true);
                                webView.getSettings().setDisplayZoomControls(false);
                                webView.getSettings().setSupportZoom(true);
                                webView.getSettings().setDefaultTextEncodingName("utf-8");

                                // A plain WebChromeClient lets page features that need one, such
                                // as JavaScript alert dialogs, appear.
                                webView.setWebChromeClient(new WebChromeClient());
                                webView.loadUrl(request.url, extraHeaders);

                                //And this one binds it to JS
                                webView.addJavascriptInterface(new MerchantJsReceiver(this), "JSReceiver");

                            }
                        } else {
                            // Reached when parsing left request null or when the JSON had no
                            // method.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }catch (JSONException ex) {
                    // Thrown when merchantInfo is not valid JSON text.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // An empty merchant string closes the activity.
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every id falls to the default branch, so clicks routed here change nothing.
        switch (v.getId()) {

            default:
                break;
        }
    }
}
