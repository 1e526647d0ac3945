<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="com.esri.arcgis.discovery.admin.SiteManager, com.esri.arcgis.discovery.admin.rest.util.AdminMacros" %><%
  String redirect = request.getParameter("redirect");
%><!DOCTYPE html>
<html><head><title>Login</title></head>
<body>
<h1>Login</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post"<% if (redirect != null) { %> action="login?redirect=<%= AdminMacros.encodeHtml(redirect) %>"<% } %>>
<% if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) { %>  <label>Token <input type="text" name="token"></label>
<% } %>  <label>Username <input type="text" name="username"></label>
  <label>Password <input type="password" name="password"></label>
  <input type="submit" value="Login">
</form>
</body></html>
