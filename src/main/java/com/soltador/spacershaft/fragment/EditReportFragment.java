/*
 * Loads one spacer shaft report for editing through two cursor loaders and saves edits back
 * through the reports and machines providers. One loader reads the report with its measurement and
 * photo rows; the other reads the machine row that the report's stored machine UUID points to.
 * runQueryLoader stores the report id in mReportID before either loader is created, because
 * creating the machine loader reads it. Each loader's finish handler calls getAllDataFromDB, which
 * shows or hides a checkbox on the ReportDataCard, and only a call made after both loaders have
 * delivered data can compare both sides. Saving applies one provider batch for the report row and
 * its photos, copies the photo into the machine row separately, and logs a signed-report count to
 * analytics.
 */
package com.soltador.spacershaft.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.objects.ReportPicture;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.spacershaft.helper.FirebaseAnalyticsHelper;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.contract.SpacerDetailsContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class EditReportFragment extends CommonEditReportFragment<SpacerReport> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids. Both loaders are started, restarted and destroyed together, and onCreateLoader
     * and onLoadFinished switch on these values.
     */
    private static final int REPORT_LOADER = 3423;
    private static final int MACHINE_ID_LOADER = 3422;
    /**
     * Set from the arguments in runQueryLoader and read by the machine loader and getAllDataFromDB
     * to query the report row; it stays zero until runQueryLoader runs.
     */
    private long mReportID;
    /**
     * Report built by the report loader. It stays null until that loader finishes with a row, and
     * until then getAllDataFromDB only logs an error.
     */
    private SpacerReport mReport;
    /**
     * Machine id and UUID read from the machine row by the machine loader. They stay null until it
     * finishes, so a comparison made earlier never matches.
     */
    private String machineIDFromMachines = null;
    private String mMachineUUIDFromMachines = null;

    FirebaseAnalytics mFirebaseAnalytics;

    public EditReportFragment() {
        // Required empty public constructor
    }

    /**
     * Only the report id is passed, under the key that runQueryLoader and onCreateLoader read.
     */
    public static EditReportFragment newInstance(long pReportId) {
        EditReportFragment fragment = new EditReportFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_REPORT_ID", pReportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A loader is destroyed here only if it still exists, since onLoadFinished already
        // destroys each one after a non-empty result.
        Loader op = getLoaderManager().getLoader(REPORT_LOADER);
        if (op != null) {
            getLoaderManager().destroyLoader(REPORT_LOADER);
        }

        op = getLoaderManager().getLoader(MACHINE_ID_LOADER);
        if (op != null) {
            getLoaderManager().destroyLoader(MACHINE_ID_LOADER);
        }
    }

    @Override
    protected void runQueryLoader(int pLoaderID, Bundle pArgs) {

        // Stored before any loader is created, because creating the machine loader runs a query
        // with this id instead of reading the arguments.
        mReportID = pArgs.getLong("ARG_REPORT_ID");

        // Only the loader named by pLoaderID decides between init and restart, and both loaders
        // follow that single choice.
        Loader loader = getLoaderManager().getLoader(pLoaderID);
        if (loader == null) {
            getLoaderManager().initLoader(REPORT_LOADER, pArgs, this);
            getLoaderManager().initLoader(MACHINE_ID_LOADER, pArgs, this);
        } else {
            getLoaderManager().restartLoader(REPORT_LOADER, pArgs, this);
            getLoaderManager().restartLoader(MACHINE_ID_LOADER, pArgs, this);
        }
    }

    @Override
    protected void updateReport(long reportId, ContentValues reportValues, List<ReportPicture> pAddedPhotos, List<ReportPicture> pRemovedPhotos){
        // The report update, the photo inserts and the photo deletes share this one batch; the
        // machine row update and the signed-report count run as separate calls.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        operations.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId))
                .withValues(reportValues)
                .build());

       // The photo data and thumbnail are copied into the machine row, and the thumbnail bytes are
       // turned into a Bitmap and encoded again by ImageHelper.
       String photData = reportValues.getAsString("photodata");
        Bitmap image = ImageHelper.getImage(reportValues.getAsByteArray("thumbnail"));
        String mMachineUUID = null;

     Log.d("photo_data_update" , photData+" ,"+reportId+" : "+reportValues.get("machineUuid"));
        /*

            Update the photo data in the machine table
            ***/

        ContentValues updatePhotoValues = new ContentValues();
        updatePhotoValues.put("photodata", photData);
        updatePhotoValues.put("thumbnail", ImageHelper.getBytes(image));

        /*

            Query to get Machine UUID from report table
            ******/
        Cursor c = getActivity().getContentResolver().query(ReportsProvider.REPORTS_URI,
                CommonMeasurementDetailsContract.ALL_COLUMNS, "_id = ?", new String[]{String.valueOf(reportId)}, null);


        // The machine UUID comes from the stored report row, read before the batch is applied, so
        // it is the value saved before this edit; if several rows matched, the last one wins.
        if (c.moveToFirst()){
            do {
                mMachineUUID = c.getString(c.getColumnIndex("machineUuid"));
            }while (c.moveToNext());
        }
        c.close();

        /*

            Update the data to Machine Table
            * */


        getActivity().getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI,mMachineUUID),updatePhotoValues,null,null);

        // Each added photo is inserted with reportId set to this report so the photo row links
        // back to it.
        for (int i = 0; i < pAddedPhotos.size(); i++) {
            operations.add(ContentProviderOperation
                    .newInsert(ReportsProvider.PHOTOS_URI)
                    .withValues(pAddedPhotos.get(i).getValues())
                    .withValue("reportId", reportId)
                    .build());
        }
        // Removed photos are deleted by their row id appended to the photos URI.
        for (int i = 0; i < pRemovedPhotos.size(); i++) {
            operations.add(ContentProviderOperation
                    .newDelete(ContentUris.withAppendedId(ReportsProvider.PHOTOS_URI, pRemovedPhotos.get(i).getId()))
                    .build());
        }
        // A failure is only printed to the stack trace; nothing is returned or rethrown, and the
        // analytics step below still runs.
        try {
            getActivity().getContentResolver().applyBatch("com.soltador.spacershaft.persistence.providers.reports", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Counts every report in the table that has signature data, not only this one, after the
        // batch has been applied.
        Cursor mc = getActivity().getContentResolver().query(ReportsProvider.REPORTS_URI,
                CommonMeasurementDetailsContract.ALL_COLUMNS, "signaturedata NOTNULL", null, null);

        Bundle signBundle = new Bundle();
        // The count is sent as a string, for example "3" when three reports carry signature data.
        signBundle.putString(FirebaseAnalyticsHelper.SIGNED_REPORT_COUNT, mc.getCount()+"");

        mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, signBundle);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int pLoaderID, Bundle pArgs) {

        switch (pLoaderID) {
            case REPORT_LOADER:
                if (pArgs.containsKey("ARG_REPORT_ID")) {
                    long lReportId = pArgs.getLong("ARG_REPORT_ID");

                    // onLoadFinished treats the first row of this cursor as the report and any
                    // later rows as measurements or photos.
                    return new CursorLoader(getActivity(), ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, lReportId), SpacerDetailsContract.ALL_COLUMNS, null, null, null);
                }
                // without a report id the machine loader is created instead
            case MACHINE_ID_LOADER:
                // The machine UUID is looked up synchronously while the loader is created, using
                // mReportID; if several rows match, the last row's value is used.
                String mUUID = null;

                Cursor mReportsCursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                        CommonMeasurementDetailsContract.ALL_COLUMNS, "_id = ?", new String[]{String.valueOf(mReportID)}, null);

                Log.d(TAG,"mReportId "+ mReportID);
                Log.d(TAG,"Cursor "+ DatabaseUtils.dumpCursorToString(mReportsCursor));
                if(    mReportsCursor.moveToFirst()){
                    do{
                        mUUID = mReportsCursor.getString(mReportsCursor.getColumnIndex("machineUuid"));
                        Log.d(TAG,"mUUID "+ mUUID);
                    }while (mReportsCursor.moveToNext());
                }

                // The machine row is addressed by appending the UUID as a path segment to the
                // machines URI.
                return new CursorLoader(getActivity(), Uri.withAppendedPath(MachinesProvider.MACHINES_URI, mUUID), MachineLibraryContract.ALL_COLUMNS, null, null, null);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Both cases call getAllDataFromDB, so whichever loader finishes second makes the checkbox
        // decision with both report and machine values present.
        switch (loader.getId()) {
            case MACHINE_ID_LOADER:
                Log.d(TAG,"MACHINE_ID_LOADER");
                if (cursor.moveToFirst()) {
                    Log.d(TAG,"MACHINE_ID_LOADER inside if ");

                    Log.d(TAG,"Data from Machines Table "+ DatabaseUtils.dumpCursorToString(cursor));

                    // The first machine row supplies the id and UUID that getAllDataFromDB
                    // compares against the report row.
                    machineIDFromMachines = cursor.getString(cursor.getColumnIndex("machineid"));
                    mMachineUUIDFromMachines = cursor.getString(cursor.getColumnIndex("machineUuid"));

                    Log.d(TAG,"mID from Machines "+ machineIDFromMachines);
                    Log.d(TAG,"mUUID from Machines "+ mMachineUUIDFromMachines);

                    // The loader is destroyed only after a non-empty result; an empty result
                    // leaves it in place.
                    LoaderManager.getInstance(this).destroyLoader(MACHINE_ID_LOADER);
                }
                // Runs even when no machine row came back, and with mReport still null it only
                // logs an error.
                getAllDataFromDB(getReport());
                break;

        case REPORT_LOADER:
                if (cursor.moveToFirst()) {

                    // Each later row is tried as a measurement if the cursor has a horizontalangle
                    // column, matched by _id against the as-found and as-corrected ids, and as a
                    // photo if the cursor has a photoIndex column.
                    SpacerReport report = new SpacerReport(cursor);
                    //make sure we always have the max number of extra photo elements (some might be null though)
                    if (report.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)) {
                        // Pads with nulls, e.g. two stored photos and a maximum of five would add
                        // three null slots, so that set() by photo index below stays in range.
                        do {
                            report.getExtraPhotos().add(null);
                        } while (report.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos));
                    }

                    if (cursor.moveToNext()) {
                        do {
                            if (cursor.getColumnIndex("horizontalangle") > -1) {
                                long measurementId = cursor.getLong(cursor.getColumnIndex("_id"));
                                if (measurementId == report.getAsFoundId()) {
                                    report.setResultAsFound(new SpacerMeasurementResult(cursor));
                                    report.setAsFoundId(measurementId);
                                } else if (measurementId == report.getAsCorrectedId()) {
                                    report.setResultAsCorrected(new SpacerMeasurementResult(cursor));
                                    report.setAsCorrectedId(measurementId);
                                }
                            }

                            if (cursor.getColumnIndex("photoIndex") > -1) {
                                ReportPicture picture = new ReportPicture(cursor);
                                // The photo replaces the slot at its own index, so every stored
                                // photo index must be below the padded size.
                                report.getExtraPhotos().set(picture.getPhotoIndex(), picture);
                            }
                        } while (cursor.moveToNext());
                    }
                    //now we do a deep copy of the list to help us detect changes (e.g. single / multiple photo deletion)
                    originalListOfPhotos = new ArrayList<>(report.getExtraPhotos().size());
                    // Null slots are skipped, so the copy holds only real photos and its positions
                    // need not match their photo indexes.
                    for (int i = 0; i < report.getExtraPhotos().size(); i++) {
                        if (report.getExtraPhotos().get(i) != null) {
                            originalListOfPhotos.add(new ReportPicture(report.getExtraPhotos().get(i).getId(), report.getExtraPhotos().get(i).getPhotoData(), report.getExtraPhotos().get(i).getPhotoIndex()));
                        }
                    }

                    // The report is stored before getAllDataFromDB, which needs it non-null to
                    // compare machine ids.
                    LoaderManager.getInstance(this).destroyLoader(REPORT_LOADER);
                    setReport(report);
                    getAllDataFromDB(getReport());
                    updateCards(report);



                }
                break;
            default:
                break;
        }
    }

    private void setReport(SpacerReport mReport) {
        this.mReport = mReport;
    }

    private SpacerReport getReport() {
        return mReport;
    }

    /**
     * Compares the machine id on the report row with the id the machine loader read for the same
     * UUID. A different id shows the card's checkbox with the machine table's id and an equal id
     * hides it. A different UUID or missing machine data leaves the card unchanged.
     */
    private void getAllDataFromDB( SpacerReport report) {
        if(report!= null){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // These saved preference values are only logged; the comparison below does not use
            // them.
            String mMID = sharedPreferences.getString("changedMID",null);
            String mUUID = sharedPreferences.getString("changedMID_UUID",null);
            Log.d(TAG, "SF MID " + mMID);
            Log.d(TAG, "SF UUID " + mUUID);

            // This lookup by mReportID only logs the stored UUID, while the query by
            // report.getId() below drives the comparison.
            Cursor mReportsCursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS, "_id = ?", new String[]{String.valueOf(mReportID)}, null);

            Log.d(TAG,"mReportId "+ mReportID);
            Log.d(TAG,"Cursor "+ DatabaseUtils.dumpCursorToString(mReportsCursor));
            if(    mReportsCursor.moveToFirst()){
                do{
                    String uuid = mReportsCursor.getString(mReportsCursor.getColumnIndex("machineUuid"));
                    Log.d(TAG,"mUUID "+ uuid);
                }while (mReportsCursor.moveToNext());
            }

            Cursor cursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS, "_id = ?", new String[]{String.valueOf(report.getId())}, null);
            if (cursor.moveToFirst()) {
                Log.d(TAG,"Cursor data "+ DatabaseUtils.dumpCursorToString(cursor));

                do {
                    String mID = cursor.getString(cursor.getColumnIndex("machineid"));
                    String mUUID_FromDB = cursor.getString(cursor.getColumnIndex("machineUuid"));
                    String mReportID = cursor.getString(cursor.getColumnIndex("_id"));

                    Log.d(TAG,"MID FROM DB "+ mID);
                    Log.d(TAG,"ReportID from DB "+ mReportID);
                    Log.d(TAG,"mUUID "+ mUUID_FromDB);

                    // The card is used without a null check, so it must already exist when either
                    // loader finishes.
                    ReportDataCard lcard = getCard(ReportDataCard.class);
                    if (mUUID_FromDB != null) {
                        if (mUUID_FromDB.equalsIgnoreCase(mMachineUUIDFromMachines)){

                            // Example: report id M1 and machine table id M2 under the same UUID
                            // shows the checkbox offering M2; case is ignored, so m1 and M1 count
                            // as equal and hide it.
                            if (!mID.equalsIgnoreCase(machineIDFromMachines)) {
                                Log.d(TAG, "Show checkbox");
                                lcard.showCheckBox(machineIDFromMachines);
                            } else {
                                Log.d(TAG, "Show NO checkbox");
                                lcard.hideCheckBox();
                            }

                        }else {
                            Log.d(TAG,"Diff UUID "+mUUID_FromDB+" UUID from Machines "+machineIDFromMachines);
                        }
                    }



                } while (cursor.moveToNext());
            }
        }else {
            Log.e(TAG,"report null ");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case REPORT_LOADER:
                break;
            default:
                break;
        }
    }
}
