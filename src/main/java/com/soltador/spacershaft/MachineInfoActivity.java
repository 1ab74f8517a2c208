/*
 * Hosts the machine information screen by adding a MachineInfoFragment and routing the results of
 * child screens back into it. onActivityResult handles three request codes. A thermal growth edit
 * stores the returned machine in the application and refreshes the fragment. A barcode lookup
 * finds the machine row whose tagUUID matches and loads it into the fragment. A barcode assignment
 * rejects a tag the library already holds; otherwise it tags the application's current machine and
 * the fragment, then logs the library's tagged count to analytics. The edit callbacks start the
 * tolerance and target value editors, whose results come back through onActivityResult.
 */
package com.soltador.spacershaft;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.fragment.MachineInfoFragment;
import com.soltador.spacershaft.helper.FirebaseAnalyticsHelper;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class MachineInfoActivity extends CommonMachineInfoActivity implements IMachineInfoFragment.IMachineInformationFragmentListener{

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Public static access
     * @param activity Activity
     */
    public static void startActivityForResult(AppCompatActivity activity, Machine machine, View view, int resultCode, boolean isReverseSide) {
        // Packs the reverse-side flag under "reverse_side", and the caller's resultCode becomes
        // the request code that comes back to the caller's onActivityResult.
        final Intent intent = new Intent(activity, MachineInfoActivity.class);

        final Bundle bundle = new Bundle();
        bundle.putBoolean("reverse_side", isReverseSide);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final View decorView = getWindow().getDecorView();
        WindowCompat.getInsetsController(getWindow(), decorView);

        // Pads the decor view by the left, top and right system bar insets but leaves the bottom
        // at zero, so content can run under the bottom bar; the insets are returned so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
            final Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0);
            return insets;
        });

        // The inherited fragment field is only filled when it is null, which keeps a second
        // fragment from being added. The fragment starts with no machine argument, and a machine
        // reaches it later through loadArguments.
        if (mMachineInfoFragment == null) {
            mMachineInfoFragment = MachineInfoFragment.newInstance(null, isOnReverseSide());
            getSupportFragmentManager().beginTransaction().add(com.soltador.common.R.id.container, mMachineInfoFragment, "MachineInfoFragment").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_THERMALGROWTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The application's machine is only replaced when the editor sent one back, but
                // the fragment's compensation display is refreshed in both cases.
                if (bundle.containsKey("EXTRA_UPDATED_MACHINE")) {
                    SpacerMachine machine = (SpacerMachine) bundle.getParcelable("EXTRA_UPDATED_MACHINE");
                    ((TksaApplication)getApplication()).setMachine(machine);
                }
                mMachineInfoFragment.updateThermalGrowthCompensation();
            }
        } else if (requestCode == REQ_FIND_BARCODE) {
            if (resultCode == RESULT_OK) {
                final Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // The scanned value is bound to the "?" placeholder instead of being concatenated
                // into the selection string.
                String selection = "tagUUID = ?";
                final Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS,
                        selection, new String[]{barcode.rawValue}, null);
                // Only the first matching row is used, and the fragment receives just its machine
                // UUID under "ARG_MACHINE_UUID".
                if (cursor.moveToFirst()) {
                    final SpacerMachine machine = new SpacerMachine(cursor);
                    final Bundle bundle = new Bundle();
                    bundle.putString("ARG_MACHINE_UUID", machine.getMachineUuid());

                    mMachineInfoFragment.loadArguments(bundle);
                } else {
                    new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(com.soltador.common.R.string.MachineLibraryNoMachineFoundKey))
                            .setPositiveButton(getString(com.soltador.common.R.string.OkKey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                // Runs after both the found and not-found branches.
                cursor.close();
            }
        } else if (requestCode == REQ_ADD_BARCODE) {
            if(resultCode == RESULT_OK) {
                final Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // An empty scan returns before any query runs, so the machine and the fragment
                // stay unchanged.
                if (TextUtils.isEmpty(barcode.rawValue)) {
                    return;
                }
                String selection = "tagUUID = ?";
                final Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS,
                        selection, new String[]{barcode.rawValue}, null);
                // The query already filters on the scanned value, so the list is non-empty exactly
                // when some machine holds this tag; scanning "A1" while one stored machine has
                // tagUUID "A1" gives ["A1"] and the already-used dialog.
                List<String> qrCodes = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        qrCodes.add(cursor.getString(cursor.getColumnIndex("tagUUID")));
                    } while (cursor.moveToNext());
                }
                if (qrCodes.contains(barcode.rawValue)) {
                    new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(com.soltador.common.R.string.MachineQRCodeAlreadyUsedKey))
                            .setPositiveButton(getString(com.soltador.common.R.string.OkKey), null)
                            .create()
                            .show();
                } else {
                    // In this branch the query matched no rows, so the list now holds only the new
                    // tag and the size passed to createdQrCode below is 1.
                    qrCodes.add(barcode.rawValue);
                    // Set tagUUID
                    ((TksaApplication)getApplication()).getMachine().setRawTag(barcode.rawValue);

                    // Set QR Code in Fragment
                    mMachineInfoFragment.setQrCode(barcode.rawValue);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // Defaults to false; after createdQrCode once returns true the flag is saved
                    // as true and the milestone check is skipped from then on.
                    final boolean reachedQrCodes = prefs.getBoolean("ElevenQRCodesInLibraryKey", false);
                    // Counts every library row whose tagUUID is not null, not only rows matching
                    // this scan; the count is sent to analytics as a string.
                    final Cursor taggedCursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, "tagUUID NOTNULL ", null, null);
                    Log.d("QRCODE", "cursor " + taggedCursor.getCount());
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalyticsHelper.QR_CODES_COUNT, taggedCursor.getCount() + "");
                    taggedCursor.close();
                    mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, bundle);
                    Log.d("QRCODE", "TAG " + qrCodes.size());
                    if(!reachedQrCodes) {
                        if (((TksaApplication)getApplication()).getAnalyticsHelper().getMachineApi().createdQrCode(qrCodes.size())) {
                            prefs.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
                        }
                    }
                }
                cursor.close();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Intentionally empty: this screen adds no menu items for the fragment.
     */
    @Override
    public void onFragmentOnCreateOptionsMenu(Fragment fragment) {
    }

    @Override
    public void onEditTargetValues() {
        // Do nothing
    }

    @Override
    public void onEditTolerances(int id) {
        // Passes the tolerance rpm of the machine held by the application; the result arrives
        // under EDIT_TOLERANCE_REQUEST, which this class passes on to the superclass.
        EditTolerancesActivity.startActivityForResult(this, null, ((TksaApplication)getApplication()).getMachine().getToleranceRpm(), EDIT_TOLERANCE_REQUEST);
    }

    @Override
    public void onEditThermalGrowthCompensation() {
        // Casts the application's machine to SpacerMachine, so any other Machine subtype throws
        // ClassCastException here; the result returns through the EDIT_THERMALGROWTH_REQUEST
        // branch.
        EditTargetValuesActivity.startActivityForResult(this, findViewById(com.soltador.common.R.id.content), EDIT_THERMALGROWTH_REQUEST, (SpacerMachine)((TksaApplication)getApplication()).getMachine());
    }

    /**
     * Clears the QR code shown in the fragment by setting it to null.
     */
    @Override
    protected void deleteQrCodeFor(String barcode) {
        // Remove qr code from machine in MachineInfoFragment
        mMachineInfoFragment.setQrCode(null);
    }
}
