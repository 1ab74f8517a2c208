/*
 * Shows a speed text and an acceptable angle tolerance on a card and reports taps on the whole
 * card to a listener. The view is inflated in onCreateView, and its widgets are found and given
 * fonts in onViewCreated. setTolerance then fills them, formatting the angle through
 * ValueFormatter, and keeps the raw values, so it needs the view to exist first.
 */
package com.soltador.spacershaft.views.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.spacershaft.R;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public class SpacerToleranceCard extends FontHandlingFragment {

    public static final String TAG = SpacerToleranceCard.class.getSimpleName();

    /**
     * Creates the card with an empty argument bundle; nothing in the shown code reads arguments.
     */
    public static SpacerToleranceCard newInstance() {

        Bundle args = new Bundle();

        SpacerToleranceCard fragment = new SpacerToleranceCard();
        fragment.setArguments(args);
        return fragment;
    }

    private CardView cardView;
    private String mRpm;
    private double mAcceptableAngleTolerance;

    // Widgets
    private TextView mToleranceRpm;
    private TextView mAngularError;

    /**
     * Null until setListener is called; card taps are ignored while it is null.
     */
    private OnToleranceCardChangedListener mOnToleranceCardChangedListener;

    public interface OnToleranceCardChangedListener {
        void onCardClicked(SpacerToleranceCard cardView);
    }

    public void setListener(OnToleranceCardChangedListener listener) {
        mOnToleranceCardChangedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spacer_tolerances_card, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ValueFormatter formatter = ValueFormatter.getInstance(getActivity());

        // The layout's root view must be a CardView, otherwise this cast throws
        // ClassCastException.
        cardView = (CardView) view;

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnToleranceCardChangedListener != null) {
                    mOnToleranceCardChangedListener.onCardClicked(SpacerToleranceCard.this);
                }
            }
        });

        TextView title = view.findViewById(R.id.tolerances_title);
        setFont(title, FontHelper.FontStyle.MEDIUM);

        title = view.findViewById(R.id.speed_title);
        setFont(title, FontHelper.FontStyle.BOLD);

        title = view.findViewById(R.id.angular_error_title);
        setFont(title, FontHelper.FontStyle.BOLD);
        ((TextView) title).setText(getString(com.soltador.common.R.string.ToleranceAngularErrorKey, formatter.getAngleUnit()));

        mToleranceRpm = view.findViewById(R.id.speed);
        setFont(mToleranceRpm, FontHelper.FontStyle.BOLD);

        mAngularError = view.findViewById(R.id.angular_error);
        setFont(mAngularError, FontHelper.FontStyle.BOLD);
    }

    /**
     * The rpm text is shown exactly as passed, while the angle goes through fromAngleValue with
     * false as its second argument.
     */
    public void setTolerance(String rpm, double acceptableAngleTolerance) {
        Log.d(TAG, "setTolerance(" + rpm + ", " + acceptableAngleTolerance + ")");
        ValueFormatter formatter = ValueFormatter.getInstance(getActivity());

        mRpm = rpm;
        mAcceptableAngleTolerance = acceptableAngleTolerance;

        mToleranceRpm.setText(rpm);
        mAngularError.setText(formatter.fromAngleValue(acceptableAngleTolerance, false));
    }

    /**
     * Returns null until setTolerance has been called.
     */
    public String getRpm() {
        return mRpm;
    }

    public CardView getCardView() {
        return cardView;
    }
}
