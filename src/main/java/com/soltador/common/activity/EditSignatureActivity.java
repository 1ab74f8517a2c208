package com.soltador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.R;
import com.soltador.common.fragment.EditSignatureFragment;

/**
 * Dialog screen in which the user signs a report. EditSignatureFragment sets the result, the
 * signature as PNG bytes under "sig", and finishes this activity.
 */
public class EditSignatureActivity extends PermissionsHandlingActivity {

    private static final String EXTRA_REPORT_ID = "EXTRA_REPORT_ID";
    /**
     * This must be the key under which EditSignatureFragment stores the PNG bytes.
     */
    private static final String EXTRA_SIGNATURE = "sig";

    /**
     * @param sharedElement a view that the screen opens from, or null
     */
    public static void startActivityForResult(Activity activity, View sharedElement, int requestCode, long reportId) {
        final Intent intent = new Intent(activity, EditSignatureActivity.class);
        intent.putExtra(EXTRA_REPORT_ID, reportId);
        // Without a shared element the options are null and the screen opens with no transition.
        final Bundle options = sharedElement == null ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, "signature").toBundle();
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

    /**
     * The signature drawn, or null when the result holds none.
     */
    public static Bitmap getBitmap(Intent data) {
        if (data == null) {
            return null;
        }
        final byte[] bytes = data.getByteArrayExtra(EXTRA_SIGNATURE);
        // decodeByteArray returns null for bytes it cannot decode, so callers must handle null
        // even when the extra exists.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_dialog);
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // After recreation the manager restores the fragment under its tag. Adding again would
        // stack a second one.
        if (getSupportFragmentManager().findFragmentByTag(EditSignatureFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, EditSignatureFragment.newInstance(getIntent().getLongExtra(EXTRA_REPORT_ID, 0)), EditSignatureFragment.TAG)
                    .commit();
        }
    }
}
