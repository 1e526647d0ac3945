package com.esri.arcgis.discovery.admin.dataspace;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.UUID;

/** A registered relational datastore type: its manifest (with dialectInfo), id, path, custom flag and item. */
public class RelationalDatastoreType extends JSONObject {
  public RelationalDatastoreType() {
    put("id", UUID.randomUUID().toString());
  }

  public String getId() {
    return getString("id");
  }

  public void setPath(String path) {
    put("path", path);
  }

  public void setIsCustom(boolean custom) {
    put("isCustom", custom);
  }

  public boolean isCustom() {
    return optBoolean("isCustom");
  }

  /** @return true if it has a manifest with dialect information */
  public boolean isValid() {
    org.json.JSONObject manifest = optJSONObject("manifest");
    return manifest != null && manifest.optJSONObject("dialectInfo") != null;
  }

  /** @return true for a custom type, whose manifest comes from an uploaded item */
  public boolean isUploadedItemRequired() {
    return isCustom();
  }

  public String getUploadedItemId() {
    return optString("uploadedItemId", null);
  }

  public void setUploadedItemId(String itemId) {
    put("uploadedItemId", itemId);
  }

  public void setDialectInfo(JSONObject dialectInfo) {
    getJSONObject("manifest").put("dialectInfo", dialectInfo);
  }

  public JSONObject getPublicJson() {
    return new JSONObject(toString());
  }
}
