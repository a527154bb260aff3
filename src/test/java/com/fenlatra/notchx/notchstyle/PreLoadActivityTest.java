/*
 * Traces a first launch. PreLoadActivity stores INIT_DB as 1 and NO_ADS as 0, and sets the
 * status-bar colour. After more than 900 ms and no more than 1100 ms of main looper time, it opens
 * SplashActivity, which starts MainSetting and finishes itself. A second launch leaves a NO_ADS
 * value of 1 untouched.
 */
package com.fenlatra.notchx.notchstyle;

import android.content.Intent;

import com.fenlatra.notchx.R;
import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreLoadActivityTest {

    @Test
    public void firstRunStoresDefaultsThenSplashOpensSettingsAfterOneSecond() {
        SharePreferenceDatabase database = new SharePreferenceDatabase(RuntimeEnvironment.getApplication());
        PreLoadActivity preLoad = Robolectric.buildActivity(PreLoadActivity.class).setup().get();
        assertEquals(1, database.getIntItem(ConstantVariable.INIT_DB));
        assertEquals(0, database.getIntItem(ConstantVariable.NO_ADS));
        assertEquals(preLoad.getColor(R.color.colorPrimaryDark), preLoad.getWindow().getStatusBarColor());

        // No start after 900 ms but one after another 200 ms places the delay within that window.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(preLoad).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent splash = shadowOf(preLoad).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(MainSetting.class.getName(),
                shadowOf(splashActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splashActivity.isFinishing());

        // Set to 1 before a second launch, to show that launch does not reset it to the default.
        database.addIntItem(ConstantVariable.NO_ADS, 1);
        Robolectric.buildActivity(PreLoadActivity.class).setup();
        assertEquals(1, database.getIntItem(ConstantVariable.NO_ADS));
    }
}
