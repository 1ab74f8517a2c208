/*
 * Drives a spacer-shaft measurement through three roll positions and then into an as-found or
 * as-corrected result state, and runs a background polling thread during live alignment. The
 * constructor installs a SpacerCalculation, applyMachineSettings feeds it the machine distances,
 * and startMeasuring(true) resets it and enters position 1. Each successful saveMeasuredValues
 * moves to the next position, with a target roll computed from the rolls already recorded. After
 * the third position it flips the reverse flag and shows the result. The live thread calls
 * setLiveValues about every 100 ms until an alignment-done method or onPause stops it, and
 * onResume restarts it if alignment was active.
 */
package com.soltador.spacershaft.measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltador.calculation.CalculationUtil;
import com.soltador.calculation.SpacerCalculation;
import com.soltador.common.R;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.state.AlignHorizontalState;
import com.soltador.common.measurement.state.AlignShimState;
import com.soltador.common.measurement.state.AlignVerticalState;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.FreeMeasuringState;
import com.soltador.common.measurement.state.ResultAsCorrectedState;
import com.soltador.common.measurement.state.ResultAsFoundState;
import com.soltador.math.FloatMath;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.utilities.Log;

public class SpacerMeasurementManager extends LaserMeasurementManager {
	
	private static String TAG = SpacerMeasurementManager.class.getSimpleName();

	/**
	 * A non-null reference means live alignment is active. onPause stops the thread but keeps the
	 * reference so onResume knows to restart. The alignment-done methods clear it.
	 */
	private LiveAlignmentThread mLiveAlignmentThread;

	public SpacerMeasurementManager(final Context context) {
		super(context);

		// Replaces the base calculation object, and the casts in applyMachineSettings,
		// startMeasuring and getMeasurementResult depend on this type.
		mCalculations = new SpacerCalculation();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume SpacerMeasurementManager");

		if (mLiveAlignmentThread != null) {
			Log.d(TAG, "onResume SpacerMeasurementManager starting thread");
			// A Java Thread cannot be started again once its run has ended, so a fresh instance
			// replaces the one stopped in onPause.
			mLiveAlignmentThread = new LiveAlignmentThread();
			mLiveAlignmentThread.start();
		}
	}

	@Override
	public void onPause() {
		if (mLiveAlignmentThread != null)
			mLiveAlignmentThread.setRunning(false);

		super.onPause();
	}

	@Override
	public void applyMachineSettings(final Machine machine) {
		// Throws ClassCastException for any machine that is not a SpacerMachine.
		final SpacerMachine spacerMachine = (SpacerMachine) machine;
		final double lengthCoupling = spacerMachine.getLengthCoupling();
		// Positions are measured from the centre of the coupling, hence the half-coupling terms.
		// Example: S-to-C 100, coupling 200, C-to-M 50, M-to-F1 300, F1-to-F2 400 gives x0 200, x1
		// 150, x2 450, x3 850.
		double x0 = machine.getLengthSToC(); // s - C
		x0 += 0.5 * lengthCoupling;
		double x1 = machine.getLengthCToM() + 0.5 * lengthCoupling;
		double x2 = x1 + machine.getLengthMToF1();
		double x3 = x2 + machine.getLengthF1ToF2();

		((SpacerCalculation) mCalculations).setLDSOfs(x0, x1, x2, x3, lengthCoupling);
	}

	@Override
	public void startMeasuring(final boolean reset) {
		// With reset false nothing happens.
		if (reset) {
			mCalculations.restartMeasurement();

			// Uses the corrected sequence when a previous state exists and it is not the as-found
			// result. With no state yet, or after an as-found result, it uses the found sequence.
			final int startState = (mCurrentMeasureState != null && mCurrentMeasureState.getId() != BaseStateMachine.STATE_RESULT_AS_FOUND_ID)
					? BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID : BaseStateMachine.STATE_MEASURE_1_FOUND_ID;
			float targetRoll = FloatMath.HALF_PI;
			// In a reverse measurement the first target is -π/2 instead of +π/2.
			if (mReverseMeasurement) {
				targetRoll = -targetRoll;
			}
			final FreeMeasuringState state = new FreeMeasuringState(mStateMachine, startState,
					FreeMeasuringState.class, targetRoll, R.string.NavMeasurePos1Key, "", R.string.Measure1Key);
			mStateMachine.setState(state);
			mCurrentMeasureState = state;
		}
	}

