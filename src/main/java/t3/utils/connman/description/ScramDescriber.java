/*
 * Describes a password connection as "<username> @ <auth source>" with no mechanism tag; the SHA1
 * and SHA256 entries share this format.
 */
package t3.utils.connman.description;

import app.utils.connman.Connection3;

public class ScramDescriber implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        sb.append(connection3.getUsername());
        sb.append(" @ ");
        sb.append(connection3.getAuthSource());
        return sb.toString();
    }

}
