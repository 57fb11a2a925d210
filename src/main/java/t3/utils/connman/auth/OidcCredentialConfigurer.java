/*
 * Marks the connection as OIDC; the credential itself is not inspected, so no mechanism properties
 * are carried over.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class OidcCredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.OIDC);
    }
}