	@Override
	public boolean saveMeasuredValues() {
		Log.v(TAG, "Event saveMeasuredValues");
		final boolean ok = super.saveMeasuredValues();

		// On failure the current state is kept and simply set again at the end.
		if (ok) {
			float[] previousMeasurements = {};
			switch (mCurrentMeasureState.getId()) {
			case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID: {
				// The second target depends only on the averaged roll just recorded at position 1.
				final double targetRoll2 = CalculationUtil.calculateTargetRollForSecondMeasurement(mAverageRoll);
				mCurrentMeasureState = new FreeMeasuringState(mStateMachine, (mCurrentMeasureState.getId() == BaseStateMachine.STATE_MEASURE_1_FOUND_ID)
						? BaseStateMachine.STATE_MEASURE_2_FOUND_ID : BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID, FreeMeasuringState.class, targetRoll2, R.string.NavMeasurePos2Key, "",
						R.string.Measure2Key);
				previousMeasurements = new float[] { mAverageRoll };
				mCurrentMeasureState.setPreviousMeasurements(previousMeasurements);
				break;
			}
			case BaseStateMachine.STATE_MEASURE_2_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_2_CORRECTED_ID: {
				// Roll 0 is the position-1 roll stored in the calculations, combined with the
				// position-2 average just recorded.
				final double targetRoll3 = CalculationUtil.calculateTargetRollForThirdMeasurement((float) mCalculations.getRoll(0), mAverageRoll);
				mCurrentMeasureState = new FreeMeasuringState(mStateMachine, (mCurrentMeasureState.getId() == BaseStateMachine.STATE_MEASURE_2_FOUND_ID)
						? BaseStateMachine.STATE_MEASURE_3_FOUND_ID : BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID, FreeMeasuringState.class, targetRoll3, R.string.NavMeasurePos3Key,
						"", R.string.Measure3Key);
				previousMeasurements = new float[] { (float) mCalculations.getRoll(0), mAverageRoll };
				mCurrentMeasureState.setPreviousMeasurements(previousMeasurements);
				// Only the third position gets a custom acceptable deviance, and it is derived
				// from both earlier rolls and the third target.
				final float maxDeviance = CalculationUtil.calculateMaxDevianceForThirdMeasurement((float) mCalculations.getRoll(0), mAverageRoll, (float) targetRoll3);
				((BaseState) mCurrentMeasureState).setAcceptableDeviance(maxDeviance);
				break;
			}
			case BaseStateMachine.STATE_MEASURE_3_FOUND_ID:
			case BaseStateMachine.STATE_MEASURE_3_CORRECTED_ID: {
				// Toggles after every completed run, so the next startMeasuring begins at the
				// opposite-signed first target.
				final boolean newReverseMeasurementState = !mReverseMeasurement;
				updateReverseMeasurementValue(newReverseMeasurementState);

				if (mCurrentMeasureState.getId() == BaseStateMachine.STATE_MEASURE_3_FOUND_ID) {
					mCurrentMeasureState = new ResultAsFoundState(mStateMachine);
				} else {
					mCurrentMeasureState = new ResultAsCorrectedState(mStateMachine);
				}
				mCurrentMeasureState.setPreviousMeasurements(previousMeasurements);
				broadcastValues();
				break;
			}
			default:
				break;
			}
		}

		// Runs whether or not saving succeeded, so the state machine always reflects
		// mCurrentMeasureState.
		mStateMachine.setState(mCurrentMeasureState);

		return ok;
	}

	/**
	 * Stops the thread and drops the reference so a later onResume does not restart polling.
	 */
	public void verticalAlignmentDone() {
		if (mLiveAlignmentThread != null) {
			mLiveAlignmentThread.setRunning(false);
			mLiveAlignmentThread = null;
		}
	}

	public void horizontalAlignmentDone() {
		if (mLiveAlignmentThread != null) {
			mLiveAlignmentThread.setRunning(false);
			mLiveAlignmentThread = null;
		}
	}

	public void startHorizontalAlignment() {
		// Stops any running thread first, so at most one thread polls live values.
		horizontalAlignmentDone();
		mLiveAlignmentThread = new LiveAlignmentThread();
		mLiveAlignmentThread.start();

		mStateMachine.setState(AlignHorizontalState.class);
	}

	public void startVerticalAlignment() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Live vertical alignment is opt-in through the "live_shims" preference, which defaults to
		// false. When it is off, the shim state is entered without a polling thread.
		if (preferences.getBoolean("live_shims", false)) {
			verticalAlignmentDone();
			mLiveAlignmentThread = new LiveAlignmentThread();
			mLiveAlignmentThread.start();

			mStateMachine.setState(AlignVerticalState.class);
		} else {
			mStateMachine.setState(AlignShimState.class);
		}
	}

	public SpacerMeasurementResult getMeasurementResult() {
		// Copies the four current angles out of the calculation object into a new result object.
		final SpacerMeasurementResult result = new SpacerMeasurementResult();
		result.setHorizontalAAngle(((SpacerCalculation) mCalculations).getHorizontalAAngle());
		result.setHorizontalBAngle(((SpacerCalculation) mCalculations).getHorizontalBAngle());
		result.setVerticalAAngle(((SpacerCalculation) mCalculations).getVerticalAAngle());
		result.setVerticalBAngle(((SpacerCalculation) mCalculations).getVerticalBAngle());
		return result;
	}

	public class LiveAlignmentThread extends Thread {

		/**
		 * Checked once per loop pass, so after setRunning(false) the thread ends within about one
		 * setLiveValues call plus one 100 ms sleep.
		 */
		private boolean mRunning = true;

		LiveAlignmentThread() {
			super();

			setDaemon(true);
		}

		@Override
		public void run() {
			super.run();

			while (mRunning) {
				setLiveValues();
				try {
					// An interrupt is only logged and the loop continues, so mRunning is the only
					// way to end it.
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, this + "Done aligning");
		}

		public void setRunning(final boolean running) {
			mRunning = running;
		}
	}

	@Override
	public void updateReverseMeasurementValue(final boolean measurementValue) {
		// Listeners are notified only when the value actually changes.
		if (mReverseMeasurement != measurementValue) {
			mReverseMeasurement = measurementValue;
			for (final ChangeListener changeListener : mChangeListeners) {
				changeListener.setReverseMeasurement(mReverseMeasurement);
			}
		}
	}

}
