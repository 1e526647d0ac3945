package com.esri.arcgis.discovery.logging;

/** Hands out the application's loggers; the directories name where a file logger would write. */
public class LoggerFactory {
  public static Logger getAdminLogger(String logDir, String etcDir, String statsDir) {
    return new Logger("admin");
  }

  public static Logger getSoapLogger(String logDir, String etcDir, String statsDir) {
    return new Logger("soap");
  }
}
