/*
 * Sends the boot broadcast twice. With the stored status-bar flag true, it must start MainService.
 * With the flag false, it must start nothing and cancel notification 101. The notification is
 * posted through the service first, so the cancel has something to remove.
 */
package com.fenlatra.notchx.services;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void bootStartsServiceWhenStatusBarIsOnElseCancelsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceDatabase database = new SharePreferenceDatabase(app);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        database.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the receiver.
        ShadowLooper.idleMainLooper();
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Posted directly through the service so that the later cancel can be observed.
        Robolectric.buildService(MainService.class).create().get()
                .showNotification(app, "Status Bar", "Status Bar (Notch Custom)", new Intent());
        assertNotNull(shadowOf(notificationManager).getNotification(101));
        database.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The earlier getNextStartedService took the first start off the queue, so null here means
        // the second broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(notificationManager).getNotification(101));
    }
}
