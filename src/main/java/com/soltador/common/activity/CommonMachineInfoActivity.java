/*
 * Hosts a machine-information fragment in a dialog-style activity and carries out the requests
 * that fragment makes. A photo request first passes a camera and storage permission check, then
 * opens a chooser that offers both the gallery and the camera. onActivityResult decodes the chosen
 * or captured image, scales and stores it, and gives the stored path to the fragment for the slot
 * encoded in the request code. Tolerance and thermal-growth edits also return through
 * onActivityResult and update the Machine held by the application. Flags set by the fragment's
 * update callbacks go back to the caller in the result intent, and the static getters read them
 * from that bundle.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every handler dereferences mMachineInfoFragment, so the layout or subclass must add a
 * CommonMachineInfoFragment under the tag "MachineInfoFragment" before any callback or touch
 * arrives. Subclasses supply only deleteQrCodeFor.
 */
public abstract class CommonMachineInfoActivity extends PermissionsHandlingActivity implements IMachineInfoFragment.IMachineInformationFragmentListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * onActivityResult matches these request codes. Results carrying either code are handled here,
     * whichever screen launched the editor.
     */
    public static final int EDIT_TOLERANCE_REQUEST = 11;
    public static final int EDIT_THERMALGROWTH_REQUEST = 12;
    /**
     * Keys of the boolean extras that onMachineInformation writes into the result intent. The
     * static getters at the end of the class read them back.
     */
    public static final String UPDATED_DISTANCES_KEY = "updated_distances";
    public static final String UPDATED_LIVE_CHOCKS = "updated_live_chocks";
    public static final String UPDATED_GAP_VALUE = "updated_gap_value";
    public static final String UPDATED_TOLERANCES_VALUE = "updated_tolerances_value";
    public static final String UPDATED_TARGET_VALUE = "updated_target_value";
    public static final String ON_REVERSE_SIDE_KEY = "reverse_side";
    /**
     * REQ_FIND_BARCODE serves both as a permission request code and as a reader launch code. Once
     * the camera permission answer arrives, the reader is always restarted under REQ_ADD_BARCODE.
     */
    protected static final int REQ_ADD_BARCODE = 63;
    protected static final int REQ_FIND_BARCODE = 66;
    /**
     * Also used as the permission request code in isCameraAndStoragePermissionGranted. For that
     * reason onRequestPermissionsResult treats every code other than REQ_FIND_BARCODE as the
     * answer to a photo permission request.
     */
    private static final int SELECT_PICTURE = 1;

    /**
     * Base request code for extra report photos; the photo index is added to it.
     */
    private static final int SELECT_EXTRA_PICTURES = 43113;


    private static final String TAG = "CommonMachineInfoActivity";
    protected CommonMachineInfoFragment mMachineInfoFragment;
    /**
     * -1 selects the main report photo and 0 or more selects an extra photo slot. The value is set
     * before the permission check, so it survives a permission round trip; pickPhoto resets it
     * after launching.
     */
    private int mPickedPhotoIndex = -1;
    /**
     * Set to true by the fragment callbacks and never cleared here. Once raised, a flag stays true
     * until the activity finishes.
     */
    private boolean mDistancesUpdated, mLiveChocksUpdated, mGapValueUpdated;
    public boolean mTolerancesValueUpdated;
    /**
     * Reported to the caller under UPDATED_TARGET_VALUE. The field is public, so other classes may
     * set it.
     */
    public boolean mTargetValueUpdated = false;
    private boolean mOnReverseSide;
    private File photoFile;
    /**
     * FileProvider URI where the camera writes its full-size picture. It is saved in
     * onSaveInstanceState and restored in onCreate, so it is still known if the activity is
     * recreated while the camera app is in front.
     */
    private Uri photoURI;
    private String currentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a camera result delivered after recreation can
        // still find the image.
        if (savedInstanceState != null) {
            photoURI = savedInstanceState.getParcelable("photoURI");
        }

        setContentView(R.layout.activity_for_dialog);

        // Locks orientation only when the resource flag says so. onConfigurationChanged applies
        // the same lock again.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Touching outside does not dismiss the window. Closing has to go through onBackPressed,
        // where the fragment validates and sends its data.
        this.setFinishOnTouchOutside(false);

        Bundle extras = getIntent().getExtras();
        // With no extras, mOnReverseSide keeps its default of false.
        if (extras != null) {
            mOnReverseSide = extras.getBoolean(ON_REVERSE_SIDE_KEY);
        }
        // The fragment is only looked up here, not created. If no fragment carries this tag, the
        // field stays null.
        mMachineInfoFragment = (CommonMachineInfoFragment) getSupportFragmentManager().findFragmentByTag("MachineInfoFragment");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the request code. The main photo comes first, then the extra photo range,
        // then the tolerance editor and the thermal growth editor; every other code, including the
        // barcode codes, goes to super.
        Log.v(TAG, "onActivityResult() " + requestCode + " " + resultCode + " " + data);
        Machine thisMachine = ((TksaApplication) getApplication()).getMachine();
        // The decode blocks run in sequence and each later match overwrites image. A null intent,
        // or an intent without a data string, means the camera wrote to photoURI. The final chain
        // picks the source: a null intent reads photoURI, a data string containing "docs.storage"
        // is streamed from the returned URI, and any other data string is resolved to a file path,
        // decoded and rotated by ImageHelper.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {

            Bitmap image = null;
            if (data == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (data != null && data.getDataString() == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Also reads photoURI when the returned intent's text contains the marker "Intent {
            // }".
            if (data != null && (data.toString()).contains("Intent {  }")) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (data == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (data.getDataString() != null && data.getDataString().contains("docs.storage")) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (data.getDataString() != null) {
                String imagePath = ImageHelper.getPath(this, data.getData());
                image = BitmapFactory.decodeFile(imagePath);
                image = ImageHelper.getRotatedBitmap(imagePath, image);

            }
            // The image is always stored as a new file under a generated name, scaled to the
            // report size first. Index -1 tells the fragment that this is the main photo.
            String filename = ImageHelper.generateFilename();
            String fullPath = ImageHelper.generateFullPath(this, filename);

            Bitmap resized = ImageHelper.scaleBitmap(image, ImageHelper.getReportSize());
            ImageHelper.storeImage(resized, fullPath);
            mMachineInfoFragment.setPhoto(-1, fullPath, null);

        } else if (requestCode >= SELECT_EXTRA_PICTURES &&
                requestCode < (SELECT_EXTRA_PICTURES + getResources().getInteger(R.integer.max_extra_report_photos)) &&
                resultCode == RESULT_OK) {
            // The slot index is recovered from the request code. For example, code 43115 gives
            // index 2. The accepted range comes from max_extra_report_photos: with 5, codes 43113
            // through 43117 are handled here.
            int index = requestCode - SELECT_EXTRA_PICTURES;
            Bitmap image = null;
            if (data == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (data != null && data.getDataString() == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (data != null && (data.toString()).contains("Intent {  }")) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (data == null) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (data.getDataString() != null && data.getDataString().contains("docs.storage")) {
                try {
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (data.getDataString() != null) {
                String imagePath = ImageHelper.getPath(this, data.getData());
                image = BitmapFactory.decodeFile(imagePath);
                image = ImageHelper.getRotatedBitmap(imagePath, image);
            }
            String filename = ImageHelper.generateFilename();
            String fullPath = ImageHelper.generateFullPath(this, filename);
            Bitmap resized = ImageHelper.scaleBitmap(image, ImageHelper.getReportSize());
            ImageHelper.storeImage(resized, fullPath);
            // The image is decoded, scaled and stored exactly as in the main photo branch; only
            // the slot index passed to the fragment differs.
            mMachineInfoFragment.setPhoto(index, fullPath, null);
        } else if (requestCode == EDIT_TOLERANCE_REQUEST) {

            // Applied only on RESULT_OK, and then data must carry extras, since bnd is used
            // without a null check.
            if (resultCode == RESULT_OK) {

                Bundle bnd = data.getExtras();
                // Reads the editor's extras: "index", "speed", "ang_err", "offset_err" and
                // "coupling".
                int index = bnd.getInt("index");
                thisMachine.setToleranceIndex(index);

                String rpm = bnd.getString("speed");
                thisMachine.setToleranceRpm(rpm);
                double acceptableAngleTolerance = bnd.getDouble("ang_err");
                thisMachine.setAcceptableAngleTolerance(acceptableAngleTolerance);
                double acceptableOffsetTolerance = bnd.getDouble("offset_err");
                thisMachine.setAcceptableOffsetTolerance(acceptableOffsetTolerance);

                // The coupling index is only passed on to the fragment. It is stored neither on
                // the Machine nor in the preferences.
                int couplingIndex = bnd.getInt("coupling");

                // The same values are persisted to the default shared preferences, all as strings
                // except the index. For example, an angle tolerance of 0.05 is stored as "0.05".
                // Each key gets its own edit, committed synchronously.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CommonMachineInfoActivity.this);
                sharedPref.edit().putInt("tolerance_index", index).commit();
                sharedPref.edit().putString("shaft_rpm", String.valueOf(rpm)).commit();
                sharedPref.edit().putString("angle_tolerance_error", String.valueOf(acceptableAngleTolerance)).commit();
                sharedPref.edit().putString("offset_tolerance_error", String.valueOf(acceptableOffsetTolerance)).commit();


                mMachineInfoFragment.updateTolerances(couplingIndex, rpm, acceptableAngleTolerance, acceptableOffsetTolerance, index);
                // After this the result intent reports the tolerances as changed.
                mTolerancesValueUpdated = true;
            }
        } else if (requestCode == EDIT_THERMALGROWTH_REQUEST) {
            Log.d(TAG, "Inside EDIT_THERMALGROWTH_REQUEST");
            if (resultCode == RESULT_OK) {
                Bundle bnd = data.getExtras();
                // The application's Machine is replaced wholesale by the parcel from the editor,
                // and the fragment then refreshes its thermal growth display. thisMachine, fetched
                // at the top of the method, still refers to the previous object.
                Machine machine = (Machine) bnd.getParcelable("EXTRA_UPDATED_MACHINE");
                Log.d(TAG, "Inside Machine VA" + machine.getTargetVerticalAngle());
                ((TksaApplication) getApplication()).setMachine(machine);
                mMachineInfoFragment.updateThermalGrowthCompensation();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On each touch down, the keyboard is hidden if the fragment's designated EditText has
        // focus and the touch falls outside that field's visible rectangle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // The focused view's full resource name is compared, ignoring case, with the name
                // the fragment returns. Other EditTexts keep focus and the keyboard.
                if (mMachineInfoFragment.getEditText_id().equalsIgnoreCase(v.getResources().getResourceName(v.getId()))) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }

        // The event is always passed on, so the touch still reaches its target after the focus is
        // cleared.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoURI", photoURI);
    }

    @Override
    public void onBackPressed() {
        // If the fragment reports it cannot save, the back press is consumed and the window stays
        // open.
        if (mMachineInfoFragment.canSave()) {
            // Focus is cleared before the fragment sends its data.
            if (this.getCurrentFocus() != null) {
                this.getCurrentFocus().clearFocus();
            }

            mMachineInfoFragment.sendMachineInformation();
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " grantResults " + grantResults);
        // For the barcode code the reader is started whatever the user answered.
        if (requestCode == REQ_FIND_BARCODE) {
            onScanQrCodesUpdated();
        } else {
            // From Android 13 on the photo is picked regardless of the storage permission result
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pickPhoto();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                pickPhoto();
            } else {
                // 0 equals PackageManager.PERMISSION_GRANTED. Index 0 is WRITE_EXTERNAL_STORAGE
                // because of the order of the array requested in
                // isCameraAndStoragePermissionGranted. The camera answer is not checked here.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    pickPhoto();
                }
            }
        }
    }

    /**
     * Reached only after a camera permission answer for REQ_FIND_BARCODE. It launches the reader
     * in add mode.
     */
    private void onScanQrCodesUpdated() {
        Log.d(TAG, "onScanQrCodesUpdated ");

        Intent intent = new Intent(this, BarcodeReaderActivity.class);
        startActivityForResult(intent, REQ_ADD_BARCODE);

    }

    /**
     * Called back by the fragment once it has sent its information. The Machine argument is not
     * put into the result; only the five flags are.
     */
    @Override
    public void onMachineInformation(Machine mInfo) {
        Intent intent = new Intent();
        intent.putExtra(UPDATED_DISTANCES_KEY, mDistancesUpdated);
        intent.putExtra(UPDATED_LIVE_CHOCKS, mLiveChocksUpdated);
        intent.putExtra(UPDATED_GAP_VALUE, mGapValueUpdated);
        intent.putExtra(UPDATED_TOLERANCES_VALUE, mTolerancesValueUpdated);
        intent.putExtra(UPDATED_TARGET_VALUE, mTargetValueUpdated);
        setResult(RESULT_OK, intent);
        Log.d(TAG, "onMachineInformation() ");

        finish(); // close the popup
    }


    /**
     * Does nothing here. Results under EDIT_THERMALGROWTH_REQUEST are still handled in
     * onActivityResult.
     */
    @Override
    public void onEditThermalGrowthCompensation() {
    }

    /**
     * The editor starts with the shaft speed currently stored on the application's Machine. Its
     * answer returns under EDIT_TOLERANCE_REQUEST.
     */
    @Override
    public void onEditTolerances(int index) {
        String rpm = ((TksaApplication) getApplication()).getMachine().getToleranceRpm();
        EditTolerancesActivity.startActivityForResult(this, findViewById(android.R.id.content), rpm, index,
                EDIT_TOLERANCE_REQUEST, null);

    }

    @Override
    public void onUpdateDistances() {
        mDistancesUpdated = true;
    }

    @Override
    public void onUpdateLiveChocks() {
        mLiveChocksUpdated = true;
    }

    /**
     * The coupling diameter callback is reported to the caller under UPDATED_GAP_VALUE.
     */
    @Override
    public void onUpdateCouplingDiameter() {
        mGapValueUpdated = true;
    }

    @Override
    public void onPhotoRequest() {
        // Resets the index so that pickPhoto targets the main photo. If permissions are missing,
        // pickPhoto runs later from onRequestPermissionsResult.
        mPickedPhotoIndex = -1;

        if (isCameraAndStoragePermissionGranted()) {
            pickPhoto();
        }
    }

    @Override
    public void onPhotosRequest(int index) {
        mPickedPhotoIndex = index;
        if (isCameraAndStoragePermissionGranted()) {
            pickPhoto();
        }
    }

    /**
     * With the permission, the reader starts under REQ_FIND_BARCODE. Without it, the permission
     * answer leads to onScanQrCodesUpdated, which starts the reader under REQ_ADD_BARCODE.
     */
    @Override
    public void onScanQrCode() {
        String permission = Manifest.permission.CAMERA;
        boolean hasCameraPermission = hasPermissions(new String[]{permission});
        if (!hasCameraPermission) {
            Log.d(TAG, "onScanQrCode inside if ");
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQ_FIND_BARCODE);
        } else {
            Log.d(TAG, "onScanQrCode inside else ");
            Intent intent = new Intent(this, BarcodeReaderActivity.class);
            startActivityForResult(intent, REQ_FIND_BARCODE);
        }
    }

    @Override
    public void onLaunchQrReader(boolean existTAG) {
        Log.d(TAG, "onLaunchQrReader " + existTAG + " hasPermissions(CAMERA) " + hasPermissions(Manifest.permission.CAMERA));
        String permission = Manifest.permission.CAMERA;
        boolean hasCameraPermission = hasPermissions(new String[]{permission});
        if (!hasCameraPermission) {
            Log.d(TAG, "onLaunchQrReader has permission");
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    REQ_FIND_BARCODE
            );
        } else {
            Log.d(TAG, "onLaunchQrReader already has permission");
            if (!existTAG) {
                Log.d(TAG, "onLaunchQrReader not having TAG");
                Intent intent = new Intent(this, BarcodeReaderActivity.class);
                startActivityForResult(intent, REQ_ADD_BARCODE);
            } else {
                Log.d(TAG, "onLaunchQrReader already having TAG from DB");
                // The UUID is captured when the dialog is built, so confirming deletes the code of
                // that machine even if the application's Machine is replaced while the dialog is
                // open.
                final String machineUuid = ((TksaApplication) getApplication()).getMachine().getMachineUuid();
                SkfAlertDialog alertDialog = new SkfAlertDialog.Builder(CommonMachineInfoActivity.this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.RemoveQRCodeKey))
                        .setMessage(getString(R.string.RemoveQRCodeKey))
                        .setNegativeButton(getString(R.string.CancelKey), null)
                        .setPositiveButton(getString(R.string.YesKey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteQrCodeFor(machineUuid);
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Called only after the user confirms the removal dialog in onLaunchQrReader.
     */
    protected abstract void deleteQrCodeFor(String machineUuid);

    /**
     * Gets a Bitmap from a picker or camera result. With no data URI it takes the "data" extra,
     * the small bitmap a camera returns when no output URI was given. Otherwise it streams the
     * "docs.storage" URIs or decodes a resolved file path.
     */
    private Bitmap getPictureFromResult(Intent result) {
        Bitmap image = null;
        Uri imageUri = result.getData();
        if (imageUri == null) {
            image = (Bitmap) result.getExtras().get("data");
        } else if (result.getDataString() != null && result.getDataString().contains("docs.storage")) {
            try {
                image = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String imagePath = ImageHelper.getPath(this, imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the decoded
            // memory. The cost is the alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            image = BitmapFactory.decodeFile(imagePath, options);
            image = ImageHelper.getRotatedBitmap(imagePath, image);
        }
        return image;
    }

    private void pickPhoto() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(photoPickerIntent, getResources().getString(R.string.MachineInfoSelectPhotoKey));
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                photoFile = null;
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Log.v(TAG, "photofile " + photoFile.getAbsolutePath());

                // The authority is the package name plus ".provider", so a provider with that
                // authority has to be declared for this call to find it.
                photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            }
        }

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        // Index -1 launches SELECT_PICTURE. Indices from 0 add to the extra photos base. Values
        // below -1 launch nothing.
        if (mPickedPhotoIndex == -1) {
            startActivityForResult(chooser, SELECT_PICTURE);
        } else if (mPickedPhotoIndex > -1) {

            startActivityForResult(chooser, SELECT_EXTRA_PICTURES + mPickedPhotoIndex);
        }
        // Reset so that a later call without an explicit slot defaults to the main photo.
        mPickedPhotoIndex = -1;
    }

    /**
     * The name prefix comes from a timestamp in yyyyMMdd_HHmmss format, and File.createTempFile
     * appends a generated part plus ".jpg". Two calls within the same second therefore still get
     * distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app-specific external pictures directory. If that returns null, createTempFile
        // falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        // Remember the path of the created file
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Each getter reads one flag from the result extras; a missing key yields false. extras must
     * not be null.
     */
    public static boolean getUpdatedLiveChocks(Bundle extras) {
        return extras.getBoolean(UPDATED_LIVE_CHOCKS);
    }

    public static boolean getUpdatedDistances(Bundle extras) {
        return extras.getBoolean(UPDATED_DISTANCES_KEY);
    }

    public static boolean getUpdatedGapValue(Bundle extras) {
        return extras.getBoolean(UPDATED_GAP_VALUE);
    }

    public static boolean getUpdatedTolerances(Bundle extras) {
        return extras.getBoolean(UPDATED_TOLERANCES_VALUE);
    }

    public static boolean getUpdatedTargetValues(Bundle extras) {
        return extras.getBoolean(UPDATED_TARGET_VALUE);
    }

    public static boolean getOnReverseSideFromBundle(Bundle extras) {
        return extras.getBoolean(ON_REVERSE_SIDE_KEY);
    }

    /**
     * Comes from the ON_REVERSE_SIDE_KEY extra of the launching intent; it is false when absent.
     */
    public boolean isOnReverseSide() {
        return mOnReverseSide;
    }

    /**
     * Has a side effect: when either permission is missing, both are requested under
     * SELECT_PICTURE and the method returns false. The caller then relies on
     * onRequestPermissionsResult to continue. Storage comes first in the array because that
     * handler checks only grantResults[0].
     */
    public boolean isCameraAndStoragePermissionGranted() {
        String permissionReadWrite = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String permissionCamera = Manifest.permission.CAMERA;

        boolean hasAllPermissions = hasPermissions(new String[]{permissionReadWrite, permissionCamera});

        if (!hasAllPermissions) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permissionReadWrite, permissionCamera},
                    SELECT_PICTURE
            );
        } else {
            return true;
        }
        return false;
    }
}
