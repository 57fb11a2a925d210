/*
 * Adds query parameters onto a fixed thank-you page URL. URIBuilder's addParameter appends rather
 * than replaces, so calling a with* method twice yields the parameter twice, and build() leaves
 * the parameters in place. URI syntax errors are rethrown unchecked.
 */
package t3.common.auth.server;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class ThankYouUrlBuilder {
  private URIBuilder uriBuilder;

  public ThankYouUrlBuilder() {
    try {
      this.uriBuilder = new URIBuilder( "https://vendor.example/thank-you" );
    } catch ( URISyntaxException e ) {
      throw new RuntimeException( e );
    }
  }

  public ThankYouUrlBuilder withMessage( final String message ) {
    this.uriBuilder.addParameter( "message", message );
    return this;
  }

  public ThankYouUrlBuilder withType( final String type ) {
    this.uriBuilder.addParameter( "type", type );
    return this;
  }

  public ThankYouUrlBuilder withStatus( final String status ) {
    this.uriBuilder.addParameter( "status", status );
    return this;
  }

  public String build() {
    try {
      return this.uriBuilder.build().toString();
    } catch ( URISyntaxException e ) {
      throw new RuntimeException( e );
    }
  }
}
