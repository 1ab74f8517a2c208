package com.soltador.common.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.soltador.common.R;
import com.soltador.utilities.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base Fragment to for show the list of reports
 */
public abstract class CommonReportListFragment extends CommonMachineLibraryFragment implements AdapterView.OnItemClickListener {
    /** The class tag*/
    public static final String TAG = CommonReportListFragment.class.getSimpleName();

    /** The adapter storing all items*/
    private SimpleCursorAdapter adapter;
    /** The list view which displays the items*/
    private ListView list;
    /** The listener to the activity*/
    private OnReportListListener onReportListListener;
    /** The date format*/
    private SimpleDateFormat simpleDateFormat;

    /** Create the fragment*/
    public CommonReportListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SimpleDateFormat is not thread-safe; it is only used from the binder on the UI thread.
        simpleDateFormat = new SimpleDateFormat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);

        /** The columns where the name and data for each
         * report will come from*/
        String[] fromColumns = {"name", "date", "thumbnail"};

        /** The text views you want to fill with the data*/
        int[] toViews = {R.id.title, R.id.date, R.id.image};

        /** The adapter storing all items*/
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.report_list_item, null, fromColumns, toViews, 0);
        // The binder takes over name, date and thumbnail binding; returning false for any other
        // column leaves the default adapter binding in place.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, final Cursor cursor, final int columnIndex)
            {
                // Column indices are looked up by name on every call, so the cursor must expose
                // "name", "date" and "thumbnail" columns for these branches to match.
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
                    // The view for the thumbnail column is cast to ImageView, so R.id.image in the
                    // item layout must be an ImageView.
                    final ImageView imageView = (ImageView)view;
                    /** The number of pixels the bitmap must bo*/
                    final int px = (int)(50 * ((float)getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
                    // Read the blob now, the cursor moves on to other rows before the thread runs
                    final byte[] blob = cursor.getBlob(columnIndex);
                    imageView.setTag(R.id.image, blob);

                    // Decoding runs off the UI thread, one new thread per bound row; the tag lets
                    // a recycled row ignore a bitmap from an earlier thread that finishes last.
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            /** The scaled bitmap*/
                            final Bitmap scaledBitmap = ImageHelper.scaleBitmap(ImageHelper.getSubSampledImage(blob, 8), px);
                            // The fragment may be detached by the time decoding ends; then
                            // getActivity() is null and the bitmap is dropped.
                            if(getActivity() != null)
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(imageView.getTag(R.id.image) == blob)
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
        return view;
    }

    /**
     * Mark the view as selected
     * @param position  the view is based on
     */
    private void toggleSelected(int position)
    {
        // Only checks the row; selection mode and unchecking are left to the list's choice mode.
        list.setItemChecked(position, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView backButton = view.findViewById(R.id.back);
        backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_chevron_left_white_24px), null, null,null);
        backButton.getCompoundDrawablesRelative()[0].setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onReportListListener != null)
                    onReportListListener.onCloseReportsList();
            }
        });
        list = view.findViewById(R.id.list);
        // The adapter is created in onCreateView, so it already exists here; the list starts empty
        // until swapCursor supplies a cursor.
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // The host activity must implement OnReportListListener; any other host fails at
            // attach time with a descriptive exception.
            onReportListListener = (OnReportListListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnReportListListener");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(onReportListListener != null)
        {
            final Cursor cursor = (Cursor) adapter.getItem(i);
            // A row counts as read when its "unread" column is 0; l is the row id the adapter
            // takes from the cursor's _id column.
            onReportListListener.onReportSelected(cursor.getInt(cursor.getColumnIndex("unread")) == 0, l);
        }
        toggleSelected(i);
    }

    /**
     * Swap the cursor of the list
     * @param cursor    the new cursor
     */
    protected void swapCursor(Cursor cursor)
    {
        // Calls before onCreateView are ignored because the adapter does not exist yet, so that
        // cursor is lost. swapCursor does not close the previous cursor.
        if(adapter != null)
            adapter.swapCursor(cursor);
    }

    public interface OnReportListListener
    {
        void onCloseReportsList();
        void onReportSelected(boolean read, long id);
    }

    public abstract void loadArguments(Bundle arguments);
}
