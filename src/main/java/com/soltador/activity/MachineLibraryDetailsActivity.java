/*
 * Backs the machine library details screen for spacer-shaft machines. Edits arrive from the base
 * class, dialogs and returning activities, and each one is written to the machines content
 * provider by adding the machine UUID to the provider URI. The details fragment is found by its
 * tag and reused if present, and its machine UUID is the target for tolerance, QR-code and
 * tolerance-result updates. Starting a measurement loads the machine row with a cursor loader,
 * wraps it in a SpacerMachine, returns it as the activity result and finishes. The list, report
 * and intent hooks return null here, and some listener callbacks only log or do nothing.
 */
package com.soltador.activity;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.fragment.EditTolerancesFragment;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.spacershaft.fragment.MachineDetailsFragment;
import com.soltador.spacershaft.helper.FirebaseAnalyticsHelper;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class MachineLibraryDetailsActivity extends CommonMachineLibraryDetailsActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = MachineLibraryDetailsActivity.class.getSimpleName();
    /**
     * Loader id used when starting the machine loader, and matched again in onCreateLoader,
     * onLoadFinished and onLoaderReset to route the callbacks.
     */
    private static final int MACHINE_UUID_LOADER = 30001;
    /**
     * Assigned only when a barcode is added, and used right there to log the tag-count event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected CommonMachineListFragment getMachineListFragment(Bundle inState) {
        return null;
    }

    @Override
    protected CommonMachineDetailsFragment getMachineDetailsFragment(Bundle inArguments) {
        // Looking the fragment up by tag lets an existing one reload the new arguments instead of
        // a second one being created. Callers in this class pass null only to reach the current
        // fragment's machine UUID. The cast assumes that any fragment under this tag is a
        // MachineDetailsFragment.
        MachineDetailsFragment vMachineDetailsFragment = (MachineDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG);
        if(vMachineDetailsFragment == null) {
            vMachineDetailsFragment = MachineDetailsFragment.newInstance(inArguments);
        } else {
            vMachineDetailsFragment.loadArguments(inArguments);
        }
        return vMachineDetailsFragment;
    }

    @Override
    protected Intent getMachineDetailIntent(Context context) {
        return null;
    }

    @Override
    protected Intent getReportDetailIntent(Context context) {
        return null;
    }

    @Override
    protected CommonReportListFragment getReportListFragment(Bundle inState) {
        return null;
    }

    @Override
    protected CommonReportFragment getReportDetailsFragment(Bundle inArguments) {
        return null;
    }

    @Override
    public void onSelectedMachine(String inMachineUuid) {
        Log.d(TAG, "onSelectedMachine(" + inMachineUuid + ")");
    }

    @Override
    public void onEditTargetValues() {
    }

    @Override
    protected void selectedPicture(String inMachineUuid, ContentValues inValues) {
        // The update targets the one machine row addressed by the UUID path segment, with no extra
        // selection.
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, inMachineUuid), inValues, null, null);
    }

    @Override
    protected void requestEditTolerance(Bundle inArguments) {
        // This assumes the details fragment is attached under its tag. The machine UUID comes from
        // that fragment, not from the bundle.
        CommonMachineDetailsFragment vMachineDetailsFragment = (CommonMachineDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG);
        String vMachineUuid = vMachineDetailsFragment.getMachineUuid();
        String vSpeed = inArguments.getString("speed");
        int vIndex;
        double vAngleError = inArguments.getDouble("ang_err");
        double vOffsetError = inArguments.getDouble("offset_err");
        int vCoupling = inArguments.getInt("coupling");
        // index of the tolerance level matching the speed, -1 if none matches
        for(vIndex=0; vIndex<EditTolerancesFragment.ToleranceLevels.values().length; ++vIndex) {
            // Speed is matched against each level's rpm with equals, so the first equal level
            // wins.
            if(EditTolerancesFragment.ToleranceLevels.values()[vIndex].rpm.equals(vSpeed)) {
                break;
            }
        }
        // When nothing matches, the loop runs out with vIndex equal to the number of levels. For
        // example, with 4 levels and no match vIndex ends at 4, which is stored as -1.
        if(vIndex == EditTolerancesFragment.ToleranceLevels.values().length) {
            vIndex = -1;
        }
        ContentValues vValues = new ContentValues();
        // Unlike the tolerance result handled in onActivityResult, this path also stores the
        // coupling id.
        vValues.put("toleranceIndex", vIndex);
        vValues.put("toleranceAngle", vAngleError);
        vValues.put("toleranceOffset", vOffsetError);
        vValues.put("couplingID", vCoupling);
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, vMachineUuid), vValues, null, null);
    }

    @Override
    protected void requestAddBarCode(Barcode inRawCode) {
        String barCode = inRawCode.rawValue;
        List<String> tagIdList = new ArrayList<>();
        if (TextUtils.isEmpty(barCode)) {
            //empty barcode
            return;
        }
        // Fetches the tag of every machine that already has one. The list is used both to detect a
        // code that is already taken and to count tags for analytics.
        Cursor tagCursor = getContentResolver().query(MachinesProvider.MACHINES_URI, new String[]{"tagUUID"}, "tagUUID IS NOT NULL", null, null);
        Log.d("QRCODE","cursor "+tagCursor.getCount());
        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle tagparams=new Bundle();
        // The event records how many machines had a tag before this scan, sent as a string.
        tagparams.putString(FirebaseAnalyticsHelper.QR_CODES_COUNT, tagCursor.getCount()+"");
        mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, tagparams);
        if (tagCursor.moveToFirst()) {
            do {
                String tagUUID = tagCursor.getString(tagCursor.getColumnIndex("tagUUID"));
                tagIdList.add(tagUUID);
            } while (tagCursor.moveToNext());
        }
        // A code already used by any machine, including the current one, only shows the alert and
        // writes nothing. An empty list falls through to the add branch.
        if (tagIdList.size() != 0 && tagIdList.contains(barCode)) {
            if (tagIdList.contains(barCode)) {
                new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(com.soltador.common.R.string.MachineQRCodeAlreadyUsedKey))
                        .setPositiveButton(getString(com.soltador.common.R.string.OkKey), null)
                        .create()
                        .show();
            }

        } else {
            //add tag barcode
            tagIdList.add(barCode);
            // The new code was appended first, so the size counts it. For example, 10 existing
            // tags make createdQrCode receive 11.
            String vMachineUuid = getMachineDetailsFragment(null).getMachineUuid();
            ContentValues vValues = new ContentValues();
            vValues.put("tagUUID", barCode);
            getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, vMachineUuid), vValues, null, null);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MachineLibraryDetailsActivity.this);
            // Once createdQrCode reports true, the stored flag stops it from being called on later
            // scans.
            boolean alreadyEleven = sharedPreferences.getBoolean("ElevenQRCodesInLibraryKey",false);
            if(!alreadyEleven) {
                boolean created = ((TksaApplication) getApplication()).getAnalyticsHelper().getMachineApi().createdQrCode(tagIdList.size());
                if (created){
                    sharedPreferences.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
                }
            }
        }
        // The cursor is closed after both branches. The early return for an empty barcode happens
        // before any cursor is opened.
        tagCursor.close();
    }

    @Override
    protected void requestFindBarCode(Barcode inRawCode) {
        // Finding a machine by barcode only logs the raw value here.
        Log.d(TAG, "requestFindBarCode(" + inRawCode.rawValue + ")");
    }

    @Override
    protected void deleteQrCodeFor(String inMachineUuid) {
        ContentValues vValues = new ContentValues();
        vValues.putNull("tagUUID");
        // Clears only the tag column. Besides the UUID in the URI, this update also passes a
        // machineUuid selection.
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, inMachineUuid), vValues, "machineUuid = ?", new String[] {inMachineUuid});
    }

    @Override
    protected void startMeasurementFor(String inMachineUuid) {
        Bundle vArgs = new Bundle();
        vArgs.putString("ARG_MACHINE_UUID", inMachineUuid);
        // If the loader already exists and is not reset, it is restarted so the new UUID arguments
        // take effect. initLoader on a live loader keeps its old arguments and data.
        Loader<Cursor> vLoader = getSupportLoaderManager().getLoader(MACHINE_UUID_LOADER);
        if(vLoader != null && !vLoader.isReset()) {
            getSupportLoaderManager().restartLoader(MACHINE_UUID_LOADER, vArgs, this);
        } else {
            getSupportLoaderManager().initLoader(MACHINE_UUID_LOADER, vArgs, this);
        }
    }

    @Override
    public void onFragmentOnCreateOptionsMenu(Fragment inFragment) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes come from the base class. Codes that are not handled here go to the
        // superclass.
        if(requestCode == REQ_EDIT_THERMAL_GROWTH) {
            if(resultCode == RESULT_OK) {
                // For RESULT_OK, data and its extras are assumed to be non-null.
                Bundle vExtras = data.getExtras();
                if (vExtras.containsKey("EXTRA_UPDATED_MACHINE")) {
                    // Writes temperatures, shaft heights, materials, lengths and thermal-growth
                    // targets for the returned machine's own UUID, not the fragment's.
                    SpacerMachine vMachine = vExtras.getParcelable("EXTRA_UPDATED_MACHINE");
                    ContentValues vValues = new ContentValues();
                    vValues.put("ndes_high_temperature", vMachine.getNdeSHighTemp());
                    vValues.put("des_high_temperature", vMachine.getDeSHighTemp());
                    vValues.put("dem_high_temperature", vMachine.getDeMHighTemp());
                    vValues.put("ndem_high_temperature", vMachine.getNdeMHighTemp());
                    vValues.put("ndes_low_temperature", vMachine.getNdeSLowTemp());
                    vValues.put("des_low_temperature", vMachine.getDeSLowTemp());
                    vValues.put("dem_low_temperature", vMachine.getDeMLowTemp());
                    vValues.put("ndem_low_temperature", vMachine.getNdeMLowTemp());
                    vValues.put("heightShaftS", vMachine.getHeightS());
                    vValues.put("heightShaftM", vMachine.getHeightM());
                    vValues.put("stationaryMaterial", vMachine.getMaterialS());
                    vValues.put("movableMaterial", vMachine.getMaterialM());
                    vValues.put("lengthSF1ToSF2", vMachine.getLengthSf1ToSf2());
                    vValues.put("lengthSF2ToC", vMachine.getLengthCToSf2());
                    vValues.put("lengthStoM", vMachine.getLengthStoM());
                    vValues.put("targetHorizontalOffset", vMachine.getThermalGrowthHorizontalOffset());
                    vValues.put("targetHorizontalAngle", vMachine.getThermalGrowthHorizontalAngle());
                    vValues.put("targetVerticalOffset", vMachine.getThermalGrowthVerticalOffset());
                    vValues.put("targetVerticalAngle", vMachine.getThermalGrowthVerticalAngle());
                    getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, vMachine.getMachineUuid()), vValues, null, null);
                }
            }
        } else if(requestCode == REQ_EDIT_TOLERANCES) {
            if(resultCode == RESULT_OK) {
                Bundle vExtras = data.getExtras();
                // Null arguments are passed only to reach the attached fragment's UUID. Only
                // index, angle and offset are written, so couplingID is left unchanged.
                String vMachineUuid = getMachineDetailsFragment(null).getMachineUuid();
                int vIndex = vExtras.getInt("index");
                double vAngleError = vExtras.getDouble("ang_err");
                double vOffsetError = vExtras.getDouble("offset_err");
                ContentValues vValues = new ContentValues();
                vValues.put("toleranceIndex", vIndex);
                vValues.put("toleranceAngle", vAngleError);
                vValues.put("toleranceOffset", vOffsetError);
                getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, vMachineUuid), vValues, null, null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> vLoader = null;
        switch(id) {
            case MACHINE_UUID_LOADER:
                // The arguments must carry ARG_MACHINE_UUID, because it becomes the last path
                // segment of the query URI.
                vLoader = new CursorLoader(this,
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")),
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
                break;
        }
        return vLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case MACHINE_UUID_LOADER:
                // An empty cursor, meaning no row for that UUID, leaves the activity open and sets
                // no result.
                if(data.moveToFirst()) {
                    SpacerMachine vMachine = new SpacerMachine(data);
                    Intent vIntent = new Intent();
                    vIntent.putExtra(
                            "EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT",
                            vMachine
                    );
                    // Finishing hands the selected machine back to the caller that started this
                    // activity for a result.
                    setResult(RESULT_OK, vIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()) {
            case MACHINE_UUID_LOADER:
                // No cursor is kept in a field, so there is nothing to release on reset.
                break;
        }
    }

    @Override
    public void onReportSelected(boolean inHasBeenRead, long inRowId) {
        // Only a report not yet read is marked, and this happens before the base class handles the
        // selection.
        if(!inHasBeenRead) {
            markReportAsRead(inRowId);
        }
        super.onReportSelected(inHasBeenRead, inRowId);
    }

    private void markReportAsRead(long inRowId) {
        Log.d(TAG, "markReportAsRead(" + inRowId + ")");
        // Uses the report helper held by the base class.
        getReportDBHelper().markReportRead(inRowId);
    }

}
