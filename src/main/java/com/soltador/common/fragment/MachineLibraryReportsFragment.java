/*
 * Holds a tag string and no other members.
 */
package com.soltador.common.fragment;

public class MachineLibraryReportsFragment {

    public static final String TAG = "MachineLibraryReportsFragment";

}
