package com.esri.arcgis.discovery.admin;

/** A change was asked of a read-only site. */
public class SiteReadOnlyException extends AdminException {
  private static final long serialVersionUID = 1L;

  public SiteReadOnlyException(String message) {
    super(message);
    setHttpErrorCode(403);
  }
}
