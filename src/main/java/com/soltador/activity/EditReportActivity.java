package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltador.common.activity.CommonEditReportActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.spacershaft.fragment.EditReportFragment;

/**
 * Editing screen for one stored report, identified by its ID.
 */
public class EditReportActivity extends CommonEditReportActivity {

    /**
     * Start an {@link EditReportActivity} for result.
     *
     * @param activity {@link Activity} that is responsible for the result
     * @param reportID unique ID of the report that should be opened for editing
     */
    public static void startActivityForResult(final Activity activity, final int viewMode, final long reportID) {
        // prepare intent
        final Intent intent = new Intent(activity, EditReportActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_REPORT_ID", reportID);
        intent.putExtras(bundle);

        // The view mode doubles as the request code, so the caller tells modes apart in
        // onActivityResult by this value.
        activity.startActivityForResult(intent, viewMode);
    }

    @Override
    protected CommonEditReportFragment getEditReportFragment(final long reportID) {
        // A new fragment bound to the given report ID.
        return EditReportFragment.newInstance(reportID);
    }
}
