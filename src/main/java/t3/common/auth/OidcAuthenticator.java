/*
 * Runs the OpenID Connect login behind MongoDB's OIDC callback. It fetches the provider's
 * discovery document, opens the system browser on an authorization URL carrying PKCE and a random
 * state, waits for the local server to capture the redirect, then trades the code for tokens.
 * refresh uses the same discovery step but posts a refresh_token grant instead. Most failures come
 * back as a TokenData built from a message, though exceptions can still escape authenticate. Both
 * flows share one LocalAuthServer, which shutdown stops after each attempt.
 */
package t3.common.auth;

import com.mongodb.MongoCredential;

import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.utils.JsonUtils;
import t3.common.auth.server.LocalAuthServer;
import t3.common.token.LoginEndpoints;
import t3.common.token.OpenIdConfiguration;
import t3.common.token.TokenData;
import t3.common.token.TokenResponse;
import t3.common.http.ApiRequest;
import t3.common.http.ApiResponse;
import t3.common.http.HttpClient;

public class OidcAuthenticator {

  /**
   * There is one server per instance. The redirect URI it reports is where the provider must send
   * the browser back to.
   */
  private final LocalAuthServer authServer;

  public OidcAuthenticator() {
    // The redirect URI comes from a fixed base URL inside LocalAuthServer that names this same
    // port, so the two values must change together.
    this.authServer = new LocalAuthServer( 27097 );
  }

  /**
   * Blocks the calling thread until the local server receives the browser redirect. Exceptions
   * from starting the server, hashing or waiting propagate to the caller.
   */
  public TokenData authenticate( final MongoCredential.OidcCallbackContext context ) throws Exception {
    if ( context == null || context.getIdpInfo() == null ) {
      return new TokenData( "Not valid OidcCallbackContext: " + context );
    }
    MongoCredential.IdpInfo idpInfo = context.getIdpInfo();

    String clientId = idpInfo.getClientId();
    String issuer = idpInfo.getIssuer();
    List<String> requestScopes = idpInfo.getRequestScopes();
    String discoveryUrl = DiscoveryUrls.buildDiscoveryUrl( issuer );

    LoginEndpoints loginEndpoints = fetchProviderConfig( discoveryUrl );
    // When discovery fails, LoginEndpoints carries the failure message in getUrl(). A non-null
    // value aborts the login and is passed on as the error TokenData.
    if ( loginEndpoints.getUrl() != null ) {
      return new TokenData( loginEndpoints.getUrl() );
    }

    // The provider's list is copied so it is not modified. Both inserts go to index 0, so "openid"
    // ends up first: for example, [email] becomes "openid offline_access email".
    List<String> scopes = new ArrayList<>( requestScopes );
    scopes.add( 0, "offline_access" );
    scopes.add( 0, "openid" );
    String scopesString = scopes.stream().collect( Collectors.joining( " " ) );

    String redirectUri = authServer.getRedirectUri();
    // A fresh random state ties the redirect that arrives later to this particular request.
    String state = UUID.randomUUID().toString();

    String codeVerifier = generateCodeVerifier();
    // With S256, the provider stores this hash and later checks it against the verifier sent in
    // exchangeCode.
    String codeChallenge = computeCodeChallenge( codeVerifier );

    String authEndpoint = loginEndpoints.getAuthorizationUrl();
    // URIBuilder form-encodes each value, including the spaces in the joined scope string.
    String loginUrl = new URIBuilder( authEndpoint )
        .addParameter( "client_id", clientId )
        .addParameter( "scope", scopesString )
        .addParameter( "response_type", "code" )
        .addParameter( "redirect_uri", redirectUri )
        .addParameter( "state", state )
        .addParameter( "code_challenge", codeChallenge )
        .addParameter( "code_challenge_method", "S256" )
        .toString();

    // Can wait up to five minutes for the port lock held by another login, then throws.
    authServer.start();

    // SWT opens the URL in the desktop's default browser, where the user completes the login.
    Program.launch( loginUrl );

    AuthorizationResult authorizationResult = authServer.getResultFuture().get();
    // An error from the provider or the handler is checked before the state and returned without
    // its description.
    if ( !Strings.isBlank( authorizationResult.getError() ) ) {
      return new TokenData( authorizationResult.getError() );
    }
    // A mismatch rejects a redirect that this request did not produce. A null returned state also
    // fails, because equals is called on the local value.
    if ( !state.equals( authorizationResult.getState() ) ) {
      return new TokenData( "State returned from the IDP doesn't match the authorization request" );
    }

    String authorizationCode = authorizationResult.getCode();
    String tokenEndpoint = loginEndpoints.getTokenUrl();

    AuthCodeRequest tokenRequest = new AuthCodeRequest( clientId, redirectUri, authorizationCode, codeVerifier, tokenEndpoint );
    return exchangeCode( tokenRequest );
  }

