/*
 * Serves the machines table through a content provider whose URIs name either the whole collection
 * or one machine by a trailing path segment. Each public call first routes the URI, through
 * uriMatcher in getType or through the first path segment in resolveUriType, then hands off to a
 * private method that works on the database from the dbHelper created in onCreate. Reads join
 * spacer_details to add a number_of_reports count and leave out rows whose deleted_at is set,
 * which is how delete works: it stamps deleted_at instead of removing the row. Writes stamp
 * created_at or updated_at and notify observers when rows change.
 */
package com.soltador.spacershaft.persistence.providers.machines;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.persistence.providers.CommonProvider;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.helper.SpacerDbHelper;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

public class MachinesProvider extends CommonProvider
{
	private static final String TAG = MachinesProvider.class.getSimpleName ();

	/**
	 * uriMatcher patterns, MACHINES_URI and both MIME types are built from this, so changing it
	 * changes every URI the provider accepts.
	 */
	public static final String AUTHORITY = "com.soltador.spacershaft.persistence.providers.machines";

    /**
     * Codes returned by uriMatcher: MACHINES for the bare collection path, MACHINE_ID for a
     * numeric segment after it, MACHINE_KEY for any other single segment.
     */
    private static final int MACHINES = 1;
    private static final int MACHINE_ID = 2;
    private static final int MACHINE_KEY = 3;

    public static final String MACHINES_STRING = "machines";
    public static final String MACHINES_URI_STRING = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + '/' + MACHINES_STRING;

    /**
     * insertMachine appends the new machineUuid to this URI for its result and notifies observers
     * on it.
     */
    public static final Uri MACHINES_URI = Uri.parse (MACHINES_URI_STRING);
    /**
     * These are the values getType returns; query and update compare against them to tell a
     * collection request from a single-row one.
     */
    public static final String DIR_CURSOR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY;
    public static final String ITEM_CURSOR = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY;
    /**
     * Only the presence of this key in the values passed to update matters; it suppresses the
     * change notification, and update removes it before writing because it is not a column.
     */
    public static final String IGNORE_NOTIFICATIONS = "ignore_notifications";

    private static final UriMatcher uriMatcher;

