/*
 * Animates a demo sensor pair from a starting reading to a target reading over a fixed travel
 * time, then hands off to a follow-up demo state chosen by an event number. Entering the state
 * arms a repeating timer. Each tick turns elapsed time into a fraction, eases it with an
 * accelerate-decelerate curve, and interpolates each unit's angle along the shorter arc and its
 * two photodiode values linearly. It then pushes accelerometer and photodiode updates for both
 * units. A demo event recomputes the same eased values, so the next state is seeded with wherever
 * the animation currently stands; exiting removes the timer.
 */
package com.soltador.common.service.state;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateHorizontal;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateHorizontalCorrected;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateHorizontalNine;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateHorizontalRotation;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateVertical;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateVerticalCorrected;
import com.soltador.common.service.state.shaftalignment.DemoAlignStateVerticalRotation;
import com.soltador.common.service.state.shaftalignment.DemoNineState;
import com.soltador.common.service.state.shaftalignment.DemoNineStateCorrected;
import com.soltador.common.service.state.shaftalignment.DemoThreeState;
import com.soltador.common.service.state.shaftalignment.DemoThreeStateCorrected;
import com.soltador.common.service.state.shaftalignment.DemoTwelveState;
import com.soltador.common.service.state.shaftalignment.DemoTwelveStateCorrected;
import com.soltador.common.service.state.softfoot.DemoBLLStateCorrected;
import com.soltador.common.service.state.softfoot.DemoBLLStateFound;
import com.soltador.common.service.state.softfoot.DemoBLTStateCorrected;
import com.soltador.common.service.state.softfoot.DemoBLTStateFound;
import com.soltador.common.service.state.softfoot.DemoBRLStateCorrected;
import com.soltador.common.service.state.softfoot.DemoBRLStateFound;
import com.soltador.common.service.state.softfoot.DemoBRTStateCorrected;
import com.soltador.common.service.state.softfoot.DemoBRTStateFound;
import com.soltador.common.service.state.softfoot.DemoFLLStateCorrected;
import com.soltador.common.service.state.softfoot.DemoFLLStateFound;
import com.soltador.common.service.state.softfoot.DemoFLTStateCorrected;
import com.soltador.common.service.state.softfoot.DemoFLTStateFound;
import com.soltador.common.service.state.softfoot.DemoFRLStateCorrected;
import com.soltador.common.service.state.softfoot.DemoFRLStateFound;
import com.soltador.common.service.state.softfoot.DemoFRTStateCorrected;
import com.soltador.common.service.state.softfoot.DemoFRTStateFound;
import com.soltador.common.service.state.vertical.DemoAlignStateAxisA;
import com.soltador.common.service.state.vertical.DemoAlignStateAxisB;
import com.soltador.common.service.state.vertical.DemoAlignStateRotateToNinety;
import com.soltador.common.service.state.vertical.DemoAlignStateRotateToOneEighty;
import com.soltador.common.service.state.vertical.DemoAlignStateShimVertical;
import com.soltador.math.FloatMath;
import com.soltador.utilities.Log;

public class DemoCalibrationState extends DemoBaseState {
	private static final String TAG = "DemoCalibrationState";
	/**
	 * Delay between ticks in milliseconds; onTimer subtracts its own running time from it when
	 * rearming.
	 */
	private static final int UPDATE_INTERVAL_MS = 83;
	/**
	 * Sent unchanged as the amplification argument of every photodiode update from this state.
	 */
	private static final double AMPLIFICATION_VALUE = 40.0D;
	/**
	 * Start and target readings for each unit; their angle, y1 and y2 fields are the endpoints of
	 * the animation and are only read here.
	 */
	private final DeviceValue mMovableFrom;
	private final DeviceValue mMovableTo;
	private final DeviceValue mStationaryFrom;
	private final DeviceValue mStationaryTo;
	/**
	 * Android's AccelerateDecelerateInterpolator maps t to cos((t+1)π)/2 + 0.5, so motion is slow
	 * near both ends: an input of 0.25 gives about 0.146, and 0.5 gives 0.5.
	 */
	private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	/**
	 * Taken in the constructor, not in onEnterState, so time spent between construction and entry
	 * already counts toward the travel.
	 */
	private long mStartTime;
	/**
	 * Length of the animation in milliseconds; getNormalizedTime divides the remaining time by it.
	 */
	private long mTravelTime;

