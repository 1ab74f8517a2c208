package com.soltador.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.view.SKFEditText;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.ValueFormatter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app from its launcher, walks home → library → a machine's details, opens
 * the screens those start, types as a user does (keypad, fields) and hands results back.
 */
final class CalcScreens {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private CalcScreens() {
    }

    /**
     * Every helper resolves the application through this, so each acts on the application of the
     * test now running.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Metric display, as the settings' unit card stores it (Robolectric's en-US would give
     * imperial). The formatter is a process-wide singleton bound to the first test's application,
     * so it is released first, as each new app process would start without it.
     */
    static void metric() {
        ValueFormatter.teardown();
        ValueFormatter.setUnit(app(), ValueFormatter.DisplayUnit.METRIC);
    }

    /** A machine saved in the library as the library's own screens save it; returns its uuid. */
    static String saveMachine(SpacerMachine machine) {
        // The uuid is the last path segment of the uri the provider returns for the new row.
        Uri uri = app().getContentResolver().insert(MachinesProvider.MACHINES_URI, machine.getValues());
        return uri.getLastPathSegment();
    }

    static SpacerMachine storedMachine(String uuid) {
        // Try-with-resources closes the cursor even when the assertion below fails.
        try (Cursor cursor = app().getContentResolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid),
                null, null, null, null)) {
            // An unknown uuid fails here, before a machine is built from a cursor with no row.
            assertTrue(cursor.moveToFirst());
            return new SpacerMachine(cursor);
        }
    }

    /** Home as the launcher starts it, then a tap on the tile with this action id. */
    private static GridActivity startAndTap(long action) {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, launcher).setup().get();
        GridView tiles = grid.findViewById(R.id.reportGridView);
        // The grid's adapter is filled by a loader, so tiles are read only once rows are laid out.
        waitFor(() -> tiles.getAdapter() != null && tiles.getChildCount() > 0);
        // Every tile is checked, not just the first match, so each tile with this id gets a click.
        for (int position = 0; position < tiles.getAdapter().getCount(); position++) {
            if (tiles.getAdapter().getItemId(position) == action) {
                // The grid only holds views for visible tiles, so the child index is the position
                // minus the first visible one; the action is passed as the id the listener sees.
                tiles.performItemClick(tiles.getChildAt(position - tiles.getFirstVisiblePosition()), position, action);
            }
        }
        // Runs the click's posted work so the started activity is recorded before callers look for
        // it.
        idle();
        return grid;
    }

    /** Home as the launcher starts it, the library tile, the machine's row: its details screen. */
    static MachineLibraryDetailsActivity openDetails(String machineId) {
        GridActivity grid = startAndTap(CommonReportGridFragment.ACTION_LIBRARY);
        MachineLibraryActivity library = open(grid, MachineLibraryActivity.class);
        ListView list = library.findViewById(R.id.list);
        // Row views exist only after layout, so this waits for both adapter rows and laid-out
        // children.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        View row = null;
        // Only laid-out rows are searched, so the machine must be on screen; the title must equal
        // the id exactly, and the last match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (machineId.equals(title.getText().toString())) {
                row = title;
            }
        }
        assertTrue(machineId + " listed", row != null);
        row.performClick();
        idle();
        MachineLibraryDetailsActivity details = open(library, MachineLibraryDetailsActivity.class);
        // The id shown on the details screen must be the one asked for, which proves the right
        // machine was loaded.
        waitFor(() -> details.findViewById(R.id.machine_id_text) != null
                && machineId.equals(((TextView) details.findViewById(R.id.machine_id_text)).getText().toString()));
        return details;
    }

    /**
     * Home as the launcher starts it, new measurement, the Demo sensors: the machine information
     * screen the measurement opens.
     */
    static com.soltador.spacershaft.MachineInfoActivity openMachineInformation() throws Exception {
        // the sensor service runs in the app's process: binding hands back its own binder
        com.soltador.common.service.SensorService service =
                Robolectric.buildService(com.soltador.common.service.SensorService.class).create().get();
        // Registered before home starts, so any bind from the measurement screens connects to this
        // one service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app(), com.soltador.common.service.SensorService.class),
                service.onBind(new Intent(app(), com.soltador.common.service.SensorService.class)));
        GridActivity grid = startAndTap(CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
        // The tile starts the measurement for a result; its class is known only from the intent,
        // so it is loaded by name.
        Intent toMeasure = shadowOf(grid).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> measureClass = (Class<? extends Activity>) Class.forName(toMeasure.getComponent().getClassName());
        Activity measure = Robolectric.buildActivity(measureClass, toMeasure).setup().get();
        // The measure screen starts device selection by itself once its frames run.
        ShadowActivity.IntentForResult select = waitForStart(measure, "SelectDeviceActivity");
        Activity devices = Robolectric.buildActivity(com.soltador.common.activity.SelectDeviceActivity.class, select.intent).setup().get();
        devices.findViewById(R.id.demo_mode_button).performClick();
        idle();
        // The selection's result code and intent go back with the same intent that started it.
        shadowOf(measure).receiveResult(select.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        ShadowActivity.IntentForResult toInfo = waitForStart(measure, "MachineInfoActivity");
        com.soltador.spacershaft.MachineInfoActivity info =
                Robolectric.buildActivity(com.soltador.spacershaft.MachineInfoActivity.class, toInfo.intent).setup().get();
        waitFor(() -> info.findViewById(R.id.length_one) != null);
        return info;
    }

    /** Idles (the measure screen's frames run on the main looper) until it starts the named activity. */
    private static ShadowActivity.IntentForResult waitForStart(Activity activity, String simpleName) {
        // Ten seconds of wall time; each round also moves the main looper's clock on by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taking the start consumes it, so starts of other classes seen while waiting are
            // dropped.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Matching on "." plus the simple name keeps a class that merely ends in the same
            // letters from matching.
            if (started != null && started.intent.getComponent().getClassName().endsWith("." + simpleName)) {
                return started;
            }
        }
        throw new AssertionError(simpleName + " not started");
    }

    /** Opens the activity the given one started last (it must be of this class) as a phone does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Idles first so the start posted by a click is recorded.
        idle();
        // Peeked, not taken: the start stays queued so handBack can pair it with the child's
        // result.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertTrue(type.getSimpleName() + " started", started != null);
        // The exact class name must match; a subclass fails here.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return activity;
    }

    /** The finished child's result goes back to the activity that started it, with its request code. */
    static void handBack(Activity parent, Activity child) {
        // A child's result only exists once it has called finish.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // Takes the parent's oldest queued start, the one open left in place.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the card (a fragment of this class somewhere in the activity) on its root view. */
    static void tapCard(FragmentActivity activity, Class<? extends Fragment> card) {
        Fragment fragment = find(activity.getSupportFragmentManager(), card);
        // A fragment with no view yet, or none any more, fails here.
        assertTrue(card.getSimpleName() + " shown", fragment != null && fragment.getView() != null);
        fragment.getView().performClick();
        idle();
    }

    /**
     * Depth first: each fragment is tested before its children; the first match in manager order
     * wins, and null means none.
     */
    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the angle field, types on the popup keypad and presses Done. */
    static void keypad(Activity activity, int fieldId, String typed) {
        EditText field = activity.findViewById(fieldId);
        field.requestFocus();
        idle();
        // Focus opens the keypad popup; only the latest popup is checked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("keypad shown", popup != null && popup.isShowing());
        View keys = popup.getContentView();
        for (char c : typed.toCharArray()) {
            // Only digits, '-' and '.' have keys; digit keys are looked up by name, and any other
            // character resolves to id 0, which matches no view.
            int key = c == '-' ? R.id.button_minus : c == '.' ? R.id.button_decimal_point
                    : activity.getResources().getIdentifier("button_" + c, "id", activity.getPackageName());
            keys.findViewById(key).performClick();
        }
        // Enter commits the typed value and closes the keypad.
        keys.findViewById(R.id.button_enter).performClick();
        idle();
    }

    /** Types into a calculator field and presses the keyboard's Done. */
    static void type(Activity activity, int fieldId, String typed) {
        SKFEditText field = activity.findViewById(fieldId);
        field.requestFocus();
        field.setText(typed);
        // the field takes the first input after gaining focus a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Done is sent straight to the field, as the soft keyboard would send it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs only tasks already due; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the loaders' background reloads (a stored result makes the library reload) finish and
     * deliver within the test that caused them.
     */
    static void settle() {
        // 30 rounds of idling and 10 ms sleeps give background threads about 300 ms.
        for (int i = 0; i < 30; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles the main looper until the condition holds (loaders run on background threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so it fails only once the condition is still false past
            // ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The sleep gives background threads time to run; idling alone runs only
                // main-looper tasks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
