package com.esri.arcgis.discovery.admin.rest;

/** Response formats, chosen by the f parameter. */
public enum ResponseFormat {
  HTML, JSON, PJSON;

  @Override
  public String toString() {
    return name().toLowerCase();
  }
}
