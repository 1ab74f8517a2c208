/*
 * Describes the machine_train_details table: the nested class holds the table and column names,
 * and two static strings hold the statements that create and drop the table. SQL_CREATE pairs
 * every column constant with its SQL type, in the order the constants are declared, so names and
 * DDL come from the same source. When the table is rebuilt, SQL_DELETE has to run before
 * SQL_CREATE, because the create statement has no IF NOT EXISTS clause and fails if the table
 * already exists.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

/**
 * Deprecated, so references from other code draw a compiler warning; the annotation changes
 * nothing in the strings below.
 */
@Deprecated
public class MachineTrainDetailsContract {

    /**
     * Holds only constants and, being abstract, can't be instantiated. Implementing BaseColumns
     * brings in _ID ("_id") and _COUNT; only _ID becomes a column in SQL_CREATE.
     */
    public static abstract class MachineTrainDetails implements BaseColumns {
        /**
         * Shared by SQL_CREATE and SQL_DELETE, so editing it renames the table in both statements
         * but not a table already stored under the old name.
         */
        public static final String TABLE_NAME = "machine_train_details";
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DISPLAYUNIT = "displayunit";
        public static final String COLUMN_NAME_SOFTFOOTCHECKPERFORMED = "softfootcheckperformed";
        public static final String COLUMN_NAME_USEGAP = "usegap";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        /**
         * Results come as two numbered pairs, suffix 1 and 2, each INTEGER in the DDL; the spacer
         * and vertical contracts keep a single unnumbered pair instead.
         */
        public static final String COLUMN_NAME_RESULTASCORRECTED1 = "resultascorrected1";
        public static final String COLUMN_NAME_RESULTASFOUND1 = "resultasfound1";
        public static final String COLUMN_NAME_RESULTASCORRECTED2 = "resultascorrected2";
        public static final String COLUMN_NAME_RESULTASFOUND2 = "resultasfound2";
        /**
         * Angle tolerance, offset tolerance and rpm tolerance each have _a and _b columns; the
         * coupling diameter has an unsuffixed column beside couplingdiameter_b.
         */
        public static final String COLUMN_NAME_ANGLETOLERANCEA = "angletolerance_a";
        public static final String COLUMN_NAME_OFFSETTOLERANCEA = "offsettolerance_a";
        public static final String COLUMN_NAME_COUPLINGDIAMETER = "couplingdiameter";
        public static final String COLUMN_NAME_COUPLINGDIAMETER_B = "couplingdiameter_b";
        public static final String COLUMN_NAME_ANGLETOLERANCEB = "angletolerance_b";
        public static final String COLUMN_NAME_OFFSETTOLERANCEB = "offsettolerance_b";
        /**
         * The seven length columns are all FLOAT and appear in SQL_CREATE in this same order.
         */
        public static final String COLUMN_NAME_LENGTHF1TOF2 = "lengthf1tof2";
        public static final String COLUMN_NAME_LENGTHF2TOA = "lengthf2toa";
        public static final String COLUMN_NAME_LENGTHATOF3 = "lengthatof3";
        public static final String COLUMN_NAME_LENGTHF3TOF4 = "lengthf3tof4";
        public static final String COLUMN_NAME_LENGTHF4TOB = "lengthf4tob";
        public static final String COLUMN_NAME_LENGTHBTOF5 = "lengthbtof5";
        public static final String COLUMN_NAME_LENGTHF5TOF6 = "lengthf5tof6";
        public static final String COLUMN_NAME_SIGNATUREDATE = "signaturedate";
        public static final String COLUMN_NAME_COMPANY = "company";
        public static final String COLUMN_NAME_LOGOFILENAME = "logofilename";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_OPERATOR = "operator";
        public static final String COLUMN_NAME_SERIALMOVABLEUNIT = "serialmovableunit";
        public static final String COLUMN_NAME_SERIALSTATIONARYUNIT = "serialstationaryunit";
        /**
         * Both rpm tolerance columns are VARCHAR, not FLOAT like the tolerances above, so under
         * SQLite type affinity a number written here is kept as text.
         */
        public static final String COLUMN_NAME_TOLERANCERPMA = "tolerancerpm_a";
        public static final String COLUMN_NAME_TOLERANCERPMB = "tolerancerpm_b";
        /**
         * Photo, signature and thumbnail are BLOB columns, so their bytes live in the row itself.
         */
        public static final String COLUMN_NAME_PHOTODATA = "photodata";
        public static final String COLUMN_NAME_SIGNATUREDATA = "signaturedata";
        public static final String COLUMN_NAME_MACHINEID = "machineid";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALOFFSET = "thermalgrowthverticaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET = "thermalgrowthhorizontaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALANGLE = "thermalgrowthverticalangle";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE = "thermalgrowthhorizontalangle";
    }

