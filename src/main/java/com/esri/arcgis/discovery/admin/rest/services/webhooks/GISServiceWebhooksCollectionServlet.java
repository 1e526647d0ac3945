/*
 * Serves the admin REST collection of webhooks that belong to one GIS service. Each request passes
 * a privilege check and two feature gates, and then the first URI token picks one of four things:
 * create one webhook, activate all, deactivate all, or delete all. Any other token is taken as a
 * webhook name and forwarded to a named dispatcher. With no token, the service's webhooks are
 * listed as JSON or forwarded to a page. The webhook manager and service manager are fetched in
 * init and shared by all requests. Most string constants come from decrypt, which reads a table
 * built once in the static initializer and caches each decoded entry.
 */
package com.esri.arcgis.discovery.admin.rest.services.webhooks;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.AdminRestLogCode;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.AdminMacros;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.security.Permission;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHook;
import com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebHookManager;
import com.esri.arcgis.discovery.admin.services.webhooks.GISServiceWebhookUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.StringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GISServiceWebhooksCollectionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until init runs; service and every handler dereference it without a check, so
	 * init must have succeeded first.
	 */
	private GISServiceWebHookManager webhookManager = null;
	/**
	 * Single-character strings allowed in layer ids for two service types. Built in the static
	 * initializer by splitting one decoded table entry on another, so it depends on strings and
	 * stringCache being assigned first.
	 */
	private static final List<String> validChars;
	protected Logger logger = LoggerFactory.getSoapLogger(PathFinder.getDefaultLogHomeDir(),
			PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
	/**
	 * One helper per servlet instance, used for privilege checks, name validation, editability
	 * checks, username trimming and the default schedule.
	 */
	private GISServiceWebhooksHelper helper = new GISServiceWebhooksHelper();
	/**
	 * Passed to helper.hasPrivileges on every request; set in init.
	 */
	private ServiceManager serviceManager = null;

	/* Builds the encoded string table from its segments, then the list of allowed characters */
	static {
		// The table holds 56 entries, matching stringCache and the slots decrypt can address; a
		// 57th segment would overflow it with an ArrayIndexOutOfBoundsException.
		String[] table = new String[56];
		int count = 0;
		String data = " \343H\305\035\306\030L\216\000=\304\263\227\275B\343\317Hy\030\360b\202B\253\\zE\371H\025\355\332\355\200bK\235\363_\017\221}\252\033\"\0147ZP\020\240\003)\011\347\010\322\317\323\031\251\303\334,-e\327V\332\222G$PG\207\224\265\376\274\367\226$\366\275\300\015o;\261\300\026\374!O\340\316$\226\034\374\231hcJ\325]\305\226K\360\015\006\336\337Y\336\\\306\271l\343\023\356\324\004\256\344\360\375\015\264\322{2\340\233\211\226r\0239\020P#\224\223hRUV\334rX\303w=\202\255x\264\325\262\203H\312~\303\223\331O\005\275\364\004\302Mjn\252(Wt\201\020S\374\233\013\361\266\220\003\240\374P\3453\360\350%\336\177~\262\360f\011C;^\277 \247h\0303l#<(\004\276\213\021\226\015#.\376\247\177#\341\225\373\214\037Pv";
		int dataLength = " \343H\305\035\306\030L\216\000=\304\263\227\275B\343\317Hy\030\360b\202B\253\\zE\371H\025\355\332\355\200bK\235\363_\017\221}\252\033\"\0147ZP\020\240\003)\011\347\010\322\317\323\031\251\303\334,-e\327V\332\222G$PG\207\224\265\376\274\367\226$\366\275\300\015o;\261\300\026\374!O\340\316$\226\034\374\231hcJ\325]\305\226K\360\015\006\336\337Y\336\\\306\271l\343\023\356\324\004\256\344\360\375\015\264\322{2\340\233\211\226r\0239\020P#\224\223hRUV\334rX\303w=\202\255x\264\325\262\203H\312~\303\223\331O\005\275\364\004\302Mjn\252(Wt\201\020S\374\233\013\361\266\220\003\240\374P\3453\360\350%\336\177~\262\360f\011C;^\277 \247h\0303l#<(\004\276\213\021\226\015#.\376\247\177#\341\225\373\214\037Pv"
				.length();
		// The first segment's length is fixed here; every later length is read from the character
		// just before that segment.
		int segmentLength = 6;
		// Starts at -1 because the loop increments before reading. The first substring is
		// therefore [0, 6), and position then lands on 6, where the next length character sits.
		int position = -1;
		int xorKey = 73;
		boolean inSecondPart = false;
		while (true) {
			position++;
			// After the first segment, position was advanced past its length character, so this
			// substring skips that character. If the length at offset 6 is 10, the next entry is
			// [7, 17).
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles every 7 characters and is combined with the per-part key. In the
				// first part, character 0 is XORed with 73 ^ 81 = 24; in the second part it is
				// XORed with 51 ^ 81 = 98.
				switch (j % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 51;
					break;
				}
				chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
				j++;
			} while (j < chars.length);
			// Interning makes identical decoded entries share one String instance.
			table[count++] = new String(chars).intern();
			position += segmentLength;
			// More data remains, so the character at position is taken as the next segment's
			// length and the loop continues, skipping past it with the increment.
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			// The second data string has run out, so the table is complete.
			if (inSecondPart) {
				break;
			}
			// Switches to the second encoded part, which has its own first-segment length of 10
			// and key of 51. position is reset to -1 for the same increment-then-read pattern.
			data = "\253\341\202\243r\010\011~[\012\010\002\312\230\233\232\231\216\213\003\356\015y##\352\253H\030 @\211\376\211\226A\213\027l\326b\313@R\207\010_h\177\005\344\301\375\276\326/\335\027i\004i\024\243@\007\027\320\256J-M\020\010\0139\332l\267\355\232\347\001B\036F\0273Mu\202\320Z\005\001\243/v%\253\322\325\020@\014\376aV\316\2541+\207K\304\0119c\363\230\3102#\264\360\014\361\310\013\231\315\345\270\251\341\322\320;!'\343+i\010\004B\015\276\031\236S\212UL\236f\302\300s\227,]\3549\210\366\307;\012q3\324.\036<?En+\035\216\312Y\303\327\241\320\242\334U\177\240\324_\210\020\015R\020N\306\017.\255\003P\"\021\006\366\335:#f\203\210\217\342x\020[8\320L\366\351\262gJ\330\034\223\226\3262\001 \353\214j\037\234\301)\027&\017\032\204\012BTo#\215\224\3255]g\256\2709\206\003:4\356\316 '\026+\327\010\323B\367\276F\236\270\212(L1f7\300\315\227\373]\0260\314\376,GK0\324\011\034\264\324.\020e\370\"S\015f\375\005\3774\363\217\360cv=\306\310\002\307\036\002F\333\022\343]9\326\012\024\301\257\333\177\015o\002M\220\323\307\272\013\315`7\316\302\024\313\353\363\031\021\010N_aJ\305\236{\346\003i\013\211\010l\332%\372M\210j$\011zN\213\217I7\027\350\271\002\3012+n\330\222\264+\330e\324O\254\260\000\312\325\216l\2502,\017\203\266c{\252\0302\326\374\016\005<Z\211\241\333'\2078\364LC\305\021F\004\"q\223\301I+\314\020?H\2011\316\347\256\0177\003>\242N\276\024o}\336S\264\3247\264\004}\232\3763\013\257|\214\003\260/_f\016).\003\\\010|\005f\0157\030\005\"\006\347\017\351\214\024\322\017\254Y\334[\302TE\276G\306\344\363\023<\315\356-\310\245\301\242N\300\200--#\201\226\377\307\222\321\021\267\324N\323\271#\010y5\300\267\024\335\015\371\016VU\302\2419U\241\303\314\177k=\0116\224at)\254\204\253\344\005d\317w@\015\010P\251\256\\\233\243\362Z\014\300K\3004\242n\364\035\350LL\267\010\005\212\034\204eEp\311\022S\367\321\265\326\326\266\200\300\"\001*\334\305\276pp\0314\302\340V\253\332;J\357\224A9~\354\013<\3266\026\037\377\002'Us\342Jg\241\354{\321s\316\232\265v\243V</\241\363\211D\037#!\261\364F\341\251";
			dataLength = "\253\341\202\243r\010\011~[\012\010\002\312\230\233\232\231\216\213\003\356\015y##\352\253H\030 @\211\376\211\226A\213\027l\326b\313@R\207\010_h\177\005\344\301\375\276\326/\335\027i\004i\024\243@\007\027\320\256J-M\020\010\0139\332l\267\355\232\347\001B\036F\0273Mu\202\320Z\005\001\243/v%\253\322\325\020@\014\376aV\316\2541+\207K\304\0119c\363\230\3102#\264\360\014\361\310\013\231\315\345\270\251\341\322\320;!'\343+i\010\004B\015\276\031\236S\212UL\236f\302\300s\227,]\3549\210\366\307;\012q3\324.\036<?En+\035\216\312Y\303\327\241\320\242\334U\177\240\324_\210\020\015R\020N\306\017.\255\003P\"\021\006\366\335:#f\203\210\217\342x\020[8\320L\366\351\262gJ\330\034\223\226\3262\001 \353\214j\037\234\301)\027&\017\032\204\012BTo#\215\224\3255]g\256\2709\206\003:4\356\316 '\026+\327\010\323B\367\276F\236\270\212(L1f7\300\315\227\373]\0260\314\376,GK0\324\011\034\264\324.\020e\370\"S\015f\375\005\3774\363\217\360cv=\306\310\002\307\036\002F\333\022\343]9\326\012\024\301\257\333\177\015o\002M\220\323\307\272\013\315`7\316\302\024\313\353\363\031\021\010N_aJ\305\236{\346\003i\013\211\010l\332%\372M\210j$\011zN\213\217I7\027\350\271\002\3012+n\330\222\264+\330e\324O\254\260\000\312\325\216l\2502,\017\203\266c{\252\0302\326\374\016\005<Z\211\241\333'\2078\364LC\305\021F\004\"q\223\301I+\314\020?H\2011\316\347\256\0177\003>\242N\276\024o}\336S\264\3247\264\004}\232\3763\013\257|\214\003\260/_f\016).\003\\\010|\005f\0157\030\005\"\006\347\017\351\214\024\322\017\254Y\334[\302TE\276G\306\344\363\023<\315\356-\310\245\301\242N\300\200--#\201\226\377\307\222\321\021\267\324N\323\271#\010y5\300\267\024\335\015\371\016VU\302\2419U\241\303\314\177k=\0116\224at)\254\204\253\344\005d\317w@\015\010P\251\256\\\233\243\362Z\014\300K\3004\242n\364\035\350LL\267\010\005\212\034\204eEp\311\022S\367\321\265\326\326\266\200\300\"\001*\334\305\276pp\0314\302\340V\253\332;J\357\224A9~\354\013<\3266\026\037\377\002'Us\342Jg\241\354{\321s\316\232\265v\243V</\241\363\211D\037#!\261\364F\341\251"
					.length();
			segmentLength = 10;
			position = -1;
			xorKey = 51;
			inSecondPart = true;
		}
		// Must be assigned before validChars is built, because decrypt reads both strings and
		// stringCache.
		strings = table;
		stringCache = new String[56];
		// This is the first call to decrypt, and it fills two cache slots. For index -3528, the
		// slot is (0xFFFFF238 ^ 0xFFFFF23A) & 0xFFFF = 2.
		validChars = Arrays.asList(decrypt(-3528, 22847).split(decrypt(-3538, -24827)));
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			// Both managers come from the SiteManager singleton. Any failure is wrapped in a
			// ServletException, so the servlet fails to initialise instead of running with null
			// managers.
			this.webhookManager = SiteManager.getInstance().getGISServiceWebHookManager();
			serviceManager = SiteManager.getInstance().getServiceManager();
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// Fetched first so that URI tokens and the response format are available to every
			// branch below.
			AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
			try {
				// wrapException returns the same exception, so a privilege failure reaches the
				// outer catch and leaves service as a ServletException.
				if (!helper.hasPrivileges(request, serviceManager)) {
					throw new AdminException(AdminRestLogCode.NO_ADMIN_PRIVILEDGE.message());
				}
			} catch(Exception ex) {
				throw wrapException(ex);
			}

			/* Is Webhook enabled */
			if (!GISServiceWebhookUtil.isWebhookEnabled()) {
				String resultPage = decrypt(-3550, 20174);
				request.setAttribute(decrypt(-3576, 11950), decrypt(-3552, 17551));
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(resultPage);
				rd.forward(request, response);
				return;
			}

			// Second gate. It uses the same page and attribute key as the first but a different
			// attribute value, so the page can tell the two refusals apart.
			if (!GISServiceWebhookUtil.isWebhooksAllowed()) {
				String resultPage = decrypt(-3550, 20174);
				request.setAttribute(decrypt(-3576, 11950), decrypt(-3572, 21967));
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(resultPage);
				rd.forward(request, response);
				return;
			}

			// Read from request scope. The list and single-webhook paths call getName and getType
			// on it, so a service must be present there.
			Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
			Folder folder = RequestUtil.getFolder(request);
			String resultPage = decrypt(-3546, -31794);

			List<String> uriTokens = adminRequest.getURITokens();
			if (!uriTokens.isEmpty()) {

				// Removes and consumes the first token. It is compared case-insensitively against
				// four reserved words in turn. A webhook whose name equals one of those words is
				// never reached through the lookup below.
				String webhookIdentifier = uriTokens.remove(0);
				if (webhookIdentifier.equalsIgnoreCase(decrypt(-3524, -30852))) {
					handleCreate(request, response);
					return;
				}

				if (webhookIdentifier.equalsIgnoreCase(decrypt(-3562, -30477))) {
					handleActivateAll(request, response);
					return;
				}

				if (webhookIdentifier.equalsIgnoreCase(decrypt(-3548, 22513))) {
					handleDeactivateAll(request, response);
					return;
				}

				if (webhookIdentifier.equalsIgnoreCase(decrypt(-3556, -26208))) {
					handleDeleteAll(request, response);
					return;
				}

				String webhookName = webhookIdentifier;
				// Looks up the webhook by its name within the folder and the service's name and
				// type.
				GISServiceWebHook webhook = webhookManager.getWebhook(webhookName, folder.getName(), service.getName(),
						service.getType());
				try {
					if (webhook == null) {
						// An exception thrown for a missing webhook is rethrown unchanged and ends
						// as a ServletException in the outer catch.
						AdminMacros.throwResourceNotFoundException(webhookName);
					}
				} catch(Exception ex) {
					throw wrapException(ex);
				}
				// The found webhook goes into request scope, and the named dispatcher handles the
				// rest of the request for that one webhook.
				request.setAttribute(RequestScopeAttributes.GIS_SERVICE_WEBHOOK, webhook);
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getNamedDispatcher(decrypt(-3525, 10071));
				rd.forward(request, response);
				return;
			}

			// Reached only when no URI token is left, meaning the request is for the collection
			// itself.
			Set<GISServiceWebHook> webhooks = this.webhookManager.getWebhooksForService(folder.getName(),
					service.getName(), service.getType());
			// Set before the format switch so the forwarded page can also read the set.
			request.setAttribute(RequestScopeAttributes.GIS_SERVICE_WEBHOOKS, webhooks);

			switch (adminRequest.getResponseFormat()) {
			case JSON:
			case PJSON:
				JSONObject resp = new JSONObject();
				// When the manager returns null, resp stays an empty object without the array key.
				if (webhooks != null) {
					JSONArray webhooksJSONArr = new JSONArray();
					for (GISServiceWebHook webhook : webhooks) {
						// Each webhook's JSON passes through returnFixedWebhook before it is
						// added. Array order follows the iteration order of the returned Set.
						JSONObject returnedWebhook = GISServiceWebhooksHelper.returnFixedWebhook(webhook.toJSON());
						webhooksJSONArr.put(returnedWebhook);
					}
					resp.put(decrypt(-3543, 28812), webhooksJSONArr);
				}
				// For JSON and PJSON, the object is only stored as a request attribute; no forward
				// happens on this branch.
				request.setAttribute(RequestScopeAttributes.JSON_RESPONSE, resp);
				break;
			default:
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(resultPage);
				rd.forward(request, response);
				break;
			}

		} catch (Exception ex) {
			// Every failure, including the rethrown privilege and not-found exceptions and
			// forwarding errors, leaves as a ServletException.
			throw new ServletException(ex);
		}
	}

	/**
	 * Validates the create parameters, builds a GISServiceWebHook with a fresh identifier, and
	 * hands it to the manager. For JSON requests, validation failures are collected as messages
	 * and sent together. For HTML requests, they switch resultPage to the shared result page and
	 * forward to it.
	 */
	private void handleCreate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The default page. Failure branches below overwrite this value with another page, and
		// those forward checks inspect it.
		String resultPage = decrypt(-3563, -25351);

		AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
		Folder folder = RequestUtil.getFolder(request);
		Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
		// The trimmed username is recorded as both the creator and the last modifier.
		String loggedInUser = helper.trimLoggedInUsername(adminRequest.getLoggedInUser());

		String serviceName = null;
		String serviceType = null;
		String serviceCapabilities = null;
		// When no service is in request scope, name, type and capabilities stay null. serviceType
		// is dereferenced at the layer-id check, so creation needs a service.
		if (service != null) {
			serviceName = service.getName();
			serviceType = service.getType();
			serviceCapabilities = service.getCapabilities();
		}
		try {
			// A non-editable webhook does not stop the method here. In JSON mode it only queues a
			// message; in HTML mode it changes resultPage. Both are acted on at the later send and
			// forward checks.
			if (helper.isWebhookNotEditable(folder.getName(), serviceName, serviceType, serviceCapabilities, request)) {
				if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
						|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
					adminRequest.addMessage(decrypt(-3571, 8504));
				} else {
					resultPage = decrypt(-3521, 1202);
				}
			}
		} catch(Exception ex) {
			throw wrapException(ex);
		}
		/*
		 * Make sure we apply changes to the site only if the site is not in Read-only
		 * mode
		 */
		try {
			/* Reject the request if the site is in read- only mode */
			AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());
			// Runs after the read-only assertion. When it returns false, the handler stops without
			// creating anything.
			if (!AdminMacros.postOnlyOperation(request, response, getServletContext(), resultPage, null)) {
				return;
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}

		// Gives webhook a value before the try, so the success output after it can always call
		// toJSON.
		GISServiceWebHook webhook = new GISServiceWebHook();

		try {
			String webhookURL = RequestUtil.getParameterIgnoreCase(decrypt(-3561, 11604), request);

			// The URL must be non-empty and, after lowercasing, contain a required substring.
			// Failure is recorded but does not return yet, so the later checks still run.
			if (StringUtil.isEmpty(webhookURL) || !webhookURL.toLowerCase().contains(decrypt(-3567, -17277))) {

				if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
						|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
					adminRequest.addMessage(decrypt(-3566, -10370));
				} else {
					request.setAttribute(decrypt(-3564, -19726), decrypt(-3529, -18008));
					resultPage = decrypt(-3550, 20174);
				}
			}
			String webhookName = RequestUtil.getParameterIgnoreCase(decrypt(-3541, -21788), request);

			// A null or empty name, or one the helper rejects, is recorded the same way.
			if (StringUtil.isEmpty(webhookName) || (!this.helper.isWebhookNameValid(webhookName))) {

				if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
						|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
					adminRequest.addMessage(decrypt(-3537, 22695));
				} else {
					request.setAttribute(decrypt(-3576, 11950), decrypt(-3560, -6584));
					resultPage = decrypt(-3550, 20174);
				}
			}

			// Left empty for the one service type that skips layer ids altogether.
			String layerIds = "";

			if (!serviceType.equals(decrypt(-3522, 25911))) {
				layerIds = RequestUtil.getParameterIgnoreCase(decrypt(-3532, 17756), request);
				boolean hasInvalidLayerIds = false;

				if (StringUtil.isEmpty(layerIds)) {
					hasInvalidLayerIds = true;
				} else {
					// replaceAll treats the pattern as a regular expression and strips every match
					// before the character check.
					layerIds = layerIds.replaceAll(decrypt(-3547, -21904), "");

					if ((serviceType.equals(decrypt(-3530, 24172))) || (serviceType.equals(decrypt(-3540, -11636)))) {
						// split("") yields one string per character, for example "0,1" becomes
						// "0", ",", "1". Each must be in validChars. The loop keeps going after
						// the first bad character, but the flag only ever turns true.
						for (String c : layerIds.split("")) {
							if (!validChars.contains(c)) {
								hasInvalidLayerIds = true;
							}
						}
					}
				}

				// Empty layer ids count as invalid for every service type that reaches this block,
				// not only the two that are checked character by character.
				if (hasInvalidLayerIds) {
					if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
							|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
						adminRequest.addMessage(decrypt(-3549, -12806));
					} else {
						// This attribute key is also written by the name check. A layer-id failure
						// therefore overwrites a name failure's value when both occur in HTML
						// mode.
						request.setAttribute(decrypt(-3576, 11950), decrypt(-3568, -4887));
						resultPage = decrypt(-3550, 20174);
					}
				}
			}

			// The forward happens only when resultPage contains the text of the attribute key
			// decrypt(-3576, 11950). Each HTML failure branch above assigns decrypt(-3550, 20174)
			// to resultPage.
			if (resultPage.contains(decrypt(-3576, 11950))) {
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(resultPage);
				rd.forward(request, response);
				return;
			}

			// In JSON mode every queued validation message is sent in one response, and creation
			// stops there.
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}

			String webhookExcludeProperties = RequestUtil.getParameterIgnoreCase(decrypt(-3565, 22904), request);
			// A missing exclude-properties parameter becomes an empty string, so the constructor
			// and createWebhook never receive null.
			webhookExcludeProperties = webhookExcludeProperties != null ? webhookExcludeProperties : "";
			String itemIdentification = RequestUtil.getParameterIgnoreCase(decrypt(-3557, -29732), request);
			// Only two exact, case-sensitive values are accepted. A null or any other value falls
			// back to decrypt(-3553, 19912).
			List<String> itemIdentificationList = Arrays.asList(new String[] { decrypt(-3559, 21556), decrypt(-3575, 18948) });
			itemIdentification = itemIdentificationList.contains(itemIdentification) ? itemIdentification
					: decrypt(-3553, 19912);
			String persist = RequestUtil.getParameterIgnoreCase(decrypt(-3544, -1002), request);
			List<String> jsonPersistence = Arrays.asList(new String[] { decrypt(-3554, -19741), decrypt(-3555, 32328) });
			// Same whitelist-or-default rule as itemIdentification, applied to the persistence
			// parameter.
			persist = jsonPersistence.contains(persist) ? persist : decrypt(-3531, 17393);
			// parseBoolean gives true only for "true" in any case. A missing parameter therefore
			// creates an inactive webhook.
			boolean isActive = Boolean.parseBoolean(RequestUtil.getParameterIgnoreCase(decrypt(-3526, 5835), request));
			String scheduleJson = decrypt(-3558, 12182);
			// One service type keeps the default schedule text and never reads the schedule
			// parameter.
			if (!serviceType.equals(decrypt(-3569, 16347))) {
				scheduleJson = RequestUtil.getParameterIgnoreCase(decrypt(-3539, -7475), request);
			}
			JSONObject scheduleInfo = null;
			try {
				// Empty or unparsable schedule JSON falls back to the helper's default schedule,
				// so a bad schedule never fails creation.
				if (!StringUtil.isEmpty(scheduleJson)) {
					scheduleInfo = new JSONObject(scheduleJson);
				} else {
					scheduleInfo = this.helper.scheduleInfo();
				}
			} catch (Exception e) {
				scheduleInfo = this.helper.scheduleInfo();
			}
			// The identifier is a random UUID and is separate from the user-supplied name, which
			// is only validated above.
			String identifier = UUID.randomUUID().toString();
			// The created and modified timestamps both use the current time, and the creator and
			// modifier are both the logged-in user.
			webhook = new GISServiceWebHook(identifier, webhookName, folder.getName(), serviceName, serviceType,
					layerIds, webhookURL, webhookExcludeProperties, isActive, itemIdentification, scheduleInfo, persist,
					new Date(), new Date(), loggedInUser, loggedInUser);

			// On failure, the manager reports the reason through the request attribute keyed by
			// decrypt(-3576, 11950). The two comparisons below pick the message for each known
			// reason.
			boolean success = this.webhookManager.createWebhook(webhook, webhookExcludeProperties, request);
			if (!success) {
				if (request.getAttribute(decrypt(-3576, 11950)).equals(decrypt(-3534, 32451))) {
					if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
							|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
						adminRequest.addMessage(decrypt(-3536, -14748));
					} else {
						resultPage = decrypt(-3550, 20174);
					}
				}
				if (request.getAttribute(decrypt(-3576, 11950)).equals(decrypt(-3570, -16089))) {
					if ((adminRequest.getResponseFormat() == ResponseFormat.JSON)
							|| (adminRequest.getResponseFormat() == ResponseFormat.PJSON)) {
						// The message is built by concatenation: fixed text, then the URL, then
						// more fixed text, then the name.
						adminRequest.addMessage(decrypt(-3535, 10270) + webhookURL + decrypt(-3551, 8463) + webhookName);
					} else {
						resultPage = decrypt(-3550, 20174);
					}
				}
			}
			// Same forward test as before creation. In HTML mode, a failed create ends on the
			// shared result page.
			if (resultPage.contains(decrypt(-3576, 11950))) {
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(resultPage);
				rd.forward(request, response);
				return;
			}
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}
		} catch (Exception ex) {
			// Any exception from validation or creation becomes a queued message. If nothing is
			// sent, control falls through to the success output.
			adminRequest.addMessage(ex.getMessage());
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}
		}
		// HTML success redirects to the parent resource; JSON success returns the webhook after
		// returnFixedWebhook.
		if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
			AdminMacros.redirectToParent(request, response);
			return;
		}
		AdminMacros.sendJSONResponseSuccess(GISServiceWebhooksHelper.returnFixedWebhook(webhook.toJSON()), request);
	}

	/**
	 * Activates every webhook of the folder and service and records the user. It follows the same
	 * read-only, POST-only and message-or-success sequence as the other bulk handlers.
	 */
	private void handleActivateAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String resultPage = decrypt(-3542, -3459);
		AdminRequest adminRequest = RequestUtil.getAdminRequest(request);

		Folder folder = RequestUtil.getFolder(request);
		Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
		String loggedInUser = helper.trimLoggedInUsername(adminRequest.getLoggedInUser());

		String serviceName = null;
		String serviceType = null;
		if (service != null) {
			serviceName = service.getName();
			serviceType = service.getType();
		}

		/*
		 * Make sure we apply changes to the site only if the site is not in Read-only
		 * mode
		 */
		try {
			/* Reject the request if the site is in read- only mode */
			AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());
			// A non-POST request ends here, before any webhook is changed.
			if (!AdminMacros.postOnlyOperation(request, response, getServletContext(), resultPage, null)) {
				return;
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}
		try {
			// A null service passes null name and type to the manager.
			webhookManager.activateAllWebhooks(folder.getName(), serviceName, serviceType, loggedInUser);
		} catch (Exception ex) {
			adminRequest.addMessage(ex.getMessage());
			// A manager failure becomes a message. When it is sent the handler stops; otherwise it
			// falls through to success.
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}
		}
		if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
			AdminMacros.redirectToParent(request, response);
			return;
		}
		// The success payload is null; only the success status is set on the request.
		AdminMacros.setJSONResponseSuccess(null, request);
	}

	/**
	 * Mirror of handleActivateAll that deactivates instead, with its own result page.
	 */
	private void handleDeactivateAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String resultPage = decrypt(-3533, -4431);
		AdminRequest adminRequest = RequestUtil.getAdminRequest(request);

		Folder folder = RequestUtil.getFolder(request);
		Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
		String loggedInUser = helper.trimLoggedInUsername(adminRequest.getLoggedInUser());

		String serviceName = null;
		String serviceType = null;
		if (service != null) {
			serviceName = service.getName();
			serviceType = service.getType();
		}
		/*
		 * Make sure we apply changes to the site only if the site is not in Read-only
		 * mode
		 */
		try {
			/* Reject the request if the site is in read- only mode */
			AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());
			if (!AdminMacros.postOnlyOperation(request, response, getServletContext(), resultPage, null)) {
				return;
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}
		try {
			// Records the logged-in user against the change, as the activate path does.
			webhookManager.deactivateAllWebhooks(folder.getName(), serviceName, serviceType, loggedInUser);
		} catch (Exception ex) {
			adminRequest.addMessage(ex.getMessage());
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}
		}
		if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
			AdminMacros.redirectToParent(request, response);
			return;
		}
		AdminMacros.setJSONResponseSuccess(null, request);
	}

	/**
	 * Deletes every webhook of the folder and service. Unlike the activate and deactivate
	 * handlers, it passes no username to the manager.
	 */
	private void handleDeleteAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String resultPage = decrypt(-3574, -10492);
		AdminRequest adminRequest = RequestUtil.getAdminRequest(request);
		Folder folder = RequestUtil.getFolder(request);
		Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
		String serviceName = null;
		String serviceType = null;
		if (service != null) {
			serviceName = service.getName();
			serviceType = service.getType();
		}
		/*
		 * Make sure we apply changes to the site only if the site is not in Read-only
		 * mode
		 */
		try {
			/* Reject the request if the site is in read- only mode */
			AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());
			if (!AdminMacros.postOnlyOperation(request, response, getServletContext(), resultPage, null)) {
				return;
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}
		try {
			// The whole set is removed in one manager call.
			webhookManager.deleteAllWebhooks(folder.getName(), serviceName, serviceType);
		} catch (Exception ex) {
			adminRequest.addMessage(ex.getMessage());
			if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), resultPage)) {
				return;
			}
		}
		if (adminRequest.getResponseFormat() == ResponseFormat.HTML) {
			AdminMacros.redirectToParent(request, response);
			return;
		}
		// Same null-payload success as the other bulk handlers.
		AdminMacros.setJSONResponseSuccess(null, request);
	}

	/**
	 * Builds a four-key JSON object from the permission: principal, the rule's own JSON, the
	 * resource's child URL (null for the root), and the operation.
	 */
	public JSONObject toJSON(Permission p) {
		JSONObject ret = new JSONObject();
		ret.put(decrypt(-3545, 23248), p.getPrincipal());
		ret.put(decrypt(-3523, 30855), p.getRule().toJSON());
		ret.put(decrypt(-3527, -5939), p.getResource().getChildURLAsNullIfRoot());
		ret.put(decrypt(-3573, -385), p.getOperation());
		return ret;
	}

	/**
	 * Returns its argument unchanged. Callers throw the result, so the original exception type
	 * reaches the caller.
	 */
	private static Exception wrapException(Exception ex) {
		return ex;
	}

	/* Returns an entry of the encoded string table, decoding and caching it on first use */
	private static String decrypt(int index, int key) {
		// Maps an index to a table slot by XOR with 0xFFFFF23A and masking to 16 bits. For
		// example, -3576 is 0xFFFFF208 and gives slot 0x32 = 50, and -3521 gives slot 5.
		int slot = (index ^ 0xfffff23a) & 0xffff;
		if (stringCache[slot] == null) {
			char[] chars = strings[slot].toCharArray();
			int seed;
			// The seed is chosen from the low byte of the entry's first encoded character, so a
			// byte of 255 falls into the default case. The first character is also decoded in the
			// loop below, after the seed has been taken from its raw value.
			switch (chars[0] & 0xFF) {
			case 0:
				seed = 53;
				break;
			case 1:
				seed = 154;
				break;
			case 2:
				seed = 216;
				break;
			case 3:
				seed = 201;
				break;
			case 4:
				seed = 145;
				break;
			case 5:
				seed = 183;
				break;
			case 6:
				seed = 75;
				break;
			case 7:
				seed = 250;
				break;
			case 8:
				seed = 69;
				break;
			case 9:
				seed = 115;
				break;
			case 10:
				seed = 179;
				break;
			case 11:
				seed = 127;
				break;
			case 12:
				seed = 49;
				break;
			case 13:
				seed = 157;
				break;
			case 14:
				seed = 103;
				break;
			case 15:
				seed = 165;
				break;
			case 16:
				seed = 24;
				break;
			case 17:
				seed = 151;
				break;
			case 18:
				seed = 31;
				break;
			case 19:
				seed = 70;
				break;
			case 20:
				seed = 246;
				break;
			case 21:
				seed = 238;
				break;
			case 22:
				seed = 2;
				break;
			case 23:
				seed = 82;
				break;
			case 24:
				seed = 36;
				break;
			case 25:
				seed = 45;
				break;
			case 26:
				seed = 181;
				break;
			case 27:
				seed = 66;
				break;
			case 28:
				seed = 23;
				break;
			case 29:
				seed = 87;
				break;
			case 30:
				seed = 255;
				break;
			case 31:
				seed = 12;
				break;
			case 32:
				seed = 5;
				break;
			case 33:
				seed = 131;
				break;
			case 34:
				seed = 152;
				break;
			case 35:
				seed = 169;
				break;
			case 36:
				seed = 55;
				break;
			case 37:
				seed = 7;
				break;
			case 38:
				seed = 158;
				break;
			case 39:
				seed = 211;
				break;
			case 40:
				seed = 136;
				break;
			case 41:
				seed = 244;
				break;
			case 42:
				seed = 72;
				break;
			case 43:
				seed = 232;
				break;
			case 44:
				seed = 241;
				break;
			case 45:
				seed = 133;
				break;
			case 46:
				seed = 234;
				break;
			case 47:
				seed = 28;
				break;
			case 48:
				seed = 113;
				break;
			case 49:
				seed = 137;
				break;
			case 50:
				seed = 175;
				break;
			case 51:
				seed = 109;
				break;
			case 52:
				seed = 245;
				break;
			case 53:
				seed = 117;
				break;
			case 54:
				seed = 29;
				break;
			case 55:
				seed = 226;
				break;
			case 56:
				seed = 114;
				break;
			case 57:
				seed = 65;
				break;
			case 58:
				seed = 47;
				break;
			case 59:
				seed = 239;
				break;
			case 60:
				seed = 83;
				break;
			case 61:
				seed = 223;
				break;
			case 62:
				seed = 9;
				break;
			case 63:
				seed = 167;
				break;
			case 64:
				seed = 91;
				break;
			case 65:
				seed = 15;
				break;
			case 66:
				seed = 105;
				break;
			case 67:
				seed = 228;
				break;
			case 68:
				seed = 218;
				break;
			case 69:
				seed = 100;
				break;
			case 70:
				seed = 67;
				break;
			case 71:
				seed = 166;
				break;
			case 72:
				seed = 139;
				break;
			case 73:
				seed = 178;
				break;
			case 74:
				seed = 101;
				break;
			case 75:
				seed = 217;
				break;
			case 76:
				seed = 184;
				break;
			case 77:
				seed = 164;
				break;
			case 78:
				seed = 200;
				break;
			case 79:
				seed = 86;
				break;
			case 80:
				seed = 192;
				break;
			case 81:
				seed = 210;
				break;
			case 82:
				seed = 111;
				break;
			case 83:
				seed = 1;
				break;
			case 84:
				seed = 68;
				break;
			case 85:
				seed = 176;
				break;
			case 86:
				seed = 76;
				break;
			case 87:
				seed = 0;
				break;
			case 88:
				seed = 52;
				break;
			case 89:
				seed = 149;
				break;
			case 90:
				seed = 134;
				break;
			case 91:
				seed = 118;
				break;
			case 92:
				seed = 138;
				break;
			case 93:
				seed = 107;
				break;
			case 94:
				seed = 144;
				break;
			case 95:
				seed = 54;
				break;
			case 96:
				seed = 80;
				break;
			case 97:
				seed = 161;
				break;
			case 98:
				seed = 11;
				break;
			case 99:
				seed = 198;
				break;
			case 100:
				seed = 174;
				break;
			case 101:
				seed = 142;
				break;
			case 102:
				seed = 146;
				break;
			case 103:
				seed = 187;
				break;
			case 104:
				seed = 155;
				break;
			case 105:
				seed = 110;
				break;
			case 106:
				seed = 171;
				break;
			case 107:
				seed = 132;
				break;
			case 108:
				seed = 214;
				break;
			case 109:
				seed = 79;
				break;
			case 110:
				seed = 37;
				break;
			case 111:
				seed = 219;
				break;
			case 112:
				seed = 242;
				break;
			case 113:
				seed = 130;
				break;
			case 114:
				seed = 4;
				break;
			case 115:
				seed = 254;
				break;
			case 116:
				seed = 252;
				break;
			case 117:
				seed = 17;
				break;
			case 118:
				seed = 61;
				break;
			case 119:
				seed = 212;
				break;
			case 120:
				seed = 41;
				break;
			case 121:
				seed = 19;
				break;
			case 122:
				seed = 225;
				break;
			case 123:
				seed = 108;
				break;
			case 124:
				seed = 202;
				break;
			case 125:
				seed = 96;
				break;
			case 126:
				seed = 194;
				break;
			case 127:
				seed = 26;
				break;
			case 128:
				seed = 191;
				break;
			case 129:
				seed = 20;
				break;
			case 130:
				seed = 248;
				break;
			case 131:
				seed = 209;
				break;
			case 132:
				seed = 106;
				break;
			case 133:
				seed = 213;
				break;
			case 134:
				seed = 208;
				break;
			case 135:
				seed = 62;
				break;
			case 136:
				seed = 94;
				break;
			case 137:
				seed = 102;
				break;
			case 138:
				seed = 78;
				break;
			case 139:
				seed = 120;
				break;
			case 140:
				seed = 14;
				break;
			case 141:
				seed = 48;
				break;
			case 142:
				seed = 197;
				break;
			case 143:
				seed = 177;
				break;
			case 144:
				seed = 253;
				break;
			case 145:
				seed = 180;
				break;
			case 146:
				seed = 126;
				break;
			case 147:
				seed = 237;
				break;
			case 148:
				seed = 153;
				break;
			case 149:
				seed = 247;
				break;
			case 150:
				seed = 148;
				break;
			case 151:
				seed = 224;
				break;
			case 152:
				seed = 44;
				break;
			case 153:
				seed = 229;
				break;
			case 154:
				seed = 50;
				break;
			case 155:
				seed = 143;
				break;
			case 156:
				seed = 104;
				break;
			case 157:
				seed = 182;
				break;
			case 158:
				seed = 188;
				break;
			case 159:
				seed = 30;
				break;
			case 160:
				seed = 85;
				break;
			case 161:
				seed = 74;
				break;
			case 162:
				seed = 97;
				break;
			case 163:
				seed = 124;
				break;
			case 164:
				seed = 235;
				break;
			case 165:
				seed = 119;
				break;
			case 166:
				seed = 43;
				break;
			case 167:
				seed = 22;
				break;
			case 168:
				seed = 147;
				break;
			case 169:
				seed = 221;
				break;
			case 170:
				seed = 186;
				break;
			case 171:
				seed = 196;
				break;
			case 172:
				seed = 251;
				break;
			case 173:
				seed = 90;
				break;
			case 174:
				seed = 92;
				break;
			case 175:
				seed = 135;
				break;
			case 176:
				seed = 46;
				break;
			case 177:
				seed = 13;
				break;
			case 178:
				seed = 243;
				break;
			case 179:
				seed = 73;
				break;
			case 180:
				seed = 129;
				break;
			case 181:
				seed = 34;
				break;
			case 182:
				seed = 195;
				break;
			case 183:
				seed = 21;
				break;
			case 184:
				seed = 189;
				break;
			case 185:
				seed = 168;
				break;
			case 186:
				seed = 93;
				break;
			case 187:
				seed = 8;
				break;
			case 188:
				seed = 204;
				break;
			case 189:
				seed = 227;
				break;
			case 190:
				seed = 193;
				break;
			case 191:
				seed = 141;
				break;
			case 192:
				seed = 185;
				break;
			case 193:
				seed = 190;
				break;
			case 194:
				seed = 64;
				break;
			case 195:
				seed = 163;
				break;
			case 196:
				seed = 88;
				break;
			case 197:
				seed = 173;
				break;
			case 198:
				seed = 199;
				break;
			case 199:
				seed = 240;
				break;
			case 200:
				seed = 125;
				break;
			case 201:
				seed = 236;
				break;
			case 202:
				seed = 170;
				break;
			case 203:
				seed = 172;
				break;
			case 204:
				seed = 205;
				break;
			case 205:
				seed = 71;
				break;
			case 206:
				seed = 222;
				break;
			case 207:
				seed = 89;
				break;
			case 208:
				seed = 122;
				break;
			case 209:
				seed = 25;
				break;
			case 210:
				seed = 220;
				break;
			case 211:
				seed = 116;
				break;
			case 212:
				seed = 233;
				break;
			case 213:
				seed = 63;
				break;
			case 214:
				seed = 215;
				break;
			case 215:
				seed = 6;
				break;
			case 216:
				seed = 60;
				break;
			case 217:
				seed = 121;
				break;
			case 218:
				seed = 162;
				break;
			case 219:
				seed = 59;
				break;
			case 220:
				seed = 156;
				break;
			case 221:
				seed = 32;
				break;
			case 222:
				seed = 98;
				break;
			case 223:
				seed = 42;
				break;
			case 224:
				seed = 140;
				break;
			case 225:
				seed = 206;
				break;
			case 226:
				seed = 51;
				break;
			case 227:
				seed = 56;
				break;
			case 228:
				seed = 231;
				break;
			case 229:
				seed = 128;
				break;
			case 230:
				seed = 203;
				break;
			case 231:
				seed = 95;
				break;
			case 232:
				seed = 38;
				break;
			case 233:
				seed = 40;
				break;
			case 234:
				seed = 16;
				break;
			case 235:
				seed = 27;
				break;
			case 236:
				seed = 84;
				break;
			case 237:
				seed = 160;
				break;
			case 238:
				seed = 99;
				break;
			case 239:
				seed = 77;
				break;
			case 240:
				seed = 150;
				break;
			case 241:
				seed = 10;
				break;
			case 242:
				seed = 39;
				break;
			case 243:
				seed = 33;
				break;
			case 244:
				seed = 230;
				break;
			case 245:
				seed = 123;
				break;
			case 246:
				seed = 207;
				break;
			case 247:
				seed = 3;
				break;
			case 248:
				seed = 81;
				break;
			case 249:
				seed = 159;
				break;
			case 250:
				seed = 58;
				break;
			case 251:
				seed = 18;
				break;
			case 252:
				seed = 35;
				break;
			case 253:
				seed = 57;
				break;
			case 254:
				seed = 112;
				break;
			default:
				seed = 249;
				break;
			}
			// The low byte of key, minus the seed and wrapped into 0..255, starts the key for even
			// positions. For key 22847 (0x593F) and a first byte of 69 (seed 100), this gives 63 -
			// 100 + 256 = 219.
			int evenKey = (key & 0xFF) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}

			// The second byte of key's low 16 bits starts the odd-position key. A negative key
			// works too: -24827 masks to 0x9F05, giving 159 before the seed is subtracted.
			int oddKey = ((key & 0xFFFF) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Even and odd positions each run their own rolling key, so each character's result
			// depends on every earlier character of the same parity.
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0) {
					chars[j] = (char) (chars[j] ^ evenKey);
					// Rotates the key right by 3 within 8 bits, then XORs in the just-decoded
					// character to form the key for the next even position.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xFF;
				} else {
					chars[j] = (char) (chars[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xFF;
				}
			}

			// Cached and interned, so later calls with the same slot skip decoding and return the
			// same instance. Calls with a different key argument for that slot also get this
			// cached value.
			stringCache[slot] = new String(chars).intern();
		}
		return stringCache[slot];
	}

	/**
	 * Encoded entries filled once by the static initializer. decrypt only reads them and never
	 * changes them.
	 */
	private static final String[] strings;

	/**
	 * Decoded entries, filled lazily per slot by decrypt. A null entry means that slot has not
	 * been requested yet.
	 */
	private static final String[] stringCache;
}
