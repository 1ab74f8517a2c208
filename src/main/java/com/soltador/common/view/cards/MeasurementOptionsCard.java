/*
 * Shows two options that exclude each other, automatic measurement and fixed positions, each as a
 * tappable row with a label and a switch. A row tap flips the stored flag through a private update
 * method. That method recolours the label, syncs the switch, disables the other option and then
 * notifies the listener. The public use methods apply a value from code in the same way, but only
 * when it differs and without notifying. The fixed-position row is shown only when the
 * uses_fixed_positions boolean resource is true; otherwise it is hidden and its views are never
 * looked up.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class MeasurementOptionsCard extends FontHandlingFragment {

    /**
     * Starts false. Changes only while mFixedPositions is false, and mFixedPositions likewise
     * changes only while this is false, so the two are never both set by this class.
     */
    private boolean mAutomaticMeasurement;

    private Switch mAutomaticMeasurementSwitch;

    private TextView mAutomaticMeasurementText;

    private boolean mFixedPositions;

    /**
     * Stays null, like mFixedPositionsText, when uses_fixed_positions is false, because
     * onViewCreated binds these views only when that resource is true.
     */
    private Switch mFixedPositionsSwitch;

    private TextView mFixedPositionsText;

    public static final String TAG = MeasurementOptionsCard.class.getSimpleName();

    /**
     * Optional. Every notification is skipped while this is null.
     */
    private OnMeasurementOptionsCardChangedListener mOnMeasurementOptionsCardChangedListener;

    public void setListener(OnMeasurementOptionsCardChangedListener listener) {
        mOnMeasurementOptionsCardChangedListener = listener;
    }

    /**
     * The bundle carries no values, so every new card starts with both options off.
     */
    public static MeasurementOptionsCard newInstance() {
        Bundle arguments = new Bundle();
        MeasurementOptionsCard fragment = new MeasurementOptionsCard();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.measurement_options_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

        mAutomaticMeasurementText = (TextView) setFont(view.findViewById(R.id.automatic_measure_text), FontHelper.FontStyle.BOLD);
        mAutomaticMeasurementSwitch = (Switch) view.findViewById(R.id.automatic_measure_switch);
        // The whole row is the tap target. A tap requests the opposite of the stored flag, and
        // updateAutomaticMeasurement ignores the request while fixed positions are on.
        view.findViewById(R.id.automatic_measure_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAutomaticMeasurement(!mAutomaticMeasurement);
            }
        });

        // The same resource is read again in the automatic-measurement methods, so that they touch
        // the fixed-position views only when those views were bound here.
        if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
            mFixedPositionsText = (TextView) setFont(view.findViewById(R.id.fixed_position_text), FontHelper.FontStyle.BOLD);
            mFixedPositionsSwitch = (Switch) view.findViewById(R.id.fixed_position_switch);
            view.findViewById(R.id.fixed_position_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFixedPositions(!mFixedPositions);
                }
            });
        }
        else {
            // GONE removes the row from the layout, and no click listener is attached, so
            // updateFixedPositions can only be reached by a tap when the resource is true.
            view.findViewById(R.id.fixed_position_row).setVisibility(View.GONE);
        }
    }

    /**
     * Applies a tap on the automatic row: store the value, colour the label with the highlight
     * colour when on or black when off, sync the switch, grey out and disable the fixed-position
     * controls while automatic is on, then notify. Example: both options off, tap passes true, the
     * fixed-position label turns light grey and disabled, and the listener receives true.
     */
    private void updateAutomaticMeasurement(boolean useAutomaticMeasurement) {

        /* If fixed positions are used, then automatic measurement can't be used */
        if (!mFixedPositions) {
            mAutomaticMeasurement = useAutomaticMeasurement;

            if (mAutomaticMeasurement) {
                mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else {
                mAutomaticMeasurementText.setTextColor(getResources().getColor(R.color.black));
            }
            mAutomaticMeasurementSwitch.setChecked(mAutomaticMeasurement);

            // The fixed position views only exist when the flag is set.
            if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
                // Enable/disable fixed position for S
                mFixedPositionsText.setEnabled(!mAutomaticMeasurement);
                mFixedPositionsText.setTextColor(mAutomaticMeasurement ? getResources().getColor(R.color.light_grey) :
                        getResources().getColor(R.color.black));
                mFixedPositionsSwitch.setEnabled(!mAutomaticMeasurement);
            }

            // The listener is called only after the views already show the new state.
            if (mOnMeasurementOptionsCardChangedListener != null) {
                mOnMeasurementOptionsCardChangedListener.onAutomaticMeasurementChanged(mAutomaticMeasurement);
            }
        }
    }

    /**
     * Mirror of updateAutomaticMeasurement for the fixed-position row. It updates the automatic
     * views without a resource check, because those views are always bound.
     */
    private void updateFixedPositions(boolean useFixedPositions) {

        /* If automatic measurement is used, then we can't use fixed positions */
        if (!mAutomaticMeasurement) {
            mFixedPositions = useFixedPositions;

            if (mFixedPositions) {
                mFixedPositionsText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            }
            else {
                mFixedPositionsText.setTextColor(getResources().getColor(R.color.black));
            }
            mFixedPositionsSwitch.setChecked(mFixedPositions);

            // Enable/disable automatic measurement
            mAutomaticMeasurementText.setEnabled(!mFixedPositions);
            mAutomaticMeasurementText.setTextColor(mFixedPositions ? getResources().getColor(R.color.light_grey) :
                    getResources().getColor(R.color.black));
            mAutomaticMeasurementSwitch.setEnabled(!mFixedPositions);

            if (mOnMeasurementOptionsCardChangedListener != null) {
                mOnMeasurementOptionsCardChangedListener.onFixedPositionsChanged(mFixedPositions);
            }
        }
    }

    /**
     * Sets automatic measurement from code rather than a tap. It does nothing while fixed
     * positions are on or when the value already matches, and it never calls the listener. It
     * writes to views bound in onViewCreated, so it needs the view to exist.
     */
    public void useAutomaticMeasurement(boolean useAutomaticMeasurement) {

        /* If fixed positions are used, then automatic measurement can't be used */
        if (!mFixedPositions) {
            // The tap path has no equality check because a tap always flips the flag; here a
            // repeated value is skipped.
            if (useAutomaticMeasurement != mAutomaticMeasurement) {
                mAutomaticMeasurement = useAutomaticMeasurement;

                if (mAutomaticMeasurement) {
                    mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
                } else {
                    mAutomaticMeasurementText.setTextColor(getResources().getColor(R.color.black));
                }
                mAutomaticMeasurementSwitch.setChecked(mAutomaticMeasurement);

                if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
                    // Enable/disable fixed position for S
                    mFixedPositionsText.setEnabled(!mAutomaticMeasurement);
                    mFixedPositionsText.setTextColor(mAutomaticMeasurement ? getResources().getColor(R.color.light_grey) :
                            getResources().getColor(R.color.black));
                    mFixedPositionsSwitch.setEnabled(!mAutomaticMeasurement);
                }
            }
        }
    }

    /**
     * Same rules as useAutomaticMeasurement for fixed positions: ignored while automatic
     * measurement is on or when unchanged, and no listener call.
     */
    public void useFixedPositions(boolean useFixedPositions) {

        /* If automatic measurement is used, then we can't use fixed positions */
        if (!mAutomaticMeasurement) {
            if (useFixedPositions != mFixedPositions) {
                mFixedPositions = useFixedPositions;

                if (mFixedPositions) {
                    mFixedPositionsText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
                } else {
                    mFixedPositionsText.setTextColor(getResources().getColor(R.color.black));
                }
                mFixedPositionsSwitch.setChecked(mFixedPositions);

                // Enable/disable automatic measurement
                mAutomaticMeasurementText.setEnabled(!mFixedPositions);
                mAutomaticMeasurementText.setTextColor(mFixedPositions ? getResources().getColor(R.color.light_grey) :
                        getResources().getColor(R.color.black));
                mAutomaticMeasurementSwitch.setEnabled(!mFixedPositions);
            }
        }
    }

    /**
     * Change callbacks receive the new flag after the card's views have been updated.
     */
    public interface OnMeasurementOptionsCardChangedListener {
        void onCardClicked(MeasurementOptionsCard card);
        void onAutomaticMeasurementChanged(boolean useAutomaticMeasurement);
        void onFixedPositionsChanged(boolean useFixedPositions);
    }
}
