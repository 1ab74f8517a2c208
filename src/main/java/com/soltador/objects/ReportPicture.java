/*
 * Persisted picture with a nullable id, a photo data string and its index. It is built from
 * values, a Cursor or a Parcel; the Cursor and Parcel paths call only OrmObject's empty
 * constructor, so the inherited timestamps are neither read nor written here. Equality depends on
 * photo data alone.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ReportPicture extends OrmObject implements Parcelable {
    public static final Parcelable.Creator<ReportPicture> CREATOR = new Parcelable.Creator<ReportPicture>() {
        public ReportPicture createFromParcel(Parcel in) {
            return new ReportPicture(in);
        }

        public ReportPicture[] newArray(int size) {
            return new ReportPicture[size];
        }
    };
    private Long id;
    private String photoData;
    private int photoIndex;

    /**
     * The id stays null until set, which writeToParcel records as absent.
     */
    public ReportPicture(String photoData, int photoIndex) {
        this.photoData = photoData;
        this.photoIndex = photoIndex;
    }

    public ReportPicture(long id, String photoData, int photoIndex) {
        this.id = id;
        this.photoData = photoData;
        this.photoIndex = photoIndex;
    }

    /**
     * Each column is read only if present; missing ones leave id null, photoData null and
     * photoIndex 0.
     */
    public ReportPicture(Cursor cursor) {
        super();

        int id_index = cursor.getColumnIndex("_id");
        if (id_index > -1) {
            setId(cursor.getLong(id_index));
        }

        int photoData_index = cursor.getColumnIndex("photoData");
        if (photoData_index > -1) {
            setPhotoData(cursor.getString(photoData_index));
        }

        int photoIndex_index = cursor.getColumnIndex("photoIndex");
        if (photoIndex_index > -1) {
            setPhotoIndex(cursor.getInt(photoIndex_index));
        }
    }

    protected ReportPicture(Parcel in) {
        // A leading byte of 0 marks a null id; anything else is followed by the long id, as
        // writeToParcel writes it.
        id = in.readByte() == 0x00 ? null : in.readLong();
        photoData = in.readString();
        photoIndex = in.readInt();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhotoData() {
        return photoData;
    }

    public void setPhotoData(String photoData) {
        this.photoData = photoData;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    public void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }

    /**
     * Holds only photoData and photoIndex; the id and inherited timestamps are left out.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("photoData", getPhotoData());
        values.put("photoIndex", getPhotoIndex());
        return values;
    }

    /**
     * Two pictures are equal when their photoData strings match, whatever their id or index. The
     * argument's photoData must be non-null or this throws a NullPointerException.
     */
    public boolean equals(Object reportPicture) {
        if (reportPicture == this) {
            return true;
        }
        if (reportPicture instanceof ReportPicture) {
            return (((ReportPicture) reportPicture).getPhotoData().equals(this.getPhotoData()));
        } else {
            return false;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(id);
        }
        dest.writeString(photoData);
        dest.writeInt(photoIndex);
    }

    /**
     * Renders as {id, photoData, photoIndex}, for example {null, abc, 2} for a picture without an
     * id.
     */
    public String toString() {
        String rString = "{";
        rString += id + ", ";
        rString += photoData + ", ";
        rString += photoIndex + "}";

        return "" + rString;
    }
}
