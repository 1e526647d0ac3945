package com.esri.arcgis.discovery.json;

import java.util.Map;

/** JSON object of the application: org.json's, under the application's package. */
public class JSONObject extends org.json.JSONObject {
  public JSONObject() {
    super();
  }

  public JSONObject(String source) {
    super(source);
  }

  public JSONObject(Map<?, ?> map) {
    super(map);
  }
}
