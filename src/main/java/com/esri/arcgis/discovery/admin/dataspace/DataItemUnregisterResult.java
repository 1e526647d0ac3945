/*
 * Gives the outcomes of unregistering a data item, each with a status word and a message, and
 * turns them into a JSON result.
 */
package com.esri.arcgis.discovery.admin.dataspace;

import com.esri.arcgis.discovery.json.JSONObject;

/** The outcome of unregistering a data item. */
public enum DataItemUnregisterResult {
  SUCCESS("success", "The item was unregistered."),
  DOES_NOT_EXIST("error", "The item does not exist.");

  private final String status;
  private final String message;

  DataItemUnregisterResult(String status, String message) {
    this.status = status;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    json.put("status", status);
    // Only failures list their message, e.g. {status: error, messages: [The item does not
    // exist.]}.
    if (this != SUCCESS) {
      json.put("messages", new org.json.JSONArray().put(message));
    }
    return json;
  }
}
