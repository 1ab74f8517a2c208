/*
 * Column names and SQL types for the machines table, kept as two parallel arrays in which entry i
 * of ALL_COLUMNS takes its type from entry i of COLUMN_TYPES. The nested interface holds the
 * column-name constants, and the first four bookkeeping columns appear as literals. SQL_CREATE and
 * SQL_DELETE are left to subclasses. Adding or reordering a column means editing the constant,
 * ALL_COLUMNS and COLUMN_TYPES together.
 */
package com.soltador.persistence.contract;

public abstract class CommonMachineLibraryContract extends CommonContract {
    public interface BaseMachineLibraryColumns extends SkfBaseColumns {
        public static final String TABLE_NAME = "machines";
        /**
         * couplingDiameter is stored as FLOAT but couplingID as VARCHAR; they are the fifth and
         * sixth entries of both arrays.
         */
        public static final String COLUMN_NAME_COUPLING_DIAMETER = "couplingDiameter";
        public static final String COLUMN_NAME_COUPLING_ID = "couplingID";
        /**
         * Both shaft heights are FLOAT, as are the six length columns and the two location
         * coordinates that follow, positions 7 through 16.
         */
        public static final String COLUMN_NAME_HEIGHT_M = "heightShaftM";
        public static final String COLUMN_NAME_HEIGHT_S = "heightShaftS";
        /**
         * Stored names differ in form from the constant names, such as lengthCToMF1 for
         * LENGTH_C_MF1, so code should refer to the constants and not rebuild the strings.
         */
        public static final String COLUMN_NAME_LENGTH_C_MF1 = "lengthCToMF1";
        public static final String COLUMN_NAME_LENGTH_C_MU = "lengthCToMU";
        public static final String COLUMN_NAME_LENGTH_MF1_MF2 = "lengthMF1ToMF2";
        public static final String COLUMN_NAME_LENGTH_SF1_SF2 = "lengthSF1ToSF2";
        public static final String COLUMN_NAME_LENGTH_SF2_C = "lengthSF2ToC";
        public static final String COLUMN_NAME_LENGTH_SU_C = "lengthSUToC";

        public static final String COLUMN_NAME_LOCATION_LATITUDE = "locationLatitude";
        public static final String COLUMN_NAME_LOCATION_LONGITUDE = "locationLongitude";
        /**
         * locationName is VARCHAR and sits between the FLOAT coordinates and the machine
         * identifiers.
         */
        public static final String COLUMN_NAME_LOCATION_NAME = "locationName";
        /**
         * Stored in lowercase as machineid, while its neighbour is machineUuid in mixed case; the
         * two are separate columns with different constraints.
         */
        public static final String COLUMN_NAME_MACHINE_ID = "machineid";
        public static final String COLUMN_NAME_MACHINE_UUID = "machineUuid";
        /**
         * The movable and stationary ID and material columns are all plain VARCHAR.
         */
        public static final String COLUMN_NAME_MOVABLE_ID = "movableID";
        public static final String COLUMN_NAME_MOVABLE_MATERIAL = "movableMaterial";
        public static final String COLUMN_NAME_NOTES = "notes";
        /**
         * photodata is VARCHAR here, while thumbnail, right after it in ALL_COLUMNS, takes the
         * BLOB type.
         */
        public static final String COLUMN_NAME_PHOTO_DATA = "photodata";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        public static final String COLUMN_NAME_STATIONARY_ID = "stationaryID";
        public static final String COLUMN_NAME_STATIONARY_MATERIAL = "stationaryMaterial";
        public static final String COLUMN_NAME_TAG_UUID = "tagUUID";
        /**
         * The four target angle and offset columns are FLOAT, positions 28 through 31.
         */
        public static final String COLUMN_NAME_TARGET_HORIZONTAL_ANGLE = "targetHorizontalAngle";
        public static final String COLUMN_NAME_TARGET_HORIZONTAL_OFFSET = "targetHorizontalOffset";
        public static final String COLUMN_NAME_TARGET_VERTICAL_ANGLE = "targetVerticalAngle";
        public static final String COLUMN_NAME_TARGET_VERTICAL_OFFSET = "targetVerticalOffset";
        /**
         * toleranceIndex is INTEGER, while toleranceAngle and toleranceOffset, which follow it,
         * are FLOAT.
         */
        public static final String COLUMN_NAME_TOLERANCE_INDEX = "toleranceIndex";
        public static final String COLUMN_NAME_TOLERANCE_ANGLE = "toleranceAngle";
        public static final String COLUMN_NAME_TOLERANCE_OFFSET = "toleranceOffset";
        /**
         * usesChocks and usesGap are INTEGER, and the constant USE_GAP maps to the stored name
         * usesGap.
         */
        public static final String COLUMN_NAME_USES_CHOCKS = "usesChocks";
        public static final String COLUMN_NAME_USE_GAP = "usesGap";

        /**
         * These eight temperature names use snake_case, unlike the rest; each is FLOAT and they
         * fill positions 37 through 44.
         */
        public static final String COLUMN_NAME_NDES_HIGH_TEMP = "ndes_high_temperature";//ndes_high_temperature
        public static final String COLUMN_NAME_DES_HIGH_TEMP = "des_high_temperature";//des_high_temperature
        public static final String COLUMN_NAME_DEM_HIGH_TEMP = "dem_high_temperature";//dem_high_temperature
        public static final String COLUMN_NAME_NDEM_HIGH_TEMP = "ndem_high_temperature";//ndem_high_temperature

