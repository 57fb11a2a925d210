/*
 * Writes authSource and the SCRAM-SHA-1 mechanism name, the two options that a connection
 * configured by Sha1CredentialConfigurer produces.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection3;

public class Sha1UriOptions implements UriOptionsWriter {
    @Override
    public void writeOptions(Connection3 connection, Set options) {
        options.add("authSource=" + connection.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_1.getMechanismName());
    }
}
