package com.soltador.common.fragment;

import android.os.Bundle;

/**
 * Shared base for the machine library's list and detail fragments.
 */
public abstract class CommonMachineLibraryFragment extends FontHandlingFragment {

    /**
     * Bundle key for machine UUID
     */
    public static final String ARG_MACHINE_UUID = "ARG_MACHINE_UUID";

    /**
     * Runs a query for the given id and arguments.
     *
     * @param id   id of item
     * @param args Bundled arguments
     */
    protected abstract void runQueryLoader(int id, Bundle args);


}
