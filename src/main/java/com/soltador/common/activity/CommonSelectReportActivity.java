/*
 * Hosts a report-picking fragment that a subclass supplies, inside the dialog-styled layout, and
 * turns the fragment's two callbacks into the activity result. The launching intent supplies the
 * title and machine UUID, which go straight on to createSelectReportFragment. selectReport packs
 * the report's id, date, name, machine photo and as-found result under DATA_ keys with RESULT_OK.
 * cancelled returns RESULT_CANCELED, and both callbacks finish the activity.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonSelectReportFragment;
import com.soltador.objects.CommonReport;
import com.soltador.objects.MeasurementResult;

/**
 * Lets the user pick a saved report (for example for the hot/cold check) and hands the picked
 * report's data and as-found result back to the caller.
 */
public abstract class CommonSelectReportActivity extends PermissionsHandlingActivity implements CommonSelectReportFragment.SelectReportListener {

    /**
     * Intent extra keys the caller sets; if one is missing, getStringExtra yields null and that
     * null goes on to the fragment factory.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MACHINE_UUID = "EXTRA_MACHINE_UUID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_dialog);
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Taps outside the dialog window do not dismiss it.
        setFinishOnTouchOutside(false);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String machineUuid = getIntent().getStringExtra(EXTRA_MACHINE_UUID);
        final CommonSelectReportFragment fragment = createSelectReportFragment(title, machineUuid);
        // The subclass finds a restored fragment under the tag of its class.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * Subclasses build the concrete fragment and may return one the fragment manager has already
     * restored; onCreate adds it only when isAdded() is false.
     */
    protected abstract CommonSelectReportFragment createSelectReportFragment(String title, String machineUuid);

    @Override
    public void selectReport(CommonReport report, MeasurementResult result) {
        final Intent data = new Intent();
        data.putExtra("DATA_REPORT_ID", report.getId());
        data.putExtra("DATA_DATE", report.getDate());
        // A null or empty report name falls back to the R.string.ReportKey text.
        data.putExtra("DATA_NAME", TextUtils.isEmpty(report.getName()) ? getString(R.string.ReportKey) : report.getName());
        // report.getMachine() must be non-null here; the machine's photo bytes are returned as the
        // thumbnail.
        data.putExtra("DATA_THUMBNAIL", report.getMachine().getPhotoData());
        // The as-found result goes in as a single extra.
        data.putExtra("DATA_RESULT_AS_FOUND", result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void cancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
