/*
 * Turns a MongoDB OIDC callback into an AuthToken. It first tries the refresh token the driver
 * supplies and falls back to a full browser login when that token is absent or refreshing fails.
 * Every error becomes an error AuthToken, and the finally block shuts the authenticator's local
 * server down whatever the outcome.
 */
package t3.common.auth;

import com.mongodb.MongoCredential;

import org.pmw.tinylog.Logger;

import t3.common.token.TokenData;

public class OidcCredentialProvider {

  private final OidcAuthenticator authenticator;

  public OidcCredentialProvider() {
    this.authenticator = new OidcAuthenticator();
  }

  public OidcCredentialProvider( final OidcAuthenticator oidcAuthenticator ) {
    this.authenticator = oidcAuthenticator;
  }

  public AuthToken getCredential( final MongoCredential.OidcCallbackContext context ) {
    try {
      String refreshToken = context.getRefreshToken();
      if ( refreshToken != null ) {
        TokenData tokenData = authenticator.refresh( refreshToken, context );
        // TokenData built from a message reports hasCode, so here true means the refresh failed.
        // That failure is only logged, so the browser login runs next.
        if ( !tokenData.hasCode() ) {
          return new AuthToken( tokenData.getAccessToken(), tokenData.getRefreshToken(), tokenData.getExpiresIn() );
        }
        Logger.error( "Refresh token process finished with error: " + tokenData.getCode() );
      }

      // A null context reaches this point only when getRefreshToken has already thrown, which the
      // catch block turns into an error token.
      TokenData tokenData = authenticator.authenticate( context );
      if ( tokenData.hasCode() ) {
        return new AuthToken( tokenData.getCode() );
      }

      return new AuthToken( tokenData.getAccessToken(), tokenData.getRefreshToken(), tokenData.getExpiresIn() );
    } catch ( Exception e ) {
      Logger.error( e );
      return new AuthToken( e.getMessage() );
    } finally {
      authenticator.shutdown();
    }
  }
}
