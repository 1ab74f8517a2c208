/*
 * Hosts the settings screen and gives the base class its settings fragment. The fragment is taken
 * from the fragment manager by tag, or created and added to the container when none is attached.
 */
package com.soltador.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soltador.common.activity.AbstractSettingsActivity;
import com.soltador.common.fragment.ISettingsFragment;
import com.soltador.spacershaft.fragment.SettingsFragment;

public class SettingsActivity extends AbstractSettingsActivity implements ISettingsFragment.SettingsFragmentListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is found here, so the check below adds a new one
        // only when none exists.
        setSettingsFragment((SettingsFragment)getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));
        if(getSettingsFragment() == null) {
            setSettingsFragment(SettingsFragment.newInstance());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(
                        com.soltador.common.R.id.container,
                        (Fragment)getSettingsFragment(),
                        SettingsFragment.TAG
                    ).commit();
        }
    }
}
