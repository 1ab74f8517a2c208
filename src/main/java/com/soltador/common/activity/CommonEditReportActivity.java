/*
 * Hosts the report-editing fragment in a dialog-style layout and turns its requests for a machine
 * photo, an extra photo or a signature into chooser, camera or signature activities. It then
 * scales each returned image to report size, stores it under a generated path and hands that path
 * back to the fragment. The report id from the launching intent goes to the subclass factory that
 * builds the fragment, and after recreation the existing fragment is found again by tag. Photo
 * requests pass a permission check before pickPhoto builds a chooser whose camera option writes to
 * a FileProvider URI kept in photoURI. A touch released outside the container's bounds, captured
 * after layout in onStart, makes the fragment finish editing.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.objects.Report;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p/>
 * A abstract activity class containing the common edit report view layout and logic.
 *
 */
abstract public class CommonEditReportActivity extends PermissionsHandlingActivity implements CommonEditReportFragment.IFragmentListener, ActivityCompat.OnRequestPermissionsResultCallback {
    // Constants for requesting BITMAP or SIGNATURE
    private final static int ACTION_SELECT_PICTURE = 1;

    /**
     * Request code for the signature activity, which works out to 2; the picture code is 1, so the
     * two never collide.
     */
    private final static int ACTION_MAKE_SIGNATURE = ACTION_SELECT_PICTURE + 1;
    private static final String TAG = CommonEditReportActivity.class.getSimpleName();
    /**
     * Base for extra-photo request codes: extra photo index 3 is sent as 12348, and
     * onActivityResult subtracts this base to recover the index.
     */
    private static  final int ACTION_SELECT_EXTRA_PHOTOS = 12345;
    // Constants for common For passing data to fragments
    @Deprecated
    public final static String REPORT_BUNDLE_KEY = "report";
    /**
     * Public key constant; nothing in this class reads or writes it.
     */
    public static  final String REPORT_WAS_SIGNED = "REPORT_WAS_SIGNED";
    /**
     * Intent extra read in onCreate; when it is absent, mReportId keeps its default of 0 and that
     * value is passed to the fragment factory.
     */
    protected final static String EXTRA_REPORT_ID = "EXTRA_REPORT_ID";

    /**
     * Set once the bounds capture has been posted, so later onStart calls skip it;
     * onConfigurationChanged clears it so the bounds are taken again.
     */
    private boolean mViewBoundsInit = false;
    /**
     * Container bounds in its parent's coordinates, filled by the Runnable posted in onStart and
     * used by onTouchEvent.
     */
    private Rect mViewBoundsRect;
    private int mViewBoundsLeft;
    private int mViewBoundsTop;

    private CommonEditReportFragment mEditReportFragment;

    private long mReportId;

    @SuppressWarnings("deprecation")
    @Deprecated
    public static Report getReport(Bundle bundle) {
        // Reads the parcelable stored under REPORT_BUNDLE_KEY; the bundle must be non-null, and a
        // missing key gives null.
        return bundle.getParcelable(REPORT_BUNDLE_KEY);
    }

    private String currentPhotoPath;
    /**
     * Content URI that the camera writes to; it is saved in instance state so a camera result that
     * arrives after recreation can still be decoded.
     */
    private Uri photoURI;
    private File photoFile;
    /**
     * -1 selects the main machine photo; any other value is the extra-photo index waiting for
     * pickPhoto to turn it into a request code.
     */
    private int pickedPhotoIndex = -1;

    /**
     * Subclasses build the concrete fragment for the given report id; it is called only when no
     * fragment with the shared tag exists yet.
     */
    protected abstract CommonEditReportFragment getEditReportFragment(long reportId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera output URI written in onSaveInstanceState, before any result is
            // delivered.
            photoURI = savedInstanceState.getParcelable("photoURI");
        }
        setContentView(R.layout.activity_for_dialog);

