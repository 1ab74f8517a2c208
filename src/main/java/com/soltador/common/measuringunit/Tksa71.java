/*
 * Models one TKSA 71 Bluetooth measuring unit on top of BleMeasuringUnit: it picks which storage
 * pages to read, unlocks storage with a key before reading, and subscribes to and decodes
 * accelerometer and Y-value notifications. Whether calibration data is held drives the page order:
 * without it pages advance one by one up to 11, with it only page 5 is requested, and
 * verifyCalibrationData compares timestamps against the held copy. Notification payloads are
 * decoded and passed to a snapshot of mListeners, while the amplification first goes through a
 * small history filter whose result is kept in mLastAmp. Instances travel through Parcels, base
 * state first and the calibration data last.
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
import com.soltador.ble.BleTksa71SensorService;
import com.soltador.calculation.calibration.Tksa71CalibrationData;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tksa71 extends BleMeasuringUnit implements Parcelable {
    public static final String NAME = "TKSA 71";

    private static final int NO_OF_PAGES = 12;
    private static final int BYTES_PER_PAGE = 20;

    /**
     * Amplifications above this value are rejected by valid() before they enter the history.
     */
    private static final int AMP_THRESHOLD = 1150;
    /**
     * Newest value sits at index 0; the array starts as three zeros from Java's default and shifts
     * one step for each reading that passes the threshold.
     */
    private double[] ampHistory = new double[3];
    /**
     * NaN until the first Y-value notification arrives, and NaN again whenever valid() rejects a
     * reading.
     */
    private double mLastAmp = Double.NaN;

    public static final byte[] TKSA71_READ_KEY = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private Tksa71CalibrationData mCalibrationData;

    /**
     * Must read in the same order writeToParcel writes: the base-class state first, then the
     * calibration data, which may come back null.
     */
    public Tksa71(final Parcel in) {
        super(in);
        mCalibrationData = in.readParcelable(Tksa71CalibrationData.class.getClassLoader());
    }

    public Tksa71(final BluetoothDevice device) {
        this(device, NAME, NO_OF_PAGES, BYTES_PER_PAGE);
    }

    public Tksa71(final BluetoothDevice btDevice, final String deviceName, final int noOfPages,
                  final int bytesPerPage) {
        super(btDevice, deviceName, noOfPages, bytesPerPage);
    }

    @Override
    public boolean hasCalibrationData() {
        return mCalibrationData != null;
    }

    @Override
    public Tksa71CalibrationData getCalibrationData() {
        return mCalibrationData;
    }

    /**
     * Example: name "A", no model number and serial "1234-5678" give "Tksa71(A, , 1234-5678)";
     * missing fields leave empty slots but keep the commas.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(32);
        sb.append("Tksa71").append("(");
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
        sb.append(")");
        return sb.toString();
    }

    /**
     * Without calibration data the read ends once page 11 is reached; with it, reaching page 5 is
     * the end, which pairs with getNextPageIndex below.
     */
    @Override
    protected boolean hasReadAllPages(final int currentPage) {
        if (mCalibrationData == null) {
            return currentPage >= 11;
        }

        return currentPage == 5;
    }

    /**
     * With calibration data held the next page is always 5, so together with hasReadAllPages only
     * that page is requested again; otherwise pages advance one at a time.
     */
    @Override
    protected int getNextPageIndex(final int currentPage) {
        if (mCalibrationData == null) {
            return currentPage + 1;
        }
        return 5;
    }

    @Override
    protected void writeStorageKey(final BluetoothGatt gatt) {
        try {
            BleStorageService.KeyCharacteristic.write(gatt, TKSA71_READ_KEY);
        } catch (final BleException e) {
            e.printStackTrace();
            this.retry(gatt);
        }
    }

    @Override
    public void setCalibrationData(byte[] value) {
        this.mCalibrationData = new Tksa71CalibrationData(value);
    }

    @Override
    public void clearCalibrationData() {
        this.mCalibrationData = null;
    }

    /**
     * The device type is chosen from isEven on the raw serial before reformatting, true giving
     * STATIONARY. The stored form inserts a hyphen after the fourth character, so "12345678"
     * becomes "1234-5678"; input shorter than four characters makes substring throw.
     */
    @Override
    public void setSerialNo(final String serialNo) {
        if (isEven(serialNo)) {
            setDeviceType(DeviceType.STATIONARY);
        } else {
            setDeviceType(DeviceType.MOVABLE);
        }

        super.setSerialNo(String.format("%s-%s", serialNo.substring(0, 4), serialNo.substring(4)));
    }

    /**
     * Returns false when nothing is held yet or no bytes arrived; otherwise parses the bytes into
     * a new object and compares only the timestamps, not the whole payload.
     */
    @Override
    protected boolean verifyCalibrationData(byte[] value) {
        if (mCalibrationData == null) return false;
        if (value == null) return false;

        final Tksa71CalibrationData calibrationData = new Tksa71CalibrationData(value);

        return mCalibrationData.doesTimestampsMatch(calibrationData);
    }

    @Override
    protected void startListeningForAccelerometer(BluetoothGatt gatt) {
        Log.v(getLogName(), "startListeningForAccelerometer()");
        BleTksa71SensorService.AccelerometerCharacteristic.startListening(gatt);
    }

    @Override
    protected void stopListeningForAccelerometer(BluetoothGatt gatt) {
        Log.v(getLogName(), "stopListeningForAccelerometer()");
        BleTksa71SensorService.AccelerometerCharacteristic.stopListening(gatt);
    }

    @Override
    protected void startListeningForSensor(BluetoothGatt gatt) {
        Log.v(getLogName(), "startListeningForSensor()");
        BleTksa71SensorService.YValue.startListening(gatt);
    }

    @Override
    protected void stopListeningForSensor(BluetoothGatt gatt) {
        Log.v(getLogName(), "stopListeningForSensor()");
        BleTksa71SensorService.YValue.stopListening(gatt);
    }

    @Override
    protected void handleOnDescriptorWrite(BluetoothGatt gatt,
                                           BluetoothGattDescriptor descriptor, int status) {
        super.handleOnDescriptorWrite(gatt, descriptor, status);

        // A descriptor without a characteristic cannot be matched to a subscription, so the unit
        // moves to ERROR and no response is dispatched.
        if (descriptor == null || descriptor.getCharacteristic() == null) {
            this.setState(State.ERROR);
            return;
        }

        final UUID uuid = descriptor.getCharacteristic().getUuid();
        final byte[] buffer = descriptor.getValue();
        // A first descriptor byte of zero is read as notifications switched off, any other value
        // as switched on; that flag picks the START or STOP response below.
        final boolean status_;
        if (buffer[0] == 0) {
            status_ = false;
        } else {
            status_ = true;
        }

        // Descriptors of any other characteristic match neither branch and produce no response.
        if (BleTksa71SensorService.YValue.UUID.equals(uuid)) {
            Log.v(getLogName(), "Start listening for sensor response " + status_ + "Gatt: " + gatt);
            if (status_)
                handleBleResponse(StatusResponse.START_LISTENING_FOR_SENSOR_RESP, gatt);
            else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_SENSOR_RESP, gatt);
            }
        } else if (BleTksa71SensorService.AccelerometerCharacteristic.UUID.equals(uuid)) {
            Log.v(getLogName(), "Start listening for sensor response " + status_ + "Gatt: " + gatt);
            if (status_)
                handleBleResponse(StatusResponse.START_LISTENING_FOR_ACCELEROMETER_RESP, gatt);
            else {
                handleBleResponse(StatusResponse.STOP_LISTENING_FOR_ACCELEROMETER_RESP, gatt);
            }
        }
    }

    @Override
    protected void handleOnCharacteristicChanged(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic) {
        super.handleOnCharacteristicChanged(gatt, characteristic);

        if (characteristic == null) {
            Log.w(getLogName(), "Got null characteristic");
            return;
        }
        final UUID charUuid = characteristic.getUuid();
        final byte[] buffer = characteristic.getValue();

        // Listeners are copied under the mListeners lock so callbacks run without holding it and
        // the list may change while they are called.
        List<MeasuringUnitListener> listenerCopy;

        if (BleTksa71SensorService.AccelerometerCharacteristic.UUID.equals(charUuid)) {
            final double xValue
                    = BleTksa71SensorService.AccelerometerCharacteristic.getX(buffer);
            final double yValue
                    = BleTksa71SensorService.AccelerometerCharacteristic.getY(buffer);
            final double zValue
                    = BleTksa71SensorService.AccelerometerCharacteristic.getZ(buffer);

            synchronized (mListeners) {
                listenerCopy = new ArrayList<>(mListeners);
            }

            for (MeasuringUnitListener listener : listenerCopy) {
                listener.onAccelerometerUpdate(this, xValue, yValue, zValue);
            }
        } else if (BleTksa71SensorService.YValue.UUID.equals(charUuid)) {
            final double y1Value
                    = BleTksa71SensorService.YValue.getY1Value(buffer);
            final double y2Value
                    = BleTksa71SensorService.YValue.getY2Value(buffer);
            final double amp = BleTksa71SensorService.YValue.getAmplification(buffer);

            synchronized (mListeners) {
                listenerCopy = new ArrayList<>(mListeners);
            }

            this.mLastAmp = valid(amp);
            for (MeasuringUnitListener listener : listenerCopy) {
                // The filtered amplification is computed once per notification and stored in
                // mLastAmp before the listeners are called, so the history shifts once per reading.
                listener.onPsdUpdate(this, y1Value, y2Value, this.mLastAmp);
            }
        }
    }

    /**
     * Rejects amplifications above the threshold and only accepts a value that repeats
     * within the recent history.
     */
    private double valid(double amp) {
        if (amp > AMP_THRESHOLD) return Double.NaN;
        // The shift runs from the end so each slot takes its older neighbour before that neighbour
        // is overwritten; an amplification above the threshold never reaches the history.
        for (int i = ampHistory.length - 1; i > 0; i--) {
            ampHistory[i] = ampHistory[i - 1];
        }
        ampHistory[0] = amp;
        // Example: readings 500, 600, 500 leave [500, 600, 500] and return 500 through index 2;
        // 500, 600, 700 match nowhere and give NaN; 600, 600, 700 leave [700, 600, 600] and return
        // 600 from the two older values.
        if (amp == ampHistory[1]) {
            return amp;
        }
        if (amp == ampHistory[2]) {
            return amp;
        }
        if (ampHistory[1] == ampHistory[2]) {
            return ampHistory[1];
        }
        return Double.NaN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: Tksa71(Parcel) reads the base state first and then this parcelable.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mCalibrationData, flags);
    }

    public static final Parcelable.Creator<Tksa71> CREATOR = new Parcelable.Creator<Tksa71>() {
        @Override
        public Tksa71 createFromParcel(Parcel in) {
            return new Tksa71(in);
        }

        @Override
        public Tksa71[] newArray(int size) {
            return new Tksa71[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tksa71 tksa71 = (Tksa71) o;

        if (!getBluetoothDevice().equals(tksa71.getBluetoothDevice())) return false;

        if (hasName()) {
            if (!getName().equals(tksa71.getName())) return false;
        } else {
            if (tksa71.getName() != null) return false;
        }

        if (hasModelNo()) {
            if (!getModelNo().equals(tksa71.getModelNo())) return false;
        } else {
            if (tksa71.getModelNo() != null) return false;
        }

        if (hasSerialNo()) {
            if (!getSerialNo().equals(tksa71.getSerialNo())) return false;
        } else {
            if (tksa71.getSerialNo() != null) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = hasName() ? getName().hashCode() : 0;
        result = 31 * result + (hasModelNo() ? getModelNo().hashCode() : 0);
        result = 31 * result + (hasSerialNo() ? getSerialNo().hashCode() : 0);
        // Adds the device address hash, while equals compares the device objects themselves.
        result = result + getBluetoothDevice().getAddress().hashCode();
        return result;
    }

    /**
     * A certification timestamp of -1 is treated as not set, as is a missing calibration or
     * extended production object.
     */
    public boolean hasCertificationTimestamp() {
        return getCalibrationData() != null
                && getCalibrationData().getExtendedProductionData() != null
                && getCalibrationData().getExtendedProductionData().getCertificationTimestamp() != -1;
    }

    /**
     * No null checks here: call only after hasCertificationTimestamp returns true, otherwise a
     * missing calibration object throws NullPointerException.
     */
    public int getCertificationTimestamp() {
        return getCalibrationData().getExtendedProductionData().getCertificationTimestamp();
    }

    /**
     * Filtered amplification from the latest Y-value notification; NaN if it was rejected or none
     * has arrived.
     */
    public double getLastAmp() {
        return mLastAmp;
    }

    /**
     * Decides whether the reading of one Tksa 71 matches the reading of another.
     */
    @Deprecated
    public static boolean checkIfDetectorValuesAreValidWithOtherDevice(final double last, final double current) {
        // Two NaN values pass, since the greater-than test fails for NaN. If either value is 100
        // or below, no ratio check is made. Example: 200 and 260 give delta 60 and a ratio of 0.3
        // against 200, so false; 200 and 240 give 0.2 and about 0.17, so true.
        final double delta = Math.abs(last - current);
        if ((Double.isNaN(last) && !Double.isNaN(current)) || (!Double.isNaN(last) && Double.isNaN(current)))
            return false;
        if (last > 100.0 && current > 100.0) {
            double ratio1 = delta / last;
            double ratio2 = delta / current;

            if ((ratio1 > 0.25) || (ratio2 > 0.25)) {
                return false;
            }
        }
        return true;
    }
}
