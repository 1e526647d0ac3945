package com.esri.arcgis.discovery.admin.webhooks;

/** Used only as a request attribute type. */
public class Webhook {
}
