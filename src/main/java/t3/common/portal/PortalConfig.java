package t3.common.portal;

/**
 * Where the licence portal (licence server and account sign-in) is reached. The address is a
 * setting, the system property {@value #PORTAL_URL_PROPERTY}; by default it points at this
 * machine, where no portal answers, so activation and sign-in are refused.
 */
public final class PortalConfig {

    public static final String PORTAL_URL_PROPERTY = "3t.licensePortalUrl";

    static final String DEFAULT_PORTAL_URL = "http://localhost:47185";

    public static final PortalConfig INSTANCE = new PortalConfig();

    private PortalConfig() {
    }

    /**
     * Base URL of the licence portal API, without a trailing slash.
     */
    public String getLicensePortalApiUrl() {
        // Read on each call, so a change to the property applies to the next request. Surrounding
        // spaces are dropped.
        String url = System.getProperty(PORTAL_URL_PROPERTY, DEFAULT_PORTAL_URL).trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
