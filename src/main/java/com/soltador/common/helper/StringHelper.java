package com.soltador.common.helper;

public class StringHelper
{
	/**
	 * Join the given strings together.
	 * 
	 * @param array
	 *            List of strings to join.
	 * @param separator
	 *            String used to separate the different strings.
	 * @return String consisting of the strings in the given array, joined
	 *         together with the given string.
	 */
	public static String join(String[] array, String separator)
	{
		StringBuilder sb = new StringBuilder();
		// The separator goes before every element except the first, e.g. {"a","b"} with "," gives
		// "a,b".
		for (int i = 0, size = array.length; i < size; i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}

			sb.append(array[i]);
		}

		return sb.toString();
	}
}
