package t3.utils.ssh;

import java.util.TimerTask;

/**
 * Timer task that, a while after a user leaves a session, closes the session's SOCKS proxy if no
 * user is left.
 */
class SocksProxyReleaseTask extends TimerTask {

    private final SshSession session;

    SocksProxyReleaseTask(final SshSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.releaseSocksProxyIfUnused();
    }
}
