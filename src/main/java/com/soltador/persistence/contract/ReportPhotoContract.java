/*
 * Defines the photos table as two parallel arrays, one of column names and one of SQL types. The
 * overridden SQL_CREATE joins them into a CREATE TABLE IF NOT EXISTS statement, and SQL_DELETE
 * drops the same table.
 */
package com.soltador.persistence.contract;

public final class ReportPhotoContract extends CommonContract {

    /**
     * Inherits _ID and the created, updated and deleted column names from SkfBaseColumns.
     */
    public interface PhotoColumns extends SkfBaseColumns {
        String TABLE_NAME = "photos";
        String COLUMN_NAME_REPORT_ID = "reportId";
        String COLUMN_NAME_PHOTO_INDEX = "photoIndex";
        String COLUMN_NAME_THUMBNAIL = "thumbnail";
        String COLUMN_NAME_PHOTODATA = "photoData";
    }
    /**
     * The order here becomes the column order of the table and must match COLUMN_TYPES entry for
     * entry; photoIndex is last here, unlike its place in PhotoColumns.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            PhotoColumns._ID,
            PhotoColumns.COLUMN_NAME_CREATED_AT,
            PhotoColumns.COLUMN_NAME_UPDATED_AT,
            PhotoColumns.COLUMN_NAME_DELETED_AT,
            PhotoColumns.COLUMN_NAME_REPORT_ID,
            PhotoColumns.COLUMN_NAME_THUMBNAIL,
            PhotoColumns.COLUMN_NAME_PHOTODATA,
            PhotoColumns.COLUMN_NAME_PHOTO_INDEX
    };

    public static final String[] COLUMN_TYPES = new String[]
            {
                    "INTEGER PRIMARY KEY", // id
                    "INTEGER",             // created at
                    "INTEGER",             // updated at
                    "INTEGER",             // deleted at

                    "INTEGER NOT NULL",    // report id
                    "BLOB",                // thumbnail
                    "VARCHAR",             // photo data
                    "INTEGER"              // index
            };

    @Override
    public String SQL_CREATE() {
        // Stops the arrays from drifting apart, which would pair names with the wrong types.
        if(ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(PhotoColumns.TABLE_NAME).append(" (\n");
        // With 8 entries, indexes 0 to 6 are followed by ",\n" and index 7 by "\n)", so each
        // column sits on its own line with no trailing comma.
        for(int i = 0; i < ALL_COLUMNS.length; i ++) {
            builder.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);
            if(i < ALL_COLUMNS.length - 1) {
                builder.append(",\n");
            } else {
                builder.append("\n)");
            }
        }
        return builder.toString();
    }

    @Override
    public String SQL_DELETE() {
        return "DROP TABLE IF EXISTS " + PhotoColumns.TABLE_NAME;
    }
}
