/*
 * Responds to a received broadcast by checking the stored STATE_OF_STATUS_BAR flag. When the flag
 * is on, it starts MainService, whose first start builds the overlays. When it is off, it removes
 * notification 101, the one MainService posts.
 */
package com.fenlatra.notchx.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;

public class MyReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field so cancelNotification, which takes no context, can reach the
        // notification service.
        mContext = context;

        SharePreferenceDatabase sharePreferenceDatabase = new SharePreferenceDatabase(context);

        boolean isStartService = sharePreferenceDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR);
        if(isStartService){
            try{
                // A start failure is logged and not rethrown, so the receiver returns normally.
                mContext.startService(new Intent(mContext, MainService.class));
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            cancelNotification();
        }

    }

    /**
     * Uses the same id, 101, that MainService posts with.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

}
