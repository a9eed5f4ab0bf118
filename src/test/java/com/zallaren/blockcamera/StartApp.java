package com.zallaren.blockcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: launches the launcher activity, follows the activities it sends the user to
 * and prints the screen reached (activity and visible texts). Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Launches MainActivity, follows started activities and returns the activity the user ends on. */
    public static Activity reach() throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 10-step cap ends the walk if screens keep sending the user on in a loop.
        for (int step = 0; step < 10; step++) {
            // Reads the application's queue, so starts from every activity in the chain are seen.
            // An implicit intent ends the walk.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed along, so the next screen gets its extras.
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        return activity;
    }

    /** The activity's class name and every visible text on its screen, one per line. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getName()).append('\n');
        collectTexts(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void collectTexts(View view, StringBuilder screen) {
        // A hidden view hides its whole subtree, so none of its texts are listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println(describe(reach()));
    }
}
