/*
 * Runs the shared lifecycle of a measuring screen that works with two measuring units, one movable
 * and one stationary, through a bound SensorService. On resume it binds to the service. Once the
 * binder arrives it registers listeners, connects the units and applies the laser state. Binder
 * callbacks in MainConnectionListener cache the connection state and the calibrated units.
 * Measurement-state changes are turned into numeric demo events for the service and into laser
 * on/off commands. On finish, a completed measurement is inserted or updated through subclass
 * hooks, and the outcome is returned as the activity result.
 */
package com.soltador.common.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.soltador.GlobalValues;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.fragment.sensorstatus.SensorStatusFragmentListener;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.common.measurement.IMeasurementManager;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.ISensorService;
import com.soltador.common.service.SensorService;
import com.soltador.common.service.SensorState;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseSensorActivity<GenericMachine extends Machine, GenericReport extends CommonReport<GenericMachine>>
        extends ToolbarActivity implements ServiceConnection, IMeasureStateListener, SensorStatusFragmentListener,
        DialogInterface.OnDismissListener {

    /**
     * Substring checked against the application package name in finish(). When it matches, the
     * report travels back in the result intent. Otherwise the report is written to shared
     * preferences as JSON.
     */
    private static final String MACHINE_TRAIN_SHAFT_ALIGNMENT_PACKAGE = "com.soltador.train";

    private static final String TAG = BaseSensorActivity.class.getSimpleName();
    /**
     * Intent extra keys written in finish() and read back by the static helpers
     * getReportFromBundle and getIsMeasurementDoneFromBundle, so both sides must use the same
     * constants.
     */
    private static final String REPORT_TAG = "report";
    private static final String REPORT_DONE = "report_done";
    /**
     * One key serves saved instance state, launch intent extras and the bundle stored in the
     * application object, so the direction survives all three paths.
     */
    private static final String BUNDLE_MEASUREMENT_DIRECTION = "BUNDLE_MEASUREMENT_DIRECTION";

    protected ShaftWarning mShaftWarning;

    private boolean mKeepConnection;
    /**
     * Binder proxy set in onServiceConnected. Until then it is null, and every method that calls
     * the service returns early or skips the call.
     */
    private ISensorService mSensorService;
    private MainConnectionListener mConnectionListener = new MainConnectionListener();
    /**
     * Last demo event sent to the service, starting at 3. It is also the cursor for the
     * STATE_VALUES_MEASUREMENT cycle and the trigger for the extra step in STATE_ALIGN_HORIZONTAL.
     */
    private int mDemoEvent = 3;
    /**
     * Set through setMeasurementDone and read only in finish(), where it decides whether the
     * database is touched.
     */
    private boolean mIsMeasurementDone;

    protected SensorState mSensorState;
    protected AbstractSensorStatusFragment mSensorStatusFragment;

    private boolean mDemoMode;
    private MeasuringUnit mMovable;
    private MeasuringUnit mStationary;
    /**
     * True between onResume and onPause. Service callbacks check it so they only drive lasers
     * while the screen is in the foreground.
     */
    private boolean mResumed;
    protected IMeasurementManager mMeasurementManager;
    private ReportDBHelperInterface<GenericReport> mReportDBHelper;
    /**
     * Desired laser state for the current measurement step, initially on. openSensorStatus may
     * override it temporarily, and onDismiss restores the off state afterwards.
     */
    private boolean mLaserControl = true;
    /**
     * When true, onNewMeasurementState swaps the mirrored demo events, for example 2 and 4, or 5
     * and 7.
     */
    protected boolean mReverseMeasurement = false;
    private String newPhoto;

    @Override
    public abstract void requestSelectHardware(View v);

    protected abstract void registerListeners();

    protected abstract void unregisterListeners();

    protected abstract void storeSavedState(Bundle bundle);

    protected abstract void insertNewReport(GenericReport report);

    protected abstract void updateOldReport(GenericReport report);

    protected abstract AbstractSensorStatusFragment instantiateSensorStatusFragment();

    public abstract void onDevicesConnected();

    public abstract void onSensorStatusOpened();

    public abstract void onSensorStatusClosed();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The sensor status fragment is looked up by tag first, because after recreation the
        // fragment manager restores the existing dialog; a fresh one is created only when none is
        // found.
        super.onCreate(savedInstanceState);
        mShaftWarning = new ShaftWarning(this);
        mSensorStatusFragment = (AbstractSensorStatusFragment) getSupportFragmentManager().
                findFragmentByTag(AbstractSensorStatusFragment.TAG);
        if (mSensorStatusFragment == null) {
            mSensorStatusFragment = instantiateSensorStatusFragment();
        }
        // Get Extras
        final Bundle measurementExtras = getIntent().getExtras();

        // Saved instance state takes priority over the launch intent. The extras are read only
        // when they contain the key, so a missing key leaves the default false.
        if (savedInstanceState != null) {
            mReverseMeasurement = savedInstanceState.getBoolean(BUNDLE_MEASUREMENT_DIRECTION);
        } else if (measurementExtras != null) {
            if (measurementExtras.containsKey(BUNDLE_MEASUREMENT_DIRECTION)) {
                mReverseMeasurement = measurementExtras.getBoolean(BUNDLE_MEASUREMENT_DIRECTION);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With the landscapeOnly resource set, each configuration change re-locks the screen to
        // sensor-driven landscape.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Uses the given fragment as sensor status fragment if none is set yet.
     */
    protected void loadSensorStatusFragment(final AbstractSensorStatusFragment fragment) {
        // Keeps an existing fragment, such as one restored or created in onCreate, so a later call
        // cannot replace a dialog that is already tracked.
        if (mSensorStatusFragment == null) {
            mSensorStatusFragment = fragment;
        }
    }

    /**
     * Connects to devices when on resume and controls the lasers of devices.
     */
    @Override
    public void onResume() {
        // Set before the units are contacted, so a service connection that completes during this
        // resume will also apply the laser state.
        mResumed = true;
        super.onResume();
        Log.d(TAG, "onResume()");
        // On the first resume the service is usually not bound yet, so these calls return early.
        // onServiceConnected repeats the connect once the binder is available.
        if (!mDemoMode) {
            connectToMeasuringUnits(mMovable, mStationary);
            controlMeasuringUnitLaser(mMovable, mStationary, mLaserControl);
        }
        // Binds on every resume. BIND_AUTO_CREATE starts the service if needed.
        bindToSensorService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding throws IllegalArgumentException when no binding is registered, for example
            // if binding never succeeded. That case is only logged so destruction completes.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Store measurement data for the future
     */
    @Override
    public void onPause() {
        // Cleared before storing results, so service callbacks arriving during pause no longer
        // switch lasers.
        mResumed = false;
        super.onPause();
        Log.v(TAG, "onPause()");
        // Saves the direction and subclass state into the application object, where it can be
        // recovered even if no instance state is delivered.
        storeMeasuredResults();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        Log.v(TAG, "onDismiss()");
        onSensorStatusClosed();
        // Counterpart of openSensorStatus: lasers forced on for the dialog are switched back off
        // when the current step wants them off. mLaserControl itself is never changed here.
        if (!isDemoMode() && !mLaserControl) {
            controlMeasuringUnitLaser(mMovable, mStationary, false);
        }
    }

    /**
     * Binder callback object handed to the service. Its methods update this activity's unit and
     * state fields and forward them to the measurement manager and the status fragment.
     */
    public class MainConnectionListener extends IConnectionListener.Stub {

        protected MainConnectionListener() {
            super();
        }

        @Override
        public void onConnectionStatus(final SensorState state) throws RemoteException {
            Log.v(TAG, "onConnectionStatus()");
            Log.d(TAG, "Connection status changed: " + state);
            // Cached so openSensorStatus can give a newly shown dialog the latest state without
            // waiting for the next callback.
            mSensorState = state;
            if (mSensorStatusFragment != null) {
                mSensorStatusFragment.setSensorState(state);
            }
        }

        @Override
        public void onNewDevice(final MeasuringUnit measuringUnit) throws RemoteException {
        }

        @Override
        public void onSelectedDevices(final MeasuringUnit stationaryUnit, final MeasuringUnit movableUnit)
                throws RemoteException {
        }

        @Override
        public void onCalibrationData(final DeviceType deviceType, final MeasuringUnit measuringUnit)
                throws RemoteException {
            Log.v(TAG, "onCalibrationData()");
            // Calibration data may be null. It is printed only when logging is enabled.
            final CalibrationData calibrationData = measuringUnit.getCalibrationData();
            if (Log.isEnabled() && calibrationData != null) {
                calibrationData.print();
            }

            // The device type decides which slot the unit fills. Any other type leaves both slots
            // unchanged.
            if (DeviceType.MOVABLE == deviceType) {
                setUnitM(measuringUnit);
            } else if (DeviceType.STATIONARY == deviceType) {
                setUnitS(measuringUnit);
            }
            // The instanceof test also rejects null, so the manager only ever receives real
            // calibration data.
            if (mMeasurementManager != null && calibrationData instanceof CalibrationData) {
                mMeasurementManager.setCalibrationData(deviceType, calibrationData);
            }

            // Only the stationary callback of a demo pair triggers this, so the current demo event
            // is replayed and onDevicesConnected runs once per demo pair instead of once per unit.
            if (deviceType == DeviceType.STATIONARY && measuringUnit instanceof Demo) {
                // Demo units get the current demo event once connected
                mSensorService.onDemoEvent(mDemoEvent);
                onDevicesConnected();
            }

            // Lasers can be switched only after both units are known, so the stored laser state is
            // applied as soon as the second unit arrives while the screen is resumed.
            if (mResumed && mMovable != null && mStationary != null) {
                controlMeasuringUnitLaser(mMovable, mStationary, mLaserControl);
            }
        }
    }

    @Override
    public void finish() {
        Log.v(TAG, "finish()");
        // The report is the one kept by the application, so all screens of the measurement share
        // the same object.
        final CommonReport activityReport = ((TksaApplication) getApplication()).getOngoingMeasurement();

        // if measurement is done and the db should be modified, return the result
        if (mIsMeasurementDone && activityReport != null && activityReport.shouldWeModifyDb()) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra(REPORT_DONE, mIsMeasurementDone);
            // A report without an as-found result is neither attached nor stored, so the result
            // intent then carries only the done flag.
            if (activityReport.getResultAsFound() != null) {
                if (getApplicationContext().getPackageName().contains(MACHINE_TRAIN_SHAFT_ALIGNMENT_PACKAGE)) {
                    resultIntent.putExtra(REPORT_TAG, activityReport);
                } else {
                    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());
                    final SharedPreferences.Editor editor = settings.edit();
                    // Store object in shared preferences
                    final Gson gson = new Gson();
                    final String json = gson.toJson(activityReport);
                    editor.putString("myobject", json);
                    // commit() writes synchronously, so the JSON is stored before the activity
                    // finishes and the caller reads the preferences.
                    editor.commit();
                }
            }
            // Insert mode gives the copied report its own photo file. If cloning throws anything,
            // the error is printed and the original photo reference stays, but the report is still
            // inserted.
            if (activityReport.shouldWeUseInsert()) {

                try {
                    newPhoto = ImageHelper.cloneImageFile(this, activityReport.getMachine().getPhotoData());
                    activityReport.getMachine().setPhotoData(newPhoto);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                insertNewReport((GenericReport) activityReport);
            } else {

                // An id of -1 means the report has no stored row, so nothing is updated. RESULT_OK
                // is still set below.
                if (activityReport.getId() != -1) {

                    Log.d(TAG, "INSIDE ELSE1 " + activityReport.getNotes());
                    // Before the update, notes, company, operator and name are overwritten with
                    // the values held in GlobalValues, replacing whatever the report carried.
                    activityReport.setNotes(GlobalValues.report_notes);
                    activityReport.getCompany().setCompany(GlobalValues.companyName);
                    activityReport.getCompany().setOperator(GlobalValues.operatorName);
                    activityReport.setName(GlobalValues.report_name);
                    updateOldReport((GenericReport) activityReport);
                }
            }
            setResult(RESULT_OK, resultIntent);
        } else {
            Log.d(TAG, "Not modifying db");
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public ShaftWarning getShaftWarning() {
        return mShaftWarning;
    }

    public void setKeepConnection() {
        mKeepConnection = true;
    }

    public void forceLasersOn() {
        // Switches both lasers on without changing mLaserControl, so the next state change or
        // dismiss can switch them off again.
        controlMeasuringUnitLaser(mMovable, mStationary, true);
    }

    protected void connectToMeasuringUnits(final MeasuringUnit mMovable, final MeasuringUnit mStationary) {
        // Does nothing until the service is bound and both units are known. Callers such as
        // onResume and onServiceConnected may therefore call it at any time.
        if (getSensorService() == null || mMovable == null || mStationary == null) {
            return;
        }

        Log.d(TAG, "Connecting to devices " + mMovable.getSerialNo() + " and " + mStationary.getSerialNo());
        try {
            getSensorService().connect(mMovable, mStationary);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void disconnectFromMeasuringUnits() {
        Log.v(TAG, "disconnectFromMeasuringUnits()");
        if (null == getSensorService()) {
            return;
        }
        try {
            // Drops both unit connections through the service. It is called from
            // setMeasurementDone, and does nothing when the service is not bound.
            getSensorService().disconnect();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Controls the lasers of the devices.
     */
    protected void controlMeasuringUnitLaser(final MeasuringUnit mMovable, final MeasuringUnit mStationary,
                                             final boolean laserStatus) {

        // Same guard as connectToMeasuringUnits: no binder or a missing unit means no laser
        // command.
        if (getSensorService() == null || mMovable == null || mStationary == null) {
            return;
        }

        Log.d(TAG, "Controlling laser of devices " + mMovable.getSerialNo() + " and " + mStationary.getSerialNo());
        try {
            getSensorService().controlLaser(mMovable, laserStatus);
            getSensorService().controlLaser(mStationary, laserStatus);
            // The shaft warning flags are updated only after both remote calls succeed. If the
            // first call throws RemoteException, neither unit's flag changes.
            getShaftWarning().setLaserControlStationary(laserStatus);
            getShaftWarning().setLaserControlMovable(laserStatus);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    private void bindToSensorService() {
        Log.v(TAG, "bindToSensorService()");
        final Intent intent = new Intent(this, SensorService.class);
        try {
            // A SecurityException from binding is printed instead of crashing the resume. The
            // activity then simply never receives onServiceConnected.
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (final SecurityException e) {
            e.printStackTrace();
        }
    }

    public void openSensorStatus() {
        Log.v(TAG, "openSensorStatus()");
        // Show SensorStatus
        final FragmentManager fm = getSupportFragmentManager();
        // The cached state is pushed even when the dialog is already visible, so an open dialog is
        // refreshed as well.
        mSensorStatusFragment.setSensorState(mSensorState);
        // Show only if not already visible
        if (!mSensorStatusFragment.isVisible()) {
            try {
                // Showing after the instance state has been saved throws IllegalStateException.
                // That case is logged, so the dialog is skipped along with the open hook and the
                // laser override.
                mSensorStatusFragment.show(fm, AbstractSensorStatusFragment.TAG);
                onSensorStatusOpened();
                // Turn lasers on while the sensor status is shown
                if (!isDemoMode() && !mLaserControl) {
                    controlMeasuringUnitLaser(mMovable, mStationary, true);
                }
            } catch (final IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onNewMeasurementState(final IMeasureState state) {
        Log.v(TAG, "onNewMeasurementState " + state.toString());
        // Starts from the current laser state, so states not handled below keep the lasers as they
        // are.
        boolean laserOnForState = mLaserControl;

        // Each measurement state maps to a demo event sent to the sensor service
        int stateID = -1;
        final int id = state.getId();

        switch (id) {
            case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
                // Direction mirrors the first and third positions. Forward sends 2 here and 4 at
                // position three; reverse sends 4 here and 2 there. Position two is always 3.
                stateID = mReverseMeasurement ? 4 : 2;
                laserOnForState = true;
                break;
            case BaseStateMachine.STATE_MEASURE_2_FOUND_ID:
                stateID = 3;
                break;
            case BaseStateMachine.STATE_MEASURE_3_FOUND_ID:
                stateID = mReverseMeasurement ? 2 : 4;
                break;
            case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
            case BaseStateMachine.STATE_VERTICAL_1_CORRECTED_ID:
                // Corrected measurements and vertical corrections share events 5 to 7, mirrored
                // the same way: forward 5 then 7, reverse 7 then 5.
                stateID = mReverseMeasurement ? 7 : 5;
                laserOnForState = true;
                break;
            case BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID:
            case BaseStateMachine.STATE_VERTICAL_2_CORRECTED_ID:
                stateID = 6;
                break;
            case BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID:
            case BaseStateMachine.STATE_VERTICAL_3_CORRECTED_ID:
                stateID = mReverseMeasurement ? 5 : 7;
                break;
            case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
            case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:
            case BaseStateMachine.STATE_ALIGN_SHIM:
            case BaseStateMachine.STATE_REMEASURE:
                // Result, shim and remeasure screens switch the lasers off and send no demo event.
                laserOnForState = false;
                break;
            case BaseStateMachine.STATE_ALIGN_HORIZONTAL: {
                // A no-argument Handler posts to the looper of the calling thread, so this method
                // must run on a looper thread such as the main thread. The runnables below run
                // later and read mSensorService at that time.
                final Handler handler = new Handler();
                int delay = 2000;
                // Event 8 is left by the vertical alignment step when no corrected result exists.
                // In that case an extra event, 14 or 39 by direction, is sent after 2 s, and the
                // main event is pushed back from 2 s to 6 s.
                if (mDemoEvent == 8) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDemoEvent = mReverseMeasurement ? 14 : 39;
                            ISensorService service = mSensorService;
                            if (service != null) {
                                try {
                                    service.onDemoEvent(mDemoEvent);
                                } catch (final RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 2000);
                    delay = 6000;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int eventID = 0;
                        // After 2 or 6 s: 12 when the ongoing report already has an as-corrected
                        // result, otherwise 11 in reverse or 15 forward.
                        if (((TksaApplication) getApplication()).getOngoingMeasurement().getResultAsCorrected() != null) {
                            eventID = 12;
                        } else {
                            eventID = mReverseMeasurement ? 11 : 15;
                        }
                        mDemoEvent = eventID;
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, delay);
                laserOnForState = true;
                break;
            }
            case BaseStateMachine.STATE_ALIGN_VERTICAL: {
                final Handler handler = new Handler();
                // Two timed steps: event 13 after 3 s, then 9 or 8 after 9 s. Sending 8 arms the
                // extra step in the horizontal branch above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDemoEvent = 13;
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 3000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int eventID = 0;
                        if (((TksaApplication) getApplication()).getOngoingMeasurement().getResultAsCorrected() != null) {
                            eventID = 9;
                        } else {
                            eventID = 8;
                        }
                        mDemoEvent = eventID;
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 9000);
                laserOnForState = true;
                break;
            }
            case BaseStateMachine.STATE_MEASURE_FLL_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_FLL_CORRECTED_ID:
                // For these states the state id itself is used as the demo event.
                stateID = id;
                laserOnForState = true;
                break;
            case BaseStateMachine.STATE_MEASURE_FLT_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_BRL_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_BRT_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_FRL_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_FRT_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_BLL_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_BLT_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_FLT_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_BRL_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_BRT_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_FRL_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_FRT_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_BLL_CORRECTED_ID:
            case BaseStateMachine.STATE_MEASURE_BLT_CORRECTED_ID:
                stateID = id;
                break;
            case BaseStateMachine.STATE_ALIGN_AXIS_A:
                // After 3 s, axis A sends 12 once a corrected result exists, otherwise 36. Axis B
                // below works the same way with 37.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int eventID = 0;
                        if (((TksaApplication) getApplication()).getOngoingMeasurement().getResultAsCorrected() != null) {
                            eventID = 12;
                        } else {
                            eventID = 36;
                        }
                        mDemoEvent = eventID;
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 3000);
                laserOnForState = true;
                break;
            case BaseStateMachine.STATE_ALIGN_AXIS_B:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int eventID = 0;
                        if (((TksaApplication) getApplication()).getOngoingMeasurement().getResultAsCorrected() != null) {
                            eventID = 12;
                        } else {
                            eventID = 37;
                        }
                        mDemoEvent = eventID;
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 3000);
                laserOnForState = true;
                break;
            case BaseStateMachine.STATE_ALIGN_SHIM_VERTICAL:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Event 40 is set only when no corrected result exists. Otherwise the
                        // current mDemoEvent is sent again unchanged, still after the 1 s delay.
                        if (((TksaApplication) getApplication()).getOngoingMeasurement().getResultAsCorrected() == null) {
                            mDemoEvent = 40;
                        }
                        ISensorService service = mSensorService;
                        if (service != null) {
                            try {
                                service.onDemoEvent(mDemoEvent);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 1000);
                laserOnForState = false;
                break;
            case BaseStateMachine.STATE_MEASURE_4_FOUND_ID:
                stateID = 41;
                break;
            case BaseStateMachine.STATE_VALUES_MEASUREMENT_ID:
                // Cycles through 2, 3, 4, 41 and back to 2, based on the last event. For example,
                // mDemoEvent 41 makes stateID 2. Any other value leaves stateID at -1, so nothing
                // is sent.
                switch (mDemoEvent) {
                    case 2:
                        stateID = 3;
                        break;
                    case 3:
                        stateID = 4;
                        break;
                    case 4:
                        stateID = 41;
                        break;
                    case 41:
                        stateID = 2;
                        break;
                    default:
                        break;
                }
                laserOnForState = true;
                break;
            default:
                break;
        }

        // Demo events are sent whenever the service is bound, whatever mDemoMode says. Only the
        // laser update below checks demo mode.
        if (stateID > -1) {
            mDemoEvent = stateID;
            ISensorService service = mSensorService;
            if (service != null) {
                try {
                    service.onDemoEvent(stateID);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // The laser command goes out only on a real change outside demo mode. Both units receive
        // the same state, so the order of the unit arguments makes no difference.
        if (laserOnForState != mLaserControl && !mDemoMode) {
            mLaserControl = laserOnForState;
            controlMeasuringUnitLaser(mStationary, mMovable, laserOnForState);
        }
    }

    public ISensorService getSensorService() {
        return mSensorService;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        Log.v(TAG, "onServiceConnected()");
        // Only a binder from SensorService is accepted; connections to other components are
        // ignored.
        if (SensorService.class.getName().equals(name.getClassName())) {
            mSensorService = ISensorService.Stub.asInterface(service);
            // Listeners are registered before connecting, so connection and calibration callbacks
            // from this connect are not missed.
            registerListeners();
            connectToMeasuringUnits(mMovable, mStationary);
            // Lasers are applied only in the foreground. If the binder arrives while paused, the
            // next onResume applies them.
            if (mResumed) {
                Log.v(TAG, "Controlling laser in resumed state.");
                controlMeasuringUnitLaser(mMovable, mStationary, mLaserControl);
            }
            Log.d(TAG, "Connected to SensorService");
            if (mSensorStatusFragment != null) {
                mSensorStatusFragment.onSensorServiceConnected(true);
            }
        }
    }

    public boolean isLaserControl() {
        return mLaserControl;
    }

    public void setLaserControl(final boolean laserOnForState) {
        Log.v(TAG, "setLaserControl() " + laserOnForState);
        mLaserControl = laserOnForState;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.v(TAG, "onServiceDisconnected()");
        // Only the fragment is told the service is gone. mSensorService keeps its previous value.
        if (mSensorStatusFragment != null) {
            mSensorStatusFragment.onSensorServiceConnected(false);
        }
    }

    private void storeMeasuredResults() {
        // Holds the same direction key as onSaveInstanceState, plus whatever the subclass adds
        // through storeSavedState.
        final Bundle storedBundle = new Bundle();
        storedBundle.putBoolean(BUNDLE_MEASUREMENT_DIRECTION, mReverseMeasurement);
        storeSavedState(storedBundle);
        ((TksaApplication) getApplication()).setStoredBundle(storedBundle);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The direction is written before storeSavedState, so a subclass writing the same key
        // would overwrite it.
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_MEASUREMENT_DIRECTION, mReverseMeasurement);
        storeSavedState(outState);
    }

    protected MainConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    public boolean isDemoMode() {
        return mDemoMode;
    }

    public void setDemoMode(final boolean demoMode) {
        mDemoMode = demoMode;
    }

    protected void setMeasurementDone(final boolean isMeasurementDone) {
        // Any call, even with false, also disconnects both units through the service.
        mIsMeasurementDone = isMeasurementDone;
        disconnectFromMeasuringUnits();
    }

    /**
     * Retrieves the activity report from the intent's extras.
     *
     * @param data Intent data containing extras
     * @return Activity report
     */
    @SuppressWarnings("rawtypes")
    public static CommonReport getReportFromBundle(final Intent data) {
        // The report is only present when finish() attached it in the matching-package branch.
        // Otherwise getParcelableExtra returns null.
        final CommonReport activityReport = data.getParcelableExtra(REPORT_TAG);
        return activityReport;
    }

    /**
     * Retrieves whether measurement was done or not from the intents result extras.
     *
     * @param data Intent data containing result extras
     * @return {@code true} if measurement was done, {@code false} otherwise.
     */
    public static boolean getIsMeasurementDoneFromBundle(final Intent data) {
        // Defaults to false when the extra is absent, for example after a cancelled result.
        final boolean isMeasurementDone = data.getBooleanExtra(REPORT_DONE, false);
        return isMeasurementDone;
    }

    // State

    @Override
    public SensorState getSensorState() {
        return mSensorState;
    }

    // Units

    @Override
    public MeasuringUnit getUnitS() {
        Log.v(TAG, "getUnitS()");
        return mStationary;
    }

    @Override
    public MeasuringUnit getUnitM() {
        Log.v(TAG, "getUnitM()");
        return mMovable;
    }

    protected void setUnitS(final MeasuringUnit mStationary) {
        // Plain setters with no side effects. Connecting and laser control happen separately, in
        // the calibration callback and the lifecycle methods.
        this.mStationary = mStationary;
    }

    protected void setUnitM(final MeasuringUnit mMovable) {
        this.mMovable = mMovable;
    }

    public void setReportDBHelper(final ReportDBHelperInterface reportDBHelper) {
        mReportDBHelper = reportDBHelper;
    }

    public ReportDBHelperInterface<GenericReport> getReportDBHelper() {
        return mReportDBHelper;
    }

    public int getDemoEvent() {
        return mDemoEvent;
    }

    public void setDemoEvent(final int demoEvent) {
        // Overwrites the cursor used by onNewMeasurementState. The new value takes effect at the
        // next state change or demo replay.
        this.mDemoEvent = demoEvent;
    }

    public void setReverseMeasurement(final boolean reverseMeasurement) {
        mReverseMeasurement = reverseMeasurement;
    }
}
