<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Create Webhook</title></head>
<body>
<h1>Create Webhook</h1>
<jsp:include page="/WEB-INF/views/messages.jsp"/>
<form method="post">
  <label>Name <input type="text" name="name"></label>
  <label>URL <input type="text" name="url"></label>
  <label>Layer IDs <input type="text" name="layerIds"></label>
  <label>Schedule info <input type="text" name="scheduleInfo"></label>
  <label>Exclude properties <input type="text" name="excludeProperties"></label>
  <label>Item identification <select name="ItemIdentification"><option>objectId</option><option>globalId</option></select></label>
  <label>Persist <select name="persist"><option>off</option><option>on</option></select></label>
  <label>Active <select name="active"><option>true</option><option>false</option></select></label>
  <input type="submit" value="Create">
</form>
</body></html>
