/*
 * Maps a driver credential's authentication mechanism name to the configurer that applies that
 * mechanism to a Connection3. The table is filled once when the class loads and is only read
 * afterwards, so every lookup for a mechanism shares one configurer instance.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import java.util.HashMap;

public class AuthHandlerRegistry {
    private static final HashMap handlers;

    static {
        handlers = new HashMap();
        handlers.put(AuthenticationMechanism.SCRAM_SHA_1.getMechanismName(), new Sha1CredentialConfigurer());
        handlers.put(AuthenticationMechanism.SCRAM_SHA_256.getMechanismName(), new Sha256CredentialConfigurer());
        handlers.put(AuthenticationMechanism.MONGODB_X509.getMechanismName(), new X509CredentialConfigurer());
        handlers.put(AuthenticationMechanism.GSSAPI.getMechanismName(), new KerberosCredentialConfigurer());
        handlers.put(AuthenticationMechanism.MONGODB_AWS.getMechanismName(), new AwsCredentialConfigurer());
        handlers.put(AuthenticationMechanism.PLAIN.getMechanismName(), new LdapCredentialConfigurer());
        handlers.put(AuthenticationMechanism.MONGODB_OIDC.getMechanismName(), new OidcCredentialConfigurer());
    }

    public static CredentialConfigurer getHandler(MongoCredential credential) {
        AuthenticationMechanism mechanism = credential.getAuthenticationMechanism();
        // A credential without a mechanism, or one whose mechanism name has no entry in the table,
        // yields null, so callers must check the result before calling configure.
        if (mechanism == null) {
            return null;
        }
        return (CredentialConfigurer) handlers.get(mechanism.getMechanismName());
    }
}
