/*
 * Shows a Wi-Fi menu with three buttons that share one click handler: back closes this screen, and
 * the other two open the name-change and password-change screens.
 */
package com.tallador.activities.activity.menu.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import c.b.k.n;

import com.tallador.activities.R;

public class WifiActionActivity extends n implements View.OnClickListener {

    public FrameLayout nameChangeButton;

    public FrameLayout passChangeButton;

    public FrameLayout backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_action);

        backButton = findViewById(R.id.btn_back);
        nameChangeButton = findViewById(R.id.btn_name_change);
        passChangeButton = findViewById(R.id.btn_pass_change);

        backButton.setOnClickListener(this);
        nameChangeButton.setOnClickListener(this);
        passChangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Back and any unknown id return early, so startActivity is reached only after one of the
        // two change cases has assigned intent.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                return;
            case R.id.btn_name_change:
                intent = new Intent(this, WifiNameChangeActivity.class);
                break;
            case R.id.btn_pass_change:
                intent = new Intent(this, WifiPassChangeActivity.class);
                break;
            default:
                return;
        }

        startActivity(intent);
    }
}
