<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Unregister Relational Datastore Type</title></head>
<body>
<h1>Unregister Relational Datastore Type</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post"><input type="submit" value="Unregister"></form>
</body></html>
