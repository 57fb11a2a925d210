package app.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web link of the product or of the MongoDB documentation. A link is built from its base
 * address, an optional path and the campaign parameters that tell where in the application it
 * was opened; each {@code with...} call gives a new link.
 */
public final class AppInfo2 {

    private static final String SITE = "https://nimbus.example";
    private static final String MONGODB_DOCS = "https://www.mongodb.com/docs/manual/reference/";

    public static final String SUPPORT_EMAIL = "support@nimbus.example";
    public static final String supportEmail = SUPPORT_EMAIL;
    public static final String renewLicenseAddress = SITE + "/renew";

    public static final AppInfo2 instance = new AppInfo2(SITE);
    public static final AppInfo2 quickstart = new AppInfo2(SITE + "/quickstart");

    public static final AppInfo2 LICENSE_MANAGER_ROOT = new AppInfo2(SITE);
    public static final AppInfo2 LICENSE_MANAGER_URL = new AppInfo2(SITE + "/license-manager");
    public static final AppInfo2 PURCHASE = new AppInfo2(SITE + "/shop");
    public static final AppInfo2 PURCHASE_URL = PURCHASE;
    /**
     * A field built with a with... call needs the field it starts from to be declared above it.
     * Otherwise that field is still null here and class initialisation fails with
     * NullPointerException.
     */
    public static final AppInfo2 TRIAL_PURCHASE_URL = PURCHASE.withCampaign("trial");
    public static final AppInfo2 TRIAL_SWITCH_LINK = new AppInfo2(SITE);
    public static final AppInfo2 PRODUCT_COMPARISON = new AppInfo2(SITE + "/compare");
    public static final AppInfo2 COMMUNITY_EDITION_URL = new AppInfo2(SITE + "/community");
    public static final AppInfo2 SUPPORT_URL = new AppInfo2(SITE + "/support");
    public static final AppInfo2 TROUBLESHOOTING_LINK = new AppInfo2(SITE + "/knowledge-base/troubleshooting");
    public static final AppInfo2 LM_LICENSE_HELP = new AppInfo2(SITE + "/knowledge-base/license-manager");
    public static final AppInfo2 UPGRADE_LINK = new AppInfo2(SITE + "/shop/upgrade");
    public static final AppInfo2 UPGRADE_LINK_LM = LICENSE_MANAGER_URL.withCampaign("upgrade");
    public static final AppInfo2 renewLicenseLink = new AppInfo2(renewLicenseAddress);
    public static final AppInfo2 RENEW_PRO = renewLicenseLink.withCampaign("renew-pro");
    public static final AppInfo2 RENEW_PRO_EXPIRED = renewLicenseLink.withCampaign("renew-pro-expired");
    public static final AppInfo2 RENEW_ULTIMATE = renewLicenseLink.withCampaign("renew-ultimate");
    public static final AppInfo2 RENEW_ULTIMATE_EXPIRED = renewLicenseLink.withCampaign("renew-ultimate-expired");
    public static final AppInfo2 RENEW_SHORT = renewLicenseLink.withCampaign("renew-short");
    public static final AppInfo2 RENEW_SHORT_EXPIRED = renewLicenseLink.withCampaign("renew-short-expired");
    public static final AppInfo2 RENEW_OTHER = renewLicenseLink.withCampaign("renew-other");
    public static final AppInfo2 RENEW_OTHER_EXPIRED = renewLicenseLink.withCampaign("renew-other-expired");
    public static final AppInfo2 RENEW_TRIAL = PURCHASE.withCampaign("trial-ended");
    public static final AppInfo2 WHATS_NEW_CONTENT = new AppInfo2(SITE + "/whats-new");
    public static final AppInfo2 SQL_TUTORIAL = new AppInfo2(SITE + "/knowledge-base/sql-query");
    public static final AppInfo2 DEFAULT_HELP = new AppInfo2(SITE + "/knowledge-base");
    public static final AppInfo2 ERROR_SERVER = new AppInfo2(SITE + "/knowledge-base/errors");

