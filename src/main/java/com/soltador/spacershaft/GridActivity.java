/*
 * Grid screen listing spacer reports, built on AbstractGridActivity with a ReportDBHelper over
 * SpacerDetailsDAO. onCreate installs the helper, adds the grid fragment once, pads the content
 * for the system bars and runs any "shortcut" action passed in the intent. The listener callbacks
 * open the machine library, open a report (marking it read first if needed) or delete one after
 * confirmation. A successful measurement result updates the application's ongoing report, and all
 * other results go to the base class.
 */
package com.soltador.spacershaft;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.spacershaft.fragment.ReportGridFragment;
import com.soltador.spacershaft.helper.ReportFragmentHelper;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.utilities.DialogUtil;
import com.soltador.utilities.Log;

import org.json.JSONObject;

public class GridActivity extends AbstractGridActivity {
    private static final String TAG = GridActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is set before super.onCreate so it is already in place when the base class's
        // onCreate runs.
        setReportDBHelper(new ReportDBHelper(new SpacerDetailsDAO(this)));
        super.onCreate(savedInstanceState);

        // Adding the fragment only when the tag is not found keeps a recreated activity from
        // showing two grids.
        if (getSupportFragmentManager().findFragmentByTag(ReportGridFragment.TAG) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(com.soltador.common.R.id.content, ReportGridFragment.newInstance(), ReportGridFragment.TAG);
            transaction.commit();
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Pad the content so it stays clear of the system bars
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("shortcut")) {
                String shortcutAction = b.getString("shortcut");
                // Removed from the intent itself, so a recreation does not run the action again.
                getIntent().removeExtra("shortcut");
                resolveShortcutAction(shortcutAction);
            }
        }
    }


    @Override
    public void onLibrarySelected() {
        // Open machine library
        Intent intent = new Intent(this, MachineLibraryActivity.class);
        startActivityForResult(intent, REQUEST_LIBRARY);
    }


    @Override
    public void onReportSelected(boolean readDetails, long reportId) {
        // A report whose details were not yet read is marked read before it is opened; in either
        // case the report activity starts.
        if (!readDetails) {
            markReportAsRead(reportId);
        }

        ReportActivity.startActivity(this, reportId);
    }

    @Override
    public void onDeleteReport(final long reportId) {
        AlertDialog dialog = new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                .setTitle(getResources().getString(com.soltador.common.R.string.DeleteReportKey))
                .setNeutralButton(getResources().getString(com.soltador.common.R.string.CancelKey), null)
                .setPositiveButton(getResources().getString(com.soltador.common.R.string.DeleteReportKey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getReportDBHelper().delete(reportId);
                        // The null check guards getId; when the deleted report is the ongoing
                        // measurement, the application's measurement is cleared so it no longer
                        // refers to the removed row.
                        if (((TksaApplication) getApplication()).getOngoingMeasurement() != null) {
                            if (reportId == ((TksaApplication) getApplication()).getOngoingMeasurement().getId()) {
                                ((TksaApplication) getApplication()).setMeasurement(null);
                            }
                        }
                    }
                })
                .create();
        dialog.show();
        DialogUtil.fixDialogWidth(this, dialog);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful measurement results are handled here; every other request code or result
        // goes to the base class.
        if (requestCode == REQUEST_MEASUREMENT && resultCode == RESULT_OK) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // When nothing is stored, the default "" makes the JSONObject constructor throw, so
            // the catch below skips updateReport.
            String json = prefs.getString("myobject", "");

            Log.d(TAG, "json from SP " + json);

            Gson gson = new GsonBuilder().create();

            JSONObject tempJson;
            try {
                tempJson = new JSONObject(json);
                // getString throws if the stored JSON has no "machine" key, which also skips the
                // update.
                Log.d(TAG, "JSONOBject " + tempJson.getString("machine"));
                // The stored JSON is written before the report is inserted, so it has no row id;
                // the saved report is the application's ongoing measurement.
                SpacerReport report = (SpacerReport) ((TksaApplication) getApplication()).getOngoingMeasurement();

                updateReport(report, data, new ReportFragmentHelper());

            } catch (Exception e) {
                // Any failure is only printed, and the activity continues without updating the
                // report.
                e.printStackTrace();
            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void markReportAsRead(long id) {
        Log.d(TAG, "markReportAsRead(" + id + ")");
        // Reading state is changed through the same report helper used for deletes.
        getReportDBHelper().markReportRead(id);
    }
}
