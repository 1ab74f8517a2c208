package com.soltador.common.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.soltador.common.measurement.IMeasurementManager;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.ISensorService;
import com.soltador.math.FloatMath;
import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.utilities.Log;

import java.util.ArrayList;

/**
 * Helper class which sets and validates the fixed measuring
 * positions of a machine.
 */
public class FixedPositionsHelper implements IMeasureStateListener {

    /* Members */

    /**
     * TAG for logging
     */
    private static final String TAG = "FixedPositionsHelper";

    /**
     * Angle used for setting the correct postion which the
     * {@link com.soltador.opengllib.ArrowRenderer} draws, in the beginning of the program.
     * The others are defined in regards to this value.
     */
    public static final float FIXED_POSITIONS_START = FloatMath.HALF_PI;

    /**
     * Length of animating the arrow to the correct position in milliseconds
     */
    public static final int ARROW_ANIMATION_LENGTH = 1500;

    /**
     * Length of animating the parts of the machine, except the arrow, to the correct position for
     * the measurement.
     */
    public static final int MEASURING_UNIT_ANIMATION_LENGTH = 2500;

    /* Properties and subtypes */
    private AbstractMeasurementControlFragment mMeasurementControlFragment;

    /**
     * Values used for positions on axis.
     */
    private enum RotationPos {
        /**
         * Clock positions around the shaft; the ordinals 0, 1 and 2 are what gets stored in the
         * measured positions list and the saved bundle, so reordering these values changes the
         * meaning of saved state.
         */
        NINE, TWELVE, THREE;
    }

    /**
     * Reference to the calling AbstractGLSurfaceView
     */
    private AbstractGLSurfaceView mGLSurfaceView;

    /**
     * Object animator class used to animate the arrow rendering
     */
    private ObjectAnimator mArrowRollAnimator;

    /**
     * Object animator class used to animate the rest of the rendering, i.e excluding the arrow
     */
    private ObjectAnimator mUnitRollAnimator;

    /**
     * mCurrentFixedPositionTargetRoll represents the target in radians for the current fixed position
     */
    private float mCurrentFixedPositionTargetRoll = FIXED_POSITIONS_START;

    /**
     * Stores which fixed position that is set as the current one.
     */
    private RotationPos mCurrentPosition = RotationPos.NINE;

    /**
     * The list of the positions the user has already measured, are saved in this list.
     */
    private ArrayList<Integer> mMeasuredPositions = new ArrayList<Integer>();

    /**
     * Current state of the measurement process. Is changed in
     * {@link #onNewMeasurementState(IMeasureState state)}
     */
    private IMeasureState mCurrentMeasureState;

    /**
     * Used to read and set the target roll of the current state and to push fake roll values to
     * both units.
     */
    private IMeasurementManager mMeasurementManager;
    /**
     * May be null; demo events are only sent when it is present and demo mode is on.
     */
    private ISensorService mSensorService;
    private boolean mDemoMode;

    /**
     * Determines if train roll threshold check should be used.
     */
    private boolean mUseTrainRollCheck;

    /* Initializers */

    /**
     * Constructor.
     */
    public FixedPositionsHelper(AbstractGLSurfaceView glSurfaceView,
            AbstractMeasurementControlFragment acf, IMeasurementManager measurementManager,
            ISensorService sensorService, boolean demoMode) {
        mGLSurfaceView = glSurfaceView;
        mMeasurementControlFragment = acf;
        mMeasurementManager = measurementManager;
        mSensorService = sensorService;
        mDemoMode = demoMode;
    }

    /* Public methods */


    /**
     * Sets the current target for the fixed position.
     * This value determines where the measurement value will reset
     * when measuring at fixed position.
     *
     * @param value the target rotation value for the current fixed position
     */
    private void setCurrentFixedPositionTarget(float value) {
        // Only records the target; the animation must be started separately for the view to
        // follow.
        Log.d(TAG, "setCurrentFixedPositionTarget(" + value + ")");
        mCurrentFixedPositionTargetRoll = value;
    }


    /**
     * Logs the previous target for the fixed position.
     *
     * @param referenceRoll the target rotation value for the previous fixed position
     **/
    private void setLastFixedPositionTarget(float referenceRoll) {
        // Only logs; no value is stored.
        Log.d(TAG, "setLastFixedPositionTarget(" + referenceRoll + ")");
    }

