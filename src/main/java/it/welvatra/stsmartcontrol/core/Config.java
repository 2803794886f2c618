/*
 * Holds build settings for networking: the update interval, the environment choice, base URLs, the
 * request timeout and a changeable device address, with the webService enum turning an endpoint
 * path into a full URL from those values.
 */
package it.welvatra.stsmartcontrol.core;

@SuppressWarnings("unused")
public class Config {

    public static final int DATA_UPDATE_INTERVAL_IN_HOURS = 24;

    /**
     * Selects one of the three SERVICE_ENVIRONMENT_* values below.
     */
    public static final int SERVICE_ENVIRONMENT = 2; // 0 = staging, 1 = test, 2 = production
    public static final int SERVICE_ENVIRONMENT_STAGING = 0;
    public static final int SERVICE_ENVIRONMENT_TEST = 1;
    public static final int SERVICE_ENVIRONMENT_PRODUCTION = 2;
    public static final String BASE_URL_STAGING = "";
    public static final String BASE_URL_TEST = "";
    public static final String BASE_URL_PRODUCTION = "https://www.vendor.example/";
    public static final String WS_VERSION_STAGING = "";
    public static final String WS_VERSION_TEST = "";
    public static final String WS_VERSION_PRODUCTION = "";
    public static final int GENERIC_TIMEOUT_REQUEST_IN_MILLIS = 4000;

    /**
     * Static and mutable; getUrl reads it at each call, so setIpAddress affects every URL built
     * afterwards.
     */
    public static String ipAddress = "192.168.0.50";

    public static void setIpAddress(String ipAddress) {
        Config.ipAddress = ipAddress;
    }

    /**
     * Define the endpoints for all web services
     */
    public enum webService {
        /**
         * The boolean marks a remote service: Commands resolves against ipAddress, License against
         * BASE_URL_PRODUCTION.
         */
        Commands("commands.fhtml", false),
        License("app/v2/index.php", true);

        private String mProductionEndPoint;
        private String mStagingEndPoint;
        private boolean mIsRemote;

        webService(String productionEndPoint, String stagingEndPoint) {
            this.mProductionEndPoint = productionEndPoint;
            this.mStagingEndPoint = stagingEndPoint;
        }

        webService(String productionEndPoint, boolean isRemote) {
            this.mProductionEndPoint = productionEndPoint;
            this.mStagingEndPoint = productionEndPoint;
            this.mIsRemote = isRemote;
        }

        public String getUrl() {

            // Remote services use the production host, the others the device's local address
            String baseUrl = mIsRemote ?  BASE_URL_PRODUCTION : String.format("http://%s/", ipAddress);

            return baseUrl + mProductionEndPoint;
        }

    } // end webService sub-class

} // end Config class
