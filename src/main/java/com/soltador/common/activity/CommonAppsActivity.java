/*
 * Opens CommonAppsFragment inside the shared dialog layout and keeps the configured landscape lock
 * across configuration changes. The static startActivity is the entry point callers use to open it
 * from any Context.
 */
package com.soltador.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonAppsFragment;
import com.soltador.utilities.Log;

public class CommonAppsActivity extends AppCompatActivity {
    private static final String TAG = CommonAppsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_for_dialog);

        boolean isLandscapeOnly = getResources().getBoolean(R.bool.landscapeOnly);
        if (isLandscapeOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        FragmentManager fm = getSupportFragmentManager();

        // The fragment is added only on a fresh start; a recreated activity restores it from
        // saved state.
        if (savedInstanceState == null) {
            // The fragment tag lets other code find this instance through the fragment manager.
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, CommonAppsFragment.getInstance(), CommonAppsFragment.TAG).commit();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");

        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void startActivity(Context context) {
        Log.d(TAG, "startActivity()");
        Intent i = new Intent(context, CommonAppsActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }
}
