package com.esri.arcgis.discovery.admin.rest.filters;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.OperationNotAllowedException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.SiteReadOnlyException;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.AdminMacros;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.security.InvalidTokenException;
import com.esri.arcgis.discovery.admin.security.TokenNotFoundException;
import com.esri.arcgis.discovery.admin.security.UnsupportedFormatException;
import com.esri.arcgis.discovery.admin.system.SystemManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.ExceptionUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ErrorFilter implements Filter {
  private ServletContext servletContext = null;
  private Logger logger = null;

  @Override
  public void destroy() {}

  @Override
  public void init(FilterConfig fConfig) throws ServletException {
    servletContext = fConfig.getServletContext();
    logger = LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    try {
      chain.doFilter(httpRequest, httpResponse);
    } catch (Throwable t) { 
      logger.debug(t);
      boolean showStack = false;
      String rawResponseFormat = resolveFormatName(httpRequest);
      ResponseFormat format = null;
      try {
        format = ResponseFormat.valueOf(StringUtil.normalize(rawResponseFormat, StringUtil.UPPER));
      } catch (Exception e) {
        httpResponse.sendError(400, ExceptionUtil.stripExceptionString(t));
        return;
      }
      if(format == ResponseFormat.HTML) {
        System.out.println(t.getMessage());
        request.setAttribute(RequestScopeAttributes.EXCEPTION, t);
        if(ExceptionUtil.contains(t, ResourceNotFoundException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 404);
        } else if (ExceptionUtil.contains(t, InvalidTokenException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 498);
        } else if (ExceptionUtil.contains(t, TokenNotFoundException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 499);
        } else if (ExceptionUtil.contains(t, UnsupportedFormatException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 400);
        } else if (ExceptionUtil.contains(t, SiteReadOnlyException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 403);
        } else if (ExceptionUtil.contains(t, OperationNotAllowedException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 403);
        } else if (ExceptionUtil.contains(t, AdminException.class)) {
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, ((AdminException) ExceptionUtil.getContained(t, AdminException.class)).getHttpErrorCode());
        } else { 
          request.setAttribute(RequestScopeAttributes.ERROR_CODE, 500);
        }
        servletContext.getRequestDispatcher(decodeString(-19975, -6593)).forward(httpRequest, httpResponse);
        return;
      }
      JSONObject nodeError = buildErrorJson(t, showStack);
      String errorJSON = null;
      if (format == ResponseFormat.PJSON) {
        errorJSON = nodeError.toString(2);
      } else {
        errorJSON = nodeError.toString();
      }
      boolean jsonp = false;
      if (format == ResponseFormat.PJSON || format == ResponseFormat.JSON) {
        String callbackParam = AdminMacros.encodeHtml(RequestUtil.getParameterIgnoreCase(decodeString(-19978, 21803), request));
        if ((callbackParam != null) && (callbackParam.length() > 0)) {
          jsonp = true;
          errorJSON = callbackParam + "(" + errorJSON + decodeString(-19977, -19513);
        }
      }
      boolean allowLegacyJavaScriptContentType = false;
      try {
        SystemManager manager = SiteManager.getInstance().getSystemManager();
        if ((manager != null) && (manager.allowLegacyContentType())) {
          allowLegacyJavaScriptContentType = true;
        }
      } catch (Exception ex) {
        ;
      }
      if ((format == ResponseFormat.JSON) && (jsonp)) {
        if (allowLegacyJavaScriptContentType) {
          httpResponse.setContentType(decodeString(-19976, -17698));
        } else {
          httpResponse.setContentType(decodeString(-19969, 25781));
        }
      } else if (format == ResponseFormat.JSON) {
        if (allowLegacyJavaScriptContentType) {
          httpResponse.setContentType(decodeString(-19974, -6237));
        } else {
          httpResponse.setContentType(decodeString(-19972, -6741));
        }
      } else {
        httpResponse.setContentType(decodeString(-19974, -6237));
      }
      httpResponse.setCharacterEncoding(decodeString(-19970, 10391));
      Writer out = httpResponse.getWriter();
      try {
        out.write(errorJSON);
      } catch (Exception ex) {
        throw new ServletException(ex);
      } finally {
        out.close();
      }
    }
  }

  private String resolveFormatName(HttpServletRequest request) {
    try {
      return RequestUtil.getAdminRequest(request).getResponseFormat().toString();
    } catch (Exception e) {
      String formatName = RequestUtil.getParameterIgnoreCase("f", request);
      if ((formatName == null) && (ServletFileUpload.isMultipartContent(request))) {
        try {
          Iterator<FileItem> it = RequestUtil.getFilesFromRequest(request).iterator();
          while (it.hasNext()) {
            FileItem item = it.next();
            if (item.getFieldName().equalsIgnoreCase("f")) {
               return item.getString();
            }
          }
        } catch (Exception ex) {
          ; 
        }
      }
      return decodeString(-19982, -27374);
    }
  }

  private JSONObject buildErrorJson(Throwable t, boolean stackFlag) {
    JSONObject nodeError = new JSONObject();
    nodeError.put(decodeString(-19973, -5172), decodeString(-19979, -15048));
    JSONArray nodeDetailsTags = new JSONArray();
    StringBuilder exString = new StringBuilder(t.getMessage() == null ? "" : t.getMessage());
    String message = null;
    int tagIndex = exString.lastIndexOf(decodeString(-19983, 7633));
    if (tagIndex != -1) {
      message = exString.substring(tagIndex + 5).trim();
    }
    nodeDetailsTags.put(message);
    nodeError.put(decodeString(-19981, -7765), nodeDetailsTags);
    if(ExceptionUtil.contains(t, ResourceNotFoundException.class)) {
      nodeError.put(decodeString(-19984, 8147), 404);
      return nodeError;
    } else if (ExceptionUtil.contains(t, InvalidTokenException.class)) {
      nodeError.put(decodeString(-19980, 8356), 498);
      return nodeError;
    } else if (ExceptionUtil.contains(t, AdminException.class)) {
      nodeError.put(decodeString(-19980, 8356), ((AdminException) ExceptionUtil.getContained(t, AdminException.class)).getHttpErrorCode());
      return nodeError;
    } else {
      nodeError.put(decodeString(-19980, 8356), 500);
      return nodeError;
    }
  }

  // Decodes the table entry selected by id with the given key and caches the result.
  private static String decodeString(int id, int key) {
    id ^= -19982;
    id &= 65535;
    if (ErrorFilter.decoded[id] == null) {
      final char[] chars = ErrorFilter.strings[id].toCharArray();
      
      int i = 0;
      switch (chars[0] & 0xFF) {
      case 0: 
        i = 134;
        break;
      case 1: 
        i = 25;
        break;
      case 2: 
        i = 180;
        break;
      case 3: 
        i = 216;
        break;
      case 4: 
        i = 139;
        break;
      case 5: 
        i = 160;
        break;
      case 6: 
        i = 40;
        break;
      case 7: 
        i = 148;
        break;
      case 8: 
        i = 128;
        break;
      case 9: 
        i = 176;
        break;
      case 10: 
        i = 21;
        break;
      case 11: 
        i = 55;
        break;
      case 12: 
        i = 111;
        break;
      case 13: 
        i = 96;
        break;
      case 14: 
        i = 66;
        break;
      case 15: 
        i = 114;
        break;
      case 16: 
        i = 14;
        break;
      case 17: 
        i = 84;
        break;
      case 18: 
        i = 109;
        break;
      case 19: 
        i = 108;
        break;
      case 20: 
        i = 23;
        break;
      case 21: 
        i = 59;
        break;
      case 22: 
        i = 116;
        break;
      case 23: 
        i = 220;
        break;
      case 24: 
        i = 95;
        break;
      case 25: 
        i = 224;
        break;
      case 26: 
        i = 181;
        break;
      case 27: 
        i = 110;
        break;
      case 28: 
        i = 215;
        break;
      case 29: 
        i = 173;
        break;
      case 30: 
        i = 206;
        break;
      case 31: 
        i = 159;
        break;
      case 32: 
        i = 17;
        break;
      case 33: 
        i = 75;
        break;
      case 34: 
        i = 100;
        break;
      case 35: 
        i = 34;
        break;
      case 36: 
        i = 244;
        break;
      case 37: 
        i = 60;
        break;
      case 38: 
        i = 89;
        break;
      case 39: 
        i = 235;
        break;
      case 40: 
        i = 250;
        break;
      case 41: 
        i = 161;
        break;
      case 42: 
        i = 7;
        break;
      case 43: 
        i = 251;
        break;
      case 44: 
        i = 105;
        break;
      case 45: 
        i = 81;
        break;
      case 46: 
        i = 184;
        break;
      case 47: 
        i = 121;
        break;
      case 48: 
        i = 73;
        break;
      case 49: 
        i = 186;
        break;
      case 50: 
        i = 247;
        break;
      case 51: 
        i = 138;
        break;
      case 52: 
        i = 120;
        break;
      case 53: 
        i = 72;
        break;
      case 54: 
        i = 156;
        break;
      case 55: 
        i = 107;
        break;
      case 56: 
        i = 130;
        break;
      case 57: 
        i = 158;
        break;
      case 58: 
        i = 119;
        break;
      case 59: 
        i = 214;
        break;
      case 60: 
        i = 27;
        break;
      case 61: 
        i = 44;
        break;
      case 62: 
        i = 45;
        break;
      case 63: 
        i = 74;
        break;
      case 64: 
        i = 9;
        break;
      case 65: 
        i = 175;
        break;
      case 66: 
        i = 24;
        break;
      case 67: 
        i = 212;
        break;
      case 68: 
        i = 103;
        break;
      case 69: 
        i = 90;
        break;
      case 70: 
        i = 210;
        break;
      case 71: 
        i = 10;
        break;
      case 72: 
        i = 169;
        break;
      case 73: 
        i = 172;
        break;
      case 74: 
        i = 227;
        break;
      case 75: 
        i = 71;
        break;
      case 76: 
        i = 218;
        break;
      case 77: 
        i = 22;
        break;
      case 78: 
        i = 12;
        break;
      case 79: 
        i = 236;
        break;
      case 80: 
        i = 16;
        break;
      case 81: 
        i = 177;
        break;
      case 82: 
        i = 205;
        break;
      case 83: 
        i = 170;
        break;
      case 84: 
        i = 83;
        break;
      case 85: 
        i = 101;
        break;
      case 86: 
        i = 33;
        break;
      case 87: 
        i = 252;
        break;
      case 88: 
        i = 69;
        break;
      case 89: 
        i = 88;
        break;
      case 90: 
        i = 61;
        break;
      case 91: 
        i = 18;
        break;
      case 92: 
        i = 136;
        break;
      case 93: 
        i = 122;
        break;
      case 94: 
        i = 140;
        break;
      case 95: 
        i = 191;
        break;
      case 96: 
        i = 171;
        break;
      case 97: 
        i = 150;
        break;
      case 98: 
        i = 112;
        break;
      case 99: 
        i = 163;
        break;
      case 100: 
        i = 28;
        break;
      case 101: 
        i = 93;
        break;
      case 102: 
        i = 162;
        break;
      case 103: 
        i = 52;
        break;
      case 104: 
        i = 37;
        break;
      case 105: 
        i = 51;
        break;
      case 106: 
        i = 195;
        break;
      case 107: 
        i = 132;
        break;
      case 108: 
        i = 211;
        break;
      case 109: 
        i = 248;
        break;
      case 110: 
        i = 254;
        break;
      case 111: 
        i = 133;
        break;
      case 112: 
        i = 147;
        break;
      case 113: 
        i = 151;
        break;
      case 114: 
        i = 113;
        break;
      case 115: 
        i = 219;
        break;
      case 116: 
        i = 222;
        break;
      case 117: 
        i = 78;
        break;
      case 118: 
        i = 153;
        break;
      case 119: 
        i = 145;
        break;
      case 120: 
        i = 8;
        break;
      case 121: 
        i = 58;
        break;
      case 122: 
        i = 50;
        break;
      case 123: 
        i = 194;
        break;
      case 124: 
        i = 233;
        break;
      case 125: 
        i = 87;
        break;
      case 126: 
        i = 230;
        break;
      case 127: 
        i = 165;
        break;
      case 128: 
        i = 115;
        break;
      case 129: 
        i = 35;
        break;
      case 130: 
        i = 48;
        break;
      case 131: 
        i = 30;
        break;
      case 132: 
        i = 117;
        break;
      case 133: 
        i = 86;
        break;
      case 134: 
        i = 238;
        break;
      case 135: 
        i = 187;
        break;
      case 136: 
        i = 198;
        break;
      case 137: 
        i = 209;
        break;
      case 138: 
        i = 246;
        break;
      case 139: 
        i = 82;
        break;
      case 140: 
        i = 200;
        break;
      case 141: 
        i = 32;
        break;
      case 142: 
        i = 3;
        break;
      case 143: 
        i = 129;
        break;
      case 144: 
        i = 65;
        break;
      case 145: 
        i = 104;
        break;
      case 146: 
        i = 185;
        break;
      case 147: 
        i = 245;
        break;
      case 148: 
        i = 143;
        break;
      case 149: 
        i = 253;
        break;
      case 150: 
        i = 167;
        break;
      case 151: 
        i = 39;
        break;
      case 152: 
        i = 141;
        break;
      case 153: 
        i = 123;
        break;
      case 154: 
        i = 29;
        break;
      case 155: 
        i = 207;
        break;
      case 156: 
        i = 125;
        break;
      case 157: 
        i = 249;
        break;
      case 158: 
        i = 225;
        break;
      case 159: 
        i = 221;
        break;
      case 160: 
        i = 231;
        break;
      case 161: 
        i = 241;
        break;
      case 162: 
        i = 202;
        break;
      case 163: 
        i = 154;
        break;
      case 164: 
        i = 92;
        break;
      case 165: 
        i = 62;
        break;
      case 166: 
        i = 189;
        break;
      case 167: 
        i = 57;
        break;
      case 168: 
        i = 106;
        break;
      case 169: 
        i = 166;
        break;
      case 170: 
        i = 67;
        break;
      case 171: 
        i = 183;
        break;
      case 172: 
        i = 178;
        break;
      case 173: 
        i = 42;
        break;
      case 174: 
        i = 124;
        break;
      case 175: 
        i = 19;
        break;
      case 176: 
        i = 203;
        break;
      case 177: 
        i = 213;
        break;
      case 178: 
        i = 192;
        break;
      case 179: 
        i = 149;
        break;
      case 180: 
        i = 137;
        break;
      case 181: 
        i = 77;
        break;
      case 182: 
        i = 46;
        break;
      case 183: 
        i = 102;
        break;
      case 184: 
        i = 239;
        break;
      case 185: 
        i = 188;
        break;
      case 186: 
        i = 31;
        break;
      case 187: 
        i = 118;
        break;
      case 188: 
        i = 174;
        break;
      case 189: 
        i = 80;
        break;
      case 190: 
        i = 196;
        break;
      case 191: 
        i = 234;
        break;
      case 192: 
        i = 38;
        break;
      case 193: 
        i = 41;
        break;
      case 194: 
        i = 127;
        break;
      case 195: 
        i = 20;
        break;
      case 196: 
        i = 4;
        break;
      case 197: 
        i = 47;
        break;
      case 198: 
        i = 135;
        break;
      case 199: 
        i = 5;
        break;
      case 200: 
        i = 43;
        break;
      case 201: 
        i = 56;
        break;
      case 202: 
        i = 98;
        break;
      case 203: 
        i = 144;
        break;
      case 204: 
        i = 242;
        break;
      case 205: 
        i = 94;
        break;
      case 206: 
        i = 168;
        break;
      case 207: 
        i = 232;
        break;
      case 208: 
        i = 164;
        break;
      case 209: 
        i = 126;
        break;
      case 210: 
        i = 85;
        break;
      case 211: 
        i = 204;
        break;
      case 212: 
        i = 237;
        break;
      case 213: 
        i = 255;
        break;
      case 214: 
        i = 179;
        break;
      case 215: 
        i = 49;
        break;
      case 216: 
        i = 155;
        break;
      case 217: 
        i = 15;
        break;
      case 218: 
        i = 152;
        break;
      case 219: 
        i = 26;
        break;
      case 220: 
        i = 63;
        break;
      case 221: 
        i = 13;
        break;
      case 222: 
        i = 217;
        break;
      case 223: 
        i = 79;
        break;
      case 224: 
        i = 199;
        break;
      case 225: 
        i = 76;
        break;
      case 226: 
        i = 228;
        break;
      case 227: 
        i = 99;
        break;
      case 228: 
        i = 223;
        break;
      case 229: 
        i = 6;
        break;
      case 230: 
        i = 0;
        break;
      case 231: 
        i = 197;
        break;
      case 232: 
        i = 91;
        break;
      case 233: 
        i = 142;
        break;
      case 234: 
        i = 131;
        break;
      case 235: 
        i = 208;
        break;
      case 236: 
        i = 68;
        break;
      case 237: 
        i = 182;
        break;
      case 238: 
        i = 54;
        break;
      case 239: 
        i = 1;
        break;
      case 240: 
        i = 226;
        break;
      case 241: 
        i = 97;
        break;
      case 242: 
        i = 64;
        break;
      case 243: 
        i = 201;
        break;
      case 244: 
        i = 157;
        break;
      case 245: 
        i = 243;
        break;
      case 246: 
        i = 190;
        break;
      case 247: 
        i = 36;
        break;
      case 248: 
        i = 240;
        break;
      case 249: 
        i = 53;
        break;
      case 250: 
        i = 146;
        break;
      case 251: 
        i = 70;
        break;
      case 252: 
        i = 193;
        break;
      case 253: 
        i = 11;
        break;
      case 254: 
        i = 2;
        break;
      case 255: 
        i = 229;
      }
      
      final int n = i;
      int k = (key & 0xFF) - n;
      if (k < 0) {
        k += 256;
      }
      int m = ((key & 0xFFFF) >>> 8) - n;
      if (m < 0) {
        m += 256;
      }
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = ((char) (chars[j] ^ k));
          k = (k >>> 3 | k << 5) & 0xFF;
          k = (chars[j] ^ k) & 0xFF;
        } else {
          chars[j] = ((char) (chars[j] ^ m));
          m = (m >>> 3 | m << 5) & 0xFF;
          m = (chars[j] ^ m) & 0xFF;
        }
      }
      ErrorFilter.decoded[id] = new String(chars).intern();
    }
    return ErrorFilter.decoded[id];
  }
  
  private static final String[] strings;
  private static final String[] decoded;

  // Unpacks the length-prefixed string table, first chunk set with key 96, second with key 99.
  static {
    String[] table = new String[15];
    int count = 0;
    String packed = "O\371\345|\010v\021}I\210\316\371\306\004\207z\233y\0052\336\323 \231\010\034\355\340M\304\264\025W\002\246e\004\325x\3219\005\266\011m\243\270\012\\,\011\351\"*\"\275\215\224\006\022/>\272\244C\0177_d\207\217\375\232\011>\3528i\374\241H\030o\233b]\327u\374ov\025\274$9\376v\346v\266\306\005\264\021Ou\005_\354R\277\247";
    int packedLength = "O\371\345|\010v\021}I\210\316\371\306\004\207z\233y\0052\336\323 \231\010\034\355\340M\304\264\025W\002\246e\004\325x\3219\005\266\011m\243\270\012\\,\011\351\"*\"\275\215\224\006\022/>\272\244C\0177_d\207\217\375\232\011>\3528i\374\241H\030o\233b]\327u\374ov\025\274$9\376v\346v\266\306\005\264\021Ou\005_\354R\277\247".length();
    char chunkLength = '\u0004';
    int pos = -1;
    int xorKey = 96;
    boolean secondPass = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 97;
          break;
        case 1:
          mask = 68;
          break;
        case 2:
          mask = 64;
          break;
        case 3:
          mask = 53;
          break;
        case 4:
          mask = 63;
          break;
        case 5:
          mask = 87;
          break;
        default:
          mask = 75;
          break;
        }
        chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
        j++;
      } while (j < chars.length);
      table[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPass) {
        break;
      }
      packed = "\216\313\217\331\336G]\027\255\024-\027\222\352\207SX\366\\Fd|\020\305\267\346V\363\266\370)\031\323\273\357@\347\304\255";
      packedLength = "\216\313\217\331\336G]\027\255\024-\027\222\352\207SX\366\\Fd|\020\305\267\346V\363\266\370)\031\323\273\357@\347\304\255".length();
      chunkLength = '\u0016';
      pos = -1;
      xorKey = 99;
      secondPass = true;
    }
    strings = table;
    decoded = new String[15];
  }
}
