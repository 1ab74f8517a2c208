package com.soltador.persistence.providers;

import android.content.ContentProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Knows how to perform certain operations and declares certain abstract
 * methods to be implemented by concrete provider implementations
 */
@SuppressWarnings("unused")
public abstract class CommonProvider extends ContentProvider {

    private static final String TAG = CommonProvider.class.getSimpleName();

    /**
     * Converts a date to UTC timestamp
     *
     * @param date Date to be converted
     * @return UTC timestamp
     * @throws ParseException In case of conversion failure
     */
    public static long getUtcTimestamp(Date date) throws ParseException {
        // Formats the date as a UTC wall-clock time, then parses that text in the default time
        // zone. The result shifts the epoch value by the local offset; for example, at UTC+2,
        // 12:00Z becomes 10:00Z.
        SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateUtc = sdfUtc.format(date);
        SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        // Seconds are kept but milliseconds are dropped.
        return sdfLocal.parse(dateUtc).getTime();
    }

    /**
     * Deletes a file given it's path
     *
     * @param path The path of the file to be deleted
     * @throws RuntimeException In case of unsuccessful deletion
     */
    protected static void deleteFile(String path) throws RuntimeException {
        // A null path is a no-op, but any other failure throws.
        if (path == null) return;

        File file = new File(path);
        try {
            if (!file.delete()) {
                throw new RuntimeException("Failed to delete the file " + file.getAbsolutePath());
            }
        }
        catch (SecurityException e) {
            // A SecurityException is wrapped so callers only need to handle RuntimeException.
            throw new RuntimeException("Failed to delete the file " + file.getAbsolutePath(), e);
        }
    }

    /**
     * @param projection The projection to be aliased
     * @param tableAlias The alias to be used for the provided projection
     * @return The <code>projection</code> where each column name has been
     * prepended with the alias parameter
     */
    @Deprecated
    protected static String[] aliasProjection(String[] projection, String tableAlias) {
        // The copy leaves the caller's array unchanged; a null projection throws a
        // NullPointerException.
        String[] result = Arrays.copyOf(projection, projection.length);
        for (int i = 0; i < result.length; i++) {
            // For example, "name" with alias "t" becomes "t.name".
            result[i] = tableAlias + "." + result[i];
        }
        return result;
    }
}
