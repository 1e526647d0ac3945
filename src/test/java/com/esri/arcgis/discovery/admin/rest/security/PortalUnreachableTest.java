/*
 * Sets the federated portalURL to a local port that has no listener. Checks that a token login
 * then fails with an incorrect-credentials message and sets no cookie.
 */
package com.esri.arcgis.discovery.admin.rest.security;

import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.net.ServerSocket;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PortalUnreachableTest {
  private static AdminServer server;

  @BeforeClass
  public static void start() throws Exception {
    int closedPort;
    // Binding port 0 and closing the socket straight away leaves a port number with nothing
    // listening on it.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    server = new AdminServer(Collections.<String, Object>singletonMap("security",
        new JSONObject().put("federated", true).put("portalURL", "http://localhost:" + closedPort)));
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  @Test
  public void noPortalGivesTheError() throws Exception {
    Answer answer = server.call("/login?f=json", "token=pubtoken", null);
    assertTrue(answer.body, answer.json().getJSONArray("messages").getString(0).contains("incorrect"));
    assertTrue(answer.cookies().isEmpty());
  }
}