	/**
	 * Stores both endpoints per unit and the travel time; the identifiers and address go to
	 * DemoBaseState.
	 */
	public DemoCalibrationState(ISensorServiceStateMachine state,
	        String macAddress, MeasuringUnit mMovableId,
	        MeasuringUnit mStationaryId, DeviceValue sourceMovable,
	        DeviceValue targetMovable, DeviceValue sourceStationary,
	        DeviceValue targetStationary, long travelTime) {
		super(state, macAddress, mMovableId, mStationaryId);
		this.mMovableFrom = sourceMovable;
		this.mMovableTo = targetMovable;
		this.mStationaryFrom = sourceStationary;
		this.mStationaryTo = targetStationary;
		this.mTravelTime = travelTime;
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onEnterState() {
		// Arms the first tick; each onTimer rearms the next one, so ticks keep coming until
		// onExitState removes the timer.
		getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
	}

	@Override
	public void onExitState() {
		getStateMachine().removeTimer();
	}

	@Override
	public void onTimer() {
		// Start of this tick's work, used below to shorten the next delay by however long this
		// tick took.
		long time = System.currentTimeMillis();

		// Past the end of the travel time the fraction is held at 1, so later ticks keep sending
		// the target values.
		float rt = getNormalizedTime(mStartTime, mTravelTime,
		        System.currentTimeMillis());
		float rtPrime = mInterpolator.getInterpolation(rt);

		double movableAngle = getAngle(mMovableFrom, mMovableTo, rtPrime);
		double x = getXfromAngle(movableAngle);
		double y = getYfromAngle(movableAngle);
		double z = getZfromAngle(DeviceType.MOVABLE, movableAngle);
		double vd1 = getY1(mMovableFrom, mMovableTo, rtPrime);
		double vd2 = getY2(mMovableFrom, mMovableTo, rtPrime);

		double stationaryAngle = getAngle(mStationaryFrom,
		        mStationaryTo, rtPrime);
		// Stationary values pass through float before being stored as double, so they carry only
		// float precision, unlike the movable ones.
		double staX = (float) getXfromAngle(stationaryAngle);
		double staY = (float) getYfromAngle(stationaryAngle);
		double staZ = (float) getZfromAngle(DeviceType.STATIONARY, stationaryAngle);
		double pd1 = getY1(mStationaryFrom, mStationaryTo,
		        rtPrime);
		double pd2 = getY2(mStationaryFrom, mStationaryTo,
		        rtPrime);

		// Both accelerometer updates go out before both photodiode updates, movable first each
		// time.
		sendAccelerometerUpdate(DeviceType.MOVABLE, x, y, z);
		sendAccelerometerUpdate(DeviceType.STATIONARY, staX, staY,
		        staZ);

		sendPhotoDiodeUpdate(DeviceType.MOVABLE, vd1, vd2,
		        AMPLIFICATION_VALUE);
		sendPhotoDiodeUpdate(DeviceType.STATIONARY, pd1, pd2,
		        AMPLIFICATION_VALUE);

		// Rearming happens only when a state machine is present; otherwise the tick chain ends
		// here.
		ISensorServiceStateMachine manager = getStateMachine();
		if (manager != null) {
			// Rearming with the rest of the interval keeps ticks about 83 ms apart from start to
			// start: a tick that took 10 ms rearms with 73 ms.
			long consumedTimeMs = System.currentTimeMillis() - time;
			manager.queueTimer(UPDATE_INTERVAL_MS - consumedTimeMs);
		}
	}

	/**
	 * Computes the elapsed fraction as 1 minus remaining time over travel time, read from
	 * mStartTime, mTravelTime and a fresh clock reading rather than from the arguments. With a
	 * 2000 ms travel time and 500 ms elapsed, 1500 / 2000 = 0.75 remains and 0.25 is returned. At
	 * 2500 ms the raw value 1.25 is clamped to 1; only the upper end is clamped.
	 */
	private float getNormalizedTime(long startTime, long travelTime,
	        long currentTimeMillis) {

		float totalFrames = (float) (mStartTime + mTravelTime - System
		        .currentTimeMillis());
		float framesApplied = (float) mTravelTime;
		float totalLeft = totalFrames / framesApplied;
		float applied = 1.0f - totalLeft;

		if (applied > 1.0f) {
			return 1.0f;
		}

		return applied;
	}

	/**
	 * Interpolates an angle and folds the result into the range -PI to PI. The difference is first
	 * folded into that range, then scaled by normalizedPos and added to the source angle. Going
	 * from 0.9·PI to -0.9·PI, the raw difference -1.8·PI becomes 0.2·PI, so the angle moves
	 * forward across the seam. At position 1 the sum 1.1·PI is folded back to -0.9·PI.
	 */
	private double getAngle(DeviceValue source, DeviceValue target, float normalizedPos) {
		double difference = target.angle - source.angle;

		// take the shorter way round the circle
		if (difference > FloatMath.PI) {
			difference -= FloatMath.TWO_PI;
		} else if (difference < -FloatMath.PI) {
			difference += FloatMath.TWO_PI;
		}

		double currentPosition = source.angle + difference * normalizedPos;
		// Adding the scaled difference can overshoot PI or -PI, so the result is shifted back by
		// one full turn.
		if (currentPosition > FloatMath.PI) {
			currentPosition -= FloatMath.TWO_PI;
		} else if (currentPosition < -FloatMath.PI) {
			currentPosition += FloatMath.TWO_PI;
		}
		return currentPosition;
	}

	/**
	 * Straight linear blend of the y1 values: going from 100 to 300 at position 0.25 yields 150.
	 */
	private static double getY1(DeviceValue source, DeviceValue target,
	        float normalizedPos) {
		return source.y1 + (target.y1 - source.y1) * normalizedPos;
	}

	/**
	 * Same linear blend as getY1, applied to y2.
	 */
	private static double getY2(DeviceValue source, DeviceValue target,
	        float normalizedPos) {
		return source.y2 + (target.y2 - source.y2) * normalizedPos;
	}

	/**
	 * Accelerometer X and Y are the negated cosine and sine of the angle. Angle 0 gives X = -1, Y
	 * = 0, and angle π/2 gives X = 0, Y = -1.
	 */
	protected static double getXfromAngle(double angle) {
		return - Math.cos ( angle);
	}

	protected static double getYfromAngle(double angle) {
		return - Math.sin ( angle);
	}

	/**
	 * Z ignores the angle: it is a fixed -π/2 for the movable unit and π/2 for any other device
	 * type.
	 */
	protected static double getZfromAngle(DeviceType device, double angle) {
		if (device == DeviceType.MOVABLE) {
			return -Math.PI / 2.0;
		}
		return Math.PI / 2.0;
	}

	@Override
	public void onDemoEvent(int event) {
		ISensorServiceStateMachine manager = getStateMachine();

		Log.d(TAG, "onDemoEvent " + event);

		// Same eased position as onTimer, so the new state starts from the values the last ticks
		// were sending.
		float rt = getNormalizedTime(mStartTime, mTravelTime,
		        System.currentTimeMillis());
		float rtPrime = mInterpolator.getInterpolation(rt);

		double movableAngle = getAngle(mMovableFrom, mMovableTo, rtPrime);
		// In this method staX and staY hold the movable unit's interpolated y1 and y2, not
		// accelerometer values.
		double staX = getY1(mMovableFrom, mMovableTo, rtPrime);
		double staY = getY2(mMovableFrom, mMovableTo, rtPrime);

		double stationaryAngle = getAngle(mStationaryFrom,
		        mStationaryTo, rtPrime);
		double pd1 = getY1(mStationaryFrom, mStationaryTo,
		        rtPrime);
		double pd2 = getY2(mStationaryFrom, mStationaryTo,
		        rtPrime);

		BaseState state = null;

		// Each event number appears in one branch only, so the unsorted order of the tests does
		// not change which state is built. Event 0 goes to idle without carrying readings.
		if (0 == event) {
			state = new IdleState(manager);
		} else if (2 == event) {
			state = new DemoNineState(manager, getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (3 == event) {
			state = new DemoTwelveState(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (4 == event) {
			state = new DemoThreeState(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (5 == event) {
			state = new DemoNineStateCorrected(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (6 == event) {
			state = new DemoTwelveStateCorrected(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (7 == event) {
			state = new DemoThreeStateCorrected(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (13 == event) {
			state = new DemoAlignStateVerticalRotation(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (8 == event) {
			state = new DemoAlignStateVertical(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (9 == event) {
			// Events 9 and 12 hand over only the movable angle; the photodiode values and the
			// stationary reading are dropped.
			state = new DemoAlignStateVerticalCorrected(getStateMachine(),
			        getMovable(), getStationary(), movableAngle);
		} else if (14 == event) {
			state = new DemoAlignStateHorizontalRotation(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (11 == event) {
			state = new DemoAlignStateHorizontal(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (15 == event) {
			state = new DemoAlignStateHorizontalNine(getStateMachine(),
			        getMovable(), getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (12 == event) {
			state = new DemoAlignStateHorizontalCorrected(getStateMachine(),
			        getMovable(), getStationary(), movableAngle);
		} else if (10 == event) {
			// Event 10 builds a connecting state that carries no readings.
			state = new DemoConnectingState(getStateMachine(), getMovable(),
			        getStationary());
		} else if (1 == event) {
			// do nothing...
		} else if (20 == event) {
			state = new DemoFLLStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (21 == event) {
			state = new DemoFLTStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (24 == event) {
			state = new DemoFRLStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (25 == event) {
			state = new DemoFRTStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (26 == event) {
			state = new DemoBLLStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (27 == event) {
			state = new DemoBLTStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (22 == event) {
			state = new DemoBRLStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (23 == event) {
			state = new DemoBRTStateFound(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		} else if (28 == event) {
			// Events 28 to 35 pass each unit's y1 value in both value slots, so these corrected
			// states start with the two photodiode values equal.
			state = new DemoFLLStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (29 == event) {
			state = new DemoFLTStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (32 == event) {
			state = new DemoFRLStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (33 == event) {
			state = new DemoFRTStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (34 == event) {
			state = new DemoBLLStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (35 == event) {
			state = new DemoBLTStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (30 == event) {
			state = new DemoBRLStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		} else if (31 == event) {
			state = new DemoBRTStateCorrected(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staX),
			        new DeviceValue(stationaryAngle, pd1, pd1));
		}else if(36 == event){
			 // Event 36 keeps the current angles but replaces every photodiode value with fixed
			 // numbers.
			 DeviceValue source = new DeviceValue(movableAngle, 31810.0D,31181.0D);
			 DeviceValue target = new DeviceValue(stationaryAngle, 28617.0D,34028.0D);
			state = new DemoAlignStateAxisA(getStateMachine(), getMovable(),
			        getStationary(),source, target);
		}else if(37 == event){
			state = new DemoAlignStateAxisB(getStateMachine(), getMovable(),
			        getStationary(), new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		}else if(38 == event){
			state = new DemoAlignStateRotateToNinety(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		}else if(39 == event){
			state = new DemoAlignStateRotateToOneEighty(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		}else if(40 == event){
			state = new DemoAlignStateShimVertical(getStateMachine(), getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		}else if(41 == event){
			state = new DemoSixState(manager, getMovable(),
			        getStationary(),
			        new DeviceValue(movableAngle, staX, staY),
			        new DeviceValue(stationaryAngle, pd1, pd2));
		}

		// Logged before the null check, so events without a branch log a null state.
		Log.d(TAG, "onDemoEvent" + state);
		if (state != null) {
			manager.onNextState(state);
		}
	}

	/**
	 * Laser, pause and resume requests are accepted and ignored while this animation runs.
	 */
	@Override
	public void onControlLaser(MeasuringUnit id, boolean on) {
	}

	@Override
	public void onResumeRequest() {
	}

	@Override
	public void onPauseRequest() {
	}
}
