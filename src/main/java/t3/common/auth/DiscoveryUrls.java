/*
 * Builds an issuer's OpenID Connect discovery document URL by appending the well-known path.
 */
package t3.common.auth;

public class DiscoveryUrls {

  public static String buildDiscoveryUrl( final String issuer ) {
    return issuer + "/.well-known/openid-configuration";
  }
}
