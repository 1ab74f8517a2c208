/*
 * Defines the measurement_details table through column-name constants, two int flags, three
 * column-name lists and one type for each entry of ALL_COLUMNS. SQL_CREATE pairs ALL_COLUMNS with
 * COLUMN_TYPES by index to build the CREATE TABLE statement, and fails first if their lengths
 * differ. SQL_DELETE drops the table. MINIMAL_COLUMNS and MINIMAL_COLUMNS_TKSA11 are shorter name
 * lists with no types attached, so only ALL_COLUMNS shapes the table.
 */
package com.soltador.persistence.contract;

public abstract class CommonMeasurementDetailsContract extends CommonContract {

    /**
     * IS_READ is 0 and IS_UNREAD is 1, values that fit the INTEGER type given to the unread
     * column.
     */
    public static final int IS_READ = 0;
    public static final int IS_UNREAD = 1;

    public interface MeasurementDetails extends SkfBaseColumns {
        public static final String TABLE_NAME = "measurement_details";
        /**
         * Resolves to _id, the INTEGER PRIMARY KEY row id, and not to the machineid column named
         * just below.
         */
        public static final String COLUMN_NAME_MACHINEID_FOR_REPORT = "_id";
        public static final String COLUMN_NAME_MACHINEID = "machineid";
        public static final String COLUMN_NAME_MACHINE_UUID = "machineUuid";
        public static final String COLUMN_NAME_ACCEPTABLEANGLETOLERANCE = "acceptableangletolerance";
        public static final String COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE = "acceptableoffsettolerance";
        public static final String COLUMN_NAME_COMPANY = "company";
        public static final String COLUMN_NAME_COUPLINGDIAMETER = "couplingdiameter";
        /**
         * date is typed INTEGER in COLUMN_TYPES, and so is signaturedate; they are positions 6 and
         * 23.
         */
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_DISPLAYUNIT = "displayunit";
        public static final String COLUMN_NAME_EXCELLENTANGLETOLERANCE = "excellentangletolerance";
        public static final String COLUMN_NAME_EXCELLENTOFFSETTOLERANCE = "excellentoffsettolerance";
        /**
         * The four length columns starting here are FLOAT, positions 19 through 22 of ALL_COLUMNS.
         */
        public static final String COLUMN_NAME_LENGTHCTOM = "lengthctom";
        public static final String COLUMN_NAME_LENGTHF1TOF2= "lengthf1tof2";
        public static final String COLUMN_NAME_LENGTHMTOF1= "lengthmtof1";
        public static final String COLUMN_NAME_LENGTHSTOC = "lengthstoc";
        public static final String COLUMN_NAME_LOGOFILENAME = "logofilename";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_OPERATOR = "operator";
        public static final String COLUMN_NAME_PHOTODATA= "photodata";
        public static final String COLUMN_NAME_RESULTASCORRECTED = "resultascorrected";
        public static final String COLUMN_NAME_RESULTASFOUND = "resultasfound";
        public static final String COLUMN_NAME_SERIALMOVABLEUNIT = "serialmovableunit";
        public static final String COLUMN_NAME_SERIALSTATIONARYUNIT = "serialstationaryunit";
        public static final String COLUMN_NAME_SIGNATUREDATA = "signaturedata";
        public static final String COLUMN_NAME_SIGNATUREDATE = "signaturedate";
        public static final String COLUMN_NAME_SOFTFOOTCHECKPERFORMED= "softfootcheckperformed";
        /**
         * tolerancerpm is stored as VARCHAR, not as a number.
         */
        public static final String COLUMN_NAME_TOLERANCERPM = "tolerancerpm";
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_USEGAP = "usegap";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        /**
         * The four thermal growth columns end ALL_COLUMNS and are FLOAT, positions 36 through 39.
         */
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALOFFSET = "thermalgrowthverticaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET = "thermalgrowthhorizontaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALANGLE = "thermalgrowthverticalangle";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE = "thermalgrowthhorizontalangle";
    }

    /**
     * Eight names, a subset of ALL_COLUMNS kept in the same relative order.
     */
    public static final String[] MINIMAL_COLUMNS = {
            "_id",
            "created_at",
            "updated_at",
            "deleted_at",
            MeasurementDetails.COLUMN_NAME_UNREAD,
            MeasurementDetails.COLUMN_NAME_DATE,
            MeasurementDetails.COLUMN_NAME_NAME,
            MeasurementDetails.COLUMN_NAME_THUMBNAIL
    };

    /**
     * Same as MINIMAL_COLUMNS with machineid inserted before thumbnail, making nine names.
     */
    public static final String[] MINIMAL_COLUMNS_TKSA11 = {
        "_id",
        "created_at",
        "updated_at",
        "deleted_at",
        MeasurementDetails.COLUMN_NAME_UNREAD,
        MeasurementDetails.COLUMN_NAME_DATE,
        MeasurementDetails.COLUMN_NAME_NAME,
        MeasurementDetails.COLUMN_NAME_MACHINEID,
        MeasurementDetails.COLUMN_NAME_THUMBNAIL
    };

