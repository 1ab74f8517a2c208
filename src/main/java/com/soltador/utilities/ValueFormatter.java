package com.soltador.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * This singleton class formats SI or imperial unit measurement values to text strings and
 * converts them back. Use {@link #setUnit(Context, DisplayUnit)} to change the current unit
 * for all users of this class in a thread-safe manner.
 * <p>
 * This class also supports the DisplayUnit "SYSTEM_DEFAULT", which means the user has not chosen
 * a unit system (metric, imperial) manually. The SYSTEM_DEFAULT is resolved to a metric or
 * imperial unit by the Locale. If the user never made this choice or chose to use the system
 * default, {@link DisplayUnit#SYSTEM_DEFAULT} is returned, otherwise the chosen unit.
 *
 * To check from other modules of this app whether the system default is used, call
 * {@link #isSystemDefaultUnit(Context)}.
 *
 */

public class ValueFormatter implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Supported measurement display units.
	 * <li>SYSTEM_DEFAULT: Resolved to a metric or imperial unit by the system locale.</li>
	 * <li>METRIC: Values are displayed in mm and mm/100</li>
	 * <li>IMPERIAL_MILS: Values are displayed in inch, mils and mils/inch</li>
	 * <li>IMPERIAL_THOU: Values are displayed in inch, thou and thou/inch</li>
	 */
	@SuppressWarnings("WeakerAccess")
	public enum DisplayUnit {
		SYSTEM_DEFAULT,
		  METRIC,
		  IMPERIAL_MILS,
		  IMPERIAL_THOU
	}

	private static final String TAG = "ValueFormatter";

	/**
	 * Unit choices are stored as enum ordinals under these keys, so reordering or inserting
	 * DisplayUnit constants changes the meaning of values already saved.
	 */
	public static final String KEY_UNIT = "com.soltador.alignmentproductslibrary.conversions.ValueFormatter.unit";
	public static final String KEY_UNIT_IMPERIAL_PREFERRED =
	  "com.soltador.alignmentproductslibrary.conversions.ValueFormatter.unit_imperial_preferred";

	/**
	 * Every formatter returns this text instead of a number when the input is NaN.
	 */
	private static final String NAN = "-";

	// Initial capacity of the string builder
	private static final int MAX_STRING_COUNT = 10;

	// Strings / chars for displaying values
	private static final String DEGREES = "\u00B0";
	private static final String UNIT_FAHRENHEIT = DEGREES + "F";
	private static final String UNIT_CELCIUS = DEGREES + "C";
	private static final String UNIT_THOU = "thou";
	private static final String UNIT_MILS = "mils";
	private static final String UNIT_MM = "mm";
	private static final String UNIT_INCH = "\u2033";

	private static final String UNIT_PER_INCH = "/" + UNIT_INCH;
	private static final String UNIT_PER_100 = "/100";

	private static final double UNIT_MULTIPLIER_SI = 1000d;

	private static final double UNIT_MILS_PER_INCH = 1000d;

	// Converts meters to thousandths of an inch
	private static final double UNIT_MULTIPLIER_IMPERIAL = 39370.0787d;

	// Fraction digits for presentation of distances
	private static final int DISTANCE_FRACTION_DIGITS_SI = 0;
	private static final int DISTANCE_FRACTION_DIGITS_IMPERIAL = 2;

	private static final int ROLL_VALUE_DIGITS = 1;

	/**
	 * These two are not final because setOffsetFractionDigits changes them for every caller of the
	 * formatter.
	 */
	private static int OFFSET_FRACTION_DIGITS_SI = 2;
	private static int OFFSET_FRACTION_DIGITS_IMPERIAL = 1;

	private static final int ANGLE_FRACTION_DIGITS_SI = 2;
	private static final int ANGLE_FRACTION_DIGITS_IMPERIAL = 1;

	private static final int TEMPERATURE_FRACTION_DIGITS_SI = 0;
	private static final int TEMPERATURE_FRACTION_DIGITS_IMPERIAL = 0;

	/**
	 * Singleton instance.
	 */
	private static volatile ValueFormatter sInstance = null;

	/**
	 * The builder and the DecimalFormat are shared by all format methods. That is why those
	 * methods are synchronized, and why each one resets the builder length and the fraction digits
	 * before it formats.
	 */
	private final StringBuilder mBuilder = new StringBuilder(MAX_STRING_COUNT);
	private final DecimalFormat mDf = new DecimalFormat();

	private DisplayUnit mUnit;
	private DisplayUnit mUnitImperialPreferred;

	private static final Object lock = new Object();

	/**
	 * Current and preferred imperial units are read once here. After that they are refreshed only
	 * through onSharedPreferenceChanged.
	 */
	private ValueFormatter(Context context) {
		SharedPreferences pref =
		  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		mUnit = getUnit(pref);
		mUnitImperialPreferred = getUnitImperialPreferred(pref);
		// Before registering, make sure the listener is unregistered
		pref.unregisterOnSharedPreferenceChangeListener(this);
		// Android keeps preference listeners weakly, so this registration lasts only while the
		// singleton holds the instance.
		pref.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Get an instance of this class.
	 *
	 * @param context the application context
	 * @return instance of the {@link ValueFormatter}
	 */
	public static ValueFormatter getInstance(Context context) {
		ValueFormatter result = sInstance;
		if (result == null) {
			synchronized (lock) {
				result = sInstance;
				if (result == null) {
					sInstance = result = new ValueFormatter(context.getApplicationContext());
				}
			}
		}
		return result;
	}

	/** Releases the instance. */
	public static void teardown() {
		// No listener is unregistered here. The next getInstance builds a fresh instance that
		// reads the preferences again.
		sInstance = null;
	}

	/**
	 * Return a formatted roll value for display purpose. Roll values don't depend
	 * on the system's measurement unit preference.
	 *
	 * @param value     the roll value
	 * @param appendDeg true to add the degrees symbol after the number
	 * @return formatted string representation of given roll value
	 */
	public synchronized String fromRollValue(double value, boolean appendDeg) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		// Grouping is not set here, so this output uses whatever grouping setting the previous
		// call left on the shared formatter.
		mBuilder.setLength(0);
		mDf.setMaximumFractionDigits(ROLL_VALUE_DIGITS);
		mDf.setMinimumFractionDigits(ROLL_VALUE_DIGITS);
		mBuilder.append(mDf.format(value));
		if (appendDeg) {
			mBuilder.append(DEGREES);
		}
		return mBuilder.toString();
	}

	/**
	 * Return a formatted length value in meters for display purpose with the active unit setting.
	 *
	 * @param value    a value
	 * @param withUnit true to append the unit, false otherwise
	 * @return formatted string representation of given value
	 */
	public synchronized String fromDistanceValue(double value, boolean withUnit) {
		return fromDistanceValue(value, withUnit, mUnit);
	}

	/**
	 * Return a formatted length value in mm for display purpose. Length values are based on
	 * a metric system. To convert and display in imperial units this method takes
	 * a unit parameter.
	 *
	 * @param value    a value
	 * @param withUnit true to append the unit (based on the unit), false otherwise
	 * @param unit     the measurement unit for displaying of the value (metric or imperial)
	 * @return formatted string representation of given value
	 */
	public synchronized String fromDistanceValue(double value, boolean withUnit, DisplayUnit unit) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		mBuilder.setLength(0);
		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		// Grouping is turned off so that large values have no locale separators, such as the comma
		// in "1,000".
		mDf.setGroupingUsed(false);

		if (DisplayUnit.METRIC == resolved) {
			mDf.setMaximumFractionDigits(DISTANCE_FRACTION_DIGITS_SI);
			mDf.setMinimumFractionDigits(DISTANCE_FRACTION_DIGITS_SI);
			mBuilder.append(mDf.format(value * UNIT_MULTIPLIER_SI));
		} else {
			mDf.setMaximumFractionDigits(DISTANCE_FRACTION_DIGITS_IMPERIAL);
			mDf.setMinimumFractionDigits(DISTANCE_FRACTION_DIGITS_IMPERIAL);
			mBuilder.append(mDf.format((value * UNIT_MULTIPLIER_IMPERIAL) / UNIT_MULTIPLIER_SI));
		}

		if (withUnit) {
			mBuilder.append(" ");
			if (DisplayUnit.METRIC == resolved) {
				mBuilder.append(UNIT_MM);
			} else {
				mBuilder.append(UNIT_INCH);
			}
		}
		return mBuilder.toString();
	}
	/**
	 * Return a formatted offset value for display purpose with the active unit setting
	 * which can be changed through menu.
	 *
	 * @param value the offset value
	 * @return formatted string representation of given offset
	 */
	public synchronized String fromOffsetValue(double value) {
		return fromOffsetValue(value, false, mUnit);
	}

	/**
	 * Converts the offset value into the given unit and sets the fraction digits of the formatter.
	 * Imperial values are rounded to steps of 0.5 (1 digit), 0.05 (2 digits) or 5 (0 digits).
	 */
	private synchronized double fromOffsetValue(double value, DisplayUnit unit) {
		// When SYSTEM_DEFAULT, resolve the locale default unit.
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		mDf.setGroupingUsed(false);

		if (DisplayUnit.METRIC == resolved) {
			mDf.setMaximumFractionDigits(OFFSET_FRACTION_DIGITS_SI);
			mDf.setMinimumFractionDigits(OFFSET_FRACTION_DIGITS_SI);
		} else {
			mDf.setMaximumFractionDigits(OFFSET_FRACTION_DIGITS_IMPERIAL);
			mDf.setMinimumFractionDigits(OFFSET_FRACTION_DIGITS_IMPERIAL);
		}

		// Convert value depending on the active unit.
		double convertedValue =  value * getOffsetMultiplicationFactor(resolved);

		// Round off imperial values to 0.5 (1 digit), 0.05 (2 digits) or 5 (0 digits)
		if (DisplayUnit.METRIC != resolved) {
			// The rounding step follows the configured imperial digit count. Any count other than
			// 0, 1 or 2 leaves the value unrounded.
			switch (OFFSET_FRACTION_DIGITS_IMPERIAL) {
				case 1:
					convertedValue = (Math.round(convertedValue * 2))/2d;
                    break;
				case 2:
					convertedValue = (Math.round(convertedValue * 20))/20d;
					break;
                case 0:
                    // With zero digits, values snap to multiples of 5, so 37 becomes 35 and 38
                    // becomes 40.
                    convertedValue = (Math.round(convertedValue / 5)) * 5d;
                    break;
			}
		}
		return convertedValue;
	}

	/**
	 * Return a formatted offset value for display purpose.
	 *
	 * @param value    the offset value
	 * @param withUnit true to append the unit (depending on system's measurement unit settings), false otherwise
	 * @return formatted string representation of given offset
	 */
	public synchronized String fromOffsetValue(double value, boolean withUnit, DisplayUnit unit) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		mBuilder.setLength(0);
		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);
		// The helper runs first as a method argument, so mDf already has the unit's fraction
		// digits when format is called.
		mBuilder.append(mDf.format(fromOffsetValue(value, resolved)));

		if (withUnit) {
			mBuilder.append(" ");
			switch (resolved) {
				case IMPERIAL_THOU:
					mBuilder.append(UNIT_THOU);
					break;
				case IMPERIAL_MILS:
					mBuilder.append(UNIT_MILS);
					break;
				case METRIC:
				default:
					mBuilder.append(UNIT_MM);
			}
		}
		return mBuilder.toString();
	}

	/**
	 * Return a formatted offset value for display purpose with the active unit setting
	 * which can be changed through menu.
	 *
	 * @param value    the offset value
	 * @param withUnit true to append the unit (depending on system's measurement unit settings)
	 * @return formatted string representation of given offset
	 */
	public synchronized String fromOffsetValue(double value, boolean withUnit) {
		return fromOffsetValue(value, withUnit, mUnit);
	}

	/**
	 * Return a angle value in unit per 100 mm or inches (depending on the measurement unit system)
	 * for display purpose.
	 *
	 * @param value the value in mm/100 mm
	 * @return formatted string representation of given angular value
	 */
	public synchronized String fromAngleValue(double value, boolean includeUnit, DisplayUnit unit) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		mBuilder.setLength(0);

		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		mDf.setGroupingUsed(false);
		if (DisplayUnit.METRIC == resolved) {
			mDf.setMaximumFractionDigits(ANGLE_FRACTION_DIGITS_SI);
			mDf.setMinimumFractionDigits(ANGLE_FRACTION_DIGITS_SI);
		} else {
			mDf.setMaximumFractionDigits(ANGLE_FRACTION_DIGITS_IMPERIAL);
			mDf.setMinimumFractionDigits(ANGLE_FRACTION_DIGITS_IMPERIAL);
		}
		double angleValue = value * getAngleMultiplicationFactor(resolved);
		mBuilder.append(mDf.format(angleValue));
		if (includeUnit) {
			mBuilder.append(" ");
			switch (resolved) {
				case IMPERIAL_THOU:
					mBuilder.append(UNIT_THOU);
					mBuilder.append(UNIT_PER_INCH);
					break;
				case IMPERIAL_MILS:
					mBuilder.append(UNIT_MILS);
					mBuilder.append(UNIT_PER_INCH);
					break;
				case METRIC:
				default:
					mBuilder.append(UNIT_MM);
					mBuilder.append(UNIT_PER_100);
			}
		}
		return mBuilder.toString();
	}

	/**
	 * Return a angle value with the active unit setting for display purpose.
	 *
	 * @param value       the value in mm/100 mm
	 * @param includeUnit true to append the unit
	 * @return formatted string representation of given angular value
	 */
	public synchronized String fromAngleValue(double value, boolean includeUnit) {
		return fromAngleValue(value, includeUnit, mUnit);
	}

	/**
	 *
	 * @param value       the gap value
	 * @param spacing     the spacing expressed in meters
	 * @param includeUnit show the unit and the spacing
	 * @param unit        measurement system or user default
	 * @return String       the value in the gap-specific unit
	 */
	public synchronized String fromGapValue(double value, double spacing, boolean includeUnit, DisplayUnit unit) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		mBuilder.setLength(0);

		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		mDf.setGroupingUsed(false);
		if (DisplayUnit.METRIC == resolved) {
			mDf.setMaximumFractionDigits(ANGLE_FRACTION_DIGITS_SI);
			mDf.setMinimumFractionDigits(ANGLE_FRACTION_DIGITS_SI);
		} else {
			mDf.setMaximumFractionDigits(ANGLE_FRACTION_DIGITS_IMPERIAL);
			mDf.setMinimumFractionDigits(ANGLE_FRACTION_DIGITS_IMPERIAL);
		}
		// The gap value is multiplied by the spacing and converted to the selected unit
		double gapValueOriginal = value * spacing * getAngleMultiplicationFactor(resolved) * 10d;
		mBuilder.append(mDf.format(gapValueOriginal));
		if (includeUnit) {
			mBuilder.append(" ");
			switch (resolved) {
				case IMPERIAL_THOU:
					mBuilder.append(UNIT_THOU);
					break;
				case IMPERIAL_MILS:
					mBuilder.append(UNIT_MILS);
					break;
				case METRIC:
				default:
					mBuilder.append(UNIT_MM);
			}
			mBuilder.append("/");
			if (DisplayUnit.METRIC == resolved) {
				// Only the maximum is set for metric. Lowering the maximum below the current
				// minimum also lowers the minimum, so the spacing prints with no decimals.
				mDf.setMaximumFractionDigits(DISTANCE_FRACTION_DIGITS_SI);
				mBuilder.append(mDf.format(spacing * UNIT_MULTIPLIER_SI));
			} else {
				mDf.setMaximumFractionDigits(DISTANCE_FRACTION_DIGITS_IMPERIAL);
				mDf.setMinimumFractionDigits(DISTANCE_FRACTION_DIGITS_IMPERIAL);
				mBuilder.append(mDf.format((spacing * UNIT_MULTIPLIER_IMPERIAL) / UNIT_MULTIPLIER_SI / 3.9d));
			}
		}
		return mBuilder.toString();
	}

	/**
	 * Return a gap value with the active unit setting for display purpose.
	 *
	 * @param value       the value
	 * @param includeUnit add the unit based on the system's measurement unit settings
	 * @param spacing     the spacing expressed in meters
	 * @return formatted string with unit
	 */
	public synchronized String fromGapValue(double value, double spacing, boolean includeUnit) {
		return fromGapValue(value, spacing, includeUnit, mUnit);
	}

	/**
	 * Get the string that represent the current unit
	 *
	 * @return unit as a human readable string
	 */
	public synchronized String getOffsetUnit(DisplayUnit unit) {
		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		switch (resolved) {
			case IMPERIAL_THOU:
				return UNIT_THOU;
			case IMPERIAL_MILS:
				return UNIT_MILS;
			case METRIC:
			default:
				return UNIT_MM;
		}
	}

	public synchronized String getOffsetUnit() {
		return getOffsetUnit(mUnit);
	}

	/**
	 * Get the string that represent the distance unit (mm for metrical, inch for imperial units)
	 *
	 * @return unit as a human readable string
	 */
	public synchronized String getDistancesUnit() {
		DisplayUnit displayUnit = resolveSystemDefaultUnit(mUnit);
		return getDistancesUnit(displayUnit);
	}

	public synchronized String getDistancesUnit(DisplayUnit displayUnit) {
		switch (displayUnit) {
			case IMPERIAL_MILS:
			case IMPERIAL_THOU:
				return UNIT_INCH;
			case METRIC:
			default:
				return UNIT_MM;
		}
	}

	/**
	 * Get the string that represent the temperature unit (celsius/fahrenheit)
	 *
	 * @return unit as a human readable string
	 */
	public synchronized String getTemperatureUnit() {
		DisplayUnit displayUnit = resolveSystemDefaultUnit(mUnit);
		return getTemperatureUnit(displayUnit);
	}

	public synchronized String getTemperatureUnit(DisplayUnit displayUnit) {
		switch (displayUnit) {
			case IMPERIAL_MILS:
			case IMPERIAL_THOU:
				return UNIT_FAHRENHEIT;
			case METRIC:
			default:
				return UNIT_CELCIUS;
		}
	}

	/**
	 * Returns the current formatted unit set by the user only (not system default).
	 *
	 * @return the current formatted set by the user.
	 */
	public synchronized DisplayUnit getDisplayUnit() {
		return mUnit;
	}

	/**
	 * Returns the current formatted imperial unit the user has set last
	 *
	 * @return the imperial formatted unit set by the user.
	 */
	public synchronized DisplayUnit getDisplayUnitImperialPreferred() {
		return mUnitImperialPreferred;
	}

	/**
	 * Gets the human readable string of the angle unit.
	 *
	 * @return angle units as a human readable string
	 */
	public synchronized String getAngleUnit(DisplayUnit unit) {
		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		switch (resolved) {
			case IMPERIAL_THOU:
				return UNIT_THOU + UNIT_PER_INCH;
			case IMPERIAL_MILS:
				return UNIT_MILS + UNIT_PER_INCH;
			case METRIC:
			default:
				return UNIT_MM + UNIT_PER_100;
		}
	}

	public synchronized String getAngleUnit() {
		return getAngleUnit(mUnit);
	}

	private synchronized DisplayUnit getUnit(SharedPreferences pref) {
		// Check against values.length to be in bounds
		int index = pref.getInt(KEY_UNIT, DisplayUnit.SYSTEM_DEFAULT.ordinal());
		// A stored ordinal past the end of the enum falls back to SYSTEM_DEFAULT.
		return index < DisplayUnit.values().length ? DisplayUnit.values()[index] : DisplayUnit
		  .SYSTEM_DEFAULT;
	}

	private synchronized DisplayUnit getUnitImperialPreferred(SharedPreferences pref) {
		// First use MILS
		int index = pref.getInt(KEY_UNIT_IMPERIAL_PREFERRED, DisplayUnit.IMPERIAL_MILS.ordinal());
		// An out-of-range stored ordinal gives SYSTEM_DEFAULT here, not an imperial unit.
		return index < DisplayUnit.values().length ? DisplayUnit.values()[index] : DisplayUnit
		  .SYSTEM_DEFAULT;
	}

	/**
	 * Save the new measurement unit in the default shared preferences as application
	 * default unit.
	 *
	 * @param unit the new imperial / SI measurement unit
	 */
	public static synchronized void setUnit(Context context, DisplayUnit unit) {
		Log.v(TAG, "setUnit() " + unit.toString());
		SharedPreferences.Editor prefs =
		  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();

		// Keep track of choosen imperial unit, then the user can switch more easily between
		// mils and thou.
		if (unit == DisplayUnit.IMPERIAL_THOU || unit == DisplayUnit.IMPERIAL_MILS) {
			// SYSTEM_DEFAULT and METRIC leave the remembered imperial choice unchanged, so
			// switching back to imperial restores mils or thou.
			prefs.putInt(KEY_UNIT_IMPERIAL_PREFERRED, unit.ordinal());
		}

		// Commit to make sure the correct value is set immediately.
		prefs.putInt(KEY_UNIT, unit.ordinal()).commit();
	}

	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		Log.v(TAG, "onSharedPreferenceChanged() " + key);
		// If shared preference value changes
		if (KEY_UNIT.equals(key)) {
			mUnit = getUnit(pref);
			mUnitImperialPreferred = getUnitImperialPreferred(pref);
		}
	}

	/**
	 * Returns the angle multiplication factor that converts the current angle mm/100 into
	 * new angle unit, either mils/" or thou/" or unaltered mm/100.
	 */
	private double getAngleMultiplicationFactor(DisplayUnit unit) {
		synchronized (this) {
			switch (unit) {
				case IMPERIAL_MILS:
				case IMPERIAL_THOU:
					return UNIT_MILS_PER_INCH;
				case METRIC:
				default:
					return 100d;
			}
		}
	}

	/**
	 * Returns the offset multiplication factor that converts the offset into the current
	 * unit, either thou or mils or mm.
	 *
	 * @return the multiplication factor
	 */
	@SuppressWarnings("unused")
	public double getOffsetMultiplicationFactor() {
		return getOffsetMultiplicationFactor(mUnit);
	}

	/**
	 * Pass a resolved unit. SYSTEM_DEFAULT takes the default branch and returns the metric factor
	 * of 1000.
	 */
	public double getOffsetMultiplicationFactor(DisplayUnit unit) {
		synchronized (this) {
			switch (unit) {
				case IMPERIAL_MILS:
				case IMPERIAL_THOU:
					return UNIT_MULTIPLIER_IMPERIAL;
				case METRIC:
				default:
					return UNIT_MULTIPLIER_SI;
			}
		}
	}

	public synchronized DisplayUnit resolveSystemDefaultUnit() {
		return resolveSystemDefaultUnit(mUnit);
	}

	/**
	 * Resolve the SYSTEM_DEFAULT to a metric or imperial unit. The preferred imperial type
	 * is retrieved from the preferences.
	 *
	 * @param unit current user / system settings
	 * @return the unit that will be used
	 */
	public synchronized DisplayUnit resolveSystemDefaultUnit(DisplayUnit unit) {
		if (unit == DisplayUnit.SYSTEM_DEFAULT) {
			if (isMetricDefaultForThisLocale()) {
				return DisplayUnit.METRIC;
			} else {
				DisplayUnit mUnitImperialPreferred = getDisplayUnitImperialPreferred();

                if (mUnitImperialPreferred != null) {
				    return mUnitImperialPreferred;
                } else {
                    Log.v(TAG, "Imperial preferred is null.");
                    return DisplayUnit.IMPERIAL_MILS; // return a default unit
                }

            }
		}
		return unit;
	}

	/**
	 * Returns true if the user's default measurement unit is the metric system, otherwise
	 * an imperial system is used.
	 *
	 * @return true if metric is the default, false otherwise
	 */
	public static synchronized boolean isMetricDefaultForThisLocale() {
		// Only the country of the default locale counts. The United States, Liberia and Myanmar
		// are imperial; all others, including an empty country, are metric.
		String locale = Locale.getDefault().getCountry();
		return !("US".equals(locale) || "LR".equals(locale) || "MM".equals(locale));
	}

	/**
	 * Converts the unit value into length value in meters.
	 *
	 * @param value the length value
	 * @return distance in meter
	 */
	public synchronized double toDistanceValue(float value) {
		// This is the inverse of fromDistanceValue. For example, 250 mm gives 0.25 m, and 9.84
		// inch gives 9.84 / 39370.0787 * 1000 ≈ 0.25 m.
		DisplayUnit resolved = resolveSystemDefaultUnit(mUnit);
		switch (resolved) {
			case IMPERIAL_MILS:
			case IMPERIAL_THOU:
				return (value / UNIT_MULTIPLIER_IMPERIAL) * UNIT_MULTIPLIER_SI;
			case METRIC:
			default:
				return value / UNIT_MULTIPLIER_SI;
		}
	}

	/**
	 * Converts the unit value into angle value in mm/100.
	 *
	 * @param value the angle value
	 * @return angle in mm/100
	 */
	public synchronized double toAngleValue(double value) {
		// This is the inverse of fromAngleValue: it divides by 100 for metric or 1000 for
		// imperial.
		return value / getAngleMultiplicationFactor(resolveSystemDefaultUnit(mUnit));
	}

    /**
     * Convenience method that sets the fraction digits for offset values.
     *
     * @param si       number of fraction digits for metric offsets
     * @param imperial number of fraction digits for imperial offsets
     */
	public static void setOffsetFractionDigits(int si, int imperial) {
		OFFSET_FRACTION_DIGITS_SI = si;
		OFFSET_FRACTION_DIGITS_IMPERIAL = imperial;
	}

	/**
	 * Converts the value in the current unit back into the offset value.
	 *
	 * @param value the unit value
	 * @return the offset value
	 */
	public synchronized double toOffsetValue(float value) {
	    // This divides by 1000 for metric or 39370.0787 for imperial. For example, 39.37 thou
	    // gives about 0.001.
	    return value / getOffsetMultiplicationFactor(resolveSystemDefaultUnit(mUnit));
	}


	/**
	 * Converts the value in the current unit into a SI value in kelvin.
	 *
	 * @param value the unit value
	 * @return value expressed in kelvin
	 */
	public synchronized double toTemperatureValue(double value) {
		DisplayUnit resolved = resolveSystemDefaultUnit(mUnit);
		switch (resolved) {
			case IMPERIAL_MILS:
			case IMPERIAL_THOU:
				// Converts Fahrenheit to kelvin: 68 °F gives (68 + 459.67) / 1.8 = 293.15 K.
				return (value + 459.67d) / (9d / 5d);
			case METRIC:
			default:
				return value - -273.15d;
		}
	}

	/**
	 * Return a temperature value in C or F.
	 *
	 * @param value the temperature value in kelvin
	 * @return formatted string representation of given temperature value
	 */
	public synchronized String fromTemperatureValue(double value, boolean withUnit) {
		return fromTemperatureValue(value, withUnit, mUnit);
	}
	/**
	 * Return a temperature value in C or F.
	 *
	 * @param value the temperature value in kelvin
	 * @return formatted string representation of given temperature value
	 */
	public synchronized String fromTemperatureValue(double value, boolean includeUnit, DisplayUnit unit) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		mBuilder.setLength(0);
		// When SYSTEM_DEFAULT, resolve the locale default unit
		DisplayUnit resolved = resolveSystemDefaultUnit(unit);

		mDf.setGroupingUsed(false);
		if (DisplayUnit.METRIC == resolved) {
			mDf.setMaximumFractionDigits(TEMPERATURE_FRACTION_DIGITS_SI);
			mDf.setMinimumFractionDigits(TEMPERATURE_FRACTION_DIGITS_SI);
			mBuilder.append(mDf.format(value - 273.15d));
		} else {
			mDf.setMaximumFractionDigits(TEMPERATURE_FRACTION_DIGITS_IMPERIAL);
			mDf.setMinimumFractionDigits(TEMPERATURE_FRACTION_DIGITS_IMPERIAL);
			mBuilder.append(mDf.format((value * (9d / 5d)) - 459.67d));
		}
		if (includeUnit) {
			mBuilder.append(" ");
			if (DisplayUnit.METRIC == resolved) {
				mBuilder.append(UNIT_CELCIUS);
			} else {
				mBuilder.append(UNIT_FAHRENHEIT);
			}
		}
		return mBuilder.toString();
	}

	/**
	 * Convenience method to check if the user has a preference right now for SI or imperial units,
	 * or if the system default should be used.
	 * <p>
	 * Will return true when the user has never set a preference or chose to use the system's default.
	 *
	 * @return true when the system default should be used, false if the user has set a preference.
	 */
	public static boolean isSystemDefaultUnit(Context context) {
		// True only when the stored choice is SYSTEM_DEFAULT, even if the locale resolves it to
		// metric.
		return ValueFormatter.getInstance(context).getDisplayUnit() == DisplayUnit.SYSTEM_DEFAULT;
	}

	/**
	 * Convenience method to check if the metric unit are currently being used in this app.
	 *
	 * @return true when the metric unit is used in this app, false otherwise.
	 */
	public static boolean isMetricUnit(Context context) {
		// Compares the stored choice only, so a SYSTEM_DEFAULT that resolves to metric returns
		// false.
		return ValueFormatter.getInstance(context).getDisplayUnit() == DisplayUnit.METRIC;
	}
}
