/*
 * Runs RequestUtil against real HTTP requests through an embedded Jetty server whose one servlet,
 * mapped to every path under /admin, runs the Call the test last stored and records its return
 * value or thrown exception. The run helper stores the Call, sends the request with its query,
 * headers and optional body, and reads the response to the end before returning the recorded
 * result. Every run adds withAdminRequest=1, so each request gets a fresh AdminRequest whose
 * messages the tests read afterwards. The shared static fields allow only one request at a time.
 */
package com.esri.arcgis.discovery.admin.rest.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.logging.LogCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Calls RequestUtil from a servlet, on real requests. */
public class RequestUtilTest {
  /** What the servlet does with the request it gets. */
  interface Call {
    /**
     * Runs inside the servlet with the live request; an exception thrown here becomes the result
     * rather than failing the request.
     */
    Object apply(HttpServletRequest request) throws Exception;
  }

  private static Server server;
  private static String base;
  /**
   * These are volatile because each is written on either the test thread or Jetty's request thread
   * and read on the other.
   */
  private static volatile Call call;
  private static volatile Object result;
  /**
   * Replaced on every run, so messages() sees only what the latest request added.
   */
  private static volatile AdminRequest adminRequest;

  @BeforeClass
  public static void start() throws Exception {
    // disableIPLogging is false here, so the forwarded-header test gets real address details;
    // site.dir is set before any request runs.
    java.nio.file.Path site = Files.createTempDirectory("site");
    Files.write(site.resolve("site.json"), "{\"superUser\":{\"username\":\"a\",\"password\":\"b\"},\"siteKey\":\"k\",\"properties\":{\"disableIPLogging\":false}}".getBytes(StandardCharsets.UTF_8));
    System.setProperty("site.dir", site.toString());
    // Port 0 lets the system choose a free port, which is read back from the first connector after
    // start.
    server = new Server(0);
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath("/admin");
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // run always adds this parameter, so getAdminRequest and the message-adding checks find an
        // AdminRequest on the request.
        if (request.getParameter("withAdminRequest") != null) {
          adminRequest = new AdminRequest(ResponseFormat.JSON, new ArrayList<String>(), null, null, "", "", null, null, false);
          request.setAttribute(RequestScopeAttributes.ADMIN_REQUEST_OBJ, adminRequest);
        }
        // Keeping the exception as the result lets tests such as the not-set checks inspect its
        // message.
        try {
          result = call.apply(request);
        } catch (Exception e) {
          result = e;
        }
      }
    }), "/*");
    server.setHandler(context);
    server.start();
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/admin/x";
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /**
   * headers are name, value pairs; a trailing name without a value is skipped because the loop
   * needs both i and i + 1.
   */
  private static Object run(String query, String body, String contentType, Call c, String... headers) throws Exception {
    call = c;
    HttpURLConnection conn = (HttpURLConnection) new URL(base + "?withAdminRequest=1&" + query).openConnection();
    for (int i = 0; i + 1 < headers.length; i += 2) {
      conn.setRequestProperty(headers[i], headers[i + 1]);
    }
    // Asking for output makes HttpURLConnection send a POST carrying the body with the given
    // content type.
    if (body != null) {
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", contentType);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    // Reading the whole response waits for the servlet to finish, so result is already set when it
    // is returned.
    conn.getInputStream().transferTo(new ByteArrayOutputStream());
    return result;
  }

  private static List<String> messages() {
    return adminRequest.getMessages();
  }

  @Test
  public void encodesAndDecodesUrls() {
    // encodeUrl turns a space into + and / into %2F but keeps *; with true a space becomes %20
    // instead.
    assertEquals("a+b%2Fc*", RequestUtil.encodeUrl("a b/c*"));
    assertEquals("a%20b%2Fc*", RequestUtil.encodeUrl("a b/c*", true));
    assertEquals("folder%20one/svc", RequestUtil.encodeUrlIgnoreSlashes("folder one/svc"));
    assertEquals("a b/c", RequestUtil.decode("a+b%2Fc"));
    // A malformed escape such as %zz comes back unchanged instead of failing.
    assertEquals("%zz", RequestUtil.decode("%zz"));
  }

  @Test
  public void readsParametersIgnoringCase() throws Exception {
    // Names match in any case and values are trimmed: NaMe=+v+ decodes to " v " and reads as v.
    assertEquals("v", run("NaMe=+v+", null, null, r -> RequestUtil.getParameterIgnoreCase("name", r)));
    // Markup is stripped by default, so <b>x gives x; false keeps it, and a parameter named
    // password comes back as sent.
    assertEquals("x", run("name=%3Cb%3Ex", null, null, r -> RequestUtil.getParameterIgnoreCase("name", r)));
    assertEquals("<b>x", run("name=%3Cb%3Ex", null, null, r -> RequestUtil.getParameterIgnoreCase("name", r, false)));
    assertEquals("<b>", run("password=%3Cb%3E", null, null, r -> RequestUtil.getParameterIgnoreCase("password", r)));
    // An empty value reads as null, except through the AllowEmptyString variant, which gives the
    // empty string.
    assertNull(run("name=", null, null, r -> RequestUtil.getParameterIgnoreCase("name", r)));
    assertEquals("", run("name=", null, null, r -> RequestUtil.getParameterIgnoreCaseAllowEmptyString("name", r)));
    assertNull(run("", null, null, r -> RequestUtil.getOptionalParameterIgnoreCase("name", r)));
    assertEquals("o", run("Name=o", null, null, r -> RequestUtil.getOptionalParameterIgnoreCase("name", r)));
  }

  @Test
  public void requiredParameterAddsItsMessage() throws Exception {
    // A missing required parameter gives null and adds one message naming it in quotes and saying
    // it is required.
    assertEquals("r", run("NAME=r", null, null, r -> RequestUtil.getRequiredParameterIgnoreCase("name", r)));
    assertNull(run("", null, null, r -> RequestUtil.getRequiredParameterIgnoreCase("name", r)));
    assertTrue(messages().toString(), messages().get(0).contains("'name'") && messages().get(0).contains("required"));
  }

  @Test
  public void splitsASingleValueOnCommas() throws Exception {
    // A single value is split on commas and its pieces trimmed, repeated parameters come back as
    // sent, and an empty value gives null.
    assertArrayEquals(new String[] {"a", "b", "c"},
        (String[]) run("ids=a,+b,c", null, null, r -> RequestUtil.getParameterValuesIgnoreCase("IDS", r)));
    assertArrayEquals(new String[] {"a", "b"},
        (String[]) run("ids=a&ids=b", null, null, r -> RequestUtil.getParameterValuesIgnoreCase("ids", r)));
    assertNull(run("ids=", null, null, r -> RequestUtil.getParameterValuesIgnoreCase("ids", r)));
  }

  @Test
  public void readsNumbersAndTimesWithTheirMessages() throws Exception {
    // A value that is not a number gives null and adds a message beginning with the parameter
    // name. 7.5 is rejected as an integer, and because each run makes a new AdminRequest, the
    // count is back to 1.
    assertEquals(5L, run("n=5", null, null, r -> RequestUtil.getLongParameterIgnoreCase("N", r)));
    assertNull(run("n=x", null, null, r -> RequestUtil.getLongParameterIgnoreCase("n", r)));
    assertTrue(messages().get(0).startsWith("n"));
    assertEquals(7, run("n=7", null, null, r -> RequestUtil.getIntegerParameterIgnoreCase("n", r)));
    assertNull(run("n=7.5", null, null, r -> RequestUtil.getIntegerParameterIgnoreCase("n", r)));
    assertEquals(1, messages().size());
    // A time is accepted either as the text toFormattedTimeString makes, here for 86400000 ms (one
    // day), or as plain milliseconds such as 1234.
    String formatted = RequestUtil.toFormattedTimeString(86400000L);
    assertEquals(86400000L, run("t=" + java.net.URLEncoder.encode(formatted, "UTF-8"), null, null,
        r -> RequestUtil.getTimeParameterIgnoreCase("t", r)));
    assertEquals(1234L, run("t=1234", null, null, r -> RequestUtil.getTimeParameterIgnoreCase("t", r)));
    // A malformed formatted time and a plain word each give null with exactly one message.
    assertNull(run("t=12:xx", null, null, r -> RequestUtil.getTimeParameterIgnoreCase("t", r)));
    assertEquals(1, messages().size());
    assertNull(run("t=soon", null, null, r -> RequestUtil.getTimeParameterIgnoreCase("t", r)));
    assertEquals(1, messages().size());
  }

  @Test
  public void checkboxValues() throws Exception {
    // on, TRUE and checked read as true, while yes and a missing parameter read as false.
    for (String value : new String[] {"on", "TRUE", "checked"}) {
      assertEquals(true, run("c=" + value, null, null, r -> RequestUtil.getBooleanFromCheckboxParameter("c", r)));
    }
    assertEquals(false, run("c=yes", null, null, r -> RequestUtil.getBooleanFromCheckboxParameter("c", r)));
    assertEquals(false, run("", null, null, r -> RequestUtil.getBooleanFromCheckboxParameter("c", r)));
  }

  @Test
  public void headersAndRefererSpellings() throws Exception {
    // Header lookup ignores case and trims the value, asking for referrer finds the Referer
    // header, and a missing header gives null.
    assertEquals("v", run("", null, null, r -> RequestUtil.getHeaderIgnoreCase("x-test", r), "X-Test", " v "));
    assertEquals("http://r/", run("", null, null, r -> RequestUtil.getHeaderIgnoreCase("referrer", r), "Referer", "http://r/"));
    assertNull(run("", null, null, r -> RequestUtil.getHeaderIgnoreCase("x-none", r)));
    // getHeaders returns name, value string pairs that include the header sent.
    List<?> headers = (List<?>) run("", null, null, RequestUtil::getHeaders, "X-Test", "v");
    assertTrue(headers.stream().anyMatch(h -> ((String[]) h)[0].equals("X-Test") && ((String[]) h)[1].equals("v")));
  }

  @Test
  public void logsIpAndForwardedHeaders() throws Exception {
    // With IP logging on, the message carries both the loopback client address and the
    // X-Forwarded-For value.
    LogCode code = (LogCode) run("", null, null, RequestUtil::getIPInformationForLogging, "X-Forwarded-For", "10.0.0.1");
    assertTrue(code.message(), code.message().contains("127.0.0.1") && code.message().contains("X-Forwarded-For: 10.0.0.1"));
  }

  @Test
  public void requestScopedObjectsAndTheirNotSetErrors() throws Exception {
    // Only the AdminRequest is put on the request, so each of the other getters throws with a
    // message containing "not set".
    assertTrue(run("", null, null, RequestUtil::getAdminRequest) instanceof AdminRequest);
    for (Call c : new Call[] {RequestUtil::getService, RequestUtil::getFolder, RequestUtil::getWebhook,
        RequestUtil::getMetric, RequestUtil::getCluster, RequestUtil::getServerMachine}) {
      Object error = run("", null, null, c);
      assertTrue(String.valueOf(error), error instanceof Exception && ((Exception) error).getMessage().contains("not set"));
    }
  }

  @Test
  public void filesFromMultipartRequestsOnly() throws Exception {
    // A hand-built multipart body with boundary XX and one file part whose content is hello.
    String body = "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nhello\r\n--XX--\r\n";
    List<?> files = (List<?>) run("", body, "multipart/form-data; boundary=XX", RequestUtil::getFilesFromRequest);
    assertEquals("hello", ((org.apache.commons.fileupload.FileItem) files.get(0)).getString());
    // A form-encoded request is not multipart, so the result is null and one message is added.
    assertNull(run("", "a=b", "application/x-www-form-urlencoded", RequestUtil::getFilesFromRequest));
    assertEquals(1, messages().size());
  }

  @Test
  public void contentTypes() throws Exception {
    // A contentType parameter overrides the type guessed from the name, and .html maps to
    // text/html without one. For .svg and .css the parameter is not used and some other non-null
    // type comes back.
    assertEquals("text/x-custom", run("contentType=text/x-custom", null, null, r -> RequestUtil.getContentType("a.txt", r)));
    assertEquals("text/html", run("", null, null, r -> RequestUtil.getContentType("a.html", r)));
    for (String ext : new String[] {"svg", "css"}) {
      Object type = run("contentType=text/plain", null, null, r -> RequestUtil.getContentType("a." + ext, r));
      assertTrue(ext + " " + type, type != null && !"text/plain".equals(type));
    }
  }

  @Test
  public void convertsFromTheDefaultEncoding() throws Exception {
    // data is the UTF-8 bytes of é read as ISO-8859-1, for example "Ã©".
    String data = new String("é".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    // With no request encoding set the string comes back unchanged; after
    // setCharacterEncoding("UTF-8") it is re-decoded to é.
    assertEquals(data, run("", null, null, r -> RequestUtil.convertFromTomcatDefaultToUTF8(r, data)));
    Object converted = run("", null, null, r -> {
      r.setCharacterEncoding("UTF-8");
      return RequestUtil.convertFromTomcatDefaultToUTF8(r, data);
    });
    assertEquals("é", converted);
    // A POST whose Content-Type names charset UTF-8 still gets the string back unchanged, unlike
    // the explicit setCharacterEncoding call.
    assertEquals(data, run("", "a=b", "application/x-www-form-urlencoded; charset=UTF-8",
        r -> RequestUtil.convertFromTomcatDefaultToUTF8(r, data)));
  }
}
