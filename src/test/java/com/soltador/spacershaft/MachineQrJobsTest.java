package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.activity.BarcodeReaderActivity;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.BarcodeReaderFragment;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.view.SwipableLayout;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.standin.CameraSurfaceShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 18: QR codes, scanned by the barcode reader from a camera preview frame (Robolectric's camera
 * shadow, with the SurfaceView surface stand-in of stubs/ giving the preview a surface).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSurfaceShadow.class)
public class MachineQrJobsTest extends MachineScreens {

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
