/*
 * Wraps a service's JSON entry and reads each field from it on every call. Name and type must be
 * present, or getString throws; the other fields fall back to defaults.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

/** The configuration of a service, as the site holds it. */
public class ServiceCfg {
  protected final JSONObject json;

  public ServiceCfg(JSONObject json) {
    this.json = json;
  }

  public String getName() {
    return json.getString("name");
  }

  public String getType() {
    return json.getString("type");
  }

  public String getProvider() {
    return json.optString("provider");
  }

  public String getCapabilities() {
    return json.optString("capabilities");
  }

  public String getOwner() {
    return json.optString("owner", null);
  }

  /**
   * A missing folder reads as the empty string, which is the name that ServiceManager gives the
   * root folder.
   */
  public String getFolderName() {
    return json.optString("folder");
  }

  /** @return the service's JSON properties, or null */
  public JSONObject getJsonProperties() {
    org.json.JSONObject p = json.optJSONObject("properties");
    // The properties are copied by reparsing their text, so edits to the result do not reach the
    // stored configuration.
    return p == null ? null : new JSONObject(p.toString());
  }
}
