/*
 * Admin error whose constructor always sets HTTP error code 400, a bad-request answer, so callers
 * supply only the message.
 */
package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminException;

/** Error answered with HTTP code 400. */
public class UnsupportedFormatException extends AdminException {
  private static final long serialVersionUID = 1L;

  public UnsupportedFormatException(String message) {
    super(message);
    setHttpErrorCode(400);
  }
}
