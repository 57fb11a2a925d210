/*
 * Formats an AWS-mechanism connection as "[IAM] <username> @ <auth source>". StringBuilder writes
 * a null field as the text null.
 */
package t3.utils.connman.description;

import app.utils.connman.Connection3;

public class AwsDescriber implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        sb.append("[IAM] ");
        sb.append(connection3.getUsername());
        sb.append(" @ ");
        sb.append(connection3.getAuthSource());
        return sb.toString();
    }
}
