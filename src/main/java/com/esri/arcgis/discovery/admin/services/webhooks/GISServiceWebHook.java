/*
 * Mutable record of one service webhook, tied to a service by folder, service name and type, and
 * named within it. The manager matches webhooks to a service with isOf and checks duplicate names
 * and URLs through the package-private accessors. setActive changes the state and stamps who made
 * the change and when, and toJSON writes every field out.
 */
package com.esri.arcgis.discovery.admin.services.webhooks;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Date;

/** A webhook of a service. */
public class GISServiceWebHook {
  private String id;
  private String name;
  private String folderName;
  private String serviceName;
  private String serviceType;
  private String layerIds;
  private String url;
  private String excludeProperties;
  private boolean active;
  private String itemIdentification;
  private JSONObject scheduleInfo;
  private String persist;
  private Date created;
  private Date modified;
  private String owner;
  private String lastUpdatedBy;

  /**
   * Leaves every field unset: strings, schedule and dates null, active false.
   */
  public GISServiceWebHook() {
  }

  public GISServiceWebHook(String id, String name, String folderName, String serviceName, String serviceType,
      String layerIds, String url, String excludeProperties, boolean active, String itemIdentification,
      JSONObject scheduleInfo, String persist, Date created, Date modified, String owner, String lastUpdatedBy) {
    this.id = id;
    this.name = name;
    this.folderName = folderName;
    this.serviceName = serviceName;
    this.serviceType = serviceType;
    this.layerIds = layerIds;
    this.url = url;
    this.excludeProperties = excludeProperties;
    this.active = active;
    this.itemIdentification = itemIdentification;
    this.scheduleInfo = scheduleInfo;
    this.persist = persist;
    this.created = created;
    this.modified = modified;
    this.owner = owner;
    this.lastUpdatedBy = lastUpdatedBy;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Package-private, so only code in this package, such as the manager's duplicate check, reads
   * the service identity.
   */
  String folderName() {
    return folderName;
  }

  String serviceName() {
    return serviceName;
  }

  String serviceType() {
    return serviceType;
  }

  /** @return true if the webhook belongs to that service */
  public boolean isOf(String folderName, String serviceName, String serviceType) {
    // Case-sensitive comparison; the receiver's three fields must be non-null, while null
    // arguments just give false.
    return this.folderName.equals(folderName) && this.serviceName.equals(serviceName)
        && this.serviceType.equals(serviceType);
  }

  /** Activates or deactivates the webhook, noting who changed it. */
  public void setActive(boolean active, String user) {
    this.active = active;
    this.lastUpdatedBy = user;
    // The modified time becomes now on every call, even when the active flag does not change.
    this.modified = new Date();
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put("id", id);
    json.put("name", name);
    json.put("folderName", folderName);
    json.put("serviceName", serviceName);
    json.put("serviceType", serviceType);
    json.put("layerIds", layerIds);
    json.put("url", url);
    json.put("excludeProperties", excludeProperties);
    json.put("active", active);
    json.put("itemIdentification", itemIdentification);
    json.put("scheduleInfo", scheduleInfo);
    json.put("persist", persist);
    // Dates are written as epoch milliseconds. org.json drops a key whose value is put as null, so
    // unset fields are left out of the output.
    json.put("created", created == null ? null : created.getTime());
    json.put("modified", modified == null ? null : modified.getTime());
    json.put("owner", owner);
    json.put("lastUpdatedBy", lastUpdatedBy);
    return json;
  }
}
