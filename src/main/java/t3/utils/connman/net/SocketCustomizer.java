/*
 * A deferred socket setting; apply takes Object, so each lambda casts to Socket or SSLSocket.
 */
package t3.utils.connman.net;

import java.io.IOException;

@FunctionalInterface
public interface SocketCustomizer {
    void apply(Object socket) throws IOException;
}
