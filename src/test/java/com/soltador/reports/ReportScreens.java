package com.soltador.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soltador.activity.EditReportActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.activity.EditSignatureActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helper: saves reports as the measure screen does, starts the app from its launcher and
 * walks to the report screens.
 */
final class ReportScreens {

    private ReportScreens() {
    }

    /** FileProvider keeps the roots it found in a static cache, while each test has its own files. */
    static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A report with both results, saved through the app's DAO (as a finished measurement is). */
    static SpacerReport saveReport(String name) {
        // Name, machine id and both results are set on this report so the screens can be checked
        // for known values.
        SpacerReport report = SpacerReport.setupFakeMeasurementsWithManagedObjectContext();
        report.setName(name);
        report.getMachine().setMachineId("P-101");
        SpacerMeasurementResult found = new SpacerMeasurementResult();
        // The four angles differ from each other and from zero, so a value shown in the wrong
        // field on a page can be told apart.
        found.setVerticalAAngle(0.0002);
        found.setHorizontalAAngle(-0.0003);
        found.setVerticalBAngle(0.0004);
        found.setHorizontalBAngle(0.0001);
        report.setResultAsFound(found);
        report.setResultAsCorrected(new SpacerMeasurementResult());
        Context context = RuntimeEnvironment.getApplication();
        // its machine is in the library, as a measurement's Done stores it
        report.getMachine().setMachineUuid(context.getContentResolver()
                .insert(MachinesProvider.MACHINES_URI, report.getMachine().getValues()).getLastPathSegment());
        // This runs after the machine insert, so the report is stored with the uuid just set. The
        // id the DAO returns is what tests use to find the report's tile and its provider row.
        report.setId(new ReportDBHelper(new SpacerDetailsDAO(context)).insert(report));
        return report;
    }

    /** Idles the main looper (and lets the background work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s. On timeout nothing is thrown; only a line is printed, and the
        // caller's own assertions then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets work on other threads progress between idles of the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so every later sleep throws at once and the
                // loop only idles until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One more idle runs whatever the last step posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        // Frame 0 is waitFor itself, so frames 1 and 2 name the caller and its caller, which is
        // the test line that waited.
        if (!condition.getAsBoolean()) System.out.println("WAITFOR TIMEOUT " + new Throwable().getStackTrace()[1] + " " + new Throwable().getStackTrace()[2]);
    }

    /** Starts the app as the launcher does. */
    static GridActivity startApp() {
        return startAppController().get();
    }

