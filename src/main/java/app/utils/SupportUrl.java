package app.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The address of the support request form, with the details filled in as query parameters. Each
 * {@link #withParam} gives a new address.
 */
public class SupportUrl {

    public static final SupportUrl BASE = new SupportUrl(AppInfo2.SUPPORT_URL.build());

    private final String url;

    public SupportUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SupportUrl withParam(String key, String value) {
        // Uses '&' once the address already has a query, else '?'.
        String separator = url.contains("?") ? "&" : "?";
        // Key and value are form-encoded as UTF-8, so a space becomes '+'. ("a b", "x") appends
        // "a+b=x".
        return new SupportUrl(url + separator + URLEncoder.encode(key, StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return url;
    }
}
