/*
 * Keeps one Bluetooth Low Energy connection to a measuring unit and runs its GATT steps on an
 * Android Handler that connect creates on the main looper. Public calls and GATT callback events
 * are both posted as messages whose payload is an Object array. HandlerCallback unpacks that array
 * into the handle methods, so the message-driven steps run one at a time on that thread. After
 * service discovery, handleBleResponse turns each completed response into the next StatusRequest
 * and handleExecuteRequest performs it. The chain reads the serial number, pauses until extra data
 * is requested, then reads device information, reads calibration pages, and enables notifications
 * until the data state is DONE. Disconnecting a ready unit walks the notification chain backwards
 * before dropping the link; subclasses supply the storage key write, the page order and the sensor
 * notifications.
 */
package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;

import com.soltador.ble.BleBatteryService;
import com.soltador.ble.BleControlService;
import com.soltador.ble.BleDeviceInformationService;
import com.soltador.ble.BleException;
import com.soltador.ble.BleStorageService;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.helper.GattManager;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Each instance holds at most one live BluetoothGatt (mGatt) and one callback that feeds its
 * events into mHandler; connectNewGatt tears down any previous pair before it opens a new
 * connection.
 */
public abstract class BleMeasuringUnit extends MeasuringUnit {

    // States
    private DataState mDataState = DataState.NOT_SET;
    /**
     * Connection state, read through getState and written through setState under mStateLock; the
     * data state declared above is guarded the same way by mDataStateLock.
     */
    private State mState = State.UNINITIALIZED;
    /**
     * Steps that handleExecuteRequest can perform. They arrive as HANDLER_EXECUTE_REQ messages,
     * posted by handleBleResponse to continue a chain, by retry(StatusRequest) after a failed
     * read, or by the public control methods.
     */
    public enum StatusRequest {
        DISCOVERING_REQ,
        DISCONNECT_REQ,
        READ_BATTERY_LEVEL_REQ,
        READ_CHARGING_STATUS_REQ,
        READ_SERIAL_NO_REQ,
        READ_MODEL_NO_REQ,
        READ_HARDWARE_REVISION_REQ,
        READ_FIRMWARE_REVISION_REQ,
        READ_SUB_HARDWARE_REVISION_REQ,
        READ_SUB_FIRMWARE_REVISION_REQ,
        WRITE_STORAGE_KEY_REQ,
        READ_CALIBRATION_DATA_REQ,
        START_LISTENING_FOR_BATTERY_REQ,
        START_LISTENING_FOR_CHARGING_REQ,
        START_LISTENING_FOR_SENSOR_REQ,
        START_LISTENING_FOR_ACCELEROMETER_REQ,
        STOP_LISTENING_FOR_BATTERY_REQ,
        STOP_LISTENING_FOR_CHARGING_REQ,
        STOP_LISTENING_FOR_SENSOR_REQ,
        STOP_LISTENING_FOR_ACCELEROMETER_REQ,
        CONTROL_EXTERNAL_POWER_ON_REQ,
        CONTROL_EXTERNAL_POWER_OFF_REQ
    }
    /**
     * Completions reported to handleBleResponse, mostly from the read, write and descriptor
     * callbacks; each one maps to at most one follow-up request.
     */
    public enum StatusResponse {
        DISCOVERING_RESP,
        READ_BATTERY_LEVEL_RESP,
        READ_CHARGING_STATUS_RESP,
        READ_SERIAL_NO_RESP,
        READ_MODEL_NO_RESP,
        READ_HARDWARE_REVISION_RESP,
        READ_FIRMWARE_REVISION_RESP,
        READ_SUB_HARDWARE_REVISION_RESP,
        READ_SUB_FIRMWARE_REVISION_RESP,
        WRITE_STORAGE_KEY_RESP,
        READ_CALIBRATION_DATA_RESP,
        START_LISTENING_FOR_BATTERY_RESP,
        START_LISTENING_FOR_CHARGING_RESP,
        START_LISTENING_FOR_SENSOR_RESP,
        START_LISTENING_FOR_ACCELEROMETER_RESP,
        STOP_LISTENING_FOR_BATTERY_RESP,
        STOP_LISTENING_FOR_CHARGING_RESP,
        STOP_LISTENING_FOR_SENSOR_RESP,
        STOP_LISTENING_FOR_ACCELEROMETER_RESP,
        CONTROL_EXTERNAL_POWER_ON_RESP,
        CONTROL_EXTERNAL_POWER_OFF_RESP
    }
    /**
     * Connection lifecycle that handleConnect and handleDisconnect branch on. ERROR is entered on
     * timeouts, failed connection events, too many retries or failed notification setup; a later
     * connect treats ERROR like DISCONNECTED and opens a new gatt.
     */
    public enum State {
        UNINITIALIZED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR
    }
    /**
     * Index of the calibration page being fetched; it decides where in mPageArray the next content
     * read is copied, and it is reset to 0 when a calibration read starts or the gatt is asked to
     * disconnect.
     */
    private int mPage = 0;
    /**
     * Counts retry(BluetoothGatt) calls and is reset only in connectNewGatt; with MAX_RETRY_COUNT
     * at 3, the fourth call disconnects and sets ERROR.
     */
    private int mRetryCount = 0;
    /**
     * Page count and page size together fix the length of mPageArray; both come from the
     * constructor arguments or from the parcel.
     */
    private int mTotalNoPages;
    private int mPageSize;
    /**
     * Set when a connect arrives while disconnecting; the STATE_DISCONNECTED event then reconnects
     * with mContext.
     */
    private boolean mPendingConnect;
    /**
     * Set when a disconnect arrives while connecting; the STATE_CONNECTED event then disconnects
     * instead of discovering services.
     */
    private boolean mPendingDisconnect;
    /**
     * True from handleDisconnect on a connected unit until the STATE_DISCONNECTED event; while it
     * is set, STOP_LISTENING_FOR_SENSOR_RESP ends the teardown chain with DISCONNECT_REQ.
     */
    private boolean mShutdown;
    private boolean mUnitSelected;
    /**
     * Carried through the parcel as 1 or 0.
     */
    private boolean mExternalPower = false;
    /**
     * Last power setting passed to enableSensors, so the timeout task repeats that same setting.
     */
    private boolean mRequestedPower;
    /**
     * Deferred power-on: set when power-on is requested before the unit is connected and DONE. It
     * is acted on at START_LISTENING_FOR_CHARGING_RESP and cleared by power-off or by
     * handleDisconnect.
     */
    private boolean mEnableLasersOnConnect;
    /**
     * Set when the model number is requested before the serial number is known;
     * READ_SERIAL_NO_RESP then continues into the model number instead of stopping.
     */
    private boolean mReadDataOnConnect;
    /**
     * Holds all calibration pages back to back: page p occupies bytes p*mPageSize up to
     * (p+1)*mPageSize. It is allocated but not parcelled, so a restored unit starts with zeros.
     */
    private byte[] mPageArray;
    /**
     * Context from the last handleConnect with a non-null context; it is reused for reconnects
     * started from connection events.
     */
    private Context mContext;
    /**
     * Two separate locks, so reading the connection state never waits on the data state, and
     * neither waits on the listener list, which is guarded by this object's monitor.
     */
    private final Object mStateLock = new Object();
    private final Object mDataStateLock = new Object();
    /**
     * Created once by connect; until then sendMessageDelayed, removeMessage, disconnect,
     * setTimeout and readExtraData do nothing.
     */
    private Handler mHandler;
    /**
     * Gatt of the live connection. It is set on STATE_CONNECTED and cleared on STATE_DISCONNECTED
     * or when connectNewGatt replaces it; requests posted with a null gatt fall back to it.
     */
    private BluetoothGatt mGatt;
    /**
     * Progress of the post-connect reads: NOT_SET after connectNewGatt, SERIAL_NO after the serial
     * read, BATTERY after the battery read, and DONE once charging notifications are on. Ordinals
     * are compared in handleExecuteRequest and written to the parcel, so the order must stay as it
     * is.
     */
    public enum DataState {
        NOT_SET,
        SERIAL_NO,
        BATTERY,
        DONE
    }

