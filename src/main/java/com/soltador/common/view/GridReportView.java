/*
 * Renders one CommonReport as a grid cell with a name, a formatted date and time, and a three-part
 * unread banner. init inflates grid_report_view, looks up the child views and loads the fallback
 * name, so setReport can only be called after construction. setReport reads the name, date, unread
 * flag and id from the report and pushes each into its view, and it also keeps the report in
 * mReport.
 */
package com.soltador.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.objects.CommonReport;
import com.soltador.utilities.FontLoader;

import java.text.DateFormat;

@Deprecated
public class GridReportView extends RelativeLayout {

    // Report
    private CommonReport mReport;
    /**
     * Formats dates with a medium date style and a short time style in the default locale in
     * effect when the view is created.
     */
    private DateFormat mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    // Default report name
    private String mDefaultName;

    // Views
    private ImageView mThumbnail;
    private TextView  mName;
    private TextView  mDateTime;

    // NEW BANNER
    private ImageView mNewBanner;

    // NEW BANNER OVERLAY
    private ImageView mNewBannerOverlay;

    // NEW BANNER TEXT
    private TextView mNewBannerText;

    /**
     * Constructor
     * @param context
     */
    public GridReportView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public GridReportView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GridReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates layout.
     * @param context
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.grid_report_view, this, true);

        // Fallback label shown when a report has no name.
        mDefaultName    = context.getResources().getString(R.string.ReportKey);
        mThumbnail      = (ImageView) findViewById(R.id.thumbnail);
        mName           = (TextView) findViewById(R.id.name);
        mName.setTypeface(FontLoader.getTypeface(context, 0));
        mDateTime       = (TextView) findViewById(R.id.date_and_time);
        mDateTime.setTypeface(FontLoader.getTypeface(context, 1));

        // NEW BANNER
        mNewBanner        = (ImageView) findViewById(R.id.new_banner);
        // NEW BANNER OVERLAY
        mNewBannerOverlay = (ImageView) findViewById(R.id.new_banner_overlay);
        mNewBannerText    = (TextView) findViewById(R.id.new_banner_text);
        mNewBannerText.setTypeface(FontLoader.getTypeface(context, 0));

    }

    /**
     * Needs a non-null report, since its name is read without a null check; calling it again on a
     * reused cell overwrites every field set here.
     */
    public void setReport(CommonReport report) {
        mReport = report;
        // TODO: set thumbnail

        mName.setText(report.getName());
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
        // mDefaultName.
        if (TextUtils.isEmpty(report.getName())) {
            mName.setText(mDefaultName);
        } else {
            mName.setText(report.getName());
        }

        // The report's date is formatted with mDateFormat each time a report is set.
        mDateTime.setText(mDateFormat.format(report.getDate()));

        // The banner image, overlay and text are switched together; GONE rather than INVISIBLE
        // also frees their space in the layout.
        if (report.isUnread()) {
            mNewBanner.setVisibility(VISIBLE);
            mNewBannerOverlay.setVisibility(VISIBLE);
            mNewBannerText.setVisibility(VISIBLE);
        } else {
            mNewBanner.setVisibility(GONE);
            mNewBannerOverlay.setVisibility(GONE);
            mNewBannerText.setVisibility(GONE);
        }

        ( (RelativeLayout) mThumbnail.getParent()).setId((int) mReport.getId());
    }
}
