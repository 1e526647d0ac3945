package com.esri.arcgis.discovery.util;

import java.util.Locale;

/** String helpers. */
public class StringUtil {
  public static final int UPPER = 1;
  public static final int LOWER = 2;

  /** @return the trimmed string in upper or lower case */
  public static String normalize(String s, int mode) {
    String t = s.trim();
    return mode == UPPER ? t.toUpperCase(Locale.ROOT) : t.toLowerCase(Locale.ROOT);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
