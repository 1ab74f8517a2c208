/*
 * Persists settings into the default SharedPreferences and handles the photo and device pickers
 * that the settings screen asks for. Fragment callbacks each write one preference key with
 * commit(). A photo request first checks camera and storage permissions, then opens a chooser that
 * offers both gallery and camera. For the logo, the returned image is decoded, scaled, stored as a
 * file, and its file name is saved under company_logo_file. Device selection launches
 * SelectDeviceActivity, and its result writes or clears the device keys. pickedPhotoIndex carries
 * the requested extra-photo slot across the permission request and on to the chooser launch.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.soltador.common.R;
import com.soltador.common.fragment.ISettingsFragment;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class AbstractSettingsActivity extends PermissionsHandlingActivity implements ISettingsFragment.SettingsFragmentListener, ActivityCompat.OnRequestPermissionsResultCallback {
  private static final String TAG = AbstractSettingsActivity.class.getSimpleName();

  /**
   * Only stored and returned by the accessors at the end of the class.
   */
  private ISettingsFragment mSettingsFragment;

  private static final int SELECT_PICTURE = 1;
  private static final int SELECT_DEVICES = 2;
  /**
   * Base request code for extra report photos; the slot index is added to it, so each slot gets
   * its own request code.
   */
  private static final int SELECT_EXTRA_PICTURES = 34576;
  /**
   * -1 means the next chooser result is the logo (SELECT_PICTURE); 0 or more selects an
   * extra-photo slot.
   */
  private int pickedPhotoIndex = -1;

  private SharedPreferences mPrefs;
  private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefsListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_for_dialog);
		boolean isLandscapeOnly = getResources().getBoolean(R.bool.landscapeOnly);
		if (isLandscapeOnly) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Every preference callback below writes through mPrefs, so they all rely on onCreate
		// having run first.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-applies the landscape lock when the activity handles a configuration change itself
		// instead of being recreated.
		boolean isLandscapeOnly = getResources().getBoolean(R.bool.landscapeOnly);
		if (isLandscapeOnly) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {

    if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null) {
      // User is picking a photo
      Uri selectedImageUri = data.getData();
      Bitmap selectedImage = null;

      // With no data URI, the image comes back as a Bitmap in the "data" extra, which is how the
      // IMAGE_CAPTURE action returns a thumbnail when no output file is given.
      if (selectedImageUri == null) {
        Bundle extras = data.getExtras();
        selectedImage = (Bitmap) extras.get("data");
      } else {

        // URIs whose string contains docs.storage are read through the content resolver as a
        // stream; other URIs are resolved to a file path and decoded from disk.
        if (data.getDataString() != null && data.getDataString().contains("docs.storage")) {
          try {
            InputStream iStream = getContentResolver().openInputStream(selectedImageUri);
            selectedImage = BitmapFactory.decodeStream(iStream);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
        } else {
          // Retrieve bitmap according to selected URI
          String selectedImagePath = ImageHelper.getPath(this, selectedImageUri);
          // Decoding from a path allows ImageHelper to apply rotation from that same file before
          // the image is used.
          Bitmap originalBitmap = BitmapFactory.decodeFile(selectedImagePath);
          // Rotate bitmap if required
          selectedImage = ImageHelper.getRotatedBitmap(selectedImagePath, originalBitmap);
        }
      }

      // Save image
      String logoFilename = ImageHelper.generateFilename();
      // Only the generated file name goes into the preference; the full path is rebuilt from it
      // with this context.
      String logoPath = ImageHelper.generateFullPath(this, logoFilename);
      // Scaled to the fixed logo size before storing, so the saved file does not depend on the
      // source resolution.
      Bitmap scaledBitmap = ImageHelper.scaleBitmap(selectedImage, ImageHelper.getLogoSize());
      ImageHelper.storeImage(scaledBitmap, logoPath);

      // Update the preference
      mPrefs.edit().putString("company_logo_file", logoFilename).commit();
    } else if (requestCode >= SELECT_EXTRA_PICTURES && requestCode <= SELECT_EXTRA_PICTURES+getResources().getInteger(R.integer.max_extra_report_photos) && resultCode == RESULT_OK) {
      // Extra report photos are not handled here


    } else if (requestCode == SELECT_DEVICES && resultCode == RESULT_OK) {
      // User selected the devices
      boolean demoModeEnabled = SelectDeviceActivity.getDemoMode(data.getExtras());
      Log.v(TAG, "Select devices with demo mode: " + demoModeEnabled);
      if (demoModeEnabled == false) {
        // Outside demo mode, the model is taken from the stationary unit's name, and both serial
        // numbers are stored.
        MeasuringUnit movable = MeasuringUnitManager.getMovable();
        MeasuringUnit stationary = MeasuringUnitManager.getStationary();
        mPrefs.edit().putString("device_model", stationary.getName()).putString("device_stationary", stationary.getSerialNo()).putString("device_movable", movable.getSerialNo()).commit();
      } else {
        // In demo mode, all three device keys are removed rather than set to placeholders.
        mPrefs.edit().remove("device_model").remove("device_stationary").remove("device_movable").commit();
      }
    } 
    else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onSelectDevicesRequest() {
    boolean showPacs = false;
    boolean satelliteMode = true;
    // The result comes back to onActivityResult under SELECT_DEVICES.
    SelectDeviceActivity.startActivityForResult(
        AbstractSettingsActivity.this,
        findViewById(android.R.id.content),
        true, showPacs,
        null, null, satelliteMode,
        SELECT_DEVICES);
  }

  @Override
  public void onFilterLengthChanged(int newFilterLength) {
    mPrefs.edit().putInt("filter_length", newFilterLength).commit();
  }

  @Override
  public void onAngularErrorChanged(boolean newValue) {
    mPrefs.edit().putBoolean("angular_error_gap", newValue).commit();
  }

  @Override
  public void onLiveSensorValues( boolean newValue) {
    mPrefs.edit().putBoolean("live_sensors", newValue).commit();
  }

  @Override
  public void onAutoMeasure(boolean newValue) {
    mPrefs.edit().putBoolean("auto_measure", newValue).commit();
  }

 @Override
  public void onFixedAngles(boolean newValue) {
    mPrefs.edit().putBoolean("fixed_positions", newValue).commit();
  }

  @Override
  public void onUseExtendedFilter(boolean newValue) {
    mPrefs.edit().putBoolean("extended_filter", newValue).commit();
  }

  /**
   * Requests camera and storage permissions if they are missing
   */
  public boolean isCameraAndStoragePermissionGranted() {
    String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    // Returns true only if both permissions are already held; otherwise it fires the request and
    // returns false, and the flow continues in onRequestPermissionsResult.
    if (!hasPermissions(permissions)) {
      ActivityCompat.requestPermissions(this, permissions, 1);
      return false;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // On API 33 and above, the chooser opens whatever the grant results are; below that, it opens
    // only if the first requested permission (WRITE_EXTERNAL_STORAGE) was granted.
    if (Build.VERSION.SDK_INT >= 33) {
      pickPhoto();
    } else if (Build.VERSION.SDK_INT >= 34) {
      pickPhoto();
    } else {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          pickPhoto();
      }
    }
  }

  @Override
  public void onPhotoRequest() {
    // Resetting the index makes pickPhoto use SELECT_PICTURE, so the result is treated as the
    // logo.
    pickedPhotoIndex = -1;
    if (isCameraAndStoragePermissionGranted()) {
      pickPhoto();
    }
  }

  @Override
  public void onPhotosRequest(int index) {
    // Set before the permission check so that a chooser opened later from
    // onRequestPermissionsResult still targets this slot.
    pickedPhotoIndex = index;
    if (isCameraAndStoragePermissionGranted()) {
      Toast.makeText(AbstractSettingsActivity.this, "Pick photo", Toast.LENGTH_SHORT).show();
      pickPhoto();
    }
  }

  private void pickPhoto() {
    // To pick photo from gallery OR take photo
    Intent pictureActionIntent = new Intent();
    pictureActionIntent.setType("image/*");
    pictureActionIntent.setAction(Intent.ACTION_GET_CONTENT);
    // Intent for taking photo
    Intent takePhotoIntent = new Intent(
        "android.media.action.IMAGE_CAPTURE");
    // Create and show chooser dialog containing both intents
    Intent chooser = Intent.createChooser(pictureActionIntent, getResources().getString(R.string.MachineInfoSelectPhotoKey));
    // EXTRA_INITIAL_INTENTS adds the camera capture as an extra option next to the GET_CONTENT
    // targets.
    chooser.putExtra(
        Intent.EXTRA_INITIAL_INTENTS,
        new Intent[] { takePhotoIntent });
    // Example: index 2 starts the chooser with request code 34578.
    if (pickedPhotoIndex > -1) {
      startActivityForResult(chooser, SELECT_EXTRA_PICTURES+pickedPhotoIndex);
    } else {
      startActivityForResult(chooser, SELECT_PICTURE);
    }
    // Cleared after launch, so the slot applies only to this one chooser.
    pickedPhotoIndex = -1;
  }

  public ISettingsFragment getSettingsFragment() {
    return mSettingsFragment;
  }

  public void setSettingsFragment(ISettingsFragment settingsFragment) {
    this.mSettingsFragment = settingsFragment;
  }
}
