/*
 * Base for measurement-screen fragments. It takes rotation, distance, tolerance, warning and
 * state-machine callbacks, and keeps per-sensor readings and OK/excellent flags for the stationary
 * (S) and movable (M) sensor. From these it sets the enabled state, colour, text and visibility of
 * the record, done, adjust, remeasure, adjustment-done and toggle 9 3 buttons, plus a table of
 * live values. A measurement is a background task of mFilterLength one-second waits that then
 * notifies every registered IFragmentListener. It starts from the record button or, in automatic
 * mode, once both sensors' roll has stayed within a small band for a second. createView must run
 * before the button helpers, because they use the buttons it looks up, and most callbacks end in
 * updateUIComponents, which refreshes only while the fragment is visible.
 */
package com.soltador.common.measurement.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.view.ImageAndTextButton;
import com.soltador.objects.Machine;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base measurement control fragment.
 *
 */
public abstract class AbstractMeasurementControlFragment extends Fragment 
    implements IMeasurementControlFragment, ShaftWarning.ShaftWarningListener {
    
    private static final String TAG = "AbstractMeasurementControlFragment";

    /** The measurement time in milliseconds. */
    private static final long STANDARD_MEASUREMENT_TIME = 1000;

    /**
     * Minimum gap between accepted clicks. onClick drops any click within this many milliseconds
     * of the last accepted one, so a second tap 600 ms after the first is ignored.
     */
    private static final long CLICK_TOLERANCE_MS = 1000;

    /** Delay before the done button is updated in some states. */
    private static final long DONE_BUTTON_DELAY = 500;
    
    /** Delay before the first UI update after attach. */
    private static final long ON_ATTACH_UPDATE_DELAY = 200;

    /** The tolerance for angular rotation within standard time (0.5 degrees in radians). */
    private static final float ROLL_TOLERANCE = 0.00872664F;

    /** The average time for tolerance check. */
    private static final long ROLL_TOLERANCE_AVERAGING_TIME = 1000;

    // Roll values collected while waiting for stability
    private final List<TimeStampedRollValue> mMeasuredRollS = new ArrayList<TimeStampedRollValue>();

    /**
     * Movable-sensor counterpart of the stationary list above. Both lists are filled only while
     * mPreMeasuring is set and are emptied once it drops, so each stability check sees only
     * samples from the current wait.
     */
    private final List<TimeStampedRollValue> mMeasuredRollM = new ArrayList<TimeStampedRollValue>();

    /**
     * Set at the end of createView, once the buttons and live views have been looked up.
     */
    protected boolean mInitializedView;

    /**
     * Receivers of the remeasure, alignment, done, sensor-status and measurement-finished events.
     * They are called in insertion order from click handlers, a main-thread Handler or
     * onPostExecute.
     */
    protected List<IFragmentListener> mFragmentListeners = new ArrayList<IFragmentListener>();

    protected Button mRecordButton;

    private Button mToggle93Button;

    protected Button mAdjustmentDoneButton;

    protected Button mRemeasureButton;

    private Button mAdjustButton;

    private Button mDoneButton;

    protected TextView mLiveViewSAngle;

    protected TextView mLiveViewMAngle;

    protected TextView mLiveViewSDistance;

    protected TextView mLiveViewMDistance;

    /**
     * True while automatic mode waits for both rolls to settle. It is recomputed on every
     * tolerance callback and cleared when performMeasurement starts, which makes
     * onRotationFeedbackValue discard its samples.
     */
    protected boolean mPreMeasuring;

    /**
     * True from the start of performMeasurement until its task finishes or onPause cancels it.
     * While set, record presses are ignored and onToleranceLimitReached keeps mPreMeasuring false.
     */
    protected boolean mMeasuring;

    /**
     * Read from the auto_measure preference. When set, the record button shows the automatic text,
     * and a measurement can start from stable roll samples without a further press.
     */
    protected boolean mAutoMeasure;

    /**
     * Set by a record press and cleared when the state machine reaches a result or alignment
     * state. Automatic stability waiting is therefore armed only between a press and the next such
     * state.
     */
    protected boolean mAutoMeasureStarted;

    /**
     * Number of one-second steps in a measurement. A value of 0 or less skips the loop, and the
     * task finishes at once.
     */
    private int mFilterLength = 1;

    /**
     * Live roll per sensor in degrees, converted in onRotationFeedbackValue and shown by
     * updateLiveValues.
     */
    private double mSAngleValue;
    private double mSPitchValue;

    private double mMAngleValue;
    private double mMPitchValue;

    /**
     * Latest state from onNewMeasurementState, null until the first one arrives. The toggle 9 3
     * branch of updateUIComponents reads it directly, so a state must be delivered before that
     * branch runs.
     */
    protected IMeasureState mCurrentState;

    /**
     * Latest stationary distance as delivered, formatted by updateLiveValues unless a warning
     * blanks it.
     */
    private double mSDistanceValue;

    private double mMDistanceValue;

    // flag that gets set when distance values are within limits
    private boolean mDistanceOKMovable;

    /**
     * Stationary-sensor distance flag. Any tolerance other than WRONG_POS or WRONG_NEG counts as
     * OK.
     */
    private boolean mDistanceOKStationary;

    /**
     * While true, isAngleAndDistanceStatusOK does not require acceptable angles. It starts true,
     * is cleared when a measurement task finishes, and is set again by remeasure, resetMeasurement
     * or setNewMeasurement(true).
     */
    private boolean mFirstMeasurement = true;

    // flag to indicate if an angle measurement is acceptable
    private boolean mAngleOKMovable;

    private boolean mAngleOKStationary;

    // flag that gets set when the angle measurement is excellent
    private boolean mAngleExcellentMovable;

    private boolean mAngleExcellentStationary;

    /**
     * Taken from the fixed_positions preference. When true, recording also needs excellent angles,
     * and the toggle 9 3 handling in updateUIComponents becomes active.
     */
    protected boolean mFixedPositions = false;

    /**
     * Set on a toggle 9 3 press. While it is set, record presses are ignored, and with fixed
     * positions the record button is also shown disabled in red.
     */
    private boolean mIsToggling93;

    /**
     * External gate set through enableRecordButton/disableRecordButton. updateRecordButton applies
     * it on the next refresh, ahead of every sensor condition.
     */
    private boolean mRecordButtonShouldBeEnabled = true;

    /**
     * External gate applied by handleDoneButton. When false, both the done and adjust buttons are
     * disabled.
     */
    private boolean mDoneButtonShouldBeEnabled = true;

    /**
     * Gate applied only to STATE_MEASURE_1_FOUND in the toggle 9 3 visibility check.
     */
    private boolean mToggle93ButtonShouldBeEnabled = true;

    /**
     * False only while the last warning is a stop-class state (no laser, upside down, no
     * connection). A false value makes isAngleAndDistanceStatusOK fail, and updateLiveValues
     * switches to per-sensor blanking.
     */
    private boolean mWarningStatusOK = true;
    /**
     * Number of currently visible buttons.
     */
    private int mNoOfButtons = 0;

    /**
     * Spacer shown when few buttons are visible; see updatePadding for the counts.
     */
    private View mPaddingView1;

    private View mPaddingView2;

    /**
     * Shows the current warning icon and text, and opens sensor status when clicked.
     */
    private ImageAndTextButton mSensorStatusButton;

    // Alignment limit flags checked when updating the done button.
    protected boolean mHorizontalRatioOK = false;

    protected boolean mVerticalRatioOK = false;

    protected boolean mHorizontalOffsetOK = false;

    protected boolean mVerticalOffsetOK = false;

    /**
     * Last warning states, kept so updateUIComponents can replay them through onWarning and
     * updateLiveValues can blank each sensor's distance.
     */
    private ShaftWarning.State mLastState = ShaftWarning.State.STATE_NONE;

    private ShaftWarning.State mLastStationaryState = ShaftWarning.State.STATE_NONE;

    private ShaftWarning.State mLastMovableState = ShaftWarning.State.STATE_NONE;

    /**
     * The running measurement task, or null; onPause cancels it.
     */
    private AsyncTask mMeasuringTask;

    /**
     * Time of the last accepted click. Its initial value of 0 lets the first click always pass.
     */
    private long mClickTimeStamp = 0;

    /**
     * Live-values table. It is null when the layout has none, and then visibility toggling and the
     * live text views are skipped.
     */
    private View mSensorValues;

    private ValueFormatter mValueFormatter;

    /**
     * Looked up only when the uses_fixed_positions resource is true, and used only under the same
     * condition.
     */
    private View mFixedPositionsImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mValueFormatter = ValueFormatter.getInstance(getActivity());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // auto_measure is read here and again in onAttach, which the framework calls before
        // onCreate, so both reads see the same preference.
        mAutoMeasure = prefs.getBoolean("auto_measure", false);

        // fixed_positions is read only here for the logic. Later preference changes affect only
        // the image visibility in updateUIComponents.
        mFixedPositions = prefs.getBoolean("fixed_positions", false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAutoMeasure = sharedPref.getBoolean("auto_measure", false);

        // Update UI components with a small delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Handler() binds to the main looper during attach. Whatever the delay,
                // updateUIComponents does nothing until the fragment is visible.
                updateUIComponents();
            }
        }, ON_ATTACH_UPDATE_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (mMeasuringTask != null) {
            // cancel(true) interrupts the task's sleep. A cancelled AsyncTask skips onPostExecute,
            // so listeners get no onMeasureButtonClicked, and mMeasuring has to be reset here.
            mMeasuringTask.cancel(true);
            mMeasuringTask = null;
            mMeasuring = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce shared by all buttons. The timestamp is updated only for accepted clicks, so a
        // burst of taps 400 ms apart passes the 1st, 4th, 7th and so on.
        if (System.currentTimeMillis() - mClickTimeStamp > CLICK_TOLERANCE_MS) {
            mClickTimeStamp = System.currentTimeMillis();
            if (v == mRemeasureButton) {

                // Remeasure makes the next measurement a first one again, so acceptable angles are
                // not required. Listeners are told only after a 3000 ms delay.
                mFirstMeasurement = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (IFragmentListener listener : mFragmentListeners) {
                            listener.onRemeasure();
                        }
                    }
                }, 3000);

            } else if (v == mAdjustButton) {

                for (IFragmentListener listener : mFragmentListeners) {
                    listener.onStartAlignment();
                }

            } else if (v == mDoneButton) {

                for (IFragmentListener listener : mFragmentListeners) {
                    listener.onMeasurementDone();
                }

            } else if (v == mSensorStatusButton) {

                // Open sensor status activity.
                for (IFragmentListener listener : mFragmentListeners) {
                    listener.openSensorStatus();
                }

            } else if (v == mRecordButton) {

                // Only start when not already measuring or toggling.
                if (!mMeasuring && !mIsToggling93) {
                    // The toggle stays disabled during the measurement. onNewMeasurementState
                    // re-enables it when a measure-1 state arrives.
                    disableToggle93Button();

                    mRecordButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_green));

                    // Mark that measurement has been started.
                    mAutoMeasureStarted = true;
                    // Called directly, so a press measures at once even in automatic mode.
                    // mAutoMeasureStarted also lets later stable samples trigger further automatic
                    // measurements in this phase.
                    performMeasurement();

                    updateUIComponents();
                }

            } else if (v == mToggle93Button) {
                // The press has an effect only when the resource enables fixed positions. It
                // blocks recording until something calls enableRecordButton and
                // setIsToggling93(false), then hands control to the subclass.
                if (this.getResources().getBoolean(R.bool.uses_fixed_positions)) {

                    disableRecordButton();
                    setIsToggling93(true);

                    onToggle93ButtonPressed();
                }
            }
        }
    }

    @Override
    public void onToleranceLimitReached(Class helperClass, DeviceType deviceType,
            IToleranceLimitListener.ToleranceState tolerance) {

        Log.v(TAG,
                "onToleranceLimitReached(" + helperClass.getSimpleName() + ", " + deviceType + ", " + tolerance + ")");

        // The helper class decides which flag pair is updated. Other helper classes change no
        // flags but still recompute mPreMeasuring and refresh the UI.
        if (helperClass == DeviceRotationHelper.class) {
            // Rotation.
            boolean ok = false;
            boolean excellent = false;
            // EXCELLENT sets both OK and excellent, ACCEPTABLE_NEG or ACCEPTABLE_POS set OK only,
            // and any other state clears both. For example, ACCEPTABLE_POS for MOVABLE sets
            // mAngleOKMovable true and mAngleExcellentMovable false.
            switch (tolerance) {
                case EXCELLENT:
                    ok = true;
                    excellent = true;
                    break;
                case ACCEPTABLE_NEG:
                case ACCEPTABLE_POS:
                    ok = true;
                    excellent = false;
                    break;
                default:
                    ok = false;
                    excellent = false;
                    break;
            }

            // Store in corresponding device type variable.
            if (deviceType == DeviceType.MOVABLE) {
                mAngleOKMovable = ok;
                mAngleExcellentMovable = excellent;
            } else {
                mAngleOKStationary = ok;
                mAngleExcellentStationary = excellent;
            }

        } else if (helperClass == DeviceDistanceHelper.class) {
            // Distance.
            if (deviceType == DeviceType.MOVABLE) {
                // Distance has a single OK flag, and every state except the two WRONG ones passes.
                // Any device type other than MOVABLE is treated as stationary.
                mDistanceOKMovable =
                    (IToleranceLimitListener.ToleranceState.WRONG_POS != tolerance)
                        && (IToleranceLimitListener.ToleranceState.WRONG_NEG != tolerance);
            } else {
                mDistanceOKStationary =
                    (IToleranceLimitListener.ToleranceState.WRONG_POS != tolerance)
                        && (IToleranceLimitListener.ToleranceState.WRONG_NEG != tolerance);
            }

        }

        // Start waiting for stability if automatic measuring is active and
        // all status values are OK.
        mPreMeasuring = mAutoMeasure && mAutoMeasureStarted && !mMeasuring &&
            mAngleExcellentMovable && mAngleExcellentStationary && mDistanceOKMovable && mDistanceOKStationary;

        // Waiting requires excellent angles on both sensors, not just acceptable ones. If one
        // sensor reports ACCEPTABLE_POS, mPreMeasuring stays false and onRotationFeedbackValue
        // empties its sample lists.
        updateUIComponents();
    }

    @Override
    public void onNewMeasurementState(IMeasureState state) {
        Log.v(TAG, "onNewMeasurementState() " + state.toString());
        
        mCurrentState = state;

        // Measure-1 states re-enable the toggle 9 3 button. Result and alignment states end the
        // automatic cycle, so a new record press is needed before stability waiting resumes. Other
        // states only update mCurrentState.
        switch (state.getId()) {
            case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
            case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
                enableToggle93Button();
                break;
            case BaseStateMachine.STATE_ALIGN_VERTICAL:
            case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
            case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:
            case BaseStateMachine.STATE_ALIGN_SHIM:
            case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
                mAutoMeasureStarted = false;
                break;

        }
    }

    @Override
    public void onDistanceFeedbackValue(DeviceType deviceType, double distanceValue) {
    }

    @Override
    public void onDistanceMeasurementValue(DeviceType deviceType, double distanceValue) {
        // Any device type other than STATIONARY is stored as the movable distance. The display
        // refresh runs only while the fragment is attached.
        if (deviceType == DeviceType.STATIONARY) {
            mSDistanceValue = distanceValue;
        } else {
            mMDistanceValue = distanceValue;
        }

        if (isAdded()) {
            updateLiveValues();
        }
    }

    @Override
    public void onRotationFeedbackValue(DeviceType deviceType, float roll, float pitch) {
        // Convert roll and pitch from radians to degrees for the live view.
        if (deviceType == DeviceType.STATIONARY) {
            // The stored values are in degrees for display, while the stability lists below keep
            // the raw radians, the same unit as ROLL_TOLERANCE.
            mSAngleValue = Math.toDegrees(roll);
            mSPitchValue = Math.toDegrees(pitch);
        } else {
            mMAngleValue = Math.toDegrees(roll);
            mMPitchValue = Math.toDegrees(pitch);
        }

        // While waiting, each sample joins its sensor's list and both lists are checked.
        // Measurement starts only when both lists cover a full averaging time with a spread under
        // the tolerance, so one quiet sensor cannot start it alone.
        if (mPreMeasuring) {
            if (deviceType == DeviceType.STATIONARY) {
                mMeasuredRollS.add(new TimeStampedRollValue(roll));
            } else {
                mMeasuredRollM.add(new TimeStampedRollValue(roll));
            }

            boolean isWithinTolerances = false;
            boolean isValuesWithinToleranceSensorM = withinRollToleranceRange(ROLL_TOLERANCE,
                    ROLL_TOLERANCE_AVERAGING_TIME, mMeasuredRollM);
            boolean isValuesWithinToleranceSensorS = withinRollToleranceRange(ROLL_TOLERANCE,
                    ROLL_TOLERANCE_AVERAGING_TIME, mMeasuredRollS);

            isWithinTolerances = isValuesWithinToleranceSensorM && isValuesWithinToleranceSensorS;
            if (isWithinTolerances) {
                // performMeasurement clears mPreMeasuring when it starts, so the next sample takes
                // the else branch and empties both lists.
                performMeasurement();
            }

        } else {
            // Clearing on the first sample after waiting stops keeps a later wait from mixing in
            // stale samples.
            if (!mPreMeasuring && (mMeasuredRollS.size() > 0)) {
                mMeasuredRollS.clear();
                mMeasuredRollM.clear();
            }
        }

        if (isAdded()) {
            updateLiveValues();
        }
    }

    @Override
    public void onWarning(final ShaftWarning.State state, ShaftWarning.State stateS, ShaftWarning.State stateM) {
        mLastState = state;
        mLastStationaryState = stateS;
        mLastMovableState = stateM;

        // The fields are updated even when detached, so a later refresh can replay them.
        // runOnUiThread runs the work at once when already on the UI thread and posts it
        // otherwise.
        boolean added = isAdded();
        if (added) {
            // The host activity must be a BaseSensorActivity. The text is fetched on the calling
            // thread, before the runnable is posted.
            final String warningText = ((BaseSensorActivity) getActivity()).getShaftWarning().getWarningText();

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Warning-class states show the warning icon but keep recording allowed.
                    // Stop-class states show the stop icon and clear mWarningStatusOK. STATE_NONE
                    // and any unlisted state show the OK text with no icon.
                    switch (state) {
                        case STATE_BATTERY_LOW:
                        case STATE_NEAR_EDGE:
                        case STATE_NOT_CENTERED:
                        case STATE_ANGLE_DIFF:
                        case STATE_BACKLASH:
                            mSensorStatusButton.setIcon(R.drawable.warningsign_mini);
                            mSensorStatusButton.setText("");
                            mWarningStatusOK = true;
                            mSensorStatusButton.setText(warningText);
                            break;
                        case STATE_NO_LASER:
                        case STATE_UPSIDE_DOWN:
                        case STATE_NO_CONNECTION:
                            mSensorStatusButton.setIcon(R.drawable.stopsign_mini);
                            mSensorStatusButton.setText("");
                            mWarningStatusOK = false;
                            mSensorStatusButton.setText(warningText);
                            break;
                        case STATE_NONE:
                        default:
                            mWarningStatusOK = true;
                            mSensorStatusButton.setIcon(-1);
                            mSensorStatusButton.setText(getResources().getString(R.string.SetupOKSensorStatusKey));
                            break;
                    }

                    // This call is what makes a stop-class warning disable recording immediately,
                    // without waiting for another callback.
                    updateRecordButton();
                }
            };

            getActivity().runOnUiThread(r);
        }
    }

    /**
     * Update UI components on the UI thread, e.g. record button state, live sensor values visibility,
     * done button, warning status and the "Toggle 9 3" button visibility.
     */
    protected void updateUIComponents() {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Visibility is checked again when the runnable runs, because the fragment may
                // have been hidden after posting.
                if (isVisible()) {
                    // Do not update record button visibility.
                    updateRecordButton();

                    SharedPreferences sharedPref =
                            PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Without a live-values table the preferences are not applied. The
                    // fixed-positions image is touched only under the resource flag, matching its
                    // lookup in createView.
                    if (mSensorValues != null) {
                        boolean showLiveSensors =
                                sharedPref.getBoolean("live_sensors", false);
                        boolean fixedPositions =
                                sharedPref.getBoolean("fixed_positions", false);

                        if (showLiveSensors) {
                            mSensorValues.setVisibility(View.VISIBLE);
                        } else {
                            mSensorValues.setVisibility(View.GONE);
                        }

                        if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
                            if (fixedPositions) {
                                mFixedPositionsImage.setVisibility(View.VISIBLE);
                            } else {
                                mFixedPositionsImage.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Should always be done.
                    handleDoneButton();

                    // Update warning status.
                    onWarning(mLastState, mLastStationaryState, mLastMovableState);
                    /*
                     * Toggle 9 3 visibility handling.
                     */
                    if (usesFixedPositions() && getResources().getBoolean(R.bool.uses_fixed_positions)) {
                        // The button shows only when both the preference and the resource enable
                        // fixed positions. The enabled flag gates STATE_MEASURE_1_FOUND only;
                        // STATE_MEASURE_1_CORRECTED and STATE_ALIGN_HORIZONTAL show the button
                        // whatever the flag says.
                        if ((mToggle93ButtonShouldBeEnabled &&
                                (mCurrentState.getId() == BaseStateMachine.STATE_MEASURE_1_FOUND_ID)) ||
                                (mCurrentState.getId() == BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID) ||
                                (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL)) {
                            showToggle93Button();
                        } else {
                            hideToggle93Button();
                        }
                    } else {
                        hideToggle93Button();
                    }
                }
            }
        };
        // Hidden fragments drop the refresh rather than queue it, so the UI catches up only on the
        // next trigger after becoming visible.
        if (isVisible()) {
            getActivity().runOnUiThread(update);
        }
    }

    protected void updateLiveValues() {
        // Needs only an attached activity, not visibility. Text views missing from the layout are
        // skipped one by one.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLiveViewSAngle != null) {
                        mLiveViewSAngle.setText(mValueFormatter.fromRollValue(mSAngleValue, true));
                    }

                    if (mLiveViewMAngle != null) {
                        mLiveViewMAngle.setText(mValueFormatter.fromRollValue(mMAngleValue, true));
                    }

                    // With no stop-class warning both distances are shown. Otherwise each sensor
                    // shows "-" if its own state is STATE_NO_LASER or declared after it in
                    // ShaftWarning.State, so one failing sensor does not hide the other's reading.
                    if (mWarningStatusOK) {
                        if (mLiveViewSDistance != null) {
                            mLiveViewSDistance.setText(mValueFormatter
                                    .fromOffsetValue(mSDistanceValue, false));
                        }
                        if (mLiveViewMDistance != null) {
                            mLiveViewMDistance.setText(mValueFormatter
                                    .fromOffsetValue(mMDistanceValue, false));
                        }
                    } else {
                        if (mLastStationaryState.ordinal() >= ShaftWarning.State.STATE_NO_LASER.ordinal()) {
                            if (mLiveViewSDistance != null) {
                                mLiveViewSDistance.setText("-");
                            }
                        } else {
                            if (mLiveViewSDistance != null) {
                                mLiveViewSDistance.setText(mValueFormatter
                                        .fromOffsetValue(mSDistanceValue, false));
                            }
                        }
                        if (mLastMovableState.ordinal() >= ShaftWarning.State.STATE_NO_LASER.ordinal()) {
                            if (mLiveViewMDistance != null) {
                                mLiveViewMDistance.setText("-");
                            }
                        } else {
                            if (mLiveViewMDistance != null) {
                                mLiveViewMDistance.setText(mValueFormatter
                                        .fromOffsetValue(mMDistanceValue, false));
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Perform measurement.
     */
    protected void performMeasurement() {

        Log.v(TAG, "performMeasurement()");
        // Hidden fragments do not measure. In automatic mode mPreMeasuring then stays set, and the
        // next stable sample tries again.
        if (!isVisible()) {
            return;
        }

        mPreMeasuring = false;
        mMeasuring = true;
        // With mFilterLength 5 there are five one-second sleeps, and the record button counts 5,
        // 4, 3, 2, 1. With 1 or 2 there is no countdown and the button keeps its text.
        mMeasuringTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                for (int i = 0; i < mFilterLength; i++) {

                    try {
                        // Once the task is cancelled, the remaining steps are skipped without
                        // sleeping, so an interrupt ends the loop quickly.
                        if (!isCancelled()) {
                            final int step = i;
                            // getActivity() is called from the background thread, and the posted
                            // update re-checks visibility before touching the button.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (isVisible()) {
                                        if (mFilterLength > 2) {
                                            mRecordButton.setText("" + (mFilterLength - step));
                                        }
                                    }
                                }
                            });

                            Thread.currentThread();
                            Thread.sleep(STANDARD_MEASUREMENT_TIME);
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Runs on the UI thread after all steps. It clears the first-measurement flag, so
                // later recordings need acceptable angles, then notifies listeners and refreshes
                // the buttons.
                mMeasuring = false;
                mMeasuringTask = null;
                mFirstMeasurement = false;
                for (IFragmentListener listener : mFragmentListeners) {
                    listener.onMeasureButtonClicked();
                }
                updateUIComponents();
            }
        }.execute(new String[1]);

    }

    protected void showAdjustmentDoneButton() {
        // The visibility change and the count change go together, so repeated show calls do not
        // count the same button twice.
        if (mAdjustmentDoneButton.getVisibility() != View.VISIBLE) {
            incButton();
            mAdjustmentDoneButton.setVisibility(View.VISIBLE);
        }

        // In the shim alignment state the button reads shimming done; every other state, including
        // no state yet, uses the adjustment-done text.
        if ((mCurrentState != null) && (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_SHIM)) {
            mAdjustmentDoneButton.setText(getResources().getString(R.string.ShimmingDoneKey));
        } else {
            mAdjustmentDoneButton.setText(getResources().getString(R.string.AdjustmentDoneKey));
        }
    }

    
    protected void hideAdjustmentDoneButton() {
        // Requires the adjustment-done button from createView. Only a real change to GONE lowers
        // the count.
        if (mAdjustmentDoneButton.getVisibility() != View.GONE) {
            decButton();
            mAdjustmentDoneButton.setVisibility(View.GONE);
        }
    }

    protected void showDoneButton() {
        if (mDoneButton.getVisibility() != View.VISIBLE) {
            incButton();
            mDoneButton.setVisibility(View.VISIBLE);
        }
        
        // Only the as-corrected result state uses the alignment-done label; the text is reapplied
        // on every call, even when the button was already visible.
        if ((mCurrentState != null) && (mCurrentState.getId() == BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID)) {
            mDoneButton.setText(getResources().getString(R.string.AlignmentDoneKey));
        } else {
            mDoneButton.setText(getResources().getString(R.string.DoneKey));
        }
    }

    
    protected void hideDoneButton() {
        if (mDoneButton.getVisibility() != View.GONE) {
            decButton();
            mDoneButton.setVisibility(View.GONE);
        }
    }

    
    protected void showAdjustButton() {
        if (mAdjustButton.getVisibility() != View.VISIBLE) {
            incButton();
            mAdjustButton.setVisibility(View.VISIBLE);
        }
    }

    
    protected void hideAdjustButton() {
        if (mAdjustButton.getVisibility() != View.GONE) {
            decButton();
            mAdjustButton.setVisibility(View.GONE);
        }
    }

    
    /**
     * Count and padding change together in one synchronized step. The padding views must already
     * have been found by createView.
     */
    protected synchronized void incButton() {
        mNoOfButtons++;
        updatePadding();
    }

    
    protected synchronized void decButton() {
        mNoOfButtons--;
        updatePadding();
    }

    /**
     * Determine whether angle and distance status is OK or not.
     * 
     * @return <code>true</code> if angle and distance is OK, <code>false</code> if not.
     */
    protected boolean isAngleAndDistanceStatusOK() {

        boolean isWithinTolerances = false;

        // With no stop warning, both distances OK and angles WRONG, this is true on the first
        // measurement and false afterwards. Without fixed positions that first-measurement result
        // is returned as is.
        if (this.mWarningStatusOK && this.mDistanceOKMovable && this.mDistanceOKStationary
                && (this.mFirstMeasurement || (this.mAngleOKMovable && this.mAngleOKStationary))) {
            isWithinTolerances = true;
        }

        if (!usesFixedPositions()) {
            return isWithinTolerances;
        }

        // Fixed positions additionally require excellent angles.
        return isWithinTolerances && this.mAngleExcellentMovable && this.mAngleExcellentStationary;
    }

    /**
     * Returns whether fixed positions is used or not.
     * 
     * @return <code>true</code> if fixed positions is used, <code>false</code> if not
     */
    protected boolean usesFixedPositions() {
        return this.mFixedPositions;
    }

    private void handleDoneButton() {
        // Result states delay the button change by 500 ms; other states still post the change,
        // with a delay of 0.
        long timeout = 0;
        if ((mCurrentState != null) && ((mCurrentState.getId() == BaseStateMachine.STATE_RESULT_AS_FOUND_ID) ||
            (mCurrentState.getId() == BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID))) {
            timeout = DONE_BUTTON_DELAY;
        }

        // Posted to the main looper. isResumed keeps a paused fragment's buttons from being
        // touched when the delay ends.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // To make sure we are currently active fragment.
                    if (isResumed()) {
                        // When allowed, done is enabled in green and adjust in blue. When not
                        // allowed, done is disabled in red, and adjust is disabled but keeps its
                        // blue background.
                        if (mDoneButtonShouldBeEnabled) {
                            mDoneButton.setEnabled(true);
                            mAdjustButton.setEnabled(true);

                            if (mVerticalRatioOK && mVerticalOffsetOK && mHorizontalRatioOK && mHorizontalOffsetOK) {
                                mDoneButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_mid));
                                mAdjustButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                        com.soltador.utilities.R.color.skf_blue));

                            } else {
                                mDoneButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_mid));
                                mAdjustButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                        com.soltador.utilities.R.color.skf_blue));
                            }

                        } else {
                            if (mDoneButton != null) {
                                mDoneButton.setEnabled(false);
                                mDoneButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                            }
                            if (mAdjustButton != null) {
                                mAdjustButton.setEnabled(false);
                                mAdjustButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                        com.soltador.utilities.R.color.skf_blue));
                            }
                        }
                    }
                }
            }
        }, timeout);
    }

    private void updateRecordButton() {
        // Disabled and red when blocked externally or while toggling with fixed positions.
        // Otherwise the status check decides: red and disabled if it fails, green if both angles
        // are excellent, blue if they are only acceptable.
        if (!mRecordButtonShouldBeEnabled || (usesFixedPositions() && mIsToggling93)) {
            mRecordButton.setEnabled(false);
            mRecordButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {

            mRecordButton.setEnabled(true);
            if (isAngleAndDistanceStatusOK()) {
                if (mAngleExcellentMovable && mAngleExcellentStationary) {
                    // Green when both angles are excellent
                    mRecordButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_mid));
                } else {
                    mRecordButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                            com.soltador.utilities.R.color.skf_blue));
                }
            } else {
                mRecordButton.setEnabled(false);
                mRecordButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
        }
    }

    private void updatePadding() {
        // Three or more visible buttons hide both spacers, exactly two show one spacer, and one or
        // none show both spacers.
        if (mNoOfButtons > 2) {
            mPaddingView1.setVisibility(View.GONE);
            mPaddingView2.setVisibility(View.GONE);
        } else if (mNoOfButtons > 1) {
            mPaddingView1.setVisibility(View.VISIBLE);
            mPaddingView2.setVisibility(View.GONE);

        } else {
            mPaddingView1.setVisibility(View.VISIBLE);
            mPaddingView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 
     * @return <code>true</code> if roll values in the supplied list are within tolerance
     *         range defined by averagingTime and tolerance, <code>false</code> if not
     */
    private boolean withinRollToleranceRange(float tolerance, long averagingTime, List<TimeStampedRollValue> latestRolls) {

        // Lock the list while processing it
        synchronized (latestRolls) {
            boolean withinRange = false;
            // Returns false for an empty list, and so for the first sample of a wait until time
            // accumulates.
            if (latestRolls == null || latestRolls.isEmpty()) {
                Log.v(TAG, "Empty or null roll values returning false");
                return false;
            }
            int listLength = latestRolls.size();

            long firstTimeStamp = latestRolls.get(0).getTimeStamp();
            long lastTimeStamp = latestRolls.get(listLength - 1).getTimeStamp();
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;

            // Not enough data => not finished
            if (lastTimeStamp - firstTimeStamp < averagingTime) {
                return withinRange;
            }

            // Check from the latest value backwards
            for (int i = listLength - 1; i >= 0; i--) {
                float roll = latestRolls.get(i).getRoll();
                long timeStamp = latestRolls.get(i).getTimeStamp();

                // Calculate current min and max of roll values
                if (roll < min) {
                    min = roll;
                }
                if (roll > max) {
                    max = roll;
                }

                // Example: samples at 0, 400, 800 and 1200 ms with rolls 0.010, 0.012, 0.011 and
                // 0.013. The walk stops at the 0 ms sample (1200 ≥ 1000), and the spread 0.003 is
                // under 0.00873, so the result is true. A spread of 0.009 would give false.
                if (lastTimeStamp - timeStamp >= averagingTime) {
                    if (max - min < tolerance) {
                        withinRange = true;
                    }
                    break;
                }
            }

            return withinRange;
        }
    }

    /**
     * Initialise fragment layout views and set listeners. This view handles the live values that may be
     * toggled on/off along with the fixed positions image.
     * 
     * @param view Fragment view containing the components.
     * @return The given view.
     */
    public View createView(View view) {
        // Subclasses call this with their inflated view. The record and sensor status buttons must
        // exist, the toggle button must exist when the resource flag is set, and the other buttons
        // may be absent.
        mPaddingView1 = view.findViewById(R.id.padding_view_1);
        mPaddingView2 = view.findViewById(R.id.padding_view_2);

        mRecordButton = (Button) view.findViewById(R.id.record_button);
        mRecordButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
        mRecordButton.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
        mRecordButton.setOnClickListener(this);

        mToggle93Button = (Button) view.findViewById(R.id.toggle_9_3_button);
        // Outside fixed-positions builds the toggle button gets no styling and no listener, so its
        // clicks never reach onClick.
        if (this.getResources().getBoolean(R.bool.uses_fixed_positions)) {
            mToggle93Button.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mToggle93Button.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
            mToggle93Button.setOnClickListener(this);
        }

        mSensorStatusButton = (ImageAndTextButton) view.findViewById(R.id.sensor_status_button);
        mSensorStatusButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mSensorStatusButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
        mSensorStatusButton.setTextSize(getResources().getDimension(R.dimen.text_size_sensor_status_button));
        mSensorStatusButton.setOnClickListener(this);

        mSensorValues = view.findViewById(R.id.sensor_values_table);
        if (mSensorValues != null) {
            mLiveViewSAngle = (TextView) mSensorValues.findViewById(R.id.live_view_s_angle);
            mLiveViewMAngle = (TextView) mSensorValues.findViewById(R.id.live_view_m_angle);
            mLiveViewSDistance = (TextView) mSensorValues.findViewById(R.id.live_view_s_distance);
            mLiveViewMDistance = (TextView) mSensorValues.findViewById(R.id.live_view_m_distance);
        }

        if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
            this.mFixedPositionsImage = view.findViewById(R.id.fixed_positions);
        }

        // Adjustment Done button.
        mAdjustmentDoneButton = (Button) view.findViewById(R.id.adjustment_done_button);
        if (mAdjustmentDoneButton != null) {
            mAdjustmentDoneButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mAdjustmentDoneButton.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
            mAdjustmentDoneButton.setOnClickListener(this);
            mAdjustmentDoneButton.setVisibility(View.GONE);
        }

        // Remeasure button.
        mRemeasureButton = (Button) view.findViewById(R.id.remeasure_button);
        if (mRemeasureButton != null) {
            mRemeasureButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mRemeasureButton.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
            mRemeasureButton.setOnClickListener(this);
            mRemeasureButton.setVisibility(View.GONE);
        }

        // Adjust button.
        mAdjustButton = (Button) view.findViewById(R.id.align_button);
        if (mAdjustButton != null) {
            mAdjustButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mAdjustButton.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
            mAdjustButton.setOnClickListener(this);
            mAdjustButton.setVisibility(View.GONE);
        }

        // Done button.
        mDoneButton = (Button) view.findViewById(R.id.done_button);
        if (mDoneButton != null) {
            mDoneButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mDoneButton.setTextSize(getResources().getDimension(R.dimen.measurement_buttons));
            mDoneButton.setOnClickListener(this);
            mDoneButton.setVisibility(View.GONE);
        }

        // Every button starts hidden without touching mNoOfButtons, which is still 0, so the count
        // starts consistent. Buttons later become visible only through the show methods.
        mRecordButton.setVisibility(View.GONE);
        // In automatic mode the record button gets the automatic text. Otherwise the subclass
        // labels it, but only once a state is known.
        if (mAutoMeasure) {
            // Has been set to Automatic
            mRecordButton.setText(getResources().getString(R.string.Automatic1Key));
        } else {
            if (mCurrentState != null) {
                updateButtonText();
            }
        }

        mInitializedView = true;

        // This refresh applies the live-values preference and the button states as soon as the
        // views exist, if the fragment is already visible.
        updateUIComponents();
        return view;
    }

    /**
     * Implemented by subclasses. Executed when "Toggle 9 3" button is clicked.
     */
    protected abstract void onToggle93ButtonPressed();

    // ========================================================================
    // ||= PUBLIC
    // ========================================================================
    @Override
    public void addMeasureButtonListener(IFragmentListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        mFragmentListeners.add(listener);
    }

    
    /**
     * Set the number of measurement steps, {@link #mFilterLength}.
     * 
     * @param aFilterLength Number of measurement steps.
     */
    public void setFilterLength(int aFilterLength) {
        // Takes effect on the next performMeasurement. A value of 3 gives a three-second
        // measurement with a 3, 2, 1 countdown on the record button.
        this.mFilterLength = aFilterLength;
    }

    
    /**
     * 
     * @return Listeners
     */
    public List<IFragmentListener> getListeners() {
        // Returns the field itself, so callers that change the list change who is notified.
        return this.mFragmentListeners;
    }

    
    public void setRecordButtonText(String text) {
        mRecordButton.setText(text);
    }

    
    public void hideRecordButton() {
        // Like the other hide methods, this adjusts the button count only on a real visibility
        // change.
        if (mRecordButton.getVisibility() != View.GONE) {
            decButton();
            mRecordButton.setVisibility(View.GONE);
        }
    }

    
    public void showRecordButton() {
        if (mRecordButton.getVisibility() != View.VISIBLE) {
            incButton();
            mRecordButton.setVisibility(View.VISIBLE);
        }
    }

    
    public void showToggle93Button() {
        // Outside fixed-positions builds the toggle button is never counted or shown.
        if (this.getResources().getBoolean(R.bool.uses_fixed_positions)) {
            if (mToggle93Button.getVisibility() != View.VISIBLE) {
                incButton();
                mToggle93Button.setVisibility(View.VISIBLE);
            }
        }
    }

    
    public void hideToggle93Button() {
        if (this.getResources().getBoolean(R.bool.uses_fixed_positions)) {
            if (mToggle93Button.getVisibility() != View.GONE) {
                decButton();
                mToggle93Button.setVisibility(View.GONE);
            }
        }

    }

    
    public void hideRemeasureButton() {
        if (mRemeasureButton.getVisibility() != View.GONE) {
            decButton();
            mRemeasureButton.setVisibility(View.GONE);
        }
    }

    
    public void showRemeasureButton() {
        if (mRemeasureButton.getVisibility() != View.VISIBLE) {
            incButton();
            mRemeasureButton.setVisibility(View.VISIBLE);
        }
    }

    
    public void enableRecordButton() {
        // Each enable/disable setter refreshes at once, but the refresh takes effect only while
        // the fragment is visible.
        mRecordButtonShouldBeEnabled = true;
        updateUIComponents();
    }

    
    public void disableRecordButton() {
        mRecordButtonShouldBeEnabled = false;
        updateUIComponents();
    }

    
    public void enableToggle93Button() {
        mToggle93ButtonShouldBeEnabled = true;
        updateUIComponents();
    }

    
    public void disableToggle93Button() {
        mToggle93ButtonShouldBeEnabled = false;
        updateUIComponents();
    }

    
    public void enableDoneButton() {
        mDoneButtonShouldBeEnabled = true;
        updateUIComponents();
    }

    
    public void disableDoneButton() {
        mDoneButtonShouldBeEnabled = false;
        updateUIComponents();
    }

    public Machine getMachine() {
        // Returns null while the fragment is not visible; otherwise it returns the machine held by
        // the application object.
        if (this.isVisible()) {
            TksaApplication application = (TksaApplication) getActivity().getApplication();
            return application.getMachine();
        }
        return null;
    }

    
    public boolean isDistanceOKMovable() {
        return mDistanceOKMovable;
    }

    
    public boolean isDistanceOKStationary() {
        return mDistanceOKStationary;
    }

    
    public boolean isAngleExcellentMovable() {
        return mAngleExcellentMovable;
    }

    
    public boolean isAngleExcellentStationary() {
        return mAngleExcellentStationary;
    }

    
    public boolean isWarningStatusOK() {
        return mWarningStatusOK;
    }

    
    public void setIsToggling93(boolean isToggling93) {
        // Does not refresh the UI; the record button reflects the new value on the next
        // updateUIComponents.
        mIsToggling93 = isToggling93;
    }

    
    public double getSDistanceValue() {
        return this.mSDistanceValue;
    }

    
    public void setSDistanceValue(double distance) {
        this.mSDistanceValue = distance;
    }

    
    public double getMDistanceValue() {
        return this.mMDistanceValue;
    }

    
    public void setMDistanceValue(double distance) {
        this.mMDistanceValue = distance;
    }

    
    public void setDistanceOKMovable(boolean moveValue) {
        // These flag setters do not refresh the UI either. A later tolerance callback can also
        // overwrite the values they set.
        mDistanceOKMovable = moveValue;
    }

    
    public boolean isAngleOKMovable() {
        return mAngleOKMovable;
    }

    
    public void setAngleOKMovable(boolean moveAngle) {
        mAngleOKMovable = moveAngle;
    }

    
    public boolean isAngleOKStationary() {
        return mAngleOKStationary;
    }

    
    public void setAngleOKStationary(boolean stationaryAngle) {
        mAngleOKStationary = stationaryAngle;
    }

    
    public void setDistanceOKStationary(boolean stationaryValue) {
        mDistanceOKStationary = stationaryValue;
    }

    
    /**
     * Get current live view roll value from S sensor.
     * 
     * @return Roll from sensor S.
     */
    public double getmSAngleValue() {
        // In degrees, as converted in onRotationFeedbackValue.
        return this.mSAngleValue;
    }

    
    /**
     * Get current live view roll value from M sensor.
     * 
     * @return Roll from sensor M.
     */
    public double getmMAngleValue() {
        // In degrees; it is updated from movable-sensor feedback.
        return this.mMAngleValue;
    }

    public void setAngleExcellentMovable(boolean moveAngleExcellent) {
        Log.v(TAG, "setAngleExcellentMovable() " + moveAngleExcellent);
        mAngleExcellentMovable = moveAngleExcellent;
    }

    public void setAngleExcellentStationary(boolean stationaryAngleExcellent) {
        Log.v(TAG, "setAngleExcellentStationary() " + stationaryAngleExcellent);
        mAngleExcellentStationary = stationaryAngleExcellent;
    }

    // ========================================================================
    // ||= INNER CLASSES
    // ========================================================================

    private class TimeStampedRollValue {

        /**
         * Wall-clock time when the sample arrived, set in the constructor. The stability check
         * measures its window with these times.
         */
        private long mTimeStamp;

        private float mRoll;

        private TimeStampedRollValue(float roll) {
            this.mRoll = roll;
            this.mTimeStamp = System.currentTimeMillis();
        }

        /**
         * Roll value.
         * 
         * @return Roll value
         */
        public float getRoll() {
            return this.mRoll;
        }

        /**
         * Timestamp for roll value.
         * 
         * @return Timestamp
         */
        private long getTimeStamp() {
            return this.mTimeStamp;
        }
    }
    
    /**
     * Called by createView only when automatic mode is off and a state is known. It sets the
     * record button label for the current state.
     */
    protected abstract void updateButtonText();   


    /**
     * Rotation measurement values are ignored here; only feedback values drive the live view and
     * stability check.
     */
    @Override
    public void onRotationMeasurementValue(DeviceType deviceType, float theAngle, float thePlatformDiff) {

    }

    @Override
    public void onMeasurementComplete() {

    }

    public void removeMeasureButtonListener(IFragmentListener listener) {
        // Removes one occurrence; a listener added twice keeps being notified once.
        mFragmentListeners.remove(listener);
    }

    /**
     * Reset measurements so the next one is treated as a first measurement.
     */
    public void resetMeasurement() {
        // Same effect as setNewMeasurement(true): the next status check skips the angle
        // requirement.
        mFirstMeasurement = true;
    }


    public void setNewMeasurement(boolean newMeasurement) {
        this.mFirstMeasurement = newMeasurement;
    }

    public boolean isNewMeasurement() {
        return this.mFirstMeasurement;
    }

    public boolean isIsToggling93() {
        // Reports the flag set by a toggle 9 3 press or by setIsToggling93.
        return this.mIsToggling93;
    }
}
