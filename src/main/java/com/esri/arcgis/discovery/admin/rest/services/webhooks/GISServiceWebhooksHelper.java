package com.esri.arcgis.discovery.admin.rest.services.webhooks;

import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

/** Rules of the service webhooks resource. */
public class GISServiceWebhooksHelper {

  /** Administrators may change any service's webhooks; a publisher only those of a service it owns. */
  public boolean hasPrivileges(HttpServletRequest request, ServiceManager serviceManager) throws Exception {
    AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
    if (adminRequest.getPrivilege() == Privilege.ADMINISTER) {
      return true;
    }
    Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
    return adminRequest.getPrivilege() == Privilege.PUBLISH && service != null
        && trimLoggedInUsername(adminRequest.getLoggedInUser()).equalsIgnoreCase(service.getOwner());
  }

  /** @return the webhook's JSON without the service that the URL already names */
  public static JSONObject returnFixedWebhook(JSONObject webhook) {
    webhook.remove("folderName");
    webhook.remove("serviceName");
    webhook.remove("serviceType");
    return webhook;
  }

  /** @return the user name without a domain before a backslash */
  public String trimLoggedInUsername(String user) {
    return user == null ? null : user.substring(user.lastIndexOf('\\') + 1).trim();
  }

  /** Feature and map services need change tracking for webhooks; geoprocessing services always take them. */
  public boolean isWebhookNotEditable(String folderName, String serviceName, String serviceType,
      String capabilities, HttpServletRequest request) {
    if ("GPServer".equals(serviceType)) {
      return false;
    }
    if ("FeatureServer".equals(serviceType) || "MapServer".equals(serviceType)) {
      return capabilities == null || !capabilities.toLowerCase().contains("changetracking");
    }
    return true;
  }

  /** @return true for a name of letters, digits, '_' and '-', at most 128 characters */
  public boolean isWebhookNameValid(String name) {
    return name.matches("[A-Za-z0-9_-]{1,128}");
  }

  /** @return the default schedule: every 20 seconds */
  public JSONObject scheduleInfo() {
    return new JSONObject("{\"name\":\"Default\",\"recurrenceInfo\":{\"frequency\":\"second\",\"interval\":20}}");
  }
}
