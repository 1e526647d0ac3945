/*
 * Checks how errors are reported. JSON replies carry status error, a code and messages. f=pjson
 * indents the JSON, and a callback parameter wraps it in a function call. Without f, an HTML page
 * shows the code and message, and an unsupported f value gives 400.
 */
package com.esri.arcgis.discovery.admin.rest.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorFilterTest {
  private static AdminServer server;
  private static String cookie;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>emptyMap());
    cookie = server.login("admin", "admin-pass");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  /**
   * Every call here is a GET, and the status is checked in this method so each test only looks at
   * code and messages.
   */
  private static JSONObject error(String path, String cookie) throws Exception {
    JSONObject json = server.call(path, null, cookie).json();
    assertEquals("error", json.getString("status"));
    return json;
  }

  @Test
  public void jsonErrorsCarryTheirCodeAndMessage() throws Exception {
    JSONObject notFound = error("/nothing?f=json", cookie);
    assertEquals(404, notFound.getInt("code"));
    assertEquals("Could not find resource or operation '/nothing' on the system.", notFound.getJSONArray("messages").getString(0));
    // A token cookie the server did not issue gives 498, and a GET of login with f=json and no
    // cookie gives 403.
    assertEquals(498, error("/nothing?f=json", "ADMIN_TOKEN=stale|").getInt("code"));
    assertEquals(403, error("/login?f=json", null).getInt("code"));
    // An unknown datastore type id reaches the servlet, which fails with 500 and the message "Item
    // not found." rather than a 404.
    JSONObject failed = error("/data/relationalDatastoreTypes/unknown?f=json", cookie);
    assertEquals(500, failed.getInt("code"));
    assertEquals("Item not found.", failed.getJSONArray("messages").getString(0));
  }

  @Test
  public void pjsonIsIndentedAndCallbackWrapsIt() throws Exception {
    Answer pjson = server.call("/nothing?f=pjson", null, cookie);
    // pjson puts two spaces before each key, so the code appears on its own indented line.
    assertTrue(pjson.body, pjson.body.contains("\n  \"code\": 404"));
    Answer jsonp = server.call("/nothing?f=json&callback=handle", null, cookie);
    assertTrue(jsonp.body, jsonp.body.startsWith("handle({") && jsonp.body.endsWith("});"));
  }

  @Test
  public void htmlErrorPageShowsCodeAndMessage() throws Exception {
    Answer html = server.call("/nothing", null, cookie);
    assertTrue(html.body, html.body.contains("404") && html.body.contains("Could not find resource"));
    Answer format = server.call("/nothing?f=xml", null, cookie);
    assertTrue(format.body, format.body.contains("400") && format.body.contains("Unsupported response format"));
  }
}
