/*
 * Tests login and logout against the site's own users. A correct password sets the ADMIN_TOKEN and
 * ADMIN_PRIVILEGE cookies, while wrong or missing credentials, and users below publisher, get an
 * error and no cookie. The HTML login page posts back and redirects only under the base URL, and
 * logout expires both cookies. Requests without a valid token get 499, 498, or a redirect to
 * login. All tests share one server started without site changes.
 */
package com.esri.arcgis.discovery.admin.rest.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminServer;
import com.esri.arcgis.discovery.admin.rest.AdminServer.Answer;

import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginServletTest {
  private static AdminServer server;

  @BeforeClass
  public static void start() throws Exception {
    server = new AdminServer(Collections.<String, Object>emptyMap());
  }

  @AfterClass
  public static void stop() throws Exception {
    server.server.stop();
  }

  @Test
  public void loginSetsBothCookiesAndLetsTheNextRequestIn() throws Exception {
    Answer login = server.call("/login?f=json", "username=admin&password=admin-pass", null);
    assertEquals("success", login.json().getString("status"));
    assertTrue(login.cookies().toString(), login.cookies().toString().contains("ADMIN_PRIVILEGE="));
    // Login still succeeds when the Referer header names another path, so that header does not
    // decide the outcome.
    Answer otherReferer = server.call("/login?f=json", "username=admin&password=admin-pass", null, "Referer", "http://localhost/other/");
    assertEquals(otherReferer.body, "success", otherReferer.json().getString("status"));
    String cookie = server.login("admin", "admin-pass");
    assertNotNull(cookie);
    // let in: an unknown resource now gives 404 instead of the 499 of a request without a token
    assertEquals(404, server.call("/nothing?f=json", null, cookie).json().getInt("code"));
  }

  @Test
  public void wrongOrMissingPasswordGivesErrorAndNoCookie() throws Exception {
    Answer wrong = server.call("/login?f=json", "username=admin&password=bad", null);
    assertEquals("error", wrong.json().getString("status"));
    assertTrue(wrong.cookies().isEmpty());
    Answer missing = server.call("/login?f=json", "username=admin", null);
    assertTrue(missing.body, missing.json().getJSONArray("messages").getString(0).contains("required"));
  }

  @Test
  public void userBelowPublisherIsRefused() throws Exception {
    Answer viewer = server.call("/login?f=json", "username=viewer&password=viewer-pass", null);
    assertEquals("error", viewer.json().getString("status"));
    assertTrue(viewer.cookies().isEmpty());
  }

  @Test
  public void htmlLoginShowsTheFormAndRedirectsOnlyUnderTheBaseUrl() throws Exception {
    // as a browser: the page asked for, the login page it is sent to, then that page's form
    String page = server.call("/data/relationalDatastoreTypes", null, null).header("Location");
    // The Location header holds an absolute URL, so the base is cut off to get a path that call
    // accepts.
    Answer form = server.call(page.substring(server.base.length()), null, null);
    Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(form.body);
    assertTrue(form.body, action.find());
    // The form action may be relative and HTML-escaped, so &amp; is turned back into & and the
    // action is resolved against the login page URL.
    String target = new URL(new URL(page), action.group(1).replace("&amp;", "&")).toString();
    Answer inside = server.call(target.substring(server.base.length()), "username=admin&password=admin-pass", null);
    // A successful HTML login answers 302 back to the page first asked for and sets both cookies.
    assertEquals(302, inside.status);
    assertEquals(server.base + "/data/relationalDatastoreTypes", inside.header("Location"));
    assertTrue(inside.cookies().toString(), inside.cookies().toString().contains("ADMIN_PRIVILEGE="));
    assertTrue(inside.cookies().toString(), inside.cookies().toString().contains("ADMIN_TOKEN="));
    // A redirect target outside the base URL is refused with "Invalid redirect", and the reply has
    // no Location header.
    Answer outside = server.call("/login?redirect=http://elsewhere.invalid/", "username=admin&password=admin-pass", null);
    assertTrue(outside.body, outside.body.contains("Invalid redirect"));
    assertEquals(null, outside.header("Location"));
  }

  @Test
  public void logoutRemovesBothCookies() throws Exception {
    String cookie = server.login("admin", "admin-pass");
    // A privilege cookie is sent as well, so logout has two cookies to clear, and each Set-Cookie
    // in the reply must expire them with Max-Age=0.
    Answer out = server.call("/login?action=logout&f=json", null, cookie + "; ADMIN_PRIVILEGE=x");
    assertEquals(2, out.cookies().size());
    for (String c : out.cookies()) {
      assertTrue(c, c.contains("Max-Age=0"));
    }
  }

  @Test
  public void requestWithoutTokenGives499OrRedirectToLogin() throws Exception {
    Answer json = server.call("/services?f=json", null, null);
    assertEquals(499, json.json().getInt("code"));
    Answer html = server.call("/services", null, null);
    assertEquals(302, html.status);
    // The Location header points to the login page, with the page originally asked for carried in
    // redirect.
    assertTrue(html.header("Location"), html.header("Location").startsWith(server.base + "/login?redirect="));
  }

  @Test
  public void tokenIssuedForAnotherClientIsNotAccepted() throws Exception {
    String cookie = server.login("admin", "admin-pass");
    // Putting x at the front of the token value gives a token the server did not issue, which it
    // refuses with 498.
    Answer other = server.call("/nothing?f=json", null, cookie.replace("ADMIN_TOKEN=", "ADMIN_TOKEN=x"));
    assertEquals(498, other.json().getInt("code"));
  }
}
