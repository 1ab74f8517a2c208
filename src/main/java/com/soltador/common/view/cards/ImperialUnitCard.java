/*
 * Lets the user pick one of two imperial display units, thou or mils, by tapping its row. The
 * chosen row shows a checked box and blue text, while the other row is unchecked with black text.
 * onClick maps the tapped row to a unit, redraws through setImperialType, then tells the listener.
 * Callers set the starting unit through the same setImperialType, which does not notify. The rows
 * and widgets are wired in onViewCreated, so setImperialType needs the view to exist before it
 * changes anything.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public class ImperialUnitCard extends FontHandlingFragment implements View.OnClickListener
{
	public static final String TAG = "ImperialUnitCard";

	private CheckBox mThouCheckbox;
	private TextView mThouText;

	private CheckBox mMilsCheckbox;
	private TextView mMilsText;

	/**
	 * Unit currently drawn. It is null until the first setImperialType, so that first call always
	 * updates the checkboxes and colours.
	 */
	private ValueFormatter.DisplayUnit mImperialUnit;
	private OnImperialUnitCardChangedListener mListener = null;


	public interface OnImperialUnitCardChangedListener
	{
		public void onCardClicked(ImperialUnitCard card);

		public void onChangedImperialType(ValueFormatter.DisplayUnit newUnit);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.imperial_unit_card, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Title
		setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

		// THOU unit
		mThouText = (TextView) setFont(view.findViewById(R.id.thou_text), FontHelper.FontStyle.BOLD);
		mThouCheckbox = (CheckBox) view.findViewById(R.id.thou_check);
		view.findViewById(R.id.thou_row).setOnClickListener(this);

		// MILS unit
		mMilsText = (TextView) setFont(view.findViewById(R.id.mils_text), FontHelper.FontStyle.BOLD);
		mMilsCheckbox = (CheckBox) view.findViewById(R.id.mils_check);
		view.findViewById(R.id.mils_row).setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView)
	{
		Log.v(TAG, "onClick(()");
		// Stays null for any view other than the two rows; in that case nothing changes and no
		// listener call is made.
		ValueFormatter.DisplayUnit clickedUnit = null;
		if (clickedView.getId() == R.id.thou_row)
		{
			clickedUnit = ValueFormatter.DisplayUnit.IMPERIAL_THOU;
		}
		else if (clickedView.getId() == R.id.mils_row)
		{
			clickedUnit = ValueFormatter.DisplayUnit.IMPERIAL_MILS;
		}

		if (clickedUnit != null)
		{
			// Update UI
			setImperialType(clickedUnit);

			// Notify listener
			if (mListener != null)
			{
				// The listener is called on every row tap, even when the tapped unit was already
				// selected, because only the redraw is skipped for an unchanged unit.
				mListener.onChangedImperialType(clickedUnit);
			}
		}
	}

	public static ImperialUnitCard newInstance()
	{
		Bundle args = new Bundle();

		ImperialUnitCard fragment = new ImperialUnitCard();
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(OnImperialUnitCardChangedListener listener)
	{
		Log.v(TAG, "setListener(()");
		this.mListener = listener;
	}

	public void setImperialType(ValueFormatter.DisplayUnit imperialType)
	{
		Log.v(TAG, "setImperialType() " + imperialType.toString());
		// Any other DisplayUnit throws here, before any view is touched.
		if (imperialType != ValueFormatter.DisplayUnit.IMPERIAL_THOU && imperialType != ValueFormatter.DisplayUnit.IMPERIAL_MILS)
		{
			throw new IllegalStateException("Can only set IMPERIAL_THOU or IMPERIAL_MILS in ImperialUnitCard");
		}

		if (imperialType != mImperialUnit)
		{
			// Exactly one checkbox ends up checked: IMPERIAL_THOU checks thou and unchecks mils,
			// and IMPERIAL_MILS does the reverse.
			boolean selectThou = (imperialType == ValueFormatter.DisplayUnit.IMPERIAL_THOU);
			mThouCheckbox.setChecked(selectThou);
			mMilsCheckbox.setChecked(!selectThou);
			if (selectThou)
			{
				mThouText.setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
				mMilsText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
			}
			else
			{
				mThouText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				mMilsText.setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
			}
			mImperialUnit = imperialType;
		}
	}
}
