/*
 * Contract for a settings fragment that can refresh its logo and its device list. It has a nested
 * listener that also inherits photo requests and is told each time a setting changes.
 */
package com.soltador.common.fragment;

public interface ISettingsFragment {

    public static interface SettingsFragmentListener extends IPhotoRequester {

        void onUseExtendedFilter(boolean enable);

        void onFilterLengthChanged(int length);

        void onFixedAngles(boolean enable);

        void onAutoMeasure(boolean enable);

        void onAngularErrorChanged(boolean limit);

        void onSelectDevicesRequest();

        void onLiveSensorValues(boolean enable);

    }

    void updateLogo();

    void updateDevices();

}
