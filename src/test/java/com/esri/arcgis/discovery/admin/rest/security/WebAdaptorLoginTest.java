/*
 * Runs the site in web adaptor authentication mode with direct access disallowed. A direct login
 * by an ordinary user is refused with a web adaptor message. The siteadmin account and a site key
 * given as both name and password still log in, and a wrong siteadmin password gets an
 * incorrect-credentials message.
 */
package com.esri.arcgis.discovery.admin.rest.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebAdaptorLoginTest {
  private static AdminServer server;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>singletonMap("security",
        new JSONObject("{\"authenticationMode\":\"WEB_ADAPTOR_AUTHENTICATION\",\"allowDirectAccess\":false}")));
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  @Test
  public void onlySuperUserOrSiteKeyLogInDirectly() throws Exception {
    Answer user = server.call("/login?f=json", "username=admin&password=admin-pass", null);
    assertTrue(user.body, user.json().getJSONArray("messages").getString(0).contains("web adaptor"));
    assertTrue(user.cookies().isEmpty());
    Answer superUser = server.call("/login?f=json", "username=siteadmin&password=siteadmin-pass", null);
    assertEquals("success", superUser.json().getString("status"));
    Answer siteKey = server.call("/login?f=json", "username=site-key-1234&password=site-key-1234", null);
    assertEquals("success", siteKey.json().getString("status"));
    Answer wrongSuper = server.call("/login?f=json", "username=siteadmin&password=bad", null);
    assertTrue(wrongSuper.body, wrongSuper.json().getJSONArray("messages").getString(0).contains("incorrect"));
  }

  @Test
  public void webAdaptorRequestLogsInAnyUser() throws Exception {
    // With an X-Forwarded-Host header the request is treated as coming through the web adaptor, so
    // the same ordinary user now logs in.
    Answer user = server.call("/login?f=json", "username=admin&password=admin-pass", null, "X-Forwarded-Host", "gateway");
    assertEquals("success", user.json().getString("status"));
  }
}
