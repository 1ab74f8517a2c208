/*
 * Lets the user pick a saved spacer report and returns it, with its as-found measurement, to the
 * host activity. onStart queries the reports, limited to one machine when machineUuid is set, and
 * shows them through swapCursor. When a report is chosen, loadResult keeps it and queries the
 * measurement whose id is the report's as-found id, and onLoadFinished passes both to the
 * activity, which must implement SelectReportListener. onStop destroys both loaders, so each start
 * runs fresh queries.
 */
package com.soltador.spacershaft.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonSelectReportFragment;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.contract.SpacerDetailsContract;
import com.soltador.spacershaft.persistence.contract.SpacerResultContract;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

public class SelectReportFragment extends CommonSelectReportFragment<SpacerReport, SpacerMeasurementResult> implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String TAG = "SelectReportFragment";

    private static final int REPORTS_LOADER = 1;
    private static final int RESULTS_LOADER = 2;

    private SpacerReport selectedReport = null;

    public static CommonSelectReportFragment newInstance(String title, String machineUuid) {

        final Bundle args = new Bundle();

        // A null or empty title throws immediately, so the fragment is never created without one.
        if (TextUtils.isEmpty(title))
            throw new RuntimeException("Need to define a title when starting this fragment!");

        args.putString("ARG_TITLE", title);

        // An empty machine uuid is left out, which later selects the reports that have no machine.
        if (!TextUtils.isEmpty(machineUuid)) args.putString("ARG_MACHINE_UUID", machineUuid);

        final SelectReportFragment fragment = new SelectReportFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onStart(){
        super.onStart();

        final Bundle args = new Bundle();

        // Uses the "machineUuid" key that onCreateLoader reads, not the ARG_MACHINE_UUID argument
        // key.
        if(!TextUtils.isEmpty(machineUuid)) {args.putString("machineUuid", machineUuid);}

        Loader loader = getLoaderManager().getLoader(REPORTS_LOADER);

        // If a loader exists but has been reset, neither branch runs and no query is started.
        if(loader == null){
            getLoaderManager().initLoader(REPORTS_LOADER, args, this);
        }else if(loader!= null && !loader.isReset()){
            getLoaderManager().restartLoader(REPORTS_LOADER, args, this);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        getLoaderManager().destroyLoader(REPORTS_LOADER);
        getLoaderManager().destroyLoader(RESULTS_LOADER);
    }

    @Override
    protected SpacerReport getReport(Cursor data) {

        return new SpacerReport(data);
    }

    @Override
    protected void loadResult(SpacerReport selectedReport) {
        //keep the report, it is needed once the result has been loaded
        this.selectedReport = selectedReport;

        // The report is kept in a field because the measurement arrives later in onLoadFinished,
        // where the two are paired.
        final Bundle args = new Bundle();
        // Only the as-found measurement is requested; the id is passed as a string so it can serve
        // as a selection argument.
        args.putString("RESULT_ID", Long.toString(selectedReport.getAsFoundId()));

        final Loader loader = getLoaderManager().getLoader(RESULTS_LOADER);

        //load the measurement result.
        if(loader == null){
            getLoaderManager().initLoader(RESULTS_LOADER, args, this);
        }else if(loader!=null && !loader.isReset()){
            getLoaderManager().restartLoader(RESULTS_LOADER, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id){

            case REPORTS_LOADER:

                String selection = null;
                // The single empty argument fills the placeholder of the unfiltered selection, so
                // that query returns reports whose machineUuid is null or equal to that empty
                // argument.
                String[] selectionArgs = {""}; //instead of null

                if(args.containsKey("machineUuid")){
                    selection = "machineUuid = ?";
                    selectionArgs = new String[]{args.getString("machineUuid")};
                }else{
                    selection = "machineUuid IS NULL OR machineUuid = ?";
                }


                // Fetches ALL_COLUMNS rather than the minimal set that the list fragments use.
                return new CursorLoader(getActivity(), ReportsProvider.REPORTS_URI, SpacerDetailsContract.ALL_COLUMNS, selection, selectionArgs, null);

            case RESULTS_LOADER:
                // Looks up one measurement by _id in MEASUREMENTS_URI, using the id that
                // loadResult stored.
                return new CursorLoader(getActivity(), ReportsProvider.MEASUREMENTS_URI, SpacerResultContract.ALL_COLUMNS, "_id = ?", new String[]{args.getString("RESULT_ID")}, null);

            default:
                return null;

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()){
            case REPORTS_LOADER:

                swapCursor(data);
                break;

            case RESULTS_LOADER:
                // An empty result never reaches the activity, so nothing is selected.
                if(data != null && data.moveToFirst()) {
                    //this will be the measure result as found
                    SpacerMeasurementResult selectedResult = new SpacerMeasurementResult(data);
                    ((SelectReportListener) getActivity()).selectReport(selectedReport, selectedResult);
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()){
            case REPORTS_LOADER:
                // Only the reports cursor is shown in the list; the result cursor is never kept,
                // so it needs no reset.
                swapCursor(null);
                break;
        }
    }
}
