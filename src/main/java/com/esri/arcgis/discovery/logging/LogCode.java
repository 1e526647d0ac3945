package com.esri.arcgis.discovery.logging;

/** A log code: a number and a message, whose {0}, {1}... are filled by {@link #params}. */
public class LogCode {
  private final int code;
  private final String message;

  public LogCode(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public LogCode params(Object... values) {
    return new LogCode(code, java.text.MessageFormat.format(message.replace("'", "''"), values));
  }

  public int code() {
    return code;
  }

  public String message() {
    return message;
  }

  @Override
  public String toString() {
    return message;
  }
}
