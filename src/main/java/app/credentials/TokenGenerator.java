/*
 * Generates random client tokens from one shared SecureRandom.
 */
package app.credentials;

import android.util.Base64;

import java.security.SecureRandom;

public final class TokenGenerator {
  private static final SecureRandom random = new SecureRandom();

  /** Generates a random client token. */
  public static String generateToken() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    // 16 random bytes become 22 URL-safe characters, with no padding or line breaks.
    return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }
}
