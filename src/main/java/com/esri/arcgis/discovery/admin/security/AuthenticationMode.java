package com.esri.arcgis.discovery.admin.security;

/** How users of the site authenticate. */
public enum AuthenticationMode {
  ARCGIS_TOKEN, WEB_ADAPTOR_AUTHENTICATION
}
