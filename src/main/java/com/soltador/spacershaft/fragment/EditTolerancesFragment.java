/*
 * Shows a dialog that lets the user pick one of six speed-band tolerance presets or type a custom
 * angular tolerance, then reports the choice to the hosting activity. onCreate preselects the row
 * whose label matches the "speed" argument, loads the saved custom angle and picks input limits by
 * unit system. Typing in the custom angle field persists it, rewrites the last enum entry and
 * rebuilds the list with that row selected. The back button sends the selected row's values, or a
 * cancel, to the activity, which must implement EditTolerancesFragmentListener. Custom values live
 * in the enum constants themselves, so they are shared by every instance of the dialog.
 */
package com.soltador.spacershaft.fragment;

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

import com.soltador.common.R;
import com.soltador.common.application.AnalyticsEnabledApplication;
import com.soltador.common.fragment.FontHandlingDialogFragment;
import com.soltador.utilities.CustomToleranceFilter;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ListUtil;
import com.soltador.utilities.Log;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;

/**
 * Dialog used to select a speed-based tolerance level or edit custom tolerances
 */
public class EditTolerancesFragment extends FontHandlingDialogFragment {

  public static final String TAG = "EditTolerancesFragment";

  private static final int COUPLING = 0;
  /**
   * Row index of the CUSTOM entry, the last of the seven enum constants; updateCustomTolerances
   * relies on this matching the adapter's last row.
   */
  private static final int CUSTOM_TOLERANCES_POSITION = 6;

  /**
   * Each constant is one list row, in display order; the array index doubles as the list position
   * and as the position reported to the listener.
   */
  private enum ToleranceLevels {
    RPM0000("0-1000", 0.001, 0.00013, 0.000127),
    RPM1000("1000-2000", 0.0008, 0.0001, 0.0001016),
    RPM2000("2000-3000", 0.0007, 0.00007, 0.0000762),
    RPM3000("3000-4000", 0.0006, 0.00004, 0.0000508),
    RPM4000("4000-5000", 0.0005, 0.00003, 0.0000381),
    RPM5000("5000-6000", 0.0004, 0.00003, 0.0000381),
    CUSTOM("Custom", 0.001, 0.0001, 0.0001016);
    /**
     * Not final: the adapter and updateCustomTolerances overwrite these on the CUSTOM constant,
     * and because enum constants are singletons the change is visible everywhere for the life of
     * the process.
     */
    private double angular;
    private double offset_metric;
    private double offset_imperial;
    private String rpm;

    @Override
    public String toString() {
      // For example, RPM1000 prints as "1000-2000 8.0E-4 1.0E-4", since Java writes doubles below
      // 0.001 in exponent form.
      return rpm + " " + angular + " " + offset_metric;
    }

    /**
     * Arguments are in the order label, angular, metric offset, imperial offset.
     */
    ToleranceLevels(String level, double angle, double offset_metric, double offset_imperial) {
      this.rpm = level;
      this.angular = angle;
      this.offset_metric = offset_metric;
      this.offset_imperial = offset_imperial;
    }

  }

  private ValueFormatter mVf;
  private EditText mAngleEditText;
  private ListView mList;
  private float mToleranceMinValue;
  private float mToleranceMaxValue;
  private int mMaxDigits;

  private double mCustomOffset = 0.0d;
  private double mCustomAngle;

  /**
   * Stays -1 only when no arguments were supplied and the user has neither tapped a row nor edited
   * the custom angle; the back button then cancels instead of selecting.
   */
  private int mSelectedPosition = -1;

  private AppCompatTextView mSelector;

  ToleranceAdapter mAdapter;

  private boolean mAngleHasFocus;

