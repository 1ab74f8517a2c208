/*
 * Fragment that shows the measuring controls and switches them to match the current measurement
 * state. Buttons are shown and hidden per state on the UI thread, and live or saved values set
 * four tolerance flags. Those flags turn the adjustment-done button green when the current axis is
 * within tolerance. Adjustment-done and toggle presses go to listeners as this fragment's own
 * IFragmentListener. The current state is parcelled into the saved bundle and read back in
 * onCreate.
 */
package com.soltador.spacershaft.measurement.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.activity.MeasureActivity;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.fragment.IMeasurementControlFragment;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.spacershaft.R;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

public class MeasurementControlFragment extends AbstractMeasurementControlFragment implements IShaftAlignmentCalculationsListener {

	private static final String TAG = MeasurementControlFragment.class.getSimpleName();

	/**
	 * STATE_KEY ties onSaveInstanceState to the restore in onCreate.
	 */
	private static final String MACHINE_KEY = "machine", STATE_KEY = "state";

	public static MeasurementControlFragment newInstance() {
		final MeasurementControlFragment fragment = new MeasurementControlFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public MeasurementControlFragment() {
		super();
	}

	/**
	 * Registered listeners are cast to this interface, so each one must implement it or the cast
	 * throws ClassCastException.
	 */
	public interface IFragmentListener extends IMeasurementControlFragment.IFragmentListener {
		void onHorizontalAdjustmentDone();

		void onVerticalAdjustmentDone();

		void onToggled93Pressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the state parcelled in onSaveInstanceState, and on first creation leaves the
		// field as the base class set it.
		if (savedInstanceState != null) {
			mCurrentState = savedInstanceState.getParcelable(STATE_KEY);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_measure_controls, container, false);
		// The base createView wires the buttons found in this layout.
		return createView(rootView);
	}

	@Override
	public void onClick(final View v) {
		// Shim and live vertical alignment both report as vertical. In any other state, pressing
		// this button does nothing.
		if (v == mAdjustmentDoneButton) {
			switch (mCurrentState.getId()) {
			case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
				for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
					((IFragmentListener) listener).onHorizontalAdjustmentDone();
				}
				break;
			case BaseStateMachine.STATE_ALIGN_SHIM:
			case BaseStateMachine.STATE_ALIGN_VERTICAL:
				for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
					((IFragmentListener) listener).onVerticalAdjustmentDone();
				}
				break;
			default:
				break;
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final TextView demoText = (TextView) getView().findViewById(R.id.demo_mode);
		// Assumes the host is a MeasureActivity. INVISIBLE keeps the label's layout space when it
		// is hidden.
		demoText.setVisibility(((MeasureActivity) getActivity()).isDemoMode() ? View.VISIBLE : View.INVISIBLE);
		demoText.setTypeface(FontLoader.getTypeface(getActivity(), 0));
	}

	@Override
	protected void updateUIComponents() {
		super.updateUIComponents();

		// View changes are wrapped in a runnable and run through runOnUiThread, so they always run
		// on the UI thread.
		Runnable updateUiRunner = new Runnable() {

			@Override
			public void run() {
				// The runnable may run later than it was posted, so visibility is checked again
				// here.
				if (!isVisible()) {
					// Check if this is still visible, it may have been
					// removed by now
					return;
				}
				Log.i(TAG, "Update UI in state " + BaseStateMachine.resolveStateName(mCurrentState));
				switch (mCurrentState.getId()) {
				// alignment states
				case BaseStateMachine.STATE_ALIGN_SHIM:
				case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
				case BaseStateMachine.STATE_ALIGN_VERTICAL:
					hideRecordButton();
					hideRemeasureButton();
					showAdjustmentDoneButton();
					hideDoneButton();
					hideAdjustButton();
					break;
				// measuring states
				case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
				case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
				case BaseStateMachine.STATE_MEASURE_2_FOUND_ID:
				case BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID:
				case BaseStateMachine.STATE_MEASURE_3_FOUND_ID:
				case BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID:
					showRecordButton();
					hideRemeasureButton();
					hideAdjustmentDoneButton();
					hideDoneButton();
					hideAdjustButton();
					break;
				// result states
				case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
				case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:
					hideRecordButton();
					showDoneButton();
					showAdjustButton();
					hideAdjustmentDoneButton();
					showRemeasureButton();
					// The remeasure button is blue in result states and green once remeasuring,
					// and STATE_REMEASURE leaves the other buttons as they were.
					mRemeasureButton.setBackgroundColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
					break;
				case BaseStateMachine.STATE_REMEASURE:
					hideRecordButton();
					hideAdjustmentDoneButton();
					mRemeasureButton.setBackgroundColor(getResources().getColor(com.soltador.common.R.color.green_mid));
					break;
				default:
					break;
				}

				// Green means both ratio and offset flags are OK for the axis being aligned, and
				// anything else falls back to blue.
				if (((mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_SHIM) || (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL)) && mVerticalRatioOK
						&& mVerticalOffsetOK) {
					mAdjustmentDoneButton.setBackgroundColor(getResources().getColor(com.soltador.common.R.color.green_mid));
				} else if ((mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) && mHorizontalRatioOK && mHorizontalOffsetOK) {
					mAdjustmentDoneButton.setBackgroundColor(getResources().getColor(com.soltador.common.R.color.green_mid));
				} else {
					mAdjustmentDoneButton.setBackgroundColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
				}
			}
		};

		// Nothing is posted while the fragment is not visible.
		if (isVisible()) {
			getActivity().runOnUiThread(updateUiRunner);
		}
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		super.onNewMeasurementState(state);
		// A null state is ignored, keeping the previous one.
		if (state == null) {
			return;
		}
		mCurrentState = state;
		// Before the view is initialised or while the fragment is detached, the state is only
		// stored and the UI catches up later.
		if (mInitializedView && isAdded()) {
			updateButtonText();
			updateUIComponents();
		}
	}

	@Override
	protected void updateButtonText() {
		// In manual mode the text comes from the state's own resource. In auto mode fixed labels
		// are shown per position, and result states only clear mAutoMeasureStarted, leaving the
		// text unchanged.
		if (!mAutoMeasure) {
			setRecordButtonText(getResources().getString(mCurrentState.getButtonText()));
		} else {
			switch (mCurrentState.getId()) {
			case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID:
				setRecordButtonText(getResources().getString(com.soltador.common.R.string.Automatic1Key));
				break;
			case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
			case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:
				mAutoMeasureStarted = false;
				break;
			case BaseStateMachine.STATE_MEASURE_2_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID:
				setRecordButtonText(getResources().getString(com.soltador.common.R.string.Automatic2Key));
				break;
			case BaseStateMachine.STATE_MEASURE_3_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID:
				setRecordButtonText(getResources().getString(com.soltador.common.R.string.Automatic3Key));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onToggle93ButtonPressed() {
		Log.d(TAG, "onToggle93ButtonPressed()");
		// Each listener is cast the same way as in onClick.
		for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
			((IFragmentListener) listener).onToggled93Pressed();
		}
	}

	@Override
	public void onLiveValue(double distance, double yOff, double yAngle, double dist2, double splitterOff, double splitterAngle, double shimsA, double shimsB,
			double oppositeCorrectionAngle, double thisCorrectionAngle) {
		// Live values go through exactly the same tolerance check as saved values.
		onValue(distance, yOff, yAngle, dist2, splitterOff, splitterAngle, shimsA, shimsB, oppositeCorrectionAngle, thisCorrectionAngle);
	}

	@Override
	public void onValue(double distance, double yOff, double yAngle, double dist2, double splitterOff, double splitterAngle, double shimsA, double shimsB,
			double oppositeCorrectionAngle, double thisCorrectionAngle) {

		final SpacerMachine spacerMachine = (SpacerMachine) getMachine();
		// With no machine the flags keep their previous values, but the UI is still refreshed.
		if (spacerMachine != null) {
			final double toleranceOffset = spacerMachine.getAcceptableOffsetTolerance();
			// Bounds are strict, so with a tolerance of 0.05 a value of 0.04 is OK, while 0.05 or
			// -0.05 is not.
			mHorizontalOffsetOK = (yOff < toleranceOffset) && (yOff > -spacerMachine.getAcceptableOffsetTolerance());
			mVerticalOffsetOK = (splitterAngle < spacerMachine.getAcceptableOffsetTolerance()) && (splitterAngle > -spacerMachine.getAcceptableOffsetTolerance());

			// Ratio flags use the angle tolerance instead of the offset tolerance.
			mHorizontalRatioOK = (oppositeCorrectionAngle < spacerMachine.getAcceptableAngleTolerance()) && (oppositeCorrectionAngle > -spacerMachine.getAcceptableAngleTolerance());
			mVerticalRatioOK = (thisCorrectionAngle < spacerMachine.getAcceptableAngleTolerance()) && (thisCorrectionAngle > -spacerMachine.getAcceptableAngleTolerance());
		}
		updateUIComponents();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcels the current state so onCreate can restore it after the fragment is recreated.
		outState.putParcelable(STATE_KEY, mCurrentState);
	}

}
