package com.esri.arcgis.discovery.admin.cluster;

/** Used only as a request attribute type. */
public class Cluster {
}
