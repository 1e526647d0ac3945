/*
 * Tests login with portal tokens. A separate Java process is started from stubs/PortalStandIn.java
 * and given a port and a temporary file of four token lines. The site is made federated, with its
 * portalURL set to that port. Publisher and administrator tokens log in, and their cookie lets
 * later requests in. An unknown token, the viewer token and the lockedtoken line are refused
 * without cookies.
 */
package com.esri.arcgis.discovery.admin.rest.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PortalLoginTest {
  private static AdminServer server;
  private static Process portal;

  @BeforeClass
  public static void start() throws Exception {
    int port;
    // Binding port 0 and then closing the socket yields a local port number to hand to the portal
    // process.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Path tokens = Files.createTempFile("tokens", ".txt");
    Files.write(tokens, Arrays.asList("pubtoken publisher PUBLISH", "admintoken boss ADMINISTER admin",
        "lockedtoken boss ADMINISTER security", "viewtoken viewer ACCESS"));
    portal = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "stubs/PortalStandIn.java", String.valueOf(port), tokens.toString()).redirectErrorStream(true).start();
    // Blocks until the process prints its first line, with error output merged in, so the server
    // starts only after the portal process has begun writing.
    new BufferedReader(new InputStreamReader(portal.getInputStream())).readLine();
    server = new AdminServer(Collections.<String, Object>singletonMap("security",
        new JSONObject().put("federated", true).put("portalURL", "http://localhost:" + port)));
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
    // The portal process is ended after the server has stopped.
    portal.destroy();
  }

  private static Answer login(String token) throws Exception {
    return server.call("/login?f=json", "token=" + token, null);
  }

  @Test
  public void publisherAndAdministratorTokensLogIn() throws Exception {
    for (String token : new String[] {"pubtoken", "admintoken"}) {
      Answer answer = login(token);
      assertEquals(answer.body, "success", answer.json().getString("status"));
      String cookies = answer.cookies().toString().replace("\"", "");
      // The cookie value is the token, a bar and the base URL; quotes are stripped from the cookie
      // list first because the value may be quoted.
      assertTrue(cookies, cookies.contains("ADMIN_TOKEN=" + token + "|" + server.base + ";"));
      assertTrue(cookies, cookies.contains("ADMIN_PRIVILEGE="));
      String cookie = "ADMIN_TOKEN=\"" + token + "|" + server.base + "\"";
      // Sending the quoted cookie back gives 404 for an unknown resource rather than a token
      // error, which shows the token was accepted.
      assertEquals(404, server.call("/nothing?f=json", null, cookie).json().getInt("code"));
    }
  }

  @Test
  public void loginPageTakesAPortalToken() throws Exception {
    assertTrue(server.call("/login", null, null).body.contains("name=\"token\""));
    // Empty username and password fields do not stop the token from being used on the HTML form,
    // and success answers 302.
    Answer answer = server.call("/login", "token=pubtoken&username=&password=", null);
    assertEquals(302, answer.status);
    assertTrue(answer.cookies().toString(), answer.cookies().toString().contains("ADMIN_TOKEN="));
  }

  @Test
  public void unknownTokenAndUserBelowPublisherAreRefused() throws Exception {
    for (String token : new String[] {"nosuchtoken", "viewtoken"}) {
      Answer answer = login(token);
      assertTrue(answer.body, answer.json().getJSONArray("messages").getString(0).contains("incorrect"));
      assertTrue(answer.cookies().isEmpty());
    }
  }

  @Test
  public void adminCategoriesThatForbidTheAdminApiAreRefused() throws Exception {
    Answer answer = login("lockedtoken");
    assertTrue(answer.body, answer.json().getJSONArray("messages").getString(0).contains("forbidden"));
    assertTrue(answer.cookies().isEmpty());
  }
}
