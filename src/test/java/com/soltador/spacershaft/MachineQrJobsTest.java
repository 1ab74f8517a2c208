package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.standin.CameraSurfaceShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 18: QR codes, scanned by the barcode reader from a camera preview frame (Robolectric's camera
 * shadow, with the SurfaceView surface stand-in of stubs/ giving the preview a surface).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSurfaceShadow.class)
public class MachineQrJobsTest extends MachineScreens {

    @Before
    public void camera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void qrCodeIsAddedRefusedRemovedAndFindsItsMachine() throws Exception {
        String pump = saveMachine("Pump 1");
        String fan = saveMachine("Fan 2");
        MachineLibraryActivity library = openLibrary();

        // add: the scan of a preview frame holding the code gives it to the machine
        MachineLibraryDetailsActivity details = openDetails(library, "Pump 1");
        details.findViewById(R.id.qr_code_row).performClick();
        scan(details, "tag-4711");
        assertEquals("tag-4711", machine(pump).getRawTag());
        details.finish();

        // refused: another machine cannot take the same code
        details = openDetails(library, "Fan 2");
        details.findViewById(R.id.qr_code_row).performClick();
        scan(details, "tag-4711");
        assertNull(machine(fan).getRawTag());
        assertTrue(dialogTitle().contains("already used"));
        details.finish();

        // a scan from the list finds the machine and opens it
        library.findViewById(R.id.qr_scan).performClick();
        scan(library, "tag-4711");
        Intent opened = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(pump, opened.getStringExtra("ARG_MACHINE_UUID"));

        // remove, after confirming
        details = openDetails(library, "Pump 1");
        assertEquals("Remove QR code", ((TextView) details.findViewById(R.id.qr_code_select)).getText().toString());
        details.findViewById(R.id.qr_code_row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(machine(pump).getRawTag());
    }
}