    public static final AppInfo2 CONTACT_SUPPORT = SUPPORT_URL.withPath("contact");
    public static final AppInfo2 FEATURE_REQUEST = SUPPORT_URL.withPath("feature-request");
    public static final AppInfo2 FEEDBACK = SUPPORT_URL.withPath("feedback");
    public static final AppInfo2 KNOWLEDGE_BASE = DEFAULT_HELP;
    public static final AppInfo2 LICENSE_SETUP = DEFAULT_HELP.withPath("license-setup");
    public static final AppInfo2 GETTING_STARTED = DEFAULT_HELP.withPath("getting-started");
    public static final AppInfo2 SQL_QUERY_GUIDE = SQL_TUTORIAL;
    public static final AppInfo2 SQL_MIGRATION = DEFAULT_HELP.withPath("sql-migration");
    public static final AppInfo2 HELP_LINK = DEFAULT_HELP;
    public static final AppInfo2 UUID_BEST_PRACTICES_URL = DEFAULT_HELP.withPath("uuid-representation");
    public static final AppInfo2 linkTarget = new AppInfo2(SITE + "/eula");
    public static final String linkText = "License Agreement";

    public static final AppInfo2 ATLAS_URL = new AppInfo2("https://www.mongodb.com/atlas");
    public static final AppInfo2 CONNECTION_STRING_URL = new AppInfo2(MONGODB_DOCS + "connection-string/");
    public static final AppInfo2 METHOD_DOCS = new AppInfo2(MONGODB_DOCS + "method/");
    public static final AppInfo2 shellDocs = METHOD_DOCS;
    public static final AppInfo2 SHELL_METHODS_REFERENCE = METHOD_DOCS;
    public static final AppInfo2 AGGREGATION_DOCS = new AppInfo2(MONGODB_DOCS + "operator/aggregation/");

    private final String base;
    private final String path;
    /**
     * withPath shares this map between links, and it is never changed after construction.
     * withParameter copies it before changing it, and any new code must do the same.
     */
    private final Map<String, String> parameters;

    private AppInfo2(String base) {
        this(base, null, new LinkedHashMap<>());
    }

    private AppInfo2(String base, String path, Map<String, String> parameters) {
        this.base = base;
        this.path = path;
        this.parameters = parameters;
    }

    private AppInfo2 withParameter(String name, String value) {
        Map<String, String> p = new LinkedHashMap<>(parameters);
        // LinkedHashMap keeps a name in its first position, so setting a parameter again changes
        // its value but not its place in the query.
        p.put(name, value);
        return new AppInfo2(base, path, p);
    }

    /**
     * The link to the given page below this link's address.
     */
    public AppInfo2 withPath(String path) {
        // This replaces any earlier path rather than extending it; the parameters are kept.
        return new AppInfo2(base, path, parameters);
    }

    /** The part of the application (a button, a dialog) the link is opened from. */
    public AppInfo2 withSection(String section) {
        return withParameter("utm_content", section);
    }

    public AppInfo2 withMedium(String medium) {
        return withParameter("utm_medium", medium);
    }

    public AppInfo2 withCampaign(String campaign) {
        return withParameter("utm_campaign", campaign);
    }

    /**
     * The link as an HTML anchor showing the label.
     */
    public String withLabel(String label) {
        return "<a href=\"" + build() + "\">" + label + "</a>";
    }

    /**
     * The address of the link with its path and parameters.
     */
    public String build() {
        StringBuilder url = new StringBuilder(base);
        if (path != null && !path.isEmpty()) {
            // The documentation bases end with a slash, so no second slash is added. The path
            // itself is not encoded.
            if (!base.endsWith("/")) {
                url.append('/');
            }
            url.append(path);
        }
        char separator = '?';
        // Names go in unencoded, and values are form-encoded in UTF-8, so a space becomes "+". For
        // example, PURCHASE.withCampaign("trial").withSection("a b") ends in
        // "/shop?utm_campaign=trial&utm_content=a+b". A null value fails here with
        // NullPointerException.
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            url.append(separator).append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    public String getUrl() {
        return build();
    }

    public String toUrl() {
        return build();
    }

    /**
     * The address to open with the system's browser.
     */
    public String getLocation() {
        return build();
    }

    /**
     * The address of the online content shown inside the application.
     */
    public String getOnlineContentUrl() {
        // The path replaces this link's own path; the parameters stay.
        return withPath("app-content").build();
    }

    /**
     * The address of the MongoDB Atlas page that this page links to.
     */
    public String getAtlasLink() {
        // The result depends only on ATLAS_URL, not on this link.
        return ATLAS_URL.withCampaign("quickstart").build();
    }

    @Override
    public String toString() {
        return build();
    }
}
