package com.esri.arcgis.discovery.admin.security;

/** The value of the privilege cookie: user, privilege and expiry time. */
public class PrivilegeCookie {
  private final String username;
  private final Privilege privilege;
  private final long expires;

  public PrivilegeCookie(String username, Privilege privilege, long expires) {
    this.username = username;
    this.privilege = privilege;
    this.expires = expires;
  }

  @Override
  public String toString() {
    return username + ":" + privilege + ":" + expires;
  }
}
