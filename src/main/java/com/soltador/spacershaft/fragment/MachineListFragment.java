/*
 * Shows the stored machines from the machines content provider as a searchable list, fed to the
 * base class through swapCursor by one cursor loader. The query starts once the view exists. Every
 * change or submit of the search text reruns it, either filtered with a LIKE match on the machine
 * id or unfiltered when the text is empty. Deleting removes the provider row addressed by the
 * machine's UUID.
 */
package com.soltador.spacershaft.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;

public class MachineListFragment extends CommonMachineListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MachineListFragment.class.getSimpleName();
    public static final String ARG_QUERY = "ARG_QUERY";
    /**
     * Loader id for the single list query; onLoadFinished and onLoaderReset act only on this id.
     */
    public static final int MACHINE_LIST_LOADER = 9001;

    public MachineListFragment() {
        // Required empty public constructor
    }

    public static MachineListFragment newInstance(final Bundle args) {
        final MachineListFragment fragment = new MachineListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null args give the unfiltered list sorted by machine id.
        runQueryLoader(MACHINE_LIST_LOADER, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove the loader
        final Loader<Cursor> loader = getLoaderManager().getLoader(MACHINE_LIST_LOADER);
        if (loader != null) {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }
    }

    @Override
    protected void runQueryLoader(final int loaderId, final Bundle args) {
        final Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
        // Restarting a live loader applies the new search args; initLoader would keep the previous
        // query.
        if ((loader != null) && !loader.isReset()) {
            getLoaderManager().restartLoader(loaderId, args, this);
        } else {
            getLoaderManager().initLoader(loaderId, args, this);
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, @Nullable final Bundle args) {
        switch (loaderId) {
            case MACHINE_LIST_LOADER: {
                // The filter depends only on whether ARG_QUERY is present, and the query-text
                // handlers add it only for non-empty text. Example: text "pu" gives selection
                // "machines.machineid LIKE ?" with argument "%pu%", which matches any id
                // containing "pu", sorted by machineid ascending.
                final boolean query = (args != null) && args.containsKey(ARG_QUERY);
                return new CursorLoader(getActivity(),
                        MachinesProvider.MACHINES_URI,
                        new String[] {"_id", "machineid", "machineUuid"},
                        query ? "machines.machineid LIKE ? " : null,
                        query ? new String[]{"%" + args.getString(ARG_QUERY) + "%"} : null,
                        "machineid ASC");
            }
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, @Nullable final Cursor data) {
        switch (loader.getId()) {
            case MACHINE_LIST_LOADER: {
                // Hands the new result cursor to the base-class list.
                swapCursor(data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        switch (loader.getId()) {
            case MACHINE_LIST_LOADER: {
                // Clears the list's cursor before the loader closes it.
                swapCursor(null);
                break;
            }
        }
    }

    @Override
    protected boolean onQueryTextSubmit(String newText) {
        Bundle args = null;
        // Empty or null text leaves args null, so the rerun query lists every machine.
        if (!TextUtils.isEmpty(newText)) {
            args = new Bundle();
            args.putString(ARG_QUERY, newText);
        }
        // run the query
        runQueryLoader(MACHINE_LIST_LOADER, args);
        return true;
    }

    @Override
    protected boolean onQueryTextChange(final String newText) {
        Bundle args = null;
        // Same handling as submit, so the list refilters on every keystroke.
        if (!TextUtils.isEmpty(newText)) {
            args = new Bundle();
            args.putString(ARG_QUERY, newText);
        }
        // run the query
        runQueryLoader(MACHINE_LIST_LOADER, args);
        return true;
    }

    @Override
    protected void deleteMachine(final String machineUuid) {
        // build the uri
        final Uri uri = Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid);
        // delete the machine
        getActivity().getContentResolver().delete(uri, null, null);
    }
}
