/*
 * Drives the measuring screen for a spacer machine. On creation it sets up the ongoing report and
 * machine, loads a GL scene and wires the measurement manager's state machine, rotation helpers
 * and distance helpers to the GL view, the control fragment, the sensor status fragment and the
 * shaft warning. Values arrive through onValue and onLiveValue, are formatted as angle or gap
 * text, and are drawn into two result bitmaps that the GL view shows. State changes arrive through
 * onNewMeasurementState, which stores results into the report, sends analytics and, in demo mode,
 * plays back damped synthetic values. Device selection and machine info run as child activities
 * whose results return through onActivityResult, while storeSavedState and
 * setMeasurementsFromBundle save and rebuild the measurement when the activity is recreated.
 */
package com.soltador.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.GlobalValues;
import com.soltador.calculation.ShaftCalculation;
import com.soltador.calculation.SpacerCalculation;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.activity.ShowInfoActivity;
import com.soltador.common.analytics.MeasurementApi;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.helper.FixedPositionsHelper;
import com.soltador.common.helper.MeasureActivityHelper;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ISpacerAlignmentCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.NotMeasuringState;
import com.soltador.common.measurement.state.RemeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.drawable.HorizontalSpacerResult;
import com.soltador.drawable.VerticalSpacerResult;
import com.soltador.spacershaft.MachineInfoActivity;
import com.soltador.spacershaft.R;
import com.soltador.spacershaft.fragment.SensorStatusFragment;
import com.soltador.spacershaft.gl.MyGLSurfaceView;
import com.soltador.spacershaft.helper.FirebaseAnalyticsHelper;
import com.soltador.spacershaft.measurement.SpacerMeasurementManager;
import com.soltador.spacershaft.measurement.fragment.MeasurementControlFragment;
import com.soltador.spacershaft.objects.GlobalVariables;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.objects.TargetValuesModels;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.util.concurrent.Callable;

/**
 * Typed on SpacerMachine and SpacerReport; mMeasurementManager, mSensorStatusFragment,
 * mShaftWarning and the unit getters come from BaseSensorActivity. The registrations that deliver
 * its listener callbacks are all made in initializeListeners.
 */
