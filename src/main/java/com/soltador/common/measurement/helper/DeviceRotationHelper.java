/*
 * Turns accelerometer samples into a device roll angle and grades that roll against the target of
 * the current measurement state. It extends the Binder stub of IAccelerometerListener, so samples
 * can come in as remote callbacks. onAccelerometerValue calibrates each sample, feeds it to the
 * measurement filters, sends the resulting roll to rotation listeners and calls checkTolerance,
 * which broadcasts a ToleranceState to tolerance listeners. A separate, externally driven
 * reapplyMeasuredValues re-feeds the last calibrated sample into feedback filters, derives
 * filtered roll and tilt, shares the roll between movable and stationary instances through
 * GlobalValues, and sends NaN once samples stop. A state must be delivered through
 * onNewMeasurementState before samples are processed or fake rolls are graded.
 */
package com.soltador.common.measurement.helper;

import android.os.RemoteException;
import android.util.Log;

import com.soltador.GlobalValues;
import com.soltador.calculation.calibration.AccelerometerCalibrator;
import com.soltador.calculation.calibration.AccelerometerCalibrator.CalibratedData;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener.ToleranceState;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IAccelerometerListener;
import com.soltador.filter.TrimMeanFilter;
import com.soltador.math.FloatMath;
import com.soltador.opengllib.AbstractGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logic for resolving the rotation measurements for each device.
 */