  /**
   * Create a new instance of EditTolerancesFragment
   */
  public static EditTolerancesFragment newInstance(String speed) {
    // Passing a band label such as "1000-2000" preselects that row in onCreate.
    EditTolerancesFragment fragment = new EditTolerancesFragment();
    Bundle args = new Bundle();
    args.putString("speed", speed);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle) {
      String input = bundle.getString("speed");
      Log.d(TAG, "Input RPM " + input);

      // Compares against each constant's current label; for the last entry that is whatever the
      // adapter constructor last wrote into it.
      for (int i = 0; i < ToleranceLevels.values().length; i++) {
        ToleranceLevels item = ToleranceLevels.values()[i];
        if (item.rpm.equals(input)) {
          mSelectedPosition = i;
          Log.d(TAG, "Matched RPM with " + item.rpm);
          break;
        }
      }
      // An argument that matches no label, including a null one, falls back to the first band,
      // "0-1000".
      if (mSelectedPosition < 0) {
        Log.w(TAG, "No RPM position selected ");
        mSelectedPosition = 0;
      }
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Stored as a float, so the reloaded angle is the float-rounded value; with nothing saved yet
    // it starts at 0.0008.
    mCustomAngle = (double) prefs.getFloat("CustomAngle", 0.0008f);

    mVf = ValueFormatter.getInstance(getActivity());
    ValueFormatter.DisplayUnit displayUnit = mVf.getDisplayUnit();
    ValueFormatter.DisplayUnit systemDefaultUnit = mVf.resolveSystemDefaultUnit(displayUnit);

    TypedValue min = new TypedValue();
    TypedValue max = new TypedValue();

    // The resolved unit system only chooses which min/max dimension resources bound the
    // custom-angle input; the displayed angle unit comes from the formatter.
    switch (systemDefaultUnit) {
      case IMPERIAL_MILS:
      case IMPERIAL_THOU:
        getResources().getValue(R.dimen.custom_tolerance_min_value_imp, min, true);
        getResources().getValue(R.dimen.custom_tolerance_max_value_imp, max, true);
        break;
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
    final View view = inflater.inflate(R.layout.fragment_edit_tolerance, container, false);

    // The focus listener is attached only when the inflated root has no top margin; the layout
    // resource decides which case applies.
    boolean needFocusListener =
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin == 0;

    mVf = ValueFormatter.getInstance(getActivity());

    mList = (ListView) view.findViewById(R.id.tolerances_list);
    mAdapter = new ToleranceAdapter(getActivity(), R.layout.tolerance_row);
    mList.setAdapter(mAdapter);
    mList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getChildAt takes an index among visible children, so the adapter position is shifted
            // by the first visible position; an off-screen row gives null, which unselectRow
            // ignores.
            if (-1 != mSelectedPosition) {
              unselectRow(mList.getChildAt(mSelectedPosition -
                  mList.getFirstVisiblePosition()));
            }
            mSelectedPosition = position;
            selectRow(view);
          }
        }
    );
    ListUtil.setListViewHeightBasedOnChildren(mList);

    getTextViewAndSetTypeFace(view, R.id.tolerances_title, 0);
    getTextViewAndSetTypeFace(view, R.id.speed_title, 1);
    getTextViewAndSetTypeFaceAndText(view, R.id.angular_error_title, 1,
        getString(R.string.ToleranceAngularErrorKey, mVf.getAngleUnit()));
    getTextViewAndSetTypeFaceAndText(view, R.id.custom_title, 1,
        getString(R.string.MachineInfoCustomTolerancesKey));
    getTextViewAndSetTypeFaceAndText(view, R.id.custom_angular_title, 1,
        getString(R.string.ToleranceAngularErrorKey, mVf.getAngleUnit()));

    // The text is set before the filters and the text watcher are attached, so the initial value
    // is not filtered and does not call updateCustomTolerances.
    getTextViewAndSetTypeFaceAndText(view, R.id.custom_angle,
        1, mVf.fromAngleValue(mCustomAngle, false));

    mAngleEditText = (EditText) view.findViewById(R.id.custom_angle);
    // Input is capped at mMaxDigits characters and kept within the min/max range loaded in
    // onCreate.
    mAngleEditText.setFilters(
        new InputFilter[] {
            new InputFilter.LengthFilter(mMaxDigits),
            new CustomToleranceFilter(mToleranceMinValue, mToleranceMaxValue)
        });

    mAngleEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The typed text is parsed and converted by the formatter into mCustomAngle before
        // afterTextChanged reads it.
        mCustomAngle = mVf.toAngleValue(SafeConverter.safeStringToFloat(s.toString()));
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The offset passed is the current mCustomOffset, so editing the angle leaves the custom
        // offset unchanged.
        updateCustomTolerances(mCustomOffset, mCustomAngle);
      }
    });
    mSelector = (AppCompatTextView)view.findViewById(R.id.tolerances_back_button);
    Drawable backIcon =
        AppCompatResources.getDrawable(getContext(),R.drawable.ic_chevron_left_white_24px);
    mSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(backIcon,null,null,null);
    ((TextView) view.findViewById(R.id.tolerances_back_button)).
        setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Any selection, including the custom row, reports its label, angle and
                // unit-dependent offset with machine position 0.
                if (mSelectedPosition > -1) {
                  // Provide selected tolerance information
                  ToleranceLevels selected = ToleranceLevels.values()[mSelectedPosition];

                  double metric = selected.offset_metric;
                  double imperial = selected.offset_imperial;
                  ValueFormatter.DisplayUnit defaultSystemUnit =
                      mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit());

                  // Only METRIC takes the metric offset; every other resolved unit takes the
                  // imperial one, e.g. RPM2000 reports 0.00007 in metric and 0.0000762 otherwise.
                  double offset =
                      defaultSystemUnit == ValueFormatter.DisplayUnit.METRIC ? metric : imperial;
                  ((EditTolerancesFragmentListener) getActivity())
                      .onTolerancesSelected(mSelectedPosition, selected.rpm, selected.angular,
                          offset, 0);
                }
                else {
                  ((EditTolerancesFragmentListener) getActivity()).onTolerancesCanceled();
                }
              }
            }

        );
    if (needFocusListener) {
      View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (v == mAngleEditText) {
            mAngleHasFocus = hasFocus;
          }
        }
      };
      mAngleEditText.setOnFocusChangeListener(onFocusChangeListener);
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Assumes the application object is an AnalyticsEnabledApplication; the screen is reported on
    // each resume, not only the first.
    AnalyticsEnabledApplication application =
        (AnalyticsEnabledApplication) getActivity().getApplication();

    application.getAnalyticsHelper().getApplicationApi()
        .sendScreen(getString(R.string.analytics_tolerances));
  }

  /**
   * Returns null without styling when the id is absent from the layout, so optional views can be
   * skipped.
   */
  private TextView getTextViewAndSetTypeFace(View view, int id, int font) {
    TextView textView = (TextView) view.findViewById(id);
    if (null == textView) {
      return null;
    }
    textView.setTypeface(FontLoader.getTypeface(getActivity(), font));
    return textView;
  }

  private TextView getTextViewAndSetTypeFaceAndText(View view, int id, int font, String text) {
    TextView textView = (TextView) view.findViewById(id);
    if (null == textView) {
      return null;
    }
    textView.setTypeface(FontLoader.getTypeface(getActivity(), font));
    textView.setText(text);
    return textView;
  }

  /**
   * Highlights a row with a green background, a ticked checkbox and white text; a null view, such
   * as an off-screen row, is ignored.
   */
  private void selectRow(View view) {
    if (null != view) {
      view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_mid));
      ((CheckBox) view.findViewById(R.id.offset_checked)).setChecked(true);
      ((TextView) view.findViewById(R.id.speed_title)).setTextColor(
          ContextCompat.getColor(getActivity(), R.color.white));
      ((TextView) view.findViewById(R.id.angular_error_title)).setTextColor(
          ContextCompat.getColor(getActivity(), R.color.white));
      ((TextView) view.findViewById(R.id.offset_title)).setTextColor(
          ContextCompat.getColor(getActivity(), R.color.white));

    }
  }

  /**
   * Reverses selectRow for the background, checkbox, speed and angle text; the offset text colour
   * is left as it was.
   */
  private void unselectRow(View view) {
    if (null != view) {
      view.setBackgroundColor(
          ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.transparent));
      ((CheckBox) view.findViewById(R.id.offset_checked)).setChecked(false);
      ((TextView) view.findViewById(R.id.speed_title)).setTextColor(
          ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
      ((TextView) view.findViewById(R.id.angular_error_title)).setTextColor(
          ContextCompat.getColor(getActivity(), com.soltador.utilities.R.color.skf_blue));
    }
  }

  /**
   * Updates the CUSTOM constant, saves only the angle to preferences, then replaces the adapter so
   * every row is redrawn with the custom row selected.
   */
  public void updateCustomTolerances(double offset, double angle) {
    mCustomOffset = offset;
    mCustomAngle = angle;
    ToleranceLevels[] levels = ToleranceLevels.values();

    levels[levels.length - 1].angular = mCustomAngle;
    // The imperial figure is the offset times 0.0254 (a float constant widened to double), e.g. an
    // offset of 0.1 gives about 0.00254.
    levels[levels.length - 1].offset_imperial = mCustomOffset * 0.025400f;
    levels[levels.length - 1].offset_metric = mCustomOffset;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat("CustomAngle",(float) mCustomAngle);
    editor.apply();
    // A new adapter is built because its constructor reads mCustomAngle and mCustomOffset into the
    // custom entry.
    mAdapter = new ToleranceAdapter(getActivity(), R.layout.tolerance_row);
    mSelectedPosition = CUSTOM_TOLERANCES_POSITION;
    mList.setAdapter(mAdapter);

  }

  /**
   * Backed by its own array of all enum constants rather than ArrayAdapter's internal list, so
   * getCount and getItem are overridden to read it.
   */
  private class ToleranceAdapter extends ArrayAdapter<ToleranceLevels> {

    private final Typeface mTypeface;
    private ToleranceLevels[] items;
    private int mRowLayout;

    private ToleranceAdapter(Context context, int resId) {
      super(context, resId);
      mRowLayout = resId;
      items = ToleranceLevels.values();
      // Every construction renames the last entry to the localized custom label and copies the
      // fragment's current custom angle and offset into it.
      items[items.length - 1].rpm = getResources().getString(R.string.ToleranceCustomKey);
      items[items.length - 1].angular = mCustomAngle;
      items[items.length - 1].offset_imperial = mCustomOffset * 0.025400f;
      items[items.length - 1].offset_metric = mCustomOffset;
      mTypeface = FontLoader.getTypeface(context, 0);
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public ToleranceLevels getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      // Uses the enum ordinal, which equals the position because the array is in declaration
      // order.
      return items[position].ordinal();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // Recycled row views are reused as is; rows are inflated without a parent.
      if (null == convertView) {
        // Convert the layout to a view
        convertView = LayoutInflater.from(getContext()).inflate(mRowLayout, null);
      }
      ToleranceLevels item = getItem(position);

      if (item != null) {
        // Both parallel-line views and the offset text are hidden or blanked, so each row shows
        // only the speed label and the formatted angle.
        View line = convertView.findViewById(R.id.tolerance_parallel_view1);
        line.setVisibility(View.GONE);
        line = convertView.findViewById(R.id.tolerance_parallel_view2);
        line.setVisibility(View.GONE);
        TextView textView = (TextView) convertView.findViewById(R.id.speed_title);
        textView.setText(item.rpm);
        textView.setTypeface(mTypeface);
        textView = (TextView) convertView.findViewById(R.id.angular_error_title);
        textView.setText(mVf.fromAngleValue(item.angular, false));
        textView.setTypeface(mTypeface);
        textView = (TextView) convertView.findViewById(R.id.offset_title);
        textView.setText("");
        textView.setTypeface(mTypeface);
      }
      // Selection styling is reapplied on every bind because recycled views may still carry
      // another row's highlight.
      if (position == mSelectedPosition) {
        selectRow(convertView);
      }
      else {
        unselectRow(convertView);
      }
      return convertView;
    }
  }

  /**
   * The hosting activity must implement this interface; the back button casts the activity to it
   * without a check.
   */
  public interface EditTolerancesFragmentListener {
    /**
     * Called when the edit is canceled.
     */
    void onTolerancesCanceled();

    /**
     * position is the enum index, level the row label, and offset_tolerance is already chosen for
     * the resolved unit system.
     */
    void onTolerancesSelected(int position, String level, double angular_tolerance,
        double offset_tolerance, int machine_position);
  }
}
