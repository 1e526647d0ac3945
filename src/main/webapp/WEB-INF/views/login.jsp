<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Login</title></head>
<body>
<h1>Login</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post">
  <label>Username <input type="text" name="username"></label>
  <label>Password <input type="password" name="password"></label>
  <input type="submit" value="Login">
</form>
</body></html>
