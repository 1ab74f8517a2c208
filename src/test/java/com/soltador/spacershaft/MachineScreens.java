package com.soltador.spacershaft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.fragment.BarcodeReaderFragment;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.service.SensorService;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the machine library jobs: starts the app as the launcher does, opens the library
 * from the home grid, a machine's details from the list, and plays the camera's part in a scan.
 */
abstract class MachineScreens {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected GridActivity grid;

    // ----------------------------------------------------------------------------------------

    protected ShadowActivity.IntentForResult lastLibraryStart;
    protected ShadowActivity.IntentForResult lastDetailsStart;

    /** The app as the launcher starts it: the manifest's MAIN/LAUNCHER activity, the home grid. */
    protected GridActivity startApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the package's launch intent, so the test follows the manifest's launcher
        // entry.
        GridActivity home = (GridActivity) Robolectric.buildActivity(GridActivity.class, launcher).setup().get();
        // Tapping needs both the adapter and laid-out child views, and both arrive after a
        // background load.
        waitFor(() -> tiles(home).getAdapter() != null && tiles(home).getChildCount() > 0);
        return home;
    }

    protected static android.widget.GridView tiles(GridActivity home) {
        return home.findViewById(R.id.reportGridView);
    }

    /** Taps the home grid's tile with the given action id. */
    protected void tapTile(long id) {
        android.widget.GridView tiles = tiles(grid);
        for (int position = 0; position < tiles.getAdapter().getCount(); position++) {
            if (tiles.getAdapter().getItemId(position) == id) {
                // The grid's children are only the visible tiles, numbered from the first visible
                // position. For example, tile 7 with 4 tiles scrolled off is child 3.
                tiles.performItemClick(tiles.getChildAt(position - tiles.getFirstVisiblePosition()), position, id);
                idle();
                return;
            }
        }
        // Reached when no adapter item carries the id.
        throw new AssertionError("no tile " + id);
    }

    /** Home, then the library tile. */
    protected MachineLibraryActivity openLibrary() throws Exception {
        // The grid is started once per test and reused by later openLibrary calls.
        if (grid == null) {
            grid = startApp();
        }
        tapTile(CommonReportGridFragment.ACTION_LIBRARY);
        lastLibraryStart = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(MachineLibraryActivity.class.getName(), lastLibraryStart.intent.getComponent().getClassName());
        assertEquals(2, lastLibraryStart.requestCode);
        MachineLibraryActivity library = Robolectric.buildActivity(MachineLibraryActivity.class, lastLibraryStart.intent).setup().get();
        // An empty library never satisfies this and times out after ten seconds.
        waitFor(() -> list(library).getAdapter() != null && list(library).getAdapter().getCount() > 0);
        return library;
    }

    /** Taps a machine's title in the list and opens the details screen it starts. */
    protected MachineLibraryDetailsActivity openDetails(MachineLibraryActivity library, String machineId) {
        // Only laid-out rows can be tapped, so a machine below the 1920-pixel screen is not found.
        rowWithTitle(library, machineId).findViewById(R.id.title).performClick();
        idle();
        lastDetailsStart = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(MachineLibraryDetailsActivity.class.getName(), lastDetailsStart.intent.getComponent().getClassName());
        MachineLibraryDetailsActivity details = Robolectric.buildActivity(MachineLibraryDetailsActivity.class, lastDetailsStart.intent).setup().get();
        // The details screen loads the machine in the background, and its id text shows when
        // loading finished.
        waitFor(() -> details.findViewById(R.id.machine_id_text) != null
                && machineId.equals(((TextView) details.findViewById(R.id.machine_id_text)).getText().toString()));
        return details;
    }

    protected Activity measure;
    protected ShadowActivity.IntentForResult lastInfoStart;

    /**
     * Home, new measurement, Demo: the machine information the measure screen then opens; once the
     * measurement runs, the one its machine information icon opens.
     */
    protected MachineInfoActivity openMachineInformation() throws Exception {
        // The first call walks the whole path from the home grid. Later calls reuse the running
        // measure screen and its icon.
        if (measure == null) {
            // the sensor service runs in the app's process: binding hands back its own binder
            SensorService service = Robolectric.buildService(SensorService.class).create().get();
            // Bound before the app starts, so the measure screen's bind gets this service's
            // binder.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
                    service.onBind(new Intent(app, SensorService.class)));
            grid = startApp();
            tapTile(CommonReportGridFragment.ACTION_NEW_MEASUREMENT);
            Intent toMeasure = shadowOf(grid).getNextStartedActivityForResult().intent;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> measureClass = (Class<? extends Activity>) Class.forName(toMeasure.getComponent().getClassName());
            measure = Robolectric.buildActivity(measureClass, toMeasure).setup().get();

            // sensors: Demo, then machine information opens
            ShadowActivity.IntentForResult select = waitForStart(measure, "SelectDeviceActivity");
            Activity devices = Robolectric.buildActivity(SelectDeviceActivity.class, select.intent).setup().get();
            devices.findViewById(R.id.demo_mode_button).performClick();
            idle();
            // Results between activities are handed back by hand here, since the test builds each
            // activity itself.
            shadowOf(measure).receiveResult(select.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        } else {
            measure.findViewById(R.id.machine_info_icon).performClick();
        }
        lastInfoStart = waitForStart(measure, "MachineInfoActivity");
        MachineInfoActivity info = Robolectric.buildActivity(MachineInfoActivity.class, lastInfoStart.intent).setup().get();
        waitFor(() -> info.findViewById(R.id.length_one) != null);
        return info;
    }

    /**
     * The scanner the activity started: the camera's surface comes up, one preview frame holding
     * the QR code arrives, and the decoded code goes back to the activity as its result.
     */
    protected void scan(FragmentActivity caller, String code) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(BarcodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, started.intent).setup().get();
        // Lets the reader's surface come up, because the camera is opened and previewing only
        // after that.
        idle();
        Camera camera = openedCamera(reader);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame matches the preview size the camera reports, so the decoder reads a buffer of
        // the size it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        // One frame holding the code is enough for the reader to finish with its result.
        assertTrue(reader.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        idle();
    }

    /** The user allows the camera the activity asked for: the answer comes as API 35 gives it, to the four-argument callback. */
    protected void allowCamera(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Granted app-wide first, so checks after the callback and later scans in the same test
        // find the camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}, asked.deviceId);
        idle();
    }

    /** The camera the reader opened when its surface came up. */
    protected static Camera openedCamera(BarcodeReaderActivity reader) throws Exception {
        Object fragment = reader.getSupportFragmentManager().findFragmentByTag(BarcodeReaderFragment.TAG);
        // Read by reflection, so renaming the fragment's mCamera field breaks this helper. The
        // field is null until the surface has come up.
        java.lang.reflect.Field field = BarcodeReaderFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(fragment);
    }

    /** An NV21 preview frame: the code's modules black on white in the luminance plane. */
    protected static byte[] qrFrame(String code, int width, int height) throws Exception {
        // The code takes two thirds of the frame's height. For a 640x480 preview, this gives a
        // 320x320 matrix placed at left 160 and top 80, in a frame of 460800 bytes whose first
        // 307200 are luminance.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, height * 2 / 3, height * 2 / 3);
        byte[] frame = new byte[width * height * 3 / 2];
        // Fills the luminance plane with 235, the white of the video range; the code's modules are
        // set to its black, 16.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 235);
        // Fills the interleaved chroma half with 128, its neutral value, so the frame carries no
        // colour.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The code is centred; left and top stay nonnegative only while the matrix fits the
        // preview.
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // This is the row-major luminance index for row top + y, column left + x.
                    frame[(top + y) * width + left + x] = (byte) 16;
                }
            }
        }
        return frame;
    }

    protected String saveMachine(String machineId) {
        SpacerMachine machine = new SpacerMachine();
        machine.setMachineId(machineId);
        Uri uri = app.getContentResolver().insert(MachinesProvider.MACHINES_URI, machine.getValues());
        // The last path segment is the new machine's uuid, the key machine() looks it up by.
        return uri.getLastPathSegment();
    }

    protected SpacerMachine machine(String uuid) {
        // The uuid appended to the machines uri selects that one row. A missing row fails the
        // assert below.
        try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid),
                null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new SpacerMachine(cursor);
        }
    }

    protected static ListView list(FragmentActivity activity) {
        return activity.findViewById(R.id.list);
    }

    protected static List<String> rowTitles(FragmentActivity activity) {
        // Lets pending list updates land before the rows are laid out and read.
        idle();
        ListView list = list(activity);
        measure(activity);
        List<String> titles = new ArrayList<>();
        // Only the laid-out children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    protected static View rowWithTitle(FragmentActivity activity, String title) {
        ListView list = list(activity);
        int index = rowTitles(activity).indexOf(title);
        assertTrue(title + " listed", index >= 0);
        return list.getChildAt(index);
    }

    protected static List<String> texts(FragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        measure(activity);
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    protected static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** Lays the screen out so list rows exist as views. */
    protected static void measure(FragmentActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Lays out at exactly 1080 by 1920 pixels; rows beyond that height get no views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Touches the field, which opens the card's keypad on it, types the keys and presses enter. */
    protected static void type(View field, int... keys) {
        touch(field);
        View root = field.getRootView();
        for (int key : keys) {
            root.findViewById(key).performClick();
            // the field takes the first key after focus as a fresh value a moment later
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        root.findViewById(R.id.button_enter).performClick();
        idle();
    }

    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a long press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    protected static void swipeLeft(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The swipe starts 10 pixels inside the right edge and moves 300 pixels left in ten steps
        // of 30. On a 1080-wide view, it goes from 1070 to 770.
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x - step * 30, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Half a second of looper time lets whatever the swipe posted run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Idles (the measure screen's GL frames run on the main looper) until it starts the named activity. */
    protected static ShadowActivity.IntentForResult waitForStart(Activity activity, String simpleName) {
        // Allows ten seconds of real time, with each pass running 100 ms of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Starts that do not match are taken and dropped, so an earlier start of another
            // activity never blocks the wait.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The leading dot stops a class whose name merely ends the same way from matching.
            if (started != null && started.intent.getComponent().getClassName().endsWith("." + simpleName)) {
                return started;
            }
        }
        throw new AssertionError(simpleName + " not started");
    }

    /**
     * Lets the loaders' background queries end inside the test: one still running after it would
     * look up the machines provider with this test's app and leave it for the next test.
     */
    @After
    public void drainLoaders() {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // As with any waitFor, this is capped at ten seconds, so a query that never ends fails the
        // test here.
        waitFor(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (loaders run on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; the loop goes on until the condition holds or the
                // timeout passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
