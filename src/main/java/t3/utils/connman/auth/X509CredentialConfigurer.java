/*
 * Marks the connection as X.509 and also enables SSL on it, so the SSL flag ends up on even if it
 * was off before.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class X509CredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.X509);
        connection.setSslEnabled(true);
    }
}
