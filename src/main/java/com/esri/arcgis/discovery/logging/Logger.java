/*
 * Prints each log line to standard error, starting with the logger name. A debug line adds the
 * word DEBUG and the throwable. Other lines add the level, the code's number and message, and then
 * either the details array or the throwable.
 */
package com.esri.arcgis.discovery.logging;

import java.util.Arrays;

/** Writes log lines to the standard error stream. */
public class Logger {
  private final String name;

  public Logger(String name) {
    this.name = name;
  }

  public void debug(Throwable t) {
    System.err.println(name + " DEBUG " + t);
  }

  public void log(Level level, LogCode code, String[] details) {
    System.err.println(name + " " + level + " " + code.code() + " " + code.message() + " " + Arrays.toString(details));
  }

  public void log(Level level, LogCode code, Throwable t) {
    System.err.println(name + " " + level + " " + code.code() + " " + code.message() + " " + t);
  }
}