public class DeviceRotationHelper extends IAccelerometerListener.Stub implements IMeasureStateListener,
    AbstractGLSurfaceView.IFakeRotationListener {

  private static final String TAG = "DeviceRotationHelper";

  /**
   * Sample count given to each measurement filter; the feedback filters get FEEDBACK_SAMPLE_RATE
   * instead.
   */
  private static final int NO_OF_SAMPLES = 12; 

  private static final int FEEDBACK_SAMPLE_RATE = 60;

  /**
   * First argument of the measurement filters; a new value only takes effect because
   * setFilterLength rebuilds the filters through reset.
   */
  private float mFilterLength = 1;

  /**
   * Ten degrees in radians, about 0.1745; a wrapped roll difference strictly inside plus or minus
   * this value grades as EXCELLENT.
   */
  private static final float TOLERANCE_LEVEL_EXCELLENT = FloatMath.PI / 180 * 10; 

  /**
   * Set by onFakeRollValue; with fixed positions it replaces the filtered roll in every tolerance
   * check.
   */
  private float mFakeRoll;

  /**
   * Written by reapplyMeasuredValues from the feedback filters and by setPreviosuMRoll; without
   * fixed positions checkTolerance grades this value.
   */
  private float mFilteredRoll;

  /**
   * Overwritten by each getMeasuredRoll call; addRotationListener hands it to a new listener, so
   * it stays 0 until a measured roll has been computed.
   */
  private float mRoll;

  private DeviceType mType;

  /**
   * Raised by each state change so that, in the graded path of checkTolerance, the stored level is
   * rebroadcast once when no branch produced a new level.
   */
  private boolean mRequestUpdate = false;

  /**
   * Null until the first onNewMeasurementState; samples are dropped while it is null.
   */
  private IMeasureState mCurrentState = null;

  /**
   * Last level broadcast; several branches compare against it so an unchanged level is not sent
   * again.
   */
  private ToleranceState mToleranceLevel;

  /**
   * Starts at 0, so a reapplyMeasuredValues call before any processed sample finds more than 500
   * ms elapsed and reports NaN.
   */
  private long mLastValueReceivedTime = 0;
  private boolean mPaused;

  /**
   * Selects the fake roll as tolerance input and maps out-of-band differences to WRONG_* instead
   * of ACCEPTABLE_*.
   */
  private boolean mUsesFixedPositions = false;

  private final List<IDeviceRotationListener> mRotationListenerList =
      new ArrayList<IDeviceRotationListener>();
  private final List<IToleranceLimitListener> mToleranceListenerList =
      new ArrayList<IToleranceLimitListener>();

  /**
   * Callbacks run while the matching lock is held; Java locks are reentrant, so a listener that
   * adds or clears listeners of the same list from inside a callback changes the ArrayList
   * mid-iteration and gets a ConcurrentModificationException.
   */
  private final Object rotationLock = new Object();
  private final Object toleranceLock = new Object();

  /**
   * Fed on every processed sample and read by getMeasuredRoll.
   */
  private TrimMeanFilter filterMeasurementX;
  private TrimMeanFilter filterMeasurementY;
  private TrimMeanFilter filterMeasurementZ;

  /**
   * Fed only by reapplyMeasuredValues, with the last calibrated sample, so their content follows
   * how often that method is called rather than the sample rate.
   */
  private TrimMeanFilter filterFeedbackX;
  private TrimMeanFilter filterFeedbackY;
  private TrimMeanFilter filterFeedbackZ;

  /**
   * Last calibrated sample; it is passed back into calibratedValue with each new reading and
   * replaced by the result. Null until the first sample or calibration test.
   */
  private CalibratedData tempData;
  private AccelerometerCalibrator mCalibrator;
 
  /**
   * Constructor.
   * Creates a default calibrator and the filters.
   * @param type the device type
   * @param useFixedPositions hold it like a shaft warning or aligner
   */
  public DeviceRotationHelper(final DeviceType type, final boolean useFixedPositions) {
    // The mode is stored before reset so the filters and tolerance level start from a known state;
    // onAccelerometerValue uses the filters without a null check.
    mUsesFixedPositions = useFixedPositions;
    mCalibrator = new AccelerometerCalibrator();
    mType = type;
    reset();
    mPaused  = false;
   
  }
 
  @Override
  public void onAccelerometerValue(final double x, final double y, final double z) throws RemoteException {
    // While paused or without a state the sample is dropped and the timestamp is not renewed, so
    // reapplyMeasuredValues soon reports NaN.
    if ((mCurrentState != null && !mPaused)) {
      tempData = mCalibrator.calibratedValue(x, y, z, tempData);
      filterMeasurementX.addValue(tempData.getX());
      filterMeasurementY.addValue(tempData.getY());
      filterMeasurementZ.addValue(tempData.getZ());
      if (mCurrentState != null) {
        // States with ids 11, 12 and 16 and the fixed-position mode are not graded here; in fixed
        // mode grading follows onFakeRollValue instead.
        final int id = mCurrentState.getId();
        if (id != 11 && id != 12
            && id != 16 && !mUsesFixedPositions) //tolerance when measuring
          checkTolerance();
      }
      synchronized (rotationLock) {
        for (final IDeviceRotationListener listener : mRotationListenerList) {
          // getMeasuredRoll runs once per listener, filtering again and overwriting mRoll each
          // time; the second value passed is always 0.
          if (!mUsesFixedPositions) {
            // The measured roll is computed afresh from the measurement filters for every sample.
            if (mRoll!=0){
              listener.onRotationMeasurementValue(mType, getMeasuredRoll(), 0);
            }else{
              listener.onRotationMeasurementValue(mType, getMeasuredRoll(), 0);
            }
          } else {
            // With fixed positions, ShaftWarning listeners get the fake roll, GL surface views get
            // nothing from this path and the rest get the measured roll.
            if (listener instanceof ShaftWarning) {
              listener.onRotationMeasurementValue(mType, getFakeRoll(), 0);
            } else if (listener instanceof AbstractGLSurfaceView) { // GL SURFACE VIEW
 
            } else {
              if (mRoll!=0){
                android.util.Log.d(TAG, "onAccelerometerValue: else mRoll not 0 "+mRoll);
                listener.onRotationMeasurementValue(mType, getMeasuredRoll(), 0);
              }else{
                android.util.Log.d(TAG, "onAccelerometerValue: else else mRoll 0 "+mRoll);
                listener.onRotationMeasurementValue(mType, getMeasuredRoll(), 0);
              }

            }
          }
        }
      }
      // Only processed samples renew the timestamp that reapplyMeasuredValues checks against its
      // 500 ms limit.
      mLastValueReceivedTime = System.currentTimeMillis();
    }
  }

  /**
   * Update the fake roll value and check the tolerance against it.
   * 
   * @param roll
   */
  @Override
  public void onFakeRollValue(final float roll) {
    // checkTolerance reads mCurrentState without a null check, so this needs a state delivered
    // first.
    mFakeRoll = roll;
    checkTolerance();
  }

  /**
   * Called every time the {@link IMeasureState} is changed.
   * <p>
   * Each state may have different tolerance levels.
   * <p>
   * Even if we are still in the same {@link IMeasureState} we might want to actually change the tolerance
   * level if something else has changed it.
   */
  @Override
  public void onNewMeasurementState(final IMeasureState state) {
    // Resetting to UNDEFINED makes the first grade in the new state differ from the stored one, so
    // branches that suppress repeats still broadcast it.
    mCurrentState = state;
    mToleranceLevel = ToleranceState.UNDEFINED;
    mRequestUpdate = true;
  }

  /**
   * Discards all buffered filter values; feedback filters use a fixed first argument of 0.5 while
   * measurement filters use mFilterLength. Called by the constructor, start and setFilterLength.
   */
  private void reset() {
    filterFeedbackX = new TrimMeanFilter(0.5f, FEEDBACK_SAMPLE_RATE, 0);
    filterFeedbackY = new TrimMeanFilter(0.5f, FEEDBACK_SAMPLE_RATE, 1);
    filterFeedbackZ = new TrimMeanFilter(0.5f, FEEDBACK_SAMPLE_RATE, 0);
    filterMeasurementX = new TrimMeanFilter(mFilterLength, NO_OF_SAMPLES, 0);
    filterMeasurementY = new TrimMeanFilter(mFilterLength, NO_OF_SAMPLES, 1);
    filterMeasurementZ = new TrimMeanFilter(mFilterLength, NO_OF_SAMPLES, 0);
    mToleranceLevel = ToleranceState.UNDEFINED;
 
  }

  /**
   * Static, so it is shared by every instance; once set it stays true, since no method clears it.
   */
  private static boolean sUseThirdStateException = false;

  /**
   * About 2.356 radians.
   */
  private static final float HUNDRED_THIRTY_FIVE_DEGREES = 135 * (FloatMath.PI / 180);

  private static final ToleranceState EXCELLENT = ToleranceState.EXCELLENT;
  private static final ToleranceState ACCEPTABLE_NEG = ToleranceState.ACCEPTABLE_NEG;
  private static final ToleranceState ACCEPTABLE_POS = ToleranceState.ACCEPTABLE_POS;

  private static final ToleranceState WRONG_POS = ToleranceState.WRONG_POS;
  private static final ToleranceState WRONG_NEG = ToleranceState.WRONG_NEG;

  

  /**
   * Grades the current roll against the state target. With earlier measurements, closeness to any
   * of them wins; otherwise the difference is graded in bands of ten degrees and the state's
   * acceptable deviance.
   */
  private void checkTolerance() {
    final float targetRoll = mCurrentState.getTargetRoll();
    // Every state reaching here must be a BaseState, otherwise the cast throws ClassCastException.
    final float toleranceLevel = ((BaseState) mCurrentState).getAcceptableDeviance();
    // check against the previous measurements of this state
    final int length = mCurrentState.getPreviousMeasurements().length;
    if (length > 0) {
      // Priority one, check if one of the previous is inside the tolerance
      for (float val : mCurrentState.getPreviousMeasurements()){
        // The band is plus or minus 0.11 PI, about 0.3456 radians or 19.8 degrees. Example: roll
        // 0.5, earlier value 0.4 and target 1.0 give 0.1 inside the band, and 0.5 - 1.0 is
        // negative, so WRONG_POS.
        if (inRange(resolveWhichRollValueToUse() - val, -FloatMath.PI * 0.11f,
            FloatMath.PI * 0.11f)) {
          final ToleranceState state = (resolveWhichRollValueToUse() - targetRoll) < 0 ? WRONG_POS : WRONG_NEG;
          updateToleranceLimitAndBroadcast(state, "based on old measurement states");
          return;
        }
      }

      // Apply a fix for 3rd aka differential measurement.
      if (sUseThirdStateException && !mUsesFixedPositions) {
        // Only exactly two earlier values take this path; other counts fall through to the general
        // check.
        if (length == 2) {
          float negativeRoll;
          final float a = mCurrentState.getPreviousMeasurements()[0];
          final float b = mCurrentState.getPreviousMeasurements()[1];
          // We must check whether the period overlaps.
          final float delta = b - a;
          // Example: a 0.2 and b 1.0 give delta 0.8, so negativeRoll is 0.2 + PI, about 3.342,
          // which wraps to about -2.942. With a -1.5 and b 1.5, delta 3.0 and a negative give -1.5
          // + HALF_PI, about 0.071.
          if (delta < HUNDRED_THIRTY_FIVE_DEGREES) {
            negativeRoll = a + FloatMath.PI;
          } else if (a < 0) {
            negativeRoll = a + FloatMath.HALF_PI;
          } else {
            negativeRoll = a - FloatMath.HALF_PI;
          }
          // For a in -PI..PI, as atan2 yields, each branch above can only pass the upper bound, so
          // only that side is wrapped.
          if (negativeRoll > FloatMath.PI) {
            final float fix = FloatMath.TWO_PI;
            negativeRoll -= fix;
          }

          // The difference is wrapped into -PI to PI, as below.
          float test = resolveWhichRollValueToUse() - negativeRoll;
          if (test > FloatMath.PI) {
            final float fix = FloatMath.TWO_PI;
            test -= fix;
          } else if (test < -FloatMath.PI) {
            test += FloatMath.TWO_PI;
          }
          // This block runs only without fixed positions, so the ternaries below resolve to
          // ACCEPTABLE_POS or ACCEPTABLE_NEG; those are rebroadcast on every call, EXCELLENT only
          // on change.
          if (inRange(test, -TOLERANCE_LEVEL_EXCELLENT, TOLERANCE_LEVEL_EXCELLENT)) {
            if (mToleranceLevel != ToleranceState.EXCELLENT)
              updateToleranceLimitAndBroadcast(ToleranceState.EXCELLENT, "based on old measurement states");
          } else {
            if (test < 0) {
              updateToleranceLimitAndBroadcast(mUsesFixedPositions ? ToleranceState.WRONG_POS
                  : ToleranceState.ACCEPTABLE_POS, "based on old measurement states");
            } else
              updateToleranceLimitAndBroadcast(mUsesFixedPositions ? ToleranceState.WRONG_NEG
                  : ToleranceState.ACCEPTABLE_NEG, "based on old measurement states");
          }
          // Skips the general target check once the two-value rule has graded the roll.
          return;
        }
      }

      // Check ACCEPTABLE_NEG and ACCEPTABLE_POS.
      float diff = resolveWhichRollValueToUse() - targetRoll;
      // Example: roll 3.0 and target -3.0 give a diff of 6.0, which wraps to about -0.283. A diff
      // below -PI is wrapped up by one full turn.
      if (diff > FloatMath.PI) {
        final float fix = FloatMath.TWO_PI;
        diff -= fix;
      } else if (diff < -FloatMath.PI) {
        diff += FloatMath.TWO_PI;
      }
      // This path has no acceptable-deviance band: anything outside ten degrees is graded by sign
      // alone and rebroadcast on every call.
      if (inRange(diff, -TOLERANCE_LEVEL_EXCELLENT, TOLERANCE_LEVEL_EXCELLENT)) {
        if (mToleranceLevel != ToleranceState.EXCELLENT) {
          updateToleranceLimitAndBroadcast(ToleranceState.EXCELLENT, "based on old measurement states");
        }
      }
      else  {
        if (diff < 0){
          updateToleranceLimitAndBroadcast(mUsesFixedPositions ? ToleranceState.WRONG_POS
              : ToleranceState.ACCEPTABLE_POS, "based on old measurement states");
        }
        else{
          updateToleranceLimitAndBroadcast(mUsesFixedPositions ? ToleranceState.WRONG_NEG
              : ToleranceState.ACCEPTABLE_NEG, "based on old measurement states");
        }
      }
      // The graded path below is reached only when the state holds no earlier measurements.
      return;
    } else {
      // A NaN target leaves the stored level untouched and broadcasts nothing.
      if(Float.isNaN(targetRoll)) return;
      float diff = resolveWhichRollValueToUse() - targetRoll;
      // Wraps into -PI..PI so rolls on either side of the PI seam compare by their short distance.
      if (diff > FloatMath.PI) {
        final float fix = FloatMath.TWO_PI;
        diff -= fix;
      } else if (diff < -FloatMath.PI) {
        diff += FloatMath.TWO_PI;
      }
      // Bands: inside ten degrees EXCELLENT; between -tol and 0 ACCEPTABLE_POS; between 0 and tol
      // ACCEPTABLE_NEG; beyond WRONG. Example with tol 0.5: diff -0.3 gives ACCEPTABLE_POS and
      // diff 0.7 gives WRONG_NEG.
      if (!mUsesFixedPositions) {
        if (inRange(diff, -TOLERANCE_LEVEL_EXCELLENT, TOLERANCE_LEVEL_EXCELLENT)) {
          if (!(mToleranceLevel == ToleranceState.EXCELLENT)) {
            android.util.Log.d(TAG,"checkTolerance: "+diff+" BroadCasting EXCELLENT"+TOLERANCE_LEVEL_EXCELLENT);
          }

          // Broadcast on every call; only the log line is limited to a change.
          updateToleranceLimitAndBroadcast(EXCELLENT);
        } else {
          // When the level already matches, the call falls through; the bands are disjoint, so it
          // ends at the mRequestUpdate rebroadcast. Bounds are strict, so diff exactly tol also
          // lands there and keeps the stored level.
          if (inRange(diff, -toleranceLevel, 0) && !(mToleranceLevel == ToleranceState.ACCEPTABLE_POS)) {
            android.util.Log.e(TAG, "checkTolerance: mUsesFixedPositions acceptable pos");
            updateToleranceLimitAndBroadcast(ACCEPTABLE_POS);
            return;
          }
          if (inRange(diff, 0, toleranceLevel) && !(mToleranceLevel == ToleranceState.ACCEPTABLE_NEG)) {
            android.util.Log.e(TAG,"Acceptable  checkTolerance: Diff "+diff+"Tolerance Level"+toleranceLevel+"Range "+inRange(diff, 0, toleranceLevel)+" Tolerance level "+mToleranceLevel);
            updateToleranceLimitAndBroadcast(ACCEPTABLE_NEG);
            return;
          }
          // The else branch also catches a repeat of the current WRONG level, sending it through
          // to the rebroadcast check.
          if (diff > 0 && diff > toleranceLevel && mToleranceLevel != ToleranceState.WRONG_NEG) {
            android.util.Log.e(TAG, "checkTolerance: diff > 0 mUsesFixedPositions wrong pos"+diff+" acceptable "+toleranceLevel+" mToleranceLevel "+mToleranceLevel);
            updateToleranceLimitAndBroadcast(ToleranceState.WRONG_NEG);
          } else {
            if (diff < 0 && diff < -toleranceLevel && mToleranceLevel != ToleranceState.WRONG_POS) {
              android.util.Log.e(TAG,"checkTolerance: diff < 0 mUsesFixedPositions wrong pos");
              updateToleranceLimitAndBroadcast(ToleranceState.WRONG_POS);
              return;
            }
            // Cleared before broadcasting so only one rebroadcast follows each state change.
            if (mRequestUpdate) {
              mRequestUpdate = false;
              updateToleranceLimitAndBroadcast(mToleranceLevel);
            }
          }
        }
      } else {
        // Fixed positions grade both sides of the deviance band as WRONG; a difference beyond plus
        // or minus tol matches none of these checks and leaves the stored level as it is.
        if (inRange(diff, -TOLERANCE_LEVEL_EXCELLENT, TOLERANCE_LEVEL_EXCELLENT)) {
          if (!(mToleranceLevel == ToleranceState.EXCELLENT)) {
            updateToleranceLimitAndBroadcast(EXCELLENT);
          }
        } else {
          if (inRange(diff, -toleranceLevel, 0) && !(mToleranceLevel == ToleranceState.WRONG_POS)) {
            updateToleranceLimitAndBroadcast(ToleranceState.WRONG_POS);
            return;
          }
          if (inRange(diff, 0, toleranceLevel) && !(mToleranceLevel == ToleranceState.WRONG_NEG)) {
            updateToleranceLimitAndBroadcast(ToleranceState.WRONG_NEG);
            return;
          }
          if (inRange(diff, 0, toleranceLevel) && !(mToleranceLevel == ToleranceState.WRONG_NEG)) {
            updateToleranceLimitAndBroadcast(ToleranceState.WRONG_NEG);
            return;
          }
          if (inRange(diff, -toleranceLevel, 0) && !(mToleranceLevel == ToleranceState.WRONG_POS)) {
            updateToleranceLimitAndBroadcast(ToleranceState.WRONG_POS);
            return;
          }
          // Rebroadcasts the stored level once after a state change when nothing above produced a
          // new one.
          if (mRequestUpdate) {
            updateToleranceLimitAndBroadcast(mToleranceLevel);
            mRequestUpdate = false;
          }
        }
      }

    }
  }

  private void updateToleranceLimitAndBroadcast(final ToleranceState toleranceState) {
    updateToleranceLimitAndBroadcast(toleranceState, "");
  }

  private void updateToleranceLimitAndBroadcast(final ToleranceState toleranceState,
      final String message) {
    // The level is stored before the lock is taken, then each listener receives the runtime class,
    // device type and new level while the lock is held.
    mToleranceLevel = toleranceState;
    synchronized (toleranceLock) {
      for (final IToleranceLimitListener listener : mToleranceListenerList){
        listener.onToleranceLimitReached(getClass(), mType, toleranceState);   
      }
    }
  }

  /**
   * The single source of roll for grading; getRollFromPreviousBundle returns the same value.
   */
  private float resolveWhichRollValueToUse() {
    if (!mUsesFixedPositions)
      return mFilteredRoll;
    else
      return mFakeRoll;
  }

  /**
   * Runs two fixed sets of six readings through the current calibrator, replacing tempData each
   * time.
   */
  private void runCalibrationTest() {
    final double[][] testData1 = { { -1.047, -0.029, .004 }, { 0.010, 1.010, -0.021 },
        { -0.009, 0.014, 1.014 }, { -0.036, -1.033, 0.018 }, { -0.018, -0.032, -1.014 },
        { 1.021, 0.010, -0.006 } };
    com.soltador.utilities.Log.d(TAG, "Calibrator test for the 1000 device ------------------------");
    for (int i = 0; i < testData1.length; i++) {
      tempData = mCalibrator.calibratedValue(testData1[i][0], testData1[i][1], testData1[i][2],
          tempData);
    }
    final double[][] testData3 = { { -1.030, -0.020, 0.020 }, { 0.020, 1.010, 0.020 },
        { -0.010, -0.0, 1.030 }, { -0.030, -1.010, 0.020 }, { -0.0, -0.0, -0.990 },
        { 1.020, 0.020, 0.025 } };
    com.soltador.utilities.Log.d(TAG, "Calibrator test for the 0100 device ------------------------");
    for (int i = 0; i < testData3.length; i++) {
      tempData = mCalibrator.calibratedValue(testData3[i][0], testData3[i][1], testData3[i][2],
          tempData);
    }

    // The feedback filters are reset to x 0, y 1, z 0, so until a new sample arrives,
    // reapplyMeasuredValues yields roll -atan2(0, 1) = 0 and tilt 0.
    tempData.set(0, 1, 0);
    filterFeedbackX.resetValues(tempData.getX());
    filterFeedbackY.resetValues(tempData.getY());
    filterFeedbackZ.resetValues(tempData.getZ());

  }

  /**
   * While paused, samples are dropped and reapplyMeasuredValues does nothing, not even the NaN
   * report.
   */
  public void setPaused(boolean paused) {
    mPaused   = paused;
  }

  /**
   * Rebuilds the filters and sets the level to UNDEFINED, but keeps tempData and the last-sample
   * timestamp.
   */
  public void start() {
    reset();
    mPaused = false;
  }

  /**
   * Add a rotation listener.
   * <p>
   * The method will call the {@code onRotationFeedbackValue} right away to
   * allow a faster update on the view in case the plug hasn't updated the
   * value yet.
   * 
   * @param rotationListener
   */
  public void addRotationListener(final IDeviceRotationListener rotationListener) {
    // The listener gets an immediate feedback call with mRoll and tilt 0. A listener added twice
    // stays in the list twice and gets each callback twice.
    synchronized (rotationLock) {
      mRotationListenerList.add(rotationListener);
      com.soltador.utilities.Log.d(TAG,"addRotationListener mRoll "+mRoll);
      rotationListener.onRotationFeedbackValue(mType, mRoll, 0);
    }
  }

  /**
   * Add a tolerance limit listener.
   * <p>
   * The method will call the {@code onToleranceLimitReached} right away to
   * allow a faster update on the view in case the plug hasn't updated the
   * value yet.
   * 
   * @param toleranceLimitListener
   */
  public void addToleranceListener(final IToleranceLimitListener toleranceLimitListener) {
    synchronized (toleranceLock) {
      mToleranceListenerList.add(toleranceLimitListener);
      // The level sent may be UNDEFINED, as set by reset or a state change.
      toleranceLimitListener.onToleranceLimitReached(getClass(), mType, mToleranceLevel);
    }
  }

  /**
   * Get the roll computed from the measurement filters. The feedback filters only feed the
   * values transmitted to the listeners; this value uses the measurement filters and should be
   * used instead of the feedback value.
   * 
   * @return the measured roll in radians, or 0 if the filters are not set up
   */
  public float getMeasuredRoll() {
    // Filters are built in the constructor, so the 0 return is only for null filters. Example: x 1
    // and y 0 give -atan2(1, 0) = -PI/2; a STATIONARY device flips this to PI/2.
    if (filterMeasurementX != null) {
      final double xValue = filterMeasurementX.filter();
      final double yValue = filterMeasurementY.filter();
      mRoll = (float) -Math.atan2(xValue, yValue);
      if (mType == DeviceType.STATIONARY)
        mRoll = -mRoll;
      return mRoll;
    }
    return 0;
  }
 
  public float getFakeRoll(){
    return mFakeRoll;
  }
  
   
  /**
   * Set the calibrator and run the calibration test with it.
   * 
   * @param newCalibrator
   */
  public void setCalibrator(final AccelerometerCalibrator newCalibrator) {
    // The test overwrites tempData and the feedback filters, so feedback reflects the test sample
    // until a real one arrives.
    mCalibrator = newCalibrator;
    runCalibrationTest(); // test calibrator results
  }

  /**
   * Re-apply the current known measurement values to the filter.
   * <p>
   * If no value was received for more than 500 ms, the listeners get NaN values.
   */
  public void reapplyMeasuredValues() {
    // More than 500 ms without a processed sample sends NaN roll and tilt to each listener instead
    // of re-feeding stale data.
    if (!mPaused && (System.currentTimeMillis() - mLastValueReceivedTime) > 500) {
      synchronized (rotationLock) {
        for (final IDeviceRotationListener l : mRotationListenerList)
            l.onRotationFeedbackValue(this.mType, Float.NaN, Float.NaN);
      }
    } else if (!mPaused) {
      // Nothing happens before the first sample or calibration test has set tempData.
      if (tempData != null && filterFeedbackX != null) {
        filterFeedbackX.addValue(tempData.getX());
        filterFeedbackY.addValue(tempData.getY());
        filterFeedbackZ.addValue(tempData.getZ());

        final double xValue = filterFeedbackX.filter();
        final double yValue = filterFeedbackY.filter();
        final double zValue = filterFeedbackZ.filter();

        // Roll lies in -PI..PI; x 0 and y 1 give 0.
        mFilteredRoll = (float) -Math.atan2(xValue, yValue);
        // The movable instance publishes its roll; mRolls changes only for a negative roll, so it
        // holds the last negative movable roll, while isMovableNegative follows the latest sign.
        if (mType == DeviceType.MOVABLE) {
          GlobalValues.mRollMovable = mFilteredRoll;

          if (mFilteredRoll < 0) {
            GlobalValues.mRolls = mFilteredRoll;
            GlobalValues.isMovableNegative = true;
          } else {
            GlobalValues.isMovableNegative = false;
          }
        }
        // The stationary sign depends on what the movable instance last published. A negative
        // mRolls flips the sign, so 0.3 becomes -0.3. The later branches run only when mRolls is
        // zero while this roll is not; then isMovableNegative sets the sign, so 0.4 becomes -0.4
        // when it is true.
        if (mType == DeviceType.STATIONARY) {
          float rollStationaryDeg = (float) Math.toDegrees(mFilteredRoll);
          float rollMoveableDeg = (float) Math.toDegrees(GlobalValues.mRollMovable);

          if (GlobalValues.mRolls == mFilteredRoll) {
            mFilteredRoll = GlobalValues.mRolls;
          } else if (GlobalValues.mRolls > 0) {
            // keep the stationary roll as it is
          } else if (GlobalValues.mRolls < 0) {
            mFilteredRoll = mFilteredRoll * (-1);
          } else if (GlobalValues.isMovableNegative) {
            if (mFilteredRoll > 0)
              mFilteredRoll = -mFilteredRoll;
          } else if (!GlobalValues.isMovableNegative) {
            if (mFilteredRoll < 0) {
              mFilteredRoll = mFilteredRoll * (-1);
            }
          } else {
            if (GlobalValues.mRollMovable != mFilteredRoll) {
              if (Math.abs(Math.abs(rollStationaryDeg - rollMoveableDeg)) > 2) {
                mFilteredRoll = GlobalValues.mRollMovable;
              }
            } else {
              mFilteredRoll = Math.abs(mFilteredRoll);
            }
          }

        }
        // Tilt lies in -PI/2..PI/2; x 0, y 1 and z 1 give atan2(1, 1) = PI/4.
        final float tilt = (float) Math.atan2(zValue, Math.sqrt(xValue * xValue + yValue * yValue));

        synchronized (rotationLock) {
          for (final IDeviceRotationListener listener : mRotationListenerList) {
            if (!mUsesFixedPositions) {
              listener.onRotationFeedbackValue(mType, mFilteredRoll, tilt);
              if (listener instanceof ShaftWarning) {
                listener.onRotationFeedbackValue(mType, mFilteredRoll, tilt);
              } else if (listener instanceof AbstractGLSurfaceView) { // GL SURFACE VIEW

              } else {
                if (mType == DeviceType.STATIONARY) {
                  listener.onRotationFeedbackValue(mType, mFilteredRoll, tilt);
                } else {
                  listener.onRotationFeedbackValue(mType, mFilteredRoll, tilt);
                }
              }
            } else {
              // With fixed positions every listener, GL surface views included, gets the feedback
              // roll and tilt once.
              com.soltador.utilities.Log.d(TAG,"For OTHERS");
              listener.onRotationFeedbackValue(mType, mFilteredRoll, tilt);
            }
          }
        }
      }
    }
  }

  /**
   * Set the length of the measurement filters and reset all filters.
   * @param seconds the filter length
   */
  public void setFilterLength(final float seconds) {
    // reset rebuilds the feedback filters too and sets the level to UNDEFINED, so every buffered
    // value is lost.
    mFilterLength = seconds;
    reset();
  }

  /**
   * Convert radians to degree.
   * 
   * @param val in radians.
   * @return same value in degrees.
   */
  public static float radToDegree(final float val) {
    // Example: PI/2 gives 90.
    return 180 * (val / FloatMath.PI);
  }

  /**
   * Sets the boolean {@code sUseThirdStateException} to true, activating the third state tolerance
   * exception.
   */
  public static void setUseThirdStateException() {
    // Affects every instance; it only matters with exactly two earlier measurements and without
    // fixed positions.
    sUseThirdStateException = true;
  }

  private boolean inRange(final float value, final float min, final float max) {
    // Both bounds are exclusive, so inRange(0, 0, tol) is false; a NaN value is never in range.
    if (value < max && value > min)
      return true;
    else
      return false;
  }

  /**
   * Removing a tolerance listener
   * 
   * @param toleranceLimitListener
   */
  public void removeToleranceListener(final IToleranceLimitListener toleranceLimitListener) {
    synchronized (toleranceLock) {
      // List.remove drops only the first entry equal to the listener, so one added twice stays
      // once.
      mToleranceListenerList.remove(toleranceLimitListener);
    }
  }

  /**
   * Remove all current rotation listeners.
   */
  public void clearRotationListeners() {
    synchronized (rotationLock) {
      mRotationListenerList.clear();
    }
  }

  /**
   * Remove all current tolerance listeners.
   */
  public void clearToleranceListeners() {
    synchronized (toleranceLock) {
      mToleranceListenerList.clear();
    }
  }

  public float getRollFromPreviousBundle() {
    // Returns the same value checkTolerance grades: fake roll with fixed positions, otherwise the
    // last filtered roll.
    if (!mUsesFixedPositions) {
      com.soltador.utilities.Log.d(TAG,"getRollFromPreviousBundle: mFilteredRoll "+mFilteredRoll);
      return mFilteredRoll;
    } else {
      com.soltador.utilities.Log.d(TAG,"getRollFromPreviousBundle: mFakeRoll "+mFakeRoll);
      return mFakeRoll;
    }
  }
  
  public void setPreviosuMRoll(Float mRollFromBundle){
    Log.d(TAG, "setPreviosuMRoll: mRollFromBundle " + mRollFromBundle);
    // Unboxing a null Float throws NullPointerException. The value is used for grading until
    // reapplyMeasuredValues next processes a sample and overwrites it.
    this.mFilteredRoll = mRollFromBundle;
    Log.d(TAG, "setPreviosuMRoll: mRoll " + mFilteredRoll);
  }

 
}
