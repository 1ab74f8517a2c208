/*
 * A dialog fragment in which the user picks one stationary and one movable measuring unit from two
 * lists, or chooses demo mode. Devices arrive through addDevice, which sorts them into one of two
 * adapters, skips serial numbers already listed, and auto-selects a device whose serial equals a
 * preferred serial. The preferred serials come from default shared preferences or from the
 * preselected units passed as arguments. Row clicks, list selection and delayed auto-selection all
 * go through verifySelectedItem, which stores the two selected positions, and updateProceedButton
 * recolors Proceed from them. onResume calls clearDeviceList, which empties both lists, so devices
 * added before it are dropped; Proceed saves the chosen pair's serials and reports it to the
 * activity, which must implement OnSelectUnitListener.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

public class SelectDeviceFragment extends ToolbarDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "SelectDeviceFragment";

    /**
     * Argument bundle keys read back in onCreate.
     */
    private static final String KEY_SELECTED_MOVABLE = "selected_movable";
    private static final String KEY_SELECTED_STATIONARY = "selected_stationary";
    private static final String KEY_SHOW_DEMO_BUTTON = "show_demo_button";
    private static final String KEY_USE_PREFERRED_UNITS = "use_preferred_units";
    /**
     * Compared case-insensitively against serial numbers (and, for the movable, the name) to keep
     * demo units out of the preselected entries.
     */
    private static final String DEMO = "Demo";
    /**
     * Passed to setProgress while scanning; setIsScanning passes -1 once scanning stops.
     */
    private static final int INITIAL_PROGRESS = 999;

    /**
     * Valid positions are adapter indices from 0 up, so -1 marks "nothing selected"; some checks
     * use != and others use > or <=, which agree for this value.
     */
    private static final int NO_SELECTION = -1;

    private static final float TEXT_SIZE = 20;
    private static final float RIPPLE_EFFECT = 60;

    /**
     * True when arguments exist without this key, but false when there are no arguments at all.
     */
    private boolean mShowDemoButton;
    private boolean mUsePreferredUnits = false;

    private OnSelectUnitListener mListener;
    private ListView mStationaryList;
    private ListView mMovableList;

    private Button mDemoButton;
    private Button mProceedButton;
    private SelectDeviceAdapter mStationaryAdapter;
    private SelectDeviceAdapter mMovableAdapter;
    /**
     * Serials that addDevice auto-selects on arrival: first read from preferences (empty string if
     * unset), then replaced by the preselected unit's serial on the first clearDeviceList.
     */
    private String mPreferredStationary;
    private String mPreferredMovable;
    /**
     * Adapter indices of the checked rows, reset to NO_SELECTION whenever the lists are cleared.
     */
    private int mSelectedMovablePosition = NO_SELECTION;
    private int mSelectedStationaryPosition = NO_SELECTION;

    /**
     * Preselected units from the arguments; clearDeviceList re-adds them to the emptied lists
     * every time it runs, unless they are demo units.
     */
    private MeasuringUnit mSelectedStationary = null;
    private MeasuringUnit mSelectedMovable = null;


    private final Handler mHandler = new Handler();
    /**
     * Lets the preselected units override the preferred serials and force a list selection only on
     * the first clearDeviceList; later clears just re-add them.
     */
    private boolean mHasListBeenInitiatedOnce = false;

    /**
     * Either unit may be null, in which case onCreate leaves the matching field null and
     * clearDeviceList adds nothing for it.
     */
    public static SelectDeviceFragment newInstance(boolean showDemoButton, boolean usePreferredUnits, MeasuringUnit selectedStationary, MeasuringUnit selectedMovable) {
        SelectDeviceFragment frag = new SelectDeviceFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_DEMO_BUTTON, showDemoButton);
        args.putBoolean(KEY_USE_PREFERRED_UNITS, usePreferredUnits);
        args.putParcelable(KEY_SELECTED_STATIONARY, selectedStationary);
        args.putParcelable(KEY_SELECTED_MOVABLE, selectedMovable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapters exist before any view, but clearDeviceList also calls setSelection on the
        // ListViews, so it depends on onCreateView having run; the first call comes from onResume.
        mMovableAdapter = new SelectDeviceAdapter(getActivity(), R.layout.item_select_device);
        mStationaryAdapter = new SelectDeviceAdapter(getActivity(), R.layout.item_select_device);

        final Bundle args = getArguments();
        if (args != null) {
            mShowDemoButton = args.getBoolean(KEY_SHOW_DEMO_BUTTON, true);
            mUsePreferredUnits = args.getBoolean(KEY_USE_PREFERRED_UNITS, false);

            if (args.getParcelable(KEY_SELECTED_STATIONARY) != null)
                mSelectedStationary = args.getParcelable(KEY_SELECTED_STATIONARY);

            if (args.getParcelable(KEY_SELECTED_MOVABLE) != null)
                mSelectedMovable = args.getParcelable(KEY_SELECTED_MOVABLE);

        }

        // These keys are the same ones Proceed writes, so a pair confirmed earlier is
        // auto-selected when its serials show up again.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPreferredStationary = sharedPreferences.getString("device_stationary", "");
        mPreferredMovable = sharedPreferences.getString("device_movable", "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setFont(getActivity(), view.findViewById(R.id.header_stationary), FontHelper.FontStyle.LIGHT);
        setFont(getActivity(), view.findViewById(R.id.header_movable), FontHelper.FontStyle.LIGHT);

        // Demo button
        mDemoButton = (Button) view.findViewById(R.id.demo_mode_button);
        // When hidden, the button gets no click listener, so the demo branch of onClick is never
        // reached.
        if (mShowDemoButton) {

            // Setup Demo button
            mDemoButton.setTypeface(FontLoader.getTypeface(getActivity(), 2));
            mDemoButton.setTextSize(TEXT_SIZE);
            mDemoButton.setOnClickListener(this);
            mDemoButton.setVisibility(View.VISIBLE);
        } else {
            mDemoButton.setVisibility(View.GONE);
        }

        // Proceed button
        mProceedButton = (Button) view.findViewById(R.id.proceed_button);

        // Setup Proceed button
        mProceedButton.setTypeface(FontLoader.getTypeface(getActivity(), 2));
        mProceedButton.setTextSize(TEXT_SIZE);
        mProceedButton.setOnClickListener(this);

        // Setup stationary list
        mStationaryList = (ListView) view.findViewById(R.id.list_stationary);
        mStationaryList.setAdapter(mStationaryAdapter);

        // Setup movable list
        mMovableList = (ListView) view.findViewById(R.id.list_movable);
        mMovableList.setAdapter(mMovableAdapter);

        // Setup item click listeners
        mStationaryList.setOnItemClickListener(this);
        mMovableList.setOnItemClickListener(this);

        // Fires for selection changes that are not clicks, such as those from setSelection, and
        // sends them through the same path as a click.
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "item selected 0");
                verifySelectedItem(adapterView, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "Nothing selected ");
            }
        };

        mStationaryList.setOnItemSelectedListener(onItemSelectedListener);
        mMovableList.setOnItemSelectedListener(onItemSelectedListener);

        setupToolbar();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time if the activity does not implement the listener that every
            // callback in this class relies on.
            mListener = (OnSelectUnitListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectDeviceListener");
        }

        // On the first attach the view does not exist yet, so updateProceedButton returns at once;
        // on a later attach it recolors the existing button.
        updateProceedButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_select_device;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOW_DEMO_BUTTON, mShowDemoButton);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        // Demo mode needs no selection; Proceed also requires both lists to be non-empty.
        if (v == mDemoButton) {
            mListener.onDemoModeSelected();
        } else if (v == mProceedButton && hasBothStationaryAndMovable()) {
            //find the selected pair
            MeasuringUnit[] units = getMeasuringUnitPair();

            if (units != null) {

                MeasuringUnit movable = units[0];
                MeasuringUnit stationary = units[1];

                if (mSelectedStationaryPosition != NO_SELECTION) {
                    stationary = mStationaryAdapter.getItem(mSelectedStationaryPosition);
                }
                if (mSelectedMovablePosition != NO_SELECTION) {
                    movable = mMovableAdapter.getItem(mSelectedMovablePosition);
                }

                // Only units with equal names form a pair; with a mismatch the click does nothing,
                // and updateProceedButton has already shown red for that case.
                if (movable.getName().equals(stationary.getName())) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    // Saves the model name and both serials, which onCreate reads back as the
                    // preferred serials next time; commit writes synchronously, so the values are
                    // stored before the listener runs.
                    editor.putString("device_model", stationary.getName()).
                            putString("device_stationary", stationary.getSerialNo()).
                            putString("device_movable", movable.getSerialNo());
                    editor.commit();

                    mListener.onUnitSelected(movable, stationary);

                }

            }


        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemClick() position: " + position + " id: " + id);
        verifySelectedItem(adapterView, view, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds both lists from only the preselected units, so positions and rows
        // from before are discarded.
        clearDeviceList();
    }

    private void setupToolbar() {
        setUp(getString(R.string.CancelKey), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCancel();
            }
        });
        // Set title
        setTitle(getString(R.string.SettingsSelectHardwareKey));

        // Clear subtitle, next text and refresh button
        setSubTitle(null);
        setNext(null);
        setRefreshButton(null);
        // The progress value stays at INITIAL_PROGRESS until setIsScanning(false) replaces it.
        setProgress(INITIAL_PROGRESS);
    }


    /**
     * Duplicates are detected by serial number only. A listed item with a null serial never
     * matches, and neither does a unit whose own serial is null, so a device without a serial is
     * appended again on every add.
     */
    private boolean listContainsUnit(SelectDeviceAdapter adapter, MeasuringUnit unit)
    {
        for (int i=0; i<adapter.getCount(); i++) {
            final MeasuringUnit unitOnList = adapter.getItem(i);
            if (unitOnList.getSerialNo() != null && unitOnList.getSerialNo().equals(unit.getSerialNo()))
                return true;
        }
        return false;
    }

    /**
     * The previous row is found with getChildAt, which indexes the row views currently attached to
     * the list, using the stored adapter position. Choosing the same row again unchecks and then
     * rechecks it, so it stays checked.
     */
    private void verifySelectedItem(AdapterView<?> adapterView, View view, int position) {
        if (adapterView == mMovableList) {
            if (mSelectedMovablePosition > NO_SELECTION) {
                unselectRow(mMovableList.getChildAt(mSelectedMovablePosition));
            }

            selectRow(view);

            mSelectedMovablePosition = position;

        } else if (adapterView == mStationaryList) {
            if (mSelectedStationaryPosition > NO_SELECTION) {
                unselectRow(mStationaryList.getChildAt(mSelectedStationaryPosition));
            }

            selectRow(view);

            mSelectedStationaryPosition = position;

        }

        // getResources in updateProceedButton needs the fragment to be attached, and this method
        // can run from delayed runnables and list callbacks.
        if (isAdded())
            updateProceedButton();
    }

    /**
     * Colors: red if either list is empty or no name-matching pair exists anywhere; blue if a pair
     * exists but one side has no selection; then green or red depending on whether the two
     * selected units share a name. Example: lists [S1 A] and [M1 A] with only S1 checked gives
     * blue; once M1 is checked too, green.
     */
    private void updateProceedButton() {

        // If Proceed button not created, do nothing
        if (mProceedButton == null) {
            return;
        }

        // If no measuring unit pair, set red
        if (!hasBothStationaryAndMovable() || (getMeasuringUnitPair() == null)) {
            mProceedButton.setBackgroundColor(getResources().getColor(R.color.red));
            return;
        }

        if (mSelectedMovablePosition <= NO_SELECTION || mSelectedStationaryPosition <= NO_SELECTION) {
            mProceedButton.setBackgroundColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            return;
        }

        if (selectedUnitsOfSameType()) {
            mProceedButton.setBackgroundColor(getResources().getColor(R.color.green_mid));
        } else {
            mProceedButton.setBackgroundColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Assume current selected of the correct type if
     * name for currently selected movable
     * and stationary match
     */
    private boolean selectedUnitsOfSameType() {
        MeasuringUnit stationary = null;
        MeasuringUnit movable = null;

        if(mSelectedStationaryPosition != NO_SELECTION) {
            stationary = mStationaryAdapter.getItem(mSelectedStationaryPosition);
        }
        if(mSelectedMovablePosition != NO_SELECTION) {
            movable = mMovableAdapter.getItem(mSelectedMovablePosition);
        }

        //see if names match, return true if they do
        return stationary != null && movable != null &&
                stationary.getName().equals(movable.getName());
    }

    /**
     * Returns true if at least one movable and one stationary unit are present
     */
    private boolean hasBothStationaryAndMovable() {
        // An adapter that has not been created counts the same as an empty one.
        return !(mStationaryAdapter == null || mMovableAdapter == null ||
                mStationaryAdapter.isEmpty() || mMovableAdapter.isEmpty());
    }

    /**
     * Find a pair of matching movable and stationary devices
     *
     * @return Device pair if found, else null
     */
    private MeasuringUnit[] getMeasuringUnitPair() {
        MeasuringUnit stationary;
        MeasuringUnit movable;

        for (int i = 0; i < mStationaryAdapter.getCount(); i++) {
            stationary = mStationaryAdapter.getItem(i);
            for (int j = 0; j < mMovableAdapter.getCount(); j++) {
                movable = mMovableAdapter.getItem(j);
                if (stationary.getName().equals(movable.getName())) {
                    Log.i(TAG, "getMeasuringUnitPair returns " + movable.getSerialNo() + ", " + stationary.getSerialNo());
                    return new MeasuringUnit[]{movable, stationary};
                }
            }
        }

        return null;
    }

    /**
     * Shows the row's check mark; a null row is only logged, and the catch covers a row that has
     * no check view.
     */
    private void selectRow(final View row) {
        try {
            if (row != null) {
                final View check = row.findViewById(R.id.check);
                check.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "View null " + row);
            }
        } catch (final NullPointerException e) {
            Log.e(TAG, "Failed to select row", e);
        }

    }

    /**
     * Hides the check mark with INVISIBLE, which keeps its space in the row layout.
     */
    private void unselectRow(final View row) throws NullPointerException {
        try {
            if (row != null) {
                final View check = row.findViewById(R.id.check);
                check.setVisibility(View.INVISIBLE);
            } else {
                Log.d(TAG, "View null " + row);
            }
        } catch (final NullPointerException e) {
            Log.e(TAG, "Failed to unselect row", e);
        }

    }

    /**
     * While scanning, the refresh button is removed; afterwards it empties both lists and asks the
     * listener for a new scan.
     */
    public void setIsScanning(boolean isScanning) {
        Log.v(TAG, "setIsScanning(" + isScanning + ")");
        if (isScanning) {
            setRefreshButton(null);
            setProgress(INITIAL_PROGRESS);
        } else {
            setRefreshButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDeviceList();
                    mListener.onScanRequest();
                }
            });
            setProgress(-1);
        }
    }

    /**
     * Clears both lists and re-adds the preselected units unless they are demo units.
     */
    public void clearDeviceList() {

        // The selected positions are reset with the lists, as they would point past the end.
        mMovableAdapter.clear();
        mStationaryAdapter.clear();
        mSelectedMovablePosition = NO_SELECTION;
        mSelectedStationaryPosition = NO_SELECTION;

        // For the stationary unit only the serial is checked for the demo marker; the movable unit
        // below is checked by name and by serial.
        if (mSelectedStationary != null) {
            Log.d(TAG, "Stationary name: " + mSelectedStationary.getName() + " S/N0: " + mSelectedStationary.getSerialNo() + " " + mSelectedStationary.getClass().getSimpleName());
            boolean isDemo = false;
            if (mSelectedStationary.getSerialNo() != null) {
                isDemo = mSelectedStationary.getSerialNo().toLowerCase().contains(DEMO.toLowerCase());
            }

            Log.d(TAG, "Stationary is a demo unit? " + isDemo);
            if (!isDemo) {
                if (!mHasListBeenInitiatedOnce) {
                    mPreferredStationary = mSelectedStationary.getSerialNo();
                    // The lists were just cleared, so this unit is added first and lands at
                    // position 0; addDevice may also set the position again if the serial equals
                    // the preferred one, which it does after the previous line.
                    mSelectedStationaryPosition = 0;
                }

                addDevice(mSelectedStationary);

                if (!mHasListBeenInitiatedOnce) {
                    // Selecting position 0 on the ListView can also trigger the
                    // OnItemSelectedListener, which checks the row through verifySelectedItem.
                    mStationaryList.setSelection(mSelectedStationaryPosition);
                }
            } else {
                Log.d(TAG, "Stationary is a demo unit. Not adding to list");
            }
        }

        if (mSelectedMovable != null && mSelectedMovable.getName() != null
                && !mSelectedMovable.getName().toLowerCase().contains(DEMO.toLowerCase())) {
            Log.d(TAG, "Movable name: " + mSelectedMovable.getName() + " S/N0: " + mSelectedMovable.getSerialNo() + " " + mSelectedMovable.getClass().getSimpleName());

            boolean isDemo = false;
            if (mSelectedMovable.getSerialNo() != null) {
                isDemo = mSelectedMovable.getSerialNo().toLowerCase().contains(DEMO.toLowerCase());
            }

            Log.d(TAG, "Mobable is a demo unit? " + isDemo);
            if (!isDemo) {
                if (!mHasListBeenInitiatedOnce) {
                    mPreferredMovable = mSelectedMovable.getSerialNo();
                    mSelectedMovablePosition = 0;

                }
                addDevice(mSelectedMovable);
                if (!mHasListBeenInitiatedOnce) {
                    mMovableList.setSelection(mSelectedMovablePosition);
                }
            }
        }

        // From now on, clears keep the preferred serials and do not force a selection.
        mHasListBeenInitiatedOnce = true;
    }

    /**
     * Add a device to be selected.<br/>
     * <p>The item will not be added if the device is either null, or neither stationary nor movable.</p>
     * <p>If the device was selected in the previous instance it will be automatically selected.</p>
     *
     * @param device Device to add
     */
    public void addDevice(MeasuringUnit device) {
        Log.v(TAG, "addDevice()");

        if (device == null) {
            Log.w(TAG, "Tried to add null device. Aborting");
            return;
        }

        // A unit that is neither stationary nor movable is added to neither list but still reaches
        // the auto-confirm check and the button update below.
        if (device.isStationary()) {

            if (listContainsUnit(mStationaryAdapter, device))
                return;

            mStationaryAdapter.add(device);
            mStationaryAdapter.notifyDataSetChanged();

            if (device.getSerialNo() != null && device.getSerialNo().equals(mPreferredStationary)) {
                // The position is stored at once so the checks below see it. The row view is
                // looked up 50 ms later, and verifySelectedItem accepts a null view because
                // selectRow only logs it.
                final int position = mSelectedStationaryPosition = mStationaryAdapter.getPosition(device);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = mStationaryList.getChildAt(position);
                        verifySelectedItem(mStationaryList, view, position);
                    }
                }, 50);

            }

        } else if (device.isMovable()) {

            if (listContainsUnit(mMovableAdapter, device))
                return;


            mMovableAdapter.add(device);
            mMovableAdapter.notifyDataSetChanged();
            if (device.getSerialNo() != null && device.getSerialNo().equals(mPreferredMovable)) {
                final int position = mSelectedMovablePosition = mMovableAdapter.getPosition(device);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = mMovableList.getChildAt(position);
                        verifySelectedItem(mMovableList, view, position);
                    }
                }, 50);

            }
        }

        // Auto-confirm: when the selected stationary and movable serials both equal the preferred
        // serials, the listener gets the pair without Proceed, without a name check and without a
        // preference write. Example: preferred S1 and M1; adding S1 selects it, then adding M1
        // selects it and fires onUnitSelected. Any later addDevice call fires it again while both
        // selections remain.
        if (mUsePreferredUnits) {
            MeasuringUnit stationary = null;
            MeasuringUnit movable = null;

            if (mSelectedStationaryPosition != NO_SELECTION) {
                stationary = mStationaryAdapter.getItem(mSelectedStationaryPosition);
            }
            if (mSelectedMovablePosition != NO_SELECTION) {
                movable = mMovableAdapter.getItem(mSelectedMovablePosition);
            }

            if ((stationary != null) && (movable != null)) {
                // If saved units are in set, just tell listener about them
                if (mPreferredStationary.equals(stationary.getSerialNo()) && mPreferredMovable.equals(movable.getSerialNo())) {
                    mListener.onUnitSelected(movable, stationary);
                }
            }

        }

        if (isAdded())
            updateProceedButton();

    }

    /**
     * Callbacks: onScanRequest comes from the refresh button, onDemoModeSelected from the demo
     * button, onUnitSelected from Proceed or auto-confirm, and onCancel from the toolbar's cancel
     * button.
     */
    public interface OnSelectUnitListener {
        void onScanRequest();

        void onDemoModeSelected();

        void onUnitSelected(MeasuringUnit movable, MeasuringUnit stationary);

        void onCancel();
    }
}
