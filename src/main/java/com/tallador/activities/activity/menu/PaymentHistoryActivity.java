/*
 * Lists the receipt history for the number passed in the TAG_HISTORY_NUMBER extra. onCreate sets
 * up a vertical RecyclerView with dividers and a swipe-to-refresh handled by
 * HistoryRefreshListener. If there is a network and a session, loadHistory sends a "get-vatlog"
 * request with the token and that number. A non-empty list is shown through HistoryAdapter, and an
 * empty or null one shows an empty message. Offline, the retry button polls the network every five
 * seconds and then calls reload; error code "001" logs out and restarts the app.
 */
package com.tallador.activities.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.common.ui.helpers.UiUtils;
import app.shared.core.screens.menu.HistoryItemClickListener;
import app.shared.core.screens.menu.HistoryRefreshListener;
import app.shared.core.adapters.HistoryAdapter;
import app.shared.core.callbacks.Retryable;
import app.shared.core.network.ApiClient;
import app.shared.core.network.ApiError;
import app.shared.core.network.HistoryErrorListener;
import app.shared.core.network.HistoryResponseListener;
import app.shared.core.utils.SessionUtil;

import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout backButton, emptyContainer, loaderContainer;
    public RecyclerView historyList;
    public Text emptyText;
    public Button retryButton;
    public View internetErrorView;

    /**
     * Read from the intent without a null check; it is sent as the prodno field of every history
     * request.
     */
    public String historyNumber;
    /**
     * Set to this activity in onCreate so the retry runnable can call reload.
     */
    public Retryable reloader;
    /**
     * Stored so the pending retry can be cancelled on another retry press or in onDestroy.
     */
    public Handler mHandler;
    public Runnable retryRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        historyNumber = intent.getStringExtra("TAG_HISTORY_NUMBER");
        // Assigned before any retry can be posted, since the runnable calls reload through this
        // field.
        reloader=this;

        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "PaymentHistoryActivity",null);
        setContentView(R.layout.activity_payment_history);
        historyList = (RecyclerView) findViewById(R.id.history_recyclerView);
        backButton = (FrameLayout) findViewById(R.id.btn_back);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyContainer = (FrameLayout) findViewById(R.id.empty_container);
        emptyText = (Text) findViewById(R.id.empty_text);
        internetErrorView = findViewById(R.id.internet_error_view);
        loaderContainer = (FrameLayout) findViewById(R.id.loader_container);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // The dividers are vertical to match the linear layout manager, which lists rows top to
        // bottom.
        historyList.setLayoutManager(new LinearLayoutManager(historyList.getContext()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(historyList.getContext(),
                DividerItemDecoration.VERTICAL);
        historyList.addItemDecoration(mDividerItemDecoration);

        retryButton.setTypeface(UnitelApplication.typefaceBold);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull-to-refresh is handled by a separate listener given this activity.
        swipeRefresh.setOnRefreshListener(new HistoryRefreshListener(this));

        // Network is checked first, then the session; without a session the app relaunches from
        // its launch activity in a fresh task.
        if (UnitelApplication.hasNetwork(this)) {
            internetErrorView.setVisibility(View.GONE);
            if(SessionUtil.isLoggedIn(this)) {
                String token = SessionUtil.getToken(this);
                loadHistory(token, historyNumber);
            } else {
                Intent logout_intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                logout_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout_intent);
            }
        }else{
            internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending retry so it cannot reload into a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void reload() {
        internetErrorView.setVisibility(View.GONE);
        if(SessionUtil.isLoggedIn(this)) {
            String token = SessionUtil.getToken(this);
            loadHistory(token, historyNumber);
        } else {
            Intent logout_intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            logout_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(logout_intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                // Shows the loader and checks the network every 5 seconds until it is back
                if (mHandler != null) {
                    // Drops any earlier pending check so repeated taps keep a single polling loop.
                    mHandler.removeCallbacks(retryRunnable);
                }
                mHandler = UiUtils.showAndGetHandler(loaderContainer, View.VISIBLE);
                mHandler.postDelayed(retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loader is hidden at each check, even when the loop keeps waiting for
                        // the network.
                        loaderContainer.setVisibility(View.GONE);
                        if (UnitelApplication.hasNetwork(PaymentHistoryActivity.this)) {
                            reloader.reload();
                        }else{
                            // Schedules the same runnable again, five seconds later, while there
                            // is still no network.
                            mHandler.postDelayed(this, 5000L);
                        }
                    }
                }, 5000L);
                break;
        }
    }

    /**
     * Shows the progress dialog and posts the history request. Both callbacks hide the progress
     * dialog, then either fill the list, show the empty state, show a toast or log out.
     */
    public final void loadHistory(String token, String history_number) {
        UnitelApplication.showProgressDialog(this);
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onError(ApiError error) {
                UnitelApplication.hideProgressDialog();
                // Code "001" triggers logout, and the app restarts only when SessionUtil.logout
                // returns true; any other code just shows the server message in a toast.
                if (error.code.equals("001")){
                    if(SessionUtil.logout(PaymentHistoryActivity.this)) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object response) {
                // The response listener must deliver a List; an empty or null list is handled as
                // an empty history.
                List history = (List) response;
                UnitelApplication.hideProgressDialog();
                if (history != null && history.size()>0) {
                    // A new adapter replaces the old one on each successful load, including loads
                    // from pull-to-refresh, so the list is rebuilt rather than merged.
                    HistoryAdapter adapter = new HistoryAdapter(history, getApplicationContext(), new HistoryItemClickListener(this));
                    historyList.setAdapter(adapter);
                    historyList.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                }else{
                    // The list and the empty container are toggled together, so only one of them
                    // is visible at a time.
                    historyList.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyText.setText("Төлбөрийн түүх хоосон байна");
                }
            }
        };
        HistoryResponseListener listener = new HistoryResponseListener(callback);
        HistoryErrorListener errorListener = new HistoryErrorListener(callback);

        try {
            // The request body carries the command name, the session token and the history number
            // as prodno.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "get-vatlog");
            jsonObject.put("token", token);
            jsonObject.put("prodno", history_number);
            ApiClient.sendRequest("https://api.example/mobileapi.php", jsonObject, listener, errorListener);
        } catch (Exception ex) {
        }
    }
}