    /**
     * Thirty-nine names; position i takes COLUMN_TYPES[i], so this order is the table's column
     * order.
     */
    public static final String[] ALL_COLUMNS = {
        "_id",
        "created_at",
        "updated_at",
        "deleted_at",
        MeasurementDetails.COLUMN_NAME_UNREAD,
        MeasurementDetails.COLUMN_NAME_DATE,
        MeasurementDetails.COLUMN_NAME_NAME,
        MeasurementDetails.COLUMN_NAME_DISPLAYUNIT,
        MeasurementDetails.COLUMN_NAME_SOFTFOOTCHECKPERFORMED,
        MeasurementDetails.COLUMN_NAME_USEGAP,
        MeasurementDetails.COLUMN_NAME_MEASUREMENT,
        MeasurementDetails.COLUMN_NAME_RESULTASCORRECTED,
        MeasurementDetails.COLUMN_NAME_RESULTASFOUND,
        MeasurementDetails.COLUMN_NAME_ACCEPTABLEANGLETOLERANCE,
        MeasurementDetails.COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE,
        MeasurementDetails.COLUMN_NAME_COUPLINGDIAMETER,
        MeasurementDetails.COLUMN_NAME_EXCELLENTANGLETOLERANCE,
        MeasurementDetails.COLUMN_NAME_EXCELLENTOFFSETTOLERANCE,
        MeasurementDetails.COLUMN_NAME_LENGTHCTOM,
        MeasurementDetails.COLUMN_NAME_LENGTHF1TOF2,
        MeasurementDetails.COLUMN_NAME_LENGTHMTOF1,
        MeasurementDetails.COLUMN_NAME_LENGTHSTOC,
        MeasurementDetails.COLUMN_NAME_SIGNATUREDATE,
        MeasurementDetails.COLUMN_NAME_COMPANY,
        MeasurementDetails.COLUMN_NAME_LOGOFILENAME,
        MeasurementDetails.COLUMN_NAME_NOTES,
        MeasurementDetails.COLUMN_NAME_OPERATOR,
        MeasurementDetails.COLUMN_NAME_SERIALMOVABLEUNIT,
        MeasurementDetails.COLUMN_NAME_SERIALSTATIONARYUNIT,
        MeasurementDetails.COLUMN_NAME_TOLERANCERPM,
        MeasurementDetails.COLUMN_NAME_PHOTODATA,
        MeasurementDetails.COLUMN_NAME_SIGNATUREDATA,
        MeasurementDetails.COLUMN_NAME_MACHINEID,
        MeasurementDetails.COLUMN_NAME_MACHINE_UUID,
        MeasurementDetails.COLUMN_NAME_THUMBNAIL,
        MeasurementDetails.COLUMN_NAME_THERMALGROWTHVERTICALOFFSET,
        MeasurementDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET,
        MeasurementDetails.COLUMN_NAME_THERMALGROWTHVERTICALANGLE,
        MeasurementDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE
    };

    /**
     * Aligned by index with ALL_COLUMNS. photodata, signaturedata and thumbnail are BLOB,
     * machineid is VARCHAR, and machineUuid is VARCHAR(36) with neither NOT NULL nor UNIQUE,
     * unlike in the machines table.
     */
    public static final String[] COLUMN_TYPES = {
        "INTEGER PRIMARY KEY",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "VARCHAR",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "INTEGER",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "BLOB",
        "BLOB",
        "VARCHAR",
        "VARCHAR(36)",
        "BLOB",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT"
    };

    @Override
    public String SQL_CREATE() {
        // Catches only a mismatch in count; two entries swapped within equal-length arrays still
        // build, pairing names with the wrong types.
        if (ALL_COLUMNS.length!=COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // The table name is a literal here and in SQL_DELETE, so it does not follow TABLE_NAME if
        // that constant changes.
        stringBuilder.append("measurement_details (\n");
        // Each entry becomes a name, a space and its type. Every line but the last ends with a
        // comma and a newline, and the last is followed by a newline and the closing parenthesis.
        // The first line is "_id INTEGER PRIMARY KEY," and the last is
        // "thermalgrowthhorizontalangle FLOAT".
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            stringBuilder.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);
            if (i<ALL_COLUMNS.length-1)
                stringBuilder.append(",\n");
            else
                stringBuilder.append("\n)");
        }
        return stringBuilder.toString();
    }

    @Override
    public String SQL_DELETE() {
        // IF EXISTS makes this a no-op, not an error, when the table is absent.
        return "DROP TABLE IF EXISTS measurement_details";
    }
}
