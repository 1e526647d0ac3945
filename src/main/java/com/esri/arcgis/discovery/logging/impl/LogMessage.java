package com.esri.arcgis.discovery.logging.impl;

import java.text.ParseException;

import org.apache.commons.lang3.time.FastDateFormat;

/** Time format of log messages. */
public class LogMessage {
  public static final FastDateFormat DATE_FORMATTER = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss,SSS");

  /** @return the milliseconds of a formatted time, or 0 if it cannot be parsed */
  public static long timeFromFormattedString(String time) {
    try {
      return DATE_FORMATTER.parse(time).getTime();
    } catch (ParseException e) {
      return 0;
    }
  }
}
