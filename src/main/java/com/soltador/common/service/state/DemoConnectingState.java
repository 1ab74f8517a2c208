/*
 * Plays the connecting phase for demo measuring units without any radio link. On entry it reports
 * CONNECTING and arms a 500 ms timer. In that window onDemoEvent can store a scenario code, and
 * onTimer then builds the matching demo alignment or soft-foot state from that code (3 when none
 * arrived) and passes it to the state machine. When the machine calls onExitState, the timer is
 * cancelled and fixed calibration tables are loaded into both units. The view is then told the
 * pair is connected, calibrated, not charging and at battery level 50. Event code 0 skips the
 * scenario and returns to idle.
 */
package com.soltador.common.service.state;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorState;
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

public class DemoConnectingState extends DemoBaseState {
	private static final String TAG = DemoConnectingState.class.getSimpleName();

	/**
	 * Both units are kept here as well as in DemoBaseState because onTimer hands them to every
	 * scenario state it builds and onExitState writes calibration into them.
	 */
	private MeasuringUnit mMovable;
	private MeasuringUnit mStationary;
	// demo scenario entered on the next timer tick, set by onDemoEvent()
	private int nextEvent = 3;

	/**
	 * Calibration bytes written into the movable unit on exit. The offset comments give a 200-byte
	 * layout: four single-byte header fields, then 4-byte fields from offset 4 to 196. It matches
	 * the stationary table except for the last byte of the fields at offsets 20, 28, 40 and 48.
	 */
	private static final byte[] CALIBRATION_DATA_MOVABLE = {
			1,  // 0  byte version  // TODO: use correct version
			0, // 1  byte reserved 3
			0, // 2  byte reserved 2
			0, // 3  byte reserved 1
			(byte) 193, (byte)  242, (byte) 165, 25, // 4 - float x_slope
			(byte) 198, (byte)  243, (byte) 165, 25, // 8 - float y_slope
			(byte) 134, 1, 67, (byte) 187, // 12 - int32 z_offset
			(byte) 134, 1, 67, (byte) 187, // 16 - int32 x_offset
			(byte) 255, (byte) 255, 127, (byte) 191, // 20 - uint32 x1_count
			(byte) 134, 1, 67, (byte) 187, // 24 - int32 y1_offset
			(byte) 255, (byte) 255, 127, (byte)  63, // 28 - uint32 y1_count
			(byte) 134, 1, 67, (byte) 187, // 32 - int32 x2_offset
			(byte)   0,    0,  64, (byte) 187, // 36 - uint32 x2_count
			(byte) 255, (byte) 255, 127, (byte)  63, // 40 - uint32 y2_offset
			(byte) 134, 1, 67, (byte) 187, // 44 - int32 y2_count
			(byte) 255, (byte) 255, 127, (byte) 191, // 48 - int32 x_noise_eu
			(byte)  86,  (byte) 172, (byte)  85, (byte) 187, // 52 - int32 y_noise
			(byte) 134, 1, 67, (byte) 187, // 56 - int32 zAbsolute
			(byte) 255, (byte) 255, (byte) 127, (byte) 191, // 60 - reserved
			(byte) 134, 1, 67, (byte) 187, // 64 - lx_diff
			(byte) 134, 1, 67, (byte) 187, // 68 - ly_diff
			(byte) 134, 1, 67, (byte) 187, // 72 - dx_diff
			(byte) 134, 1, 67, (byte) 187, // 76 - dy_diff
			(byte) 255, (byte) 255, 127, (byte)  63, // 80 - date
			(byte) 100,  (byte) 103,  (byte) 164, (byte)  26, // 84 - softfoot
			(byte) 235, (byte)  255,  (byte) 255, (byte)  64, // 88 - axisCenter
			(byte) 246, (byte)  255,  (byte) 15, (byte)  65, // 92 - axisCenter
			(byte) 235, (byte)  255,  (byte) 31, (byte)  65, // 96 - axisCenter
			(byte) 0, (byte)  0,  (byte)48,  (byte)65, // 100 - axisCenter
			(byte) 0, (byte)  0,  (byte)64,  (byte)65, // 104 - axisCenter
			(byte) 0, (byte)  0,  (byte)80,  (byte)65, // 108 - axisCenter
			(byte) 0, (byte)  0,  (byte)96,  (byte)65, // 112 - axisCenter
			(byte) 246, (byte)  255,  (byte)111,  (byte)65, // 116 - axisCenter
			(byte) 246, (byte)  255,  (byte)127,  (byte)65, // 120 - axisCenter
			(byte) 96, (byte)  90,  (byte)31,  (byte)71, // 124 - axisCenter
			(byte) 128, (byte)  128,  (byte)22,  (byte)71, // 128 - axisCenter
			(byte) 224, (byte)  167,  (byte)12,  (byte)71, // 132 - axisCenter
			(byte) 96, (byte)  253,  (byte)2,  (byte)71, // 136 - axisCenter
			(byte) 64, (byte)  152,  (byte)243,  (byte)70, // 140 - axisCenter
			(byte) 128, (byte)  125,  (byte)223,  (byte)70, // 144 - axisCenter
			(byte) 192, (byte)  26,  (byte)203,  (byte)70, // 148 - axisCenter
			(byte) 192, (byte)  3,  (byte)183,  (byte)70, // 152 - axisCenter
			(byte) 128, (byte)  28,  (byte)165,  (byte)70, // 156 - axisCenter
			(byte) 192, (byte)  227,  (byte)167,  (byte)70, // 160 - axisCenter
			(byte) 128, (byte)  117,  (byte)187,  (byte)70, // 164 - axisCenter
			(byte) 0, (byte)  178,  (byte)205,  (byte)70, // 168 - axisCenter
			(byte) 128, (byte)  164,  (byte)224,  (byte)70, // 172 - axisCenter
			(byte) 64, (byte)  188,  (byte)243,  (byte)70, // 176 - axisCenter
			(byte) 128, (byte)  161,  (byte)2,  (byte)71, // 180 - axisCenter
			(byte) 0, (byte)  60,  (byte)11,  (byte)71, // 184 - axisCenter
			(byte) 192, (byte)  122,  (byte)19,  (byte)71, // 188 - axisCenter
			(byte) 128, (byte)  214,  (byte)29,  (byte)71, // 192 - axisCenter
			(byte) 0, 0, 0, 0, // 196 - int32 flags
	};

