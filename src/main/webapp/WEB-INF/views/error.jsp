<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros, com.esri.arcgis.discovery.util.ExceptionUtil" %><%
  Throwable t = (Throwable) request.getAttribute(RequestScopeAttributes.EXCEPTION);
  Object code = request.getAttribute(RequestScopeAttributes.ERROR_CODE);
%><!DOCTYPE html>
<html><head><title>Error</title></head>
<body>
<h1>Error: <%= code %></h1>
<p class="error"><%= t == null ? "" : AdminMacros.encodeHtml(ExceptionUtil.stripExceptionString(t)) %></p>
</body></html>
