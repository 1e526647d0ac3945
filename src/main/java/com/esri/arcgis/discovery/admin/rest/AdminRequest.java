package com.esri.arcgis.discovery.admin.rest;

import com.esri.arcgis.discovery.admin.security.Privilege;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

/** What the start filter learned of a request: format, URI tokens, user, privilege, messages and URLs. */
public class AdminRequest {
  private final ResponseFormat responseFormat;
  private final List<String> uriTokens;
  private final String loggedInUser;
  private final Privilege privilege;
  private final String fqBaseURL;
  private final String fqRequestURL;
  private final Cookie tokenCookie;
  private final Cookie privilegeCookie;
  private final boolean webAdaptorRequest;
  private final List<String> messages = new ArrayList<String>();

  public AdminRequest(ResponseFormat responseFormat, List<String> uriTokens, String loggedInUser, Privilege privilege,
      String fqBaseURL, String fqRequestURL, Cookie tokenCookie, Cookie privilegeCookie, boolean webAdaptorRequest) {
    this.responseFormat = responseFormat;
    this.uriTokens = uriTokens;
    this.loggedInUser = loggedInUser;
    this.privilege = privilege;
    this.fqBaseURL = fqBaseURL;
    this.fqRequestURL = fqRequestURL;
    this.tokenCookie = tokenCookie;
    this.privilegeCookie = privilegeCookie;
    this.webAdaptorRequest = webAdaptorRequest;
  }

  public ResponseFormat getResponseFormat() {
    return responseFormat;
  }

  /** @return the path segments after the context path; servlets remove those they have read */
  public List<String> getURITokens() {
    return uriTokens;
  }

  public String getLoggedInUser() {
    return loggedInUser;
  }

  public Privilege getPrivilege() {
    return privilege;
  }

  public boolean isLoggedInAdmin() {
    return privilege == Privilege.ADMINISTER;
  }

  /** @return scheme://host:port/admin */
  public String getFQBaseURL() {
    return fqBaseURL;
  }

  public String getFQRequestURL() {
    return fqRequestURL;
  }

  /** @return the request's token cookie, as set at login, or null */
  public Cookie getTokenCookie() {
    return tokenCookie;
  }

  /** @return the request's privilege cookie, as set at login, or null */
  public Cookie getPrivilegeCookie() {
    return privilegeCookie;
  }

  /** @return true if the request came through the web adaptor */
  public boolean isWebAdaptorRequest() {
    return webAdaptorRequest;
  }

  public void addMessage(String message) {
    messages.add(message);
  }

  public boolean hasMessages() {
    return !messages.isEmpty();
  }

  public List<String> getMessages() {
    return messages;
  }
}
