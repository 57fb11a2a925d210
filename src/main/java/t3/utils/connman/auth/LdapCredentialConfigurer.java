/*
 * Handles the driver's PLAIN mechanism by marking the connection as LDAP; no credential properties
 * are read.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class LdapCredentialConfigurer implements CredentialConfigurer {
    @Override
    public void configure(Connection3 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.LDAP);
    }
}
