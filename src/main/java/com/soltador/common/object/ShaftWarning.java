/*
 * Collects feedback from the stationary and movable measuring units and turns it into one setup
 * warning with display text for listeners. Rotation, distance, battery, connection and
 * measurement-state callbacks each update per-unit flags held in the fields, and a callback that
 * changes something calls updateWarningMessage. That method runs evaluateWarningState once per
 * unit and keeps the state with the higher State ordinal. The chosen state selects resource
 * strings from the Context, and every registered ShaftWarningListener then receives the combined
 * state and both per-unit states. Units stay null, and so report no connection, until calibration
 * data arrives through the connection listener.
 */
package com.soltador.common.object;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.RemoteException;

import com.soltador.common.R;
import com.soltador.common.measurement.listener.IDeviceDistanceListener;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IBatteryListener;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class ShaftWarning implements
        IDeviceRotationListener,
        IDeviceDistanceListener,
        IMeasureStateListener
{
    public static final double ANGLE_THRESHOLD = 2.0;
    private static final String TAG = "ShaftWarning";
    /**
     * Degrees: checkRoll converts both roll values to degrees, and a gap above 2 degrees counts
     * toward the backlash warning.
     */
    private static final float ROTATION_DIFF_TRESHOLD = 2.0f;
    /**
     * Bound of mBacklashWarning in both directions, which sets how many samples it takes to switch
     * the backlash warning off or back on.
     */
    private static final int BACKLASH_LEVEL_WARNING = 40;
    /**
     * Battery levels strictly below 10 mark a unit as low; 10 itself is not low.
     */
    private static final int BATTERY_LOW_LEVEL_WARNING = 10;
    private static final int NOT_INIT = -1;
    /**
     * Distance thresholds in the units the distance callback delivers: before measurement starts
     * anything above 0.002 is off-centre, and afterwards anything above 0.007 is near the edge.
     */
    private static final double CENTER_VALUE = 0.002;
    private static final double NEAR_EDGE_VALUE = 0.007;
    private boolean mStationaryUpsideDown;
    private boolean mMovableUpsideDown;
    /**
     * Hysteresis counter that checkRoll keeps within -40..40; a positive value means the backlash
     * or angle-difference warning is active.
     */
    private int mBacklashWarning;
    /**
     * Last roll received from each unit, kept so that a sample from one unit can be compared with
     * the other unit's latest value; both start at 0.
     */
    private float mOldRollMovable;
    private float mOldRollStationary;
    private boolean mStationaryBatteryLevelLow;
    private boolean mStationaryNoLaser;
    private boolean mStationaryNotCentered;
    private boolean mStationaryNearEdge;
    private boolean mMovableBatteryLevelLow;
    private boolean mMovableNoLaser;
    private boolean mMovableNotCentered;
    private boolean mMovableNearEdge;
    /**
     * Combined state from the last updateWarningMessage call; the per-unit results are in
     * mLastStateMovable and mLastStateStationary.
     */
    private State mWarningState = State.STATE_NONE;
    private boolean mDemoMode = false;
    /**
     * True once the state machine is outside idle, not-measuring and the two found states. It
     * switches the distance check from centring to near-edge and makes a positive backlash counter
     * read as backlash instead of angle difference.
     */
    private boolean mMeasurementStarted;
    private Context mContext;
    /**
     * Set only by onCalibrationData; while null, evaluateWarningState reports STATE_NO_CONNECTION
     * for that unit.
     */
    private MeasuringUnit mMovable;
    private MeasuringUnit mStationary;
    /**
     * When false, evaluateWarningState ignores that unit's no-laser, not-centred and near-edge
     * flags.
     */
    private boolean mLaserControlStationary;
    private boolean mLaserControlMovable;
    private String mWarningText;
    private String mWarningDescription;
    private State mLastStateMovable = State.STATE_NONE;
    private State mLastStateStationary = State.STATE_NONE;
    private double mBacklashTolerance = Math.toRadians(ANGLE_THRESHOLD);
    /**
     * Upside-down detection starts off and backlash detection starts on, until the toggle methods
     * change them.
     */
    private boolean mUseUpsideDown = false;
    private boolean mUseBacklash = true;
    private BatteryStub mBatteryStub;
    private ConnectionListener mConnectionListener;
    /**
     * A plain ArrayList keeps duplicates and null entries; updateWarningMessage skips the nulls.
     */
    private List<ShaftWarningListener> mWarningListeners = new ArrayList<ShaftWarning.ShaftWarningListener>();

    public ShaftWarning( Context context )
    {
        mContext = context;
        mBatteryStub = new BatteryStub();
        mConnectionListener = new ConnectionListener();
    }

    /**
     * Stores the reporting unit's roll, then reruns checkRoll against the other unit's last roll,
     * so each sample from either unit moves the shared backlash counter once. Angles are converted
     * to degrees: the stationary unit counts as upside down below -45 degrees and the movable unit
     * above 45, and this is checked only while upside-down detection is on. The message is rebuilt
     * only when the backlash warning or an upside-down flag actually flips.
     */
    @Override
    public void onRotationFeedbackValue( DeviceType type, float rollValue, float angleValue )
    {
        // In demo mode rotation feedback changes no flag.
        if( mDemoMode )
            return;

        boolean condition = false;
        switch( type )
        {
        case MOVABLE:
            mOldRollMovable = rollValue;
            break;
        case STATIONARY:
            mOldRollStationary = rollValue;
            break;
        default:
            break;
        }

        // Example: a stationary roll of 0.10 rad (5.73 degrees) and a movable roll of 0.05 rad
        // (2.86 degrees) differ by about 2.9 degrees, which is above the 2-degree threshold, so
        // the counter rises.
        condition = checkRoll( mOldRollStationary, mOldRollMovable );

        if( mUseUpsideDown )
        {
            boolean updateUpsideDown = false;
            if( type == DeviceType.STATIONARY )
            {
                updateUpsideDown = setStationarySetUpsideDown( Math.toDegrees( angleValue ) < -45 ? true : false );
                condition |= updateUpsideDown;

            }
            else if( type == DeviceType.MOVABLE )
            {
                updateUpsideDown = setMovableSetUpsideDown( Math.toDegrees( angleValue ) > 45 ? true : false );
                condition |= updateUpsideDown;
            }
        }

        if( condition )
            updateWarningMessage();

    }

    /**
     * A NaN distance means no laser for that unit. Math.abs(NaN) is NaN and every comparison with
     * it is false, so a NaN distance also falls into the last branch and clears near-edge and
     * not-centred. Before measurement starts an absolute distance of 0.005 sets not-centred; once
     * measurement has started the same 0.005 clears both flags, while 0.008 sets near-edge.
     */
    @Override
    public void onDistanceFeedbackValue( DeviceType type, double distance )
    {
        if( mDemoMode )
            return;

        boolean condition = false;
        boolean updateUpsideDown = false;

        if( type == DeviceType.STATIONARY )
        {
            updateUpsideDown = setStationaryNoLaser( Double.valueOf( distance ).isNaN() );
            condition |= updateUpsideDown;

            double absDistance = Math.abs( distance );
            // The not-centred branch leaves the near-edge flag as it was.
            if( absDistance > CENTER_VALUE && !mMeasurementStarted )
            {
                updateUpsideDown = setStationaryNotCentered( true );
                condition |= updateUpsideDown;
            }
            else if( absDistance > NEAR_EDGE_VALUE )
            {
                condition |= setStationaryNearEdge( true );
                condition |= setStationaryNotCentered( false );
            }
            else
            {
                condition |= setStationaryNearEdge( false );
                condition |= setStationaryNotCentered( false );
            }
        }
        else if( type == DeviceType.MOVABLE )
        {
            // The same rules as for the stationary unit, applied to the movable flags.
            updateUpsideDown = setMovableNoLaser( Double.valueOf( distance ).isNaN() );
            condition |= updateUpsideDown;

            double absDistance = Math.abs( distance );
            if( absDistance > CENTER_VALUE && !mMeasurementStarted )
            {
                updateUpsideDown = setMovableNotCentered( true );
                condition |= updateUpsideDown;
            }
            else if( absDistance > NEAR_EDGE_VALUE )
            {
                condition |= setMovableNearEdge( true );
                condition |= setMovableNotCentered( false );
            }
            else
            {
                condition |= setMovableNearEdge( false );
                condition |= setMovableNotCentered( false );
            }
        }

        // Each setter returns true only when its flag changed, so repeated identical samples do
        // not trigger a rebuild.
        if( condition )
            updateWarningMessage();
    }

    @Override
    public void onMeasurementComplete()
    {
    }

    /**
     * Always rebuilds, because the started flag changes how backlash is reported even when no
     * sensor flag changed.
     */
    @Override
    public void onNewMeasurementState( IMeasureState measurementState )
    {
        Log.v( TAG, "onNewMeasurementState() " + BaseStateMachine.resolveStateName( measurementState ) );
        mMeasurementStarted = measurementState.getId() != BaseStateMachine.STATE_IDLE_ID
                && measurementState.getId() != BaseStateMachine.STATE_NOT_MEASURING_ID
                && measurementState.getId() != BaseStateMachine.STATE_MEASURE_1_FOUND_ID
                && measurementState.getId() != BaseStateMachine.STATE_MEASURE_FLL_FOUND_ID;

        updateWarningMessage();
    }

    @Override
    public void onRotationMeasurementValue( DeviceType type, float rollValue, float angleValue )
    {
    }

    @Override
    public void onDistanceMeasurementValue( DeviceType type, double distance )
    {
    }

    /**
     * Picks one state for a unit in a fixed order: missing unit, then no laser, not centred and
     * near edge (each only under laser control), then upside down, then backlash, then low
     * battery. A positive backlash counter reads as STATE_BACKLASH during a measurement and as
     * STATE_ANGLE_DIFF before it. This order settles a single unit only; updateWarningMessage
     * combines the two units by State ordinal.
     */
    private State evaluateWarningState( MeasuringUnit measuringUnit, boolean laserControl, boolean noLaser, boolean notCentered, boolean nearEdge, boolean checkUpsideDown, boolean upsideDown,
            boolean checkBacklash, int backlashWarning, boolean measurementStarted, boolean checkBatteryLevel )
    {
        State result = State.STATE_NONE;

        if( measuringUnit != null )
        {
            if( noLaser && laserControl )
                result = State.STATE_NO_LASER;
            else if( notCentered && laserControl )
                result = State.STATE_NOT_CENTERED;
            else if( nearEdge && laserControl )
                result = State.STATE_NEAR_EDGE;
            else if( checkUpsideDown && upsideDown )
                result = State.STATE_UPSIDE_DOWN;
            else if( checkBacklash && backlashWarning > 0 )
                result = measurementStarted ? State.STATE_BACKLASH : State.STATE_ANGLE_DIFF;
            else if( checkBatteryLevel )
                result = State.STATE_BATTERY_LOW;
        }
        else
        {
            result = State.STATE_NO_CONNECTION;
        }

        return result;
    }

    /**
     * Moves mBacklashWarning one step up when the roll gap exceeds 2 degrees and one step down
     * otherwise. It returns true only when the warning turns on (counter reaches 1) or off
     * (counter reaches 0), and on each crossing the counter jumps to the far bound. From 0, one
     * large gap gives 1, reports true and becomes 40; it then takes 40 small-gap samples to reach
     * 0, which reports true and jumps to -40, and 41 large-gap samples to climb back to 1.
     */
    private boolean checkRoll( float stationaryRoll, float movableRoll )
    {
        boolean out = false;

        float diff = (float)Math.abs( (float)Math.toDegrees( stationaryRoll ) - (float)Math.toDegrees( movableRoll ) );

        if( diff > ROTATION_DIFF_TRESHOLD )
        {
            mBacklashWarning++;
            out = mBacklashWarning == 1;
            if( mBacklashWarning > BACKLASH_LEVEL_WARNING || mBacklashWarning == 1 )
            {
                mBacklashWarning = BACKLASH_LEVEL_WARNING;
            }
        }
        else
        {
            mBacklashWarning--;
            out = mBacklashWarning == 0;
            if( mBacklashWarning < -BACKLASH_LEVEL_WARNING || mBacklashWarning == 0 )
            {
                mBacklashWarning = -BACKLASH_LEVEL_WARNING;
            }
        }

        return out;
    }

    /**
     * Each of these setters stores the new flag and returns whether it differed from the old one;
     * callers OR the results together to decide whether to rebuild.
     */
    private boolean setStationarySetUpsideDown( boolean upsideDown )
    {
        boolean out = mStationaryUpsideDown != upsideDown;
        mStationaryUpsideDown = upsideDown;
        return out;
    }

    private boolean setStationaryNoLaser( boolean noLaser )
    {
        boolean out = mStationaryNoLaser != noLaser;
        mStationaryNoLaser = noLaser;
        return out;
    }

    private boolean setStationaryNotCentered( boolean notCentered )
    {
        boolean out = mStationaryNotCentered != notCentered;
        mStationaryNotCentered = notCentered;
        return out;
    }

    private boolean setStationaryNearEdge( boolean nearEdge )
    {
        boolean out = mStationaryNearEdge != nearEdge;
        mStationaryNearEdge = nearEdge;
        return out;
    }

    private boolean setMovableSetUpsideDown( boolean upsideDown )
    {
        boolean out = mMovableUpsideDown != upsideDown;
        mMovableUpsideDown = upsideDown;
        return out;
    }

    private boolean setMovableNoLaser( boolean noLaser )
    {
        boolean out = mMovableNoLaser != noLaser;
        mMovableNoLaser = noLaser;
        return out;
    }

    private boolean setMovableNotCentered( boolean notCentered )
    {
        boolean out = mMovableNotCentered != notCentered;
        mMovableNotCentered = notCentered;
        return out;
    }

    private boolean setMovableNearEdge( boolean nearEdge )
    {
        boolean out = mMovableNearEdge != nearEdge;
        mMovableNearEdge = nearEdge;
        return out;
    }

    /**
     * Resets every sensor and battery flag and the backlash counter, then recomputes both per-unit
     * states, so each unit ends as STATE_NONE, or as STATE_NO_CONNECTION if its unit is still
     * null. mWarningState, the texts and the listeners keep their previous values until the next
     * updateWarningMessage call.
     */
    private void clearWarnings()
    {
        mStationaryBatteryLevelLow = false;
        mMovableBatteryLevelLow = false;
        mStationaryNoLaser = false;
        mMovableNoLaser = false;
        mStationaryUpsideDown = false;
        mMovableUpsideDown = false;
        mStationaryNotCentered = false;
        mMovableNotCentered = false;
        mStationaryNearEdge = false;
        mMovableNearEdge = false;
        mBacklashWarning = 0;

        mLastStateStationary = evaluateWarningState( mStationary, mLaserControlStationary, false, false, false, mUseUpsideDown, false, mUseBacklash, 0, mMeasurementStarted, false );

        mLastStateMovable = evaluateWarningState( mMovable, mLaserControlMovable, mMovableNoLaser, mMovableNotCentered, mMovableNearEdge, mUseUpsideDown, mMovableUpsideDown, mUseBacklash,
                mBacklashWarning, mMeasurementStarted, mMovableBatteryLevelLow );
    }

    /**
     * Evaluates both units, keeps the state with the higher ordinal, loads its text and
     * description, then notifies listeners. Example: a stationary STATE_BATTERY_LOW (ordinal 2)
     * and a movable STATE_NO_LASER (ordinal 7) give STATE_NO_LASER, and because only the movable
     * unit has it, the movable no-laser description is chosen.
     */
    private void updateWarningMessage()
    {
        mLastStateStationary = evaluateWarningState( mStationary, mLaserControlStationary, mStationaryNoLaser, mStationaryNotCentered, mStationaryNearEdge, mUseUpsideDown, mStationaryUpsideDown,
                mUseBacklash, mBacklashWarning, mMeasurementStarted, mStationaryBatteryLevelLow );

        mLastStateMovable = evaluateWarningState( mMovable, mLaserControlMovable, mMovableNoLaser, mMovableNotCentered, mMovableNearEdge, mUseUpsideDown, mMovableUpsideDown, mUseBacklash,
                mBacklashWarning, mMeasurementStarted, mMovableBatteryLevelLow );

        // Ordinals follow State's declaration order, so STATE_NO_CONNECTION outranks every other
        // state that evaluateWarningState returns.
        mWarningState = State.values()[Math.max( mLastStateStationary.ordinal(), mLastStateMovable.ordinal() )];
        Log.v( TAG, "Warning-state: " + mWarningState );

        switch( mWarningState )
        {
        case STATE_NO_LASER:
            // A missing laser is reported as Bluetooth being off when the default adapter is
            // disabled; that case sets both strings and skips the per-unit description.
            if( !isBluetoothEnabled() )
            {
                mWarningText = mContext.getResources().getString( R.string.BluetoothOffKey );
                mWarningDescription = mContext.getResources().getString( R.string.SetupBluetoothOffDescriptionKey );
                break;
            }

            mWarningText = mContext.getResources().getString( R.string.NoLaserKey );
            if( mLastStateStationary == State.STATE_NO_LASER && mLastStateMovable == State.STATE_NO_LASER )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoLaserDescriptionKey );
            }
            else if( mLastStateStationary == State.STATE_NO_LASER )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoSLaserDescriptionKey );
            }
            else if( mLastStateMovable == State.STATE_NO_LASER )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoMLaserDescriptionKey );
            }
            break;
        case STATE_NO_CONNECTION:
            mWarningText = mContext.getResources().getString( R.string.NoConnectionKey );
            if( mLastStateStationary == State.STATE_NO_CONNECTION && mLastStateMovable == State.STATE_NO_CONNECTION )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoConnectionDescriptionKey );
            }
            else if( mLastStateStationary == State.STATE_NO_CONNECTION )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoSConnectionDescriptionKey );
            }
            else if( mLastStateMovable == State.STATE_NO_CONNECTION )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNoMConnectionDescriptionKey );
            }
            break;
        case STATE_NOT_CENTERED:
            mWarningText = mContext.getResources().getString( R.string.LaserNotCenteredKey );

            // When both units are off-centre the stationary description wins; the near-edge case
            // below works the same way.
            if( mLastStateStationary == State.STATE_NOT_CENTERED )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupSNotCenteredDescriptionKey );
            }
            else if( mLastStateMovable == State.STATE_NOT_CENTERED )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupMNotCenteredDescriptionKey );
            }

            break;
        case STATE_NEAR_EDGE:
            mWarningText = mContext.getResources().getString( R.string.LaserNearEdgeKey );

            if( mLastStateStationary == State.STATE_NEAR_EDGE )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNearSEdgeDescriptionKey );
            }
            else if( mLastStateMovable == State.STATE_NEAR_EDGE )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupNearMEdgeDescriptionKey );
            }

            break;
        case STATE_UPSIDE_DOWN:
            mWarningText = mContext.getResources().getString( R.string.UpsideDownKey );
            mWarningDescription = mContext.getResources().getString( R.string.SetupUpsideDownDescriptionKey );
            break;
        case STATE_BACKLASH:
            mWarningText = mContext.getResources().getString( R.string.BacklashKey );
            mWarningDescription = mContext.getResources().getString( R.string.SetupBacklashDescriptionKey );
            break;
        case STATE_ANGLE_DIFF:
            mWarningText = mContext.getResources().getString( R.string.VerifySetupAngleDifferenceKey );
            mWarningDescription = mContext.getResources().getString( R.string.SetupAngleDifferenceDescriptionKey );
            break;
        case STATE_BATTERY_LOW:
            mWarningText = mContext.getResources().getString( R.string.BatteryLowKey );

            if( mLastStateStationary == State.STATE_BATTERY_LOW && mLastStateMovable == State.STATE_BATTERY_LOW )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupBatteryLowDescriptionKey );
            }
            else if( mLastStateStationary == State.STATE_BATTERY_LOW )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupBatterySLowDescriptionKey );
            }
            else if( mLastStateMovable == State.STATE_BATTERY_LOW )
            {
                mWarningDescription = mContext.getResources().getString( R.string.SetupBatteryMLowDescriptionKey );
            }
            break;
        // STATE_NONE keeps whatever text and description were loaded before.
        case STATE_NONE:
        case STATE_DEFAULT:
            break;
        case STATE_END:
            break;
        default:
            break;
        }

        // Iterating an array snapshot lets a listener add or remove listeners from inside
        // onWarning without disturbing this loop.
        ShaftWarningListener[] listeners = mWarningListeners.toArray( new ShaftWarningListener[mWarningListeners.size()] );
        synchronized( this )
        {
            for( ShaftWarningListener listener : listeners )
            {
                if( listener != null )
                    listener.onWarning( mWarningState, mLastStateStationary, mLastStateMovable );
            }
        }

    }

    /**
     * Queries the default Bluetooth adapter each time it is called.
     */
    public boolean isBluetoothEnabled()
    {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Null until the first rebuild that reaches a state with text.
     */
    public String getWarningText()
    {
        return mWarningText;
    }

    public String getWarningDescription()
    {
        return mWarningDescription;
    }

    public State getWarningState()
    {
        return mWarningState;
    }

    /**
     * No rebuild happens here: the setting applies at the next updateWarningMessage, and the
     * upside-down flags are refreshed only by later rotation callbacks.
     */
    public void toggleUpsideDown( boolean isOn )
    {
        mUseUpsideDown = isOn;
    }

    /**
     * Applies from the next rebuild; checkRoll keeps moving the counter whatever this setting is.
     */
    public void toggleBacklash( boolean isOn )
    {
        mUseBacklash = isOn;
    }

    public BatteryStub getBatteryStub()
    {
        return mBatteryStub;
    }

    public IConnectionListener.Stub getConnectionListener()
    {
        return mConnectionListener;
    }

    /**
     * The new listener gets the current states at once instead of waiting for the next change.
     */
    public void addListener( ShaftWarningListener listener )
    {
        mWarningListeners.add( listener );
        if( listener != null )
            listener.onWarning( mWarningState, mLastStateStationary, mLastStateMovable );
    }

    /**
     * Removes one occurrence, so a listener added twice stays registered once.
     */
    public void removeListener( ShaftWarningListener listener )
    {
        mWarningListeners.remove( listener );
    }

    /**
     * Rotation and distance callbacks are ignored while demo mode is on, while battery, connection
     * and measurement-state callbacks still run; switching in either direction clears all flags
     * through clearWarnings.
     */
    public void setDemoMode( boolean isDemo )
    {
        Log.v( TAG, "setDemoMode() demoMode: " + isDemo );
        mDemoMode = isDemo;
        clearWarnings();
    }

    /**
     * Rebuilds at once so that this unit's laser-dependent flags take or lose effect immediately.
     */
    public void setLaserControlStationary( boolean on )
    {
        Log.v( TAG, "setLaserControlStationary() laserControl: " + on );
        mLaserControlStationary = on;
        updateWarningMessage();
    }

    public void setLaserControlMovable( boolean on )
    {
        Log.v( TAG, "setLaserControlMovable() laserControl: " + on );
        mLaserControlMovable = on;
        updateWarningMessage();
    }

    /**
     * Declaration order is the priority between the two units: updateWarningMessage keeps the
     * later-declared state, so reordering the constants changes which warning is shown.
     */
    public enum State
    {
        STATE_NONE,
        STATE_DEFAULT,
        STATE_BATTERY_LOW,
        STATE_BACKLASH,
        STATE_ANGLE_DIFF,
        STATE_NEAR_EDGE,
        STATE_NOT_CENTERED,
        STATE_NO_LASER,
        STATE_UPSIDE_DOWN,
        STATE_NO_CONNECTION,
        STATE_END
    }

    /**
     * Battery callback stub handed out through getBatteryStub; its private constructor means only
     * ShaftWarning creates it.
     */
    public class BatteryStub extends IBatteryListener.Stub
    {
        /**
         * Shared by both units, so it holds the last level reported by either of them.
         */
        private int lastBatteryLevel;

        private BatteryStub()
        {
        }

        @Override
        public void onBatteryLevel( DeviceType deviceType, int level )
                throws RemoteException
        {
            Log.v( TAG, "onBatteryLevel() deviceType: " + deviceType.toString() + " level: " + level );

            lastBatteryLevel = level;
            if( deviceType == DeviceType.STATIONARY )
            {
                // Example: level 9 sets the low flag, and level 10 clears it.
                if( level < BATTERY_LOW_LEVEL_WARNING )
                {
                    mStationaryBatteryLevelLow = true;
                }
                else
                {
                    mStationaryBatteryLevelLow = false;
                }
            }
            else if( deviceType == DeviceType.MOVABLE )
            {
                if( level < BATTERY_LOW_LEVEL_WARNING )
                {
                    mMovableBatteryLevelLow = true;
                }
                else
                {
                    mMovableBatteryLevelLow = false;
                }
            }

            updateWarningMessage();
        }

        /**
         * The charging value is only logged; the reporting unit's low flag is recomputed from
         * lastBatteryLevel, which may have come from the other unit.
         */
        @Override
        public void onChargingStatus( DeviceType deviceType, boolean charging )
                throws RemoteException
        {
            Log.v( TAG, "onChargingStatus() deviceType: " + deviceType.toString() + " charging: " + charging );

            if( deviceType == DeviceType.STATIONARY )
            {
                if( lastBatteryLevel < BATTERY_LOW_LEVEL_WARNING )
                {
                    mStationaryBatteryLevelLow = true;
                }
                else
                {
                    mStationaryBatteryLevelLow = false;
                }
            }
            else if( deviceType == DeviceType.MOVABLE )
            {
                if( lastBatteryLevel < BATTERY_LOW_LEVEL_WARNING )
                {
                    mMovableBatteryLevelLow = true;
                }
                else
                {
                    mMovableBatteryLevelLow = false;
                }
            }

            updateWarningMessage();
        }

    }

    /**
     * Connection callbacks: the status itself is only logged, and the warning is rebuilt from the
     * stored units and flags.
     */
    private class ConnectionListener extends IConnectionListener.Stub
    {
        @Override
        public void onConnectionStatus( SensorState status )
                throws RemoteException
        {
            Log.v( TAG, "onConnectionStatus() " + status );
            updateWarningMessage();
        }

        @Override
        public void onNewDevice( MeasuringUnit measuringUnit )
                throws RemoteException
        {
        }

        @Override
        public void onSelectedDevices( MeasuringUnit stationaryUnit, MeasuringUnit movableUnit )
                throws RemoteException
        {
        }

        /**
         * Only this callback assigns mMovable and mStationary; until it arrives for a unit, that
         * unit is reported as STATE_NO_CONNECTION.
         */
        @Override
        public void onCalibrationData( DeviceType deviceType, MeasuringUnit measuringUnit )
                throws RemoteException
        {
            Log.v( TAG, "onCalibrationData() deviceType: " + deviceType.toString() );

            if( DeviceType.MOVABLE == deviceType )
            {
                mMovable = measuringUnit;
            }
            else if( DeviceType.STATIONARY == deviceType )
            {
                mStationary = measuringUnit;
            }

            updateWarningMessage();
        }
    }

    /**
     * Receives the combined state followed by the stationary and movable per-unit states, after
     * each rebuild and once on registration.
     */
    public interface ShaftWarningListener
    {
        public void onWarning( State warningState, State stationaryWarningState, State movableWarningState );
    }
}
