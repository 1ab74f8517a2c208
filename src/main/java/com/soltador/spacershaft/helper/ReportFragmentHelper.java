/*
 * Fills the spacer-shaft alignment report layout with data taken from a SpacerReport and its
 * SpacerMachine. The content covers the company header, tolerances, photos, as-found and
 * as-corrected results, machine dimensions, thermal growth targets, serial numbers, the soft foot
 * flag, notes, the signature and an extra photo page. The current path inflates the layout off the
 * UI thread in createReportView(Context, ViewGroup) and passes the view to the base class's
 * listener; attachReportData then writes the data into it. The deprecated createReportView
 * inflates synchronously, fills a smaller set of fields and then calls the base class's
 * updateReportValues. Both paths share setupDistances, setupResultAsFound, setupResultAsCorrected
 * and applyFont. attachReportData also writes the machine UUID into the static
 * GlobalValues.reportMachineUUID.
 */
package com.soltador.spacershaft.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.soltador.GlobalValues;
import com.soltador.calculation.SpacerCalculation;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.objects.IMeasurementResult;
import com.soltador.objects.ReportPicture;
import com.soltador.spacershaft.R;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helper class for ReportFragment.
 */
public class ReportFragmentHelper extends CommonReportFragmentHelper<SpacerReport> {

