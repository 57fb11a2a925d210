/*
 * Switches the connection to Kerberos and stores the service name taken from the credential's
 * properties.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class KerberosCredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.KERBEROS);
        // If the credential has no service_name property, the connection gets Connection3's
        // default service name instead.
        connection.setGssapiServiceName(credential.getMechanismProperty("service_name",
                Connection3.getDefaultGssapiServiceName()));
    }
}
