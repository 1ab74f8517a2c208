/*
 * Shows an editable gap diameter on a card fragment and reports two things to one registered
 * listener: taps on the card and diameter edits. The field's edits and setDiameter share
 * mCurrentGapDiameter, so an edit reaches the listener only when it differs from the last value
 * stored, whichever side stored it. setDiameter and the field listener both depend on the view set
 * up in onViewCreated.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.UnitTextHelper;
import com.soltador.common.view.SKFEditText;
import com.soltador.utilities.Log;

public class GapCard extends FontHandlingFragment
{
	public static final String TAG = "GapCard";

	private SKFEditText mGapDiameterValue;
	/**
	 * Last known diameter, 0.0 until set. It is compared with plain != so a repeated value is
	 * dropped.
	 */
	private double mCurrentGapDiameter;

	private OnGapCardChangedListener mListener = null;


	public interface OnGapCardChangedListener
	{
		public void onCardClicked(GapCard card);

		public void onDiameterChanged(double newDiameter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.gap_card, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// When clicked, notify the listener
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					mListener.onCardClicked(GapCard.this);
				}
			}
		});

		// Coupling diameter title with the distance unit
		TextView gapIdTitle = (TextView) setFont(view.findViewById(R.id.gap_id_title), FontHelper.FontStyle.MEDIUM);
		// The title is the coupling diameter label followed by the distance unit in parentheses,
		// read once when the view is created.
		gapIdTitle.setText(getResources().getString(R.string.MachineInfoCouplingDiameterKey) + " (" + UnitTextHelper.getDistanceUnitText(getActivity()) + ")");

		mGapDiameterValue = (SKFEditText) view.findViewById(R.id.gap_id_text);
		// Set listener
		mGapDiameterValue.registerListener(new SKFEditText.ISKFEditText()
		{
			@Override
			public void onValueChanged(SKFEditText caller, String valueString, double valueDouble)
			{
				// Skips equal values; for example, entering 12.5 while 12.5 is stored notifies no
				// one.
				if (mCurrentGapDiameter != valueDouble)
				{
					mCurrentGapDiameter = valueDouble;
					if (mListener != null)
					{
						mListener.onDiameterChanged(mCurrentGapDiameter);
					}
				}
			}

			@Override
			public void onFocusChanged(SKFEditText caller, boolean hasFocus)
			{
				// Nothing happens
			}
		});
	}

	public static GapCard newInstance()
	{
		Log.v(TAG, "newInstance()");
		Bundle args = new Bundle();

		GapCard fragment = new GapCard();
		fragment.setArguments(args);
		return fragment;
	}


	public void setDiameter(double diameter)
	{
		Log.v(TAG, "setDiameter() " + diameter);
		// mCurrentGapDiameter is stored before setValue, so if setValue raises onValueChanged,
		// that callback sees an equal value and does not notify. mGapDiameterValue is only
		// assigned in onViewCreated, so a differing value passed before that fails.
		if (mCurrentGapDiameter != diameter)
		{
			mCurrentGapDiameter = diameter;
			// Set value
			mGapDiameterValue.setValue(diameter);
		}
	}

	public void setListener(OnGapCardChangedListener listener)
	{
		Log.v(TAG, "setListener()");
		this.mListener = listener;
	}

}
