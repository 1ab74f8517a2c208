/*
 * Shows whether the user's target values are on or off, and stores that choice in the app's
 * default shared preferences. The host sets the state through setUsersTargetValues, which writes
 * the preferences and updates the selector's text, colour and tag. usesTargetValues reads the
 * state back from that tag. A tap on the card is forwarded to the listener for the host to act on.
 */
package com.soltador.common.view.cards;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;

public class TargetValuesCard extends FontHandlingFragment {
    public static final String TAG = "TargetValuesCard";
    /**
     * Preference key for the boolean form of the on or off choice. It is public, so other code can
     * read it.
     */
    public static final String TARGET_VALUES_IS_ON = "is_target_values_ON";

    private OnTargetValuesCardChangedListener mOnTargetValuesCardChangedListener;

    private static final String ARG_COUPLINGS = "ARG_COUPLINGS";

    private AppCompatTextView mSelector;

    public interface OnTargetValuesCardChangedListener {
        void onCardClicked(TargetValuesCard card);
    }

    public void setListener(OnTargetValuesCardChangedListener listener) {
        mOnTargetValuesCardChangedListener = listener;
    }

    /**
     * The number of couplings is put into the arguments under ARG_COUPLINGS.
     */
    public static TargetValuesCard newInstance(int couplings) {
        Bundle args = new Bundle();
        args.putInt(ARG_COUPLINGS, couplings);
        TargetValuesCard fragment = new TargetValuesCard();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.target_values_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTargetValuesCardChangedListener != null) {
                    mOnTargetValuesCardChangedListener.onCardClicked(TargetValuesCard.this);
                }
            }

        });
        setFont(view.findViewById(R.id.target_values_title), FontHelper.FontStyle.BOLD);
        mSelector = (AppCompatTextView) setFont(view.findViewById(R.id.target_values_select), FontHelper.FontStyle.BOLD);
        // A chevron is drawn at the end of the selector text.
        Drawable img = AppCompatResources.getDrawable(getContext(),R.drawable.ic_chevron_right_lightgrey_24px);
        mSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,img,null);
    }

    /**
     * Each call first stores "target_value_updted" as "YES". It then writes the choice twice: as a
     * boolean under TARGET_VALUES_IS_ON, and as "YES" or "NO" under "is_target_value_on". Each
     * edit is applied on its own with apply, which saves in the background. The selector shows On
     * in blue or Off in black, and its tag holds the Boolean that usesTargetValues returns.
     */
    public void setUsersTargetValues(boolean isON) {
        Log.d("MachineCoupling","@setUsersTargetValues "+isON);
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.edit().putString("target_value_updted", "YES").apply();
        if (isON) {
            pref.edit().putBoolean(TARGET_VALUES_IS_ON, true).apply();
            pref.edit().putString("is_target_value_on", "YES").apply();
            mSelector.setText(getResources().getText(R.string.OnKey));
            mSelector.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            mSelector.setTag(isON);
        } else {
            pref.edit().putBoolean(TARGET_VALUES_IS_ON, false).apply();
            pref.edit().putString("is_target_value_on", "NO").apply();
            mSelector.setText(getResources().getText(R.string.OffKey));
            mSelector.setTextColor(getResources().getColor(R.color.black));
            mSelector.setTag(isON);
        }
    }

    /**
     * The tag is set only by setUsersTargetValues, so that method must have run first.
     */
    public boolean usesTargetValues() {
        return (Boolean) mSelector.getTag();

    }
}
