/*
 * Describes an OIDC connection as "[OIDC] " plus the auth source only; the username is not shown.
 */
package t3.utils.connman.description;

import app.utils.connman.Connection3;

public class OidcDescriber implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        sb.append("[OIDC] ");
        sb.append(connection3.getAuthSource());
        return sb.toString();

    }
}
