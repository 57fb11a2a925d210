package t3.common.token;

/**
 * The identity provider's authorization and token endpoints, or, when they could not be fetched,
 * the error message in {@link #getUrl()}.
 */
public class LoginEndpoints {

    private final String authorizationUrl;
    private final String tokenUrl;
    /**
     * Holds the error message, not an address. It is null when the endpoints were fetched.
     */
    private final String url;

    public LoginEndpoints(String authorizationUrl, String tokenUrl) {
        this.authorizationUrl = authorizationUrl;
        this.tokenUrl = tokenUrl;
        // An instance holds either both endpoints or the message, never a mix.
        this.url = null;
    }

    /**
     * Endpoints that could not be fetched, described by the message.
     */
    public LoginEndpoints(String error) {
        // Both endpoints are null here, so callers must check getUrl() before using them.
        this.authorizationUrl = null;
        this.tokenUrl = null;
        this.url = error;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * The error message; null when the endpoints were fetched.
     */
    public String getUrl() {
        return url;
    }
}
