/*
 * Shared constants: the debug flag, network defaults, HTTP retry and header values, the
 * SharedPreferences file name and keys, license operation names, response field names, date
 * formats and analytics screen names.
 */
package it.welvatra.stsmartcontrol.core;

/**
 * Provide the main K constants
 */
public class GlobalConstants {

    /** Activate/Deactivate the logger **/
    public static final boolean IS_DEBUG_MODE = false;

    public static final String DEFAULT_BASE_URL = "base.vendor.example";

    public static final int DEFAULT_WIFI_DELAY = 1000; // in millis
    /**
     * Number of steps a Wi-Fi signal strength is divided into.
     */
    public static final int WIFI_SIGNAL_POWER_LEVELS = 5;

    public static final int REMOTE_CONTROL_USER_INTERACTION_DELAY = 1000; // in millis
    /**
     * Gateway and DNS server addresses for the device network, given as dotted IPv4 strings.
     */
    public static final String GATEWAY = "192.168.0.50";
    public static final String DNS_1 = "192.168.0.50";

    /** Values used for all HTTP request **/
    public static final int HTTP_REQUEST_MAX_ATTEMPTS = 5;
    public static final String K_HTTP_HEADER_MOBILE_OS = "android";
    public static final String K_HTTP_HEADER_API_KEY = "";
    public static final String K_HTTP_HEADER_GUEST_USER_ID = "";
    public static final String K_HTTP_HEADER_GUEST_AUTH_TOKEN = "";

    /** Keys used for shared preferences **/
    public static final String K_SP_NAME = "st_smart_control_shared_preferences";
    /**
     * These strings are the keys stored in the preferences file; renaming one makes values saved
     * under the old key unreachable.
     */
    public static final String K_SP_INTRO_SHOWN = "intro_shown";
    public static final String K_SP_CAN_SHOW_HUAWEI_DIALOG = "sp_can_show_dialog";
    public static final String K_SP_USER_IS_LOGGED = "is_user_logged";
    public static final String K_SP_USER_LICENSE_NUMBER = "user_license_number";
    public static final String K_SP_USER_INSTALLATION_ID = "user_application_id";
    public static final String K_SP_USER_LICENSE_SUPPLIER_DESCRIPTION = "user_supplier_description";
    public static final String K_SP_USER_LICENSE_SUPPLIER_LOGO = "user_supplier_logo";
    public static final String K_SP_USER_LICENSE_TYPE = "user_license_type";
    public static final String K_SP_USER_CHECK_LICENSE_ON_NEXT_RESUME = "user_check_license_on_next_resume";

    // Settings
    public static final String K_SP_SWITCH_BUTTONS_NETWORK_INFO = "switch_network_info";

    // Settings preferences
    public static final String K_SP_DELETE_NETWORKS_INFO_ON_STARTUP = "delete_network_info_on_startup";

    // License check
    public static final String K_LICENSE_OPERATION_LOGIN = "LOGIN";
    public static final String K_LICENSE_OPERATION_CHECK_LICENSE = "CHECK_LICENSE";

    // Networking response
    public static final String K_NETWORKING_RESPONSE_ERRORS_FIELD = "errors";
    /**
     * Field names read from networking responses: the error list, each error's message, and the
     * session token.
     */
    public static final String K_NETWORKING_RESPONSE_ERROR_MESSAGE = "message";
    public static final String K_RESPONSE_USER_SESSION_ID = "authToken";

    // Date format
    public static final String DATE_ISO8601_DATE_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Time zone paired with DATE_ISO8601_DATE_FORMATTER; the quoted 'Z' in that pattern is a
     * literal and is not parsed as a zone, so the zone has to come from this constant instead.
     */
    public static final String DATE_WEB_SERVICE_TIME_ZONE = "GMT"; // "GMT" or "UTC"
    /**
     * Fallback date string written in the pattern above.
     */
    public static final String DATE_DEFAULT_VALUE = "2001-01-01T12:00:00Z";

    /** Keys used for analytics events **/
    public static final String K_FA_SCREENNAME_SETTINGS = "Settings";
    /**
     * Screen names reported to analytics.
     */
    public static final String K_FA_SCREENNAME_REMOTE_CONTROLLER = "RemoteController";
    public static final String K_FA_SCREENNAME_REMOTE_CONTROLLER_CUSTOMIZATION = "RemoteControllerCustomization";
    public static final String K_FA_SCREENNAME_CONFIGURATION_BUTTON_SELECTION = "ConfigurationButtonSelection";
    public static final String K_FA_SCREENNAME_CONFIGURATION_BUTTON_BASIC_PARAMETERS = "ConfigurationButtonBasicParameters";
    public static final String K_FA_SCREENNAME_CONFIGURATION_BUTTON_ADVANCED_PARAMETERS = "ConfigurationButtonAdvancedParameters";
    public static final String K_FA_SCREENNAME_CONFIGURATION_BUTTON_IMPORT = "ConfigurationButtonImport";

}
