package t3.common.token;

/**
 * The outcome of an OpenID Connect token request: the tokens and their lifetimes, or an error
 * message (the code) when the request failed.
 */
public class TokenData {

    private String accessToken;
    private String refreshToken;
    private String idToken;
    /**
     * Zero when never set.
     */
    private int expiresIn;
    /**
     * Also in seconds; zero when never set.
     */
    private int extExpiresIn;
    /**
     * Non-null only for a failed request; hasCode() is the failure test.
     */
    private String code;

    public TokenData() {
    }

    /**
     * A failed request, described by the message.
     */
    public TokenData(String code) {
        // The tokens stay null and both lifetimes stay 0.
        this.code = code;
    }

    public boolean hasCode() {
        return code != null;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Seconds until the access token expires.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getExtExpiresIn() {
        return extExpiresIn;
    }

    public void setExtExpiresIn(int extExpiresIn) {
        this.extExpiresIn = extExpiresIn;
    }
}
