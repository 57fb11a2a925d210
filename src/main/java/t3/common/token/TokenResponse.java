package t3.common.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body an OpenID Connect token endpoint answers with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    /**
     * Keys are in the token endpoint's snake_case. Absent string values stay null.
     */
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("id_token")
    private String idToken;

    /**
     * Primitive field, so an absent "expires_in" reads as 0, not null.
     */
    @JsonProperty("expires_in")
    private int expiresIn;

    /**
     * Primitive field, so an absent "ext_expires_in" also reads as 0.
     */
    @JsonProperty("ext_expires_in")
    private int extExpiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getExtExpiresIn() {
        return extExpiresIn;
    }
}
