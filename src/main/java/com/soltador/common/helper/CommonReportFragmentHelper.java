package com.soltador.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper.FontStyle;
import com.soltador.common.view.ResultTableItemView;
import com.soltador.objects.CommonReport;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ImageHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base for fragment helpers that build a report view and fill it from a CommonReport subtype;
 * subclasses inflate the layout and bind the data, this class supplies shared font and
 * result-table helpers.
 */
public abstract class CommonReportFragmentHelper<T extends CommonReport> {
    /* ********************************************************************************** */
    /*                                                                                    */
    /* Members                                                                            */
    /*                                                                                    */
    /* ********************************************************************************** */
    private ReportLayoutInflatedListener mReportLayoutInflatedListener;


    /**
     * Only one listener is held; setting a new one replaces the previous, and passing null stops
     * notifications.
     */
    public void setReportLayoutInflatedListener(ReportLayoutInflatedListener listener) {
        mReportLayoutInflatedListener = listener;
    }

    public ReportLayoutInflatedListener getReportLayoutInflatedListener() {
        return mReportLayoutInflatedListener;
    }


    /* ********************************************************************************** */
    /*                                                                                    */
    /* Report views                                                                       */
    /*                                                                                    */
    /* ********************************************************************************** */

    /**
     * Implementation should inflate the appropriate report layout, and then call
     * {@link #attachReportData(View, CommonReport)} on the inflated layout.
     * <p>
     * Listener should be notified when the inflated layout is complete.
     *
     * @param context
     * @param container
     */
    public abstract void createReportView(Context context, ViewGroup container);

    /**
     * Support for legacy code.
     *
     * @param context
     * @param aReport
     * @param container
     * @return
     * @deprecated
     */
    @Deprecated
    public abstract View createReportView(Context context, T aReport, ViewGroup container);

    /**
     * This method shall attach the specified data to the specified report view.
     *
     * @param report
     * @param reportDetailsView
     */
    public abstract void attachReportData(View reportDetailsView, T report);
    /* ********************************************************************************** */
    /*                                                                                    */
    /* Report view updating                                                               */
    /*                                                                                    */
    /* ********************************************************************************** */
    @Deprecated
    public void updateReportValues(Context context, T report, View reportView) {

        // The layout must contain every id looked up here; a missing one makes findViewById return
        // null and the cast or setText throws.
        final TextView machineId = (TextView) reportView.findViewById(R.id.machine_id);
        machineId.setText(report.getMachine().getMachineId());

        // The font is applied before the text is set, so the text is always drawn in the light
        // style.
        setFont(context, reportView.findViewById(R.id.company), FontStyle.LIGHT);
        ((TextView)reportView.findViewById(R.id.company)).setText(report.getCompany().getCompany());

        setFont(context, reportView.findViewById(R.id.operator), FontStyle.LIGHT);
        ((TextView)reportView.findViewById(R.id.operator)).setText(report.getCompany().getOperator());

        setFont(context, reportView.findViewById(R.id.notes), FontStyle.LIGHT);
        ((TextView)reportView.findViewById(R.id.notes)).setText(report.getNotes());

        // Without photo data the image resource is reset to 0, clearing a bitmap that a reused
        // view may still show.
        if(report.getMachine().getPhotoData() != null) {
            final ImageView machinePhoto = ((ImageView) reportView.findViewById(R.id.machine_photo));
            // decodeFile returns null for an unreadable file, which leaves the image view empty
            // instead of throwing.
            Bitmap machineImageBitmap = BitmapFactory.decodeFile(
                    ImageHelper.generateFullPath(context, report.getMachine().getPhotoData()));
            machinePhoto.setImageBitmap(machineImageBitmap);
        }
        else {
            final ImageView machinePhoto = ((ImageView)reportView.findViewById(R.id.machine_photo));
            machinePhoto.setImageResource(0);
        }

        // The no-argument SimpleDateFormat uses the default pattern and symbols for the default
        // locale, so the date text differs per device locale.
        final SimpleDateFormat reportDateFormat = new SimpleDateFormat();
        reportDateFormat.setCalendar(Calendar.getInstance());
        // The returned pattern string is discarded, so this call changes nothing in the formatter.
        reportDateFormat.toLocalizedPattern();
        setFont(context, reportView.findViewById(R.id.date), FontStyle.LIGHT);
        ((TextView)reportView.findViewById(R.id.date)).setText(reportDateFormat.format(report.getDate()));


        // The signature image and date are only written when a signature file exists; otherwise
        // the views keep whatever they held before.
        if(report.getSignatureFile() != null){
            final ImageView reportSignatureImageView = ((ImageView) reportView.findViewById(R.id.signature_image));
            reportSignatureImageView.setImageBitmap(BitmapFactory.decodeFile(report.getSignatureFile()));
            // getDateInstance formats the date only, without the time, unlike the report date
            // above.
            final DateFormat dateFormatter = SimpleDateFormat.getDateInstance();
            dateFormatter.setCalendar(Calendar.getInstance());
            setFont(context, reportView.findViewById(R.id.signature_date), FontStyle.LIGHT);
            ((TextView)reportView.findViewById(R.id.signature_date)).setText(dateFormatter.format(report.getSignatureDate()));
        }
    }

