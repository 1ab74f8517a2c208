/*
 * Fragment card that lets the user pick one of two angular-error modes, RAD or GAP, each shown as
 * a row with a label and a checkbox. Tapping a row calls setAngularErrorType, which checks that
 * row's box, unchecks the other and highlights the chosen label, and then the listener is told of
 * the choice. Hosts may also call setAngularErrorType directly; that updates the view but does not
 * notify. mCurrentType holds the applied mode, so repeating the same mode changes nothing.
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
import com.soltador.utilities.ValueFormatter;

public class AngularErrorCard  extends FontHandlingFragment {
	public static final String TAG = "AngularErrorCard";
	
	
	public enum AngularErrorType {
		RAD,GAP
	}
	
	public interface OnAngularErrorCardCardChangedListener {
		public void onAngularErrorTypeChanged(AngularErrorType aAngularErrorType);
		public void onCardClicked(AngularErrorCard aCard);
	}
	
	private TextView mRadText;
	private TextView mGapText;
	
	private CheckBox mRadCheckbox;
	private CheckBox mGapCheckbox;
	
	/**
	 * Mode last applied to the widgets; null after each onViewCreated until the first
	 * setAngularErrorType call.
	 */
	private AngularErrorType mCurrentType;
	
	private OnAngularErrorCardCardChangedListener mListener;
	
	
	
	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle savedInstanceState) {
		return aInflater.inflate(R.layout.angular_error_card, aContainer, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset because the widgets are new, so the next setAngularErrorType passes its inequality
		// check and styles them even if the mode is the same as before.
		mCurrentType = null;
		setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
		mRadText = (TextView) setFont(view.findViewById(R.id.rad_text), FontHelper.FontStyle.BOLD);
		mRadCheckbox = (CheckBox) view.findViewById(R.id.rad_check);
		// The view is updated before the listener is called, so the listener sees the card already
		// showing the new mode.
		view.findViewById(R.id.rad_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAngularErrorType(AngularErrorType.RAD);
				if (mListener != null) {
					mListener.onAngularErrorTypeChanged(AngularErrorType.RAD);
				}
			}
		});
		mGapText = (TextView) setFont(view.findViewById(R.id.gap_text), FontHelper.FontStyle.BOLD);
		mGapCheckbox = (CheckBox) view.findViewById(R.id.gap_check);
		view.findViewById(R.id.gap_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAngularErrorType(AngularErrorType.GAP);
				if (mListener != null) {
					mListener.onAngularErrorTypeChanged(AngularErrorType.GAP);
				}
			}
		});
	}
	
	
	
	/**
	 * Needs onViewCreated to have bound the widgets and an attached activity for the color
	 * lookups. Example: current RAD, called with GAP: isGap is true, the RAD box is unchecked and
	 * the GAP box checked, the GAP label gets the highlight color and RAD turns black, then
	 * mCurrentType becomes GAP.
	 */
	public void setAngularErrorType(AngularErrorType aType) {
		if (aType != mCurrentType) {
			boolean isGap = (aType == AngularErrorType.GAP);
			// Refreshes the RAD label on each mode change, so it shows the formatter's current
			// angle unit.
			updatemRadText();
			mRadCheckbox.setChecked(!isGap);
			mGapCheckbox.setChecked(isGap);
			if (aType == AngularErrorType.RAD) {
				mRadText.setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
				mGapText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
			} else if (aType == AngularErrorType.GAP) {
				mRadText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				mGapText.setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
			}
			mCurrentType = aType;
		}
	}
	
	/**
	 * Sets the RAD row label to the angle unit from ValueFormatter; needs mRadText to be bound.
	 */
	public void updatemRadText() {
		ValueFormatter mf = ValueFormatter.getInstance(getContext());
		mRadText.setText(mf.getAngleUnit());
	}
	
	
	public void setListener(OnAngularErrorCardCardChangedListener aListener) {
		mListener = aListener;
	}

	/**
	 * Creates new instance of a AngularErrorCard
	 */
	public static AngularErrorCard newInstance() {
		final Bundle args = new Bundle();
		final AngularErrorCard fragment = new AngularErrorCard();
		fragment.setArguments(args);
		return fragment;
	}
}