        public static final String COLUMN_NAME_NDES_LOW_TEMP = "ndes_low_temperature";//ndes_low_temperature
        public static final String COLUMN_NAME_DES_LOW_TEMP = "des_low_temperature";//des_low_temperature
        public static final String COLUMN_NAME_DEM_LOW_TEMP = "dem_low_temperature";//dem_low_temperature
        public static final String COLUMN_NAME_NDEM_LOW_TEMP = "ndem_low_temperature";//ndem_low_temperature
        /**
         * lengthStoM closes both arrays at position 45 as FLOAT; a new column appended after it
         * needs a matching type appended to COLUMN_TYPES.
         */
        public static final String COLUMN_NAME_LENGTH_S_TO_M = "lengthStoM";
    }

    /**
     * The first four names are literals, typed INTEGER PRIMARY KEY and then INTEGER three times.
     * No name travels with its type, so the order here must match COLUMN_TYPES exactly.
     */
    public static final String[] ALL_COLUMNS = {
        "_id",
        "created_at",
        "updated_at",
        "deleted_at",
        BaseMachineLibraryColumns.COLUMN_NAME_COUPLING_DIAMETER,
        BaseMachineLibraryColumns.COLUMN_NAME_COUPLING_ID,
        BaseMachineLibraryColumns.COLUMN_NAME_HEIGHT_M,
        BaseMachineLibraryColumns.COLUMN_NAME_HEIGHT_S,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_C_MF1,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_C_MU,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_MF1_MF2,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_SF1_SF2,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_SF2_C,
        BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_SU_C,
        BaseMachineLibraryColumns.COLUMN_NAME_LOCATION_LATITUDE,
        BaseMachineLibraryColumns.COLUMN_NAME_LOCATION_LONGITUDE,
        BaseMachineLibraryColumns.COLUMN_NAME_LOCATION_NAME,
        BaseMachineLibraryColumns.COLUMN_NAME_MACHINE_ID,
        BaseMachineLibraryColumns.COLUMN_NAME_MACHINE_UUID,
        BaseMachineLibraryColumns.COLUMN_NAME_MOVABLE_ID,
        BaseMachineLibraryColumns.COLUMN_NAME_MOVABLE_MATERIAL,
        BaseMachineLibraryColumns.COLUMN_NAME_NOTES,
        BaseMachineLibraryColumns.COLUMN_NAME_PHOTO_DATA,
        BaseMachineLibraryColumns.COLUMN_NAME_THUMBNAIL,
        BaseMachineLibraryColumns.COLUMN_NAME_STATIONARY_ID,
        BaseMachineLibraryColumns.COLUMN_NAME_STATIONARY_MATERIAL,
        BaseMachineLibraryColumns.COLUMN_NAME_TAG_UUID,
        BaseMachineLibraryColumns.COLUMN_NAME_TARGET_HORIZONTAL_ANGLE,
        BaseMachineLibraryColumns.COLUMN_NAME_TARGET_HORIZONTAL_OFFSET,
        BaseMachineLibraryColumns.COLUMN_NAME_TARGET_VERTICAL_ANGLE,
        BaseMachineLibraryColumns.COLUMN_NAME_TARGET_VERTICAL_OFFSET,
        BaseMachineLibraryColumns.COLUMN_NAME_TOLERANCE_INDEX,
        BaseMachineLibraryColumns.COLUMN_NAME_TOLERANCE_ANGLE,
        BaseMachineLibraryColumns.COLUMN_NAME_TOLERANCE_OFFSET,
        BaseMachineLibraryColumns.COLUMN_NAME_USES_CHOCKS,
        BaseMachineLibraryColumns.COLUMN_NAME_USE_GAP,
        BaseMachineLibraryColumns.COLUMN_NAME_NDES_HIGH_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_DES_HIGH_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_DEM_HIGH_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_NDEM_HIGH_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_NDES_LOW_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_DES_LOW_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_DEM_LOW_TEMP,
        BaseMachineLibraryColumns.COLUMN_NAME_NDEM_LOW_TEMP,
            BaseMachineLibraryColumns.COLUMN_NAME_LENGTH_S_TO_M
    };

    /**
     * One type per column of ALL_COLUMNS, 45 each. machineid is required, machineUuid is a
     * required unique 36-character string, tagUUID is unique, and thumbnail is the only BLOB.
     */
    public static final String[] COLUMN_TYPES = {
        "INTEGER PRIMARY KEY",
        "INTEGER",
        "INTEGER",
        "INTEGER",
        "FLOAT",
        "VARCHAR",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "VARCHAR",
        "VARCHAR NOT NULL",
        "VARCHAR(36) NOT NULL UNIQUE",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR",
        "BLOB",
        "VARCHAR",
        "VARCHAR",
        "VARCHAR UNIQUE",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "FLOAT",
        "INTEGER",
        "FLOAT",
        "FLOAT",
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
        "FLOAT"
    };

}