    /**
     * Evaluated once at class initialization, it yields "CREATE TABLE machine_train_details(_id
     * INTEGER PRIMARY KEY,unread INTEGER, date INTEGER, ... thermalgrowthhorizontalangle FLOAT
     * );", which has 42 columns counting _id. In SQLite, an INTEGER PRIMARY KEY column aliases the
     * rowid, so an insert without _id gets a new id. Each column after unread starts with ", ", so
     * a new column must follow that pattern and go before the closing " );".
     */
    public static String SQL_CREATE = "" +
            "CREATE TABLE " + MachineTrainDetails.TABLE_NAME + "(" +
                MachineTrainDetails._ID + " INTEGER PRIMARY KEY," +
                MachineTrainDetails.COLUMN_NAME_UNREAD + " INTEGER" +
                ", " + MachineTrainDetails.COLUMN_NAME_DATE + " INTEGER" +
                ", " + MachineTrainDetails.COLUMN_NAME_NAME + " VARCHAR" +
                ", " + MachineTrainDetails.COLUMN_NAME_DISPLAYUNIT + " INTEGER" +
                ", " + MachineTrainDetails.COLUMN_NAME_SOFTFOOTCHECKPERFORMED + " INTEGER" +
                ", " + MachineTrainDetails.COLUMN_NAME_USEGAP + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_MEASUREMENT + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_RESULTASCORRECTED1 + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_RESULTASFOUND1 + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_RESULTASCORRECTED2 + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_RESULTASFOUND2 + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_ANGLETOLERANCEA + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_OFFSETTOLERANCEA + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_COUPLINGDIAMETER + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_COUPLINGDIAMETER_B + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_ANGLETOLERANCEB + " \tFLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_OFFSETTOLERANCEB + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHF1TOF2 + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHF2TOA + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHATOF3 + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHF3TOF4 + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHF4TOB + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHBTOF5 + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_LENGTHF5TOF6 + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_SIGNATUREDATE + " INTEGER"+
                ", " + MachineTrainDetails.COLUMN_NAME_COMPANY + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_LOGOFILENAME + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_NOTES + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_OPERATOR + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_SERIALMOVABLEUNIT + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_SERIALSTATIONARYUNIT + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_TOLERANCERPMA + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_TOLERANCERPMB + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_PHOTODATA + " BLOB"+
                ", " + MachineTrainDetails.COLUMN_NAME_SIGNATUREDATA + " BLOB"+
                ", " + MachineTrainDetails.COLUMN_NAME_MACHINEID + " VARCHAR"+
                ", " + MachineTrainDetails.COLUMN_NAME_THUMBNAIL + " BLOB" +
                ", " + MachineTrainDetails.COLUMN_NAME_THERMALGROWTHVERTICALOFFSET + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_THERMALGROWTHVERTICALANGLE + " FLOAT"+
                ", " + MachineTrainDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE + " FLOAT"+
            " );";

    /**
     * IF EXISTS makes this a no-op when the table is absent, so it can run before SQL_CREATE on a
     * fresh or an existing database. It discards every stored row.
     */
    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + MachineTrainDetails.TABLE_NAME;

}
