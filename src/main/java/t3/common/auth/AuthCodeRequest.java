/*
 * Holds the five values the authorization-code token exchange needs. OidcAuthenticator fills it
 * after the browser redirect, and exchangeCode reads it back field by field to build the form body
 * it posts.
 */
package t3.common.auth;

public class AuthCodeRequest {
  private String clientId;
  private String redirectUri;
  private String code;
  /**
   * This is the plain PKCE verifier. The code challenge sent earlier is its SHA-256 hash, so the
   * token request must carry this exact string.
   */
  private String codeVerifier;
  private String tokenEndpoint;

  public AuthCodeRequest( final String clientId, final String redirectUri, final String code, final String codeVerifier, final String tokenEndpoint ) {
    this.clientId = clientId;
    this.redirectUri = redirectUri;
    this.code = code;
    this.codeVerifier = codeVerifier;
    this.tokenEndpoint = tokenEndpoint;
  }

  public String getClientId() {
    return clientId;
  }

  public String getRedirectUri() {
    return redirectUri;
  }

  public String getCode() {
    return code;
  }

  public String getCodeVerifier() {
    return codeVerifier;
  }

  public String getTokenEndpoint() {
    return tokenEndpoint;
  }

}
