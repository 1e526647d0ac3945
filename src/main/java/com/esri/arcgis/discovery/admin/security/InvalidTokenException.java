/*
 * Admin error whose constructor always sets HTTP error code 498, so callers supply only the
 * message text.
 */
package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminException;

/** Error answered with HTTP code 498. */
public class InvalidTokenException extends AdminException {
  private static final long serialVersionUID = 1L;

  public InvalidTokenException(String message) {
    super(message);
    setHttpErrorCode(498);
  }
}
