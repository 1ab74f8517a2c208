package com.soltador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.fragment.CalculateThermalGrowthFragment;
import com.soltador.spacershaft.objects.SpacerMachine;

/**
 * Activity to calculate target values from thermal growth.
 */
public class CalculateThermalGrowthActivity extends CommonCalculationActivity {

    /**
     * Start {@link CalculateThermalGrowthActivity}.
     *
     * @param activity   currently active activity
     * @param sharedView currently unused
     * @param requestCode    code for calling back into a result activity
     * @param machine    Object containing relevant data to perform machine measurement
     */
    public static void startActivityForResult(final AppCompatActivity activity, final View sharedView, final int requestCode, boolean isReverseSide,
                                              final Machine machine) {
        // build intent
        final Intent intent = new Intent(activity, CalculateThermalGrowthActivity.class);
        // The machine goes in a nested bundle so its class loader can be set before unparcelling.
        final Bundle bundle = new Bundle();
        // With no machine, only the reverse-side flag is sent.
        if (machine != null) {
            final Bundle bundleMachine = new Bundle();
            bundleMachine.setClassLoader(SpacerMachine.class.getClassLoader());
            bundleMachine.putParcelable("EXTRA_MACHINE", machine);
            bundle.putBundle("EXTRA_MACHINE_BUNDLE", bundleMachine);
        }
        bundle.putBoolean("ON_REVERSE_SIDE_KEY", isReverseSide);
        intent.putExtras(bundle);

                // The shared view is not used, so there is no scene transition.
                activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skip when the fragment already exists after recreation so no duplicate is added.
        if (mCalculateFragment == null) {
            mCalculateFragment = CalculateThermalGrowthFragment.newInstance(getMachine());
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.container, mCalculateFragment, CalculateThermalGrowthFragment.TAG)
                    .commit();
        }

    }
}
