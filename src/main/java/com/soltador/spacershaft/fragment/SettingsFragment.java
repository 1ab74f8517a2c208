package com.soltador.spacershaft.fragment;

import com.soltador.common.fragment.CommonSettingsFragment;
import com.soltador.spacershaft.objects.SpacerMachine;

/**
 * The spacer app's settings screen: the common settings cards for a spacer machine.
 */
public class SettingsFragment extends CommonSettingsFragment<SpacerMachine> {

    public static final String TAG = "SettingsFragment";

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void updateLogo() {
        // A logo change refreshes the report template card.
        updateReportTemplateCard();
    }

    @Override
    public void updateDevices() {
        // A device change refreshes the measuring hardware card.
        updateMeasuringHardwareCard();
    }
}