	/**
	 * Stationary counterpart with the same offsets. Keep both tables the same length and field
	 * order when editing, since each unit is given its own array in onExitState.
	 */
	private static final byte[] CALIBRATION_DATA_STATIONARY = {
			1,  // 0  byte version  // TODO: use correct version
			0, // 1  byte reserved 3
			0, // 2  byte reserved 2
			0, // 3  byte reserved 1
			(byte) 193, (byte)  242, (byte) 165, 25, // 4 - float x_slope
			(byte) 198, (byte)  243, (byte) 165, 25, // 8 - float y_slope
			(byte) 134, 1, 67, (byte) 187, // 12 - int32 z_offset
			(byte) 134, 1, 67, (byte) 187, // 16 - int32 x_offset
			(byte) 255, (byte) 255, 127, (byte)  63, // 20 - uint32 x1_count
			(byte) 134, 1, 67, (byte) 187, // 24 - int32 y1_offset
			(byte) 255, (byte) 255, 127, (byte) 191, // 28 - uint32 y1_count
			(byte) 134, 1, 67, (byte) 187, // 32 - int32 x2_offset
			(byte)   0,    0,  64, (byte) 187, // 36 - uint32 x2_count
			(byte) 255, (byte) 255, 127, (byte) 191, // 40 - uint32 y2_offset
			(byte) 134, 1, 67, (byte) 187, // 44 - int32 y2_count
			(byte) 255, (byte) 255, 127, (byte)  63, // 48 - int32 x_noise_eu
			(byte)  86,  (byte) 172, (byte)  85, (byte) 187, // 52 - int32 y_noise
			(byte) 134, 1, 67, (byte) 187, // 56 - int32 zAbsolute
			(byte) 255, (byte) 255, (byte) 127, (byte) 191, // 60 - reserved
			(byte) 134, 1, 67, (byte) 187, // 64 - lx_diff
			(byte) 134, 1, 67, (byte) 187, // 68 - ly_diff
			(byte) 134, 1, 67, (byte) 187, // 72 - dx_diff
			(byte) 134, 1, 67, (byte) 187, // 76 - dy_diff
			(byte) 255, (byte) 255, 127, (byte)  63, // 80 - date
			(byte) 100,  (byte) 103,  (byte) 164, (byte)  26, // 84 - softfoot
			(byte) 235, (byte)  255,  (byte) 255, (byte)  64, // 88 - axisCenter
			(byte) 246, (byte)  255,  (byte) 15, (byte)  65, // 92 - axisCenter
			(byte) 235, (byte)  255,  (byte) 31, (byte)  65, // 96 - axisCenter
			(byte) 0, (byte)  0,  (byte)48,  (byte)65, // 100 - axisCenter
			(byte) 0, (byte)  0,  (byte)64,  (byte)65, // 104 - axisCenter
			(byte) 0, (byte)  0,  (byte)80,  (byte)65, // 108 - axisCenter
			(byte) 0, (byte)  0,  (byte)96,  (byte)65, // 112 - axisCenter
			(byte) 246, (byte)  255,  (byte)111,  (byte)65, // 116 - axisCenter
			(byte) 246, (byte)  255,  (byte)127,  (byte)65, // 120 - axisCenter
			(byte) 96, (byte)  90,  (byte)31,  (byte)71, // 124 - axisCenter
			(byte) 128, (byte)  128,  (byte)22,  (byte)71, // 128 - axisCenter
			(byte) 224, (byte)  167,  (byte)12,  (byte)71, // 132 - axisCenter
			(byte) 96, (byte)  253,  (byte)2,  (byte)71, // 136 - axisCenter
			(byte) 64, (byte)  152,  (byte)243,  (byte)70, // 140 - axisCenter
			(byte) 128, (byte)  125,  (byte)223,  (byte)70, // 144 - axisCenter
			(byte) 192, (byte)  26,  (byte)203,  (byte)70, // 148 - axisCenter
			(byte) 192, (byte)  3,  (byte)183,  (byte)70, // 152 - axisCenter
			(byte) 128, (byte)  28,  (byte)165,  (byte)70, // 156 - axisCenter
			(byte) 192, (byte)  227,  (byte)167,  (byte)70, // 160 - axisCenter
			(byte) 128, (byte)  117,  (byte)187,  (byte)70, // 164 - axisCenter
			(byte) 0, (byte)  178,  (byte)205,  (byte)70, // 168 - axisCenter
			(byte) 128, (byte)  164,  (byte)224,  (byte)70, // 172 - axisCenter
			(byte) 64, (byte)  188,  (byte)243,  (byte)70, // 176 - axisCenter
			(byte) 128, (byte)  161,  (byte)2,  (byte)71, // 180 - axisCenter
			(byte) 0, (byte)  60,  (byte)11,  (byte)71, // 184 - axisCenter
			(byte) 192, (byte)  122,  (byte)19,  (byte)71, // 188 - axisCenter
			(byte) 128, (byte)  214,  (byte)29,  (byte)71, // 192 - axisCenter
			(byte) 0, 0, 0, 0, // 196 - int32 flags
	};

