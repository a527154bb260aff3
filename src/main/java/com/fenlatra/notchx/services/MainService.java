/*
 * Keeps two overlay windows on screen while the status-bar feature is on. One is a strip at the
 * top whose background, height and opacity come from stored settings; the other is a full-screen
 * CornerSetting view that paints the corner masks. The first start that finds no strip builds both
 * windows and posts a notification. Later starts carry an EXTRA_MSG naming one changed setting,
 * and onStartCommand rereads just that value and updates the matching view. onDestroy removes both
 * windows and the notification, and rotation hides the strip in landscape.
 */
package com.fenlatra.notchx.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlatra.notchx.R;
import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;
import com.fenlatra.notchx.notchstyle.CornerSetting;
import com.fenlatra.notchx.notchstyle.MainSetting;
import com.fenlatra.notchx.until.ActionUtil;

import java.util.ArrayList;

public class MainService extends Service {

    private LayoutInflater mInflater;
    private LinearLayout mLnlMainServices;
    private RelativeLayout mRllStatusBar;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParamsSbar;
    private WindowManager.LayoutParams mParamsCorner;

    private CornerSetting mCornerSetting;

    private SharePreferenceDatabase mSpDatabase;

    /**
     * Background resource ids for the strip, indexed by the stored STATUS_BAR_STYLE value.
     */
    private ArrayList<Integer> mArrStyles;

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The preferences and style list are ready before the first onStartCommand, which uses them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mSpDatabase = new SharePreferenceDatabase(this);
        mArrStyles = ActionUtil.createDataDefault();
    }

    /**
     * Posts the notification under id 101, so a repeat call replaces the earlier one, and
     * cancelNotification here or in MyReceiver removes it. On Oreo and later it needs channel_1,
     * which is created on every call. The off action opens MainSetting with the extra id set to
     * turnOstyle. Tapping the body launches the given intent through a task stack.
     */
    public void showNotification(Context context, String title, String message, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel("channel_1",
                    "Channel_Name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(nc);
        }

        Intent turnOffIntent = new Intent(this, MainSetting.class);
        turnOffIntent.putExtra("id", "turnOstyle");
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so the
        // action carries the current extra.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, turnOffIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_1")
                .setSmallIcon(R.drawable.img_status_bar_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .addAction(0, getString(R.string.off), pIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        notificationManager.notify(101, builder.build());
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }


    /**
     * Builds the strip window, then the corner window, then posts the notification. It runs only
     * from onStartCommand, when no strip exists yet.
     */
    private void onHandleStart() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mLnlMainServices = (LinearLayout) mInflater.inflate(R.layout.item_status_bar, null);
        mRllStatusBar = mLnlMainServices.findViewById(R.id.rll_item_status_bar);

        // TYPE_APPLICATION_OVERLAY is the only overlay type allowed from Oreo.
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // From API 27 on, the strip also gets FLAG_TRANSLUCENT_STATUS. Otherwise the extra flag is
        // FLAG_FULLSCREEN, which is already in the set below.
        int flags = 0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }else{
            flags = WindowManager.LayoutParams.FLAG_FULLSCREEN ;
        }

        mParamsSbar = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | flags,
                PixelFormat.TRANSLUCENT);
        // On Pie and later, SHORT_EDGES lets the strip lay out into the display cutout area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mParamsSbar.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Pins the WRAP_CONTENT-high strip to the top edge. Its height follows
        // rll_item_status_bar, which the STATUS_BAR_SIZE setting changes.
        mParamsSbar.gravity = Gravity.TOP;

        // If adding fails, the error is only logged. mLnlMainServices stays non-null, so later
        // starts skip onHandleStart and do not retry.
        try {
            mWindowManager.addView(mLnlMainServices, mParamsSbar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createStatusBarAndCorners();
        showNotification(this, "Status Bar", "Status Bar (Notch Custom)", new Intent());

    }

    /**
     * The corner window covers the whole screen and is neither touchable nor focusable, so touches
     * pass through to the apps below. Its window type follows the same Oreo split as the strip.
     */
    private void createStatusBarAndCorners(){
        mCornerSetting = new CornerSetting(getApplicationContext(), mWindowManager);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mParamsCorner = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);

        } else {
            mParamsCorner = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // Unlike the strip, this addView is not wrapped in a try, so a failure here propagates out
        // of onStartCommand.
        mWindowManager.addView(mCornerSetting, mParamsCorner);

    }

    /**
     * GONE hides the strip but keeps its window attached, so turnOnView can show it again without
     * re-adding it.
     */
    private void turnOffView() {
        try {
            if (mLnlMainServices != null) {
                mLnlMainServices.setVisibility(View.GONE);
            }
            mLnlMainServices.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void turnOnView() {
        try {
            if (mLnlMainServices != null) {
                mLnlMainServices.setVisibility(View.VISIBLE);
            }
            mLnlMainServices.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Defaults to true, so a start with a null intent still builds the windows.
        boolean isStartService = true;

        if (intent != null) {
            Bundle extras = intent.getExtras();
            String msg = "";
            if (extras != null) {
                msg = extras.getString(ConstantVariable.EXTRA_MSG);
            }

            // Toggling the feature only shows or hides the existing strip and the notification. It
            // adds or removes no window, and the corner view is left alone.
            if(msg.equals(ConstantVariable.STATE_OF_STATUS_BAR)){
                isStartService = mSpDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR);
                if (isStartService) {
                    showNotification(this, "Status Bar", "Status Bar (Notch Custom)", new Intent());
                    turnOnView();

                } else {
                    turnOffView();
                    cancelNotification();
                }
            }

            if (mRllStatusBar != null && msg.equals(ConstantVariable.STATUS_BAR_STYLE)) {
                // The stored style is used directly as a list index. updateViewLayout reapplies
                // the strip's params so the window fits the new content.
                mRllStatusBar.setBackgroundResource(mArrStyles.get(mSpDatabase.getIntItem(ConstantVariable.STATUS_BAR_STYLE)));
                mWindowManager.updateViewLayout(mLnlMainServices, mParamsSbar);
            }
            if (mRllStatusBar != null && msg.equals(ConstantVariable.STATUS_BAR_SIZE)) {
                // The stored size becomes the pixel height of the inner layout. The outer strip
                // wraps it, so the window height follows.
                mRllStatusBar.setLayoutParams(new LinearLayout.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        mSpDatabase.getIntItem(ConstantVariable.STATUS_BAR_SIZE)
                ));
                mWindowManager.updateViewLayout(mLnlMainServices, mParamsSbar);
            }
            if (mRllStatusBar != null && msg.equals(ConstantVariable.STATUS_BAR_OPACITY)) {
                // Opacity is stored in tenths: a stored 7 gives alpha 0.7.
                mRllStatusBar.setAlpha(mSpDatabase.getIntItem(ConstantVariable.STATUS_BAR_OPACITY) * 0.1f);
                mWindowManager.updateViewLayout(mLnlMainServices, mParamsSbar);
            }

            // Each corner handler rereads only the changed preference, then calls invalidate so
            // draw runs again with the new value.
            if (mCornerSetting != null && msg.equals(ConstantVariable.STATE_OF_CORNER)) {
                mCornerSetting.updateState();
                mCornerSetting.invalidate();
            }

            if (mCornerSetting != null && msg.equals(ConstantVariable.CORNER_RADIUS)) {
                mCornerSetting.updateRadiusForCorner();
                mCornerSetting.invalidate();
            }

            if (mCornerSetting != null && (msg.equals(ConstantVariable.CORNER_BOTTOM_LEFT)
                    || msg.equals(ConstantVariable.CORNER_BOTTOM_RIGHT)
                    || msg.equals(ConstantVariable.CORNER_TOP_LEFT)
                    || msg.equals(ConstantVariable.CORNER_TOP_RIGHT))) {
                mCornerSetting.updateCorner();
                mCornerSetting.invalidate();
            }

            // Below Oreo, the corner window is rebuilt with TYPE_SYSTEM_OVERLAY when the stored
            // position is 1 and TYPE_PHONE otherwise. On Oreo and later only the toast is shown,
            // and the window keeps TYPE_APPLICATION_OVERLAY.
            if (msg.equals(ConstantVariable.CORNER_POSITION)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Toast.makeText(this, "The device support only a mode", Toast.LENGTH_LONG).show();
                }else{
                    if (mSpDatabase.getIntItem(ConstantVariable.CORNER_POSITION) == 1) {
                        mParamsCorner = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                    }else{
                        mParamsCorner = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                    }

                    // The old view is removed, then a fresh CornerSetting is added with the new
                    // params. The new view loads its radius, flags and colour from preferences in
                    // its constructor.
                    try {
                        if (mCornerSetting != null) {
                            mWindowManager.removeView(mCornerSetting);
                            mCornerSetting = new CornerSetting(this, mWindowManager);
                            mWindowManager.addView(mCornerSetting, mParamsCorner);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        // Only a start that finds no windows yet builds them; later starts just apply the setting
        // changes above.
        if(mLnlMainServices != null) return  START_NOT_STICKY;

        // If the status bar is disabled, nothing is added until a start turns it on.
        if(isStartService) onHandleStart();

        // A start that builds the windows returns the Service default, while settings updates
        // return START_NOT_STICKY above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The notification is cancelled before the windows go, so it is removed even when a removal
     * throws. If removing the strip throws, the corner view is not removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification();
        try {
            // Both windows are removed here; failure is swallowed because they may never have
            // been added.
            mWindowManager.removeView(mLnlMainServices);
            mWindowManager.removeView(mCornerSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the strip reacts to rotation; the corner window is left as is. Nothing changes while
     * STATE_OF_STATUS_BAR is false.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLnlMainServices != null){
            if (mSpDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR)) {
                // The strip is hidden in landscape and restored in portrait, but only while the
                // feature is enabled.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mLnlMainServices.setVisibility(View.GONE);
                } else {
                    mLnlMainServices.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
