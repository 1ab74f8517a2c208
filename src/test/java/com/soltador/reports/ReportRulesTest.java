/*
 * Tests for the report helpers and the report picker, run under Robolectric on the main looper.
 * The share and view tests call ReportHelper with laid-out views and then poll through
 * ReportScreens.waitFor, because the PDF is written after the call returns. They find the written
 * file by listing the tksa11 folder of the activity's external files dir. The picker test stores
 * its machine and reports first, then opens SelectReportActivity with that machine's uuid. It
 * checks the result extras the picker returns.
 */
package com.soltador.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltador.activity.SelectReportActivity;
import com.soltador.common.helper.ReportHelper;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.ImageHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

/**
 * Rules the report jobs rest on: the share intent is started only once the PDF file is written;
 * without a PDF viewer the file is still written and nothing is started; the report picker lists
 * the machine's reports only, names an unnamed report "Report", and its up button cancels; an
 * all-white result picture is kept whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    /**
     * Runs before every test, so each test starts from the same ReportScreens state whatever an
     * earlier test left behind.
     */
    @Before
    public void forgetFileProviderRoots() {
        ReportScreens.forgetFileProviderRoots();
    }

    private static View page(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        // An exact 200 by 300 measure and layout gives the view a fixed size, which the share test
        // reads back as the PDF page's media box.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);
        return view;
    }

    private static File pdfOf(Activity activity) {
        File[] files = new File(activity.getExternalFilesDir(null), "tksa11").listFiles();
        // Returns null when the folder is missing or empty. It takes the first listed file, so the
        // tests rely on one PDF being there.
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void shareStartsTheSendIntentOnlyOnceThePdfIsWritten() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpacerReport report = new SpacerReport();
        report.setDate(new Date(1700000000000L));

        new ReportHelper<>(report).shareReport(activity, page(activity, "page 1"), page(activity, "page 2"));
        // shareReport has already returned here, so no start yet shows that the send intent waits
        // for the file to be written.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        ReportScreens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF goes out as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.soltador.spacershaft.provider", uri.getAuthority());

        File pdf = pdfOf(activity);
        assertTrue(pdf.getName().endsWith(".pdf"));
        // The URI's last segment is the written file's name, so the URI points at this PDF.
        assertEquals(pdf.getName(), uri.getLastPathSegment());
        try (PDDocument document = PDDocument.load(pdf)) {
            // Two views give two pages, and the first page takes its view's size, 200 by 300.
            assertEquals(2, document.getNumberOfPages());
            assertEquals(200f, document.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertEquals(300f, document.getPage(0).getMediaBox().getHeight(), 0.01f);
        }
    }

    @Test
    public void viewWithoutPdfViewerWritesThePdfAndStartsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpacerReport report = new SpacerReport();

        new ReportHelper<>(report).showPdf(activity, page(activity, "page 1"));

        // Waits for a non-empty file, not just an existing one, since the file can appear before
        // its bytes are written.
        ReportScreens.waitFor(() -> pdfOf(activity) != null && pdfOf(activity).length() > 0);
        // The pause and the looper idle give any start posted after the write time to run, so the
        // check below is not made too early.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        try (PDDocument document = PDDocument.load(pdfOf(activity))) {
            assertEquals(1, document.getNumberOfPages());
        }
        assertFalse(shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void reportPickerReturnsThePickedReportOfTheMachineOrCancels() {
        // A report stored for another machine. It must not appear in the list, which is why the
        // count below is 1.
        ReportScreens.saveReport("Other machine");
        SpacerReport unnamed = SpacerReport.setupFakeMeasurementsWithManagedObjectContext();
        unnamed.setName(null);
        unnamed.getMachine().setMachineId("P-7");
        // The provider's insert URI ends in the new machine's uuid, which the report and the
        // picker intent both use.
        String uuid = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MachinesProvider.MACHINES_URI, unnamed.getMachine().getValues()).getLastPathSegment();
        unnamed.getMachine().setMachineUuid(uuid);
        unnamed.getMachine().setPhotoData("/data/photo.png");
        SpacerMeasurementResult found = new SpacerMeasurementResult();
        found.setVerticalAAngle(0.0007);
        unnamed.setResultAsFound(found);
        // The row id returned here must match the adapter's item id and the DATA_REPORT_ID extra.
        long id = new ReportDBHelper(new SpacerDetailsDAO(RuntimeEnvironment.getApplication())).insert(unnamed);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectReportActivity.class)
                .putExtra("EXTRA_TITLE", "Hot").putExtra("EXTRA_MACHINE_UUID", uuid);

        SelectReportActivity picker = Robolectric.buildActivity(SelectReportActivity.class, pick).setup().get();
        ListView list = picker.findViewById(com.soltador.common.R.id.list);
        ReportScreens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(id, list.getAdapter().getItemId(0));
        // The click passes the row's id with no view, which is enough for the picker to return
        // that report.
        list.performItemClick(null, 0, id);
        ReportScreens.waitFor(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(id, result.getLongExtra("DATA_REPORT_ID", -1));
        // The report's name was set to null, so the picker falls back to "Report".
        assertEquals("Report", result.getStringExtra("DATA_NAME"));
        assertEquals(unnamed.getDate(), result.getSerializableExtra("DATA_DATE"));
        assertEquals("/data/photo.png", result.getStringExtra("DATA_THUMBNAIL"));
        assertEquals(0.0007, ((SpacerMeasurementResult) result.getParcelableExtra("DATA_RESULT_AS_FOUND")).getVerticalAAngle(), 1e-6);

        // A second picker built from the same intent. The up button finishes it at once with
        // RESULT_CANCELED, so no wait is needed.
        SelectReportActivity cancelled = Robolectric.buildActivity(SelectReportActivity.class, pick).setup().get();
        cancelled.findViewById(com.soltador.common.R.id.fragment_up).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void anAllWhiteResultPictureIsKeptUncropped() {
        // The measure screen crops its result screenshot to the non-white part before storing it.
        Bitmap white = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Every pixel is white, so there is no non-white part to crop to, and the picture keeps
        // its 40 by 30 size.
        white.eraseColor(Color.WHITE);
        Bitmap cropped = ImageHelper.cropResultImage(white);
        assertEquals(40, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
    }
}
