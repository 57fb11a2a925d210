/*
 * Describes an LDAP connection as "[LDAP] " plus the username, leaving the auth source out.
 */
package t3.utils.connman.description;

import app.utils.connman.Connection3;

public class LdapDescriber implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        sb.append("[LDAP] ");
        sb.append(connection3.getUsername());
        return sb.toString();
    }

}
