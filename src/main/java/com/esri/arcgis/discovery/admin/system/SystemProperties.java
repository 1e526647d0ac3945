/*
 * Site system properties parsed from JSON text and read through the inherited JSONObject getters.
 */
package com.esri.arcgis.discovery.admin.system;

import com.esri.arcgis.discovery.json.JSONObject;

/** The site's system properties. */
public class SystemProperties extends JSONObject {
  public SystemProperties(String json) {
    super(json);
  }
}
