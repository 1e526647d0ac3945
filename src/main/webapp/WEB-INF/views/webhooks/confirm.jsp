<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Webhooks</title></head>
<body>
<h1>Confirm</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post"><input type="submit" value="Confirm"></form>
</body></html>
