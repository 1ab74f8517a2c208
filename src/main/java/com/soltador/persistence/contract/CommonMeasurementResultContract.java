/*
 * Names and types for the measurement_result table, held as two parallel eleven-entry arrays, with
 * the column-name constants in the nested interface and SQL_CREATE and SQL_DELETE left to
 * subclasses.
 */
package com.soltador.persistence.contract;

public abstract class CommonMeasurementResultContract extends CommonContract {
    
    public interface MeasurementResult extends SkfBaseColumns {
        public static final String TABLE_NAME = "measurement_result";
        public static final String COLUMN_NAME_MEASUREMENTFORRESULTASCORRECTED = "measurementforresultascorrected";
        public static final String COLUMN_NAME_MEASUREMENTFORRESULTASFOUND = "measurementforresultasfound";
        public static final String COLUMN_NAME_HORIZONTALANGLE = "horizontalangle";
        public static final String COLUMN_NAME_HORIZONTALOFFSET = "horizontaloffset";
        public static final String COLUMN_NAME_VERTICALANGLE = "verticalangle";
        public static final String COLUMN_NAME_VERTICALOFFSET = "verticaloffset";
        public static final String COLUMN_NAME_IMAGEDATA = "imagedata";
    }

    /**
     * Order matters: entry i takes COLUMN_TYPES[i], and the four bookkeeping columns come first.
     */
    public static final String[] ALL_COLUMNS = {
        "_id",
        "created_at",
        "updated_at",
        "deleted_at",
        MeasurementResult.COLUMN_NAME_MEASUREMENTFORRESULTASCORRECTED,
        MeasurementResult.COLUMN_NAME_MEASUREMENTFORRESULTASFOUND,
        MeasurementResult.COLUMN_NAME_HORIZONTALANGLE,
        MeasurementResult.COLUMN_NAME_HORIZONTALOFFSET,
        MeasurementResult.COLUMN_NAME_VERTICALANGLE,
        MeasurementResult.COLUMN_NAME_VERTICALOFFSET,
        MeasurementResult.COLUMN_NAME_IMAGEDATA
    };

    /**
     * The two measurementfor columns are INTEGER, the four angle and offset values are FLOAT, and
     * imagedata, the last entry, is the only BLOB.
     */
    public static final String[] COLUMN_TYPES = {
        "INTEGER PRIMARY KEY",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "BLOB"
    };
}
