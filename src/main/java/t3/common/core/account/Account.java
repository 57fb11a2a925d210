package t3.common.core.account;

import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import t3.common.lic2.Certificate3T;

/**
 * The account as the licence portal vouches for it: the usage token it issued for this
 * installation and the token's certificate chain. The token's subject names the account's
 * entitlements (as OU values) and its e-mail verification state (as the ST value).
 */
public final class Account {

    /**
     * Compared as it stands, so the OU value must match this case exactly.
     */
    private static final String ELDEREX = "EldeRex";

    private final Certificate3T usageToken;
    private final Set<Certificate3T> certificateChain;

    public Account(Certificate3T usageToken, Set<Certificate3T> certificateChain) {
        this.usageToken = usageToken;
        // The copy cannot be changed afterwards. It holds one entry per distinct encoding, and a
        // null entry throws.
        this.certificateChain = Set.copyOf(certificateChain);
    }

    public Certificate3T getUsageToken() {
        return usageToken;
    }

    public Set<Certificate3T> getCertificateChain() {
        return certificateChain;
    }

    /**
     * Whether the account may use team sharing.
     */
    public boolean hasEldeRex() {
        return subjectValues("OU").contains(ELDEREX);
    }

    public EmailVerificationState getVerificationState() {
        // The first value that names a constant, with the exact case, wins. With no ST value, or
        // none that matches, the state is NOT_VERIFIED.
        for (String value : subjectValues("ST")) {
            try {
                return EmailVerificationState.valueOf(value);
            } catch (IllegalArgumentException e) {
                // not a state name; keep looking
            }
        }
        return EmailVerificationState.NOT_VERIFIED;
    }

    private Set<String> subjectValues(String type) {
        try {
            // Parses the subject in RFC 2253 form. For example, "ST=VERIFIED,OU=EldeRex,CN=x"
            // gives VERIFIED and team sharing.
            LdapName name = new LdapName(usageToken.getX509Certificate().getSubjectX500Principal().getName());
            return name.getRdns().stream().filter(rdn -> rdn.getType().equalsIgnoreCase(type))
                    .map(Rdn::getValue).map(String::valueOf).collect(java.util.stream.Collectors.toSet());
        } catch (InvalidNameException e) {
            // A subject that cannot be parsed grants nothing: no team sharing, and NOT_VERIFIED.
            return Set.of();
        }
    }
}
