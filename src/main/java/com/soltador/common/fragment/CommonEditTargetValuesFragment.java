/*
 * Lets the user edit a machine's four thermal-growth target values (vertical and horizontal offset
 * and angle) and hands the result back to the hosting activity. onCreate reads the machine from
 * the arguments and keeps two clones: a fixed baseline and a working copy. onStart connects the
 * card listeners so each edit writes into the working copy, and sets up the up, title and reset
 * controls. When the user goes up, the copy is compared with the baseline, and the activity
 * finishes with RESULT_OK and the copy if anything differs, or with RESULT_CANCELED if nothing
 * does. Which card instance gets fed depends on whether the package name contains
 * "com.soltador.train".
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.helper.StringHelper;
import com.soltador.common.view.cards.OffLineTargetValuesCard;
import com.soltador.common.view.cards.SelectTargetValuesCalculationCard;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

/**
 * Fragment to edit target values
 */
public abstract class CommonEditTargetValuesFragment<T extends Machine> extends CardFragment<T> {

    public final static String TAG = "CommonEditTargetValuesFragment";

    /**
     * Argument key. onCreate reads its value as a Parcelable of type T.
     */
    public static final String ARG_MACHINE = "ARG_MACHINE";

    /**
     * The hosting activity must implement this, which onAttach enforces. Each method is called
     * when the matching option is picked on the calculation card.
     */
    public interface CommonEditTargetValuesFragmentListener {

        void onOpenThermalGrowthCalculation();

        void onOpenHotToColdCalculation();

        void onOpenFeetCalculation();
    }

    /**
     * Set in onAttach. The card callbacks check it for null before calling it.
     */
    private CommonEditTargetValuesFragmentListener mFragmentListener;
    private Button mDone;

    /**
     * Baseline cloned from the argument machine. hasValuesChanged compares against it, and no
     * method here writes to it.
     */
    protected T mOriginalValues;
    /**
     * Working copy that card edits, reset and setTemporaryValues change. It is what gets returned
     * as the result. onStart reads it through updateCards, so the arguments must carry ARG_MACHINE
     * before the fragment starts.
     */
    protected T mTemporaryValues;
    /**
     * Protected card reference used only on the "com.soltador.train" path. Every use except
     * addCards checks it for null.
     */
    protected OffLineTargetValuesCard mOffLineTargetValuesCard;

    private boolean mFullScreen;

    @Override
    public void scrollToTop() {
        super.scrollToTop();
    }

    @Override
    protected void addCards() {

        Log.d(TAG, "addCards()");

        // Only package names containing "com.soltador.train" add the mOffLineTargetValuesCard field as
        // the card. Every other package adds a fresh instance and reaches it later through
        // getCard, so that field stays untouched there.
        if(getActivity().getApplicationContext().getPackageName().contains("com.soltador.train")) {
            addCardFragments(mOffLineTargetValuesCard, SelectTargetValuesCalculationCard.newInstance());
        } else {
            addCardFragments(OffLineTargetValuesCard.newInstance(), SelectTargetValuesCalculationCard.newInstance());
        }
    }

