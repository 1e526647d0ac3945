package com.esri.arcgis.discovery.admin.security;

/** A token issued to a user for one client. */
public class Token {
  private final String tokenString;
  private final String username;
  private final String clientType;
  private final String client;
  private final long expires;

  public Token(String tokenString, String username, String clientType, String client, long expires) {
    this.tokenString = tokenString;
    this.username = username;
    this.clientType = clientType;
    this.client = client;
    this.expires = expires;
  }

  public String getTokenString() {
    return tokenString;
  }

  public String getUsername() {
    return username;
  }

  /** @return true if the token has not expired and was issued for this client */
  public boolean isValidFor(String clientType, String client) {
    return System.currentTimeMillis() < expires && this.clientType.equals(clientType)
        && (this.client == null || this.client.equals(client));
  }
}
