package app.utils;

/**
 * The product editions a licence can grant, from the free ones up to the full edition. The order
 * of the constants is the order of the editions, lowest first.
 */
public enum Edition {
    /**
     * The constants must stay in rank order; inserting one out of place changes which edition
     * counts as higher.
     */
    FREE("Free"),
    ROBO("Community"),
    CORE("Basic"),
    PRO("Pro"),
    PROFESSIONAL("Professional"),
    ENTERPRISE("Ultimate");

    private final String displayName;

    Edition(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The edition's short name, such as "Pro".
     */
    public String displayString() {
        return displayName;
    }

    /**
     * The application name followed by the edition, such as "Nimbus Workbench Pro".
     */
    public String getFullAppDisplayString() {
        return AppInfo.getName() + " " + displayName;
    }

    /**
     * The edition as crash reports name it, such as "free".
     */
    public String toCrashReportEditionFieldText() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * The full name of the application in this edition, as used in identifiers and reports.
     */
    public String getFullAppName() {
        // The same text as getFullAppDisplayString.
        return getFullAppDisplayString();
    }
}
