package com.esri.arcgis.discovery.admin.util;

import javax.servlet.http.Cookie;

/** Makes the cookies of the administration, all on the path /admin. */
public class CookieFactory {
  public static Cookie createNewCookie(String name, String value, boolean secure) {
    Cookie cookie = new Cookie(name, value);
    cookie.setPath("/admin");
    cookie.setHttpOnly(true);
    cookie.setSecure(secure);
    return cookie;
  }
}
