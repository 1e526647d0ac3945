package com.esri.arcgis.discovery.util;

/** Cross-site scripting filter for request parameters: removes HTML tags and comments. */
public class HTMLInputFilter {
  public String filter(String input) {
    return input.replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)</?[a-zA-Z!][^>]*>?", "");
  }
}
