package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.json.JSONObject;

/** The site's stored configuration: super user, site key and users. */
public class ConfigStore {
  private final JSONObject site;

  public ConfigStore(JSONObject site) {
    this.site = site;
  }

  public String getSuperUserName() {
    return site.getJSONObject("superUser").getString("username");
  }

  public String getSiteKey() {
    return site.getString("siteKey");
  }

  /** @return false if the credentials are the super user's, or the site key given as user and password */
  public boolean isNotSuperUserOrSiteKey(String user, String password) {
    org.json.JSONObject su = site.getJSONObject("superUser");
    if (su.getString("username").equalsIgnoreCase(user) && su.getString("password").equals(password)) {
      return false;
    }
    return !(getSiteKey().equals(user) && getSiteKey().equals(password));
  }

  /** @return the user's entry, or null */
  public JSONObject getUser(String name) {
    org.json.JSONArray users = site.optJSONArray("users");
    for (int i = 0; users != null && i < users.length(); i++) {
      if (users.getJSONObject(i).getString("username").equalsIgnoreCase(name)) {
        return new JSONObject(users.getJSONObject(i).toString());
      }
    }
    return null;
  }
}
