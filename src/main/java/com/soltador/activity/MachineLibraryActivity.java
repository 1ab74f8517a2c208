/*
 * Adapts the shared machine library screen to spacer machines by supplying concrete fragments and
 * detail intents, and by writing changes through the content providers. Results from the
 * thermal-growth and tolerance editors, picture choices, QR tag changes and signature removal each
 * become one ContentValues update. That update goes to the machine or report row addressed by
 * appending its UUID or id to the provider URI. Selecting a machine on a large screen arms a
 * right-hand action that runs a cursor loader for that machine, and a delivered row is turned into
 * a SpacerMachine and handed to passMachineAndFinish. Scanned barcodes are matched against the
 * tagUUID column, either to attach a new tag or to open the machine that already carries it.
 */
package com.soltador.activity;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.activity.CommonMachineLibraryActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.spacershaft.fragment.MachineDetailsFragment;
import com.soltador.spacershaft.fragment.MachineListFragment;
import com.soltador.spacershaft.fragment.ReportFragment;
import com.soltador.spacershaft.fragment.ReportListFragment;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class MachineLibraryActivity extends CommonMachineLibraryActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = "MachineLibraryActivity";

	/**
	 * Loader id shared by onSelectedMachine, onCreateLoader, onLoadFinished and onDestroy;
	 * onCreateLoader returns null for any other id.
	 */
	private static final int MACHINE_UUID_LOADER = 30001;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The loader exists only if the start-alignment action was tapped, so it is destroyed only
		// when present.
		if (getLoaderManager().getLoader(MACHINE_UUID_LOADER) != null)
		{
			getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Two editor results are handled here, and every other request code goes to the base
		// class.
		if(requestCode == REQ_EDIT_THERMAL_GROWTH){
			if(resultCode == RESULT_OK){
				Bundle b = data.getExtras();
				// The thermal-growth editor returns the whole edited machine, and its eighteen
				// fields are copied into a single update only when that extra is present.
				if(b.containsKey("EXTRA_UPDATED_MACHINE")) {
					SpacerMachine m = b.getParcelable("EXTRA_UPDATED_MACHINE");
					ContentValues values = new ContentValues();
					values.put("ndes_high_temperature", m.getNdeSHighTemp());
					values.put("des_high_temperature", m.getDeSHighTemp());
					values.put("dem_high_temperature", m.getDeMHighTemp());
					values.put("ndem_high_temperature", m.getNdeMHighTemp());
					values.put("ndes_low_temperature", m.getNdeSLowTemp());
					values.put("des_low_temperature", m.getDeSLowTemp());
					values.put("dem_low_temperature", m.getDeMLowTemp());
					values.put("ndem_low_temperature", m.getNdeMLowTemp());
					values.put("heightShaftS", m.getHeightS());
					values.put("heightShaftM", m.getHeightM());
					values.put("stationaryMaterial", m.getMaterialS());
					values.put("movableMaterial", m.getMaterialM());
					values.put("lengthSF1ToSF2", m.getLengthSf1ToSf2());
					values.put("lengthSF2ToC", m.getLengthCToSf2());
					values.put("targetHorizontalOffset", m.getThermalGrowthHorizontalOffset());
					values.put("targetHorizontalAngle", m.getThermalGrowthHorizontalAngle());
					values.put("targetVerticalOffset", m.getThermalGrowthVerticalOffset());
					values.put("targetVerticalAngle", m.getThermalGrowthVerticalAngle());

					// The row is addressed by the UUID inside the returned parcel, not by the
					// machine shown in the details fragment.
					getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, m.getMachineUuid()),
							values, null, null);
				}
			}
		}else if(requestCode == REQ_EDIT_TOLERANCES){
			if(resultCode == RESULT_OK){
				Bundle data1 = data.getExtras();
				// The tolerance result carries no UUID, so the update targets the machine
				// currently held by the details fragment.
				String uuid = getMachineDetailsFragment(null).getMachineUuid();
				// Missing extras read as 0 or 0.0 here, because Bundle getters return those
				// defaults.
				int tolerance = data1.getInt("index");
				double ang_err = data1.getDouble("ang_err");
				double offset_err = data1.getDouble("offset_err");

				ContentValues values = new ContentValues();
				values.put("toleranceIndex", tolerance);
				values.put("toleranceAngle", ang_err);
				values.put("toleranceOffset", offset_err);

				getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid),
						values, null, null);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void selectedPicture(String machineUuid, ContentValues values)
	{
		// The picture columns prepared by the base class are written unchanged to the machine's
		// row.
		getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), values, null, null);
	}


	@Override
	public void onSelectedMachine(final String machineUuid)
	{
		Log.d(TAG, "onSelectedMachine(" + machineUuid + ")");
		final Bundle args = new Bundle();
		args.putString("ARG_MACHINE_UUID", machineUuid);

		// The start-alignment action is offered only for a real selection on a large screen; a
		// null UUID or a small screen clears it.
		if(machineUuid != null && !isSmallScreen){

			setRightAction(getString(com.soltador.common.R.string.StartNewAlignmentKey), new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// check if the machine loader is already running
					Loader loader = getSupportLoaderManager().getLoader(MACHINE_UUID_LOADER);
					// A live loader is restarted so it queries again with these args, while
					// initLoader creates one when none exists or it was reset.
					if (loader != null && !loader.isReset())
					{
						getSupportLoaderManager().restartLoader(MACHINE_UUID_LOADER, args, MachineLibraryActivity.this);
					}
					else
					{
						getSupportLoaderManager().initLoader(MACHINE_UUID_LOADER, args, MachineLibraryActivity.this);
					}
				}
			});

		}else{
			setRightAction(null, null);
		}
		// The list highlight and the switch to the machine view happen whether or not the right
		// action was armed.
		getMachineListFragment(null).toggleSelected(machineUuid);
		changeContentTo(CommonMachineLibraryActivity.Types.MACHINE, true, true, args);
	}

	@Override
	protected void requestAddBarCode(Barcode barcode)
	{

		// A null or empty scan is ignored before any query runs.
		if (TextUtils.isEmpty(barcode.rawValue))
		{
			return;
		}

		final String[] columns = {
				"tagUUID"
		};
		// Every tag already assigned to any machine is read so the scanned value can be checked
		// for uniqueness across the library.
		Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, columns, "tagUUID IS NOT NULL", null, null);

		List<String> qrCodes = new ArrayList<String>();
		if (cursor.moveToFirst())
		{
			do
			{
				qrCodes.add(cursor.getString(cursor.getColumnIndex("tagUUID")));
			}
			while (cursor.moveToNext());
		}

		// An empty list cannot contain the value, so this branch runs exactly when the scan is
		// unused. The new tag is added before counting: ten existing tags plus this scan pass 11
		// to createdQrCode.
		if (qrCodes.size() == 0 || !qrCodes.contains(barcode.rawValue))
		{
			qrCodes.add(barcode.rawValue);
			String machineUuid = getMachineDetailsFragment(null).getMachineUuid();
			ContentValues values = new ContentValues();
			values.put("tagUUID", barcode.rawValue);

			getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), values, null, null);

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MachineLibraryActivity.this);
			// The stored flag is checked first, so once createdQrCode has returned true the
			// analytics call is skipped on later scans.
			if (!sp.getBoolean("ElevenQRCodesInLibraryKey", false) && ((TksaApplication) getApplication()).getAnalyticsHelper().getMachineApi().createdQrCode(qrCodes.size()))
			{
				sp.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
			}
		}
		else if (qrCodes.contains(barcode.rawValue))
		{
			new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
					.setTitle(getString(com.soltador.common.R.string.MachineQRCodeAlreadyUsedKey))
					.setPositiveButton(getString(com.soltador.common.R.string.OkKey), null)
					.create().show();
		}

		// Closed after both branches, so the cursor is released whichever dialog or update ran.
		cursor.close();
	}

	@Override
	protected void deleteQrCodeFor(String machineUuid)
	{
		ContentValues values = new ContentValues();
		// Nulling the column frees the scanned value, so a later requestAddBarCode can assign it
		// to another machine.
		values.putNull("tagUUID");

		String selection = "machineUuid = ?";
		String[] selectionArgs = { machineUuid };

		// The row is addressed both by the URI path and by a machineUuid selection with the same
		// value.
		getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), values, selection, selectionArgs);
	}
	
	@Override
	protected void removeSignature(long reportId){
		ContentValues values = new ContentValues();
		// Clearing the signature date and data unsigns the report, and the same update sets
		// ignore_notifications.
		values.put("ignore_notifications", true);
		values.putNull("signaturedate");
		values.putNull("signaturedata");
		getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), values, null, null);

	}

	@Override
	protected void requestFindBarCode(Barcode barcode)
	{
		// Only the first row whose tag equals the scanned value is used.
		Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, "tagUUID = ?",
				new String[] { barcode.rawValue }, null);

		if (cursor.moveToFirst())
		{
			SpacerMachine machine = new SpacerMachine(cursor);
			// Going through onSelectedMachine gives the same list highlight, content and right
			// action as a tap in the list.
			onSelectedMachine(machine.getMachineUuid());
		}
		else
		{
			new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
					.setTitle(getString(com.soltador.common.R.string.MachineLibraryNoMachineFoundKey))
					.setPositiveButton(getString(com.soltador.common.R.string.OkKey), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();
		}

		cursor.close();
	}

	@Override
	public void onEditTargetValues()
	{


	}

	@Override
	protected void requestEditTolerance(Bundle args) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
	{
		// Only the machine loader is created here.
		if (id != MACHINE_UUID_LOADER)
		{
			return null;
		}

		// The URI ends with ARG_MACHINE_UUID from args, so args must carry it, as the bundle built
		// in onSelectedMachine does.
		return new CursorLoader(this,
				Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")),
				MachineLibraryContract.ALL_COLUMNS,
				null,
				null,
				null);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		// An empty cursor, for example when the machine row no longer exists, leaves the screen as
		// it is.
		if (loader.getId() == MACHINE_UUID_LOADER && cursor.moveToFirst())
		{
			passMachineAndFinish(new SpacerMachine(cursor));
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		loader.getId();
	}

	@Override
	public void onFragmentOnCreateOptionsMenu(Fragment fragment)
	{

	}

	@Override
	protected CommonMachineListFragment getMachineListFragment(Bundle args)
	{
		// Looked up by the shared tag; a missing fragment is created from args and returned
		// without being added here, while an existing one keeps its current arguments.
		MachineListFragment fragment = (MachineListFragment) getSupportFragmentManager().findFragmentByTag(CommonMachineListFragment.TAG);
		if (fragment == null)
		{
			fragment = MachineListFragment.newInstance(args);
			return fragment;
		}
		return fragment;
	}

	@Override
	protected CommonReportListFragment getReportListFragment(Bundle args)
	{
		// An existing report list reloads its arguments only when args is non-null.
		ReportListFragment fragment = (ReportListFragment) getSupportFragmentManager().findFragmentByTag(CommonReportListFragment.TAG);
		if (fragment == null)
		{
			fragment = ReportListFragment.newInstance(args);
			return fragment;
		}
		else if (args != null)
		{
			fragment.loadArguments(args);
		}
		return fragment;
	}

	@Override
	protected CommonMachineDetailsFragment getMachineDetailsFragment(Bundle args)
	{
		MachineDetailsFragment fragment = (MachineDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG);
		if (fragment == null)
		{
			fragment = MachineDetailsFragment.newInstance(args);

			return fragment;
		}
		else
		{
			// An existing details fragment receives args as given, including the null passed by
			// the tolerance and barcode callers.
			fragment.loadArguments(args);
			return fragment;
		}
	}

	@Override
	protected CommonReportFragment getReportDetailsFragment(Bundle args)
	{
		ReportFragment fragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag(CommonReportFragment.TAG);
		if (fragment == null)
		{
			// Creating a fresh report fragment reads ARG_REPORT_ID, so args must be non-null on
			// this path.
			fragment = ReportFragment.newInstance(args.getLong("ARG_REPORT_ID"));
			return fragment;
		}
		else
		{
			fragment.loadArguments(args);
		}
		return fragment;
	}

	@Override
	protected Intent getMachineDetailIntent(Bundle args) {
		// The args are not forwarded, so the details activity starts with no extras.
		return new Intent(this, MachineLibraryDetailsActivity.class);
	}

	@Override
	protected Intent getReportDetailIntent(Bundle args) {
		Intent intent = new Intent(this, ReportActivity.class);
		// The report id moves from the fragment argument key to the activity extra key.
		intent.putExtra("EXTRA_REPORT_ID", args.getLong("ARG_REPORT_ID"));
		return intent;
	}

	@Override
	public void onEditReport(boolean isReadOnly){
		final CommonReportFragment reportFragment = getReportDetailsFragment(null);
		// For a signed, read-only report, confirming the dialog first removes the signature, then
		// calls this method again with false to open the editor. The dialog offers only that
		// positive button.
		if(isReadOnly){
			new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
					.setTitle(getString(com.soltador.common.R.string.ReportEditingSignedReportKey))
					.setMessage(getString(com.soltador.common.R.string.ReportEditingSignedReportMsgKey))
					.setPositiveButton(getString(com.soltador.common.R.string.ReportEditReportKey), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							removeSignature(reportFragment.getReport().getId());

							onEditReport(false);
						}
					})
					.create().show();
		}else{

			// The result arrives with REQ_EDIT_REPORT, which onActivityResult here passes on to
			// the base class.
			EditReportActivity.startActivityForResult(this, REQ_EDIT_REPORT, reportFragment.getReport().getId());
		}
	}

	@Override
	public void onReportSelected(boolean read, long id){
		// Only reports not yet read are marked read before the base class handles the
		// selection.
		if(!read) {
			markReportAsRead(id);
		}
		super.onReportSelected(read, id);
	}

	private void markReportAsRead(final long id){
		Log.d(TAG, "markReportAsRead(" + id + ")");
		ReportDBHelperInterface reportDBHelper = getReportDBHelper();
		// When no helper is available, the read flag is skipped without error.
		if (reportDBHelper != null) {
			reportDBHelper.markReportRead(id);
		}
	}

}
