/*
 * Writes only the authSource and the OIDC mechanism name as connection-string options; no
 * mechanism properties are added.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class OidcUriOptions implements UriOptionsWriter {

    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_OIDC.getMechanismName());
    }
}
