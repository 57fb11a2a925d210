/*
 * Client for the license portal's REST API. Each request builds a fresh HttpClient from the
 * configured settings, resolves a path against the portal base URL and, where needed, attaches the
 * account access token; statuses of 300 or more become IOException carrying the status and body.
 * requestUsageToken ensures a registered instance and key pair via InstanceRegistrar and sends a
 * signing request with usage and trial details. If the server reports an unknown instance it
 * re-registers once, then stores the returned certificates as the Account. Other calls read the
 * SSO identity provider, check reachability, handle profile and email verification, and read or
 * write user properties.
 */
package t3.common.c.license;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.pmw.tinylog.Logger;

import t3.common.licensing.License;
import t3.common.license.LicenseSession;
import t3.common.core.account.Account;
import t3.common.core.account.CertificateStore;
import t3.common.core.account.EmailVerificationState;
import t3.common.licensing.TrialLicense;
import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateRequest3T;
import t3.common.lic2.CertificateRequestBuilder;
import t3.common.account.AccountManager;
import t3.common.portal.PortalConfig;
import t3.common.portal.SsoSetting;
import t3.common.http.HttpClient;
import t3.common.http.ApiResponse;
import t3.common.proxy.ClientSettings;
import app.utils.AppInfo;
import app.utils.HostnameProvider;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import app.utils.UrlUtils;
import t3.utils.connman.version.AppVersion;
import t3.utils.ssl.CertificateUtils;
import t3.utils.store.AppSettings;

public class LicenseApiClient {
    private final AccountManager accountManager = AccountManager.INSTANCE;
    private final InstanceRegistrar instanceRegistrar = new InstanceRegistrar();
    private final URI baseUri = UrlUtils.toUri(PortalConfig.INSTANCE.getLicensePortalApiUrl());
    /**
     * Applied to every HttpClient this instance creates.
     */
    private final ClientSettings clientSettings;

    public LicenseApiClient() {
        // Reads settings from the shared AppSettings.
        this(AppSettings.getInstance());
    }

    public LicenseApiClient(final AppSettings appSettings) {
        this(ClientSettings.from(appSettings));
    }

