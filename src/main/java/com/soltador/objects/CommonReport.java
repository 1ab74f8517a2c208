/*
 * Holds a measurement report for a machine of type T, along with company details, signature,
 * device serials, display unit, two linked results and extra photos. The same data moves through
 * three forms: it is read from a database Cursor, written as ContentValues by getValues, and
 * passed both ways through a Parcel. The Parcel constructor and writeToParcel must handle the
 * fields in exactly the same order. Subclasses supply the machine and decide through
 * shouldWeModifyDb and shouldWeUseInsert whether a save happens and whether it may insert. The
 * as-found and as-corrected results are linked by row id, and -1 means none.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;

import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * T bounds the machine type whose ID, UUID and photo data getValues copies into the row.
 */
public abstract class CommonReport<T extends Machine> extends OrmObject {

    private long id;
    /**
     * -1 means no linked result. getValues then stores NULL, and the cursor constructor leaves -1
     * in place when the column is NULL.
     */
    private long asFoundId = -1;
    private long asCorrectedId = -1;
    private String name;
    private Date date;
    private String notes;
    private String signatureFile;
    private Date signatureDate;
    private String serialDeviceUnitS;
    private String serialDeviceUnitM;
    /**
     * Stored in the database by enum name and in a Parcel by ordinal, and it may be null.
     */
    private ValueFormatter.DisplayUnit displayUnit;
    private boolean usesGap;
    private boolean unread;
    private Company company;
    private IMeasurementResult resultAsFound;
    private IMeasurementResult resultAsCorrected;

    /**
     * Stays null until getExtraPhotos creates it or a Parcel supplies it.
     */
    private ArrayList<ReportPicture> extraPhotos;

    // Not part of the report's JSON (BaseSensorActivity.finish); the DAO stores it as a blob.
    private transient Bitmap mThumbnail;

    /**
     * This abstract function will allow the extending classes to perform their
     * custom logic to determine whether updates to the db should be made.
     *
     * @return a boolean flag indicating whether all requirements for a save
     * have been met
     */
    public abstract boolean shouldWeModifyDb();

    /**
     * Allow the child class to determine if the save event should be able to
     * use an insert (doesn't matter on updates).
     */
    public abstract boolean shouldWeUseInsert();

    public abstract void setMachine(T pMachine);

    public abstract T getMachine();

    public CommonReport() {
    }

    /**
     * setMachine is called from this base constructor, so a subclass override runs before that
     * subclass's own field initializers and constructor body; an override must not rely on them.
     */
    public CommonReport(Company pCompany, T pMachine) {
        company = pCompany;
        setMachine(pMachine);
    }

