/*
 * Immutable record of what the identity provider sent to the local redirect endpoint. Instances
 * start from empty(), and each with* call returns a new copy with one field replaced, so a value
 * is never changed in place. RedirectHandler builds it, and OidcAuthenticator reads the error,
 * state and code.
 */
package t3.common.auth;

public class AuthorizationResult {
  private final String code;
  private final String error;
  private final String errorDescription;
  private final String state;

  public AuthorizationResult withCode( final String code ) {
    return new AuthorizationResult( code, this.error, this.errorDescription, this.state );
  }

  public AuthorizationResult withError( final String error ) {
    return new AuthorizationResult( this.code, error, this.errorDescription, this.state );
  }

  public AuthorizationResult withErrorDescription( final String errorDescription ) {
    return new AuthorizationResult( this.code, this.error, errorDescription, this.state );
  }

  public AuthorizationResult withState( final String state ) {
    return new AuthorizationResult( this.code, this.error, this.errorDescription, state );
  }

  /**
   * Returns all four fields null. Callers chain with* calls onto it to set only the values they
   * actually received, such as error plus description, or code plus state.
   */
  public static AuthorizationResult empty() {
    return new AuthorizationResult( null, null, null, null );
  }

  private AuthorizationResult( final String code, final String error, final String errorDescription, final String state ) {
    this.code = code;
    this.error = error;
    this.errorDescription = errorDescription;
    this.state = state;
  }

  public String getState() {
    return state;
  }

  public String getCode() {
    return code;
  }

  public String getError() {
    return error;
  }

  public String getErrorDescription() {
    return errorDescription;
  }
}
