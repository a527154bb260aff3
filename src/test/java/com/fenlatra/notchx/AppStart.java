/*
 * Walks the app's screens as a user would see them at launch. It resolves the launcher intent,
 * builds that activity through its full setup, and prints its class name and view tree. It then
 * advances the main looper by one second and follows the next activity it started. The walk stops
 * when an activity starts no other. print recurses through the view tree and writes one flat line
 * per visible text, switch, progress bar or list.
 */
package com.fenlatra.notchx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its Robolectric host, not a test: launches the manifest's launcher activity,
 * follows each activity that the app starts, and prints each screen's texts and controls.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Null when the package has no launcher activity, in which case the loop prints nothing.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenlatra.notchx");
        while (intent != null) {
            // The class comes from the intent's component name, and setup drives the activity
            // through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("== " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Advancing the clock lets starts posted with a delay, such as a timed hand-off,
            // happen before the next-started check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Only the first queued start is followed; any further starts from the same screen are
            // not visited.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // Views with no positive id print without a resource name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        String line = null;
        // CompoundButton is tested before TextView because it is a TextView subclass; reversing
        // the order would lose the on/off state.
        if (view instanceof CompoundButton) {
            line = "\"" + ((TextView) view).getText() + "\" " + (((CompoundButton) view).isChecked() ? "on" : "off");
        } else if (view instanceof TextView) {
            line = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ProgressBar) {
            line = ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax();
        } else if (view instanceof AdapterView) {
            line = ((AdapterView<?>) view).getCount() + " items";
        }
        // Views that are not visible are left out, but their children are still visited below.
        if (line != null && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + line);
        }
        // Adapter views are reported only by item count; their child rows are not walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
