/*
 * Holds what a portal answers for a token: the user name, the privilege and the admin categories.
 * The constructor sets these once and the getters only read them.
 */
package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.json.JSONArray;

/** What a portal answers for a valid token. */
public class TokenParams {
  private final String username;
  private final Privilege privilege;
  /**
   * May be null, as when the portal's answer carries no adminCategories array.
   */
  private final JSONArray adminCategories;

  public TokenParams(String username, Privilege privilege, JSONArray adminCategories) {
    this.username = username;
    this.privilege = privilege;
    this.adminCategories = adminCategories;
  }

  public String getUsername() {
    return username;
  }

  public Privilege getPrivilege() {
    return privilege;
  }

  public JSONArray getAdminCategories() {
    return adminCategories;
  }
}
