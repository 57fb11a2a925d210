/*
 * Turns a connection's authentication settings into the MongoDB driver credential a client is
 * built with. createCredential switches on the connection's auth mechanism and hands off to one
 * private builder per mechanism. Every private builder except the OIDC one passes a lambda to
 * getPassword().withChars, so the credential is created inside that call from the char array it
 * supplies. Kerberos is gated on a JVM security property, and the no-auth mechanism yields null
 * instead of a credential.
 */
package t3.utils.connman.h.auth;

import com.google.common.base.Strings;
import com.mongodb.MongoCredential;

import java.security.Security;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo2;
import app.utils.connman.Connection3;
import t3.utils.connman.jaas.KerberosCallbackHandler;

public class CredentialFactory {
    /**
     * Returns null both for NONE and for any mechanism with no case here, so callers must handle a
     * null credential. Builder exceptions propagate unchanged; this method throws only on the
     * Kerberos branch.
     */
    public static MongoCredential createCredential(final Connection3 connection) throws Exception {
        switch (connection.getAuthMechanism()) {
            case NONE:
                return null;
            case SHA256:
                return createScramSha256Credential(connection);
            case SHA1:
                return createScramSha1Credential(connection);
            case KERBEROS:
                // The check runs before any credential is built. If the property is unset or names
                // another class, only the log gets the actual value (null is logged as an empty
                // string), and the caller gets the generic message.
                if (!isDefaultCallbackHandler()) {
                    Logger.error("auth.login.defaultCallbackHandler is configured to {0} but it should not.",
                        Strings.nullToEmpty(Security.getProperty("auth.login.defaultCallbackHandler")));
                    throw new Exception(authFailureMessage());
                }
                return createGssapiCredential(connection);
            case LDAP:
                return createLdapCredential(connection);
            case X509:
                return MongoCredential.createMongoX509Credential(connection.getUserName());
            case MONGODB_AWS:
                return createAwsCredential(connection);
            case OIDC:
                return createOidcCredential();
            default:
                return null;
        }
    }

    /**
     * Shared user-facing failure text; the contact comes from AppInfo2.supportEmail and the fixed
     * code is appended as-is.
     */
    @NotNull
    protected static String authFailureMessage() {
        return "Authentication failed. Please notify " + AppInfo2.supportEmail + " and provide the code K8.";
    }

    /**
     * The service name falls back to Connection3.getDefaultKerberosServiceName() when the
     * connection's value is null or empty, so "" becomes the default.
     */
    private static MongoCredential createGssapiCredential(Connection3 connection) {
        MongoCredential credential;
        String serviceName = connection.getKerberosServiceName();
        if (Strings.isNullOrEmpty(serviceName)) {
            serviceName = Connection3.getDefaultKerberosServiceName();
        }

        // Each withMechanismProperty call returns a new credential, so only the end of the chain
        // is kept. The Kerberos realm is stored under both SERVICE_REALM and REALM, and KDC and
        // host canonicalization are copied unchecked.
        credential = ((MongoCredential) connection.getPassword().withChars(
            (Function<char[], MongoCredential>) (cs) -> MongoCredential.createGSSAPICredential(
            connection.getUserName(), cs)))
            .withMechanismProperty("SERVICE_NAME", serviceName)
            .withMechanismProperty("SERVICE_REALM", connection.getKerberosRealm())
            .withMechanismProperty("REALM", connection.getKerberosRealm())
            .withMechanismProperty("KDC", connection.getKerberosKdc())
            .withMechanismProperty("CANONICALIZE_HOST_NAME", connection.getCanonicalizeHostName())
        ;

        return credential;
    }

    /**
     * If the property is unset, getProperty returns null and equals gives false, so Kerberos is
     * refused.
     */
    protected static boolean isDefaultCallbackHandler() {
        // the JAAS default callback handler must be our Kerberos handler
        return KerberosCallbackHandler.class.getCanonicalName().equals(
            Security.getProperty("auth.login.defaultCallbackHandler"));
    }

    private static MongoCredential createAwsCredential(Connection3 connection) {
        MongoCredential cred;
        cred = (MongoCredential) connection.getPassword().withChars(
            (Function<char[], MongoCredential>) (cs) -> MongoCredential.createAwsCredential(connection.getUserName(), cs));
        // The session token is added only when non-empty; an empty one leaves just user name and
        // secret. The reassignment is needed because withMechanismProperty does not change cred
        // itself.
        if (!Strings.isNullOrEmpty(connection.getAwsSessionToken())) {
            cred = cred.withMechanismProperty("AWS_SESSION_TOKEN", connection.getAwsSessionToken());
        }
        return cred;
    }

    /**
     * LDAP uses the PLAIN mechanism with the source fixed to $external, so the connection's auth
     * database is ignored.
     */
    private static MongoCredential createLdapCredential(Connection3 connection) {
        return (MongoCredential) connection.getPassword().withChars(
            (Function<char[], MongoCredential>) (cs) -> MongoCredential.createPlainCredential(
            connection.getUserName(), "$external", cs));
    }

    private static MongoCredential createScramSha1Credential(Connection3 connection) {
        return (MongoCredential) connection.getPassword().withChars(
            (Function<char[], MongoCredential>) (cs) -> MongoCredential.createScramSha1Credential(
            connection.getUserName(), connection.getAuthDatabase(), cs));
    }

    private static MongoCredential createScramSha256Credential(Connection3 connection) {
        return (MongoCredential) connection.getPassword().withChars(
            (Function<char[], MongoCredential>) (cs) -> MongoCredential.createScramSha256Credential(
            connection.getUserName(), connection.getAuthDatabase(), cs));
    }

    /**
     * Registers a fresh OidcCallbackImpl as the human callback with no user name; the driver calls
     * it when it needs a token.
     */
    private static MongoCredential createOidcCredential() {
        return MongoCredential.createOidcCredential(null)
            .withMechanismProperty("OIDC_HUMAN_CALLBACK", new OidcCallbackImpl());
    }
}
