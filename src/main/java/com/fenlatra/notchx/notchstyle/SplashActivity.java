package com.fenlatra.notchx.notchstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by PreLoadActivity; hands on to the settings screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainSetting.class));
        // Finished so Back from the settings screen does not return here.
        finish();
    }
}
