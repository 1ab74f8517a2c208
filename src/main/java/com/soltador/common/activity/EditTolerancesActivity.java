/*
 * Hosts EditTolerancesFragment in the dialog layout and relays its two callbacks as the activity
 * result. startActivityForResult puts the rpm, the coupling index and an optional coupling id into
 * extras. onCreate reads them back into a new fragment unless one is already restored under its
 * tag. onTolerancesSelected returns the selection under the KEY_ constants with RESULT_OK, and
 * onTolerancesCanceled returns RESULT_CANCELED.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.R;
import com.soltador.common.fragment.EditTolerancesFragment;

/**
 * Dialog-style screen hosting {@link EditTolerancesFragment}: picks the tolerances for an rpm band
 * (or custom values) of one coupling and returns them to the caller.
 */
public class EditTolerancesActivity extends AppCompatActivity implements
        EditTolerancesFragment.EditTolerancesFragmentListener {

    /**
     * The same keys serve the incoming extras and the result, so KEY_RPM, KEY_COUPLING and
     * KEY_COUPLING_ID travel in and come back out.
     */
    public static final String KEY_RPM = "speed";
    public static final String KEY_INDEX = "index";
    public static final String KEY_ANGLE_ERROR = "ang_err";
    public static final String KEY_OFFSET_ERROR = "offset_err";
    public static final String KEY_COUPLING = "coupling";
    public static final String KEY_COUPLING_ID = "coupling_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_dialog);
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        EditTolerancesFragment fragment = (EditTolerancesFragment) getSupportFragmentManager().findFragmentByTag(EditTolerancesFragment.TAG);
        if (fragment == null) {
            // With an empty bundle, a launch without extras yields rpm null, coupling 0 and
            // coupling id -1 instead of failing.
            Bundle b = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = EditTolerancesFragment.newInstance(b.getString(KEY_RPM), b.getInt(KEY_COUPLING),
                    b.getLong(KEY_COUPLING_ID, -1));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, EditTolerancesFragment.TAG).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the landscape request again after a configuration change that the activity
        // handles itself.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onTolerancesSelected(int position, String speed, double selectedAngular, double selectedOffset, int coupling, long couplingId) {
        Intent returnIntent = new Intent();
        // KEY_INDEX carries the row position that the fragment reports for the chosen tolerances.
        returnIntent.putExtra(KEY_INDEX, position);
        returnIntent.putExtra(KEY_RPM, speed);
        returnIntent.putExtra(KEY_ANGLE_ERROR, selectedAngular);
        returnIntent.putExtra(KEY_OFFSET_ERROR, selectedOffset);
        returnIntent.putExtra(KEY_COUPLING, coupling);
        returnIntent.putExtra(KEY_COUPLING_ID, couplingId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onTolerancesCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the tolerances for the machine speed rpm (e.g. "1000-2000") of the coupling index;
     * couplingId may be null (none). The result comes to the activity under request code rc.
     */
    public static void startActivityForResult(AppCompatActivity activity, View v, String rpm, int coupling, int rc, Long couplingId) {
        Intent intent = new Intent(activity, EditTolerancesActivity.class);
        intent.putExtra(KEY_RPM, rpm);
        intent.putExtra(KEY_COUPLING, coupling);
        if (couplingId != null) {
            // The extra is put only when an id is given, so the receiver's default of -1 stands
            // for none.
            intent.putExtra(KEY_COUPLING_ID, couplingId.longValue());
        }
        if (v != null) {
            // The view v animates into the dialog as the shared element "tolerances"; with v null
            // the screen starts without a transition.
            ActivityOptionsCompat activityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "tolerances");
            activity.startActivityForResult(intent, rc, activityOptions.toBundle());
        } else {
            activity.startActivityForResult(intent, rc);
        }
    }
}
