/*
 * Lists the connection phases a sensor service reports and makes each one Parcelable by writing
 * its constant name as a string and reading it back by name.
 */
package com.soltador.common.service;

import android.os.Parcel;
import android.os.Parcelable;

public enum SensorState implements Parcelable {

    IDLE,
    SCANNING,
    CONNECTING,
    CONNECTED,
    DISCONNECTING;

    public static final Creator<SensorState> CREATOR = new Creator<SensorState>() {
        @Override
        public SensorState createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException for a name that matches no constant, so the
            // writer and the reader must use the same enum.
            return SensorState.valueOf(in.readString());
        }

        @Override
        public SensorState[] newArray(int size) {
            return new SensorState[size];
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
