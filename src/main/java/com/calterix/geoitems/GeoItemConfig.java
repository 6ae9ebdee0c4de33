/*
 * Holds a process-wide server base URL in a static field that any caller can replace.
 */
package com.calterix.geoitems;

public class GeoItemConfig
{
  private static String serverURL = "https://tilesservices.webservices.example";

  public static String getServerURL()
  {
    return serverURL;
  }

  public static void setServerURL(String serverURL)
  {
    GeoItemConfig.serverURL = serverURL;
  }
}
