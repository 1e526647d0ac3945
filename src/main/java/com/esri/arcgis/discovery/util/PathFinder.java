/*
 * Resolves the logs, etc and stats directories as children of the directory named by the site.dir
 * system property, or of a relative "site" directory when that property is unset.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;

/** Directories of the installation, under the site directory. */
public class PathFinder {
  private static String under(String name) {
    return new File(System.getProperty("site.dir", "site"), name).getPath();
  }

  public static String getDefaultLogHomeDir() {
    return under("logs");
  }

  public static String getEtcDir(boolean create) {
    return under("etc");
  }

  public static String getDefaultStatsDir() {
    return under("stats");
  }
}
