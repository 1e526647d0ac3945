package com.esri.arcgis.discovery.admin.machine;

/** Used only as a request attribute type. */
public class ServerMachine {
}