        // Lock to landscape on phones
        if (getResources().getBoolean(R.bool.landscapeOnly))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Disable keyboard from automatically being displayed at activity start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Fetch report ID from created intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing extras bundle leaves the report id at 0.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_REPORT_ID))
                mReportId = bundle.getLong(EXTRA_REPORT_ID);
        }

        // Add the dialog fragment to the activity
        mEditReportFragment = (CommonEditReportFragment) getSupportFragmentManager().findFragmentByTag(CommonEditReportFragment.TAG);
        // Only a newly created activity adds the fragment; after recreation the fragment manager
        // has already restored it, so adding again would give two copies.
        if (mEditReportFragment == null) {
            mEditReportFragment = getEditReportFragment(mReportId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mEditReportFragment, CommonEditReportFragment.TAG).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoURI", photoURI);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bounds are taken once per configuration, after the container's next layout; onTouchEvent
        // reads them and fails if they have not been set.
        if (!mViewBoundsInit) {
            final View view = findViewById(R.id.edit_report_container);
            // The Runnable runs after the container's next layout pass; before layout its edges
            // would read as 0.
            view.post(new Runnable() {
                @Override
                public void run() {
                    mViewBoundsLeft = view.getLeft();
                    mViewBoundsTop = view.getTop();
                    mViewBoundsRect = new Rect(mViewBoundsLeft, mViewBoundsTop, view.getRight(), view.getBottom());
                }
            });
            mViewBoundsInit = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration can change the container's size, so the next onStart schedules a
        // fresh bounds capture.
        mViewBoundsInit = false;

        // Lock to landscape on phones
        if (getResources().getBoolean(R.bool.landscapeOnly))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 33 and above the picker opens whatever the grant results are. On lower levels it
        // opens only when the first result is PERMISSION_GRANTED (0), since a denial is -1.
        if(Build.VERSION.SDK_INT >= 33){
            pickPhoto();
        }else if (Build.VERSION.SDK_INT >= 34){
            pickPhoto();
        }else{
             if(grantResults.length > 0 && grantResults[0] >= 0){
                 pickPhoto();
             }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult() " + requestCode);
        // Main photo: the file at photoURI is decoded when there is no data, no data string or an
        // intent that prints as empty. A data string containing "docs.storage" is read as a
        // stream, and any other data string is resolved to a file path and decoded with rotation.
        // Later steps overwrite earlier ones.
        if ((requestCode == ACTION_SELECT_PICTURE) && (resultCode == RESULT_OK)) {
            Bitmap picked = null;
            if( data == null ){
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if( data != null && data.getDataString() == null) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if( data != null && data.toString().contains("Intent {  }")) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if( data == null ){
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else if( data.getDataString() != null
                    && data.getDataString().contains("docs.storage")) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else if( data.getDataString() != null ){
                String path = ImageHelper.getPath(this, data.getData());
                picked = ImageHelper.getRotatedBitmap(path, BitmapFactory.decodeFile(path));
            }

            // The bitmap is scaled to the report size and stored under a freshly generated path,
            // which the fragment receives as the machine photo.
            String filename = ImageHelper.generateFilename();
            String path = ImageHelper.generateFullPath(this, filename);
            picked = ImageHelper.scaleBitmap(picked, ImageHelper.getReportSize());
            ImageHelper.storeImage(picked, path);
            mEditReportFragment.setMachinePhoto(path, null);

        } else if (requestCode >= ACTION_SELECT_EXTRA_PHOTOS && requestCode <= ACTION_SELECT_EXTRA_PHOTOS + getResources().getInteger(R.integer.max_extra_report_photos) && (resultCode == RESULT_OK)) {
            // Recovers the index from the request code, for example 12346 gives 1. The accepted
            // range includes the base plus the configured maximum.
            int photoIndex = requestCode - ACTION_SELECT_EXTRA_PHOTOS;
            Bitmap picked = null;
            if( data == null ){
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if( data != null && data.getDataString() == null) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if( data != null && data.toString().contains("Intent {  }")) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if( data == null ){
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else if( data.getDataString() != null
                    && data.getDataString().contains("docs.storage")) {
                try {
                    picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else if( data.getDataString() != null ){
                String path = ImageHelper.getPath(this, data.getData());
                picked = ImageHelper.getRotatedBitmap(path, BitmapFactory.decodeFile(path));
            }

            String filename = ImageHelper.generateFilename();
            String path = ImageHelper.generateFullPath(this, filename);
            picked = ImageHelper.scaleBitmap(picked, ImageHelper.getReportSize());
            ImageHelper.storeImage(picked, path);
            // Uses the same decode, scale and store steps as the main photo, but hands the path to
            // the extra-photo slot for this index.
            mEditReportFragment.setExtraReportPhoto( photoIndex, path, null);

        }else if (requestCode == ACTION_MAKE_SIGNATURE && resultCode == RESULT_OK) {
            // A null bitmap from the signature activity clears the signature; otherwise the stored
            // path is recorded with the current time.
            Bitmap picked = EditSignatureActivity.getBitmap(data);
            if (picked != null) {
                String filename = ImageHelper.generateFilename();
                String path = ImageHelper.generateFullPath(this, filename);
                picked = ImageHelper.scaleBitmap(picked, ImageHelper.getReportSize());
                ImageHelper.storeImage(picked, path);
                mEditReportFragment.setSignatureData(new Date(), path);
            } else {
                mEditReportFragment.setSignatureData(null, null);
            }
        } else {
            // Other request codes and non-OK results go to the superclass, which handles
            // permission-related results.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP is consumed. The touch point is offset by the container's left and top
        // before the contains test: with bounds (100,50,500,400), a tap at (450,10) becomes
        // (550,60), which lies outside, so editing finishes.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // If the event wasn't inside the fragment, finish editing.
            if (!mViewBoundsRect.contains(mViewBoundsLeft + (int) event.getX(), mViewBoundsTop + (int) event.getY())) {
                mEditReportFragment.performDoneAction();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onSignatureRequest() {
        Log.v(TAG, "onSignatureRequest()");
        // The report id goes to the signature activity, and its result comes back under
        // ACTION_MAKE_SIGNATURE.
        EditSignatureActivity.startActivityForResult(this, null, ACTION_MAKE_SIGNATURE, mReportId);
    }

    @Override
    public void onPhotoRequest() {
        Log.v(TAG, "onPhotoRequest()");
        // Resets the index so pickPhoto sends the main-photo request code.
        pickedPhotoIndex = -1;
        // If permissions are missing, the request is made instead and onRequestPermissionsResult
        // calls pickPhoto later, using the index stored here.
        if (isCameraAndStoragePermissionGranted())
            pickPhoto();
    }

    @Override
    public void onPhotosRequest(int pickedPhotoIndex) {
        Log.v(TAG, "onPhotosRequest()");
        // Stored on the field because pickPhoto may run later from the permission callback rather
        // than here.
        this.pickedPhotoIndex = pickedPhotoIndex;
        if (isCameraAndStoragePermissionGranted())
            pickPhoto();
    }

    /**
     * Builds a chooser over image content and attaches a camera capture intent as an initial
     * choice, then starts it with a request code derived from pickedPhotoIndex.
     */
    private void pickPhoto() {
        Intent picture = new Intent();
        picture.setType("image/*");
        picture.setAction(Intent.ACTION_GET_CONTENT);
        Intent picker = Intent.createChooser(picture, getResources().getString(R.string.MachineInfoSelectPhotoKey));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
       if ( cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // An IOException is swallowed, leaving photoFile at its previous value, which is
                // null on the first call; photoURI is then not updated.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if there is a File to write to
            if (photoFile != null) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // authority declared in the manifest, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                this.photoURI = photoURI;
            }
        }

        // The camera intent is offered beside the content chooser, so either source leads to the
        // same result handler.
        picker.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        // -1 sends ACTION_SELECT_PICTURE and index 2 sends 12347; any other negative value starts
        // nothing.
        if( this.pickedPhotoIndex == - 1){
            startActivityForResult(picker, ACTION_SELECT_PICTURE);
        }else if(this.pickedPhotoIndex > -1 ){
            this.pickedPhotoIndex = ACTION_SELECT_EXTRA_PHOTOS + this.pickedPhotoIndex;
            startActivityForResult(picker, this.pickedPhotoIndex);
        }

        // Resets the field so a later permission callback without a new request opens the main
        // photo picker.
        this.pickedPhotoIndex = -1;

    }



    /**
     * Creates an empty uniquely named .jpg in the app's external pictures directory, with a prefix
     * stamped with the current time, and records its absolute path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // getExternalFilesDir can return null when external storage is unavailable;
        // File.createTempFile then falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the created file
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }





    /**
     * Decodes a picker result. A null URI takes the thumbnail from the "data" extra, a
     * "docs.storage" URI is streamed, and anything else is resolved to a path and decoded with
     * rotation. A missing stream yields null.
     */
    private Bitmap getBitmapFromResult(Intent data) {
        Bitmap picked;
        final Uri imageUri = data.getData();
        if (imageUri == null) {
            // this is when photo was taken using camera
            picked = (Bitmap) data.getExtras().get("data");
        }
        else if( data.getDataString() != null && data.getDataString().contains("docs.storage")) {
            try {
                picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                picked = null;
            }
        }
        else {
            String path = ImageHelper.getPath(this, imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of the decoded
            // bitmap.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;


            picked = ImageHelper.getRotatedBitmap(path, BitmapFactory.decodeFile(path, options));
        }
        return picked;
    }

    /**
     * Returns true only when both permissions are held. Otherwise it requests them with code 1 and
     * returns false, and the outcome arrives in onRequestPermissionsResult.
     */
    public boolean isCameraAndStoragePermissionGranted() {
        String[] reqPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (hasPermissions(reqPermissions)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, reqPermissions, 1);
            return false;
        }
    }

}
