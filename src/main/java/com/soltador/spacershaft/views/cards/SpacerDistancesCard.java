/*
 * Extends the shared distances card with one extra coupling-length field, typed through the
 * in-card MyKeyboard instead of the system keyboard. Each value the field reports is saved to the
 * default SharedPreferences and sent to the listener only when it differs from the last known
 * coupling distance, while setLengthCoupling pushes a value into the field from outside. This
 * field's focus is combined with the base card's four length fields into one flag for the
 * listener.
 */
package com.soltador.spacershaft.views.cards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;

import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.SKFEditText;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.MyKeyboard;
import com.soltador.spacershaft.R;
import com.soltador.utilities.Log;

public class SpacerDistancesCard extends DistancesCard {

    public interface OnDistancesCardChangedListener extends DistancesCard.OnDistancesCardChangedListener {
        void onNewDistanceCoupling(double distanceCoupling);
    }

    public final static String TAG = SpacerDistancesCard.class.getSimpleName();
    private static final String ARG_REVERSE_SIDE = "ARG_REVERSE_SIDE";

    /**
     * The reverse-side flag travels in the fragment arguments so it survives the system recreating
     * the fragment.
     */
    public static SpacerDistancesCard newInstance(boolean reverseSide) {
        Log.v(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putBoolean(ARG_REVERSE_SIDE, reverseSide);

        SpacerDistancesCard fragment = new SpacerDistancesCard();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Last known coupling distance; starts at 0.0 and is compared by exact double equality, so a
     * first entry of 0 triggers no callback.
     */
    private double mDistanceCoupling;
    private boolean mDistanceCouplingHasFocus;

    // Widgets
    private SKFEditText mLengthCoupling;

    private OnDistancesCardChangedListener mListener;

    /**
     * Keeps a typed reference for onNewDistanceCoupling and hands the same object to the base card
     * for its own callbacks.
     */
    public void setListener(OnDistancesCardChangedListener listener) {
        mListener = listener;
        super.setListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.spacer_distances_card, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated()");

        // Fonts
        TextView title = view.findViewById(R.id.distances_title);
        setFont(title, FontHelper.FontStyle.MEDIUM);

        final MyKeyboard keyboard = (MyKeyboard) view.findViewById(com.soltador.common.R.id.keyboard);

        mLengthCoupling = (SKFEditText) view.findViewById(R.id.length_coupling);
        // Registering this card routes the field's value and focus events to onValueChanged and
        // onFocusChanged below.
        mLengthCoupling.registerListener(this);
        mLengthCoupling.setTextIsSelectable(true);
        mLengthCoupling.setShowSoftInputOnFocus(false); // To disable open keyboard on EditText focus.
        mLengthCoupling.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch points the keyboard at a fresh input connection of this field, so key
                // presses land here, and shows the keyboard with its minus and plus buttons.
                InputConnection ic = mLengthCoupling.onCreateInputConnection(new EditorInfo());
                keyboard.setInputConnection(ic);
                keyboard.setVisibility(View.VISIBLE);

                Button button = (Button) view.findViewById(com.soltador.common.R.id.button_minus);
                button.setVisibility(View.VISIBLE);
                button = (Button) view.findViewById(com.soltador.common.R.id.button_plus);
                button.setVisibility(View.VISIBLE);

                // Returning false leaves the event unconsumed, so the field still handles the
                // touch itself, such as placing the cursor.
                return false;
            }
        });
    }

    @Override
    public void onValueChanged(SKFEditText widget, String newValue, double value) {
        super.onValueChanged(widget, newValue, value);
        Log.v(TAG, "onValueChanged() " + newValue + " " + value);

        // The base call handles the four length fields; only the coupling field gets the extra
        // steps here.
        if (mLengthCoupling.equals(widget)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously; the value is stored as its String.valueOf text, so 12.5
            // is saved as "12.5".
            editor.putString("spacer_coupling_distance", String.valueOf(value)).commit();

            handleDistanceCouplingChanged(value);
        }
    }

    @Override
    public void onFocusChanged(SKFEditText widget, boolean focused) {
        Log.v(TAG, "onFocusChanged() " + focused);

        if (widget.getId() == R.id.length_one) {
            mStoChasFocus = focused;
        } else if (widget.getId() == R.id.length_two) {
            mCtoMhasFocus = focused;
        } else if (widget.getId() == R.id.length_three) {
            mMtoF1hasFocus = focused;
        } else if (widget.getId() == R.id.length_four) {
            mF1toF2hasFocus = focused;
        } else if (widget.getId() == R.id.length_coupling) {
            mDistanceCouplingHasFocus = focused;
        }

        // The listener hears only when this combined flag flips, not on every move between fields.
        boolean hasFocus = mStoChasFocus || mCtoMhasFocus || mMtoF1hasFocus || mF1toF2hasFocus || mDistanceCouplingHasFocus;
        // Notify only on change
        if (hasFocus != mHasFocus) {
            mHasFocus = hasFocus;
            if (mListener != null) {
                mListener.focusChanged(mHasFocus);
            }
        }
    }

    private void handleDistanceCouplingChanged(double distanceCoupling) {
        Log.v(TAG, "handleDistanceCouplingChanged() " + distanceCoupling);

        // Filters out repeats, so entering the same number twice notifies only once.
        if (distanceCoupling != mDistanceCoupling) {
            mDistanceCoupling = distanceCoupling;
            if (mListener != null) {
                mListener.onNewDistanceCoupling(mDistanceCoupling);
            }
        }
    }

    /**
     * Needs onViewCreated to have run, since mLengthCoupling is set there; storing the value first
     * means a later handleDistanceCouplingChanged with the same value sends no callback.
     */
    public void setLengthCoupling(double distanceCoupling) {
        Log.v(TAG, "setDistanceCoupling() " + distanceCoupling);

        if (mDistanceCoupling != distanceCoupling) {
            mDistanceCoupling = distanceCoupling;
            mLengthCoupling.setValue(distanceCoupling);
        }
    }

    public double getDistanceCoupling() {
        Log.v(TAG, "getDistanceCoupling()");

        return mDistanceCoupling;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the system soft keyboard hidden when the screen resumes, leaving input to the
        // in-card keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
