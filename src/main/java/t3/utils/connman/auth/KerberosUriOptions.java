/*
 * Writes authSource and the GSSAPI mechanism name, and adds gssapiServiceName only when the
 * connection reports having one.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class KerberosUriOptions implements UriOptionsWriter {
    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.GSSAPI.getMechanismName());

        // Without a service name the option is left out entirely rather than written with an empty
        // value.
        if (connection.hasGssapiServiceName()) {
            options.add("gssapiServiceName=" + connection.getGssapiServiceName());
        }
    }
}
