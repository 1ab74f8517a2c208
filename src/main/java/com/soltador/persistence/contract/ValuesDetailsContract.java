/*
 * Describes the values_details table and holds the DDL strings that create and drop it. The nested
 * class supplies every name, and SQL_CREATE lists them with their types in declaration order.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

/**
 * Deprecated, so references from other code draw a compiler warning.
 */
@Deprecated
public class ValuesDetailsContract {

    /**
     * Constants only; of the inherited BaseColumns names, only _ID becomes a column.
     */
    public static abstract class ValuesDetails implements BaseColumns {
        public static final String TABLE_NAME = "values_details";
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DISPLAYUNIT = "displayunit";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        /**
         * A single FLOAT tolerance. Unlike the spacer, vertical and machine train contracts, this
         * table has no result, coupling, length or thermal growth columns.
         */
        public static final String COLUMN_NAME_TOLERANCE = "tolerance";
        public static final String COLUMN_NAME_SIGNATUREDATE = "signaturedate";
        public static final String COLUMN_NAME_COMPANY = "company";
        public static final String COLUMN_NAME_LOGOFILENAME = "logofilename";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_OPERATOR = "operator";
        public static final String COLUMN_NAME_SERIALMOVABLEUNIT = "serialmovableunit";
        public static final String COLUMN_NAME_SERIALSTATIONARYUNIT = "serialstationaryunit";
        public static final String COLUMN_NAME_PHOTODATA = "photodata";
        public static final String COLUMN_NAME_SIGNATUREDATA = "signaturedata";
        public static final String COLUMN_NAME_MACHINEID = "machineid";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
    }

    /**
     * Yields "CREATE TABLE values_details(_id INTEGER PRIMARY KEY,unread INTEGER, ... thumbnail
     * BLOB );", 18 columns counting _id. It fails if the table already exists, so SQL_DELETE must
     * run first when rebuilding.
     */
    public static String SQL_CREATE =
                "CREATE TABLE " + ValuesDetails.TABLE_NAME + "(" +
                ValuesDetails._ID + " INTEGER PRIMARY KEY" +
                "," + ValuesDetails.COLUMN_NAME_UNREAD + " INTEGER" +
                ", " + ValuesDetails.COLUMN_NAME_DATE + " INTEGER" +
                ", " + ValuesDetails.COLUMN_NAME_NAME + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_DISPLAYUNIT + " INTEGER" +
                ", " + ValuesDetails.COLUMN_NAME_MEASUREMENT + " INTEGER" +
                ", " + ValuesDetails.COLUMN_NAME_TOLERANCE + " FLOAT" +
                ", " + ValuesDetails.COLUMN_NAME_SIGNATUREDATE + " INTEGER" +
                ", " + ValuesDetails.COLUMN_NAME_COMPANY + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_LOGOFILENAME + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_NOTES + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_OPERATOR + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_SERIALMOVABLEUNIT + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_SERIALSTATIONARYUNIT + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_PHOTODATA + " BLOB" +
                ", " + ValuesDetails.COLUMN_NAME_SIGNATUREDATA + " BLOB" +
                ", " + ValuesDetails.COLUMN_NAME_MACHINEID + " VARCHAR" +
                ", " + ValuesDetails.COLUMN_NAME_THUMBNAIL + " BLOB" +
                " );";

    /**
     * IF EXISTS lets this run on a database that never had the table.
     */
    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + ValuesDetails.TABLE_NAME;
    
}
