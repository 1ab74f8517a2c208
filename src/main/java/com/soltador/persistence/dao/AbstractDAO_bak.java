/*
 * Base class for SQLite table access through a CommonDbHelper, marked deprecated. Subclasses
 * supply the table name, id column and projection, and convert between objects and rows through
 * populateContent and objectFromResultSet. The concrete CRUD methods build the table, where-clause
 * and arguments from those fields and pass them to the helper's readable or writable database.
 * Reads are sorted by _ID descending.
 */
package com.soltador.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.utilities.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@Deprecated
public abstract class AbstractDAO_bak<R> {
    private static final String TAG = AbstractDAO_bak.class.getSimpleName();
    /**
     * Table, id column and projection are not assigned in this class; subclasses must set them
     * before any CRUD call, because every query builds its SQL from them.
     */
    protected String mTableName;
    protected String mIdColumn;
    protected String[] mProjection;
    /**
     * Used by readAll and read, so the rows with the highest _ID come first.
     */
    private final String sortOrder = BaseColumns._ID + " desc";
    protected CommonDbHelper mDbHelper;

    public AbstractDAO_bak(CommonDbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public abstract R fromCursor(Cursor cursor);

    /**
     * insert and update(object, id) both write exactly the column values this returns.
     */
    protected abstract ContentValues populateContent(R object);

    @Deprecated
    protected abstract R objectFromResultSet(Cursor cursor) throws IllegalArgumentException;

    public abstract void delete(R object);
    public abstract void update(R object);

    /**
     * Updates only the rows whose id column equals id; the row count SQLite returns is discarded.
     */
    public void update(R object, long id) {
        SQLiteDatabase db = getReadableDb();

        ContentValues values = populateContent(object);
        String table = mTableName;
        String whereClause = mIdColumn + "=?";
        // The id is bound as a string argument, e.g. 42 becomes "42", so the clause itself holds
        // only the placeholder.
        String[] whereArgs = {"" + id};

        db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns the number of deleted rows, which is 0 when no row has that id.
     */
    public int delete(long id) {
        String table = mTableName;
        String whereClause = mIdColumn + "=?";
        String[] whereArgs = {String.valueOf(id)};

        SQLiteDatabase db = getWritableDb();
        int result = db.delete(table, whereClause, whereArgs);

        return result;
    }

    public long insert(R object) {
        String table = mTableName;
        // With no null-column hack, SQLite rejects a ContentValues that has no columns instead of
        // inserting an all-null row.
        String nullColumnHack = null;
        ContentValues values = populateContent(object);

        SQLiteDatabase db = getWritableDb();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long id = db.insert(table, nullColumnHack, values);

        return id;
    }

    public List<R> readAll() {
        List<R> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDb();

        String table = mTableName;
        String[] columns = mProjection;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = sortOrder;

        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows are converted with objectFromResultSet, not fromCursor.
            result.add(objectFromResultSet(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    public R read(long id) {
        String table = mTableName;
        String[] columns = mProjection;
        String selection = mIdColumn + "=?";
        String[] selectionArgs = {"" + id};
        String groupBy = null;
        String having = null;
        String orderBy = sortOrder;

        SQLiteDatabase db = getReadableDb();
        // If several rows match, only the first in sort order (highest _ID) is returned.
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // When no row matches, the cursor has no current row, and null is returned.
        try {
            if (!cursor.moveToFirst()) return null;
            return objectFromResultSet(cursor);
        } finally {
            cursor.close();
        }
    }

    protected SQLiteDatabase getReadableDb() {
        return mDbHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Delete a file disk.
     *
     * @param path The path to the file
     */
    protected void deleteFile(String path) {
        // A null path is ignored, and a failed delete is only logged as a warning, never thrown.
        if (path == null) return;

        File file = new File(path);
        if (!file.delete()) Log.w(TAG, "Unable to delete " + path);
    }
}
