package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.json.JSONObject;

/** The security settings of the site. */
public class SecurityConfig {
  private final JSONObject json;

  public SecurityConfig(JSONObject json) {
    this.json = json;
  }

  public AuthenticationMode getAuthMode() {
    return AuthenticationMode.valueOf(json.optString("authenticationMode", "ARCGIS_TOKEN"));
  }

  public boolean isAllowDirectAccess() {
    return json.optBoolean("allowDirectAccess", true);
  }

  public boolean isFederated() {
    return json.optBoolean("federated");
  }

  /** @return the URL of the portal of a federated server, or null */
  public String getPortalURL() {
    return json.optString("portalURL", null);
  }
}
