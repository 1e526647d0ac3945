package com.esri.arcgis.discovery.admin.system;

/** The site's system settings. */
public class SystemManager {
  private final SystemProperties properties;

  public SystemManager(SystemProperties properties) {
    this.properties = properties;
  }

  public SystemProperties getProperties() {
    return properties;
  }

  /** @return true if JSON may be sent with the legacy text/plain content type */
  public boolean allowLegacyContentType() {
    return properties.optBoolean("allowLegacyContentType");
  }
}
