/*
 * Describes an X.509 connection as "[X.509] " followed by the username after it has been passed
 * through KeyStoreCertificates.formatSubject.
 */
package t3.utils.connman.description;

import t3.utils.ssl.KeyStoreCertificates;
import app.utils.connman.Connection3;

public class X509Describer implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        StringBuilder sb = new StringBuilder();
        sb.append("[X.509] ");
        sb.append(KeyStoreCertificates.formatSubject(connection3.getUsername()));
        return sb.toString();

    }
}