    static
    {
        // '#' matches only digits, so machines/42 gives MACHINE_ID while machines/ab-12 falls
        // through to the '*' pattern and gives MACHINE_KEY.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING, MACHINES);
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING + "/#", MACHINE_ID);
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING + "/*", MACHINE_KEY);
    }

    private SpacerDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; each query and write asks it for a readable or writable database
        // when it runs.
        dbHelper = new SpacerDbHelper (getContext());
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        Log.d(TAG, "getType(" + uri.toString () + ")");

        // Both single-row codes map to ITEM_CURSOR, so the type alone does not tell an _id from a
        // machineUuid; any other URI throws IllegalArgumentException, which update relies on to
        // reject bad URIs.
        switch (uriMatcher.match(uri))
        {
            case MACHINES:
                return DIR_CURSOR;

            case MACHINE_ID:
            case MACHINE_KEY:
                return ITEM_CURSOR;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @SuppressWarnings("UnnecessaryDefault")
	private String resolveUriType (Uri uri)
    {
        // Routes on the first path segment only, so machines and machines/x both give
        // MACHINES_STRING; any other first segment throws, and a URI with no path throws from
        // get(0).
        String type = uri.getPathSegments ().get (0);

        switch (type)
        {
            case MACHINES_STRING:
                return MACHINES_STRING;

            default:
				throw new RuntimeException ("Bad uri type");
        }
    }

    @Override
    @SuppressWarnings({"DanglingJavadoc", "UnnecessaryDefault", "JavaDoc"})
    public Cursor query(Uri uri, String[] starProjection,
    					String selection, String[] starSelectionArgs, String starSortOrder)
    {
        Log.d (TAG, "query(" + uri.toString() + ")");

        // Resolving first makes a URI outside machines throw before getType is consulted; whenever
        // getType returns, one of the two branches sets retval.
        String type = resolveUriType (uri);
        Cursor retval = null;

        /** is this a list or a row? **/
        if (getType (uri).equals (DIR_CURSOR))
        {
            switch (type)
            {
                case MACHINES_STRING:
                    retval = queryMachines(uri, starProjection, selection, starSelectionArgs, starSortOrder);
                    break;
            }
        }
        else if (getType(uri).equals(ITEM_CURSOR))
        {
            switch (type)
            {
                case MACHINES_STRING:
                    retval = queryMachine(uri, starProjection, selection, starSelectionArgs, starSortOrder);
                    break;
            }
        }

        return retval;
    }


    private Cursor queryMachines(Uri uri, String[] starProjection,
                              String selection, String[] starSelectionArgs, String starSortOrder)
    {
        Log.d (TAG, "queryMachines(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Callers pass bare machines column names, or null to get all of
        // MachineLibraryContract.ALL_COLUMNS.
        String[] projection = MachineLibraryContract.ALL_COLUMNS;
        if (starProjection != null)
        {
            projection = starProjection;
        }
        // Each column is qualified with "machines." because the join brings in spacer_details,
        // which also has machineUuid; for example {_id, name} becomes machines._id, machines.name.
        String[] fixedprojection = new String[projection.length];
        for (int i = 0; i < projection.length; i++)
        {
            StringBuilder builder = new StringBuilder ();
            builder.append ("machines");
            builder.append ('.');
            builder.append (projection [i]);
            fixedprojection[i] = builder.toString ();
        }
        // we need to merge this with the number_of_reports column
        StringBuilder pbuilder = new StringBuilder (TextUtils.join (", ", fixedprojection));
        // count over the joined column skips NULLs, so a machine with no spacer_details rows gets
        // number_of_reports 0 rather than 1 after the LEFT JOIN.
        pbuilder.append (", count(spacer_details.machineUuid) as number_of_reports");

        StringBuilder builder = new StringBuilder("SELECT ");
        builder.append (pbuilder).append ("\n");
        builder.append("FROM machines\n");
        builder.append("LEFT JOIN spacer_details\n");
        builder.append("ON machines.machineUuid");
        builder.append(" = ");
        builder.append("spacer_details.machineUuid\n");


        // Machines marked by deleteMachine are excluded here; the caller's selection can only
        // narrow the result further.
        builder.append ("WHERE ");
        builder.append ("machines.deleted_at IS NULL\n");

        if (selection != null)
        {
            // The selection is spliced in as raw SQL and its ? placeholders are bound from
            // starSelectionArgs in order; a column present in both tables must be qualified in it.
            builder.append("AND ").append(selection).append("\n");
        }
        // Grouping collapses the one joined row per matching detail into one row per machine,
        // which is what makes the count per machine.
        builder.append ("GROUP BY machines.machineUuid\n");

        if (!TextUtils.isEmpty(starSortOrder))
        {
            // The order string is prefixed with "machines.", so it must begin with a machines
            // column: "name DESC" becomes ORDER BY machines.name DESC.
            builder.append("ORDER BY machines.").append (starSortOrder);
        }

        Cursor ret = db.rawQuery (builder.toString(), starSelectionArgs);
        if (ret != null) {
            // Ties the cursor to the request URI so its observers hear notifyChange calls made on
            // that URI, such as those from update and deleteMachine.
            ret.setNotificationUri(getContext ().getContentResolver (), uri);
        }
        return ret;
    }

    private Cursor queryMachine(Uri uri, String[] starProjection,
                                String selection, String[] starSelectionArgs, String starSortOrder)
    {
        Log.d (TAG, "queryMachine(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");

        // The last segment, digits or not, is compared with machines.machineUuid below; an empty
        // one yields no cursor.
        String sid = uri.getLastPathSegment ();
        if (TextUtils.isEmpty(sid))
        {
            return null;
        }
        // The machine key goes first because its ? precedes any in the caller's selection; caller
        // args {x} become {sid, x}.
        String[] selectionArgs = new String[1 + (starSelectionArgs != null ? starSelectionArgs.length : 0)];
        selectionArgs[0] = sid;
        if (starSelectionArgs != null)
        {
            System.arraycopy (starSelectionArgs, 0, selectionArgs, 1, starSelectionArgs.length);
        }

        String[] projection = MachineLibraryContract.ALL_COLUMNS;
        if (starProjection != null)
        {
            projection = starProjection;
        }
        String[] fixedprojection = new String[projection.length];
        for (int i = 0; i < projection.length; i++)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("machines");
            builder.append('.');
            builder.append(projection [i]);
            fixedprojection[i] = builder.toString ();
        }
        // we need to merge this with the number_of_reports column
        StringBuilder pbuilder = new StringBuilder (TextUtils.join (", ", fixedprojection));
        pbuilder.append (",\n");
        pbuilder.append ("count(spacer_details.machineUuid) as number_of_reports").append ("\n");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder ("SELECT ");
        builder.append (pbuilder);
        builder.append ("\nFROM machines\n");
        builder.append ("LEFT JOIN spacer_details ");
        builder.append ("ON machines.machineUuid = ");
        builder.append ("spacer_details.machineUuid\n");

        builder.append ("WHERE ");
        builder.append ("machines.machineUuid = ? AND ");
        builder.append ("machines.deleted_at IS NULL").append ("\n");

        if (selection != null)
        {
            builder.append("AND ").append(selection).append("\n");
        }
        builder.append ("GROUP BY machines.machineUuid\n");

        Cursor ret = db.rawQuery (builder.toString(), selectionArgs);
        if (ret != null) {
            ret.setNotificationUri(getContext ().getContentResolver (), uri);
        }
        return ret;
    }

    @Override
    @SuppressWarnings("JavaDoc")
    public Uri insert(Uri uri, ContentValues values)
    {
        Log.d(TAG, "insert(" + uri.toString() + ")");
        // Switches on the last segment, so only the bare collection URI reaches insertMachine;
        // machines/x returns null without writing.
        String type = uri.getLastPathSegment();

        // created_at is stamped unless the caller set it; if getUtcTimestamp throws ParseException
        // the row is inserted without it. The caller's ContentValues object is changed in place
        // here and below.
        if (!values.containsKey ("created_at")) {
            try {
                values.put ("created_at",
                        getUtcTimestamp (new Date ()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // the local id is assigned by the database
        if (values.containsKey("_id")) {
            values.remove ("_id");
        }

        switch (type)
        {
            case MACHINES_STRING:
                return insertMachine(uri, values);

            default:
                return null;
        }
    }

    private Uri insertMachine(Uri uri, ContentValues values)
            throws SQLException
    {
        Log.d(TAG, "insertMachine(" + uri.toString () + ", values)");

        // An absent or empty machineUuid is replaced by a random UUID, so each inserted row has a
        // key for the returned URI.
        if (!values.containsKey ("machineUuid") ||
                TextUtils.isEmpty (values.getAsString ("machineUuid"))) {
            values.put ("machineUuid", UUID.randomUUID ().toString ());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long retid = db.insert ("machines", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null result with no
        // notification.
        if (retid < 0)
            return null;
        // The result ends in machineUuid rather than the row id, so it matches the '*' pattern
        // unless a caller-supplied uuid is all digits.
        Uri retval = Uri.withAppendedPath (MACHINES_URI, values.getAsString("machineUuid"));
        if (retid > 0)
            getContext().getContentResolver().notifyChange(MACHINES_URI, null);
        return retval;
    }

    @Override
    @SuppressWarnings({"DanglingJavadoc", "JavaDoc"})
    public int update(Uri uri, ContentValues values, String selection,
					  String[] starSelectionArgs)
    {
        Log.d(TAG, "update(" + uri.toString() + ")");
        int retval = 0;
        boolean ignorenotifications = values.containsKey(IGNORE_NOTIFICATIONS);
        if (ignorenotifications)
        {
            values.remove(IGNORE_NOTIFICATIONS);
        }
        switch (getType(uri))
        {
            case DIR_CURSOR:
                throw new RuntimeException ("TODO: Implement this!");

            /** single item update **/
            case ITEM_CURSOR:
                // Single-row updates refresh updated_at unless the caller set it, and drop
                // created_at and _id so neither is overwritten.
                if (!values.containsKey("updated_at")) {
                    try {
                        values.put ("updated_at",
                                getUtcTimestamp (new Date ()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (values.containsKey("created_at")) {
                    values.remove ("created_at");
                }
                if (values.containsKey ("_id")) {
                    values.remove ("_id");
                }
                String type = resolveUriType (uri);

                switch (type) {
                    case MACHINES_STRING:
                        retval = updateMachine(uri, values, selection, starSelectionArgs);
                        break;
                }
                break;
        }
        // Notifies only on the request URI, and only when a row changed and the caller did not
        // send IGNORE_NOTIFICATIONS.
        if ((retval > 0) && (!ignorenotifications))
            getContext().getContentResolver().notifyChange(uri, null);
        return retval;
    }

    private int updateMachine(Uri uri, ContentValues values,
							  String selection, String[] starSelectionArgs)
    {
        Log.d(TAG, "updateMachine(" + uri.toString() + ")");
        // dump the values for this call
        Log.d (TAG, CommonDbHelper.dumpContentValuesToString (values));

        // Removing machineUuid keeps a machine's key fixed; the row to change is picked by the
        // last URI segment compared with machineUuid.
        if (values.containsKey("machineUuid"))
        {
            values.remove("machineUuid");
        }
        String where = "machineUuid = ?";
        String sid = uri.getLastPathSegment();
        // An empty segment reports 0 rows changed, so update sends no notification.
        if (TextUtils.isEmpty(sid)) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.update("machines", values, where, new String[] {sid});
    }

    @Override
    @SuppressWarnings("JavaDoc")
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Log.d(TAG, "delete(" + uri.toString() + ")");
        // Only URIs whose first segment is machines get past resolveUriType to deleteMachine.
        String type = resolveUriType(uri);

        switch (type)
        {
            case MACHINES_STRING:
                return deleteMachine(uri, selection, selectionArgs);
        }
        return 0;
    }

    private int deleteMachine(Uri uri, String selection, String[] selectionArgs)
    {
        Log.d(TAG, "deleteMachine(" + uri.toString() + ")");
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // soft delete: the row is only marked as deleted
        ContentValues values = new ContentValues();
        // Queries filter on deleted_at IS NULL, so a row stamped here drops out of queryMachines
        // and queryMachine while staying in the table.
        try {
            values.put ("deleted_at",
                    getUtcTimestamp (new Date ()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int retval;
        try
        {
            // parseId reads the last segment as a long: machines/42 marks the row with _id 42,
            // while machines/3f2a-... throws NumberFormatException and is matched by machineUuid
            // instead.
            long id = ContentUris.parseId(uri);
            String where = "_id = ?";
            String[] whereArgs = new String[] {Long.toString(id)};

            retval = db.update ("machines", values, where, whereArgs);
        }
        catch (NumberFormatException e)
        {
            String where = "machineUuid = ?";
            String[] whereArgs = new String[] { uri.getLastPathSegment() };
            retval = db.update ("machines", values, where, whereArgs);
        }
        if (retval > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return retval;
    }
}