    /* ********************************************************************************** */
    /*                                                                                    */
    /* Utility methods                                                                    */
    /*                                                                                    */
    /* ********************************************************************************** */

    protected View setFont(final Context context, final View view, final FontStyle style) {
        // Returns the same view so a caller can chain the call.
        FontHelper.setFont(context, view, style);
        return view;
    }

    /**
     * Set a ResultTableItemView with the specified values and a true/false flag
     * @param context The application context
     * @param view target ResultTableItemView
     * @param title
     * @param measurement
     * @param tolerance
     * @param useBold
     */
    protected void setResultItem(final Context context, final View view, final String title, double measurement, double tolerance, UseBold useBold, double defaultPosition) {
        // The view must be a ResultTableItemView, or the cast throws ClassCastException.
        final ResultTableItemView rti =(ResultTableItemView) view;
        // The flag is true when the measurement lies strictly within tolerance of the default
        // position, e.g. measurement 0.08, default 0.0, tolerance 0.1 gives true; a difference
        // equal to the tolerance gives false.
        rti.setValue(title, Math.abs(measurement - defaultPosition)<tolerance);
        // Typeface 0 is used for bold and 2 for the non-bold style, the same indices FontHelper
        // uses for BOLD and LIGHT.
        if(useBold == UseBold.Yes) rti.setTypeface(FontLoader.getTypeface(context, 0));
        else rti.setTypeface(FontLoader.getTypeface(context, 2));

    }

    /**
     * Set the title of a ResultTableItemView in bold font
     * @param context The application context
     * @param view target ResultTableItemView
     * @param title
     */
    protected void setTitleItem(final Context context, final View view, final String title) {
        // Title-only items default to bold.
        setTitleItem(context, view, title, UseBold.Yes);
    }

    /**
     * Set the title of a ResultTableItemView with bold or light font
     * @param context The application context
     * @param view target ResultTableItemView
     * @param title
     * @param useBold define if the text has to be set with boldFont or equivalent
     */
    protected void setTitleItem(final Context context, final View view, final String title, UseBold useBold) {
        ResultTableItemView rti =(ResultTableItemView) view;
        rti.setValue(title);
        if(useBold == UseBold.Yes) rti.setTypeface(FontLoader.getTypeface(context, 0));
        else rti.setTypeface(FontLoader.getTypeface(context, 2));
    }

    /**
     * Set a ResultTableItemView with the specified values and a true/false flag
     * @param context The application context
     * @param view target ResultTableItemView
     * @param title
     * @param alertColor flag passed on to the item together with the title
     */
    protected void setTitleItem(final Context context, final View view, final String title, boolean alertColor) {
        // Defaults to bold while passing the alert flag through.
        setTitleItem(context, view, title, alertColor, UseBold.Yes);
    }

    /**
     * Set a ResultTableItemView with the specified values and a true/false flag
     * @param context The application context
     * @param view target ResultTableItemView
     * @param title
     * @param alertColor flag passed on to the item together with the title
     * @param useBold define if the text has to be set with boldFont or equivalent
     */
    protected void setTitleItem(final Context context, final View view, final String title, boolean alertColor, UseBold useBold) {
        ResultTableItemView rti =(ResultTableItemView) view;
        rti.setValue(title, alertColor);
        if(useBold == UseBold.Yes) rti.setTypeface(FontLoader.getTypeface(context, 0));
        else rti.setTypeface(FontLoader.getTypeface(context, 2));
    }

    /**
     * The view must be a TextView; FontHelper returns the same view it was given, which is then
     * cast to set the text.
     */
    protected void setTextAndFont(final Context context, final View view,final String text, final boolean useBold) {
        final FontStyle style;
        if(useBold) style = FontStyle.BOLD;
        else style = FontStyle.LIGHT;

        ((TextView)FontHelper.setFont(context, view,style)).setText(text);
    }

    protected void setFont(final Context context, final View view, boolean useBold) {
        final FontStyle style;
        if(useBold) style = FontStyle.BOLD;
        else style = FontStyle.LIGHT;
        FontHelper.setFont(context, view, style);
    }

    /* ********************************************************************************** */
    /*                                                                                    */
    /* Helper classes                                                                     */
    /*                                                                                    */
    /* ********************************************************************************** */

    public enum UseBold {
        /**
         * Used instead of a boolean to make bold or light choices explicit at call sites.
         */
        Yes, No
    }

    /**
     * Notification to listener about layout complete
     */
    public interface ReportLayoutInflatedListener {
        /**
         * Called with the inflated report view once the layout is complete.
         */
        void onReportLayoutInflated(final View reportView);
    }
}
