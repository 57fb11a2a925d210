/*
 * Implements HttpClient with every method throwing IOException, so code handed this client fails
 * when it creates a request, never at execute(). Callers see the same fixed message for get, post,
 * form posts, JSON posts, put, patch and delete.
 */
package t3.common.http.auth;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.ApiRequest;
import t3.common.http.HttpClient;

public class UnsupportedHttpClient implements HttpClient {

  @Override
  public ApiRequest get( final URI uri ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  @Override
  public ApiRequest post( final URI uri ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  /**
   * The form data is ignored, like every argument in this class.
   */
  @Override
  public ApiRequest postForm( final URI uri, final Map formData ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  @Override
  public ApiRequest postJson( final URI uri, final String jsonString ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  @Override
  public ApiRequest delete( final URI uri ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  @Override
  public ApiRequest putJson( final URI uri, final String jsonString ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }

  @Override
  public ApiRequest patchJson( final URI uri, final String jsonString ) throws IOException {
    throw new IOException( "Request intentionally not supported" );
  }
}
