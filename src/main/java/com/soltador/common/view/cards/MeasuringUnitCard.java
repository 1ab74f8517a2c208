/*
 * Shows the current display unit and lets the user pick another from a single-choice dialog.
 * Tapping the unit row opens the picker directly, or first asks for confirmation when the
 * application object reports an ongoing measurement. A pick is turned into a
 * ValueFormatter.DisplayUnit, stored through ValueFormatter.setUnit, shown on the card by setUnit
 * and then passed to the listener. setUnit also sends a broadcast whenever the shown unit changes.
 */
package com.soltador.common.view.cards;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public class MeasuringUnitCard extends FontHandlingFragment {

    private static final String TAG = MeasuringUnitCard.class.getSimpleName();

    /**
     * Unit currently shown on the card. It is null until setUnit is first called.
     */
    private ValueFormatter.DisplayUnit mDisplayUnit;

    private OnMeasuringUnitCardChangedListener mListener;

    /**
     * Built lazily on first use. Entry i is turned into DisplayUnit.values()[i], so the three
     * labels are tied to the first three ordinals. The cached automatic label keeps the locale
     * text it had when first built.
     */
    private String[] mUnitSelection;

    private TextView mUnitText;

    /**
     * Fetched in onCreate. The dialog reads the current unit from here rather than from
     * mDisplayUnit.
     */
    private ValueFormatter mValueFormatter;

    public static MeasuringUnitCard newInstance() {
        Log.v(TAG, "newInstance()");
        Bundle arguments = new Bundle();
        MeasuringUnitCard fragment = new MeasuringUnitCard();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        mValueFormatter = ValueFormatter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        return inflater.inflate(R.layout.measuring_unit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated()");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCardClicked(MeasuringUnitCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.unit_title), FontHelper.FontStyle.BOLD);

        mUnitText = (TextView) setFont(view.findViewById(R.id.unit_text), FontHelper.FontStyle.BOLD);
        Drawable chevron = AppCompatResources.getDrawable(getContext(), R.drawable.ic_chevron_right_lightgrey_24px);
        mUnitText.setCompoundDrawablesRelativeWithIntrinsicBounds(chevron, null, null, null);
        view.findViewById(R.id.unit_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the application object reports an ongoing measurement, the tap goes through
                // the confirmation in open; otherwise the picker opens at once.
                if (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement() != null) {
                    Log.d("Unit_Check","Select Unit");
                    open(getView()) ;
                } else {
                    Log.d("Unit_Check","no choice for S elect Unit");
                    showUnitSelectionDialog();
                }

            }
        });
    }

    protected void showUnitSelectionDialog() {
        Log.v(TAG, "showUnitSelectionDialog()");

        if (mUnitSelection == null) {
            mUnitSelection = new String[]{getSystemDefaultText(), getResources().getString(R.string.SettingsMetricKey),
                    getResources().getString(R.string.SettingsImperialKey)};
        }

        // Ordinals above 2 have no entry of their own, so they are preselected as the last,
        // imperial, entry. Example: ordinal 3 gives index 2.
        int selectedIndex = (mValueFormatter.getDisplayUnit().ordinal() <= 2) ? mValueFormatter.getDisplayUnit().ordinal() : 2;
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.SettingsUnitKey))
                .setSingleChoiceItems(mUnitSelection, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ValueFormatter.DisplayUnit oldDisplayUnit = mValueFormatter.getDisplayUnit();
                        ValueFormatter.DisplayUnit newDisplayUnit = ValueFormatter.DisplayUnit.values()[which];

                        // The imperial entry is replaced by the formatter's preferred imperial
                        // unit, so choosing it can store a unit other than IMPERIAL_MILS.
                        if (newDisplayUnit == ValueFormatter.DisplayUnit.IMPERIAL_MILS) {
                            newDisplayUnit = mValueFormatter.getDisplayUnitImperialPreferred();
                        }

                        // Choosing the unit already in effect returns here, so nothing is stored
                        // or reported and the dialog stays open.
                        if (newDisplayUnit == oldDisplayUnit) {
                            return; /* Nothing to update */
                        }

                        /* Apply the new unit */
                        ValueFormatter.setUnit(getActivity(), newDisplayUnit);
                        setUnit(newDisplayUnit);
                        if (mListener != null) {
                            mListener.onMeasuringUnitChanged(newDisplayUnit);
                        }
                        // The dialog is dismissed only after the unit is stored, shown and
                        // reported.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Confirmation step before the picker. Yes opens showUnitSelectionDialog; No only shows a
     * toast and leaves the unit unchanged.
     */
    public void open(View anchor) {
        AlertDialog.Builder ald=new AlertDialog.Builder(getActivity());
        ald.setMessage("Adjustment is still in progress \n Are you sure, You want to Change Unit?");

        ald.setPositiveButton("yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                showUnitSelectionDialog();
			}
		});
        ald.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity(), "Selection Canceled ", Toast.LENGTH_LONG).show();
			}
		});

        AlertDialog alertad=ald.create();
        alertad.show();
	}


    /**
     * Null before the first setUnit call.
     */
    protected ValueFormatter.DisplayUnit getDisplayUnit() {
        return mDisplayUnit;
    }

    /**
     * Builds the automatic label with the locale's default system in parentheses, metric or
     * imperial as ValueFormatter reports it.
     */
    private String getSystemDefaultText() {
        StringBuilder systemDefault = new StringBuilder(getString(R.string.AutomaticKey));
        if (ValueFormatter.isMetricDefaultForThisLocale()) {
            systemDefault.append(" (").append(getString(R.string.SettingsMetricKey)).append(")");
        } else {
            systemDefault.append(" (").append(getString(R.string.SettingsImperialKey)).append(")");
        }
        return systemDefault.toString();
    }

    /**
     * Acts only when the unit differs from the one shown. Both imperial variants show the same
     * imperial label, and any other unit falls to the default branch and shows the automatic
     * label. It writes to mUnitText and sends through getActivity(), so it needs the view and an
     * attached activity.
     */
    public void setUnit(ValueFormatter.DisplayUnit unit) {
        Log.v(TAG, "setUnit() " + unit.toString());
        if (unit != mDisplayUnit) {
            mDisplayUnit = unit;
            switch (mDisplayUnit) {
                case METRIC:
                    mUnitText.setText(R.string.SettingsMetricKey);
                    break;

                case IMPERIAL_MILS:
                case IMPERIAL_THOU:
                    mUnitText.setText(getString(R.string.SettingsImperialKey));
                    break;

                default:
                    mUnitText.setText(getSystemDefaultText());
                    break;
            }
            // Sent on every actual change, whether the change came from the dialog or from a
            // caller.
            Intent intent=new Intent("com.example.skf.UPDATE_ANGULAR_ERROR");
            getActivity().sendBroadcast(intent);
        }


    }

    public void setListener(OnMeasuringUnitCardChangedListener listener) {
        Log.v(TAG, "setListener()");
        mListener = listener;
    }

    public interface OnMeasuringUnitCardChangedListener {
        void onCardClicked(MeasuringUnitCard card);
        void onMeasuringUnitChanged(ValueFormatter.DisplayUnit unit);
    }
}
