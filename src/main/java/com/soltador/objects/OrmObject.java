/*
 * Abstract Parcelable base that carries three timestamps, created, updated and deleted, as longs.
 * They can be filled from a Cursor, a Parcel or another instance, and are written out by
 * writeToParcel and getValues under the same column names the Cursor constructor reads.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class OrmObject implements Parcelable {

    private long createdAt;
    private long updatedAt;
    private long deletedAt;

    public OrmObject() { }

    /**
     * Each timestamp is read only when its column exists; a StaleDataException is printed, that
     * field stays 0, and the next column is still tried.
     */
    public OrmObject(Cursor cursor) {
        super();
        int created_at_index = cursor.getColumnIndex("created_at");
        if (created_at_index > -1) {
                try{
                    setCreatedAt(cursor.getLong(created_at_index));
                } catch(StaleDataException e){
                    e.printStackTrace();
                }
        }
        int updated_at_index = cursor.getColumnIndex("updated_at");
        if (updated_at_index > -1) {
            try{
                setUpdatedAt(cursor.getLong(updated_at_index));
            } catch(StaleDataException e){
                e.printStackTrace();
            }
        }
        int deleted_at_index = cursor.getColumnIndex("deleted_at");
        if (deleted_at_index > -1) {
            try{
                setDeletedAt(cursor.getLong(deleted_at_index));
        }   catch(StaleDataException e){
                e.printStackTrace();
        }
        }
    }

    /**
     * Reads the three longs in the order writeToParcel writes them, so a subclass calling
     * super(in) finds them at the head of the stream.
     */
    public OrmObject(Parcel in) {
        setCreatedAt(in.readLong());
        setUpdatedAt(in.readLong());
        setDeletedAt(in.readLong());
    }

    /**
     * Copies only the three timestamps.
     */
    public OrmObject(OrmObject ormObj) {
        setCreatedAt(ormObj.getCreatedAt());
        setUpdatedAt(ormObj.getUpdatedAt());
        setDeletedAt(ormObj.getDeletedAt());
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeLong(deletedAt);
    }

    /**
     * Returns a fresh ContentValues holding only these three columns; ReportPicture's override
     * builds its own without them.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        values.put("deleted_at", deletedAt);
        return values;
    }

}
