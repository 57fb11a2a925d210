/*
 * Replaces Jetty's default error page for the local login server. It logs the failure and sends
 * the browser a 308 redirect to the thank-you page with failure status, type oidc, and the cause's
 * message, or Jetty's own message when there is no cause. The short text body is seen only if the
 * browser does not follow the redirect.
 */
package t3.common.auth.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

public class ErrorPageHandler extends ErrorHandler {

  @Override
  protected void generateResponse( final Request request, final Response response, final int status, final String message, final Throwable cause, final Callback callback ) throws IOException {
    // Both values are logged even when one of them is null.
    Logger.error( message );
    Logger.error( cause );

    HttpFields.Mutable fields = response.getHeaders();
    fields.put( HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType() );
    fields.put( HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name() );

    String errorMessage = cause != null ? cause.getMessage() : message;
    String redirectUri = new ThankYouUrlBuilder().withStatus( "failure" ).withType( "oidc" ).withMessage( errorMessage ).build();
    response.setStatus( HttpStatus.PERMANENT_REDIRECT_308 );
    fields.put( "Location", redirectUri );
    response.write( true, StandardCharsets.UTF_8.encode( "Internal Server Error: Something went wrong!" ), callback );
  }

}
