/*
 * Common base for the measurement states: it holds each state's fixed id and display values, a
 * mutable target roll in radians, the next-state class and the previous measurement rolls, and it
 * makes states parcelable. writeToParcel writes the class name followed by six attributes, and
 * CREATOR reads them back in the same order, rebuilding the object by reflection with a null state
 * machine. The previous rolls and the acceptable deviance are not written, so a restored state
 * starts with an empty array and whatever deviance its constructor sets. onEnterState and
 * onExitState do nothing here, and BaseStateMachine.setState calls them around each switch.
 */
package com.soltador.common.measurement.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.calculation.CalculationUtil;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.math.FloatMath;
import com.soltador.utilities.Log;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseState implements IMeasureState
{
    private static final String TAG = BaseState.class.getSimpleName();
    /**
     * Rebuilds a state from the layout that writeToParcel produces; failures are printed rather
     * than thrown, and in that case null is returned.
     */
    public static final Parcelable.Creator<IMeasureState> CREATOR = new Parcelable.Creator<IMeasureState>()
    {
        @SuppressWarnings("unchecked")
        @Override
        public IMeasureState createFromParcel(Parcel source)
        {
            // Resolve class for new state
            final String stateClassAsString = source.readString();
            Class<IMeasureState> stateClass = null;
            try
            {
                // If the name cannot be resolved, stateClass stays null, the constructor lookup
                // below throws a NullPointerException, the last catch prints it and null is
                // returned.
                stateClass = (Class<IMeasureState>) Class.forName(stateClassAsString);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

            // Get state instance from new object (nothing found is useless)
            IMeasureState state = null;
            try
            {
                // state attributes
                final int id = source.readInt();
                // These reads must follow writeToParcel's write order exactly, because a Parcel
                // has no field names and one mismatch shifts every later value.
                final String nextStateClassAsString = source.readString();
                // This value was written from a float, so it carries no more precision than the
                // original roll.
                final double targetRoll = source.readDouble();
                final int subtitle = source.readInt();
                final String tag = source.readString();
                final int buttonText = source.readInt();

                // next state resolution
                Class<? extends IMeasureState> nextStateClass = null;
                // The null check covers readString returning null, so both a null and an empty
                // name leave nextStateClass null without calling Class.forName.
                if (nextStateClassAsString != null && nextStateClassAsString.length() > 0)
                {
                    try
                    {
                        // An unresolvable next-state name is printed and left as null, so the
                        // state is still restored, just without a successor.
                        nextStateClass = (Class<? extends IMeasureState>) Class.forName(nextStateClassAsString);
                    }
                    catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }

                // create new state instance
                try
                {
                    // First choice is the public seven-argument constructor, which
                    // FreeMeasuringState has and which takes id, subtitle, tag and button text
                    // from the parcel; the state machine is passed as null, so a restored state's
                    // getStateMachine returns null.
                    state = stateClass
                            .getConstructor(IStateMachine.class, int.class, Class.class, double.class, int.class, String.class, int.class)
                            .newInstance(null, id, nextStateClass, targetRoll, subtitle, tag, buttonText);
                }
                catch (NoSuchMethodException e)
                {
                    // The align states and NotMeasuringState declare only a one-argument
                    // constructor, so they end up here and take id, subtitle, tag and button text
                    // from their own constants instead of the parcel. The null is wrapped in an
                    // Object array so that it is passed as the single argument rather than read as
                    // an empty argument list.
                    try
                    {
                        // Try to instantiate state class with state machine
                        state = stateClass
                                .getDeclaredConstructor(IStateMachine.class)
                                .newInstance(new Object[]{null});
                    }
                    catch (NoSuchMethodException e1)
                    {
                        // Last attempt, for classes with a no-argument constructor; if none
                        // exists, the failure is printed and state stays null.
                        try
                        {
                            // Try to instantiate state class without any arguments
                            state = stateClass
                                    .getDeclaredConstructor()
                                    .newInstance();
                        }
                        catch (NoSuchMethodException e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                }

                // Apply the stored target roll and next state, which the fallback constructors do not take
                if (state != null)
                {
                    // This runs on every successful path, so a restored AlignAxisBState gets the
                    // roll that was current when it was written, for example a reversed one,
                    // rather than its constant -HALF_PI.
                    state.setTargetRoll((float) targetRoll);
                    state.setNextState(nextStateClass);
                }
            }
            catch (InstantiationException e)
            {
                // Only NoSuchMethodException leads to the next constructor attempt; if a chosen
                // constructor fails in any other way, the remaining fallbacks are skipped, the
                // error lands in one of these catches and null is returned.
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return state;
        }

        @Override
        public IMeasureState[] newArray(int size)
        {
            return new IMeasureState[size];
        }
    };

    /**
     * Null for states restored from a parcel, because CREATOR supplies no machine.
     */
    private final IStateMachine mStateMachine;
    private final int mId;
    private final int mSubtitle;
    private final String mTag;
    private final int mButtonText;
    /**
     * Reference to the successor state's class; null means there is none.
     */
    private Class<? extends IMeasureState> mNextState;

    /**
     * Target roll in radians
     */
    private float mTargetRoll;
    /**
     * Defaults to 0.388 times PI radians, and AlignHorizontalState lowers it; because it is not
     * parcelled, only the subclass constructor restores a non-default value.
     */
    private float mAcceptableDeviance = FloatMath.PI * 0.388F;
    /**
     * Starts as an empty array rather than null because reverseTargetRoll reads its length, and
     * for the same reason it must not be set to null.
     */
    private float[] mPreviousMeasurements = new float[0];


    /**
     * The double roll is narrowed to float through setTargetRoll, so the initial value is logged
     * the same way as any later change.
     */
    public BaseState(IStateMachine pStateMachine, int pStateId, Class<? extends IMeasureState> pNextState, double pTargetRoll, int pSubtitle, String pTag, int pButtonText)
    {
        this.mStateMachine = pStateMachine;
        this.mId = pStateId;
        this.mTag = pTag;
        this.mSubtitle = pSubtitle;
        setTargetRoll((float) pTargetRoll);
        this.mNextState = pNextState;
        this.mButtonText = pButtonText;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The class name goes first so that CREATOR can resolve the concrete class before reading
        // the attributes.
        dest.writeString(getClass().getName());

        // Save variables
        dest.writeInt(mId);
        // With no successor an empty name is written, and CREATOR's length check reads that back
        // as no next state.
        dest.writeString(mNextState != null ? mNextState.getName() : "");
        // The float is widened to double here, and CREATOR narrows it back to float.
        dest.writeDouble(mTargetRoll);
        dest.writeInt(mSubtitle);
        dest.writeString(mTag);
        dest.writeInt(mButtonText);
    }

    @Override
    public void setNextState(Class<? extends IMeasureState> nextState)
    {
        this.mNextState = nextState;
    }

    @Override
    public Class<? extends IMeasureState> getNextState()
    {
        return mNextState;
    }

    @Override
    public IStateMachine getStateMachine()
    {
        return mStateMachine;
    }


    @Override
    public int getSubtitle()
    {
        return mSubtitle;
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public float getTargetRoll()
    {
        return mTargetRoll;
    }

    @Override
    public void setTargetRoll(float targetRoll)
    {
        Log.v(TAG, "setTargetRoll() " + targetRoll);
        this.mTargetRoll = targetRoll;
    }

    /**
     * Turns the roll half a turn: (roll + PI) % TWO_PI, then convertToHalfCircle. For example, 0
     * becomes PI, -HALF_PI becomes HALF_PI, and HALF_PI becomes 3·HALF_PI before it is mapped into
     * the -PI to PI range.
     */
    @Override
    public void reverseTargetRoll()
    {
        // The reversal applies only while fewer than three previous rolls are stored; from three
        // onward, the call changes nothing.
        if (mPreviousMeasurements.length < 3)
        {
            // Save reversed value as new target roll
            float newTargetRoll = (mTargetRoll + FloatMath.PI) % (FloatMath.TWO_PI);
            // Use half circle ranging from -pi to pi
            newTargetRoll = CalculationUtil.convertToHalfCircle(newTargetRoll);
            Log.v(TAG, "reverseTargetRoll() currentTargetRoll: " + DeviceRotationHelper.radToDegree(mTargetRoll) + " newTargetRoll: " + DeviceRotationHelper.radToDegree(newTargetRoll));
            this.mTargetRoll = newTargetRoll;
        }
    }

    @Override
    public float[] getPreviousMeasurements()
    {
        // Returns the stored array itself, so callers share it with this state.
        return mPreviousMeasurements;
    }

    @Override
    public void setPreviousMeasurements(float[] measurementRolls)
    {
        // Stores the reference without copying it; its length decides whether reverseTargetRoll
        // still acts.
        this.mPreviousMeasurements = measurementRolls;
    }

    @Override
    public int getButtonText()
    {
        return mButtonText;
    }

    public float getAcceptableDeviance()
    {
        return mAcceptableDeviance;
    }

    public void setAcceptableDeviance(float acceptableDeviance)
    {
        mAcceptableDeviance = acceptableDeviance;
    }

    /**
     * BaseStateMachine.setState(IMeasureState) calls this after the state has become current and
     * before listeners are notified.
     */
    @Override
    public void onEnterState()
    {
        // Called every time you enter the state - generic implementation, override in subclasses
    }

    /**
     * Called on the outgoing state before the switch; it is not called when the state is cleared
     * with a null class.
     */
    @Override
    public void onExitState()
    {
        // Called every time you leave the state - generic implementation, override in subclasses
    }

}
