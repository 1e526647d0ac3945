/*
 * Starts the server with site.json's readOnly key set to true. Checks that a logged-in
 * administrator gets JSON code 403 when registering, updating or unregistering a datastore type
 * and when creating a webhook.
 */
package com.esri.arcgis.discovery.admin.rest.dataspace;

import static org.junit.Assert.assertEquals;

import com.esri.arcgis.discovery.admin.rest.AdminServer;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReadOnlySiteTest {
  private static AdminServer server;
  private static String admin;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>singletonMap("readOnly", true));
    admin = server.login("admin", "admin-pass");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  private static int code(String path) throws Exception {
    // Every request is a POST carrying an empty dialectInfo JSON object, so refusal is checked on
    // write requests that send a form.
    return server.call(path, "dialectInfo=%7B%7D", admin).json().getInt("code");
  }

  @Test
  public void readOnlySiteRefusesChanges() throws Exception {
    assertEquals(403, code("/data/relationalDatastoreTypes/register?f=json&type=Oracle"));
    assertEquals(403, code("/data/relationalDatastoreTypes/sample-type-id/update?f=json"));
    assertEquals(403, code("/data/relationalDatastoreTypes/sample-type-id/unregister?f=json"));
    assertEquals(403, code("/services/Hosted/Parcels.FeatureServer/webhooks/createWebhook?f=json"));
  }
}
