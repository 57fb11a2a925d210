package t3.common.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.pmw.tinylog.Logger;

import app.elderex.EventBus;
import t3.common.c.license.NotLoggedInException;
import t3.common.core.account.Account;
import t3.common.core.account.CertificateStore;
import t3.common.portal.PortalConfig;
import t3.common.session.Escaper;
import t3.utils.gui.account.AccountDetails;
import t3.utils.gui.account.AccountStore;

/**
 * The user's session with the account (sign-in) service: the signed-in account and the access
 * token the licence portal calls need. Both come only from a sign-in the service accepted.
 */
public final class AccountManager {

    /**
     * Created eagerly with the class, so every caller shares one session.
     */
    public static final AccountManager INSTANCE = new AccountManager();

    private final AccountStore store = AccountStore.getInstance();
    /**
     * Written from the HTTP completion thread and read from others, so it is volatile.
     */
    private volatile String accessToken;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSignedIn() {
        return INSTANCE.store.isSignedIn();
    }

    public static boolean isEmailVerified() {
        // Reads the stored account without first checking that anyone is signed in.
        return INSTANCE.store.getAccount().isVerified();
    }

    /**
     * The signed-in account, or null when no one is signed in.
     */
    public AccountDetails getAccountDetails() {
        return store.isSignedIn() ? store.getAccount() : null;
    }

    /**
     * The signed-in user's e-mail, or null when no one is signed in.
     */
    public String getCurrentUserEmail() {
        AccountDetails details = getAccountDetails();
        return details == null ? null : details.getEmail();
    }

    /**
     * Whether a sign-in the service accepted gave this session an access token.
     */
    public boolean isAuthenticated() {
        // The token alone is not enough: clearing the store ends the session even while a token
        // remains.
        return accessToken != null && store.isSignedIn();
    }

    public String getAccessToken() throws NotLoggedInException {
        // Read once so that the null check and the returned value see the same token.
        String token = accessToken;
        if (token == null || !store.isSignedIn()) {
            throw new NotLoggedInException();
        }
        return token;
    }

    /**
     * Asks the sign-in service, at the licence portal, to sign the user in for this attempt. The
     * future completes with the account once the service accepted, and fails when it refuses.
     */
    public CompletableFuture<AccountDetails> startLogin(Escaper session) {
        JsonObject payload = new JsonObject();
        payload.addProperty("session", session.getId());
        HttpRequest request = HttpRequest.newBuilder(URI.create(PortalConfig.INSTANCE.getLicensePortalApiUrl() + "/s3t-api/login"))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                .build();
        // A new client per attempt: 30 seconds to connect, and 30 seconds for the whole request. A
        // client built this way does not follow redirects.
        return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any status of 300 or more is a refusal, redirects included. Callers of join
                    // or get see the NotLoggedInException as the cause.
                    if (response.statusCode() >= 300) {
                        Logger.warn("Sign-in refused. Status: {}", response.statusCode());
                        throw new CompletionException(new NotLoggedInException("Sign-in refused."));
                    }
                    // A body without one of these fields fails the future with a
                    // NullPointerException, and nothing is recorded.
                    JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
                    AccountDetails details = new AccountDetails(body.get("email").getAsString(),
                            body.get("firstName").getAsString(), body.get("lastName").getAsString(),
                            body.get("verified").getAsBoolean());
                    // The session is recorded before the future completes, so callbacks already
                    // see the user as signed in.
                    signedIn(details, body.get("accessToken").getAsString());
                    return details;
                });
    }

    /**
     * Records a sign-in the account service accepted.
     */
    public void signedIn(AccountDetails details, String token) {
        // The token is set before the account, and isAuthenticated needs both.
        accessToken = token;
        store.setAccount(details);
        // The sharing service's notifications need the signed-in session.
        EventBus.INSTANCE.start();
    }

    /**
     * The account the licence portal vouched for with a usage token, or null.
     */
    public Account getAccount() {
        return store.getCurrentAccount();
    }

    public Account getCurrentAccount() {
        return getAccount();
    }

    public void logUserOut() {
        // The event bus is stopped first, while the session it depends on is still in place.
        EventBus.INSTANCE.stop();
        accessToken = null;
        store.clear();
        // The portal's vouched account is dropped too, so getAccount returns null afterwards.
        CertificateStore.clear();
    }
}
