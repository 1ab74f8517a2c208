/*
 * Shows a BarcodeReaderFragment in the dialog layout and returns the first barcode it reports to
 * the calling activity. onBarcodeDetected places the Barcode in the result Intent under
 * EXTRA_BARCODE_KEY with RESULT_OK, then finishes.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.R;
import com.soltador.common.fragment.BarcodeReaderFragment;
import com.soltador.utilities.Log;

/**
 * Activity for barcode reader
 */
public class BarcodeReaderActivity extends AppCompatActivity
        implements BarcodeReaderFragment.BarcodeReaderListener {

    public static final String TAG = BarcodeReaderActivity.class.getSimpleName();

    // Used to return the result to caller activity
    public static final String EXTRA_BARCODE_KEY = "EXTRA_BARCODE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        setContentView(R.layout.activity_for_dialog);
        // When the landscapeOnly resource is true, this screen requests sensor portrait
        // orientation.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Looking the fragment up by tag first stops a second scanner fragment from being added
        // when the activity is recreated.
        BarcodeReaderFragment fragment = (BarcodeReaderFragment) getSupportFragmentManager()
                .findFragmentByTag(BarcodeReaderFragment.TAG);
        if (fragment == null) {
            fragment = BarcodeReaderFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, BarcodeReaderFragment.TAG)
                    .commit();
        }
        // The listener is not saved with the fragment, so it is set on the new or restored
        // instance here.
        fragment.setListener(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged()");

        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        Log.d(TAG, "onBarcodeDetected " + barcode);
        Intent resultData = new Intent();
        // Barcode is stored as a Parcelable extra, so the caller reads it back under the same key.
        resultData.putExtra(EXTRA_BARCODE_KEY, barcode);
        setResult(RESULT_OK, resultData);
        // finish() hands the result set just above to the caller.
        finish();
    }
}
