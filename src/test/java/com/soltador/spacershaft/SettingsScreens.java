package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.soltador.common.fragment.CommonReportGridFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test helper: reaches the settings and help screens from the app's start (the launcher's home
 * grid) and follows the intents they start, as the phone would.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Starts the app from the launcher, taps the home tile and opens the screen it starts. */
    static Activity fromHomeTile(long tile, String expectedClass) throws Exception {
        GridActivity home = HomeScreen.start(HomeScreen.launcherIntent());
        HomeScreen.tap(home, tile);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The screen is matched by class name as a string, so moving or renaming the activity
        // class needs this string changed too.
        assertEquals(expectedClass, intent.getComponent().getClassName());
        return open(intent);
    }

    static Activity settings() throws Exception {
        return fromHomeTile(CommonReportGridFragment.ACTION_SETTINGS, "com.soltador.activity.SettingsActivity");
    }

    static Activity help() throws Exception {
        return fromHomeTile(CommonReportGridFragment.ACTION_HELP, "com.soltador.common.activity.HelpActivity");
    }

    /** Starts, resumes and shows the activity of an intent, as the system does. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component; the class is loaded from that name.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, which isShown() checks in the tests rely on.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        idle();
        return activity;
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void idle() {
        // This runs only the main-looper tasks due within 100 ms; longer delays, such as a
        // snackbar timing out, need a longer idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static SharedPreferences prefs() {
        // These are the default preferences of the current test's application, which is new for
        // each test.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
