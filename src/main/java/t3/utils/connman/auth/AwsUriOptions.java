/*
 * Writes the authSource, the AWS mechanism name and, when one is stored, the session token as
 * connection-string options.
 */
package t3.utils.connman.auth;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class AwsUriOptions implements UriOptionsWriter {

    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_AWS.getMechanismName());

        // Null and empty tokens are both skipped, so no empty authMechanismProperties entry is
        // ever written.
        if (!Strings.isNullOrEmpty(connection.getAwsSessionToken())) {
            options.add("authMechanismProperties=AWS_SESSION_TOKEN:"
                    + connection.getAwsSessionToken());
        }
    }
}
