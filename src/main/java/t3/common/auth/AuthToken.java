/*
 * Result returned for a MongoDB OIDC callback. It holds either the three token values or a single
 * error text, because each constructor sets only its own fields and there are no setters.
 */
package t3.common.auth;

public class AuthToken {

  private String accessToken;
  private String refreshToken;
  private int expiresIn;
  private String error;

  public AuthToken( final String accessToken, final String refreshToken, final int expiresIn ) {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.expiresIn = expiresIn;
  }

  public AuthToken( final String error ) {
    this.error = error;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  /**
   * The presence of an error text alone marks failure. In that case the token fields are null and
   * expiresIn is 0.
   */
  public boolean hasError() {
    return error != null;
  }

  public String getError() {
    return error;
  }

  public int getExpiresIn() {
    return expiresIn;
  }
}
