/*
 * Fragment card that collects eight offset readings (four vertical, four horizontal) and two
 * distances, and derives four foot values from them. Each of the ten inputs reports edits to
 * onValueChanged, which routes the value to an update method that stores it, notifies the listener
 * and recomputes. Every reading starts at Double.MAX_VALUE, meaning not yet entered, and the
 * Calculate button is enabled only once all eight readings and both positive distances are
 * present. Public setters fill the fields in code and recompute without notifying, and getters
 * expose the inputs and the derived values.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.SKFEditText;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public class CalculateFeetValuesCard extends FontHandlingFragment implements SKFEditText.ISKFEditText {
	public static final String TAG = "CalculateFeetValuesCard";

	/**
	 * Implement this listener to respond to model changes in the
	 * CalculateFeetValuesCard
	 */
	public interface OnCalculateFeetValuesCardChangedListener {
		/**
		 * The model has new values
		 */
		public void onNewValues(CalculateFeetValuesCard aCard);

		/**
		 * User has clicked calculate
		 */
		public void onCalculatePressed();

		public void onCardClicked(CalculateFeetValuesCard aCard);

		public void onFocusChanged(boolean hasFocus);

	}

	private OnCalculateFeetValuesCardChangedListener mListener;

	private SKFEditText mNdesVerticalInput;
	private SKFEditText mDesVerticalInput;
	private SKFEditText mDemVerticalInput;
	private SKFEditText mNdemVerticalInput;

	private SKFEditText mNdesHorizontalInput;
	private SKFEditText mDesHorizontalInput;
	private SKFEditText mDemHorizontalInput;
	private SKFEditText mNdemHorizontalInput;

	private SKFEditText mSFeetInput;

	private SKFEditText mSToMInput;

	/**
	 * Upper bound read in onCreate from a dimension resource chosen by the resolved display unit.
	 */
	private float mToleranceMaxValue;
	/**
	 * Double.MAX_VALUE is the "not entered" marker; valuesUpdated treats any field still holding
	 * it as missing.
	 */
	private double mSFeet = Double.MAX_VALUE;
	private double mSToM = Double.MAX_VALUE;
	/**
	 * Set only through setMFeet, never from an input field, and not part of the completeness check
	 * in valuesUpdated.
	 */
	private double mMFeet = Double.MAX_VALUE;

	/** Measured values for the part */
	// Vertical
	private double mNdesVertical = Double.MAX_VALUE;
	/**
	 * Same Double.MAX_VALUE marker as above for each reading until the matching input or setter
	 * supplies a value.
	 */
	private double mDesVertical = Double.MAX_VALUE;
	private double mDemVertical = Double.MAX_VALUE;
	private double mNdemVertical = Double.MAX_VALUE;

	// Horizontal
	private double mNdesHorizontal = Double.MAX_VALUE;
	private double mDesHorizontal = Double.MAX_VALUE;
	private double mDemHorizontal = Double.MAX_VALUE;
	private double mNdemHorizontal = Double.MAX_VALUE;

	/** Target values for the machine */
	double mVerticalFoot1;
	/**
	 * Like mVerticalFoot1 above, this holds a result of calculateTargetValues and stays 0.0 until
	 * that first runs.
	 */
	double mVerticalFoot2;
	double mHorizontalFoot1;

	double mHorizontalFoot2;

	private ButtonRectangle mCalculate;

	/**
	 * Decimal places for the current unit: 2 for metric, 1 otherwise, chosen in onCreate.
	 */
	private int mMaxFractions = 2;

	/**
	 * Creates new instance of a CalculateFeetValuesCard
	 */
	public static CalculateFeetValuesCard newInstance() {
		final Bundle args = new Bundle();
		final CalculateFeetValuesCard fragment = new CalculateFeetValuesCard();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reads unit-dependent settings from ValueFormatter, so it needs an attached activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValueFormatter mf = ValueFormatter.getInstance(getActivity());
		TypedValue outValue = new TypedValue();
		ValueFormatter.DisplayUnit systemDefUnit = mf
				.resolveSystemDefaultUnit(mf.getDisplayUnit());
		// Both imperial variants use the imperial dimen, while metric and any other unit fall back
		// to the metric one; getValue with resolveRefs true fills outValue so getFloat can read
		// it.
		switch (systemDefUnit) {
		case IMPERIAL_MILS:
		case IMPERIAL_THOU:
			getResources().getValue(
					R.dimen.custom_tolerance_max_value__target_imp, outValue,
					true);
			break;
		case METRIC:
		default:
			getResources().getValue(R.dimen.custom_tolerance_max_value_metric,
					outValue, true);

			break;
		}
		mToleranceMaxValue = outValue.getFloat();

		if (mf.resolveSystemDefaultUnit() == ValueFormatter.DisplayUnit.METRIC) {
			mMaxFractions = 2;
		} else {
			mMaxFractions = 1;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle savedInstanceState) {
		return aInflater.inflate(R.layout.calculate_feet_values_card,
				aContainer, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD))
				.setText(getString(
						R.string.FeetValuesHeaderKey,
						ValueFormatter.getInstance(getActivity())
								.getOffsetUnit()));

		// Each input registers this card, so all ten fields deliver edits to onValueChanged.
		mNdesVerticalInput = (SKFEditText) view
				.findViewById(R.id.ndes_vertical_input);
		mNdesVerticalInput.registerListener(this);

		mDesVerticalInput = (SKFEditText) view
				.findViewById(R.id.des_vertical_input);
		mDesVerticalInput.registerListener(this);

		mDemVerticalInput = (SKFEditText) view
				.findViewById(R.id.dem_vertical_input);
		mDemVerticalInput.registerListener(this);

		mNdemVerticalInput = (SKFEditText) view
				.findViewById(R.id.ndem_vertical_input);
		mNdemVerticalInput.registerListener(this);

		mNdesHorizontalInput = (SKFEditText) view
				.findViewById(R.id.ndes_horizontal_input);
		mNdesHorizontalInput.registerListener(this);

		mDesHorizontalInput = (SKFEditText) view
				.findViewById(R.id.des_horizontal_input);
		mDesHorizontalInput.registerListener(this);

		mDemHorizontalInput = (SKFEditText) view
				.findViewById(R.id.dem_horizontal_input);
		mDemHorizontalInput.registerListener(this);

		mNdemHorizontalInput = (SKFEditText) view
				.findViewById(R.id.ndem_horizontal_input);
		mNdemHorizontalInput.registerListener(this);

		mSFeetInput = (SKFEditText) view.findViewById(R.id.s_feet);
		mSFeetInput.registerListener(this);

		mSToMInput = (SKFEditText) view.findViewById(R.id.s_to_m);
		mSToMInput.registerListener(this);

		mCalculate = (ButtonRectangle) setFont(
				view.findViewById(R.id.calculate_button), FontHelper.FontStyle.BOLD);
		mCalculate.setRippleSpeed(60f);
		// Stays disabled until valuesUpdated finds every reading and both distances present.
		mCalculate.setEnabled(false);
		mCalculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCalculatePressed();
				}

			}
		});
		setFont(view.findViewById(R.id.hint), FontHelper.FontStyle.LIGHT);
	}

	/**
	 * Matches the source field by equals against each bound input in turn and forwards the value
	 * to its update method; a field not in the chain is ignored. All ten inputs must be bound
	 * first, since the chain dereferences them.
	 */
	public void onValueChanged(SKFEditText aEdittext, String aTxt,
			double aValue) {
		Log.v(TAG, "onValueChanged() " + aTxt + " " + aValue);

		if (mNdesVerticalInput.equals(aEdittext)) {
			updateNdeSVertical(aValue);
		} else if (mDesVerticalInput.equals(aEdittext)) {
			updateDeSVertical(aValue);
		} else if (mDemVerticalInput.equals(aEdittext)) {
			updateDeMVertical(aValue);
		} else if (mNdemVerticalInput.equals(aEdittext)) {
			updateNdeMVertical(aValue);
		} else if (mNdesHorizontalInput.equals(aEdittext)) {
			updateNdeSHorizontal(aValue);
		} else if (mDesHorizontalInput.equals(aEdittext)) {
			updateDeSHorizontal(aValue);
		} else if (mDemHorizontalInput.equals(aEdittext)) {
			updateDeMHorizontal(aValue);
		} else if (mNdemHorizontalInput.equals(aEdittext)) {
			updateNdeMHorizontal(aValue);
		} else if (mSFeetInput.equals(aEdittext)) {
			updateSFeet(aValue);
		} else if (mSToMInput.equals(aEdittext)) {
			updateStoM(aValue);
		}
	}

	/**
	 * Focus changes from the inputs are not passed on to the listener.
	 */
	@Override
	public void onFocusChanged(SKFEditText aEdittext, boolean hasFocus) {
	}

	/**
	 * The listener is told first, so during onNewValues the foot getters still return the previous
	 * results; valuesUpdated then recomputes them and sets the button state.
	 */
	private void notifyChangeListenerAndValuesUpdated() {
		if (mListener != null) {
			mListener.onNewValues(this);
		}

		valuesUpdated();
	}

	/*
	 * Updates from the input fields
	 */
	private void updateNdeSVertical(double aVal) {
		Log.v(TAG, "updateNdeSVertical(" + aVal + ")");
		// An unchanged value stops here with no notification; the same equality check applies in
		// every update method below.
		if (aVal != mNdesVertical) {
			mNdesVertical = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateDeSVertical(double aVal) {
		Log.v(TAG, "updateDeSVertical(" + aVal + ")");
		if (aVal != mDesVertical) {
			mDesVertical = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateDeMVertical(double aVal) {
		Log.v(TAG, "updateDeMVertical(" + aVal + ")");
		if (aVal != mDemVertical) {
			mDemVertical = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateNdeMVertical(double aVal) {
		Log.v(TAG, "updateNdeMHighTemp(" + aVal + ")");
		if (aVal != mNdemVertical) {
			mNdemVertical = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateNdeSHorizontal(double aVal) {
		Log.v(TAG, "updateNdeSHorizontal(" + aVal + ")");
		if (aVal != mNdesHorizontal) {
			mNdesHorizontal = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateDeSHorizontal(double aVal) {
		Log.v(TAG, "updateDeSHorizontal(" + aVal + ")");
		if (aVal != mDesHorizontal) {
			mDesHorizontal = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateDeMHorizontal(double aVal) {
		Log.v(TAG, "updateDeMHorizontal(" + aVal + ")");
		if (aVal != mDemHorizontal) {
			mDemHorizontal = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateNdeMHorizontal(double aVal) {
		Log.v(TAG, "updateNdeMHorizontal(" + aVal + ")");
		if (aVal != mNdemHorizontal) {
			mNdemHorizontal = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateSFeet(double aVal) {
		Log.v(TAG, "updateSFeet(" + aVal + ")");
		if (aVal != mSFeet) {
			mSFeet = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	private void updateStoM(double aVal) {
		Log.v(TAG, "updateStoM(" + aVal + ")");
		if (aVal != mSToM) {
			mSToM = aVal;
			notifyChangeListenerAndValuesUpdated();
		}
	}

	/**
	 * Check if values are present and calculate target values
	 */
	private void valuesUpdated() {
		Log.v(TAG, "valuesUpdated()");

		boolean verticalComplete = true;
		// Vertical
		if (mNdesVertical == Double.MAX_VALUE
				|| mDesVertical == Double.MAX_VALUE
				|| mDemVertical == Double.MAX_VALUE
				|| mNdemVertical == Double.MAX_VALUE) {
			verticalComplete = false;
		}
		boolean horizontalComplete = true;
		// Horizontal
		if (mNdesHorizontal == Double.MAX_VALUE
				|| mDesHorizontal == Double.MAX_VALUE
				|| mDemHorizontal == Double.MAX_VALUE
				|| mNdemHorizontal == Double.MAX_VALUE) {
			horizontalComplete = false;
		}

		boolean distancesComplete = true;
		// Distances
		if (mSFeet == Double.MAX_VALUE || !(mSFeet > 0)
				|| mSToM == Double.MAX_VALUE || !(mSToM > 0)) {
			distancesComplete = false;
		}

		// Log all values
		Log.v(TAG, "Vertical: " + "NDES: " + mNdesVertical + " Des: "
				+ mDesVertical + " DeM: " + mDemVertical + " Ndem: "
				+ mNdemVertical);

		Log.v(TAG, "Horizontal: " + "NDES: " + mNdesHorizontal + " Des: "
				+ mDesHorizontal + " DeM: " + mDemHorizontal + " Ndem: "
				+ mNdemHorizontal);

		Log.v(TAG, "Distances: " + "SFEET: " + mSFeet + " SToM: " + mSToM);

		calculateTargetValues();

		mCalculate.setEnabled(verticalComplete && horizontalComplete
				&& distancesComplete);
	}

	/**
	 * Extends the slope between the two S readings to the other feet. Example: Ndes vertical 0.30,
	 * Des vertical 0.10, mSFeet 200 give s1 = -0.001; with mSToM 100 and Dem vertical 0.05, foot1
	 * = 0.10 - 0.10 - 0.05 = -0.05; with mMFeet 300 and Ndem vertical 0.20, foot2 = 0.10 + (-0.001
	 * x 400) - 0.20 = -0.50.
	 */
	private void calculateTargetValues() {
		Log.v(TAG, "calculateTargetValues()");
		// Slopes per axis: the change from the Ndes to the Des reading over the distance mSFeet.
		double s1 = (mDesVertical - mNdesVertical) / mSFeet;
		double s2 = (mDesHorizontal - mNdesHorizontal) / mSFeet;

		mVerticalFoot1 = mDesVertical + s1 * mSToM - mDemVertical;
		// Uses mMFeet, so until setMFeet is called both foot2 values include Double.MAX_VALUE in
		// their sum.
		mVerticalFoot2 = mDesVertical + s1 * (mSToM + mMFeet) - mNdemVertical;

		mHorizontalFoot1 = mDesHorizontal + s2 * mSToM - mDemHorizontal;
		mHorizontalFoot2 = mDesHorizontal + s2 * (mSToM + mMFeet)
				- mNdemHorizontal;
	}

	/**
	 * Listener for the card events
	 * 
	 * @param aListener
	 */
	public void setListener(OnCalculateFeetValuesCardChangedListener aListener) {
		mListener = aListener;
	}

	/**
	 * Getters
	 */
	public double getNdeSVertical() {
		return mNdesVertical;
	}

	public double getDeSVertical() {
		return mDesVertical;
	}

	public double getDeMVertical() {
		return mDemVertical;
	}

	public double getNdeMVertical() {
		return mNdemVertical;
	}

	public double getNdeSHorizontal() {
		return mNdesHorizontal;
	}

	public double getDeSHorizontal() {
		return mDesHorizontal;
	}

	public double getDeMHorizontal() {
		return mDemHorizontal;
	}

	public double getNdeMHorizontal() {
		return mNdemHorizontal;
	}

	public double getSFeet() {
		return mSFeet;
	}

	public double getStoM() {
		return mSToM;
	}

	/**
	 * Results of the latest calculateTargetValues; 0.0 before the first computation.
	 */
	public double getVerticalFoot1() {
		return mVerticalFoot1;
	}

	public double getVerticalFoot2() {
		return mVerticalFoot2;
	}

	public double getHorizontalFoot1() {
		return mHorizontalFoot1;
	}

	public double getHorizontalFoot2() {
		return mHorizontalFoot2;
	}

	/**
	 * Setters
	 */
	public void setNdeSVertical(double aVal) {
		Log.v(TAG, "setNdeSVertical(" + aVal + ")");

		// Setters store the value, show it in the matching input and recompute, but do not call
		// onNewValues. The field is assigned before setValue, so if the input reports the value
		// back, the update method finds it equal and stops.
		if (mNdesVertical != aVal) {
			mNdesVertical = aVal;
			mNdesVerticalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setDeSVertical(double aVal) {
		Log.v(TAG, "setDeSVertical(" + aVal + ")");

		if (mDesVertical != aVal) {
			mDesVertical = aVal;
			mDesVerticalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setDeMVertical(double aVal) {
		Log.v(TAG, "setDeMVertical(" + aVal + ")");

		if (mDemVertical != aVal) {
			mDemVertical = aVal;
			mDemVerticalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setNdeMVertical(double aVal) {
		Log.v(TAG, "setNdeMVertical(" + aVal + ")");

		if (mNdemVertical != aVal) {
			mNdemVertical = aVal;
			mNdemVerticalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setNdeSHorizontal(double aVal) {
		Log.v(TAG, "setNdeSHorizontal(" + aVal + ")");

		if (mNdesHorizontal != aVal) {
			mNdesHorizontal = aVal;
			mNdesHorizontalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setDeSHorizontal(double aVal) {
		Log.v(TAG, "setDeSHorizontal(" + aVal + ")");

		if (mDesHorizontal != aVal) {
			mDesHorizontal = aVal;
			mDesHorizontalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setDeMHorizontal(double aVal) {
		Log.v(TAG, "setDeMHorizontal(" + aVal + ")");

		if (mDemHorizontal != aVal) {
			mDemHorizontal = aVal;
			mDemHorizontalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setNdeMHorizontal(double aVal) {
		Log.v(TAG, "setNdeMHorizontal(" + aVal + ")");

		if (mNdemHorizontal != aVal) {
			mNdemHorizontal = aVal;
			mNdemHorizontalInput.setValue(aVal);
			valuesUpdated();
		}

	}

	public void setSFeet(double aVal) {
		Log.v(TAG, "setSFeet(" + aVal + ")");

		if (mSFeet != aVal) {
			mSFeet = aVal;
			mSFeetInput.setValue(aVal);
			valuesUpdated();
		}

	}
	
	/**
	 * Recomputes the targets only: it fills no input, notifies no one and leaves the button state
	 * as it was.
	 */
	public void setMFeet(final double aMFeet) {
		Log.v(TAG, "setMFeet(" + aMFeet + ")");
		
		if (aMFeet != mMFeet) {
			mMFeet = aMFeet;
			calculateTargetValues();
		}
		
	}

	public void setSToM(double aVal) {
		Log.v(TAG, "setSToM(" + aVal + ")");

		if (mSToM != aVal) {
			mSToM = aVal;
			mSToMInput.setValue(aVal);
			valuesUpdated();
		}

	}
}
