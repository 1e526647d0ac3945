package com.esri.arcgis.discovery.admin.rest.util;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.AdminRestLogCode;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.system.SystemProperties;
import com.esri.arcgis.discovery.admin.webhooks.Webhook;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.HTMLInputFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class RequestUtil
{    
  public final static String TOMCAT_DEFAULT_ENCODING = "";

  /**
   * Encodes a string to be safe for transmission in a URL (limits it to alphanumeric and simple punctuation characters)
   * @param url URL String
   * @return encoded/safe URL string
   */
  public static String encodeUrl(String url)
  {
    try
    {
        return URLEncoder.encode(url, decryptString(-1465, 13378));
    }
    catch (Exception exc)
    {
        //return original
        return url;
    }
  }
  
  public static String encodeUrl(String url, boolean rfc3986)
  {
      try
      {
          String result = URLEncoder.encode(url, decryptString(-1469, 25415));
          if (result != null && rfc3986)
          {
              result = result.replaceAll(decryptString(-1437, -9587), decryptString(-1454, -16440));
          }
          return result;
      }
      catch (Exception exc)
      {
          //return original
          return url;
      }
  }
  
  public static String encodeUrlIgnoreSlashes(String url)
  {
      if (url == null)
      {
          return url;
      }
      
      List<String> paths = new ArrayList<String>();
      try
      {
        String[] split = url.split("/");
        for (String str : split)
        {
          paths.add(URLEncoder.encode(str, decryptString(-1465, 13378)).replaceAll(decryptString(-1440, -15603), decryptString(-1456, 32114)));
        }
      }
      catch (Exception exc)
      {
        //return original
        return url;
      }
      
      return join(paths, "/");
  }

  /**
   * Joins an array of string into a single string.
   * 
   * @param values Array of strings to join.
   * @param delimiter Characters used to separate/delimit each value.
   * 
   * @return String delimited elements of the array. Null if array is null.
   */
  public static String join(String[] values, String delimiter)
  {
      if (values == null)
      {
          return null;
      }

      if (values.length == 0)
      {
          return "";
      }

      if (values.length == 1)
      {
          return values[0];
      }

      StringBuilder builder = new StringBuilder();
      for (String value : values)
      {
          builder.append(value + delimiter);
      }
      return builder.substring(0, builder.length() - delimiter.length());
  }

  /**
   * Joins a collection of string into a single string.
   * 
   * @param list List of strings to join.
   * @param delimiter Characters used to separate/delimit each value.
   * 
   * @return String delimited elements of the collection. Null if list is null.
   */
  public static String join(Collection<? extends String> list, String delimiter)
  {
      if (list == null)
      {
          return null;
      }

      String[] values = list.toArray(new String[]
      {});

      return join(values, delimiter);
  }
  
  /**
   * Joins a collection of string into a single string, and returns a default value if the resulting string is
   * null/empty/whitespace.
   * @param list List of strings to join.
   * @param delimiter Characters used to separate/delimit each value.
   * @param defaultIfNullOrEmpty the string to return if the {@link RequestUtil#join joined} string is null, empty,
   * or whitespace.
   * @return a joined string if the resulting string consists of non-whitespace characters. Otherwise the value 
   * of the defaultIfNullOrEmpty argument.
   */
  public static String join(Collection<? extends String> list, String delimiter, String defaultIfNullOrEmpty)
  {
      String joinedString = join(list, delimiter);
      if (isEmpty(joinedString))
      {
          return defaultIfNullOrEmpty;
      }
      return joinedString;
  }
  
  /**
   * Returns true if the provided string is null or contains only whitespace
   * @param str string to test
   * @return true if the provided string is null or contains only whitespace
   */
  public static boolean isEmpty(String str)
  {
      return str == null || str.trim().length() <= 0;
  }

  /**
   * Gets the value of a header in a case-insensitive manner
   * @param name name of the header to get
   * @param request request containing the desired header
   * @return value of the specified header
   */
  public static String getHeaderIgnoreCase(String name, HttpServletRequest request)
  {
    Enumeration<String> headers = request.getHeaderNames();
    while (headers.hasMoreElements())
    {
      String header = headers.nextElement();
      String value = request.getHeader(header);
      if (header.equalsIgnoreCase(name))
      {
        if (!value.equals(""))
        {
          return value.trim();
        }
      }
      
      if (name.equalsIgnoreCase(decryptString(-1446, -7526)) || name.equalsIgnoreCase(decryptString(-1444, 27603)))
      {
          if (header.equalsIgnoreCase(decryptString(-1435, 29109)) || 
             (header.equalsIgnoreCase(decryptString(-1472, 6225))))
          {
              return value.trim();
          }
      }
    }
    
    return null;
  }
  /**
   * Gets the value of a parameter in a case-insensitive manner
   * @param request request containing the desired parameter
   * @param name name of the parameter to get
   * @return value of the specified parameter
   */
  public static String[] getParameterValuesIgnoreCase(String name, ServletRequest request)
  {
    Enumeration<String> parameters = request.getParameterNames();
    String[] values = null;
    while (parameters.hasMoreElements())
    {
      String parameter = parameters.nextElement();
      if (parameter.equalsIgnoreCase(name))
      {
        values = request.getParameterValues(parameter);
        if (values.length == 1 && values[0].equals(""))
        {
          values = null;
        }
        break;
      }
    }

    // A single passed value is split into several values.
    if (values != null && values.length > 0)
    {
        if (values.length == 1 && values[0].contains(","))
        {
            values = values[0].split(",");
        }
    }
    else
    {
        return null;
    }
    
    for (int i = 0; i < values.length; ++i)
    {
        values[i] = values[i].trim();
    }
    return values;
  }

  /**
   * Gets the value of a parameter in a case-insensitive manner
   * @param request request containing the desired parameter
   * @param name name of the parameter to get
   * @return value of the specified parameter
   */
  public static String getParameterIgnoreCase(String name, ServletRequest request, boolean... applyXSSEncoding)
  {
      try
      {
        request.setCharacterEncoding(decryptString(-1465, 13378));
      }
      catch (UnsupportedEncodingException e)
      {
          //do nothing
      }
      boolean applyXSS = true;
      try 
      {
          applyXSS = applyXSSEncoding[0];
      }
      catch (Exception exc){ }
      
      Enumeration<String> parameters = request.getParameterNames();
      while (parameters.hasMoreElements())
      {
        String parameter = parameters.nextElement();
        if (parameter.equalsIgnoreCase(name))
        {
          String rawParam = request.getParameter(parameter);
          
          if (!rawParam.equals(""))
          {
              if (applyXSS)
              {
                  if (!parameter.equalsIgnoreCase(decryptString(-1436, 26797)))
                  {
                      HTMLInputFilter filter = new HTMLInputFilter();
                      return filter.filter(rawParam.trim());
                  }
              }//endif XSS encoding
              
              return rawParam.trim();  
          }
        }
      }
      
      return null;
  }
  
  /**
   * Gets the value of a parameter in a case-insensitive manner
   * @param request request containing the desired parameter
   * @param name name of the parameter to get
   * @return value of the specified parameter
   */
  public static String getParameterIgnoreCaseAllowEmptyString(String name, ServletRequest request, boolean... applyXSSEncoding)
  {
      try
      {
        request.setCharacterEncoding(decryptString(-1465, 13378));
      }
      catch (UnsupportedEncodingException e)
      {
          //do nothing
      }

      boolean applyXSS = true;
      try 
      {
          applyXSS = applyXSSEncoding[0];
      }
      catch (Exception exc){ }
      
      Enumeration<String> parameters = request.getParameterNames();
      while (parameters.hasMoreElements())
      {
        String parameter = parameters.nextElement();
        if (parameter.equalsIgnoreCase(name))
        {
          String rawParam = request.getParameter(parameter);
          
          if (applyXSS)
          {
              HTMLInputFilter filter = new HTMLInputFilter();
              return filter.filter(rawParam.trim());
          }//endif XSS encoding
          
          return rawParam.trim();
        }
      }
      
      return null;
  }
  
  /** Gets the value of a long parameter in a case-insensitive manner
   * @param name name of the parameter to get
   * @param request request containing the desired parameter
   * 
   * @return value of the specified parameter converted to a long
   *         and logs an error message when a invalid long value is encountered. If there's no parameter with
   *         given name or the parameter value was invalid will return null.
   */
  public static Long getLongParameterIgnoreCase(String name, HttpServletRequest request)
  {
    Enumeration<String> parameters = request.getParameterNames();
    while (parameters.hasMoreElements())
    {
      String parameter = parameters.nextElement();
      if (parameter.equalsIgnoreCase(name))
      {
        if (!request.getParameter(parameter).equals(""))
        {
          try
          {
            return Long.parseLong(request.getParameter(parameter).trim());
          }
          catch (NumberFormatException e)
          {
              try
              {
                AdminRequest adminRequest = getAdminRequest(request);
                adminRequest.addMessage(name + decryptString(-1438, -27869));
              }
              catch (Exception exc)
              {
                  // do nothing
              }
              return null;
          }
        }
      }
      
    }
    
    return null;
  }
  
  /** Gets the value of a integer parameter in a case-insensitive manner
   * @param name name of the parameter to get
   * @param request request containing the desired parameter
   * 
   * @return value of the specified parameter converted to an int and logs a
   *         error message when a invalid int value is encountered. If there's no parameter with
   *         given name or the parameter value was invalid will return null.
   */
  public static Integer getIntegerParameterIgnoreCase(String name, HttpServletRequest request)
  {
    Enumeration<String> parameters = request.getParameterNames();
    while (parameters.hasMoreElements())
    {
      String parameter = parameters.nextElement();
      if (parameter.equalsIgnoreCase(name))
      {
        if (!request.getParameter(parameter).equals(""))
        {
          try
          {
            return Integer.parseInt(request.getParameter(parameter).trim());
          }
          catch (NumberFormatException e)
          {
              try
              {
                AdminRequest adminRequest = getAdminRequest(request);
                adminRequest.addMessage(name + decryptString(-1467, -31408));
              }
              catch (Exception exc)
              {
                  // do nothing
              }
              return null;
          }
        }
      }
      
    }
    
    return null;
  }

  /**
   * Gets the value of a parameter representing time in a case-insensitive manner and converts it to milliseconds since
   * epoch time. The parameter value can either be a formatted time string or a millisecond value since epoch time.
   * 
   * @param name name of the parameter to get
   * @param request request containing the desired parameter
   * 
   * @return value of the specified parameter in milliseconds converted to a long. It will log an error message if the
   *         parameter is in invalid format. If there's no parameter with given name or the parameter value was invalid
   *         will return null.
   */
  public static Long getTimeParameterIgnoreCase(String name, HttpServletRequest request)
  {
      String timeString = getParameterIgnoreCase(name, request);
      if (timeString == null)
      {
          return null;
      }
      
      // Check if value in the correct format
      if (timeString.contains(":"))
      {
          long val = LogMessage.timeFromFormattedString(timeString);
          if (val == 0)
          {
              try
              {
                  AdminRequest adminRequest = getAdminRequest(request);
                  adminRequest.addMessage(name + decryptString(-1457, -5408));
                  return null;
              }
              catch (Exception e)
              {
                  // do nothing
              }
          }
          return val;
      }
      
      // If format invalid hope the value is already as milliseconds
      try
      {
          return Long.parseLong(timeString);
      }
      catch (NumberFormatException e)
      {
          try
          {
              AdminRequest adminRequest = getAdminRequest(request);
              adminRequest.addMessage(name + decryptString(-1471, -15146));
          }
          catch (Exception exc)
          {
              // do nothing
          }
          return null;
      }
  }
  
  /**
   * Gets the value of a required parameter in a case-insensitive manner
   * @param name name of the parameter to get
   * @param request request containing the desired parameter
   * @return value of the specified parameter, or null (with a message added to the admin request) if it was not specified
   * @throws Exception if the admin request cannot be obtained
   */
  public static String getRequiredParameterIgnoreCase(String name, HttpServletRequest request, boolean... applyXSSEncoding) throws Exception
  {
      boolean applyXSS = true;
      try 
      {
          applyXSS = applyXSSEncoding[0];
      }
      catch (Exception exc){ }
      
      Enumeration<String> parameters = request.getParameterNames();
      while (parameters.hasMoreElements())
      {
        String parameter = parameters.nextElement();
        if (parameter.equalsIgnoreCase(name))
        {
          if (!request.getParameter(parameter).equals(""))
          {
              String rawParameter = request.getParameter(parameter);
              if (applyXSS)
              {
                  if (!parameter.equalsIgnoreCase(decryptString(-1436, 26797)))
                  {
                      HTMLInputFilter filter = new HTMLInputFilter();
                      return filter.filter(rawParameter.trim());
                  }
              }//endif XSS encoding
              
              return rawParameter.trim();
          }
        }
      }
      
      AdminRequest adminRequest = getAdminRequest(request);
      adminRequest.addMessage(decryptString(-1445, 7005) + name + decryptString(-1458, 23744));
      
      return null;
  }
  
  /**
   * Gets the value of a optional parameter in a case-insensitive manner
   * @param name name of the parameter to get
   * @param request request containing the desired parameter
   * @param applyXSSEncoding if true, the value is run through the HTML input filter. 
   * The default behavior is to apply XSS encoding.
   * @return value of the specified parameter or null if none was specified
   */
  public static String getOptionalParameterIgnoreCase(String name, HttpServletRequest request, boolean... applyXSSEncoding) throws Exception
  {
    boolean applyXSS = true;
    try 
    {
      applyXSS = applyXSSEncoding[0];
    }
    catch (Exception exc){ }
    
    Enumeration<String> parameters = request.getParameterNames();
    while (parameters.hasMoreElements())
    {
      String parameter = parameters.nextElement();
      if (parameter.equalsIgnoreCase(name))
      {
        if (!request.getParameter(parameter).equals(""))
        {
          String rawParam = request.getParameter(parameter);
          
          if (applyXSS)
          {
              if (!parameter.equalsIgnoreCase(decryptString(-1470, 8057)))
              {
                  HTMLInputFilter filter = new HTMLInputFilter();
                  return filter.filter(rawParam.trim());
              }
          }//endif XSS encoding
          
          return rawParam.trim();
        }
      }
    }
    
    return null;
  }
 
  /**
   * Decodes a URL encoded string
   * @param encodedURL encoded URL String
   * 
   * @return decoded URL string. If the encodedURL cannot be decoded it is returns the original encoded String.
   */
  public static String decode(String encodedURL)
  {
    try
    {
      return URLDecoder.decode(encodedURL, decryptString(-1465, 13378));
    }
    catch (Exception exc)
    {
      // return the original encoded URL String
      return encodedURL;
    }
  }
    
  /**
   * Returns the {@link AdminRequest admin request} associated with the provided request; will throw
   * an exception if the {@link AdminRequest admin request} cannot be obtained.
   * @param request admin-rest request object containing the desired parameter
   * @return {@link AdminRequest admin request} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link AdminRequest admin request} object
   */
  public static AdminRequest getAdminRequest(HttpServletRequest request) throws Exception
  {
    AdminRequest adminRequest = (AdminRequest) request.getAttribute(RequestScopeAttributes.ADMIN_REQUEST_OBJ);
    if (adminRequest == null)
    {
      throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1449, -27877)).message());
    }
    return adminRequest;
  }
  
  /**
   * Returns the {@link ServerMachine machine} associated with the provided request; will throw
   * an exception if the {@link ServerMachine machine} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link ServerMachine machine} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link ServerMachine machine} object
   */
  public static ServerMachine getServerMachine(HttpServletRequest request) throws Exception
  {
    ServerMachine machine = (ServerMachine) request.getAttribute(RequestScopeAttributes.MACHINE);
    if (machine == null)
    {
      throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1425, -12440)).message());
    }
    return machine;
  }
  
  /**
   * Returns the {@link Webhook webhook} associated with the provided request; will throw
   * an exception if the {@link Webhook webhook} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link Webhook webhook} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link Webhook webhook} object
   */
  public static Webhook getWebhook(HttpServletRequest request) throws Exception
  {
      Webhook webhook = (Webhook) request.getAttribute(RequestScopeAttributes.WEBHOOK);
      if (webhook == null)
      {
          throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1462, -16716)).message());
      }
      return webhook;
  }
  
  /**
   * Returns the {@link Metric metric} associated with the provided request; will throw
   * an exception if the {@link Metric metric} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link Metric metric} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link Metric metric} object
   */
  public static Metric getMetric(HttpServletRequest request) throws Exception
  {
      Metric metric = (Metric) request.getAttribute(RequestScopeAttributes.METRIC);
      if (metric == null)
      {
          throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1443, -29801)).message());
      }
      return metric;
  }
  
  /**
   * Returns the {@link Cluster cluster} associated with the provided request; will throw
   * an exception if the {@link Cluster cluster} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link Cluster cluster} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link Cluster cluster} object
   */
  public static Cluster getCluster(HttpServletRequest request) throws Exception
  {
      Cluster cluster = (Cluster) request.getAttribute(RequestScopeAttributes.CLUSTER);
      if (cluster == null)
      {
          throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1468, -13471)).message());
      }
      return cluster;
  }
  
  /**
   * Returns the {@link Service service} associated with the provided request; will throw
   * an exception if the {@link Service service} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link Service service} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link Service service} object
   */
  public static Service getService(HttpServletRequest request) throws Exception
  {    
    Service service = (Service) request.getAttribute(RequestScopeAttributes.SERVICE);
    if (service == null)
    {
      throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1459, -3933)).message());        
    }
    return service;
  }
  
  /**
   * Returns the {@link Folder folder} associated with the provided request; will throw
   * an exception if the {@link Folder folder} cannot be obtained.
   * @param request Admin-Rest request object containing the desired parameter
   * @return {@link Folder folder} object associated with the provided request object
   * @throws Exception if the provided request does not have an associated {@link Folder folder} object
   */
  public static Folder getFolder(HttpServletRequest request) throws Exception
  {    
    Folder folder = (Folder) request.getAttribute(RequestScopeAttributes.FOLDER_INFO);
    if (folder == null)
    {
      throw new Exception(AdminRestLogCode.OBJECT_NOT_SET.params(decryptString(-1448, 26100)).message());        
    }
    return folder;
  }
  
  /**
   * Parses a httpServletRequest and gets a listOfFiles uploaded in the form submit
   * @param httpServletRequest
   * @return all the listOfFiles that have been uploaded to the servlet, or null if the request is not multipart
   * @throws Exception 
   */
  public static List<FileItem> getFilesFromRequest(final HttpServletRequest httpServletRequest) throws Exception
  {
      List<FileItem> listOfFiles = null;
      if (ServletFileUpload.isMultipartContent(httpServletRequest) == true)
      {
          DiskFileItemFactory factory = new DiskFileItemFactory();
          ServletFileUpload upload = new ServletFileUpload(factory);
          listOfFiles = upload.parseRequest(httpServletRequest);
      }
      else
      {
          getAdminRequest(httpServletRequest).addMessage(decryptString(-1461, 30847));
      }

      return listOfFiles;
  }
  
  /**
   * Converts a long value to a formatted time string.
   * @param time long value to be converted.
   * @return formatted time string
   */
  public static String toFormattedTimeString(long time)
  {
    return LogMessage.DATE_FORMATTER.format(time);
  }  
  
  /**
   * Returns a list of the headers in the provided request, leaving out one excluded header
   * @param httpServletRequest request containing the headers
   * @return a list of the headers in the provided request
   */
  public static List<String[]> getHeaders(HttpServletRequest httpServletRequest)
  {
    Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
    List<String[]> headers = new ArrayList<String[]>();
    while (headerNames.hasMoreElements())
    {
      String name = headerNames.nextElement();
      if (!name.equalsIgnoreCase(decryptString(-1447, 882)))
      {
        String value = httpServletRequest.getHeader(name);
        headers.add(new String[]
            { name, value });
      }
    }
    return headers;
  }
  
  /**
   * Returns the IP associated with the http request and IP details (if any)
   * @param req the request to query for IP information
   * @return IP information for logging
   */
  public static LogCode getIPInformationForLogging(ServletRequest req)
  {
      SystemProperties properties = null;
      try
      {
          properties = SiteManager.getInstance().getSystemManager().getProperties();
      }
      catch (AdminException exc)
      {
          //do nothing
      }
    
      if ((properties != null && properties.has(decryptString(-1463, -4770)) && properties.getBoolean(decryptString(-1433, 20523))))
      {
          return AdminRestLogCode.NO_IP_INFO;
      }
      String ip = req.getRemoteAddr();
      StringBuilder sb = new StringBuilder();
      for (String[] h : getHeaders((HttpServletRequest)req))
      {
          if (h[0].startsWith(decryptString(-1451, 19453)))
          {
              sb.append("\n" + h[0] + ": " + h[1] + ";");   
          }
      }
      if (sb.length() > 0)
      {
          //remove the last character
          sb.deleteCharAt(sb.length() - 1);
      }
      return AdminRestLogCode.IP_INFO.params(ip,sb.toString());
  }
  
  /**
    * Determine the content type for the desired content. Uses the content type passed as a request
    * parameter, otherwise guesses it from the file name; some file extensions get a fixed content type.
    *
    * @param route the requested route and URL
    * @param req the request that may carry a content type parameter
    * @return the content type, or null if it cannot be determined
    */
   public static String getContentType(String route, ServletRequest req)
   {
       try
       {
           String contentType = getParameterIgnoreCase(decryptString(-1450, -12395), req);
           if (contentType == null)
           {
               contentType = URLConnection.guessContentTypeFromName( route );
           }

           String ext = FileUtil.getFileExtension(route);
           if (ext.toLowerCase().equals(decryptString(-1452, -6054)))
           {
               contentType = decryptString(-1442, -19212);
           }
           else if (ext.toLowerCase().equals(decryptString(-1426, 22418)))
           {
               contentType = decryptString(-1441, 26515);
           }
           else if (ext.toLowerCase().equals(decryptString(-1439, 30233)))
           {
               contentType = decryptString(-1453, 32674);
           }

           return contentType;    
       }
       catch (Exception e)
       {
           return null;
       }
   }
   
   /**
    * Helper function to detect whether a checkbox was checked in case of an HTTP POST.
    * 
    * @param name
    * @param request
    * @return true if the checkbox was checked in the request
    */
   public static boolean getBooleanFromCheckboxParameter(String name, HttpServletRequest request)
   {
       String param = getParameterIgnoreCase(name, request);
       
       // If the param is null or is the empty string, it was because the checkbox was unchecked
       if (param == null || param.isEmpty())
           return false;
       
       // Otherwise the checkbox is checked if the value matches one of the accepted values.
       if (param.equalsIgnoreCase(decryptString(-1434, -17778)))
           return true;
       if (param.equalsIgnoreCase(decryptString(-1466, -12316)))
           return true;
       if (param.equalsIgnoreCase(decryptString(-1464, 30884)))
           return true;

       return false;
   }
   
   /**
    * Re-reads the value's bytes with the request's character encoding when the request
    * has a character encoding and its method matches; otherwise returns the value unchanged.
    */
    public static String convertFromTomcatDefaultToUTF8(HttpServletRequest req, String data)
    {
        try
        {
            String encoding = req.getCharacterEncoding();
            String method = req.getMethod();
            
            if (encoding == null ||
                    !decryptString(-1455, 30869).equalsIgnoreCase(method))
            {
                return data;
            }
    
            return new String( data.getBytes(decryptString(-1460, -29327)), encoding );
        }
        catch (Exception exc)
        {
            //ignore
        }
        
        return data;
    }

    public static void setFlags(int[] flags)
    {
        RequestUtil.flags = flags;
    }

    public static int[] getFlags()
    {
        return flags;
    }

    private static int[] flags;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static
    { 
        String[] strings = new String[42];
        int count = 0;
        setFlags(null);
        count = decodeBlock("5u\376f\203b\267\005\001@\2535=\007uN\302\225\011\016\014\0302r#\344\351\023O\366Z\350\276\246\307UK\346\332X\225\011\212\273\200\242\010\224Q\255\332!\355jm\005\263\350\375 \367\010\210\270yu\011\321\335B\025tq\353\204\360\037lw>\3302\240V\225y\376\201\\Yn`\016#\276\374N\005bD7\034\342\344\203\0002$%d\301&\265K\304\375#\307\316\321Q\000Y\204E\347D%\220\370\244\304\306+\213\341\247\273\215a\240\265\005\343\012\260\370\013\305\001\314\217\251g(\007\247<\215\366\032\301\307\007\002X\255d\012B\015'>wNe\214)y\257=o\324.\3157\353\275\004\256\334\212:G>v\246\270\232\227i\343\003:\337\316\342\325\3345f\0042v\373Y\020\242\240\375\377>\032)\335\224\245i\350\014ZR@\013HpZ6s\226v\023e\376Q\014\020\36341\326\364\271\301\2430\022E\003!\324l\013\372\277x\336\015\352Y\200*{\007\003 R\207\010t8>ta\32300\0034R\005\0032a\213\015\235\247\244\235B\323W\360\270\277**\232\012\0021\360U\270\344\024\265\"\247\0105\304\352\372{ \223|\006w\325L\317\344b\007.\277\211\225\027\332\011\017\013\017\350jZ\314\342\203%j\336\037\227\257\337\006=\233w[\2245\006\375<\311\240,\263", 7, 39, strings, count);
        count = decodeBlock("\340\243\020XLR\222;Gy\206n>\306k\011\332\002\240\010O\357&\375\240\371\252\037\007\334y\003\275\266/\315\021\276\031By5P$n\307\013\345>F+\253\341P\002\366\254\002(w\003\013\302\337\004'\005n\355\015e\204%\021\363\334\257\000\252\347\015\371\264", 2, 17, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[42];
    }

    /**
     * Splits a block into length-prefixed segments (the first segment has the given length),
     * unmasks each segment and stores it in the target array starting at the given index.
     * @return the index after the last stored segment
     */
    private static int decodeBlock(String data, int firstLength, int key, String[] target, int start)
    {
        int count = start;
        int dataLength = data.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true)
        {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0: mask = 20; break;
                case 1: mask = 106; break;
                case 2: mask = 115; break;
                case 3: mask = 64; break;
                case 4: mask = 83; break;
                case 5: mask = 15; break;
                default: mask = 12;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);

            target[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= dataLength)
            {
                break;
            }
            // the next character holds the length of the following segment
            segmentLength = data.charAt(pos);
            pos++;
        }
        return count;
    }
    
    private static String decryptString(int s_offset,  int s_seed)
    {
        int s_key = s_offset ^ 0xFFFFFA46;
        s_key &= 0xFFFF; //only 16 bits!
        if (decodedStrings[s_key] == null)
        {          
            char [] outLetters = encodedStrings[s_key].toCharArray();
            int seedCount = outLetters[0] & 0xFF;
            switch (seedCount)
            {
            case 0: seedCount = 84; break;
            case 1: seedCount = 47; break;
            case 2: seedCount = 110; break;
            case 3: seedCount = 97; break;
            case 4: seedCount = 173; break;
            case 5: seedCount = 58; break;
            case 6: seedCount = 127; break;
            case 7: seedCount = 80; break;
            case 8: seedCount = 126; break;
            case 9: seedCount = 88; break;
            case 10: seedCount = 135; break;
            case 11: seedCount = 72; break;
            case 12: seedCount = 64; break;
            case 13: seedCount = 38; break;
            case 14: seedCount = 172; break;
            case 15: seedCount = 102; break;
            case 16: seedCount = 137; break;
            case 17: seedCount = 43; break;
            case 18: seedCount = 249; break;
            case 19: seedCount = 146; break;
            case 20: seedCount = 93; break;
            case 21: seedCount = 29; break;
            case 22: seedCount = 170; break;
            case 23: seedCount = 246; break;
            case 24: seedCount = 49; break;
            case 25: seedCount = 113; break;
            case 26: seedCount = 76; break;
            case 27: seedCount = 117; break;
            case 28: seedCount = 59; break;
            case 29: seedCount = 75; break;
            case 30: seedCount = 37; break;
            case 31: seedCount = 60; break;
            case 32: seedCount = 20; break;
            case 33: seedCount = 129; break;
            case 34: seedCount = 74; break;
            case 35: seedCount = 185; break;
            case 36: seedCount = 28; break;
            case 37: seedCount = 228; break;
            case 38: seedCount = 158; break;
            case 39: seedCount = 41; break;
            case 40: seedCount = 118; break;
            case 41: seedCount = 42; break;
            case 42: seedCount = 184; break;
            case 43: seedCount = 188; break;
            case 44: seedCount = 208; break;
            case 45: seedCount = 156; break;
            case 46: seedCount = 239; break;
            case 47: seedCount = 181; break;
            case 48: seedCount = 144; break;
            case 49: seedCount = 78; break;
            case 50: seedCount = 219; break;
            case 51: seedCount = 221; break;
            case 52: seedCount = 204; break;
            case 53: seedCount = 7; break;
            case 54: seedCount = 11; break;
            case 55: seedCount = 68; break;
            case 56: seedCount = 241; break;
            case 57: seedCount = 26; break;
            case 58: seedCount = 187; break;
            case 59: seedCount = 192; break;
            case 60: seedCount = 83; break;
            case 61: seedCount = 13; break;
            case 62: seedCount = 247; break;
            case 63: seedCount = 161; break;
            case 64: seedCount = 169; break;
            case 65: seedCount = 140; break;
            case 66: seedCount = 101; break;
            case 67: seedCount = 54; break;
            case 68: seedCount = 142; break;
            case 69: seedCount = 210; break;
            case 70: seedCount = 92; break;
            case 71: seedCount = 111; break;
            case 72: seedCount = 230; break;
            case 73: seedCount = 50; break;
            case 74: seedCount = 115; break;
            case 75: seedCount = 77; break;
            case 76: seedCount = 40; break;
            case 77: seedCount = 33; break;
            case 78: seedCount = 107; break;
            case 79: seedCount = 138; break;
            case 80: seedCount = 112; break;
            case 81: seedCount = 91; break;
            case 82: seedCount = 56; break;
            case 83: seedCount = 235; break;
            case 84: seedCount = 31; break;
            case 85: seedCount = 238; break;
            case 86: seedCount = 90; break;
            case 87: seedCount = 153; break;
            case 88: seedCount = 164; break;
            case 89: seedCount = 145; break;
            case 90: seedCount = 244; break;
            case 91: seedCount = 216; break;
            case 92: seedCount = 200; break;
            case 93: seedCount = 242; break;
            case 94: seedCount = 177; break;
            case 95: seedCount = 16; break;
            case 96: seedCount = 53; break;
            case 97: seedCount = 134; break;
            case 98: seedCount = 109; break;
            case 99: seedCount = 183; break;
            case 100: seedCount = 36; break;
            case 101: seedCount = 18; break;
            case 102: seedCount = 196; break;
            case 103: seedCount = 234; break;
            case 104: seedCount = 215; break;
            case 105: seedCount = 194; break;
            case 106: seedCount = 133; break;
            case 107: seedCount = 157; break;
            case 108: seedCount = 206; break;
            case 109: seedCount = 143; break;
            case 110: seedCount = 201; break;
            case 111: seedCount = 32; break;
            case 112: seedCount = 231; break;
            case 113: seedCount = 70; break;
            case 114: seedCount = 35; break;
            case 115: seedCount = 227; break;
            case 116: seedCount = 252; break;
            case 117: seedCount = 95; break;
            case 118: seedCount = 15; break;
            case 119: seedCount = 39; break;
            case 120: seedCount = 81; break;
            case 121: seedCount = 0; break;
            case 122: seedCount = 3; break;
            case 123: seedCount = 125; break;
            case 124: seedCount = 171; break;
            case 125: seedCount = 243; break;
            case 126: seedCount = 94; break;
            case 127: seedCount = 61; break;
            case 128: seedCount = 114; break;
            case 129: seedCount = 120; break;
            case 130: seedCount = 254; break;
            case 131: seedCount = 167; break;
            case 132: seedCount = 22; break;
            case 133: seedCount = 148; break;
            case 134: seedCount = 87; break;
            case 135: seedCount = 193; break;
            case 136: seedCount = 174; break;
            case 137: seedCount = 175; break;
            case 138: seedCount = 237; break;
            case 139: seedCount = 9; break;
            case 140: seedCount = 151; break;
            case 141: seedCount = 190; break;
            case 142: seedCount = 178; break;
            case 143: seedCount = 104; break;
            case 144: seedCount = 44; break;
            case 145: seedCount = 105; break;
            case 146: seedCount = 168; break;
            case 147: seedCount = 209; break;
            case 148: seedCount = 220; break;
            case 149: seedCount = 198; break;
            case 150: seedCount = 132; break;
            case 151: seedCount = 236; break;
            case 152: seedCount = 119; break;
            case 153: seedCount = 195; break;
            case 154: seedCount = 103; break;
            case 155: seedCount = 8; break;
            case 156: seedCount = 17; break;
            case 157: seedCount = 205; break;
            case 158: seedCount = 217; break;
            case 159: seedCount = 176; break;
            case 160: seedCount = 14; break;
            case 161: seedCount = 85; break;
            case 162: seedCount = 139; break;
            case 163: seedCount = 163; break;
            case 164: seedCount = 99; break;
            case 165: seedCount = 52; break;
            case 166: seedCount = 150; break;
            case 167: seedCount = 162; break;
            case 168: seedCount = 25; break;
            case 169: seedCount = 225; break;
            case 170: seedCount = 186; break;
            case 171: seedCount = 155; break;
            case 172: seedCount = 24; break;
            case 173: seedCount = 218; break;
            case 174: seedCount = 45; break;
            case 175: seedCount = 27; break;
            case 176: seedCount = 152; break;
            case 177: seedCount = 213; break;
            case 178: seedCount = 240; break;
            case 179: seedCount = 69; break;
            case 180: seedCount = 149; break;
            case 181: seedCount = 211; break;
            case 182: seedCount = 23; break;
            case 183: seedCount = 233; break;
            case 184: seedCount = 46; break;
            case 185: seedCount = 66; break;
            case 186: seedCount = 100; break;
            case 187: seedCount = 136; break;
            case 188: seedCount = 130; break;
            case 189: seedCount = 82; break;
            case 190: seedCount = 226; break;
            case 191: seedCount = 96; break;
            case 192: seedCount = 232; break;
            case 193: seedCount = 147; break;
            case 194: seedCount = 224; break;
            case 195: seedCount = 203; break;
            case 196: seedCount = 124; break;
            case 197: seedCount = 179; break;
            case 198: seedCount = 65; break;
            case 199: seedCount = 141; break;
            case 200: seedCount = 86; break;
            case 201: seedCount = 108; break;
            case 202: seedCount = 63; break;
            case 203: seedCount = 128; break;
            case 204: seedCount = 199; break;
            case 205: seedCount = 57; break;
            case 206: seedCount = 229; break;
            case 207: seedCount = 6; break;
            case 208: seedCount = 73; break;
            case 209: seedCount = 165; break;
            case 210: seedCount = 55; break;
            case 211: seedCount = 166; break;
            case 212: seedCount = 106; break;
            case 213: seedCount = 251; break;
            case 214: seedCount = 21; break;
            case 215: seedCount = 191; break;
            case 216: seedCount = 98; break;
            case 217: seedCount = 10; break;
            case 218: seedCount = 131; break;
            case 219: seedCount = 123; break;
            case 220: seedCount = 207; break;
            case 221: seedCount = 255; break;
            case 222: seedCount = 34; break;
            case 223: seedCount = 202; break;
            case 224: seedCount = 214; break;
            case 225: seedCount = 212; break;
            case 226: seedCount = 189; break;
            case 227: seedCount = 19; break;
            case 228: seedCount = 62; break;
            case 229: seedCount = 4; break;
            case 230: seedCount = 89; break;
            case 231: seedCount = 253; break;
            case 232: seedCount = 248; break;
            case 233: seedCount = 182; break;
            case 234: seedCount = 159; break;
            case 235: seedCount = 1; break;
            case 236: seedCount = 51; break;
            case 237: seedCount = 12; break;
            case 238: seedCount = 48; break;
            case 239: seedCount = 122; break;
            case 240: seedCount = 5; break;
            case 241: seedCount = 71; break;
            case 242: seedCount = 2; break;
            case 243: seedCount = 222; break;
            case 244: seedCount = 79; break;
            case 245: seedCount = 121; break;
            case 246: seedCount = 160; break;
            case 247: seedCount = 67; break;
            case 248: seedCount = 116; break;
            case 249: seedCount = 197; break;
            case 250: seedCount = 245; break;
            case 251: seedCount = 30; break;
            case 252: seedCount = 180; break;
            case 253: seedCount = 154; break;
            case 254: seedCount = 223; break;
            default: seedCount = 250;
            }

            int encodeChar = seedCount;
            int key1 = (s_seed & 0xFF) - encodeChar;
            if (key1 < 0) 
              key1 += 256;
            int key2 = ((s_seed & 0xFFFF) >>> 8) - encodeChar;
            if (key2 < 0) 
              key2 += 256;
            
            //Even positions use key1, odd positions key2; each key is rotated and mixed with the decoded char
            for (int i=0;i<outLetters.length;i++)
            {
              if (i % 2 == 0)
              {
                char outChar = (char)(outLetters[i] ^ key1);
                outLetters[i] = outChar;
                int tempKey = key1;
                tempKey = (tempKey >>> 3 | tempKey << 5) ^ outLetters[i];
                tempKey &= 0xFF;
                key1 = tempKey;
              }
              else
              {
                char outChar = (char)(outLetters[i] ^ key2);
                outLetters[i] = outChar;
                int tempKey = key2;
                tempKey = (tempKey >>> 3 | tempKey << 5) ^ outLetters[i];
                tempKey &= 0xFF;
                key2 = tempKey;
              }
            }
            decodedStrings[s_key] = new String(outLetters).intern();
        }
        
        return decodedStrings[s_key];
    }
}
