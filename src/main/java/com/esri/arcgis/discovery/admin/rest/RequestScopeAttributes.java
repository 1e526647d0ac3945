/*
 * Attribute names under which the front filter, the servlets and the views pass objects within one
 * request.
 */
package com.esri.arcgis.discovery.admin.rest;

/** Names of the request attributes that the filter, the servlets and the views share. */
public class RequestScopeAttributes {
  /**
   * Holds the AdminRequest, which the filter stores before any servlet runs.
   */
  public static final String ADMIN_REQUEST_OBJ = "adminRequest";
  /**
   * Servlets leave their JSON answer here, and the filter writes it after the forward.
   */
  public static final String JSON_RESPONSE = "jsonResponse";
  public static final String EXCEPTION = "exception";
  public static final String ERROR_CODE = "errorCode";
  public static final String REDIRECT = "redirect";
  public static final String PRIVILEGE = "privilege";
  /**
   * The filter sets this together with FOLDER_INFO when it routes a webhook path.
   */
  public static final String SERVICE = "service";
  public static final String FOLDER_INFO = "folderInfo";
  public static final String MACHINE = "machine";
  public static final String WEBHOOK = "webhook";
  public static final String METRIC = "metric";
  public static final String CLUSTER = "cluster";
  public static final String ROOT_ITEMS = "rootItems";
  public static final String LIST_OF_SITE_RESOURCES = "listOfSiteResources";
  public static final String ARRAY_OF_ITEMS = "arrayOfItems";
  public static final String RDT_ITEM = "rdtItem";
  public static final String RDT_DEPENDENT_SERVICES = "rdtDependentServices";
  public static final String DATA_STORE_ITEM = "dataStoreItem";
  /**
   * Read by the servlet that shows a single webhook.
   */
  public static final String GIS_SERVICE_WEBHOOK = "gisServiceWebhook";
  public static final String GIS_SERVICE_WEBHOOKS = "gisServiceWebhooks";
}
