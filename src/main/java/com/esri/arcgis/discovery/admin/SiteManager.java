/*
 * Loads the site configuration once from site.json and keeps one shared instance that hands out
 * the security, system, service, upload, relational datastore type and webhook managers built from
 * it. The first getInstance call reads the file and builds every manager, and later calls return
 * the same object.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.SiteSecurityManager;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.services.ads.RelationalDatastoreTypeResourceManager;
import com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHookManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.system.SystemManager;
import com.esri.arcgis.discovery.admin.system.SystemProperties;
import com.esri.arcgis.discovery.admin.uploads.UploadsManager;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The site, loaded once from site.json in the directory named by the system property site.dir. */
public class SiteManager {
  /**
   * Set by the first successful getInstance; it stays null after a failed load, so the next call
   * tries again.
   */
  private static SiteManager instance;
  private final JSONObject site;
  private final SiteSecurityManager securityManager;
  private final SystemManager systemManager;
  private final ServiceManager serviceManager;
  private final UploadsManager uploadsManager;
  private final RelationalDatastoreTypeResourceManager relationalDatastoreTypeManager;
  private final GISServiceWebHookManager webHookManager = new GISServiceWebHookManager();

  private SiteManager(File dir) throws Exception {
    // Read as UTF-8 from site.json in the given directory; a missing or malformed file throws out
    // of the constructor.
    site = new JSONObject(new String(Files.readAllBytes(new File(dir, "site.json").toPath()), StandardCharsets.UTF_8));
    org.json.JSONObject security = site.optJSONObject("security");
    // A missing security section yields a config built from an empty object; the section is
    // carried over through its text into a new JSONObject.
    securityManager = new SiteSecurityManager(new ConfigStore(site),
        new SecurityConfig(new JSONObject(security == null ? "{}" : security.toString())));
    org.json.JSONObject properties = site.optJSONObject("properties");
    // A missing properties section gets the same empty-object default.
    systemManager = new SystemManager(new SystemProperties(properties == null ? "{}" : properties.toString()));
    serviceManager = new ServiceManager(site);
    uploadsManager = new UploadsManager(new File(dir, "uploads"));
    // Built after the uploads manager because it takes it; the relationalDatastoreTypes array is
    // null when the key is absent.
    relationalDatastoreTypeManager = new RelationalDatastoreTypeResourceManager(uploadsManager,
        site.optJSONArray("relationalDatastoreTypes"));
  }

  public static synchronized SiteManager getInstance() throws AdminException {
    if (instance == null) {
      try {
        // Falls back to a relative directory named site when site.dir is unset.
        instance = new SiteManager(new File(System.getProperty("site.dir", "site")));
      } catch (Exception e) {
        // Any failure, I/O or JSON, becomes an AdminException that answers 500 and carries the
        // cause's text.
        throw new AdminException("The site could not be loaded: " + e);
      }
    }
    return instance;
  }

  public boolean isSiteReadOnly() {
    // False when readOnly is missing.
    return site.optBoolean("readOnly");
  }

  public SiteSecurityManager getSecurityManager() {
    return securityManager;
  }

  public SystemManager getSystemManager() {
    return systemManager;
  }

  public ServiceManager getServiceManager() {
    return serviceManager;
  }

  public UploadsManager getUploadsManager() {
    return uploadsManager;
  }

  public RelationalDatastoreTypeResourceManager getRelationalDatastoreTypeManager() {
    return relationalDatastoreTypeManager;
  }

  public GISServiceWebHookManager getGISServiceWebHookManager() {
    return webHookManager;
  }
}
