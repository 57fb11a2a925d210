/*
 * Writes authSource and the driver's PLAIN mechanism name; the registry uses this writer for
 * connections marked LDAP, mirroring LdapCredentialConfigurer.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class PlainUriOptions implements UriOptionsWriter {

    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.PLAIN.getMechanismName());
    }
}
