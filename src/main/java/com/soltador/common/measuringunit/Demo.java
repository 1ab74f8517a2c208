/*
 * Models a simulated measuring unit that reports the TKSA 71 name, fixed revisions and a full,
 * non-charging battery, with no Bluetooth device until one is set. It keeps its own device and
 * calibration data apart from the base class, and writes them to a parcel after the base fields so
 * the parcel constructor can read them back in the same order. Equality and hash code both use the
 * device, name, model and serial number, so they stay consistent.
 */
package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.calculation.calibration.Tksa51CalibrationData;
import com.soltador.common.service.DeviceType;

/**
 * Class representing a demo measuring unit, named as a Tksa 71
 *
 */
public class Demo extends MeasuringUnit {

    /**
     * Equal to the TKSA 71 name; the parcel creator tells a demo unit by its serial number.
     */
    public static final String NAME = "TKSA 71";
    private static final String NOT_APPLICABLE = "N/A";
    /**
     * Separate from the base class device, which the constructor sets to null; getBluetoothDevice
     * returns this field instead.
     */
    private BluetoothDevice mDevice;
    private Tksa51CalibrationData mCalibrationData;

    public Demo(DeviceType deviceType) {
        // Passing null leaves the base device field null, so the base part of a parcel written by
        // a Demo built here carries a null device.
        super(NAME, null);
        setDeviceType(deviceType);
        setHardwareRevision(NOT_APPLICABLE);
        setFirmwareRevision(NOT_APPLICABLE);
        // With false, the base records the status as discharging, so hasIsChargingStatus reports
        // true and isCharging reports false.
        setIsCharging(false);
        setBatteryLevel(100);
    }

    public Demo(Parcel parcel) {
        super(parcel);
        // These reads must follow super(parcel) and match the order in writeToParcel: base fields,
        // then this device, then calibration data.
        mDevice = parcel.readParcelable(BluetoothDevice.class.getClassLoader());
        mCalibrationData = parcel.readParcelable(Tksa51CalibrationData.class.getClassLoader());
    }


    @Override
    public boolean hasCalibrationData() {
        return mCalibrationData != null;
    }

    @Override
    public void setCalibrationData(byte[] data) {
        // Stores whatever the calibration class builds from the bytes; verifyCalibrationData is
        // not called here.
        mCalibrationData = new Tksa51CalibrationData(data);
    }

    @Override
    public void clearCalibrationData() {
        mCalibrationData = null;
    }

    @Override
    public Tksa51CalibrationData getCalibrationData() {
        return mCalibrationData;
    }

    public boolean hasBluetoothDevice() {
        return mDevice != null;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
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
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected boolean verifyCalibrationData(byte[] data) {
        return false;
    }

    public static final Creator<Demo> CREATOR = new Creator<Demo>() {
        @Override
        public Demo createFromParcel(Parcel parcel) {
            return new Demo(parcel);

        }

        @Override
        public Demo[] newArray(int i) {
            return new Demo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mDevice, flags);
        dest.writeParcelable(mCalibrationData, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Demo other = (Demo) obj;

        // Devices are compared with equals, and two null devices count as equal; calibration data
        // plays no part in equality.
        if (mDevice != null ? !mDevice.equals(other.mDevice): other.mDevice != null) {
            return false;
        }

        if (hasName() ? !getName().equals(other.getName()) : other.getName() != null) {
            return false;
        }

        if (hasModelNo() ? !getModelNo().equals(other.getModelNo()) : other.getModelNo() != null) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (hasSerialNo() ? !getSerialNo().equals(other.getSerialNo()) : other.getSerialNo() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: with a null device, name hash n, model hash m and serial hash s, the result is
        // 961n + 31m + s, in int arithmetic that can overflow and wrap.
        int result = mDevice != null ? mDevice.hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getModelNo() != null ? getModelNo().hashCode() : 0);
        result = 31 * result + (getSerialNo() != null ? getSerialNo().hashCode() : 0);
        return result;
    }
}
