/*
 * Lists additional service packages for the subscriber, filtered by the page type passed in the
 * launching intent, and lets a chosen package be bought through a confirmation dialog. onCreate
 * and onRetry call loadAdditionalServices, which posts a "get-upoint-additional-service" request
 * and fills the RecyclerView from the filtered reply. Confirm posts a
 * "set-upoint-additional-service" request built from the product fields, with
 * SetAdditionalServiceCallback handling the reply. A shared dialog shows errors, and a 5-second
 * poll after tapping retry waits for a network before reloading.
 */
package com.tallador.activities.activity.menu.collective;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import mobile.selfcare.core.activity.menu.collective.AdditionalServiceClickListener;
import mobile.selfcare.core.activity.menu.collective.CollectiveRefreshListener;
import mobile.selfcare.core.activity.menu.collective.SetAdditionalServiceCallback;
import mobile.selfcare.core.adapter.AdditionalServiceAdapter;
import mobile.selfcare.core.api.AdditionalServicesErrorListener;
import mobile.selfcare.core.api.AdditionalServicesListener;
import mobile.selfcare.core.api.ApiClient;
import mobile.selfcare.core.api.ApiError;
import mobile.selfcare.core.api.SetAdditionalServiceErrorListener;
import mobile.selfcare.core.api.SetAdditionalServiceListener;
import mobile.selfcare.core.listener.Retryable;
import mobile.selfcare.core.model.AdditionalService;
import mobile.selfcare.core.util.SessionUtil;
import mobile.shared.ui.helpers.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectiveAdditionalActivity extends AppCompatActivity implements View.OnClickListener, Retryable
{
    public AlertDialog            alertDialog;
    public FrameLayout            loaderContainer;
    public Button                 retryButton;
    public Retryable              retryListener;
    @SuppressLint("StaticFieldLeak") public Handler handler;
    public Runnable               retryRunnable;
    public Text                   contentText;
    public ImageView              dialogIcon;
    public Button                 confirmButton,closeButton,cancelButton;
    public LinearLayout actionContainer, messageContainer;
    /**
     * Replaced with a new AdditionalServiceAdapter on every successful load that returns a
     * non-null list.
     */
    public RecyclerView.Adapter   adapter;
    public RecyclerView           recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public SwipeRefreshLayout     swipeRefreshLayout;
    public FrameLayout            backButton;
    public Text                   titleText, infoText;
    public View                   internetErrorView;
    /**
     * Set from the TAG_PAGE_TYPE extra in onCreate and may be null. The value "upoint" selects
     * main-type packages and the U-Point title.
     */
    public String                 pageType="";
    /**
     * Confirm sends productId, productType and amount as prod_id, prod_type and amount, and sends
     * nothing while productId is null.
     */
    public String productName = null;
    public String productId   = null;
    public String productType = null;
    public String amount      = null;


    /**
     * Shows the progress dialog, posts the list request, and hides the dialog in both success and
     * error paths of the callback.
     */
    public final void loadAdditionalServices(final String interactionToken, String msisdn)
    {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback()
        {
            @Override
            public void onSuccess (Object response)
            {
                // A null list leaves the current adapter and info text unchanged.
                final List<AdditionalService> list = (List<AdditionalService>) response;
                UnitelApplication.hideProgressDialog();
                if (list != null)                      {
                    ArrayList<AdditionalService> choices = new ArrayList<>();
                            for (AdditionalService pinfo : list)
                            {
                                // Items with a null type are dropped on every page type.
                                if(pinfo.type!=null)
                                {
                                // Example: item types "main", "sms" and "MAIN" give two items on
                                // the "upoint" page (the first and third). Any other page type
                                // keeps only "sms", because the type test ignores case.
                                if (pageType.equals("upoint")) {
                                    if (pinfo.type.equalsIgnoreCase("main")) {
                                        choices.add(pinfo);
                                    }
                                } else {
                                    if (!pinfo.type.equalsIgnoreCase("main")) {
                                        choices.add(pinfo);
                                    }
                                }
                            }
                    }
                    // When nothing passes the filter, the info text shows a message, and the empty
                    // adapter set below still clears any rows from an earlier load.
                    if(choices.isEmpty()){
                        UnitelApplication.hideProgressDialog();
                        infoText.setText(Html.fromHtml("<html><body " + ">" + "<span>"+"Танд авах боломжтой U-point багц байхгүй байна." + "</span>" + "</body></html>"));
                    }
                    adapter = new AdditionalServiceAdapter(choices, new AdditionalServiceClickListener(this));
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError (ApiError error)
            {
                UnitelApplication.hideProgressDialog();
                // Reuses the dialog in message mode with an error icon and the error text from the
                // ApiError.
                dialogIcon.setImageResource(R.drawable.ic_error);
                actionContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                contentText.setText(error.getErrorText());
                alertDialog.show();
            }
        };

        // Both listeners wrap the same callback: one delivers the parsed success response and the
        // other delivers failures as ApiError.
        AdditionalServicesListener listener = new AdditionalServicesListener(callback);
        AdditionalServicesErrorListener errorListener = new AdditionalServicesErrorListener(callback);

        try
        {
            JSONObject params = new JSONObject();
            // The request carries the command name, session token and subscriber number, and goes
            // to the same API endpoint as the purchase request.
            params.put("cmd", "get-upoint-additional-service");
            params.put("token", interactionToken);
            params.put("msisdn", msisdn);

            ApiClient.post("https://www.telecom.example/mobileapi.php", params, listener, errorListener);
        }
        catch (Exception ignored) {}
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When this extra is missing, the title below is left as the layout sets it.
        pageType = getIntent().getStringExtra("TAG_PAGE_TYPE");

        this.retryListener = this;

        this.alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        setContentView(R.layout.activity_collective_additional_empty);

        // The dialog view is inflated once. Its containers are toggled per use between action mode
        // (cancel/confirm) and message mode.
        final View view = getLayoutInflater().inflate(R.layout.dialog_view,null);

        this.dialogIcon = view.findViewById(R.id.dialog_icon);
        this.messageContainer = view.findViewById(R.id.dialog_message_container);
        this.actionContainer = view.findViewById(R.id.dialog_action_container);
        this.cancelButton = view.findViewById(R.id.btn_dialog_cancel);
        this.closeButton = view.findViewById(R.id.btn_dialog_close);
        this.confirmButton = view.findViewById(R.id.btn_dialog_confirm);
        this.contentText = view.findViewById(R.id.dialog_content);

        this.cancelButton.setTypeface(UnitelApplication.typeface);
        this.confirmButton.setTypeface(UnitelApplication.typeface);
        this.closeButton.setTypeface(UnitelApplication.typeface);

        this.alertDialog.setView(view);

        this.cancelButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        this.backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.title);

        this.recyclerView = findViewById(R.id.recyclerView);
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        this.internetErrorView = findViewById(R.id.internet_error_view);
        this.loaderContainer = findViewById(R.id.loader_container);
        this.retryButton = findViewById(R.id.btn_retry);
        this.infoText = findViewById(R.id.infoNew);

        if (pageType != null)
        {
            if (pageType.equalsIgnoreCase("upoint"))
                titleText.setText("U-Point багц");
            else
                titleText.setText("Нэмэлт үйлчилгээ");
        }
        this.backButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);
        this.retryButton.setTypeface(UnitelApplication.typefaceBold);

        this.recyclerView.setHasFixedSize(true);

        // Vertical list with a divider drawn from the bg_divider drawable between rows.
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.bg_divider);
        itemDecoration.setDrawable(divider);
        this.recyclerView.addItemDecoration(itemDecoration);

        this.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull-to-refresh is handled by CollectiveRefreshListener, which is given this activity.
        this.swipeRefreshLayout.setOnRefreshListener(new CollectiveRefreshListener(this));
        // The list loads once at creation, not on each resume. When offline, only the error view
        // is shown until a retry succeeds.
        if (UnitelApplication.hasNetwork(this))
        {
            internetErrorView.setVisibility(View.GONE);
            String interactionToken = SessionUtil.getToken(this);
            String msisdn = SessionUtil.getMsisdn(this);

            loadAdditionalServices(interactionToken, msisdn);
        }
        else
        {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        if (handler != null)
        {
            handler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void onClick (View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                if (handler != null)
                {
                    handler.removeCallbacks(retryRunnable);
                }
                // Removing any earlier task first keeps repeated taps from stacking polls. After
                // 5000 ms the loader is hidden and onRetry reloads if online. Otherwise the check
                // repeats every 5000 ms until onDestroy removes it.
                handler = UiUtils.prepareRetryHandler(loaderContainer, View.VISIBLE);
                handler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run ()
                    {
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(CollectiveAdditionalActivity.this)) {
                            retryListener.onRetry();
                        }
                        else
                        {
                            handler.postDelayed(this, 5000);
                        }
                    }
                },5000);
                break;

            // Cancel and close both only dismiss, since this screen keeps no pending change to
            // roll back.
            case R.id.btn_dialog_cancel:
                if(alertDialog != null){
                    alertDialog.dismiss();
                }
                break;
            case R.id.btn_dialog_close:
                if(alertDialog != null)
                    alertDialog.dismiss();
                break;
            case R.id.btn_dialog_confirm:
                // Checks run in order: network, then login, then a selected product. Only the
                // offline case gives feedback; a logged-out user or a null productId leaves the
                // dialog as it is.
                if (UnitelApplication.hasNetwork(this))
                {
                    if (SessionUtil.isLoggedIn(this))
                    {
                        if (productId != null)
                        {
                            // The dialog is dismissed before the request so the progress dialog
                            // takes its place.
                            if(alertDialog != null)
                                alertDialog.dismiss();
                            String interactionToken = SessionUtil.getToken(this);
                            String msisdn = SessionUtil.getMsisdn(this);


                            UnitelApplication.showProgressDialog(this);
                            SetAdditionalServiceCallback callback = new SetAdditionalServiceCallback(this);

                            SetAdditionalServiceListener listener = new SetAdditionalServiceListener(callback);
                            SetAdditionalServiceErrorListener errorListener = new SetAdditionalServiceErrorListener(callback);

                            try
                            {
                                JSONObject params = new JSONObject();
                                params.put("cmd", "set-upoint-additional-service");
                                params.put("token", interactionToken);
                                params.put("msisdn", msisdn);

                                // Sent as stored, so productType and amount may be null when only
                                // productId was set.
                                params.put("prod_id", productId);
                                params.put("prod_type", productType);
                                params.put("amount", amount);

                                ApiClient.post("https://www.telecom.example/mobileapi.php", params, listener, errorListener);
                            }
                            catch (Exception ignored)
                            {

                            }
                        }
                    }
                }
                else
                {
                    internetErrorView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onRetry()
    {
        // The network is checked again because state may change between the poll's check and this
        // call. The reload path then matches onCreate.
        if (UnitelApplication.hasNetwork(this))
        {
            internetErrorView.setVisibility(View.GONE);
            String interactionToken = SessionUtil.getToken(this);
            String msisdn = SessionUtil.getMsisdn(this);

            loadAdditionalServices(interactionToken, msisdn);
        }
        else
        {
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }
}
