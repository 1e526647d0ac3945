package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.json.JSONObject;

/** A permission: a principal allowed or denied an operation on a resource. */
public class Permission {
  private String principal;
  private Rule rule;
  private Resource resource;
  private String operation;

  public String getPrincipal() {
    return principal;
  }

  public Rule getRule() {
    return rule;
  }

  public Resource getResource() {
    return resource;
  }

  public String getOperation() {
    return operation;
  }

  /** Whether the permission allows or denies. */
  public static class Rule {
    private boolean isAllowed;

    public JSONObject toJSON() {
      JSONObject json = new JSONObject();
      json.put("isAllowed", isAllowed);
      return json;
    }
  }

  /** The resource URL a permission is on. */
  public static class Resource {
    private String childURL;

    public String getChildURLAsNullIfRoot() {
      return childURL == null || childURL.isEmpty() || childURL.equals("/") ? null : childURL;
    }
  }
}
