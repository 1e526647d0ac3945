<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="java.util.Set, com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHook, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><!DOCTYPE html>
<html><head><title>Webhooks</title></head>
<body>
<h1>Webhooks</h1>
<ul>
<% for (GISServiceWebHook w : (Set<GISServiceWebHook>) request.getAttribute(RequestScopeAttributes.GIS_SERVICE_WEBHOOKS)) { %>
  <li><a href="webhooks/<%= AdminMacros.encodeHtml(w.getName()) %>"><%= AdminMacros.encodeHtml(w.getName()) %></a> <%= AdminMacros.encodeHtml(w.toJSON().toString()) %></li>
<% } %>
</ul>
<a href="webhooks/createWebhook">createWebhook</a> <a href="webhooks/activateAll">activateAll</a> <a href="webhooks/deactivateAll">deactivateAll</a> <a href="webhooks/deleteAll">deleteAll</a>
</body></html>
