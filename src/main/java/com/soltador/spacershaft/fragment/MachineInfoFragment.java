/*
 * Shows and edits one spacer-shaft machine as a stack of card fragments. The shared state is the
 * machine held by the application object: every card update reads it and every card listener
 * writes to it. onCreate queues a reload of that machine by UUID when it has one. onStart wires
 * the card listeners, starts a loader over the whole machine library for the id card, and fills
 * the cards. When the UUID load finishes, the loaded machine replaces the application's machine
 * and the cards are redrawn. Distance edits go both to the machine and to default shared
 * preferences, and sendMachineInformation inserts or updates the machine through the machines
 * content provider.
 */
package com.soltador.spacershaft.fragment;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.helper.FirebaseAnalyticsHelper;
import com.soltador.spacershaft.objects.GlobalVariables;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;
import com.soltador.spacershaft.views.cards.SpacerDistancesCard;
import com.soltador.spacershaft.views.cards.SpacerToleranceCard;
import com.soltador.utilities.Log;

public class MachineInfoFragment extends CommonMachineInfoFragment implements IMachineInfoFragment, LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MachineInfoFragment.class.getSimpleName();
    /**
     * Loader ids let onCreateLoader, onLoadFinished and onLoaderReset tell the library-list load
     * apart from the single-machine load, so the two must stay distinct within this fragment's
     * LoaderManager.
     */
    private static final int MACHINE_LIST_LOADER = 101;
    private static final int MACHINE_UUID_LOADER = 102;
    /**
     * Set in onCreate and used by sendMachineInformation to log the library size on a first save.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment MachineInfoFragment.
     */
    public static MachineInfoFragment newInstance(final Machine machine, final boolean onReverseSide) {
        Log.v(TAG, "newInstance() " + onReverseSide);
        final MachineInfoFragment fragment = new MachineInfoFragment();
        final Bundle args = new Bundle();
        // Only the side flag goes into the arguments, under "reverse_side"; the machine shown is
        // read from the application object, not from these arguments.
        args.putBoolean("reverse_side", onReverseSide);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void addCards() {
        Log.v(TAG, "addCards()");
        // The card classes created here are the ones getCard looks up later; a card left out here
        // makes its update method and listener setup skip it through their null checks.
        addCardFragments(MachineIdCard.newInstance(), SpacerDistancesCard.newInstance(mOnReverseSide), GapCard.newInstance(), PhotoCard.newInstance(),
                SpacerToleranceCard.newInstance(), VerticalAdjustmentCard.newInstance(), TargetValuesCard.newInstance(0), ReportInformationCard.newInstance());
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // TextUtils.isEmpty treats null and "" alike. A non-empty UUID means the machine has a
        // provider row, so it is reloaded from there; otherwise the in-memory machine is kept as
        // is.
        if (!TextUtils.isEmpty(((TksaApplication) getActivity().getApplication()).getMachine().getMachineUuid())) {
            final Bundle args = new Bundle();
            args.putString("ARG_MACHINE_UUID", ((TksaApplication) getActivity().getApplication()).getMachine().getMachineUuid());
            // loadArguments sees ARG_MACHINE_UUID and starts the UUID loader, whose result arrives
            // in onLoadFinished.
            loadArguments(args);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");


        // listen for changes to the distances
        final SpacerDistancesCard distancesCard = (SpacerDistancesCard) getCard(SpacerDistancesCard.class);
        if (distancesCard != null) {
            // Each distance callback takes the same three steps: persist the value as a string in
            // default shared preferences, set it on the shared machine, then ask the host activity
            // to redraw. commit() writes synchronously on the calling thread.
            distancesCard.setListener(new SpacerDistancesCard.OnDistancesCardChangedListener() {
                @Override
                public void onCardClicked(final DistancesCard card) {
                    // no action
                }

                @Override
                public void focusChanged(final boolean hasFocus) {
                    Log.v(TAG, "focusChanged() " + hasFocus);
                    // Records in the base-class field whether a distance input currently holds
                    // focus.
                    mInputHasFocus = hasFocus;
                }

                @Override
                public void onNewDistanceStoC(final double distance) {
                    Log.v(TAG, "onNewDistanceStoC() " + distance);
                    final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

                    // Save to shared preference
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Stored with String.valueOf so updateSpacerDistancesCard can read it back
                    // under the same key with Double.parseDouble.
                    preferences.edit().putString("spacer_S_TO_C", String.valueOf(distance)).commit();

                    machine.setLengthSToC(distance);
                    mFragmentListener.onUpdateDistances();
                }

                @Override
                public void onNewDistanceCoupling(final double distance) {
                    Log.v(TAG, "onNewDistanceCoupling() " + distance);
                    final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

                    SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(getContext());
                    preferences.edit().putString("spacer_coupling_distance", String.valueOf(distance)).commit();

                    machine.setLengthCoupling(distance);
                    mFragmentListener.onUpdateDistances();
                }


                @Override
                public void onNewDistanceCtoM(final double distance) {
                    Log.v(TAG, "onNewDistanceCtoM() " + distance);
                    final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    preferences.edit().putString("c_to_m", String.valueOf(distance)).commit();

                    machine.setLengthCToM(distance);
                    mFragmentListener.onUpdateDistances();
                }

                @Override
                public void onNewDistanceMtoF1(final double distance) {
                    Log.v(TAG, "onNewDistanceMtoF1() " + distance);
                    final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    preferences.edit().putString("m_to_f1", String.valueOf(distance)).commit();

                    machine.setLengthMToF1(distance);
                    mFragmentListener.onUpdateDistances();
                }

                @Override
                public void onNewDistanceF1toF2(final double distance) {
                    Log.v(TAG, "onNewDistanceF1toF2() " + distance);
                    final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    preferences.edit().putString("f1_to_f2", String.valueOf(distance)).commit();

                    machine.setLengthF1ToF2(distance);
                    mFragmentListener.onUpdateDistances();
                }

            });
        }
        
        final SpacerToleranceCard toleranceCard = (SpacerToleranceCard) getCard(SpacerToleranceCard.class);
        if (toleranceCard != null) {
            toleranceCard.setListener(new SpacerToleranceCard.OnToleranceCardChangedListener() {
                @Override
                public void onCardClicked(final SpacerToleranceCard card) {
                    Log.v(TAG, "onCardClicked()");
                    // The tolerance editor lives outside this fragment; the host activity is asked
                    // to open it for index 0.
                    mFragmentListener.onEditTolerances(0);
                }

            });
        }

        final TargetValuesCard targetValuesCard = (TargetValuesCard) getCard(TargetValuesCard.class);
        if (targetValuesCard != null) {
            targetValuesCard.setListener(new TargetValuesCard.OnTargetValuesCardChangedListener() {
                @Override
                public void onCardClicked(final TargetValuesCard card) {
                    Log.v(TAG, "onCardClicked()");
                    // The static flag is set before the host opens the thermal growth editor, so
                    // code reading GlobalVariables can tell the editor was reached from this card.
                    GlobalVariables.onTargetCardClicked = true;
                    mFragmentListener.onEditThermalGrowthCompensation();
                }
            });
        }

        // initLoader reuses an existing list loader and its last cursor rather than querying
        // again. Results reach onLoadFinished, which hands the cursor to the machine id card.
        getLoaderManager().initLoader(MACHINE_LIST_LOADER, null, this);

        // Cards are filled at once from the current machine. If a UUID load is pending,
        // onLoadFinished redraws them again with the loaded machine.
        updateCards(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()");

        // Both loaders are destroyed when they exist; for the list loader this triggers
        // onLoaderReset, which takes the cursor away from the id card.
        final Loader<Cursor> machineListLoader = getLoaderManager().getLoader(MACHINE_LIST_LOADER);
        if (machineListLoader != null) {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }

        final Loader<Cursor> machineUuidLoader = getLoaderManager().getLoader(MACHINE_UUID_LOADER);
        if (machineUuidLoader != null) {
            getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
        }
    }

    @Override
    protected void updateCards(final Machine machine) {
        Log.v(TAG, "updateCards()");
        updateMachineIdCard();
        updateSpacerDistancesCard();
        updateGapCard();
        updatePhotoCard();
        updateSpacerToleranceCard();
        updateVerticalAdjustmentCard();
        updateTargetValuesCard();
        updateReportInformationCard();
    }


    @Override
    public void setQrCode(final String contents) {
        Log.v(TAG, "setQrCode() " + contents);
        // store the QR code string
        ((TksaApplication) getActivity().getApplication()).getMachine().setRawTag(contents);
        // update the screen
        updateMachineIdCard();
    }

    @Override
    public void updateThermalGrowthCompensation() {
        Log.v(TAG, "updateThermalGrowthCompensation()");
        updateTargetValuesCard();
    }


    /*
     *  Save the machine to the store
     */
    @Override
    public void sendMachineInformation() {
        Log.d(TAG, "sendMachineInformation()");
        // When canSave() is false, nothing is stored and the host is not notified.
        if (canSave()) {
            Log.d(TAG, "canSave YES" );
            final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
            final ContentValues values = machine.getValues();

            // An empty UUID means the machine has never been inserted, so this branch creates a
            // provider row; otherwise the row at MACHINES_URI plus the UUID is updated with the
            // same values.
            if (TextUtils.isEmpty(machine.getMachineUuid())) {
                Log.d(TAG, "MachineUUID  null" );
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Once set, this flag turns the library-size reporting off for every later save.
                final boolean alreadySubmittedAt11MachinesKey = prefs.getBoolean("ElevenMachinesInLibraryKey", false);
                if (!alreadySubmittedAt11MachinesKey) {
                    final MachineIdCard machineIdCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                    // Get the number of machines
                    int machineCount = machineIdCard.getNumberOfMachinesInLibrary();
                    // Add one for the machine about to be stored
                    machineCount++;
                    // Example: with 10 machines already stored, machineCount becomes 11 and is
                    // logged as "11". Because 11 > 10, createdMachine(11) is reported and the flag
                    // is set. With 9 stored, 10 is logged and nothing else happens, so the count
                    // is logged again on the next insert.
                    final Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalyticsHelper.MACHINES_COUNT, "" + machineCount);
                    mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, bundle);
                    if (machineCount > 10) {
                        ((TksaApplication) getActivity().getApplication()).getAnalyticsHelper().getMachineApi().createdMachine(machineCount);
                        prefs.edit().putBoolean("ElevenMachinesInLibraryKey", true).apply();
                    }
                }
                // if there is no machine id then set one here
                if (TextUtils.isEmpty(machine.getMachineId())) {
                    Log.d(TAG, "machine ID null " );
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                    // The counter holds the next default number. A stored 3 gives the id "ID3" and
                    // writes 4 back, so the first default id is "ID0".
                    int machineIdCount = preferences.getInt("default_machine_id_count", 0);
                    preferences.edit().putInt("default_machine_id_count", machineIdCount + 1).commit();

                    machine.setMachineId("ID" + machineIdCount);
                    // update the values for insert
                    values.put("machineid", machine.getMachineId());
                }

                // Create new entry
                final Uri uri = getActivity().getContentResolver().insert(MachinesProvider.MACHINES_URI, values);
                // Store the UUID of the new entry
                if (uri != null) {
                    // The URI the provider returns ends in the new row's UUID. Storing it sends
                    // the next save down the update branch; if insert returns null, the UUID stays
                    // empty and the next save inserts again.
                    machine.setMachineUuid(uri.getLastPathSegment());
                }
            } else {
                Log.d(TAG, "MachineUUID not null " );
                // Update existing entry
                final Uri uri = Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machine.getMachineUuid());
                getActivity().getContentResolver().update(uri, values, null, null);
            }
            // notify the activity
            mFragmentListener.onMachineInformation(machine);
        } else {
            Log.d(TAG, "canSave NO" );
        }
    }


    /*
     *  Save the tolerances
     */
    @Override
    public void updateTolerances(final int index, final String toleranceRpm, final double acceptableTolerance1Rpm,
                                 final double acceptableTolerance2Rpm, final int toleranceMode) {
        // The rpm string and the first acceptable tolerance become the machine's rpm and angle
        // tolerances, and the tolerance card is then redrawn from the machine.
        Log.v(TAG, "updateTolerances() " + index +  " " + toleranceRpm + " " + acceptableTolerance1Rpm + " " + acceptableTolerance2Rpm);
        SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        machine.setToleranceRpm(toleranceRpm);
        machine.setAcceptableAngleTolerance(acceptableTolerance1Rpm);
        updateSpacerToleranceCard();
    }



    /**
     * Loads the machine given by the arguments
     */
    @Override
    public void loadArguments(final Bundle args) {
        Log.v(TAG, "loadArguments()");
        // no args? nothing to do!
        if (args == null) {
            return;
        }

        // machine_uuid? then load the machine
        if (args.containsKey("ARG_MACHINE_UUID")) {
            // Bundles without this key are ignored.
            runQueryLoader(MACHINE_UUID_LOADER, args);
        }
    }

    @Override
    protected void runQueryLoader(final int loaderId, final Bundle args) {
        Log.v(TAG, "runQueryLoader()");
        Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
        // A live loader is restarted so that new args, such as a different UUID, take effect,
        // since initLoader on an existing id keeps the old loader and its old args. A missing or
        // reset loader is created fresh.
        if ((loader != null) && !loader.isReset()) {
            getLoaderManager().restartLoader(loaderId, args, this);
        } else {
            getLoaderManager().initLoader(loaderId, args, this);
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, @Nullable final Bundle args) {
        Log.v(TAG, "onCreateLoader()");
        switch(loaderId) {
            case MACHINE_LIST_LOADER:
                // Queries every row of the machines table with all library columns, and with no
                // filter or sort order.
                return new CursorLoader(getActivity(), MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, null, null, null);

            case MACHINE_UUID_LOADER:
                // Without a UUID there is nothing to query, so no loader is created.
                if ((args == null) || !args.containsKey("ARG_MACHINE_UUID")) {
                    return null;
                }
                // Addresses a single machine by appending its UUID to the machines URI.
                return new CursorLoader(getActivity(), Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")), MachineLibraryContract.ALL_COLUMNS, null, null, null);

            // not requested!
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, @Nullable final Cursor data) {
        Log.v(TAG, "onLoadFinished()");
        switch(loader.getId()) {
            case MACHINE_LIST_LOADER:
                final MachineIdCard machineIdCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if (machineIdCard != null) {
                    // The id card gets the full library cursor; if the card is not attached, the
                    // cursor is not handed on.
                    machineIdCard.swapCursor(data);
                }
                break;
            case MACHINE_UUID_LOADER:
                // Only the first row is read. An empty result, meaning no row for that UUID,
                // leaves the current machine in place.
                if (data.moveToFirst()) {
                    final SpacerMachine machine = new SpacerMachine(data);
                    ((TksaApplication) getActivity().getApplication()).setMachine(machine);
                }
                // destroy the loader
                LoaderManager.getInstance(this).destroyLoader(MACHINE_UUID_LOADER);
                // The one-shot loader is destroyed first, so a later loadArguments finds no loader
                // and goes through initLoader with fresh args. The cards are then redrawn from
                // whichever machine the application now holds.
                updateCards(null);
                break;

            // not requested!
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        Log.v(TAG, "onLoaderReset()");
        switch(loader.getId()) {
            case MACHINE_LIST_LOADER:
                final MachineIdCard machineIdCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if (machineIdCard != null) {
                    // Takes the cursor away from the id card before the loader closes it.
                    machineIdCard.swapCursor(null);
                }
                break;
            // not requested!
            default:
                break;
        }
    }

    /**
     * Update the Card
     */
    private void updateSpacerDistancesCard() {
        Log.d(TAG, "updateSpacerDistancesCard()" );
        SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        final SpacerDistancesCard card = (SpacerDistancesCard) getCard(SpacerDistancesCard.class);
        if (card != null) {
            // A machine whose id is null has not been saved yet. Each length is seeded from values
            // last entered in the distances card and kept in shared preferences, with a fixed
            // default when a key has never been written. A machine with an id keeps its own
            // lengths.
            if (machine.getMachineId() == null) {
                Log.d(TAG, "machineiD null " );
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String f1ToF2 =  preferences.getString("f1_to_f2", String.valueOf(0.30000000074505806));
                machine.setLengthF1ToF2(Double.parseDouble(f1ToF2));

                String mToF1 = preferences.getString("m_length_m_to_f1", String.valueOf(0.20000000074505805));
                machine.setLengthMToF1(Double.parseDouble(mToF1));

                Double cToM = Double.parseDouble(preferences.getString("c_to_m", String.valueOf(0.10000000074505806)));
                machine.setLengthCToM(cToM);
                Log.d(TAG, "mDistanceCtoM from SF  "  + cToM);

                String sc_coupling = preferences.getString("spacer_coupling_distance", String.valueOf(0.20000000074505805));
                machine.setLengthCoupling(Double.parseDouble(sc_coupling));

                Double sToC = Double.parseDouble(preferences.getString("spacer_S_TO_C", String.valueOf(0.10000000074505806)));
                Log.d(TAG, "mDistanceStoC from SF " + sToC);
                machine.setLengthSToC(sToC);

            }
            // Both saved and unsaved machines reach this point: the card shows whatever lengths
            // the machine now holds.
            card.setLengthStoC(machine.getLengthSToC());
            card.setLengthCoupling((machine.getLengthCoupling()));
            card.setLengthCtoM(machine.getLengthCToM());
            card.setLengthMtoF1(machine.getLengthMToF1());
            card.setLengthF1toF2(machine.getLengthF1ToF2());
        }
    }


    /**
     * Update the Card
     */
    private void updateSpacerToleranceCard() {
        Log.v(TAG, "updateSpacerToleranceCard()");
        final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        final SpacerToleranceCard card = (SpacerToleranceCard) getCard(SpacerToleranceCard.class);
        if (card != null) {
            card.setTolerance(machine.getToleranceRpm(), machine.getAcceptableAngleTolerance());
        }
    }

    /**
     * Update the target values card
     */
    private void updateTargetValuesCard() {
        Log.v(TAG, "updateTargetValuesCard()");
        final SpacerMachine machine = (SpacerMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        final TargetValuesCard card = (TargetValuesCard) getCard(TargetValuesCard.class);
        if (card != null) {
            // Any of the four thermal growth values other than exactly 0.0 counts as user-set
            // targets. For example, a vertical offset of 0.05 with the other three at zero still
            // gives true.
            boolean userHasSetTargets = machine.getThermalGrowthHorizontalAngle() != 0.0 ||
                    machine.getThermalGrowthHorizontalOffset() != 0.0 ||
                    machine.getThermalGrowthVerticalAngle() != 0.0 ||
                    machine.getThermalGrowthVerticalOffset() != 0.0;
            card.setUsersTargetValues(userHasSetTargets);
        }
    }
}
