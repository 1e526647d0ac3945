package com.esri.arcgis.discovery.admin.security.portal;

import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The portal of a federated server, asked over HTTP to validate its tokens. */
public class ArcGISPortal {
  private final String portalURL;

  private ArcGISPortal(String portalURL) {
    this.portalURL = portalURL;
  }

  /** @return the portal that the security settings name, or null if they name none */
  public static ArcGISPortal getArcGISPortal(SecurityConfig config) {
    String url = config.getPortalURL();
    return url == null || url.isEmpty() ? null : new ArcGISPortal(url);
  }

  /** Asks the portal who a token was issued to, for this client; fails for a token it refuses. */
  public TokenParams validateToken(String token, String client) throws Exception {
    URL url = new URL(portalURL + "/sharing/rest/community/self?f=json&token="
        + URLEncoder.encode(token, "UTF-8") + "&client=" + URLEncoder.encode(client, "UTF-8"));
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setConnectTimeout(10000);
    conn.setReadTimeout(10000);
    JSONObject answer;
    try (InputStream in = conn.getInputStream()) {
      answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    if (answer.has("error")) {
      throw new Exception(answer.getJSONObject("error").optString("message"));
    }
    org.json.JSONArray categories = answer.optJSONArray("adminCategories");
    return new TokenParams(answer.getString("username"), Privilege.valueOf(answer.getString("privilege")),
        categories == null ? null : new JSONArray(categories.toString()));
  }
}
