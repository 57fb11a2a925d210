package t3.common.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parts of an identity provider's OpenID discovery document that the login needs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenIdConfiguration {

    /**
     * Keys follow the discovery document. Unknown keys are ignored, and an absent key leaves the
     * field null.
     */
    @JsonProperty("authorization_endpoint")
    private String authorizationEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }
}
