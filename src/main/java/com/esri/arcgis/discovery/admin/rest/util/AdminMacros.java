/*
 * Gives the servlets one way to answer. JSON results go into the jsonResponse request attribute
 * for the front filter to write, redirects are derived from the request URL, and the POST-only,
 * message and read-only checks either let the caller go on or answer for it. postOnlyOperation
 * returns true when the caller should proceed, while sendMessagesIfNotEmpty returns true when it
 * has already answered.
 */
package com.esri.arcgis.discovery.admin.rest.util;

import com.esri.arcgis.discovery.admin.OperationNotAllowedException;
import com.esri.arcgis.discovery.admin.SiteReadOnlyException;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers shared by the servlets: JSON results, redirects, views and the common checks. */
public class AdminMacros {

  /**
   * Example: [a, b] gives {status: error, messages: [a, b]}; an empty array gives an empty
   * messages list.
   */
  public static JSONObject createJSONErrorObject(String[] messages) {
    JSONObject json = new JSONObject();
    json.put("status", "error");
    JSONArray list = new JSONArray();
    for (String message : messages) {
      list.put(message);
    }
    json.put("messages", list);
    return json;
  }

  public static JSONObject createJSONSuccessObject(Map<?, ?> values) {
    JSONObject json = values == null ? new JSONObject() : new JSONObject(values);
    // Set after copying, so it overrides any status key in values; null values yield just the
    // success status.
    json.put("status", "success");
    return json;
  }

  public static void setJSONResponseSuccess(Map<?, ?> values, HttpServletRequest request) {
    request.setAttribute(RequestScopeAttributes.JSON_RESPONSE, createJSONSuccessObject(values));
  }

  /** Answers the object, marked as a success. */
  public static void sendJSONResponseSuccess(JSONObject json, HttpServletRequest request) {
    // Changes the caller's object in place.
    json.put("status", "success");
    request.setAttribute(RequestScopeAttributes.JSON_RESPONSE, json);
  }

  /**
   * @return true for a POST; a GET in HTML is shown the operation's form (view) and a GET in JSON is refused
   */
  public static boolean postOnlyOperation(HttpServletRequest request, HttpServletResponse response,
      ServletContext context, String view, Map<String, Object> attributes) throws Exception {
    // POST in any case proceeds; every other method, GET included, is handled below.
    if ("POST".equalsIgnoreCase(request.getMethod())) {
      return true;
    }
    if (RequestUtil.getAdminRequest(request).getResponseFormat() != ResponseFormat.HTML) {
      // Answers 403 to json and pjson callers, who cannot be shown a form.
      throw new OperationNotAllowedException("This operation is supported only with the POST method.");
    }
    if (attributes != null) {
      for (Map.Entry<String, Object> e : attributes.entrySet()) {
        // The attributes are set before the forward so the view can read them.
        request.setAttribute(e.getKey(), e.getValue());
      }
    }
    context.getRequestDispatcher(view).forward(request, response);
    // False tells the caller the response is already handled.
    return false;
  }

  /** @return true if the request has messages: answered as a JSON error, or in HTML by the view */
  public static boolean sendMessagesIfNotEmpty(HttpServletRequest request, HttpServletResponse response,
      ServletContext context, String view) throws Exception {
    AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
    // False means nothing was sent and the caller goes on.
    if (!adminRequest.hasMessages()) {
      return false;
    }
    if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
      context.getRequestDispatcher(view).forward(request, response);
    } else {
      // Each message becomes one entry of the error's messages array.
      request.setAttribute(RequestScopeAttributes.JSON_RESPONSE,
          createJSONErrorObject(adminRequest.getMessages().toArray(new String[0])));
    }
    return true;
  }

  public static void redirectToURL(String url, HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    response.sendRedirect(url);
  }

  /** Redirects to the request URL less its last segment. */
  public static void redirectToParent(HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.sendRedirect(parent(RequestUtil.getAdminRequest(request).getFQRequestURL()));
  }

  /** Redirects to the request URL less its last two segments. */
  public static void redirectToGrandParent(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    response.sendRedirect(parent(parent(RequestUtil.getAdminRequest(request).getFQRequestURL())));
  }

  /** Redirects from a create operation to the resource that it created beside it. */
  public static void redirectToCreatedResource(String id, HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    // Example: a request URL ending in /webhooks/create with id 7 redirects to /webhooks/7.
    response.sendRedirect(parent(RequestUtil.getAdminRequest(request).getFQRequestURL()) + "/" + id);
  }

  private static String parent(String url) {
    String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    return u.substring(0, u.lastIndexOf('/'));
  }

  public static String encodeHtml(String s) {
    if (s == null) {
      // Null passes through as null.
      return null;
    }
    // Replaces & first so the entities added by the later replacements are not escaped again; <b>
    // becomes &lt;b&gt;.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&#39;");
  }

  public static void throwResourceNotFoundException(String name) throws ResourceNotFoundException {
    throw new ResourceNotFoundException("Could not find resource or operation '" + name + "' on the system.");
  }

  public static void assertSiteReadOnly(boolean readOnly) throws SiteReadOnlyException {
    if (readOnly) {
      // Throws when readOnly is true, answering 403; false returns without effect.
      throw new SiteReadOnlyException("The site is in read-only mode and cannot be changed.");
    }
  }
}
