/*
 * Shows a soft foot check row with a checkbox that records whether the check was performed. A tap
 * on the text flips the state through setSoftFootCheckPerformed and then reports the card to the
 * listener. The listener can read the new state with isChecked. The flag starts false, and both
 * the checkbox and the text colour follow it.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class SoftFootCheckCard extends FontHandlingFragment {

    public static final String TAG = "SoftFootCheckCard";

    private OnSoftFootCardCardChangedListener mOnSoftFootCardCardChangedListener;
    private boolean mIsPerformed;
    private CheckBox mCheck;
    private TextView mText;

    public interface OnSoftFootCardCardChangedListener {
        void onCardClicked(SoftFootCheckCard card);
    }

    public void setListener(OnSoftFootCardCardChangedListener listener) {
        mOnSoftFootCardCardChangedListener = listener;
    }

    public static SoftFootCheckCard newInstance() {
        Bundle args = new Bundle();
        SoftFootCheckCard fragment = new SoftFootCheckCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.soft_foot_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mText = (TextView) view.findViewById(R.id.softfoot_text);
        mText = (TextView) setFont(mText, FontHelper.FontStyle.BOLD);
        mCheck = (CheckBox) view.findViewById(R.id.softfoot_check);


        if (mText != null) {
            // The checkbox gets no handler here; taps on the text drive the state. The listener
            // hears of a change only as onCardClicked, after the state has already changed.
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSoftFootCheckPerformed(!mIsPerformed);
                    if (mOnSoftFootCardCardChangedListener != null) {
                        mOnSoftFootCardCardChangedListener.onCardClicked(SoftFootCheckCard.this);
                    }
                }
            });
        }
    }

    /**
     * Get if this soft foot check been performed.
     */
    public boolean isChecked() {
        return mIsPerformed;
    }

    /**
     * Acts only on a real change: it sets the checkbox, colours the text blue when performed and
     * black when not, then stores the value. Calling it again with the current value does nothing.
     * It needs the views from onViewCreated.
     */
    public void setSoftFootCheckPerformed(boolean mIsPerformed) {
        if (mIsPerformed != this.mIsPerformed) {
            mCheck.setChecked(mIsPerformed);
            if (mIsPerformed) {
                mText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else {
                mText.setTextColor(getResources().getColor(R.color.black));
            }
            this.mIsPerformed = mIsPerformed;
        }
    }
}
