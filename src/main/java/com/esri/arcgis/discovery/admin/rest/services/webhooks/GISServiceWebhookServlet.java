/*
 * Answers one service webhook. In HTML it forwards to the item view; otherwise it leaves the
 * webhook's JSON, without its service fields, in the jsonResponse attribute for the front filter
 * to write.
 */
package com.esri.arcgis.discovery.admin.rest.services.webhooks;

import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHook;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Shows one webhook of a service, set by the collection servlet. */
public class GISServiceWebhookServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
			// Reads the webhook that an earlier step stored under gisServiceWebhook.
			GISServiceWebHook webhook = (GISServiceWebHook) request.getAttribute(RequestScopeAttributes.GIS_SERVICE_WEBHOOK);
			if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
				getServletContext().getRequestDispatcher("/WEB-INF/views/webhooks/item.jsp").forward(request, response);
				// Returning here skips the JSON attribute, so the rendered view is the whole
				// answer.
				return;
			}
			request.setAttribute(RequestScopeAttributes.JSON_RESPONSE,
					GISServiceWebhooksHelper.returnFixedWebhook(webhook.toJSON()));
		} catch (Exception ex) {
			// Every failure reaches the container as a ServletException.
			throw new ServletException(ex);
		}
	}
}
