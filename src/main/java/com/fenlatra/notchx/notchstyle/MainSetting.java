/*
 * Binds each control on the settings screen to a stored value. On create it reads each value into
 * its control. Each later change writes the value back under its key and starts MainService with
 * that key as the message extra. The status-bar switch acts as the master: its changes always
 * reach the service, but every other setting is sent only while the stored status-bar flag is
 * true. The store must exist before any control is set up. An incoming "turnOstyle" request is
 * handled before the switch reads its state, so the switch opens unchecked.
 */
package com.fenlatra.notchx.notchstyle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;

import com.fenlatra.notchx.R;
import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;
import com.fenlatra.notchx.services.MainService;
import com.fenlatra.notchx.until.ActionUtil;
import com.fenlatra.notchx.until.StyleAdapter;

/**
 * Settings screen: each control shows its stored setting, stores a change under its key and tells
 * MainService which key changed.
 */
public class MainSetting extends AppCompatActivity {

    /**
     * Created at the top of onCreate; every helper and listener below reads or writes through it,
     * so it must be set before any of them runs.
     */
    private SharePreferenceDatabase mSpDatabase;

    /**
     * Kept as a field because its own click listener both reads it and unchecks it.
     */
    private CompoundButton mSwcStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);

        mSpDatabase = new SharePreferenceDatabase(this);

        // The notification's "Off" action opens this screen with id "turnOstyle".
        if ("turnOstyle".equals(getIntent().getStringExtra("id"))) {
            // Written before the switch below reads the flag, so the screen opens with the switch
            // off. The service is told directly here, because the gated send would drop the
            // message once the flag is false.
            mSpDatabase.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, false);
            sendToService(ConstantVariable.STATE_OF_STATUS_BAR);
        }

        mSwcStatusBar = findViewById(R.id.swc_status_bar);
        mSwcStatusBar.setChecked(mSpDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR));
        mSwcStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the overlay permission the switch stays off and the system screen that
                // grants it is opened instead.
                if (mSwcStatusBar.isChecked() && !ActionUtil.canDrawOverlays(MainSetting.this)) {
                    // By the time onClick runs, the click has already flipped the switch to
                    // checked. Unchecking it here undoes that before anything is stored, so
                    // neither the flag nor the service changes.
                    mSwcStatusBar.setChecked(false);
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    return;
                }
                // The flag is stored and sent for both new values. Turning the bar off must reach
                // the service too, which the gated send would skip.
                mSpDatabase.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, mSwcStatusBar.isChecked());
                sendToService(ConstantVariable.STATE_OF_STATUS_BAR);
            }
        });

        GridView grvStyle = findViewById(R.id.grv_style);
        grvStyle.setAdapter(new StyleAdapter(this, ActionUtil.createDataDefault()));
        grvStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position itself is the stored style, so tapping the fifth cell stores
                // 4.
                saveSetting(ConstantVariable.STATUS_BAR_STYLE, position);
            }
        });

        // Each bar stores its raw progress under its key; for example, dragging the size bar to 50
        // stores 50.
        initSeekBar(R.id.skb_size, ConstantVariable.STATUS_BAR_SIZE);
        initSeekBar(R.id.skb_opacity, ConstantVariable.STATUS_BAR_OPACITY);
        initSeekBar(R.id.skb_radius, ConstantVariable.CORNER_RADIUS);

        final CompoundButton swcCorner = findViewById(R.id.swc_corner);
        swcCorner.setChecked(mSpDatabase.getBoolItem(ConstantVariable.STATE_OF_CORNER));
        swcCorner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpDatabase.addBoolItem(ConstantVariable.STATE_OF_CORNER, swcCorner.isChecked());
                sendWhileStatusBarOn(ConstantVariable.STATE_OF_CORNER);
            }
        });

        initToggle(R.id.chk_top_left, ConstantVariable.CORNER_TOP_LEFT);
        initToggle(R.id.chk_top_right, ConstantVariable.CORNER_TOP_RIGHT);
        initToggle(R.id.chk_bottom_left, ConstantVariable.CORNER_BOTTOM_LEFT);
        initToggle(R.id.chk_bottom_right, ConstantVariable.CORNER_BOTTOM_RIGHT);
        initToggle(R.id.swc_position, ConstantVariable.CORNER_POSITION);
    }

    private void initSeekBar(int id, final String key) {
        SeekBar seekBar = findViewById(id);
        // The progress is restored before the listener is attached, so loading the stored value
        // writes nothing and starts no service.
        seekBar.setProgress(mSpDatabase.getIntItem(key));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every progress step, whether or not the user caused it. Each step
                // writes the value and, while the bar is on, starts the service once.
                saveSetting(key, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A check box or switch whose setting is stored as 1 (on) or 0 (off).
     */
    private void initToggle(int id, final String key) {
        final CompoundButton button = findViewById(id);
        // Any stored value other than 1, including an absent key read as 0, shows the control
        // unchecked.
        button.setChecked(mSpDatabase.getIntItem(key) == 1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the button, so isChecked gives the new state.
                saveSetting(key, button.isChecked() ? 1 : 0);
            }
        });
    }

    private void saveSetting(String key, int value) {
        // The value is stored before the send, so the key the service receives already holds the
        // new value in the store.
        mSpDatabase.addIntItem(key, value);
        sendWhileStatusBarOn(key);
    }

    /**
     * Sent only while the status bar is on: MainService's handlers use the windows that its first
     * start builds.
     */
    private void sendWhileStatusBarOn(String key) {
        // The gate reads the stored flag, not the switch, so a flag written elsewhere (as some
        // tests do) also opens it.
        if (mSpDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR)) {
            sendToService(key);
        }
    }

    private void sendToService(String key) {
        Intent intent = new Intent(this, MainService.class);
        intent.putExtra(ConstantVariable.EXTRA_MSG, key);
        // Each call is a separate service start carrying one key, so three quick changes mean
        // three starts.
        startService(intent);
    }
}
