/*
 * Robolectric tests open the settings screen through the SettingsScreens helpers, change one card
 * at a time, then check the value stored in the application's preferences and, in most tests, open
 * the screen anew to see it shown again. The preferences shared through prefs() are what carry a
 * value from one screen instance to the next. Pop-ups such as the unit list, the confirmation and
 * the snackbar are reached through ShadowDialog.getLatestDialog(), so each check reads the dialog
 * the tap before it raised. Work posted to the main looper is run with idle() or idleFor() before
 * the results are read.
 */
package com.soltador.spacershaft;

import static com.soltador.spacershaft.SettingsScreens.idle;
import static com.soltador.spacershaft.SettingsScreens.prefs;
import static com.soltador.spacershaft.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.objects.Company;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.utilities.ValueFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * Settings, opened from the home tile; each card's change is stored under its preference
 * key and shown again when the screen opens anew.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    // ValueFormatter is a process-wide singleton listening to the preferences of the application it
    // was made with, while each test has a new application (on a phone, one process has one): the
    // unit these tests choose must neither come from nor stay for another test
    @Before
    @After
    public void freshValueFormatter() {
        // Running before as well as after also drops a formatter left by any earlier test class
        // that did not tear it down.
        ValueFormatter.teardown();
    }

    @Test
    public void companyAndOperatorAreStoredAndShownAgain() throws Exception {
        Activity settings = SettingsScreens.settings();
        EditText company = settings.findViewById(R.id.company_name);
        // The leading and trailing spaces are typed on purpose: the stored value checked below is
        // the trimmed "Acme Pumps".
        company.setText("  Acme Pumps ");
        // The value is stored on the Done editor action, so each field gets one before the
        // preferences are read.
        company.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText operator = settings.findViewById(R.id.operator_name);
        operator.setText("Jo");
        operator.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Acme Pumps", prefs().getString("company", null));
        assertEquals("Jo", prefs().getString("operator", null));
        // A second settings() call builds a fresh screen, so the texts it shows come from the
        // stored preferences.
        Activity again = SettingsScreens.settings();
        assertEquals("Acme Pumps", ((EditText) again.findViewById(R.id.company_name)).getText().toString());
        assertEquals("Jo", ((EditText) again.findViewById(R.id.operator_name)).getText().toString());
    }

    @Test
    public void logoIsAddedThenRemovedWithUndoThenDeleted() throws Exception {
        // Both permissions are granted up front so the tap is not held back by a permission
        // request and the next activity started for a result is the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = SettingsScreens.settings();
        tap(settings, R.id.select_photo_button);
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // The camera hands back a thumbnail
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The result is delivered with the chooser's own intent so that it matches the pending
        // request.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, photo);
        idle();
        String logo = prefs().getString("company_logo_file", null);
        // The preference holds a file name relative to the app's files directory.
        File file = new File(settings.getFilesDir(), logo);
        assertTrue(file.exists());

        // Delete clears the preference at once, while the file itself stays until the snackbar
        // goes, which lets undo restore the same name.
        tap(settings, R.id.delete_button);
        assertNull(prefs().getString("company_logo_file", null));
        Dialog snackbar = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.ImageRemovedKey), ((TextView) snackbar.findViewById(R.id.text)).getText().toString());
        // The flat button of the snackbar dialog is its undo action.
        snackbar.findViewById(R.id.buttonflat).performClick();
        idle();
        assertEquals(logo, prefs().getString("company_logo_file", null));

        // Without undo the file goes when the snackbar hides
        tap(settings, R.id.delete_button);
        // Ten seconds of looper time let the snackbar time out; its dismissal without undo is what
        // removes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(prefs().getString("company_logo_file", null));
        assertFalse(file.exists());
    }

    @Test
    public void angularErrorLiveValuesAndMeasurementOptionsAreStored() throws Exception {
        Activity settings = SettingsScreens.settings();
        // Each of these options starts off, so a single tap turns each one on.
        tap(settings, R.id.gap_row);
        tap(settings, R.id.sensor_values_row);
        tap(settings, R.id.automatic_measure_row);

        assertTrue(prefs().getBoolean("angular_error_gap", false));
        assertTrue(prefs().getBoolean("live_sensors", false));
        assertTrue(prefs().getBoolean("auto_measure", false));
        // Automatic measuring and fixed positions exclude each other
        assertFalse(((Switch) settings.findViewById(R.id.fixed_position_switch)).isEnabled());
        // Turning automatic measuring off again enables the fixed positions row before it is
        // tapped.
        tap(settings, R.id.automatic_measure_row);
        tap(settings, R.id.fixed_position_row);
        // The default passed here is true, so the check passes only if false was actually stored.
        assertFalse(prefs().getBoolean("auto_measure", true));
        assertTrue(prefs().getBoolean("fixed_positions", false));

        Activity again = SettingsScreens.settings();
        assertTrue(((CheckBox) again.findViewById(R.id.gap_check)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sensor_values_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.fixed_position_switch)).isChecked());
    }

    @Test
    public void extendedFilterAndItsLengthAreStored() throws Exception {
        Activity settings = SettingsScreens.settings();
        tap(settings, R.id.enable_filter_row);
        SeekBar seekBar = settings.findViewById(R.id.filter_length_seekbar);
        // The test expects progress 3 to be stored as a filter length of 5 and shown as "5s".
        seekBar.setProgress(3);
        // setProgress does not fire onStopTrackingTouch, so the test calls the listener itself, as
        // lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();

        assertTrue(prefs().getBoolean("extended_filter", false));
        assertEquals(5, prefs().getInt("filter_length", 0));
        Activity again = SettingsScreens.settings();
        assertEquals("5s", ((TextView) again.findViewById(R.id.filter_length_value)).getText().toString());
    }

    @Test
    public void unitsMetricThenImperialMils() throws Exception {
        Activity settings = SettingsScreens.settings();
        // Row 1 is checked as the metric choice; the unit is stored as the ordinal of
        // ValueFormatter.DisplayUnit.
        chooseUnit(settings, 1);
        assertEquals(ValueFormatter.DisplayUnit.METRIC.ordinal(), prefs().getInt(ValueFormatter.KEY_UNIT, -1));
        assertEquals(settings.getString(R.string.SettingsMetricKey), text(settings, R.id.unit_text));
        // The thou row stays hidden while the unit is metric.
        assertFalse(settings.findViewById(R.id.thou_row).isShown());

        // Row 2 brings up the mils row, and tapping it stores IMPERIAL_MILS.
        chooseUnit(settings, 2);
        assertTrue(settings.findViewById(R.id.mils_row).isShown());
        tap(settings, R.id.mils_row);
        idle();
        assertEquals(ValueFormatter.DisplayUnit.IMPERIAL_MILS.ordinal(), prefs().getInt(ValueFormatter.KEY_UNIT, -1));
        Activity again = SettingsScreens.settings();
        assertTrue(((CheckBox) again.findViewById(R.id.mils_check)).isChecked());
    }

    @Test
    public void unitChangeDuringAMeasurementIsConfirmedFirst() throws Exception {
        ((SpacerApplication) RuntimeEnvironment.getApplication())
                .setMeasurement(new SpacerReport(new Company(), new SpacerMachine()));
        Activity settings = SettingsScreens.settings();
        tap(settings, R.id.unit_row);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling raises no further dialog, so the latest one is still the confirmation.
        assertTrue(ShadowDialog.getLatestDialog() == confirm);

        tap(settings, R.id.unit_row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        ListView units = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, units.getAdapter().getCount());
        assertEquals(-1, prefs().getInt(ValueFormatter.KEY_UNIT, -1));
    }

    @Test
    public void measuringHardwareDemoClearsTheStoredUnits() throws Exception {
        // commit() writes synchronously, so the stored units are there before the screen reads
        // them; the label joins model, stationary and movable unit, giving "TKSA 51 S1, M2".
        prefs().edit().putString("device_model", "TKSA 51").putString("device_stationary", "S1")
                .putString("device_movable", "M2").commit();
        Activity settings = SettingsScreens.settings();
        assertEquals("TKSA 51 S1, M2", text(settings, R.id.serial_number_text));

        tap(settings, R.id.select_hardware_row);
        ShadowActivity.IntentForResult select = shadowOf(settings).getNextStartedActivityForResult();
        // Request code 2 is the one this test expects for the hardware selection.
        assertEquals(2, select.requestCode);
        Activity selectDevice = SettingsScreens.open(select.intent);
        tap(selectDevice, R.id.demo_mode_button);
        assertTrue(selectDevice.isFinishing());
        // The device selection's result is handed back to the settings screen by hand, since it is
        // a separate activity instance.
        shadowOf(settings).receiveResult(select.intent, shadowOf(selectDevice).getResultCode(),
                shadowOf(selectDevice).getResultIntent());
        idle();

        // Choosing Demo removes the stored model, and the label falls back to the text for no
        // selected hardware.
        assertNull(prefs().getString("device_model", null));
        assertEquals(settings.getString(R.string.SettingsSelectedHardwareNoneKey), text(settings, R.id.serial_number_text));
    }

    @Test
    public void androidSettingsCardOpensTheAppDetails() throws Exception {
        Activity settings = SettingsScreens.settings();
        // The Android settings card is a child fragment of the fragment tagged "SettingsFragment",
        // found by its own tag.
        Fragment cards = ((AppCompatActivity) settings).getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        cards.getChildFragmentManager().findFragmentByTag("AndroidSettingsCard").getView().performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Opening the app details page needs this action together with a "package:" URI of the
        // app's package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + settings.getPackageName(), intent.getDataString());
    }

    /**
     * Opens the unit dialog and clicks the given row; getView builds a row view to pass as the
     * clicked view, and the row index serves as both position and id.
     */
    private static void chooseUnit(Activity settings, int row) {
        tap(settings, R.id.unit_row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
