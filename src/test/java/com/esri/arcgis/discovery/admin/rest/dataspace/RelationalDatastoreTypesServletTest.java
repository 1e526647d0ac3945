/*
 * Tests the relational datastore types resource: listing, registering built-in and custom types,
 * showing an item with its dependent services, updating dialect info and unregistering. Before
 * login, start writes two zip uploads under uploads/item1 and uploads/item2 of the site copy, each
 * with a manifest.json whose dialectInfo name is Custom. item1 is registered as a custom type, and
 * other.zip is expected on the register form. All tests share one server, so types registered in
 * one test stay for the others, and tests work with the ids the server returns; sample-type-id
 * comes from the sample site.
 */
package com.esri.arcgis.discovery.admin.rest.dataspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RelationalDatastoreTypesServletTest {
  private static final String TYPES = "/data/relationalDatastoreTypes";
  private static AdminServer server;
  private static String admin;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>emptyMap());
    for (String name : new String[] {"item1/custom.zip", "item2/other.zip"}) {
      // The upload directory is created first because newOutputStream does not create missing
      // parent directories.
      Files.createDirectories(server.siteDir.resolve("uploads/" + name).getParent());
      // Resources close in reverse order, so the zip stream finishes the archive before the file
      // stream closes, and both complete before login.
      try (OutputStream out = Files.newOutputStream(server.siteDir.resolve("uploads/" + name));
          ZipOutputStream zip = new ZipOutputStream(out)) {
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write("{\"dialectInfo\":{\"name\":\"Custom\"}}".getBytes(StandardCharsets.UTF_8));
      }
    }
    admin = server.login("admin", "admin-pass");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  private static JSONObject json(String path, String form) throws Exception {
    // Appends f=json with & when the path already has a query and with ? otherwise, so
    // "/x?type=Oracle" becomes "/x?type=Oracle&f=json".
    return server.call(path + (path.contains("?") ? "&" : "?") + "f=json", form, admin).json();
  }

  private static String register(String query) throws Exception {
    // A null form makes this a GET, and the query ends up as for example
    // "/register?type=SQLServer&f=json".
    JSONObject created = json(TYPES + "/register?" + query, null);
    // The whole reply serves as the assertion message, so a failed registration shows the server's
    // messages.
    assertEquals(created.toString(), "success", created.getString("status"));
    return created.getString("id");
  }

  @Test
  public void listsTheRegisteredTypes() throws Exception {
    // With f=json the first listed type must be sample-type-id; the call without f returns the
    // HTML page, which must also name it.
    assertEquals("sample-type-id", json(TYPES, null).getJSONArray("relationalDatastoreTypes").getJSONObject(0).getString("id"));
    assertTrue(server.call(TYPES, null, admin).body.contains("sample-type-id"));
  }

  @Test
  public void registersBuiltInAndCustomTypes() throws Exception {
    String builtIn = register("type=SQLServer");
    JSONObject type = json(TYPES + "/" + builtIn, null);
    assertEquals("SQLServer", type.getJSONObject("manifest").getJSONObject("dialectInfo").getString("name"));
    assertFalse(type.getBoolean("isCustom"));
    String custom = register("itemId=item1");
    type = json(TYPES + "/" + custom, null);
    assertEquals("Custom", type.getJSONObject("manifest").getJSONObject("dialectInfo").getString("name"));
    assertEquals("item1", type.getString("uploadedItemId"));
    assertEquals("/relationalDatastoreTypes/" + custom, type.getString("path"));
    // An unknown built-in type name is refused with a message that repeats the name.
    assertTrue(json(TYPES + "/register?type=Nope", null).getJSONArray("messages").getString(0).contains("Nope"));
  }

  @Test
  public void registerFormListsUnregisteredZipItemsAndIsHiddenFromNonAdmins() throws Exception {
    // The register form, fetched as HTML by the admin, must list the upload other.zip, which was
    // never registered.
    assertTrue(server.call(TYPES + "/register", null, admin).body.contains("other.zip"));
    String publisher = server.login("publisher", "publisher-pass");
    // A publisher asking for the register operation gets JSON code 404, so the operation stays
    // hidden from that user.
    assertEquals(404, server.call(TYPES + "/register?f=json&type=Oracle", null, publisher).json().getInt("code"));
  }

  @Test
  public void itemShowsDependentServices() throws Exception {
    JSONObject type = json(TYPES + "/sample-type-id", null);
    // The dependent services must come back as exactly this array, in this order, for the sample
    // type.
    assertEquals("[\"Catalog.RelationalCatalogServer\",\"Hosted/Orders.RelationalCatalogServer\"]",
        type.getJSONArray("dependentServices").toString());
    assertTrue(server.call(TYPES + "/sample-type-id", null, admin).body.contains("Hosted/Orders.RelationalCatalogServer"));
  }

  @Test
  public void updatesDialectInfo() throws Exception {
    String id = register("type=Oracle");
    // The dialect info is URL-encoded so that its braces, quotes, colon and comma survive form
    // decoding.
    String form = "dialectInfo=" + URLEncoder.encode("{\"name\":\"Oracle\",\"maxIdentifierLength\":30}", "UTF-8");
    assertEquals("success", json(TYPES + "/" + id + "/update", form).getString("status"));
    assertEquals(30, json(TYPES + "/" + id, null).getJSONObject("manifest").getJSONObject("dialectInfo").getInt("maxIdentifierLength"));
    // %7Bbad decodes to "{bad", which is not valid JSON, and "dialectInfo=+" decodes to a single
    // space, which must also give an error status.
    assertTrue(json(TYPES + "/" + id + "/update", "dialectInfo=%7Bbad").getJSONArray("messages").getString(0).contains("JSON"));
    assertEquals("error", json(TYPES + "/" + id + "/update", "dialectInfo=+").getString("status"));
  }

  @Test
  public void unregistersTypes() throws Exception {
    String id = register("type=PostgreSQL");
    // A GET of unregister returns a confirmation page with a post form; only the POST with an
    // empty form removes the type.
    assertTrue(server.call(TYPES + "/" + id + "/unregister", null, admin).body.contains("<form method=\"post\""));
    assertEquals("success", json(TYPES + "/" + id + "/unregister", "").getString("status"));
    assertFalse(json(TYPES, null).toString().contains(id));
    // Unregistering the same id a second time reports that it does not exist.
    assertTrue(json(TYPES + "/" + id + "/unregister", "").getJSONArray("messages").getString(0).contains("does not exist"));
  }
}