    public LicenseApiClient(final ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    public void checkConnectivity(final int timeoutMs) throws IOException {
        // Setting the system property 3t.logCertificates to any value logs the server certificate
        // chain before the check.
        if (System.getProperties().containsKey("3t.logCertificates")) {
            logRequestCertificates();
        }
        Logger.debug("Checking connectivity");
        // A GET of the portal root; only the status matters, and the body appears only in the
        // error message.
        final ApiResponse response = newHttpClient()
            .get(resolveUrl("/"))
            .withTimeout(timeoutMs)
            .execute();
        final int statusCode = response.getStatusCode();
        if (statusCode >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", statusCode, response.getBody()));
        }
    }

    public SsoSetting getSsoSetting(final String domain, final int timeoutMs) throws IOException {
        Logger.debug("Refreshing sso setting");

        final URI uri;
        try {
            uri = new URIBuilder(resolveUrl("/authentication/idProvider"))
                .addParameter("domain", domain).build();
        } catch (final URISyntaxException ex) {
            // Rethrown unchecked, so callers only declare IOException.
            throw new RuntimeException(ex);
        }

        final ApiResponse response = newHttpClient()
            .get(uri)
            .withTimeout(timeoutMs)
            .execute();

        // Checked before the generic 300+ test so the user sees a readable message instead of the
        // raw body; this one is a RuntimeException, not an IOException.
        if (response.getStatusCode() == 404) {
            // there's no configured idp for specified domain
            throw new RuntimeException("Enterprise identity provider is not found.\nPlease check that you entered the correct domain.");
        }
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }

        // A missing idpId or clientId, or a body of the wrong shape, is logged and yields null
        // rather than an exception, so callers must handle null.
        SsoSetting ssoSetting = null;
        try {
            final JsonObject responseObject = response.getBodyAsJsonObject();
            ssoSetting = new SsoSetting(
                responseObject.get("idpId").getAsString(),
                responseObject.get("clientId").getAsString()
            );
        } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
            Logger.error(e);
        }
        return ssoSetting;
    }

    private void logRequestCertificates() {
        try {
            // Failures are only logged, so certificate logging can't stop the connectivity check.
            CertificateUtils.logCertificates(resolveUrl("/").toURL(), null);
        } catch (final Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Returns the new Account, or null when the response lacks usageToken or certificateChain, or
     * when a key or certificate step throws GeneralSecurityException.
     */
    public Account requestUsageToken(final int timeoutMs) throws NotLoggedInException, IOException {
        try {
            // Fetched first, so a missing login fails before any registration or key generation.
            final String accessToken = accountManager.getAccessToken();
            Logger.debug("Requesting usage token");
            // getOrCreateKeyPair may register the instance over the network; the CSR uses the same
            // key pair the store holds.
            final CertificateRequest3T csr = new CertificateRequestBuilder()
                .keyPair(instanceRegistrar.getOrCreateKeyPair())
                .build();
            // Calls getOrCreateInstanceId again, which now returns the id stored by the previous
            // step.
            final UsageInfo usageInfo = buildUsageInfo();
            final JsonObject requestPayload = new JsonObject();
            requestPayload.addProperty("instanceId", usageInfo.instanceId);
            requestPayload.addProperty("csr", csr.encodeBase64());
            requestPayload.addProperty("osInfo", usageInfo.osInfo);
            requestPayload.addProperty("t3AppVersion", usageInfo.appVersion.toVersionString());
            requestPayload.addProperty("hostname", usageInfo.hostname);
            requestPayload.addProperty("isOnInitialTrial", usageInfo.isOnInitialTrial);
            requestPayload.addProperty("isOnRenewedTrial", usageInfo.isOnRenewedTrial);
            requestPayload.addProperty("isOnReactivatedTrial", usageInfo.isOnReactivatedTrial);
            // Start and expiration dates stay null unless the latest license is a trial.
            requestPayload.addProperty("trialStartDate", TextUtils.formatDate(usageInfo.trialStartDate));
            requestPayload.addProperty("trialExpirationDate", TextUtils.formatDate(usageInfo.trialExpirationDate));
            requestPayload.addProperty("trialStatus", usageInfo.trialStatus);
            requestPayload.addProperty("trialType", usageInfo.trialType);
            // vqbTestGroup is omitted when the recorded initial version is AppVersion.of(2023, 7,
            // 0) or older, because isAfter is strict; a missing initial version counts as newer.
            if (AppSettings.getInstance().getInitialVersion() == null || AppSettings.getInstance().getInitialVersion().isAfter(AppVersion.of(2023, 7, 0))) {
                requestPayload.addProperty("vqbTestGroup", usageInfo.vqbTestGroup);
            }
            ApiResponse response = postUsageToken(timeoutMs, accessToken, requestPayload);
            // A 409 with error type UNKNOWN_INSTANCE means the server doesn't know the stored id:
            // register again, put the new id in the payload and retry once. The CSR is resent
            // unchanged and still matches, because registration keeps the existing key pair.
            if (isUnknownInstanceResponse(response)) {
                requestPayload.addProperty("instanceId", instanceRegistrar.registerInstance());
                response = postUsageToken(timeoutMs, accessToken, requestPayload);
            }
            // Checked after the possible retry, so a failed second attempt surfaces here.
            if (response.getStatusCode() >= 300) {
                throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
            }
            final JsonObject responsePayload = response.getBodyAsJsonObject();
            if (responsePayload.has("usageToken") && responsePayload.has("certificateChain")) {
                final Certificate3T usageToken = Certificate3T.fromBase64Encoded(responsePayload.get("usageToken").getAsString());
                final Set<Certificate3T> certificateChain = new HashSet<>();
                for (final JsonElement el : responsePayload.getAsJsonArray("certificateChain")) {
                    certificateChain.add(Certificate3T.fromBase64Encoded(el.getAsString()));
                }
                final Account account = new Account(usageToken, certificateChain);
                // Stored via CertificateStore before being returned.
                CertificateStore.store(account);
                return account;
            }
            return null;
        } catch (GeneralSecurityException e) {
            Logger.debug(e);
        }
        return null;
    }

    private boolean isUnknownInstanceResponse(final ApiResponse response) {
        // Any other status, including success, is not this case.
        if (response.getStatusCode() != 409) {
            return false;
        }
        // Fields are checked one by one, so a 409 with any other error shape falls through to the
        // generic 300+ handling in the caller.
        final JsonObject responseBodyObject = response.getBodyAsJsonObject();
        if (!responseBodyObject.has("error")) {
            return false;
        }
        final JsonObject errorObject = responseBodyObject.getAsJsonObject("error");
        if (!errorObject.has("type")) {
            return false;
        }
        return errorObject.get("type").getAsString().equals("UNKNOWN_INSTANCE");
    }

    private ApiResponse postUsageToken(int timeoutMs, String accessToken, JsonObject requestPayload) throws IOException {
        return newHttpClient()
            .postJson(resolveUrl("/s3t-api/usage-token"), requestPayload)
            .withAccessToken(accessToken)
            .withTimeout(timeoutMs)
            .execute();
    }

    /**
     * The current activation's license sets the three is-on-trial flags, while the latest license
     * sets the dates, status and type; the two licenses may differ.
     */
    private UsageInfo buildUsageInfo() throws IOException, GeneralSecurityException {
        final LicenseSession licenseSession = new LicenseSession();
        final License currentContext = licenseSession.getActivation().getLicense();

        final UsageInfo usageInfo = new UsageInfo();
        usageInfo.instanceId = instanceRegistrar.getOrCreateInstanceId();
        usageInfo.osInfo = OperatingSystem.getOSInfoText();
        usageInfo.appVersion = AppInfo.getAppVersion();
        // Null when no hostname can be found.
        usageInfo.hostname = HostnameProvider.getHostname().orElse(null);
        if (currentContext instanceof TrialLicense) {
            final TrialLicense currentTrialLicense = (TrialLicense) currentContext;
            usageInfo.isOnInitialTrial = currentTrialLicense.isInitialTrial();
            usageInfo.isOnRenewedTrial = currentTrialLicense.isRenewedTrial();
            usageInfo.isOnReactivatedTrial = currentTrialLicense.isReactivatedTrial();
        }

        final License latestContext = licenseSession.getLatestLicense();
        if (latestContext instanceof TrialLicense) {
            final TrialLicense latestTrialLicense = (TrialLicense) latestContext;
            usageInfo.trialStartDate = latestTrialLicense.getStartDate();
            usageInfo.trialExpirationDate = latestTrialLicense.getExpirationDate();
            usageInfo.trialStatus = latestTrialLicense.getStatus().getState().name();
            // Checked in this order, so the first matching kind wins; if none matches, trialType
            // stays null.
            if (latestTrialLicense.isInitialTrial()) {
                usageInfo.trialType = "INITIAL";
            } else if (latestTrialLicense.isRenewedTrial()) {
                usageInfo.trialType = "RENEWED";
            } else if (latestTrialLicense.isReactivatedTrial()) {
                usageInfo.trialType = "REACTIVATED";
            }
        }
        return usageInfo;
    }

    public void updateProfile(final String firstName, final String lastName, final String phoneNumber) throws NotLoggedInException, IOException {
        final JsonObject properties = new JsonObject();
        properties.addProperty("firstName", firstName);
        properties.addProperty("lastName", lastName);
        properties.addProperty("phoneNumber", phoneNumber);
        updateUserProperties(properties);
    }

    public void resendVerificationEmail(final boolean resend) throws NotLoggedInException, IOException {
        final String accessToken = accountManager.getAccessToken();
        final JsonObject requestPayload = new JsonObject();
        requestPayload.addProperty("resend", resend);
        final ApiResponse response = newHttpClient()
            .postJson(resolveUrl("/s3t-api/resend-verification-email"), requestPayload)
            .withAccessToken(accessToken)
            .execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
    }

    public EmailVerificationStatus getEmailVerificationStatus() throws NotLoggedInException, IOException {
        final String accessToken = accountManager.getAccessToken();
        final ApiResponse response = newHttpClient()
            .get(resolveUrl("/s3t-api/email-verification-status"))
            .withAccessToken(accessToken)
            .execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
        final JsonObject responsePayload = response.getBodyAsJsonObject();
        // Both fields are required, and otherwise the result is null; valueOf throws
        // IllegalArgumentException for an unknown status string.
        if (responsePayload.has("status") && responsePayload.has("pollingDelayMillis")) {
            return new EmailVerificationStatus(EmailVerificationState.valueOf(responsePayload.get("status").getAsString()), responsePayload.get("pollingDelayMillis").getAsInt());
        }
        return null;
    }

    public boolean isNpsKongEnabled() throws Exception {
        return hasUserProperty("npsKong");
    }

    private boolean hasUserProperty(String propertyName) throws IOException, NotLoggedInException {
        final JsonObject response = fetchUserProperties(List.of(propertyName));
        // A property counts as set only when it is present and not JSON null, e.g. {"npsKong":
        // null} gives false.
        if (response.has(propertyName)) {
            return !response.get(propertyName).isJsonNull();
        }
        return false;
    }

    public void setNpsKong(final int score) throws IOException, NotLoggedInException {
        final JsonObject payload = new JsonObject();
        // The score is sent as a string, e.g. 9 becomes "9".
        payload.addProperty("npsKong", String.valueOf(score));
        updateUserProperties(payload);
    }

    private void updateUserProperties(JsonObject properties) throws IOException, NotLoggedInException {
        final String accessToken = accountManager.getAccessToken();
        final ApiResponse response = newHttpClient()
            .postJson(resolveUrl("/s3t-api/user-properties"), properties)
            .withAccessToken(accessToken)
            .execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
    }

    private JsonObject fetchUserProperties(final List<String> propertyNames) throws NotLoggedInException, IOException {
        // Each name becomes its own propertyNames parameter, e.g. [a, b] gives
        // propertyNames=a&propertyNames=b, form-encoded as UTF-8.
        final List<NameValuePair> params = propertyNames.stream().map(name -> new BasicNameValuePair("propertyNames", name))
            .collect(Collectors.toList());
        final String path = String.format("/s3t-api/user-properties?%s", URLEncodedUtils.format(params, StandardCharsets.UTF_8));
        final String accessToken = accountManager.getAccessToken();
        final ApiResponse response = newHttpClient()
            .get(resolveUrl(path))
            .withAccessToken(accessToken)
            .execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
        return response.getBodyAsJsonObject();
    }

    private URI resolveUrl(String relativeUrl) {
        return baseUri.resolve(relativeUrl);
    }

    private HttpClient newHttpClient() {
        // A new client per request, always built from the same settings.
        return HttpClient.create(clientSettings);
    }
}
