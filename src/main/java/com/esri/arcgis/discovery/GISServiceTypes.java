/*
 * Service type names; the webhook checks compare service type strings to these spellings.
 */
package com.esri.arcgis.discovery;

/** Service types. */
public enum GISServiceTypes {
  MapServer, FeatureServer, GPServer, RelationalCatalogServer
}
