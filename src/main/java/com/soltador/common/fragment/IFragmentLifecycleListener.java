/*
 * Callback a host receives when a fragment creates its options menu; it takes the platform
 * android.app.Fragment type.
 */
package com.soltador.common.fragment;

import android.app.Fragment;

public interface IFragmentLifecycleListener {

    void onFragmentOnCreateOptionsMenu(Fragment fragment);

}
