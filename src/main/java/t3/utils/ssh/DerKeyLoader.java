/*
 * Turns raw DER private key bytes into an SSH key provider. It Base64-encodes them, wraps them in
 * PEM header and footer lines, and asks the client to parse the result under each listed type name
 * until one loads. It also supplies the loopback address that local listeners bind to.
 */
package t3.utils.ssh;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

/**
 * Loads DER encoded private keys by wrapping them into PEM armour
 * and trying each known key type in turn.
 */
public class DerKeyLoader {
  public static final List<String> DER_KEY_TYPES =
      Arrays.asList("RSA PRIVATE KEY", "DSA PRIVATE KEY",
          "EC PRIVATE KEY", "ENCRYPTED PRIVATE KEY",
          "PRIVATE KEY");

  public static KeyProvider loadDerKey(SSHClient client, byte[] data,
      char[] password) {
    try {
      char[] keyData = Base64.getEncoder().encodeToString(data)
          .toCharArray();
      StringBuilder sb = new StringBuilder();
      // Breaks the Base64 text into 64-character lines. For 100 characters a newline follows index
      // 63, and since 100 % 64 is 36, the check below adds the final newline.
      for (int i = 0; i < keyData.length; i++) {
        sb.append(keyData[i]);
        if ((i % 64) == 63) {
          sb.append('\n');
        }
      }

      if ((keyData.length % 64) != 0) {
        sb.append('\n');
      }

      String key = sb.toString();
      String header = "-----BEGIN %s-----\n";
      String footer = "-----END %s-----";
      for (String keyType : DER_KEY_TYPES) {
        KeyProvider keys = null;
        try {
          keys = client.loadKeys(
              String.format(header, keyType) + key + String
                  .format(footer, keyType),
              null, PasswordUtils.createOneOff(
                  password != null ? password
                      .clone() : null));
          // Parsing is forced inside the try, so a wrong type surfaces here as an IOException and
          // the next type is tried.
          keys.getPrivate(); // Force loading of the key
          Logger.debug("Detected {0} DER private key", keyType);
          return keys;
        } catch (IOException e) {
          Logger.debug("No match for {0} type:\n\t{1}", keyType, e.getMessage());
        }
      }
    } finally {
      PasswordUtils.blankOut(password);
    }
    // Null means no listed type parsed, whether from a wrong type or a wrong password.
    return null;
  }
  
  public static InetAddress loopbackAddress() {
    return InetAddress.getLoopbackAddress();
  }
  
  public static boolean isLoopbackIpv6() {
    return loopbackAddress() instanceof Inet6Address;
  }
}
