package com.esri.arcgis.discovery.util;

/** File name helpers. */
public class FileUtil {
  /** @return the text after the last dot of the name, or "" if it has none */
  public static String getFileExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }
}
