package t3.utils.links;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.AppInfo2;

/**
 * Builds the link to the support contact page, tagged with where in the program it was opened
 * (source or campaign, medium, content) as query parameters.
 */
public final class CsvOptionsPanel {

    /**
     * Insertion order is kept, so parameters appear in the URL in the order first set. Setting a
     * key again replaces its value in place.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private CsvOptionsPanel() {
    }

    /**
     * builder and create are the same. Each gives a new, empty set of parameters.
     */
    public static CsvOptionsPanel builder() {
        return new CsvOptionsPanel();
    }

    public static CsvOptionsPanel create() {
        return new CsvOptionsPanel();
    }

    public CsvOptionsPanel source(String source) {
        return with("utm_source", source);
    }

    public CsvOptionsPanel campaign(String campaign) {
        return with("utm_campaign", campaign);
    }

    public CsvOptionsPanel medium(String medium) {
        return with("utm_medium", medium);
    }

    public CsvOptionsPanel content(String content) {
        return with("utm_content", content);
    }

    public String toUrl() {
        StringBuilder url = new StringBuilder(String.valueOf(AppInfo2.SUPPORT_URL));
        // A support URL that already has a query gets the parameters joined with &.
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Values are form-encoded as UTF-8, so "tab view" becomes tab+view. A null value fails
            // here.
            url.append(separator).append(parameter.getKey()).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    public String build() {
        return toUrl();
    }

    private CsvOptionsPanel with(String key, String value) {
        parameters.put(key, value);
        return this;
    }
}
