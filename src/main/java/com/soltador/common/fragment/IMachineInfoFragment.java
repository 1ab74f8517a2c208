/*
 * Deprecated contract that holds only a tag constant and a nested listener. The listener adds
 * photo-request and options-menu callbacks to callbacks for editing targets, tolerances and
 * machine data, and for QR scanning.
 */
package com.soltador.common.fragment;

import com.soltador.objects.Machine;

@Deprecated()
public interface IMachineInfoFragment {

    public interface IMachineInformationFragmentListener extends IPhotoRequester, IFragmentLifecycleListener {

        void onEditTargetValues();

        void onEditTolerances(int shaftNo);

        void onEditThermalGrowthCompensation();

        void onUpdateLiveChocks();

        void onUpdateDistances();

        void onUpdateCouplingDiameter();

        void onMachineInformation(Machine machine);

        void onLaunchQrReader(boolean reloadMachine);

        void onScanQrCode();
    }

    public static final String TAG = "MachineInfoFragment";

}
