/*
 * Declares the contract for running an alignment measurement. Implementations expose the current
 * calculation object and notify registered calculation listeners with its results. They also start
 * and save measurements and hand out a distance helper and a rotation helper per device type.
 * Calibration, filter length and machine dimensions are applied through it, and it follows the
 * activity lifecycle through pause and resume alongside a measurement state machine.
 */
package com.soltador.common.measurement;

import com.soltador.calculation.ICalculation;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.IStateMachine;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;

public interface IMeasurementManager {

    public ICalculation getCalculations();

    public void addListener(ICalculationsListener listener);

    public void removeListener(ICalculationsListener listener);

    public void startMeasuring(boolean measuring);

    /**
     * Returns whether the current readings were accepted and stored; callers must not assume a
     * save happens on every call.
     */
    public boolean saveMeasuredValues();

    public void setLiveValues();

    /**
     * Forwards the given shaft alignment results to listeners directly, instead of reading them
     * from the calculation object.
     */
    public void broadcastValuesForShaftAlignment(double horizontalAngle,double horizontalOffset,double frontFootMove,double backFootMove, double verticalAngle,double verticalOffset, double frontFootShims, double backFootShims, double horizontalRatio,double verticalRatio);

    public void broadcastValues();

    public void broadcastLiveValues();

    public DeviceDistanceHelper getDeviceDistanceHelper(DeviceType type);

    public DeviceRotationHelper getDeviceRotationHelper(DeviceType type);

    public void setCalibrationData(DeviceType type, CalibrationData calibrationData);

    public void setFilterLength(float length);

    public void applyMachineSettings(Machine machine);

    public void onPause();

    public void onResume();

    public IMeasureState getCurrentMeasureState();

    public IStateMachine getStateMachine();

}
