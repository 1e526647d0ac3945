package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

/** A service of the site. */
public class Service extends ServiceCfg {
  public Service(JSONObject json) {
    super(json);
  }
}
