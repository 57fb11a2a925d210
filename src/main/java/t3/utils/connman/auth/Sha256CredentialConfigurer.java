/*
 * Marks the connection as SCRAM-SHA-256; only the mechanism is set, and nothing else is read from
 * the credential.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class Sha256CredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.SHA256);
    }
}
