/*
 * Describes the vertical_details table: the nested class holds the table and column names, and two
 * static strings hold the DDL that creates and drops it. SQL_CREATE uses every column constant
 * with its SQL type, in declaration order, so names and DDL can't disagree. When rebuilding, run
 * SQL_DELETE before SQL_CREATE, because the create statement has no IF NOT EXISTS clause and
 * errors on an existing table.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

/**
 * Deprecated, so other code that references this class gets a compiler warning; the strings below
 * are unaffected.
 */
@Deprecated
public class VerticalDetailsContract {

    /**
     * Constants only; implementing BaseColumns contributes _ID ("_id"), which SQL_CREATE makes the
     * INTEGER PRIMARY KEY.
     */
    public static abstract class VerticalDetails implements BaseColumns {
        public static final String TABLE_NAME = "vertical_details";
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DISPLAYUNIT = "displayunit";
        public static final String COLUMN_NAME_SOFTFOOTCHECKPERFORMED = "softfootcheckperformed";
        public static final String COLUMN_NAME_USEGAP = "usegap";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        /**
         * A single as-corrected and as-found result pair, both INTEGER.
         */
        public static final String COLUMN_NAME_RESULTASCORRECTED = "resultascorrected";
        public static final String COLUMN_NAME_RESULTASFOUND = "resultasfound";
        /**
         * Angle and offset tolerances each come in acceptable and excellent variants, all FLOAT.
         */
        public static final String COLUMN_NAME_ACCEPTABLEANGLETOLERANCE = "acceptableangletolerance";
        public static final String COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE = "acceptableoffsettolerance";
        public static final String COLUMN_NAME_COUPLINGDIAMETER = "couplingdiameter";
        public static final String COLUMN_NAME_EXCELLENTANGLETOLERANCE = "excellentangletolerance";
        public static final String COLUMN_NAME_EXCELLENTOFFSETTOLERANCE = "excellentoffsettolerance";
        public static final String COLUMN_NAME_LENGTHCTOM = "lengthctom";
        public static final String COLUMN_NAME_LENGTHSTOC = "lengthstoc";
        /**
         * The constant name mentions a flange diameter, but the stored column is "lengthflange".
         * Raw SQL must use the stored name, and changing the string would stop it from matching
         * tables already created.
         */
        public static final String COLUMN_NAME_FLANGE_DIAMETER = "lengthflange";
        /**
         * The only INTEGER among the dimension columns; coupling diameter, both lengths and the
         * flange column are FLOAT.
         */
        public static final String COLUMN_NAME_BOLT_COUNT = "boltcount";
        public static final String COLUMN_NAME_SIGNATUREDATE = "signaturedate";
        public static final String COLUMN_NAME_COMPANY = "company";
        public static final String COLUMN_NAME_LOGOFILENAME = "logofilename";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_OPERATOR = "operator";
        public static final String COLUMN_NAME_SERIALMOVABLEUNIT = "serialmovableunit";
        public static final String COLUMN_NAME_SERIALSTATIONARYUNIT = "serialstationaryunit";
        /**
         * The rpm tolerance is typed VARCHAR rather than FLOAT.
         */
        public static final String COLUMN_NAME_TOLERANCERPM = "tolerancerpm";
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
     * Yields "CREATE TABLE vertical_details(_id INTEGER PRIMARY KEY,unread INTEGER, ...
     * thermalgrowthhorizontalangle FLOAT );", 35 columns counting _id. A new column needs a
     * leading ", " and must go before the closing " );".
     */
    public static String SQL_CREATE = "" +
                "CREATE TABLE " + VerticalDetails.TABLE_NAME + "(" +
                VerticalDetails._ID + " INTEGER PRIMARY KEY" +
                "," + VerticalDetails.COLUMN_NAME_UNREAD + " INTEGER" +
                ", " + VerticalDetails.COLUMN_NAME_DATE + " INTEGER" +
                ", " + VerticalDetails.COLUMN_NAME_NAME + " VARCHAR" +
                ", " + VerticalDetails.COLUMN_NAME_DISPLAYUNIT + " INTEGER" +
                ", " + VerticalDetails.COLUMN_NAME_SOFTFOOTCHECKPERFORMED + " INTEGER" +
                ", " + VerticalDetails.COLUMN_NAME_USEGAP + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_MEASUREMENT + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_RESULTASCORRECTED + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_RESULTASFOUND + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_ACCEPTABLEANGLETOLERANCE + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_ACCEPTABLEOFFSETTOLERANCE + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_COUPLINGDIAMETER + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_EXCELLENTANGLETOLERANCE + " \tFLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_EXCELLENTOFFSETTOLERANCE + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_LENGTHCTOM + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_LENGTHSTOC + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_FLANGE_DIAMETER + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_BOLT_COUNT + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_SIGNATUREDATE + " INTEGER"+
                ", " + VerticalDetails.COLUMN_NAME_COMPANY + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_LOGOFILENAME + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_NOTES + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_OPERATOR + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_SERIALMOVABLEUNIT + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_SERIALSTATIONARYUNIT + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_TOLERANCERPM + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_PHOTODATA + " BLOB"+
                ", " + VerticalDetails.COLUMN_NAME_SIGNATUREDATA + " BLOB"+
                ", " + VerticalDetails.COLUMN_NAME_MACHINEID + " VARCHAR"+
                ", " + VerticalDetails.COLUMN_NAME_THUMBNAIL + " BLOB"+
                ", " + VerticalDetails.COLUMN_NAME_THERMALGROWTHVERTICALOFFSET + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALOFFSET + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_THERMALGROWTHVERTICALANGLE + " FLOAT"+
                ", " + VerticalDetails.COLUMN_NAME_THERMALGROWTHHORIZONTALANGLE + " FLOAT"+
            " );";

    /**
     * IF EXISTS makes this a no-op when the table is absent; otherwise it drops the table and
     * every row in it.
     */
    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + VerticalDetails.TABLE_NAME;
    
}
