/*
 * Turns photodiode readings from the service into calibrated distances in meters and fans them out
 * to listeners. onPhotoDiodeValue converts each reading with the calibrator, feeds the measurement
 * filter and pushes the filtered value to distance listeners. It does this only while a measuring
 * state is set, processing is not paused and the device type matches. Each call to
 * reapplyMeasuredValues feeds the latest raw distance into a separate feedback filter, classifies
 * it against tolerance bands and reports changes, or sends NaN when readings have gone stale. The
 * state comes from onNewMeasurementState, and readings are ignored until setCalibrator has been
 * called.
 */
package com.soltador.common.measurement.helper;

import android.os.RemoteException;
import android.util.Log;

import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.calculation.calibration.ShaftlaserDetectorValue;
import com.soltador.common.measurement.listener.IDeviceDistanceListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IMeasurementListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener.ToleranceState;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IPhotoDiodeListener;
import com.soltador.filter.TrimMeanFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the Binder stub so the service can deliver photodiode readings to this object directly.
 */
public class DeviceDistanceHelper extends IPhotoDiodeListener.Stub implements IMeasureStateListener
{
    /**
     * Window size for both trim-mean filters, and the number of zero seeds added in start().
     */
    private static final int NO_OF_SAMPLES = 12;

    /**
     * A feedback distance in meters within this band, bounds included, is classified EXCELLENT.
     */
    private static final float TOLERANCE_LEVEL_OK_MAX = 0.010f;

    private static final float TOLERANCE_LEVEL_OK_MIN = -0.010f;

    /**
     * The warning bounds are exclusive, so exactly 0.012 falls outside this band.
     */
    private static final float TOLERANCE_LEVEL_WARNING_MAX = 0.012f;

    private static final float TOLERANCE_LEVEL_WARNING_MIN = -0.012f;

    /**
     * Fixed length for the feedback filter; the measurement filter uses mFilterLength instead.
     */
    private static final float FILTER_FEEDBACK_LENGTH = 0.5f;

    /**
     * Use to convert from millimeters to meters.
     */
    private static final double MILLIMETERS_TO_METERS = 0.001;

    private static String TAG = DeviceDistanceHelper.class.getSimpleName();

    private final List<IToleranceLimitListener> mToleranceListenerList =
        new ArrayList<IToleranceLimitListener>();

    /**
     * Distance listeners get both the filtered measurement value and the feedback value.
     */
    private final List<IDeviceDistanceListener> mInductionListenerList =
        new ArrayList<IDeviceDistanceListener>();

    private final DeviceType mType;

    private TrimMeanFilter mFilterFeedback;

    private TrimMeanFilter mFilterMeasurement;

    /**
     * Null until the first classification, so tolerance listeners added before then receive null.
     */
    private ToleranceState mToleranceState;

    /**
     * Stays null until onNewMeasurementState is called, and readings are dropped while it is null.
     */
    private IMeasureState mCurrentState;

    private ShaftLaserCalibrator mCalibrator;

    private boolean mPaused;

    /**
     * Latest unfiltered calibrated distance in meters; NaN until the first accepted reading.
     */
    private double mDistance = Double.NaN;

    private float mFilterLength = 1f;

    /**
     * Starts at 0, so reapplyMeasuredValues reports NaN until a reading is accepted.
     */
    private long mLastValueReceivedTime = 0;

    private boolean mToleranceAchieved;

    public DeviceDistanceHelper(final DeviceType type)
    {
        mType = type;
        // mFilterLength already holds 1 here because field initializers run before the constructor
        // body.
        reset();
        mPaused = false;
    }

    /**
     * Clears both filters' history without seeding them with zeros, and unlike start it does not
     * unpause.
     */
    private void reset()
    {
        Log.v(TAG, "reset()");
        mFilterFeedback = new TrimMeanFilter(FILTER_FEEDBACK_LENGTH, NO_OF_SAMPLES);
        mFilterMeasurement = new TrimMeanFilter(mFilterLength, NO_OF_SAMPLES);
        mToleranceAchieved = false;
    }

    public void setPaused(boolean paused)
    {
        mPaused = paused;
    }

    public void start()
    {
        Log.v(TAG, "start()");
        // Builds fresh filters, then seeds the feedback filter with 12 zeros so the first real
        // distances are pulled toward zero.
        mFilterFeedback = new TrimMeanFilter(FILTER_FEEDBACK_LENGTH, NO_OF_SAMPLES);
        mFilterMeasurement = new TrimMeanFilter(mFilterLength, NO_OF_SAMPLES);
        for (int i = 0; i < NO_OF_SAMPLES; i++)
        {
            // Initially add zeroes to make the filter dampen the feedback value.
            mFilterFeedback.addValue(0f);
        }
        mPaused = false;
    }

    @Override
    public void onPhotoDiodeValue(final DeviceType deviceType,
                                  final double y1, final double y2,
                                  final double amplification)
        throws RemoteException
    {
        // Readings are dropped when there is no state, when the state is not measuring, or when
        // processing is paused.
        if (mCurrentState != null && mCurrentState.getId() != BaseStateMachine.STATE_NOT_MEASURING_ID &&
                                                                            (mPaused == false))
        {
            if(mCalibrator != null)
            {
                // Readings for another device type are ignored, but this check only runs once a
                // calibrator exists.
                if (mType != deviceType)
                {
                    return;
                }
                // The calibrator result is in millimeters, so 2.5 becomes 0.0025 m.
                double calculatedDistance =
                    mCalibrator.calibratedValue(
                        new ShaftlaserDetectorValue(y1,
                                                    y2, amplification)) *
                        MILLIMETERS_TO_METERS;
                mDistance = calculatedDistance;
                mFilterMeasurement.addValue(mDistance);
                // Listeners get the filter output including this reading, not the raw value.
                for (final IDeviceDistanceListener listener : mInductionListenerList)
                {
                    listener.onDistanceMeasurementValue(mType, mFilterMeasurement.filter());
                }
                // Only accepted readings refresh the timestamp that reapplyMeasuredValues checks.
                mLastValueReceivedTime = System.currentTimeMillis();
            }
        }
    }

