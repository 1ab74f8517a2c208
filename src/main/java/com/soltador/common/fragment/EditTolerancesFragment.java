/*
 * Presents a list of speed-range tolerance sets, each an angular error and an offset, plus one
 * user-defined custom set, and reports the chosen set to the host activity through
 * EditTolerancesFragmentListener. onCreate preselects the row whose range matches the speed
 * argument, loads custom values saved per coupling in default shared preferences, and picks input
 * limits for the display unit. onCreateView builds the list through ToleranceAdapter and two edit
 * fields; every edit saves the custom values, rebuilds the adapter and selects the custom row. The
 * done and back buttons both end in triggerToleranceEvent.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.common.R;
import com.soltador.utilities.CustomToleranceFilter;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ListUtil;
import com.soltador.utilities.Log;
import com.soltador.utilities.MaxFractionalDigits;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;

public class EditTolerancesFragment extends FontHandlingDialogFragment {

    public static final String TAG = "EditTolerancesFragment";

    /**
     * Index of CUSTOM among the seven ToleranceLevels constants. It must match the enum order,
     * because updateCustomTolerances selects this row after a custom edit.
     */
    private static final int CUSTOM_TOLERANCES_POSTION = 6;
    // The list of tolerance alternatives available
    private ListView mList;
    // An adapter holding the list of tolerance alternatives
    public ToleranceAdapter mAdapter;
    // The currently selected tolerances set
    private int mSelectedPosition = -1;
    // The machine coupling for which to edit the tolerances
    private int mCoupling;
    //Custom tolerance angle
    private double mCustomAngle;
    //Custom tolerance offset
    private double mCustomOffset;
    //The coupling ID
    private long mCouplingId = -1;

    private AppCompatTextView mSelector;

    /**
     * Range passed to CustomToleranceFilter for both custom fields. onCreate reads it from the
     * imperial or the metric dimension resources.
     */
    private float mToleranceMinValue;
    private float mToleranceMaxValue;
    /**
     * Character limit for the LengthFilter on both custom fields, read from an integer resource in
     * onCreate.
     */
    private int mMaxDigits;

    private EditText mAngleEditText;
    private EditText mOffsetEditText;
    private boolean mAngleHasFocus;
    private boolean mOffsetHasFocus;
    private ValueFormatter mVf;

    /**
     * Each constant holds a speed-range label, an angular tolerance, and offset tolerances for
     * metric and imperial units. Its position in values() is its row in the list.
     */
    public enum ToleranceLevels {

        RPM0("0000-1000", 0.001, 0.00013, 0.000127),
        RPM1000("1000-2000", 0.0008, 0.0001, 0.0001016),
        RPM2000("2000-3000", 0.0007, 0.00007, 0.0000762),
        RPM3000("3000-4000", 0.0006, 0.00004, 0.0000508),
        RPM4000("4000-5000", 0.0005, 0.00003, 0.0000381),
        RPM5000("5000-6000", 0.0004, 0.00003, 0.0000381),
        CUSTOM("Custom", 0.0008, 0.0001, 0.0001016); // Values for Custom will be replaced upon alternatives interface initialization

        /**
         * Public and mutable. ToleranceAdapter overwrites CUSTOM's label with a localized string.
         * Because enum constants are shared, that label stays for every later lookup in the
         * process, including the speed match in onCreate.
         */
        public String rpm;
        private double angular;
        private double offset_metric;
        private double offset_imperial;

        ToleranceLevels(String rpm, double angular, double offset_metric, double offset_imperial) {
            this.rpm = rpm;
            this.angular = angular;
            this.offset_metric = offset_metric;
            this.offset_imperial = offset_imperial;
        }

        /**
         * Joins the label, angular and metric offset with spaces. For example, RPM1000 gives
         * "1000-2000 8.0E-4 1.0E-4", since Java prints doubles below 0.001 in scientific form.
         */
        @Override
        public String toString() {
            return rpm + " " + angular + " " + offset_metric;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param speed The assembly speed for which the tolerances will be used, formated on form "1000-2000"
     * @param coupling The coupling for which the tolerances will be used
     * @return A new instance of fragment EditTolerancesFragment.
     */
    public static EditTolerancesFragment newInstance(final String speed, final int coupling) {
        // -1 means no coupling id. The overload then leaves "coupling_id" out of the arguments,
        // and mCouplingId keeps its default of -1.
        return EditTolerancesFragment.newInstance(speed, coupling, -1);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param speed The assembly speed for which the tolerances will be used, formated on form "1000-2000"
     * @param coupling The coupling for which the tolerances will be used
     * @param couplingId The coupling Id which to calculate for. Optional may be -1, meaning none
     * @return A new instance of fragment EditTolerancesFragment.
     */
    public static EditTolerancesFragment newInstance(final String speed, final int coupling, final long couplingId) {
        EditTolerancesFragment fragment = new EditTolerancesFragment();
        Bundle args = new Bundle();
        args.putString("speed", speed);
        args.putInt("coupling", coupling);
        // Only non-negative ids are stored. onCreate uses containsKey to tell a stored id from an
        // absent one.
        if (couplingId > -1) {
            args.putLong("coupling_id", couplingId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    public EditTolerancesFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the currently selected tolerance row, machine speed corresponding tolerances
        // will be selected.
        Bundle args = getArguments();
        if (args != null) {
            String speed = args.getString("speed");
            // Example: speed "2000-3000" equals RPM2000's label and selects row 2. A null or
            // unknown speed matches no label, so the default below picks row 0.
            for (int i = 0; i < ToleranceLevels.values().length; i++) {
                if (ToleranceLevels.values()[i].rpm.equals(speed)) {
                    mSelectedPosition = i;
                    break;
                }
            }
            // If not found default to 0000-1000
            if (mSelectedPosition < 0)
                mSelectedPosition = 0;

            // getInt returns 0 when "coupling" is missing. That 0 then also chooses the preference
            // keys below.
            mCoupling = args.getInt("coupling");
            if (args.containsKey("coupling_id")) {
                mCouplingId = args.getLong("coupling_id");
            }
        }
        // Custom values are kept per coupling; for example, coupling 3 uses "CustomAngle3" and
        // "CustomOffset3". The defaults equal CUSTOM's initial enum values. This also runs when
        // the arguments are null, and then uses coupling 0.
        SharedPreferences customPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mCustomAngle = customPreferences.getFloat("CustomAngle" + mCoupling, 0.0008F);
        mCustomOffset = customPreferences.getFloat("CustomOffset" + mCoupling, 0.0001F);

        mVf = ValueFormatter.getInstance(getActivity());
        ValueFormatter.DisplayUnit displayUnit = mVf.getDisplayUnit();
        ValueFormatter.DisplayUnit objectUnit = mVf.resolveSystemDefaultUnit(displayUnit);
        TypedValue max = new TypedValue();
        TypedValue min = new TypedValue();
        // Both imperial units share the imperial limits. METRIC and any other resolved unit fall
        // through to the metric limits.
        switch (objectUnit) {
            case IMPERIAL_THOU:
            case IMPERIAL_MILS:
                getResources().getValue(R.dimen.custom_tolerance_min_value_imp, min, true);
                getResources().getValue(R.dimen.custom_tolerance_max_value_imp, max, true);
                break;
            case METRIC:
            default:
                getResources().getValue(R.dimen.custom_tolerance_min_value_metric, min, true);
                getResources().getValue(R.dimen.custom_tolerance_max_value_metric, max, true);
                break;
        }
        mToleranceMinValue = min.getFloat();
        mToleranceMaxValue = max.getFloat();

        mMaxDigits = getResources().getInteger(R.integer.custom_tolerance_max_digits);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_edit_tolerance, container, false);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        final int yOffsetMargin = marginParams != null ? marginParams.topMargin : 0;

        mVf = ValueFormatter.getInstance(getActivity());
        // Metric input allows two digits after the decimal point; any other unit allows one.
        int maxFractionalDigits = mVf.resolveSystemDefaultUnit() == ValueFormatter.DisplayUnit.METRIC ? 2 : 1;

        // Set up list of tolerance value combinations
        mAdapter = new ToleranceAdapter(getActivity(), R.layout.tolerance_row);
        mList = (ListView) view.findViewById(R.id.tolerances_list);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Unselect previously selected row, if not none
                if (-1 != mSelectedPosition) {
                    // ListView children are only the rows on screen, so the child index is the
                    // position minus the first visible position. For example, selected 5 with
                    // first visible 3 gives child 2. An off-screen row yields null, which
                    // unselectRow ignores, and getView resets that row when it is bound again.
                    unselectRow(mList.getChildAt(mSelectedPosition - mList.getFirstVisiblePosition()));
                }

                // Select clicked row
                mSelectedPosition = position;
                // The clicked row is highlighted at once. The choice reaches the activity only
                // when a button calls triggerToleranceEvent.
                selectRow(view);
            }
        });

        ListUtil.setListViewHeightBasedOnChildren(mList);

        getTextViewAndSetTypeFace(view, R.id.tolerances_title, 0);
        getTextViewAndSetTypeFace(view, R.id.speed_title, 1);
        getTextViewAndSetTypeFaceAndText(view, R.id.offset_title, 1, getString(R.string.ToleranceOffsetKey, mVf.getOffsetUnit()));
        getTextViewAndSetTypeFaceAndText(view, R.id.angular_error_title, 1, getString(R.string.ToleranceAngularErrorKey, mVf.getAngleUnit()));

        getTextViewAndSetTypeFaceAndText(view, R.id.custom_title, 1, getString(R.string.MachineInfoCustomTolerancesKey));
        getTextViewAndSetTypeFaceAndText(view, R.id.custom_offset_title, 1, getString(R.string.ToleranceOffsetKey, mVf.getOffsetUnit()));
        getTextViewAndSetTypeFaceAndText(view, R.id.custom_angular_title, 1, getString(R.string.ToleranceAngularErrorKey, mVf.getAngleUnit()));
        // The saved custom values go into the edit fields before the text watchers are attached
        // below. So this initial text neither saves preferences nor forces the custom row
        // selection.
        getTextViewAndSetTypeFaceAndText(view, R.id.custom_angle, 1, mVf.fromAngleValue(mCustomAngle, false));
        getTextViewAndSetTypeFaceAndText(view, R.id.custom_offset, 1, mVf.fromOffsetValue(mCustomOffset, false));

        // On each edit the filters run in array order: fractional digits, total length, then the
        // min/max range check.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new MaxFractionalDigits(maxFractionalDigits);
        filters[1] = new InputFilter.LengthFilter(mMaxDigits);
        filters[2] = new CustomToleranceFilter(mToleranceMinValue, mToleranceMaxValue);
        mAngleEditText = (EditText) view.findViewById(R.id.custom_angle);
        mAngleEditText.setFilters(filters);
        mAngleEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses the text with SafeConverter and converts it through toAngleValue. The
                // field is updated on every change, before afterTextChanged saves it.
                mCustomAngle = mVf.toAngleValue(SafeConverter.safeStringToFloat(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so any keystroke in either custom field saves both values
                // and makes the custom row the selection.
                updateCustomTolerances(mCustomOffset, mCustomAngle);
            }
        });

        // The offset field gets its own array and filter instances, with the same limits as the
        // angle field.
        filters = new InputFilter[3];
        filters[0] = new MaxFractionalDigits(maxFractionalDigits);
        filters[1] = new InputFilter.LengthFilter(mMaxDigits);
        filters[2] = new CustomToleranceFilter(mToleranceMinValue, mToleranceMaxValue);
        mOffsetEditText = (EditText) view.findViewById(R.id.custom_offset);
        mOffsetEditText.setFilters(filters);
        mOffsetEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the angle field: parse, convert through toOffsetValue, and store
                // before afterTextChanged saves it.
                mCustomOffset = mVf.toOffsetValue(SafeConverter.safeStringToFloat(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCustomTolerances(mCustomOffset, mCustomAngle);
            }
        });

        ButtonRectangle doneButton = (ButtonRectangle) view.findViewById(R.id.done_button);
        doneButton.setRippleSpeed(60f);
        doneButton.getTextView().setTypeface(FontLoader.getTypeface(getActivity(), 2));
        doneButton.getTextView().setTextSize(20);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Done and back both forward the current selection. Cancel is reported only when
                // no row is selected.
                triggerToleranceEvent();
            }
        });

        mSelector = (AppCompatTextView) view.findViewById(R.id.tolerances_back_button);
        final Drawable arrow = AppCompatResources.getDrawable(getContext(), R.drawable.ic_chevron_left_white_24px);
        mSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(arrow, null, null, null);
        view.findViewById(R.id.tolerances_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerToleranceEvent();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private TextView getTextViewAndSetTypeFace(View view, int id, int style) {

        TextView v = (TextView) view.findViewById(id);
        if (v == null)
            return null;
        v.setTypeface(FontLoader.getTypeface(getActivity(), style));
        return v;
    }

    /**
     * Sets the text only when the view exists. It also works on the EditText fields, because
     * EditText extends TextView.
     */
    private TextView getTextViewAndSetTypeFaceAndText(View view, int id, int style, final String text) {

        TextView v = getTextViewAndSetTypeFace(view, id, style);
        if (v == null)
            return null;
        v.setText(text);
        return v;
    }

    /**
     * Colors the row background green and its texts white.
     */
    private void selectRow(final View toleranceView) {
        // Null is accepted because callers may pass a row that is off screen. A non-null row must
        // contain the offset_checked, speed_title, angular_error_title and offset_title views.
        if (toleranceView != null) {
            toleranceView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_mid));

            ((CheckBox) toleranceView.findViewById(R.id.offset_checked)).setChecked(true);
            ((TextView) toleranceView.findViewById(R.id.speed_title)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ((TextView) toleranceView.findViewById(R.id.angular_error_title)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ((TextView) toleranceView.findViewById(R.id.offset_title)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Sets the row texts to blue on a transparent background.
     */
    private void unselectRow(final View toleranceView) {
        // Mirror of selectRow, with the same null rule and the same required child views.
        if (toleranceView != null) {
            toleranceView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.transparent));

            ((CheckBox) toleranceView.findViewById(R.id.offset_checked)).setChecked(false);
            ((TextView) toleranceView.findViewById(R.id.speed_title)).setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
            ((TextView) toleranceView.findViewById(R.id.angular_error_title)).setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
            ((TextView) toleranceView.findViewById(R.id.offset_title)).setTextColor(ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
        }
    }

    /**
     * Reports the currently selected tolerance combination to the activity
     */
    private void triggerTolerancesSelected() {
        Log.v(TAG, "triggerTolerancesSelected()");
        // mSelectedPosition is -1 only when the arguments were null and no row has been clicked or
        // edited since. Otherwise onCreate, a click or a custom edit has set a valid row.
        if (mSelectedPosition > -1) {
            ToleranceLevels toleranceLevels = ToleranceLevels.values()[mSelectedPosition];
            double offset = toleranceLevels.offset_metric;
            ValueFormatter.DisplayUnit temporaryDisplayUnit = mVf.getDisplayUnit();
            // The imperial offset is reported unless the resolved unit is METRIC. For CUSTOM, both
            // offset fields hold the same saved value, so the choice does not change it.
            if (mVf.resolveSystemDefaultUnit(temporaryDisplayUnit) != ValueFormatter.DisplayUnit.METRIC) {
                offset = toleranceLevels.offset_imperial;
            }
            ((EditTolerancesFragmentListener) getActivity()).onTolerancesSelected(mSelectedPosition, toleranceLevels.rpm, toleranceLevels.angular, offset, mCoupling, mCouplingId);
        }
    }

    // Container Activity must implement this interface
    public interface EditTolerancesFragmentListener {

        /**
         * onTolerancesCanceled is called when a user do not want to change selected tolerance
         * values.
         */
        public void onTolerancesCanceled();
        /**
         * onTolerancesSelected is called when an event instance was selected by the user
         *
         * @param position        The position of the selected tolerance in the list of tolerances
         * @param speed           The assembly speed corresponding to the selected tolerances
         * @param selectedAngular The angular error corresponding to the selected tolerances
         * @param selectedOffset  The offset corresponding to the selected tolerances
         * @param coupling        The coupling type for which the selected tolerances where set
         * @param couplingId      The coupling id for which the selected tolerances where set
         */
        void onTolerancesSelected(int position, String speed, double selectedAngular, double selectedOffset, int coupling, long couplingId);
    }

    /**
     * A custom adapter is needed to generate these special snippets in this list view
     */
    private class ToleranceAdapter extends ArrayAdapter<ToleranceLevels> {

        /**
         * values() returns a fresh array, but its elements are the shared enum constants. So the
         * writes in the constructor change CUSTOM itself.
         */
        private ToleranceLevels[] items;
        private final Typeface mTypeface;
        private int mRowLayout;

        private ToleranceAdapter(Context context, int rowLayout) {
            // No object list is given to ArrayAdapter. getCount, getItem and getItemId are
            // overridden to serve items instead.
            super(context, rowLayout);
            mRowLayout = rowLayout;
            items = ToleranceLevels.values();
            // The custom row takes the fragment's current custom fields. A new adapter must
            // therefore be built whenever those fields change, as updateCustomTolerances does.
            items[items.length - 1].rpm = getResources().getString(R.string.ToleranceCustomKey);
            items[items.length - 1].angular = mCustomAngle;
            items[items.length - 1].offset_metric = mCustomOffset;
            items[items.length - 1].offset_imperial = mCustomOffset;
            mTypeface = FontLoader.getTypeface(context, 0);
        }

        @Override
        public int getCount() {
            // Always seven rows: six speed ranges plus the custom row.
            return items.length;
        }

        @Override
        public ToleranceLevels getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The ordinal equals the position, because items follows declaration order.
            return items[position].ordinal();
        }

        public ToleranceLevels[] getItems() {
            return items;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // Rows are inflated with no parent, so layout parameters on the row layout's root
                // are not applied.
                view = LayoutInflater.from(getContext()).inflate(mRowLayout, null);
            }

            final ToleranceLevels tolerance = getItem(position);
            if (tolerance != null) {

                final TextView titleView = (TextView) view.findViewById(R.id.speed_title);
                titleView.setText(tolerance.rpm);
                titleView.setTypeface(mTypeface);

                final TextView offsetView = (TextView) view.findViewById(R.id.offset_title);
                double offset = tolerance.offset_metric;
                ValueFormatter.DisplayUnit temporaryDisplayUnit = mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit());
                // Same unit rule as triggerTolerancesSelected: the imperial offset unless the
                // resolved unit is METRIC.
                if (temporaryDisplayUnit != ValueFormatter.DisplayUnit.METRIC) {
                    offset = tolerance.offset_imperial;
                }
                offsetView.setText(mVf.fromOffsetValue(offset, false));

                final TextView angularView = (TextView) view.findViewById(R.id.angular_error_title);
                angularView.setText(mVf.fromAngleValue(tolerance.angular, false));
                angularView.setTypeface(mTypeface);
            }

            // The highlight is set on every bind, so a recycled row does not keep the look of the
            // row it showed before.
            if (position == mSelectedPosition) {
                selectRow(view);
            } else {
                unselectRow(view);
            }

            return view;
        }
    }

    /**
     * Forwards the selected tolerance values to the activity, or reports a cancel if none is selected
     */
    public void triggerToleranceEvent() {
        // Cancel is reported only in the case where the arguments were null and nothing has been
        // selected since.
        if (mSelectedPosition > -1) {
            triggerTolerancesSelected();
        } else {
            ((EditTolerancesFragmentListener) getActivity()).onTolerancesCanceled();
        }
    }

    public void updateCustomTolerances(double offset, double angle) {
        mCustomAngle = angle;
        mCustomOffset = offset;
        // The doubles are narrowed to float for storage, and onCreate reads them back under the
        // same per-coupling keys. apply() writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putFloat("CustomAngle" + mCoupling, (float) mCustomAngle)
                .putFloat("CustomOffset" + mCoupling, (float) mCustomOffset)
                .apply();
        // A new adapter is needed because its constructor copies the just-updated custom fields
        // into the CUSTOM constant.
        mAdapter = new ToleranceAdapter(getActivity(), R.layout.tolerance_row);
        // Selecting the custom row before setAdapter lets getView highlight it when the list
        // redraws.
        mSelectedPosition = CUSTOM_TOLERANCES_POSTION;
        mList.setAdapter(mAdapter);
    }
}
