/*
 * Shows a short loading screen. It sets the title font, seeds first-run preferences and colours
 * the status bar, then starts SplashActivity after one second.
 */
package com.fenlatra.notchx.notchstyle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlatra.notchx.R;
import com.fenlatra.notchx.database.SharePreferenceDatabase;

public class PreLoadActivity extends AppCompatActivity {

    private SharePreferenceDatabase sharePreferenceDatabase;

    private TextView mTxtApp, mTxtDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_load);

        mTxtApp = findViewById(R.id.txt_pre_app);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf");
        Typeface faceDev = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
        mTxtApp.setTypeface(face);

        // Runs before the timer is created, so the defaults are written before SplashActivity
        // starts.
        initDB();

        setTaskBarColored(PreLoadActivity.this);

        final Intent intent = new Intent(this, SplashActivity.class);

        // Only onFinish acts: after 1000 ms it starts the splash screen. The 100 ms ticks do
        // nothing, and this activity is not finished here.
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startActivity(intent);
            }
        }.start();
    }

    /**
     * INIT_DB set to 1 records that the defaults were written, so NO_ADS is reset to 0 only on the
     * first run.
     */
    private void initDB(){
        sharePreferenceDatabase = new SharePreferenceDatabase(this);
        // A missing key reads as -1, so anything but 1 means first run
        if(sharePreferenceDatabase.getIntItem("INIT_DB") != 1){
            sharePreferenceDatabase.addIntItem("INIT_DB",1);
            sharePreferenceDatabase.addIntItem("NO_ADS",0);
        }
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let
     * setStatusBarColor take effect. The colour itself is applied only on Lollipop and later.
     */
    private static void setTaskBarColored(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }
}
