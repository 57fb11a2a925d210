/*
 * Supplies OIDC tokens to the MongoDB driver. Each request asks a new OidcCredentialProvider for a
 * token, turns a reported error into a RuntimeException, and otherwise returns the access token,
 * refresh token and lifetime.
 */
package t3.utils.connman.h.auth;

import com.mongodb.MongoCredential;

import java.time.Duration;

import t3.common.auth.AuthToken;
import t3.common.auth.OidcCredentialProvider;

class OidcCallbackImpl implements MongoCredential.OidcCallback {
    public MongoCredential.OidcCallbackResult onRequest(final MongoCredential.OidcCallbackContext context) {
        AuthToken token = new OidcCredentialProvider().getCredential(context);

        if (token.hasError()) {
            throw new RuntimeException(token.getError());
        }

        String accessToken = token.getAccessToken();
        String refreshToken = token.getRefreshToken();
        // expiresIn is treated as seconds, so 3600 gives a one-hour Duration.
        int dur = token.getExpiresIn();
        return new MongoCredential.OidcCallbackResult(accessToken, Duration.ofSeconds(dur), refreshToken);
    }
}
