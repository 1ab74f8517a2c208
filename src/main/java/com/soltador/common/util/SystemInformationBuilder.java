/*
 * Collects labelled facts about two measuring units, the app, the Android device and a locale,
 * then joins them into one text block. Each add overload returns this, so calls can be chained.
 * All of them go through add(String, String), which stores a pair in mShare only when both parts
 * are non-empty. build walks mShare and writes one "label: value" line per entry.
 */
package com.soltador.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.Tksa71;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SystemInformationBuilder {
    /**
     * Maps label to value. A repeated label overwrites the earlier value, and a HashMap keeps no
     * order, so build's lines do not follow the order of the add calls.
     */
    private Map mShare = new HashMap();
    private Context mContext;
    /**
     * Separates the onTarget value from the inBetween value in each combined row, as in "A / B".
     */
    private static final String SEPARATOR = " / ";

    public SystemInformationBuilder(Context context) {
        mContext = context;
    }

    /**
     * Both units are needed: if either is null, nothing is added. Each row shows onTarget first
     * and inBetween second, with "-" for a value a unit lacks, so a missing serial number next to
     * "2" gives "- / 2".
     */
    public SystemInformationBuilder add(@Nullable MeasuringUnit onTarget, @Nullable MeasuringUnit inBetween) {
        if (onTarget != null && inBetween != null) {
            add(mContext.getResources().getString(R.string.InfoScreenDeviceNameTitle), onTarget.getName() + SEPARATOR + inBetween.getName());
            add(mContext.getResources().getString(R.string.InfoScreenSerialNumberTitle), (onTarget.hasSerialNo() ? onTarget.getSerialNo() : "-") + SEPARATOR + (inBetween.hasSerialNo() ? inBetween.getSerialNo() : "-"));
            add(mContext.getResources().getString(R.string.InfoScreenHWVersionTitle), (onTarget.hasHardwareRevision() ? onTarget.getHardwareRevision() : "-") + SEPARATOR + (inBetween.hasHardwareRevision() ? inBetween.getHardwareRevision() : "-"));
            add(mContext.getResources().getString(R.string.InfoScreenFirmwareVersionTitle), (onTarget.hasFirmwareRevision() ? onTarget.getFirmwareRevision() : "-") + SEPARATOR + (inBetween.hasFirmwareRevision() ? inBetween.getFirmwareRevision() : "-"));
            add(mContext.getResources().getString(R.string.InfoScreenSubsystemHWVersionTitle), (onTarget.hasSubHardwareRevision() ? onTarget.getSubHardwareRevision() : "-") + SEPARATOR + (inBetween.hasSubHardwareRevision() ? inBetween.getSubHardwareRevision() : "-"));
            add(mContext.getResources().getString(R.string.InfoScreenSubsystemSWVersionTitle), (onTarget.hasSubFirmwareRevision() ? onTarget.getSubFirmwareRevision() : "-") + SEPARATOR + (inBetween.hasSubFirmwareRevision() ? inBetween.getSubFirmwareRevision() : "-"));

            // Production and certification rows are added only when both units are Tksa71, the
            // only type whose calibration data is read here.
            if (onTarget instanceof Tksa71 && inBetween instanceof Tksa71) {
                int productionTimestamp10s0 = ((Tksa71) onTarget).getCalibrationData().getProductionData().getTimestamp();
                int productionTimestamp10s1 = ((Tksa71) inBetween).getCalibrationData().getProductionData().getTimestamp();
                int msaCertificationTimestamp0 = ((Tksa71) onTarget).getCalibrationData().getExtendedProductionData().getCertificationTimestamp();
                int msaCertificationTimestamp1 = ((Tksa71) inBetween).getCalibrationData().getExtendedProductionData().getCertificationTimestamp();

                // The date format and the Calendar use the device's default locale and time zone,
                // so the same timestamp can print differently on other devices.
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                Calendar calendar = Calendar.getInstance();

                // Device timestamps count seconds from 2001-01-01; 978307200 shifts them to the Unix epoch.
                StringBuilder productionTimestamp10s = new StringBuilder();
                // A zero timestamp means none is set and prints "-" in place of a date.
                if (productionTimestamp10s0 != 0) {
                    // Adding the long constant widens the int before multiplying by 1000, so the
                    // product cannot overflow an int. For example, 86400 gives (86400 + 978307200)
                    // * 1000 = 978393600000 ms.
                    calendar.setTimeInMillis((productionTimestamp10s0 + 978307200L) * 1000L);
                    productionTimestamp10s.append(sdf.format(calendar.getTime()));
                } else {
                    productionTimestamp10s.append("-");
                }
                productionTimestamp10s.append(SEPARATOR);
                // The same Calendar is reused, and setTimeInMillis replaces the earlier value
                // before each format.
                if (productionTimestamp10s1 != 0) {
                    calendar.setTimeInMillis((productionTimestamp10s1 + 978307200L) * 1000L);
                    productionTimestamp10s.append(sdf.format(calendar.getTime()));
                } else {
                    productionTimestamp10s.append("-");
                }

                // Built like the production row: each side is a formatted date or "-", joined by
                // SEPARATOR.
                StringBuilder msaCertificationTimestamp00 = new StringBuilder();
                if (msaCertificationTimestamp0 != 0) {
                    calendar.setTimeInMillis((msaCertificationTimestamp0 + 978307200L) * 1000L);
                    msaCertificationTimestamp00.append(sdf.format(calendar.getTime()));
                } else {
                    msaCertificationTimestamp00.append("-");
                }
                msaCertificationTimestamp00.append(SEPARATOR);
                if (msaCertificationTimestamp1 != 0) {
                    calendar.setTimeInMillis((msaCertificationTimestamp1 + 978307200L) * 1000L);
                    msaCertificationTimestamp00.append(sdf.format(calendar.getTime()));
                } else {
                    msaCertificationTimestamp00.append("-");
                }

                add(mContext.getResources().getString(R.string.InfoScreenProductionTitle), productionTimestamp10s.toString());
                add(mContext.getResources().getString(R.string.InfoScreenCertificationTitle), msaCertificationTimestamp00.toString());
            }
        }
        return this;
    }

    /**
     * A null activity adds nothing. The package name comes from mContext's application context,
     * while the version comes from the activity's package manager.
     */
    public SystemInformationBuilder add(@Nullable Activity activity) {
        if (activity == null) {
            return this;
        }

        add("Package name", mContext.getApplicationContext().getPackageName());
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).versionCode;
            String versionName = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).versionName;
            // The version name and version code are joined with '#' into one row.
            add(mContext.getResources().getString(R.string.InfoScreenAppVersionTitle), (versionName) + "#" + (versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            add(mContext.getResources().getString(R.string.InfoScreenAppVersionTitle), "Unknown");
        }
        return this;
    }

    /**
     * Adds the handset's maker and model as one row, then the Android release string. Either row
     * is dropped only if its value is empty.
     */
    public SystemInformationBuilder addSystem() {
        add(mContext.getResources().getString(R.string.InfoScreenAndroidDeviceTitle), Build.MANUFACTURER + " " + Build.MODEL);
        add(mContext.getResources().getString(R.string.InfoScreenAndroidVersionTitle), "" + Build.VERSION.RELEASE);
        return this;
    }

    /**
     * A null locale adds nothing. A locale without a country yields an empty code, so add drops
     * that row and keeps only the language.
     */
    public SystemInformationBuilder add(@Nullable Locale locale) {
        if (locale == null) {
            return this;
        }

        add(mContext.getResources().getString(R.string.InfoScreenCountryCodeTitle), locale.getCountry());
        add(mContext.getResources().getString(R.string.InfoScreenLanguageTitle), locale.getLanguage());

        return this;
    }

    /**
     * A null or empty description or data is ignored, so callers can pass optional values without
     * checking them first.
     */
    public SystemInformationBuilder add(@Nullable String description, @Nullable String data) {
        if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(data)) {
            mShare.put(description, data);
        }
        return this;
    }

    /**
     * Each entry becomes "label: value" followed by a newline and a space. Every line after the
     * first therefore starts with a space, the text ends in "\n ", and an empty map gives an empty
     * string.
     */
    public String build() {
        Iterator iterator = mShare.keySet().iterator();

        String data = new String();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            String value = (String) mShare.get(key);
            data += key + ": " + value + "\n ";
        }
        return data;
    }
}
