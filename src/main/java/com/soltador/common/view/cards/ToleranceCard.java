/*
 * Shows the tolerance limits for one speed: the rpm text, the acceptable angular error and the
 * acceptable offset. onViewCreated labels the angle and offset titles with units from
 * ValueFormatter and keeps the three value views. setTolerance later stores the values and writes
 * them out, formatting the two numbers through the same formatter. A tap on the card is forwarded
 * to the listener.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public class ToleranceCard extends FontHandlingFragment {
    private static final String TAG = ToleranceCard.class.getSimpleName();

    private OnToleranceCardChangedListener mListener;
    private TextView mToleranceRpm, mAngularError, mOffset;
    private String mRpm;
    private double mAcceptableAngleTolerance, mAcceptableOffsetTolerance;
    private CardView mCardView;

    public interface OnToleranceCardChangedListener {
        void onCardClicked(ToleranceCard card);
    }

    public static ToleranceCard newInstance() {
        Bundle args = new Bundle();
        ToleranceCard fragment = new ToleranceCard();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment.
     * newInstance wraps it with an empty arguments Bundle.
     */
    public ToleranceCard() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tolerances_card, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ValueFormatter formatter = ValueFormatter.getInstance(getActivity());

        // The root of tolerances_card is cast to CardView, so the layout's root must be one.
        // getCardView returns it and is null until this line runs.
        mCardView = (CardView) view;
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCardClicked(ToleranceCard.this);
                }
            }
        });

        // The angle and offset titles below take the unit text from the formatter as a format
        // argument, so they follow the formatter's units at the time the view is built.
        setFont(view.findViewById(R.id.tolerances_title), FontHelper.FontStyle.MEDIUM);
        setFont(view.findViewById(R.id.speed_title), FontHelper.FontStyle.BOLD);
        ((TextView) setFont(view.findViewById(R.id.angular_error_title), FontHelper.FontStyle.BOLD)).setText(getString(R.string.ToleranceAngularErrorKey, formatter.getAngleUnit()));
        ((TextView) setFont(view.findViewById(R.id.offset_title), FontHelper.FontStyle.BOLD)).setText(getString(R.string.ToleranceOffsetKey, formatter.getOffsetUnit()));

        mToleranceRpm = (TextView) setFont(view.findViewById(R.id.speed), FontHelper.FontStyle.BOLD);
        mAngularError = (TextView) setFont(view.findViewById(R.id.angular_error), FontHelper.FontStyle.BOLD);
        mOffset = (TextView) setFont(view.findViewById(R.id.offset), FontHelper.FontStyle.BOLD);
    }

    /**
     * The rpm string is shown as given, while the two tolerances are turned into display text by
     * the formatter's angle and offset methods. The raw values are kept in fields, and getRpm
     * returns the last rpm passed. It needs the views from onViewCreated.
     */
    public void setTolerance(String rpm, double angleTolerance, double offsetTolerance) {
        Log.d(TAG, "setTolerance(" + rpm + ", " + angleTolerance + ", " + offsetTolerance + ")");
        ValueFormatter formatter = ValueFormatter.getInstance(getActivity());

        mRpm = rpm;
        mAcceptableAngleTolerance = angleTolerance;
        mAcceptableOffsetTolerance = offsetTolerance;

        mToleranceRpm.setText(rpm);
        mAngularError.setText(formatter.fromAngleValue(angleTolerance, false));
        mOffset.setText(formatter.fromOffsetValue(offsetTolerance, false));
    }

    public String getRpm() {
        return mRpm;
    }

    public CardView getCardView() {
        return mCardView;
    }

    public void setListener(OnToleranceCardChangedListener listener) {
        mListener = listener;
    }
}
