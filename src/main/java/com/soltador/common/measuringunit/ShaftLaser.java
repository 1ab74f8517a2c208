/*
 * Adapts the shared Bluetooth LE measuring-unit flow to a shaft laser head by supplying its
 * storage key, page-read plan, calibration holder and notification characteristics. The overrides
 * here are hooks: one writes the storage key, two step and stop the page reads, two set or check
 * calibration data, and four turn accelerometer or position-sensor notifications on or off. The
 * calibration field is shared state: once it is set, the page plan shrinks from every page to page
 * 4 alone. GATT callbacks map descriptor writes to status responses and decode notifications for a
 * snapshot of the listeners.
 */
package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.ble.BleException;
import com.soltador.ble.BleShaftLaserSensorService;
import com.soltador.ble.BleStorageService;
import com.soltador.calculation.calibration.Tksa51CalibrationData;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShaftLaser extends BleMeasuringUnit implements Parcelable {
    public static final String NAME = "ShaftLaser";

    // No of pages to read from the storage.
    private static final int NO_OF_PAGES = 10;
    private static final int BYTES_PER_PAGE = 20;

    // Measuring unit specific storage read key, which is 16 bytes long.
    public static final byte[] SHAFT_LASER_READ_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Null until setCalibrationData runs or after clearCalibrationData; whether it is null
     * switches the page plan and decides whether verifyCalibrationData can ever return true.
     */
    private Tksa51CalibrationData mCalibrationData;

    public ShaftLaser(BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice, NAME, NO_OF_PAGES, BYTES_PER_PAGE);
    }

    /**
     * Base fields are read first and the calibration data last, the same order writeToParcel uses;
     * reading them in a different order would misread the parcel.
     */
    public ShaftLaser(Parcel in) {
        super(in);
        mCalibrationData = in.readParcelable(Tksa51CalibrationData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(mCalibrationData, i);
    }

    @Override
    protected void writeStorageKey(BluetoothGatt gatt) {
        try {
            BleStorageService.KeyCharacteristic.write(gatt, SHAFT_LASER_READ_KEY);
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
        super.setSerialNo(serialNo);

        if (isEven(serialNo)) {
            setDeviceType(DeviceType.STATIONARY);
        } else {
            setDeviceType(DeviceType.MOVABLE);
        }
    }

    @Override
    protected void startListeningForAccelerometer(BluetoothGatt gatt) {
        BleShaftLaserSensorService.AccelerometerCharacteristic.startListening(gatt);
    }

    @Override
    protected void stopListeningForAccelerometer(BluetoothGatt gatt) {
        BleShaftLaserSensorService.AccelerometerCharacteristic.stopListening(gatt);
    }

    @Override
    protected void startListeningForSensor(BluetoothGatt gatt) {
        BleShaftLaserSensorService.YValue.startListening(gatt);
    }

    @Override
    protected void stopListeningForSensor(BluetoothGatt gatt) {
        BleShaftLaserSensorService.YValue.stopListening(gatt);
    }

    @Override
    protected void handleOnDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.handleOnDescriptorWrite(gatt, descriptor, status);

        // In the client configuration descriptor, a first byte of 0x00 means notifications are
        // off, so any other value counts as enabled; a descriptor for any other characteristic
        // matches neither branch and sends no response.
        boolean isEnabled = descriptor.getValue()[0] != 0x00; // is enabled if not 0x00

        if (BleShaftLaserSensorService.YValue.UUID.equals(descriptor.getCharacteristic().getUuid())) {
            if (isEnabled) {
                handleBleResponse(StatusResponse.START_LISTENING_FOR_SENSOR_RESP, gatt);
            } else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_SENSOR_RESP, gatt);
            }
        }
        else if (BleShaftLaserSensorService.AccelerometerCharacteristic.UUID.equals(descriptor.getCharacteristic().getUuid())) {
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

        if (characteristic == null) {
            return;
        }
        final UUID uuid = characteristic.getUuid();
        final byte[] characteristicValue = characteristic.getValue();

        if (BleShaftLaserSensorService.AccelerometerCharacteristic.UUID.equals(uuid)) {
            final double xValue = BleShaftLaserSensorService.AccelerometerCharacteristic.getX(characteristicValue);
            final double yValue = BleShaftLaserSensorService.AccelerometerCharacteristic.getY(characteristicValue);
            final double zValue = BleShaftLaserSensorService.AccelerometerCharacteristic.getZ(characteristicValue);

            final List<MeasuringUnitListener> listeners;
            // Listeners are copied under their lock and called outside it, so a listener may add
            // or remove listeners during the callback without disturbing the loop.
            synchronized (mListeners) {
                listeners = new ArrayList<>(mListeners);
            }
            for (final MeasuringUnitListener listener : listeners) {
                listener.onAccelerometerUpdate(this, xValue, yValue, zValue);
            }
        }
        else if (BleShaftLaserSensorService.YValue.UUID.equals(uuid)) {
            // Both position values and the amplification come from the same notification payload,
            // so one onPsdUpdate call carries a consistent set.
            final double y1Value = BleShaftLaserSensorService.YValue.getY1Value(characteristicValue);
            final double y2Value = BleShaftLaserSensorService.YValue.getY2Value(characteristicValue);
            final double amplification = BleShaftLaserSensorService.YValue.getAmplification(characteristicValue);

            final List<MeasuringUnitListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<>(mListeners);
            }
            for (final MeasuringUnitListener listener : listeners) {
                listener.onPsdUpdate(this, y1Value, y2Value, amplification);
            }
        }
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
    protected boolean verifyCalibrationData(byte[] bytes) {
        if (mCalibrationData == null || bytes == null)
            return false;

        Tksa51CalibrationData tempCalibrationData = new Tksa51CalibrationData(bytes);

        return mCalibrationData.doesTimestampsMatch(tempCalibrationData);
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShaftLaser that = (ShaftLaser) o;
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

    @Override
    public int describeContents() {
        return 0;
    }

    // Static field used to regenerate object, individually or as arrays
    public static final Parcelable.Creator<ShaftLaser> CREATOR = new Parcelable.Creator<ShaftLaser>() {
        public ShaftLaser createFromParcel(Parcel parcel) {
            return new ShaftLaser(parcel);
        }

        public ShaftLaser[] newArray(int size) {
            return new ShaftLaser[size];
        }
    };
}
