/*
 * Runs a BLE scan while the screen is in front and passes each found unit to SelectDeviceFragment.
 * onResume starts scanning through onScanRequest. On Android 12 and up that method first requests
 * the Bluetooth scan and connect permissions, on older versions fine location, and
 * onRequestPermissionsResult retries once all are granted. onPause stops the scan. Each of the
 * three endings (demo, a unit pair or cancel) stops the scan, sets the result and finishes. Real
 * units go to MeasuringUnitManager, not into the result.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.soltador.common.fragment.SelectDeviceFragment;
import com.soltador.common.helper.BleScanner;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.Log;

/**
 * Lets the user choose the measuring units: scans for supported units over BLE and lists them in
 * {@link SelectDeviceFragment}, or takes the app's Demo units. The result is RESULT_OK with the
 * demo flag ({@link #getDemoMode(Bundle)}); a chosen pair of real units is handed on through
 * {@link MeasuringUnitManager}.
 */
public class SelectDeviceActivity extends PermissionsHandlingActivity
        implements SelectDeviceFragment.OnSelectUnitListener, BleScanner.BleScannerCallback {

    private static final String TAG = "SelectDeviceActivity";

    /**
     * Input extras; EXTRA_DEMO_MODE further down is the only key put in the result.
     */
    private static final String EXTRA_SHOW_DEMO_BUTTON = "show_demo_button";
    private static final String EXTRA_USE_PREFERRED_UNITS = "use_preferred_units";
    private static final String EXTRA_SELECTED_STATIONARY = "selected_stationary";
    private static final String EXTRA_SELECTED_MOVABLE = "selected_movable";
    private static final String EXTRA_SATELLITE_MODE = "satellite_mode";
    private static final String EXTRA_DEMO_MODE = "demo_mode";

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private SelectDeviceFragment mFragment;
    private BleScanner mScanner;
    /**
     * True from a started scan until stopScan or onError, so stopScan calls the scanner only while
     * a scan runs.
     */
    private boolean mScanning;
    /**
     * Once permissions have been asked for, onResume stops asking while they are still missing, so
     * a denial is not followed by a new prompt each time the permission dialog closes and the
     * activity resumes.
     */
    private boolean mPermissionsRequested;

    /**
     * Starts the device selection for a result. The view is the one the selection was started
     * from; a plain transition is used.
     */
    public static void startActivityForResult(Activity activity, View view, boolean showDemoButton,
                                              boolean usePreferredUnits, MeasuringUnit selectedStationary,
                                              MeasuringUnit selectedMovable, boolean satelliteMode, int requestCode) {
        final Intent intent = new Intent(activity, SelectDeviceActivity.class);
        intent.putExtra(EXTRA_SHOW_DEMO_BUTTON, showDemoButton);
        intent.putExtra(EXTRA_USE_PREFERRED_UNITS, usePreferredUnits);
        // Either unit may be null; each is stored as a Parcelable extra.
        intent.putExtra(EXTRA_SELECTED_STATIONARY, selectedStationary);
        intent.putExtra(EXTRA_SELECTED_MOVABLE, selectedMovable);
        intent.putExtra(EXTRA_SATELLITE_MODE, satelliteMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the user chose the Demo units.
     */
    public static boolean getDemoMode(Bundle extras) {
        // Null extras, as in a cancelled result with no data, give false.
        return extras != null && extras.getBoolean(EXTRA_DEMO_MODE, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScanner = new BleScanner(this);
        // Registered here and unregistered in onDestroy, so scan callbacks reach this instance
        // only while it exists.
        mScanner.registerCallback(this);

        mFragment = (SelectDeviceFragment) getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.TAG);
        if (mFragment == null) {
            final Bundle extras = getIntent().getExtras();
            // Sets the class loader so getParcelable can unmarshal the MeasuringUnit values.
            extras.setClassLoader(MeasuringUnit.class.getClassLoader());
            // The demo button is shown when the extra is missing.
            mFragment = SelectDeviceFragment.newInstance(extras.getBoolean(EXTRA_SHOW_DEMO_BUTTON, true),
                    extras.getBoolean(EXTRA_USE_PREFERRED_UNITS, false),
                    (MeasuringUnit) extras.getParcelable(EXTRA_SELECTED_STATIONARY),
                    (MeasuringUnit) extras.getParcelable(EXTRA_SELECTED_MOVABLE));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mFragment, SelectDeviceFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionsRequested && !hasPermissions(getScanPermissions())) {
            // The fragment is told no scan is running while permissions are still denied.
            mFragment.setIsScanning(false);
            return;
        }
        onScanRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        mScanner.unregisterCallback(this);
        super.onDestroy();
    }

    private String[] getScanPermissions() {
        // Android 12 (S) moved BLE scanning to its own runtime permissions; before that, scanning
        // needs fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT };
        }
        return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
    }

    @Override
    public void onScanRequest() {
        final String[] permissions = getScanPermissions();
        if (!hasPermissions(permissions)) {
            mPermissionsRequested = true;
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            // The scan starts later, from onRequestPermissionsResult, or from onResume once the
            // permissions are granted.
            mFragment.setIsScanning(false);
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // No Bluetooth on this device: only the Demo units can be chosen.
            mFragment.setIsScanning(false);
            return;
        }
        mScanner.startScan(adapter);
        // Set after startScan so that onPause's stopScan stops this scan.
        mScanning = true;
        mFragment.setIsScanning(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array (request interrupted) or any denied permission leaves scanning off.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            onScanRequest();
        }
    }

    private void stopScan() {
        if (mScanning) {
            // The adapter is looked up again; mScanning is true only after startScan ran with a
            // non-null adapter.
            mScanner.stopScan(BluetoothAdapter.getDefaultAdapter());
            mScanning = false;
        }
    }

    @Override
    public void onDemoModeSelected() {
        Log.v(TAG, "onDemoModeSelected()");
        stopScan();
        final Intent data = new Intent();
        data.putExtra(EXTRA_DEMO_MODE, true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onUnitSelected(MeasuringUnit movable, MeasuringUnit stationary) {
        // movable and stationary must be non-null; getSerialNo is called on both.
        Log.v(TAG, "onUnitSelected() " + movable.getSerialNo() + " / " + stationary.getSerialNo());
        // Selected units stay connected when the scan stops; the others are disconnected.
        if (movable instanceof BleMeasuringUnit) {
            ((BleMeasuringUnit) movable).setUnitSeleced(true);
        }
        if (stationary instanceof BleMeasuringUnit) {
            ((BleMeasuringUnit) stationary).setUnitSeleced(true);
        }
        // Real units go through MeasuringUnitManager's static setters; the result only says the
        // demo was not chosen.
        MeasuringUnitManager.setMovable(movable);
        MeasuringUnitManager.setStationary(stationary);
        // Runs after the units are marked selected, so stopping the scan does not disconnect them.
        stopScan();
        final Intent data = new Intent();
        data.putExtra(EXTRA_DEMO_MODE, false);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancel() {
        stopScan();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNewMeasuringUnit(BleMeasuringUnit unit) {
        // Called by the scanner for each unit it reports; the fragment adds it to the list.
        mFragment.addDevice(unit);
    }

    @Override
    public void onError() {
        // After a scan error, marks the scan stopped so stopScan does not stop it again; a later
        // onScanRequest starts over.
        mScanning = false;
        mFragment.setIsScanning(false);
    }
}
