/*
 * Shows and edits one spacer-shaft machine record through a set of cards, backed by two cursor
 * loaders on the machines content provider. The list loader queries every machine and hands the
 * cursor to the machine-id card. The UUID loader runs only when the arguments carry
 * "ARG_MACHINE_UUID"; it builds a SpacerMachine from the first row, stores it with setMachine and
 * pushes its fields into each card. Edits to id, gap, photo, adjustment method and distances
 * become ContentValues written at once by updateMachine, while tolerance and target-value clicks
 * open editor activities instead. The placeholder view stays up until the UUID query returns a
 * row.
 */
package com.soltador.spacershaft.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.GlobalValues;
import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.spacershaft.EditTolerancesActivity;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.views.cards.SpacerDistancesCard;
import com.soltador.spacershaft.views.cards.SpacerToleranceCard;
import com.soltador.utilities.Log;

public class MachineDetailsFragment extends CommonMachineDetailsFragment<SpacerMachine> implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = MachineDetailsFragment.class.getSimpleName();

	/**
	 * Loader ids that onCreateLoader and onLoadFinished switch on and that onDestroy tears down;
	 * they must differ so the two queries stay apart in this fragment's LoaderManager.
	 */
	private static final int MACHINE_UUID_LOADER = 10002;
	private static final int MACHINE_LIST_LOADER = 10003;


	public static MachineDetailsFragment newInstance(Bundle args) {
		Log.v(TAG, "newInstance()");

		MachineDetailsFragment fragment = new MachineDetailsFragment();
		// A null argument becomes an empty Bundle, so getArguments() is never null; loadArguments
		// then finds no UUID and only the list loader runs.
		fragment.setArguments(args == null ? new Bundle() : args);
		return fragment;
	}


	@Override
	protected void addCards() {
		Log.v(TAG, "addCards()");

		// These are the cards that getCard looks up later; every listener setup and update method
		// below skips its card when getCard returns null.
		addCardFragments(
			MachineIdCard.newInstance(),
			SpacerDistancesCard.newInstance(false),
			GapCard.newInstance(),
			PhotoCard.newInstance(),
			SpacerToleranceCard.newInstance(),
			VerticalAdjustmentCard.newInstance(),
			TargetValuesCard.newInstance(0));
	}


	@Override
	public void onStart() {
		super.onStart();

		Log.v(TAG, "onStart()");

		SpacerDistancesCard cardDistances = getCard(SpacerDistancesCard.class);
		if (cardDistances != null) {
			// Listeners are attached in onStart, so they are set again each time the fragment
			// starts; every distance callback writes its value straight to the provider.
			cardDistances.setListener(new SpacerDistancesCard.OnDistancesCardChangedListener() {

				@Override
				public void onCardClicked(DistancesCard card) {
					// no op in this fragment
				}

				@Override
				public void onNewDistanceStoC(double meters) {
					Log.v(TAG, "onNewDistanceStoC() " + meters);

					ContentValues cv = new ContentValues();
					cv.put("lengthSUToC", meters);
					updateMachine(cv);
				}

				@Override
				public void onNewDistanceCoupling(double meters) {
					Log.v(TAG, "onNewDistanceCoupling() " + meters);

					ContentValues cv = new ContentValues();
					cv.put("length_coupling", meters);
					updateMachine(cv);
				}

				@Override
				public void onNewDistanceCtoM(double meters) {
					Log.v(TAG, "onNewDistanceCtoM() " + meters);

					SpacerDistancesCard distancesCard = getCard(SpacerDistancesCard.class);
					ContentValues cv = new ContentValues();
					cv.put("lengthCToMU", meters);
					// lengthCToMF1 holds the cumulative distance to foot 1: the new C-to-M plus
					// the card's current M-to-F1, e.g. 0.30 + 0.20 = 0.50 meters.
					cv.put("lengthCToMF1", meters + distancesCard.getDistanceMtoF1());
					updateMachine(cv);
				}

				@Override
				public void onNewDistanceMtoF1(double meters) {
					Log.v(TAG, "onNewDistanceMtoF1() " + meters);

					SpacerDistancesCard distancesCard = getCard(SpacerDistancesCard.class);
					ContentValues cv = new ContentValues();
					// M-to-F1 has no column of its own in these writes; it is stored only inside
					// this sum, e.g. card C-to-M 0.30 plus new 0.25 gives lengthCToMF1 = 0.55.
					cv.put("lengthCToMF1", distancesCard.getDistanceCtoM() + meters);
					updateMachine(cv);
				}

				@Override
				public void onNewDistanceF1toF2(double meters) {
					Log.v(TAG, "onNewDistanceF1toF2() " + meters);

					ContentValues cv = new ContentValues();
					cv.put("lengthMF1ToMF2", meters);
					updateMachine(cv);
				}

				@Override
				public void focusChanged(boolean focus) {
					// no op in this fragment
				}
			});
		}

		SpacerToleranceCard cardTolerance = getCard(SpacerToleranceCard.class);
		if (cardTolerance != null) {
			cardTolerance.setListener(new SpacerToleranceCard.OnToleranceCardChangedListener() {

				@Override
				public void onCardClicked(SpacerToleranceCard card) {
					Log.v(TAG, "onCardClicked()");

					// Tolerance editing is routed through onRequestEditTolerance using the rpm the
					// card currently shows.
					onRequestEditTolerance(card.getRpm());
				}
			});
		}

		TargetValuesCard cardTargets = getCard(TargetValuesCard.class);
		if (cardTargets != null) {
			cardTargets.setListener(new TargetValuesCard.OnTargetValuesCardChangedListener() {

				@Override
				public void onCardClicked(TargetValuesCard card) {
					Log.v(TAG, "onCardClicked()");

					// Opens the target-values editor for the current machine; its result comes
					// back to the host activity under REQ_EDIT_THERMAL_GROWTH.
					EditTargetValuesActivity.startActivityForResult((AppCompatActivity) getActivity(), null, CommonMachineLibraryDetailsActivity.REQ_EDIT_THERMAL_GROWTH, getMachine());
				}
			});
		}

		// Starts on the placeholder so the form stays hidden until the UUID loader finds a row.
		toggleActiveViewContent(ContentType.PLACEHOLDER);

		// The machine list is queried on every start, whether or not a UUID was passed.
		runQueryLoader(MACHINE_LIST_LOADER, null);

		loadArguments(getArguments());
	}


	@Override
	public void loadArguments(Bundle args) {
		Log.v(TAG, "loadArguments()");

		// If needed, load machine details
		if (args != null && args.containsKey("ARG_MACHINE_UUID")) {
			// Without the key no machine query runs and the placeholder remains.
			runQueryLoader(MACHINE_UUID_LOADER, args);
		}
	}


	@Override
	public void loadMachine(SpacerMachine machine) {
		Log.v(TAG, "loadMachine()");

		updateMachineIdCard(machine);
		updateSpacerDistancesCard(machine);
		updateGapCard(machine);
		updatePhotoCard(machine);
		updateSpacerToleranceCard(machine);
		updateVerticalAdjustmentCard(machine);
		updateTargetValuesCard(machine);
	}


	@Override
	protected void onMachineIdChanged(String machineId) {
		Log.v(TAG, "onMachineIdChanged() " + machineId);

		ContentValues cv = new ContentValues();
		cv.put("machineid", machineId);
		// The static GlobalValues fields are set before the write, recording that the id changed
		// and to what.
		GlobalValues.isMachineIDChanged = true;
		GlobalValues.newMachineID = machineId;
		updateMachine(cv);
	}


	@Override
	protected void onGapDiameterChanged(double value) {
		Log.v(TAG, "onGapDiameterChanged() " + value);

		ContentValues cv = new ContentValues();
		cv.put("couplingDiameter", value);
		updateMachine(cv);
	}


	@Override
	protected void onDeletePhoto() {
		Log.v(TAG, "onDeletePhoto()");

		ContentValues cv = new ContentValues();
		// Both photo columns are set to SQL NULL in the same update.
		cv.putNull("photodata");
		cv.putNull("thumbnail");
		updateMachine(cv);
	}


	@Override
	protected void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod method) {
		Log.v(TAG, "onAdjustmentMethodChanged()");

		ContentValues cv = new ContentValues();
		// Stores true only for CHOCKS and false for any other method.
		cv.put("usesChocks", (method == VerticalAdjustmentCard.AdjustmentMethod.CHOCKS));
		updateMachine(cv);
	}


	@Override
	protected void onRequestEditTolerance(String rpm) {
		Log.v(TAG, "onRequestEditTolerance() " + rpm);

		EditTolerancesActivity.startActivityForResult((AppCompatActivity) getActivity(), null, rpm, CommonMachineLibraryDetailsActivity.REQ_EDIT_TOLERANCES);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.v(TAG, "onDestroy()");

		// Only loaders that currently exist are destroyed.
		if (getLoaderManager().getLoader(MACHINE_UUID_LOADER) != null) {
			getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
		}
		if (getLoaderManager().getLoader(MACHINE_LIST_LOADER) != null) {
			getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
		}
	}


	/**
	 * Runs (or restarts) a loader to query.
	 *
	 * @param id   The loader ID.
	 * @param args Arguments to pass to the onCreateLoader callback.
	 */
	@Override
	protected void runQueryLoader(int id, Bundle args) {
		Log.v(TAG, "runQueryLoader()");

		// An existing, non-reset loader is restarted so new args, such as a different UUID, take
		// effect; initLoader would reuse that loader and ignore them.
		Loader<Object> loader = getLoaderManager().getLoader(id);
		if ((loader != null) && !loader.isReset()) {
			getLoaderManager().restartLoader(id, args, this);
		} else {
			getLoaderManager().initLoader(id, args, this);
		}
	}


	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.v(TAG, "onCreateLoader() " + id);

		switch (id) {
			case MACHINE_LIST_LOADER:
				return new CursorLoader(
					getActivity(),
					MachinesProvider.MACHINES_URI,
					MachineLibraryContract.ALL_COLUMNS,
					null,
					null,
					null);

			case MACHINE_UUID_LOADER:
				// The UUID is appended as the last path segment; args must be non-null and hold
				// the key, which loadArguments checks before starting this loader.
				return new CursorLoader(
					getActivity(),
					Uri.withAppendedPath(
						MachinesProvider.MACHINES_URI,
						args.getString("ARG_MACHINE_UUID")),
					MachineLibraryContract.ALL_COLUMNS,
					null,
					null,
					null);
		}

		// Any other id yields no loader.
		return null;
	}


	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.v(TAG, "onLoadFinished()");

		switch (loader.getId()) {
			case MACHINE_UUID_LOADER:
				// Queried a specific machine
				// Populate user interface with machine details
				if (cursor.moveToFirst()) {
					SpacerMachine machine = new SpacerMachine(cursor);
					// Stored before loadMachine so later getMachine() calls, such as the
					// target-values click, return this record.
					setMachine(machine);
					loadMachine(machine);
					toggleActiveViewContent(ContentType.FORM);
				} else {
					toggleActiveViewContent(ContentType.PLACEHOLDER);
				}
				break;

			case MACHINE_LIST_LOADER:
				MachineIdCard cardMachineId = getCard(MachineIdCard.class);
				if (cardMachineId != null) {
					// The machine-id card receives the cursor over all machines.
					cardMachineId.swapCursor(cursor);
				}
				break;
		}
	}


	public void onLoaderReset(Loader<Cursor> loader) {
		// no op
	}


	/**
	 * Updates the machine specified by UUID through the machines content provider.
	 *
	 * @param cv Updated machine values.
	 */
	private void updateMachine(ContentValues cv) {
		Log.v(TAG, "updateMachine()");

		// ContentResolver.update runs on the calling thread; the row is chosen by appending
		// getMachineUuid() to the machines URI.
		getActivity().getContentResolver().update(
			Uri.withAppendedPath(
				MachinesProvider.MACHINES_URI,
				getMachineUuid()),
			cv,
			null,
			null);
	}


	private void updateSpacerDistancesCard(SpacerMachine machine) {
		Log.d(TAG, "updateSpacerDistancesCard()");

		// Copies the five stored lengths into the distances card.
		SpacerDistancesCard groupDistances = getCard(SpacerDistancesCard.class);
		if (groupDistances != null) {
			groupDistances.setLengthStoC(machine.getLengthSToC());
			groupDistances.setLengthCoupling(machine.getLengthCoupling());
			groupDistances.setLengthCtoM(machine.getLengthCToM());
			groupDistances.setLengthMtoF1(machine.getLengthMToF1());
			groupDistances.setLengthF1toF2(machine.getLengthF1ToF2());
		}
	}


	private void updateSpacerToleranceCard(SpacerMachine machine) {
		Log.d(TAG, "updateSpacerToleranceCard()");

		SpacerToleranceCard groupTolerance = getCard(SpacerToleranceCard.class);
		if (groupTolerance != null) {
			// The rpm and the acceptable angle tolerance are set together in one call.
			groupTolerance.setTolerance(machine.getToleranceRpm(), machine.getAcceptableAngleTolerance());
		}
	}


	private void updateTargetValuesCard(SpacerMachine machine) {
		Log.d(TAG, "updateTargetValuesCard()");

		// Any non-zero thermal growth value means the machine has custom target values
		TargetValuesCard cardTarget = getCard(TargetValuesCard.class);
		if (cardTarget != null) {
			// All four thermal growth values at 0 gives false; any single non-zero value, e.g. a
			// vertical offset of 0.05, gives true.
			cardTarget.setUsersTargetValues(
				machine.getThermalGrowthHorizontalAngle() != 0 ||
					machine.getThermalGrowthHorizontalOffset() != 0 ||
					machine.getThermalGrowthVerticalAngle() != 0 ||
					machine.getThermalGrowthVerticalOffset() != 0);
		}
	}
}
