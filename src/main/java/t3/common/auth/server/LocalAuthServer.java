/*
 * Embedded Jetty server that receives the identity provider's browser redirect on a fixed
 * localhost port. The constructor wires a path-mapping handler with the /redirect route and a
 * redirecting error page. start() must run before the browser goes to the provider, and stop()
 * afterwards. A static PortLock shared by all instances serializes logins across threads, and
 * stop() releases it only on the thread that acquired it in start().
 */
package t3.common.auth.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthorizationResult;
import app.utils.AppInfo;

public class LocalAuthServer {

  /**
   * The lock is static so that all instances in the JVM compete for one lock, matching the single
   * shared port.
   */
  public static final PortLock portLock = new PortLock();
  private final int port;
  private final Server server;
  private final PathMappingsHandler pathHandler;
  /**
   * This base URL names port 27097 regardless of the constructor argument.
   */
  private final String baseUrl = "http://localhost:27097";
  private final String redirectPath = "/redirect";
  private final String successPath = "/success";
  private final String failurePath = "/failure";
  private final RedirectHandler redirectHandler;

  public LocalAuthServer( final int port ) {
    this.port = port;

    QueuedThreadPool threadPool = createThreadPool();

    server = new Server( threadPool );
    ServerConnector connector = new ServerConnector( server );
    connector.setPort( port );
    server.addConnector( connector );

    pathHandler = new PathMappingsHandler();
    server.setHandler( pathHandler );
    setErrorPageHandler( new ErrorPageHandler() );

    // The handler's result future can complete only once, so each server instance serves one
    // login.
    redirectHandler = createRedirectHandler();
  }

  /**
   * Each builder carries a status plus type oidc. Mapping /redirect here is what routes the
   * provider's callback to the handler.
   */
  public RedirectHandler createRedirectHandler() {
    ThankYouUrlBuilder successRedirectBuilder = new ThankYouUrlBuilder().withStatus( "success" ).withType( "oidc" );
    ThankYouUrlBuilder failureRedirectBuilder = new ThankYouUrlBuilder().withStatus( "failure" ).withType( "oidc" );
    RedirectHandler handler = new RedirectHandler( successRedirectBuilder, failureRedirectBuilder );

    registerPathHandler( PathSpec.from( redirectPath ), handler );

    return handler;
  }

  protected QueuedThreadPool createThreadPool() {
    QueuedThreadPool threadPool = new QueuedThreadPool();
    threadPool.setName( AppInfo.getName() + ": Authorization Server" );
    // Daemon threads keep the pool from holding the JVM open at exit.
    threadPool.setDaemon( true );

    return threadPool;
  }

  public void registerPathHandler( final PathSpec path, final Handler handler ) {
    this.pathHandler.addMapping( path, handler );
  }

  public void setErrorPageHandler( final Request.Handler handler ) {
    this.server.setErrorHandler( handler );
  }

  public void start() throws Exception {
    Logger.warn( "AuthorizationServer: Try Lock Port 27097: " + Thread.currentThread().getName() );
    // Waits up to five minutes for another login in this JVM to finish. On timeout it throws
    // instead of trying to bind a port already in use.
    if ( portLock.tryAcquire( 5, TimeUnit.MINUTES ) ) {
      Logger.warn( "AuthorizationServer: Lock Acquired 27097: " + Thread.currentThread().getName() );
      server.start();
      // Jetty also stops the server from a JVM shutdown hook if the process exits while it runs.
      server.setStopAtShutdown( true );
    } else {
      Logger.warn( "AuthorizationServer: Lock Not Acquired 27097: " + Thread.currentThread().getName() );
      throw new RuntimeException( "Didn't manage to start the server on port: " + port );
    }
  }

  public CompletableFuture<AuthorizationResult> getResultFuture() {
    return redirectHandler.getResultFuture();
  }

  public String getRedirectUri() {
    return baseUrl + redirectPath;
  }

  /**
   * Errors while stopping are logged rather than thrown, and the finally block still releases the
   * lock. Calling this without a prior start only logs.
   */
  public void stop() {
    try {
      if ( server.isRunning() ) {
        server.stop();
      }
    } catch ( Exception e ) {
      Logger.error( e );
    } finally {
      Logger.warn( "AuthorizationServer: Unlock If Locked 27097: " + Thread.currentThread().getName() );
      portLock.release();
    }
  }

}
