/*
 * Abstract base for calculation screens on a Machine subtype T. It sets the dialog layout, applies
 * the landscape lock and keeps touches outside the window from closing it. It also picks up any
 * calculation fragment already in the container. sendResult turns an extras Bundle into RESULT_OK
 * with that data, and a null Bundle into RESULT_CANCELED.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonCalculationsFragment;
import com.soltador.objects.Machine;

public abstract class CommonCalculationActivity<T extends Machine> extends CommonMachineActivity<T> {

	@SuppressWarnings("unused")
	private static final String TAG = CommonCalculationActivity.class.getSimpleName();

  protected CommonCalculationsFragment mCalculateFragment;

  protected static final String ON_REVERSE_SIDE_KEY = "ON_REVERSE_SIDE_KEY";

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_for_dialog);

    boolean isLandscapeOnly = getResources().getBoolean(R.bool.landscapeOnly);
    if(isLandscapeOnly) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // Touches outside the dialog-style window do not finish the activity, so an accidental tap
    // cannot discard a calculation.
    setFinishOnTouchOutside(false);
      
    FragmentManager fm = getSupportFragmentManager();
    // Null on first launch; set only when the container already holds the fragment, as after
    // recreation (the subclasses add it under their own tags).
    mCalculateFragment = (CommonCalculationsFragment) fm.findFragmentById(R.id.container);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    boolean isLandscapeOnly = getResources().getBoolean(R.bool.landscapeOnly);
    if(isLandscapeOnly) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Only sets the result; the caller still has to finish the activity to deliver it.
   */
  public void sendResult(Bundle extras) {
    if (extras != null) {
      Intent data = new Intent();
      data.putExtras(extras);
      setResult(RESULT_OK, data);
    } else {
      setResult(RESULT_CANCELED);
    }
  }
}
