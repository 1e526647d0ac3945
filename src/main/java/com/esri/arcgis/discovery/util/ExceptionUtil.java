package com.esri.arcgis.discovery.util;

/** Looks through an exception's chain of causes. */
public class ExceptionUtil {
  public static boolean contains(Throwable t, Class<?> type) {
    return getContained(t, type) != null;
  }

  public static Throwable getContained(Throwable t, Class<?> type) {
    for (Throwable c = t; c != null; c = c.getCause()) {
      if (type.isInstance(c)) {
        return c;
      }
    }
    return null;
  }

  /** @return the message of the innermost cause, without exception class names */
  public static String stripExceptionString(Throwable t) {
    Throwable c = t;
    while (c.getCause() != null) {
      c = c.getCause();
    }
    return c.getMessage();
  }
}
