/*
 * Runs the background side of the sensor link: bound clients call the SensorServiceBinder, whose
 * methods only post Message objects to a single HandlerThread, and handleMessage on that thread
 * either updates a listener list or forwards the request to the current ISensorServiceState.
 * States reach back through the private StateMachine, which swaps the current state, schedules or
 * cancels timer messages and hands out the RemoteCallbackList instances they broadcast on.
 * Application and activity lifecycle callbacks feed the same queue: the app going inactive
 * disconnects, going active reconnects to the last units a client asked for, and MeasureActivity
 * toggles pause and resume. The handler exists only after onCreate, so every path that posts a
 * message relies on onCreate having run first.
 */
package com.soltador.common.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.soltador.common.application.ApplicationLifeCycleManager;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.ISensorServiceState;
import com.soltador.common.service.state.ISensorServiceStateMachine;
import com.soltador.common.service.state.IdleState;
import com.soltador.common.service.state.UninitializedState;
import com.soltador.utilities.Log;

public class SensorService extends Service implements Handler.Callback,
		ApplicationLifeCycleManager.ApplicationLifeCycleListener {

	private static final String TAG = "SensorService";

	/**
	 * Compared with equals in onActivityActive and onActivityInActive; only an activity reported
	 * under this name triggers resume and pause.
	 */
	private static final String MEASURE_ACTIVITY = "MeasureActivity";

	/**
	 * Created and registered in onCreate and unregistered in onDestroy; it delivers the
	 * application and activity callbacks implemented below.
	 */
	private ApplicationLifeCycleManager mLifeCycleManager;

	/**
	 * Message what codes dispatched by the switch in handleMessage; each must stay unique, and a
	 * code with no case there is dropped without effect. Codes 10, 11 and 16 to 22 are not
	 * assigned.
	 */
	private static final int HANDLER_REGISTER_CONNECTION_LISTENER = 0;

	private static final int HANDLER_UNREGISTER_CONNECTION_LISTENER = 1;

	private static final int HANDLER_REGISTER_MOVABLE_ACCELEROMETER_LISTENER = 2;

	private static final int HANDLER_UNREGISTER_MOVABLE_ACCELEROMETER_LISTENER = 3;

	private static final int HANDLER_REGISTER_STATIONARY_ACCELEROMETER_LISTENER = 4;

	private static final int HANDLER_UNREGISTER_STATIONARY_ACCELEROMETER_LISTENER = 5;

	private static final int HANDLER_REGISTER_PHOTO_DIODE_LISTENER = 6;

	private static final int HANDLER_UNREGISTER_PHOTO_DIODE_LISTENER = 7;

	private static final int HANDLER_REGISTER_BATTERY_LISTENER = 8;

	private static final int HANDLER_UNREGISTER_BATTERY_LISTENER = 9;

	private static final int HANDLER_CONNECT = 12;

	private static final int HANDLER_DISCONNECT = 13;

	private static final int HANDLER_GET_CALIBRATION_DATA = 14;

	/**
	 * Posted with a delay by StateMachine.queueTimer and removed as a group by removeTimer, so all
	 * pending timers share this one code.
	 */
	private static final int HANDLER_TIMER = 15;

	private static final int HANDLER_ON_DEMO_EVENT = 23;

	private static final int HANDLER_CONTROL_LASER = 24;

	private static final int HANDLER_PAUSE = 25;

	private static final int HANDLER_RESUME = 26;

	private static final int HANDLER_GET_SELECTED_DEVICES = 27;

	/**
	 * Demo event codes a client passes to onDemoEvent; the service only boxes the value and
	 * forwards it to the current state, which decides what each code means. Values 16 to 19 are
	 * not assigned.
	 */
	public static final int DEMO_REQUEST_IDLE = 0;

	public static final int DEMO_REQUEST_START = 1;

	public static final int DEMO_REQUEST_9_O_CLOCK_FOUND = 2;

	public static final int DEMO_REQUEST_12_O_CLOCK_FOUND = 3;

	public static final int DEMO_REQUEST_3_O_CLOCK_FOUND = 4;

	public static final int DEMO_REQUEST_9_O_CLOCK_CORRECTED = 5;

	public static final int DEMO_REQUEST_12_O_CLOCK_CORRECTED = 6;

	public static final int DEMO_REQUEST_3_O_CLOCK_CORRECTED = 7;

	public static final int DEMO_REQUEST_ALIGN_VERTICAL = 8;

	public static final int DEMO_REQUEST_ALIGN_VERTICAL_CORRECTED = 9;

	public static final int DEMO_REQUEST_CONNECTING = 10;

	public static final int DEMO_REQUEST_ALIGN_HORIZONTAL = 11;

	public static final int DEMO_REQUEST_ALIGN_HORIZONTAL_CORRECTED = 12;

	public static final int DEMO_REQUEST_ALIGN_VERTICAL_ROTATION = 13;

	public static final int DEMO_REQUEST_ALIGN_HORIZONTAL_ROTATION = 14;

	public static final int DEMO_REQUEST_ALIGN_HORIZONTAL_NINE = 15;

	public static final int DEMO_REQUEST_FLL_FOUND = 20;

	public static final int DEMO_REQUEST_FLT_FOUND = 21;

	public static final int DEMO_REQUEST_BRL_FOUND = 22;

	public static final int DEMO_REQUEST_BRT_FOUND = 23;

	public static final int DEMO_REQUEST_FRL_FOUND = 24;

	public static final int DEMO_REQUEST_FRT_FOUND = 25;

	public static final int DEMO_REQUEST_BLL_FOUND = 26;

	public static final int DEMO_REQUEST_BLT_FOUND = 27;

	public static final int DEMO_REQUEST_FLL_CORRECTED = 28;

	public static final int DEMO_REQUEST_FLT_CORRECTED = 29;

	public static final int DEMO_REQUEST_BRL_CORRECTED = 30;

	public static final int DEMO_REQUEST_BRT_CORRECTED = 31;

	public static final int DEMO_REQUEST_FRL_CORRECTED = 32;

	public static final int DEMO_REQUEST_FRT_CORRECTED = 33;

	public static final int DEMO_REQUEST_BLL_CORRECTED = 34;

	public static final int DEMO_REQUEST_BLT_CORRECTED = 35;

	public static final int DEMO_REQUEST_ALIGN_AXIS_A = 36;

	public static final int DEMO_REQUEST_ALIGN_AXIS_B = 37;

	public static final int DEMO_REQUEST_ALIGN_ROTATE_TO_NINETY = 38;

	public static final int DEMO_REQUEST_ALIGN_ROTATE_TO_ONE_EIGHTY = 39;

	public static final int DEMO_REQUEST_ALIGN_SHIM_VERTICAL = 40;

	public static final int DEMO_REQUEST_6_O_CLOCK_FOUND = 41;

	/**
	 * One binder instance, returned from onBind for every bind.
	 */
	private SensorServiceBinder mSensorServiceBinder;

	private StateMachine mStateMachine;

	/**
	 * Only this state receives forwarded requests; it is replaced solely through
	 * StateMachine.onNextState and starts as UninitializedState until onCreate moves it to
	 * IdleState.
	 */
	private ISensorServiceState mCurrentState;

	private boolean mPendingResume;

	/**
	 * Set in onCreate on the background HandlerThread's looper; work posted through it runs one
	 * message at a time on that thread.
	 */
	private Handler mHandler;

	/**
	 * These lists are registered and unregistered on the handler thread and handed to states
	 * through StateMachine for broadcasting.
	 */
	private RemoteCallbackList<IConnectionListener> mConnectionListeners;

	private RemoteCallbackList<IAccelerometerListener> mMovableAccelerometerListeners;

	private RemoteCallbackList<IAccelerometerListener> mStationaryAccelerometerListeners;

	private RemoteCallbackList<IPhotoDiodeListener> mPhotoDiodeListeners;

	private RemoteCallbackList<IBatteryListener> mBatteryListeners;

	/**
	 * Last unit pair a client passed to the binder's connect; kept across app inactive and active
	 * so the lifecycle reconnect reuses it, cleared by a client disconnect, and reported by
	 * onHandleGetSelectedDevices.
	 */
	private MeasuringUnit mMovable;

	private MeasuringUnit mStationary;

	/**
	 * Builds everything that does not need a looper; creating the handler and moving to IdleState
	 * wait for onCreate.
	 */
	public SensorService() {
		super();
		Log.d(TAG, "SensorService()");
		mStateMachine = new StateMachine();
		mCurrentState = new UninitializedState(mStateMachine);
		mSensorServiceBinder = new SensorServiceBinder();
		mConnectionListeners = new RemoteCallbackList<IConnectionListener>();
		mMovableAccelerometerListeners = new RemoteCallbackList<IAccelerometerListener>();
		mStationaryAccelerometerListeners = new RemoteCallbackList<IAccelerometerListener>();
		mPhotoDiodeListeners = new RemoteCallbackList<IPhotoDiodeListener>();
		mBatteryListeners = new RemoteCallbackList<IBatteryListener>();
	}

	@Override
	public IBinder onBind(Intent i) {
		return mSensorServiceBinder;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate()");
		// A dedicated background-priority thread, so queued binder requests, timers and lifecycle
		// events reach the states one at a time and off the main thread.
		HandlerThread thread = new HandlerThread(
				SensorServiceBinder.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mHandler = new Handler(thread.getLooper(), this);
		// Leaves UninitializedState: onNextState calls its onExitState, enters IdleState and then
		// sends pause or resume depending on whether the old state reported itself resumed.
		mStateMachine.onNextState(new IdleState(mStateMachine));

		mLifeCycleManager = new ApplicationLifeCycleManager(this);
		mLifeCycleManager.registerListener(this);

	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		// Lifecycle callbacks are stopped before the looper quits; Looper.quit discards messages
		// still queued, including pending timers.
		mLifeCycleManager.unregisterListener();
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onApplicationActive() {
		Log.v(TAG, "onApplicationActive()");
		// Not an external request, so mMovable and mStationary are left as they are; after a
		// client disconnect both are null and the connect message carries nulls.
		connect(mMovable, mStationary, false);
	}

	@Override
	public void onApplicationInActive() {
		Log.v(TAG, "onApplicationInActive()");
		// Passes false so the remembered units survive. Example: a client connects units A and B,
		// the app goes inactive (A and B kept), then active again, and connect(A, B, false) is
		// queued.
		disconnect(false);
	}

	@Override
	public void onActivityActive(String activity) {
		Log.v(TAG, "onActivityActive() " + activity);
		// Calling equals on the constant also copes with a null activity name.
		if (MEASURE_ACTIVITY.equals(activity)) {
			resume();
		}

	}

	@Override
	public void onActivityInActive(String activity) {
		Log.v(TAG, "onActivityInActive() " + activity);
		if (MEASURE_ACTIVITY.equals(activity)) {
			pause();
		}
	}

	/** Processes the messages queued on the handler thread */
	@Override
	public boolean handleMessage(Message msg) {
		// Listener codes change a RemoteCallbackList directly; connection, calibration, timer,
		// pause, resume, demo and laser codes go to whichever state is current when the message is
		// processed, not when it was posted.
		switch (msg.what) {
			case HANDLER_REGISTER_CONNECTION_LISTENER:
				onHandleRegisterConnectionListener((IConnectionListener) msg.obj);
				break;
			case HANDLER_UNREGISTER_CONNECTION_LISTENER:
				onHandleUnregisterConnectionListener((IConnectionListener) msg.obj);
				break;
			case HANDLER_REGISTER_MOVABLE_ACCELEROMETER_LISTENER:
				onHandleRegisterMovableAccelerometerListener((IAccelerometerListener) msg.obj);
				break;
			case HANDLER_UNREGISTER_MOVABLE_ACCELEROMETER_LISTENER:
				onHandleUnregisterMovableAccelerometerListener((IAccelerometerListener) msg.obj);
				break;
			case HANDLER_REGISTER_STATIONARY_ACCELEROMETER_LISTENER:
				onHandleRegisterStationaryAccelerometerListener((IAccelerometerListener) msg.obj);
				break;
			case HANDLER_UNREGISTER_STATIONARY_ACCELEROMETER_LISTENER:
				onHandleUnregisterStationaryAccelerometerListener((IAccelerometerListener) msg.obj);
				break;
			case HANDLER_REGISTER_PHOTO_DIODE_LISTENER:
				onHandleRegisterPhotoDiodeListener((IPhotoDiodeListener) msg.obj);
				break;
			case HANDLER_UNREGISTER_PHOTO_DIODE_LISTENER:
				onHandleUnregisterPhotoDiodeListener((IPhotoDiodeListener) msg.obj);
				break;
			case HANDLER_REGISTER_BATTERY_LISTENER:
				onHandleRegisterBatteryListener((IBatteryListener) msg.obj);
				break;
			case HANDLER_UNREGISTER_BATTERY_LISTENER:
				onHandleUnregisterBatteryListener((IBatteryListener) msg.obj);
				break;
			case HANDLER_CONNECT:
				Log.d(TAG, "HANDLER CONNECT");
				// Both units travel in one bundle because Message.obj holds a single object;
				// either may be null, as connect posts in both branches.
				ConnectBundle connectBundle = (ConnectBundle) msg.obj;
				mCurrentState.onConnectRequest(connectBundle.getMovable(),
						connectBundle.getStationary());
				break;
			case HANDLER_DISCONNECT:
				mCurrentState.onDisconnectRequest();
				break;
			case HANDLER_GET_CALIBRATION_DATA:
				mCurrentState.onCalibrationDataRequest();
				break;
			case HANDLER_GET_SELECTED_DEVICES:
				onHandleGetSelectedDevices();
				break;
			case HANDLER_TIMER:
				mCurrentState.onTimer();
				break;
			case HANDLER_PAUSE:
				// Pause and resume reach the state as requests; onNextState later carries the
				// resulting resumed or paused status over to the next state.
				mCurrentState.onPauseRequest();
				break;
			case HANDLER_RESUME:
				mCurrentState.onResumeRequest();
				break;
			case HANDLER_ON_DEMO_EVENT:
				// msg.obj is the Integer boxed by the binder's onDemoEvent and is unboxed for the
				// call.
				mCurrentState.onDemoEvent((Integer) msg.obj);
				break;
			case HANDLER_CONTROL_LASER:
				Log.d("Test", "HANDLER_CONTROL_LASER");
				ControlLaserBundle laserBundle = (ControlLaserBundle) msg.obj;
				mCurrentState.onControlLaser(laserBundle.getDevice(), laserBundle.getOnOff());
				break;

		}
		// Returning false lets Handler fall through to its own handleMessage, which does nothing
		// for a plain Handler built with a callback.
		return false;
	}

	/**
	 * Called from binder threads with externalRequest true and from lifecycle callbacks with
	 * false; only external requests overwrite the remembered units. The null check only logs, and
	 * the connect message is posted in both branches, so the current state receives whatever units
	 * were given.
	 */
	private void connect(MeasuringUnit movable, MeasuringUnit stationary, boolean externalRequest) {
		Log.v(TAG, "connect() externalRequest: " + externalRequest + " state: "
				+ mCurrentState.toString());

		if (externalRequest) {
			mMovable = movable;
			mStationary = stationary;
		}

		if (movable != null && stationary != null) {
			Log.i(TAG, "Connecting to movable: " + movable.getSerialNo() + " stationary: "
					+ stationary.getSerialNo());
		} else {
			Log.e(TAG, "connect() Stationary or Movable are null. Aborting connect.");
		}
		mHandler.obtainMessage(HANDLER_CONNECT, new ConnectBundle(movable, stationary))
				.sendToTarget();
	}

	/**
	 * A client disconnect forgets the units, so a later application-active event reconnects with
	 * nulls; a lifecycle disconnect keeps them for the next reconnect.
	 */
	private void disconnect(boolean externalRequest) {
		Log.v(TAG, "disconnect() externalRequest: " + externalRequest);
		if (externalRequest) {
			mMovable = null;
			mStationary = null;
		}

		mHandler.obtainMessage(HANDLER_DISCONNECT, null).sendToTarget();
	}

	/**
	 * Queued rather than applied directly, so it is ordered after any connect or disconnect
	 * already posted.
	 */
	private void pause() {
		Log.v(TAG, "pause()");
		mHandler.obtainMessage(HANDLER_PAUSE, null).sendToTarget();
	}

	private void resume() {
		Log.v(TAG, "resume()");
		mHandler.obtainMessage(HANDLER_RESUME, null).sendToTarget();
	}

	/**
	 * Callback surface handed to each state: lets a state switch to another one, schedule its own
	 * timer ticks and reach the listener lists and context without touching SensorService fields.
	 */
	private final class StateMachine implements ISensorServiceStateMachine {

		@Override
		public void onNextState(ISensorServiceState state) {
			Log.d(TAG, "onNextState()");
			// Identity comparison: passing the current instance again does nothing, so onExitState
			// and onEnterState are not run a second time.
			if (state == mCurrentState) {
				/* Duplicate state change request, ignored */
			} else {
				Log.i(TAG, mCurrentState + " -> " + state);
				// Read before onExitState so the carried-over flag reflects the old state before
				// it is torn down; the new state then gets a resume or pause request matching it,
				// e.g. leaving a resumed state resumes the new one right after onEnterState.
				boolean wasResumed = mCurrentState.isResumed();
				mCurrentState.onExitState();
				mCurrentState = state;
				mCurrentState.onEnterState();
				if (wasResumed) {
					mCurrentState.onResumeRequest();
				} else {
					mCurrentState.onPauseRequest();
				}
			}
		}

		@Override
		public void queueTimer(long delayMillis) {
			// Each call posts another HANDLER_TIMER message, so calling twice before the first
			// fires produces two onTimer calls; the delay counts from the moment of the call.
			Message timer = mHandler.obtainMessage(HANDLER_TIMER, null);
			mHandler.sendMessageDelayed(timer, delayMillis);
		}

		@Override
		public void removeTimer() {
			Log.v(TAG, "removeTimer()");
			// Removes every pending timer at once, whichever queueTimer call posted it.
			mHandler.removeMessages(HANDLER_TIMER);
		}

		@Override
		public Context getContext() {
			return SensorService.this;
		}

		@Override
		public RemoteCallbackList<IAccelerometerListener> getAccelerometerListeners(DeviceType type) {
			// Any type other than MOVABLE, including null, selects the stationary list, matching
			// the mapping in the binder's register and unregister methods.
			if (DeviceType.MOVABLE == type) {
				return mMovableAccelerometerListeners;
			} else {
				return mStationaryAccelerometerListeners;
			}
		}

		@Override
		public RemoteCallbackList<IPhotoDiodeListener> getPhotoDiodeListeners() {
			return mPhotoDiodeListeners;
		}

		@Override
		public RemoteCallbackList<IConnectionListener> getConnectionListeners() {
			return mConnectionListeners;
		}

		@Override
		public RemoteCallbackList<IBatteryListener> getBatteryListeners() {
			return mBatteryListeners;
		}
	}

	/**
	 * Class containing the binding methods. Here we only store the actual
	 * messages in a queue (= Message). The execution of each message is passed
	 * on to the current ISensorServiceState.
	 */
	private final class SensorServiceBinder extends ISensorService.Stub {

		@Override
		public void connect(MeasuringUnit movable, MeasuringUnit stationary) throws RemoteException {
			Log.v(TAG, "queueConnect()");
			// Passes true so these units become the remembered pair used by later lifecycle
			// reconnects.
			SensorService.this.connect(movable, stationary, true);
		}

		@Override
		public void disconnect() throws RemoteException {
			Log.v(TAG, "queueDisconnect()");
			SensorService.this.disconnect(true);
		}

		@Override
		public void registerConnectionListener(IConnectionListener listener)
				throws RemoteException {
			// The check only logs; the listener is queued either way.
			if (listener.asBinder() == null) {
				Log.e(TAG, "asBinder() returned null!");
			}

			Log.v(TAG, "queueRegisterConnectionStatusListener()");
			mHandler.obtainMessage(HANDLER_REGISTER_CONNECTION_LISTENER, listener).sendToTarget();
		}

		@Override
		public void unregisterConnectionListener(IConnectionListener listener)
				throws RemoteException {
			Log.v(TAG, "queueUnregisterConnectionListener()");
			mHandler.obtainMessage(HANDLER_UNREGISTER_CONNECTION_LISTENER, listener).sendToTarget();
		}

		@Override
		public void registerAccelerometerListener(DeviceType type, IAccelerometerListener listener)
				throws RemoteException {
			Log.v(TAG, "queueRegisterAccelerometerListener()");
			// Same rule as getAccelerometerListeners: anything but MOVABLE goes to the stationary
			// list.
			int what = DeviceType.MOVABLE == type ? HANDLER_REGISTER_MOVABLE_ACCELEROMETER_LISTENER
					: HANDLER_REGISTER_STATIONARY_ACCELEROMETER_LISTENER;
			mHandler.obtainMessage(what, listener).sendToTarget();
		}

		@Override
		public void unregisterAccelerometerListener(DeviceType type,
				IAccelerometerListener listener) throws RemoteException {
			Log.v(TAG, "queueUnregisterAccelerometerListener()");
			int what = DeviceType.MOVABLE == type ? HANDLER_UNREGISTER_MOVABLE_ACCELEROMETER_LISTENER
					: HANDLER_UNREGISTER_STATIONARY_ACCELEROMETER_LISTENER;
			mHandler.obtainMessage(what, listener).sendToTarget();
		}

		@Override
		public void registerPhotoDiodeListener(IPhotoDiodeListener listener)
				throws RemoteException {
			Log.v(TAG, "queueRegisterInductiveListener()");
			mHandler.obtainMessage(HANDLER_REGISTER_PHOTO_DIODE_LISTENER, listener).sendToTarget();
		}

		@Override
		public void unregisterPhotoDiodeListener(IPhotoDiodeListener listener)
				throws RemoteException {
			Log.v(TAG, "queueUnregisterInductiveListener()");
			mHandler.obtainMessage(HANDLER_UNREGISTER_PHOTO_DIODE_LISTENER, listener).sendToTarget();
		}

		@Override
		public void registerBatteryListener(IBatteryListener listener) throws RemoteException {
			Log.v(TAG, "queueRegisterBatteryListener()");
			mHandler.obtainMessage(HANDLER_REGISTER_BATTERY_LISTENER, listener).sendToTarget();
		}

		@Override
		public void unregisterBatteryListener(IBatteryListener listener) throws RemoteException {
			Log.v(TAG, "queueUnregisterBatteryListener()");
			mHandler.obtainMessage(HANDLER_UNREGISTER_BATTERY_LISTENER, listener).sendToTarget();
		}

		/**
		 * Request the calibration data from the connected devices.
		 */
		@Override
		public void requestCalibrationData() throws RemoteException {
			Log.v(TAG, "queueGetCalibrationData()");
			mHandler.obtainMessage(HANDLER_GET_CALIBRATION_DATA, null)
					.sendToTarget();
		}

		@Override
		public void requestSelectedDevices() throws RemoteException {
			// Answered on the handler thread by a broadcast to connection listeners, not by a
			// return value.
			mHandler.obtainMessage(HANDLER_GET_SELECTED_DEVICES, null)
					.sendToTarget();
		}

		@Override
		public void controlLaser(MeasuringUnit device, boolean onOff) throws RemoteException {
			// device is dereferenced here on the binder thread, so a null device throws before
			// anything is queued.
			Log.d("Test", "queueControlLaser() @SensorService" + device.getSerialNo() + " " + onOff);
			mHandler.obtainMessage(HANDLER_CONTROL_LASER, new ControlLaserBundle(device, onOff))
					.sendToTarget();
		}

		/**
		 * Queues a demo event for the current state.
		 */
		@Override
		public void onDemoEvent(int demoEvent) throws RemoteException {
			Log.v(TAG, "queueOnDemoEvent() " + demoEvent);
			mHandler.obtainMessage(HANDLER_ON_DEMO_EVENT, Integer.valueOf(demoEvent)).sendToTarget();
		}
	}

	private class LeScanCallbackBundle {

		private BluetoothDevice mDevice;

		private int mRssi;

		private byte[] mScanRecord;

		public LeScanCallbackBundle(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mDevice = device;
			mRssi = rssi;
			mScanRecord = scanRecord;
		}

		public BluetoothDevice getDevice() {
			return mDevice;
		}

		public void setDevice(BluetoothDevice device) {
			mDevice = device;
		}

		public int getRssi() {
			return mRssi;
		}

		public void setRssi(int rssi) {
			mRssi = rssi;
		}

		public byte[] getScanRecord() {
			return mScanRecord;
		}

		public void setScanRecord(byte[] record) {
			mScanRecord = record;
		}
	}

	private class ConnectionStatusBundle {

		private BluetoothGatt mGatt;

		private int mStatus;

		private int mNewState;

		public ConnectionStatusBundle(BluetoothGatt gatt, int status, int newState) {
			mGatt = gatt;
			mStatus = status;
			mNewState = newState;
		}

		public BluetoothGatt getGatt() {
			return mGatt;
		}

		public int getStatus() {
			return mStatus;
		}

		public int getNewState() {
			return mNewState;
		}
	}

	private class ReadWriteBundle {

		private BluetoothGatt mGatt;

		private BluetoothGattCharacteristic mCharacteristic;

		private int mStatus;

		public ReadWriteBundle(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			mGatt = gatt;
			mCharacteristic = characteristic;
			mStatus = status;
		}

		public BluetoothGatt getGatt() {
			return mGatt;
		}

		public BluetoothGattCharacteristic getCharacteristic() {
			return mCharacteristic;
		}

		public int getStatus() {
			return mStatus;
		}
	}

	/**
	 * Carries the unit pair through Message.obj for HANDLER_CONNECT.
	 */
	private class ConnectBundle {

		private MeasuringUnit mMovable;

		private MeasuringUnit mStationary;

		public ConnectBundle(MeasuringUnit movable, MeasuringUnit stationary) {
			mMovable = movable;
			mStationary = stationary;
		}

		public MeasuringUnit getMovable() {
			return mMovable;
		}

		public MeasuringUnit getStationary() {
			return mStationary;
		}
	}

	/**
	 * Carries the target unit and the requested laser state through Message.obj for
	 * HANDLER_CONTROL_LASER.
	 */
	private class ControlLaserBundle {

		private MeasuringUnit mDevice;
		private boolean mOnOff;

		public ControlLaserBundle(MeasuringUnit device, boolean laserOnOff) {
			mDevice = device;
			mOnOff = laserOnOff;
		}

		public MeasuringUnit getDevice() {
			return mDevice;
		}

		public boolean getOnOff() {
			return mOnOff;
		}
	}

	private class ReadWriteDescriptorBundle {

		private BluetoothGatt mGatt;

		private BluetoothGattDescriptor mDescriptor;

		private int mStatus;

		public ReadWriteDescriptorBundle(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			mGatt = gatt;
			mDescriptor = descriptor;
			mStatus = status;
		}

		public BluetoothGatt getGatt() {
			return mGatt;
		}

		public void setGatt(BluetoothGatt gatt) {
			mGatt = gatt;
		}

		public BluetoothGattDescriptor getDescriptor() {
			return mDescriptor;
		}

		public void setDescriptor(BluetoothGattDescriptor descriptor) {
			mDescriptor = descriptor;
		}

		public int getStatus() {
			return mStatus;
		}

		public void setStatus(int status) {
			mStatus = status;
		}
	}

	/**
	 * Registers, then at once sends the current state's status to this one listener so it starts
	 * with a known value instead of waiting for the next change. The result of register is not
	 * checked, so a repeat registration still gets the status call; a RemoteException is only
	 * printed and nothing unregisters the listener here.
	 */
	private void onHandleRegisterConnectionListener(IConnectionListener l) {
		Log.v(TAG, "onHandleRegisterConnectionListener()");
		mConnectionListeners.register(l);

		try {
			l.onConnectionStatus(mCurrentState.getCurrentState());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void onHandleUnregisterConnectionListener(IConnectionListener l) {
		Log.v(TAG, "onHandleUnregisterConnectionListener()");
		mConnectionListeners.unregister(l);
	}

	private void onHandleRegisterMovableAccelerometerListener(IAccelerometerListener l) {
		Log.v(TAG, "onHandleRegisterMovableAccelerometerListener()");
		mMovableAccelerometerListeners.register(l);
	}

	private void onHandleUnregisterMovableAccelerometerListener(IAccelerometerListener l) {
		Log.v(TAG, "onHandleUnregisterMovableAccelerometerListener()");
		mMovableAccelerometerListeners.unregister(l);
	}

	private void onHandleRegisterStationaryAccelerometerListener(IAccelerometerListener l) {
		Log.v(TAG, "onHandleRegisterStationaryAccelerometerListener()");
		mStationaryAccelerometerListeners.register(l);
	}

	private void onHandleUnregisterStationaryAccelerometerListener(IAccelerometerListener l) {
		Log.v(TAG, "onHandleUnregisterStationaryAccelerometerListener()");
		mStationaryAccelerometerListeners.unregister(l);
	}

	private void onHandleRegisterPhotoDiodeListener(IPhotoDiodeListener l) {
		Log.v(TAG, "onHandleRegisterPhotodiodeListener()");
		mPhotoDiodeListeners.register(l);
	}

	private void onHandleUnregisterPhotoDiodeListener(IPhotoDiodeListener l) {
		Log.v(TAG, "onHandleUnregisterPhotodiodeListener()");
		mPhotoDiodeListeners.unregister(l);
	}

	private void onHandleRegisterBatteryListener(IBatteryListener l) {
		Log.v(TAG, "onHandleRegisterBatteryListener()");
		mBatteryListeners.register(l);
	}

	private void onHandleUnregisterBatteryListener(IBatteryListener l) {
		Log.v(TAG, "onHandleUnregisterBatteryListener()");
		mBatteryListeners.unregister(l);
	}

	/**
	 * Sends the remembered units to every connection listener, stationary first and movable second
	 * as onSelectedDevices takes them; either may be null after a client disconnect or before any
	 * connect.
	 */
	private void onHandleGetSelectedDevices() {
		Log.v(TAG, "onHandleGetSelectedDevices()");
		RemoteCallbackList<IConnectionListener> listeners = mConnectionListeners;
		// RemoteCallbackList allows one broadcast at a time, so the list is locked and
		// beginBroadcast is always paired with finishBroadcast below.
		synchronized (listeners) {
		int c = listeners.beginBroadcast();
		// Counts down over the snapshot size returned by beginBroadcast, e.g. three listeners are
		// called at indexes 2, 1 and 0.
		while (c > 0) {
			c--;
			// Each call is wrapped so a listener whose process has gone is skipped and the loop
			// carries on with the rest.
			try {
				listeners.getBroadcastItem(c).onSelectedDevices(mStationary, mMovable);
			} catch (RemoteException e) {
			}
		}
		listeners.finishBroadcast();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed; the
		// intent is not read here, so the null intent a restart may bring is not used.
		return Service.START_STICKY;
	}

}
