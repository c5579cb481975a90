/*
 * Lets a logged-in user buy a number of days paid with points, within a min–max range passed by
 * the starting intent. onCreate reads max, min and price from the extras, writes the range and
 * per-day price texts, and hands input watching to AmountTextWatcher. Buy shows the shared dialog
 * with the typed count, and confirm posts the get-upoint-day command with that count and prodid
 * honog; the result goes to UPointDayRequestCallback. The dialog switches between a confirmation
 * with cancel and confirm and a message with close, and with no network errorView shows until
 * polling calls retry().
 */
package com.tallador.activities.activity.menu.collective;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import app.main.core.api.ApiClient;
import app.main.core.api.UPointDayErrorListener;
import app.main.core.api.UPointDaySuccessListener;
import app.main.core.callback.Retryable;
import app.main.core.ui.menu.collective.AmountTextWatcher;
import app.main.core.ui.menu.collective.UPointDayRequestCallback;
import app.main.core.util.Session;

import org.json.JSONObject;

public class CollectiveHonogActivity extends AppCompatActivity implements View.OnClickListener, Retryable {
  public FrameLayout backBtn;
  public Button      buyBtn;
  public EditText    unit;
  /**
   * Lets the anonymous retry Runnable reach retry() through a field.
   */
  public Retryable   retryable;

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
   * When true, close also sets RESULT_OK and finishes before the dialog is dismissed.
   */
  public boolean onActivity = false;
  public Text    minMaxText;
  public Text    priceText;
  /**
   * These defaults apply only when the intent lacks the matching extras, since onCreate overwrites
   * all three from getInt and getString.
   */
  public int     min        = 1;
  public int     max        = 9999;
  public String  price      = "";

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    retryable = this;

    // Alert
    AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.dialog );
    dialog = builder.create();

    setContentView( R.layout.activity_collective_honog );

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

    dialogBtnCancel.setOnClickListener( this );
    dialogBtnClose.setOnClickListener( this );
    dialogBtnConfirm.setOnClickListener( this );

    // Views
    backBtn = findViewById( R.id.btn_back );
    buyBtn = findViewById( R.id.btn_buy );
    unit = findViewById( R.id.et_unit );

    errorView = findViewById( R.id.internet_error_view );
    loaderView = findViewById( R.id.loader_container );
    retryBtn = findViewById( R.id.btn_retry );
    minMaxText = findViewById( R.id.min_max_text );
    priceText = findViewById( R.id.price_text );

    // Listeners
    backBtn.setOnClickListener( this );
    buyBtn.setOnClickListener( this );
    retryBtn.setOnClickListener( this );

    // Fonts
    buyBtn.setTypeface( UnitelApplication.typefaceBold );
    unit.setTypeface( UnitelApplication.typeface );
    retryBtn.setTypeface( UnitelApplication.typefaceBold );

    // The buy button starts with the disabled background and gray text, but setEnabled is not
    // called here.
    buyBtn.setBackground( getResources().getDrawable( R.drawable.bg_btn_disabled ) );
    buyBtn.setTextColor( getResources().getColor( R.color.text_gray ) );

    // Watches the amount input
    unit.addTextChangedListener( new AmountTextWatcher( this ) );

    Bundle intentExtras = getIntent().getExtras();
    max = intentExtras.getInt( "max", 9999 );
    min = intentExtras.getInt( "min", 1 );
    price = intentExtras.getString( "price", "" );

    // With min 5 and max 5 only the single count is written; with min 1 and max 30 both bounds
    // appear in the range sentence.
    if( min == max ) {
      minMaxText.setText( new StringBuilder().append( min ).append( " хоног авах боломжтой." ).toString() );
    } else {
      minMaxText.setText( new StringBuilder().append( min )
                                             .append( "-с " )
                                             .append( max )
                                             .append( "-н хооронд хоног авах боломжтой." )
                                             .toString() );
    }
    // The price is shown exactly as passed, so "20" reads as 20 points per day, and a missing
    // extra leaves the number empty.
    priceText.setText( price + " U-Point = 1 хоног" );
  }

  @Override
  public void onClick( View v ) {
    switch( v.getId() ) {
      case R.id.btn_back:
        finish();
        break;

      case R.id.btn_buy:
        // The keyboard is hidden before the dialog opens. The prompt quotes the field's raw text,
        // with no network or login check, so an empty field gives an empty bold count.
        UnitelApplication.hideKeyboard( this );
        dialogContent.setText(
          Html.fromHtml( new StringBuilder().append( "<b>" ).append( unit.getText().toString() ).append( "</b> хоног авах уу?" ).toString() ) );

        dialogIcon.setImageResource( R.drawable.ic_warning );
        dialogActionContainer.setVisibility( View.VISIBLE );
        dialogMessageContainer.setVisibility( View.GONE );

        dialog.show();
        break;

      case R.id.btn_dialog_confirm:
        UnitelApplication.hideKeyboard( this );
        if( !UnitelApplication.hasNetwork( this ) ) {
          errorView.setVisibility( View.VISIBLE );
        } else if( Session.isLoggedIn( this ) ) {
          String token = Session.getToken( this );
          String msisdn = Session.getMsisdn( this );
          // The typed text is sent as a string and is also handed to the callback.
          String amount = unit.getText().toString();

          UnitelApplication.showProgressDialog( this );
          final UPointDayRequestCallback callback = new UPointDayRequestCallback( CollectiveHonogActivity.this, amount );
          final UPointDaySuccessListener successListener = new UPointDaySuccessListener( callback );
          final UPointDayErrorListener errorListener = new UPointDayErrorListener( callback );

          try {
            JSONObject payload = new JSONObject();
            payload.put( "cmd", "get-upoint-day" );
            payload.put( "token", token );
            payload.put( "msisdn", msisdn );
            payload.put( "amount", amount );
            payload.put( "prodid", "honog" );

            ApiClient.post( "https://www.mobile-operator.example/api.php", payload, successListener, errorListener );
          } catch( Exception e ) {
            // ignored
          }
        }
        break;

      // When onActivity is true this finishes with RESULT_OK and then, having no break, also runs
      // the cancel case and dismisses the dialog; otherwise it only dismisses.
      case R.id.btn_dialog_close:
        if( onActivity ) {
          setResult( RESULT_OK );
          finish();
        }
      case R.id.btn_dialog_cancel:
        if( dialog != null ) {
          dialog.dismiss();
        }
        break;

      case R.id.btn_retry:
        // Same polling as the data screen: after 5 seconds the loader hides, then retry() runs
        // once network returns, rechecking every 5 seconds until then.
        loaderView.setVisibility( View.VISIBLE );

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
          @Override
          public void run() {
            loaderView.setVisibility( View.GONE );

            if( UnitelApplication.hasNetwork( CollectiveHonogActivity.this ) ) {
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

  @Override
  public void retry() {
    // No request is made here: a live session only hides the error view, and without a session the
    // activity closes.
    if( Session.isLoggedIn( this ) ) {
      errorView.setVisibility( View.GONE );
    } else {
      finish();
    }
  }
}
