/*
 * Shows one machine's details screen and routes child-activity and permission results back to
 * subclass hooks. onCreate reads the machine UUID from the launching intent, places the subclass's
 * details fragment, points the toolbar's right action at starting a measurement, and hides four
 * report controls. onActivityResult dispatches on request code to hooks for barcodes, tolerances
 * and pictures, or returns a chosen machine to the caller. The photo and QR-scan flows first check
 * runtime permissions; when a permission is missing they request it, and the permission callbacks
 * reopen the photo picker or the scanner. pickPhoto and onActivityResult share photoURI, which
 * onSaveInstanceState keeps so a camera capture can still be read after the activity is recreated.
 */
package com.soltador.common.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.fragment.IPhotoRequester;
import com.soltador.common.fragment.IReportFragmentListener;
import com.soltador.common.helper.MachineDBHelperInterface;
import com.soltador.common.helper.ReportDBHelperInterface;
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
 * Many of the listener callbacks below are empty or only log, so a subclass that needs one of them
 * overrides it.
 */
public abstract class CommonMachineLibraryDetailsActivity extends ToolbarActivity
    implements IMachineInfoFragment.IMachineInformationFragmentListener,
               ActivityCompat.OnRequestPermissionsResultCallback,
               CommonMachineListFragment.OnMachineListListener,
               CommonReportListFragment.OnReportListListener,
               CommonEditReportFragment.IFragmentListener,
               IReportFragmentListener,
               IPhotoRequester
{
    private static final String TAG = CommonMachineLibraryDetailsActivity.class.getSimpleName();

    /**
     * Also used as the permission request code for the camera in onLaunchQrReader, so
     * onRequestPermissionsResult can start the scanner once the camera is granted.
     */
    protected static final int REQ_ADD_BARCODE = 3;

    /**
     * Extra carrying the machine selected for a measurement.
     */
    public static final String EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT = "EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT";

    /**
     * A RESULT_OK result for this code carries a Barcode under "EXTRA_BARCODE_KEY", which is
     * passed to requestFindBarCode.
     */
    protected static final int REQ_FIND_BARCODE = 4;

    private ImageView mFullScreenControl;
    private ImageView mPrintControl;
    private ImageView mShareControl;
    private ImageView mViewPdfControl;

    private MachineDBHelperInterface mMachineDBHelper;
    private ReportDBHelperInterface mReportDBHelper;
    /**
     * Set by createImageFile when pickPhoto prepares a camera capture; it is not reset between
     * picks.
     */
    private File photoFile;
    private String currentPhotoPath;

    public static final int REQ_EDIT_THERMAL_GROWTH = 837;
    public static final int REQ_EDIT_TOLERANCES = 838;
    protected static final int EDIT_TOLERANCE_REQUEST = 8;
    protected static final int SELECT_PICTURE = 7;
    /**
     * Content URI that pickPhoto gives the camera as EXTRA_OUTPUT; the SELECT_PICTURE result reads
     * from it when the returned intent is null or has no data string.
     */
    private Uri photoURI;
    /**
     * Base of a range: codes from this value up to this value plus the max_extra_report_photos
     * resource, inclusive, are accepted with RESULT_OK and ignored; if that resource were 3, codes
     * 34685 to 34688 would match.
     */
    protected static final int SELECT_EXTRA_PICTURES = 34685;
    /**
     * -1 marks a request for the single machine photo; onPhotosRequest stores the index of an
     * extra photo instead.
     */
    private int pickedPhotoIndex = -1;
    /**
     * A RESULT_OK result for this code that carries a Machine is handed straight back to this
     * activity's own caller.
     */
    public static final int START_MEASUREMENT_REQUEST = 3234;


    /**
     * Applied by showControl: HIDDEN sets GONE, DISABLED shows a grey, non-clickable icon, ENABLED
     * shows a tinted, clickable icon.
     */
    private enum ControlState
    {
        HIDDEN,
        DISABLED,
        ENABLED
    }

    // abstract methods
    protected abstract void requestAddBarCode(Barcode barcode);
    /**
     * Receives the Barcode from a REQ_FIND_BARCODE result; it may be null if the result lacked the
     * extra.
     */
    protected abstract void requestFindBarCode(Barcode barcode);
    /**
     * Receives the extras of an EDIT_TOLERANCE_REQUEST result with RESULT_OK.
     */
    protected abstract void requestEditTolerance(Bundle bundle);
    /**
     * this method should delete a QR code for the selected machine
     */
    protected abstract void deleteQrCodeFor(String machineUuid);

    protected abstract CommonMachineListFragment getMachineListFragment(Bundle bundle);
    protected abstract CommonMachineDetailsFragment getMachineDetailsFragment(Bundle bundle);
    protected abstract CommonReportListFragment getReportListFragment(Bundle bundle);
    /**
     * The PDF control calls this with a null bundle and uses only the report helper of the
     * returned fragment.
     */
    protected abstract CommonReportFragment getReportDetailsFragment(Bundle bundle);

    /**
     * pictureData holds one key, "photodata", set to the full path where the scaled image was
     * stored.
     */
    protected abstract void selectedPicture(String machineUuid, ContentValues pictureData);
    /**
     * This method should start a measurement for the given machine
     * @param machineUuid the machine for which you want to start a measurement
     */
    protected abstract void startMeasurementFor(String machineUuid);

    /**
     * This method should prepare the Intent for the machine details
     * @param context the context to build the Intent with
     * @return the Intent you need
     */
    protected abstract Intent getMachineDetailIntent(Context context);

    /**
     * This method should prepare the Intent for the report details
     * @param context the context to build the Intent with
     * @return the Intent you need
     */
    protected abstract Intent getReportDetailIntent(Context context);


    /**
     * Puts the machine under EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT with RESULT_OK, then closes
     * this screen so the caller's onActivityResult receives it.
     */
    protected void passMachineAndFinish(Machine machine) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT, machine);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // photoURI is restored before any result is delivered, so a camera picture taken while
            // the activity was destroyed can still be decoded from it.
            photoURI = savedInstanceState.getParcelable("photoURI");
        }

        setContentView(R.layout.activity_machine_library_details);
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        final Bundle intentExtras = getIntent().getExtras();
        // The launching intent must carry extras; getExtras returns null when there are none, and
        // this call would then throw.
        final String machineUuid = intentExtras.getString("ARG_MACHINE_UUID");

        // *** setup title part ***
        this.setupToolbar(true);
        this.setToolbarTitle(getResources().getString(R.string.AppNamePrefixKey));
        this.setToolbarSubTitle(getResources().getString(R.string.MachineLibraryKey));
        this.setBackText(getResources().getString(R.string.MainMenuKey));

        // The click handler captures the UUID read at launch, so the measurement always starts for
        // the machine this screen was opened with.
        this.setRightAction(getString(R.string.StartNewAlignmentKey), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("ARG_MACHINE_UUID", machineUuid);
                startMeasurementFor(machineUuid);
            }
        });

        CommonMachineDetailsFragment machine = getMachineDetailsFragment(intentExtras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is registered under its TAG; onActivityResult and onLaunchQrReader look it
        // up by that tag to read the current machine UUID.
        transaction.replace(R.id.content_container, machine, CommonMachineDetailsFragment.TAG);
        transaction.commit();

        mFullScreenControl = (ImageView)findViewById(R.id.fullscreen_control);
        mFullScreenControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Every control starts hidden; showControl is protected, so a subclass can reveal a
        // control later.
        showControl(mFullScreenControl, ControlState.HIDDEN);

        mPrintControl = (ImageView)findViewById(R.id.print_control);
        mPrintControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        showControl(mPrintControl, ControlState.HIDDEN);

        mShareControl = (ImageView)findViewById(R.id.share_control);
        mShareControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View reportView = findViewById(R.id.report_view);
                onShare(reportView);
            }
        });

        showControl(mShareControl, ControlState.HIDDEN);

        mViewPdfControl = (ImageView)findViewById(R.id.viewpdf_control);
        mViewPdfControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View reportView = findViewById(R.id.report_view);
                CommonReportFragment reportFragment = getReportDetailsFragment(null);
                // The report helper renders report_view as a PDF and shows it from this activity.
                reportFragment.getReportHelper().showPdf(CommonMachineLibraryDetailsActivity.this, reportView);
            }
        });
        showControl(mViewPdfControl, ControlState.HIDDEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape lock is reapplied after each configuration change while the landscapeOnly
        // resource is true.
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoURI may still be null if no camera capture was prepared; the bundle stores the null
        // as it is.
        outState.putParcelable("photoURI", photoURI);
    }

    protected void setReportDBHelper(ReportDBHelperInterface reportDBHelper) {
        this.mReportDBHelper = reportDBHelper;
    }

    public ReportDBHelperInterface getReportDBHelper() {
        return mReportDBHelper;
    }

    protected void setMachineDBHelper(MachineDBHelperInterface machineDBHelper) {
        this.mMachineDBHelper = machineDBHelper;
    }

    public MachineDBHelperInterface getMachineDBHelper() {
        return mMachineDBHelper;
    }

    /**
     * A null control is ignored, and visibility is only written when it differs from the current
     * value.
     */
    protected void showControl(ImageView control, ControlState state) {
        if(control == null) {
            return;
        }
        switch (state) {
            case HIDDEN:
                if (control.getVisibility() != View.GONE)
                    control.setVisibility(View.GONE);
                break;
            case DISABLED:
                // SRC_IN replaces the icon's colour with the tint while keeping its shape, so the
                // same drawable reads as greyed out or active.
                PorterDuffColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_IN);
                control.setColorFilter(filter);
                control.setFocusable(false);
                control.setClickable(false);
                if (control.getVisibility() != View.VISIBLE)
                    control.setVisibility(View.VISIBLE);
                break;
            case ENABLED:
                control.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
                control.setFocusable(true);
                control.setClickable(true);
                if (control.getVisibility() != View.VISIBLE)
                    control.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is distinct, so at most one branch runs; codes this class does not
        // know fall through to super.
        if (requestCode == EDIT_TOLERANCE_REQUEST) {
            if (resultCode == RESULT_OK) {
                requestEditTolerance(data.getExtras());
            }
        }
        else  if (requestCode == REQ_ADD_BARCODE) {
            if (resultCode == RESULT_OK) {
                // The scanner returns the Barcode under "EXTRA_BARCODE_KEY"; the result intent is
                // read without a null check.
                Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                requestAddBarCode(barcode);
            }
        }
        else  if (requestCode == REQ_FIND_BARCODE) {
            if (resultCode == RESULT_OK) {
                Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                requestFindBarCode(barcode);
            }
        }
        else if (requestCode == SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                // The UUID comes from the details fragment added in onCreate under its tag, not
                // from the intent.
                String machineUuid = ((CommonMachineDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG)).getMachineUuid();
                Bitmap bitmap = null;

                // A camera capture may return a null intent or one without a data string; in both
                // cases the picture is read from photoURI, where the camera wrote it.
                if(data == null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (data != null && data.getDataString() == null)
                {
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (data == null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if ((data.getDataString() != null) && (data.getDataString().contains("docs.storage"))) // picture from the Google Drive document provider
                {
                    Uri selectedPicture = data.getData();

                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedPicture));
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                } else if ((data.getDataString() != null) && (data.getDataString().contains("media.documents"))) // picture from the media documents provider
                {
                    Uri selectedPicture = data.getData();

                    // For media document URIs the file path is resolved so ImageHelper can rotate
                    // the bitmap from that file.
                    String filePath = ImageHelper.getPath(this, selectedPicture);
                    Bitmap rotatedBitmap = BitmapFactory.decodeFile(filePath);
                    rotatedBitmap = ImageHelper.getRotatedBitmap(filePath, rotatedBitmap);

                    bitmap = rotatedBitmap;
                } else if (data.getData() != null) // picture from any other content or file provider
                {
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Whichever branch ran, the bitmap is scaled to the report size, stored under a
                // generated file name, and only its path is handed to selectedPicture; if every
                // decode failed, the bitmap is still null here.
                String fileName = ImageHelper.generateFilename();
                String fullPath = ImageHelper.generateFullPath(this, fileName);
                bitmap = ImageHelper.scaleBitmap(bitmap, ImageHelper.getReportSize());
                ImageHelper.storeImage(bitmap, fullPath);
                Log.d(TAG, "photodata @ Details Activity " + fullPath);
                ContentValues picture = new ContentValues();
                picture.put("photodata", fullPath);
                selectedPicture(machineUuid, picture);
            }
        }
        else if ((requestCode >= SELECT_EXTRA_PICTURES) && (requestCode <= SELECT_EXTRA_PICTURES + getResources().getInteger(R.integer.max_extra_report_photos)) && (resultCode == RESULT_OK)) {
            // extra report photos are not handled in the details activity
        }
        else if (requestCode == START_MEASUREMENT_REQUEST) {
            // The machine is read from the result extras, and its photo data is cleared before it
            // is handed back.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                Machine selectedMachine = bundle.getParcelable(EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT);
                selectedMachine.setPhotoData(null);
                passMachineAndFinish(selectedMachine);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and becomes false if any entry is denied, so an empty grantResults array (a
        // cancelled request) still counts as granted.
        boolean permGranted = true;
        for(int result: grantResults)
        {
            if(result == PackageManager.PERMISSION_DENIED)
            {
                permGranted = false;
            }
        }
        if(permGranted)
        {
            // Only the barcode request is restarted here. The photo permission request uses code 1
            // and is handled in the four-argument overload below on Android 15 and later.
            if(requestCode == REQ_ADD_BARCODE) {
                // The camera was requested with REQ_ADD_BARCODE in onLaunchQrReader, so the
                // scanner is started now that the permission is granted.
                startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_ADD_BARCODE);
            }
        }
        // Code 1 comes from isCameraAndStoragePermissionGranted; below VANILLA_ICE_CREAM the
        // picker opens when all results are granted and at least one exists, or from TIRAMISU on
        // regardless of the results: on API 30 a denied camera gives no picker, while on API 33
        // the same denial still opens it.
        if (requestCode == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
                && (permGranted && grantResults.length > 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            pickPhoto();
        }
    }

    @Override
    public void onMachineInformation(Machine machine) {
    }

    @Override
    public void onSelectedMachineReports(String machineUuid) {
        Bundle arguments = new Bundle();
        arguments.putString("ARG_MACHINE_UUID", machineUuid);
        // Clears the toolbar's right action, which onCreate set to start a measurement.
        this.setRightAction(null, null);
    }

    @Override
    public void onCloseReportsList() {
    }

    @Override
    public void onCreatePdf(View reportView) {
        Log.w(TAG, "onCreatePdf is not used in the details activity");
    }

    @Override
    public void onScanQrCode() {
    }

    @Override
    public void onEditTolerances(int editToleranceForMachineType) {
    }

    @Override
    public void onUpdateDistances() {
    }

    @Override
    public void onUpdateLiveChocks() {
    }

    @Override
    public void onSignatureRequest() {
    }

    @Override
    public void onShare(View... reportView) {
        Log.w(TAG, "onShare is not used in the details activity");
    }

    @Override
    public void onUpdateCouplingDiameter() {
    }

    @Override
    public void onEditReport(boolean askForTitle) {
        Log.w(TAG, "onEditReport is not used in the details activity");
    }

    @Override
    public void onReportSelected(boolean read, long reportId) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_REPORT_ID", reportId);
        // Clears the toolbar's right action, as onSelectedMachineReports does.
        this.setRightAction(null, null);
    }

    @Override
    public void onLaunchQrReader(boolean removeCode) {
        // With removeCode false a code is scanned, after the camera permission if needed; with
        // true the user confirms before the machine's code is deleted.
        if (!removeCode) {
            final String perms[] = { android.Manifest.permission.CAMERA };
            if(!hasPermissions(perms))
            {
                ActivityCompat.requestPermissions(this, perms, REQ_ADD_BARCODE);
            }
            else
            {
                startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_ADD_BARCODE);
            }
        } else {
            // The UUID is read before the dialog is shown and captured by the listener; Cancel
            // does nothing and Yes calls deleteQrCodeFor.
            String machineUuid = ((CommonMachineDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG)).getMachineUuid();

            new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.RemoveQRCodeKey))
                .setMessage(getString(R.string.RemoveQRCodeKey))
                .setNegativeButton(getString(R.string.CancelKey), null)
                .setPositiveButton(getString(R.string.YesKey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteQrCodeFor(machineUuid);
                    }
                })
                .create()
                .show();
        }
    }

    @Override
    public void onPhotoRequest() {
        // Marks a single-photo request; if permissions are missing, a request is issued and the
        // picker opens later from a permission callback.
        pickedPhotoIndex = -1;
        if(isCameraAndStoragePermissionGranted())
        {
            pickPhoto();
        }
    }

    @Override
    public void onPhotosRequest(int requestIndex) {
        pickedPhotoIndex = requestIndex;
        if(isCameraAndStoragePermissionGranted())
        {
            pickPhoto();
        }
    }

    @Override
    public void onEditThermalGrowthCompensation() {// there is nothing to do here...
    }

    /**
     * Returns true only when both permissions are held; otherwise it requests them with code 1 and
     * returns false, and the permission callbacks continue the flow.
     */
    public boolean isCameraAndStoragePermissionGranted() {
        final String perms[] = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};
        if (!hasPermissions(perms)) {
            ActivityCompat.requestPermissions(this, perms, 1);
            return false;
        } else {
            return true;
        }
    }

    private void pickPhoto() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        String pickTitle = getResources().getString(R.string.MachineInfoSelectPhotoKey);
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // If this throws, photoFile keeps its earlier value, which may be a file from a
                // previous pick.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider", so it must match a
                // FileProvider declared in the app manifest for getUriForFile to succeed.
                photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }

        // The camera intent is offered even when no camera app resolved or no file was made; in
        // that case it carries no EXTRA_OUTPUT.
        Intent[] intentArray = {takePhotoIntent};
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, SELECT_PICTURE);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * This overload also receives a device id; barcode codes are ignored here, and any other code
     * opens the picker on TIRAMISU and later regardless of the grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId);
        if(requestCode == REQ_FIND_BARCODE || requestCode == REQ_ADD_BARCODE)
        {
            // not handled here
        }
        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
        {
            pickPhoto();
        }
         else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            pickPhoto();
        }
        else if (grantResults.length > 0 && grantResults[0] == 0) {
            pickPhoto();
        }
    }
}
