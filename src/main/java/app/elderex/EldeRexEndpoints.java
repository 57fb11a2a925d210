/*
 * Holds the API URL, the notification URL and the API base path as a singleton, resolved once when
 * the enum is initialised. Each value is read from a properties resource on the classpath. A value
 * falls back to a built-in default when its key is missing or blank. The getters strip a trailing
 * slash, so callers can append paths that begin with one.
 */
package app.elderex;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public enum EldeRexEndpoints {
    INSTANCE;

    private final String eldeRexApiUrl;
    private final String eldeRexNotificationUrl;
    private final String eldeRexApiBasePath;

    EldeRexEndpoints() {
        try {
            eldeRexApiUrl = fromFileOrDefault("api_url", "https://team-sharing-api-test.example/");
            eldeRexNotificationUrl = fromFileOrDefault("notification_url", "https://team-sharing-notification-test.example/");
            eldeRexApiBasePath = fromFileOrDefault("api_base_path", "/TSObjects/v1");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String fromFileOrDefault(String key, String defaultValue) throws IOException {
        return ObjectUtils.defaultIfNull(getPropertyFromFile(key), defaultValue);
    }

    private String getPropertyFromFile(String key) throws IOException {
        // The resource is loaded again on every call, so the constructor reads it three times.
        // stripToNull turns a whitespace-only value into null, so the default applies.
        return StringUtils.stripToNull(loadPropertiesFileInResources("t3/elderex/api/elderex_api.properties").getProperty(key));
    }

    public String getEldeRexApiUrl() {
        return StringUtils.removeEnd(eldeRexApiUrl, "/");
    }

    public String getEldeRexNotificationUrl() {
        return StringUtils.removeEnd(eldeRexNotificationUrl, "/");
    }

    public String getEldeRexApiBasePath() {
        return StringUtils.removeEnd(eldeRexApiBasePath, "/");
    }

    private static Properties loadPropertiesFileInResources(final String resource) throws IOException {
        final CharSource charSource = Resources.asCharSource(Resources.getResource(resource), StandardCharsets.UTF_8);
        final Properties properties = new Properties();
        try (final Reader r = charSource.openStream()) {
            properties.load(r);
        }
        return properties;
    }

}
