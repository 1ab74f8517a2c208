/*
 * Checks the report screen's jobs end to end under Robolectric. Each test saves a report with
 * ReportScreens.saveReport, starts the home grid, opens the report's tile, and drives the report's
 * menu or its editor. Edits reach the report through the editor's done step. After that, the tests
 * read the page views, the provider rows through column and machineColumn, files on disk, or the
 * started intents and the PDFs behind their URIs. Share and view as PDF hand out a PDF of the
 * report pages through a file provider URI, which the tests open with PDFBox.
 */
package com.soltador.reports;

import static com.soltador.reports.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.EditReportActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.SpacerApplication;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.helper.SpacerDbHelper;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The report jobs, each from the app's start: the home grid, a saved report's tile, its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * The two report pages are spacershaft layout ids, while the fields inside them come from the
     * common R, so text() takes a page and a field.
     */
    private static final int PAGE_1 = com.soltador.spacershaft.R.id.report_page_1;
    private static final int PAGE_2 = com.soltador.spacershaft.R.id.report_page_2;

    /**
     * Runs before every test, ahead of any report being saved or any file provider URI being
     * opened.
     */
    @Before
    public void setUp() {
        ReportScreens.forgetFileProviderRoots();
    }

    @Test
    public void savedReportOpensFromTheHomeGridAndShowsItsPages() {
        // saveReport fills the report from a fake measurement, which supplies the machine id,
        // company, operator, notes and serial number asserted below.
        SpacerReport saved = ReportScreens.saveReport("Pump 7");

        GridActivity grid = ReportScreens.startApp();
        ReportActivity report = ReportScreens.openReport(grid, saved.getId());

        // The activity title and page 1's report name both show the saved name.
        assertEquals("Pump 7", ((TextView) report.findViewById(com.soltador.common.R.id.title)).getText().toString());
        assertEquals("Pump 7", text(report, PAGE_1, com.soltador.common.R.id.report_name));
        assertEquals("P-101", text(report, PAGE_1, com.soltador.common.R.id.machine_id));
        assertEquals("Foo company", text(report, PAGE_1, com.soltador.common.R.id.company));
        assertEquals("Jane Doe", text(report, PAGE_1, com.soltador.common.R.id.operator));
        assertEquals("Test notes for third report.", text(report, PAGE_2, com.soltador.common.R.id.notes));
        assertEquals("10075", text(report, PAGE_2, com.soltador.common.R.id.serial_no_unit_s));
        // Checks only that the as-found front feet cell is filled, not its number.
        assertTrue(text(report, PAGE_2, com.soltador.spacershaft.R.id.v_front_feet_as_found).length() > 0);
    }

    @Test
    public void editedNameCompanyOperatorAndNotesAreSavedAndShown() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());

        EditReportActivity edit = ReportScreens.openEditor(report);
        ReportScreens.type(edit, com.soltador.common.R.id.report_name_input, "Pump 8");
        ReportScreens.type(edit, com.soltador.common.R.id.company_name_input, "Acme");
        ReportScreens.type(edit, com.soltador.common.R.id.operator_name_input, "Ann");
        ReportScreens.type(edit, com.soltador.common.R.id.notes, "Shimmed the rear feet.");
        // done closes the editor and hands its result to the report screen.
        ReportScreens.done(edit, report);

        // The page shows the new name only after further main-looper work, so the test waits for
        // it before reading any field.
        ReportScreens.waitFor(() -> "Pump 8".equals(text(report, PAGE_1, com.soltador.common.R.id.report_name)));
        assertEquals("Pump 8", text(report, PAGE_1, com.soltador.common.R.id.report_name));
        assertEquals("Acme", text(report, PAGE_1, com.soltador.common.R.id.company));
        assertEquals("Ann", text(report, PAGE_1, com.soltador.common.R.id.operator));
        assertEquals("Shimmed the rear feet.", text(report, PAGE_2, com.soltador.common.R.id.notes));
    }

    @Test
    public void touchInsideTheEditorKeepsItOpen() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());

        EditReportActivity edit = ReportScreens.openEditor(report);
        View container = edit.findViewById(com.soltador.common.R.id.edit_report_container);
        // The container must be laid out with a size; otherwise the midpoint below would be (0,
        // 0).
        assertTrue(container.getWidth() > 0 && container.getHeight() > 0);
        // a finger lifted in the middle of the editor where no card takes it reaches the activity
        long t = SystemClock.uptimeMillis();
        // The event goes straight to the activity's onTouchEvent, the path a touch takes when no
        // view inside consumes it.
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, container.getWidth() / 2f, container.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
    }

    @Test
    public void machinePhotoIsAddedAndRemovedWithUndoAndWithout() throws Exception {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());

        // added: the gallery's pick is handed in
        EditReportActivity edit = ReportScreens.openEditor(report);
        // pickMachinePhoto feeds a gallery pick into the editor, after which the photo card offers
        // deletion.
        ReportScreens.pickMachinePhoto(edit);
        View photoCard = ReportScreens.card(edit, "PhotoCard");
        assertEquals(View.VISIBLE, photoCard.findViewById(com.soltador.common.R.id.delete_button).getVisibility());
        ReportScreens.done(edit, report);
        // The photodata column holds a file path, and the report row and its machine row keep the
        // same path.
        String stored = ReportScreens.column(report, saved.getId(), "photodata");
        assertTrue(new File(stored).exists());
        assertEquals(stored, ReportScreens.machineColumn(report, saved.getMachine().getMachineUuid(), "photodata"));
        assertEquals(View.VISIBLE, report.findViewById(PAGE_1).findViewById(com.soltador.common.R.id.machine_photo).getVisibility());

        // removed, then undone: the photo stays
        edit = ReportScreens.openEditor(report);
        photoCard = ReportScreens.card(edit, "PhotoCard");
        // Tapping delete shows the select button at once, while the file stays until the undo bar
        // is gone.
        photoCard.findViewById(com.soltador.common.R.id.delete_button).performClick();
        assertEquals(View.VISIBLE, photoCard.findViewById(com.soltador.common.R.id.select_photo_button).getVisibility());
        // buttonflat on the latest dialog is the undo. Idling 5 s afterwards shows the undo still
        // holds once the bar's time has passed.
        ShadowDialog.getLatestDialog().findViewById(com.soltador.common.R.id.buttonflat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, photoCard.findViewById(com.soltador.common.R.id.delete_button).getVisibility());
        assertTrue(new File(stored).exists());

        // removed without undo: the bar hides by itself, the file goes and the report has no photo
        photoCard.findViewById(com.soltador.common.R.id.delete_button).performClick();
        // With no undo, letting 5 s pass is what removes the file. done then clears both columns
        // and hides the page photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(new File(stored).exists());
        ReportScreens.done(edit, report);
        assertNull(ReportScreens.column(report, saved.getId(), "photodata"));
        assertNull(ReportScreens.machineColumn(report, saved.getMachine().getMachineUuid(), "photodata"));
        assertEquals(View.GONE, report.findViewById(PAGE_1).findViewById(com.soltador.common.R.id.machine_photo).getVisibility());
    }

    @Test
    public void drawnSignatureIsShownWithItsDate() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        GridActivity grid = ReportScreens.startApp();
        SpacerApplication app = (SpacerApplication) grid.getApplication();
        // Making the saved report the ongoing measurement lets the test check, later, that signing
        // closes it.
        app.setMeasurement(saved);
        ReportActivity report = ReportScreens.openReport(grid, saved.getId());

        EditReportActivity edit = ReportScreens.openEditor(report);
        ReportScreens.sign(edit);
        // Today's date in the default locale's date format, as the signature card shows it.
        String today = DateFormat.getDateInstance().format(new Date());
        assertEquals(today, ((TextView) ReportScreens.card(edit, "SignatureCard").findViewById(com.soltador.common.R.id.date)).getText().toString());
        ReportScreens.done(edit, report);

        // The signature is kept as a file whose path is in the signaturedata column.
        assertTrue(new File(ReportScreens.column(report, saved.getId(), "signaturedata")).exists());
        assertEquals(today, text(report, PAGE_2, com.soltador.common.R.id.signature_date));
        assertNotNull(((ImageView) report.findViewById(PAGE_2).findViewById(com.soltador.common.R.id.signature_image)).getDrawable());
        // the signed report was the open measurement, which is closed now
        assertNull(app.getOngoingMeasurement());

        // editing the signed report warns first; going on removes the signature and opens the editor
        shadowOf(report).clickMenuItem(com.soltador.common.R.id.edit_report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the confirmed warning's work runs: the signature column is cleared, and
        // the editor is started for a result with request code 12234.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReportScreens.column(report, saved.getId(), "signaturedata"));
        assertEquals(12234, shadowOf(report).getNextStartedActivityForResult().requestCode);
    }

    /**
     * NATIVE graphics makes views draw real pixels for the PDF checks. xxhdpi fixes 3 px per dp,
     * which the page size asserts rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shareMakesThePdfAndASendIntentWithItsFileProviderUri() throws Exception {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());
        // the report (it has notes) gets a machine photo and is signed first; the editor's start is taken off the list, so the share's comes next
        EditReportActivity edit = ReportScreens.openEditor(report);
        ReportScreens.pickMachinePhoto(edit);
        ReportScreens.sign(edit);
        ReportScreens.done(edit, report);
        shadowOf(report).clearNextStartedActivities();

        // The share finishes later than the click, so waitFor polls until the send intent has been
        // started.
        shadowOf(report).clickMenuItem(com.soltador.common.R.id.share_report);
        ReportScreens.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);

        Intent send = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI belongs to the app's file provider, so the content resolver can open the
        // PDF below.
        assertEquals("com.soltador.spacershaft.provider", uri.getAuthority());
        try (PDDocument pdf = PDDocument.load(report.getContentResolver().openInputStream(uri))) {
            // the report's two pages (it has no extra photos), each an A4 page of the report in dp (xxhdpi: 3 px a dp)
            assertEquals(2, pdf.getNumberOfPages());
            // A4 at 96 dpi is 794 × 1123, so each page is 2382 × 3369 points, within half a point.
            assertEquals(794f * 3, pdf.getPage(0).getMediaBox().getWidth(), 0.5f);
            assertEquals(1123f * 3, pdf.getPage(0).getMediaBox().getHeight(), 0.5f);
            // the pages carry what the report screen drew (here in NATIVE graphics), page 1 down to its result section below the photo
            BufferedImage page1 = new PDFRenderer(pdf).renderImage(0);
            // darkPixels takes the rendered page, the page view and a child id. A non-zero result
            // for both the photo and the results title means page 1 holds both.
            assertTrue(ReportScreens.darkPixels(page1, report.findViewById(PAGE_1), com.soltador.common.R.id.machine_photo) > 0);
            assertTrue(ReportScreens.darkPixels(page1, report.findViewById(PAGE_1), com.soltador.common.R.id.results_title) > 0);
            // page 2 holds its last parts too, the notes, the signature and its date
            BufferedImage page2 = new PDFRenderer(pdf).renderImage(1);
            View page = report.findViewById(PAGE_2);
            assertTrue(ReportScreens.darkPixels(page2, page, com.soltador.common.R.id.notes) > 0);
            assertTrue(ReportScreens.darkPixels(page2, page, com.soltador.common.R.id.signature_image) > 0);
            assertTrue(ReportScreens.darkPixels(page2, page, com.soltador.common.R.id.signature_date) > 0);
        }
    }

    @Test
    public void viewAsPdfMakesThePdfAndAViewIntent() throws Exception {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());
        // installPdfViewer lets the report screen find a viewer for the PDF, so view as PDF gets
        // as far as starting it.
        ReportScreens.installPdfViewer(report);

        shadowOf(report).clickMenuItem(com.soltador.common.R.id.view_pdf);
        ReportScreens.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);

        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent must carry the read grant for its URI so that the viewer can open the
        // provider's file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (PDDocument pdf = PDDocument.load(report.getContentResolver().openInputStream(view.getData()))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    @Test
    public void deletedReportLeavesTheHomeGrid() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        // A controller is kept so the home grid can be paused and resumed after the delete, as
        // when returning to it from the report.
        ActivityController<GridActivity> home = ReportScreens.startAppController();
        ReportActivity report = ReportScreens.openReport(home.get(), saved.getId());

        shadowOf(report).clickMenuItem(com.soltador.common.R.id.delete_report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmed delete, which finishes the report screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());

        home.pause().resume();
        ReportScreens.waitFor(() -> !ReportScreens.hasTile(home.get(), saved.getId()));
        assertFalse(ReportScreens.hasTile(home.get(), saved.getId()));
        // The new measurement tile stays, so the grid is not simply empty.
        assertTrue(ReportScreens.hasTile(home.get(), CommonReportGridFragment.ACTION_NEW_MEASUREMENT));
    }

    @Test
    public void extraPhotoIsAddedToItsPageAndRemoved() throws Exception {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        ReportActivity report = ReportScreens.openReport(ReportScreens.startApp(), saved.getId());
        // Camera and storage permissions are granted up front for the photo cell's select button.
        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View extraPage = report.findViewById(com.soltador.common.R.id.report_extra_photos_page);
        assertEquals(View.GONE, extraPage.getVisibility());

        EditReportActivity edit = ReportScreens.openEditor(report);
        ReportScreens.extraPhotoCell(edit, 1).findViewById(com.soltador.common.R.id.select_photo_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The chooser's request code is 12345 plus the cell number, here 1.
        assertEquals(12345 + 1, chooser.requestCode);
        // The result carries a file URI to a picture, in the form of a gallery or camera pick.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ReportScreens.picture(edit))));
        ReportScreens.done(edit, report);
        // The report has one extra photo row, and the extra photos page shows once there is one.
        assertEquals(1, ReportScreens.photoRows(report, saved.getId()));
        assertEquals(View.VISIBLE, extraPage.getVisibility());
        TableRow firstRow = (TableRow) ((TableLayout) extraPage.findViewById(com.soltador.common.R.id.report_extra_photos)).getChildAt(0);
        // The picture sits in the second child of the first table row.
        assertNotNull(((ImageView) firstRow.getChildAt(1)).getDrawable());

        edit = ReportScreens.openEditor(report);
        ReportScreens.extraPhotoCell(edit, 1).findViewById(com.soltador.common.R.id.delete_button).performClick();
        // Idles 5 s so the delete's undo bar times out and the removal goes through before done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ReportScreens.done(edit, report);
        assertEquals(0, ReportScreens.photoRows(report, saved.getId()));
        assertEquals(View.GONE, extraPage.getVisibility());
    }

    @Test
    public void reportSavedWithoutAUnitOpensAndShowsItsPages() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        GridActivity grid = ReportScreens.startApp();
        // a report row whose unit is NULL, as getValues stores a report that has none
        ContentValues noUnit = new ContentValues();
        noUnit.putNull("displayunit");
        // The update goes through the reports provider at the report's own URI, so only that row
        // loses its unit.
        grid.getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, saved.getId()), noUnit, null, null);

        ReportActivity report = ReportScreens.openReport(grid, saved.getId());

        assertEquals("Pump 7", text(report, PAGE_1, com.soltador.common.R.id.report_name));
        // Page 2 still shows, so the missing unit does not stop the pages from being built.
        assertEquals(View.VISIBLE, report.findViewById(PAGE_2).getVisibility());
    }

    @Test
    public void reportLayoutReadyBeforeTheReportLoadsShowsTheReportOnceLoaded() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");
        GridActivity grid = ReportScreens.startApp();
        // the report's query waits while the database is held, so its layout and preview come first
        ContentProviderClient client = grid.getContentResolver().acquireContentProviderClient(ReportsProvider.AUTHORITY);
        // The provider's SpacerDbHelper is read from its private dbHelper field to reach the same
        // database that the query uses. The client is closed once that is done.
        SQLiteDatabase db = ((SpacerDbHelper) ReflectionHelpers.getField(client.getLocalContentProvider(), "dbHelper")).getWritableDatabase();
        client.close();
        // The open transaction holds the database until endTransaction. Nothing is changed inside
        // it, so ending it without marking success loses nothing.
        db.beginTransaction();
        ReportActivity report;
        try {
            // The activity is built directly, rather than from the grid, so its setup runs while
            // the database is held.
            report = Robolectric.buildActivity(ReportActivity.class,
                    new Intent(grid, ReportActivity.class).putExtra("EXTRA_REPORT_ID", saved.getId())).setup().get();
            ReportScreens.waitFor(() -> ReportScreens.fragment(report).isImageViewGenerated());
            // The layout's preview image is ready while the report is still null, which is the
            // order this test needs.
            assertNull(ReportScreens.fragment(report).getReport());
        } finally {
            // endTransaction sits in finally, so a failing wait or assert still releases the
            // database.
            db.endTransaction();
        }

        // Waits for the held-back query to finish and the pages to fill.
        ReportScreens.waitForPages(report);
        assertEquals("Pump 7", text(report, PAGE_1, com.soltador.common.R.id.report_name));
        assertEquals(View.VISIBLE, report.findViewById(PAGE_2).getVisibility());
    }
}
