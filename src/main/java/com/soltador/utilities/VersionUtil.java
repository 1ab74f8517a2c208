package com.soltador.utilities;

public class VersionUtil {
	/**
	 * Compares two dot separated numeric versions, e.g. Major.Minor.Patch.Build
	 *
	 * @param v1 version to be checked.
	 * @param v2 version that will be compared with v1.
	 * @return if v1 < v2, then -1 returned.
	 * if v1 == v2, then 0 returned.
	 * if v1 > v2, then 1 returned.
	 */
	public static int versionCompare(String v1, String v2)
	{
		// split takes a regex, so the dot must be escaped. A null argument throws.
		String[] vers1 = v1.split("\\.");
		String[] vers2 = v2.split("\\.");

		// loop until both string are processed
		for (int i = 0; i < vers1.length && i < vers2.length; i++) {
			// Equal text skips parsing. Differing parts must parse as integers, or Integer.valueOf
			// throws NumberFormatException.
			if (vers1[i].equals(vers2[i])) continue;
			return Integer.signum(Integer.valueOf(vers1[i]).compareTo(Integer.valueOf(vers2[i])));

		}

		// When all shared parts are equal, the longer version is greater, so "1.0" compared with
		// "1.0.0" gives -1.
		return Integer.signum(vers1.length - vers2.length);

	}
}