    /**
     * Every column is optional: getColumnIndex returns -1 for an absent one and the field keeps
     * its default. For example, a row with no resultasfound column leaves asFoundId at -1.
     */
    public CommonReport(Cursor cursor) {
        super(cursor);
        int columnIndex;

        columnIndex = cursor.getColumnIndex("_id");
        // An _id of 0 is skipped, which leaves id at its default of 0 anyway.
        if (columnIndex > -1 && cursor.getLong(columnIndex) != 0) {
            setId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex > -1) {
            setName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("date");
        if (columnIndex > -1) {
            if (!cursor.isNull(columnIndex)) {
                // The date column holds epoch milliseconds, and a NULL clears the date.
                setDate(new Date(cursor.getLong(columnIndex)));
            } else {
                setDate(null);
            }
        }
        columnIndex = cursor.getColumnIndex("notes");
        if (columnIndex > -1) {
            setNotes(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("signaturedata");
        if (columnIndex > -1) {
            if (!cursor.isNull(columnIndex)) {
                setSignatureFile(cursor.getString(columnIndex));
            } else {
                setSignatureFile(null);
            }
        }

        columnIndex = cursor.getColumnIndex("signaturedate");
        if (columnIndex > -1) {
            if (!cursor.isNull(columnIndex)) {
                setSignatureDate(new Date(cursor.getLong(columnIndex)));
            } else {
                setSignatureDate(null);
            }
        }

        columnIndex = cursor.getColumnIndex("serialstationaryunit");
        if (columnIndex > -1) {
            setSerialDeviceUnitS(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("serialmovableunit");
        if (columnIndex > -1) {
            setSerialDeviceUnitM(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("usegap");
        if (columnIndex > -1) {
            // Any nonzero value counts as true here, while unread below needs exactly 1; a stored
            // 2 gives usesGap true but unread false.
            setUsesGap(cursor.getInt(columnIndex) != 0);
        }
        columnIndex = cursor.getColumnIndex("unread");
        if (columnIndex > -1) {
            setUnread(cursor.getInt(columnIndex) == 1);
        }
        columnIndex = cursor.getColumnIndex("company");
        if (columnIndex > -1) {
            // The first company-related column present creates the Company, and later ones fill in
            // their part. A row with company "X" and operator "Y" gives new Company("X", null),
            // then setOperator("Y").
            if (getCompany() == null) {
                setCompany(new Company(cursor.getString(columnIndex), null));
            } else {
                getCompany().setCompany(cursor.getString(columnIndex));
            }
        }
        columnIndex = cursor.getColumnIndex("logofilename");
        if (columnIndex > -1) {
            if (getCompany() == null) {
                setCompany(new Company(null, null, cursor.getString(columnIndex)));
            } else {
                getCompany().setLogoFilename(cursor.getString(columnIndex));
            }
        }

        columnIndex = cursor.getColumnIndex("operator");
        if (columnIndex > -1) {
            if (getCompany() == null) {
                setCompany(new Company(null, cursor.getString(columnIndex)));
            } else {
                getCompany().setOperator(cursor.getString(columnIndex));
            }
        }
        columnIndex = cursor.getColumnIndex("resultasfound");
        // A NULL column keeps the -1 "no result" value.
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            setAsFoundId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("resultascorrected");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            setAsCorrectedId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("displayunit");
        if (columnIndex > -1) {
            // valueOf throws on an unknown name; a NULL column gives the default unit, as a new
            // report has.
            if (!cursor.isNull(columnIndex)) {
                setDisplayUnit(ValueFormatter.DisplayUnit.valueOf(cursor.getString(columnIndex)));
            } else {
                setDisplayUnit(ValueFormatter.DisplayUnit.SYSTEM_DEFAULT);
            }
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass state;
     * changing one side without the other shifts every later field.
     */
    public CommonReport(Parcel in) {
        super(in);

        setName(in.readString());
        long tempTime = in.readLong();
        // A written 0 stands for no date.
        if (0 != tempTime) {
            Date date = new Date(tempTime);
            setDate(date);
        }
        setNotes(in.readString());
        setSignatureFile(in.readString());
        long sigTime = in.readLong();
        // A signature time of 0 is read back as no signature date, matching what writeToParcel
        // writes for a missing one.
        if (0 != sigTime) {
            Date sigDate = new Date(sigTime);
            setSignatureDate(sigDate);
        }

        setSerialDeviceUnitS(in.readString());
        setSerialDeviceUnitM(in.readString());

        setUsesGap(in.readInt() == 1 ? true : false);
        setUnread(in.readInt() == 1 ? true : false);

        setCompany(in.<Company>readParcelable(Company.class.getClassLoader()));
        // Both results are read with MeasurementResult's class loader, and a null written by
        // writeParcelable comes back as null.
        setResultAsFound(in.<IMeasurementResult>readParcelable(MeasurementResult.class.getClassLoader()));
        setResultAsCorrected(in.<IMeasurementResult>readParcelable(MeasurementResult.class.getClassLoader()));

        // The three IDs come after the parcelables, as they are written.
        setId(in.readLong());
        setAsFoundId(in.readLong());
        setAsCorrectedId(in.readLong());

        int unitOrdinal = in.readInt();
        // An ordinal of -1 gives null; otherwise it indexes values(), so reordering the enum's
        // constants changes which unit an existing parcel decodes to.
        setDisplayUnit(unitOrdinal >= 0 ? ValueFormatter.DisplayUnit.values()[unitOrdinal] : null);

        // This may yield null if a null list was written.
        extraPhotos = in.readArrayList(ReportPicture.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public long getAsFoundId() {
        return asFoundId;
    }

    public void setAsFoundId(long asFoundId) {
        this.asFoundId = asFoundId;
    }

    public long getAsCorrectedId() {
        return asCorrectedId;
    }

    public void setAsCorrectedId(long asCorrectedId) {
        this.asCorrectedId = asCorrectedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(String pSignatureFile) {
        this.signatureFile = pSignatureFile;
    }

    public Date getSignatureDate() {
        return signatureDate;
    }

    public void setSignatureDate(Date pSignatureDate) {
        this.signatureDate = pSignatureDate;
    }

    public String getSerialDeviceUnitS() {
        return serialDeviceUnitS;
    }

    public void setSerialDeviceUnitS(String pSerialDeviceUnitS) {
        this.serialDeviceUnitS = pSerialDeviceUnitS;
    }

    public String getSerialDeviceUnitM() {
        return serialDeviceUnitM;
    }

    public void setSerialDeviceUnitM(String pSerialDeviceUnitM) {
        this.serialDeviceUnitM = pSerialDeviceUnitM;
    }

    public ValueFormatter.DisplayUnit getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(ValueFormatter.DisplayUnit pDisplayUnit) {
        this.displayUnit = pDisplayUnit;
    }

    public boolean isUsesGap() {
        return usesGap;
    }

    public void setUsesGap(boolean usesGap) {
        this.usesGap = usesGap;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company pCompany) {
        company = pCompany;
    }

    public IMeasurementResult getResultAsFound() {
        return resultAsFound;
    }

    public void setResultAsFound(IMeasurementResult pResultAsFound) {
        resultAsFound = pResultAsFound;
    }

    public IMeasurementResult getResultAsCorrected() {
        return resultAsCorrected;
    }

    public void setResultAsCorrected(IMeasurementResult pResultAsCorrected) {
        resultAsCorrected = pResultAsCorrected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getName());
        // A missing date is written as 0.
        dest.writeLong(getDate() != null ? getDate().getTime() : 0l);
        dest.writeString(getNotes());
        dest.writeString(getSignatureFile());
        // Writes 0 for a missing signature date, the value the reader treats as none.
        if (null != getSignatureDate()) {
            dest.writeLong(getSignatureDate().getTime());

        } else {
            dest.writeLong(0l);
        }

        dest.writeString(getSerialDeviceUnitS());
        dest.writeString(getSerialDeviceUnitM());

        dest.writeInt(isUsesGap() ? 1 : 0);
        dest.writeInt(isUnread() ? 1 : 0);

        // writeParcelable accepts null, and the reader gets null back for a missing company or
        // result.
        dest.writeParcelable(getCompany(), flags);
        dest.writeParcelable(getResultAsFound(), flags);
        dest.writeParcelable(getResultAsCorrected(), flags);

        dest.writeLong(getId());
        dest.writeLong(getAsFoundId());
        dest.writeLong(getAsCorrectedId());

        // A missing display unit is written as -1.
        dest.writeInt(getDisplayUnit() != null ? getDisplayUnit().ordinal() : -1);

        dest.writeList(extraPhotos);
    }

    /**
     * Gives "{<machine ID>, <GMT date>}", with the text null for a missing machine or date; a
     * report with neither gives "{null, null}".
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append(getMachine() != null ? getMachine().getMachineId() : null);
        sb.append(", ");
        sb.append(getDate() != null ? getDate().toGMTString() : null);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Created on first access so callers can add photos without a null check, and the same list
     * instance is returned each time after that.
     */
    public List<ReportPicture> getExtraPhotos() {
        if (extraPhotos == null) {
            extraPhotos = new ArrayList<ReportPicture>();
        }
        return extraPhotos;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = super.getValues();

        values.put("unread", isUnread() ? 1 : 0);

        if (getDate() != null) {
            values.put("date", getDate().getTime());
        } else {
            values.putNull("date");
        }
        if (!TextUtils.isEmpty(getName())) {
            values.put("name", getName());
        } else {
            values.putNull("name");
        }
        if (getDisplayUnit() != null) {
            values.put("displayunit", getDisplayUnit().name());
        } else {
            values.putNull("displayunit");
        }
        values.put("usegap", isUsesGap() ? 1 : 0);
        values.put("measurement", "");
        // -1 stores NULL instead of an invalid row reference.
        if (getAsFoundId() != -1) {
            values.put("resultasfound", getAsFoundId());
        } else {
            values.putNull("resultasfound");
        }
        if (getAsCorrectedId() != -1) {
            values.put("resultascorrected", getAsCorrectedId());
        } else {
            values.putNull("resultascorrected");
        }
        if (getSignatureDate() != null) {
            values.put("signaturedate", getSignatureDate().getTime());
        } else {
            values.putNull("signaturedate");
        }
        if (getSerialDeviceUnitS() != null) {
            values.put("serialstationaryunit", getSerialDeviceUnitS());
        } else {
            values.putNull("serialstationaryunit");
        }
        if (getSerialDeviceUnitM() != null) {
            values.put("serialmovableunit", getSerialDeviceUnitM());
        } else {
            values.putNull("serialmovableunit");
        }
        Company company = getCompany();
        if (company != null) {
            // With a company present, all three columns are written as they are, including any
            // null parts.
            values.put("company", company.getCompany());
            values.put("logofilename", company.getLogoFilename());
            values.put("operator", company.getOperator());
        } else {
            values.putNull("company");
            values.putNull("logofilename");
            values.putNull("operator");
        }
        // Notes and the signature file are written without a null check, so either one can be
        // stored as NULL.
        values.put("notes", getNotes());

        // Signature File
        values.put("signaturedata", getSignatureFile());

        // Machine columns go into the map only when a machine exists; without one they are left
        // out altogether rather than set to NULL.
        if (getMachine() != null) {
            if (!TextUtils.isEmpty(getMachine().getMachineId())) {
                values.put("machineid", getMachine().getMachineId());
            } else {
                values.putNull("machineid");
            }

            if (!TextUtils.isEmpty(getMachine().getMachineUuid())) {
                values.put("machineUuid", getMachine().getMachineUuid());
            } else {
                values.putNull("machineUuid");
            }

            if (!TextUtils.isEmpty(getMachine().getPhotoData())) {
                values.put("photodata", getMachine().getPhotoData());
            } else {
                values.putNull("photodata");
            }
        }

        return values;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
    }

}