  /**
   * Unlike authenticate, this catches every exception, logs it and returns its message as an error
   * TokenData. The local server plays no part here.
   */
  public TokenData refresh( final String refreshToken, final MongoCredential.OidcCallbackContext context ) {
    try {
      if ( context == null || context.getIdpInfo() == null ) {
        return new TokenData( "Not valid OidcCallbackContext: " + context );
      }
      MongoCredential.IdpInfo idpInfo = context.getIdpInfo();

      String clientId = idpInfo.getClientId();
      String issuer = idpInfo.getIssuer();
      String discoveryUrl = DiscoveryUrls.buildDiscoveryUrl( issuer );

      LoginEndpoints loginEndpoints = fetchProviderConfig( discoveryUrl );
      if ( loginEndpoints.getUrl() != null ) {
        return new TokenData( loginEndpoints.getUrl() );
      }

      Map<String, String> formParams = new HashMap<>();
      formParams.put( "client_id", clientId );
      formParams.put( "grant_type", "refresh_token" );
      formParams.put( "refresh_token", refreshToken );
      // Only openid is requested on refresh, not the scopes from the original login.
      formParams.put( "scope", "openid" );

      String tokenEndpoint = loginEndpoints.getTokenUrl();
      ApiRequest requestBuilder = HttpClient.createDefault().postForm( new URI( tokenEndpoint ), formParams );

      ApiResponse response = requestBuilder.execute();
      // Any status other than 200, including other 2xx codes, counts as failure.
      if ( response.getStatusCode() != 200 ) {
        return new TokenData( "Failed with response: " + response.getStatusMessage() );
      }

      // The provider's JSON token response is copied field by field into TokenData, the same way
      // exchangeCode does it.
      TokenResponse tokenResponse = JsonUtils.fromJson( response.getBody(), TokenResponse.class );
      TokenData tokenData = new TokenData();
      tokenData.setAccessToken( tokenResponse.getAccessToken() );
      tokenData.setRefreshToken( tokenResponse.getRefreshToken() );
      tokenData.setIdToken( tokenResponse.getIdToken() );
      tokenData.setExpiresIn( tokenResponse.getExpiresIn() );
      tokenData.setExtExpiresIn( tokenResponse.getExtExpiresIn() );

      return tokenData;
    } catch ( Exception e ) {
      Logger.error( e );
      return new TokenData( e.getMessage() );
    }
  }

  /**
   * Stops the server if it is running and releases the port lock, but only when the calling thread
   * holds it.
   */
  public void shutdown() {
    authServer.stop();
  }

  /**
   * Returns either both endpoint URLs or a single message; callers treat a non-null getUrl() as
   * failure. Network and parse exceptions become that message as well.
   */
  public LoginEndpoints fetchProviderConfig( final String discoveryUrl ) {
    try {
      ApiRequest requestBuilder = HttpClient.createDefault().get( new URI( discoveryUrl ) );
      ApiResponse response = requestBuilder.execute();
      if ( response.getStatusCode() != 200 ) {
        return new LoginEndpoints( "Failed with response: " + response.getStatusMessage() );
      }

      OpenIdConfiguration openIdConfiguration = JsonUtils.fromJson( response.getBody(), OpenIdConfiguration.class );
      return new LoginEndpoints( openIdConfiguration.getAuthorizationEndpoint(), openIdConfiguration.getTokenEndpoint() );
    } catch ( Exception e ) {
      return new LoginEndpoints( e.getMessage() );
    }
  }

  /**
   * Sends the authorization_code grant with the PKCE verifier, and redirect_uri repeats the value
   * from the authorization request. Errors are returned without logging, unlike in refresh.
   */
  private TokenData exchangeCode( final AuthCodeRequest context ) {
    try {
      Map<String, String> formParams = new HashMap<>();
      formParams.put( "client_id", context.getClientId() );
      formParams.put( "code", context.getCode() );
      formParams.put( "redirect_uri", context.getRedirectUri() );
      formParams.put( "grant_type", "authorization_code" );
      formParams.put( "code_verifier", context.getCodeVerifier() );

      String tokenEndpoint = context.getTokenEndpoint();
      ApiRequest requestBuilder = HttpClient.createDefault().postForm( new URI( tokenEndpoint ), formParams );
      ApiResponse response = requestBuilder.execute();

      if ( response.getStatusCode() != 200 ) {
        return new TokenData( "Failed with response: " + response.getStatusMessage() );
      }

      TokenResponse tokenResponse = JsonUtils.fromJson( response.getBody(), TokenResponse.class );
      TokenData tokenData = new TokenData();
      tokenData.setAccessToken( tokenResponse.getAccessToken() );
      tokenData.setRefreshToken( tokenResponse.getRefreshToken() );
      tokenData.setIdToken( tokenResponse.getIdToken() );
      tokenData.setExpiresIn( tokenResponse.getExpiresIn() );
      tokenData.setExtExpiresIn( tokenResponse.getExtExpiresIn() );

      return tokenData;
    } catch ( Exception e ) {
      return new TokenData( e.getMessage() );
    }
  }

  private String generateCodeVerifier() {
    SecureRandom secureRandom = new SecureRandom();
    // 32 random bytes encode to a 43-character base64url string without padding, the shortest
    // length PKCE allows.
    byte[] bytes = new byte[ 32 ];
    secureRandom.nextBytes( bytes );
    return Base64.getUrlEncoder().withoutPadding().encodeToString( bytes );
  }

  // PKCE S256: base64url(SHA-256(verifier)) without padding
  private String computeCodeChallenge( final String codeVerifier ) throws Exception {
    MessageDigest md = MessageDigest.getInstance( "SHA-256" );
    // The verifier is pure base64url text, so encoding it as US-ASCII loses nothing.
    byte[] hash = md.digest( codeVerifier.getBytes( "US-ASCII" ) );
    return Base64.getUrlEncoder().withoutPadding().encodeToString( hash );
  }
}
