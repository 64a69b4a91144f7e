/*
 * Shares one ByteString color, built once at class load by ByteString.decodeHex.
 */
package app.theme;

import okio.ByteString;

public final class DefaultColorHolder {
   private static final ByteString defaultColor = ByteString.decodeHex("000000ffff");

   public static final ByteString getDefaultColor() {
      return defaultColor;
   }
}
