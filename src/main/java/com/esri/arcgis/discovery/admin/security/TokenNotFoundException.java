/*
 * Admin error whose constructor always sets HTTP error code 499, so callers supply only the
 * message text.
 */
package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminException;

/** Error answered with HTTP code 499. */
public class TokenNotFoundException extends AdminException {
  private static final long serialVersionUID = 1L;

  public TokenNotFoundException(String message) {
    super(message);
    setHttpErrorCode(499);
  }
}