    static ActivityController<GridActivity> startAppController() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry is used, so the app starts the way the home screen starts
        // it.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<GridActivity> controller = Robolectric.buildActivity(GridActivity.class, launcher).setup();
        GridView view = controller.get().findViewById(com.soltador.common.R.id.reportGridView);
        // With an empty report library, getCount() stays 0 and this waits the full 10 s.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0 && view.getChildCount() > 0);
        return controller;
    }

    static boolean hasTile(GridActivity grid, long id) {
        return position(grid.findViewById(com.soltador.common.R.id.reportGridView), id) >= 0;
    }

    /** Taps the report's tile on the home grid and opens the report screen it starts. */
    static ReportActivity openReport(GridActivity grid, long reportId) {
        GridView view = grid.findViewById(com.soltador.common.R.id.reportGridView);
        // Waits until the report's tile exists and enough children are laid out to reach its
        // position.
        waitFor(() -> position(view, reportId) >= 0 && view.getChildCount() > position(view, reportId));
        int position = position(view, reportId);
        // getChildAt takes an index among the visible children, hence the first visible position
        // is subtracted.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, reportId);
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the tap only records the intent, so the report screen is built from it
        // by hand.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        waitForPages(report);
        return report;
    }

    /**
     * Returns the adapter position of the first item with this id. It returns -1 when there is no
     * adapter or no match.
     */
    private static int position(GridView view, long id) {
        if (view.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the report is loaded into its pages and its picture is made. */
    static void waitForPages(ReportActivity activity) {
        waitFor(() -> {
            CommonReportFragment fragment = fragment(activity);
            // The report must be loaded, its picture generated, and the machine_id view present in
            // report_view.
            return fragment != null && fragment.getReport() != null && fragment.isImageViewGenerated()
                    && activity.findViewById(com.soltador.common.R.id.report_view).findViewById(com.soltador.common.R.id.machine_id) != null;
        });
    }

    static CommonReportFragment fragment(Activity activity) {
        // Throws ClassCastException for any activity but ReportActivity, and returns null before
        // the fragment is added.
        return (CommonReportFragment) ((ReportActivity) activity).getSupportFragmentManager().findFragmentByTag(CommonReportFragment.TAG);
    }

    /** The text of the view with this id inside the given page of the report. */
    static String text(Activity activity, int pageId, int viewId) {
        View page = activity.findViewById(pageId);
        return ((TextView) page.findViewById(viewId)).getText().toString();
    }

    /** Chooses "edit" in the report's menu and opens the report editor it starts (request 12234). */
    static EditReportActivity openEditor(ReportActivity report) {
        shadowOf(report).clickMenuItem(com.soltador.common.R.id.edit_report);
        ShadowActivity.IntentForResult started = shadowOf(report).getNextStartedActivityForResult();
        // The report screen must start the editor for a result with this request code; a change on
        // either side fails here.
        assertEquals(12234, started.requestCode);
        EditReportActivity edit = Robolectric.buildActivity(EditReportActivity.class, started.intent).setup().get();
        // A filled name field is taken as the editor having loaded the report, so a report with an
        // empty name never passes.
        waitFor(() -> edit.findViewById(com.soltador.common.R.id.report_name_input) != null
                && ((TextView) edit.findViewById(com.soltador.common.R.id.report_name_input)).getText().length() > 0);
        return edit;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the editor's Done and hands its result back to the report screen. */
    static void done(Activity editor, ReportActivity report) {
        editor.findViewById(com.soltador.common.R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without finishing, the editor has set no result to hand back.
        assertTrue(editor.isFinishing());
        // The wait below compares by identity, so only a new report object counts as reloaded, not
        // an equal one.
        Object before = fragment(report).getReport();
        shadowOf(report).receiveResult(new Intent(report, editor.getClass()), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // the saved change reloads the report, which is drawn again
        waitFor(() -> fragment(report).getReport() != before && fragment(report).isImageViewGenerated());
    }

    /** The view of the report editor's card of the given class name. */
    static View card(Activity editor, String cardClass) {
        Fragment fragment = ((FragmentActivity) editor).getSupportFragmentManager().findFragmentByTag(CommonEditReportFragment.TAG);
        // Each card is a child fragment tagged with its class name; an absent card throws
        // NullPointerException.
        return fragment.getChildFragmentManager().findFragmentByTag(cardClass).getView();
    }

    /** Taps the editor's photo card, which offers a chooser of gallery and camera, and hands in the gallery's pick. */
    static void pickMachinePhoto(EditReportActivity edit) throws IOException {
        // Both permissions are granted first because the assertion below expects the tap to start
        // the chooser directly.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card(edit, "PhotoCard").findViewById(com.soltador.common.R.id.select_photo_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked photo comes back as a file Uri, answering the request the chooser intent was
        // started with.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(edit))));
    }

    /** A photo file as a gallery or camera app hands it over. */
    static File picture(Context context) throws IOException {
        // A new TYPE_INT_RGB image is all black. The same file name is used on every call, so the
        // file is overwritten.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        File file = new File(context.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A column of the report's row in the reports provider. */
    static String column(Context context, long reportId, String column) {
        try (Cursor cursor = context.getContentResolver().query(ReportsProvider.REPORTS_URI, new String[]{column},
                "_id = ?", new String[]{String.valueOf(reportId)}, null)) {
            assertTrue(cursor.moveToFirst());
            // Returns null when the column holds SQL NULL.
            return cursor.getString(0);
        }
    }

    /** Taps the editor's signature card, draws a stroke on the signature screen it starts and hands the signature back. */
    static void sign(EditReportActivity edit) {
        card(edit, "SignatureCard").performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        EditSignatureActivity sign = Robolectric.buildActivity(EditSignatureActivity.class, started.intent).setup().get();
        View pad = sign.findViewById(com.soltador.common.R.id.signature);
        // The stroke below needs a laid-out pad, since its points lie up to 120 px from the left.
        waitFor(() -> pad.getWidth() > 0);
        // Runs from (10, 40) through the midpoint (65, 30) to (120, 20).
        stroke(pad, 10, 40, 120, 20);
        sign.findViewById(com.soltador.common.R.id.done_button).performClick();
        assertTrue(sign.isFinishing());
        shadowOf(edit).receiveResult(started.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
    }

    /** A finger's stroke across the view, from (x1, y1) to (x2, y2). */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and come 0, 20 and 40 ms after it. The middle move
        // makes a line rather than a single dot.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A PDF viewer app on the phone: an activity that views application/pdf. */
    static void installPdfViewer(Context context) throws Exception {
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewerActivity");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Activities started with startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /** How many pixels of the picture are dark (text and lines on the white page). */
    static int darkPixels(BufferedImage image) {
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Only the low byte, blue, is tested, against a threshold of 128. Grey and black
                // text counts as dark, and so does pure yellow (0xffff00).
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** How many pixels of the page's picture are dark where its page view shows the view with this id (none off the page). */
    static int darkPixels(BufferedImage page, View pageView, int viewId) {
        View view = pageView.findViewById(viewId);
        // The view's own bounds are moved into pageView's coordinates, so pageView must be a
        // ViewGroup that contains the view.
        Rect area = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) pageView).offsetDescendantRectToMyCoords(view, area);
        // Clips to the picture: a view 200 px wide at x = 500 on a 600 px wide picture counts only
        // its 100 px on the page.
        return area.intersect(0, 0, page.getWidth(), page.getHeight()) && !area.isEmpty()
                ? darkPixels(page.getSubimage(area.left, area.top, area.width(), area.height())) : 0;
    }

    /** The editor's cell of the extra photo with this index, in the photos card's grid. */
    static View extraPhotoCell(Activity editor, int index) {
        TableLayout grid = card(editor, "PhotosCard").findViewById(com.soltador.common.R.id.photos_grid);
        int perRow = editor.getResources().getInteger(com.soltador.common.R.integer.extra_reports_per_row);
        // With 3 per row, index 4 is row 1, cell 1.
        return ((TableRow) grid.getChildAt(index / perRow)).getChildAt(index % perRow);
    }

    /** How many extra photo rows the report has in the reports provider. */
    static int photoRows(Context context, long reportId) {
        int rows = 0;
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // This tests the cursor's columns, which are the same for every row. The result is
                // the cursor's row count when photoIndex is a column, else 0.
                if (cursor.getColumnIndex("photoIndex") > -1) {
                    rows++;
                }
            }
        }
        return rows;
    }

    /** A column of the machine's row in the machine library. */
    static String machineColumn(Context context, String machineUuid, String column) {
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid),
                new String[]{column}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
