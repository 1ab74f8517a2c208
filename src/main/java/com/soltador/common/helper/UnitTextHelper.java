package com.soltador.common.helper;

import android.content.Context;

import com.soltador.common.R;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

/**
 * Helper class for retrieving values for given settings.
 */
public class UnitTextHelper
{

	/**
	 * Get the unit text to display for given settings.
	 * 
	 * @param context
	 *            Application context.
	 * @return Distance unit text for the given settings.
	 */
	public static String getDistanceUnitText(Context context)
	{
		String unitText = null;
		ValueFormatter instance = ValueFormatter.getInstance(context);

		// SYSTEM_DEFAULT follows the locale: millimetres when metric is default, otherwise inches.
		if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT)
		{
			if (ValueFormatter.isMetricDefaultForThisLocale())
			{
				unitText = context.getString(R.string.MmKey);
			}
			else
			{
				unitText = context.getString(R.string.InchKey);
			}
		}
		else if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.METRIC)
		{
			unitText = context.getString(R.string.MmKey);
		}
		else
		{
			unitText = context.getString(R.string.InchKey);
		}

		return unitText;
	}

	/**
	 * Tolerance values use mils or thou in imperial modes; a display unit matching none of the
	 * cases returns null.
	 */
	public static String getToleranceUnitTextForValues(Context context)
	{
		String unitText = null;
		ValueFormatter instance = ValueFormatter.getInstance(context);

		if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT)
		{
			if (ValueFormatter.isMetricDefaultForThisLocale())
			{
				unitText = context.getString(R.string.MmKey);
			}
			else
			{
				unitText = context.getString(R.string.MilsKey);
			}
		}
		else
		{
			if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.METRIC)
			{
				Log.d("ValuesTolerance", "unit in METRIC ");
				unitText = context.getString(R.string.MmKey);
			}
			else if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.IMPERIAL_MILS)
			{
				Log.d("ValuesTolerance", "unit in MILS ");
				unitText = context.getString(R.string.MilsKey);
			}
			else if (instance.getDisplayUnit() == ValueFormatter.DisplayUnit.IMPERIAL_THOU)
			{
				Log.d("ValuesTolerance", "unit in THOU ");
				unitText = context.getString(R.string.ThouKey);
			}
		}

		return unitText;
	}

	/**
	 * Get the unit text to display for the tolerance of the given settings.
	 * 
	 * @param context
	 *            Application context.
	 * @return Distance unit text for the tolerance of the given settings.
	 */
	public static String getToleranceUnitText(Context context)
	{
		return getDistanceUnitText(context);
	}

	public static String getToleranceUnitForValues(Context context)
	{
		final String unitText = getToleranceUnitTextForValues(context);
		return unitText;
	}
}
