/*
 * Stand-in portal (a sign-in service) for a federated server: not the real portal, only enough of
 * it to let the admin application validate tokens on this machine.
 *
 *   java stubs/PortalStandIn.java PORT TOKENS_FILE
 *
 * TOKENS_FILE has one token a line: TOKEN USERNAME PRIVILEGE [CATEGORY,CATEGORY...]
 * GET /sharing/rest/community/self?token=T&client=C answers the token's user name, privilege and
 * admin categories as JSON, and an error for a token that is not in the file.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalStandIn {
  public static void main(String[] args) throws Exception {
    List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/sharing/rest/community/self", exchange -> {
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
      String answer = "{\"error\":{\"code\":498,\"message\":\"Invalid token.\"}}";
      for (String line : lines) {
        String[] f = line.trim().split("\\s+");
        if (f.length >= 3 && f[0].equals(query.get("token"))) {
          StringBuilder categories = new StringBuilder();
          for (String c : f.length > 3 ? f[3].split(",") : new String[0]) {
            categories.append(categories.length() == 0 ? "" : ",").append('"').append(c).append('"');
          }
          answer = "{\"username\":\"" + f[1] + "\",\"privilege\":\"" + f[2] + "\""
              + (f.length > 3 ? ",\"adminCategories\":[" + categories + "]" : "") + "}";
        }
      }
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("portal stand-in listening on " + args[0]);
  }
}
