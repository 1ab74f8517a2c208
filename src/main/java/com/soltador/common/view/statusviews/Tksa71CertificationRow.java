/*
 * Marks the certification row as expired when either of two Tksa71 units has a certification older
 * than the configured number of months. setCertificationDates converts each non-zero device
 * timestamp to Unix milliseconds and adds the months from the certification_time_months resource.
 * It then compares the result with the current time. Pairs that aren't both Tksa71 are ignored.
 */
package com.soltador.common.view.statusviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.Tksa71;
import com.soltador.utilities.Log;

import java.util.Calendar;

public class Tksa71CertificationRow extends AbstractCertificationRow {
    public static final String TAG = "Tksa71CertificationRow";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.certification_row, container, false);
    }

    @Override
    public void setCertificationDates(MeasuringUnit unitS, MeasuringUnit unitM) {
        try {
            if (unitS instanceof Tksa71 && unitM instanceof Tksa71) {
                // One expired unit is enough to show the warning.
                boolean anyExpired = false;

                int certS = ((Tksa71) unitS).getCertificationTimestamp();
                int certM = ((Tksa71) unitM).getCertificationTimestamp();

                // calendar is reused for both units; setTimeInMillis replaces its value before
                // each add, so the S date doesn't carry into the M check.
                Calendar calendar = Calendar.getInstance();
                Calendar now = Calendar.getInstance();

                // A zero timestamp is skipped and never counts as expired.
                if (certS != 0) {
                    // Timestamps count seconds from 2001-01-01 UTC
                    long unix_timestamp_s = certS;
                    // Widening to long first keeps the sum and the multiplication from
                    // overflowing. For example, 500,000,000 plus the offset is 1,478,307,200
                    // seconds, and times 1000 that is about 1.48e12 ms, far beyond int's limit of
                    // about 2.1e9.
                    unix_timestamp_s += 978307200;
                    unix_timestamp_s *= 1000;

                    calendar.setTimeInMillis(unix_timestamp_s);
                    calendar.add(Calendar.MONTH, getResources().getInteger(R.integer.certification_time_months));

                    // A unit counts as expired only when now is strictly after its timestamp plus
                    // the configured months.
                    if (now.after(calendar)) {
                        anyExpired = true;
                    }
                }

                if (certM != 0) {
                    long unix_timestamp_m = certM;
                    unix_timestamp_m += 978307200;
                    unix_timestamp_m *= 1000;

                    calendar.setTimeInMillis(unix_timestamp_m);
                    calendar.add(Calendar.MONTH, getResources().getInteger(R.integer.certification_time_months));

                    if (now.after(calendar)) {
                        anyExpired = true;
                    }
                }

                // This only shows the expired row; when nothing has expired, its visibility stays
                // as the layout or an earlier call left it.
                if (anyExpired) {
                    getView().findViewById(R.id.certification_expired_row).setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            // Any NullPointerException in the block, including getView() returning null before the
            // view exists, is logged and the row stays unchanged.
            Log.d(TAG, "Tksa71 threw NPE. Probably calibration data hasn't been received yet...");
        }
    }
}
