package com.soltador.persistence.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.soltador.utilities.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared methods for a content provider and some content provider related operations.
 */
@SuppressWarnings("unused")
public abstract class AbstractDAO<RESOURCE> {

    private static final String TAG = AbstractDAO.class.getSimpleName();
    private final Context mContext;
    private final String mAuthority;

    /**
     * Constructs the object
     *
     * @param context   A context
     * @param authority A content provider authority
     */
    @SuppressWarnings("unused")
    public AbstractDAO(Context context, String authority) {
        mContext = context;
        mAuthority = authority;
    }

    /**
     * A new resolver is fetched from the context on each call, so subclasses need not cache one.
     */
    @SuppressWarnings("unused")
    protected ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    /**
     * Delete an item represented by RESOURCE
     *
     * @param resource The itme
     * @return True in case of success; false otherwise
     */
    public abstract boolean delete(RESOURCE resource);

    /**
     * Delete an item given it's ID
     *
     * @param id The item's ID
     * @return True in case of success; false otherwise
     */
    public abstract boolean delete(long id);

    /**
     * Update an item
     *
     * @param resource The item
     * @return The number of rows affected
     */
    public abstract int update(RESOURCE resource);

    /**
     * Insert another item
     *
     * @param resource The resource to insert
     * @return The id of the inserted entry
     */
    public abstract long insert(RESOURCE resource);

    /**
     * Returns all of the items
     *
     * @param projection The columns to return
     * @return A cursor
     */
    public abstract Cursor all(String[] projection);

    /**
     * Returns a single item given it's ID
     *
     * @param projection The columns to return
     * @param id         The ID of the item
     * @return A cursor
     */
    public abstract Cursor one(String[] projection, long id);

    /**
     * Returns the rows matching a selection, with selectionArgs filling the "?" placeholders in
     * order.
     */
    public abstract Cursor some(String[] projection, String selection, String[] selectionArgs);
    
    protected ContentProviderResult[] performOperations(
    		final ArrayList<ContentProviderOperation> operationList
    		) throws RemoteException, OperationApplicationException {
    	
    	// applyBatch runs the whole list against this DAO's authority in one call; a failing
    	// operation throws instead of returning partial results.
    	ContentProviderResult[] r;
    	r = 
    	mContext.getContentResolver().
    		applyBatch(mAuthority, operationList);
    	
    	// Every result is logged at error level, so a successful batch still writes one
    	// error-level line per operation.
    	for(int i = 0; i<r.length; i++) {
    		Log.e(TAG, "results: "+r[i].toString());
    	}

    	return r;
    	
	}

	/**
     * Delete a file disk.
     *
     * @param path The path to the file
     */
    protected void deleteFile(String path) {
        // A null path is treated as nothing to delete rather than an error.
        if (path == null) return;

        File file = new File(path);
        // A failed delete is only logged and never thrown, unlike CommonProvider.deleteFile.
        if (!file.delete()) Log.w(TAG, "Unable to delete " + path);
    }
}
