/*
 * Picks the writer that turns a Connection3's mechanism back into connection-string options, keyed
 * by the mechanism's display name. It runs in the opposite direction to AuthHandlerRegistry, whose
 * configurers set that mechanism from a credential.
 */
package t3.utils.connman.auth;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class UriOptionsRegistry {

    private static final Map uriOptions;

    static {
        uriOptions = new HashMap();

        // NONE has a writer that adds nothing, so a connection without authentication still gets a
        // non-null writer.
        uriOptions.put(AuthMechanism.NONE.getDisplayName(), new NoneUriOptions());
        uriOptions.put(AuthMechanism.SHA1.getDisplayName(), new Sha1UriOptions());
        uriOptions.put(AuthMechanism.SHA256.getDisplayName(), new Sha256UriOptions());
        uriOptions.put(AuthMechanism.KERBEROS.getDisplayName(), new KerberosUriOptions());
        // LDAP is written out under the PLAIN mechanism name, matching how AuthHandlerRegistry
        // maps PLAIN to LDAP.
        uriOptions.put(AuthMechanism.LDAP.getDisplayName(), new PlainUriOptions());
        uriOptions.put(AuthMechanism.X509.getDisplayName(), new X509UriOptions());
        uriOptions.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new AwsUriOptions());
        uriOptions.put(AuthMechanism.OIDC.getDisplayName(), new OidcUriOptions());
    }

    /**
     * The connection's mechanism must be non-null, since getDisplayName is called on it; a display
     * name with no entry returns null.
     */
    public static UriOptionsWriter getUriOptions(Connection3 connection) {
        return (UriOptionsWriter) uriOptions.get(
                connection.getAuthMechanism().getDisplayName());
    }
}
