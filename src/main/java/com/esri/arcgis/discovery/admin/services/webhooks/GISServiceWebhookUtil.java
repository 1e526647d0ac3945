package com.esri.arcgis.discovery.admin.services.webhooks;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.system.SystemProperties;

/** Reads the site properties that govern service webhooks. */
public class GISServiceWebhookUtil {
  /** @return false if the site property disableServiceWebhooks is true */
  public static boolean isWebhookEnabled() throws Exception {
    SystemProperties properties = SiteManager.getInstance().getSystemManager().getProperties();
    return !properties.optBoolean("disableServiceWebhooks");
  }

  /** @return false if the site property allowServiceWebhooks is false */
  public static boolean isWebhooksAllowed() throws Exception {
    SystemProperties properties = SiteManager.getInstance().getSystemManager().getProperties();
    return properties.optBoolean("allowServiceWebhooks", true);
  }
}
