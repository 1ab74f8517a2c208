/*
 * Drives a two-device laser measurement by owning a distance helper and a rotation helper for each
 * of the movable and stationary devices, and feeding their readings into the ICalculation held in
 * mCalculations. This class never assigns mCalculations, so a subclass must set it before saving,
 * broadcasting or applying machine settings. The constructor registers the helpers and this
 * manager with one state machine and starts them. onResume unpauses them and runs a background
 * thread that reapplies their values every frame, and onPause stops it. Saved and live readings go
 * into the calculation, and the broadcast methods push its results to listeners chosen by listener
 * type.
 */
package com.soltador.common.measurement;

import android.content.Context;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.soltador.calculation.ICalculation;
import com.soltador.calculation.ShaftCalculationAdv;
import com.soltador.calculation.SoftFootCalculation;
import com.soltador.calculation.SpacerCalculation;
import com.soltador.calculation.VerticalCalculation;
import com.soltador.calculation.calibration.AccelerometerCalibrator;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.calculation.calibration.PsdData;
import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.calculation.calibration.Tksa71Calibrator;
import com.soltador.common.R;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.listener.ISoftFootCalculationsListener;
import com.soltador.common.measurement.listener.ISpacerAlignmentCalculationsListener;
import com.soltador.common.measurement.listener.IVerticalCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.IStateMachine;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class LaserMeasurementManager implements IMeasureStateListener, IMeasurementManager {
    private static final String TAG = "LaserMeasurementManager";

    /**
     * Number of stored positions per device; saveMeasuredValues uses the calculation's measure
     * state as the slot, so that state must stay in 0..2.
     */
    private static int MEASUREMENTS_SIZE = 3;


    /**
     * Reverse-measurement flag; updateReverseMeasurementValue changes it and notifies every
     * ChangeListener.
     */
    protected boolean mReverseMeasurement;
    /**
     * Average of both devices' rolls, computed on each successful saveMeasuredValues.
     */
    protected float mAverageRoll;
    protected ICalculation mCalculations;

    /**
     * Set by onResume and cleared by onPause, so at most one filter thread is started per resume.
     */
    private UpdateFilterThread mUpdateFilterThread;
    private List<ICalculationsListener> mCalculationListeners = new ArrayList<ICalculationsListener>();

    /**
     * Unlike the calculation listeners, duplicates are not filtered here, so a listener added
     * twice is notified twice.
     */
    protected List<ChangeListener> mChangeListeners = new ArrayList<LaserMeasurementManager.ChangeListener>();

    /**
     * True only when the resource flag and the stored preference are both true; it selects fake
     * rolls over measured rolls throughout.
     */
    private boolean mUsesFixedPositions = false;

    protected Context mContext;
    /**
     * Last saved stationary Y distance for each measure state index; the movable array below
     * mirrors it.
     */
    protected double[] mMeasuredStationaryYPos = new double[MEASUREMENTS_SIZE];
    protected double[] mMeasuredMovableYPos = new double[MEASUREMENTS_SIZE];

    private DeviceRotationHelper mMovableRotationHelper;
    private DeviceDistanceHelper mMovableDistanceHelper;

    private DeviceRotationHelper mStationaryRotationHelper;
    private DeviceDistanceHelper mStationaryDistanceHelper;

    protected BaseStateMachine mStateMachine;
    /**
     * Latest state delivered by the state machine through onNewMeasurementState; null until the
     * first one arrives.
     */
    protected IMeasureState mCurrentMeasureState;

    /**
     * Returns the live list; the broadcast methods copy it first, so a listener may add or remove
     * itself during a callback without breaking iteration.
     */
    protected List<ICalculationsListener> getListeners() {
        return mCalculationListeners;
    }

    public LaserMeasurementManager(final Context ctx) {
        Log.v(TAG, "LaserMeasurementManager()");
        mContext = ctx;
        final String FIXED_POSITIONS_ENABLED_PREF_KEY = "fixed_positions";
        // The preference is read only when the resource enables the feature, so a stored
        // preference has no effect on builds where the resource flag is false.
        mUsesFixedPositions = ctx.getResources().getBoolean(R.bool.uses_fixed_positions);

        if (mUsesFixedPositions) {
            mUsesFixedPositions = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(FIXED_POSITIONS_ENABLED_PREF_KEY, false);
        }

        // The rotation helpers receive the fixed-position flag once, at construction, so a later
        // preference change needs a new manager.
        mMovableRotationHelper = new DeviceRotationHelper(DeviceType.MOVABLE, mUsesFixedPositions);
        mMovableDistanceHelper = new DeviceDistanceHelper(DeviceType.MOVABLE);
        mStationaryRotationHelper = new DeviceRotationHelper(DeviceType.STATIONARY, mUsesFixedPositions);
        mStationaryDistanceHelper = new DeviceDistanceHelper(DeviceType.STATIONARY);

        // All four helpers and this manager listen to the same state machine, so each sees every
        // state change.
        mStateMachine = new BaseStateMachine();
        mStateMachine.addListener(mMovableDistanceHelper);
        mStateMachine.addListener(mMovableRotationHelper);
        mStateMachine.addListener(mStationaryDistanceHelper);
        mStateMachine.addListener(mStationaryRotationHelper);
        mStateMachine.addListener(this);

        // The helpers are started only here; onPause and onResume merely toggle their paused flag.
        mMovableRotationHelper.start();
        mMovableDistanceHelper.start();
        mStationaryRotationHelper.start();
        mStationaryDistanceHelper.start();
    }

    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        mCurrentMeasureState = newState;
    }

    @Override
    public void onResume() {
        mMovableRotationHelper.setPaused(false);
        mMovableDistanceHelper.setPaused(false);
        mStationaryRotationHelper.setPaused(false);
        mStationaryDistanceHelper.setPaused(false);

        // The null check keeps a second onResume without an intervening onPause from starting a
        // second thread; daemon status keeps the thread from holding the process open.
        if (mUpdateFilterThread == null) {
            mUpdateFilterThread = new UpdateFilterThread();
            mUpdateFilterThread.setDaemon(true);
            mUpdateFilterThread.start();
        }
    }

    @Override
    public void onPause() {
        mMovableRotationHelper.setPaused(true);
        mMovableDistanceHelper.setPaused(true);
        mStationaryRotationHelper.setPaused(true);
        mStationaryDistanceHelper.setPaused(true);

        if (mUpdateFilterThread != null) {
            // Only signals the loop to stop, so the old thread may run one more frame. Dropping
            // the reference lets the next onResume create a fresh thread.
            mUpdateFilterThread.setRunning(false);
            mUpdateFilterThread = null;
        }
    }

    @Override
    public void addListener(ICalculationsListener listener) {
        if (!mCalculationListeners.contains(listener)) {
            mCalculationListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ICalculationsListener listener) {
        mCalculationListeners.remove(listener);
    }

    @Override
	public abstract void startMeasuring(boolean measure);

    @Override
    public boolean saveMeasuredValues() {
        Log.v(TAG, "saveMeasuredValues()");
        Double sDistance = mStationaryDistanceHelper.getDistanceForMeasurement();
        Double mDistance = mMovableDistanceHelper.getDistanceForMeasurement();

        if (sDistance.isNaN() || mDistance.isNaN()) {
            return false;
        }

        int index = mCalculations.getMeasureState();

        if (!mUsesFixedPositions) {
            float movableRoll = mMovableRotationHelper.getMeasuredRoll();
            float stationaryRoll = mStationaryRotationHelper.getMeasuredRoll();
            // Averages the rolls as unit vectors so wrap-around is handled. For example, rolls of
            // 3.1 and -3.1 radians give sine sum 0 and cosine sum about -2.0, so atan2 yields π
            // instead of the plain mean 0.
            mAverageRoll = (float) Math.atan2(Math.sin(movableRoll) + Math.sin(stationaryRoll), Math.cos(movableRoll) + Math.cos(stationaryRoll));
        } else {
            // Fake rolls use a plain arithmetic mean, for example 0 and 1.5 give 0.75, with no
            // wrap-around handling.
            mAverageRoll = (mMovableRotationHelper.getFakeRoll() + mStationaryRotationHelper.getFakeRoll()) * 0.5f;
        }

        // An index outside 0..2 throws ArrayIndexOutOfBoundsException here, after mAverageRoll has
        // already been overwritten.
        mMeasuredStationaryYPos[index] = sDistance;
        mMeasuredMovableYPos[index] = mDistance;

        if (!mUsesFixedPositions) {
            mCalculations.setValuesForSC(sDistance, mDistance,
                    mStationaryRotationHelper.getMeasuredRoll(),
                    mMovableRotationHelper.getMeasuredRoll());
        } else {
            mCalculations.setValuesForSC(sDistance, mDistance,
                    mStationaryRotationHelper.getFakeRoll(),
                    mMovableRotationHelper.getFakeRoll());
        }

        return true;
    }

    @Override
    public void setLiveValues() {
        Log.v(TAG, "setLiveValues()");
        double sDistance = mStationaryDistanceHelper.getDistanceForMeasurement();
        double mDistance = mMovableDistanceHelper.getDistanceForMeasurement();

        double sRoll = mStationaryRotationHelper.getMeasuredRoll();
        double mRoll = mMovableRotationHelper.getMeasuredRoll();

        // Both rolls are read first and then replaced, so in fixed-position mode the measured
        // values are ignored.
        if (mUsesFixedPositions) {
            sRoll = mStationaryRotationHelper.getFakeRoll();
            mRoll = mMovableRotationHelper.getFakeRoll();
        }

        Log.v(TAG, "setLiveValues() sDistance: " + sDistance + " mDistance: " + mDistance + " sRoll: " + sRoll + " mRoll: " + mRoll);

        mCalculations.setLiveValuesForS(sDistance, mDistance, sRoll, mRoll);

        broadcastLiveValues();
    }

    @Override
    public void broadcastValuesForShaftAlignment(double horizontalAngle,double horizontalOffset,double frontFootMove,double backFootMove, double verticalAngle,double verticalOffset, double frontFootShims, double backFootShims,double horizontalRatio,double verticalRatio) {
        android.util.Log.d(TAG, "broadcastValuesForShaftAlignment: ");

        List<ICalculationsListener> listeners = new ArrayList<ICalculationsListener>(getListeners());
        for (ICalculationsListener listener : listeners) {
            if (listener instanceof IShaftAlignmentCalculationsListener) {
                ((IShaftAlignmentCalculationsListener) listener).onValue(horizontalAngle,horizontalOffset,
                        frontFootMove, backFootMove,
                        verticalAngle, verticalOffset,
                        frontFootShims, backFootShims,
                        horizontalRatio, verticalRatio);
            }
        }
    }

    @Override
    public void broadcastValues() {
        Log.v(TAG, "broadcastValues()");
        List<ICalculationsListener> listeners = new ArrayList<ICalculationsListener>(getListeners());

        for (ICalculationsListener listener : listeners) {
            if (listener instanceof IShaftAlignmentCalculationsListener) {
                ((IShaftAlignmentCalculationsListener) listener).onValue(mCalculations.getHorizontalAngle(), mCalculations.getHorizontalOffset(),
                        mCalculations.getFrontFootMove(), mCalculations.getBackFootMove(),
                        mCalculations.getVerticalAngle(), mCalculations.getVerticalOffset(),
                        mCalculations.getFrontFootShims(), mCalculations.getBackFootShims(),
                        mCalculations.getHorizontalRatio(), mCalculations.getVerticalRatio());
            } else if (listener instanceof ISoftFootCalculationsListener) {
                // Frame distortion indices are passed in the order 0, 2, 3, 1, not in index order.
                SoftFootCalculation softfoot = (SoftFootCalculation) mCalculations;
                ((ISoftFootCalculationsListener) listener).onValue(softfoot.getFrameDistortionIndex(0),
                        softfoot.getFrameDistortionIndex(2), softfoot.getFrameDistortionIndex(3),
                        softfoot.getFrameDistortionIndex(1));
            } else if (listener instanceof IVerticalCalculationsListener) {
                ((IVerticalCalculationsListener) listener).onValue(mCalculations.getHorizontalAngle(), mCalculations.getHorizontalOffset(),
                        mCalculations.getVerticalAngle(), mCalculations.getVerticalOffset(),
                        ((VerticalCalculation) mCalculations).getBoltResult(),
                        mCalculations.getHorizontalRatio(), mCalculations.getVerticalRatio());
            } else if (listener instanceof ISpacerAlignmentCalculationsListener) {
                ((ISpacerAlignmentCalculationsListener) listener).onValue(((SpacerCalculation) mCalculations).getHorizontalAAngle(),
                        ((SpacerCalculation) mCalculations).getHorizontalBAngle(),
                        mCalculations.getFrontFootMove(), mCalculations.getBackFootMove(),
                        ((SpacerCalculation) mCalculations).getVerticalAAngle(),
                        ((SpacerCalculation) mCalculations).getVerticalBAngle(),
                        mCalculations.getFrontFootShims(), mCalculations.getBackFootShims(),
                        mCalculations.getHorizontalRatio(), mCalculations.getVerticalRatio());
            }
        }
    }

    @Override
    public void broadcastLiveValues() {
        List<ICalculationsListener> listeners = new ArrayList<ICalculationsListener>(getListeners());
        for (ICalculationsListener listener : listeners) {
            if (listener instanceof IShaftAlignmentCalculationsListener) {
                ((IShaftAlignmentCalculationsListener) listener).onLiveValue(
                        mCalculations.getHorizontalAngleLive(), mCalculations.getHorizontalOffsetLive(),
                        mCalculations.getFrontFootMoveLive(), mCalculations.getBackFootMoveLive(),
                        mCalculations.getVerticalAngleLive(), mCalculations.getVerticalOffsetLive(),
                        mCalculations.getFrontFootShimsLive(), mCalculations.getBackFootShimsLive(),
                        mCalculations.getHorizontalRatioLive(), mCalculations.getVerticalRatioLive());
            } else if (listener instanceof IVerticalCalculationsListener) {
                ((IVerticalCalculationsListener) listener).onLiveValue(
                        mCalculations.getHorizontalAngleLive(), mCalculations.getHorizontalOffsetLive(),
                        mCalculations.getVerticalAngleLive(), mCalculations.getVerticalOffsetLive(),
                        ((VerticalCalculation) mCalculations).getBoltResult(),
                        mCalculations.getHorizontalRatioLive(), mCalculations.getVerticalRatioLive());
            } else if (listener instanceof ISpacerAlignmentCalculationsListener) {
                ((ISpacerAlignmentCalculationsListener) listener).onLiveValue(
                        ((SpacerCalculation) mCalculations).getHorizontalAAngleLive(),
                        ((SpacerCalculation) mCalculations).getHorizontalBAngleLive(),
                        mCalculations.getFrontFootMoveLive(), mCalculations.getBackFootMoveLive(),
                        ((SpacerCalculation) mCalculations).getVerticalAAngleLive(),
                        ((SpacerCalculation) mCalculations).getVerticalBAngleLive(),
                        mCalculations.getFrontFootShimsLive(), mCalculations.getBackFootShimsLive(),
                        mCalculations.getHorizontalRatioLive(), mCalculations.getVerticalRatioLive());
            }
        }
    }

    @Override
    public DeviceDistanceHelper getDeviceDistanceHelper(DeviceType type) {
        if (type == DeviceType.MOVABLE) {
            return mMovableDistanceHelper;
        } else {
            return mStationaryDistanceHelper;
        }
    }

    @Override
    public DeviceRotationHelper getDeviceRotationHelper(DeviceType type) {
        if (type == DeviceType.MOVABLE) {
            return mMovableRotationHelper;
        } else {
            return mStationaryRotationHelper;
        }
    }

    @Override
    public void setCalibrationData(DeviceType type, CalibrationData data) {
        if (mContext == null) {
            Log.w(TAG, "Context is null. Aborting");
            return;
        }
        BaseSensorActivity baseSensorActivity = (BaseSensorActivity) mContext;
        MeasuringUnit m = baseSensorActivity.getUnitM();
        MeasuringUnit s = baseSensorActivity.getUnitS();
        String mVersion = (m != null ? m.getFirmwareRevision() : "");
        String sVersion = (s != null ? s.getFirmwareRevision() : "");

        // When the movable unit is null this test fails, so both devices fall back to the shaft
        // laser calibrator.
        if (m != null && "TKSA 71".equals(m.getName()))
        {
            if (DeviceType.MOVABLE == type) {
                mMovableDistanceHelper.setCalibrator(new Tksa71Calibrator((PsdData) data.getAlignmentData(), mVersion));
                mMovableRotationHelper.setCalibrator(new AccelerometerCalibrator(data.getAccelerometerData()));
            } else {
                mStationaryDistanceHelper.setCalibrator(new Tksa71Calibrator((PsdData) data.getAlignmentData(), sVersion));
                mStationaryRotationHelper.setCalibrator(new AccelerometerCalibrator(data.getAccelerometerData()));
            }
        } else {
            if (DeviceType.MOVABLE == type) {
                mMovableDistanceHelper.setCalibrator(new ShaftLaserCalibrator((PsdData) data.getAlignmentData(), mVersion));
                mMovableRotationHelper.setCalibrator(new AccelerometerCalibrator(data.getAccelerometerData()));
            } else {
                mStationaryDistanceHelper.setCalibrator(new ShaftLaserCalibrator((PsdData) data.getAlignmentData(), sVersion));
                mStationaryRotationHelper.setCalibrator(new AccelerometerCalibrator(data.getAccelerometerData()));
            }
        }
    }

    @Override
    public void setFilterLength(float length) {
        mMovableRotationHelper.setFilterLength(length);
        mMovableDistanceHelper.setFilterLength(length);
        mStationaryRotationHelper.setFilterLength(length);
        mStationaryDistanceHelper.setFilterLength(length);
    }

    @Override
    public ICalculation getCalculations() {
        return mCalculations;
    }

    @Override
    public void applyMachineSettings(final Machine machine) {
        double s = machine.getLengthSToC();
        double m = machine.getLengthCToM();
        double f1 = machine.getLengthMToF1() + m;
        double f2 = machine.getLengthF1ToF2() + f1;

        mCalculations.setLDSOfs(s, m, f1, f2);
        // Thermal growth targets are applied only to calculations that support them; others get
        // just the lengths.
        if (mCalculations instanceof ShaftCalculationAdv) {
            ShaftCalculationAdv calculations = (ShaftCalculationAdv) mCalculations;
            calculations.setTargetValues(machine.getThermalGrowthHorizontalAngle(),
                    machine.getThermalGrowthHorizontalOffset(),
                    machine.getThermalGrowthVerticalAngle(),
                    machine.getThermalGrowthVerticalOffset());
        }
    }

    @Override
    public IStateMachine getStateMachine() {
        return mStateMachine;
    }

    @Override
    public IMeasureState getCurrentMeasureState() {
        return mCurrentMeasureState;
    }

    /**
     * Receives the new reverse-measurement flag each time it changes.
     */
    public interface ChangeListener {
        public void setReverseMeasurement(boolean revertedMeasurement);
    }

    public void addChangeListener(ChangeListener listener) {
        mChangeListeners.add(listener);
    }

    /**
     * Index must be within 0..2; these accessors do no checks beyond the array bounds.
     */
    public double getMeasuredStationaryPos(int index) {
        return mMeasuredStationaryYPos[index];
    }

    public double getMeasuredMovablePos(int index) {
        return mMeasuredMovableYPos[index];
    }

    public void setMeasuredStationaryPos(int index, double value) {
        mMeasuredStationaryYPos[index] = value;
    }

    public void setMeasuredMovablePos(int index, double value) {
        mMeasuredMovableYPos[index] = value;
    }

    public void updateReverseMeasurementValue(boolean reverseMeasurement) {
        // Listeners are notified only on an actual change, so repeating the current value does
        // nothing.
        if (mReverseMeasurement != reverseMeasurement) {
            mReverseMeasurement = reverseMeasurement;
            for (ChangeListener listener : mChangeListeners) {
                listener.setReverseMeasurement(mReverseMeasurement);
            }
        }
    }

    /**
     * Runs a frame loop that asks every helper to reapply its measured values, aiming at one pass
     * per frameTime milliseconds.
     */
    private class UpdateFilterThread extends Thread {
        private long startTime;
        private long sleepTime;
        private long frameTime = 16l;

        private float testX = 0;
        private float testY = 0;

        private boolean mDebug = false;
        private boolean mRunning = true;

        @Override
        public void run() {
            while (mRunning) {
                startTime = System.currentTimeMillis();

                // With mDebug set, synthetic accelerometer values are fed to both rotation
                // helpers: testX climbs by 0.01 and wraps at 2, testY is 1 - testX, and the two
                // helpers receive the pair swapped.
                if (mDebug) {
                    testX += 0.01f;
                    testX = testX % 2f;
                    testY = 1 - testX;

                    try {
                        mMovableRotationHelper.onAccelerometerValue(testX, testY, 0.0);
                        mStationaryRotationHelper.onAccelerometerValue(testY, testX, 0.0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                mMovableRotationHelper.reapplyMeasuredValues();
                mStationaryRotationHelper.reapplyMeasuredValues();
                mMovableDistanceHelper.reapplyMeasuredValues();
                mStationaryDistanceHelper.reapplyMeasuredValues();

                // Sleeps for whatever remains of the frame. If a pass takes 5 ms the thread sleeps
                // 11 ms; a pass of 16 ms or more starts the next one at once.
                sleepTime = frameTime - (System.currentTimeMillis() - startTime);

                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps going until
                        // setRunning(false) is called.
                        e.printStackTrace();
                    }
                }
            }
        }

        public void setRunning(boolean running) {
            mRunning = running;
        }
    }
}
