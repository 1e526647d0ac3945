/*
 * Writes a site.json with disableIPLogging set to true into a temporary directory and points the
 * site.dir system property at it. It then expects RequestUtil to give NO_IP_INFO even for a null
 * request.
 */
package com.esri.arcgis.discovery.admin.rest.util;

import static org.junit.Assert.assertEquals;

import com.esri.arcgis.discovery.admin.rest.AdminRestLogCode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class IpLoggingDisabledTest {
  @Test
  public void disableIPLoggingLogsNoAddress() throws Exception {
    Path site = Files.createTempDirectory("site");
    Files.write(site.resolve("site.json"), ("{\"superUser\":{\"username\":\"a\",\"password\":\"b\"},\"siteKey\":\"k\","
        + "\"properties\":{\"disableIPLogging\":true}}").getBytes(StandardCharsets.UTF_8));
    // This must be set before the call, and it stays set for the rest of the JVM.
    System.setProperty("site.dir", site.toString());
    assertEquals(AdminRestLogCode.NO_IP_INFO, RequestUtil.getIPInformationForLogging(null));
  }
}
