<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.dataspace.RelationalDatastoreType, com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  RelationalDatastoreType t = (RelationalDatastoreType) request.getAttribute(RequestScopeAttributes.DATA_STORE_ITEM);
%><!DOCTYPE html>
<html><head><title>Update Relational Datastore Type</title></head>
<body>
<h1>Update Relational Datastore Type</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post">
  <label>Dialect info <textarea name="dialectInfo"><%= t == null ? "" : AdminMacros.encodeHtml(t.getJSONObject("manifest").optJSONObject("dialectInfo").toString(2)) %></textarea></label>
  <input type="submit" value="Update">
</form>
</body></html>
