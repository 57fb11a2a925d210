package app.utils;

/**
 * Help and renewal pages on the product site that banners link to.
 */
public enum HelpLink {
    memoryHelp("knowledge-base/memory"),
    licenseHelpPrimary("knowledge-base/get-a-license"),
    licenseHelpSecondary("shop"),
    urlDefault("renew"),
    /**
     * urlCore and urlBasic lead to the same page.
     */
    urlCore("renew/basic"),
    urlProject("renew/project"),
    urlBasic("renew/basic"),
    urlPro("renew/pro"),
    urlUltimate("renew/ultimate");

    private final String path;

    HelpLink(String path) {
        this.path = path;
    }

    public String getUrl() {
        // The address is built on each call from AppInfo2.instance.
        return AppInfo2.instance.withPath(path).build();
    }

    /**
     * The text as a link to this page, for SWT links.
     */
    public String link(String text) {
        // The text is inserted as it is, so it must hold no link markup of its own.
        return "<a href=\"" + getUrl() + "\">" + text + "</a>";
    }
}
