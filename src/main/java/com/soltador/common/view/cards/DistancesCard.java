package com.soltador.common.view.cards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.SKFEditText;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;

/**
 * Used to show the setup cards where the user can enter the placement of sensors and flex sensors.
 *
 */
public class DistancesCard extends FontHandlingFragment implements SKFEditText.ISKFEditText {

    /**
     * Log tag, the simple class name "DistancesCard".
     */
    public static final String TAG = DistancesCard.class.getSimpleName();

    /**
     * Bundle key for the boolean that mirrors the card; newInstance writes it and onCreate reads
     * it.
     */
    protected static final String ARG_REVERSE_SIDE = "ARG_REVERSE_SIDE";

    private OnDistancesCardChangedListener mListener;

    private ImageView mImageView;
    private SKFEditText mLengthStoC, mLengthCtoM, mLengthMtoF1, mLengthF1toF2;

    private boolean mReversed;

    /**
     * Last known distance for each field. Both the user edit path and the setLength setters
     * compare against these before acting, so they must stay in step with the fields.
     */
    private double mDistanceStoC, mDistanceCtoM, mDistanceMtoF1, mDistanceF1toF2;

    /**
     * Per-field focus flags plus the combined card focus; mHasFocus changes only when the OR of
     * the four flags changes.
     */
    protected boolean mStoChasFocus, mCtoMhasFocus, mMtoF1hasFocus, mF1toF2hasFocus, mHasFocus;

