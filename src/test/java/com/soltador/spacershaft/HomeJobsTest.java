/*
 * Drives the home grid of the launcher-started app and follows each way out of it: the fixed
 * tiles, saved report tiles, the result handed back by the machine library, the result of a
 * finished measurement, and the resume shortcut. HomeScreen saves reports before start and taps
 * tiles either by action constant or by report id. Each test then reads the intents the
 * Robolectric shadow queued, or receives a result on them, and checks the app's state, the reports
 * content provider or the grid's texts. Started activities are read from the plain queue or the
 * for-result queue, matching how each tile launches.
 */
package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.soltador.common.activity.CommonMachineLibraryActivity;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.objects.Company;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The app started as its launcher starts it shows the home grid, and each tile,
 * the machine library's hand-back, the "resume" shortcut and a finished measurement lead where
 * they should.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The measurement activity's class name; new measurements, library picks and the resume
     * shortcut all start it with request code 1.
     */
    private static final String MEASURE = "com.soltador.activity.MeasureActivity";

    @Test
    public void startShowsTilesAndSavedReports() throws Exception {
        // Saved before the activity starts so the grid loads it; the true flag makes it unread,
        // which gives it the New banner checked at the end of this test.
        HomeScreen.saveReport("Pump 7", true);

        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());

        List<String> texts = HomeScreen.texts(activity);
        for (String tile : new String[]{"New alignment", "Settings", "Machine library", "Help", "App support", "Pump 7"}) {
            assertTrue(tile + " in " + texts, texts.contains(tile));
        }
        // No measurement is open, so there is no resume tile; the unread report has its banner
        assertFalse(texts.contains("Current alignment"));
        assertTrue(texts.contains("New"));
    }

    @Test
    public void eachTileStartsItsActivity() throws Exception {
        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());
        ShadowActivity shadow = shadowOf(activity);

        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
        // Each tap queues one started activity, and each read takes the oldest one, so every
        // assertion concerns the tap just before it.
        ShadowActivity.IntentForResult measure = shadow.getNextStartedActivityForResult();
        assertEquals(MEASURE, measure.intent.getComponent().getClassName());
        assertEquals(1, measure.requestCode);

        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_SETTINGS);
        assertEquals("com.soltador.activity.SettingsActivity", shadow.getNextStartedActivity().getComponent().getClassName());

        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_LIBRARY);
        ShadowActivity.IntentForResult library = shadow.getNextStartedActivityForResult();
        assertEquals("com.soltador.activity.MachineLibraryActivity", library.intent.getComponent().getClassName());
        // The library is started for a result with request code 2; its hand-back is tested in
        // machineFromTheLibraryStartsAMeasurementOnIt.
        assertEquals(2, library.requestCode);

        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_HELP);
        assertEquals("com.soltador.common.activity.HelpActivity", shadow.getNextStartedActivity().getComponent().getClassName());

        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_SUPPORT);
        Intent support = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https", support.getData().getScheme());
    }

    @Test
    public void tappingAnUnreadReportOpensItAndMarksItRead() throws Exception {
        long id = HomeScreen.saveReport("Fan 3", true);
        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());

        HomeScreen.tap(activity, id);

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.soltador.activity.ReportActivity", report.getComponent().getClassName());
        assertEquals(id, report.getLongExtra("EXTRA_REPORT_ID", -1));
        // The unread column must be 0 after the tap, read back from the provider by the report's
        // row id.
        try (Cursor cursor = activity.getContentResolver().query(ReportsProvider.REPORTS_URI, new String[]{"unread"},
                "_id = ?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void machineFromTheLibraryStartsAMeasurementOnIt() throws Exception {
        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());
        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_LIBRARY);
        ShadowActivity shadow = shadowOf(activity);
        Intent library = shadow.getNextStartedActivityForResult().intent;

        SpacerMachine machine = new SpacerMachine();
        machine.setMachineId("P-101");
        // Simulates the library returning RESULT_OK with the chosen machine, which makes the home
        // screen start a measurement on it.
        shadow.receiveResult(library, Activity.RESULT_OK,
                new Intent().putExtra(CommonMachineLibraryActivity.EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT, machine));

        ShadowActivity.IntentForResult measure = shadow.getNextStartedActivityForResult();
        assertEquals(MEASURE, measure.intent.getComponent().getClassName());
        assertEquals(1, measure.requestCode);
        SpacerApplication app = (SpacerApplication) activity.getApplication();
        assertEquals("P-101", app.getMachine().getMachineId());
        // The picked machine is set on the application and no measurement is open yet, so the
        // measure screen starts fresh.
        assertNull(app.getOngoingMeasurement());
    }

    @Test
    public void finishedMeasurementLeavesItsThumbnailOnTheGrid() throws Exception {
        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());
        ShadowActivity shadow = shadowOf(activity);
        HomeScreen.tap(activity, CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
        Intent measure = shadow.getNextStartedActivityForResult().intent;

        // What the measure screen leaves when Done saves a new report: the report (with its row id)
        // as the open measurement, its JSON taken before the insert, and "report_done"
        SpacerReport report = SpacerReport.setupFakeMeasurementsWithManagedObjectContext();
        report.setName("Pump 9");
        report.setResultAsFound(new SpacerMeasurementResult());
        String json = new Gson().toJson(report);
        // insert returns the new row id; storing it on the report lets the thumbnail query below
        // find that row.
        report.setId(new ReportDBHelper(new SpacerDetailsDAO(activity)).insert(report));
        ((SpacerApplication) activity.getApplication()).setMeasurement(report);
        // commit writes synchronously, so the stored JSON is there before the result is delivered
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("myobject", json).commit();
        shadow.receiveResult(measure, Activity.RESULT_OK, new Intent().putExtra("report_done", true));

        try (Cursor cursor = activity.getContentResolver().query(ReportsProvider.REPORTS_URI, new String[]{"thumbnail"},
                "_id = ?", new String[]{String.valueOf(report.getId())}, null)) {
            assertTrue(cursor.moveToFirst());
            assertNotNull(cursor.getBlob(0));
            // decodeByteArray returns null for bytes that are not an image, so this checks that
            // the blob is a decodable thumbnail and not only present.
            assertNotNull(BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length));
        }
    }

    @Test
    public void resumeShortcutResumesTheOpenMeasurement() throws Exception {
        SpacerApplication app = (SpacerApplication) RuntimeEnvironment.getApplication();
        Bundle stored = new Bundle();
        // Stored on the application together with an open measurement; both are expected back when
        // the shortcut resumes.
        stored.putBoolean("BUNDLE_MEASUREMENT_DIRECTION", true);
        app.setStoredBundle(stored);
        app.setMeasurement(new SpacerReport(new Company(), new SpacerMachine()));

        // The launcher sends the intent of the dynamic shortcut the application published
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Setting the measurement makes the application publish the resume shortcut, and its
        // intent is what the launcher would send.
        assertEquals("resume", shortcuts.get(0).getId());
        ActivityController<GridActivity> controller = HomeScreen.startController(shortcuts.get(0).getIntent());
        GridActivity activity = controller.get();

        ShadowActivity.IntentForResult measure = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MEASURE, measure.intent.getComponent().getClassName());
        assertEquals(1, measure.requestCode);
        // The stored bundle's direction flag is forwarded as an extra on the measurement intent.
        assertTrue(measure.intent.getBooleanExtra("BUNDLE_MEASUREMENT_DIRECTION", false));
        assertTrue(HomeScreen.texts(activity).contains("Current alignment"));

        // Recreating the screen (e.g. rotation) does not resume a second time
        controller.recreate();
        // The controller now holds the recreated activity, and it must not start the measurement
        // again.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
