/*
 * Shares one g_2 color, built once at class load by g_2.E.a.
 */
package app.theme;

import ai.g_2;

public final class DefaultColorHolder {
   private static final g_2 defaultColor = g_2.E.a("000000ffff");

   public static final g_2 getDefaultColor() {
      return defaultColor;
   }
}
