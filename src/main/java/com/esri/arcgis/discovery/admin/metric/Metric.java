package com.esri.arcgis.discovery.admin.metric;

/** Used only as a request attribute type. */
public class Metric {
}
