/*
 * Builds a one-line summary of a connection. It starts with "[SSL] " and "[SSH] " tags when those
 * transports are on, then adds text from a describer chosen by the auth mechanism's display name.
 */
package t3.utils.connman.description;

import java.util.HashMap;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;

public class AuthDescriber {

    /**
     * Keyed by display name and filled once at class load. SHA1 and SHA256 both map to the SCRAM
     * format.
     */
    private final static HashMap<String, Describer> descriptors = new HashMap<>();

    static {
        descriptors.put(AuthMechanism.NONE.getDisplayName(), new NoneDescriber());
        descriptors.put(AuthMechanism.SHA1.getDisplayName(), new ScramDescriber());
        descriptors.put(AuthMechanism.SHA256.getDisplayName(), new ScramDescriber());
        descriptors.put(AuthMechanism.KERBEROS.getDisplayName(), new KerberosDescriber());
        descriptors.put(AuthMechanism.LDAP.getDisplayName(), new LdapDescriber());
        descriptors.put(AuthMechanism.X509.getDisplayName(), new X509Describer());
        descriptors.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new AwsDescriber());
        descriptors.put(AuthMechanism.OIDC.getDisplayName(), new OidcDescriber());
    }

    public static String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        if (connection3.usesSsl()) {
            sb.append("[SSL] ");
        }
        if (connection3.usesSsh()) {
            sb.append("[SSH] ");
        }
        // The mechanism must be one of the eight registered above, or no describer is found. E.g.
        // SSL with SCRAM gives "[SSL] <user> @ <source>", and SSL with NONE gives "[SSL] " with
        // its trailing space.
        sb.append(descriptors.get(connection3.getAuthMechanism().getDisplayName()).describe(connection3));
        return sb.toString();
    }

}
