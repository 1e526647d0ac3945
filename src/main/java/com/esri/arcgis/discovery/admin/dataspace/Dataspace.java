package com.esri.arcgis.discovery.admin.dataspace;

import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;

/** The data space of the site: the registered data items and their log. */
public class Dataspace {
  private static final Logger LOGGER = LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(),
      PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

  public static Logger logger() {
    return LOGGER;
  }
}
