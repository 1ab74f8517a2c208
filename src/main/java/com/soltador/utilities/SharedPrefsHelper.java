/*
 * Holds the fixed string names used as keys for stored preferences and analytics values, grouped
 * into two nested classes of constants. The classes hold no state and no methods. Callers read the
 * constants as SharedPrefsHelper.Key.NAME or SharedPrefsHelper.Analytics.NAME without any
 * instance, since each is a compile-time String constant. A stored value is found only by its
 * exact string, so renaming a constant is harmless but changing its value detaches anything
 * already saved under the old value.
 */
package com.soltador.utilities;

public class SharedPrefsHelper {

    /**
     * Preference names. The strings mix snake_case, camelCase and upper case, as in GAP_DIAMETER
     * and VERTICAL_BOLT_CIRCLE_DIAMETER. String keys are case-sensitive, so any code naming the
     * same entry must match each value exactly.
     */
    public abstract class Key {
        public static final String TOLERANCE_INDEX = "tolerance_index";
        public static final String AUTO_MEASURE_INTERVAL = "auto_measure_interval";
        public static final String KEY_RPM = "shaft_rpm";
        public static final String KEY_OFFSET_ERROR = "offset_tolerance_error";
        public static final String KEY_ANGLE_ERROR = "angle_tolerance_error";
        public static final String SELECTED_ADJUSTMENT_CHOCKS = "selected_adjustment_chocks";

        public static final String DEFAULT_IMAGE_PATH = "my_image_path";
        public static final String DEFAULT_IMAGE_File = "my_image_file";
        public static final String SPACER_DISTANCE_COUPLING = "spacer_coupling_distance";
        /**
         * Its value "spacer_S_TO_C" contains capitals, unlike the neighbouring lowercase keys, and
         * must be written exactly so.
         */
        public static final String SPACER_S_TO_C = "spacer_S_TO_C";
        public static final String GAP_DIAMETER = "GAP_DIAMETER";
        public static final String MACHINE_ID_FROM_LIST = "machine_id_from_list";
        /**
         * Its value "c_to_m" is the same as C_TO_M's, so both constants read and write one stored
         * entry; a write through either is seen through the other.
         */
        public static final String S_TO_C = "c_to_m";
        public static final String C_TO_F1 = "c_to_f1";
        public static final String F1_TO_F2 = "f1_to_f2";
        public static final String F2_TO_C = "f2_to_c";
        public static final String M_LENGTH_CtoM = "m_length_c_to_m";
        public static final String M_LENGTH_F1toF2 = "m_length_f1_to_f2";
        public static final String M_LENGTH_MtoF1 = "m_length_m_to_f1";
        public static final String C_TO_M = "c_to_m";
        public static final String M_TO_F1 = "m_to_f1";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_STATIONARY = "device_stationary";
        public static final String DEVICE_MOVABLE = "device_movable";

        public static final String APP_USERNAME = "app_username";
        public static final String APP_USER_EMAIL = "app_user_email";
        public static final String FIXED_POSITIONS = "fixed_positions";
        public static final String COMPANY = "company";
        public static final String COMPANY_LOGO_FILE = "company_logo_file";
        public static final String AUTO_MEASURE = "auto_measure";
        public static final String ELEMENT_NAMES = "element_names";
        public static final String FILTER_LENGTH = "filter_length";
        public static final String EXTENDED_FILTER = "extended_filter";
        public static final String RPM = "rpm";
        public static final String LIVE_SENSOR_VALUES = "live_sensors";
        public static final String LIVE_SHIMS = "live_shims";
        /**
         * The constant name spells LENGHT but its value spells length; code that uses the string
         * must use the value as written.
         */
        public static final String VERTICAL_S_LENGHT_StoC = "vertical_s_length_s_to_c";
        public static final String VERTICAL_M_LENGTH_CtoM = "vertical_m_length_c_to_m";
        public static final String VERTICAL_BOLT_CIRCLE_DIAMETER = "verticalBoltCircleDiameter";
        public static final String LOGGING = "logging";
        public static final String USE_TOLERANCE = "use_tolerance";
        public static final String TOLERANCE = "tolerance_value";
        public static final String TARGET_VALUES_CALCULATION_FROM = "default_target_values_calculation";
        public static final String DEFAULT_MACHINE_ID_COUNT = "default_machine_id_count";
        public static final String OPERATOR = "operator";
        public static final String NEWS_VIEWED = "NewsViewed";
        public static final String COUPLINGS = "couplings";
        public static final String PRECISION = "precision";


        /** Persisted user custom angle preference name. */
        public static final String CUSTOM_ANGLE_KEY = "CustomAngle";

        /**
         * Kept so the older B-suffixed entry can still be addressed; CUSTOM_ANGLE_KEY holds the
         * current custom angle.
         */
        @Deprecated
        public static final String CUSTOM_ANGLE_B_KEY = "CustomAngleB";

        /** Persisted user custom offset preference name. */
        public static final String CUSTOM_OFFSET_KEY = "CustomOffset";

        /**
         * Kept so the older B-suffixed entry can still be addressed; CUSTOM_OFFSET_KEY holds the
         * current custom offset.
         */
        @Deprecated
        public static final String CUSTOM_OFFSET_B_KEY = "CustomOffsetB";

        public static final String ANGULAR_ERROR_GAP = "angular_error_gap";
    }

    /**
     * Analytics names. Unlike the preference keys, every value here is CamelCase and ends in
     * "Key"; a new entry that follows that pattern stays consistent with the rest.
     */
    public abstract class Analytics {
        public static final String USED_HARDWARE               = "UsedHardwareKey";
        public static final String MEASUREMENT_START           = "MeasurementStartTimeKey";
        public static final String VERTICAL_ADJUSTMENT_TIME    = "VerticalAdjustTimeKey";
        public static final String HORIZONTAL_ADJUSTMENT_TIME  = "HorizontalAdjustTimeKey";
        public static final String AS_FOUND_COUNT              = "AsFoundCountKey";
        public static final String AS_FOUND_TIME               = "AsFoundTimeKey";
        public static final String AS_CORRECTED_COUNT          = "AsCorrectedCountKey";
        public static final String AS_CORRECTED_TIME           = "AsCorrectedTimeKey";
        public static final String SIGNED_REPORT_COUNT         = "SignedReportCountKey";
        public static final String ELEVEN_QR_CODES_IN_LIBRARY  = "ElevenQRCodesInLibraryKey";
        public static final String ELEVEN_MACHINES_IN_LIBRARY  = "ElevenMachinesInLibraryKey";
    }
}
