<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Webhooks</title></head>
<body>
<h1>Webhooks error</h1>
<p class="error">The webhooks of this service cannot be edited.</p>
</body></html>