	/**
	 * Passes the units to DemoBaseState under this class's tag; nothing is sent and no timer is
	 * armed until onEnterState.
	 */
	public DemoConnectingState(ISensorServiceStateMachine stateMachine, MeasuringUnit movable, MeasuringUnit stationary) {
		super(stateMachine, TAG, movable, stationary);

		mMovable = movable;
		mStationary = stationary;
	}

	/**
	 * Any code is stored for the next onTimer call, so the last event before the 500 ms timer
	 * fires wins; for example, events 20 then 28 lead to DemoFLLStateCorrected. Code 0 is also
	 * acted on at once by switching to IdleState, without waiting for the timer.
	 */
	@Override
	public void onDemoEvent(int event) {
		if (event == 0) {
			IdleState state = new IdleState(getStateMachine());
			getStateMachine().onNextState(state);
		}
		nextEvent = event;
	}

	/**
	 * Reports CONNECTING first, then arms the only timer this state uses; onTimer decides the next
	 * state when it expires.
	 */
	@Override
	public void onEnterState() {
		// notify view
		sendSensorState(SensorState.CONNECTING);
		getStateMachine().queueTimer(500);

	}
	/**
	 * The timer is cancelled first so a pending onTimer cannot start a second transition out of a
	 * state already being left. Calibration is set on both units before CONNECTED and the
	 * calibration reports go out, so the units passed to sendCalibrationData already hold the demo
	 * tables. Each unit is then reported as not charging with battery level 50.
	 */
	@Override
	public void onExitState() {
		ISensorServiceStateMachine stateMachine = getStateMachine();
		stateMachine.removeTimer();

		mMovable.setCalibrationData(CALIBRATION_DATA_MOVABLE);
		mStationary.setCalibrationData(CALIBRATION_DATA_STATIONARY);


		sendSensorState(SensorState.CONNECTED);
		sendCalibrationData(DeviceType.MOVABLE, mMovable);
		sendCalibrationData(DeviceType.STATIONARY, mStationary);

		sendChargingUpdate(DeviceType.MOVABLE, false);
		sendBatteryUpdate(DeviceType.MOVABLE, 50);

		sendChargingUpdate(DeviceType.STATIONARY, false);
		sendBatteryUpdate(DeviceType.STATIONARY, 50);

	}

