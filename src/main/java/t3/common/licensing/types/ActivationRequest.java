package t3.common.licensing.types;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.core.Licenses;
import t3.common.portal.PortalConfig;

/**
 * Asks the licence server to activate a licence key on this machine. The server answers with the
 * signed licence, which is kept only if it verifies; any refusal or failure leaves the licence
 * as it was.
 */
public class ActivationRequest {

    static final String ACTIVATION_PATH = "/s3t-api/license-activation";

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final String licenseKey;

    public ActivationRequest(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * True only when the server activated the key and the licence it returned verified and was
     * stored.
     */
    public boolean execute() {
        // A blank or null key is refused here, before any network call is made.
        if (StringUtils.isBlank(licenseKey)) {
            return false;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("licenseKey", licenseKey);
        try {
            // The portal address is read on every call, so a changed system property applies to
            // the next activation. Both timeouts are 30 seconds.
            HttpRequest request = HttpRequest.newBuilder(URI.create(PortalConfig.INSTANCE.getLicensePortalApiUrl() + ACTIVATION_PATH))
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                    .build();
            HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(TIMEOUT).build()
                    .send(request, HttpResponse.BodyHandlers.ofString());
            // HttpClient does not follow redirects by default, so any 3xx, 4xx or 5xx status
            // counts as a refusal.
            if (response.statusCode() >= 300) {
                Logger.warn("License activation refused. Status: {}", response.statusCode());
                return false;
            }
            // A body that is not a JSON object, or a "license" that is not a string, throws a
            // RuntimeException. The catch below turns it into false.
            JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
            if (!body.has("license")) {
                Logger.warn("License activation response holds no license");
                return false;
            }
            // The result is whatever Licenses.install reports for the returned text.
            return Licenses.install(body.get("license").getAsString());
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "License activation failed");
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
