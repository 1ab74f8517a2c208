/*
 * Lists machines from a cursor, with a search field, a QR scan button and per-row actions.
 * onCreateView builds a MachineAdapter and registers row callbacks for open, reports and delete.
 * Each callback reads the row's machineUuid column from the adapter cursor, then passes it to the
 * host activity through OnMachineListListener or to the subclass's deleteMachine. Subclasses
 * supply rows through swapCursor, which also switches the empty-list text, and handle search
 * through the abstract query callbacks. onViewCreated depends on onCreateView having built the
 * adapter first.
 */
package com.soltador.common.fragment;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alertdialogpro.AlertDialogPro;
import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.adapter.MachineAdapter;
import com.soltador.common.view.SwipableLayout;
import com.soltador.utilities.Log;

public abstract class CommonMachineListFragment extends CommonMachineLibraryFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = CommonMachineListFragment.class.getSimpleName();

    /**
     * Set in onViewCreated; toggleSelected(int) needs it.
     */
    private ListView list;
    /**
     * Built in onCreateView with no cursor; swapCursor does nothing while it is null.
     */
    private MachineAdapter adapter;
    private SearchView searchView;

    private TextView mNoMachinesFoundText;
    private AppCompatImageView qrScan;


    /**
     * Must be implemented by the host activity, which onAttach enforces.
     */
    public interface OnMachineListListener {
        void onSelectedMachine(String uuid);

        void onSelectedMachineReports(String uuid);

        void onScanQrCode();
    }

    private OnMachineListListener onMachineListListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_machine_list, container, false);

        // Parallel arrays: the column at each index fills the view id at the same index, so
        // machineid goes to title and number_of_reports goes to reports.
        String[] from = new String[]{"machineid", "number_of_reports"};
        int[] to = new int[]{R.id.title, R.id.reports};
        adapter = new MachineAdapter(getActivity(), R.layout.machine_list_item, null, from, to, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {
                // Returns true only for the reports column, so other columns such as machineid
                // keep the adapter's default text binding.
                if (i == cursor.getColumnIndex("number_of_reports")) {
                    int numberOfReports = cursor.getInt(i);
                    StringBuilder reportsText = new StringBuilder();

                    // With zero reports the text is still set but the view is hidden. With 3
                    // reports the plural string is formatted with 3, and a chevron is added at the
                    // end and made visible.
                    if (numberOfReports == 0) {
                        reportsText.append(getString(R.string.ZeroReportsKey));
                        view.setVisibility(View.GONE);
                    } else {
                        reportsText.append(getResources().getQuantityString(R.plurals.ReportsKey, numberOfReports, numberOfReports));
                        AppCompatTextView reportsView = (AppCompatTextView) view.findViewById(R.id.reports);
                        Drawable drawableEnd = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_chevron_right_skfblue_24px);
                        reportsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableEnd, null);
                        // Reads back slot 2, which is end in the relative order start, top, end,
                        // bottom, so the tint is applied to the drawable the view actually holds.
                        drawableEnd = reportsView.getCompoundDrawablesRelative()[2];
                        drawableEnd.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
                        view.setVisibility(View.VISIBLE);
                    }
                    ((TextView) view).setText(reportsText.toString());
                    return true;
                }
                return false;
            }
        });

        adapter.setOnItemDeleteClickedListener(new MachineAdapter.OnItemDeleteClickedListener() {
            @Override
            public void onItemDeleted(final AdapterView<?> parent, final View view, final int position, long id) {
                Log.d(TAG, String.format(" onItemDeleted(?, ?, %s, %s)", position, id));
                // The adapter item is used as a cursor positioned on this row. The uuid is read
                // now, before the dialog opens.
                Cursor machineAt = (Cursor) adapter.getItem(position);
                int column = machineAt.getColumnIndex("machineUuid");
                final String uuid = machineAt.getString(column);
                AlertDialogPro.Builder builder = new AlertDialogPro.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.DeleteMachineConfirmationKey))
                        .setPositiveButton(getResources().getString(R.string.DeleteMachineKey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the swiped row before deleting.
                                SwipableLayout swipableLayout = (SwipableLayout) view.findViewById(R.id.swipeable);
                                swipableLayout.toggleState(SwipableLayout.State.CLOSED);
                                // The uuid was read from the cursor when the delete button was
                                // pressed, so a cursor swap while the dialog is open does not
                                // change which machine is deleted.
                                deleteMachine(uuid);
                                dialog.dismiss();
                            }
                        });
                // There is no negative button; cancelling, by Back or by touching outside,
                // animates the row closed and deletes nothing.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SwipableLayout swipableLayout = (SwipableLayout) view.findViewById(R.id.swipeable);
                        swipableLayout.animateState(SwipableLayout.State.CLOSED);
                    }
                });
                builder.create().show();
            }
        });

        adapter.setOnItemReportsClickedListener(new MachineAdapter.OnItemReportsClickedListener() {
            @Override
            public void onItemReports(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, String.format(" onItemReports(?, ?, %s, %s)", position, id));
                Cursor machineAt = (Cursor) adapter.getItem(position);
                int column = machineAt.getColumnIndex("machineUuid");
                String uuid = machineAt.getString(column);

                if (onMachineListListener != null) {
                    onMachineListListener.onSelectedMachineReports(uuid);
                }
            }
        });

        adapter.setOnMainItemClickedListener(new MachineAdapter.OnMainItemClickedListener() {
            @Override
            public void onItemOpened(AdapterView<?> parent, View view, int position, long id) {

                android.util.Log.d(TAG, "onItemOpened: id " + id);
                // Stores the row id globally before the host is told which machine was opened.
                GlobalValues.mMachineLibraryReportID = id;
                Log.d(TAG, String.format(" onItemOpened(?, ?, %s, %s)", position, id));
                Cursor machineAt = (Cursor) adapter.getItem(position);
                int column = machineAt.getColumnIndex("machineUuid");
                String uuid = machineAt.getString(column);

                if (onMachineListListener != null) {
                    onMachineListListener.onSelectedMachine(uuid);
                }

                // Marks the opened row as checked in the list.
                toggleSelected(position);
            }
        });
        return view;
    }

    /**
     * Select an item given its ID in the {@link com.soltador.objects.Machine} table
     */
    public void toggleSelected(String id) {
        // getPosition gives -1 for an unknown id, which is ignored. A NullPointerException from
        // this lookup, such as before onCreateView has built the adapter, is logged and the
        // selection skipped.
        try {
            int index = adapter.getPosition(id);
            if (index > -1) {
                toggleSelected(index);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Select item based on index
     */
    private void toggleSelected(int index) {
        // Only ever checks the row; how that shows depends on the list's choice mode.
        list.setItemChecked(index, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The query callbacks forward straight to the subclass, and their return values tell the
        // SearchView whether the event was handled.
        searchView = customizeSearchView(view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return CommonMachineListFragment.this.onQueryTextSubmit(s);
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return CommonMachineListFragment.this.onQueryTextChange(s);
            }
        });

        mNoMachinesFoundText = (TextView) view.findViewById(R.id.no_machines_text);

        qrScan = (AppCompatImageView) view.findViewById(R.id.qr_scan);
        qrScan.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
        qrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check; onAttach has already guaranteed a listener.
                onMachineListListener.onScanQrCode();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onMachineListListener = (OnMachineListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMachineListListener");
        }
    }

    /**
     * Finds the framework SearchView's internal views by android:id name through getIdentifier. It
     * adds a layout transition to the search bar, recolours the text, sets the plate background
     * when found and replaces the close icon. Only the plate lookup is null-checked; the other
     * views are expected to exist.
     */
    private SearchView customizeSearchView(View view) {
        SearchView searchView = (SearchView) view.findViewById(R.id.search);

        LinearLayout searchEditFrame =
                (LinearLayout) searchView.findViewById(searchView.getContext()
                        .getResources()
                        .getIdentifier("android:id/search_bar", null, null));
        searchEditFrame.setLayoutTransition(new LayoutTransition());

        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView) searchView.findViewById(searchPlateId);
        searchTextView.setTextColor(getResources().getColor(R.color.list_text));

        int plateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View plateView = searchView.findViewById(plateId);
        if (plateView != null) {
            plateView.setBackgroundColor(getResources().getColor(R.color.base_gray_background));
        }

        ImageView closeBtnImg = (ImageView)
                searchView.findViewById(
                        getResources().getIdentifier("android:id/search_close_btn",
                                null, null));
        closeBtnImg.setImageResource(R.drawable.baseline_close_black_48dp);

        return searchView;
    }

    /**
     * Handles a submitted search query.
     */
    protected abstract boolean onQueryTextSubmit(String query);

    /**
     * Handles a change of the search text.
     */
    protected abstract boolean onQueryTextChange(String newText);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Resolves the uuid the same way as onItemOpened, but stores no global id and does not
        // check the row.
        Cursor machineAt = (Cursor) adapter.getItem(position);
        int column = machineAt.getColumnIndex("machineUuid");
        String uuid = machineAt.getString(column);

        if (onMachineListListener != null) {
            onMachineListListener.onSelectedMachine(uuid);
        }
    }

    /**
     * Changes visibility only when it differs from the requested state.
     */
    protected void toggleNoMachinesText(boolean visible) {
        if (visible && mNoMachinesFoundText.getVisibility() != View.VISIBLE) {
            mNoMachinesFoundText.setVisibility(View.VISIBLE);
        } else if (!visible && mNoMachinesFoundText.getVisibility() != View.GONE) {
            mNoMachinesFoundText.setVisibility(View.GONE);
        }
    }

    /**
     * Performs a swap of {@link com.soltador.common.adapter.MachineAdapter} {@link Cursor} in {@link CommonMachineListFragment#adapter}
     *
     * @param cursor
     */
    protected void swapCursor(Cursor cursor) {
        // A cursor with zero rows shows the no-machines text. A null cursor or one with rows hides
        // it; for example, a cursor of 5 rows hides it, and so does null.
        if (adapter != null) {
            adapter.swapCursor(cursor);
            if (cursor != null && cursor.getCount() <= 0) {
                toggleNoMachinesText(true);
            } else if (cursor == null || cursor.getCount() > 0) {
                toggleNoMachinesText(false);
            }
        }
    }

    /**
     * Delete a machine based on the given UUID
     *
     * @param uuid
     */
    protected abstract void deleteMachine(String uuid);


}