    // Timeouts
    private static final int DISCONNECT_DELAY = 1500;
    /**
     * DISCONNECT_DELAY above postpones disconnect() by 1.5 s; this limit lets three
     * retry(BluetoothGatt) failures pass, and the fourth one ends the connection.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Milliseconds used by the page write, content read and power write guard timers, and the
     * delay before retry(StatusRequest) re-posts a request.
     */
    private static final int OPERATION_TIMEOUT = 1000;
    /**
     * Milliseconds allowed from discoverServices until READ_SERIAL_NO_REQ or READ_MODEL_NO_REQ
     * removes mDiscoveryTimerTask.
     */
    private static final int DISCOVERY_TIMEOUT = 20000;

    /**
     * Receives the platform GATT events for the current connection and is built with mHandler;
     * cancel and teardown are called on it before it is dropped.
     */
    private MeasuringUnitGattCallback mGattCallback;

    // Event handling communication
    private static final int HANDLER_CONNECT = 1;
    /**
     * Codes 1 to 4 are posted by this class's own methods. Codes 5 to 13 are public;
     * HandlerCallback unpacks 5 to 10 as GATT callback events. Each payload is an Object array
     * read in a fixed slot order.
     */
    private static final int HANDLER_DISCONNECT = 2;
    private static final int HANDLER_CONTROL_EXT_POWER = 3;
    private static final int HANDLER_TIMEOUT= 4;
    public static final int HANDLER_CONNECTION_STATE_CHANGE = 5;
    public static final int HANDLER_SERVICES_DISCOVERED = 6;
    public static final int HANDLER_CHARACTERISTIC_READ = 7;
    public static final int HANDLER_CHARACTERISTIC_WRITE = 8;
    public static final int HANDLER_CHARACTERISTIC_CHANGED = 9;
    public static final int HANDLER_DESCRIPTOR_WRITE = 10;
    /**
     * HANDLER_DISABLE_BLUETOOTH switches the local adapter off and schedules
     * HANDLER_ENABLE_BLUETOOTH one second later.
     */
    public static final int HANDLER_ENABLE_BLUETOOTH = 11;
    public static final int HANDLER_DISABLE_BLUETOOTH = 12;
    /**
     * Payload is {gatt, StatusRequest}; a null gatt is replaced by mGatt when the request runs.
     */
    public static final int HANDLER_EXECUTE_REQ = 13;

