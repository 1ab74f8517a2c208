package com.soltador.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.objects.Report;

/**
 * Report generation interface
 */
public interface ReportUtilInterface {
    /**
     * Creates required view for report generation
     *
     * @param ctx    Context is used to inflate the view
     * @param report Report object
     * @param root   ViewGroup to be the parent of report view
     * @return Returns generated report view
     */
    View createReportView(Context ctx, Report report, ViewGroup root);
}