    @Override
    protected void updateCards(T machine) {
        Log.d(TAG, "updateCards()"+machine.getThermalGrowthVerticalOffset());
        updateSelectTargetValuesCalculationCard(machine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_MACHINE)) {

                T ptMachine = getArguments().getParcelable(ARG_MACHINE);

                Log.v("Alex1",ptMachine.getTargetVerticalOffset()+".."+ptMachine.getThermalGrowthVerticalOffset());
                // The baseline is cloned from the parcel, and the working copy is cloned from the
                // baseline. If getMachineClone returns a new object, edits to the copy leave the
                // baseline unchanged for the comparison later.
                mOriginalValues = getMachineClone(ptMachine);
                mTemporaryValues = getMachineClone(mOriginalValues);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {

        Log.d(TAG, "onAttach()");
        super.onAttach(activity);

        // A host that does not implement the listener makes attaching fail, with a message naming
        // the activity.
        try {

            mFragmentListener = (CommonEditTargetValuesFragmentListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CommonEditTargetValuesFragmentListener");
        }
    }

    @Override
    protected int getLayout() {
        Log.d(TAG, "getLayout()");
        return R.layout.fragment_edit_target_values;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        mDone = (Button) view.findViewById(R.id.done_button);
        // The done button is hidden, so the up control is the way to commit or cancel.
        mDone.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {

        Log.d(TAG, "onStart()");
        super.onStart();

        // Both branches install the same listener logic. They differ only in which card reference
        // gets it: the protected field, or the instance looked up with getCard.
        if (getActivity().getApplicationContext().getPackageName().contains("com.soltador.train")) {
            if(mOffLineTargetValuesCard != null) {
                Log.d(TAG, "101010 ");
                // Each value callback writes straight into mTemporaryValues, so the copy tracks
                // the card as the user types. Focus and click events are ignored.
                mOffLineTargetValuesCard.setListener(new OffLineTargetValuesCard.OnOffLineTargetValuesCardChangedListener() {

                    @Override
                    public void onVerticalOffsetChanged(double offset) {

                        Log.d(TAG, "onVerticalOffsetChanged " + offset);
                        Log.d(TAG, "111 " + offset);
                        mTemporaryValues.setThermalGrowthVerticalOffset(offset);
                    }

                    @Override
                    public void onVerticalAngleChanged(double angle) {
                        Log.d(TAG, "222 " + angle);
                        mTemporaryValues.setThermalGrowthVerticalAngle(angle);
                    }

                    @Override
                    public void onHorizontalOffsetChanged(double offset) {
                        Log.d(TAG, "333 " + offset);
                        mTemporaryValues.setThermalGrowthHorizontalOffset(offset);
                    }

                    @Override
                    public void onHorizontalAngleChanged(double angle) {
                        Log.d(TAG, "444 " + angle);
                        mTemporaryValues.setThermalGrowthHorizontalAngle(angle);
                    }

                    @Override
                    public void onFocusChanged(boolean hasFocus) {

                    }

                    @Override
                    public void onCardClicked(OffLineTargetValuesCard card) {

                    }
                });
            }
        } else {
            Log.d(TAG, "999 " );
            OffLineTargetValuesCard offlineTargetValuesCard = (OffLineTargetValuesCard) getCard(OffLineTargetValuesCard.class);
            if (offlineTargetValuesCard != null) {
                offlineTargetValuesCard.setListener(new OffLineTargetValuesCard.OnOffLineTargetValuesCardChangedListener() {

                    @Override
                    public void onVerticalOffsetChanged(double offset) {

                        Log.d(TAG, "onVerticalOffsetChanged " + offset);
                        Log.d(TAG, "555 " + offset);
                        mTemporaryValues.setThermalGrowthVerticalOffset(offset);
                    }

                    @Override
                    public void onVerticalAngleChanged(double angle) {
                        Log.d(TAG, "666 " + angle);
                        mTemporaryValues.setThermalGrowthVerticalAngle(angle);
                    }

                    @Override
                    public void onHorizontalOffsetChanged(double offset) {
                        Log.d(TAG, "777 " + offset);
                        mTemporaryValues.setThermalGrowthHorizontalOffset(offset);
                    }

                    @Override
                    public void onHorizontalAngleChanged(double angle) {
                        Log.d(TAG, "888 " + angle);
                        mTemporaryValues.setThermalGrowthHorizontalAngle(angle);
                    }

                    @Override
                    public void onFocusChanged(boolean hasFocus) {

                    }

                    @Override
                    public void onCardClicked(OffLineTargetValuesCard card) {

                    }
                });
            }
        }
        // The three calculation choices are forwarded to the host activity. The null check on the
        // listener keeps a tap from failing if no listener is set.
        SelectTargetValuesCalculationCard selectTargetValuesCalculationCard = (SelectTargetValuesCalculationCard) getCard(SelectTargetValuesCalculationCard.class);

        if (selectTargetValuesCalculationCard != null) {
            selectTargetValuesCalculationCard.setListener(new SelectTargetValuesCalculationCard.OnSelectTargetValuesCalculationCardChangedListener() {

                @Override
                public void onThermalGrowthSelected() {

                    if (mFragmentListener != null) {
                        mFragmentListener.onOpenThermalGrowthCalculation();
                    }
                }

                @Override
                public void onFootValuesSelected() {

                    if (mFragmentListener != null) {
                        mFragmentListener.onOpenFeetCalculation();
                    }
                }

                @Override
                public void onHotAndColdSelected() {

                    if (mFragmentListener != null) {
                        mFragmentListener.onOpenHotToColdCalculation();
                    }
                }

                @Override
                public void onCardClicked(SelectTargetValuesCalculationCard card) {

                }
            });
        }

        // The label's words are split on spaces and rejoined with newlines, so a two-word label
        // shows as two lines.
        setUp(StringHelper.join(getString(R.string.MachineInformationKey).split(" "), "\n"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "up()");


                // The stored "default_target_values_calculation" preference is removed on every up
                // press. commit writes it synchronously, so the removal is done before the
                // activity finishes.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                preferences.edit().remove("default_target_values_calculation").commit();

                sendTargetValuesConditionally();
            }
        });

        setTitle(R.string.MachineInfoTargetValuesKey);
        setSubTitle(null);

        // The next button is reused as the reset control.
        setNext(R.string.TargetValuesResetKey, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "reset()");
                resetTargetValues();
            }
        });


        // Fills the cards from the working copy once the listeners and controls are in place.
        updateCards(mTemporaryValues);
        Log.d("MMMMM",mTemporaryValues.getThermalGrowthVerticalOffset()+".."+mTemporaryValues.getThermalGrowthVerticalAngle()+".."+mTemporaryValues.getThermalGrowthHorizontalOffset()+".."+mTemporaryValues.getThermalGrowthHorizontalAngle());
    }

    /**
     * Zeroes all four values in the working copy only and refreshes the cards. If the baseline had
     * a vertical offset of 0.5, going up after a reset counts as a change and returns RESULT_OK.
     * If the baseline was already all zeros, it returns RESULT_CANCELED.
     */
    protected void resetTargetValues() {

        Log.d(TAG, "reset()");
        mTemporaryValues.setThermalGrowthHorizontalOffset(0);
        mTemporaryValues.setThermalGrowthHorizontalAngle(0);
        mTemporaryValues.setThermalGrowthVerticalOffset(0);
        mTemporaryValues.setThermalGrowthVerticalAngle(0);

        updateCards(mTemporaryValues);
    }
    /**
     * This method only updates the field-held card, which is set only on the "com.soltador.train" path.
     * On other packages it does nothing.
     */
    protected void updateOffLineTargetValuesCard(T machine) {

        if(mOffLineTargetValuesCard != null) {
            mOffLineTargetValuesCard.setVerticalOffsetValue(machine.getThermalGrowthVerticalOffset());
            mOffLineTargetValuesCard.setVerticalAngleValue(machine.getThermalGrowthVerticalAngle());
            mOffLineTargetValuesCard.setHorizontalOffsetValue(machine.getThermalGrowthHorizontalOffset());
            mOffLineTargetValuesCard.setHorizontalAngleValue(machine.getThermalGrowthHorizontalAngle());

        }
    }

    /**
     * Subclasses supply the copy. onCreate calls it twice, first on the parcelled machine and then
     * on the baseline.
     */
    protected abstract T getMachineClone(T source);

    protected void updateSelectTargetValuesCalculationCard(T machine) {
        Log.d(TAG, "updateSelectTargetValuesCalculationCard()");

        // Any exception is printed instead of rethrown. That includes getActivity() returning null
        // while the fragment is detached, so a refresh at that point is skipped rather than
        // crashing.
        try {
            if (getActivity().getApplicationContext().getPackageName().contains("com.soltador.train")) {
                if(mOffLineTargetValuesCard != null) {
                    mOffLineTargetValuesCard.setVerticalOffsetValue(machine.getThermalGrowthVerticalOffset());
                    mOffLineTargetValuesCard.setVerticalAngleValue(machine.getThermalGrowthVerticalAngle());
                    mOffLineTargetValuesCard.setHorizontalOffsetValue(machine.getThermalGrowthHorizontalOffset());
                    mOffLineTargetValuesCard.setHorizontalAngleValue(machine.getThermalGrowthHorizontalAngle());
                }
            } else {
                OffLineTargetValuesCard offLineTargetValuesCard = (OffLineTargetValuesCard) getCard(OffLineTargetValuesCard.class);

                if (offLineTargetValuesCard != null) {
                    offLineTargetValuesCard.setVerticalOffsetValue(machine.getThermalGrowthVerticalOffset());
                    offLineTargetValuesCard.setVerticalAngleValue(machine.getThermalGrowthVerticalAngle());
                    offLineTargetValuesCard.setHorizontalOffsetValue(machine.getThermalGrowthHorizontalOffset());
                    offLineTargetValuesCard.setHorizontalAngleValue(machine.getThermalGrowthHorizontalAngle());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    protected boolean hasValuesChanged() {
        Log.d(TAG, "hasValuesChanged()");
        Log.d("Jordan",mOriginalValues.getThermalGrowthVerticalOffset()+".."+mTemporaryValues.getThermalGrowthVerticalOffset());
        // Doubles are compared exactly with !=, so 1.0 against 1.0000001 counts as changed. A
        // difference in any one of the four fields makes the result true. Both machines must be
        // non-null.
        boolean verticalOffsetChanged = mOriginalValues.getThermalGrowthVerticalOffset() != mTemporaryValues.getThermalGrowthVerticalOffset();
        boolean verticalAngleChanged = mOriginalValues.getThermalGrowthVerticalAngle() != mTemporaryValues.getThermalGrowthVerticalAngle();
        boolean horizontalOffsetChanged = mOriginalValues.getThermalGrowthHorizontalOffset() != mTemporaryValues.getThermalGrowthHorizontalOffset();
        boolean horizontalAngleChanged = mOriginalValues.getThermalGrowthHorizontalAngle() != mTemporaryValues.getThermalGrowthHorizontalAngle();

        Log.d(TAG, "hasValuesChanged() " + (verticalOffsetChanged || verticalAngleChanged || horizontalOffsetChanged || horizontalAngleChanged));

        return verticalOffsetChanged || verticalAngleChanged || horizontalOffsetChanged || horizontalAngleChanged;
    }

    /**
     * Finishes with RESULT_CANCELED and no result data, so the caller gets no machine back.
     */
    protected void sendCancelled() {
        Log.d(TAG, "sendCancelled()");
        getActivity().setResult(Activity.RESULT_CANCELED);

        getActivity().finish();
    }

    protected void sendTargetValues() {
        Log.d(TAG, "sendTargetValues()");
        Intent resultData = new Intent();
        // The whole working copy is attached, not just the four edited values. The caller reads it
        // back under this key.
        resultData.putExtra("EXTRA_UPDATED_MACHINE", mTemporaryValues);

        getActivity().setResult(Activity.RESULT_OK, resultData);

        getActivity().finish();
    }

    private void sendTargetValuesConditionally() {
        Log.d(TAG, "sendTargetValuesConditionally()");
        // hasValuesChanged is called twice, once for the log and once for the decision. Apart from
        // logging it has no side effects, so both calls agree.
        Log.d(TAG, "hasValueChanged " + hasValuesChanged());

        if (hasValuesChanged()) {
            // The global flag records whether this edit changed anything. It is set before
            // finishing, so code that runs after the activity closes sees the current value.
            GlobalValues.isTargetValuesUpdated = true;
            sendTargetValues();
        } else {
            GlobalValues.isTargetValuesUpdated = false;
            sendCancelled();
        }
    }

    /**
     * Replaces the working copy with the given object itself, without cloning. Later edits change
     * the caller's object, and that object is what gets sent back.
     */
    public void setTemporaryValues(T temporaryValues) {
        Log.d(TAG, "setTemporaryValues()");
        mTemporaryValues = temporaryValues;
        updateCards(mTemporaryValues);
    }

    /**
     * Returns the live working copy. Changes made through it affect what is compared and sent on
     * exit.
     */
    protected T getTemporaryValues() {

        Log.d(TAG, "getTemporaryValues()");
        return mTemporaryValues;
    }


}
