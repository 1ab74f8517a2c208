/*
 * Names the spacer_result columns and builds the CREATE TABLE string in two steps. The field
 * initializer writes the id and the two measurement columns, then the static block appends the
 * four angle columns and the image column.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

@Deprecated
public final class SpacerResultContract {

    public static abstract class SpacerResult implements BaseColumns {
        public static final String TABLE_NAME = "spacer_result";

        public static final String COLUMN_NAME_MEASUREMENTFORRESULTASCORRECTED = "measurementforresultascorrected";
        public static final String COLUMN_NAME_MEASUREMENTFORRESULTASFOUND = "measurementforresultasfound";
        public static final String COLUMN_NAME_HORIZONTALANGLEA = "horizontalanglea";
        public static final String COLUMN_NAME_HORIZONTALANGLEB = "horizontalangleb";
        public static final String COLUMN_NAME_VERTICALANGLEA = "verticalanglea";
        public static final String COLUMN_NAME_VERTICALANGLEB = "verticalangleb";
        public static final String COLUMN_NAME_IMAGEDATA = "imagedata";
    }

    /**
     * Ends in a bare comma, which the static block's first column follows, giving
     * "...measurementforresultasfound INTEGER,horizontalanglea FLOAT, ...". The tab after _id
     * parses as whitespace.
     */
    public static String SQL_CREATE =
                "CREATE TABLE " + SpacerResult.TABLE_NAME + " (" +
                SpacerResult._ID + "\tINTEGER PRIMARY KEY" +
                ", " + SpacerResult.COLUMN_NAME_MEASUREMENTFORRESULTASCORRECTED + " INTEGER" +
                ", " + SpacerResult.COLUMN_NAME_MEASUREMENTFORRESULTASFOUND + " INTEGER" +
                ",";

    static {
        // Runs after the initializer above because static initializers execute in textual order.
        // Placed above the field declaration, this compound assignment would be an illegal forward
        // reference. SQL_DELETE is set only after this block.
        SQL_CREATE +=
                SpacerResult.COLUMN_NAME_HORIZONTALANGLEA + " FLOAT" +
                ", " + SpacerResult.COLUMN_NAME_HORIZONTALANGLEB + " FLOAT" +
                ", " + SpacerResult.COLUMN_NAME_VERTICALANGLEA + " FLOAT" +
                ", " + SpacerResult.COLUMN_NAME_VERTICALANGLEB + " FLOAT" + ", " +
                SpacerResult.COLUMN_NAME_IMAGEDATA + " BLOB" +
                ");";
    }

    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + SpacerResult.TABLE_NAME;


}
