/*
 * Log code 6500 refuses direct login on a site secured by the web adaptor, except for the primary
 * site administrator.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

/** Log codes of the administration. */
public class AgsadminLogCode {
  public static final LogCode WEB_ADAPTOR_AUTH_ONLY = new LogCode(6500,
      "The site is secured by the web adaptor. Only the primary site administrator may log in directly.");
}
