/*
 * Exposes three SQLite tables (spacer_details for reports, spacer_result for measurements, and
 * photos) through content URIs under one authority. Most operations classify a URI in two ways:
 * uriMatcher, through getType, decides whether it names a whole table or one numeric row, and the
 * first path segment picks the table. A private helper per table then does the database work. A
 * single-report query merges the report row with its linked measurement rows and its photo rows
 * into one cursor. Writes stamp created_at or updated_at with getUtcTimestamp and call
 * notifyChange so that cursors registered through setNotificationUri reload; onCreate must run
 * first because it creates the database helper.
 */
package com.soltador.spacershaft.persistence.providers.reports;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.spacershaft.persistence.contract.SpacerResultContract;
import com.soltador.spacershaft.persistence.helper.SpacerDbHelper;
import com.soltador.utilities.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A {@link ContentProvider} for reports, measurements, and photos.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ReportsProvider extends ContentProvider
{
	/**
	 * Tag passed to every Log call in this class.
	 */
	private static final String TAG = "ReportsProvider";

	/**
	 * Created in onCreate; every query, insert, update and delete opens its readable or writable
	 * database through it, so it must be set before any of them runs.
	 */
	private SpacerDbHelper dbHelper;

	/**
	 * Marker key a caller may put in the ContentValues given to update: update removes it before
	 * writing, so it never reaches a table as a column, and then skips notifyChange for that call.
	 */
	public static final String IGNORE_NOTIFICATIONS = "ignore_notifications";

	/**
	 * The authority of this provider
	 */
	public static final String AUTHORITY = "com.soltador.spacershaft.persistence.providers.reports";

	/**
	 * Path segments that uriMatcher registers and that resolveUriType and insert compare against
	 * the first or last segment to choose the table.
	 */
	public static final String REPORTS_STRING = "reports";
	public static final String MEASUREMENTS_STRING = "measurements";
	public static final String PHOTOS_STRING = "photos";

	public static final String REPORTS_URI_STRING = "content://" + AUTHORITY + "/" + REPORTS_STRING;
	public static final String MEASUREMENTS_URI_STRING = "content://" + AUTHORITY + "/" + MEASUREMENTS_STRING;
	public static final String PHOTOS_URI_STRING = "content://" + AUTHORITY + "/" + PHOTOS_STRING;

	/**
	 * The content URI of the reports table
	 */
	public static final Uri REPORTS_URI = Uri.parse("content://" + AUTHORITY + "/" + REPORTS_STRING);
	/**
	 * The MIME type of a directory of items
	 */
	public static final String DIR_CURSOR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY;
	/**
	 * The MIME type of a single item
	 */
	public static final String ITEM_CURSOR = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY;
	/**
	 * A content URI for the measurements table
	 */
	public static final Uri MEASUREMENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + MEASUREMENTS_STRING);
	/**
	 * A content URI for the photos table
	 */
	public static final Uri PHOTOS_URI = Uri.parse("content://" + AUTHORITY + "/" + PHOTOS_STRING);

	// Map of handled URI values
	private static final int REPORTS = 1;
	/**
	 * Codes returned by uriMatcher.match: the even codes mark a table path followed by a numeric
	 * id, and the odd codes, including REPORTS above, mark the bare table path.
	 */
	private static final int REPORT_ID = 2;
	private static final int MEASUREMENTS = 3;
	private static final int MEASUREMENT_ID = 4;
	private static final int PHOTOS = 5;
	private static final int PHOTO_ID = 6;

	/**
	 * Formats the date in UTC and parses the result back in the default time zone
	 */
	private static long getUtcTimestamp(Date date) throws ParseException {
		// The object named parser does the formatting in UTC and the one named formatter does the
		// parsing in the default zone. The pattern has no milliseconds, so the sub-second part is
		// dropped. With a default zone of UTC+2, a date at 12:00:30 local (10:00:30 UTC) formats
		// as 10:00:30, which parses as 10:00:30 local, giving millis equal to 08:00:30 UTC.
		DateFormat parser = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		DateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		return formatter.parse(parser.format(date)).getTime();
	}

	/**
	 * Common URI matcher for this provider
	 */
	private static final UriMatcher uriMatcher;
	static
	{
		// Any URI not added below gets NO_MATCH, which sends getType to its exception; "#" accepts
		// only a numeric segment, so reports/abc does not match.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, REPORTS_STRING, REPORTS);
		uriMatcher.addURI(AUTHORITY, REPORTS_STRING + "/#", REPORT_ID);
		uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING, MEASUREMENTS);
		uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING + "/#", MEASUREMENT_ID);
		uriMatcher.addURI(AUTHORITY, PHOTOS_STRING, PHOTOS);
		uriMatcher.addURI(AUTHORITY, PHOTOS_STRING + "/#", PHOTO_ID);
	}

	@Override
	public boolean onCreate()
	{
		this.dbHelper = new SpacerDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		Log.d(TAG, "getType(" + uri.toString() + ")");
		String uriType = "unset";
		// Each table has one directory code and one item code; "unset" is never returned because
		// any other code throws.
		int uriCode = uriMatcher.match(uri);
		switch (uriCode)
		{
			case REPORTS:
				uriType = DIR_CURSOR; break;
			case REPORT_ID:
				uriType = ITEM_CURSOR; break;
			case MEASUREMENTS:
				uriType = DIR_CURSOR; break;
			case MEASUREMENT_ID:
				uriType = ITEM_CURSOR; break;
			case PHOTOS:
				uriType = DIR_CURSOR; break;
			case PHOTO_ID:
				uriType = ITEM_CURSOR; break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return uriType;
	}

	/**
	 * Picks the table from the first path segment alone and ignores the rest, so reports/5 gives
	 * "reports". A URI with no path segments fails inside get(0) with an index exception before
	 * the switch runs.
	 */
	private String resolveUriType(Uri uri)
	{
		List<String> pathSegments = uri.getPathSegments();
		String type = "";
		switch (pathSegments.get(0))
		{
			case REPORTS_STRING: type = REPORTS_STRING; break;
			case MEASUREMENTS_STRING: type = MEASUREMENTS_STRING; break;
			case PHOTOS_STRING: type = PHOTOS_STRING; break;
			default: throw new RuntimeException("Bad update uri");
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "query(" + uri.toString() + ")");
		Cursor cursor = null;
		// resolveUriType runs first and throws for an unknown first segment; getType then throws
		// IllegalArgumentException for a known table followed by a bad tail, such as reports/5/x.
		String type = resolveUriType(uri);
		// Directory URIs go to the list helpers, which pass the caller's arguments to SQLite
		// unchanged; item URIs go to the single-row helpers.
		if (getType(uri).equals(DIR_CURSOR))
		{
			switch (type)
			{
				case REPORTS_STRING: cursor = queryReports(uri, projection, selection, selectionArgs, sortOrder); break;
				case MEASUREMENTS_STRING: cursor = queryMeasurements(uri, projection, selection, selectionArgs, sortOrder); break;
				case PHOTOS_STRING: cursor = queryPhotos(uri, projection, selection, selectionArgs, sortOrder); break;
			}
		}
		else if (getType(uri).equals(ITEM_CURSOR))
		{
			switch (type)
			{
				case REPORTS_STRING: cursor = queryReport(uri, projection, selection, selectionArgs, sortOrder); break;
				case MEASUREMENTS_STRING: cursor = queryMeasurement(uri, projection, selection, selectionArgs, sortOrder); break;
			}
		}
		return cursor;
	}

	private Cursor queryReports(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "queryReports(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		// Runs the caller's query on spacer_details as given; the cursor is registered on the
		// queried URI so that a notifyChange sent for it makes the cursor reload.
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor reportsCursor = db.query("spacer_details", projection, selection, selectionArgs, null, null, sortOrder);
		if (reportsCursor != null)
		{
			// Make sure that potential listeners are getting notified
			reportsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return reportsCursor;
	}

	private Cursor queryMeasurements(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "queryMeasurements(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Same pattern as queryReports, applied to spacer_result.
		Cursor measurementsCursor = db.query("spacer_result", projection, selection, selectionArgs, null, null, sortOrder);
		if (measurementsCursor != null)
		{
			// Make sure that potential listeners are getting notified
			measurementsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return measurementsCursor;
	}

	private Cursor queryPhotos(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "queryPhotos(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Same pattern again, applied to the photos table.
		Cursor photosCursor = db.query("photos", projection, selection, selectionArgs, null, null, sortOrder);
		if (photosCursor != null)
		{
			// Make sure that potential listeners are getting notified
			photosCursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return photosCursor;
	}

	private Cursor queryReport(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "queryReport(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		// parseId reads the last segment; uriMatcher has already required it to be numeric for an
		// item URI.
		long id = ContentUris.parseId(uri);
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		List<Cursor> cursors = new ArrayList<>();
		// With no selection the report is looked up by the URI id, so reports/7 runs "_id = ?"
		// with {"7"}. Selection and arguments are replaced independently: a caller selection with
		// null arguments is run with {"7"} as its arguments.
		cursors.add(db.query("spacer_details", projection, selection == null ? "_id = ?" : selection, selectionArgs == null ? new String[] {Long.toString(id)} : selectionArgs, null, null, sortOrder));
		// Relational item fetches
		int index = 0;
		// The caller's projection decides whether linked measurements are fetched: if it leaves
		// out resultasfound or resultascorrected, getColumnIndex returns -1 and that measurement
		// is skipped. Only the first report row is read, and a null link adds nothing.
		if ((index = cursors.get(0).getColumnIndex("resultasfound")) > -1)
		{
			if (cursors.get(0).moveToFirst() && !cursors.get(0).isNull(index))
			{
				long resultId = cursors.get(0).getLong(index);
				cursors.add(db.query("spacer_result", SpacerResultContract.ALL_COLUMNS, "_id = ?", new String[] {Long.toString(resultId)}, null, null, null));
			}
		}
		if ((index = cursors.get(0).getColumnIndex("resultascorrected")) > -1)
		{
			if (cursors.get(0).moveToFirst() && !cursors.get(0).isNull(index))
			{
				long resultId = cursors.get(0).getLong(index);
				cursors.add(db.query("spacer_result", SpacerResultContract.ALL_COLUMNS, "_id = ?", new String[] {Long.toString(resultId)}, null, null, null));
			}
		}
		// Photos are added last and keyed by the URI id. The merged order is therefore report
		// rows, as-found measurement, as-corrected measurement, then photos. MergeCursor takes its
		// columns from whichever part it is on, so a reader must tell rows apart by position or by
		// the columns present.
		cursors.add(db.query("photos", ReportPhotoContract.ALL_COLUMNS, "reportId = ?", new String[] {Long.toString(id)}, null, null, null));

		Cursor[] c = new Cursor[cursors.size()];
		// toArray fills the presized array and returns it.
		c = cursors.toArray(c);
		Cursor theReturn = new MergeCursor(c);

		//noinspection ForLoopReplaceableByForEach
		for (int i = 0; i < cursors.size(); i++)
		{
			// Each part watches the report item URI, so a notifyChange on it reaches the merged
			// cursor; deletePhoto sends one to the parent report URI for this reason.
			cursors.get(i).setNotificationUri(getContext().getContentResolver(), uri);
		}
		return theReturn;
	}

	private Cursor queryMeasurement(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "queryMeasurement(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// This ignores the caller's projection and sort order; rows are chosen by selection, and
		// with no selection the row named by the id in the URI is returned, ordered by _id.
		Cursor measurementCursor = db.query("spacer_result", SpacerResultContract.ALL_COLUMNS, selection == null ? "_id = ?" : selection, selection == null ? new String[] {Long.toString(ContentUris.parseId(uri))} : selectionArgs, null, null, "_id");
		if (measurementCursor != null)
		{
			// Observers of the measurement item URI, which update notifies, get this cursor
			// reloaded.
			measurementCursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return measurementCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Log.d(TAG, "insert(" + uri.toString() + ")");
		Uri uriToReturn = null;
		// The table is chosen by the last segment, so only directory URIs reach a helper: for
		// reports/5 the segment is "5", no case matches, and null is returned with nothing
		// notified.
		String type = uri.getLastPathSegment();
		// The caller's ContentValues is changed in place. created_at gets getUtcTimestamp's millis
		// unless the caller supplied one; a ParseException only prints a stack trace and leaves
		// the column unset.
		if (!values.containsKey("created_at"))
		{
			try {
				values.put("created_at", getUtcTimestamp(new Date()));
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		// _id is dropped so that SQLite assigns the row id, which each helper returns appended to
		// its table URI.
		if (values.containsKey("_id"))
		{
			values.remove("_id");
		}
		switch (type)
		{
			case REPORTS_STRING: uriToReturn = insertReport(uri, values); break;
			case MEASUREMENTS_STRING: uriToReturn = insertMeasurement(uri, values); break;
			case PHOTOS_STRING: uriToReturn = insertPhoto(uri, values); break;
		}
		// The helpers use insertOrThrow, so a failed insert throws SQLException out of this method
		// rather than producing null; only a successful insert notifies the directory URI.
		if (uriToReturn != null)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return uriToReturn;
	}

	private Uri insertReport(Uri uri, ContentValues values) throws SQLException
	{
		Log.d(TAG, "insertReport(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// The returned id becomes the last segment of the result, for example REPORTS_URI followed
		// by /12.
		long submittedId = db.insertOrThrow("spacer_details", null, values);
		return ContentUris.withAppendedId(REPORTS_URI, submittedId);
	}

	private Uri insertMeasurement(Uri uri, ContentValues values) throws SQLException
	{
		Log.d(TAG, "insertMeasurement(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		long submittedId = db.insertOrThrow("spacer_result", null, values);
		return ContentUris.withAppendedId(MEASUREMENTS_URI, submittedId);
	}

	private Uri insertPhoto(Uri uri, ContentValues values) throws SQLException
	{
		Log.d(TAG, "insertPhoto(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		long submittedId = db.insertOrThrow("photos", null, values);
		return ContentUris.withAppendedId(PHOTOS_URI, submittedId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "update(" + uri.toString() + ")");
		int rowsUpdated = 0;
		boolean ignoreNotifications = false;
		// The marker is consumed before any write, so it has no effect on the columns that are
		// updated.
		if (values.containsKey(IGNORE_NOTIFICATIONS))
		{
			ignoreNotifications = true;
			values.remove(IGNORE_NOTIFICATIONS);
		}
		if (getType(uri).equals(DIR_CURSOR))
		{
			throw new RuntimeException("TODO: Implement this!");
		}
		else if (getType(uri).equals(ITEM_CURSOR))
		{
			// updated_at is stamped only on item updates, in place in the caller's values, unless
			// the caller supplied one.
			if (!values.containsKey("updated_at"))
			{
				try {
					values.put("updated_at", getUtcTimestamp(new Date()));
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
			}
			// The helper is chosen by the first segment; the helpers match rows by the id in the
			// URI.
			String type = resolveUriType(uri);
			switch (type)
			{
				case REPORTS_STRING: rowsUpdated = updateReport(uri, values, selection, selectionArgs); break;
				case MEASUREMENTS_STRING: rowsUpdated = updateMeasurement(uri, values, selection, selectionArgs); break;
				case PHOTOS_STRING: rowsUpdated = updatePhoto(uri, values, selection, selectionArgs); break;
			}
		}
		// Make sure to notify any interested observers
		if (rowsUpdated > 0)
		{
			// Only the item URI is notified; a queryReport cursor on that report watches it and
			// reloads.
			if (!ignoreNotifications)
			{
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return rowsUpdated;
	}

	private int updateReport(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "updateReport(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		int result = 0;
		if (values.containsKey("_id"))
		{
			values.remove("_id");
		}
		// update calls this only for item URIs, so this check passes there.
		if (getType(uri).equalsIgnoreCase(ITEM_CURSOR))
		{
			// Uses the last segment string directly as the id argument, whereas updateMeasurement
			// parses it with ContentUris.parseId. An empty segment returns 0 without a write.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(id)) {
				return 0;
			}
			else {
				String where = "_id = ?";
				SQLiteDatabase db = this.dbHelper.getWritableDatabase();
				result = db.update("spacer_details", values, where, new String[] {id});
			}
		}
		return result;
	}

	private int updateMeasurement(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "updateMeasurement(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (values.containsKey("_id"))
		{
			values.remove("_id");
		}
		String where = "_id = ?";
		// The returned row count is what update checks before notifying.
		return db.update("spacer_result", values, where, new String[] {Long.toString(ContentUris.parseId(uri))});
	}

	private int updatePhoto(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "updatePhoto(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "delete(" + uri.toString() + ")");
		// deleteValues is filled here, but none of the delete helpers below receive it.
		ContentValues deleteValues = new ContentValues();
		try {
			deleteValues.put("deleted_at", getUtcTimestamp(new Date()));
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		if (deleteValues.containsKey("_id"))
		{
			deleteValues.remove("_id");
		}
		int result = 0;
		// Dispatches by first segment; each helper sends its own notifications.
		String type = resolveUriType(uri);
		switch (type)
		{
			case REPORTS_STRING: result = deleteReport(uri, selection, selectionArgs); break;
			case MEASUREMENTS_STRING: result = deleteMeasurement(uri, selection, selectionArgs); break;
			case PHOTOS_STRING: result = deletePhoto(uri, selection, selectionArgs); break;
		}
		return result;
	}

	private int deleteReport(Uri uri, String selection, String[] selectionArgs)
	{
		int result = 0;
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR))
		{
			throw new RuntimeException("TODO: Implement this!");
		}
		else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR))
		{
			long id = ContentUris.parseId(uri);
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			// The report row is deleted first; its photo rows, matched by reportId, are removed
			// only when a report row was actually deleted, so an unknown id touches nothing.
			result = db.delete("spacer_details", "_id = ?", new String[] {Long.toString(id)});
			if (result > 0)
			{
				// Remove the photo rows of the report
				db.delete("photos", "reportId = ?", new String[] {Long.toString(id)});
			}
		}
		if (result > 0)
		{
			// Only the report item URI is notified here.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	private int deleteMeasurement(Uri uri, String selection, String[] selectionArgs)
	{
		int result = 0;
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR))
		{
			throw new RuntimeException("TODO: Implement this!");
		}
		else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR))
		{
			long id = ContentUris.parseId(uri);
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			// Deletes the spacer_result row named by the URI id; the caller's selection is not
			// used.
			result = db.delete("spacer_result", "_id = ?", new String[]{Long.toString(id)});
		}
		if (result > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	private int deletePhoto(Uri uri, String selection, String[] selectionArgs)
	{
		Log.d(TAG, "deletePhoto(" + uri.toString() + ")");
		int result = 0;
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR))
		{
			throw new RuntimeException("TODO: Implement this!");
		}
		else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR))
		{
			long id = ContentUris.parseId(uri);
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			// Notify the report that it no longer has this child
			Uri parentReportUri = null;
			// The parent report id must be read before the photo row is deleted, since afterwards
			// this query would find nothing; a missing photo leaves parentReportUri null.
			Cursor parentCursor = db.query("photos", new String[] {"reportId"}, "_id = ?", new String[] {Long.toString(id)}, null, null, null);
			if (parentCursor.moveToFirst())
			{
				int index = parentCursor.getColumnIndex("reportId");
				if (index > -1)
				{
					long reportId = parentCursor.getLong(index);
					parentReportUri = ContentUris.withAppendedId(REPORTS_URI, reportId);
				}
			}
			// The delete uses the writable database even though the lookup above used the readable
			// one.
			result = this.dbHelper.getWritableDatabase().delete("photos", "_id = ?", new String[]{Long.toString(id)});
			if (result > 0 && parentReportUri != null)
			{
				// queryReport cursors include photo rows and watch the report item URI, so this
				// notification makes them reload.
				getContext().getContentResolver().notifyChange(parentReportUri, null);
			}
		}
		if (result > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	private void deleteFile(String fileUri)
	{
		// A null path returns at once; otherwise the value is taken as a plain filesystem path,
		// and a failed delete only logs a warning.
		if (fileUri == null) return;
		File fileToDelete = new File(fileUri);
		if (!fileToDelete.delete())
		{
			Log.w(TAG, "Unable to delete " + fileUri);
		}
	}
}
