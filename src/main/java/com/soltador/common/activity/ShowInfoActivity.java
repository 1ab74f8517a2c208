/*
 * Receives both units as Parcelable extras, builds ShowInfoFragment from them once, and listens to
 * it for Done and Share. onClose just finishes. onShare turns the fragment's map into plain text
 * and hands it to the system share chooser.
 */
package com.soltador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltador.common.fragment.ShowInfoFragment;
import com.soltador.common.measuringunit.MeasuringUnit;

import java.util.Map;

/**
 * Shows the device information of the two measuring units ({@link ShowInfoFragment}); Done
 * closes it, Share hands the rows on as text.
 */
public class ShowInfoActivity extends PermissionsHandlingActivity implements ShowInfoFragment.FragmentListener {

    private static final String EXTRA_STATIONARY = "stationary";
    private static final String EXTRA_MOVABLE = "movable";

    public static void startActivity(Activity activity, MeasuringUnit stationary, MeasuringUnit movable) {
        final Intent intent = new Intent(activity, ShowInfoActivity.class);
        intent.putExtra(EXTRA_STATIONARY, stationary);
        intent.putExtra(EXTRA_MOVABLE, movable);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the platform getFragmentManager rather than the support one, so ShowInfoFragment is
        // a platform fragment.
        ShowInfoFragment fragment = (ShowInfoFragment) getFragmentManager().findFragmentByTag(ShowInfoFragment.TAG);
        if (fragment == null) {
            final Bundle extras = getIntent().getExtras();
            // Sets the class loader so the MeasuringUnit parcelables can be read from the extras.
            extras.setClassLoader(MeasuringUnit.class.getClassLoader());
            fragment = ShowInfoFragment.newInstance((MeasuringUnit) extras.getParcelable(EXTRA_STATIONARY),
                    (MeasuringUnit) extras.getParcelable(EXTRA_MOVABLE));
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, ShowInfoFragment.TAG)
                    .commit();
        }
        // The listener is set on every create, so a fragment restored after rotation reports to
        // this new activity instance.
        fragment.setListener(this);
    }

    @Override
    public void onClose() {
        finish();
    }

    /**
     * The map holds row title to value; each row becomes one line "title: value".
     */
    @Override
    public void onShare(Object map) {
        final StringBuilder text = new StringBuilder();
        // map must be a Map, or the cast throws; lines follow its iteration order, and an entry
        // {Serial=123} becomes "Serial: 123\n".
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) map).entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // A null chooser title shows the system's default title.
        startActivity(Intent.createChooser(intent, null));
    }
}
