<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHook, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  GISServiceWebHook w = (GISServiceWebHook) request.getAttribute(RequestScopeAttributes.GIS_SERVICE_WEBHOOK);
%><!DOCTYPE html>
<html><head><title>Webhook</title></head>
<body>
<h1>Webhook <%= AdminMacros.encodeHtml(w.getName()) %></h1>
<pre><%= AdminMacros.encodeHtml(w.toJSON().toString(2)) %></pre>
</body></html>