public class MeasureActivity extends BaseSensorActivity<SpacerMachine, SpacerReport> implements ISpacerAlignmentCalculationsListener, ServiceConnection,
        MeasurementControlFragment.IFragmentListener, LaserMeasurementManager.ChangeListener {

    private static final String TAG = "MeasureActivity";

    /**
     * storeSavedState writes the units and the demo flag under these keys, but
     * setMeasurementsFromBundle reads back only the demo flag and takes the units from
     * MeasuringUnitManager instead.
     */
    private static final String BUNDLE_KEY_MOVABLE = "movable";
    private static final String BUNDLE_KEY_STATIONARY = "stationary";
    private static final String BUNDLE_KEY_IS_IN_DEMO = "is_in_demo";

    /**
     * The measure-state count also bounds the indexed keys below. Point i is stored under the key
     * with i appended, so the first point uses MovablePos0, StationaryPos0 and Roll0.
     */
    private static final String BUNDLE_UI_STATE = "state";
    private static final String BUNDLE_STATE_MEASURE_STATE = "MeasureState";
    private static final String BUNDLE_STATE_SHAFT_CALC_STATE = "ShaftCalculationState";

    private static final String BUNDLE_STATE_ROLL = "Roll";
    private static final String BUNDLE_STATE_MOVABLE_POS = "MovablePos";
    private static final String BUNDLE_STATE_STATIONARY_POS = "StationaryPos";
    /**
     * Holds the GL view's X, Y and Z rotations as a float array. The arrow state is restored only
     * when this transform is present.
     */
    private static final String BUNDLE_STATE_SCENE_TRANSFORM = "SceneTransform";
    private static final String BUNDLE_LAST_ARROW_STATE = "Arrow_last_state";


    private static final String REPORT_TAG = "report";
    private static final String REPORT_DONE = "report_done";

    private static final String BUNDLE_STATE_LAST_DEMO_EVENT = "LastDemoEvent";

    /**
     * Holds the control fragment's new-measurement flag so that a restored activity can hand it
     * back through setNewMeasurement.
     */
    private static final String STATE_MEASURE_FIRST_MEASUREMENT = "state_first_measurement";

    /**
     * Width and height in pixels of both result bitmaps. updateResultPapers also passes 512 as the
     * x argument when the engine is flipped, which matches this size.
     */
    private static final int PAPER_SIZE = 512;

    private MyGLSurfaceView mMyGLSurfaceView;

    private MeasureActivityHelper mActivityHelper;

    private View mView;

    private AbstractMeasurementControlFragment mMeasurementControlFragment;

    /**
     * Latest rendered result papers. updateResultPapers replaces both and passes them to the GL
     * view, and onValue drops these references right after a redraw.
     */
    private Bitmap verticalBitmap;
    private Bitmap horizontalBitmap;
    /**
     * Drawables that paint the vertical and horizontal result papers, each from three decoded
     * images. They are built once in onCreate and reconfigured on every updateResultPapers call.
     */
    private VerticalSpacerResult vr;
    private HorizontalSpacerResult hr;
    private Menu mMenu;

    /**
     * Shim and move values.
     */
    private double mBackFootShims;
    private double mBackFootMove;
    private double mFrontFootShims;
    private double mFrontFootMove;

    /**
     * Raw A and B angles from the last onValue call. They are drawn on the result papers, mirrored
     * into GlobalVariables, and onDestroy copies the horizontal pair into GlobalValues.
     */
    private double mHorizontalAAngle;
    private double mVerticalAAngle;
    private double mHorizontalBAngle;
    private double mVerticalBAngle;

    /**
     * Display text for the four values. onValue fills these as gap or angle text depending on
     * mUseGap, while onCalculatevalue always refills them as angle text.
     */
    private String mHorizontalAAngleString;
    private String mVerticalAAngleString;
    private String mVerticalBAngleString;
    private String mHorizontalBAngleString;

    /**
     * Records which child screen the activity last launched. It is saved by ordinal and used in
     * setMeasurementsFromBundle to reopen that screen; onActivityResult sets it back to MEASURING.
     */
    private UIState mUIState = UIState.MEASURING;

    /* If allowed to use the fixed points feature.*/
    private boolean mUsesFixedPositions;

    private FixedPositionsHelper mFixedPositionsHelper;

    /**
     * Saved and restored by ordinal(), so reordering or inserting constants changes what an older
     * saved state reopens.
     */
    private enum UIState {
        MEASURING,
        SELECTDEVICE,
        MACHINEINFO
    }

    /* Latest measurement state received */
    private IMeasureState mNewState;

    //Firebase Analytic
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True from onBackPressed until the exit screenshot has run on the GL queue. While it is true,
     * onPause leaves the GL view running so it is not paused before the enqueued screenshot
     * executes.
     */
    private boolean mScreenshotPending = false;


    /**
     * Request codes that onActivityResult dispatches on. requestSelectHardware passes the literal
     * 1, so its result takes the ACTION_SELECT_DEVICES branch.
     */
    private static final int ACTION_SELECT_DEVICES = 1;
    private static final int ACTION_MACHINE_INFO = 2;
    /**
     * Set when machine info reports a changed gap during an ongoing measurement. The next onValue
     * redraws the papers once and clears it.
     */
    private boolean UPDATED_GAP_VALUE;
    private boolean UPDATED_TOLERANCE_VALUE;

    /**
     * Read once in onCreate from the angular_error_gap preference. It selects gap formatting and
     * gap labels instead of angle formatting for the A and B values.
     */
    private boolean mUseGap;

    /**
     * Only onStartAlignment sets this, and nothing in this class sets it back to false.
     */
    private boolean mCorrectionStarted;


    /**
     * Setup order matters here: the measurement manager must exist before initializeListeners and
     * the fixed-positions helper use it. State is restored from a bundle only after the wiring is
     * complete, and decideUIState comes last so that it sees any units that were restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityHelper = new MeasureActivityHelper(this);
        Log.d(TAG, "onCreate");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        View contentView = getWindow().getDecorView();
        WindowCompat.getInsetsController(getWindow(), contentView);
        // Pads the decor view by the system bar insets on the left, top and right but not the
        // bottom. It returns the insets unconsumed so that child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            return insets;
        });


        DeviceRotationHelper.setUseThirdStateException();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mUseGap = prefs.getBoolean("angular_error_gap", false);

        // The fixed_positions preference counts only when the uses_fixed_positions resource is
        // true. Otherwise mUsesFixedPositions stays false and no FixedPositionsHelper is created.
        if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
            mUsesFixedPositions = prefs.getBoolean("fixed_positions", false);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mMeasurementManager = new SpacerMeasurementManager(this);

        // With no ongoing measurement this is a fresh start: the stored machine is reused, or a
        // new one is built from the gap and live_shims preferences. Its soft-foot flag is then
        // cleared and a new SpacerReport is created. With an ongoing measurement, the helper
        // refreshes the report info from it instead.
        boolean firstmeasurement = ((TksaApplication) getApplication()).getOngoingMeasurement() == null;
        if (firstmeasurement) {
            SpacerMachine machine = (SpacerMachine) ((TksaApplication) getApplication()).getMachine();
            if (machine == null) {
                machine = new SpacerMachine();
                machine.usesGap(mUseGap);
                machine.usesChocks(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("live_shims", false));

                ((TksaApplication) getApplication()).setMachine(machine);
            }
            machine.setSoftFootCheckPerformed(false);
            mActivityHelper.createReport(SpacerReport.class);
        } else {
            mActivityHelper.updateReportInfo(((TksaApplication) getApplication())
                    .getOngoingMeasurement());
        }

        setContentView(R.layout.activity_measure);
        mView = findViewById(android.R.id.content);

        mMyGLSurfaceView = (MyGLSurfaceView) findViewById(R.id.gl_surface_view);
        // The fragment is created here but placed in measurement_container only by
        // onNewMeasurementState. It is registered as the measure button listener right away.
        mMeasurementControlFragment = MeasurementControlFragment.newInstance();



        mMeasurementControlFragment.addMeasureButtonListener(this);


        mActivityHelper.loadGLScene(mMyGLSurfaceView);

        setupToolbar(true);
        setToolbarTitle(getString(com.soltador.common.R.string.AppNamePrefixKey) + " - " + getString(R.string.AppNameSuffixKey));
        setToolbarSubTitle(null);

        initializeListeners();

        mActivityHelper.checkGLViewOnTop(mMyGLSurfaceView);

        if (mUsesFixedPositions) {
            mFixedPositionsHelper = new FixedPositionsHelper(mMyGLSurfaceView, mMeasurementControlFragment, mMeasurementManager, getSensorService(), isDemoMode());
        }

        Bundle intentBundle = getIntent().getExtras();
        // Saved instance state takes precedence over intent extras. When neither is present,
        // nothing is restored.
        if (null != savedInstanceState) {
            setMeasurementsFromBundle(savedInstanceState, firstmeasurement);
        } else if (null != intentBundle) {
            setMeasurementsFromBundle(intentBundle, firstmeasurement);
        }

        decideUIState(firstmeasurement);


        vr = new VerticalSpacerResult(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_motor_vertical),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_spacer), false, true);
        vr.setFillColor(getResources().getColor(com.soltador.common.R.color.result_yellow));

        hr = new HorizontalSpacerResult(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_motor_horizontal),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.result_spacer), false, true);
        hr.setFillColor(getResources().getColor(com.soltador.common.R.color.result_yellow));

        setResult(RESULT_CANCELED);

        View machineInfoButton = mView.findViewById(com.soltador.common.R.id.machine_info_icon);
        machineInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMachineInfo();
            }
        });
        ((TextView) machineInfoButton).setTypeface(FontLoader.getTypeface(this, 2));

        if (getResources().getBoolean(com.soltador.common.R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        mActivityHelper.lockOrientation();
       // insertNewReport and updateOldReport write reports through this helper.
       setReportDBHelper(new ReportDBHelper(new SpacerDetailsDAO(this)));
    }


    /**
     * Resumes GL rendering and the measurement manager together; onPause mirrors this.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        mMyGLSurfaceView.onResume();
        mMeasurementManager.onResume();
    }

    /**
     * The GL view is paused here only when no exit screenshot is pending; onBackPressed pauses it
     * itself once the screenshot is done. The filter length is re-read from preferences on every
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!mScreenshotPending) {
            mMyGLSurfaceView.onPause();
        }

        mMeasurementManager.onPause();
        updateFilter();
    }

    /**
     * Defers the real back navigation. The exit screenshot runs on the GL queue, and then the UI
     * thread adds the resume shortcut, pauses the GL view and calls the superclass onBackPressed.
     * A second back press before that finishes enqueues another screenshot task.
     */
    @Override
    public void onBackPressed() {
        mScreenshotPending = true;
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                mActivityHelper.takeScreenshotOnExit();
                mScreenshotPending = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TksaApplication) getApplication()).addResumeShortcut();
                        mMyGLSurfaceView.onPause();
                        MeasureActivity.super.onBackPressed();
                    }
                });
                return null;
            }
        });
    }

    /**
     * Tests whether the result, after subtracting thermal expansion, lies strictly inside the
     * tolerance; a NaN expansion is ignored. Example: result 0.08, expansion 0.03 and tolerance
     * 0.05 give an absolute value of 0.05, which is not below 0.05, so the result is false. With a
     * NaN expansion, a result of -0.04 gives true. A NaN result or a NaN tolerance always yields
     * false.
     */
    public boolean isResultWithinTolerance(double result, double thermalExpansion, double acceptableTolerance) {
        return acceptableTolerance > Math.abs(!Double.isNaN(thermalExpansion) ? result - thermalExpansion : result);
    }


    /**
     * Inserts the report, stores the returned row id on it and makes it the application's
     * measurement. A report without a corrected result counts as AS_FOUND and is judged on its
     * as-found result; otherwise it counts as AS_CORRECTED. It passes only when both offsets are
     * within the offset tolerance and both angles within the angle tolerance, each after thermal
     * growth.
     */
    @Override
    protected void insertNewReport(SpacerReport report) {
        Log.d(TAG, "insertNewReport()");

        report.setId(getReportDBHelper().insert(report));
        ((TksaApplication) getApplication()).setMeasurement(report);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (report.getResultAsCorrected() == null) {

            SpacerMeasurementResult result = (SpacerMeasurementResult) report.getResultAsFound();
            boolean verticalOffsetTolerance = isResultWithinTolerance(result.getVerticalOffset(),
                    report.getMachine().getThermalGrowthVerticalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean horizontalOffsetTolerance = isResultWithinTolerance(result.getHorizontalOffset(),
                    report.getMachine().getThermalGrowthHorizontalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean verticalAngleTolerance = isResultWithinTolerance(result.getVerticalAngle(),
                    report.getMachine().getThermalGrowthVerticalAngle(), report.getMachine().getAcceptableAngleTolerance());
            boolean horizontalAngleTolerance = isResultWithinTolerance(result.getHorizontalAngle(),
                    report.getMachine().getThermalGrowthHorizontalAngle(), report.getMachine().getAcceptableAngleTolerance());
            boolean toleranceSuccess = verticalOffsetTolerance && horizontalOffsetTolerance && verticalAngleTolerance && horizontalAngleTolerance;

            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND,
                    getUnitM(), toleranceSuccess);
            Log.d(TAG, "AS_FOUND_COUNT " + prefs.getInt("AsFoundCountKey", 0));


            // Every Firebase parameter is sent as a string. Missing preference counters and times
            // default to 0, so an absent value is reported as 0 rather than left out.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, "" + prefs.getLong("MeasurementStartTimeKey", 0));
            bundle.putString(FirebaseAnalyticsHelper.REPORT_COUNT, "" + report.getId());
            bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, "" + !isDemoMode());
            bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME, "" + prefs.getLong("AsFoundTimeKey", 0));
            bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT, "" + prefs.getInt("AsFoundCountKey", 0));
            bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, "" + report.getDate());
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);
        } else {

            SpacerMeasurementResult result = (SpacerMeasurementResult) report.getResultAsCorrected();
            boolean verticalOffsetTolerance = isResultWithinTolerance(result.getVerticalOffset(),
                    report.getMachine().getThermalGrowthVerticalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean horizontalOffsetTolerance = isResultWithinTolerance(result.getHorizontalOffset(),
                    report.getMachine().getThermalGrowthHorizontalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean verticalAngleTolerance = isResultWithinTolerance(result.getVerticalAngle(),
                    report.getMachine().getThermalGrowthVerticalAngle(), report.getMachine().getAcceptableAngleTolerance());
            boolean horizontalAngleTolerance = isResultWithinTolerance(result.getHorizontalAngle(),
                    report.getMachine().getThermalGrowthHorizontalAngle(), report.getMachine().getAcceptableAngleTolerance());
            boolean toleranceSuccess = verticalOffsetTolerance && horizontalOffsetTolerance && verticalAngleTolerance && horizontalAngleTolerance;

            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_CORRECTED,
                    getUnitM(), toleranceSuccess);

            if (report.getResultAsCorrected() != null) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, "" + prefs.getLong("MeasurementStartTimeKey", 0));
                bundle.putString(FirebaseAnalyticsHelper.REPORT_COUNT, "" + report.getId());
                bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, "" + !isDemoMode());
                bundle.putString(FirebaseAnalyticsHelper.AS_CORRECTED_COUNT, "" + prefs.getInt("AsCorrectedCountKey", 0));
                bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, "" + report.getDate());
                mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);


                // The corrected path additionally logs the vertical, horizontal and as-corrected
                // adjustment times as a separate event.
                Bundle bundleAdjust = new Bundle();
                bundleAdjust.putString(FirebaseAnalyticsHelper.VERTICAL_ADJUSTMENT_TIME, "" + prefs.getLong("VerticalAdjustTimeKey", 0));
                bundleAdjust.putString(FirebaseAnalyticsHelper.HORIZONTAL_ADJUSTMENT_TIME, "" + prefs.getLong("HorizontalAdjustTimeKey", 0));
                bundleAdjust.putString(FirebaseAnalyticsHelper.AS_CORRECTED_TIME, "" + prefs.getLong("AsCorrectedTimeKey", 0));
                mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.ADJUSTMENT_INFORMATION, bundleAdjust);
            }
        }
    }

    /**
     * Writes the changed report back through the DB helper. Analytics are sent only when a
     * corrected result exists, and then always as AS_CORRECTED; a report with only an as-found
     * result sends no event.
     */
    @Override
    protected void updateOldReport(SpacerReport report) {
        Log.d(TAG, "updateOldReport()");

        getReportDBHelper().update(report);

        if (report.getResultAsCorrected() != null) {
            SpacerMeasurementResult result = (SpacerMeasurementResult) report.getResultAsFound();
            boolean verticalOffsetTolerance = isResultWithinTolerance(result.getVerticalOffset(),
                    report.getMachine().getThermalGrowthVerticalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean horizontalOffsetTolerance = isResultWithinTolerance(result.getHorizontalOffset(),
                    report.getMachine().getThermalGrowthHorizontalOffset(), report.getMachine().getAcceptableOffsetTolerance());
            boolean verticalAngleTolerance = isResultWithinTolerance(result.getVerticalAngle(),
                    report.getMachine().getThermalGrowthVerticalAngle(), report.getMachine().getAcceptableAngleTolerance());
            boolean horizontalAngleTolerance = isResultWithinTolerance(result.getHorizontalAngle(),
                    report.getMachine().getThermalGrowthHorizontalAngle(), report.getMachine().getAcceptableAngleTolerance());

            boolean toleranceSuccess = verticalOffsetTolerance && horizontalOffsetTolerance && verticalAngleTolerance && horizontalAngleTolerance;

            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_CORRECTED,
                            getUnitM(), toleranceSuccess);
        }
    }

    /**
     * Registers accelerometer and photo-diode listeners for both units, plus battery and
     * connection listeners, and requests calibration data only after all of them are in place. A
     * null service skips everything. A RemoteException is printed, and the calls after the failing
     * one in the block are not made.
     */
    @Override
    protected void registerListeners() {
        if (getSensorService() == null) {
            return;
        }
        Log.d(TAG, "Registering sensor service listeners");
        try {
            getSensorService().registerConnectionListener(getConnectionListener());
            getSensorService().registerAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            getSensorService().registerAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));
            getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));

            getSensorService().registerBatteryListener(mSensorStatusFragment.getBatteryStub());
            getSensorService().registerBatteryListener(mShaftWarning.getBatteryStub());
            getSensorService().registerConnectionListener(mShaftWarning.getConnectionListener());

            mShaftWarning.addListener(mSensorStatusFragment);

            getSensorService().requestCalibrationData();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes, for the same listener objects, every registration that registerListeners makes, in
     * a different order. The handling of a null service and of a RemoteException is the same as
     * there.
     */
    @Override
    protected void unregisterListeners() {

        if (getSensorService() == null) {
            return;
        }
        Log.d(TAG, "Unregistering sensor service listeners");

        try {
            getSensorService().unregisterConnectionListener(getConnectionListener());
            getSensorService().unregisterAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            getSensorService().unregisterAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));
            getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));

            getSensorService().unregisterBatteryListener(mSensorStatusFragment.getBatteryStub());
            getSensorService().unregisterBatteryListener(mShaftWarning.getBatteryStub());
            getSensorService().unregisterConnectionListener(mShaftWarning.getConnectionListener());

            mShaftWarning.removeListener(mSensorStatusFragment);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorStatusClosed() {
        if (mMyGLSurfaceView != null) {
            mMyGLSurfaceView.onResume();
        }
    }

    /**
     * Pauses GL rendering while the sensor status panel is open; onSensorStatusClosed resumes it.
     */
    @Override
    public void onSensorStatusOpened() {
        if (mMyGLSurfaceView != null) {
            mMyGLSurfaceView.onPause();
        }
    }

    @Override
    protected AbstractSensorStatusFragment instantiateSensorStatusFragment() {
        return SensorStatusFragment.newInstance();
    }

    /**
     * Runs after a round trip through the GL queue back onto the UI thread. With both units known,
     * it opens machine info, but only for a new measurement. If a unit is missing but the ongoing
     * report stores a stationary serial, demo mode recreates and connects the two Demo units, and
     * outside demo mode nothing happens. Otherwise it opens device selection with preferred units.
     */
    private void decideUIState(final boolean newMeasurement) {
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getUnitM() != null && getUnitS() != null) {
                            if (newMeasurement) {
                                showMachineInfo();
                            }
                        } else if (((TksaApplication) getApplication()).getOngoingMeasurement().getSerialDeviceUnitS() != null) {
                            if (isDemoMode()) {
                                Log.d(TAG, "Inside Demo mode");
                                Demo stationary = new Demo(DeviceType.STATIONARY);
                                stationary.setModelNo("");
                                stationary.setSerialNo("Demo 1");
                                setUnitS(stationary);
                                Demo movable = new Demo(DeviceType.MOVABLE);
                                movable.setModelNo("");
                                movable.setSerialNo("Demo 2");
                                setUnitM(movable);
                                connectToMeasuringUnits(getUnitM(), getUnitS());
                                mShaftWarning.setDemoMode(isDemoMode());
                            } else {
                                Log.d(TAG, "NOT DEMO MODE ");

                            }
                        } else {
                            Log.d(TAG, "IN ELSE ");
                            showSelectDevices(true);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Handles results from device selection and machine info. Both branches leave mUIState at
     * MEASURING, and any other request code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");

        boolean measuringUnitsHasChanged = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String target_value_update = prefs.getString("target_value_updted", "NO");

        // A YES in target_value_updted is reset to NO and the UI is redrawn, but only for an
        // ongoing measurement. The inner if with its block forms the whole body of the outer if.
        if (target_value_update.equalsIgnoreCase("YES"))
            if (!mMeasurementControlFragment.isNewMeasurement()) {
                Log.d("testing_vertical_angle", "values founddddddddddddd " + mMeasurementManager.getCurrentMeasureState());
                prefs.edit().putString("target_value_updted", "NO").apply();
                Log.d("testing_vertical_angle", "calling_1");

                updateUI(mMeasurementManager.getCurrentMeasureState());

            }
        switch (requestCode) {
            case ACTION_SELECT_DEVICES:
                Log.d(TAG, "FROM SELECT DEVICES ");
                // Machine info is queued for 100 ms later whenever the sensor status fragment is
                // hidden, even if selection was cancelled.
                if (!mSensorStatusFragment.isVisible()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMachineInfo();
                        }
                    }, 100);
                }

                if (resultCode == RESULT_OK) {
                    setDemoMode(SelectDeviceActivity.getDemoMode(data.getExtras()));

                    // A demo selection installs two Demo units with the serials Demo 1 and Demo 2.
                    // Otherwise, MeasuringUnitManager's preferred units are seeded from the
                    // current ones when they are empty. Any replacement below disconnects from the
                    // old units before the new ones connect.
                    if (isDemoMode()) {
                        Demo stationary = new Demo(DeviceType.STATIONARY);
                        stationary.setModelNo("");
                        stationary.setSerialNo("Demo 1");
                        setUnitS(stationary);
                        Demo movable = new Demo(DeviceType.MOVABLE);
                        movable.setModelNo("");
                        movable.setSerialNo("Demo 2");
                        setUnitM(movable);
                    } else {
                        MeasuringUnit currentS = getUnitS();
                        MeasuringUnit currentM = getUnitM();
                        MeasuringUnit preferredS = MeasuringUnitManager.getStationary();
                        MeasuringUnit preferredM = MeasuringUnitManager.getMovable();

                        if (preferredS == null) {
                            MeasuringUnitManager.setStationary(currentS);
                        }

                        if (preferredM == null) {
                            MeasuringUnitManager.setMovable(currentM);
                        }

                        // Example: current stationary serial A and preferred serial B make the
                        // unit B and set measuringUnitsHasChanged, while A on both sides leaves it
                        // alone. A null current serial never triggers the swap, and a null current
                        // unit is replaced even when the preferred unit is null too.
                        if (currentS == null || (preferredS != null && currentS.getSerialNo() != null && !currentS.getSerialNo().equals(preferredS.getSerialNo()))) {
                            setUnitS(preferredS);
                            measuringUnitsHasChanged = true;
                        }

                        if (currentM == null || (currentM != null && preferredM != null && currentM.getSerialNo() != null && !currentM.getSerialNo().equals(preferredM.getSerialNo()))) {
                            setUnitM(preferredM);
                            measuringUnitsHasChanged = true;
                        }

                        if (measuringUnitsHasChanged) {
                            Log.i(TAG, "Measuring units has changed. Disconnecting from the previously selected units.");
                            disconnectFromMeasuringUnits();
                        }
                    }

                    Log.i(TAG, "Sensor status is visible. Turning on lasers");
                    controlMeasuringUnitLaser(getUnitM(), getUnitS(), true);

                    // Demo units store only their serial in the report; real units store the name,
                    // a comma and the serial, so a unit named X with serial 7 gives "X, 7". Both
                    // units must be non-null here, because their names and serials are read
                    // without checks.
                    if (isDemoMode()) {
                       ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getSerialNo());
                       ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getSerialNo());

                    } else {
                        ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getName() + ", " + getUnitS().getSerialNo());
                        ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getName() + ", " + getUnitM().getSerialNo());
                    }
                    connectToMeasuringUnits(getUnitM(), getUnitS());
                    mShaftWarning.setDemoMode(isDemoMode());
                }
                mUIState = UIState.MEASURING;
                break;

            case ACTION_MACHINE_INFO:
                Log.d(TAG, "From Machine INFO ");
                if (data != null) {
                    Log.d(TAG, "From Machine INFO data not null " + ((TksaApplication) getApplication()).getMachine().getCouplingDiameter());
                    // The returned machine settings reach the manager first. A changed gap then
                    // takes precedence over changed tolerances because of the else-if.
                    mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());

                    if (MachineInfoActivity.getUpdatedGapValue(data.getExtras())) {
                        Log.d(TAG, "isNewMeasurement " + mMeasurementControlFragment.isNewMeasurement());

                        // For an ongoing measurement, this arms UPDATED_GAP_VALUE, re-adds this
                        // activity as a manager listener and requests a live broadcast, so the
                        // next onValue redraws the papers with the new gap.
                        if (!mMeasurementControlFragment.isNewMeasurement()) {
                            UPDATED_GAP_VALUE = true;
                            mMeasurementManager.addListener(this);
                            mMeasurementManager.broadcastLiveValues();
                        }

                    } else if (MachineInfoActivity.getUpdatedTolerances(data.getExtras())) {
                        if (!mMeasurementControlFragment.isNewMeasurement()) {
                            Log.d("testing_vertical_angle","Callng_2");

                            updateResultPapers();

                        }
                    }
                    // When live chocks are toggled, vertical alignment restarts in two cases: the
                    // state is ALIGN_VERTICAL and live shims were switched off, or the state is
                    // ALIGN_SHIM and they were switched on. Other states are left alone.
                    if (MachineInfoActivity.getUpdatedLiveChocks(data.getExtras())) {
                        boolean livechocks = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("live_shims", false);

                        if (mMeasurementManager.getCurrentMeasureState() != null &&
                                mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_ALIGN_VERTICAL && !livechocks) {
                            ((SpacerMeasurementManager) mMeasurementManager).startVerticalAlignment();

                        } else if (mMeasurementManager.getCurrentMeasureState() != null &&
                                mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_ALIGN_SHIM && livechocks) {
                            ((SpacerMeasurementManager) mMeasurementManager).startVerticalAlignment();
                        }
                    }
                }

                updateFilter();
                // Measuring starts only when there is no state yet or the state is not-measuring,
                // so returning from machine info in the middle of a measurement keeps its state.
                // With no units at all, the sensor status panel opens after 100 ms.
                if (mMeasurementManager.getCurrentMeasureState() == null
                        || mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_NOT_MEASURING_ID) {
                    mMeasurementManager.startMeasuring(true);
                }

                if (getUnitM() == null && getUnitS() == null) {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openSensorStatus();
                        }
                    }, 100);
                }

                mUIState = UIState.MEASURING;
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Connects producers to consumers. The state machine feeds the GL view, this activity, the
     * control fragment and the shaft warning. Both rotation helpers and both distance helpers feed
     * the control fragment, the sensor status fragment and the shaft warning. The shaft warning in
     * turn feeds the control fragment and the GL view.
     */
    private void initializeListeners() {

        mMeasurementManager.getStateMachine().addListener(mMyGLSurfaceView);
        // In fixed-positions mode the link runs the other way: the rotation helpers are added as
        // listeners on the GL view per device type instead of sending it rotations. The GL view
        // receives tolerance updates in both modes.
        if (mUsesFixedPositions) {
            mMyGLSurfaceView.addListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            mMyGLSurfaceView.addListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMyGLSurfaceView);
        } else {
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMyGLSurfaceView);
        }

        // These registrations deliver onNewMeasurementState and onValue/onLiveValue to this
        // activity. The demo playback removes the manager registration, and a gap update adds it
        // again.
        mMeasurementManager.getStateMachine().addListener(this);
        mMeasurementManager.addListener(this);
        mMeasurementManager.addListener(mMeasurementControlFragment);
        mMeasurementManager.getStateMachine().addListener(mMeasurementControlFragment);

        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mMeasurementControlFragment);

        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mSensorStatusFragment);

        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mShaftWarning);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mShaftWarning);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mShaftWarning);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mShaftWarning);
        mMeasurementManager.getStateMachine().addListener(mShaftWarning);

        ((SpacerMeasurementManager) mMeasurementManager).addChangeListener(this);

        mShaftWarning.addListener(mMeasurementControlFragment);
        mShaftWarning.addListener(mMyGLSurfaceView);
    }

    /**
     * Redraws the papers from the stored values before passing the state to the GL view.
     */
    private void updateUI(IMeasureState state) {
        Log.d("testing_vertical_angle", "Calling_3");
        updateResultPapers();
        mMyGLSurfaceView.onNewMeasurementState(state);
    }

    /**
     * Created along with the activity, so its callbacks run on the looper of the constructing
     * thread, which for an activity is the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * Refills the four display strings as plain angle text, regardless of mUseGap.
     * updateResultPapers calls it when a target card click is pending.
     */
    private void onCalculatevalue(double hra, double hrb, double vra, double vrb) {
        ValueFormatter vf = ValueFormatter.getInstance(getApplication());
        TargetValuesModels models = new TargetValuesModels();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String target_value = prefs.getString("is_target_value_on", "NO");
        mHorizontalAAngleString = vf.fromAngleValue(hra, true);

        mVerticalAAngleString = vf.fromAngleValue(vra, true);

        mVerticalBAngleString = vf.fromAngleValue(vrb, true);

        mHorizontalBAngleString = vf.fromAngleValue(hrb, true);

    }


    /**
     * Forwards live values to onValue position by position: angleH to hra, angleH2 to hrb, moveF
     * to front, moveB to back, angleV to vra, angleV2 to vrb, shimsF to dV1, shimsB to dV2, and
     * dH3 and dH4 to dH1 and dH2.
     */
    @Override
    public void onLiveValue(double angleH, double angleH2, double moveF, double moveB, double angleV, double angleV2, double shimsF, double shimsB, double dH3, double dH4) {
        onValue(angleH, angleH2, moveF, moveB, angleV, angleV2, shimsF, shimsB, dH3, dH4);
    }

    /**
     * Stores and formats the A and B angles, then redraws the result papers only when a shim or
     * move value changed or a gap update is pending. The two checks are separate, so a single call
     * redraws twice when both hold.
     */
    @Override
    public void onValue(double hra, double hrb, double front, double back, double vra, double vrb, double dV1, double dV2, double dH1, double dH2) {

        ValueFormatter vf = ValueFormatter.getInstance(getApplication());
        mHorizontalBAngle = hrb;
        mHorizontalAAngle = hra;
        mVerticalBAngle = vrb;
        mVerticalAAngle = vra;
        GlobalVariables.default_offset_A_angle_hr = hra;
        GlobalVariables.default_offset_B_angle_hr = hrb;
        GlobalVariables.default_offset_A_angle_vr = vra;
        GlobalVariables.default_offset_B_angle_vr = vrb;
        Log.d(TAG, "Uses Gap @onValue " + mUseGap);

        // Gap mode converts each angle using the coupling diameter. For the system-default unit
        // the locale chooses between the metric path and the scaled path, and both non-metric
        // paths multiply the diameter by 3.9 before formatting.
        if (mUseGap) {

            double diameter = ((TksaApplication) getApplication()).getMachine().getCouplingDiameter();
            Log.d("Testing_Unit_Value", "UNIT  = " + ValueFormatter.getInstance(this).getDisplayUnit());
            if (ValueFormatter.getInstance(this).getDisplayUnit() == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT) {
                if (ValueFormatter.isMetricDefaultForThisLocale()) {

                    mHorizontalAAngleString = vf.fromGapValue(hra, diameter, true);
                    mVerticalAAngleString = vf.fromGapValue(vra, diameter, true);
                    mVerticalBAngleString = vf.fromGapValue(vrb, diameter, true);
                    mHorizontalBAngleString = vf.fromGapValue(hrb, diameter, true);
                } else {
                    diameter = diameter * 3.9;

                    mHorizontalAAngleString = vf.fromGapValue(hra, diameter, true);
                    mVerticalAAngleString = vf.fromGapValue(vra, diameter, true);
                    mVerticalBAngleString = vf.fromGapValue(vrb, diameter, true);
                    mHorizontalBAngleString = vf.fromGapValue(hrb, diameter, true);
                }
            } else if (ValueFormatter.getInstance(this).getDisplayUnit() == ValueFormatter.DisplayUnit.METRIC) {

                mHorizontalAAngleString = vf.fromGapValue(hra, diameter, true);
                mVerticalAAngleString = vf.fromGapValue(vra, diameter, true);
                mVerticalBAngleString = vf.fromGapValue(vrb, diameter, true);
                mHorizontalBAngleString = vf.fromGapValue(hrb, diameter, true);
            } else {
                diameter = diameter * 3.9;

                mHorizontalAAngleString = vf.fromGapValue(hra, diameter, true);
                mVerticalAAngleString = vf.fromGapValue(vra, diameter, true);
                mVerticalBAngleString = vf.fromGapValue(vrb, diameter, true);
                mHorizontalBAngleString = vf.fromGapValue(hrb, diameter, true);
            }
        } else {
            mHorizontalAAngleString = vf.fromAngleValue(hra, true);
            mVerticalAAngleString = vf.fromAngleValue(vra, true);
            mVerticalBAngleString = vf.fromAngleValue(vrb, true);
            mHorizontalBAngleString = vf.fromAngleValue(hrb, true);
        }


        // Shims are stored negated, and changes are detected with Double.compare, which treats NaN
        // as equal to NaN but 0.0 and -0.0 as different. Example: the fields start at 0.0, so a
        // first call with dV1 = 0.0 stores -0.0 and still counts as a change, while repeated NaN
        // inputs do not.
        boolean reloadResult = false;
        if (Double.compare(mFrontFootShims, -dV1) != 0) {
            mFrontFootShims = -dV1;
            reloadResult = true;
        }
        if (Double.compare(mBackFootShims, -dV2) != 0) {
            mBackFootShims = -dV2;
            reloadResult = true;
        }
        if (Double.compare(mFrontFootMove, front) != 0) {
            mFrontFootMove = front;
            reloadResult = true;
        }
        if (Double.compare(mBackFootMove, back) != 0) {
            mBackFootMove = back;
            reloadResult = true;
        }

        if (reloadResult) {
            Log.d("testing_vertical_angle","Calling_4");

            updateResultPapers();
            verticalBitmap = null;
            horizontalBitmap = null;
        }
        // Consumes the flag set in onActivityResult after a gap change, forcing one redraw even
        // when no value moved.
        if (UPDATED_GAP_VALUE) {
            Log.d("testing_vertical_angle","Calling_5");

            updateResultPapers();
            verticalBitmap = null;
            horizontalBitmap = null;
            UPDATED_GAP_VALUE = false;
        }
    }

    /**
     * Renders both papers into fresh 512 by 512 RGB_565 bitmaps on white and hands them to the GL
     * view along with the shim and move values as floats. When the GL view is on the left side,
     * the vertical angles are negated and both papers use x 512 instead of 0; the horizontal
     * angles are not negated.
     */
    public void updateResultPapers() {

        final boolean flip = mMyGLSurfaceView.isOnLeftSide();

        vr.setMachine(((TksaApplication) getApplication()).getMachine());
        vr.setFlipEngine(mMyGLSurfaceView.isOnLeftSide());
        // A pending target card click is consumed once: the strings are reformatted as angles and
        // the global flag is cleared.
        if (GlobalVariables.onTargetCardClicked) {
            onCalculatevalue(mHorizontalAAngle, mHorizontalBAngle, mVerticalAAngle, mVerticalBAngle);
            GlobalVariables.onTargetCardClicked = false;
        }
        Log.d("testing_vertical_angle", GlobalVariables.offset_A_angle_vr + " -> A angle = " + mVerticalAAngleString);
        vr.setAngles((flip ? -mVerticalAAngle : mVerticalAAngle),
                (flip ? -mVerticalBAngle : mVerticalBAngle),
                (flip ? 512f : 0f), 10f);
        vr.setAngleString(getResources().getString(R.string.ResultVerticalShortKey) + " " + getResources().getString(R.string.ResultAAngleKey) + "\n" + mVerticalAAngleString);
        vr.setColors(getResources().getColor(com.soltador.common.R.color.green_mid), getResources().getColor(com.soltador.common.R.color.red));

        Log.d(TAG, "mUSEGAP @updateResultPaper " + mUseGap + " mVerticalAAngleString " + mVerticalAAngleString);
        // Labels follow mUseGap, using gap keys for A and B in gap mode and angle keys otherwise.
        // This replaces the vertical angle text set just above.
        if (mUseGap) {
            vr.setAngleString(getResources().getString(R.string.ResultVerticalShortKey) + " " + getResources().getString(R.string.ResultAGapKey) + "\n" + mVerticalAAngleString);
            hr.setAngleString(getResources().getString(R.string.ResultHorizontalShortKey) + " " + getResources().getString(R.string.ResultAGapKey) + "\n" + mHorizontalAAngleString);
            vr.setOffsetString(getResources().getString(R.string.ResultVerticalShortKey) + " " + getResources().getString(R.string.ResultBGapKey) + "\n" + mVerticalBAngleString);
            hr.setOffsetString(getResources().getString(R.string.ResultHorizontalShortKey) + " " + getResources().getString(R.string.ResultBGapKey) + "\n" + mHorizontalBAngleString);
        } else {
            vr.setAngleString(getResources().getString(R.string.ResultVerticalShortKey) + " " + getResources().getString(R.string.ResultAAngleKey) + "\n" + mVerticalAAngleString);
            hr.setAngleString(getResources().getString(R.string.ResultHorizontalShortKey) + " " + getResources().getString(R.string.ResultAAngleKey) + "\n" + mHorizontalAAngleString);
            vr.setOffsetString(getResources().getString(R.string.ResultVerticalShortKey) + " " + getResources().getString(R.string.ResultBAngleKey) + "\n" + mVerticalBAngleString);
            hr.setOffsetString(getResources().getString(R.string.ResultHorizontalShortKey) + " " + getResources().getString(R.string.ResultBAngleKey) + "\n" + mHorizontalBAngleString);
        }

        verticalBitmap = Bitmap.createBitmap(PAPER_SIZE, PAPER_SIZE, Bitmap.Config.RGB_565);
        Canvas verticalCanvas = new Canvas(verticalBitmap);
        verticalCanvas.drawColor(getResources().getColor(com.soltador.common.R.color.white));

        vr.setBounds(0, 0, verticalCanvas.getWidth(), verticalCanvas.getHeight());
        vr.draw(verticalCanvas);

        hr.setMachine(((TksaApplication) getApplication()).getMachine());
        hr.setFlipEngine(mMyGLSurfaceView.isOnLeftSide());
        hr.setAngles(mHorizontalAAngle, mHorizontalBAngle, (flip ? 512f : 0f), -60f);
        hr.setColors(getResources().getColor(com.soltador.common.R.color.green_mid), getResources().getColor(com.soltador.common.R.color.red));

        horizontalBitmap = Bitmap.createBitmap(PAPER_SIZE, PAPER_SIZE, Bitmap.Config.RGB_565);
        Canvas horizontalCanvas = new Canvas(horizontalBitmap);
        horizontalCanvas.drawColor(getResources().getColor(com.soltador.common.R.color.white));
        hr.setBounds(0, 0, horizontalCanvas.getWidth(), horizontalCanvas.getHeight());
        hr.draw(horizontalCanvas);

        mMyGLSurfaceView.setResults(verticalBitmap, horizontalBitmap, (float) mFrontFootShims, (float) mBackFootShims, (float) mFrontFootMove, (float) mBackFootMove);

    }

    /**
     * Keeps the last horizontal angles and foot moves in GlobalValues after the activity is gone.
     * The horizontal demo playback falls back to them when the live calculation returns NaN.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalValues.HorizontalAAngleLive =  mHorizontalAAngle;
        GlobalValues.HorizontalBAngleLive =  mHorizontalBAngle;
        GlobalValues.FrontFootLive =  mFrontFootMove;
        GlobalValues.BackFootLive =  mBackFootMove;
    }

    /**
     * Records the state, starts demo playback if needed, lets the superclass handle the state and
     * re-places the control fragment. It then reacts per state: adjustment analytics, storing the
     * result for the two result states, a calculation restart for the first corrected measurement,
     * and machine settings plus a start event for the first as-found measurement. The toolbar
     * title comes from the state's subtitle resource.
     */
    @Override
    public void onNewMeasurementState(final IMeasureState newState) {

        mNewState = newState;
        // Demo playback applies only to the two alignment states. The scheduled task checks that
        // the state has not changed, detaches this activity from manager value callbacks, and then
        // feeds 25 damped values through onLiveValue, 50 ms apart.
        if (isDemoMode() && (newState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL
                || newState.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL)) {
            long delay = 3000;

            switch (newState.getId()) {
                case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
                    // Horizontal playback waits 3 s, or 9 s when the current demo event is 8;
                    // vertical playback always waits 9 s.
                    if (getDemoEvent() == 8) {
                        delay = 9000L;
                    }

                    // The Thread serves only as a Runnable: the handler calls run() on its own
                    // looper thread and start() is never called, so each sleep(50) pauses that
                    // thread, about 1.25 s over the 25 steps.
                    mHandler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) {
                                    mMeasurementManager.removeListener(MeasureActivity.this);

                                    SpacerCalculation calc = (SpacerCalculation) mMeasurementManager.getCalculations();
                                    double currentX = calc.getFrontFootMoveLive();
                                    double currentY = calc.getBackFootMoveLive();
                                    double currentA = calc.getHorizontalAAngleLive();
                                    double currentB = calc.getHorizontalBAngleLive();



                                    // A NaN live value is replaced by the GlobalValues copy saved
                                    // in onDestroy when that copy is a number. A NaN with no saved
                                    // number stays NaN through the damping.
                                    if (Double.isNaN(currentX) && !Double.isNaN(GlobalValues.FrontFootLive)) {
                                        android.util.Log.d(TAG, "run: front is Nan"+GlobalValues.FrontFootLive);
                                        currentX =GlobalValues.FrontFootLive;
                                    }
                                    if (Double.isNaN(currentY) && !Double.isNaN(GlobalValues.BackFootLive)) {
                                        android.util.Log.d(TAG, "run: back nan"+GlobalValues.BackFootLive);
                                        currentY = GlobalValues.BackFootLive;
                                    }
                                    if (Double.isNaN(currentA) && !Double.isNaN(GlobalValues.HorizontalAAngleLive)) {
                                        android.util.Log.d(TAG, "run: angle a nan");
                                        currentA = GlobalValues.HorizontalAAngleLive;
                                    }
                                    if (Double.isNaN(currentB) && !Double.isNaN(GlobalValues.HorizontalBAngleLive)) {
                                        android.util.Log.d(TAG, "run: angle b nan");
                                        currentB = GlobalValues.HorizontalBAngleLive;
                                    }

                                    // Each step multiplies by 0.8f, so after 25 steps a value
                                    // keeps about 0.8^25 ≈ 0.0038 of its size; a move of 1.0 ends
                                    // near 0.004. The vertical angles, the shims and the last two
                                    // arguments are passed as zero.
                                    double zeroForce = 0.0;
                                    for (int i = 0; i < 25; ++i) {
                                        currentA *= 0.8f;
                                        currentB *= 0.8f;
                                        currentX *= 0.8f;
                                        currentY *= 0.8f;
                                        onLiveValue(currentA, currentB, currentX, currentY, zeroForce, zeroForce, zeroForce, zeroForce, zeroForce, zeroForce);
                                        sleep(50);
                                    }

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, delay);
                    break;
                case BaseStateMachine.STATE_ALIGN_VERTICAL:
                    mHandler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_ALIGN_VERTICAL) {
                                    mMeasurementManager.removeListener(MeasureActivity.this);

                                    SpacerCalculation calc = (SpacerCalculation) mMeasurementManager.getCalculations();
                                    double currentX = calc.getFrontFootShimsLive();
                                    double currentY = calc.getBackFootShimsLive();
                                    double currentA = calc.getVerticalAAngleLive();
                                    double currentB = calc.getVerticalBAngleLive();
                                    double zeroForce = 0.0;
                                    // Horizontal angles are passed as zero here. The vertical
                                    // angles decay by 0.8 per step, and the shims, damped twice
                                    // per step, end at about 0.64^25 ≈ 0.000014 of their start.
                                    for (int i = 0; i < 25; ++i) {
                                        currentA *= 0.8f;
                                        currentB *= 0.8f;
                                        // Move values get one damping step, shims two
                                        currentX *= 0.8f;
                                        double moveX = currentX;
                                        currentX *= 0.8f;
                                        currentY *= 0.8f;
                                        double moveY = currentY;
                                        currentY *= 0.8f;
                                        onLiveValue(zeroForce, zeroForce, moveX, moveY, currentA, currentB, currentX, currentY, zeroForce, zeroForce);
                                        sleep(50);
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 9000L);


                    // With fixed positions, demo event 8 is also sent to the sensor service after
                    // 9 s, through a new Handler bound to the calling thread. A RemoteException is
                    // only logged.
                    if (mUsesFixedPositions) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDemoMode() && getSensorService() != null) {
                                    try {
                                        getSensorService().onDemoEvent(8);
                                    } catch (RemoteException e) {
                                        Log.e(TAG, "Failed to queue demo event.", e);
                                    }
                                }
                            }
                        }, 9000L);
                    }
                    break;
            }
        }

        super.onNewMeasurementState(newState);

        // The control fragment is re-placed on every state change. commitAllowingStateLoss lets
        // this run even after the instance state has been saved, in which case the transaction can
        // be lost on restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.measurement_container, mMeasurementControlFragment);
        /*Set animation to view */
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();

        switch (newState.getId()) {
            case BaseStateMachine.STATE_ALIGN_SHIM:
            case BaseStateMachine.STATE_ALIGN_VERTICAL:
                getAnalytics().getMeasurementApi().sendStartedAdjustment(
                        MeasurementApi.AdjustmentType.VERTICAL, getUnitM());
                break;

            case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
                getAnalytics().getMeasurementApi().sendStartedAdjustment(
                        MeasurementApi.AdjustmentType.HORIZONTAL, getUnitM());
                break;

            // Entering REMEASURE reports the horizontal adjustment as finished;
            // onHorizontalAdjustmentDone is the step that moves the machine to RemeasureState.
            case BaseStateMachine.STATE_REMEASURE:
                getAnalytics().getMeasurementApi().sendFinishedAdjustment(
                        MeasurementApi.AdjustmentType.HORIZONTAL, getUnitM());
                break;

            // Both result states fetch the manager's current result and store it in the ongoing
            // report as found or as corrected; onMeasurementDone reads these later.
            case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
            case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:

                mNewState = newState;
                SpacerMeasurementResult result = ((SpacerMeasurementManager) mMeasurementManager).getMeasurementResult();
                SpacerReport report = (SpacerReport) ((TksaApplication) getApplication()).getOngoingMeasurement();

                if (BaseStateMachine.STATE_RESULT_AS_FOUND_ID == newState.getId()) {
                    report.setResultAsFound(result);
                } else {
                    report.setResultAsCorrected(result);
                }

                break;

            case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
                mMeasurementManager.getCalculations().restartMeasurement();
                break;
            case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:

                mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());

                Bundle bundle = new Bundle();

                getAnalytics().getMeasurementApi().sendStart(getUnitM(), mFirebaseAnalytics, bundle);
                break;
        }
        if (mFixedPositionsHelper != null) {
            mFixedPositionsHelper.onNewMeasurementState(newState);
        }

        // Runs for every state, including the demo ones, after the fixed-positions helper has been
        // notified.
        setToolbarTitle(getResources().getString(newState.getSubtitle()));
    }

    /**
     * Saves what the restore path needs. The unit serials also go into the ongoing report, in the
     * same demo or "name, serial" format used by onActivityResult. Then come the units, demo flag,
     * new-measurement flag, current state, per-point positions and roll, UI state, scene rotation
     * and arrow state.
     */
    @Override
    protected void storeSavedState(Bundle outState) {

        if (getUnitS() != null) {
            android.util.Log.d(TAG, "storeSavedState: getUnitS" + getUnitS().getName());
            if (isDemoMode()) {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getSerialNo());
            } else {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getName() + ", " + getUnitS().getSerialNo());
            }
        }
        if (getUnitM() != null) {
            android.util.Log.d(TAG, "storeSavedState: getUnitM " + getUnitM().getName());
            if (isDemoMode()) {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getSerialNo());
            } else {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getName() + ", " + getUnitM().getSerialNo());
            }

        }

        outState.putParcelable(BUNDLE_KEY_MOVABLE, getUnitM());
        outState.putParcelable(BUNDLE_KEY_STATIONARY, getUnitS());
        outState.putBoolean(BUNDLE_KEY_IS_IN_DEMO, isDemoMode());
        outState.putBoolean(STATE_MEASURE_FIRST_MEASUREMENT, mMeasurementControlFragment.isNewMeasurement());
        outState.putParcelable(BUNDLE_STATE_MEASURE_STATE, mMeasurementManager.getCurrentMeasureState());
        // The calculation's measure state acts as a point count: with 3, positions and roll are
        // written for indices 0, 1 and 2, and setMeasurementsFromBundle replays exactly that many
        // points.
        int state = mMeasurementManager.getCalculations().getMeasureState();

        outState.putInt(BUNDLE_STATE_SHAFT_CALC_STATE, state);

        for (int i = 0; i < state; ++i) {
            outState.putDouble(BUNDLE_STATE_STATIONARY_POS + i, ((LaserMeasurementManager) mMeasurementManager).getMeasuredStationaryPos(i));
            outState.putDouble(BUNDLE_STATE_MOVABLE_POS + i, ((LaserMeasurementManager) mMeasurementManager).getMeasuredMovablePos(i));
            outState.putDouble(BUNDLE_STATE_ROLL + i, mMeasurementManager.getCalculations().getRoll(i));
        }

        outState.putInt(BUNDLE_UI_STATE, mUIState.ordinal());

        outState.putFloatArray(BUNDLE_STATE_SCENE_TRANSFORM, new float[]{mMyGLSurfaceView.getRotationX(), mMyGLSurfaceView.getRotationY(), mMyGLSurfaceView.getRotationZ()});


        // The arrow state is stored in its String.valueOf form, and only when present; the restore
        // path passes the string, possibly null, back to the GL view.
        if (mMyGLSurfaceView.getLastArrowState() != null) {
            android.util.Log.d(TAG, "storeSavedState: Arrow_last_state " + mMyGLSurfaceView.getLastArrowState());

            outState.putString(BUNDLE_LAST_ARROW_STATE, String.valueOf(mMyGLSurfaceView.getLastArrowState()));
        }

        if (mFixedPositionsHelper != null) {
            mFixedPositionsHelper.storeSavedState(outState);
        }
    }

    /**
     * Rebuilds a measurement from saved state or intent extras. The units always come from
     * MeasuringUnitManager's preferred units, and everything else is applied only for a
     * measurement that was already under way.
     */
    private void setMeasurementsFromBundle(final Bundle bundle, boolean firstmeasurement) {
        setUnitM(MeasuringUnitManager.getMovable());
        setUnitS(MeasuringUnitManager.getStationary());
        // A first measurement needs only the preferred units; none of the saved measurement is
        // applied.
        if (firstmeasurement) {
            return;
        }

        // Demo mode comes from the saved flag and is forced on when either unit is a Demo. Outside
        // demo mode, both units are announced to the connection listener as new devices.
        setDemoMode(bundle.getBoolean(BUNDLE_KEY_IS_IN_DEMO));
        if (getUnitM() instanceof Demo || getUnitS() instanceof Demo) {
            setDemoMode(true);
        }

        if (!isDemoMode()) {
            try {
                getConnectionListener().onNewDevice(getUnitM());
                getConnectionListener().onNewDevice(getUnitS());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // A missing key means MEASURING. An ordinal outside the enum throws an
        // ArrayIndexOutOfBoundsException, which the catch prints, and mUIState keeps its previous
        // value.
        int dialogState = bundle.getInt(BUNDLE_UI_STATE, UIState.MEASURING.ordinal());

        try {
            mUIState = UIState.values()[dialogState];
            switch (mUIState) {
                case MACHINEINFO:
                    showMachineInfo();
                    break;
                case SELECTDEVICE:
                    showSelectDevices(true);
                    break;
                case MEASURING:
                    /* Show no dialogs */
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The state machine is forced back to NotMeasuring and the calculations are reinitialised
        // before measuring restarts and the machine settings are applied. This way the replayed
        // points below land in fresh calculations.
        mMeasurementManager.getStateMachine().setState(new NotMeasuringState(this.mMeasurementManager.getStateMachine()));
        mMeasurementManager.getCalculations().init();
        updateFilter();

        mMeasurementManager.startMeasuring(false);
        mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());

        int state = bundle.getInt(BUNDLE_STATE_SHAFT_CALC_STATE);
        // Each saved point goes into the shaft calculation and into the manager's measured
        // positions. A missing count key yields 0 points.
        for (int i = 0; i < state; ++i) {
            ((ShaftCalculation) mMeasurementManager.getCalculations()).setValuesForSC(bundle.getDouble(BUNDLE_STATE_STATIONARY_POS + i),
                    bundle.getDouble(BUNDLE_STATE_MOVABLE_POS + i), bundle.getDouble(BUNDLE_STATE_ROLL + i));
            ((LaserMeasurementManager) mMeasurementManager).setMeasuredStationaryPos(i, bundle.getDouble(BUNDLE_STATE_STATIONARY_POS + i));
            ((LaserMeasurementManager) mMeasurementManager).setMeasuredMovablePos(i, bundle.getDouble(BUNDLE_STATE_MOVABLE_POS + i));
        }
        final IMeasureState measureState = bundle.getParcelable(BUNDLE_STATE_MEASURE_STATE);
        bundle.setClassLoader(getBaseContext().getClassLoader());

        if (mUsesFixedPositions) {
            mFixedPositionsHelper.restoreFromBundle(bundle);
        }

        mMeasurementControlFragment.setNewMeasurement(bundle.getBoolean(STATE_MEASURE_FIRST_MEASUREMENT));

        // Posted with zero delay and then routed through the GL queue and back to the UI thread,
        // so the scene and state restore only after onCreate has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyGLSurfaceView.enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final float[] sceneTransform = bundle.getFloatArray(BUNDLE_STATE_SCENE_TRANSFORM);
                                String lastState = bundle.getString(BUNDLE_LAST_ARROW_STATE);

                                // Scene rotation and arrow state are restored together, and only
                                // when a transform was saved. Without a saved measure state
                                // nothing else happens. Result, shim and remeasure states
                                // re-broadcast values, alignment states restart their alignment,
                                // and only then is the saved state set on the state machine.
                                if (sceneTransform != null) {
                                    mMyGLSurfaceView.setSceneTransform(sceneTransform);
                                    mMyGLSurfaceView.setArrowStateFromBundle(lastState);
                                }

                                if (measureState == null) {
                                    return;
                                }

                                switch (measureState.getId()) {
                                    case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:

                                    case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:

                                    case BaseStateMachine.STATE_ALIGN_SHIM:

                                    case BaseStateMachine.STATE_REMEASURE:
                                        mMeasurementManager.broadcastValues();
                                        break;
                                    case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
                                        ((SpacerMeasurementManager) mMeasurementManager).startHorizontalAlignment();
                                        break;
                                    case BaseStateMachine.STATE_ALIGN_VERTICAL:
                                        ((SpacerMeasurementManager) mMeasurementManager).startVerticalAlignment();
                                        break;
                                }
                                if (mUsesFixedPositions) {
                                    mFixedPositionsHelper.onNewMeasurementState(measureState);
                                }

                                mMeasurementManager.getStateMachine().setState(measureState);
                            }
                        });
                        return null;
                    }
                });

            }
        }, 0);
    }

    /**
     * Tells the GL view that the first measurement is past and saves the current readings as a
     * measured point.
     */
    @Override
    public void onMeasureButtonClicked() {
        Log.d(TAG, "onMeasureButtonClicked()");
        mMyGLSurfaceView.setFirstmeasurement(false);
        mMeasurementManager.saveMeasuredValues();
    }

    /**
     * Ends the session: it notifies the GL view, enqueues the exit screenshot, flags the
     * measurement done, logs the as-found values and finishes the activity. It needs an as-found
     * result in the ongoing report and mNewState set by an earlier onNewMeasurementState, since
     * both are dereferenced.
     */
    @Override
    public void onMeasurementDone() {
        mMyGLSurfaceView.onMeasurementComplete();
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                mActivityHelper.takeScreenshotOnExit();
                return null;
            }
        });

        setMeasurementDone(true);

        SpacerReport ongoingMeasurement = (SpacerReport) ((TksaApplication) getApplication()).getOngoingMeasurement();
        SpacerMeasurementResult resultAsFound = (SpacerMeasurementResult) ongoingMeasurement.getResultAsFound();
        SpacerMeasurementResult resultAsCorrectedNew = (SpacerMeasurementResult) ongoingMeasurement.getResultAsCorrected();

        double mVerticalAAngle = resultAsFound.getVerticalAAngle();
        double mVerticalBAngle = resultAsFound.getVerticalBAngle();
        double mHorizontalAAngle = resultAsFound.getHorizontalAAngle();
        double mHorizontalBAngle = resultAsFound.getHorizontalBAngle();
        Log.d(TAG, "newState id/current id " + mNewState.getId());

        if (mNewState.getId() == BaseStateMachine.STATE_RESULT_AS_FOUND_ID && GlobalValues.isTargetValuesUpdated) {
            resultAsFound.setVerticalAAngle(mVerticalAAngle);
            resultAsFound.setVerticalBAngle(mVerticalBAngle);
            resultAsFound.setHorizontalAAngle(mHorizontalAAngle);
            resultAsFound.setHorizontalBAngle(mHorizontalBAngle);

        }
        else {

            if (ongoingMeasurement.getResultAsCorrected() != null && GlobalValues.isTargetValuesUpdated) {
                double mVerticalAAngle_nw = resultAsCorrectedNew.getVerticalAAngle();
                double mVerticalBAngle_nw = resultAsCorrectedNew.getVerticalBAngle();
                double mHorizontalAAngle_nw = resultAsCorrectedNew.getHorizontalAAngle();
                double mHorizontalBAngle_nw = resultAsCorrectedNew. getHorizontalBAngle();
                resultAsCorrectedNew.setVerticalAAngle(mVerticalAAngle_nw);
                resultAsCorrectedNew.setVerticalBAngle(mVerticalBAngle_nw);
                resultAsCorrectedNew.setHorizontalAAngle(mHorizontalAAngle_nw);
                resultAsCorrectedNew.setHorizontalBAngle(mHorizontalBAngle_nw);

            }
        }


        Log.d(TAG, "onMeasurementDone VA " + mVerticalAAngle);
        Log.d(TAG, "onMeasurementDone VO " + mVerticalBAngle);
        Log.d(TAG, "onMeasurementDone HA " + mHorizontalAAngle);
        Log.d(TAG, "onMeasurementDone HO " + mHorizontalBAngle);

        finish();
    }

    /**
     * Alignment always begins with the vertical step. onVerticalAdjustmentDone moves on to
     * horizontal, and onHorizontalAdjustmentDone moves to RemeasureState.
     */
    @Override
    public void onStartAlignment() {
        ((SpacerMeasurementManager) mMeasurementManager).startVerticalAlignment();
        mCorrectionStarted = true;
    }

    /**
     * Use this function to detect if the alignment correction has been started.
     *
     * @return TRUE once the alignment correction has been started.
     */
    public boolean isCorrectionStarted() {
        return mCorrectionStarted;
    }

    @Override
    public void onVerticalAdjustmentDone() {

        ((SpacerMeasurementManager) mMeasurementManager).verticalAlignmentDone();
        ((SpacerMeasurementManager) mMeasurementManager).startHorizontalAlignment();
    }

    /**
     * Re-reads the filter before measuring restarts, flags the GL view as being at its first
     * measurement again, and notifies the fixed-positions helper when that mode is enabled.
     */
    @Override
    public void onRemeasure() {
        updateFilter();
        mMyGLSurfaceView.setFirstmeasurement(true);
        mMeasurementManager.startMeasuring(true);

        if (mUsesFixedPositions) {
            mFixedPositionsHelper.onRemeasure();
        }
    }

    @Override
    public void onHorizontalAdjustmentDone() {
        ((SpacerMeasurementManager) mMeasurementManager).horizontalAlignmentDone();
        mMeasurementManager.getStateMachine().setState(RemeasureState.class);
    }

    /**
     * mFixedPositionsHelper exists only when fixed positions are enabled, so this callback depends
     * on that mode.
     */
    @Override
    public void onToggled93Pressed() {
        mFixedPositionsHelper.onToggled93Pressed();
    }


    /**
     * Pushes the same filter length to the manager and the fragment. Example: extended_filter on
     * with filter_length 5 gives 5; with extended_filter off the length is 1 whatever
     * filter_length holds.
     */
    private void updateFilter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean extendedFilter = prefs.getBoolean("extended_filter", false);

        int filterLength = 1;

        if (extendedFilter) {
            filterLength = prefs.getInt("filter_length", 1);
        }

        mMeasurementManager.setFilterLength(filterLength);
        mMeasurementControlFragment.setFilterLength(filterLength);
    }

    /**
     * Sets SELECTDEVICE at once, so a state save during the 800 ms wait already records it, and
     * again at launch. setKeepConnection is called before the child activity starts.
     */
    private void showSelectDevices(final boolean usePreferredUnits) {
        mUIState = UIState.SELECTDEVICE;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUIState = UIState.SELECTDEVICE;
                setKeepConnection();

                SelectDeviceActivity.startActivityForResult(MeasureActivity.this, mView,
                        true, usePreferredUnits, getUnitS(), getUnitM(), true, ACTION_SELECT_DEVICES);
            }
        }, 800);
    }

    /**
     * Launches machine info with the current machine and the GL view's side; the result comes back
     * in onActivityResult as ACTION_MACHINE_INFO.
     */
    private void showMachineInfo() {
        mUIState = UIState.MACHINEINFO;
        setKeepConnection();
        MachineInfoActivity.startActivityForResult(this, ((TksaApplication) getApplication()).getMachine(),
                mView, ACTION_MACHINE_INFO,mMyGLSurfaceView.isOnLeftSide());
    }

    /**
     * Starts device selection immediately from the clicked view, without preferred units. Request
     * code 1 routes the result like ACTION_SELECT_DEVICES.
     */
    @Override
    public void requestSelectHardware(View v) {
        mUIState = UIState.SELECTDEVICE;
        setKeepConnection();
        SelectDeviceActivity.startActivityForResult(this, v, true,
                false, getUnitS(), getUnitM(), true, 1);
    }

    @Override
    public void requestShowInformation(View v) {
        mUIState = UIState.SELECTDEVICE;
        setKeepConnection();
        ShowInfoActivity.startActivity(this, getUnitS(), getUnitM());
    }

    @Override
    public void onDevicesConnected() {
    }

    public AbstractMeasurementControlFragment getMeasurementControlFragment() {
        return mMeasurementControlFragment;
    }
}
