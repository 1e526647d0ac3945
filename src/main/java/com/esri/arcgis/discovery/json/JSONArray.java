package com.esri.arcgis.discovery.json;

/** JSON array of the application: org.json's, under the application's package. */
public class JSONArray extends org.json.JSONArray {
  public JSONArray() {
    super();
  }

  public JSONArray(String source) {
    super(source);
  }
}
