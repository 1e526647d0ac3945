/*
 * Tests the webhooks collection of a service: creating, listing and showing webhooks, refusing
 * invalid or duplicate ones, ownership checks for publishers, and activating, deactivating and
 * deleting all. Hosted/Parcels.FeatureServer keeps layer ids and a schedule, Buffer.GPServer
 * accepts webhooks but drops layer ids, and Basemap.MapServer refuses them. All tests share one
 * server, so webhooks created in one test are still there for the others.
 */
package com.esri.arcgis.discovery.admin.rest.services.webhooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GISServiceWebhooksCollectionServletTest {
  private static AdminServer server;
  private static String admin;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>emptyMap());
    admin = server.login("admin", "admin-pass");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  private static JSONObject json(String service, String path, String form, String cookie) throws Exception {
    // Builds "/services/<service>/webhooks<path>?f=json", where path is empty for the collection
    // or starts with a slash; a non-null form makes the request a POST.
    return server.call("/services/" + service + "/webhooks" + path + "?f=json", form, cookie).json();
  }

  private static String message(String service, String form) throws Exception {
    // Returns the first message of a create request sent as the admin, which the callers expect to
    // be an error.
    return json(service, "/createWebhook", form, admin).getJSONArray("messages").getString(0);
  }

  @Test
  public void createsListsAndShowsWebhooks() throws Exception {
    // scheduleInfo is the URL-encoded JSON {"name":"s"}, and the form key ItemIdentification comes
    // back as itemIdentification.
    String form = "name=created&url=http://localhost:9/created&layerIds=0,1&scheduleInfo=%7B%22name%22:%22s%22%7D"
        + "&excludeProperties=a&ItemIdentification=globalId&persist=on&active=true";
    assertEquals("success", json("Hosted/Parcels.FeatureServer", "/createWebhook", form, admin).getString("status"));
    JSONObject hook = json("Hosted/Parcels.FeatureServer", "/created", null, admin);
    assertEquals("0,1", hook.getString("layerIds"));
    assertEquals("s", hook.getJSONObject("scheduleInfo").getString("name"));
    assertEquals("globalId", hook.getString("itemIdentification"));
    assertEquals("on", hook.getString("persist"));
    assertTrue(hook.getBoolean("active"));
    assertTrue(json("Hosted/Parcels.FeatureServer", "", null, admin).getJSONArray("webhooks").toString().contains("created"));
    assertTrue(server.call("/services/Hosted/Parcels.FeatureServer/webhooks", null, admin).body.contains("created"));
    assertTrue(server.call("/services/Hosted/Parcels.FeatureServer/webhooks/created", null, admin).body.contains("Webhook created"));
    // Asking for a webhook name that does not exist gives code 404.
    assertEquals(404, json("Hosted/Parcels.FeatureServer", "/missing", null, admin).getInt("code"));
  }

  @Test
  public void geoprocessingWebhooksTakeNoLayersOrSchedule() throws Exception {
    JSONObject hook = json("Buffer.GPServer", "/createWebhook", "name=gp&url=http://localhost:9/gp&layerIds=x", admin);
    assertEquals("success", hook.getString("status"));
    // layerIds=x is accepted for a geoprocessing service and comes back as an empty string.
    assertEquals("", hook.getString("layerIds"));
  }

  @Test
  public void refusesInvalidOrDuplicateWebhooks() throws Exception {
    // Each invalid field gives a message naming it: a URL that is not HTTP, a name containing a
    // space, and layer ids separated by a semicolon.
    assertTrue(message("Hosted/Parcels.FeatureServer", "name=a1&url=ftp://x&layerIds=0").contains("http"));
    assertTrue(message("Hosted/Parcels.FeatureServer", "name=bad+name&url=http://x&layerIds=0").contains("name"));
    assertTrue(message("Hosted/Parcels.FeatureServer", "name=a2&url=http://x&layerIds=1;2").contains("Layer"));
    // dup is created first, so reusing its name is refused as already existing, and reusing its
    // URL under a new name is refused as already used.
    json("Hosted/Parcels.FeatureServer", "/createWebhook", "name=dup&url=http://localhost:9/dup&layerIds=0", admin);
    assertTrue(message("Hosted/Parcels.FeatureServer", "name=dup&url=http://localhost:9/other&layerIds=0").contains("already exists"));
    assertTrue(message("Hosted/Parcels.FeatureServer", "name=dup2&url=http://localhost:9/dup&layerIds=0").contains("already used"));
    assertTrue(message("Basemap.MapServer", "name=m&url=http://x&layerIds=0").contains("not supported"));
    // Without f=json the reply to an invalid layer id list still contains the layerIdsInvalid
    // text.
    assertTrue(server.call("/services/Hosted/Parcels.FeatureServer/webhooks/createWebhook", "name=a3&url=http://x&layerIds=x", admin)
        .body.contains("layerIdsInvalid"));
  }

  @Test
  public void publisherReachesOnlyTheServicesItOwns() throws Exception {
    String publisher = server.login("publisher", "publisher-pass");
    // The publisher sees the webhooks of the Parcels service but gets a privileges message for
    // Basemap.
    assertTrue(json("Hosted/Parcels.FeatureServer", "", null, publisher).has("webhooks"));
    assertTrue(json("Basemap.MapServer", "", null, publisher).getJSONArray("messages").getString(0).contains("privileges"));
  }

  @Test
  public void activatesDeactivatesAndDeletesAll() throws Exception {
    String publisher = server.login("publisher", "publisher-pass");
    json("Hosted/Parcels.FeatureServer", "/createWebhook", "name=all&url=http://localhost:9/all&layerIds=0", admin);
    // A GET of deactivateAll only shows a form; the POST below is what changes the webhooks.
    assertTrue(server.call("/services/Hosted/Parcels.FeatureServer/webhooks/deactivateAll", null, admin).body.contains("<form"));
    // A deactivation by the publisher marks every webhook of the service inactive, including ones
    // the admin created in other tests, and records publisher as lastUpdatedBy.
    assertEquals("success", json("Hosted/Parcels.FeatureServer", "/deactivateAll", "", publisher).getString("status"));
    JSONArray hooks = json("Hosted/Parcels.FeatureServer", "", null, admin).getJSONArray("webhooks");
    for (int i = 0; i < hooks.length(); i++) {
      assertFalse(hooks.getJSONObject(i).getBoolean("active"));
      assertEquals("publisher", hooks.getJSONObject(i).getString("lastUpdatedBy"));
    }
    json("Hosted/Parcels.FeatureServer", "/activateAll", "", admin);
    assertTrue(json("Hosted/Parcels.FeatureServer", "/all", null, admin).getBoolean("active"));
    // deleteAll empties the list, leaving the service with no webhooks for tests that run after
    // this one.
    json("Hosted/Parcels.FeatureServer", "/deleteAll", "", admin);
    assertEquals(0, json("Hosted/Parcels.FeatureServer", "", null, admin).getJSONArray("webhooks").length());
  }
}
