/*
 * An admin error that is answered with HTTP 404.
 */
package com.esri.arcgis.discovery.admin.rest;

import com.esri.arcgis.discovery.admin.AdminException;

/** The requested resource does not exist (404). */
public class ResourceNotFoundException extends AdminException {
  private static final long serialVersionUID = 1L;

  public ResourceNotFoundException(String message) {
    super(message);
    // Replaces the 500 that AdminException sets by default.
    setHttpErrorCode(404);
  }
}
