package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Users, privileges and tokens of the site. */
public class SiteSecurityManager {
  private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;
  private final ConfigStore configStore;
  private final SecurityConfig securityConfig;
  private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();

  public SiteSecurityManager(ConfigStore configStore, SecurityConfig securityConfig) {
    this.configStore = configStore;
    this.securityConfig = securityConfig;
  }

  public ConfigStore getConfigStore() {
    return configStore;
  }

  public SecurityConfig getSecurityConfig() {
    return securityConfig;
  }

  public boolean isFederatedServer() {
    return securityConfig.isFederated();
  }

  public String getSuperUserName() {
    return configStore.getSuperUserName();
  }

  /** @return true if the password is the user's, the super user's or the site key */
  public boolean validateUser(String user, String password) {
    if (user == null || password == null) {
      return false;
    }
    if (!configStore.isNotSuperUserOrSiteKey(user, password)) {
      return true;
    }
    JSONObject u = configStore.getUser(user);
    return u != null && password.equals(u.optString("password", null));
  }

  public Privilege computePrivilegeForLoggedInUser(String user) {
    if (user.equalsIgnoreCase(getSuperUserName()) || user.equals(configStore.getSiteKey())) {
      return Privilege.ADMINISTER;
    }
    JSONObject u = configStore.getUser(user);
    return u == null ? Privilege.ACCESS : Privilege.valueOf(u.optString("privilege", "ACCESS"));
  }

  /** Issues a token for the user and a client, after checking the password. */
  public Token generateToken(String user, String password, String clientType, String client, Long expiration)
      throws InvalidTokenException {
    if (!validateUser(user, password)) {
      throw new InvalidTokenException("Invalid credentials.");
    }
    long expires = System.currentTimeMillis() + (expiration == null ? TOKEN_LIFETIME : expiration.longValue());
    Token token = new Token(UUID.randomUUID().toString().replace("-", ""), user, clientType, client, expires);
    tokens.put(token.getTokenString(), token);
    return token;
  }

  /** @return the user of a token issued for this client, or null if there is no such valid token */
  public String validateToken(String tokenString, String clientType, String client) {
    Token token = tokens.get(tokenString);
    return token != null && token.isValidFor(clientType, client) ? token.getUsername() : null;
  }
}
