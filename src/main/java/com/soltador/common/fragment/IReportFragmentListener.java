/*
 * Callbacks for editing a report, creating a PDF from a view, and sharing one or more views.
 */
package com.soltador.common.fragment;

import android.view.View;

public interface IReportFragmentListener {

    void onEditReport(boolean emailToSkf);

    void onCreatePdf(View view);

    void onShare(View... view);
}
