/*
 * Keeps the current measurement state and a list of state listeners, and defines the integer ids
 * that the state classes return from getId. Every switch goes through setState(IMeasureState): the
 * old state's onExitState runs, the new state becomes current, its onEnterState runs, and then
 * each listener receives onNewMeasurementState. setState(Class) builds the instance reflectively
 * from a constructor taking IStateMachine and skips the switch when that exact class is already
 * current. With a null class it only clears the current state, with no exit call and no
 * notification. resolveStateName turns a state's id back into its constant's name as text.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.utilities.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BaseStateMachine implements IStateMachine
{
    private static final String TAG = BaseStateMachine.class.getSimpleName();

    // --- Constants ---

    public static final int STATE_IDLE_ID = 0;
    /**
     * Ids must stay unique, because resolveStateName uses them as case labels and duplicate labels
     * do not compile.
     */
    public static final int STATE_START_ID = 1;

    public static final int STATE_MEASURE_1_FOUND_ID = 2;
    public static final int STATE_MEASURE_2_FOUND_ID = 3;
    public static final int STATE_MEASURE_3_FOUND_ID = 4;
    /**
     * This id is 45, out of sequence with its neighbours; only the value counts for getId and the
     * switch, so the whole list must be checked before a new id is chosen.
     */
    public static final int STATE_MEASURE_4_FOUND_ID = 45;
    public static final int STATE_MEASURE_1_CORRECTED_ID = 5;
    public static final int STATE_MEASURE_2_CORRECTED_ID = 6;
    public static final int STATE_MEASURE_3_CORRECTED_ID = 7;

    /**
     * Ids 8 through 17 run without gaps, and STATE_REMEASURE and the three align ids in this block
     * lack the _ID suffix but are handled by resolveStateName like the others.
     */
    public static final int STATE_ALIGN_ID = 8;
    public static final int STATE_ALIGN_CORRECTED_ID = 9;
    public static final int STATE_CONNECTING_ID = 10;
    public static final int STATE_RESULT_AS_FOUND_ID = 11;
    public static final int STATE_RESULT_AS_CORRECTED_ID = 12;
    public static final int STATE_NOT_MEASURING_ID = 13;
    /**
     * AlignShimState, AlignHorizontalState and AlignVerticalState return these ids.
     */
    public static final int STATE_ALIGN_SHIM = 14;
    public static final int STATE_ALIGN_HORIZONTAL = 15;
    public static final int STATE_REMEASURE = 16;
    public static final int STATE_ALIGN_VERTICAL = 17;

    /**
     * Values 18 and 19 are unassigned, so this group starts at 20, with found variants at 20 to 27
     * and corrected variants at 28 to 35.
     */
    public static final int STATE_MEASURE_FLL_FOUND_ID = 20;
    public static final int STATE_MEASURE_FLT_FOUND_ID = 21;
    public static final int STATE_MEASURE_BRL_FOUND_ID = 22;
    public static final int STATE_MEASURE_BRT_FOUND_ID = 23;
    public static final int STATE_MEASURE_FRL_FOUND_ID = 24;
    public static final int STATE_MEASURE_FRT_FOUND_ID = 25;
    public static final int STATE_MEASURE_BLL_FOUND_ID = 26;
    public static final int STATE_MEASURE_BLT_FOUND_ID = 27;
    public static final int STATE_MEASURE_FLL_CORRECTED_ID = 28;
    public static final int STATE_MEASURE_FLT_CORRECTED_ID = 29;
    public static final int STATE_MEASURE_BRL_CORRECTED_ID = 30;
    public static final int STATE_MEASURE_BRT_CORRECTED_ID = 31;
    public static final int STATE_MEASURE_FRL_CORRECTED_ID = 32;
    public static final int STATE_MEASURE_FRT_CORRECTED_ID = 33;
    public static final int STATE_MEASURE_BLL_CORRECTED_ID = 34;
    public static final int STATE_MEASURE_BLT_CORRECTED_ID = 35;

    /**
     * Values 36 and 37 are unassigned.
     */
    public static final int STATE_CORRECTION_ID = 38;
    /**
     * AlignAxisAState and AlignAxisBState return these two ids.
     */
    public static final int STATE_ALIGN_AXIS_A = 39;
    public static final int STATE_ALIGN_AXIS_B = 40;
    public static final int STATE_ALIGN_SHIM_VERTICAL = 41;

    /**
     * The vertical corrected ids follow the align ids 39 to 41, and 45 is taken by
     * STATE_MEASURE_4_FOUND_ID.
     */
    public static final int STATE_VERTICAL_1_CORRECTED_ID = 42;
    public static final int STATE_VERTICAL_2_CORRECTED_ID = 43;
    public static final int STATE_VERTICAL_3_CORRECTED_ID = 44;
    public static final int STATE_VALUES_MEASUREMENT_ID = 46;
    public static final int STATE_FULL_RESULT_FOUND_ID = 47;
    public static final int STATE_FULL_RESULT_CORRECTED_ID = 48;
    /**
     * 49 is the highest id here, so a new id can take 50 or one of the unassigned gaps.
     */
    public static final int STATE_PRE_ALIGN_ID = 49;


    // --- Members ---

    private List<IMeasureStateListener> mMeasureStateListeners = new ArrayList<>();
    /**
     * Null before the first switch and after setState is given a null class; setState(Class)
     * compares against this state's class so that the active state is not rebuilt.
     */
    private IMeasureState mCurrentState;
    private boolean mReverseMeasuring = false;

    // --- private Methods ---

    private IMeasureState createState(Class<? extends IMeasureState> pStateClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
    {
        // Using the constructor taking the state machine
        return pStateClass.getDeclaredConstructor(IStateMachine.class).newInstance(this);
    }

    // --- Default Methods ---

    @Override
    public void addListener(IMeasureStateListener pMeasureStateListener)
    {
        // Duplicates are kept, so a listener added twice is notified twice on every switch.
        mMeasureStateListeners.add(pMeasureStateListener);
    }

    @Override
    public void removeListener(IMeasureStateListener pMeasureStateListener)
    {
        // Removes only the first equal entry and does nothing for a listener that was never added.
        mMeasureStateListeners.remove(pMeasureStateListener);
    }

    /**
     * Accepts any instance, including the current one: passing it again runs its onExitState and
     * onEnterState and notifies the listeners a second time.
     */
    @Override
    public void setState(IMeasureState pState)
    {
        Log.d(TAG, " setState " + pState);

        // The exit call is skipped on the first switch, when nothing is current yet.
        if(mCurrentState != null)
        {
            // Inform old state that we are leaving now
            mCurrentState.onExitState();
        }

        mCurrentState = pState;
        // pState must not be null, because it is already stored as current before this call
        // dereferences it; to clear the state, use setState with a null class.
        pState.onEnterState();

        //inform all the measure state listeners about the state change
        for (IMeasureStateListener iMeasureStateListener : mMeasureStateListeners)
        {
            // Listeners are called in registration order, and one that adds or removes listeners
            // inside this callback can make the ArrayList iterator throw
            // ConcurrentModificationException.
            iMeasureStateListener.onNewMeasurementState(this.mCurrentState);
        }
    }

    /**
     * Each real change builds a fresh instance, so previous rolls or a reversed target roll from
     * an earlier instance do not carry over; the current-class test uses exact class identity, so
     * a subclass of the active state still counts as a change.
     */
    @Override
    public void setState(Class<? extends IMeasureState> newStateClass)
    {
        // check new state class
        if(newStateClass != null)
        {
            // check if the state class is not already active
            if(mCurrentState == null || newStateClass != mCurrentState.getClass())
            {
                // try to create and set new state instance
                try
                {
                    // createState needs a constructor declared with exactly one IStateMachine
                    // parameter and passes this machine to it; the align states and
                    // NotMeasuringState have one, but FreeMeasuringState does not, so requesting
                    // it ends in NoSuchMethodException.
                    final IMeasureState newState = createState(newStateClass);
                    setState(newState);
                }
                catch (NoSuchMethodException e)
                {
                    // Each reflection failure, including an exception thrown by the state's
                    // constructor, is only printed; the current state and the listeners stay as
                    // they were, and the caller is not told.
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
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // set no state
            this.mCurrentState = null;
        }


    }

    // --- Static methods ---

    public static String resolveStateName(IMeasureState pState)
    {
        // Every path through the switch, default included, overwrites this initial value.
        String stateName = "";
        // pState must not be null, and each case spells out its constant's name, so renaming a
        // constant means changing its string here as well.
        switch (pState.getId())
        {
            case STATE_IDLE_ID:
                stateName = "STATE_IDLE_ID";
                break;
            case STATE_START_ID:
                stateName = "STATE_START_ID";
                break;
            case STATE_MEASURE_1_FOUND_ID:
                stateName = "STATE_MEASURE_1_FOUND_ID";
                break;
            case STATE_MEASURE_2_FOUND_ID:
                stateName = "STATE_MEASURE_2_FOUND_ID";
                break;
            case STATE_MEASURE_3_FOUND_ID:
                stateName = "STATE_MEASURE_3_FOUND_ID";
                break;
            case STATE_MEASURE_1_CORRECTED_ID:
                stateName = "STATE_MEASURE_1_CORRECTED_ID";
                break;
            case STATE_MEASURE_2_CORRECTED_ID:
                stateName = "STATE_MEASURE_2_CORRECTED_ID";
                break;
            case STATE_MEASURE_3_CORRECTED_ID:
                stateName = "STATE_MEASURE_3_CORRECTED_ID";
                break;
            case STATE_ALIGN_ID:
                stateName = "STATE_ALIGN_ID";
                break;
            case STATE_ALIGN_CORRECTED_ID:
                stateName = "STATE_ALIGN_CORRECTED_ID";
                break;
            case STATE_CONNECTING_ID:
                stateName = "STATE_CONNECTING_ID";
                break;
            case STATE_RESULT_AS_FOUND_ID:
                stateName = "STATE_RESULT_AS_FOUND_ID";
                break;
            case STATE_RESULT_AS_CORRECTED_ID:
                stateName = "STATE_RESULT_AS_CORRECTED_ID";
                break;
            case STATE_NOT_MEASURING_ID:
                stateName = "STATE_NOT_MEASURING_ID";
                break;
            case STATE_ALIGN_SHIM:
                stateName = "STATE_ALIGN_SHIM";
                break;
            case STATE_ALIGN_HORIZONTAL:
                stateName = "STATE_ALIGN_HORIZONTAL";
                break;
            case STATE_REMEASURE:
                stateName = "STATE_REMEASURE";
                break;
            case STATE_ALIGN_VERTICAL:
                stateName = "STATE_ALIGN_VERTICAL";
                break;
            case STATE_MEASURE_FLL_FOUND_ID:
                stateName = "STATE_MEASURE_FLL_FOUND_ID";
                break;
            case STATE_MEASURE_FLT_FOUND_ID:
                stateName = "STATE_MEASURE_FLT_FOUND_ID";
                break;
            case STATE_MEASURE_BRL_FOUND_ID:
                stateName = "STATE_MEASURE_BRL_FOUND_ID";
                break;
            case STATE_MEASURE_BRT_FOUND_ID:
                stateName = "STATE_MEASURE_BRT_FOUND_ID";
                break;
            case STATE_MEASURE_FRL_FOUND_ID:
                stateName = "STATE_MEASURE_FRL_FOUND_ID";
                break;
            case STATE_MEASURE_FRT_FOUND_ID:
                stateName = "STATE_MEASURE_FRT_FOUND_ID";
                break;
            case STATE_MEASURE_BLL_FOUND_ID:
                stateName = "STATE_MEASURE_BLL_FOUND_ID";
                break;
            case STATE_MEASURE_BLT_FOUND_ID:
                stateName = "STATE_MEASURE_BLT_FOUND_ID";
                break;
            case STATE_MEASURE_FLL_CORRECTED_ID:
                stateName = "STATE_MEASURE_FLL_CORRECTED_ID";
                break;
            case STATE_MEASURE_FLT_CORRECTED_ID:
                stateName = "STATE_MEASURE_FLT_CORRECTED_ID";
                break;
            case STATE_MEASURE_BRL_CORRECTED_ID:
                stateName = "STATE_MEASURE_BRL_CORRECTED_ID";
                break;
            case STATE_MEASURE_BRT_CORRECTED_ID:
                stateName = "STATE_MEASURE_BRT_CORRECTED_ID";
                break;
            case STATE_MEASURE_FRL_CORRECTED_ID:
                stateName = "STATE_MEASURE_FRL_CORRECTED_ID";
                break;
            case STATE_MEASURE_FRT_CORRECTED_ID:
                stateName = "STATE_MEASURE_FRT_CORRECTED_ID";
                break;
            case STATE_MEASURE_BLL_CORRECTED_ID:
                stateName = "STATE_MEASURE_BLL_CORRECTED_ID";
                break;
            case STATE_MEASURE_BLT_CORRECTED_ID:
                stateName = "STATE_MEASURE_BLT_CORRECTED_ID";
                break;
            case STATE_CORRECTION_ID:
                stateName = "STATE_CORRECTION_ID";
                break;
            case STATE_ALIGN_AXIS_A:
                stateName = "STATE_ALIGN_AXIS_A";
                break;
            case STATE_ALIGN_AXIS_B:
                stateName = "STATE_ALIGN_AXIS_B";
                break;
            case STATE_VERTICAL_1_CORRECTED_ID:
                stateName = "STATE_VERTICAL_1_CORRECTED_ID";
                break;
            case STATE_VERTICAL_2_CORRECTED_ID:
                stateName = "STATE_VERTICAL_2_CORRECTED_ID";
                break;
            case STATE_VERTICAL_3_CORRECTED_ID:
                stateName = "STATE_VERTICAL_3_CORRECTED_ID";
                break;
            case STATE_ALIGN_SHIM_VERTICAL:
                stateName = "STATE_ALIGN_SHIM_VERTICAL";
                break;
            case STATE_MEASURE_4_FOUND_ID:
                stateName = "STATE_MEASURE_4_FOUND_ID";
                break;
            case STATE_VALUES_MEASUREMENT_ID:
                stateName = "STATE_VALUES_MEASUREMENT_ID";
                break;
            case STATE_FULL_RESULT_FOUND_ID:
                stateName = "STATE_FULL_RESULT_FOUND_ID";
                break;
            case STATE_FULL_RESULT_CORRECTED_ID:
                stateName = "STATE_FULL_RESULT_CORRECTED_ID";
                break;
            case STATE_PRE_ALIGN_ID:
                stateName = "STATE_PRE_ALIGN_ID";
                break;
            // Any id without a case, such as 18 or 36, falls through to this default.
            default:
                stateName = "undefined state name";
                break;
        }
        return stateName;
    }

}
