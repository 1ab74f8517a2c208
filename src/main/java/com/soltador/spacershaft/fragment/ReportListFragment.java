/*
 * Lists saved reports, optionally only those of one machine, through a CursorLoader on the reports
 * provider. The query starts once the view exists and runs again with new arguments through
 * loadArguments. Each finished cursor goes to the inherited list through swapCursor and is
 * released with swapCursor(null) on reset.
 */
package com.soltador.spacershaft.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

public class ReportListFragment extends CommonReportListFragment implements LoaderManager.LoaderCallbacks <Cursor>{

    public static final int REPORT_LIST_LOADER = 4001;
    public static final String TAG = "ReportListFragment";

    public static ReportListFragment newInstance(Bundle args){

        final ReportListFragment fragment = new ReportListFragment();

        // A null bundle is replaced by an empty one, so getArguments is never null and the first
        // query runs without a machine filter.
        if(args==null) args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The loader is only destroyed if it exists, since loading starts in onViewCreated.
        if(getLoaderManager().getLoader(REPORT_LIST_LOADER) != null) getLoaderManager().destroyLoader(REPORT_LIST_LOADER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        runQueryLoader(REPORT_LIST_LOADER, getArguments());

    }

    @Override
    public void loadArguments(Bundle args) {
            runQueryLoader(REPORT_LIST_LOADER, args);
    }

    @Override
    protected void runQueryLoader(int loaderId, Bundle args){
        final Loader loader = getLoaderManager().getLoader(loaderId);
        // A missing or reset loader is created, while a live one is restarted so that new
        // arguments replace the previous filter.
        if(loader == null || loader.isReset()){
            getLoaderManager().initLoader(loaderId, args, this);
        }else{
            getLoaderManager().restartLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id){
            case REPORT_LIST_LOADER:

                boolean hasMachine = false;
                // Only the presence of ARG_MACHINE_UUID is checked; its value is bound as a
                // selection argument rather than written into the SQL text, and no sort order is
                // given.
                if(args!=null && args.containsKey("ARG_MACHINE_UUID")) {
                    hasMachine = true;
                }
                return new CursorLoader(getActivity(), ReportsProvider.REPORTS_URI, CommonMeasurementDetailsContract.MINIMAL_COLUMNS, (hasMachine ? "machineUuid = ?" : null), (hasMachine ? new String[]{args.getString("ARG_MACHINE_UUID")} : null), null);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case REPORT_LIST_LOADER:
                swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()){
            case REPORT_LIST_LOADER:
                swapCursor(null);
                break;
        }
    }
}
