/*
 * Shows a user's collective points screen: it checks network and session, posts a
 * get-collective-info request, and fills the point total, percent and member rows from the reply.
 * Two tabs switch between a pack view and a member view, and the pack buttons open sub-screens; an
 * OK result for request code 800 or 802 triggers the same reload. When the request fails with any
 * code but "001", or returns nothing, the member page is hidden, an empty-state message is shown
 * and a separate member request is started. Error code "001" raises a shared logout flag and shows
 * a dialog whose close button ends the session and restarts the app, while the retry button polls
 * for network every five seconds.
 */
package com.tallador.activities.activity.menu.collective;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.b.k.m;
import c.b.k.n;
import c.h.e.e_2;

import com.google.android.material.tabs.TabLayout;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.mobile.core.ui.menu.collective.DismissListener;
import app.mobile.core.ui.menu.collective.MemberListCallback;
import app.mobile.core.ui.menu.collective.RefreshListener;
import app.mobile.core.listener.Retryable;
import app.mobile.core.model.CollectiveInfo;
import app.mobile.core.model.CollectiveMember;
import app.mobile.core.network.ApiClient;
import app.mobile.core.network.ApiError;
import app.mobile.core.network.ErrorListener;
import app.mobile.core.network.SuccessListener;
import app.mobile.core.util.SessionUtil;
import app.mobile.core.util.AmountFormatter;

import org.json.JSONObject;

/**
 * Acts as its own tab listener, click listener and Retryable, so every button and the retry path
 * lead back into this instance.
 */
public class UPointCollectiveActivity extends n implements TabLayout.c_2, View.OnClickListener, Retryable {

	public FrameLayout btnBack, btnInfo, btnGetUnit, btnGetData, btnGetUpoint, btnGetAdditional;

	/**
	 * One dialog is built in onCreate and reused for every message; the view fields that follow
	 * are its parts, filled in before each show.
	 */
	public m dialog;
	public ImageView dialogIcon;
	public LinearLayout dialogActionContainer, dialogMessageContainer;
	public Button btnDialogClose, btnDialogCancel, btnDialogConfirm, btnRetry;
	public Text dialogContent, upointText, upointPercentText;

	public TabLayout collectiveTabLayout;
	public SwipeRefreshLayout swipeRefresh;
	public FrameLayout loaderContainer, memberContainer;
	public LinearLayout memberListContainer;
	public ScrollView packContainer, membersPageContainer;
	public Text memberEmptyText;

	/**
	 * Set to this in onCreate; the retry runnable calls onRetry through it.
	 */
	public Retryable retryListener;
	/**
	 * Both stay null until retry is first pressed; they are kept so a pending retry can be removed
	 * by a new press or by onDestroy.
	 */
	public Handler handler;
	public Runnable retryRunnable;

	public View internetErrorView;

