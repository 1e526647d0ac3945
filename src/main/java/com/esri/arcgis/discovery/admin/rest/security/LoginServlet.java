package com.esri.arcgis.discovery.admin.rest.security;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.AdminRestLogCode;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.AdminMacros;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.security.AuthenticationMode;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.security.PrivilegeCookie;
import com.esri.arcgis.discovery.admin.security.PrivilegeManager;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.SiteSecurityManager;
import com.esri.arcgis.discovery.admin.security.Token;
import com.esri.arcgis.discovery.admin.security.TokenNotFoundException;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.util.CookieFactory;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet that handles login and logout requests.
 */

public class LoginServlet extends HttpServlet implements Servlet {

    private static final String STATIC_TEXT;
    static final long serialVersionUID = 1L;
    private SiteSecurityManager securityManager = null;
    private SiteManager siteManager = null;
    public static final int AGS_PRIVILEGE_COOKIE_INTERVAL = 300;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // unpacks the encoded string table; each chunk is preceded by its length
    static {
        String[] strings = new String[30];
        int count = 0;
        String packed = "\337vr}\342\232\367\261@\373\212\263r\2664\014\200\277\002\314\223\215\213P^\021\330\335\017\224\002\245\031\356\314\247\360\313\266I\344\334\206\323\214\231\373%\005\\I%\250\237\004ybS\331\005\356\357[h\216\005_kz\364'\020P\220\270\346qG?f\257\203'g\273\331\225\374\010\363Qdfk\300\354\241)\303N\361m\212`\256D\313\331*\347\322\037B85\011\221lex]\005\222\274\313\225\317\215\271\247\325\313\235\232p\355]h2\005\367KP\3501\030\325\036\"N\011\364\215\347\354\023L2\304\226qV\234>\365\\\276\035\272\343\011\317\215\266c\3013\015\204f";
        int packedLength = packed.length();
        char chunkLength = '0';
        int position = -1;
        int passKey = 88;
        boolean lastPass = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (passKey ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            // second block of packed strings
            packed = "\002\006Q\025/\301z\243\213\017\010\236x\031\332\006\327\325\366\214\344\347\004\334\253\305\302\020>\240W\302\256\341\346\220\266\177&\332\271L\367l\005h\345\276\007\235\002\036\002\011xDbxyr8\216\342\016F\210H\246\316a`\020\262\2130w{\376\005X\244\036E\302\006C\017\377\\\256!\006\311\361\251\350q\244\030\177\332U\364\305\2016k\271\240\304f\367>5a6\372\202\346rh\001o\017\000\351\021\350'~{T\253\361\014A\370\342\312\007M\351\306\301\257\310\363\013y >\321\302Y\303\255:c{)\225\251\031\263\265\231kYQX[\365\336\177\341\026c\356y\262Z\201\230\030\010=\272\207\303\355\032\211\203,uDO\024\230u\250\010\210V\232\365[\277\355\242\013\023]s~k\254\366\023\234\264\257\007&\325\217F\2068\326";
            packedLength = packed.length();
            chunkLength = '\u000f';
            position = -1;
            passKey = 19;
            lastPass = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[30];
        STATIC_TEXT = decode(-17751, 5732);
    }

    /** This method is invoked by the container when the servlet is first loaded.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            siteManager = SiteManager.getInstance();
            securityManager = siteManager.getSecurityManager();
        } catch (Exception ex) {
            throw new ServletException(ex);
        }


    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws
            ServletException, IOException {
        try {
            AdminRequest admRequest = (AdminRequest) request.getAttribute(RequestScopeAttributes.ADMIN_REQUEST_OBJ);
            if (admRequest.getURITokens().size() == 0) {
                switch (admRequest.getResponseFormat()) {
                    case JSON:
                    case PJSON:
                        // return an error with status 499
                        String defaultMessage = decode(-17750, -23236);
                        JSONObject msgJO = AdminMacros.createJSONErrorObject(new String[]{defaultMessage});
                        msgJO.put(decode(-17760, -7705), 499);
                        request.setAttribute(RequestScopeAttributes.JSON_RESPONSE, msgJO);
                        return;
                    default:
                        // no operation in the URI: redirect
                        if (request.getAttribute(RequestScopeAttributes.REDIRECT) != null) {
                            String redirectAttr = (String) request.getAttribute(RequestScopeAttributes.REDIRECT);
                            response.sendRedirect(admRequest.getFQBaseURL()
                                    + decode(-17752, -9957) + redirectAttr);
                            return;
                        }
                        response.sendRedirect(admRequest.getFQBaseURL() + decode(-17736, -31301));
                        return;
                }
            }
            String opType = admRequest.getURITokens().remove(0);
            String paramValue = RequestUtil.getParameterIgnoreCase(decode(-17759, 28719), request);

            if (opType.equalsIgnoreCase(decode(-17758, -7119))) {
                if (decode(-17735, -28052).equalsIgnoreCase(paramValue)) {
                    // remove the token cookie if the request carried one
                    Cookie tokenCookie = admRequest.getTokenCookie();
                    if (tokenCookie != null) {
                        tokenCookie.setMaxAge(0);
                        response.addCookie(tokenCookie);
                    }
                    // kill privilege cookie
                    Cookie cPrivilege = admRequest.getPrivilegeCookie();
                    if (cPrivilege != null) {
                        cPrivilege.setMaxAge(0);
                        response.addCookie(cPrivilege);
                    }
                    if (admRequest.getResponseFormat() == ResponseFormat.HTML) {
                        AdminMacros.redirectToParent(request, response);
                    } else {
                        AdminMacros.setJSONResponseSuccess(null, request);
                    }
                    return;
                }

                handleLogin(request, response);
                return;
            }

            switch (admRequest.getResponseFormat()) {
                case JSON:
                case PJSON:
                    String defaultMessage = decode(-17737, 27561);
                    JSONObject msgJO = AdminMacros.createJSONErrorObject(new String[]{defaultMessage});
                    msgJO.put(decode(-17745, -8435), 499);
                    request.setAttribute(RequestScopeAttributes.JSON_RESPONSE, msgJO);
                    return;
                case HTML:
                    if (request.getAttribute(RequestScopeAttributes.REDIRECT) != null) {
                        String redirectAttrValue = (String) request.getAttribute(RequestScopeAttributes.REDIRECT);
                        response.sendRedirect(admRequest.getFQBaseURL() + decode(-17757, -22500) + redirectAttrValue);
                        return;
                    }
                    String accessedUrl = admRequest.getFQRequestURL();
                    accessedUrl = URLEncoder.encode(accessedUrl, decode(-17748, -14831));
                    response.sendRedirect(admRequest.getFQBaseURL() + decode(-17757, -22500) + accessedUrl);
                    return;
                default:
                    throw new TokenNotFoundException(decode(-17729, 32715));
            }
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    private void handleLogin(HttpServletRequest request, HttpServletResponse response) throws
            Exception {
        String opName;
        if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
            opName = decode(-17756, 14474);
        } else {
            opName = decode(-17733, -16332);
        }
        PrivilegeCookie privilegeCookie = null;
        AdminRequest admRequest = RequestUtil.getAdminRequest(request);
        if (!AdminMacros.postOnlyOperation(request, response, getServletContext(), opName, null)) {
            return;
        }
        try {
            String token = RequestUtil.getParameterIgnoreCase(decode(-17746, -13562), request);
            String client = admRequest.getFQBaseURL();
            String user = null;
            String pswd = null;

            // credentials are read unless a token is given to a federated server
            if (token == null || !SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
                user = RequestUtil.getRequiredParameterIgnoreCase(decode(-17738, -3236), request);
                pswd = RequestUtil.getRequiredParameterIgnoreCase(decode(-17749, -15756), request);
            }

            if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), opName)) {
                return;
            }

            SiteSecurityManager sm = SiteManager.getInstance().getSecurityManager();
            if (SiteManager.getInstance().getSecurityManager().isFederatedServer() && token != null) {
                ArcGISPortal portalWrapper = ArcGISPortal.getArcGISPortal(sm.getSecurityConfig());

                if (portalWrapper == null) {
                    admRequest.addMessage(decode(-17747, -26517));
                    AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), opName);
                    return;
                }

                TokenParams tp = null;

                try {
                    tp = portalWrapper.validateToken(token, client);

                } catch (Exception gisException) {

                    throw new AdminException(AdminRestLogCode.INVALID_CREDENTIALS);
                }

                if (tp.getPrivilege().value() < Privilege.PUBLISH.value()) {
                    throw new AdminException(AdminRestLogCode.INVALID_CREDENTIALS);
                }

                JSONArray adminCategories = tp.getAdminCategories();
                PrivilegeManager privMgr = new PrivilegeManager(adminCategories);

                if (privMgr.isFederatedServer()) {
                    if (privMgr.isLoginAdmin() || tp.getPrivilege() == Privilege.PUBLISH) {
                        // login admin category or publisher privilege may access admin
                    } else {
                        AdminException ex = new AdminException(AdminRestLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-17730, -25564)));
                        ex.setHttpErrorCode(403);
                        throw ex;
                    }
                }

                String cookieValue = token + "|" + client;

                Cookie cLogin = CookieFactory.createNewCookie(decode(-17743, 22108), cookieValue, false);
                response.addCookie(cLogin);

                // Set privilege cookie
                privilegeCookie = new PrivilegeCookie(tp.getUsername(), tp.getPrivilege(), System.
                        currentTimeMillis() + 600000L);
                Cookie cPrivilege = CookieFactory.createNewCookie(decode(-17754, -29749), privilegeCookie.
                        toString(), false);
                response.addCookie(cPrivilege);

            } else {

                ConfigStore cs = sm.getConfigStore();
                SecurityConfig config = sm.getSecurityConfig();

                // Check permission for Web Adaptor authentication
                if (config.getAuthMode() == AuthenticationMode.WEB_ADAPTOR_AUTHENTICATION) {
                    if (!config.isAllowDirectAccess() && !admRequest.isWebAdaptorRequest()) {
                        if (cs.isNotSuperUserOrSiteKey(user, pswd)) {
                            if (sm.getSuperUserName().equalsIgnoreCase(user) || cs.getSiteKey().
                                    equalsIgnoreCase(user)) {
                                throw new AdminException(AdminRestLogCode.INVALID_CREDENTIALS);
                            }
                            admRequest.addMessage(AgsadminLogCode.WEB_ADAPTOR_AUTH_ONLY.message());
                            if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), opName)) {
                                return;
                            }
                        }
                    }
                }

                // Validate user
                if (!securityManager.validateUser(user, pswd)) {
                    throw new AdminException(AdminRestLogCode.INVALID_CREDENTIALS);
                }

                // Compute user privilege
                Privilege userPrivilege = securityManager.computePrivilegeForLoggedInUser(user);
                if (userPrivilege.value() < Privilege.PUBLISH.value()) {
                    throw new AdminException(AdminRestLogCode.AUTHORIZATION_FAILED);
                }

                // Generate token and set it as a cookie
                String ip = request.getRemoteAddr();
                Token restToken = securityManager.generateToken(user, pswd, decode(-17731, 30651),
                        ip, null);

                // when the header is present and holds the delimiter, append a token issued for the address before it
                String tokenValue = restToken.getTokenString() + "|";
                String headerAddress;
                String headerValue = RequestUtil.getHeaderIgnoreCase(decode(-17744, 24289), request);
                if (headerValue != null && headerValue.toLowerCase().contains(decode(-17730, -25564))) {
                    headerAddress = headerValue.substring(0, headerValue.toLowerCase().indexOf(decode(-17730, -25564)));
                    Token headerToken = securityManager.generateToken(user, pswd, decode(-17739, 25007),
                            headerAddress, null);
                    tokenValue = tokenValue + headerToken.getTokenString();
                }
                Cookie cLogin = CookieFactory.createNewCookie(decode(-17740, -8768), tokenValue, false);
                response.addCookie(cLogin);

                // Set privilege cookie
                privilegeCookie = new PrivilegeCookie(user, userPrivilege, System.
                        currentTimeMillis() + (AGS_PRIVILEGE_COOKIE_INTERVAL * 1000));
                Cookie cPrivilege = CookieFactory.createNewCookie(decode(-17734, -14805), privilegeCookie.toString(), false);
                response.addCookie(cPrivilege);
            }
        } catch (AdminException e) {
            //set error message
            admRequest.addMessage(e.getMessage());
            if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), opName)) {
                return;
            }
        } catch (RuntimeException e) {
            if (AdminRestLogCode.INVALID_CREDENTIALS.message().equalsIgnoreCase(e.getLocalizedMessage())) {
                admRequest.addMessage(e.getMessage());
                if (AdminMacros.sendMessagesIfNotEmpty(request, response, getServletContext(), opName)) {
                    return;
                }
            }
            throw e;
        }

        if (admRequest.getResponseFormat() == ResponseFormat.HTML) {
            String query = request.getQueryString();

            //Validate redirect parameter
            int redirectIndex = query == null ? -1 : query.indexOf(decode(-17732, 28164));
            if (query == null || query.equals("") || redirectIndex == -1) {
                AdminMacros.redirectToParent(request, response);
                return;
            }
            String redirect = query.substring(redirectIndex + decode(-17753, -10807).length());

            if (redirect.isEmpty()) {
                AdminMacros.redirectToURL(admRequest.getFQBaseURL(), request, response);
                return;
            }

            // Allow only URLs under the base URL
            if (redirect.startsWith(AdminMacros.encodeHtml(admRequest.getFQBaseURL())) == false
                    && redirect.startsWith(admRequest.getFQBaseURL()) == false) {
                throw new AdminException(AdminRestLogCode.INVALID_REDIRECT_PARAM);
            }

            redirect = URLDecoder.decode(redirect, decode(-17755, -16734));
            response.sendRedirect(redirect);
            return;
        }

        AdminMacros.setJSONResponseSuccess(null, request);
    }

    // decodes and caches an entry of the encoded string table
    private static String decode(int id, int key) {
        int index = (id ^ 0xffffbaad) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 45; break;
                case 1: seed = 237; break;
                case 2: seed = 11; break;
                case 3: seed = 43; break;
                case 4: seed = 78; break;
                case 5: seed = 214; break;
                case 6: seed = 127; break;
                case 7: seed = 236; break;
                case 8: seed = 159; break;
                case 9: seed = 20; break;
                case 10: seed = 176; break;
                case 11: seed = 251; break;
                case 12: seed = 105; break;
                case 13: seed = 185; break;
                case 14: seed = 2; break;
                case 15: seed = 82; break;
                case 16: seed = 98; break;
                case 17: seed = 77; break;
                case 18: seed = 192; break;
                case 19: seed = 3; break;
                case 20: seed = 0; break;
                case 21: seed = 180; break;
                case 22: seed = 186; break;
                case 23: seed = 97; break;
                case 24: seed = 114; break;
                case 25: seed = 143; break;
                case 26: seed = 208; break;
                case 27: seed = 140; break;
                case 28: seed = 222; break;
                case 29: seed = 242; break;
                case 30: seed = 184; break;
                case 31: seed = 203; break;
                case 32: seed = 151; break;
                case 33: seed = 134; break;
                case 34: seed = 253; break;
                case 35: seed = 218; break;
                case 36: seed = 17; break;
                case 37: seed = 25; break;
                case 38: seed = 130; break;
                case 39: seed = 103; break;
                case 40: seed = 194; break;
                case 41: seed = 204; break;
                case 42: seed = 91; break;
                case 43: seed = 226; break;
                case 44: seed = 80; break;
                case 45: seed = 29; break;
                case 46: seed = 86; break;
                case 47: seed = 209; break;
                case 48: seed = 15; break;
                case 49: seed = 118; break;
                case 50: seed = 205; break;
                case 51: seed = 47; break;
                case 52: seed = 93; break;
                case 53: seed = 88; break;
                case 54: seed = 109; break;
                case 55: seed = 23; break;
                case 56: seed = 81; break;
                case 57: seed = 128; break;
                case 58: seed = 120; break;
                case 59: seed = 193; break;
                case 60: seed = 115; break;
                case 61: seed = 119; break;
                case 62: seed = 160; break;
                case 63: seed = 34; break;
                case 64: seed = 166; break;
                case 65: seed = 121; break;
                case 66: seed = 1; break;
                case 67: seed = 246; break;
                case 68: seed = 50; break;
                case 69: seed = 49; break;
                case 70: seed = 155; break;
                case 71: seed = 247; break;
                case 72: seed = 136; break;
                case 73: seed = 72; break;
                case 74: seed = 216; break;
                case 75: seed = 89; break;
                case 76: seed = 135; break;
                case 77: seed = 167; break;
                case 78: seed = 169; break;
                case 79: seed = 189; break;
                case 80: seed = 35; break;
                case 81: seed = 178; break;
                case 82: seed = 239; break;
                case 83: seed = 129; break;
                case 84: seed = 235; break;
                case 85: seed = 41; break;
                case 86: seed = 196; break;
                case 87: seed = 138; break;
                case 88: seed = 215; break;
                case 89: seed = 87; break;
                case 90: seed = 75; break;
                case 91: seed = 241; break;
                case 92: seed = 195; break;
                case 93: seed = 102; break;
                case 94: seed = 101; break;
                case 95: seed = 141; break;
                case 96: seed = 70; break;
                case 97: seed = 147; break;
                case 98: seed = 244; break;
                case 99: seed = 158; break;
                case 100: seed = 181; break;
                case 101: seed = 234; break;
                case 102: seed = 255; break;
                case 103: seed = 110; break;
                case 104: seed = 71; break;
                case 105: seed = 122; break;
                case 106: seed = 145; break;
                case 107: seed = 229; break;
                case 108: seed = 172; break;
                case 109: seed = 249; break;
                case 110: seed = 201; break;
                case 111: seed = 154; break;
                case 112: seed = 68; break;
                case 113: seed = 38; break;
                case 114: seed = 19; break;
                case 115: seed = 252; break;
                case 116: seed = 126; break;
                case 117: seed = 230; break;
                case 118: seed = 22; break;
                case 119: seed = 250; break;
                case 120: seed = 153; break;
                case 121: seed = 67; break;
                case 122: seed = 28; break;
                case 123: seed = 8; break;
                case 124: seed = 248; break;
                case 125: seed = 243; break;
                case 126: seed = 227; break;
                case 127: seed = 31; break;
                case 128: seed = 26; break;
                case 129: seed = 156; break;
                case 130: seed = 168; break;
                case 131: seed = 217; break;
                case 132: seed = 223; break;
                case 133: seed = 182; break;
                case 134: seed = 146; break;
                case 135: seed = 30; break;
                case 136: seed = 177; break;
                case 137: seed = 148; break;
                case 138: seed = 106; break;
                case 139: seed = 240; break;
                case 140: seed = 90; break;
                case 141: seed = 14; break;
                case 142: seed = 144; break;
                case 143: seed = 207; break;
                case 144: seed = 13; break;
                case 145: seed = 231; break;
                case 146: seed = 117; break;
                case 147: seed = 104; break;
                case 148: seed = 183; break;
                case 149: seed = 113; break;
                case 150: seed = 220; break;
                case 151: seed = 179; break;
                case 152: seed = 51; break;
                case 153: seed = 33; break;
                case 154: seed = 100; break;
                case 155: seed = 219; break;
                case 156: seed = 133; break;
                case 157: seed = 199; break;
                case 158: seed = 221; break;
                case 159: seed = 132; break;
                case 160: seed = 161; break;
                case 161: seed = 171; break;
                case 162: seed = 162; break;
                case 163: seed = 170; break;
                case 164: seed = 57; break;
                case 165: seed = 116; break;
                case 166: seed = 175; break;
                case 167: seed = 254; break;
                case 168: seed = 65; break;
                case 169: seed = 224; break;
                case 170: seed = 124; break;
                case 171: seed = 42; break;
                case 172: seed = 36; break;
                case 173: seed = 164; break;
                case 174: seed = 111; break;
                case 175: seed = 54; break;
                case 176: seed = 211; break;
                case 177: seed = 190; break;
                case 178: seed = 6; break;
                case 179: seed = 56; break;
                case 180: seed = 40; break;
                case 181: seed = 174; break;
                case 182: seed = 64; break;
                case 183: seed = 238; break;
                case 184: seed = 108; break;
                case 185: seed = 96; break;
                case 186: seed = 137; break;
                case 187: seed = 32; break;
                case 188: seed = 112; break;
                case 189: seed = 198; break;
                case 190: seed = 188; break;
                case 191: seed = 59; break;
                case 192: seed = 44; break;
                case 193: seed = 99; break;
                case 194: seed = 18; break;
                case 195: seed = 48; break;
                case 196: seed = 9; break;
                case 197: seed = 149; break;
                case 198: seed = 66; break;
                case 199: seed = 39; break;
                case 200: seed = 84; break;
                case 201: seed = 157; break;
                case 202: seed = 206; break;
                case 203: seed = 5; break;
                case 204: seed = 139; break;
                case 205: seed = 131; break;
                case 206: seed = 245; break;
                case 207: seed = 163; break;
                case 208: seed = 213; break;
                case 209: seed = 60; break;
                case 210: seed = 152; break;
                case 211: seed = 191; break;
                case 212: seed = 27; break;
                case 213: seed = 165; break;
                case 214: seed = 212; break;
                case 215: seed = 79; break;
                case 216: seed = 83; break;
                case 217: seed = 53; break;
                case 218: seed = 200; break;
                case 219: seed = 73; break;
                case 220: seed = 125; break;
                case 221: seed = 94; break;
                case 222: seed = 123; break;
                case 223: seed = 10; break;
                case 224: seed = 63; break;
                case 225: seed = 21; break;
                case 226: seed = 173; break;
                case 227: seed = 46; break;
                case 228: seed = 55; break;
                case 229: seed = 187; break;
                case 230: seed = 142; break;
                case 231: seed = 24; break;
                case 232: seed = 7; break;
                case 233: seed = 62; break;
                case 234: seed = 225; break;
                case 235: seed = 76; break;
                case 236: seed = 228; break;
                case 237: seed = 69; break;
                case 238: seed = 37; break;
                case 239: seed = 197; break;
                case 240: seed = 233; break;
                case 241: seed = 210; break;
                case 242: seed = 58; break;
                case 243: seed = 12; break;
                case 244: seed = 107; break;
                case 245: seed = 4; break;
                case 246: seed = 202; break;
                case 247: seed = 85; break;
                case 248: seed = 232; break;
                case 249: seed = 16; break;
                case 250: seed = 150; break;
                case 251: seed = 74; break;
                case 252: seed = 92; break;
                case 253: seed = 61; break;
                case 254: seed = 95; break;
                default: seed = 52; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
