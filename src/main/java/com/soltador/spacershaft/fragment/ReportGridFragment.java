/*
 * Shows saved spacer reports as a grid of thumbnails, newest first, after a few fixed leading
 * cells. The query starts only after the grid's first layout, because onLoadFinished needs the
 * view width to work out how many columns fit. Each result is wrapped in a MergeCursor that puts
 * an optional ongoing-measurement cell and the shared COMMON_ACTIONS_CURSOR cells first, then
 * enough filler rows for the reports to begin on a new row, and the merged cursor goes to the
 * inherited adapter through swapCursor. onResume restarts an existing loader, so the grid is
 * queried again whenever the fragment resumes.
 */
package com.soltador.spacershaft.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.contract.SpacerDetailsContract;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

/**
 * Fragment that displays report thumbnails for previously saved measurements.
 * It handles the loading of the reports from the database.
 */
public class ReportGridFragment extends CommonReportGridFragment<SpacerReport , SpacerMachine> implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "ReportGridFragment";
    private static final int REPORTS_LOADER = 1;

    public static ReportGridFragment newInstance() {
        final Bundle args = new Bundle();

        final ReportGridFragment fragment = new ReportGridFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        final GridView mGridView;

        mGridView = (GridView) fragmentView.findViewById(R.id.reportGridView);

        // The listener removes itself on the first layout pass, so the query starts once and only
        // after getView().getWidth(), used in onLoadFinished, has a real value.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runQueryLoader(REPORTS_LOADER, getArguments());
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // On the first resume the loader has not been created yet, since that waits for layout, so
        // this only re-queries on later resumes.
        restartLoader();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(getSupportLoaderManager().getLoader(REPORTS_LOADER) != null) getSupportLoaderManager().destroyLoader(REPORTS_LOADER);

    }


    /**
     * Starts the loader to query the database for all the previous reports.
     *
     * @param loaderId Id for the loader that will be used to fetch the data.
     * @param args Bundle that is passed on to the loader.
     */
    private void runQueryLoader(int loaderId, Bundle args) {

        final Loader loader = getSupportLoaderManager().getLoader(loaderId);

        // A missing or reset loader is created with the given arguments, while a live one is
        // restarted so the query runs again.
        if (loader == null || loader.isReset()) {
            getSupportLoaderManager().initLoader(loaderId, args, this);
        } else {
            getSupportLoaderManager().restartLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case REPORTS_LOADER:
                // Only the minimal columns are fetched, newest date first; the args bundle is not
                // read, which is why restartLoader can pass null.
                return new CursorLoader(getActivity(), ReportsProvider.REPORTS_URI, SpacerDetailsContract.MINIMAL_COLUMNS,
                                         null, null, "date DESC");
            default:
                return null;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case REPORTS_LOADER:

                //empty cursor used for the ongoing measurement report grid box
                MatrixCursor ongoingMeasurementCursor = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);

                // The placeholder row for the ongoing measurement lists its values in the order of
                // CommonMeasurementDetailsContract.MINIMAL_COLUMNS, the same layout as the filler
                // rows.
                if (isMeasurementOngoing())
                    ongoingMeasurementCursor.addRow(new Object[]{-1, 0, 0, 0, false, 0, null, null});

                //this cursor will hold fillers to complete the row of the leading items
                MatrixCursor fillerCursor = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);

                // The column count comes from the fragment's width and the thumbnail width and
                // spacing, so it changes with screen size and orientation.
                int numberOfColumns = getNumberOfColumns(getView().getWidth(), mReportThumbWidth, mReportThumbSpacing);

                // 1st row
                int totalItemsOnThisRow = ongoingMeasurementCursor.getCount() + COMMON_ACTIONS_CURSOR.getCount();
                // Worked example with 4 columns: one ongoing cell plus 2 action cells gives 3, so
                // 1 filler completes the row. Five leading cells reduce to 1 on the second row, so
                // 3 fillers complete that row. If the sum exceeds twice the column count the
                // result is negative and the loop adds no fillers.
                if (totalItemsOnThisRow > numberOfColumns) totalItemsOnThisRow -= numberOfColumns;

                int numberOfFillerItemsNeeded = numberOfColumns - totalItemsOnThisRow;

                for (int i = 0; i < numberOfFillerItemsNeeded; i++) {
                    fillerCursor.addRow(new Object[]{-1000, 0, 0, 0, false, 0, null, null});
                }

                // This order sets the adapter positions: leading cells, then fillers, then the
                // queried reports.
                final Cursor[] cursors = new Cursor[]{
                        ongoingMeasurementCursor,
                        COMMON_ACTIONS_CURSOR,
                        fillerCursor,
                        data};

                swapCursor(new MergeCursor(cursors));

                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {
            case REPORTS_LOADER:
                // Drops the adapter's cursor so the loader can close the old one.
                swapCursor(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void restartLoader() {

        super.restartLoader();

        final Loader loader = getSupportLoaderManager().getLoader(REPORTS_LOADER);

        // Passing null is acceptable because onCreateLoader ignores its arguments, and nothing is
        // restarted before runQueryLoader has created the loader.
        if (loader != null) {
            getSupportLoaderManager().restartLoader(REPORTS_LOADER, null, this);
        }
    }


}
