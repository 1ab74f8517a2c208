/*
 * Parcels each unit type by its constant name and rebuilds it by that name, so a write and a read
 * stay matched only while both sides use the same constant names.
 */
package com.soltador.common.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The two measuring units of an alignment: the stationary and the movable machine's unit.
 */
public enum DeviceType implements Parcelable {

    STATIONARY,
    MOVABLE;

    public static final Creator<DeviceType> CREATOR = new Creator<DeviceType>() {
        @Override
        public DeviceType createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException for a name that is not one of the constants.
            return DeviceType.valueOf(in.readString());
        }

        @Override
        public DeviceType[] newArray(int size) {
            return new DeviceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