	/**
	 * Demo units have no laser to drive, so requests are ignored here.
	 */
	@Override
	public void onControlLaser(MeasuringUnit measuringUnit, boolean enable) {}

	/**
	 * Translates the stored scenario code into a new state built with the same units. Where two
	 * DeviceValue start values are passed, y1 and y2 are always 0 and the angles are -π/2
	 * (movable) and +π/2 (stationary), -π and +π, or 0 for both. Codes 1, 10, 16 to 19, above 35
	 * and below 0 have no case and fall to IdleState.
	 */
	@Override
	public void onTimer() {
		BaseState state;
		switch (nextEvent) {
			case 0:
				state = new IdleState(getStateMachine());
				break;
			// Code 3 is the initial value of nextEvent, so DemoTwelveState runs when no demo event
			// arrived before the timer.
			case 3:
				state = new DemoTwelveState(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			// Movable starts at angle -π and stationary at +π.
			case 4:
				state = new DemoThreeState(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI, 0, 0),
						new DeviceValue(Math.PI, 0, 0));
				break;
			// Both units start at angle 0 with y1 and y2 at 0.
			case 2:
				state = new DemoNineState(getStateMachine(), mMovable, mStationary,
						new DeviceValue(0, 0, 0),
						new DeviceValue(0, 0, 0));
				break;
			// Codes 6, 7 and 5 build the Corrected classes matching codes 3, 4 and 2, with
			// identical start values.
			case 6:
				state = new DemoTwelveStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 7:
				state = new DemoThreeStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI, 0, 0),
						new DeviceValue(Math.PI, 0, 0));
				break;
			case 5:
				state = new DemoNineStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(0, 0, 0),
						new DeviceValue(0, 0, 0));
				break;
			case 8:
				state = new DemoAlignStateVertical(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			// Codes 9 and 12 pass a single angle of π instead of two DeviceValue start values.
			case 9:
				state = new DemoAlignStateVerticalCorrected(getStateMachine(), mMovable, mStationary, Math.PI);
				break;
			case 11:
				state = new DemoAlignStateHorizontal(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI, 0, 0),
						new DeviceValue(Math.PI, 0, 0));
				break;
			case 12:
				state = new DemoAlignStateHorizontalCorrected(getStateMachine(), mMovable, mStationary, Math.PI);
				break;
			case 13:
				state = new DemoAlignStateVerticalRotation(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 14:
				state = new DemoAlignStateHorizontalRotation(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI, 0, 0),
						new DeviceValue(Math.PI, 0, 0));
				break;
			// Code 15 swaps the signs used by code 14: movable starts at +π and stationary at -π.
			case 15:
				state = new DemoAlignStateHorizontalNine(getStateMachine(), mMovable, mStationary,
						new DeviceValue(Math.PI, 0, 0),
						new DeviceValue(-Math.PI, 0, 0));
				break;
			// Codes 20 to 27 build the Found soft-foot states and 28 to 35 the matching Corrected
			// ones in the same order (20 and 28 FLL, 21 and 29 FLT, and so on), all with -π/2 and
			// +π/2 start angles.
			case 20:
				state = new DemoFLLStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 21:
				state = new DemoFLTStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 22:
				state = new DemoBRLStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 23:
				state = new DemoBRTStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 24:
				state = new DemoFRLStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 25:
				state = new DemoFRTStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 26:
				state = new DemoBLLStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 27:
				state = new DemoBLTStateFound(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 28:
				state = new DemoFLLStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 29:
				state = new DemoFLTStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 30:
				state = new DemoBRLStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 31:
				state = new DemoBRTStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 32:
				state = new DemoFRLStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 33:
				state = new DemoFRTStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 34:
				state = new DemoBLLStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;
			case 35:
				state = new DemoBLTStateCorrected(getStateMachine(), mMovable, mStationary,
						new DeviceValue(-Math.PI / 2, 0, 0),
						new DeviceValue(Math.PI / 2, 0, 0));
				break;

			// Unmapped codes end the demo at IdleState rather than leave the connecting state
			// running.
			default:
				state = new IdleState(getStateMachine());
		}

		// The null check guards only the final hand-off; when the machine is null the built state
		// is dropped and this state stays current.
		ISensorServiceStateMachine stateMachine = getStateMachine();
		if (null != stateMachine) {
			stateMachine.onNextState(state);
		}
	}
}
