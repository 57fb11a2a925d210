/*
 * Jetty handler for the provider's redirect. It reads the query string and completes a future with
 * the provider's error, a missing-code error, or the code and state. It then sends the browser a
 * 308 to the success or failure thank-you page. OidcAuthenticator blocks on that future, and every
 * path writes a response and returns true.
 */
package t3.common.auth.server;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthorizationResult;

public class RedirectHandler extends Handler.Abstract {

  /**
   * A CompletableFuture keeps only its first completion, and later complete calls leave it
   * unchanged. This lets the catch block run after the error paths without overwriting the
   * provider's real error and description.
   */
  private final CompletableFuture<AuthorizationResult> resultFuture = new CompletableFuture<>();
  private final ThankYouUrlBuilder successRedirect;
  private final ThankYouUrlBuilder failureRedirect;

  public RedirectHandler( final ThankYouUrlBuilder success, final ThankYouUrlBuilder failure ) {
    this.successRedirect = success;
    this.failureRedirect = failure;
  }

  @Override
  @SuppressFBWarnings( value = "PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data" )
  public boolean handle( final Request request, final Response response, final Callback callback ) {
    try {
      // Values are URL-decoded as UTF-8, and getValue gives null for an absent name.
      Fields parameters = Request.extractQueryParameters( request, StandardCharsets.UTF_8 );

      String error = parameters.getValue( "error" );
      String errorDescription = parameters.getValue( "error_description" );
      // The error check comes before the code check, so a query carrying both yields the error.
      // Throwing moves control to the catch block, which sends the failure redirect.
      if ( error != null && !error.isBlank() ) {
        resultFuture.complete( AuthorizationResult.empty().withError( error ).withErrorDescription( errorDescription ) );
        throw new RuntimeException( error );
      }

      String code = parameters.getValue( "code" );
      if ( code == null || code.isBlank() ) {
        resultFuture.complete( AuthorizationResult.empty().withError( "AuthorizationCode wasn't given from the IDP" ) );
        throw new RuntimeException( "AuthorizationCode wasn't given from the IDP" );
      }

      // The state is passed through unchecked; OidcAuthenticator compares it with the one it sent.
      String state = parameters.getValue( "state" );
      // The future completes before the response is written, so the waiting login thread may
      // resume while the browser is still being redirected.
      resultFuture.complete( AuthorizationResult.empty().withCode( code ).withState( state ) );

      response.setStatus( HttpStatus.PERMANENT_REDIRECT_308 );
      String redirectUri = successRedirect.build();
      HttpFields.Mutable fields = response.getHeaders();
      fields.put( HttpHeader.CONTENT_TYPE, ContentType.TEXT_PLAIN.getMimeType() );
      fields.put( "Location", redirectUri );
      response.write( true, StandardCharsets.UTF_8.encode( "Success" ), callback );

      return true;
    } catch ( Exception e ) {
      // Anything thrown later, such as by the response calls, also lands here. If the future is
      // still incomplete, a generic missing-code error is recorded.
      Logger.error( e );
      resultFuture.complete( AuthorizationResult.empty().withError( "AuthorizationCode wasn't given from the IDP" ) );

      // The exception text, for example a provider error code such as access_denied, becomes the
      // message query parameter.
      failureRedirect.withMessage( e.getMessage() );
      String redirectUri = failureRedirect.build();
      response.setStatus( HttpStatus.PERMANENT_REDIRECT_308 );
      response.getHeaders().put( "Location", redirectUri );
      response.write( true, StandardCharsets.UTF_8.encode( e.getMessage() ), callback );

      return true;
    }
  }

  public CompletableFuture<AuthorizationResult> getResultFuture() {
    return resultFuture;
  }
}
