/*
 * Keeps the registered relational datastore types in a concurrent map keyed by type id, seeded
 * from the site's registered list. It also loads the built-in dialect descriptions from a JSON
 * resource bundled with the class. Callers list the registered types and find built-ins not yet
 * registered by comparing dialect information. They can also read manifest.json out of an uploaded
 * zip item, and register or unregister types by id.
 */
package com.esri.arcgis.discovery.admin.services.ads;

import com.esri.arcgis.discovery.admin.dataspace.RelationalDatastoreType;
import com.esri.arcgis.discovery.admin.uploads.Item;
import com.esri.arcgis.discovery.admin.uploads.UploadsManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The registered relational datastore types, kept in memory, and the built-in types they can be made from. */
public class RelationalDatastoreTypeResourceManager {
  /**
   * A concurrent map, so lookups and registration calls from several threads need no extra
   * locking; putting an existing id replaces the earlier type.
   */
  private final Map<String, RelationalDatastoreType> types = new ConcurrentHashMap<String, RelationalDatastoreType>();
  private final UploadsManager uploadsManager;
  private final JSONObject builtInTypes;

  /** @param registered the types that the site holds registered, or null */
  public RelationalDatastoreTypeResourceManager(UploadsManager uploadsManager, org.json.JSONArray registered)
      throws Exception {
    this.uploadsManager = uploadsManager;
    for (int i = 0; registered != null && i < registered.length(); i++) {
      RelationalDatastoreType type = new RelationalDatastoreType();
      for (String key : registered.getJSONObject(i).keySet()) {
        // Copies the entry key by key into a new type object; nested values stay the same objects
        // as in the site array.
        type.put(key, registered.getJSONObject(i).get(key));
      }
      putRelationalDatastoreType(type);
    }
    // Looked up next to this class; the resource must be present for construction to succeed.
    try (InputStream in = getClass().getResourceAsStream("builtInRelationalDatastoreTypes.json")) {
      builtInTypes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  public List<RelationalDatastoreType> getRegisteredRelationalDatastoreTypes() {
    // Returns a snapshot list, so adding to or removing from it does not change the registered
    // map.
    return new ArrayList<RelationalDatastoreType>(types.values());
  }

  public JSONObject getRegisteredRelationalDatastoreTypesJson() {
    JSONArray list = new JSONArray();
    for (RelationalDatastoreType type : types.values()) {
      list.put(type.getPublicJson());
    }
    JSONObject json = new JSONObject();
    json.put("relationalDatastoreTypes", list);
    return json;
  }

  /** @return the built-in types that are not registered yet, with their dialect information */
  public JSONObject getYetRegisteredRelationalDatastoreTypesJson() {
    JSONObject json = new JSONObject();
    for (String name : builtInTypes.keySet()) {
      boolean registered = false;
      for (RelationalDatastoreType type : types.values()) {
        // Custom types are skipped before their manifest is read. For example, with built-ins A
        // and B and one non-custom type whose dialectInfo text equals A's, only B is returned.
        registered |= !type.isCustom() && builtInTypes.get(name).toString()
            .equals(type.getJSONObject("manifest").get("dialectInfo").toString());
      }
      if (!registered) {
        json.put(name, builtInTypes.get(name));
      }
    }
    return json;
  }

  /** @return the type, or null */
  public RelationalDatastoreType getRegisteredRelationalDatastoreType(String id) {
    return types.get(id);
  }

  /** @return the manifest.json of an uploaded .zip item */
  public JSONObject getRelationalDatastoreTypeInfo(String itemID) throws Exception {
    // getItem rescans the uploads directory, and an unknown id yields null, which becomes the
    // error below.
    Item item = uploadsManager.getItem(itemID);
    if (item == null) {
      throw new Exception("Item '" + itemID + "' does not exist.");
    }
    // The zip and the entry stream are both closed by try-with-resources, also when reading or
    // parsing fails.
    try (ZipFile zip = new ZipFile(item.getFile())) {
      ZipEntry entry = zip.getEntry("manifest.json");
      if (entry == null) {
        throw new Exception("Item '" + itemID + "' holds no manifest.json.");
      }
      try (InputStream in = zip.getInputStream(entry)) {
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }

  public JSONObject createDefaultManifest() {
    return new JSONObject();
  }

  /** @return a copy of the built-in type's dialect information, or null for an unknown name */
  public JSONObject describeSupportedRelationalDatastoreType(String typeName) {
    // A null name, or a name absent from the built-ins, gives null rather than an exception.
    org.json.JSONObject dialectInfo = typeName == null ? null : builtInTypes.optJSONObject(typeName);
    // Reparsed into a new object, so callers cannot change the built-in table.
    return dialectInfo == null ? null : new JSONObject(dialectInfo.toString());
  }

  public void putRelationalDatastoreType(RelationalDatastoreType type) {
    // Replaces any type already stored under the same id.
    types.put(type.getId(), type);
  }

  public void registerRelationalDatastoreType(RelationalDatastoreType type, String uploadedItemId) {
    // The upload id is set on the type before it is stored, so the type is never visible without
    // it.
    type.setUploadedItemId(uploadedItemId);
    putRelationalDatastoreType(type);
  }

  public void unregisterRelationalDatastoreType(String id) {
    // Removing an id that is not registered does nothing.
    types.remove(id);
  }
}
