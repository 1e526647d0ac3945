/*
 * Fronts every administration request. It reads the format, path segments, cookies and logged-in
 * user into an AdminRequest stored as a request attribute, picks a named servlet from the path and
 * forwards to it through a wrapper that keeps the output open. Afterwards it writes any JSON the
 * servlet left in the jsonResponse attribute, unless the servlet already wrote or committed the
 * response. The servlets share the token list, which route trims to what follows the matched
 * prefix.
 */
package com.esri.arcgis.discovery.admin.rest.filters;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.security.InvalidTokenException;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.security.SiteSecurityManager;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.security.UnsupportedFormatException;
import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.util.CookieFactory;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/** The front controller: builds the {@link AdminRequest}, routes to the servlet and writes its JSON answer. */
public class AdminRequestFilter implements Filter {
  static final String TOKEN_COOKIE = "ADMIN_TOKEN";
  static final String PRIVILEGE_COOKIE = "ADMIN_PRIVILEGE";
  /**
   * Set by init; doFilter needs init to have run first so it can find the named dispatchers.
   */
  private ServletContext servletContext = null;

  @Override
  public void init(FilterConfig fConfig) throws ServletException {
    servletContext = fConfig.getServletContext();
  }

  @Override
  public void destroy() {}

  @Override
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest request = (HttpServletRequest) req;
    // The wrapper turns close into flush, so the output stays usable after the forward and the
    // filter can still write.
    KeptOpenResponse response = new KeptOpenResponse((HttpServletResponse) res);
    try {
      AdminRequest adminRequest = buildAdminRequest(request);
      request.setAttribute(RequestScopeAttributes.ADMIN_REQUEST_OBJ, adminRequest);
      servletContext.getNamedDispatcher(route(adminRequest, request)).forward(request, response);
      // Pushes anything the servlet wrote through the wrapper's writer on to the underlying
      // stream.
      if (response.writer != null) {
        response.writer.flush();
      }
      Object json = request.getAttribute(RequestScopeAttributes.JSON_RESPONSE);
      // JSON is written only when the servlet neither touched the writer or stream nor committed
      // the response, so a view that rendered HTML wins.
      if (json != null && !response.isCommitted() && !response.written) {
        // The attribute is parsed again from its text, so any object whose toString is JSON works.
        JSONObject body = new JSONObject(json.toString());
        response.setContentType("application/json; charset=UTF-8");
        // Writes to the wrapped response directly; pjson indents by two spaces, while json stays
        // on one line.
        response.getResponse().getWriter().write(
            adminRequest.getResponseFormat() == ResponseFormat.PJSON ? body.toString(2) : body.toString());
      }
    } catch (ServletException e) {
      throw e;
    } catch (Exception e) {
      // Other exceptions, such as the AdminException subclasses, are wrapped so the container sees
      // a ServletException.
      throw new ServletException(e);
    }
  }

  private AdminRequest buildAdminRequest(HttpServletRequest request) throws Exception {
    String f = RequestUtil.getParameterIgnoreCase("f", request);
    ResponseFormat format = ResponseFormat.HTML;
    if (f != null) {
      try {
        // Matching ignores case and surrounding spaces: f=PJson gives PJSON, f=xml raises
        // UnsupportedFormatException, and without f the format is HTML.
        format = ResponseFormat.valueOf(f.trim().toUpperCase());
      } catch (IllegalArgumentException e) {
        throw new UnsupportedFormatException("Unsupported response format '" + f + "'.");
      }
    }
    List<String> tokens = new ArrayList<String>();
    // Example: URI /admin/services//x with context /admin leaves /services//x, whose empty pieces
    // are dropped, giving [services, x] after decoding.
    for (String segment : request.getRequestURI().substring(request.getContextPath().length()).split("/")) {
      if (!segment.isEmpty()) {
        tokens.add(RequestUtil.decode(segment));
      }
    }
    String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
        + request.getContextPath();
    Cookie tokenCookie = null;
    Cookie privilegeCookie = null;
    for (Cookie c : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
      if (c.getName().equals(TOKEN_COOKIE)) {
        // A later cookie of the same name replaces an earlier one.
        tokenCookie = CookieFactory.createNewCookie(TOKEN_COOKIE, c.getValue(), false);
      } else if (c.getName().equals(PRIVILEGE_COOKIE)) {
        privilegeCookie = CookieFactory.createNewCookie(PRIVILEGE_COOKIE, c.getValue(), false);
      }
    }
    String user = null;
    Privilege privilege = null;
    SiteSecurityManager sm = SiteManager.getInstance().getSecurityManager();
    // A federated server hands the cookie to the portal; otherwise the site checks the token
    // itself.
    if (tokenCookie != null && sm.isFederatedServer()) {
      // Splits at the first '|' only, so a|b|c gives a and b|c; a value without '|' leaves the
      // user null.
      String[] parts = tokenCookie.getValue().split("\\|", 2);
      ArcGISPortal portal = ArcGISPortal.getArcGISPortal(sm.getSecurityConfig());
      if (parts.length == 2 && portal != null) {
        try {
          TokenParams tp = portal.validateToken(parts[0], parts[1]);
          user = tp.getUsername();
          privilege = tp.getPrivilege();
        } catch (Exception e) {
          // A rejected token leaves the user null, which route answers with InvalidTokenException
          // because the cookie exists.
          user = null;
        }
      }
    } else if (tokenCookie != null) {
      String referer = RequestUtil.getHeaderIgnoreCase("Referer", request);
      // Position of the first 'admin' in the Referer, matched without regard to case, or -1 when
      // it is absent.
      int admin = referer == null ? -1 : referer.toLowerCase().indexOf("admin");
      // Each '|'-separated piece is tried in order until one yields a user; empty pieces are
      // skipped.
      for (String token : tokenCookie.getValue().split("\\|")) {
        if (user == null && !token.isEmpty()) {
          user = sm.validateToken(token, "ip", request.getRemoteAddr());
          if (user == null && admin >= 0) {
            user = sm.validateToken(token, "referer", referer.substring(0, admin));
          }
        }
      }
      // Only this branch computes the privilege from the site; the federated branch takes it from
      // the token.
      privilege = user == null ? null : sm.computePrivilegeForLoggedInUser(user);
    }
    String query = request.getQueryString();
    return new AdminRequest(format, tokens, user, privilege, base,
        request.getRequestURL() + (query == null ? "" : "?" + query), tokenCookie, privilegeCookie,
        request.getHeader("X-Forwarded-Host") != null);
  }

  private String route(AdminRequest adminRequest, HttpServletRequest request) throws Exception {
    List<String> tokens = adminRequest.getURITokens();
    // The root and login paths reach LoginServlet whether or not anyone is logged in.
    if (tokens.isEmpty() || tokens.get(0).equals("login")) {
      return "LoginServlet";
    }
    // A cookie that validated to no user is an error, not a login prompt.
    if (adminRequest.getLoggedInUser() == null && adminRequest.getTokenCookie() != null) {
      throw new InvalidTokenException("Invalid token.");
    }
    if (adminRequest.getLoggedInUser() == null) {
      return "LoginServlet";
    }
    // A path under data/relationalDatastoreTypes drops its two prefix tokens, so the servlet sees
    // only what follows.
    if (tokens.size() >= 2 && tokens.get(0).equals("data") && tokens.get(1).equals("relationalDatastoreTypes")) {
      tokens.subList(0, 2).clear();
      return "RelationalDatastoreTypesServlet";
    }
    // Only the first occurrence counts, and it must be the third or fourth segment to match.
    int webhooks = tokens.indexOf("webhooks");
    if (tokens.get(0).equals("services") && (webhooks == 2 || webhooks == 3)) {
      // Example: [services, maps, roads.FeatureServer, webhooks, 7] gives folder maps, service
      // roads and type FeatureServer; with webhooks at index 2 the folder is the root, named by an
      // empty string.
      String folderName = webhooks == 3 ? tokens.get(1) : "";
      String service = tokens.get(webhooks - 1);
      int dot = service.lastIndexOf('.');
      Folder folder = SiteManager.getInstance().getServiceManager().getFolder(folderName);
      // A name without a dot, or an unknown folder, skips the lookup and ends in not found.
      Service svc = folder == null || dot < 0 ? null : SiteManager.getInstance().getServiceManager()
          .getService(folderName, service.substring(0, dot), service.substring(dot + 1));
      if (svc != null) {
        request.setAttribute(RequestScopeAttributes.SERVICE, svc);
        request.setAttribute(RequestScopeAttributes.FOLDER_INFO, folder);
        // Clears everything up to and including webhooks, so in the example above only [7] is
        // left.
        tokens.subList(0, webhooks + 1).clear();
        return "GISServiceWebhooksCollectionServlet";
      }
    }
    throw new ResourceNotFoundException("Could not find resource or operation '"
        + request.getRequestURI().substring(request.getContextPath().length()) + "' on the system.");
  }

  /** Lets the filter write the JSON answer after the forward, which would otherwise close the output. */
  private static class KeptOpenResponse extends HttpServletResponseWrapper {
    /**
     * Set by getWriter and getOutputStream; the filter checks it so it writes no JSON after
     * servlet output.
     */
    private boolean written = false;
    private PrintWriter writer = null;

    KeptOpenResponse(HttpServletResponse response) {
      super(response);
    }

    @Override
    public PrintWriter getWriter() throws IOException {
      written = true;
      if (writer == null) {
        // Created once and reused; it encodes UTF-8 over the wrapper's own stream, whose close
        // only flushes.
        writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8)) {
          @Override
          public void close() {
            // Close only flushes, so the real response stays open for the filter.
            flush();
          }
        };
      }
      return writer;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
      written = true;
      final ServletOutputStream out = super.getOutputStream();
      return new ServletOutputStream() {
        @Override
        public void write(int b) throws IOException {
          out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
          out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
          out.flush();
        }

        @Override
        public void close() throws IOException {
          out.flush();
        }

        @Override
        public boolean isReady() {
          return out.isReady();
        }

        @Override
        public void setWriteListener(WriteListener listener) {
          out.setWriteListener(listener);
        }
      };
    }
  }
}