    // Listeners
    public interface MeasuringUnitListener {
        /**
         * State, battery, charging and calibration callbacks are made while this object's monitor
         * is held, over a copy of the list, so a listener may unregister itself inside a callback.
         * This class always passes null as the status argument.
         */
        void onStateChange(BleMeasuringUnit unit, State state, StatusRequest status);
        /**
         * Called after a full calibration read has been stored with setCalibrationData, outside
         * the lock, so listeners can persist it.
         */
        void storeCache(BleMeasuringUnit unit);
        void onBatteryUpdate(BleMeasuringUnit unit, int level);
        void onChargingUpdate(BleMeasuringUnit unit, boolean charging);
        void onCalibrationUpdate(BleMeasuringUnit unit, CalibrationData calibrationData);
        void onPsdUpdate(BleMeasuringUnit unit, double x, double y, double z);
        void onAccelerometerUpdate(BleMeasuringUnit unit, double x, double y, double z);
    }
    /**
     * Guarded by this object's monitor; every notification loop iterates over a copy.
     */
    protected final List<MeasuringUnitListener> mListeners = new ArrayList<>();
    /**
     * Posted by writePage and removed when the page write is acknowledged. If no acknowledgement
     * arrives within OPERATION_TIMEOUT, the unit is marked ERROR without disconnecting.
     */
    private Runnable mPageWriteTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.w(getLogName(), "Page write timed out");
            setState(State.ERROR);
        }
    };
    /**
     * Posted by readContent and removed when a content read arrives; it only logs a warning and
     * changes no state.
     */
    private Runnable mContentReadTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.w(getLogName(), "Content read timed out");
        }
    };

    /**
     * Posted by enableSensors and cancelled when the external power write is acknowledged. It
     * retries with the power setting that was last requested.
     */
    private Runnable mEnableSensorsTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.w("Test", "Enable Sensors timed out");
            // Goes through retry(StatusRequest), so the repeat waits another OPERATION_TIMEOUT and
            // handleExecuteRequest checks readiness again before writing.
            retry(mRequestedPower ? StatusRequest.CONTROL_EXTERNAL_POWER_ON_REQ : StatusRequest.CONTROL_EXTERNAL_POWER_OFF_REQ);
        }
    };
    /**
     * Posted after discoverServices; unless READ_SERIAL_NO_REQ or READ_MODEL_NO_REQ removes it
     * within DISCOVERY_TIMEOUT, it sets ERROR.
     */
    private Runnable mDiscoveryTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.w(getLogName(), "Discovery timed out");
            setState(State.ERROR);
        }
    };

    /**
     * Sizes the page buffer for the whole calibration area; for example 4 pages of 20 bytes give
     * 80 bytes. No handler exists yet, so nothing can be posted until connect.
     */
    public BleMeasuringUnit(BluetoothDevice bluetoothDevice, String serial, int totalNumberOfPages, int pageSize) {
        super(serial, bluetoothDevice);
        Log.d(getLogName(), "BleMeasuringUnit()");
        mTotalNoPages = totalNumberOfPages;
        mPageSize = pageSize;
        mPageArray = new byte[mTotalNoPages * mPageSize];
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass part.
     * State and data state are rebuilt from ordinals; setState here broadcasts to a listener list
     * that is still empty. Gatt, handler and page contents are not restored, so nothing can be
     * posted until connect is called.
     */
    public BleMeasuringUnit(Parcel source) {
        super(source);
        Log.d(getLogName(), "BleMeasuringUnit() " + this);
        mExternalPower = source.readInt() == 1;
        mTotalNoPages = source.readInt();
        mPageSize = source.readInt();
        mPageArray = new byte[mTotalNoPages * mPageSize];
        mPage = 0;
        setState(State.values()[source.readInt()]);
        setDataState(DataState.values()[source.readInt()]);
    }

    /**
     * Writes the power flag as 1 or 0, then the page count, page size, state ordinal and data
     * state ordinal; the parcel constructor depends on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mExternalPower ? 1 : 0);
        dest.writeInt(mTotalNoPages);
        dest.writeInt(mPageSize);
        dest.writeInt(getState().ordinal());
        dest.writeInt(getDataState().ordinal());
    }

    /**
     * Formats the unit as (name,serial,model), as used in several log lines.
     */
    public String toString() {
        return new StringBuilder(64)
                .append("(")
                .append(getName())
                .append(",")
                .append(getSerialNo())
                .append(",")
                .append(getModelNo())
                .append(")")
                .toString();
    }

    /**
     * Returns the first unit in the set whose device address equals address. It returns null when
     * the set is empty, the address is null or nothing matches; if several units share an address,
     * the set's iteration order decides which one is returned.
     */
    public static MeasuringUnit getDeviceFromSet(final Set<MeasuringUnit> set, final String address) {
        MeasuringUnit measuringUnit = null;
        if (set.size() == 0 || address == null) {
            return measuringUnit;
        }
        Log.v("BleMeasuringUnit", "Looking through cache. " + set.size() + " devices..");
        for (final MeasuringUnit cachedUnit : set) {
            if (address.equals(cachedUnit.getBluetoothDevice().getAddress())) {
                measuringUnit = cachedUnit;
                break;
            }
        }
        return measuringUnit;
    }

    /**
     * Runs on the looper given to mHandler in connect. Each case reads the Object array payload in
     * fixed slots, so senders must build the array in the same order. Returning false for an
     * unknown code lets the Handler fall back to its own handleMessage.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_CONNECT:
                // Slot 0 is the Context passed to connect.
                final Context context = (Context) ((Object[]) msg.obj)[0];
                handleConnect(context);
                break;
            case HANDLER_DISCONNECT:
                handleDisconnect();
                break;
            case HANDLER_CONTROL_EXT_POWER:
                final boolean powerOn = (boolean) ((Object[]) msg.obj)[0];
                handleEnableSensors(powerOn);
                break;
            case HANDLER_TIMEOUT:
                handleTimeout();
                break;
            case HANDLER_CONNECTION_STATE_CHANGE:
                // Slots are gatt, GATT status and new profile state, in that order.
                BluetoothGatt conn_gatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                int status = (int) ((Object[]) msg.obj)[1];
                int newState = (int) ((Object[]) msg.obj)[2];
                handleOnConnectionStateChange(conn_gatt, status, newState);
                break;
            case HANDLER_SERVICES_DISCOVERED:
                BluetoothGatt discovered_gatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                int discoveredStatus = (int) ((Object[]) msg.obj)[1];
                handleOnServicesDiscovered(discovered_gatt, discoveredStatus);
                break;
            case HANDLER_CHARACTERISTIC_READ:
                BluetoothGatt read_gatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) ((Object[]) msg.obj)[1];
                int readStatus = (int) ((Object[]) msg.obj)[2];
                handleOnCharacteristicRead(read_gatt, characteristic, readStatus);
                break;
            case HANDLER_CHARACTERISTIC_WRITE:
                BluetoothGatt writeGatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                BluetoothGattCharacteristic writeCharacteristic = (BluetoothGattCharacteristic) ((Object[]) msg.obj)[1];
                int writeStatus = (int) ((Object[]) msg.obj)[2];
                handleOnCharacteristicWrite(writeGatt, writeCharacteristic, writeStatus);
                break;
            case HANDLER_CHARACTERISTIC_CHANGED:
                BluetoothGatt signalGatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                BluetoothGattCharacteristic signalCharacteristic = (BluetoothGattCharacteristic) ((Object[]) msg.obj)[1];
                handleOnCharacteristicChanged(signalGatt, signalCharacteristic);
                break;
            case HANDLER_DESCRIPTOR_WRITE:
                BluetoothGatt descriptor_gatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) ((Object[]) msg.obj)[1];
                int descriptorStatus = (int) ((Object[]) msg.obj)[2];
                handleOnDescriptorWrite(descriptor_gatt, descriptor, descriptorStatus);
                break;
            case HANDLER_ENABLE_BLUETOOTH:
            	setBluetooth(true);
            	break;
            case HANDLER_DISABLE_BLUETOOTH:
            	setBluetooth(false);
            	// Completes the adapter power cycle by switching it back on one second later.
            	sendMessageDelayed(HANDLER_ENABLE_BLUETOOTH, null, 1000);
            	break;
            case HANDLER_EXECUTE_REQ:
                // Slot 0 is null when posted by controlMeasuring or readExtraData;
                // handleExecuteRequest then uses mGatt.
                BluetoothGatt gatt = (BluetoothGatt) ((Object[]) msg.obj)[0];
                StatusRequest request = (StatusRequest) ((Object[]) msg.obj)[1];
                handleExecuteRequest(gatt, request);
                break;
            default:
                Log.w(getLogName(), "Unknown message type " + msg.what);
                return false;
            }

            return true;
        }

    }

    /**
     * Stores the level in the superclass first and then reports getBatteryLevel, so listeners see
     * the value the superclass kept.
     */
    protected void setBatteryLevel(int batteryLevel) {
        super.setBatteryLevel(batteryLevel);
        synchronized (this) {
            // Iterate over a copy of the listener list
            for (final MeasuringUnitListener listener : new ArrayList<>(mListeners)) {
                listener.onBatteryUpdate(this, getBatteryLevel());
            }
        }
    }

    protected void setIsCharging(boolean isCharging) {
        super.setIsCharging(isCharging);
        synchronized (this) {
            // Iterate over a copy of the listener list
            for (final MeasuringUnitListener listener : new ArrayList<>(mListeners)) {
                listener.onChargingUpdate(this, isCharging());
            }
        }
    }

    /**
     * Counts a failure without re-sending anything. With MAX_RETRY_COUNT 3, calls one to three
     * only log; the fourth disconnects and sets ERROR.
     */
    protected void retry(final BluetoothGatt gatt) {
        mRetryCount++;

        Log.w(getLogName(), "Retry no " + mRetryCount);

        if (mRetryCount > MAX_RETRY_COUNT) {
            Log.w(getLogName(), "Maximum no of retries reached!");

            handleDisconnect();
            setState(State.ERROR);
        }
    }

    /**
     * Re-arms the external power guard before writing, so only the latest write is timed. If no
     * write acknowledgement arrives within OPERATION_TIMEOUT, the same power setting is requested again.
     */
    protected void enableSensors(final BluetoothGatt gatt, boolean on) {
        Log.d("Test", "enableSensors(" + on + ") on state: " + mState + " Ready: " + getDataState() + " / " + mDataState);
        // Recorded before the timer is armed, so mEnableSensorsTimerTask repeats this exact value.
        mRequestedPower = on;

        // Removing first leaves at most one pending guard even when enableSensors runs again
        // before the previous write is acknowledged.
        mHandler.removeCallbacks(mEnableSensorsTimerTask);
        mHandler.postDelayed(mEnableSensorsTimerTask, OPERATION_TIMEOUT);
        // The acknowledgement comes back through handleOnCharacteristicWrite, which removes the
        // guard.
        BleControlService.ExternalPowerCharacteristic.write(gatt, on);
    }

    /**
     * Listeners hear only real changes; for example, setting ERROR twice in a row broadcasts once.
     */
    protected void setState(final State state) {
        // Notify listeners about state change

        State prevState;
        // Remember previous state
        synchronized (mStateLock) {
            prevState = mState;
        }

        // Check if state has actually changed
        if (prevState != state) {
            Log.i(getLogName(), "State-change: " + prevState + " -> " + state);

            synchronized (mStateLock) {
                mState = state;
            }

            broadcastStateStatus();
        }
    }

    /**
     * Stores the value without notifying listeners; callers that want listeners updated call
     * broadcastStateStatus themselves, as handleBleResponse does at SERIAL_NO, BATTERY and DONE.
     */
    private void setDataState(final DataState state) {
        DataState prevState;
        // Remember previous state
        synchronized (mDataStateLock) {
            prevState = mDataState;
        }

        // Check if state has actually changed
        if (prevState != state) {
            Log.i(getLogName(), "DataState-change: " + prevState + " -> " + state + "(" + this + ")");

            synchronized (mDataStateLock) {
                mDataState = state;
            }
        }
    }

	/**
	 * Sends the current mState to every listener, even when the state has not changed; this is how
	 * data-state progress and repeated connect requests are announced.
	 */
	private void broadcastStateStatus() {
        Log.d("Test", "broadCastStateStus " + mState);
        synchronized (this) {
            for (final MeasuringUnitListener listener : new ArrayList<>(mListeners)) {
                Log.d("Test", "broadCastStateStus inside for loop " + mState);
                listener.onStateChange(this, mState, null);
            }
        }
    }

    /**
     * The connect chain continues only when a write to BleStorageService.KeyCharacteristic is
     * acknowledged; handleOnCharacteristicWrite turns that into WRITE_STORAGE_KEY_RESP, which
     * starts the calibration read.
     */
    protected abstract void writeStorageKey(final BluetoothGatt gatt);

    /**
     * The result becomes mPage and is written as the next page index. It must stay below the page
     * count used to size mPageArray, or the copy of that page will not fit.
     */
    protected abstract int getNextPageIndex(int currentPageIndex);

    /**
     * Called with the index of the page just copied into mPageArray; true ends the calibration
     * read.
     */
    protected abstract boolean hasReadAllPages(int currentPageIndex);

    /**
     * Runs for START_LISTENING_FOR_SENSOR_REQ; the connect chain moves on only when
     * START_LISTENING_FOR_SENSOR_RESP reaches handleBleResponse.
     */
    protected abstract void startListeningForSensor(final BluetoothGatt gatt);

    /**
     * Runs for START_LISTENING_FOR_ACCELEROMETER_REQ; the chain goes on to battery notifications
     * when START_LISTENING_FOR_ACCELEROMETER_RESP reaches handleBleResponse.
     */
    protected abstract void startListeningForAccelerometer(final BluetoothGatt gatt);

    /**
     * Last step of the teardown chain; its STOP_LISTENING_FOR_SENSOR_RESP leads to DISCONNECT_REQ
     * only while mShutdown is set.
     */
    protected abstract void stopListeningForSensor(final BluetoothGatt gatt);

    /**
     * Its STOP_LISTENING_FOR_ACCELEROMETER_RESP leads to the sensor stop.
     */
    protected abstract void stopListeningForAccelerometer(final BluetoothGatt gatt);

    /**
     * Handles notifications for battery level and charging status; other UUIDs pass through with
     * no effect, and subclasses may override this method to handle more.
     */
    protected void handleOnCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            Log.w(getLogName(), "Got null characteristic");
            return;
        }

        final UUID uuid = characteristic.getUuid();
        final byte[] value = characteristic.getValue();

        if (BleBatteryService.BatteryLevelCharacteristic.UUID.equals(uuid)) {
            setBatteryLevel(BleBatteryService.BatteryLevelCharacteristic.getLevel(value));
        } else if (BleControlService.ChargingStatusCharacteristic.UUID.equals(uuid)) {
            setIsCharging(BleControlService.ChargingStatusCharacteristic.isCharging(value));
        }
    }

    /**
     * Maps a descriptor write on the battery or charging characteristic to its START or STOP
     * response, according to the first byte of the written value. A null descriptor or
     * characteristic counts toward the retry limit.
     */
    protected void handleOnDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        Log.v(getLogName(), "handleOnDescriptorWrite(,," + status + ") on thread " + Thread.currentThread().getName());

        if (descriptor == null || descriptor.getCharacteristic() == null) {
            Log.w(getLogName(), "Got null descriptor or characteristic");

            retry(gatt);
            return;
        }

        final UUID uuid = descriptor.getCharacteristic().getUuid();
        final byte[] value = descriptor.getValue();
        // Example: a written value of {1, 0} means enabled and gives a START response, while {0,
        // 0} gives a STOP response.
        final boolean enable = value[0] != 0;

        if (BleBatteryService.BatteryLevelCharacteristic.UUID.equals(uuid)) {
            if (enable) {
                handleBleResponse(StatusResponse.START_LISTENING_FOR_BATTERY_RESP, gatt);
            } else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_BATTERY_RESP, gatt);
            }
        } else if (BleControlService.ChargingStatusCharacteristic.UUID.equals(uuid)) {
            if (enable) {
                handleBleResponse(StatusResponse.START_LISTENING_FOR_CHARGING_RESP, gatt);
            } else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_CHARGING_RESP, gatt);
            }
        }
    }

    /**
     * Uses mGatt, so it acts on the current connection whichever gatt triggered it.
     */
    protected void handleEnableSensors(boolean on) {
        Log.d("Test", "handleEnableSensors() on thread " + Thread.currentThread().getName());
        enableSensors(mGatt, on);
    }

    /**
     * Runs when a HANDLER_TIMEOUT posted by setTimeout expires; it sets ERROR in any state without
     * disconnecting.
     */
    protected void handleTimeout() {
        Log.d(getLogName(), "handleTimeout() in state: " + mState.toString());
        setState(State.ERROR);
    }

    /**
     * Disconnect runs before ERROR is set, because handleDisconnect does nothing for ERROR and
     * would then skip the gatt disconnect.
     */
    private void setErrorandDisconnect() {
        Log.d(getLogName(), "setErrorAndDisconnect()");
        handleDisconnect();
        setState(State.ERROR);
    }

    /**
     * Acts only on a successful status; any other status, whatever the new state, disconnects and
     * ends in ERROR. Connected and disconnected events are ignored when the state already matches,
     * which filters out repeated notifications.
     */
    private void handleOnConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        Log.d("getLogName()", "handleOnConnectionStateChange() status: " + status + " newState: " + newState + " " + gatt);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (BluetoothProfile.STATE_CONNECTED == newState && mState != State.CONNECTED) {
                Log.i("getLogName()", "Connected to " + gatt.getDevice().getAddress() + " " + gatt);
                // Kept so that requests posted with a null gatt can use it, and registered with
                // GattManager under the device address together with its callback.
                mGatt = gatt;
                GattManager.storeGatt(mGatt.getDevice().getAddress(), mGatt, mGattCallback);
                // Update state
                setState(State.CONNECTED);
                mPendingConnect = false;
                // The state is already CONNECTED here, so handleConnect only broadcasts again. It
                // also clears both pending flags, which is why mPendingDisconnect is saved before
                // it runs.
                final boolean pendingDisconnect = mPendingDisconnect;
                handleConnect(mContext);
                if (pendingDisconnect) {
                    Log.d("getLogName()", "mPendingIntent true");
                    handleDisconnect();
                    mPendingDisconnect = false;
                }
                else {
                    // Discovery completes in handleOnServicesDiscovered, which starts the read
                    // chain; the timer posted after it sets ERROR if READ_SERIAL_NO_REQ is not
                    // reached within 20 s.
                    Log.d("getLogName()", "mPendingIntent else true");
                    // Discover services
                    gatt.discoverServices();
                    // Set a timeout on discovery of services
                    mHandler.postDelayed(mDiscoveryTimerTask, DISCOVERY_TIMEOUT);
                }
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState && mState != State.DISCONNECTED) {
                // The gatt and its callback are released before DISCONNECTED is announced, so a
                // listener that reconnects at once finds no old gatt or callback left to tear
                // down.
                Log.d("getLogName()", "Unit " + getSerialNo() + " has now been disconnected." + mGatt);

                // Release gatt
                if (mGatt != null) {
                    Log.d("getLogName()", "gatt not null");
                    GattManager.removeGatt(mGatt.getDevice().getAddress());
                    mGatt = null;
                } else {
                    Log.w("getLogName()", "Gatt was null. Could not close properly");
                }
                if (mGattCallback != null) {
                    Log.d("getLogName()", "gattCallBack not null");
                    mGattCallback.cancel();
                    mGattCallback.teardown();
                    mGattCallback = null;
                    GattManager.removeCallback(null);
                } else {
                    Log.w("getLogName()", "handleOnConnectionStateChange() Gatt-callback was null. Could not close properly");
                }

                // Ends the shutdown that handleDisconnect began.
                mShutdown = false;
                setState(State.DISCONNECTED);

                // A connect that arrived while disconnecting is carried out now, using the context
                // saved by the earlier connect.
                if (mPendingConnect) {
                    Log.d("getLogName()", "Pending connect in disconnect");
                    if (mContext != null) {
                        Log.d("getLogName()", "context not null");
                        handleConnect(mContext);
                    }
                    mPendingConnect = false;
                }

            }
        } else {
            Log.w("getLogName()",
                    "Got onConnectionStateChange(status=" + status + ", newState= " + newState + ") in state " + getState());
            setErrorandDisconnect();
        }
    }

    /**
     * Stores the context and clears both pending flags before branching, so the latest call wins
     * and a connect cancels a pending disconnect. A null context aborts without touching any
     * state.
     */
    private void handleConnect(final Context context) {
        Log.d(getLogName(), "handleConnect() in state " + mState.toString());

        if(context == null) {
            Log.d(getLogName(), "handleConnect() Context is null. Aborting");
            return;
        }

        mContext = context;
        mPendingConnect = false;
        mPendingDisconnect = false;

        // Take action depending on current state
        switch (mState) {
        case UNINITIALIZED:
        case ERROR:
        case DISCONNECTED: {
            connectNewGatt(context);
            break;
        }
        case DISCONNECTING: {
            // handleOnConnectionStateChange picks this up when the STATE_DISCONNECTED event
            // arrives.
            mPendingConnect = true;
            break;
        }
        case CONNECTING: {
            Log.w(getLogName(), "handleConnect() Already connecting.");
            // Send broadcast anyway to update listeners
            broadcastStateStatus();
            break;
        }
        case CONNECTED: {
            Log.w(getLogName(), "handleConnect() Already connected.");
            // Send broadcast anyway to update listeners
            broadcastStateStatus();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Clears every pending flag first, so a disconnect cancels a pending connect, a deferred
     * power-on and a deferred extra-data read.
     */
    protected void handleDisconnect() {
        Log.d(getLogName(), "handleDisconnect() in state: " + mState.toString());

        mPendingDisconnect = false;
        mPendingConnect = false;
        mEnableLasersOnConnect = false;
        mReadDataOnConnect = false;

        switch (mState) {
        case UNINITIALIZED:
        case DISCONNECTED: {
            Log.w(getLogName(), "handleDisconnect() Already disconnected. Aborting");
            break;
        }
        case DISCONNECTING: {
            Log.w(getLogName(), "handleDisconnect() Disconnection in process. Aborting");
            break;
        }
        case CONNECTING: {
            Log.w(getLogName(), "handleDisConnect() Already connecting. Setting pending disconnect.");
            // Carried out by the STATE_CONNECTED event in place of service discovery.
            mPendingDisconnect = true;
            break;
        }
        case CONNECTED: {
            // A fully set-up unit first turns its notifications off one by one, starting with
            // charging, and mShutdown, set below, makes that chain end in DISCONNECT_REQ. Before
            // DONE, the link is dropped at once.
            if (mDataState == DataState.DONE) {
                try {
                    stopListeningForCharging(mGatt);
                } catch (BleException e) {
                    // A failed stop is only printed; the state stays CONNECTED with mShutdown set.
                    e.printStackTrace();
                }
            } else {
                disconnectCurrentGatt();
            }

            mShutdown = true;
            break;
        }
        default:
            break;
        }
    }

    /**
     * Resets per-connection progress (timeout messages, retry count, data state) and replaces any
     * old callback and gatt before connecting. connectGatt is called with autoConnect false, which
     * asks the platform for a direct connection attempt.
     */
    private void connectNewGatt(Context context) {
        Log.d("Test", "connectNewGatt() + " + getBluetoothDevice().getAddress() + " State: " + mState );
        BluetoothGatt gatt = GattManager.getGatt(getBluetoothDevice().getAddress());
        if (mState != State.CONNECTED) {
            Log.d("Test", "Inside if state not connected " +mState );
            removeTimeout();
            // CONNECTING is set before connectGatt, so connect requests arriving in the meantime
            // only rebroadcast and disconnect requests become pending.
            setState(State.CONNECTING);
            mRetryCount = 0;
            setDataState(DataState.NOT_SET);
            if (mGattCallback != null) {
                mGattCallback.cancel();
                mGattCallback.teardown();
            }
            if (mGatt != null) {
                mGatt.disconnect();
                GattManager.removeGatt(mGatt.getDevice().getAddress());
                mGatt = null;
            }
            mGattCallback = new MeasuringUnitGattCallback(mHandler, getLogName());
            getBluetoothDevice().connectGatt(context, false, mGattCallback);
        } else {
            Log.d("Test", "reusing gatt "  + getBluetoothDevice().getAddress() + " gatt: " + gatt);
        }
    }

    /**
     * Only asks the gatt to disconnect; resources are released and DISCONNECTED is set when the
     * STATE_DISCONNECTED event arrives.
     */
    private void disconnectCurrentGatt() {
        Log.d(getLogName(), "disconnectCurrentGatt()");

        // Disconnect gatt
        if (mGatt != null) {
            mGatt.disconnect();
        } else {
            Log.w(getLogName(), "disconnectCurrentGatt() Gatt reference was null " + this);
        }

        mPage = 0;
    }

    /**
     * Central step of both chains: maps a completed response to the next request and posts it 50
     * ms later, so the next GATT operation starts after the current callback has returned. The
     * connect chain runs discovery, serial, model, battery, charging, firmware, subsystem
     * firmware, subsystem hardware, storage key, calibration, then sensor, accelerometer, battery
     * and charging notifications. The shutdown chain stops charging, battery, accelerometer and
     * sensor notifications, then disconnects.
     */
    protected void handleBleResponse(StatusResponse response, BluetoothGatt gatt) {
        Log.v("Test", "handleBleResponse " + response + " Gatt: " + gatt);

        if (gatt == null && mGatt == null) {
            Log.e(getLogName(), "handleBleResponse() Gatt reference was null " + this);
        }

        StatusRequest action = null;

        switch (response) {
        case DISCOVERING_RESP:
            action = StatusRequest.READ_SERIAL_NO_REQ;
            break;
        case READ_SERIAL_NO_RESP:
            Log.d("Test", "READ_SERIAL_NO_RESP");
            setDataState(DataState.SERIAL_NO);
            // Without a pending extra-data request, the chain stops here with data state
            // SERIAL_NO; readExtraData resumes it from the model number.
            if (mReadDataOnConnect) {
                // If we are able to read the serial, go ahead and read more
                action = StatusRequest.READ_MODEL_NO_REQ;
            }
            broadcastStateStatus();
            break;
        case READ_MODEL_NO_RESP:
            action = StatusRequest.READ_BATTERY_LEVEL_REQ;
            break;
        case READ_BATTERY_LEVEL_RESP:
            setDataState(DataState.BATTERY);
            action = StatusRequest.READ_CHARGING_STATUS_REQ;
            // Listeners are told at SERIAL_NO, BATTERY and DONE; the other steps change nothing
            // they are sent.
            broadcastStateStatus();
            break;
        case READ_CHARGING_STATUS_RESP:
            action = StatusRequest.READ_FIRMWARE_REVISION_REQ;
            break;
        case READ_FIRMWARE_REVISION_RESP:
            action = StatusRequest.READ_SUB_FIRMWARE_REVISION_REQ;
            break;
        case READ_SUB_FIRMWARE_REVISION_RESP:
            action = StatusRequest.READ_SUB_HARDWARE_REVISION_REQ;
            break;
        case READ_SUB_HARDWARE_REVISION_RESP:
            action = StatusRequest.WRITE_STORAGE_KEY_REQ;
            break;
        case WRITE_STORAGE_KEY_RESP:
            action = StatusRequest.READ_CALIBRATION_DATA_REQ;
            break;
        case READ_CALIBRATION_DATA_RESP:
            // Calibration data is final here, whether it was freshly read or checked against the
            // cache.
            action = StatusRequest.START_LISTENING_FOR_SENSOR_REQ;
            // Iterates over a copy of the listener list, like the other notifications.
            synchronized (this) {
                for (final MeasuringUnitListener listener : new ArrayList<>(mListeners)) {
                    listener.onCalibrationUpdate(this, getCalibrationData());
                }
            }
            break;
        case START_LISTENING_FOR_SENSOR_RESP:
            action = StatusRequest.START_LISTENING_FOR_ACCELEROMETER_REQ;
            break;
        case START_LISTENING_FOR_ACCELEROMETER_RESP:
            action = StatusRequest.START_LISTENING_FOR_BATTERY_REQ;
            break;
        case START_LISTENING_FOR_BATTERY_RESP:
            action = StatusRequest.START_LISTENING_FOR_CHARGING_REQ;
            break;
        case START_LISTENING_FOR_CHARGING_RESP:
            Log.d("Test", "START_LISTENING_FOR_CHARGING_RESP " + mEnableLasersOnConnect);
            // isDeviceReady checks DONE, so from now on power requests run at once instead of
            // being deferred.
            setDataState(DataState.DONE);
            if (mEnableLasersOnConnect) {
                Log.d("Test", "enabling sensors on connect");
                handleEnableSensors(true);
            }
            broadcastStateStatus();
            break;
        case STOP_LISTENING_FOR_CHARGING_RESP:
            action = StatusRequest.STOP_LISTENING_FOR_BATTERY_REQ;
            break;
        case STOP_LISTENING_FOR_BATTERY_RESP:
            action = StatusRequest.STOP_LISTENING_FOR_ACCELEROMETER_REQ;
            break;
        case STOP_LISTENING_FOR_ACCELEROMETER_RESP:
            action = StatusRequest.STOP_LISTENING_FOR_SENSOR_REQ;
            break;
        case STOP_LISTENING_FOR_SENSOR_RESP:
            // Outside a shutdown, the sensor stop ends the chain without disconnecting.
            if (mShutdown) {
                // If we are in a state of shutdown, proceed to next step
                action = StatusRequest.DISCONNECT_REQ;
            }
            break;
        case CONTROL_EXTERNAL_POWER_ON_RESP:
            Log.d(getLogName(), "CONTROL_EXTERNAL_POWER_ON_RESP : " + response + " (This is OK)");
            break;
        case CONTROL_EXTERNAL_POWER_OFF_RESP:
            break;
        // READ_HARDWARE_REVISION_RESP has no case and lands here with no follow-up request.
        default:
            Log.d(getLogName(), "Unhandled response : " + response + " (This is OK)");
            break;
        }

        // Send request action (if any) after a short delay
        if (null != action) {
            // A null gatt argument is replaced by mGatt; if both are null, the request still posts
            // and handleExecuteRequest tries the fallback again.
            sendMessageDelayed(HANDLER_EXECUTE_REQ, new Object[] { gatt != null ? gatt :  mGatt, action}, 50);
        }
    }

    /**
     * Starts the read chain whatever the discovery status is. removeTimeout cancels messages
     * posted by setTimeout; the discovery timer itself is removed later by READ_SERIAL_NO_REQ.
     */
    private void handleOnServicesDiscovered(final BluetoothGatt gatt, final int status) {
        Log.d(getLogName(), "handleOnServicesDiscovered(," + status + ") on thread " + Thread.currentThread().getName());

        // Cancel timeout
        removeTimeout();

        handleBleResponse(StatusResponse.DISCOVERING_RESP, gatt);
    }

    /**
     * Dispatches on the characteristic UUID. Device information reads store the value and advance
     * the chain. Battery and serial values that fail their check count toward the retry limit.
     * Content reads drive the paged calibration loop. The read status is only logged.
     */
    private void handleOnCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
            final int status) {
        Log.v(getLogName(), "handleOnCharacteristicRead() status: " + status);

        if (characteristic == null) {
            Log.w(getLogName(), "Got null characteristic");
            retry(gatt);
            return;
        }

        if (BleBatteryService.BatteryLevelCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read battery level");
            final int batteryLevel = BleBatteryService.BatteryLevelCharacteristic.getLevel(characteristic.getValue());

            // This code treats -1 as an unreadable level.
            if (batteryLevel == -1) {
                retry(gatt);
            } else {
                setBatteryLevel(batteryLevel);
                handleBleResponse(StatusResponse.READ_BATTERY_LEVEL_RESP, gatt);
            }
        } else if (BleDeviceInformationService.SerialNumberCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read serial number");
            final String serialNumber = BleDeviceInformationService.SerialNumberCharacteristic.getSerialNo(characteristic);

            if (TextUtils.isEmpty(serialNumber)) {
                retry(gatt);
            } else {
                setSerialNo(serialNumber);
                handleBleResponse(StatusResponse.READ_SERIAL_NO_RESP, gatt);
            }
        } else if (BleDeviceInformationService.ModelNumberCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read model number");
            final String modelNumber = BleDeviceInformationService.ModelNumberCharacteristic.getModelNo(characteristic);
            setModelNo(modelNumber);

            handleBleResponse(StatusResponse.READ_MODEL_NO_RESP, gatt);
        } else if (BleDeviceInformationService.HardwareRevisionCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read hardware revision");
            final String hardwareRevision = BleDeviceInformationService.HardwareRevisionCharacteristic
                    .getHardwareRevision(characteristic);
            setHardwareRevision(hardwareRevision);

            handleBleResponse(StatusResponse.READ_HARDWARE_REVISION_RESP, gatt);
        } else if (BleDeviceInformationService.FirmwareRevisionCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read firmware revision");
            final String firmwareRevision = BleDeviceInformationService.FirmwareRevisionCharacteristic
                    .getFirmwareRevision(characteristic);
            setFirmwareRevision(firmwareRevision);

            handleBleResponse(StatusResponse.READ_FIRMWARE_REVISION_RESP, gatt);
        } else if (BleControlService.SubsystemHwVersionCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read subsystem hardware revision");
            final String hardwareRevision = BleControlService.SubsystemHwVersionCharacteristic.getSubsystemHwRevision(characteristic);
            setSubHardwareRevision(hardwareRevision);

            handleBleResponse(StatusResponse.READ_SUB_HARDWARE_REVISION_RESP, gatt);
        } else if (BleControlService.SubsystemSwVersionCharacteristic.UUID.equals(characteristic.getUuid())) {
            Log.v(getLogName(), "handleOnCharacteristicRead() Read subsystem firmware revision");
            final String firmwareRevision = BleControlService.SubsystemSwVersionCharacteristic.getSubsystemSwRevision(characteristic);
            setSubFirmwareRevision(firmwareRevision);

            handleBleResponse(StatusResponse.READ_SUB_FIRMWARE_REVISION_RESP, gatt);
        } else if (BleStorageService.ContentCharacteristic.UUID.equals(characteristic.getUuid())) {
            // Cancels the content-read guard for the page just fetched.
            mHandler.removeCallbacks(mContentReadTimerTask);
            final byte[] readData = characteristic.getValue();

            // A missing or wrongly sized page is fetched again by rewriting the same index; with
            // mPageSize 20, an 18-byte value is rejected.
            if (readData == null || mPageSize != readData.length) {
                Log.w(getLogName(), "Problem reading data, re-reading!");
                writePage(gatt, mPage);
                return;
            }

            Log.v(getLogName(), "handleOnCharacteristicRead() Read content page of " + characteristic.getValue().length + " bytes");
            // For example, page 2 with mPageSize 20 lands at bytes 40 to 59.
            System.arraycopy(readData, 0, mPageArray, mPage * mPageSize, mPageSize);

            // Check if we have cached calibration data
            if (hasCalibrationData()) {
                // In the cached branch the pages are read only to check the cache; a match
                // finishes the step without calling setCalibrationData or storeCache.
                if (hasReadAllPages(mPage)) {
                    // Check if cached data is still valid
                    if (verifyCalibrationData(mPageArray)) {
                        Log.v(getLogName(), "Cached calibration data checks out. Using that");
                        handleBleResponse(StatusResponse.READ_CALIBRATION_DATA_RESP, gatt);
                    } else {
                        Log.w(getLogName(), "Cached version is outdated. Going to read everything");

                        // Clear cached data and start all over
                        clearCalibrationData();
                        // The next pass checks hasCalibrationData again, so the pages are stored
                        // as new data if it now reports false.
                        mPage = 0;
                        writePage(gatt, mPage);
                    }
                } else {
                    // Write next page
                    mPage = getNextPageIndex(mPage);
                    writePage(gatt, mPage);
                }
            } else {
                if (hasReadAllPages(mPage)) {
                    setCalibrationData(mPageArray);

                    // We have all data, notify listeners that they may cache calibration data
                    List<MeasuringUnitListener> listeners = null;
                    // Listeners are copied under the lock but called outside it, so a slow
                    // storeCache does not block registration.
                    synchronized (this) {
                        listeners = new ArrayList<MeasuringUnitListener>(mListeners);
                    }

                    for (final MeasuringUnitListener listener : listeners) {
                        listener.storeCache(this);
                    }

                    handleBleResponse(StatusResponse.READ_CALIBRATION_DATA_RESP, gatt);
                } else {
                    // Write next page
                    mPage = getNextPageIndex(mPage);
                    writePage(gatt, mPage);
                }
            }
        } else if (BleControlService.ChargingStatusCharacteristic.UUID.equals(characteristic.getUuid())) {
            setIsCharging(BleControlService.ChargingStatusCharacteristic.isCharging(characteristic));
            Log.v(getLogName(), "handleOnCharacteristicRead() Charging status");

            handleBleResponse(StatusResponse.READ_CHARGING_STATUS_RESP, gatt);
        }
    }

    /**
     * Handles acknowledgements for the storage key, the page index and the external power switch;
     * the status is only logged. A page acknowledgement moves the calibration loop on to reading
     * that page's content.
     */
    private void handleOnCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
            final int status) {
        Log.v(getLogName(), "handleOnCharacteristicWrite(," + status + ") on thread " + Thread.currentThread().getName());

        if (characteristic == null) {
            Log.w(getLogName(), "Got null characteristic");
            retry(gatt);
            return;
        }

        Log.v(getLogName(), "handleOnCharacteristicWrite() " + characteristic.toString());

        final UUID uuid = characteristic.getUuid();

        if (BleStorageService.KeyCharacteristic.UUID.equals(uuid)) {
            Log.v(getLogName(), "handleOnCharacteristicWrite() Wrote storage key");

            handleBleResponse(StatusResponse.WRITE_STORAGE_KEY_RESP, gatt);
        } else if (BleStorageService.PageCharacteristic.UUID.equals(uuid)) {
            // Removes the page-write guard before readContent arms its own.
            mHandler.removeCallbacks(mPageWriteTimerTask);
            Log.v(getLogName(), "handleOnCharacteristicWrite() Indexed page " + mPage);

            readContent(gatt);
        } else if (BleControlService.ExternalPowerCharacteristic.UUID.equals(uuid)) {
            Log.v("Test", "handleOnCharacteristicWrite() BleControlService.ExternalPowerCharacteristic " + status );
            mHandler.removeCallbacks(mEnableSensorsTimerTask);
        }
    }

    /**
     * Battery and charging reads catch NullPointerException as well as BleException. Any failure
     * re-posts the same request after OPERATION_TIMEOUT without counting toward the retry limit.
     */
    private void readBatteryLevel(BluetoothGatt gatt) {
        Log.v(getLogName(), "readBatteryLevel()");

        try {
            BleBatteryService.BatteryLevelCharacteristic.read(gatt);
        } catch (BleException | NullPointerException e) {
            Log.e(getLogName(), "Error while trying to read battery level", e);

            retry(StatusRequest.READ_BATTERY_LEVEL_REQ);
        }
    }

    private void readChargingStatus(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readChargingStatus()");

        try {
            BleControlService.ChargingStatusCharacteristic.read(gatt);
        } catch (BleException | NullPointerException e) {
            Log.e(getLogName(), "Error while trying to read charging status", e);

            retry(StatusRequest.READ_CHARGING_STATUS_REQ);
        }
    }

    /**
     * Only BleException is caught here; a failure re-posts the request one second later.
     */
    private void readSerialNo(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readSerialNo()");

        try {
            BleDeviceInformationService.SerialNumberCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read serial number", e);

            // Try again
            retry(StatusRequest.READ_SERIAL_NO_REQ);
        }
    }

    private void readModelNo(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readModelNo()");

        try {
            BleDeviceInformationService.ModelNumberCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read model number", e);

            // Try again
            retry(StatusRequest.READ_MODEL_NO_REQ);
        }
    }

    private void readHardwareRevision(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readHardwareRevision()");

        try {
            BleDeviceInformationService.HardwareRevisionCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read hardware revision", e);

            // Try again
            retry(StatusRequest.READ_HARDWARE_REVISION_REQ);
        }
    }

    private void readFirmwareRevision(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readFirmwareRevision()");

        try {
            BleDeviceInformationService.FirmwareRevisionCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read firmware revision", e);

            // Try again
            retry(StatusRequest.READ_FIRMWARE_REVISION_REQ);
        }
    }

    private void readSubHardwareRevision(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readSubHardwareRevision()");

        try {
            BleControlService.SubsystemHwVersionCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read subsystem hardware revision", e);

            // Try again
            retry(StatusRequest.READ_SUB_HARDWARE_REVISION_REQ);
        }
    }

    private void readSubFirmwareRevision(final BluetoothGatt gatt) {
        Log.v(getLogName(), "readSubFirmwareRevision() " + gatt);

        try {
            BleControlService.SubsystemSwVersionCharacteristic.read(gatt);
        } catch (BleException e) {
            Log.e(getLogName(), "Error while trying to read subsystem firmware revision", e);

            // Try again
            retry(StatusRequest.READ_SUB_FIRMWARE_REVISION_REQ);
        }
    }

    /**
     * Exceptions go to the caller; handleExecuteRequest sets ERROR when a start or stop fails.
     */
    private void startListeningForBattery(final BluetoothGatt gatt) throws BleException {
        Log.v(getLogName(), "startListeningForBattery()");
        BleBatteryService.BatteryLevelCharacteristic.startListening(gatt);
    }

    private void stopListeningForBattery(BluetoothGatt gatt) throws BleException {
        Log.v(getLogName(), "stopListeningForBattery()");
        BleBatteryService.BatteryLevelCharacteristic.stopListening(gatt);
    }

    private void startListeningForCharging(BluetoothGatt gatt) throws BleException {
        Log.v(getLogName(), "startListeningForChargingStatus()");
        BleControlService.ChargingStatusCharacteristic.startListening(gatt);
    }

    private void stopListeningForCharging(BluetoothGatt gatt) throws BleException {
        Log.v(getLogName(), "stoptListeningForCharging()");
        BleControlService.ChargingStatusCharacteristic.stopListening(gatt);
    }

    /**
     * The guard is posted before the read and stays posted if the read throws; a BleException only
     * counts toward the retry limit.
     */
    private void readContent(BluetoothGatt gatt) {
        Log.v(getLogName(), "readContent()");

        try {
            mHandler.postDelayed(mContentReadTimerTask, OPERATION_TIMEOUT);
            BleStorageService.ContentCharacteristic.read(gatt);
        } catch (BleException e) {
            retry(gatt);
        }
    }

    /**
     * Arms the page-write guard, then writes the index. If the write throws, the guard stays
     * posted and sets ERROR a second later, on top of the retry count; callers always pass mPage
     * as page.
     */
    private void writePage(BluetoothGatt gatt, int page) {
        Log.v(getLogName(), "writePage(, " + mPage + ") on thread " + Thread.currentThread().getName());

        try {
            mHandler.postDelayed(mPageWriteTimerTask, OPERATION_TIMEOUT);
            BleStorageService.PageCharacteristic.write(gatt, page);
        } catch (BleException e) {
            retry(gatt);
        }
    }

    /**
     * Returns whether the adapter accepted the request; the platform switches the adapter on or
     * off asynchronously.
     */
    private boolean setBluetooth(final boolean on) {
        Log.v(getLogName(), "setBluetooth() enable: " + on);

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (on) {
            return adapter.enable();
        } else {
            return adapter.disable();
        }
    }

    /**
     * A zero delay queues the message at once and any other delay schedules it. Without a handler
     * the message is dropped.
     */
    private void sendMessageDelayed(int what, Object obj, long delayMillis) {
        // Cancel if handler is not yet set (connect not called)
        if (mHandler == null) {
            return;
        }
        final Message message = mHandler.obtainMessage(what, obj);
        if (delayMillis == 0) {
            message.sendToTarget();
        } else {
            mHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    private void sendMessage(int what, Object obj) {
        sendMessageDelayed(what, obj, 0);
    }

    /**
     * Removes every queued message with that code, for example all pending HANDLER_TIMEOUT
     * messages.
     */
    private void removeMessage(int what) {
        // Cancel if handler is not yet set (connect not called)
        if (mHandler == null) {
            return;
        }
        Log.d(getLogName(), "removeMessage() " + eventToString(what));
        mHandler.removeMessages(what);
    }

    /**
     * Used only for logging; codes without a case, such as HANDLER_EXECUTE_REQ, give an empty
     * string.
     */
    private String eventToString(int event) {
        String res = "";

        switch (event) {
        case HANDLER_CONNECT:
            res = "HANDLER_CONNECT";
            break;
        case HANDLER_CONNECTION_STATE_CHANGE:
            res = "HANDLER_CONNECTION_STATE_CHANGE";
            break;
        case HANDLER_CHARACTERISTIC_CHANGED:
            res = "HANDLER_CHARACTERISTIC_CHANGED";
            break;
        case HANDLER_CONTROL_EXT_POWER:
            res = "HANDLER_CONTROL_EXT_POWER";
            break;
        case HANDLER_CHARACTERISTIC_READ:
            res = "HANDLER_CHARACTERISTIC_READ";
            break;
        case HANDLER_CHARACTERISTIC_WRITE:
            res = "HANDLER_CHARACTERISTIC_WRITE";
            break;
        case HANDLER_DISCONNECT:
            res = "HANDLER_DISCONNECT";
            break;

        case HANDLER_SERVICES_DISCOVERED:
            res = "HANDLER_SERVICES_DISCOVERED";
            break;
        case HANDLER_TIMEOUT:
            res = "HANDLER_TIMEOUT";
            break;
        case HANDLER_DESCRIPTOR_WRITE:
            res = "HANDLER_DESCRIPTOR_WRITE";
            break;
        }

        return res;
    }

    /**
     * Snapshot taken under mStateLock; the state can change right after it returns.
     */
    public State getState() {
        State state;
        synchronized (mStateLock) {
            state = mState;
        }
        return state;
    }

    /**
     * Snapshot taken under mDataStateLock; the log line reads the field again outside the lock.
     */
    public DataState getDataState() {
        DataState state;
        synchronized (mDataStateLock) {
            state = mDataState;
        }
        Log.d(getLogName(), "DataState: " + mDataState + " (" + this + ")");
        return state;
    }

    /**
     * Null and already registered listeners are ignored, so each listener is called at most once
     * per notification.
     */
    public void registerListener(MeasuringUnitListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }

        Log.d(getLogName(), "registerListener " + listener);

        synchronized (this) {
            mListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered has no effect.
     */
    public void unregisterListener(final MeasuringUnitListener listener) {
        Log.d(getLogName(), "unregisterListener " + listener);
        synchronized (this) {
            mListeners.remove(listener);
        }
    }

    /**
     * Posts a power request without a gatt; handleExecuteRequest uses mGatt and defers power-on
     * until the unit is connected and DONE.
     */
    public void controlMeasuring(final boolean on) {
        Log.d("Test", "controlMeasuring() measure: " + on + " state: " + mState + " status: ");
        if (on) {
            sendMessage(HANDLER_EXECUTE_REQ, new Object[] { null, StatusRequest.CONTROL_EXTERNAL_POWER_ON_REQ });
        } else {
            sendMessage(HANDLER_EXECUTE_REQ, new Object[] { null, StatusRequest.CONTROL_EXTERNAL_POWER_OFF_REQ });
        }
    }

    /**
     * Creates the handler on the main looper the first time, so message handling for this unit
     * runs on the main thread; later calls reuse it even with another context. The connect itself
     * happens when HANDLER_CONNECT is handled.
     */
    public void connect(Context context) {
        Log.d("getLogName()", "connect()");
        if (mHandler == null) {
            mHandler = new Handler(context.getMainLooper(), new HandlerCallback());
        }

        sendMessage(HANDLER_CONNECT, new Object[] { context });
    }

    /**
     * Queued DISCONNECT_DELAY (1.5 s) ahead; a connect posted in the meantime clears the pending
     * flags but does not remove this message.
     */
    public void disconnect() {
        // Cancel if handler is not yet set (connect not called)
        if (mHandler == null) {
            return;
        }
        Log.d(getLogName(), "disconnect()");

        sendMessageDelayed(HANDLER_DISCONNECT, null, DISCONNECT_DELAY);
    }

    /**
     * Each call queues one more HANDLER_TIMEOUT. Any one that expires sets ERROR unless
     * removeTimeout, connectNewGatt or service discovery removes them first.
     */
    public void setTimeout(long timeoutMillis) {
        // Cancel if handler is not yet set (connect not called)
        if (mHandler == null) {
            return;
        }
        Log.d(getLogName(), "setTimeout() " + timeoutMillis);

        sendMessageDelayed(HANDLER_TIMEOUT, null, timeoutMillis);
    }

    public void removeTimeout() {
        removeMessage(HANDLER_TIMEOUT);
    }

    /**
     * Requests the model number and every step after it; if the serial number is not read yet, the
     * request is remembered and the chain continues once the serial arrives.
     */
    public void readExtraData() {
        Log.d("Test", "ReadExtraData()");
        if(mHandler != null) {
            sendMessage(HANDLER_EXECUTE_REQ, new Object[] { null, StatusRequest.READ_MODEL_NO_REQ});
        }
    }

    public boolean isDeviceReady() {
        return getDataState() == DataState.DONE;
    }

    /**
     * True only while the data state is exactly SERIAL_NO. After BATTERY or DONE it is false, so a
     * later readExtraData only sets mReadDataOnConnect.
     */
    public boolean hasSerialData() {
        return getDataState() == DataState.SERIAL_NO;
    }

    public boolean isUnitSeleced() {
        return mUnitSelected;
    }

    public void setUnitSeleced(boolean selected) {
        mUnitSelected = selected;
    }

    /**
     * Performs one request on the given gatt, or on mGatt when none is given. Most cases start a
     * single GATT operation whose callback reports back through handleBleResponse. Power requests
     * are applied or deferred depending on readiness, and failed battery or charging notification
     * changes set ERROR.
     */
    private void handleExecuteRequest(final BluetoothGatt gat, StatusRequest request) {
        Log.v(getLogName(), "handleExecuteRequest() " + request.toString() + " " + gat + " ");
        BluetoothGatt gatt = gat;
        if (gatt == null && mGatt != null) {
            gatt = mGatt;
        }

        switch (request) {
        case DISCONNECT_REQ:
            disconnectCurrentGatt();
            break;
        case READ_BATTERY_LEVEL_REQ:
            readBatteryLevel(gatt);
            break;
        case READ_CHARGING_STATUS_REQ:
            readChargingStatus(gatt);
            break;
        case READ_SERIAL_NO_REQ:
            Log.d("Test", "READ_SERIAL_NO_REQ");
            mHandler.removeCallbacks(mDiscoveryTimerTask);
            // Reads only while the data state is NOT_SET, so a repeated request after the serial
            // number is known just rebroadcasts.
            if (getDataState().ordinal() < DataState.SERIAL_NO.ordinal()) {
                readSerialNo(gatt);
            }
            broadcastStateStatus();
            break;
        case READ_MODEL_NO_REQ:
            // Read now if the serial number is known, otherwise once it has been read
            if (hasSerialData()) {
                readModelNo(gatt);
            } else {
                mReadDataOnConnect = true;
            }
            // Either the serial request or the model request ends the discovery wait.
            mHandler.removeCallbacks(mDiscoveryTimerTask);
            break;
        case READ_HARDWARE_REVISION_REQ:
            readHardwareRevision(gatt);
            break;
        case READ_FIRMWARE_REVISION_REQ:
            readFirmwareRevision(gatt);
            break;
        case READ_SUB_HARDWARE_REVISION_REQ:
            readSubHardwareRevision(gatt);
            break;
        case READ_SUB_FIRMWARE_REVISION_REQ:
            readSubFirmwareRevision(gatt);
            break;
        case WRITE_STORAGE_KEY_REQ:
            writeStorageKey(gatt);
            break;
        case READ_CALIBRATION_DATA_REQ:
            // Each calibration read starts from page 0; the acknowledgement of the page write
            // triggers the first content read.
            mPage = 0;
            writePage(gatt, mPage);
            break;
        case CONTROL_EXTERNAL_POWER_ON_REQ:
            Log.d("Test", "Enabling Sensors CONTROL_EXTERNAL_POWER_ON_REQ ");
            // Needs both CONNECTED and DONE; otherwise the request is remembered and carried out
            // when the connect chain reaches DONE.
            if (State.CONNECTED == mState && isDeviceReady()) {
                Log.d("Test", "Enabling Sensors ");
                enableSensors(gatt, true);
            } else {
                Log.d("Test", "Lasers on. Device is not ready " + mState + " " + mDataState + " ");
                mEnableLasersOnConnect = true;
            }

            broadcastStateStatus();
            break;
        case CONTROL_EXTERNAL_POWER_OFF_REQ:
            Log.d("Test", "Enabling Sensors CONTROL_EXTERNAL_POWER_OFF_REQ ");
            // Power-off cancels any deferred power-on, even when the write cannot be sent yet.
            mEnableLasersOnConnect = false;
            if (State.CONNECTED == mState && isDeviceReady()) {
                enableSensors(gatt, false);
            } else {
                Log.d("Test", "Lasers off. Device is not ready " + mState + " " + mDataState);
            }
            break;
        case START_LISTENING_FOR_BATTERY_REQ:
            try {
                startListeningForBattery(gatt);
            } catch (BleException e) {
                e.printStackTrace();
                // The chain stops in ERROR here, but the link itself stays up.
                setState(State.ERROR);
            }
            break;
        case STOP_LISTENING_FOR_BATTERY_REQ:
            try {
                stopListeningForBattery(gatt);
            } catch (BleException e) {
                e.printStackTrace();
                setState(State.ERROR);
            }
            break;
        case START_LISTENING_FOR_CHARGING_REQ:
            try {
                startListeningForCharging(gatt);
            } catch (BleException e) {
                Log.e(getLogName(), e.getMessage());
                setState(State.ERROR);
            }
            break;
        case STOP_LISTENING_FOR_CHARGING_REQ:
            try {
                stopListeningForCharging(gatt);
            } catch (BleException e) {
                Log.e(getLogName(), e.getMessage());
                setState(State.ERROR);
            }
            break;
        case START_LISTENING_FOR_SENSOR_REQ:
            startListeningForSensor(gatt);
            break;
        case STOP_LISTENING_FOR_SENSOR_REQ:
            stopListeningForSensor(gatt);
            break;
        case START_LISTENING_FOR_ACCELEROMETER_REQ:
            startListeningForAccelerometer(gatt);
            break;
        case STOP_LISTENING_FOR_ACCELEROMETER_REQ:
            stopListeningForAccelerometer(gatt);
            break;
        default:
            // DISCOVERING_REQ has no case and lands here.
            Log.e(getLogName(), "Unsupported request " + request.toString() + " " + this);
            break;
        }
    }

    /**
     * Re-posts the same request with the current mGatt after OPERATION_TIMEOUT; these retries are
     * not counted against MAX_RETRY_COUNT.
     */
    private void retry(final StatusRequest statusRequest) {
        sendMessageDelayed(HANDLER_EXECUTE_REQ, new Object[] { mGatt,statusRequest }, OPERATION_TIMEOUT);

    }
}
