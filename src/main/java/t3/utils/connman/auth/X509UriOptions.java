/*
 * Writes authSource and the X.509 mechanism name; no ssl option is added here, even though the
 * matching configurer enables SSL.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class X509UriOptions implements UriOptionsWriter {

    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_X509.getMechanismName());
    }
}
