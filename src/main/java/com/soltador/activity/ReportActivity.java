/*
 * Shows one stored report through the base report activity, with a spacer-shaft report database
 * helper plugged in. The report fragment is added once, and the window's root view is padded for
 * the system bars. getPages gives the base class the page views, with the photo page included only
 * when it is visible. Deleting a report and removing a signature go through the reports content
 * provider by row id, and a signed report shows a warning before editing.
 */
package com.soltador.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.soltador.common.activity.CommonReportActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.IReportFragmentListener;
import com.soltador.spacershaft.fragment.ReportFragment;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

public class ReportActivity extends CommonReportActivity implements IReportFragmentListener, CommonEditReportFragment.IFragmentListener {
    /**
     * Launches the report screen with the report row id passed as an extra.
     */
    public static void startActivity(@NonNull final AppCompatActivity inContext, final long inReportId) {
        final Intent vIntent = new Intent(inContext, ReportActivity.class);
        vIntent.putExtra("EXTRA_REPORT_ID", inReportId);
        inContext.startActivity(vIntent);
    }

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        // The helper is set before super.onCreate, so it is already in place while the base class
        // sets itself up.
        setReportDBHelper(new ReportDBHelper(new SpacerDetailsDAO(this)));
        super.onCreate(inSavedInstanceState);
        // After recreation the fragment manager restores the tagged fragment, so the check
        // prevents a second copy from being added. mReportId is set by the base class.
        if(getSupportFragmentManager().findFragmentByTag(ReportFragment.TAG) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(
                        com.soltador.common.R.id.container,
                        ReportFragment.newInstance(mReportId),
                        ReportFragment.TAG
                    ).commit();
        }
        View view = getWindow().getDecorView();
        WindowCompat.getInsetsController(getWindow(),view);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v,windowInset)->{
            Insets  insets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, top and right padding follow the system bars, and the bottom padding is always
            // zero. The insets are returned unconsumed.
            v.setPadding(insets.left,insets.top,insets.right,0);
            return  windowInset;
        });
    }

    @Override
    protected View[] getPages() {
        View vView = findViewById(com.soltador.common.R.id.report_view);
        View vPhotoPage = vView.findViewById(com.soltador.common.R.id.report_extra_photos_page);
        // When the photo page is visible there are 3 pages, otherwise 2, and the photo page is
        // always last.
        int vPageCount = vPhotoPage.getVisibility() == View.VISIBLE ? 3 : 2;
        View[] vPages = new View[vPageCount];
        vPages[0] = vView.findViewById(com.soltador.spacershaft.R.id.report_page_1);
        vPages[1] = vView.findViewById(com.soltador.spacershaft.R.id.report_page_2);
        if(vPageCount > 2) {
            vPages[2] = vView.findViewById(com.soltador.common.R.id.report_extra_photos_page);
        }
        return vPages;
    }

    @Override
    protected void deleteReport(long inRowId) {
        // Deletes the single report row addressed by its id.
        getContentResolver().delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, inRowId), null, null);
    }

    @Override
    protected void removeSignature(long inReportId) {
        final ContentValues vValues = new ContentValues();
        vValues.putNull("signaturedate");
        vValues.putNull("signaturedata");
        // Both signature columns are set to null in the same update.
        getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, inReportId), vValues, null, null);
    }

    @Override
    public void onEditReport(boolean inHasSignature) {
        // A signed report shows the signature warning instead of opening the editor. An unsigned
        // report opens EditReportActivity with request code 12234.
        if(inHasSignature) {
            showSignatureWarning(mReportId);
        } else {
            EditReportActivity.startActivityForResult(this, 12234, mReportId);
        }
    }

}
