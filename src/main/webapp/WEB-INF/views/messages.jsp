<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.rest.AdminRequest, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  AdminRequest adminRequest = (AdminRequest) request.getAttribute(RequestScopeAttributes.ADMIN_REQUEST_OBJ);
  if (adminRequest != null && adminRequest.hasMessages()) { %>
<ul class="messages"><% for (String m : adminRequest.getMessages()) { %><li><%= AdminMacros.encodeHtml(m) %></li><% } %></ul>
<% } %>
