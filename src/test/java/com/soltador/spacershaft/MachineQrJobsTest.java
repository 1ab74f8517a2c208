package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * QR codes, scanned by the barcode reader from a camera preview frame (Robolectric's camera
 * shadow, with the SurfaceView surface stand-in of stubs/ giving the preview a surface), in the
 * library and in the machine information during a measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineQrJobsTest extends MachineScreens {

    /**
     * Registers camera 0 as a back camera with a sensor orientation of 90 degrees before each
     * test, so the camera shadow has a camera to report and open.
     */
    @Before
    public void camera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void qrCodeIsAddedRefusedRemovedAndFindsItsMachine() throws Exception {
        String pump = saveMachine("Pump 1");
        String fan = saveMachine("Fan 2");
        MachineLibraryActivity library = openLibrary();

        // add: once the camera is allowed, the scan of a preview frame holding the code gives it to
        // the machine, and no photo chooser follows the reader
        MachineLibraryDetailsActivity details = openDetails(library, "Pump 1");
        details.findViewById(R.id.qr_code_row).performClick();
        allowCamera(details);
        // This peeks rather than takes the started intent, so scan() below still finds the
        // reader's start as the next one.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(details).peekNextStartedActivityForResult().intent.getAction());
        scan(details, "tag-4711");
        assertEquals("tag-4711", machine(pump).getRawTag());
        details.finish();

        // refused: another machine cannot take the same code
        details = openDetails(library, "Fan 2");
        details.findViewById(R.id.qr_code_row).performClick();
        // There is no allowCamera here because the permission granted in the add step stays
        // granted for the rest of the test, so no request is expected.
        scan(details, "tag-4711");
        assertNull(machine(fan).getRawTag());
        assertTrue(dialogTitle().contains("already used"));
        details.finish();

        // a scan from the list finds the machine and opens it
        library.findViewById(R.id.qr_scan).performClick();
        scan(library, "tag-4711");
        // This takes, rather than peeks, the start, so the next openDetails finds the details
        // start of its own tap.
        Intent opened = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(pump, opened.getStringExtra("ARG_MACHINE_UUID"));

        // remove, after confirming
        details = openDetails(library, "Pump 1");
        // With a code stored, the row's label turns to removal, and a tap asks for confirmation
        // instead of starting the reader.
        assertEquals("Remove QR code", ((TextView) details.findViewById(R.id.qr_code_select)).getText().toString());
        details.findViewById(R.id.qr_code_row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(machine(pump).getRawTag());
    }

    @Test
    public void measurementsMachineInformationAddsAQrCodeAndLoadsAKnownMachineByItsCode() throws Exception {
        SpacerMachine known = new SpacerMachine();
        known.setMachineId("Pump 1");
        known.setRawTag("tag-4711");
        // The last path segment of the inserted row's uri is the machine's uuid, which the toolbar
        // scan must load below.
        String pump = app.getContentResolver().insert(MachinesProvider.MACHINES_URI, known.getValues()).getLastPathSegment();

        // add: during a Demo measurement the new machine takes the scanned code, and Done stores it
        MachineInfoActivity info = openMachineInformation();
        TextView machineId = info.findViewById(R.id.machine_id_text);
        // Focus, text and the IME done action together commit the new machine id, as typing on the
        // keyboard would.
        machineId.requestFocus();
        machineId.setText("Press 9");
        machineId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        info.findViewById(R.id.qr_code_row).performClick();
        allowCamera(info);
        scan(info, "tag-0815");
        info.findViewById(R.id.fragment_up).performClick();
        idle();
        assertTrue(info.isFinishing());
        try (Cursor stored = app.getContentResolver().query(MachinesProvider.MACHINES_URI, null,
                "machines.machineid = ?", new String[]{"Press 9"}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals("tag-0815", new SpacerMachine(stored).getRawTag());
        }
        // Hands the machine information's result back to the measure screen, so its machine
        // information icon can open the next one.
        shadowOf(measure).receiveResult(lastInfoStart.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

        // find: the toolbar's scan of a known machine's code loads that machine
        MachineInfoActivity again = openMachineInformation();
        again.findViewById(R.id.fragment_next).performClick();
        scan(again, "tag-4711");
        // The machine loads in the background, so the id field is read only once the app holds the
        // pump.
        waitFor(() -> pump.equals(((TksaApplication<?, ?>) app).getMachine().getMachineUuid()));
        assertEquals("Pump 1", ((TextView) again.findViewById(R.id.machine_id_text)).getText().toString());
    }
}
