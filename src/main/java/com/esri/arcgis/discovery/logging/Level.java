/*
 * Log levels declared from most to least severe, SEVERE first and DEBUG last.
 */
package com.esri.arcgis.discovery.logging;

/** Log levels. */
public enum Level {
  SEVERE, WARNING, INFO, DEBUG
}
