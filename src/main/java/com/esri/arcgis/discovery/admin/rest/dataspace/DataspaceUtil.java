package com.esri.arcgis.discovery.admin.rest.dataspace;

/** Helpers of the data space resources. */
public class DataspaceUtil {
  public static boolean isEmptyString(String s) {
    return s == null || s.trim().isEmpty();
  }
}
