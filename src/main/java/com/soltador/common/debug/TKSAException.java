/*
 * Captures a throwable as a plain record that can be stored and shown later: a random identifier,
 * the capture time, the stack trace as text, the message and a block of device details, all fixed
 * in the constructor. The description methods nest, each longer one reusing the shorter, and
 * findById looks a record up in a list.
 */
package com.soltador.common.debug;

import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class TKSAException {

    private int mIdentifier;
    private String mStackTrace;
    private long mTimeStamp;
    private String mDeviceData;
    private String mMessage;


    public TKSAException(Throwable throwable) {
        // Random in 0 to Integer.MAX_VALUE - 1, so two records can share an identifier; findById
        // then returns the first of them in list order.
        mIdentifier = new Random().nextInt(Integer.MAX_VALUE);
        mTimeStamp = System.currentTimeMillis();
        mStackTrace = Log.getStackTraceString(throwable);
        // May be null, in which case getDescription ends with the text null.
        mMessage = throwable.getMessage();
        setDeviceData();
    }

    private void setDeviceData() {
        String osVersion = System.getProperty("os.version");
        String sdk = Build.VERSION.SDK_INT + "";
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        osVersion =  "OSversion: " + osVersion;
        sdk = "SDK: " + sdk;
        device = "Device: " + device;
        model = "Model: " + model;
        product = "Product: " + product;

        mDeviceData = osVersion + "\n" + sdk + "\n" + device + "\n" + model + "\n" + product + "\n";
    }


    public int getIdentifier() {
        return mIdentifier;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public String getShortDescription() {
        String description = "";

        // Formatted at call time in the device's current default time zone, not the zone in effect
        // when the record was captured.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(mTimeStamp);

        description = "Exception: " + mIdentifier + ": " + date;
        return description;
    }

    public String getDescription() {
        return getShortDescription() + "\n" + mMessage;
    }

    public String getLongDescription() {
        return mDeviceData + "\n\n" + getDescription() + "\n\n" + mStackTrace;
    }

    public static TKSAException findById (int id, List<TKSAException> exceptionList) {
        if (exceptionList != null) {

            for (TKSAException ex : exceptionList) {

                if (ex.getIdentifier() == id)
                    return ex;
            }
        }

        return null;
    }
}
