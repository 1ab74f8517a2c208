package com.soltador.persistence.dao;

import android.content.Context;

import com.soltador.objects.CommonReport;
import com.soltador.utilities.ValueFormatter;

@SuppressWarnings("unused")
public abstract class AbstractDetailsDAO<R extends CommonReport> extends AbstractDAO<R> {

    private static final String TAG = AbstractDetailsDAO.class.getSimpleName();
    /**
     * Created once per DAO from the context, for subclasses to format report values.
     */
    protected ValueFormatter mValueFormatter;

    /**
     * Constructs the report details DAO
     *
     * @param context   A context
     * @param authority The authority of the report details provider
     */
    public AbstractDetailsDAO(Context context, String authority) {
        super(context, authority);
        // Needs the same context that was passed to super.
        mValueFormatter = ValueFormatter.getInstance(context);
    }

    /**
     * Mark as read the report with a specified ID
     *
     * @param reportId The ID of the report
     */
    public abstract void markReportRead(long reportId);

    /**
     * Update report's thumbnail
     *
     * @param report The report
     */
    public abstract void updateThumbnail(R report);
}
