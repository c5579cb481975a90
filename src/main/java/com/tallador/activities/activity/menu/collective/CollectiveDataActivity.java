/*
 * Shows how much data a logged-in user can get from collected points, and lets them request it. On
 * each resume, checkAddData posts a check command through ApiClient. Its callback writes the
 * amount into balanceAmount and balanceValue, and enables buyBtn from 100 upward, tagging the
 * button with the amount. Tapping buy fills the shared dialog with a confirmation, and confirming
 * posts the add command, whose result goes to BalanceRequestCallback. One AlertDialog serves both
 * prompts and error messages by toggling its action and message containers, and with no network
 * errorView stays up until the retry button's polling finds a connection.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.main.core.api.AddDataErrorListener;
import app.main.core.api.AddDataSuccessListener;
import app.main.core.api.ApiClient;
import app.main.core.api.ApiError;
import app.main.core.api.CheckAddDataErrorListener;
import app.main.core.api.CheckAddDataSuccessListener;
import app.main.core.callback.Retryable;
import app.main.core.model.AddDataResponse;
import app.main.core.ui.menu.collective.BalanceRequestCallback;
import app.main.core.ui.menu.collective.DismissListener;
import app.main.core.util.Session;

import org.json.JSONObject;

public class CollectiveDataActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
  public FrameLayout backBtn;
  public Text       balanceAmount;
  public Button     buyBtn;
  /**
   * Starts from the TAG_BALANCE_AMOUNT extra and is null if that extra is missing; each successful
   * check then replaces it with the returned amount.
   */
  public String      balanceValue;

  /**
   * Points at this activity so the anonymous retry Runnable can call retry() through a field.
   */
  public Retryable retryable;

  public AlertDialog dialog;
  public ImageView   dialogIcon;
  public LinearLayout dialogMessageContainer;
  public LinearLayout dialogActionContainer;
  public Button       dialogBtnCancel;
  public Button       dialogBtnClose;
  public Button       dialogBtnConfirm;
  public Text         dialogContent;

  public View         errorView;
  public FrameLayout  loaderView;
  public Button       retryBtn;

  /**
   * When true, the dialog's close button ends the activity with RESULT_OK instead of only
   * dismissing the dialog.
   */
  public boolean onActivity = false;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    retryable = this;

    // Alert
    AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.dialog );
    // Only one dialog instance is built here, and its custom view is attached below; every later
    // prompt or error reuses it by swapping the icon, the text and the visible container.
    dialog = builder.create();

    Intent intent = getIntent();
    balanceValue = intent.getStringExtra( "TAG_BALANCE_AMOUNT" );

    setContentView( R.layout.activity_collective_data );

    // The view is inflated with no parent because the dialog, not the activity layout, hosts it.
    View dialogView = getLayoutInflater().inflate( R.layout.dialog_view, null );
    dialogIcon = dialogView.findViewById( R.id.dialog_icon );
    dialogMessageContainer = dialogView.findViewById( R.id.dialog_message_container );
    dialogActionContainer = dialogView.findViewById( R.id.dialog_action_container );
    dialogBtnCancel = dialogView.findViewById( R.id.btn_dialog_cancel );
    dialogBtnClose = dialogView.findViewById( R.id.btn_dialog_close );
    dialogBtnConfirm = dialogView.findViewById( R.id.btn_dialog_confirm );
    dialogContent = dialogView.findViewById( R.id.dialog_content );

    dialogBtnCancel.setTypeface( UnitelApplication.typeface );
    dialogBtnConfirm.setTypeface( UnitelApplication.typeface );
    dialogBtnClose.setTypeface( UnitelApplication.typeface );

    dialog.setView( dialogView );

    // The dialog buttons report to the same onClick as the screen buttons, so a single switch
    // tells them apart by view id.
    dialogBtnCancel.setOnClickListener( this );
    dialogBtnClose.setOnClickListener( this );
    dialogBtnConfirm.setOnClickListener( this );

    // Views
    backBtn = findViewById( R.id.btn_back );
    balanceAmount = findViewById( R.id.balance_amount );
    buyBtn = findViewById( R.id.btn_buy );

    errorView = findViewById( R.id.internet_error_view );
    loaderView = findViewById( R.id.loader_container );
    retryBtn = findViewById( R.id.btn_retry );

    // Fonts
    buyBtn.setTypeface( UnitelApplication.typefaceBold );

    // Listeners
    buyBtn.setOnClickListener( this );
    backBtn.setOnClickListener( this );
    retryBtn.setOnClickListener( this );
  }

  @Override
  public void onClick( View v ) {
    switch( v.getId() ) {
      case R.id.btn_buy:
        // With no network only the error view appears; a logged-out user with network gets no
        // reaction, since neither branch runs.
        if( !UnitelApplication.hasNetwork( this ) ) {
          errorView.setVisibility( View.VISIBLE );
        } else if( Session.isLoggedIn( this ) ) {
          // checkAddData sets the tag only when the checked amount is at least 100, so an amount
          // of 250 gives a bold 250MB followed by the question; with no tag a generic question is
          // shown.
          if( v.getTag() != null ) {
            dialogContent.setText( Html.fromHtml( new StringBuilder().append( "<b>" )
                                                                     .append( String.valueOf( v.getTag() ) )
                                                                     .append( "MB</b> дата авах уу?" )
                                                                     .toString() ) );
          } else {
            dialogContent.setText( Html.fromHtml( "Дата авах уу?" ) );
          }
          // Confirmation mode shows the action container holding cancel and confirm, and hides the
          // message container holding close.
          dialogIcon.setImageResource( R.drawable.ic_warning );
          dialogActionContainer.setVisibility( View.VISIBLE );
          dialogMessageContainer.setVisibility( View.GONE );
          dialog.show();
        }
        break;

      case R.id.btn_back:
        finish();
        break;

      case R.id.btn_dialog_confirm:
        if( !UnitelApplication.hasNetwork( this ) ) {
          errorView.setVisibility( View.VISIBLE );
        } else if( Session.isLoggedIn( this ) ) {
          String token = Session.getToken( this );
          String msisdn = Session.getMsisdn( this );

          // BalanceRequestCallback gets this activity and is wrapped by both listeners, so the
          // success and failure of the add request are both handled there.
          final BalanceRequestCallback callback = new BalanceRequestCallback( CollectiveDataActivity.this );
          UnitelApplication.showProgressDialog( this );
          final AddDataSuccessListener successListener = new AddDataSuccessListener( callback );
          final AddDataErrorListener errorListener = new AddDataErrorListener( callback );

          try {
            JSONObject payload = new JSONObject();
            // The amount field is sent as an empty string rather than the checked balanceValue.
            payload.put( "cmd", "get-upoint-add-data" );
            payload.put( "token", token );
            payload.put( "msisdn", msisdn );
            payload.put( "amount", "" );

            ApiClient.post( "https://www.mobile-operator.example/api.php", payload, successListener, errorListener );
          } catch( Exception e ) {
            // ignored
          }
        }
        break;

      case R.id.btn_dialog_close:
        // With onActivity set, close returns RESULT_OK, finishes and breaks out; otherwise control
        // falls through into the cancel case and only dismisses the dialog.
        if( onActivity ) {
          setResult( RESULT_OK );
          finish();
          break;
        }
      case R.id.btn_dialog_cancel:
        if( dialog != null ) {
          dialog.dismiss();
        }
        break;

      case R.id.btn_retry:
        // The loader stays visible until the first run of the Runnable after 5 seconds, which
        // hides it. From then on the Runnable calls retry() once network is back, or reposts
        // itself every 5 seconds until then.
        loaderView.setVisibility( View.VISIBLE );

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
          @Override
          public void run() {
            loaderView.setVisibility( View.GONE );

            if( UnitelApplication.hasNetwork( CollectiveDataActivity.this ) ) {
              retryable.retry();
            } else {
              handler.postDelayed( this, 5000L );
            }
          }
        };
        handler.postDelayed( runnable, 5000L );
        break;
    }
  }

  /**
   * Posts the check command for the given session and fills the balance area from the
   * AddDataResponse; the progress dialog shown here is hidden on both the success path and the
   * error path.
   */
  public final void checkAddData( final String token, final String msisdn ) {
    UnitelApplication.showProgressDialog( this );

    ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
      @Override
      public void onSuccess( Object results ) {
        // The success listener must deliver an AddDataResponse; any other object makes this cast
        // throw ClassCastException.
        AddDataResponse response = ( AddDataResponse ) results;
        UnitelApplication.hideProgressDialog();

        balanceValue = String.valueOf( response.amount );

        balanceAmount.setText(
          Html.fromHtml(
            new StringBuilder().append( "Та <b>" )
                               .append( response.amount )
                               .append( "MB</b> дата авах боломжтой байна." )
                               .toString()
          )
        );

        // 100 is the lowest amount that can be bought: 150 enables the button, tags it and gives
        // it the primary background, while 99 disables it and turns it grey.
        if( response.amount >= 100 ) {
          buyBtn.setEnabled( true );
          buyBtn.setTag( response.amount );
          buyBtn.setBackground( getResources().getDrawable( R.drawable.bg_btn_primary ) );
        } else {
          buyBtn.setEnabled( false );
          buyBtn.setBackground( getResources().getDrawable( R.drawable.bg_btn_disabled ) );
        }
      }

      @Override
      public void onError( ApiError err ) {
        UnitelApplication.hideProgressDialog();
        // Code 001 marks the app as logged out and attaches a DismissListener built with this
        // callback object, so closing the message runs that listener. The listener stays on the
        // shared dialog for later dismissals; other codes show the same message without it.
        if( err.code.equals( "001" ) ) {
          UnitelApplication.isLogout = true;
          dialogIcon.setImageResource( R.drawable.ic_error );

          // Message mode leaves only the container with the close button visible.
          dialogActionContainer.setVisibility( View.GONE );
          dialogMessageContainer.setVisibility( View.VISIBLE );
          dialogContent.setText( err.getDescription() );

          dialog.setOnDismissListener( new DismissListener( this ) );
        } else {
          dialogIcon.setImageResource( R.drawable.ic_error );
          dialogContent.setText( err.getDescription() );
          dialogActionContainer.setVisibility( View.GONE );
          dialogMessageContainer.setVisibility( View.VISIBLE );
        }

        dialog.show();
      }
    };

    final CheckAddDataSuccessListener successListener = new CheckAddDataSuccessListener( callback );
    final CheckAddDataErrorListener errorListener = new CheckAddDataErrorListener( callback );
    try {
      JSONObject payload = new JSONObject();
      payload.put( "cmd", "check-upoint-add-data" );
      payload.put( "token", token );
      payload.put( "msisdn", msisdn );

      ApiClient.post( "https://www.mobile-operator.example/api.php", payload, successListener, errorListener );
    } catch( Exception e ) {
      // ignored
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, not only at creation, so the amount is fetched again after returning
    // from another screen.
    if( !UnitelApplication.hasNetwork( this ) ) {
      errorView.setVisibility( View.VISIBLE );
    } else if( Session.isLoggedIn( this ) ) {
      checkAddData( Session.getToken( this ), Session.getMsisdn( this ) );

    }
  }

  @Override
  public void retry() {
    // The error view is hidden first and comes back only if the network is still missing.
    errorView.setVisibility( View.GONE );

    if( !UnitelApplication.hasNetwork( this ) ) {
      errorView.setVisibility( View.VISIBLE );
    } else if( Session.isLoggedIn( this ) ) {
      checkAddData( Session.getToken( this ), Session.getMsisdn( this ) );
    }
  }
}
