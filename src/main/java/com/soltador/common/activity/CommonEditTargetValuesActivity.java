package com.soltador.common.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

/**
 * <p/>
 * A abstract activity class containing the common edit target values view layout and logic.
 *
 */
abstract public class CommonEditTargetValuesActivity<T extends Machine> extends CommonMachineActivity<T> implements CommonEditTargetValuesFragment.CommonEditTargetValuesFragmentListener {
    /**
     * Public key for passing back an edited machine.
     */
    public static final String EXTRA_UPDATED_MACHINE = "EXTRA_UPDATED_MACHINE";
    private static final String TAG = CommonEditTargetValuesActivity.class.getSimpleName();
    // Reference to fragment for passing events to fragment and
    // for retrieving edits when user is done
    private CommonEditTargetValuesFragment mFragment;



    /**
     * Receives the machine read by CommonMachineActivity, which may be null when the intent
     * carried none.
     */
    protected abstract CommonEditTargetValuesFragment createFragment(T machine);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_dialog);

        // Lock to landscape on phones
        if (getResources().getBoolean(R.bool.landscapeOnly))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Touches outside the dialog-styled window do not close it, so edits are not lost by
        // accident.
        setFinishOnTouchOutside(false);

        // Add the dialog fragment to the activity
        // Try and find the fragment if activity restarted
        mFragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
        // After recreation the fragment is restored by the manager; only a first start builds it
        // from the machine.
        if (mFragment == null) {
            T machine = getMachine();
            mFragment = createFragment(machine);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mFragment, CommonEditTargetValuesFragment.TAG)
                    .commit();
        }
    }





    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lock to landscape on phones
        if (getResources().getBoolean(R.bool.landscapeOnly))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }



}
