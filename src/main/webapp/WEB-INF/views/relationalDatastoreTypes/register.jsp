<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="java.util.List, com.esri.arcgis.discovery.admin.uploads.Item, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  List<Item> items = (List<Item>) request.getAttribute(RequestScopeAttributes.ARRAY_OF_ITEMS);
  Object types = request.getAttribute(RequestScopeAttributes.LIST_OF_SITE_RESOURCES);
%><!DOCTYPE html>
<html><head><title>Register Relational Datastore Type</title></head>
<body>
<h1>Register Relational Datastore Type</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post">
  <label>Built-in type <select name="type"><option value=""></option>
  <% if (types != null) { for (String name : ((org.json.JSONObject) types).keySet()) { %><option><%= AdminMacros.encodeHtml(name) %></option><% } } %>
  </select></label>
  <label>Uploaded item <select name="itemId"><option value=""></option>
  <% if (items != null) { for (Item item : items) { %><option value="<%= AdminMacros.encodeHtml(item.getItemID()) %>"><%= AdminMacros.encodeHtml(item.getItemName()) %></option><% } } %>
  </select></label>
  <input type="submit" value="Register">
</form>
</body></html>
