package com.soltador.common.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.soltador.common.R;
import com.soltador.common.adapter.ReportGridViewAdapter;
import com.soltador.common.application.TksaApplication;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.utilities.Log;

import java.util.Date;
import java.util.List;

/**
 * Grid of reports and action items.
 */
public abstract class CommonReportGridFragment<T extends CommonReport<M>, M extends Machine> extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Action ids are negative so onItemClick can tell them apart from report row ids, which are
     * handled only when greater than 0.
     */
    public static final int ACTION_RESUME_MEASUREMENT = -1;
    // Action specific constants
    public static final int ACTION_NEW_MEASUREMENT = -2;
    public static final int ACTION_SETTINGS = -3;
    public static final int ACTION_LIBRARY = -4;
    public static final int ACTION_HELP = -5;
    public static final int ACTION_APP_NEWS = -6;
    public static final int ACTION_SUPPORT = -7;

    /**
     * Has no branch in onItemClick, so clicking it does nothing.
     */
    public static final int BLANK_ITEM = -1000;

    /**
     * The cursor containing the common action items
     */
    public static final MatrixCursor COMMON_ACTIONS_CURSOR = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);

    private static final int COLUMNS_PORTRAIT = 4;
    private static final int COLUMNS_LANDSCAPE = 6;
    private static final String TAG = CommonReportGridFragment.class.getSimpleName();

    static {
        // Each row must match MINIMAL_COLUMNS in order and count, which is eight values, with the
        // action id in the id column. The timestamp is the class-load time.
        COMMON_ACTIONS_CURSOR.addRow(new Object[]{ACTION_NEW_MEASUREMENT, 0, 0, 0, false, new Date().getTime(), null, null});
        COMMON_ACTIONS_CURSOR.addRow(new Object[]{ACTION_SETTINGS, 0, 0, 0, false, new Date().getTime(), null, null});
        COMMON_ACTIONS_CURSOR.addRow(new Object[]{ACTION_LIBRARY, 0, 0, 0, false, new Date().getTime(), null, null});
        COMMON_ACTIONS_CURSOR.addRow(new Object[]{ACTION_HELP, 0, 0, 0, false, new Date().getTime(), null, null});
        COMMON_ACTIONS_CURSOR.addRow(new Object[]{ACTION_SUPPORT, 0, 0, 0, false, new Date().getTime(), null, null});
    }

    private GridView mGridView;
    private ReportGridViewAdapter mAdapter;
    private IReportGridFragmentListener mListener;
    // Thumbnail dimensions and spacing between thumbnails
    protected int mReportThumbWidth;
    protected int mReportThumbHeight;
    protected int mReportThumbSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        // Dimensions for the thumbnails
        mReportThumbWidth = getResources().getDimensionPixelSize(R.dimen.report_thumbnail_width);
        mReportThumbHeight = getResources().getDimensionPixelSize(R.dimen.report_thumbnail_height);
        mReportThumbSpacing = getResources().getDimensionPixelSize(R.dimen.report_grid_spacing);
        // Initialize grid view adapter
        mAdapter = new ReportGridViewAdapter(getActivity(), null, false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement IReportGridFragmentListener, or attaching fails.
            mListener = (IReportGridFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        // Calling the grid layout
        View v = inflater.inflate(R.layout.fragment_report_grid, container, false);
        // Setup grid view
        mGridView = (GridView) v.findViewById(R.id.reportGridView);
        // Return the reports grid view
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated()");
        mGridView.setAdapter(mAdapter);
        // Grid view click listeners
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged()");
        // Hide the grid view while the configuration changes
        mGridView.setVisibility(View.INVISIBLE);
        // Set a delay before restartLoader is called
        Handler uiHandler = new Handler();
        // The 30 ms delay gives the new configuration time to lay out before the loader reloads
        // and the grid reads its width.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartLoader();
            }
        }, 30);
    }

    /**
     * Restarts the loader, does nothing unless overridden in a child class
     */
    protected void restartLoader() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Consumes the long press so it is not also handled as a click. No action is taken.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemClick() " + id);
        if (id == ACTION_RESUME_MEASUREMENT) {

            try {
                mListener.onResumeMeasurement();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        } else if (id == ACTION_NEW_MEASUREMENT) {

            mListener.onNewMeasurement(null);

        } else if (id == ACTION_SETTINGS) {

            mListener.onSettingsSelected();

        } else if (id == ACTION_LIBRARY) {

            mListener.onLibrarySelected();

        } else if (id == ACTION_HELP) {

            mListener.onHelpSelected();

        } else if (id == ACTION_APP_NEWS) {

            mListener.onAppNewsSelected();

        } else if (id == ACTION_SUPPORT) {

            mListener.onSupportSelected();

        } else if (id > 0) {
            try {
                // Without an "edttext" argument the report is opened.
                if (String.valueOf(getArguments().get("edttext")).equalsIgnoreCase("multipleSelection")) {

                    mListener.onReportMultiSelected(id);

                } else {
                    // Open report
                    Cursor cursor = (Cursor) mAdapter.getItem(position);
                    int unreadIndex = cursor.getColumnIndex("unread");
                    // Determine read status
                    boolean readStatus = cursor.getInt(unreadIndex) == 0;

                    mListener.onReportSelected(readStatus, id);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Recalculates the number of columns and the item height from the available width.
     */
    protected void refreshGridView() {
        Log.v(TAG, "refreshGridView()");
        try {
            mGridView.setVisibility(View.VISIBLE);
            // Total available width for grid view
            int availableWidth = getView().getWidth();
            // Calculate the number of columns based
            int columns = getNumberOfColumns(availableWidth, mReportThumbWidth, mReportThumbSpacing);
            // Width of the thumbnail, including the bottom bar
            int columnWidth = availableWidth / columns;
            // This equals a square width
            int itemWidth = columnWidth - mReportThumbSpacing;
            // Item height is the item width plus the spacing, which leaves room for the spacing
            // below each square.
            mAdapter.setItemHeight(itemWidth + mReportThumbSpacing);
            mGridView.setNumColumns(columns);

            Log.v(TAG, "refreshGridView() columns: " + columns + " columnWidth: " + itemWidth);
        } catch (ArithmeticException ex) {
            // Only a zero divisor in getNumberOfColumns can throw here, since columns is always at
            // least 1.
            Log.e(TAG, "Failed to refresh the grid view, there was probably a division by zero", ex);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mGridView.setNumColumns(COLUMNS_LANDSCAPE);
            } else {
                mGridView.setNumColumns(COLUMNS_PORTRAIT);
            }
        }
    }

    /*
     * Calculate the number of columns the grid view should have based on total
     * width, column width and spacing
	 */
    protected int getNumberOfColumns(int totalWidth, int columnWidth, int horizontalSpacing) {
        Log.v(TAG, "getNumberOfColumns()");
        // The inner division is integer division, so it already rounds down. The result is never
        // below 1, which keeps availableWidth / columns safe.
        return (int) Math.max(Math.floor(((totalWidth - horizontalSpacing) / (columnWidth + horizontalSpacing))), 1);
    }

    protected LoaderManager getSupportLoaderManager() {
        if (getActivity() != null) {
            return getActivity().getSupportLoaderManager();
        }
        // Returns null when the fragment is not attached, and callers must handle that.
        return null;
    }

    /**
     * This replaces the cursor in the adapter with a new cursor and notifies
     * the observers, this method should be called when the data has changed.
     *
     * @param data
     */
    protected void swapCursor(Cursor data) {
        Log.v(TAG, "swapCursor()");
        if (mAdapter != null) {
            mAdapter.swapCursor(data);
            mAdapter.notifyDataSetInvalidated();
            // The grid is only recalculated when resumed, when the view should have a real width.
            if (isResumed()) {
                refreshGridView();
            }
        }
    }

    /**
     * Changes the cursor of the adapter without invalidating the data set or refreshing the grid view
     *
     * @param cursor
     */
    protected void changeCursor(Cursor cursor) {
        Log.v(TAG, "changeCursor()");
        if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
        }
    }

    protected GridView getGridView() {
        return mGridView;
    }

    protected boolean isMeasurementOngoing() {
        return ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement() != null;
    }

    protected Cursor getReport(int position) {
        Log.v(TAG, "getReport() " + position);
        Cursor cursor = (Cursor) mAdapter.getCursor();
        // Moves the adapter's own cursor, so its position changes for every user. The
        // moveToPosition result is not checked.
        cursor.moveToPosition(position);
        return cursor;
    }

    protected Cursor getCursor() {
        Log.v(TAG, "getCursor()");
        Cursor cursor = (Cursor) mAdapter.getCursor();
        // Also moves the shared adapter cursor. On an empty cursor the returned cursor is not on a
        // row.
        cursor.moveToFirst();
        return cursor;
    }

    public void setSelectedReports(List<Long> mSelection) {
        Log.d(TAG, "setSelectedReports()");
        if (mAdapter != null) {
            // Ignored before onCreate has created the adapter.
            mAdapter.setSelectedReports(mSelection);
        }
    }

    /**
     * This interface is responsible for registering selection events:
     * executing an action and selecting a report for viewing
     */
    public interface IReportGridFragmentListener {

        public void onDeleteReport(long id);

        public void onDeleteSelectedReports();

        public void onNewMeasurement(Machine machine);

        public void onResumeMeasurement() throws ClassNotFoundException;

        public void onReportSelected(boolean read, long id);

        public void onReportMultiSelected(long id);

        public void onSettingsSelected();

        public void onLibrarySelected();

        public void onHelpSelected();

        void onAppNewsSelected();

        void onSupportSelected();
    }


}
