package com.esri.arcgis.discovery.admin.security;

/** Privileges of a user, from lowest to highest. */
public enum Privilege {
  ACCESS(1), PUBLISH(2), ADMINISTER(3);

  private final int value;

  Privilege(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
