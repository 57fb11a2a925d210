/*
 * Marks the connection as AWS-authenticated and copies an optional session token from the
 * credential's mechanism properties.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class AwsCredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.MONGODB_AWS);
        String sessionToken = (String) credential.getMechanismProperty("AWS_SESSION_TOKEN", null);

        // A missing token leaves whatever token the connection already holds unchanged.
        if (sessionToken != null) {
            connection.setAwsSessionToken(sessionToken);
        }
    }
}
