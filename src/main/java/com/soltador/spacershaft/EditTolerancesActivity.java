/*
 * Dialog-styled screen that hosts the tolerances fragment and hands its choice back to the caller.
 * A caller launches it through the static startActivityForResult with an rpm string in the extras.
 * The fragment reports a selection or a cancel through the listener methods, and the activity then
 * sets a result under the KEY_* extras and finishes.
 */
package com.soltador.spacershaft;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.spacershaft.fragment.EditTolerancesFragment;

public class EditTolerancesActivity extends AppCompatActivity implements
        EditTolerancesFragment.EditTolerancesFragmentListener {

    public static final String KEY_RPM = "speed";
    public static final String KEY_INDEX = "index";
    public static final String KEY_ANGLE_ERROR = "ang_err";
    public static final String KEY_OFFSET_ERROR = "offset_err";
    public static final String KEY_COUPLING = "coupling";

    /**
     * Speed from the launching intent; it stays null when the intent has no extras and is passed
     * to the fragment as is.
     */
    private String mSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.soltador.common.R.layout.activity_for_dialog);

        // The orientation is locked to sensor landscape only when the landscapeOnly resource is
        // true.
        if (this.getResources().getBoolean(com.soltador.common.R.bool.landscapeOnly)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            mSpeed = b.getString(KEY_RPM);
        }

        // Check if the Fragment already exists
        EditTolerancesFragment fragment = (EditTolerancesFragment) getSupportFragmentManager().findFragmentByTag(EditTolerancesFragment.TAG);
        // After recreation the fragment manager restores the tagged fragment, so adding it only
        // when absent avoids a second copy.
        if (fragment == null) {
            fragment = EditTolerancesFragment.newInstance(mSpeed);
            getSupportFragmentManager().beginTransaction().add(com.soltador.common.R.id.container, fragment, EditTolerancesFragment.TAG).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The lock is applied again here, using the resource value for the new configuration.
        if (this.getResources().getBoolean(com.soltador.common.R.bool.landscapeOnly)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onTolerancesSelected(int index, String speed, double angleError, double offsetError, int couplingType) {
        // The caller reads these extras with the same KEY_* constants; KEY_RPM is used both for
        // the incoming speed and for the returned one.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_INDEX, index);
        returnIntent.putExtra(KEY_RPM, speed);
        returnIntent.putExtra(KEY_ANGLE_ERROR, angleError);
        returnIntent.putExtra(KEY_OFFSET_ERROR, offsetError);
        returnIntent.putExtra(KEY_COUPLING, couplingType);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onTolerancesCanceled() {
        // A cancel returns no data intent.
        setResult(RESULT_CANCELED);

        finish();
    }

    public static void startActivityForResult(AppCompatActivity activity, View v, String rpm, int rc) {
        Intent intent = new Intent(activity, EditTolerancesActivity.class);

        Bundle b = new Bundle();
        b.putString(KEY_RPM, rpm);
        intent.putExtras(b);

        // With a view, a shared-element transition named "tolerances" animates from it; with null,
        // the activity starts without a transition.
        if (v != null) {
            ActivityOptionsCompat activityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "tolerances");
            activity.startActivityForResult(intent, rc, activityOptions.toBundle());
        }
        else {
            activity.startActivityForResult(intent, rc);
        }
    }
}
