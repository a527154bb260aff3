/*
 * Checks the settings screen end to end against a real MainService. Each test builds MainSetting
 * with overlay permission granted, then clicks controls or sets seek bars. runStartedServices
 * hands every queued start to one lazily created service, as the system would, and then idles the
 * main looper. Assertions read what the service put on screen through WindowManagerGlobal: the
 * strip is found by id, and the corners view is drawn into a bitmap for pixel checks. mService and
 * mStartId carry over between these calls within one test, and notification id 101 is the
 * service's notification.
 */
package com.fenlatra.notchx.notchstyle;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fenlatra.notchx.R;
import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;
import com.fenlatra.notchx.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the settings screen's controls and reads their effect in MainService's windows, with
 * each service start that the screen asks for handed to one MainService as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSettingTest {

    private MainSetting mActivity;
    private SharePreferenceDatabase mDatabase;
    private NotificationManager mNotificationManager;
    /**
     * Null until the first start is handed over; tests assert null to show the screen sent
     * nothing.
     */
    private MainService mService;
    /**
     * Incremented for each start, so every onStartCommand gets a new id, as it would from the
     * system.
     */
    private int mStartId;

    @Before
    public void setUp() {
        // Granted before the activity is built, so status-bar clicks go through; one test revokes
        // it afterward.
        ShadowSettings.setCanDrawOverlays(true);
        mActivity = Robolectric.buildActivity(MainSetting.class).setup().get();
        mDatabase = new SharePreferenceDatabase(mActivity);
        mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void runStartedServices() {
        Intent intent;
        // Drains the whole queue, since one action can trigger several starts.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (mService == null) {
                // Created once and reused for later starts, like a running service, so state from
                // earlier starts stays.
                mService = Robolectric.buildService(MainService.class).create().get();
            }
            mService.onStartCommand(intent, 0, ++mStartId);
        }
        // Runs anything the service posted to the main thread before the test reads the windows.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        // performClick on a CompoundButton toggles it before the click listener runs, matching a
        // real tap.
        mActivity.findViewById(id).performClick();
        runStartedServices();
    }

    private void progress(int id, int value) {
        ((SeekBar) mActivity.findViewById(id)).setProgress(value);
        runStartedServices();
    }

    private View strip() {
        // Returns the first window whose tree holds the strip, or null when no such window has
        // been added.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.id.rll_item_status_bar) != null) {
                return view.findViewById(R.id.rll_item_status_bar);
            }
        }
        return null;
    }

    private Bitmap drawCorners() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof CornerSetting) {
                // Sized from the view's laid-out width and height, so the corners window must have
                // been measured before this is called.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                return bitmap;
            }
        }
        return null;
    }

    private Object styleState(int drawable) {
        // Each resource load makes a new Drawable, but loads of the same resource share one
        // ConstantState, so states are compared by identity.
        return mActivity.getDrawable(drawable).getConstantState();
    }

    @Test
    public void statusBarSwitchAddsStripCornersAndNotificationThenHidesThem() {
        click(R.id.swc_status_bar);
        // Visibility is checked on the strip's parent, because showing and hiding work on that
        // container.
        assertEquals(View.VISIBLE, ((View) strip().getParent()).getVisibility());
        assertNotNull(drawCorners());
        assertNotNull(shadowOf(mNotificationManager).getNotification(101));

        click(R.id.swc_status_bar);
        // The second click turns the bar off; the strip's window stays added but is hidden.
        assertFalse(mDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR));
        assertEquals(View.GONE, ((View) strip().getParent()).getVisibility());
        assertNull(shadowOf(mNotificationManager).getNotification(101));
    }

    @Test
    public void withoutOverlayPermissionOpensItsScreenAndStoresNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        // Clicked without runStartedServices, because no start should be queued.
        mActivity.findViewById(R.id.swc_status_bar).performClick();

        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:com.fenlatra.notchx", opened.getDataString());
        assertFalse(((CompoundButton) mActivity.findViewById(R.id.swc_status_bar)).isChecked());
        // contains shows the key was never written at all, not merely written as false.
        assertFalse(mActivity.getSharedPreferences("NotchStyle", 0).contains(ConstantVariable.STATE_OF_STATUS_BAR));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void stripTakesStyleSizeAndOpacityOnlySentWhileOn() {
        // Sent before the bar is on: the value is stored, but no start is queued, so mService
        // stays null.
        progress(R.id.skb_size, 30);
        assertEquals(30, mDatabase.getIntItem(ConstantVariable.STATUS_BAR_SIZE));
        assertNull(mService);

        click(R.id.swc_status_bar);
        GridView grid = mActivity.findViewById(R.id.grv_style);
        // Position 4 is stored as style 4 and shows drawable z_notch_style_05, so drawable names
        // count from 1 where positions count from 0.
        grid.performItemClick(null, 4, 4);
        // performItemClick does not go through the helpers, so queued starts are run here by hand.
        runStartedServices();
        assertEquals(4, mDatabase.getIntItem(ConstantVariable.STATUS_BAR_STYLE));
        assertSame(styleState(R.drawable.z_notch_style_05), strip().getBackground().getConstantState());

        progress(R.id.skb_size, 50);
        // A size of 50 becomes a strip height of 50.
        assertEquals(50, strip().getLayoutParams().height);
        progress(R.id.skb_opacity, 7);
        // Opacity progress 7 becomes alpha 0.7, that is, progress divided by ten.
        assertEquals(0.7f, strip().getAlpha(), 0.001f);
    }

    @Test
    public void cornersFollowSwitchRadiusAndChosenCorners() {
        click(R.id.swc_status_bar);
        click(R.id.swc_corner);
        progress(R.id.skb_radius, 40);
        click(R.id.chk_top_left);
        click(R.id.chk_bottom_right);
        assertEquals(1, mDatabase.getIntItem(ConstantVariable.CORNER_TOP_LEFT));

        Bitmap corners = drawCorners();
        int w = corners.getWidth(), h = corners.getHeight();
        // With radius 40, a pixel 6 in from a chosen corner falls inside its black fill. The two
        // unchosen corners and the centre stay transparent.
        assertEquals(Color.BLACK, corners.getPixel(6, 6));
        assertEquals(Color.BLACK, corners.getPixel(w - 7, h - 7));
        assertEquals(Color.TRANSPARENT, corners.getPixel(w - 7, 6));
        assertEquals(Color.TRANSPARENT, corners.getPixel(6, h - 7));
        assertEquals(Color.TRANSPARENT, corners.getPixel(w / 2, h / 2));

        progress(R.id.skb_radius, 10);
        corners = drawCorners();
        // At radius 10 the curve moves toward the corner: pixel (1,1) is still black, but (6,6) is
        // now clear.
        assertEquals(Color.BLACK, corners.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, corners.getPixel(6, 6));

        click(R.id.swc_corner);
        // With the corner switch off, even the outermost pixel is clear.
        assertEquals(Color.TRANSPARENT, drawCorners().getPixel(1, 1));
    }

    @Test
    public void cornerSettingAsFirstServiceStartBuildsCornersFromStoredState() {
        // The flag is written straight to the store, so the radius change is sent and becomes the
        // service's first start, while the stored corner switch is still off.
        mDatabase.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, true);
        mDatabase.addIntItem(ConstantVariable.CORNER_TOP_LEFT, 1);
        progress(R.id.skb_radius, 40);
        assertEquals(Color.TRANSPARENT, drawCorners().getPixel(6, 6));
        click(R.id.swc_corner);
        assertEquals(Color.BLACK, drawCorners().getPixel(6, 6));
    }

    @Test
    public void firstStartWithStatusBarOffShowsItLaterAndDestroyRemovesAll() {
        // The flag is stored before a second screen is built, so its switch starts checked. The
        // first click then turns it off, and that off message is the service's first start, which
        // adds no strip.
        mDatabase.addBoolItem(ConstantVariable.STATE_OF_STATUS_BAR, true);
        mActivity = Robolectric.buildActivity(MainSetting.class).setup().get();
        click(R.id.swc_status_bar);
        assertNull(strip());
        click(R.id.swc_status_bar);
        assertEquals(View.VISIBLE, ((View) strip().getParent()).getVisibility());

        // Called directly, then the looper is idled so that window removal and notification
        // cancelling complete.
        mService.onDestroy();
        ShadowLooper.idleMainLooper();
        assertNull(strip());
        assertNull(drawCorners());
        assertNull(shadowOf(mNotificationManager).getNotification(101));
    }

    @Test
    public void cornerPositionAnswersWithToastFromAndroid8() {
        click(R.id.swc_status_bar);
        click(R.id.swc_position);
        // The toggle's value is stored as 1 whatever the service replies.
        assertEquals(1, mDatabase.getIntItem(ConstantVariable.CORNER_POSITION));
        assertEquals("The device support only a mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridRowsShowTheDrawableAtTheirOwnPosition() {
        GridView grid = mActivity.findViewById(R.id.grv_style);
        // Position 3 shows drawable 04. Passing that row back for position 7 returns the same view
        // with drawable 08, so rows are reused and rebound.
        View row = grid.getAdapter().getView(3, null, grid);
        assertSame(styleState(R.drawable.z_notch_style_04), ((ImageView) row.findViewById(R.id.img_row_icon)).getDrawable().getConstantState());
        assertSame(row, grid.getAdapter().getView(7, row, grid));
        assertSame(styleState(R.drawable.z_notch_style_08), ((ImageView) row.findViewById(R.id.img_row_icon)).getDrawable().getConstantState());
    }

    @Test
    public void notificationOffActionTurnsStatusBarOff() {
        click(R.id.swc_status_bar);
        Notification notification = shadowOf(mNotificationManager).getNotification(101);
        assertEquals("channel_1", notification.getChannelId());
        // The first action's pending intent must open MainSetting with id "turnOstyle", the
        // request onCreate handles.
        Intent off = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainSetting.class.getName(), off.getComponent().getClassName());
        assertEquals("turnOstyle", off.getStringExtra("id"));

        // Building the screen with that intent stores the flag as off and queues the off message
        // during onCreate, before any click.
        mActivity = Robolectric.buildActivity(MainSetting.class, off).setup().get();
        assertFalse(((CompoundButton) mActivity.findViewById(R.id.swc_status_bar)).isChecked());
        runStartedServices();
        assertFalse(mDatabase.getBoolItem(ConstantVariable.STATE_OF_STATUS_BAR));
        assertEquals(View.GONE, ((View) strip().getParent()).getVisibility());
        assertNull(shadowOf(mNotificationManager).getNotification(101));
    }

    @Test
    public void landscapeHidesStripAndPortraitShowsIt() {
        click(R.id.swc_status_bar);
        // A copy of the service's current configuration with only the orientation changed, passed
        // straight to the service.
        Configuration configuration = new Configuration(mService.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mService.onConfigurationChanged(configuration);
        assertEquals(View.GONE, ((View) strip().getParent()).getVisibility());
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        mService.onConfigurationChanged(configuration);
        assertEquals(View.VISIBLE, ((View) strip().getParent()).getVisibility());
    }
}
