package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.soltador.activity.MeasureActivity;
import com.soltador.common.R;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.activity.ShowInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.service.SensorService;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The measurement jobs, run from the app's start with the app's own Demo units (the demo states
 * of SensorService feed the same listeners as the BLE units): home, new measurement, Demo,
 * machine information, three positions, result as found, shims and live horizontal move,
 * remeasure, result as corrected, Done, the report on the home grid; and the sensor status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeasureJobsTest {

    private Application app;

    @Before
    public void bindSensorService() {
        app = RuntimeEnvironment.getApplication();
        // The service runs in the app's process: binding hands back its own binder.
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
                service.onBind(new Intent(app, SensorService.class)));
    }

    @Test
    public void demoMeasurementFromHomeToSavedReport() {
        ActivityController<GridActivity> home = startHome();
        IntentForResult toMeasure = newMeasurement(home.get());
        ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class, toMeasure.intent).setup();
        MeasureActivity measure = controller.get();
        chooseDemoAndMachine(measure);

        recordThreePositions(measure);
        waitFor(() -> title(measure).equals(measure.getString(R.string.NavResultAsFoundKey)));
        SpacerReport report = (SpacerReport) ((TksaApplication) app).getOngoingMeasurement();
        SpacerMeasurementResult asFound = (SpacerMeasurementResult) report.getResultAsFound();
        assertNotNull(asFound);

        // adjust: shims, then the live horizontal move, then remeasure
        click(waitForButton(measure, R.id.align_button));
        click(waitForButton(measure, R.id.adjustment_done_button));
        waitFor(() -> title(measure).equals(measure.getString(R.string.NavCorrectionMoveKey)));
        click(waitForButton(measure, R.id.adjustment_done_button));
        click(waitForButton(measure, R.id.remeasure_button));
        recordThreePositions(measure);
        waitFor(() -> title(measure).equals(measure.getString(R.string.NavResultAsCorrectedKey)));
        SpacerMeasurementResult asCorrected = (SpacerMeasurementResult) report.getResultAsCorrected();
        assertNotNull(asCorrected);
        // the demo units' corrected positions are nearer the line: the misalignment shrinks
        assertTrue(misalignment(asCorrected) < misalignment(asFound));

        // Done saves the report; the home grid shows it
        click(waitForButton(measure, R.id.done_button));
        waitFor(measure::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
        shadowOf(home.get()).receiveResult(toMeasure.intent, shadowOf(measure).getResultCode(), shadowOf(measure).getResultIntent());
        controller.pause().stop().destroy();
        long reportId;
        try (Cursor reports = app.getContentResolver().query(ReportsProvider.REPORTS_URI, null, null, null, null)) {
            assertEquals(1, reports.getCount());
            reports.moveToFirst();
            reportId = reports.getLong(reports.getColumnIndexOrThrow("_id"));
        }
        GridView grid = home.get().findViewById(R.id.reportGridView);
        waitFor(() -> positionOf(grid, reportId) >= 0);
    }

    @Test
    public void leftMeasurementResumesFromTheHomeGridsResumeTile() {
        ActivityController<GridActivity> home = startHome();
        IntentForResult toMeasure = newMeasurement(home.get());
        home.pause().stop();
        ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class, toMeasure.intent).setup();
        MeasureActivity measure = controller.get();
        chooseDemoAndMachine(measure);
        recordThreePositions(measure);
        waitFor(() -> title(measure).equals(measure.getString(R.string.NavResultAsFoundKey)));

        // back to the home grid: the measurement stays open and the grid offers to resume it
        measure.onBackPressed();
        waitFor(measure::isFinishing);
        controller.pause().stop().destroy();
        double recorded = ((TksaApplication) app).getBundleForPreviousMeasurements().getDouble("StationaryPos0");
        home.restart().resume();
        IntentForResult toResume = tapResumeTile(home.get());

        // the measure screen comes back with the result as found of the recorded positions
        ActivityController<MeasureActivity> again = Robolectric.buildActivity(MeasureActivity.class, toResume.intent).setup();
        waitFor(() -> title(again.get()).equals(measure.getString(R.string.NavResultAsFoundKey)));
        idle(500);
        again.pause();
        Bundle kept = ((TksaApplication) app).getBundleForPreviousMeasurements();
        assertEquals(3, kept.getInt("ShaftCalculationState"));
        assertEquals(recorded, kept.getDouble("StationaryPos0"), 0);
        again.stop().destroy();
    }

    @Test
    public void measurementLeftBeforeChoosingSensorsResumesWithDeviceSelection() {
        ActivityController<GridActivity> home = startHome();
        IntentForResult toMeasure = newMeasurement(home.get());
        home.pause().stop();
        ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class, toMeasure.intent).setup();
        MeasureActivity measure = controller.get();

        // back to the home grid before any sensors are chosen: nothing is measured yet
        measure.onBackPressed();
        waitFor(measure::isFinishing);
        controller.pause().stop().destroy();
        home.restart().resume();
        IntentForResult toResume = tapResumeTile(home.get());

        // the measure screen comes back and asks for the sensors again
        ActivityController<MeasureActivity> again = Robolectric.buildActivity(MeasureActivity.class, toResume.intent).setup();
        waitForStart(again.get(), SelectDeviceActivity.class);
        idle(500);
        again.pause().stop().destroy();
    }

    @Test
    public void recordWorksAgainAfterTheScreenPausedDuringARecording() {
        ActivityController<GridActivity> home = startHome();
        IntentForResult toMeasure = newMeasurement(home.get());
        ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class, toMeasure.intent).setup();
        MeasureActivity measure = controller.get();
        chooseDemoAndMachine(measure);

        // the screen is paused (e.g. by a system dialog) while the first position is recorded
        View record = waitForButton(measure, R.id.record_button);
        waitForSteadyReadings(measure);
        click(record);
        controller.pause().resume();

        // Record takes the positions again
        recordThreePositions(measure);
        waitFor(() -> title(measure).equals(measure.getString(R.string.NavResultAsFoundKey)));
        controller.pause().stop().destroy();
    }

    @Test
    public void sensorStatusShowsBothDemoUnitsAndOpensTheirInformation() {
        ActivityController<GridActivity> home = startHome();
        IntentForResult toMeasure = newMeasurement(home.get());
        ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class, toMeasure.intent).setup();
        MeasureActivity measure = controller.get();
        chooseDemoAndMachine(measure);
        waitForButton(measure, R.id.record_button);

        click(measure.findViewById(R.id.sensor_status_button));
        DialogFragment status = (DialogFragment) measure.getSupportFragmentManager().findFragmentByTag(AbstractSensorStatusFragment.TAG);
        assertTrue(status.isVisible());
        View dialog = status.getView();
        // both demo units show their battery level and are connected
        waitFor(() -> text(dialog, R.id.battery_level_unit_s).equals(measure.getString(R.string.BatteryLevelKey, "100"))
                && text(dialog, R.id.battery_level_unit_m).equals(measure.getString(R.string.BatteryLevelKey, "100")));
        assertEquals(measure.getString(R.string.YesKey), text(dialog, R.id.connected_unit_s));
        assertEquals(measure.getString(R.string.YesKey), text(dialog, R.id.connected_unit_m));
        assertEquals("Demo 1", text(dialog, R.id.serial_s));
        assertEquals("Demo 2", text(dialog, R.id.serial_m));

        // the info button shows the units' information, which can be shared
        click(dialog.findViewById(R.id.fragment_next));
        Intent toInfo = shadowOf(measure).getNextStartedActivity();
        assertEquals(ShowInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        ShowInfoActivity info = Robolectric.buildActivity(ShowInfoActivity.class, toInfo).setup().get();
        idle(100);
        assertEquals("Demo 1 / Demo 2", text(info.getWindow().getDecorView(), R.id.serial_number));
        info.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Demo 1 / Demo 2"));
        info.findViewById(R.id.done_button).performClick();
        assertTrue(info.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Starts the launcher activity of the app, as the phone's launcher does. */
    @SuppressWarnings("unchecked")
    private ActivityController<GridActivity> startHome() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<GridActivity> home = Robolectric.buildActivity(GridActivity.class, launcher).setup();
        idle(100);
        return home;
    }

    /** Taps the home grid's new measurement tile; the grid starts the measure screen. */
    private static IntentForResult newMeasurement(GridActivity home) {
        GridView grid = home.findViewById(R.id.reportGridView);
        waitFor(() -> positionOf(grid, CommonReportGridFragment.ACTION_NEW_MEASUREMENT) >= 0 && grid.getChildCount() > 0);
        int position = positionOf(grid, CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
        return waitForStart(home, MeasureActivity.class);
    }

    /** Taps the home grid's resume tile; the grid starts the measure screen again. */
    private static IntentForResult tapResumeTile(GridActivity home) {
        GridView grid = home.findViewById(R.id.reportGridView);
        waitFor(() -> positionOf(grid, CommonReportGridFragment.ACTION_RESUME_MEASUREMENT) >= 0 && grid.getChildCount() > 0);
        int position = positionOf(grid, CommonReportGridFragment.ACTION_RESUME_MEASUREMENT);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                CommonReportGridFragment.ACTION_RESUME_MEASUREMENT);
        return waitForStart(home, MeasureActivity.class);
    }

    /** Device selection opens by itself: Demo; then machine information: Done. */
    private static void chooseDemoAndMachine(MeasureActivity measure) {
        IntentForResult toSelect = waitForStart(measure, SelectDeviceActivity.class);
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, toSelect.intent).setup().get();
        click(select.findViewById(R.id.demo_mode_button));
        assertTrue(select.isFinishing());
        assertTrue(SelectDeviceActivity.getDemoMode(shadowOf(select).getResultIntent().getExtras()));
        shadowOf(measure).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        IntentForResult toMachine = waitForStart(measure, MachineInfoActivity.class);
        MachineInfoActivity machineInfo = Robolectric.buildActivity(MachineInfoActivity.class, toMachine.intent).setup().get();
        idle(300);
        click(machineInfo.findViewById(R.id.fragment_up));
        assertTrue(machineInfo.isFinishing());
        shadowOf(measure).receiveResult(toMachine.intent, shadowOf(machineInfo).getResultCode(), shadowOf(machineInfo).getResultIntent());
    }

    /**
     * Records the three positions: each time waits until Record may be pressed, then presses it.
     * A press that finds no reading from a unit (as while the demo units connect again after a
     * pause) takes nothing, and the user presses again.
     */
    private static void recordThreePositions(MeasureActivity measure) {
        for (int position = 0; position < 3; position++) {
            String before = title(measure);
            for (int press = 0; press < 3 && title(measure).equals(before); press++) {
                View record = waitForButton(measure, R.id.record_button);
                waitForSteadyReadings(measure);
                click(record);
                for (int wait = 0; wait < 60 && title(measure).equals(before); wait++) {
                    idle(50);
                }
            }
            waitFor(() -> !title(measure).equals(before));
        }
    }

    private static double misalignment(SpacerMeasurementResult result) {
        return Math.abs(result.getVerticalAAngle()) + Math.abs(result.getVerticalBAngle())
                + Math.abs(result.getHorizontalAAngle()) + Math.abs(result.getHorizontalBAngle());
    }

    private static int positionOf(GridView grid, long id) {
        if (grid.getAdapter() == null) {
            return -1;
        }
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (grid.getAdapter().getItemId(position) == id) {
                return position;
            }
        }
        return -1;
    }

    /** Waits, as the user does, until the live readings of both units stop moving for a second. */
    private static void waitForSteadyReadings(MeasureActivity measure) {
        String[] last = { "" };
        long[] since = { System.currentTimeMillis() };
        waitFor(() -> {
            View root = measure.getWindow().getDecorView();
            String now = text(root, R.id.live_view_s_angle) + text(root, R.id.live_view_m_angle)
                    + text(root, R.id.live_view_s_distance) + text(root, R.id.live_view_m_distance);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }

    private static String title(MeasureActivity measure) {
        return text(measure.getWindow().getDecorView(), R.id.title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View waitForButton(Activity activity, int id) {
        waitFor(() -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown() && view.isEnabled();
        });
        return activity.findViewById(id);
    }

    /** The next activity the caller starts for a result, skipping others (e.g. permission requests). */
    private static IntentForResult waitForStart(FragmentActivity caller, Class<?> started) {
        IntentForResult[] found = new IntentForResult[1];
        waitFor(() -> {
            IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(started.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(View view) {
        // the control buttons take one tap a second
        sleep(1100);
        assertNotNull(view);
        view.performClick();
        idle(50);
    }

    /**
     * Runs the main looper (and with it the GL frames) in step with real time, where the sensor
     * service's demo states run, until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    private static void idle(long ms) {
        sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
