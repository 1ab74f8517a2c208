/*
 * Adapts the shared Bluetooth LE measuring-unit flow to a TKSA 51 unit by supplying its storage
 * key, page-read plan, calibration holder, serial formatting and notification characteristics. The
 * overrides are hooks: one writes the storage key, two decide which storage page to read next and
 * when to stop, two set or check calibration data, and four switch accelerometer or
 * position-sensor notifications. The calibration field is shared state, and while it is set only
 * page 4 is read. Descriptor-write callbacks become start or stop status responses, and
 * notification callbacks decode readings for a snapshot of the listeners.
 */
package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.soltador.ble.BleException;
import com.soltador.ble.BleStorageService;
import com.soltador.ble.BleTksa51SensorService;
import com.soltador.calculation.calibration.Tksa51CalibrationData;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tksa51 extends BleMeasuringUnit implements Parcelable {
    public static final String NAME = "TKSA 51";

    // No of pages to read from the storage.
    private static final int NO_OF_PAGES = 10;
    private static final int BYTES_PER_PAGE = 20;

    // Tksa measuring unit specific storage read key, which is 16 bytes long.
    public static final byte[] TKSA51_READ_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Null before setCalibrationData or after clearCalibrationData; it drives hasReadAllPages and
     * getNextPageIndex, and verifyCalibrationData returns false while it is null.
     */
    private Tksa51CalibrationData mCalibrationData;

    public Tksa51(BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice, NAME, NO_OF_PAGES, BYTES_PER_PAGE);
    }

    /**
     * Reads the base fields, then the calibration data, in the order writeToParcel writes them.
     */
    public Tksa51(Parcel in) {
        super(in);
        mCalibrationData = in.readParcelable(Tksa51CalibrationData.class.getClassLoader());
    }

    @Override
    public boolean hasCalibrationData() {
        return mCalibrationData != null;
    }

    @Override
    public Tksa51CalibrationData getCalibrationData() {
        return mCalibrationData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("Tksa51(");

        if (hasName()) {
            sb.append(getName());
        }
        sb.append(", ");

        if (hasModelNo()) {
            sb.append(getModelNo());
        }
        sb.append(", ");

        if (hasSerialNo()) {
            sb.append(getSerialNo());
        }

        return sb.append(")").toString();
    }

    @Override
    protected boolean hasReadAllPages(int latestPageReadIndex) {
        if (mCalibrationData == null) { // all pages when no calibration data.
            return NO_OF_PAGES - 1 <= latestPageReadIndex;
        } else { // only calibration data including time stamp is wanted.
            return 4 == latestPageReadIndex;
        }
    }

    @Override
    protected int getNextPageIndex(int previousPageIndex) {
        if (mCalibrationData == null) { // increase index and read the next page.
            return previousPageIndex + 1;
        } else { // only read the calibration data which is on page 4.
            return 4;
        }
    }

    @Override
    protected void writeStorageKey(BluetoothGatt gatt) {
        try {
            BleStorageService.KeyCharacteristic.write(gatt, TKSA51_READ_KEY);
        } catch (BleException e) {
            e.printStackTrace();
            retry(gatt);
        }
    }

    @Override
    public void setCalibrationData(byte[] calibrationData) {
        this.mCalibrationData = new Tksa51CalibrationData(calibrationData);
    }

    @Override
    public void clearCalibrationData() {
        this.mCalibrationData = null;
    }

    @Override
    public void setSerialNo(String serialNo) {
        if (isEven(serialNo)) {
            setDeviceType(DeviceType.STATIONARY);
        } else {
            setDeviceType(DeviceType.MOVABLE);
        }
        // Format the serialNo for the Tksa51 sensor, protocol follows: "1500-00031".
        super.setSerialNo(serialNo.substring(0, 4) + "-" + serialNo.substring(4));
    }

    @Override
    protected boolean verifyCalibrationData(byte[] bytes) {
        if (mCalibrationData == null || bytes == null)
            return false;

        Tksa51CalibrationData tempCalibrationData = new Tksa51CalibrationData(bytes);

        return mCalibrationData.doesTimestampsMatch(tempCalibrationData);
    }

    @Override
    protected void startListeningForAccelerometer(BluetoothGatt gatt) {
        BleTksa51SensorService.AccelerometerCharacteristic.startListening(gatt);
    }

    @Override
    protected void stopListeningForAccelerometer(BluetoothGatt gatt) {
        BleTksa51SensorService.AccelerometerCharacteristic.stopListening(gatt);
    }

    @Override
    protected void startListeningForSensor(BluetoothGatt gatt) {
        BleTksa51SensorService.YValue.startListening(gatt);
    }

    @Override
    protected void stopListeningForSensor(BluetoothGatt gatt) {
        BleTksa51SensorService.YValue.stopListening(gatt);
    }

    @Override
    protected void handleOnDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.handleOnDescriptorWrite(gatt, descriptor, status);

        // Without a descriptor or its characteristic the UUID cannot be compared, so the unit is
        // put into State.ERROR and no status response is sent.
        if (descriptor == null || descriptor.getCharacteristic() == null) {
            setState(State.ERROR);
            return;
        }

        final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
        // A first descriptor byte of 0x00 means notifications are disabled, and any other value
        // counts as enabled; characteristics other than the two checked below get no response.
        final boolean isEnabled = descriptor.getValue()[0] != 0x00; // is enabled if not 0x00

        if (BleTksa51SensorService.YValue.UUID.equals(characteristicUuid)) {
            if (isEnabled) {
                handleBleResponse(StatusResponse.START_LISTENING_FOR_SENSOR_RESP, gatt);
            } else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_SENSOR_RESP, gatt);
            }
        } else if (BleTksa51SensorService.AccelerometerCharacteristic.UUID.equals(characteristicUuid)) {
            if (isEnabled) {
                handleBleResponse(StatusResponse.START_LISTENING_FOR_ACCELEROMETER_RESP, gatt);
            } else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_ACCELEROMETER_RESP, gatt);
            }
        }
    }

    @Override
    protected void handleOnCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.handleOnCharacteristicChanged(gatt, characteristic);

        // A null characteristic is logged and ignored after the base class has handled the
        // callback.
        if (characteristic == null) {
            Log.w(getLogName(), "Got null characteristic");
            return;
        }
        final UUID uuid = characteristic.getUuid();
        final byte[] characteristicValue = characteristic.getValue();

        if (BleTksa51SensorService.AccelerometerCharacteristic.UUID.equals(uuid)) {
            final double xValue = BleTksa51SensorService.AccelerometerCharacteristic.getX(characteristicValue);
            final double yValue = BleTksa51SensorService.AccelerometerCharacteristic.getY(characteristicValue);
            final double zValue = BleTksa51SensorService.AccelerometerCharacteristic.getZ(characteristicValue);

            final List<MeasuringUnitListener> listeners;
            // The snapshot is taken under the lock and the callbacks run outside it, so listeners
            // can change the list while being notified.
            synchronized (mListeners) {
                listeners = new ArrayList<MeasuringUnitListener>(mListeners);
            }
            for (final MeasuringUnitListener listener : listeners) {
                listener.onAccelerometerUpdate(this, xValue, yValue, zValue);
            }
        } else if (BleTksa51SensorService.YValue.UUID.equals(uuid)) {
            // All three values are decoded from one payload, so a listener never gets readings
            // taken from different notifications.
            final double y1Value = BleTksa51SensorService.YValue.getY1Value(characteristicValue);
            final double y2Value = BleTksa51SensorService.YValue.getY2Value(characteristicValue);
            final double amplification = BleTksa51SensorService.YValue.getAmplification(characteristicValue);

            final List<MeasuringUnitListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<MeasuringUnitListener>(mListeners);
            }
            for (final MeasuringUnitListener listener : listeners) {
                listener.onPsdUpdate(this, y1Value, y2Value, amplification);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(mCalibrationData, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tksa51 that = (Tksa51) o;
        if (!this.getBluetoothDevice().equals(that.getBluetoothDevice())) return false;
        if (this.hasName() ? !this.getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (this.hasModelNo() ? !this.getModelNo().equals(that.getModelNo()) : that.getModelNo() != null)
            return false;
        if (this.hasSerialNo() ? !this.getSerialNo().equals(that.getSerialNo()) : that.getSerialNo() != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        /* Non-optimized due to readability. */
        int intermediateHash = 0;
        intermediateHash = 31 * intermediateHash + (this.hasName() ? this.getName().hashCode() : 0);
        intermediateHash = 31 * intermediateHash + (this.hasModelNo() ? this.getModelNo().hashCode() : 0);
        intermediateHash = 31 * intermediateHash + (this.hasSerialNo() ? this.getSerialNo().hashCode() : 0);
        final int result = intermediateHash + this.getBluetoothDevice().getAddress().hashCode();
        return result;
    }

    // Static field used to regenerate object, individually or as arrays
    public static final Parcelable.Creator<Tksa51> CREATOR = new Parcelable.Creator<Tksa51>() {
        public Tksa51 createFromParcel(Parcel parcel) {
            return new Tksa51(parcel);
        }

        public Tksa51[] newArray(int size) {
            return new Tksa51[size];
        }
    };
}
