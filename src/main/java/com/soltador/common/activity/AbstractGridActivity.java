package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen base: hosts the report grid in R.id.content and answers its tiles (new measurement,
 * resume, settings, library, help, news, support) and the launcher shortcuts.
 */
public abstract class AbstractGridActivity extends PermissionsHandlingActivity implements CommonReportGridFragment.IReportGridFragmentListener {

    private static final String TAG = AbstractGridActivity.class.getSimpleName();

    /**
     * Request code of the measure screen; the subclass handles its result.
     */
    protected static final int REQUEST_MEASUREMENT = 1;
    /**
     * Request code of the machine library; it may hand back a machine to measure.
     */
    protected static final int REQUEST_LIBRARY = 2;

    public static final String SHORTCUT_RESUME_ALIGNMENT = "resume_alignment";
    public static final String SHORTCUT_NEW_ALIGNMENT = "new_alignment";

    private static final String MEASURE_ACTIVITY = "com.soltador.activity.MeasureActivity";
    private static final String SETTINGS_ACTIVITY = "com.soltador.activity.SettingsActivity";
    private static final String HELP_ACTIVITY = "com.soltador.common.activity.HelpActivity";
    private static final String NEWS_ACTIVITY = "com.soltador.common.news.VerticalAppPromoActivity";
    private static final String SUPPORT_URL = "https://support.maker.example/hc/en-us";

    private ReportDBHelperInterface mReportDBHelper;
    private final List<Long> mSelectedReports = new ArrayList<>();

    protected void setReportDBHelper(ReportDBHelperInterface reportDBHelper) {
        mReportDBHelper = reportDBHelper;
    }

    public ReportDBHelperInterface getReportDBHelper() {
        return mReportDBHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        // Lock to landscape on phones
        if (getResources().getBoolean(R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Runs the action a launcher shortcut asked for.
     */
    protected void resolveShortcutAction(String action) {
        Log.d(TAG, "resolveShortcutAction(" + action + ")");
        if (SHORTCUT_RESUME_ALIGNMENT.equals(action)) {
            try {
                onResumeMeasurement();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Failed to resume the measurement", e);
            }
        } else if (SHORTCUT_NEW_ALIGNMENT.equals(action)) {
            onNewMeasurement(null);
        }
    }

    /**
     * After a finished measurement, draws the saved report off screen and stores its first page
     * as the report's thumbnail, so the grid shows it without the report being opened first.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void updateReport(CommonReport report, Intent data, CommonReportFragmentHelper helper) {
        if (report == null || report.getId() <= 0 || mReportDBHelper == null) {
            Log.w(TAG, "updateReport() no saved report to update");
            return;
        }

        FrameLayout container = new FrameLayout(this);
        helper.createReportView(this, report, container);
        Bitmap bitmap = ImageHelper.getBitmapFromView(container);
        // Keep the first page only
        int pageHeight = (int) getResources().getDimension(R.dimen.height_of_a4);
        if (bitmap.getHeight() > pageHeight + 10) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pageHeight);
        }
        report.setThumbnail(ImageHelper.scaleBitmap(bitmap, (int) getResources().getDimension(R.dimen.report_thumbnail_bitmap_width)));
        mReportDBHelper.updateThumbnail(report);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIBRARY && resultCode == RESULT_OK && data != null) {
            // The library's "start new alignment" hands back the machine to measure
            Machine machine = data.getParcelableExtra(CommonMachineLibraryActivity.EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT);
            if (machine != null) {
                onNewMeasurement(machine);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNewMeasurement(Machine machine) {
        Log.d(TAG, "onNewMeasurement()");
        TksaApplication app = (TksaApplication) getApplication();
        app.setMeasurement(null);
        app.setStoredBundle(null);
        // A null machine lets the measure screen create a fresh one
        app.setMachine(machine);
        startActivityForResult(new Intent().setClassName(this, MEASURE_ACTIVITY), REQUEST_MEASUREMENT);
    }

    @Override
    public void onResumeMeasurement() throws ClassNotFoundException {
        Log.d(TAG, "onResumeMeasurement()");
        Intent intent = new Intent(this, Class.forName(MEASURE_ACTIVITY));
        Bundle previousMeasurements = ((TksaApplication) getApplication()).getBundleForPreviousMeasurements();
        if (previousMeasurements != null) {
            intent.putExtras(previousMeasurements);
        }
        startActivityForResult(intent, REQUEST_MEASUREMENT);
    }

    @Override
    public void onSettingsSelected() {
        ((TksaApplication) getApplication()).getAnalyticsHelper().getApplicationApi().sendScreen(getString(R.string.analytics_settings));
        startActivity(new Intent().setClassName(this, SETTINGS_ACTIVITY));
    }

    @Override
    public void onHelpSelected() {
        startActivity(new Intent().setClassName(this, HELP_ACTIVITY));
    }

    @Override
    public void onAppNewsSelected() {
        ((TksaApplication) getApplication()).getAnalyticsHelper().getApplicationApi().sendScreen(getString(R.string.analytics_app_news));
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SharedPrefsHelper.Key.NEWS_VIEWED, true).apply();
        startActivity(new Intent().setClassName(this, NEWS_ACTIVITY));
    }

    @Override
    public void onSupportSelected() {
        // The same support page as the help screen's "request support"
        ((TksaApplication) getApplication()).getAnalyticsHelper().getApplicationApi().sendScreen(getString(R.string.analytics_support));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_URL)));
    }

    /**
     * Adds the report to the selection, or removes it when it is selected already, and shows the
     * selection on the grid.
     */
    @Override
    public void onReportMultiSelected(long id) {
        if (!mSelectedReports.remove(id)) {
            mSelectedReports.add(id);
        }
        CommonReportGridFragment gridFragment = getGridFragment();
        if (gridFragment != null) {
            gridFragment.setSelectedReports(mSelectedReports);
        }
    }

    /**
     * Deletes the selected reports, one by one as a single delete does, and clears the selection.
     */
    @Override
    public void onDeleteSelectedReports() {
        TksaApplication app = (TksaApplication) getApplication();
        for (long id : new ArrayList<>(mSelectedReports)) {
            mReportDBHelper.delete(id);
            if (app.getOngoingMeasurement() != null && app.getOngoingMeasurement().getId() == id) {
                app.setMeasurement(null);
            }
        }
        mSelectedReports.clear();
        CommonReportGridFragment gridFragment = getGridFragment();
        if (gridFragment != null) {
            gridFragment.setSelectedReports(mSelectedReports);
        }
    }

    private CommonReportGridFragment getGridFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        return fragment instanceof CommonReportGridFragment ? (CommonReportGridFragment) fragment : null;
    }
}
