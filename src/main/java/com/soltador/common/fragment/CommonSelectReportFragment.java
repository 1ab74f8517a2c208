package com.soltador.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.helper.StringHelper;
import com.soltador.objects.CommonReport;
import com.soltador.objects.MeasurementResult;
import com.soltador.utilities.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common {@link ToolbarDialogFragment} used to select a result.
 * Show the reports from the database and execute onClick for result selection
 */
public abstract class CommonSelectReportFragment <T extends CommonReport, C extends MeasurementResult> extends ToolbarDialogFragment {
    /** The class tag*/
    public static final String TAG = CommonSelectReportFragment.class.getSimpleName();

    /** The arguments*/
    protected static final String ARG_TITLE = "ARG_TITLE";
    /** The argument key of the current machine uuid*/
    protected static final String ARG_MACHINE_UUID = "ARG_MACHINE_UUID";

    /**The cursor adapter to show the content*/
    private SimpleCursorAdapter mAdapter;
    /** The list with the elements*/
    private ListView mList;

    /** The activity callback; used to send the selected result*/
    private SelectReportListener mActivity;
    /** The current machine uuid*/
    protected String machineUuid = null;

    /** The date format*/
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected int getLayout() {
        return R.layout.fragment_select_report;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so this fragment must always be created
        // with an arguments bundle.
        if(getArguments().containsKey(ARG_MACHINE_UUID))
            machineUuid = getArguments().getString(ARG_MACHINE_UUID);

        simpleDateFormat = new SimpleDateFormat();

        String[] fromColumns = {"name", "date", "thumbnail"};

        /** The text views you want to fill with the data*/
        int[] toViews = {R.id.title, R.id.date, R.id.image};

        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter requery on content changes of the
        // current cursor, unlike the flag 0 used by the report list.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.report_list_item, null, fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            // Handles name, date and thumbnail itself; returning false for other columns keeps the
            // default binding.
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex)
            {
                if(columnIndex == cursor.getColumnIndex("name"))
                {
                    ((TextView)view).setText(cursor.isNull(columnIndex) ? getString(R.string.ReportKey) : cursor.getString(columnIndex));
                    return true;
                }
                else if(columnIndex == cursor.getColumnIndex("date"))
                {
                    ((TextView)view).setText(simpleDateFormat.format(new Date(cursor.getLong(columnIndex))));
                    return true;
                }
                else if(columnIndex == cursor.getColumnIndex("thumbnail"))
                {
                    final ImageView imageView = (ImageView)view;
                    /** The number of pixels the bitmap must bo*/
                    final int px = (int)(50 * ((float)getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
                    // Read the blob now, the cursor moves on to other rows before the thread runs
                    final byte[] blob = cursor.getBlob(columnIndex);
                    // Remember which blob this row view now shows, so older decodes are ignored
                    imageView.setTag(blob);

                    // Each thumbnail is decoded on its own thread so scrolling does not block the
                    // UI thread; the blob was copied first because the cursor moves on.
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            /** The scaled bitmap*/
                            final Bitmap scaledBitmap = ImageHelper.scaleBitmap(ImageHelper.getSubSampledImage(blob, 8), px);
                            // Skips the update when the fragment has been detached before decoding
                            // finished.
                            if(getActivity() != null)
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(imageView.getTag() == blob)
                                            imageView.setImageBitmap(scaledBitmap);
                                    }
                                });
                        }
                    });
                    thread.start();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try
        {
            // The host context must implement SelectReportListener, otherwise attaching fails with
            // a descriptive exception.
            mActivity = (SelectReportListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement SelectReportListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Splits the label on spaces and joins it with line breaks so each word is on its own line
        // in the toolbar.
        setUp(StringHelper.join(getString(R.string.HotAlignmentCheckKey).split(" "), "\n"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports cancellation to the caller by finishing the host activity with
                // RESULT_CANCELED.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        // ARG_TITLE must be in the arguments; the toolbar shows no subtitle and no next action.
        setTitle(getArguments().getString(ARG_TITLE));
        setSubTitle(null);
        setNext(null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem moves the cursor to the clicked row, so getReport reads that row's
                // values.
                loadResult(getReport((Cursor)mAdapter.getItem(position)));
            }
        });
    }

    /**
     * Handle the selected report
     * @param report    selected report
     */
    protected abstract void loadResult(T report);

    /**
     * Get the report at the current cursor position
     * @param cursor    the cursor
     * @return  the loaded report
     */
    protected abstract T getReport(Cursor cursor);

    /**
     * Swap the cursor
     * @param cursor    the new cursor
     */
    protected void swapCursor(Cursor cursor)
    {
        if(mAdapter != null)
            mAdapter.swapCursor(cursor);
    }

    /** The activity callback used to send the selected report*/
    public interface SelectReportListener
    {
        void selectReport(CommonReport report, MeasurementResult result);
        void cancelled();
    }
}
