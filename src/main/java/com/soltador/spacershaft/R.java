package com.soltador.spacershaft;

public final class R {
    private R() {}

    public static final class array {
        public static int scenes = 0x7f030000;
        public static int supported_units = 0x7f030001;
        public static int videoHeaders = 0x7f030002;
        public static int videoNames = 0x7f030003;
        public static int videoTexts = 0x7f030004;
        public static int videoThumbnails = 0x7f030005;

        private array() {}
    }

    public static final class bool {
        public static int show51Manual = 0x7f050005;
        public static int show71Manual = 0x7f050006;
        public static int uses_fixed_positions = 0x7f050009;

        private bool() {}
    }

    public static final class dimen {
        public static int length_setter_vertical_margin = 0x7f0700c0;
        public static int length_setter_width_five = 0x7f0700c1;
        public static int length_setter_width_four = 0x7f0700c2;
        public static int length_setter_width_one = 0x7f0700c3;
        public static int length_setter_width_six = 0x7f0700c4;
        public static int length_setter_width_three = 0x7f0700c5;
        public static int length_setter_width_two = 0x7f0700c6;
        public static int padding_report_field = 0x7f0701c5;

        private dimen() {}
    }

    public static final class drawable {
        public static int logo_skf = 0x7f0800fd;
        public static int machineinfodistances = 0x7f0800ff;
        public static int movable_sizes = 0x7f080118;
        public static int result_koppling = 0x7f080140;
        public static int result_motor_horizontal = 0x7f080143;
        public static int result_motor_vertical = 0x7f080144;
        public static int result_spacer = 0x7f080145;

        private drawable() {}
    }

    public static final class id {
        public static int a_title_as_corrected = 0x7f09000e;
        public static int a_title_as_found = 0x7f09000f;
        public static int adjustment_done_button = 0x7f09005e;
        public static int align_button = 0x7f090075;
        public static int angular_error = 0x7f090081;
        public static int angular_error_title = 0x7f090083;
        public static int as_corrected_title = 0x7f090098;
        public static int as_found_title = 0x7f090099;
        public static int b_title_as_corrected = 0x7f0900a5;
        public static int b_title_as_found = 0x7f0900a6;
        public static int coupling_diameter = 0x7f090127;
        public static int custom_angle = 0x7f09012a;
        public static int custom_angular_title = 0x7f09012b;
        public static int custom_labels = 0x7f09012c;
        public static int custom_title = 0x7f09012f;
        public static int custom_tolerances = 0x7f090130;
        public static int demo_mode = 0x7f09014b;
        public static int dialog_container = 0x7f090161;
        public static int distance_image = 0x7f09016e;
        public static int distances = 0x7f09016f;
        public static int distances_image = 0x7f090171;
        public static int distances_title = 0x7f090172;
        public static int done_button = 0x7f090174;
        public static int edit_tolerances_fragment = 0x7f090189;
        public static int fixed_positions = 0x7f0901b7;
        public static int front_feet_title_as_corrected = 0x7f0901ca;
        public static int front_feet_title_as_found = 0x7f0901cb;
        public static int gl_surface_view = 0x7f0901d5;
        public static int h_angle_a_as_corrected = 0x7f0901de;
        public static int h_angle_a_as_found = 0x7f0901df;
        public static int h_angle_b_as_corrected = 0x7f0901e0;
        public static int h_angle_b_as_found = 0x7f0901e1;
        public static int h_front_feet_as_corrected = 0x7f0901e2;
        public static int h_front_feet_as_found = 0x7f0901e3;
        public static int h_rear_feet_as_corrected = 0x7f0901e4;
        public static int h_rear_feet_as_found = 0x7f0901e5;
        public static int hint = 0x7f0901f5;
        public static int horizontal = 0x7f0901fa;
        public static int horizontal_a_angle_input = 0x7f0901fb;
        public static int horizontal_a_angle_title = 0x7f0901fc;
        public static int horizontal_angle_input = 0x7f0901fd;
        public static int horizontal_b_angle_input = 0x7f0901ff;
        public static int horizontal_b_angle_title = 0x7f090200;
        public static int horizontal_growth_title = 0x7f090202;
        public static int horizontal_paper = 0x7f090206;
        public static int horizontal_title = 0x7f090207;
        public static int horizontal_title_as_corrected = 0x7f090208;
        public static int horizontal_title_as_found = 0x7f090209;
        public static int image_splash = 0x7f09021e;
        public static int images_layout = 0x7f09021f;
        public static int inc_serialnumbers = 0x7f090221;
        public static int inc_signature = 0x7f090222;
        public static int keyboard = 0x7f09022f;
        public static int left_column_low = 0x7f090239;
        public static int length_coupling = 0x7f09023b;
        public static int length_ctom = 0x7f09023c;
        public static int length_f1tof2 = 0x7f09023d;
        public static int length_four = 0x7f09023e;
        public static int length_mtof1 = 0x7f09023f;
        public static int length_one = 0x7f090240;
        public static int length_setters = 0x7f090241;
        public static int length_stoc = 0x7f090242;
        public static int length_three = 0x7f090243;
        public static int length_two = 0x7f090244;
        public static int length_unit = 0x7f090245;
        public static int lower_content = 0x7f09025b;
        public static int machine_photo = 0x7f090267;
        public static int measurement_container = 0x7f09027e;
        public static int measurement_selection_bar = 0x7f090280;
        public static int offset_title = 0x7f0902dd;
        public static int padding_view_1 = 0x7f0902ec;
        public static int padding_view_2 = 0x7f0902ed;
        public static int qr_code_card = 0x7f090312;
        public static int rear_feet_title_as_corrected = 0x7f09031d;
        public static int rear_feet_title_as_found = 0x7f09031e;
        public static int record_button = 0x7f09031f;
        public static int remeasure_button = 0x7f090323;
        public static int report_bottom_label = 0x7f090325;
        public static int report_page_1 = 0x7f090330;
        public static int report_page_2 = 0x7f090331;
        public static int report_thermal_a_angle = 0x7f090334;
        public static int report_thermal_b_angle = 0x7f090336;
        public static int result_corrected = 0x7f090384;
        public static int result_corrected_image = 0x7f090385;
        public static int result_corrected_title = 0x7f090386;
        public static int result_found = 0x7f090387;
        public static int result_found_image = 0x7f090388;
        public static int result_found_title = 0x7f090389;
        public static int right_column_low = 0x7f090392;
        public static int sensor_status_button = 0x7f0903ce;
        public static int sensor_values_table = 0x7f0903d2;
        public static int speed = 0x7f090412;
        public static int speed_title = 0x7f090413;
        public static int thermal_growth_title = 0x7f090460;
        public static int thermal_horizontal_a_angle_value = 0x7f090461;
        public static int thermal_horizontal_b_angle_value = 0x7f090463;
        public static int thermal_vertical_a_angle_value = 0x7f090467;
        public static int thermal_vertical_b_angle_value = 0x7f090469;
        public static int title = 0x7f090470;
        public static int title_page1 = 0x7f090474;
        public static int toggle_9_3_button = 0x7f09047d;
        public static int tolerance_layout = 0x7f09047e;
        public static int tolerances = 0x7f090481;
        public static int tolerances_back_button = 0x7f090482;
        public static int tolerances_header = 0x7f090484;
        public static int tolerances_list = 0x7f090485;
        public static int tolerances_title = 0x7f090486;
        public static int toolbar = 0x7f090487;
        public static int upper_content = 0x7f0904a4;
        public static int v_angle_a_as_corrected = 0x7f0904a8;
        public static int v_angle_a_as_found = 0x7f0904a9;
        public static int v_angle_b_as_corrected = 0x7f0904aa;
        public static int v_angle_b_as_found = 0x7f0904ab;
        public static int v_front_feet_as_corrected = 0x7f0904ac;
        public static int v_front_feet_as_found = 0x7f0904ad;
        public static int v_rear_feet_as_corrected = 0x7f0904ae;
        public static int v_rear_feet_as_found = 0x7f0904af;
        public static int vertical = 0x7f0904b3;
        public static int vertical_a_angle_input = 0x7f0904b5;
        public static int vertical_a_angle_title = 0x7f0904b6;
        public static int vertical_angle_input = 0x7f0904b8;
        public static int vertical_b_angle_input = 0x7f0904bd;
        public static int vertical_b_angle_title = 0x7f0904be;
        public static int vertical_growth_title = 0x7f0904c0;
        public static int vertical_paper = 0x7f0904c4;
        public static int vertical_title = 0x7f0904c5;
        public static int vertical_title_as_corrected = 0x7f0904c6;
        public static int vertical_title_as_found = 0x7f0904c7;

