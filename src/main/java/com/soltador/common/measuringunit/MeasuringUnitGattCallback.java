/*
 * Forwards Bluetooth GATT callbacks as numbered messages to an Android handler, packing each
 * callback's arguments into an Object array as the message object. A cancel flag suppresses only
 * connection-state and service-discovery messages, while teardown clears the handler references so
 * every later callback is dropped. Descriptor reads, RSSI changes and MTU changes send nothing,
 * and reliable-write completion is only logged.
 */
package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;

import com.soltador.utilities.Log;

import java.lang.ref.WeakReference;

/**
 * Handler for the measuring unit bluetooth profile functions communication.
 *
 */
public class MeasuringUnitGattCallback extends BluetoothGattCallback {

    private String mLogName;
    /**
     * Set by cancel and never cleared in this class; only the connection and service-discovery
     * callbacks check it.
     */
    private boolean mIsCancelled;
    /**
     * Keeps the handler strongly reachable, so garbage collection cannot clear the weak reference
     * before teardown while this callback is alive.
     */
    private Handler mHandler;

    // Weak reference to the handler instance passed in the constructor.
    private WeakReference<Handler> mHandlerReference = new WeakReference<>(null);

    public MeasuringUnitGattCallback(Handler handler, String logName) {
        // The field initializer has already made an empty reference; this replaces it with one to
        // the given handler.
        mHandlerReference = new WeakReference<>(handler);
        mLogName = logName;
        // The handler is also held strongly here until teardown.
        mHandler=handler;
    }

    // Get the handler from the weak reference.
    private Handler getHandler() {
        return mHandlerReference.get();
    }

    /**
     * Cancel the callback.
     */
    public void cancel() {
        Log.v(mLogName, "cancel() " + this);
        mIsCancelled = true;
    }

    /**
     * Tears down the Gatt callback class.
     */
    public void teardown() {
        // This clears both references, so no further messages are sent.
        mHandlerReference = new WeakReference<>(null);
        mHandler = null;
    }

    // Messages are sent with types 5 (connection state change) to 10 (descriptor write).
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (!mIsCancelled) {
            Object[] args = { gatt, status, newState };
            sendMessage(5, args);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery is dropped here, so the handler receives message 6 only with a
        // success status.
        if (!mIsCancelled && status == BluetoothGatt.GATT_SUCCESS) {
            Object[] args = { gatt, status };
            sendMessage(6, args);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {
        // Unlike the connection callbacks, this sends even after cancel, as long as a handler is
        // still reachable.
        Object[] args = { gatt, characteristic, status };
        sendMessage(7, args);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        Object[] args = { gatt, characteristic, status };
        sendMessage(8, args);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        Object[] args = { gatt, characteristic };
        sendMessage(9, args);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor,
                                 int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor,
                                  int status) {
        Object[] args = { gatt, descriptor, status };
        sendMessage(10, args);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.v(mLogName, "onReliableWriteCompleted StatusRequest: " + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    private void sendMessageDelayed(int messageType, Object argument, long delayMillis) {
        // A null handler means teardown has run or no handler was given, and the message is
        // silently lost.
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(messageType, argument);
        // sendMessage always passes 0, so messages go straight to the handler's queue through
        // sendToTarget.
        if (delayMillis == 0) {
            message.sendToTarget();
        } else {
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    private void sendMessage(int messageType, Object argument) {
        sendMessageDelayed(messageType, argument, 0);
    }
}
