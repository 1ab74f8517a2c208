/*
 * Opens a calculation screen for a machine and passes reports picked on child screens into its
 * fragment. startActivityForResult packs the machine into a nested bundle and adds the
 * reverse-side flag. onCreate adds CalculateHotColdFragment to the container once.
 * onActivityResult then reads the report ID, date, thumbnail, name and as-found result from each
 * successful pick. It hands them to setHotResult or setColdResult according to the request code.
 * Any other code is passed to the base class.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.fragment.CalculateHotColdFragment;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;

import java.util.Date;

/**
 * Activity to calculate target values for hot or cold states.
 */
public class CalculateHotColdActivity extends CommonCalculationActivity {

    /**
     * Report ID used when the result intent has no "DATA_REPORT_ID" extra. The int -1 is widened
     * to a long for getLongExtra.
     */
    private static final int DEFAULT_NO_REPORT = -1;
    /**
     * Request codes matched in onActivityResult: 1 sends the picked report to the hot slot and 2
     * sends it to the cold slot.
     */
    public static final int REQ_SELECT_HOT_REPORT = 1;
    public static final int REQ_SELECT_COLD_REPORT = 2;

    /**
     * Start {@link CalculateHotColdActivity}.
     *
     * @param activity   currently active activity
     * @param sharedView currently unused
     * @param requestCode    code for calling back into a result activity
     * @param machine    Object containing relevant data to perform machine measurement
     */
    public static void startActivityForResult(final AppCompatActivity activity, final View sharedView, final int requestCode, boolean isReverseSide,
                                              final Machine machine) {
        // build intent
        final Intent intent = new Intent(activity, CalculateHotColdActivity.class);
        final Bundle bundle = new Bundle();
        // The machine is optional. When it is null, no machine bundle is added and only the
        // reverse-side flag is sent.
        if (machine != null) {
            final Bundle bundleMachine = new Bundle();
            // Setting the nested bundle's class loader lets the parcelable machine, including a
            // SpacerMachine, be rebuilt when the bundle is read back.
            bundleMachine.setClassLoader(SpacerMachine.class.getClassLoader());
            bundleMachine.putParcelable("EXTRA_MACHINE", machine);
            bundle.putBundle("EXTRA_MACHINE_BUNDLE", bundleMachine);
        }
        bundle.putBoolean("ON_REVERSE_SIDE_KEY", isReverseSide);
        intent.putExtras(bundle);

                activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only while the field is still null, so a second fragment is never
        // stacked into the container.
        if (mCalculateFragment == null) {
            mCalculateFragment = CalculateHotColdFragment.newInstance(getMachine());
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.container, mCalculateFragment, CalculateHotColdFragment.TAG)
                    .commit();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQ_SELECT_HOT_REPORT: {
                // Only RESULT_OK carries report data. Any other result code leaves the fragment
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    final long reportId = data.getLongExtra("DATA_REPORT_ID", DEFAULT_NO_REPORT);
                    final Date date = (Date) data.getSerializableExtra("DATA_DATE");
                    final String thumbnail = data.getStringExtra("DATA_THUMBNAIL");
                    final String machineId = data.getStringExtra("DATA_NAME");
                    // The generic getParcelableExtra takes its type from the assignment target, so
                    // an extra of another type fails with a ClassCastException here.
                    final SpacerMeasurementResult result = data.getParcelableExtra("DATA_RESULT_AS_FOUND");

                    ((CalculateHotColdFragment) mCalculateFragment).setHotResult(reportId, machineId, date, thumbnail, result);
                }
                break;
            }
            case REQ_SELECT_COLD_REPORT: {
                if (resultCode == Activity.RESULT_OK) {
                    final long reportId = data.getLongExtra("DATA_REPORT_ID", DEFAULT_NO_REPORT);
                    final Date date = (Date) data.getSerializableExtra("DATA_DATE");
                    final String thumbnail = data.getStringExtra("DATA_THUMBNAIL");
                    final String machineId = data.getStringExtra("DATA_NAME");
                    final SpacerMeasurementResult result = data.getParcelableExtra("DATA_RESULT_AS_FOUND");

                    ((CalculateHotColdFragment) mCalculateFragment).setColdResult(reportId, machineId, date, thumbnail, result);
                }
                break;
            }
            default:
                // Request codes not handled above go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
