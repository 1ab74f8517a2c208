/*
 * Persists a set of Parcelable objects in the default shared preferences. Each object is
 * marshalled through a Parcel and Base64-encoded into a string set, and the app version code is
 * stored alongside it. Retrieval returns the stored set only when that version code matches the
 * running one, and an empty set otherwise. Every type parameter shares the same two keys.
 */
package com.soltador.calculation.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

public class ParcelCacheHelper<T extends Parcelable> {
    private static final String CALIBRATION_DATA_KEY = "calibration_data";
    private static final String BUILD_NUMBER_KEY = "build_number";

    public void storeCache(Context context, Set<T> data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> set = makeStringSetFromObjectSet(data);
        editor.putStringSet(CALIBRATION_DATA_KEY, set);
        // The version code is stored with the data so retrieveCache can discard bytes written by a
        // different build.
        editor.putInt(BUILD_NUMBER_KEY, getBuildNo(context));
        editor.apply();
    }

    public Set<T> retrieveCache(Context context, Parcelable.Creator<T> creator) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int previousBuild = preferences.getInt(BUILD_NUMBER_KEY, 0);
        int currentBuild = getBuildNo(context);
        Set<String> calibrationData = null;
        // A missing build entry defaults to 0, so if getBuildNo also falls back to 0 the stored
        // set is read. It is then null when nothing was saved, and an empty set results.
        if (previousBuild == currentBuild) {
            calibrationData = preferences.getStringSet(CALIBRATION_DATA_KEY, null);
        }
        return makeObjectSetFromStringSet(calibrationData, creator);
    }

    Set<String> makeStringSetFromObjectSet(Set<T> productionDataSet) {
        Set<String> calibrationData = new HashSet<>();
        // Objects that serialize to identical bytes collapse into one string in the HashSet.
        for (Parcelable productionData : productionDataSet) {
            String serialized = Base64.encodeToString(pack(productionData), Base64.DEFAULT);
            calibrationData.add(serialized);
        }
        return calibrationData;
    }

    Set<T> makeObjectSetFromStringSet(Set<String> calibrationData, Parcelable.Creator<T> creator) {
        if (calibrationData == null) {
            return new HashSet<>();
        }
        Set<T> productionData = new HashSet<>();
        for (String packedString : calibrationData) {
            byte[] decode = Base64.decode(packedString, Base64.DEFAULT);

            // Restored objects also pass through a HashSet, so those the type's equals treats as
            // equal, such as ones with the same timestamp, are reduced to one.
            productionData.add((T)unpack(decode, creator));
        }
        return productionData;
    }

    static byte[] pack(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    static <T> T unpack(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data. Without resetting it to 0,
        // createFromParcel would read nothing valid.
        parcel.setDataPosition(0);
        T createdObject = creator.createFromParcel(parcel);
        return createdObject;
    }

    /**
     * Returns the package version code, or 0 when the package lookup fails.
     */
    static int getBuildNo(Context context) {
        int code = 0;
        try {
            code =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to build number 0
        }
        return code;
    }
}
