package t3.utils.ssh;

import java.io.IOException;

/**
 * Read-only view of a port forwarder handed to its users; closing the view closes the forwarder.
 */
class ForwarderView implements PortForwarder {

    private final SocketPortForwarder forwarder;

    ForwarderView(final SocketPortForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public String getRemoteHost() {
        return forwarder.getRemoteHost();
    }

    @Override
    public int getRemotePort() {
        return forwarder.getRemotePort();
    }

    @Override
    public String getLocalHost() {
        return forwarder.getLocalHost();
    }

    @Override
    public int getLocalPort() {
        return forwarder.getLocalPort();
    }

    @Override
    public boolean isActive() {
        return forwarder.isActive();
    }

    @Override
    public void close() throws IOException {
        forwarder.close();
    }

    @Override
    public String toString() {
        return forwarder.toString();
    }
}
