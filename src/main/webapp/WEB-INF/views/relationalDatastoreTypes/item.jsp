<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.dataspace.RelationalDatastoreType, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  RelationalDatastoreType t = (RelationalDatastoreType) request.getAttribute(RequestScopeAttributes.RDT_ITEM);
%><!DOCTYPE html>
<html><head><title>Relational Datastore Type</title></head>
<body>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<% if (t != null) { %>
<h1>Relational Datastore Type <%= AdminMacros.encodeHtml(t.getId()) %></h1>
<pre><%= AdminMacros.encodeHtml(t.getPublicJson().toString(2)) %></pre>
<p>Dependent services: <%= AdminMacros.encodeHtml(String.valueOf(request.getAttribute(RequestScopeAttributes.RDT_DEPENDENT_SERVICES))) %></p>
<% if ("ADMIN".equals(request.getAttribute(RequestScopeAttributes.PRIVILEGE))) { %><a href="<%= AdminMacros.encodeHtml(t.getId()) %>/update">update</a> <a href="<%= AdminMacros.encodeHtml(t.getId()) %>/unregister">unregister</a><% } %>
<% } %>
</body></html>
