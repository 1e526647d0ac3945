<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="java.util.List, com.esri.arcgis.discovery.admin.dataspace.RelationalDatastoreType, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><!DOCTYPE html>
<html><head><title>Relational Datastore Types</title></head>
<body>
<h1>Relational Datastore Types</h1>
<ul>
<% for (RelationalDatastoreType t : (List<RelationalDatastoreType>) request.getAttribute(RequestScopeAttributes.ROOT_ITEMS)) { %>
  <li><a href="relationalDatastoreTypes/<%= AdminMacros.encodeHtml(t.getId()) %>"><%= AdminMacros.encodeHtml(t.getId()) %></a></li>
<% } %>
</ul>
<% if ("ADMIN".equals(request.getAttribute(RequestScopeAttributes.PRIVILEGE))) { %><a href="relationalDatastoreTypes/register">register</a><% } %>
</body></html>
