<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><!DOCTYPE html>
<html><head><title>Webhooks</title></head>
<body>
<h1>Webhooks error</h1>
<p class="error"><%= AdminMacros.encodeHtml(String.valueOf(request.getAttribute("error"))) %></p>
</body></html>
