/*
 * Drives the machine library and the measurement's machine information through real activities in
 * Robolectric. Data is seeded and checked directly through the machines and reports content
 * providers. Screens are reached through the MachineScreens helpers: the home grid is started once
 * per test instance and then reused, and each later activity is built from the intent its caller
 * recorded. List rows appear only after background loader queries finish, so tests poll with
 * waitFor instead of asserting right away. Activity results travel between screens only when a
 * test passes them back by hand with receiveResult, in caller order.
 */
package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.view.SwipableLayout;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The machine library and the machine information during a measurement, from the home
 * screen as the launcher starts it: the library tile, the list, the details cards, swipe-delete,
 * QR codes scanned from a camera preview frame, a machine's reports and "start new alignment".
 */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest extends MachineScreens {

    @Test
    public void listShowsMachinesAndFiltersBySearchText() throws Exception {
        // Each machine is saved before the library opens, so the first load already contains both
        // rows.
        saveMachine("Pump 1");
        saveMachine("Fan 2");
        MachineLibraryActivity library = openLibrary();
        // Fan 2 is expected first even though Pump 1 was saved earlier, so this pins the list's
        // ordering as well as its contents.
        assertEquals(List.of("Fan 2", "Pump 1"), rowTitles(library));

        SearchView search = library.findViewById(R.id.search);
        // Passing false only sets the query text without submitting it, so the typed filter alone
        // has to narrow the list.
        search.setQuery("Pum", false);
        // The filter reloads through a loader, so the row count is polled until only one row is
        // left.
        waitFor(() -> rowTitles(library).size() == 1);
        assertEquals(List.of("Pump 1"), rowTitles(library));
    }

    @Test
    public void detailsCardEditsAreStoredAndShownAgain() throws Exception {
        // The second machine lets the test check later that one machine's settings do not leak
        // into the other.
        String uuid = saveMachine("Pump 1");
        String fan = saveMachine("Fan 2");
        MachineLibraryDetailsActivity details = openDetails(openLibrary(), "Pump 1");

        // distances through the card's own keypad (inches, the test locale's unit): S to C = 10 in
        TextView field = details.findViewById(R.id.length_one);
        // The typed 10 is stored as 10 × 0.0254 = 0.254, so the assertion checks the inch-to-metre
        // conversion, not the raw key presses.
        type(field, R.id.button_1, R.id.button_0);
        assertEquals(0.254, machine(uuid).getLengthSToC(), 1e-9);
        // The keypad must close after enter; if it stayed visible, later clicks on other cards
        // could land on it.
        assertEquals(View.GONE, details.findViewById(R.id.keyboard).getVisibility());
        // The shown text is kept as it is, in the locale's format, and compared again after
        // reopening.
        String shown = field.getText().toString();

        // chocks instead of shims
        details.findViewById(R.id.chocks_row).performClick();
        // The click handler writes to the provider; idling lets that write and any reload finish
        // before it is read.
        idle();
        assertTrue(machine(uuid).usesChocks());

        // tolerances: the picker's answer is stored on the machine
        ((View) details.findViewById(R.id.tolerances_title).getParent().getParent()).performClick();
        // The click on the tolerance card's outer container starts the picker;
        // getNextStartedActivityForResult removes it from the shadow's queue so later lookups see
        // only newer starts.
        ShadowActivity.IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(EditTolerancesActivity.class.getName(), picker.intent.getComponent().getClassName());
        Intent picked = new Intent().putExtra("index", 2).putExtra("speed", "2000-3000")
                .putExtra("ang_err", 0.0007).putExtra("offset_err", 0.00007);
        // Only index 2 is asserted, but the speed text sent here is what reappears in the speed
        // field after reopening.
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(2, machine(uuid).getToleranceIndex());

        // target values: the editor's machine comes back and its targets are stored
        ((View) details.findViewById(R.id.target_values_title).getParent()).performClick();
        ShadowActivity.IntentForResult targets = shadowOf(details).getNextStartedActivityForResult();
        // The result is routed back by this request code, so the test pins it.
        assertEquals(837, targets.requestCode);
        // The editor's answer is a whole machine, built here from the stored row with only the
        // horizontal thermal growth changed.
        SpacerMachine edited = machine(uuid);
        edited.setThermalGrowthHorizontalOffset(0.0002);
        shadowOf(details).receiveResult(targets.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_UPDATED_MACHINE", edited));
        idle();
        // A 1e-12 tolerance is used because the value is far smaller than the distance tolerance
        // of 1e-9.
        assertEquals(0.0002, machine(uuid).getThermalGrowthHorizontalOffset(), 1e-12);

        // shown again when the machine is opened anew
        details.finish();
        // A fresh details activity reads everything back from the provider, which proves the
        // earlier edits were persisted and not just held in the old view.
        MachineLibraryDetailsActivity again = openDetails(openLibrary(), "Pump 1");
        assertTrue(((CheckBox) again.findViewById(R.id.chocks_check)).isChecked());
        assertEquals(shown, ((TextView) again.findViewById(R.id.length_one)).getText().toString());
        assertEquals("2000-3000", ((TextView) again.findViewById(R.id.speed)).getText().toString());
        // Target values show On because a thermal growth offset is now set.
        assertEquals("On", ((TextView) again.findViewById(R.id.target_values_select)).getText().toString());
        // each machine shows its own choice: the other one still uses shims
        again.finish();
        MachineLibraryDetailsActivity other = openDetails(openLibrary(), "Fan 2");
        // Fan 2 was never touched, so its shims box must still be checked.
        assertTrue(((CheckBox) other.findViewById(R.id.shims_check)).isChecked());

        // a new machine id is stored when typed and the field is left
        TextView machineId = other.findViewById(R.id.machine_id_text);
        // Focus, text and then clearFocus copy what a user does when leaving the field, which is
        // when the id is expected to be stored.
        machineId.requestFocus();
        machineId.setText("Fan 3");
        machineId.clearFocus();
        idle();
        assertEquals("Fan 3", machine(fan).getMachineId());
        // openLibrary reuses the existing home grid and opens a new library, whose list must now
        // contain the renamed machine.
        assertTrue(rowTitles(openLibrary()).contains("Fan 3"));
    }

    @Test
    public void gapGoesToTheCouplingDiameterAndPhotoDeleteRemovesTheFile() throws Exception {
        // A real JPEG is written first so the test can check that the file is removed from disk,
        // not only cleared from the row.
        java.io.File photo = new java.io.File(app.getFilesDir(), "machine.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        SpacerMachine seeded = new SpacerMachine();
        seeded.setMachineId("Pump 1");
        seeded.usesGap(true);
        seeded.setPhotoData(photo.getAbsolutePath());
        // The machine is inserted directly, because saveMachine cannot set the gap flag or the
        // photo path.
        String uuid = app.getContentResolver().insert(MachinesProvider.MACHINES_URI, seeded.getValues()).getLastPathSegment();
        MachineLibraryDetailsActivity details = openDetails(openLibrary(), "Pump 1");

        // coupling diameter 5 in, typed into the gap card
        TextView gap = details.findViewById(R.id.gap_id_text);
        gap.requestFocus();
        gap.setText("5");
        // 20 ms of main-looper time passes before Done, matching the delay the type helper allows
        // after each key.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        gap.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        // 5 in becomes 5 × 0.0254 = 0.127 and goes to the coupling diameter, while the gap flag
        // stays set.
        assertEquals(0.127, machine(uuid).getCouplingDiameter(), 1e-9);
        assertTrue(machine(uuid).usesGap());

        // the photo is deleted once the undo snackbar has gone
        details.findViewById(R.id.delete_button).performClick();
        // Moving the looper clock on 10 s lets the undo snackbar time out with no undo, and only
        // then is the deletion expected to happen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertFalse(photo.exists());
        assertNull(machine(uuid).getPhotoData());
    }

    @Test
    public void swipeAndConfirmDeletesTheMachine() throws Exception {
        saveMachine("Pump 1");
        saveMachine("Fan 2");
        MachineLibraryActivity library = openLibrary();
        View row = rowWithTitle(library, "Fan 2");

        swipeLeft(row.findViewById(R.id.swipeable));
        // Child 1 is the front layer; a negative translationX shows the swipe moved it aside to
        // uncover the delete button.
        View front = ((SwipableLayout) row.findViewById(R.id.swipeable)).getChildAt(1);
        assertTrue(front.getTranslationX() < 0);
        row.findViewById(R.id.delete).performClick();
        // The delete tap alone only opens a confirmation dialog; nothing is removed until the
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> rowTitles(library).size() == 1);
        assertEquals(List.of("Pump 1"), rowTitles(library));
    }

    @Test
    public void deleteConfirmedAfterTheListReloadsRemovesTheChosenMachine() throws Exception {
        saveMachine("Pump 1");
        saveMachine("Fan 2");
        MachineLibraryActivity library = openLibrary();
        View row = rowWithTitle(library, "Fan 2");
        swipeLeft(row.findViewById(R.id.swipeable));
        row.findViewById(R.id.delete).performClick();
        // The dialog stays open while the list changes under it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // a machine added while the dialog is open takes the first row
        saveMachine("Blower 3");
        // The wait makes sure the reload has finished, so Fan 2 is no longer in the row it held
        // when the dialog opened.
        waitFor(() -> rowTitles(library).size() == 3);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> rowTitles(library).size() == 2);
        // Fan 2 is gone and Blower 3 remains, which shows the confirm removed the chosen machine
        // and not whatever row now sits at its old position.
        assertEquals(List.of("Blower 3", "Pump 1"), rowTitles(library));
    }

    @Test
    public void galleryPhotoIsStoredOnTheMachine() throws Exception {
        // The picked file lives in the cache directory and is returned as a file URI, as a gallery
        // might return it.
        java.io.File picked = new java.io.File(app.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        String uuid = saveMachine("Pump 1");
        MachineLibraryDetailsActivity details = openDetails(openLibrary(), "Pump 1");

        // a picture chosen in the gallery comes back as a plain file or content URI
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // Both permissions are granted before the click, so the click is expected to start the
        // chooser directly.
        details.findViewById(R.id.select_photo_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(details).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        idle();
        assertNotNull(machine(uuid).getPhotoData());
        // The stored photo data must name an existing file; the test does not require it to be the
        // picked file.
        assertTrue(new java.io.File(machine(uuid).getPhotoData()).exists());
    }

    @Test
    public void machineReportsListOpens() throws Exception {
        String uuid = saveMachine("Pump 1");
        ContentValues report = new ContentValues();
        report.put("name", "Pump 1 aligned");
        report.put("date", System.currentTimeMillis());
        report.put("created_at", System.currentTimeMillis());
        // Linking the report through machineUuid is what makes the library count it for Pump 1.
        report.put("machineUuid", uuid);
        app.getContentResolver().insert(ReportsProvider.REPORTS_URI, report);
        MachineLibraryActivity library = openLibrary();

        TextView reports = rowWithTitle(library, "Pump 1").findViewById(R.id.reports);
        // One linked report gives the singular label; the count comes from the reports provider.
        assertEquals("1 report", reports.getText().toString());
        reports.performClick();
        idle();
        CommonReportListFragment list = (CommonReportListFragment) library.getSupportFragmentManager()
                .findFragmentByTag(CommonReportListFragment.TAG);
        assertNotNull(list);
        // The fragment loads its reports in the background, so the test polls the screen's texts
        // for the report name.
        waitFor(() -> texts(library).contains("Pump 1 aligned"));
    }

    @Test
    public void startNewAlignmentHandsTheMachineToAMeasurement() throws Exception {
        String uuid = saveMachine("Pump 1");
        MachineLibraryActivity library = openLibrary();
        // Both starts are saved in locals now, because opening further screens replaces the shared
        // fields.
        ShadowActivity.IntentForResult toLibrary = lastLibraryStart;
        MachineLibraryDetailsActivity details = openDetails(library, "Pump 1");
        ShadowActivity.IntentForResult toDetails = lastDetailsStart;

        // The right action is start new alignment; it finishes the details screen with a result.
        details.findViewById(R.id.right_action).performClick();
        waitFor(details::isFinishing);
        // Results are passed back in caller order: details to library here, then library to the
        // home grid.
        shadowOf(library).receiveResult(toDetails.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The library finishes on receiving that result, which passes the choice on to the home
        // grid.
        assertTrue(library.isFinishing());
        shadowOf(grid).receiveResult(toLibrary.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());

        Intent measure = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals("com.soltador.activity.MeasureActivity", measure.getComponent().getClassName());
        // The application's current machine has to be the chosen one, because the measurement
        // works on that machine.
        assertEquals(uuid, ((TksaApplication<?, ?>) app).getMachine().getMachineUuid());
    }

    @Test
    public void machineInformationEditsTheMeasurementAndDoneStoresANewMachine() throws Exception {
        // Unlike the library tests, the edits here go to the measurement's machine, held by the
        // application.
        MachineInfoActivity info = openMachineInformation();

        TextView machineId = info.findViewById(R.id.machine_id_text);
        machineId.requestFocus();
        machineId.setText("Press 9");
        machineId.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        // One key, 4 in, becomes 4 × 0.0254 = 0.1016 on the application's machine, before anything
        // is stored.
        type(info.findViewById(R.id.length_one), R.id.button_4);
        assertEquals(0.1016, ((TksaApplication<?, ?>) app).getMachine().getLengthSToC(), 1e-9);

        ((View) info.findViewById(R.id.tolerances_title).getParent().getParent()).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditTolerancesActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("index", 3)
                .putExtra("speed", "3000-4000").putExtra("ang_err", 0.0006).putExtra("offset_err", 0.00004));
        // No idle is needed here because the tolerance is applied to the application's machine as
        // soon as the result is received.
        assertEquals(0.0006, ((TksaApplication<?, ?>) app).getMachine().getAcceptableAngleTolerance(), 1e-12);

        // The up button acts as Done: it stores the machine and finishes with a result.
        info.findViewById(R.id.fragment_up).performClick();
        idle();
        assertTrue(info.isFinishing());
        Intent result = shadowOf(info).getResultIntent();
        // The result extras report which parts changed, so the measure screen can tell what to
        // update.
        assertTrue(CommonMachineInfoActivity.getUpdatedDistances(result.getExtras()));
        assertTrue(CommonMachineInfoActivity.getUpdatedTolerances(result.getExtras()));
        // The new machine has no uuid the test knows, so it is looked up by the typed machine id.
        try (Cursor stored = app.getContentResolver().query(MachinesProvider.MACHINES_URI, null,
                "machines.machineid = ?", new String[]{"Press 9"}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(0.1016, new SpacerMachine(stored).getLengthSToC(), 1e-9);
        }
        // Handing the result to the measure screen lets it process the result inside this test,
        // before the loaders are drained after the test.
        shadowOf(measure).receiveResult(lastInfoStart.intent, Activity.RESULT_OK, result);
        idle();
    }
}