    /**
     * Builds the card with the reversed flag in its arguments, so the flag survives fragment
     * recreation.
     */
    public static DistancesCard newInstance(boolean reversed) {
        Log.v(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putBoolean(ARG_REVERSE_SIDE, reversed);
        DistancesCard f = new DistancesCard();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        // Without arguments or the key, mReversed stays false and the card is shown in its normal
        // orientation.
        if (getArguments() != null && getArguments().containsKey(ARG_REVERSE_SIDE)) {
            mReversed = getArguments().getBoolean(ARG_REVERSE_SIDE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.distances_card, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated()");

        // A tap on the card background is reported to the listener, which receives this fragment
        // instance.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCardClicked(DistancesCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.distances_title), FontHelper.FontStyle.MEDIUM);

        // Necessary to get a handle on our special keyboard
        final MyKeyboard keyboard = (MyKeyboard) view.findViewById(R.id.keyboard);

        mImageView = (ImageView) view.findViewById(R.id.distances_image);

        // The decimal point button is hidden for metric units and shown otherwise, so metric
        // values are entered as whole numbers.
        if (ValueFormatter.isMetricUnit(getActivity())) {
            ((Button) view.findViewById(R.id.button_decimal_point)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) view.findViewById(R.id.button_decimal_point)).setVisibility(View.VISIBLE);
        }

        // We disable the "soft keyboard" for when the users tap the EditText here.
        // We instead listen for when the users press the EditText, and then we
        // show OUR keyboard
        mLengthStoC = (SKFEditText) view.findViewById(R.id.length_one);
        // Each field reports value and focus changes back through onValueChanged and
        // onFocusChanged.
        mLengthStoC.registerListener(this);
        mLengthStoC.setTextIsSelectable(true);
        // The system soft keyboard stays hidden on focus; the custom keyboard is shown from the
        // touch listener instead.
        mLengthStoC.setShowSoftInputOnFocus(false);
        mLengthStoC.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Each touch points the custom keyboard at this field's input connection, so keys
                // go to the field that was last touched.
                InputConnection ic = mLengthStoC.onCreateInputConnection(new EditorInfo());
                keyboard.setInputConnection(ic);
                keyboard.setVisibility(View.VISIBLE);

                //TODO: find a way to move this to the keyboard view
                ((Button) view.findViewById(R.id.button_minus)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.button_plus)).setVisibility(View.INVISIBLE);
                // Returning false leaves the touch to the EditText as well, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        mLengthCtoM = (SKFEditText) view.findViewById(R.id.length_two);
        mLengthCtoM.registerListener(this);
        mLengthCtoM.setTextIsSelectable(true);
        mLengthCtoM.setShowSoftInputOnFocus(false);
        // The middle two fields show the minus and plus buttons, while the first and last fields
        // hide them. The visibility is reset on every touch, so it always matches the field last
        // touched.
        mLengthCtoM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                InputConnection ic = mLengthCtoM.onCreateInputConnection(new EditorInfo());
                keyboard.setInputConnection(ic);
                keyboard.setVisibility(View.VISIBLE);

                //TODO: find a way to move this to the keyboard view
                ((Button) view.findViewById(R.id.button_minus)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.button_plus)).setVisibility(View.VISIBLE);
                return false;
            }
        });

        mLengthMtoF1 = (SKFEditText) view.findViewById(R.id.length_three);
        mLengthMtoF1.registerListener(this);
        mLengthMtoF1.setTextIsSelectable(true);
        mLengthMtoF1.setShowSoftInputOnFocus(false);
        mLengthMtoF1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                InputConnection ic = mLengthMtoF1.onCreateInputConnection(new EditorInfo());
                keyboard.setInputConnection(ic);
                keyboard.setVisibility(View.VISIBLE);

                //TODO: find a way to move this to the keyboard view
                ((Button) view.findViewById(R.id.button_minus)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.button_plus)).setVisibility(View.VISIBLE);
                return false;
            }
        });

        mLengthF1toF2 = (SKFEditText) view.findViewById(R.id.length_four);
        mLengthF1toF2.registerListener(this);
        mLengthF1toF2.setTextIsSelectable(true);
        mLengthF1toF2.setShowSoftInputOnFocus(false);
        mLengthF1toF2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                InputConnection ic = mLengthF1toF2.onCreateInputConnection(new EditorInfo());
                keyboard.setInputConnection(ic);
                keyboard.setVisibility(View.VISIBLE);

                //TODO: find a way to move this to the keyboard view
                ((Button) view.findViewById(R.id.button_minus)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.button_plus)).setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // When reversed, the picture is mirrored horizontally and the field order is flipped, so
        // the fields stay lined up with the picture.
        if (mReversed) {
            mImageView.setScaleX(-1);
            reverseLengthSetters((LinearLayout) view.findViewById(R.id.length_setters));
        }

        TextView unitLbl = (TextView) setFont(view.findViewById(R.id.length_unit), FontHelper.FontStyle.LIGHT);
        // If the app uses the system default unit, the label follows the locale's default.
        // Otherwise it follows the unit the user chose.
        if (ValueFormatter.isSystemDefaultUnit(getActivity())) {
            if (ValueFormatter.isMetricDefaultForThisLocale()) {
                unitLbl.setText(getString(R.string.MmKey));
            } else {
                unitLbl.setText(getString(R.string.InchKey));
            }
        } else if (ValueFormatter.isMetricUnit(getActivity())) {
            unitLbl.setText(getString(R.string.MmKey));
        } else {
            unitLbl.setText(getString(R.string.InchKey));
        }
    }

    /**
     * Handles setting the correct Distance values when a user changes any of one of the
     * SKFEditText fields.
     *
     */
    @Override
    public void onValueChanged(SKFEditText editText, String value, double realValue) {
        Log.v(TAG, "onValueChanged() " + value + " " + realValue);
        // The field is found by identity against the four stored fields. A field not among them is
        // ignored.
        if (mLengthStoC.equals(editText)) {
            updateLengthStoCValue(realValue);
        } else if (mLengthCtoM.equals(editText)) {
            updateLengthCtoMValue(realValue);
        } else if (mLengthMtoF1.equals(editText)) {
            updateLengthMtoF1Value(realValue);
        } else if (mLengthF1toF2.equals(editText)) {
            updateLengthF1toF2Value(realValue);
        }
    }

    /**
     * Sets the hasFocus boolean of the changed field and informs the listener through focusChanged
     * when the focus state of the card as a whole changes.
     *
     */
    @Override
    public void onFocusChanged(SKFEditText skfEditText, boolean hasFocus) {
        Log.v(TAG, "onFocusChanged() " + hasFocus);

        // The field is matched by view id here, not by reference as in onValueChanged.
        if (skfEditText.getId() == R.id.length_one) {
            mStoChasFocus = hasFocus;
        } else if (skfEditText.getId() == R.id.length_two) {
            mCtoMhasFocus = hasFocus;
        } else if (skfEditText.getId() == R.id.length_three) {
            mMtoF1hasFocus = hasFocus;
        } else if (skfEditText.getId() == R.id.length_four) {
            mF1toF2hasFocus = hasFocus;
        }

        boolean currentFocus = mStoChasFocus || mCtoMhasFocus || mMtoF1hasFocus || mF1toF2hasFocus;

        // The listener hears only about transitions of the whole card, not about focus moving
        // between two of its fields. For example, moving focus from field one to field two fires
        // nothing.
        if (currentFocus != mHasFocus) {
            mHasFocus = currentFocus;
            if (mListener != null) {
                mListener.focusChanged(currentFocus);
            }
        }
    }

    /**
     * Stores the S to C distance and, if it differs from the old one, updates it and
     * informs the listener.
     *
     */
    private void updateLengthStoCValue(double stocValue) {
        Log.v(TAG, "updateLengthMtoF1Value() " + stocValue);
        // The value is written to preferences on every change, even when it equals the stored
        // distance. commit() writes synchronously on the calling thread.
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userPrefs.edit().putString("vertical_s_length_s_to_c", String.valueOf(stocValue)).commit();
        // The listener fires only when the value differs from mDistanceStoC. A value that
        // setLengthStoC already set therefore produces no callback.
        if (stocValue != mDistanceStoC) {
            mDistanceStoC = stocValue;
            if (mListener != null) {
                mListener.onNewDistanceStoC(stocValue);
            }
        }
    }

    /**
     * Stores the M to F1 distance and, if it differs from the old one, updates it and
     * informs the listener.
     *
     */
    private void updateLengthMtoF1Value(double mtof1Value) {
        Log.v(TAG, "updateLengthMtoF1Value() " + mtof1Value);
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The value is saved under its own key, as a string made with String.valueOf.
        userPrefs.edit().putString("m_length_m_to_f1", String.valueOf(mtof1Value)).commit();
        if (mtof1Value != mDistanceMtoF1) {
            mDistanceMtoF1 = mtof1Value;
            if (mListener != null) {
                mListener.onNewDistanceMtoF1(mtof1Value);
            }
        }
    }

    /**
     * Stores the C to M distance and, if it differs from the old one, updates it and
     * informs the listener.
     *
     */
    private void updateLengthCtoMValue(double ctomValue) {
        Log.v(TAG, "updateLengthCtoMValue() " + ctomValue);
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userPrefs.edit().putString("m_length_c_to_m", String.valueOf(ctomValue)).commit();

        if (ctomValue != mDistanceCtoM) {
            mDistanceCtoM = ctomValue;
            if (mListener != null) {
                mListener.onNewDistanceCtoM(ctomValue);
            }
        }
    }

    /**
     * Stores the F1 to F2 distance and, if it differs from the old one, updates it and
     * informs the listener.
     *
     */
    private void updateLengthF1toF2Value(double f1tof2Value) {
        Log.v(TAG, "updateLengthF1toF2Value() " + f1tof2Value);
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userPrefs.edit().putString("m_length_f1_to_f2", String.valueOf(f1tof2Value)).commit();
        if (f1tof2Value != mDistanceF1toF2) {
            mDistanceF1toF2 = f1tof2Value;
            if (mListener != null) {
                mListener.onNewDistanceF1toF2(f1tof2Value);
            }
        }
    }

    /**
     * Rearranges the length setters in reverse order and updates their focus order and IME actions.
     *
     * @param lengthSetters - The linear layout which holds all the length setters.
     */
    private void reverseLengthSetters(LinearLayout lengthSetters) {
        // The children are copied out first, because the indices of a ViewGroup shift while views
        // are removed and re-added.
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < lengthSetters.getChildCount(); i++) {
            views.add(lengthSetters.getChildAt(i));
        }

        lengthSetters.removeAllViews();

        // The children are re-added from last to first. Each EditText at an index above 1 hands
        // focus forward and down to the child just before it in the original order, which is the
        // next one in the new order.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof EditText && i > 1) {
                views.get(i).setNextFocusForwardId(views.get(i - 1).getId());
                views.get(i).setNextFocusDownId(views.get(i - 1).getId());
                ((EditText) views.get(i)).setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            } else if (views.get(i) instanceof EditText && i == 1) {
                views.get(i).setNextFocusForwardId(views.get(i).getId());
                views.get(i).setNextFocusDownId(views.get(i).getId());
                ((EditText) views.get(i)).setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            }

            lengthSetters.addView(views.get(i));
        }
    }

    /**
     * Set callback listener received from calling Activity.
     *
     */
    public void setListener(OnDistancesCardChangedListener listener) {
        Log.v(TAG, "setListener()");
        mListener = listener;
    }

    /**
     * Picks the illustration for the chosen variant. Must only be called after onViewCreated,
     * since mImageView is null before that.
     */
    public void setUsesTksa71(boolean isTksa71) {
        Log.v(TAG, "setUsesTksa71() " + isTksa71);
        if (isTksa71) {
            mImageView.setImageResource(R.drawable.lengthsettertksa71);
        } else {
            mImageView.setImageResource(R.drawable.lengthsettertksa51);
        }
    }

    /**
     * Sets the value from code. The stored distance is updated before setValue, so the
     * onValueChanged it may trigger finds an equal value and does not notify the listener again.
     */
    public void setLengthStoC(double distance) {
        Log.v(TAG, "setLengthStoC() " + distance);
        if (mDistanceStoC != distance) {
            mDistanceStoC = distance;
            mLengthStoC.setValue(distance);
        }
    }

    public void setLengthCtoM(double distance) {
        Log.v(TAG, "setLengthCtoM() " + distance);
        if (mDistanceCtoM != distance) {
            mDistanceCtoM = distance;
            mLengthCtoM.setValue(distance);
        }
    }

    public void setLengthMtoF1(double distance) {
        Log.v(TAG, "setLengthMtoF1() " + distance);
        if (mDistanceMtoF1 != distance) {
            mDistanceMtoF1 = distance;
            mLengthMtoF1.setValue(distance);
        }
    }

    public void setLengthF1toF2(double distance) {
        Log.v(TAG, "setLengthF1toF2() " + distance);
        if (mDistanceF1toF2 != distance) {
            mDistanceF1toF2 = distance;
            mLengthF1toF2.setValue(distance);
        }
    }

    public double getDistanceStoC() {
        return mDistanceStoC;
    }

    public double getDistanceCtoM() {
        return mDistanceCtoM;
    }

    public double getDistanceMtoF1() {
        return mDistanceMtoF1;
    }

    public double getDistanceF1toF2() {
        return mDistanceF1toF2;
    }

    public interface OnDistancesCardChangedListener {

        /**
         * Called when a new S to C distance is entered in the card.
         *
         * @param distance - The new distance.
         */
        void onNewDistanceStoC(double distance);

        /**
         * Called when a new C to M distance is entered in the card.
         *
         * @param distance - The new distance.
         */
        void onNewDistanceCtoM(double distance);

        /**
         * Called when a new M to F1 distance is entered in the card.
         *
         * @param distance - The new distance.
         */
        void onNewDistanceMtoF1(double distance);

        /**
         * Called when a new F1 to F2 distance is entered in the card.
         *
         * @param distance - The new distance.
         */
        void onNewDistanceF1toF2(double distance);

        /**
         * Called when the user clicks on the card itself
         */
        void onCardClicked(DistancesCard fragment);

        /**
         * Called when the {@link DistancesCard} changes focus inside
         *
         * @param hasFocus
         */
        void focusChanged(boolean hasFocus);
    }
}
