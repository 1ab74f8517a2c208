package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.service.DeviceType;
import com.soltador.utilities.Log;

import java.util.Set;

/**
 * Abstract class for keeping common device data
 *
 */
public abstract class MeasuringUnit implements Parcelable {

    public static final int BATTERY_NO_MEASUREMENT = -1;
    private static final String TAG = MeasuringUnit.class.getSimpleName();
    private final BluetoothDevice mBluetoothDevice;
    private String mName;
    private String mModelNo;
    private String mSerialNo;
    private String mHardwareRevision;
    private String mFirmwareRevision;
    private String mSubHardwareRevision;
    private String mSubFirmwareRevision;
    // Battery.
    private int mBatteryLevel = BATTERY_NO_MEASUREMENT;
    private ChargingStatus mChargingStatus = ChargingStatus.NO_MEASUREMENT;
    private DeviceType mDeviceType = DeviceType.STATIONARY;

    // Common base class constructor.
    public MeasuringUnit(String name, BluetoothDevice device) {
        mName = name;
        mBluetoothDevice = device;
    }

    // Parcelable class constructor.
    public MeasuringUnit(Parcel parcel) {
        mName = parcel.readString();
        mModelNo = parcel.readString();
        mSerialNo = parcel.readString();
        mHardwareRevision = parcel.readString();
        mFirmwareRevision = parcel.readString();
        mSubHardwareRevision = parcel.readString();
        mSubFirmwareRevision = parcel.readString();
        mBluetoothDevice = parcel.readParcelable(BluetoothDevice.class.getClassLoader());
        mBatteryLevel = parcel.readInt();
        // Enums are stored by ordinal, so reordering or inserting a constant will misread parcels
        // written earlier.
        mChargingStatus = ChargingStatus.values()[parcel.readInt()];
        mDeviceType = DeviceType.values()[parcel.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name must be written first, because CREATOR reads it ahead of time to choose the
        // subclass.
        dest.writeString(mName);
        dest.writeString(mModelNo);
        dest.writeString(mSerialNo);
        dest.writeString(mHardwareRevision);
        dest.writeString(mFirmwareRevision);
        dest.writeString(mSubHardwareRevision);
        dest.writeString(mSubFirmwareRevision);
        dest.writeParcelable(mBluetoothDevice, flags);
        dest.writeInt(mBatteryLevel);
        dest.writeInt(mChargingStatus.ordinal());
        dest.writeInt(mDeviceType.ordinal());
    }

    // Parcelable class creator method.
    public static final Parcelable.Creator<MeasuringUnit> CREATOR =
            new Parcelable.Creator<MeasuringUnit>() {
        public MeasuringUnit createFromParcel(Parcel parcel) {
            MeasuringUnit mu = null;
            // This reads ahead to get the name and serial number and then rewinds to the start of
            // the object, so the subclass constructor reads them again.
            int start = parcel.dataPosition();
            String className = parcel.readString();
            parcel.readString();
            // A demo unit carries the TKSA 71 name; as in the device list, its serial number marks
            // it.
            String serialNo = parcel.readString();
            boolean isDemo = serialNo != null && serialNo.toLowerCase().contains("demo");
            parcel.setDataPosition(start);
            if ("TKSA 51".equals(className)) {
                mu = new Tksa51(parcel);
            } else if ("TKSA 71".equals(className) && !isDemo) {
                mu = new Tksa71(parcel);
            } else if ("ShaftLaser".equals(className)) {
                mu = new ShaftLaser(parcel);
            } else if (Demo.NAME.equals(className)) {
                mu = new Demo(parcel);
            } else {
                Log.w(TAG, "Unknown class type " + className);
            }
            return mu;
        }

        public MeasuringUnit[] newArray(int size) {
            return new MeasuringUnit[size];
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Sets the device type to be stationary or movable device.
     *
     * @param type The device type.
     *
     */
    protected void setDeviceType(DeviceType type) {
        mDeviceType = type;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }


    /**
     * Check if the NAME is set for this measuring unit.
     *
     * @return  TRUE if the NAME is set.
     */
    public boolean hasName() {
        return !TextUtils.isEmpty(mName);
    }

    /**
     * Get the NAME of this measuring unit.
     *
     * @return              The NAME.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the measuring unit name to be used in logs. This will include the serial number.
     * @return              The log NAME.
     */
    public String getLogName() {
        // Output is the name alone, or name and serial, for example "TKSA 51 1234".
        if (TextUtils.isEmpty(mSerialNo)) {
            return mName;
        } else {
            return (mName + " " + mSerialNo);
        }
    }

    /**
     * Check if the model number is set for this measuring unit.
     *
     * @return  TRUE if the model number is set.
     */
    public boolean hasModelNo() {
        return !TextUtils.isEmpty(mModelNo);
    }

    /**
     * Get the model number of the measuring unit.
     *
     * @return              The model number.
     */
    public String getModelNo() {
        return mModelNo;
    }

    /**
     * Set the model number of the measuring unit.
     *
     * @param modelNo       The model number to save.
     */
    public void setModelNo(String modelNo) {
        mModelNo = modelNo;
    }

    /**
     * Check if the serial number is set for this measuring unit.
     *
     * @return  TRUE if the serial number is set.
     */
    public boolean hasSerialNo() {
        return !TextUtils.isEmpty(mSerialNo);
    }

    /**
     * Get the serial number of the measuring unit.
     *
     * @return              The serial number.
     */
    public String getSerialNo() {
        return mSerialNo;
    }

    /**
     * Set the serial number of the measuring unit.
     *
     * @param number       The serial number to save.
     */
    public void setSerialNo(String number) {
        mSerialNo = number;
    }

    /**
     * Check if the hardware revision is set for this measuring unit.
     *
     * @return  TRUE if the hardware revision is set.
     */
    public boolean hasHardwareRevision() {
        return !TextUtils.isEmpty(mHardwareRevision);
    }

    /**
     * Get the hardware revision of the measuring unit.
     *
     * @return              The hardware revision.
     */
    public String getHardwareRevision() {
        return mHardwareRevision;
    }

    /**
     * Set the hardware revision of the measuring unit.
     *
     * @param revision      The hardware revision.
     */
    public void setHardwareRevision(String revision) {
        mHardwareRevision = revision;
    }

    /**
     * Check if the firmware revision is set for this measuring unit.
     *
     * @return  TRUE if the firmware revision is set.
     */
    public boolean hasFirmwareRevision() {
        return !TextUtils.isEmpty(mFirmwareRevision);
    }

    /**
     * Get the firmware revision.
     *
     * @return              The firmware revision.
     */
    public String getFirmwareRevision() {
        return mFirmwareRevision;
    }

    /**
     * Set the firmware revision of the measuring unit.
     *
     * @param revision      The firmware revision of the measuring unit.
     */
    public void setFirmwareRevision(String revision) {
        mFirmwareRevision = revision;
    }

    /**
     * Check if the sub hardware revision is set for this measuring unit.
     *
     * @return  TRUE if the sub hardware revision is set.
     */
    public boolean hasSubHardwareRevision() {
        return !TextUtils.isEmpty(mSubHardwareRevision);
    }

    /**
     * Get the sub hardware revision.
     *
     * @return              The sub hardware revision.
     */
    public String getSubHardwareRevision() {
        return mSubHardwareRevision;
    }

    /**
     * Set the sub hardware revision of the measuring unit.
     *
     * @param revision      The sub hardware revision of the measuring unit.
     */
    public void setSubHardwareRevision(String revision) {
        mSubHardwareRevision = revision;
    }

    /**
     * Check if the sub firmware revision is set for this measuring unit.
     *
     * @return  TRUE if the sub firmware revision is set.
     */
    public boolean hasSubFirmwareRevision() {
        return !TextUtils.isEmpty(mSubFirmwareRevision);
    }

    /**
     * Get the sub firmware revision of the measuring unit.
     *
     * @return              The sub firmware revision.
     */
    public String getSubFirmwareRevision() {
        return mSubFirmwareRevision;
    }

    /**
     * Set the sub firmware revision of the measuring unit.
     *
     * @param revision      The sub firmware revision of the measuring unit.
     */
    public void setSubFirmwareRevision(String revision) {
        mSubFirmwareRevision = revision;
    }

    //*********************************************************************************************//
    // Battery methods.
    //*********************************************************************************************//

    /**
     * Check if the battery level is set.
     *
     * @return  TRUE if the battery level is set
     */
    public boolean hasBatteryLevel() {
        // -1 marks a level that has not been set yet. The range is not checked anywhere.
        return mBatteryLevel != BATTERY_NO_MEASUREMENT;
    }

    /**
     * @param batteryLevel The battery level between 0 (empty) and 100 (full).
     */
    protected void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    /**
     * @return The battery level between 0 (empty) and 100 (full). Use {@link #hasBatteryLevel() }
     * to see if the battery level is available.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * Check if the charging status is set.
     *
     * @return  TRUE if the charging status is set
     */
    public boolean hasIsChargingStatus() {
        return mChargingStatus != ChargingStatus.NO_MEASUREMENT;
    }

    /**
     * Set the charging status.
     *
     * @param value true if the battery is currently being charged, otherwise false.
     */
    protected void setIsCharging(boolean value) {
        Log.d(TAG, "setIsCharging(" + value + ")");

        if (value) {
            mChargingStatus = ChargingStatus.CHARGING;
        } else {
            // DISCHARING is the enum constant as it is spelled below.
            mChargingStatus = ChargingStatus.DISCHARING;
        }
    }

    /**
     * Get the current charging status.
     *
     * @return True if the battery is being charged, otherwise false.
     */
    public boolean isCharging() {
        return mChargingStatus == ChargingStatus.CHARGING;
    }

    /**
     * The order here is part of the parcel format, because the ordinal is what gets stored.
     */
    private enum ChargingStatus {
        NO_MEASUREMENT,
        DISCHARING,
        CHARGING
    }

    // Calibration data functions.
    public abstract boolean hasCalibrationData();
    public abstract void setCalibrationData(byte[] data);
    public abstract void clearCalibrationData();
    public abstract CalibrationData getCalibrationData();
    protected abstract boolean verifyCalibrationData(byte[] data);

    /**
     * Get a measuring unit from the set matching the serial number.
     *
     * @param devices       The set of devices to search.
     * @param serialNumber  The serial number of the measuring unit.
     * @return              The measuring unit with the serial number, otherwise null.
     */
    public static MeasuringUnit getDeviceFromSet(Set<MeasuringUnit> devices, String serialNumber) {
        MeasuringUnit device = null;

        if (devices.size() != 0
                && serialNumber != null) {
            for (MeasuringUnit tmp : devices) {
                if (serialNumber.equals(tmp.getSerialNo())) {
                    device = tmp;
                    break;
                }
            }
        }

        return device;
    }

    /**
     * Check if the serial number of the measuring unit is even. This also means that the measuring
     * unit is a stationary unit.
     *
     * @param serialNo      The serial number of the unit.
     * @return              True if the serial number is even.
     */
    protected boolean isEven(String serialNo) {
        int serialNumber;
        boolean isEven = false;
        if (serialNo != null) {
            // Non-digit characters are stripped first, so "AB-1234" parses as 1234.
            serialNo = serialNo.replaceAll("[^0-9]", "");
            try {
                // A serial with no digits, or one too long for an int, throws here and is treated
                // as not even.
                serialNumber = Integer.parseInt(serialNo);
                if (serialNumber % 2 == 0) {
                    isEven = true;
                }
            } catch (NumberFormatException e) {
                android.util.Log.w(getLogName(), "Unable to parse " + serialNo);
            }
        }
        return isEven;
    }

    public boolean isStationary() {
        return isEven(mSerialNo);
    }

    public boolean isMovable() {
        // A null serial or one that cannot be parsed counts as movable.
        return !isEven(mSerialNo);
    }
}