    private void filterAndCheckValues()
    {
        // The tolerance state is decided on the feedback filter's output, and the same value is
        // then sent to distance listeners.
        double distance = mFilterFeedback.filter();
        // The OK band (plus or minus 0.010) lies inside the warning band (plus or minus 0.012);
        // readings between the two bands are reported as ACCEPTABLE_POS.
        if ( distance >= TOLERANCE_LEVEL_OK_MIN &&
            distance <= TOLERANCE_LEVEL_OK_MAX)
        {
            updateToleranceLimit(ToleranceState.EXCELLENT);
        }
        else if ( distance > TOLERANCE_LEVEL_WARNING_MIN &&
                  distance < TOLERANCE_LEVEL_WARNING_MAX )
        {
            Log.e(TAG, "filterAndCheckValues: within warning pos");
            updateToleranceLimit(ToleranceState.ACCEPTABLE_POS);
        }
        else
        {
            updateToleranceLimit(ToleranceState.WRONG_POS);
        }
        for (final IDeviceDistanceListener listener : mInductionListenerList)
        {
            listener.onDistanceFeedbackValue(mType, distance);
        }
    }


    private void updateToleranceLimit(final ToleranceState toleranceState)
    {
        // Listeners are notified only when the state changes, so repeated identical
        // classifications produce no callbacks.
        if (mToleranceState == toleranceState)
        {
            return;
        }

        mToleranceState = toleranceState;
        for (final IToleranceLimitListener listener : mToleranceListenerList)
        {
            // The runtime class of this helper is passed as the sender.
            listener.onToleranceLimitReached(getClass(), mType, mToleranceState);
        }
    }

    public void addListener(final IMeasurementListener listener)
    {
        Log.v(TAG, "addListener()");
        // A listener that implements both interfaces is added to both lists, and adding it twice
        // makes it receive every callback twice.
        if (listener instanceof IToleranceLimitListener)
        {
            mToleranceListenerList.add((IToleranceLimitListener) listener);
            ((IToleranceLimitListener) listener)
                .onToleranceLimitReached(getClass(), mType, mToleranceState);
        }
        if (listener instanceof IDeviceDistanceListener)
        {
            mInductionListenerList.add((IDeviceDistanceListener) listener);
            ((IDeviceDistanceListener) listener).onDistanceFeedbackValue(mType, mDistance);
        }
    }

    public void removeListener(final IMeasurementListener listener)
    {
        if (listener instanceof IToleranceLimitListener)
        {
            mToleranceListenerList.remove(listener);
        }
        if (listener instanceof IDeviceDistanceListener)
        {
            mInductionListenerList.remove(listener);
        }
    }

    public void removeToleranceListener(final IToleranceLimitListener listener)
    {
        mToleranceListenerList.remove(listener);
    }

    public double getDistance()
    {
        return mDistance;
    }

    public double getDistanceForMeasurement()
    {
        // This is the smoothed measurement value, unlike the raw value from getDistance.
        return mFilterMeasurement.filter();
    }

    @Override
    public void onNewMeasurementState(final IMeasureState state)
    {
        mCurrentState = state;
    }

    public void setCalibrator(ShaftLaserCalibrator calibrator)
    {
        mCalibrator = calibrator;
    }

    public void reapplyMeasuredValues()
    {
        // For example, if the last reading came 600 ms ago, listeners get NaN and neither the
        // filter nor the tolerance state changes. At 300 ms, and not paused, the raw distance is
        // added and reclassified.
        long diff = (System.currentTimeMillis() - mLastValueReceivedTime);
        if (diff > 500f)
        {
            for (final IDeviceDistanceListener listener : mInductionListenerList)
            {
                // Each NaN callback is made while holding that listener's monitor.
                synchronized (listener)
                {
                    listener.onDistanceFeedbackValue(mType, Double.NaN);
                }
            }
        }
        else if (mPaused == false)
        {
            mFilterFeedback.addValue(mDistance);
            filterAndCheckValues();
        }
    }

    public void setFilterLength(float length)
    {
        mFilterLength = length;
        // Rebuilds both filters and discards their history, without re-seeding the feedback filter
        // with zeros.
        reset();
    }


    private void runCalibrationTest()
    {
        // Each of the eleven detector pairs is passed through the calibrator with zero
        // amplification and the result is logged; mCalibrator must be set first.
        double[][] values =
            {        {0.04541,0.04467},
                {0.31119,0.30694},
                {0.70196,0.69431},
                {1.20753,1.19695},
                {1.81213,1.79976},
                {2.45822,2.44570},
                {3.07702,3.06617},
                {3.62261,3.61500},
                {4.07581,4.07325},
                {4.43617,4.43911},
                {4.71377,4.72187}
        };

        for (int i = 0; i < 11; ++i)
        {
            double[] value = values[i];
            double calc = mCalibrator.calibratedValue(
                new ShaftlaserDetectorValue(value[0], value[1], 0));
            Log.d(TAG, "Calibrator induction test data: [" + calc + "]");
        }
    }

}
