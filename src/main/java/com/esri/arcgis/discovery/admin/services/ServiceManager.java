/*
 * Loads folders and service configurations once from the site JSON into two lists, then answers
 * every lookup by a linear scan over them. The root folder, named "", is always first. Services
 * are matched to folders by their folder string, and getService first narrows to one folder, then
 * matches name and type.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The site's folders and services. */
public class ServiceManager {
  private final List<Folder> folders = new ArrayList<Folder>();
  private final List<ServiceCfg> services = new ArrayList<ServiceCfg>();

  public ServiceManager(org.json.JSONObject site) {
    // Added first, so the root folder exists even when the site lists no folders.
    folders.add(new Folder(""));
    org.json.JSONArray f = site.optJSONArray("folders");
    for (int i = 0; f != null && i < f.length(); i++) {
      folders.add(new Folder(f.getString(i)));
    }
    org.json.JSONArray s = site.optJSONArray("services");
    for (int i = 0; s != null && i < s.length(); i++) {
      // Each entry is copied by reparsing its text into the application's JSONObject type.
      services.add(new ServiceCfg(new JSONObject(s.getJSONObject(i).toString())));
    }
  }

  public List<Folder> getAllFolders() {
    return folders;
  }

  /** @return the folder of that name, or null */
  public Folder getFolder(String name) {
    for (Folder folder : folders) {
      if (folder.getName().equals(name)) {
        return folder;
      }
    }
    return null;
  }

  public List<ServiceCfg> getAllServiceCfgs(String folderName) {
    List<ServiceCfg> list = new ArrayList<ServiceCfg>();
    for (ServiceCfg cfg : services) {
      // Exact, case-sensitive match; a service with no folder field reads as "" and so lands in
      // the root folder.
      if (cfg.getFolderName().equals(folderName)) {
        list.add(cfg);
      }
    }
    return list;
  }

  /** @return the service, or null if the folder holds none of that name and type */
  public Service getService(String folderName, String name, String type) {
    for (ServiceCfg cfg : getAllServiceCfgs(folderName)) {
      if (cfg.getName().equals(name) && cfg.getType().equals(type)) {
        // The new Service wraps the same JSON object as the stored configuration, so the two share
        // state.
        return new Service(cfg.json);
      }
    }
    return null;
  }
}
