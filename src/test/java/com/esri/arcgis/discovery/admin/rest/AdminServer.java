/*
 * Starts the web application in src/main/webapp under /admin on an embedded Jetty server. The
 * server gets a port chosen by the system and uses a temporary copy of the site directory whose
 * site.json has some top-level keys replaced. Each test class builds one instance, gets a token
 * cookie from login, and then sends requests through call, reading status, headers and body from
 * the returned Answer. The class stops server itself when it is done.
 */
package com.esri.arcgis.discovery.admin.rest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;

/** Runs the real web.xml in Jetty on a free local port, over a copy of the sample site. */
public class AdminServer {
  /**
   * Port 0 lets the system choose a free port; the real port is read back into base after start.
   */
  public final Server server = new Server(0);
  public final Path siteDir;
  public String base;

  /** @param siteChanges top-level keys of site.json to replace (each test class runs in its own JVM) */
  public AdminServer(Map<String, Object> siteChanges) throws Exception {
    siteDir = Files.createTempDirectory("site");
    JSONObject site = new JSONObject(new String(Files.readAllBytes(Paths.get("site/site.json")), StandardCharsets.UTF_8));
    for (Map.Entry<String, Object> e : siteChanges.entrySet()) {
      site.put(e.getKey(), e.getValue());
    }
    // The changed site.json is written first and skipped in the walk below, because Files.copy
    // without a replace option would fail on a file that already exists.
    Files.write(siteDir.resolve("site.json"), site.toString().getBytes(StandardCharsets.UTF_8));
    try (Stream<Path> files = Files.walk(Paths.get("site"))) {
      for (Path p : (Iterable<Path>) files::iterator) {
        // The walk visits the root first, which relativizes to an empty path, so its target is
        // siteDir itself; createDirectories accepts it because it already exists.
        Path target = siteDir.resolve(Paths.get("site").relativize(p).toString());
        if (p.endsWith("site.json")) {
          continue;
        } else if (Files.isDirectory(p)) {
          Files.createDirectories(target);
        } else {
          Files.copy(p, target);
        }
      }
    }
    // This is set before the server starts, so PathFinder calls inside the web application resolve
    // logs, etc and stats under the temporary copy.
    System.setProperty("site.dir", siteDir.toString());
    WebAppContext context = new WebAppContext("src/main/webapp", "/admin");
    // Adds annotation scanning to the server's configuration list, ahead of the jetty-web.xml
    // configuration step.
    Configuration.ClassList.setServerDefault(server).addBefore(
        "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
    // Limits the container jars that get scanned to the JSTL and Apache JSP jars.
    context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*jstl.*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
    server.setHandler(context);
    server.start();
    // Takes the bound port from the first connector; base ends in /admin, so paths given to call
    // start with a slash.
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/admin";
  }

  /** An HTTP answer: status, headers and body. */
  public static class Answer {
    public int status;
    public String body;
    public Map<String, List<String>> headers;

    /**
     * Only the first value is returned, and a header that is absent gives null.
     */
    public String header(String name) {
      List<String> values = headers.get(name);
      return values == null ? null : values.get(0);
    }

    /**
     * When there is no Set-Cookie header this returns a new empty list, so callers can use isEmpty
     * without a null check.
     */
    public List<String> cookies() {
      List<String> values = headers.get("Set-Cookie");
      return values == null ? new ArrayList<String>() : values;
    }

    public JSONObject json() {
      return new JSONObject(body);
    }
  }

  /** Sends a request; a non-null form makes it a POST. */
  public Answer call(String path, String form, String cookie, String... headers) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
    // Redirects are not followed, so tests can check a 302 status and its Location header
    // themselves.
    conn.setInstanceFollowRedirects(false);
    if (cookie != null) {
      conn.setRequestProperty("Cookie", cookie);
    }
    // Extra headers come as name and value pairs, so a trailing name with no value is ignored.
    for (int i = 0; i + 1 < headers.length; i += 2) {
      conn.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (form != null) {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = conn.getOutputStream()) {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    Answer answer = new Answer();
    answer.status = conn.getResponseCode();
    answer.headers = conn.getHeaderFields();
    // From status 400 upward the body is read from the error stream; a null stream leaves the body
    // empty.
    InputStream in = answer.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (in != null) {
      in.transferTo(body);
    }
    answer.body = body.toString("UTF-8");
    return answer;
  }

  /** Logs in with f=json and returns the token cookie, as a Cookie header value. */
  public String login(String user, String password) throws Exception {
    // Only a cookie starting with ADMIN_TOKEN= counts, and cutting at the first semicolon drops
    // its attributes, so "ADMIN_TOKEN=abc; Path=/admin" becomes "ADMIN_TOKEN=abc". Null comes back
    // when the login sets no such cookie.
    for (String c : call("/login?f=json", "username=" + user + "&password=" + password, null).cookies()) {
      if (c.startsWith("ADMIN_TOKEN=")) {
        return c.substring(0, c.indexOf(';'));
      }
    }
    return null;
  }
}