    /**
     * Starts asynchronous inflation of the report layout and returns before the view exists.
     * AsyncLayoutInflater delivers the finished view on the UI thread, and the view goes to
     * whatever listener getReportLayoutInflatedListener returns at that moment, so the listener
     * has to be registered before the callback fires. No report data is written here; the
     * delivered view is empty until attachReportData fills it.
     */
    @Override
    public void createReportView(final Context context, final ViewGroup container) {
        AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(context);
        // The container only supplies layout parameters for the root. AsyncLayoutInflater does not
        // attach the inflated view to it, so whoever receives the callback decides where the view
        // is added.
        layoutInflater.inflate(R.layout.report, container, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                // The resource id and parent passed to the callback are ignored; only the inflated
                // view is forwarded.
                getReportLayoutInflatedListener().onReportLayoutInflated(view);
            }
        });
    }

    /**
     * Writes the report into a view inflated from R.layout.report, which must contain the page 1,
     * page 2 and extra photo sections looked up below. Page 1 gets the header, tolerances, machine
     * photo and result images. Page 2 gets the header, detailed results, dimensions, thermal
     * growth values, serials, soft foot flag, notes and signature. The extra photo page gets its
     * own header and a picture grid, and it is hidden when no picture file exists. Views are
     * changed directly, so this has to run on the UI thread.
     */
    @Override
    public void attachReportData(final View view, final SpacerReport report) {
        SpacerMachine machine = report.getMachine();
        Context context = view.getContext();
        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();
        // The report's displayUnit is passed explicitly to almost every formatting call below. The
        // thermal growth angle values are the exception: they use the two-argument fromAngleValue.
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        // Both pages hold their own copies of header views under the same common ids. Lookups are
        // therefore scoped to page1 or page2 to reach each copy, rather than only the first match
        // in the whole tree.
        View page1 = view.findViewById(R.id.report_page_1);
        View page2 = view.findViewById(R.id.report_page_2);

        // Page 1
        if(report.getCompany().getLogoFilename() != null) {
            // The logo file name is turned into a full path by ImageHelper and decoded once, and
            // the same Bitmap is set on both pages. If decoding fails, BitmapFactory returns null:
            // the image is cleared but the views are still made visible.
            Bitmap bitmap = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, report.getCompany().getLogoFilename()));
            ((ImageView) page1.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(bitmap);
            ((ImageView) page2.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(bitmap);
            page1.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.VISIBLE);
            page2.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.VISIBLE);
        } else {
            // Without a logo file name, the logo views are removed from the layout on both pages
            // rather than left as empty boxes.
            page1.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
            page2.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
        }
        // A null or empty report name hides the name view on both pages instead of showing a blank
        // line. The name is written with the flag set to true, unlike the plain values that
        // follow.
        if(!TextUtils.isEmpty(report.getName())) {
            setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.report_name), report.getName(), true);
            page1.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.report_name), report.getName(), true);
            page2.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
        } else {
            page1.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
            page2.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
        }
        // On page 1 the machine id is written here; the extra photo page gets its own copy further
        // down.
        setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.machine_id), report.getMachine().getMachineId(), false);
        // Each bind overwrites this shared static field. Any code reading
        // GlobalValues.reportMachineUUID therefore sees the machine of the report attached most
        // recently.
        GlobalValues.reportMachineUUID = report.getMachine().getMachineUuid();
        // A SimpleDateFormat built without arguments uses the default locale's short date-and-time
        // pattern, so the report date shows both date and time. The signature date further down
        // uses a date-only format.
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat();
        Calendar calendar = Calendar.getInstance();
        dateFormatLocal.setCalendar(calendar);
        dateFormatLocal.toLocalizedPattern();
        String date = dateFormatLocal.format(report.getDate());
        // This lookup runs over the whole report view rather than a single page, so it fills the
        // first view with this id that the tree search finds.
        setTextAndFont(context, view.findViewById(com.soltador.common.R.id.date), date, false);
        setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.company), report.getCompany().getCompany(), false);
        setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.operator), report.getCompany().getOperator(), false);
        ((TextView) page1.findViewById(R.id.angular_error_title)).setText(context.getResources().getString(com.soltador.common.R.string.ToleranceAngularErrorKey, valueFormatter.getAngleUnit(displayUnit)));
        ((TextView) view.findViewById(R.id.speed_title)).setText(context.getResources().getString(com.soltador.common.R.string.ToleranceRpmKey));
        // The angular error title above receives the angle unit through the string resource's
        // format argument. The speed tolerance is passed on exactly as the machine returns it,
        // with no unit conversion.
        setTextAndFont(context, page1.findViewById(R.id.speed), report.getMachine().getToleranceRpm(), false);
        // The acceptable angle tolerance is converted into the report's display unit, so the value
        // matches the unit named in its title.
        setTextAndFont(context, page1.findViewById(R.id.angular_error), valueFormatter.fromAngleValue(report.getMachine().getAcceptableAngleTolerance(), false, displayUnit), false);

        // if no machine visual data, use image from resources
        if (!TextUtils.isEmpty(report.getMachine().getPhotoData())) {
            ((ImageView) page1.findViewById(R.id.machine_photo)).setImageBitmap(BitmapFactory.decodeFile(report.getMachine().getPhotoData()));
            ((ImageView) page1.findViewById(R.id.machine_photo)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) page1.findViewById(R.id.machine_photo)).setImageBitmap(null);
            ((ImageView) page1.findViewById(R.id.machine_photo)).setImageResource(com.soltador.common.R.drawable.photo_frame);
            ((ImageView) page1.findViewById(R.id.machine_photo)).setVisibility(View.GONE);
        }

        // show as found & corrected
        if(report.getResultAsFound() != null){
            // Page 1 shows only the saved image of each result, decoded from the path in
            // getImageData. When a result is absent, its title text is replaced by the fixed
            // string below instead.
            IMeasurementResult result = report.getResultAsFound();
            ((ImageView) page1.findViewById(R.id.result_found_image)).setImageBitmap(BitmapFactory.decodeFile(result.getImageData()));
        }
        else {
            setTextAndFont(context, page1.findViewById(R.id.result_found_title), context.getString(com.soltador.common.R.string.ReportAsCorrectedKey), true);
        }
        // The corrected result is checked independently of the found one, so either one can be
        // missing without affecting the other.
        if(report.getResultAsCorrected() != null) {
            IMeasurementResult result = report.getResultAsCorrected();
            ((ImageView) page1.findViewById(R.id.result_corrected_image)).setImageBitmap(BitmapFactory.decodeFile(result.getImageData()));
        }
        else{
            setTextAndFont(context, page1.findViewById(R.id.result_corrected_title), context.getString(com.soltador.common.R.string.ReportAsCorrectedKey), true);
        }

        // Page 2
        // as found results
        if (report.getResultAsFound() != null) {
            // The cast is needed because the detail rows call spacer-specific getters such as the
            // foot values computed against the machine. Any other IMeasurementResult type throws
            // ClassCastException here.
            setupResultAsFound(context, page2.findViewById(R.id.result_found), report, (SpacerMeasurementResult) report.getResultAsFound());
        }

        // as corrected results
        if (report.getResultAsCorrected() != null) {
            setupResultAsCorrected(context, page2.findViewById(R.id.result_corrected), report, (SpacerMeasurementResult) report.getResultAsCorrected());
        }

        // The report's usesGap flag chooses gap-style or angle-style presentation for the coupling
        // diameter, the A/B column titles and the thermal growth titles.
        boolean useGap = report.isUsesGap();
        Log.d("ReportFragmentHelper","usesGap "+ useGap);
        // Writes the five machine lengths and, in gap mode only, the coupling diameter into page
        // 2.
        setupDistances(context, page2, report, useGap, displayUnit, valueFormatter);

        // As Found as Target Values
        String aLabel, bLabel;
        // Example: in gap mode the A title reads the ResultAGapKey text followed by the offset
        // unit in parentheses; otherwise it uses ResultAAngleKey with the angle unit. The same two
        // labels go to both the found and the corrected columns.
        if(useGap){
            aLabel = context.getResources().getString(R.string.ResultAGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
            bLabel = context.getResources().getString(R.string.ResultBGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        }
        else{
            aLabel = context.getResources().getString(R.string.ResultAAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")";
            bLabel = context.getResources().getString(R.string.ResultBAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")";
        }
        ((TextView) page2.findViewById(R.id.a_title_as_found)).setText(aLabel);
        ((TextView) page2.findViewById(R.id.a_title_as_corrected)).setText(aLabel);
        ((TextView) page2.findViewById(R.id.b_title_as_found)).setText(bLabel);
        ((TextView) page2.findViewById(R.id.b_title_as_corrected)).setText(bLabel);

        // as Thermal Growth values
        useGap = report.isUsesGap();
        // Both branches use the A/B angle strings for the thermal growth titles. Only the unit
        // suffix changes: the offset unit in gap mode, the angle unit otherwise.
        if(useGap){
            Log.d("ReportFragmentHelper","useGap @Target Values "+ useGap);
            setTextAndFont(context, view.findViewById(R.id.report_thermal_a_angle), context.getResources().getString(R.string.ResultAAngleKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
            setTextAndFont(context, view.findViewById(R.id.report_thermal_b_angle), context.getResources().getString(R.string.ResultBAngleKey) + " (" + valueFormatter.getOffsetUnit(displayUnit)+ ")", false);

        }
        else{
            Log.d("ReportFragmentHelper","useGap @Target Values inside else "+ useGap);
            setTextAndFont(context, view.findViewById(R.id.report_thermal_a_angle), context.getResources().getString(R.string.ResultAAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")", false);
            setTextAndFont(context, view.findViewById(R.id.report_thermal_b_angle), context.getResources().getString(R.string.ResultBAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")", false);
        }

        // The thermal growth targets come from the machine as an offset-and-angle pair for each of
        // the vertical and horizontal planes.
        double oV = machine.getThermalGrowthVerticalOffset();
        double aV = machine.getThermalGrowthVerticalAngle();
        double oH = machine.getThermalGrowthHorizontalOffset();
        double aH = machine.getThermalGrowthHorizontalAngle();

        // spacerAngle2 combines the coupling length with a plane's angle and offset to give the A
        // target. B is what remains of that plane's angle, so A plus B gives back the thermal
        // angle. Example: aV 0.05 with spacerAngle2 returning 0.02 gives dAngleV 0.03.
        // setupResultAsCorrected repeats the same formulas, so the two must change together.
        double spacerAngleVertical = SpacerCalculation.spacerAngle2(machine.getLengthCoupling(),aV, oV);
        double dAngleV = aV - spacerAngleVertical;
        double spacerAngleHorizontal = SpacerCalculation.spacerAngle2(machine.getLengthCoupling(), aH, oH);
        double dAngleH = aH - spacerAngleHorizontal;

        // A value of exactly zero, including -0.0, shows "-" instead of a number. So does NaN,
        // because every comparison with NaN is false.
        setTextAndFont(context, view.findViewById(R.id.thermal_vertical_a_angle_value),
                Math.abs(spacerAngleVertical) > 0.0 ? valueFormatter.fromAngleValue(spacerAngleVertical, false) : "-", false);
        setTextAndFont(context, view.findViewById(R.id.thermal_vertical_b_angle_value),
                Math.abs(dAngleV) > 0.0 ? valueFormatter.fromAngleValue(dAngleV, false) : "-", false);
        setTextAndFont(context, view.findViewById(R.id.thermal_horizontal_a_angle_value),
                (Math.abs(spacerAngleHorizontal) > 0.0) ? valueFormatter.fromAngleValue(spacerAngleHorizontal, false) : "-", false);
        setTextAndFont(context, view.findViewById(R.id.thermal_horizontal_b_angle_value),
                (Math.abs(dAngleH) > 0.0) ? valueFormatter.fromAngleValue(dAngleH, false) : "-", false);

        // Serial numbers are written only when unit S has one. Unit M's value is then joined to an
        // empty string, which turns a null into the text "null".
        if(report.getSerialDeviceUnitS() != null) {
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.serial_no_unit_s), "" + report.getSerialDeviceUnitS(), false);
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.serial_no_unit_m), "" + report.getSerialDeviceUnitM(), false);
        }

        // soft foot check
        boolean softFootChecked = report.getMachine().isSoftFootCheckPerformed();
        // The soft foot row is made visible on every bind; the flag only picks between the Yes and
        // No strings.
        page2.findViewById(com.soltador.common.R.id.soft_foot_check_row).setVisibility(View.VISIBLE);
        if (softFootChecked) {
            ((TextView) page2.findViewById(com.soltador.common.R.id.soft_foot_check)).setText(com.soltador.common.R.string.YesKey);
        } else {
            ((TextView) page2.findViewById(com.soltador.common.R.id.soft_foot_check)).setText(com.soltador.common.R.string.NoKey);
        }

        // The foot column titles carry the offset unit in both modes, because the foot values are
        // formatted with fromOffsetValue whatever usesGap says.
        setTextAndFont(context, page2.findViewById(R.id.front_feet_title_as_found), context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.front_feet_title_as_corrected), context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.rear_feet_title_as_found), context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.rear_feet_title_as_corrected), context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);

        // notes
        setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.notes), report.getNotes(), false);

        // With a signature file, the image is decoded from that path and the signature date is
        // shown. Without one, both the image and the date are cleared, so nothing from an earlier
        // bind of the same view remains.
        if (report.getSignatureFile() != null) {
            ((ImageView) page2.findViewById(com.soltador.common.R.id.signature_image)).setImageBitmap(
                    BitmapFactory.decodeFile(report.getSignatureFile()));

            // getDateInstance gives a date-only format in the default locale's medium style,
            // unlike the date-and-time format used for the report date.
            DateFormat dateFormatLocalSingature = SimpleDateFormat.getDateInstance();
            dateFormatLocalSingature.setCalendar(Calendar.getInstance());
            // This relies on getSignatureDate being set whenever a signature file exists, since a
            // Date is required for formatting.
            String dateSignature = dateFormatLocalSingature.format(report.getSignatureDate());
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.signature_date), dateSignature, false);
        } else {
            ((ImageView) page2.findViewById(com.soltador.common.R.id.signature_image)).setImageBitmap(null);
            ((TextView) page2.findViewById(com.soltador.common.R.id.signature_date)).setText(null);
        }

        // show fonts
        applyFont(context, view);

        // extra photos
        final View extraPhotoView = view.findViewById(com.soltador.common.R.id.report_extra_photos_page);

        // The extra photo page repeats the header (name, date, machine id and logo) on its own
        // views, with the same rules as pages 1 and 2.
        if (!TextUtils.isEmpty(report.getName())) {
            setTextAndFont(context, extraPhotoView.findViewById(com.soltador.common.R.id.report_name), report.getName(), true);
            extraPhotoView.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
        } else {
            extraPhotoView.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
        }
        // Uses the same default pattern as the page 1 date, so both pages print the same text for
        // the report date.
        final SimpleDateFormat dateFormatExtraPhotos = new SimpleDateFormat();
        final Calendar calendarExtraPhotos = Calendar.getInstance();
        dateFormatExtraPhotos.setCalendar(calendarExtraPhotos);
        dateFormatExtraPhotos.toLocalizedPattern();
        final String dateExtraPhotos = dateFormatExtraPhotos.format(report.getDate());
        setTextAndFont(context, (TextView)extraPhotoView.findViewById(com.soltador.common.R.id.date), dateExtraPhotos, false);
        setTextAndFont(context, (TextView)extraPhotoView.findViewById(com.soltador.common.R.id.machine_id), report.getMachine().getMachineId(), false);


        // The logo is decoded a second time here, which gives this page its own Bitmap.
        if(report.getCompany().getLogoFilename() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, report.getCompany().getLogoFilename()));
            ((ImageView)extraPhotoView.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(bitmap);
            extraPhotoView.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.VISIBLE);
        } else {
            extraPhotoView.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
        }
        // An empty picture list hides the page at once. Otherwise the page is shown only if the
        // loop finds at least one picture file on disk.
        if(report.getExtraPhotos().size() > 0) {
            // The table must have enough TableRow children, each holding ImageViews, for every
            // cell computed below. getChildAt returns null for an index out of range, and the
            // chained call on it would then throw.
            TableLayout tableLayout = view.findViewById(com.soltador.common.R.id.report_extra_photos);
            // The number of cells per row comes from a resource integer, so it must match the
            // column count of the table layout. Example: with 3 per row, position 4 maps to row 4
            // / 3 = 1 and column 4 % 3 = 1.
            int reportsPerRow = context.getResources().getInteger(com.soltador.common.R.integer.extra_reports_per_row);
            boolean allImagesHidden = true;
            for(int i = 0; i < report.getExtraPhotos().size(); i++) {
                ReportPicture reportPicture = report.getExtraPhotos().get(i);
                int tableColumn, tableRow;
                // A null entry or an empty path clears the cell at the entry's list position i, so
                // a gap in the list leaves an empty cell in the grid.
                if(reportPicture == null || TextUtils.isEmpty(reportPicture.getPhotoData())) {
                    tableColumn = i % reportsPerRow;
                    tableRow = i / reportsPerRow;
                    ((ImageView) ((TableRow)tableLayout.getChildAt(tableRow)).getChildAt(tableColumn)).setImageBitmap(null);
                } else {
                    // A picture whose file exists is placed by its own photoIndex, not by its
                    // position in the list. Pictures can therefore land out of list order, and
                    // when two entries share an index the later one wins. A path whose file does
                    // not exist clears the cell at list position i.
                    if(new File(reportPicture.getPhotoData()).exists()) {
                        int imgIdx = reportPicture.getPhotoIndex();
                        tableColumn = imgIdx % reportsPerRow;
                        tableRow = imgIdx / reportsPerRow;
                        ((ImageView) ((TableRow)tableLayout.getChildAt(tableRow)).getChildAt(tableColumn)).setImageBitmap(BitmapFactory.decodeFile(reportPicture.getPhotoData()));
                        // The flag is cleared as soon as one file exists, whether or not decoding
                        // it produced a bitmap.
                        allImagesHidden = false;
                    } else {
                        tableColumn = i % reportsPerRow;
                        tableRow = i / reportsPerRow;
                        ((ImageView) ((TableRow)tableLayout.getChildAt(tableRow)).getChildAt(tableColumn)).setImageBitmap(null);
                    }
                }

            }
            // The extra photo page stays visible only when at least one listed file was found;
            // otherwise it is removed from the layout.
            if(allImagesHidden) {
                extraPhotoView.setVisibility(View.GONE);
            } else {
                extraPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            extraPhotoView.setVisibility(View.GONE);
        }
    }

    /**
     * Deprecated synchronous path that inflates the layout straight into parent. It writes
     * company, operator, notes, logo, tolerances, serials, dimensions, A/B titles, soft foot flag
     * and both result blocks itself. It does not write the report name, date, machine photo,
     * thermal growth values, signature or extra photos; afterwards the base class's
     * updateReportValues runs on parent.
     */
    @Override
    @Deprecated
    public View createReportView(final Context context, final SpacerReport report, final ViewGroup parent) {
        // View.inflate with a non-null root attaches the layout to parent and returns parent
        // itself, so view and parent are the same object from here on.
        View view = View.inflate(context, R.layout.report, parent);
        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        View page1 = view.findViewById(R.id.report_page_1);
        View page2 = view.findViewById(R.id.report_page_2);
        // page 1

        setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.company), report.getCompany().getCompany(), false);
        setTextAndFont(context, page1.findViewById(com.soltador.common.R.id.operator), report.getCompany().getOperator(), false);
        setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.notes), report.getNotes(), false);
        // When a logo exists, only its bitmap is set and the logo views keep the visibility
        // defined in the layout; only the else branch changes visibility.
        if(report.getCompany().getLogoFilename() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, report.getCompany().getLogoFilename()));
            ((ImageView) page1.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(bitmap);
            ((ImageView) page2.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(bitmap);
        } else {
            page1.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
            page2.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
        }
        // The tolerance values are written exactly as in attachReportData.
        setTextAndFont(context, page1.findViewById(R.id.speed), report.getMachine().getToleranceRpm(), false);
        setTextAndFont(context, page1.findViewById(R.id.angular_error), valueFormatter.fromAngleValue(report.getMachine().getAcceptableAngleTolerance(), false, displayUnit), false);

        if(report.getSerialDeviceUnitS() != null) {
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.serial_no_unit_s), "" + report.getSerialDeviceUnitS(), false);
            setTextAndFont(context, page2.findViewById(com.soltador.common.R.id.serial_no_unit_m), "" + report.getSerialDeviceUnitM(), false);
        }

        ((TextView) page1.findViewById(R.id.angular_error_title)).setText(context.getResources().getString(com.soltador.common.R.string.ToleranceAngularErrorKey) + "\n(" + valueFormatter.getAngleUnit(displayUnit) + ")");
        // The angular error title set just above puts the unit on a second line in parentheses,
        // built by concatenation. attachReportData instead passes the unit as the resource's
        // format argument.
        boolean usesGap = report.isUsesGap();
        // distances
        setupDistances(context, page2, report, usesGap, displayUnit, valueFormatter);

        // As Found as Target Values
        String aLabel, bLabel;
        // The same label rule as in attachReportData: gap keys with the offset unit, or angle keys
        // with the angle unit.
        if(usesGap){
            aLabel = context.getResources().getString(R.string.ResultAGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
            bLabel = context.getResources().getString(R.string.ResultBGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        }
        else{
            aLabel = context.getResources().getString(R.string.ResultAAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")";
            bLabel = context.getResources().getString(R.string.ResultBAngleKey) + " (" + valueFormatter.getAngleUnit(displayUnit) + ")";
        }
        ((TextView) page2.findViewById(R.id.a_title_as_found)).setText(aLabel);
        ((TextView) page2.findViewById(R.id.a_title_as_corrected)).setText(aLabel);
        ((TextView) page2.findViewById(R.id.b_title_as_found)).setText(bLabel);
        ((TextView) page2.findViewById(R.id.b_title_as_corrected)).setText(bLabel);

        // soft foot check
        boolean softFootChecked = report.getMachine().isSoftFootCheckPerformed();
        // The soft foot row is made visible here too, with Yes or No chosen from the machine flag.
        page2.findViewById(com.soltador.common.R.id.soft_foot_check_row).setVisibility(View.VISIBLE);
        if (softFootChecked) {
            ((TextView) page2.findViewById(com.soltador.common.R.id.soft_foot_check)).setText(com.soltador.common.R.string.YesKey);
        } else {
            ((TextView) page2.findViewById(com.soltador.common.R.id.soft_foot_check)).setText(com.soltador.common.R.string.NoKey);
        }
        // The foot titles use the offset unit in both modes, matching the offset formatting of the
        // foot values.
        setTextAndFont(context, page2.findViewById(R.id.front_feet_title_as_found), context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.front_feet_title_as_corrected), context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.rear_feet_title_as_found), context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        setTextAndFont(context, page2.findViewById(R.id.rear_feet_title_as_corrected), context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);


        // show as found & corrected
        if(report.getResultAsFound() != null){
            // Each result's saved image is decoded from the path in getImageData, as on the
            // non-deprecated path.
            IMeasurementResult result = report.getResultAsFound();
            ((ImageView) page1.findViewById(R.id.result_found_image)).setImageBitmap(BitmapFactory.decodeFile(result.getImageData()));
        }
        else {
            setTextAndFont(context, page1.findViewById(R.id.result_found_title), context.getString(com.soltador.common.R.string.ReportAsCorrectedKey), true);
        }
        if(report.getResultAsCorrected() != null) {
            IMeasurementResult result = report.getResultAsCorrected();
            ((ImageView) page1.findViewById(R.id.result_corrected_image)).setImageBitmap(BitmapFactory.decodeFile(result.getImageData()));
        }
        else{
            setTextAndFont(context, page1.findViewById(R.id.result_corrected_title), context.getString(com.soltador.common.R.string.ReportAsCorrectedKey), true);
        }

        // as found results
        if (report.getResultAsFound() != null) {
            // The same cast requirement applies as in attachReportData: the stored results must be
            // SpacerMeasurementResult.
            setupResultAsFound(context, page2.findViewById(R.id.result_found), report, (SpacerMeasurementResult) report.getResultAsFound());
        }

        // as corrected results
        if (report.getResultAsCorrected() != null) {
            setupResultAsCorrected(context, page2.findViewById(R.id.result_corrected), report, (SpacerMeasurementResult) report.getResultAsCorrected());
        }

        // show fonts
        applyFont(context, parent);

        // update values
        updateReportValues(context, report, parent);

        // Returns parent, which after View.inflate is the root that contains the report; applyFont
        // and updateReportValues above also ran on parent.
        return parent;
    }

    /**
     * Formats the five machine lengths as distances in the report's display unit. In gap mode it
     * also shows the coupling diameter, prefixed with the diameter symbol and a space.
     */
    private void setupDistances(Context context, View page2, SpacerReport report, boolean usesGap,
                                ValueFormatter.DisplayUnit displayUnit, ValueFormatter valueFormatter) {
        // dimensions
        SpacerMachine machine = report.getMachine();
        setTextAndFont(context, page2.findViewById(R.id.length_stoc), valueFormatter.fromDistanceValue(machine.getLengthSToC(), false, displayUnit), false);
        setTextAndFont(context, page2.findViewById(R.id.length_coupling), valueFormatter.fromDistanceValue(machine.getLengthCoupling(), false, displayUnit), false);
        setTextAndFont(context, page2.findViewById(R.id.length_ctom), valueFormatter.fromDistanceValue(machine.getLengthCToM(), false, displayUnit), false);
        setTextAndFont(context, page2.findViewById(R.id.length_mtof1), valueFormatter.fromDistanceValue(machine.getLengthMToF1(), false, displayUnit), false);
        setTextAndFont(context, page2.findViewById(R.id.length_f1tof2), valueFormatter.fromDistanceValue(machine.getLengthF1ToF2(), false, displayUnit), false);
        // Outside gap mode the diameter is set INVISIBLE rather than GONE, so it keeps its layout
        // space and the surrounding views do not shift.
        if (usesGap) {
            setTextAndFont(context, page2.findViewById(R.id.coupling_diameter), context.getResources().getString(com.soltador.common.R.string.DiameterSymbol) + " " + valueFormatter.fromDistanceValue(report.getMachine().getCouplingDiameter(), false, displayUnit), false);
            page2.findViewById(R.id.coupling_diameter).setVisibility(View.VISIBLE);
        } else {
            page2.findViewById(R.id.coupling_diameter).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the as-found block. The four foot values (vertical and horizontal, front and rear) are
     * computed by the result against the machine and shown as offsets. The four A/B cells go
     * through setResultItem with the raw angle, the machine angle tolerance and a thermal growth
     * target. When the tolerance is nonzero, the block title is then marked as in or out of
     * tolerance.
     */
    private void setupResultAsFound(Context context, View resultView, SpacerReport report, SpacerMeasurementResult measurementResult) {
        final boolean usesGap = report.isUsesGap();

        report.getMachine().getAcceptableOffsetTolerance();
        // A tolerance of exactly 0.0 skips the title marking. Double.compare treats -0.0 and NaN
        // as different from 0.0, so both of those still enable it, and with NaN every strict
        // comparison below fails.
        double machineAngleTolerance = report.getMachine().getAcceptableAngleTolerance();
        final boolean bShowManualTolerances = Double.compare(machineAngleTolerance, 0.0) != 0;

        // Values/Results
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();
        setTextAndFont(context, resultView.findViewById(R.id.v_front_feet_as_found), valueFormatter.fromOffsetValue(measurementResult.getVerticalFrontFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.v_rear_feet_as_found), valueFormatter.fromOffsetValue(measurementResult.getVerticalRearFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.h_front_feet_as_found), valueFormatter.fromOffsetValue(measurementResult.getHorizontalFrontFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.h_rear_feet_as_found), valueFormatter.fromOffsetValue(measurementResult.getHorizontalRearFoot(report.getMachine()), false, displayUnit), false);
        // In gap mode only the shown text changes: fromGapValue converts each angle using the
        // coupling diameter. The raw angle is still passed as the numeric value, so setResultItem
        // receives the same number in both modes.
        if (usesGap) {
            // For the as-found block, the A cells receive the machine's thermal growth offset and
            // the B cells its thermal growth angle, in both modes. The as-corrected block passes
            // derived spacer angles instead.
            setResultItem(context, resultView.findViewById(R.id.v_angle_a_as_found),
                    valueFormatter.fromGapValue(measurementResult.getVerticalAAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getVerticalAAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthVerticalOffset());
            setResultItem(context, resultView.findViewById(R.id.h_angle_a_as_found),
                    valueFormatter.fromGapValue(measurementResult.getHorizontalAAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getHorizontalAAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthHorizontalOffset());
            setResultItem(context, resultView.findViewById(R.id.v_angle_b_as_found),
                    valueFormatter.fromGapValue(measurementResult.getVerticalBAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getVerticalBAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthVerticalAngle());
            setResultItem(context, resultView.findViewById(R.id.h_angle_b_as_found),
                    valueFormatter.fromGapValue(measurementResult.getHorizontalBAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getHorizontalBAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthHorizontalAngle());
        } else {
            setResultItem(context, resultView.findViewById(R.id.v_angle_a_as_found),
                    valueFormatter.fromAngleValue(measurementResult.getVerticalAAngle(), false, displayUnit),
                    measurementResult.getVerticalAAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthVerticalOffset());
            setResultItem(context, resultView.findViewById(R.id.h_angle_a_as_found),
                    valueFormatter.fromAngleValue(measurementResult.getHorizontalAAngle(), false, displayUnit),
                    measurementResult.getHorizontalAAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthHorizontalOffset());
            setResultItem(context, resultView.findViewById(R.id.v_angle_b_as_found),
                    valueFormatter.fromAngleValue(measurementResult.getVerticalBAngle(), false, displayUnit),
                    measurementResult.getVerticalBAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthVerticalAngle());
            setResultItem(context, resultView.findViewById(R.id.h_angle_b_as_found),
                    valueFormatter.fromAngleValue(measurementResult.getHorizontalBAngle(), false, displayUnit),
                    measurementResult.getHorizontalBAngle(), machineAngleTolerance, UseBold.No, report.getMachine().getThermalGrowthHorizontalAngle());
        }
        // All four angles must be strictly below the tolerance for the title to be marked as in
        // tolerance. Example with tolerance 0.05 and angles 0.03, -0.04, 0.05 and 0.01: the
        // vertical B value of 0.05 is not below 0.05, so bFoundOk and the title are false.
        if (bShowManualTolerances) {
            // title
            boolean aFoundOk = Math.abs(measurementResult.getVerticalAAngle()) < machineAngleTolerance &&
                    Math.abs(measurementResult.getHorizontalAAngle()) < machineAngleTolerance;
            boolean bFoundOk = Math.abs(measurementResult.getVerticalBAngle()) < machineAngleTolerance &&
                    Math.abs(measurementResult.getHorizontalBAngle()) < machineAngleTolerance;
            setTitleItem(context, resultView.findViewById(R.id.as_found_title), context.getString(com.soltador.common.R.string.ReportAsFoundKey), aFoundOk && bFoundOk, UseBold.No);
        }
    }

    /**
     * Fills the as-corrected block with the same structure as setupResultAsFound, using the
     * as_corrected view ids. The A cells receive the spacer angle computed from thermal growth,
     * and the B cells receive the remainder of the thermal angle.
     */
    private void setupResultAsCorrected(Context context, View resultView, SpacerReport report, SpacerMeasurementResult measurementResult) {
        final boolean usesGap = report.isUsesGap();

        double machineAngleTolerance = report.getMachine().getAcceptableAngleTolerance();
        // As in the as-found block, only an exact 0.0 tolerance turns the title check off.
        final boolean bShowManualTolerances = Double.compare(machineAngleTolerance, 0.0) != 0;

        // Values/Results
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();

        double verticalOffset = report.getMachine().getThermalGrowthVerticalOffset();
        double verticalAngle = report.getMachine().getThermalGrowthVerticalAngle();
        double horizontalOffset = report.getMachine().getThermalGrowthHorizontalOffset();
        double horizontalAngle = report.getMachine().getThermalGrowthHorizontalAngle();

        // Same derivation as the thermal growth table in attachReportData: spacerAngle2 gives the
        // A target from coupling length, angle and offset, and B is the angle minus that value.
        // Example: verticalAngle 0.05 and a spacer angle of 0.02 give dAngleVertical 0.03.
        double spacerAngleVertical = SpacerCalculation.spacerAngle2(report.getMachine().getLengthCoupling(), verticalAngle, verticalOffset);
        double dAngleVertical = verticalAngle - spacerAngleVertical;

        double spacerAngleHorizontal = SpacerCalculation.spacerAngle2(report.getMachine().getLengthCoupling(),horizontalAngle, horizontalOffset);
        double dAngleHorizontal = horizontalAngle - spacerAngleHorizontal;

        // Each foot value is computed by the result against the machine, so these depend on the
        // machine's lengths as well as the measured data.
        setTextAndFont(context, resultView.findViewById(R.id.v_front_feet_as_corrected), valueFormatter.fromOffsetValue(measurementResult.getVerticalFrontFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.v_rear_feet_as_corrected), valueFormatter.fromOffsetValue(measurementResult.getVerticalRearFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.h_front_feet_as_corrected), valueFormatter.fromOffsetValue(measurementResult.getHorizontalFrontFoot(report.getMachine()), false, displayUnit), false);
        setTextAndFont(context, resultView.findViewById(R.id.h_rear_feet_as_corrected), valueFormatter.fromOffsetValue(measurementResult.getHorizontalRearFoot(report.getMachine()), false, displayUnit), false);
        // As in the as-found block, gap mode changes only the shown text; the raw angle and the
        // tolerance passed on are the same in both modes.
        if (usesGap) {
            setResultItem(context, resultView.findViewById(R.id.v_angle_a_as_corrected),
                    valueFormatter.fromGapValue(measurementResult.getVerticalAAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getVerticalAAngle(), machineAngleTolerance, UseBold.No, spacerAngleVertical);
            setResultItem(context, resultView.findViewById(R.id.h_angle_a_as_corrected),
                    valueFormatter.fromGapValue(measurementResult.getHorizontalAAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getHorizontalAAngle(), machineAngleTolerance, UseBold.No, spacerAngleHorizontal);
            setResultItem(context, resultView.findViewById(R.id.v_angle_b_as_corrected),
                    valueFormatter.fromGapValue(measurementResult.getVerticalBAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getVerticalBAngle(), machineAngleTolerance, UseBold.No, dAngleVertical);
            setResultItem(context, resultView.findViewById(R.id.h_angle_b_as_corrected),
                    valueFormatter.fromGapValue(measurementResult.getHorizontalBAngle(), report.getMachine().getCouplingDiameter(), false, displayUnit),
                    measurementResult.getHorizontalBAngle(), machineAngleTolerance, UseBold.No, dAngleHorizontal);
        } else {
            setResultItem(context, resultView.findViewById(R.id.v_angle_a_as_corrected),
                    valueFormatter.fromAngleValue(measurementResult.getVerticalAAngle(), false, displayUnit),
                    measurementResult.getVerticalAAngle(), machineAngleTolerance, UseBold.No, spacerAngleVertical);
            setResultItem(context, resultView.findViewById(R.id.h_angle_a_as_corrected),
                    valueFormatter.fromAngleValue(measurementResult.getHorizontalAAngle(), false, displayUnit),
                    measurementResult.getHorizontalAAngle(), machineAngleTolerance, UseBold.No, spacerAngleHorizontal);
            setResultItem(context, resultView.findViewById(R.id.v_angle_b_as_corrected),
                    valueFormatter.fromAngleValue(measurementResult.getVerticalBAngle(), false, displayUnit),
                    measurementResult.getVerticalBAngle(), machineAngleTolerance, UseBold.No, dAngleVertical);
            setResultItem(context, resultView.findViewById(R.id.h_angle_b_as_corrected),
                    valueFormatter.fromAngleValue(measurementResult.getHorizontalBAngle(), false, displayUnit),
                    measurementResult.getHorizontalBAngle(), machineAngleTolerance, UseBold.No, dAngleHorizontal);
        }
        // Uses the same strict rule as the as-found title. Example with tolerance 0.05: angles of
        // 0.01, 0.02, -0.03 and 0.04 all pass, so the corrected title is marked as in tolerance.
        if (bShowManualTolerances) {
            // title
            boolean aCorrectedOk = Math.abs(measurementResult.getVerticalAAngle()) < machineAngleTolerance &&
                    Math.abs(measurementResult.getHorizontalAAngle()) < machineAngleTolerance;
            boolean bCorrectedOk = Math.abs(measurementResult.getVerticalBAngle()) < machineAngleTolerance &&
                    Math.abs(measurementResult.getHorizontalBAngle()) < machineAngleTolerance;
            setTitleItem(context, resultView.findViewById(R.id.as_corrected_title), context.getString(com.soltador.common.R.string.ReportAsCorrectedKey), aCorrectedOk && bCorrectedOk, UseBold.No);
        }
    }

    /**
     * Applies the report font to title and label views that are not written through
     * setTextAndFont, with true marking heading-style views. The lookups run on the whole tree, so
     * for ids shared by several pages only the first match found is styled. It runs after the text
     * is set.
     */
    private void applyFont(Context context, View parent) {
        // show fonts
        setFont(context, parent.findViewById(com.soltador.common.R.id.report_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.report_subtitle), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.machine_id_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.machine_id), false);
        setFont(context, parent.findViewById(com.soltador.common.R.id.company_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.operator_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.notes_title), true);
        setFont(context, parent.findViewById(R.id.tolerances_title), true);
        setFont(context, parent.findViewById(R.id.speed_title), false);
        setFont(context, parent.findViewById(R.id.angular_error_title), false);
        setFont(context, parent.findViewById(com.soltador.common.R.id.date_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.results_title), true);
        setFont(context, parent.findViewById(R.id.result_found_title), true);
        setFont(context, parent.findViewById(R.id.a_title_as_found), false);
        setFont(context, parent.findViewById(R.id.b_title_as_found), false);
        setFont(context, parent.findViewById(R.id.horizontal_title_as_found), false);
        setFont(context, parent.findViewById(R.id.vertical_title_as_found), false);
        setFont(context, parent.findViewById(R.id.result_corrected_title), true);
        setFont(context, parent.findViewById(R.id.a_title_as_corrected), false);
        setFont(context, parent.findViewById(R.id.b_title_as_corrected), false);
        setFont(context, parent.findViewById(R.id.horizontal_title_as_corrected), false);
        setFont(context, parent.findViewById(R.id.vertical_title_as_corrected), false);
        setFont(context, parent.findViewById(com.soltador.common.R.id.signature_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.reportserialnumber_s_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.reportserialnumber_m_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.soft_foot_check_title), true);
        setFont(context, parent.findViewById(com.soltador.common.R.id.soft_foot_check), false);

        // This is the only view whose presence is checked before setFont; the layout may not
        // contain it.
        if(parent.findViewById(com.soltador.common.R.id.results_title_cont) != null) {
            setFont(context, parent.findViewById(com.soltador.common.R.id.results_title_cont), true);
        }
    }
}
