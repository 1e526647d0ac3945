package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.json.JSONArray;

/** Reads the admin categories that a portal gives a user of a federated server. */
public class PrivilegeManager {
  private final JSONArray adminCategories;

  public PrivilegeManager(JSONArray adminCategories) {
    this.adminCategories = adminCategories;
  }

  /** @return true if the portal restricts the user by admin categories */
  public boolean isFederatedServer() {
    return adminCategories != null;
  }

  /** @return true if the categories let the user log in to the admin API */
  public boolean isLoginAdmin() {
    for (int i = 0; i < adminCategories.length(); i++) {
      if ("admin".equalsIgnoreCase(adminCategories.optString(i))) {
        return true;
      }
    }
    return false;
  }
}
