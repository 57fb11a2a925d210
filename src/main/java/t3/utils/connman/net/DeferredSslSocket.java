/*
 * Postpones creating the real sockets until connect(). Before that, TCP and TLS settings made on
 * this object are recorded as SocketCustomizer lambdas in two queues. connect() makes a plain
 * socket from socketFactory, replays the TCP queue on it and connects it. It then wraps it with
 * sslSocketFactory into an SSLSocket, replays the TLS queue, applies the constructor's
 * SSLParameters and installs the SSLSocket as delegate. The wrapped flag divides the two phases:
 * each setter checks it and either forwards to the delegate or queues the call.
 */
package t3.utils.connman.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

/**
 * SSL socket whose underlying TCP socket and SSLSocket wrapper are only created in connect().
 *
 * Before the connection DeferredSslSocket stores TCP settings (e.g. setTcpNoDelay or setSoTimeout) and
 * SSL settings (e.g. setEnabledCipherSuites or setUseClientMode) and applies them to the newly created
 * sockets during connect(). After connect() all calls go straight to the wrapped SSLSocket.
 */

public class DeferredSslSocket extends DelegatingSslSocket
{
    private final SocketFactory socketFactory;
    private final SSLSocketFactory sslSocketFactory;
    private final SSLParameters sslParameters;
    /**
     * Queued TLS settings, replayed in insertion order on the SSLSocket during connect(); for
     * plain setters the last queued value wins, while each queued listener is added.
     */
    private final List<SocketCustomizer> sslConfigurers = new ArrayList<>();
    /**
     * Queued TCP settings, replayed in insertion order on the plain socket before it connects,
     * which is why a queued bind() takes effect before the connection is made.
     */
    private final List<SocketCustomizer> socketConfigurers = new ArrayList<>();
    /**
     * False until connect() has installed the SSLSocket delegate; nothing sets it back to false,
     * so after one connect() every setter forwards directly.
     */
    private boolean wrapped = false;

    /**
     * Only stores the factories and parameters; no socket exists until connect(). sslParameters
     * may be null, in which case connect() skips applying them.
     */
    public DeferredSslSocket(
        final SocketFactory socketFactory,
        final SSLSocketFactory sslSocketFactory,
        final SSLParameters sslParameters)
    {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = sslParameters;
    }

    @Override
    public boolean isConnected()
    {
        // Returns true in every state, without consulting wrapped or any delegate.
        return true;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        // A timeout of 0 means the TCP connect waits with no time limit.
        this.connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        // immediately create a plain underlying socket and perform pre-SSL TCP socket setup that was called on this instance
        Socket s = socketFactory.createSocket();
        // prior to connect apply TCP socket customizers
        for (SocketCustomizer c : socketConfigurers)
        {
            c.apply(s);
        }
        // make a TCP connection to the server but not perform the TLS handshake
        Logger.debug("connecting " + s + " (" + System.identityHashCode(s) + ") to " + endpoint);
        // The timeout bounds only this TCP connect, not the TLS handshake, which starts later on
        // first use of the SSLSocket.
        s.connect(endpoint, timeout);

        // once connected wrap the TCP socket into an SSLSocket
        final InetSocketAddress address = (InetSocketAddress) endpoint;
        // The peer host name and port are passed to the SSL layer. getHostName on the resolved
        // address may do a reverse lookup when the address was built from an IP. autoClose true
        // makes closing the SSLSocket also close s.
        final SSLSocket ss = (SSLSocket) sslSocketFactory.createSocket(
            s,
            address.getAddress().getHostName(),
            address.getPort(),
            true
        );

        // Any queued TLS setting, including a setSSLParameters call made before connect(),
        // triggers this warning; the queued settings are still applied right after.
        if (!sslConfigurers.isEmpty())
        {
            Logger.warn("there should be no SSL calls prior to TCP connect");
        }
        // once wrapped apply pre-handshake customizations that were called on this instance
        for (SocketCustomizer c : sslConfigurers)
        {
            c.apply(ss);
        }
        // now apply additional ssl parameters if not null
        if (sslParameters != null)
        {
            // Applied after the queued TLS settings, so the constructor's parameters take
            // precedence. For example, if sslParameters has a non-null protocol list, it replaces
            // a queued setEnabledProtocols value.
            ss.setSSLParameters(sslParameters);
        }

        // The delegate is installed before wrapped is set, so a setter that sees wrapped as true
        // has a delegate to forward to.
        super.setDelegate(ss);
        wrapped = true;
        Logger.debug("socket " + s + " (" + System.identityHashCode(s) + ") is wrapped into SSLSocket@" + ss);
    }

    /**
     * overridden to make public
     */
    @Override
    public void setDelegate(SSLSocket delegate)
    {
        super.setDelegate(delegate);
    }

