package com.soltador.reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soltador.activity.ReportActivity;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: saves reports as the measure screen does, starts the app from its launcher and
 * walks to the report screens.
 */
final class ReportScreens {

    private ReportScreens() {
    }

    /** FileProvider keeps the roots it found in a static cache, while each test has its own files. */
    static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A report with both results, saved through the app's DAO (as a finished measurement is). */
    static SpacerReport saveReport(String name) {
        SpacerReport report = SpacerReport.setupFakeMeasurementsWithManagedObjectContext();
        report.setName(name);
        report.getMachine().setMachineId("P-101");
        SpacerMeasurementResult found = new SpacerMeasurementResult();
        found.setVerticalAAngle(0.0002);
        found.setHorizontalAAngle(-0.0003);
        found.setVerticalBAngle(0.0004);
        found.setHorizontalBAngle(0.0001);
        report.setResultAsFound(found);
        report.setResultAsCorrected(new SpacerMeasurementResult());
        Context context = RuntimeEnvironment.getApplication();
        report.setId(new ReportDBHelper(new SpacerDetailsDAO(context)).insert(report));
        return report;
    }

    /** Idles the main looper (and lets the background work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does. */
    static GridActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, launcher).setup().get();
        GridView view = grid.findViewById(com.soltador.common.R.id.reportGridView);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0 && view.getChildCount() > 0);
        return grid;
    }

    /** Taps the report's tile on the home grid and opens the report screen it starts. */
    static ReportActivity openReport(GridActivity grid, long reportId) {
        GridView view = grid.findViewById(com.soltador.common.R.id.reportGridView);
        waitFor(() -> position(view, reportId) >= 0 && view.getChildCount() > position(view, reportId));
        int position = position(view, reportId);
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, reportId);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        waitForPages(report);
        return report;
    }

    private static int position(GridView view, long id) {
        if (view.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the report is loaded into its pages and its picture is made. */
    static void waitForPages(ReportActivity activity) {
        waitFor(() -> {
            CommonReportFragment fragment = fragment(activity);
            return fragment != null && fragment.getReport() != null && fragment.isImageViewGenerated()
                    && activity.findViewById(com.soltador.common.R.id.report_view).findViewById(com.soltador.common.R.id.machine_id) != null;
        });
    }

    static CommonReportFragment fragment(Activity activity) {
        return (CommonReportFragment) ((ReportActivity) activity).getSupportFragmentManager().findFragmentByTag(CommonReportFragment.TAG);
    }

    /** The text of the view with this id inside the given page of the report. */
    static String text(Activity activity, int pageId, int viewId) {
        View page = activity.findViewById(pageId);
        return ((TextView) page.findViewById(viewId)).getText().toString();
    }
}
