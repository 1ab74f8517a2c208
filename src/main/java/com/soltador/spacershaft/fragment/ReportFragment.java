/*
 * Shows a single spacer shaft report and loads it from the reports content provider when given a
 * report id. onCreate or loadArguments hand a bundle holding the id to runQueryLoader, which
 * starts or restarts a CursorLoader on that report's URI. onLoadFinished builds a SpacerReport
 * from the first row, attaches the as-found and as-corrected results and the extra photos found in
 * the following rows, and passes the finished report to setReport. The inherited report view is
 * switched between a thumbnail layout and the full report, and thumbnail changes are written back
 * to the same report row.
 */
package com.soltador.spacershaft.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.objects.Report;
import com.soltador.objects.ReportPicture;
import com.soltador.spacershaft.R;
import com.soltador.spacershaft.helper.ReportFragmentHelper;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.Log;

/**
 * Displays measurement report either as part of the report list or independently. When loaded independently, the
 * id of the report should be sent in with the ARG_REPORT_ID argument.
 */
public class ReportFragment extends CommonReportFragment<SpacerReport> implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final int REPORT_ID_LOADER = 1;

    /**
     * @deprecated This function passes the whole report object in the arguments bundle.
     * @see #newInstance(long)
     */
    @Deprecated
    public static ReportFragment newInstance(Report report) {
        // Stores the whole report as a parcelable under the "report" key, but onCreate and
        // loadArguments here look only for ARG_REPORT_ID, so nothing in this class starts a query
        // for a fragment built this way.
        final ReportFragment fragment = new ReportFragment();
        final Bundle args = new Bundle();
        args.putParcelable("report", report);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * The id stored under ARG_REPORT_ID is the key onCreate checks before starting the report
     * query.
     */
    public static ReportFragment newInstance(long reportId) {
        final ReportFragment fragment = new ReportFragment();
        final Bundle args = new Bundle();
        args.putLong("ARG_REPORT_ID", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spacer helper is installed before any loader can deliver a report to this fragment.
        setFragmentHelper(new ReportFragmentHelper());
        //call the report loader here.
        if (this.getArguments()!=null && this.getArguments().containsKey("ARG_REPORT_ID")) runQueryLoader(REPORT_ID_LOADER, getArguments());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check skips fragments that were never given a report id and so never created
        // the loader.
        if(getLoaderManager().getLoader(REPORT_ID_LOADER) != null) getLoaderManager().destroyLoader(REPORT_ID_LOADER);
    }

    @Override
    public void loadArguments(Bundle args) {
        // Logs only whether a bundle was passed, not its contents.
        Log.d(TAG, "loadArguments("+ ( args!=null ? "args" : args) +")");
        // Lets the host switch this fragment to another report; a bundle without ARG_REPORT_ID is
        // ignored and the current report stays.
        if(args != null && args.containsKey("ARG_REPORT_ID")) {
            runQueryLoader(REPORT_ID_LOADER, args);
        }
    }

    @Override
    protected void showOnlyThumbnailViews() {
        mReportView.findViewById(R.id.report_page_2).setVisibility(View.GONE);
        mReportView.findViewById(com.soltador.common.R.id.report_extra_photos_page).setVisibility(View.GONE);
    }

    @Override
    protected void showEntireReport() {
        mReportView.findViewById(R.id.report_page_2).setVisibility(View.VISIBLE);

        // The extra photos page is shown only if at least one slot holds a photo; onLoadFinished
        // pads the list with null slots, so a report without photos keeps the page hidden.
        for(int i=0; i< getReport().getExtraPhotos().size(); i++) {
            if(getReport().getExtraPhotos().get(i) != null) {
                mReportView.findViewById(com.soltador.common.R.id.report_extra_photos_page).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void updateThumbnail(long reportId, ContentValues parameter) {

        //add the ignore_notifications flag here.
        parameter.put("ignore_notifications", true);
        // The caller's ContentValues are changed in place, and the flag is sent to the provider
        // together with the other values for the row addressed by REPORTS_URI plus the report id.
        getActivity().getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), parameter, null, null);

    }

    @Override
    public void runQueryLoader(int loaderId, Bundle args){
        Log.d(TAG, "runQueryLoader(" + loaderId + ", args)");
        // A live loader is restarted so that a new report id replaces the old query instead of the
        // cached cursor being delivered again.
        if(((Loader) getLoaderManager().getLoader(loaderId)) == null){
            getLoaderManager().initLoader(REPORT_ID_LOADER, args, this);
        }else{
            getLoaderManager().restartLoader(REPORT_ID_LOADER, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id){
            case REPORT_ID_LOADER:
                // Selects one report by appending its id to REPORTS_URI; projection, selection and
                // sort order are all left to the provider.
                return new CursorLoader(getActivity(), ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, args.getLong("ARG_REPORT_ID")), null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case REPORT_ID_LOADER:

                // The first row is the report itself; an empty cursor leaves the current report
                // untouched.
                if(data.moveToFirst()){

                    SpacerReport loadedReport = new SpacerReport(data);

                    // Blank names fall back to the generic report title, and a ClassCastException
                    // raised while getting the report activity is swallowed so that only the title
                    // step is skipped.
                    try {
                        if (!TextUtils.isEmpty(loadedReport.getName())) {
                            getReportActivity().setToolbarTitle(loadedReport.getName());
                        } else {
                                   getReportActivity().setToolbarTitle(com.soltador.common.R.string.ReportKey);
                        }
                    } catch (ClassCastException ex) {

                    }

                    //make sure to setup empty spots in the extra photos array if there are less than the maximum
                    if(loadedReport.getExtraPhotos().size() < getResources().getInteger(com.soltador.common.R.integer.max_extra_report_photos))
                        do { loadedReport.getExtraPhotos().add(null); }while (loadedReport.getExtraPhotos().size() < getResources().getInteger(com.soltador.common.R.integer.max_extra_report_photos));


                    // The padding above makes every slot up to max_extra_report_photos
                    // addressable: with a maximum of 4 and one stored photo, three nulls are
                    // appended, and a photo whose photoIndex is 2 then replaces slot 2. An index
                    // at or beyond the padded size would make set throw.
                    if(data.moveToNext()){
                        do{

                            // Rows are classified by the columns the cursor reports at that
                            // position. A horizontalangle column marks a measurement row, which is
                            // kept only if its _id matches the as-found or as-corrected id; any
                            // other measurement row is dropped.
                            if(data.getColumnIndex("horizontalangle")>-1) {

                                long measurementId = data.getLong(data.getColumnIndex("_id"));

                                if(measurementId == loadedReport.getAsFoundId())
                                    loadedReport.setResultAsFound(new SpacerMeasurementResult(data));
                                else if(measurementId == loadedReport.getAsCorrectedId())
                                    loadedReport.setResultAsCorrected(new SpacerMeasurementResult(data));
                            }

                            // A photoIndex column marks an extra photo row, placed into its slot
                            // so that later rows with the same index overwrite earlier ones.
                            if(data.getColumnIndex("photoIndex")>-1) {
                                ReportPicture extraPhoto = new ReportPicture(data);
                                loadedReport.getExtraPhotos().set(extraPhoto.getPhotoIndex(), extraPhoto);
                            }

                        }while(data.moveToNext());

                    }

                    // setReport runs only after all child rows have been attached, so the view
                    // receives the complete report.
                    setReport(loadedReport);

                }

                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()){
            case REPORT_ID_LOADER:
                // The loaded cursor is not kept in a field, so a reset has nothing to release.
                break;
        }
    }

}
