/*
 * Holds the webhooks of all services in one insertion-ordered set, and every method synchronizes
 * on the manager so lookups and changes never interleave. Service-wide operations first collect
 * that service's webhooks with getWebhooksForService, then act on the collected set. Creation
 * rejects a name or URL already used by the same service and reports which one through a request
 * attribute.
 */
package com.esri.arcgis.discovery.admin.services.webhooks;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/** The services' webhooks, kept in memory. */
public class GISServiceWebHookManager {
  /**
   * GISServiceWebHook defines no equals, so set membership is by object identity, not by name.
   */
  private final Set<GISServiceWebHook> webhooks = new LinkedHashSet<GISServiceWebHook>();

  public synchronized Set<GISServiceWebHook> getWebhooksForService(String folderName, String serviceName,
      String serviceType) {
    // A new set of the same webhook objects, so callers may iterate it while the manager changes.
    Set<GISServiceWebHook> result = new LinkedHashSet<GISServiceWebHook>();
    for (GISServiceWebHook webhook : webhooks) {
      if (webhook.isOf(folderName, serviceName, serviceType)) {
        result.add(webhook);
      }
    }
    return result;
  }

  /** @return the service's webhook of that name, or null */
  public synchronized GISServiceWebHook getWebhook(String name, String folderName, String serviceName,
      String serviceType) {
    for (GISServiceWebHook webhook : getWebhooksForService(folderName, serviceName, serviceType)) {
      if (webhook.getName().equals(name)) {
        return webhook;
      }
    }
    return null;
  }

  /**
   * Adds the webhook unless the service has one of the same name or URL; then sets the request
   * attribute "error" to duplicateName or duplicateUrl and returns false.
   */
  public synchronized boolean createWebhook(GISServiceWebHook webhook, String excludeProperties,
      HttpServletRequest request) {
    for (GISServiceWebHook other : webhooks) {
      if (other.isOf(webhook.folderName(), webhook.serviceName(), webhook.serviceType())) {
        // The name is checked before the URL, so a webhook that clashes on both reports
        // duplicateName.
        if (other.getName().equals(webhook.getName())) {
          request.setAttribute("error", "duplicateName");
          return false;
        }
        if (other.getUrl().equals(webhook.getUrl())) {
          request.setAttribute("error", "duplicateUrl");
          return false;
        }
      }
    }
    webhooks.add(webhook);
    return true;
  }

  public synchronized void activateAllWebhooks(String folderName, String serviceName, String serviceType,
      String user) {
    for (GISServiceWebHook webhook : getWebhooksForService(folderName, serviceName, serviceType)) {
      webhook.setActive(true, user);
    }
  }

  public synchronized void deactivateAllWebhooks(String folderName, String serviceName, String serviceType,
      String user) {
    for (GISServiceWebHook webhook : getWebhooksForService(folderName, serviceName, serviceType)) {
      webhook.setActive(false, user);
    }
  }

  public synchronized void deleteAllWebhooks(String folderName, String serviceName, String serviceType) {
    // removeAll works because the collected set holds the very instances stored here.
    webhooks.removeAll(getWebhooksForService(folderName, serviceName, serviceType));
  }
}
