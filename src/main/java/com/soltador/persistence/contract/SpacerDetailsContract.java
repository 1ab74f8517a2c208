/*
 * Describes the spacer_details table: the nested class holds the table and column names, and two
 * static strings hold the DDL that creates and drops it. SQL_CREATE lists every column constant
 * with its SQL type, in declaration order, so both stay in step. Callers rebuilding the table must
 * run SQL_DELETE first, since the create statement has no IF NOT EXISTS clause.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

/**
 * Deprecated, so other code that references this class gets a compiler warning; the statements
 * below are unaffected.
 */
@Deprecated
public class SpacerDetailsContract {

    /**
     * Holds constants only; implementing BaseColumns contributes _ID ("_id"), the one inherited
     * name that SQL_CREATE uses.
     */
    public static abstract class SpacerDetails implements BaseColumns {
        public static final String TABLE_NAME = "spacer_details";
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DISPLAYUNIT = "displayunit";
        public static final String COLUMN_NAME_SOFTFOOTCHECKPERFORMED = "softfootcheckperformed";
        public static final String COLUMN_NAME_USEGAP = "usegap";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        /**
         * A single as-corrected and as-found pair, both INTEGER, where the machine train contract
         * uses numbered pairs.
         */
        public static final String COLUMN_NAME_RESULTASCORRECTED = "resultascorrected";
        public static final String COLUMN_NAME_RESULTASFOUND = "resultasfound";
        /**
         * Angle and offset tolerances each come in acceptable and excellent variants, all four
         * FLOAT in the DDL.
         */
        public static final String COLUMN_NAME_ACCEPTABLEANGLETOLERANCE = "acceptableangletolerance";
        public static final String COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE = "acceptableoffsettolerance";
        public static final String COLUMN_NAME_COUPLINGDIAMETER = "couplingdiameter";
        public static final String COLUMN_NAME_EXCELLENTANGLETOLERANCE = "excellentangletolerance";
        public static final String COLUMN_NAME_EXCELLENTOFFSETTOLERANCE = "excellentoffsettolerance";
        /**
         * The five length columns are all FLOAT and appear in SQL_CREATE in this same order.
         */
        public static final String COLUMN_NAME_LENGTHCTOM = "lengthctom";
        public static final String COLUMN_NAME_LENGTHF1TOF2 = "lengthf1tof2";
        public static final String COLUMN_NAME_LENGTHMTOF1 = "lengthmtof1";
        public static final String COLUMN_NAME_LENGTHSTOC = "lengthstoc";
        public static final String COLUMN_NAME_LENGTHCOUPLING = "lengthcoupling";
        public static final String COLUMN_NAME_SIGNATUREDATE = "signaturedate";
        public static final String COLUMN_NAME_COMPANY = "company";
        public static final String COLUMN_NAME_LOGOFILENAME = "logofilename";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_OPERATOR = "operator";
        public static final String COLUMN_NAME_SERIALMOVABLEUNIT = "serialmovableunit";
        public static final String COLUMN_NAME_SERIALSTATIONARYUNIT = "serialstationaryunit";
        /**
         * A single rpm tolerance column, typed VARCHAR rather than FLOAT.
         */
        public static final String COLUMN_NAME_TOLERANCERPM = "tolerancerpm";
        public static final String COLUMN_NAME_PHOTODATA = "photodata";
        public static final String COLUMN_NAME_SIGNATUREDATA = "signaturedata";
        public static final String COLUMN_NAME_MACHINEID = "machineid";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        /**
         * These four thermal growth columns, all FLOAT, are the last in the table; the machine
         * train and vertical contracts use the same four names.
         */
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALOFFSET = "thermalgrowthverticaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET = "thermalgrowthhorizontaloffset";
        public static final String COLUMN_NAME_THERMALGROWTHVERTICALANGLE = "thermalgrowthverticalangle";
        public static final String COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE = "thermalgrowthhorizontalangle";
    }

    /**
     * Yields "CREATE TABLE spacer_details(_id INTEGER PRIMARY KEY,unread INTEGER, date INTEGER,
     * ... thermalgrowthhorizontalangle FLOAT );", 36 columns counting _id. Running it against an
     * existing table raises an error, because it lacks IF NOT EXISTS.
     */
    public static String SQL_CREATE = "" +
                "CREATE TABLE " + SpacerDetails.TABLE_NAME + "(" +
                        SpacerDetails._ID + " INTEGER PRIMARY KEY" +
                        "," + SpacerDetails.COLUMN_NAME_UNREAD + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_DATE + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_NAME + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_DISPLAYUNIT + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_SOFTFOOTCHECKPERFORMED + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_USEGAP + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_MEASUREMENT + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_RESULTASCORRECTED + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_RESULTASFOUND + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_ACCEPTABLEANGLETOLERANCE + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_COUPLINGDIAMETER + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_EXCELLENTANGLETOLERANCE + " \tFLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_EXCELLENTOFFSETTOLERANCE + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_LENGTHCTOM + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_LENGTHF1TOF2 + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_LENGTHMTOF1 + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_LENGTHSTOC + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_LENGTHCOUPLING + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_SIGNATUREDATE + " INTEGER" +
                        ", " + SpacerDetails.COLUMN_NAME_COMPANY + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_LOGOFILENAME + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_NOTES + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_OPERATOR + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_SERIALMOVABLEUNIT + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_SERIALSTATIONARYUNIT + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_TOLERANCERPM + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_PHOTODATA + " BLOB" +
                        ", " + SpacerDetails.COLUMN_NAME_SIGNATUREDATA + " BLOB" +
                        ", " + SpacerDetails.COLUMN_NAME_MACHINEID + " VARCHAR" +
                        ", " + SpacerDetails.COLUMN_NAME_THUMBNAIL + " BLOB" +
                        ", " + SpacerDetails.COLUMN_NAME_THERMALGROWTHVERTICALOFFSET + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_THERMALGROWTHVERTICALANGLE + " FLOAT" +
                        ", " + SpacerDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE + " FLOAT" +
                        " );";

    /**
     * IF EXISTS makes this a no-op on a database without the table; otherwise it drops the table
     * with all of its rows.
     */
    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + SpacerDetails.TABLE_NAME;
    
}
