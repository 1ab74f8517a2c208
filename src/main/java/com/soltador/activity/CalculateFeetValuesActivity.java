package com.soltador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.fragment.CalculateFeetValuesFragment;
import com.soltador.spacershaft.objects.SpacerMachine;

/**
 * Activity to calculate target values from feet values.
 */
public class CalculateFeetValuesActivity extends CommonCalculationActivity {

    /**
     * Start {@link CalculateFeetValuesActivity}.
     *
     * @param activity   currently active activity
     * @param sharedView currently unused
     * @param requestCode    code for calling back into a result activity
     * @param machine    Object containing relevant data to perform machine measurement
     */
    public static void startActivityForResult(final AppCompatActivity activity, final View sharedView, final int requestCode, boolean isReverseSide,
                                              final Machine machine) {
        // build intent
        final Intent intent = new Intent(activity, CalculateFeetValuesActivity.class);
        // The machine travels inside its own nested bundle so its class loader can be set before
        // unparcelling a SpacerMachine.
        final Bundle bundle = new Bundle();
        // A null machine simply leaves out the nested bundle; the reverse-side flag is always
        // sent.
        if (machine != null) {
            final Bundle bundleMachine = new Bundle();
            // Without this loader, reading the parcelable on the other side can fail to find the
            // SpacerMachine class.
            bundleMachine.setClassLoader(SpacerMachine.class.getClassLoader());
            bundleMachine.putParcelable("EXTRA_MACHINE", machine);
            bundle.putBundle("EXTRA_MACHINE_BUNDLE", bundleMachine);
        }
        bundle.putBoolean("ON_REVERSE_SIDE_KEY", isReverseSide);
        intent.putExtras(bundle);

                // The shared view is not used, so no transition is started.
                activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment is restored by the fragment manager; adding another here
        // would stack a duplicate.
        if (mCalculateFragment == null) {
            mCalculateFragment = CalculateFeetValuesFragment.newInstance(getMachine());
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.container, mCalculateFragment, CalculateFeetValuesFragment.TAG)
                    .commit();
        }

    }
}