        private id() {}
    }

    public static final class layout {
        public static int activity_measure = 0x7f0c0027;
        public static int activity_splash_screen = 0x7f0c0029;
        public static int fragment_edit_tolerance = 0x7f0c005f;
        public static int fragment_measure_controls = 0x7f0c0067;
        public static int report = 0x7f0c00ca;
        public static int report_2page_lower = 0x7f0c00cb;
        public static int report_2page_page_one_results = 0x7f0c00cc;
        public static int report_2page_upper = 0x7f0c00cd;
        public static int report_as_corrected = 0x7f0c00ce;
        public static int report_as_found = 0x7f0c00cf;
        public static int report_distances = 0x7f0c00d1;
        public static int report_page1 = 0x7f0c00dc;
        public static int report_page2 = 0x7f0c00dd;
        public static int report_thermalgrowth = 0x7f0c00e8;
        public static int report_tolerances = 0x7f0c00ea;
        public static int spacer_distances_card = 0x7f0c00fc;
        public static int spacer_off_line_target_values_card = 0x7f0c00fd;
        public static int spacer_tolerances_card = 0x7f0c00fe;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {}
    }

    public static final class string {
        public static int AppNameSuffixKey = 0x7f11000d;
        public static int CFBundleDisplayName = 0x7f11001d;
        public static int PageOneKey = 0x7f1100b3;
        public static int PageTwoKey = 0x7f1100b4;
        public static int ReportFrontFeetKey = 0x7f1100cd;
        public static int ReportRearFeetKey = 0x7f1100da;
        public static int ResultAAngleKey = 0x7f1100e9;
        public static int ResultAGapKey = 0x7f1100ea;
        public static int ResultBAngleKey = 0x7f1100eb;
        public static int ResultBGapKey = 0x7f1100ec;
        public static int ResultHorizontalShortKey = 0x7f1100f0;
        public static int ResultVerticalShortKey = 0x7f1100f4;
        public static int analytics_rollup_name = 0x7f11019f;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1101bd;
        public static int default_web_client_id = 0x7f1101d1;
        public static int gcm_defaultSenderId = 0x7f1101d9;
        public static int google_api_key = 0x7f1101da;
        public static int google_app_id = 0x7f1101db;
        public static int google_crash_reporting_api_key = 0x7f1101dc;
        public static int google_storage_bucket = 0x7f1101dd;
        public static int project_id = 0x7f11022b;

        private string() {}
    }

    public static final class xml {
        public static int analytics_global_config = 0x7f140000;
        public static int global_tracker = 0x7f140001;
        public static int shortcuts = 0x7f140004;

        private xml() {}
    }
}