	/**
	 * Runs once the retry poll finds network; with no session the screen closes instead of
	 * loading.
	 */
	@Override
	public void onRetry() {
		if (SessionUtil.isLoggedIn(this)) {
			internetErrorView.setVisibility(View.GONE);
			loadCollectiveInfo(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
		} else {
			finish();
		}
	}

	/**
	 * Shows the shared progress dialog, then posts the request; both callback paths hide it again,
	 * and token and msisdn are captured for the fallback member request.
	 */
	public final void loadCollectiveInfo(String token, String msisdn) {

		UnitelApplication.showProgressDialog(this);

		ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {

				final CollectiveInfo uPointCollective = (CollectiveInfo) response;
				UnitelApplication.hideProgressDialog();

				// Clearing first makes a reload replace the rows instead of adding to those from
				// an earlier call.
				memberListContainer.removeAllViews();

				if (uPointCollective != null) {
					upointText.setText(AmountFormatter.format(uPointCollective.points));
					// The percent is shown as given with a sign appended, so 15 becomes "15%".
					upointPercentText.setText(uPointCollective.percent + "%");
					membersPageContainer.setVisibility(View.VISIBLE);

					if (uPointCollective.members != null) {
						for (int i = 0; i < uPointCollective.members.size(); i++) {
							final CollectiveMember cMember = uPointCollective.members.get(i);
							// Each member gets a fresh row inflated with no parent; its phone
							// field is the only one filled.
							final View view = getLayoutInflater().inflate(R.layout.view_collection_item, null);
							TextView number = (Text) view.findViewById(R.id.phone);

							// The label stays empty for a null role or for any role other than
							// admin or member (compared without case), so such rows show just the
							// phone number.
							String label = "";
							if (cMember.role != null) {
								if (cMember.role.equalsIgnoreCase("admin")) {
									label = " /\u0410\u0434\u043c\u0438\u043d/";
								} else if (cMember.role.equalsIgnoreCase("member")) {
									label = " /\u0413\u0438\u0448\u04af\u04af\u043d/";
								}
							}
							number.setText(cMember.phoneNumber + label);
							memberListContainer.addView(view);
						}
					}
				} else {
					// A null reply is handled like a failure: the separate member request starts,
					// the page is hidden, and the empty-state text is parsed as HTML so its break
					// tags become line breaks.
					loadMembers(UPointCollectiveActivity.this, token, msisdn);
					membersPageContainer.setVisibility(View.GONE);
					memberEmptyText.setVisibility(View.VISIBLE);
					memberEmptyText.setText(Html.fromHtml("\u0422\u0430 Collective \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u043d\u0434 \u0431\u04af\u0440\u0442\u0433\u044d\u043b\u0433\u04af\u0439 \u0431\u0430\u0439\u043d\u0430.<br><br>Collective \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u043d\u0434 \u0434\u043e\u043e\u0440\u0445 \u0441\u0443\u0432\u0433\u0443\u0443\u0434\u0430\u0430\u0440 \u0431\u04af\u0440\u0442\u0433\u04af\u04af\u043b\u044d\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439.<br><br>www.rewards.example<br>U-point app"));
				}
			}

			@Override
			public void onError(ApiError error) {
				UnitelApplication.hideProgressDialog();
				// Only code "001" takes this path; isLogout tells the dialog's close button to end
				// the session instead of just dismissing.
				if (error.code.equals("001")) {
					UnitelApplication.isLogout = true;

					dialogIcon.setImageResource(R.drawable.ic_error);
					dialogActionContainer.setVisibility(View.GONE);
					dialogMessageContainer.setVisibility(View.VISIBLE);
					dialogContent.setText(error.getErrorMessage());

					dialog.setOnDismissListener(new DismissListener(this));
					dialog.show();
				} else {
					// Any other error code falls back to the member request and the same empty
					// state as a null reply.
					loadMembers(UPointCollectiveActivity.this, token, msisdn);
					membersPageContainer.setVisibility(View.GONE);
					memberEmptyText.setVisibility(View.VISIBLE);
					memberEmptyText.setText(Html.fromHtml("\u0422\u0430 Collective \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u043d\u0434 \u0431\u04af\u0440\u0442\u0433\u044d\u043b\u0433\u04af\u0439 \u0431\u0430\u0439\u043d\u0430.<br><br>Collective \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u043d\u0434 \u0434\u043e\u043e\u0440\u0445 \u0441\u0443\u0432\u0433\u0443\u0443\u0434\u0430\u0430\u0440 \u0431\u04af\u0440\u0442\u0433\u04af\u04af\u043b\u044d\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439.<br><br>www.rewards.example<br>U-point app"));
				}
			}
		};
		// Both listeners wrap the same callback, so success and error results both arrive in it.
		SuccessListener successListener = new SuccessListener(callback);
		ErrorListener errorListener = new ErrorListener(callback);

		try {
			// The body carries the command name plus the session token and phone number.
			JSONObject requestBody = new JSONObject();
			requestBody.put("cmd", "get-collective-info");
			requestBody.put("token", token);
			requestBody.put("msisdn", msisdn);

			ApiClient.post("https://www.api.example/selfcareapi.php", requestBody, successListener, errorListener);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the progress dialog, then passes the activity to a MemberListCallback for the member
	 * request.
	 */
	public static void loadMembers(UPointCollectiveActivity ctx, String token, String msisdn) {

		UnitelApplication.showProgressDialog(ctx);

		ApiClient.getCollectiveMembers(new MemberListCallback(ctx), token, msisdn);
	}

	// Static entry point for loading the collective info of the given activity.
	public static void reloadCollectiveInfo(UPointCollectiveActivity ctx, String token, String msisdn) {
		ctx.loadCollectiveInfo(token, msisdn);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 800) {
			if (resultCode == RESULT_OK) {
				if (UnitelApplication.hasNetwork(this)) {
					if (SessionUtil.isLoggedIn(this)) {
						internetErrorView.setVisibility(View.GONE);
						loadCollectiveInfo(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
					} else {
						finish();
					}
				} else {
					internetErrorView.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 802) {
			if (resultCode == RESULT_OK) {
				if (UnitelApplication.hasNetwork(this)) {
					if (SessionUtil.isLoggedIn(this)) {
						internetErrorView.setVisibility(View.GONE);
						loadCollectiveInfo(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
					} else {
						finish();
					}
				} else {
					internetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored so the anonymous retry runnable can reach onRetry.
		retryListener = this;

		UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "UpointCollectiveActivity", null);

		dialog = new m.a_2(this, R.style.dialog).a();

		setContentView(R.layout.activity_upoint_collective);

		// The dialog layout is inflated apart from the activity content, and its three buttons
		// share this activity's click handler.
		View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_view, null);
		dialogIcon = dialogContainer.findViewById(R.id.dialog_icon);
		dialogMessageContainer = dialogContainer.findViewById(R.id.dialog_message_container);
		dialogActionContainer = dialogContainer.findViewById(R.id.dialog_action_container);
		btnDialogCancel = dialogContainer.findViewById(R.id.btn_dialog_cancel);
		btnDialogClose = dialogContainer.findViewById(R.id.btn_dialog_close);
		btnDialogConfirm = dialogContainer.findViewById(R.id.btn_dialog_confirm);
		dialogContent = dialogContainer.findViewById(R.id.dialog_content);

		btnDialogCancel.setTypeface(UnitelApplication.typeface);
		btnDialogConfirm.setTypeface(UnitelApplication.typeface);
		btnDialogClose.setTypeface(UnitelApplication.typeface);
		// Attach the custom dialog view without extra spacing
		dialog.d.h = dialogContainer;
		dialog.d.i = 0;
		dialog.d.n = false;

		btnDialogCancel.setOnClickListener(this);
		btnDialogClose.setOnClickListener(this);
		btnDialogConfirm.setOnClickListener(this);

		btnBack = findViewById(R.id.btn_back);
		btnInfo = findViewById(R.id.btn_info);
		collectiveTabLayout = findViewById(R.id.collective_tablayout);
		swipeRefresh = findViewById(R.id.swipe_refresh);
		internetErrorView = findViewById(R.id.internet_error_view);
		loaderContainer = findViewById(R.id.loader_container);
		btnRetry = findViewById(R.id.btn_retry);
		packContainer = findViewById(R.id.pack_container);
		upointText = findViewById(R.id.upoint);
		upointPercentText = findViewById(R.id.upoint_percent);
		btnGetUnit= findViewById(R.id.btn_get_unit);
		btnGetData = findViewById(R.id.btn_get_data);
		btnGetUpoint = findViewById(R.id.btn_get_upoint);
		btnGetAdditional = findViewById(R.id.btn_get_additional);
		memberContainer = findViewById(R.id.member_container);
		memberListContainer = findViewById(R.id.member_list_container);
		membersPageContainer = findViewById(R.id.members_page_container);
		memberEmptyText = findViewById(R.id.member_empty_text);

		btnBack.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		// Register the tab selection listener only once
		if (!collectiveTabLayout.F.contains(this)) {
			collectiveTabLayout.F.add(this);
		}
		btnRetry.setOnClickListener(this);
		btnGetUnit.setOnClickListener(this);
		btnGetData.setOnClickListener(this);
		btnGetUpoint.setOnClickListener(this);
		btnGetAdditional.setOnClickListener(this);

		swipeRefresh.setColorSchemeColors(e_2.b(this, R.color.colorPrimary));
		// Pull-to-refresh is passed to a RefreshListener that is given this activity.
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));

		// Without network only the error view shows and nothing loads until retry; with network
		// but no session the screen closes.
		if (UnitelApplication.hasNetwork(this)) {
			if (SessionUtil.isLoggedIn(this)) {
				internetErrorView.setVisibility(View.GONE);
				loadCollectiveInfo(SessionUtil.getToken(this), SessionUtil.getMsisdn(this));
			} else {
				finish();
			}
		} else {
			internetErrorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(retryRunnable);
		}
	}

	/**
	 * Left empty; only l below switches content on tab events.
	 */
	@Override
	public void g(TabLayout.f_2 tab) {

	}

	@Override
	public void m(TabLayout.f_2 tab) {

	}

	/**
	 * A tab whose d is 0 shows the pack container and one whose d is 1 shows the member container,
	 * each hiding the other; any other value leaves both as they are.
	 */
	@Override
	public void l(TabLayout.f_2 tab) {
		if (tab.d == 0) {
			packContainer.setVisibility(View.VISIBLE);
			memberContainer.setVisibility(View.GONE);
		}
		if (tab.d == 1) {
			packContainer.setVisibility(View.GONE);
			memberContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
            case R.id.btn_info: {
				final Intent intent = new Intent(UPointCollectiveActivity.this, CollectiveInfoActivity.class);
				startActivity(intent);
            } break;

            case R.id.btn_back: {
                finish();
            } break;

            case R.id.btn_retry: {
				// Shows the loader and checks the network after 5000 ms; while offline the
				// runnable posts itself again, so checks repeat every 5 s. For example, pressed at
				// 0 s with network back at 7 s, the 5 s check posts again and the 10 s check calls
				// onRetry.
				loaderContainer.setVisibility(View.VISIBLE);
				// Any earlier pending run is removed first, so repeated presses leave one chain of
				// checks.
				if (handler != null) {
					handler.removeCallbacks(retryRunnable);
				}
				handler = new Handler();
				handler.postDelayed(retryRunnable = new Runnable() {
					@Override
					public void run() {
						loaderContainer.setVisibility(View.GONE);

						if (UnitelApplication.hasNetwork(UPointCollectiveActivity.this)) {
							retryListener.onRetry();
                        } else {
							handler.postDelayed(this, 5000);
						}
					}
				}, 5000);
			} break;

            case R.id.btn_get_unit: {
                // An OK result for code 800 reloads the collective info in onActivityResult.
                startActivityForResult(new Intent(this, CollectiveUnitActivity.class), 800);
            } break;

            case R.id.btn_get_data: {
				// An OK result for code 802 reloads the same way as 800.
				startActivityForResult(new Intent(this, CollectiveDataActivity.class), 802);
            } break;

            case R.id.btn_get_upoint: {
                // The upoint and additional buttons open the same screen with code 801, told apart
                // by the TAG_PAGE_TYPE extra.
                startActivityForResult(new Intent(this, CollectiveAdditionalActivity.class).putExtra("TAG_PAGE_TYPE", "upoint"), 801);
            } break;

            case R.id.btn_get_additional: {
                startActivityForResult(new Intent(UPointCollectiveActivity.this, CollectiveAdditionalActivity.class).putExtra("TAG_PAGE_TYPE", "additional"), 801);
            } break;

            case R.id.btn_dialog_close: {
                // Set by the "001" error path: the flag is cleared, the session is logged out and
                // the app's launch activity starts in a new task that replaces the old one;
                // otherwise the button only dismisses the dialog.
                if (UnitelApplication.isLogout) {
                    UnitelApplication.isLogout = false;

					SessionUtil.logout(this);
					final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
                } else if (dialog != null) {
					dialog.dismiss();
				}
            } break;

            case R.id.btn_dialog_confirm: {
                if (UnitelApplication.hasNetwork(this)) {
                    SessionUtil.isLoggedIn(this);
                }
            } break;

            // Cancel only dismisses the dialog and leaves the logout flag as it is.
            case R.id.btn_dialog_cancel: {
                if (dialog != null) {
					dialog.dismiss();
				}
            } break;
        }

	}
}
