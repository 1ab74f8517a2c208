/*
 * Hosts the vertical app promo screen as an activity: it inflates a container layout and forces
 * sensor-driven landscape when the landscapeOnly resource is true. It adds
 * VerticalAppPromoFragment under its tag only if no fragment with that tag already exists.
 */
package com.soltador.common.news;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;

public class VerticalAppPromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_dialog);

        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // After recreation the fragment manager restores the fragment on its own, so looking it up
        // by tag first avoids adding a second copy.
        VerticalAppPromoFragment fragment = (VerticalAppPromoFragment)
                getSupportFragmentManager().findFragmentByTag(VerticalAppPromoFragment.TAG);

        if (fragment == null) {
            fragment = VerticalAppPromoFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, VerticalAppPromoFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applied again here because a configuration change delivered to this method does not
        // rerun onCreate.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
