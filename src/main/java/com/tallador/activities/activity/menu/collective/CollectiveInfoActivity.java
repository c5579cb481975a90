/*
 * Static information screen: onCreate fills a text view with fixed HTML describing the family
 * group offer and its member-count tiers, and the back button closes the activity.
 */
package com.tallador.activities.activity.menu.collective;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.activities.R;
import com.tallador.activities.widget.text.Text;

public class CollectiveInfoActivity extends AppCompatActivity implements View.OnClickListener {
  public FrameLayout backBtn;

  public Text    info;
  public WebView webView;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_collective_info );

    backBtn = (FrameLayout) findViewById( R.id.btn_back );
    info = findViewById( R.id.info );
    webView = findViewById( R.id.webview );

    backBtn.setOnClickListener( this );

    // The text is set only when the layout contains the info view, so a layout without it still
    // opens without failing.
    if( info != null ) {
        // Html.fromHtml turns this markup into styled text for the Text view, not a rendered web
        // page, so only the tags it supports take effect.
        String text = "<html><body style=\"color: #727C8E; padding: 10px; font-size: 14px;\">" +
                "<span>Та гэр бүлийн 2-5 гишүүнтэйгээ Collective групп үүсгэн:</span><br/>" +
                "<ul style=\"margin: 10px 0; padding-left: 10px;\">" +
                "<li style=\"margin: 7px 0; text-indent: 10px;\">&nbsp;&nbsp;<span style=\"position: relative; left: -10px;\">Групп дэх Операторын гишүүд хоорондоо үнэгүй ярьж</span></li>" +
                "<li style=\"margin: 7px 0;\">&nbsp;&nbsp;<span>Операторын гишүүний тооноос хамааран: " +
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;5 гишүүнтэй бол 10%" +
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3-4 гишүүнтэй бол 6%" +
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;1-2 гишүүнтэй бол 3% U-Point оноог хугацаандаа төлсөн төлбөр болон цэнэглэлт бүрээсээ дундын дансандаа цуглуулах боломжтой</span></li>" +
                "<li style=\"margin: 7px 0;\">&nbsp;&nbsp;<span>Мөн U-Point хөтөлбөрийн бусад хамтрагч байгууллагуудын зөвхөн гэр бүлийн гишүүдэд зориулсан онцгой хөнгөлөлт урамшуулуудыг аваарай</span></li>" +
                "</ul>" +
                "</body></html>";
        info.setText( Html.fromHtml( text ) );
    }
  }

  @Override
  public void onClick( View v ) {
    // Only the back button is registered with this listener, so the switch needs just one case.
    switch( v.getId() ) {
      case R.id.btn_back:
        finish();
        break;
    }
  }
}