    @Override
    public SSLParameters getSSLParameters()
    {
        // Before connect() this returns a fresh, empty SSLParameters, not anything queued through
        // setSSLParameters or passed to the constructor.
        return wrapped ? super.getSSLParameters() : new SSLParameters();
    }

    @Override
    public void setSSLParameters(final SSLParameters sslParameters)
    {
        if (wrapped)
        {
            super.setSSLParameters(sslParameters);
            return;
        }

        // The lambda holds a reference to this argument, so the parameters object is applied at
        // connect() in whatever state it is in by then.
        sslConfigurers.add((Object s) -> ((SSLSocket) s).setSSLParameters(sslParameters));
    }

    // -------------------- configure the TCP socket (delegate TCP socket that is present after connect) -------------------------------------------

    @Override
    public void bind(SocketAddress bindpoint) throws IOException
    {
        if (wrapped)
        {
            super.bind(bindpoint);
        } else
        {
            // bind is queued like the other TCP settings, so the local address is bound on the
            // plain socket before it connects, in call order relative to those settings.
            socketConfigurers.add((Object s) -> ((Socket) s).bind(bindpoint));
        }
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException
    {
        if (wrapped)
        {
            super.setTcpNoDelay(on);
        } else
        {
            // Each TCP setter below follows the same pattern: forward once wrapped, otherwise
            // queue a lambda that casts the Object to Socket.
            socketConfigurers.add((Object s) -> ((Socket) s).setTcpNoDelay(on));
        }
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        if (wrapped)
        {
            super.setSoLinger(on, linger);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setSoLinger(on, linger));
        }
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException
    {
        if (wrapped)
        {
            super.setOOBInline(on);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setOOBInline(on));
        }
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException
    {
        if (wrapped)
        {
            super.setSoTimeout(timeout);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setSoTimeout(timeout));
        }
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException
    {
        if (wrapped)
        {
            super.setSendBufferSize(size);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setSendBufferSize(size));
        }
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException
    {
        if (wrapped)
        {
            super.setReceiveBufferSize(size);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setReceiveBufferSize(size));
        }
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException
    {
        if (wrapped)
        {
            super.setKeepAlive(on);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setKeepAlive(on));
        }
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException
    {
        if (wrapped)
        {
            super.setTrafficClass(tc);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setTrafficClass(tc));
        }
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException
    {
        if (wrapped)
        {
            super.setReuseAddress(on);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setReuseAddress(on));
        }
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
    {
        if (wrapped)
        {
            super.setPerformancePreferences(connectionTime, latency, bandwidth);
        } else
        {
            socketConfigurers.add((Object s) -> ((Socket) s).setPerformancePreferences(connectionTime, latency, bandwidth));
        }
    }

    // -------------------- configure the TLS socket (delegate TLS socket that is present after connect) -------------------------------------------

    @Override
    public void setEnabledCipherSuites(String[] suites)
    {
        if (wrapped)
        {
            super.setEnabledCipherSuites(suites);
        } else
        {
            // The TLS setters below queue lambdas that cast to SSLSocket. Arrays are captured by
            // reference, so changes made to them before connect() are seen when they are replayed.
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setEnabledCipherSuites(suites));
        }
    }

    @Override
    public void setEnabledProtocols(String[] protocols)
    {
        if (wrapped)
        {
            super.setEnabledProtocols(protocols);
        } else
        {
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setEnabledProtocols(protocols));
        }
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener)
    {
        if (wrapped)
        {
            super.addHandshakeCompletedListener(listener);
        } else
        {
            // Queued listeners are registered on the SSLSocket during connect(), before any
            // handshake, so they still observe the first handshake.
            sslConfigurers.add((Object s) -> ((SSLSocket) s).addHandshakeCompletedListener(listener));
        }
    }

    @Override
    public void setUseClientMode(boolean mode)
    {
        if (wrapped)
        {
            super.setUseClientMode(mode);
        } else
        {
            // Queued calls replay in order, so the last setUseClientMode made before connect()
            // decides the mode.
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setUseClientMode(mode));
        }
    }

    @Override
    public void setNeedClientAuth(boolean need)
    {
        if (wrapped)
        {
            super.setNeedClientAuth(need);
        } else
        {
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setNeedClientAuth(need));
        }
    }

    @Override
    public void setWantClientAuth(boolean want)
    {
        if (wrapped)
        {
            super.setWantClientAuth(want);
        } else
        {
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setWantClientAuth(want));
        }
    }

    @Override
    public void setEnableSessionCreation(boolean flag)
    {
        if (wrapped)
        {
            super.setEnableSessionCreation(flag);
        } else
        {
            sslConfigurers.add((Object s) -> ((SSLSocket) s).setEnableSessionCreation(flag));
        }
    }
}