    /**
     * Inits the mArrowRollAnimator and sets which roll value to animate to.
     *
     * @param toAngle The roll value which the animator should aim for.
     * @return The "prepared" animator, which could be started.
     */
    private ObjectAnimator initArrowRollAnimator(float toAngle) {
        Log.d(TAG, "initArrowRollAnimator(" + toAngle + ")");

        // The animator is created once and reused, so the interpolator, duration and auto-cancel
        // settings are applied only on first use; later calls just retarget the end value.
        if (mArrowRollAnimator == null) {
            // Animates the "fixedPositionArrowRoll" property on the surface view, which therefore
            // needs a matching setter.
            mArrowRollAnimator = ObjectAnimator.ofFloat(this.mGLSurfaceView, "fixedPositionArrowRoll", toAngle);
            mArrowRollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mArrowRollAnimator.setDuration(ARROW_ANIMATION_LENGTH);
            // Auto-cancel is off, so starting another animator on the same property does not
            // cancel this one.
            mArrowRollAnimator.setAutoCancel(false);
        } else {
            mArrowRollAnimator.setFloatValues(toAngle);
        }

        return mArrowRollAnimator;
    }

    /**
     * Inits the mUnitRollAnimator and sets which roll value to animate to.
     *
     * @param toAngle The roll value which the animator should aim for.
     * @return The "prepared" animator, which could be started.
     */
    private ObjectAnimator initUnitRollAnimator(float toAngle) {
        Log.d(TAG, "initUnitRollAnimator(" + toAngle + ")");

        if (mUnitRollAnimator == null) {
            mUnitRollAnimator = ObjectAnimator.ofFloat(mGLSurfaceView, "fixedPositionUnitRoll", toAngle);
            mUnitRollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mUnitRollAnimator.setDuration(MEASURING_UNIT_ANIMATION_LENGTH);
            mUnitRollAnimator.setAutoCancel(false);
            // The listener is added only when the animator is created, so it runs once per end and
            // is never added twice on reuse.
            mUnitRollAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "initUnitRollAnimator() end");
                    // The toggle is re-enabled and recording allowed only after the unit animation
                    // ends, i.e. after 2500 ms, not when the shorter arrow animation does.
                    mMeasurementControlFragment.setIsToggling93(false);
                    mMeasurementControlFragment.enableRecordButton();
                }
            });
        } else {
            mUnitRollAnimator.setFloatValues(toAngle);
        }

        return mUnitRollAnimator;
    }

    /**
     * This method starts the animator which animates the arrow into the next fixed position.
     */
    private void startFixedPositionAnimation() {
        Log.d(TAG, "startFixedPositionAnimation() " + mCurrentFixedPositionTargetRoll);
        // Both animators aim at the same target; the arrow finishes after 1500 ms and the unit
        // after 2500 ms.
        initArrowRollAnimator(mCurrentFixedPositionTargetRoll).start();
        initUnitRollAnimator(mCurrentFixedPositionTargetRoll).start();
        // Uses the state last received through onNewMeasurementState; calling this before any
        // state arrives throws NullPointerException.
        mCurrentMeasureState.setTargetRoll(mCurrentFixedPositionTargetRoll);
    }


    /**
     * Sets the target roll value when measuring at fixed positions,
     * depending on the new measurement state.
     *
     * @param state The new MeasureState which the MeasurementManager has just entered. Valuable in deciding which fixed position that has been measured.
     */
    @Override
    public void onNewMeasurementState(final IMeasureState state) {
        this.mCurrentMeasureState = state;
        // State ids are compared as raw integers; paired cases such as 2 and 5 or 4 and 7 get
        // identical handling.
        switch (state.getId()) {

            // State 15 only moves from twelve to three; from any other position the target stays
            // unchanged and the animation below replays the current one.
            case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
            case BaseStateMachine.STATE_ALIGN_VERTICAL:
                // State 15 leaves twelve o'clock for three o'clock, state 17 moves to twelve o'clock
                if (state.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) {
                    if (mCurrentPosition == RotationPos.TWELVE) {
                        mCurrentPosition = RotationPos.THREE;
                        setCurrentFixedPositionTarget(resolveRotationForPosition(mCurrentPosition));
                    }
                } else {
                    if (mCurrentPosition != RotationPos.TWELVE) {
                        mCurrentPosition = RotationPos.TWELVE;
                        float target = resolveRotationForPosition(mCurrentPosition);
                        setCurrentFixedPositionTarget(target);
                    }
                }

                // State 17 sends demo event 8 after 5000 ms; state 15 sends event 11 after 3000
                // ms.
                final int demoEvent = state.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL ? 8 : 11;
                // The Handler binds to the looper of the calling thread, so this method must be
                // called on a thread with a looper, normally the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startFixedPositionAnimation();

                        if (mDemoMode && mSensorService != null) {
                            try {
                                mSensorService.onDemoEvent(demoEvent);
                            } catch (RemoteException e) {
                                Log.e(TAG, "Failed to queue demo event.", e);
                            }
                        }
                    }
                }, state.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL ? 5000 : 3000);

                break;
            case BaseStateMachine.STATE_FULL_RESULT_FOUND_ID:
            case BaseStateMachine.STATE_FULL_RESULT_CORRECTED_ID:
                // These states clear the measured positions without moving the arrow.
                mMeasuredPositions.clear();
                break;
            case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
                mMeasuredPositions.clear();

                boolean wasInThreeOrNineOrientation;

                // The current roll of the movable part decides whether the first position is taken
                // as three or nine o'clock.
                final float roll = mGLSurfaceView.getMovablePart().getLocalRotation().getRoll();
                // The train check counts three o'clock only above 45 degrees (about 0.785 rad);
                // the shaft check counts any negative roll.
                if (mUseTrainRollCheck) {
                    wasInThreeOrNineOrientation = trainRollCheck(roll);
                } else {
                    wasInThreeOrNineOrientation = shaftRollCheck(roll);
                }

                if (wasInThreeOrNineOrientation) {
                    mCurrentPosition = RotationPos.THREE;
                } else {
                    mCurrentPosition = RotationPos.NINE;
                }
                // Assigned directly, bypassing the logging setter.
                mCurrentFixedPositionTargetRoll = resolveRotationForPosition(mCurrentPosition);

                // Ordinals are boxed as Integer, so contains on them later matches by value.
                mMeasuredPositions.add(mCurrentPosition.ordinal());

                mMeasurementManager.getCurrentMeasureState().setTargetRoll(mCurrentFixedPositionTargetRoll);
                // Both units get the same fake roll so their readings agree with the selected
                // position.
                mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).onFakeRollValue(mCurrentFixedPositionTargetRoll);
                mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).onFakeRollValue(mCurrentFixedPositionTargetRoll);

                handler = new Handler();
                // The animation is deferred by 3000 ms; the target is already set on the state and
                // both units beforehand.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startFixedPositionAnimation();
                    }
                }, 3000);
                break;

            case BaseStateMachine.STATE_MEASURE_2_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID:
                //Fixed position, used when measured midrange
                mCurrentPosition = RotationPos.TWELVE;
                mMeasuredPositions.add(mCurrentPosition.ordinal());

                mCurrentFixedPositionTargetRoll = resolveRotationForPosition(mCurrentPosition);
                setCurrentFixedPositionTarget(mCurrentFixedPositionTargetRoll);

                mMeasurementManager.getCurrentMeasureState().setTargetRoll(mCurrentFixedPositionTargetRoll);

                startFixedPositionAnimation();
                break;

            case BaseStateMachine.STATE_MEASURE_3_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID:
                // set position (9 or 3)
                if (mMeasuredPositions.contains(RotationPos.NINE.ordinal())) {
                    mCurrentPosition = RotationPos.THREE;
                } else {
                    mCurrentPosition = RotationPos.NINE;
                }
                mCurrentFixedPositionTargetRoll = resolveRotationForPosition(mCurrentPosition);

                // Positions may be added more than once, since nothing removes a duplicate.
                mMeasuredPositions.add(mCurrentPosition.ordinal());

                setCurrentFixedPositionTarget(mCurrentFixedPositionTargetRoll);

                mMeasurementManager.getCurrentMeasureState().setTargetRoll(mCurrentFixedPositionTargetRoll);

                startFixedPositionAnimation();
                break;
        }
    }

    /**
     * Store the current state of this object into the provided bundle.
     *
     * @param bundle Bundle to store state in
     */
    public void storeSavedState(Bundle bundle) {
        // Only the measured positions are saved; the current position and target roll start again
        // from their defaults after restore.
        bundle.putIntegerArrayList("MEASURED_POSITIONS", mMeasuredPositions);
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        // A missing key keeps the existing list rather than replacing it with null.
        if (savedInstanceState.getIntegerArrayList("MEASURED_POSITIONS") != null) {
            mMeasuredPositions = savedInstanceState.getIntegerArrayList("MEASURED_POSITIONS");
        }
    }

    /**
     * Called when user presses the toggle button which switches to the other position in a 90 degrees shaft
     */
    public void onToggled93Pressed() {
        Log.d(TAG, "onToggled93Pressed()");

        // Swap the current rotation position
        if (mCurrentPosition == RotationPos.NINE) {
            mCurrentPosition = RotationPos.THREE;
        } else {
            mCurrentPosition = RotationPos.NINE;
        }

        final float rotation = resolveRotationForPosition(mCurrentPosition);

        // Set the same rotation to the measurement state
        mMeasurementManager.getCurrentMeasureState().setTargetRoll(rotation);

        setCurrentFixedPositionTarget(rotation);
        startFixedPositionAnimation();

        // Send demo event
        if (mDemoMode && mSensorService != null) {
            int mode = -1;
            // The demo mode pairs map state 2 to 2 or 4, state 5 to 5 or 7, and state 15 to 15 or
            // 11 for nine and three respectively; any other state sends -1.
            if (mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_MEASURE_1_FOUND_ID) {
                if (mCurrentPosition == RotationPos.NINE) {
                    mode = 2;
                } else {
                    mode = 4;
                }
            } else if (mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID) {
                if (mCurrentPosition == RotationPos.NINE) {
                    mode = 5;
                } else {
                    mode = 7;
                }
            } else if (mMeasurementManager.getCurrentMeasureState().getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) {
                if (mCurrentPosition == RotationPos.NINE) {
                    mode = 15;
                } else {
                    mode = 11;
                }
            }
            try {
                mSensorService.onDemoEvent(mode);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to queue demo event.", e);
            }

            ((LaserMeasurementManager) mMeasurementManager).updateReverseMeasurementValue(rotation != FIXED_POSITIONS_START);
        }
    }

    /**
     * Restarts the animation towards the current target unless at twelve o'clock,
     * and sets the target roll to the fake roll of the movable unit.
     */
    public void onRemeasure() {

        // At twelve o'clock no animation is restarted, but the target roll is still reset below.
        if (mCurrentPosition != RotationPos.TWELVE) {
            setCurrentFixedPositionTarget(resolveRotationForPosition(mCurrentPosition));
            startFixedPositionAnimation();
        }
        // The target roll follows the fake roll of the movable unit, which may differ from the
        // resolved position target.
        mMeasurementManager.getCurrentMeasureState().setTargetRoll(mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).getFakeRoll());
    }

    /**
     * Return rotation value for the specified position in rad.
     *
     * @param position Position to resolve rotation for.
     * @return Rotation value in rad.
     */
    private float resolveRotationForPosition(RotationPos position) {
        // NaN is only returned if a new enum value is added without a case here.
        float ret = Float.NaN;

        switch (position) {
            case TWELVE:
                ret = 0f;
                break;

            case THREE:
                // Three o'clock is -pi/2 and nine o'clock +pi/2, with twelve at 0; nine equals
                // FIXED_POSITIONS_START.
                ret = -FloatMath.HALF_PI;
                break;

            case NINE:
                ret = FloatMath.HALF_PI;
                break;
        }

        return ret;
    }

    /**
     * Determines if train roll check should be used or not.
     *
     * @param useTrainRollCheck True if train roll check should be performed, false to use shaft roll check
     */
    public void setUseTrainRollCheck(boolean useTrainRollCheck) {
        this.mUseTrainRollCheck = useTrainRollCheck;
    }

    /**
     * The shaft has been rotated if roll is below 0.
     *
     * @param roll the roll value to check from
     * @return true if the position is taken as 3 o'clock, false if position is 9 o'clock
     */
    private boolean shaftRollCheck(float roll) {
        return roll < 0f;
    }

    /**
     * If the train has rotated beyond 45 degrees, it has been rotated.
     *
     * @param roll the roll value to check from
     * @return true if the position is taken as 3 o'clock, false if position is 9 o'clock
     */
    private boolean trainRollCheck(float roll) {
        // 0.7853982 is pi/4 in radians, i.e. 45 degrees, matching the rule in the comment above.
        return roll > 0.7853982f;
    }
}
