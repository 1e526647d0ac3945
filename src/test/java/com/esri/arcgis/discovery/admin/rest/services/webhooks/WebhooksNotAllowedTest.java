/*
 * Starts an AdminServer with allowServiceWebhooks set to false and checks, signed in as admin,
 * that a JSON request for the Parcels feature service's webhooks answers with a body containing
 * webhooksNotAllowed.
 */
package com.esri.arcgis.discovery.admin.rest.services.webhooks;

import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebhooksNotAllowedTest {
  private static AdminServer server;

  @BeforeClass
  public static void start() throws Exception {
    // disableServiceWebhooks is left out, so only the allow flag turns webhooks off here.
    server = new AdminServer(Collections.<String, Object>singletonMap("properties",
        new JSONObject("{\"allowServiceWebhooks\":false}")));
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  @Test
  public void webhooksNotAllowedShowTheErrorPage() throws Exception {
    String admin = server.login("admin", "admin-pass");
    assertTrue(server.call("/services/Hosted/Parcels.FeatureServer/webhooks?f=json", null, admin).body.contains("webhooksNotAllowed"));
  }
}
