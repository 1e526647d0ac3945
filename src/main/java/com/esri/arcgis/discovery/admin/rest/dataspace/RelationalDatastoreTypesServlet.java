/*
 * Serves the admin REST resource for relational datastore types: listing them, showing one,
 * creating one from an uploaded item or a built-in type, updating its dialect settings and
 * unregistering it. service fetches the shared type manager once, then internalService reads the
 * URI tokens below this resource and dispatches to a handler by how many tokens there are and
 * which patterns the first and second match. Handlers answer in one of two ways. For JSON or PJSON
 * they store a result in a request attribute. Otherwise they set attributes and then forward to a
 * view, redirect, or send collected messages to an error page. Most paths, parameter names, JSON
 * keys and match patterns are read through decodeString from a string table that the static
 * initializer fills before any request.
 */
package com.esri.arcgis.discovery.admin.rest.dataspace;

import com.esri.arcgis.discovery.GISServiceTypes;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.dataspace.DataItemUnregisterResult;
import com.esri.arcgis.discovery.admin.dataspace.Dataspace;
import com.esri.arcgis.discovery.admin.dataspace.RelationalDatastoreType;
import com.esri.arcgis.discovery.admin.rest.AdminRequest;
import com.esri.arcgis.discovery.admin.rest.AdminRestLogCode;
import com.esri.arcgis.discovery.admin.rest.RequestScopeAttributes;
import com.esri.arcgis.discovery.admin.rest.ResponseFormat;
import com.esri.arcgis.discovery.admin.rest.util.AdminMacros;
import com.esri.arcgis.discovery.admin.rest.util.RequestUtil;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.services.ads.RelationalDatastoreTypeResourceManager;
import com.esri.arcgis.discovery.admin.uploads.Item;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Dataspace items Controller Servlet.
 */
public class RelationalDatastoreTypesServlet extends HttpServlet
{
  /**
   * Filled in the static initializer with three entries from the string table; being static, it is
   * shared by every instance of this servlet.
   */
  private static Set<String> knownTypeNames = new HashSet<String>();

  /**
   * Shared by all instances and requests; stays null until the first service call fetches it from
   * the site manager, and every handler dereferences it without a null check.
   */
  private static RelationalDatastoreTypeResourceManager relationalDatastoreTypeManager = null;

  static
  {
    // Unpack the encoded string table from its packed segments.
    String[] strings = new String[49];
    // Next free slot in strings; each finished segment is stored there and count then advances.
    int count = 0;
    // First of two packed inputs. After each segment comes one char whose code is the length of
    // the next segment; only the first segment's length comes from segmentLength instead.
    String packed = ",\025b\346c\013W\332\240\262\271\354N\036\203\006}\0330\270J)\014^\203(\006>\242\237_\215\230\037\177\221\320v\244#\262@\340\025s4\224v\317\316]\252\256-@\274>XV\011T_\261\032\313\363T\363\030\"\207z\211\333\\0lR\"\221O\232\262\325\013\023\320\237\255\245\221i\012H\017\377{\325";
    int packedLength = packed.length();
    // Length of the segment about to be read; after each segment it is replaced by the code of the
    // char that follows it.
    int segmentLength = 5;
    // Mixed into every key for the current packed input; the second input uses a different seed.
    int seed = 65;
    // Set once the second input is loaded, so that using up that input ends the loop instead of
    // loading again.
    boolean lastPart = false;
    // Starts at -1 because the loop increments before reading, so the first segment starts at
    // index 0; on later passes the same increment steps over the length char.
    int position = -1;
    while (true)
    {
      position++;
      // The substring end is exclusive, so exactly segmentLength chars are taken; with position 0
      // and length 5 these are chars 0 to 4.
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int i = 0;
      do
      {
        int key;
        // The key repeats every seven chars: char 8 uses the same key as char 1, because 8 % 7 is
        // 1.
        switch (i % 7)
        {
        case 0:
          key = 47;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 106;
          break;
        case 4:
          key = 5;
          break;
        case 5:
          key = 28;
          break;
        default:
          key = 13;
          break;
        }
        // Each char is XORed with seed ^ key; for the first input (seed 65) at i % 7 == 1 that is
        // 65 ^ 22 = 87. The result replaces the char in place.
        chars[i] = (char) (chars[i] ^ (seed ^ key));
        i++;
      }
      while (i < chars.length);
      // Interned, so equal entries share one String instance, and stored in the next of the 49
      // slots.
      strings[count++] = new String(chars).intern();
      // After a segment, position points at the next length char; if that lies inside packed, its
      // code becomes the new length. A first segment at 0 to 4 leaves position at 5, so charAt(5)
      // gives the next length and the next pass starts at 6.
      if ((position += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      // Reached when a packed input is used up; the second time, the table is complete.
      if (lastPart)
        break;
      // Second packed input; the state reset below makes its first segment start at index 0 with
      // length 4 and seed 11.
      packed = "7\244\373e\010\177T\201ls\227p\211\032.z\252\335{\025\214\361f\035\301,\203\372\232\013\252\321[\346\304\252\353\246\262\2644h\204B\255\016\315\300Ym\023\3149\221ZB\371'\255\312\033\2720\240%\031+\230\032\371\027\306R\326\226u\244\335gt\214\332\371\306B\340\272\342\344|\014\312\026\033\001B\224\"\201[b\207r\377\341\374B\304\242\314\255)\273\371\254D\025\302S\200\277\021>\317\240p\037\304\315-/\262\205O\327\2168<\3644\0254\355\273\373\017~\001\272\0306X\316v\251|Z\035e\015O\362\036}\316 b{\246;-\327\253&\332\262(\245\312\324\015\362<#\277\226\011a\001\274e\000\004e\351=\323,\373B\341d\005v\341C6\012\230\212\354\266\330\227\227\2571u\2408aR\312YH\017\000QE\255\262\242\030\253\254=\260=\220=^I\0313\036\366\251\315*\353\251C:\243A\367\303\261\234\204\331\361hIe\307[\227\013\252\334\034q-\227\337r\262\210X\021\313K!\007\262vW\216\212\341\014\361\005\254\275i\0130\254\336\332\346\035\244\242t!\266E\215\240\314d+\343\367RP\251Y\302\010U\216\021\256\310\201\340\200\022\314\355\357\316\016\026\241\215MV\343\355\024\243\356,3\0151T\324\302~\035\357&\353z\302s1\370>\177\011\230y\220_\237\240]\007\356\233F'\014\2560\340\205\315\\*%\312\317\027\303\005^\264/\321\311\002\261/\003S\252\357\013\354\010\324\3534\304\374\030\326\305\3242\037\265\254\213\323\011{\301\032\000\"[L\026\371pP\234$=g\364\033\275n8vx$[}\333\241\247\233\202\000\243\317\024\252\377,=\331Mi1r\267\002\300T\013I\304`r\242\367.~\214\011\2376\025\347\355\301\373@~\350\272%6\377\316\202\251\342Z\316ewO\275\036\224\316\035b\334\246\317-I\253\365\332\310(\352\312=\012\304.\203^\022\265I\011g\033z9\236,n&\266C\375\036\361-\313\347\006<oF\347\237\316tS\231\374\335\366\327\224\225\374\"=\352,H\241\276\266\305/\375C\233$\3705J\012,\324\331t\024\227\011\304D\001\012\001\322|\264\240\217\237\307\226a/tq\320-\275\325\261\301\240\"!\226\240\012N\264\323\351\260\231\224N\016Y\2538jU\241\224;=d\331\327\321\256\303evp\025u\"\344\265J\012\027\236\213\327\254a\252\332\360\023'\007\204T\372\231@a\344\022\223\355q\303u\222\372\253\357{!\264_\026\2413\354\341\020S\031\361A@#\267*\207\335\325)b\350\022\036\345\263\272\015\301\273\012\260'|O\310h\213#\337\207\250\0076\355-\003':\025\016Y5\230\206\311\260\244^!\256\006$>\373\032eP\010\340D\207\352\216Vn\204\015\351<\230\303\004\307\201eM\224[l\330\033\001\216\224\273\201hb\341r3\341eB\367\242\252\255\345\273`\254w\025\244SL\2773F|\357lZ3e<:\235r\177\334\356\006\240\370\346\341o\022c\3233\375[\305\374\326\327>\255kme\006\364E\300\002\252\276\341\202\033\216X\267F\003E\010&;_\005\225\253\015;\004\022\307\010\011\012|\331\346?\001|\037yFg0J\373\006B\2060\321\346O\344\210\307\031\205S\002\005\322\216\3642\315\261\232;\334\334\344q\310\327\251\364\3511KU\232e3\346\002\210\255\342\347B\220\010l\366\026\274\274\234(\335\004\027R\202\024/\261\207\021\023\205\334\236\301E\"\235\2267\012\274\264\215\351{\231\355N!YN8\326U6\224\311=:\331\034\321\327\303Jv\225\025\311\"s\265\270\021\037\011\204\250\233\337]N=\336\307\302\237?1\012\325\006\360\346\377\211\371\256\006/\227\232/I\3662a\251c\010*yD\317\375\301\336c\323\021\012\220.\200\353\276\236\204$\263\211\371\212@\273\\\216;\337\273T\001\371\323\360\032M>\320\005FJ\232\321\014\253";
      packedLength = packed.length();
      segmentLength = 4;
      seed = 11;
      position = -1;
      lastPart = true;
    }
    // Both arrays must be set before the decodeString calls below, since decodeString indexes them
    // directly.
    encodedStrings = strings;
    // Same size as the raw table; a null slot means that entry has not been decoded yet.
    decodedStrings = new String[49];

    // decodeString maps the first argument to a slot: 22315 selects slot 34. The same pair is used
    // again in handleCreate.
    knownTypeNames.add(decodeString(22315, -649));
    knownTypeNames.add(decodeString(22295, 8313));
    knownTypeNames.add(decodeString(22306, 24201));
  }

  /* (non-Javadoc)
   * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // Catches every exception, IOException included, from the manager lookup and from the
    // handlers, and rethrows it wrapped in a ServletException.
    try
    {
      try
      {
        // Lazy fetch: the first request stores the manager in the static field and later requests
        // reuse it. If the lookup throws, the field stays null and the next request tries again.
        if (relationalDatastoreTypeManager == null)
          relationalDatastoreTypeManager = SiteManager.getInstance().getRelationalDatastoreTypeManager();
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      // Runs only once the manager is available, because every handler below uses the static
      // field.
      internalService(req, res);
    }
    catch (Exception x)
    {
      throw new ServletException(x);
    }
  }
  /**
   * This method encapsulates service logic with error trapping.
   *
   * @param req the servlet request
   * @param res the servlet response
   * @throws Exception  if an error occurs
   */
  protected void internalService( HttpServletRequest req, HttpServletResponse res ) throws Exception
  {
    // The AdminRequest carries the parsed URI tokens, the response format, the login state and the
    // message list that handlers add to.
    AdminRequest adminRequest = RequestUtil.getAdminRequest( req );
    // Tokens are the path segments below this resource; an empty list means the collection itself
    // was requested.
    List<String> tokens = adminRequest.getURITokens();
try
{
    if ( tokens.isEmpty() )
    {
      handleList( adminRequest, req, res );
      return;
    }
}
catch (Exception x)
{
  throw wrapException(x);
}
    // The first token is consumed here, so the rest of the method sees only the remaining
    // segments; it is either the create keyword or an item id.
    String uniqueId = tokens.remove( 0 );
    // Decide whether to create or to pass to an instance
    if ( uniqueId.matches(decodeString(22307, -22187)) )
    {
      // Create dataspace item.
      String itemID = RequestUtil.getParameterIgnoreCase(decodeString(22311, 20863), req);
      // Both parameters are looked up by name without regard to case.
      String itemType = RequestUtil.getParameterIgnoreCase(decodeString(22318, -4210), req);

      // A request with neither a type nor an item id gets the creation form; any request carrying
      // one of them goes on to handleCreate.
      if (StringUtils.isEmpty(itemType))
      {
        if (StringUtils.isEmpty(itemID))
        {
          // View that renders the creation form; it is forwarded to only after the admin check and
          // after the item lists it reads have been stored.
          String itemViewPath = decodeString(22286, -7818);
          try
          {
            // Callers who are not logged-in admins get a resource-not-found error instead of the
            // form.
            if (!adminRequest.isLoggedInAdmin())
              AdminMacros.throwResourceNotFoundException(decodeString(22319, 19320));
          }
          catch (Exception e)
          {
            throw wrapException(e);
          }
          // Must come before the forward, because the view reads the item lists from request
          // attributes set there.
          addUnregisteredItems(req, res);
          ServletContext context = getServletContext();
          RequestDispatcher dispatcher = context.getRequestDispatcher(itemViewPath);
          dispatcher.forward(req, res);
        }
        else
          handleCreate(req, res, itemID, itemType);
      }
      else 
      {
        // A type name alone is enough; handleCreate builds a default manifest when itemID is null.
        handleCreate(req, res, itemID, itemType);
      }

    }
    else
    {
      // Any first token that does not match the create pattern is treated as the id of a
      // registered type.
      String itemId = uniqueId;
      if (tokens.isEmpty())
      {
        // With no further segment the item itself is shown.
        handleItem( adminRequest, req, res, itemId );
      }
      else
      {
        // The second segment names the operation; any later segments are ignored.
        String operation = tokens.remove( 0 );

        // Delete is checked first and returns; if neither pattern matches, this method returns
        // without producing output of its own.
        if (operation.matches(decodeString(22314, 11631))){
          handleDelete(req, res, itemId);
          return;
        }
        if(operation.matches(decodeString(22312, -19756)))
        {
          // handleView also performs updates when the update parameter is present.
          handleView(req, res, itemId);      
        }
      }
    }
  }

  /**
   * Lists registered types: JSON and PJSON requests get the manager's JSON directly, while every
   * other format gets the list and a privilege flag forwarded to a view.
   */
  private void handleList( AdminRequest adminRequest, HttpServletRequest req, HttpServletResponse res) throws Exception
  {
    ResponseFormat responseFormat = adminRequest.getResponseFormat();
    if ( responseFormat == ResponseFormat.JSON || responseFormat == ResponseFormat.PJSON )
    {
      // The JSON is only stored as a request attribute; this branch neither forwards nor writes
      // the response.
      req.setAttribute( RequestScopeAttributes.JSON_RESPONSE, relationalDatastoreTypeManager.getRegisteredRelationalDatastoreTypesJson() );
    }
    else
    {
      req.setAttribute(RequestScopeAttributes.ROOT_ITEMS, relationalDatastoreTypeManager.getRegisteredRelationalDatastoreTypes() );
      String path = decodeString(22304, 17106);

      // send logged in status
      String privilege = "";
      try
      {
        if ( adminRequest.isLoggedInAdmin() )
        {
          privilege = decodeString(22299, 3676);
        }
      } catch (Exception ee)
      {
        throw wrapException(ee);
      }

      req.setAttribute( RequestScopeAttributes.PRIVILEGE, privilege );
      ServletContext context = getServletContext();
      RequestDispatcher dispatcher = context.getRequestDispatcher( path );
      dispatcher.forward( req, res );
    }
  }

  /*
   * Adds the uploaded items that no registered type refers to yet to the request.
   */
  private void addUnregisteredItems(HttpServletRequest req, HttpServletResponse res) throws Exception
  {
    // Stores two lists for the creation view. One is the manager's JSON of types not yet
    // registered. The other holds the uploaded items with the expected suffix that no registered
    // type refers to. handleCreate calls this on failure too, so its error page gets the same
    // lists.
    req.setAttribute(RequestScopeAttributes.LIST_OF_SITE_RESOURCES, relationalDatastoreTypeManager.getYetRegisteredRelationalDatastoreTypesJson());
    List<Item> unRegItems = new ArrayList<Item>();
    Item[] items = SiteManager.getInstance().getUploadsManager().getAllItems();
    for (Item uItem : items)
    {
      String display = uItem.getItemName();
      // lastIndexOf gives -1 when the name has no dot, and substring(0) then yields the whole
      // lower-cased name. So "a.B.Ext" gives "ext", while "readme" gives "readme".
      int lastIndex = display.toLowerCase().lastIndexOf(".");
      String suffix = display.toLowerCase().substring(lastIndex + 1);
      // Accept only items with the expected suffix.
      if (suffix.equals(decodeString(22301, -13575)))
      {
        boolean foundsameItem = false;
        // Check in registered items. Is there a relDS item corresponding to this item?
        for (RelationalDatastoreType rt : relationalDatastoreTypeManager.getRegisteredRelationalDatastoreTypes())
        {
          // The upload's id is the receiver of equals, so a registered type with a null uploaded
          // item id simply never matches.
          if (uItem.getItemID().equals(rt.getUploadedItemId()))
          {
            foundsameItem = true;
            break;
          }
        }
        if (!foundsameItem)
        {
          unRegItems.add(uItem);
        }
      }
    }
    // Set in every case, possibly as an empty list.
    req.setAttribute(RequestScopeAttributes.ARRAY_OF_ITEMS, unRegItems);
  }

  /**
   * Shows one registered type. A missing id becomes an exception carrying the item-not-found
   * message, which service turns into a ServletException.
   */
  private void handleItem( AdminRequest adminRequest, HttpServletRequest req, HttpServletResponse res, String uniqueId ) throws Exception
  {
    RelationalDatastoreType rdt = relationalDatastoreTypeManager.getRegisteredRelationalDatastoreType( uniqueId );

    try
    {
      if ( rdt == null )
      {
        throw new Exception( AdminRestLogCode.ITEM_NOT_FOUND.message() );
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }

    ResponseFormat format = adminRequest.getResponseFormat();
    if ( format == ResponseFormat.JSON || format == ResponseFormat.PJSON )
    {
      // For JSON formats the public JSON is returned, with a dependent-services entry added only
      // when the caller is a logged-in admin.
      JSONObject jsonroot = rdt.getPublicJson();
      try
      {
        if (adminRequest.isLoggedInAdmin())
        {
          // add the dependent services
          JSONArray dependentServices = findDependentServices(uniqueId);
          // The array holds one name per dependent service, built in findDependentServices.
          jsonroot.put(decodeString(22278, -19701), dependentServices);
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }

      req.setAttribute( RequestScopeAttributes.JSON_RESPONSE, jsonroot );
    }
    else
    {
      try
      {
        req.setAttribute( RequestScopeAttributes.RDT_ITEM, rdt );
        // In the view branch the dependent-service list is added for HTML whatever the login
        // state; other non-JSON formats get only the item.
        if (format == ResponseFormat.HTML)
        {
          req.setAttribute(RequestScopeAttributes.RDT_DEPENDENT_SERVICES, findDependentServices(uniqueId));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }

      // The same view path is used by handleDelete when unregistering throws.
      String path = decodeString(22297, -23883);

      // send logged in status
      String privilege = "";
      try
      {
        if (adminRequest.isLoggedInAdmin())
        {
          privilege = decodeString(22281, 7707);
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }

      req.setAttribute( RequestScopeAttributes.PRIVILEGE, privilege );
      ServletContext context = getServletContext();
      RequestDispatcher dispatcher = context.getRequestDispatcher( path );
      dispatcher.forward( req, res );
    }
  }

  /**
   * Creates and registers a type. Steps run in this order: mark the current view, check admin,
   * check the site is not read-only, then build the manifest and register it. Failures before the
   * inner try propagate to service; failures inside it are shown on the error page.
   */
  private void handleCreate( HttpServletRequest req, HttpServletResponse res, String itemID, String typeName) throws Exception
  {
    final String errorPage = decodeString(22275, 11725);
    String currentView = decodeString(22285, -16299); 
    // Both the attribute name and its value come from the table; the value is the same entry used
    // for the not-found message below and in the static initializer.
    req.setAttribute(currentView, decodeString(22315, -649) );

    AdminRequest adminRequest = RequestUtil.getAdminRequest( req );
    try
    {
      if ( !adminRequest.isLoggedInAdmin() )
        AdminMacros.throwResourceNotFoundException(decodeString(22315, -649));
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }

    // Runs before any manager call, so a read-only site is refused before anything is registered.
    AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());

    try {

      JSONObject jsonroot = null;
      // Only null selects the default manifest; an empty but non-null itemID still asks the
      // manager for that item's info.
      if ( itemID != null ) // Get info of the given item.
      {
        jsonroot = relationalDatastoreTypeManager.getRelationalDatastoreTypeInfo(itemID);
      }
      else //Create default item.
      {
        jsonroot = relationalDatastoreTypeManager.createDefaultManifest();
      }

      // typeName may be null or empty when an item id was given; registerCustomType reads it only
      // when the manifest lacks the custom-type key.
      String rdtId = registerCustomType(typeName, itemID, jsonroot);
      if (adminRequest.getResponseFormat() == ResponseFormat.HTML)
      {
        AdminMacros.redirectToCreatedResource(rdtId, req, res);
      }
      else
      {
        // send success message as JSON
        Map<String, String> creationSuccess = new HashMap<String, String>();
        // The JSON answer is a single-entry map from the id key to the new type's id.
        creationSuccess.put(decodeString(22298, -10114), rdtId);
        AdminMacros.setJSONResponseSuccess(creationSuccess, req);
      }

    } 
    catch (Exception e)
    {
      adminRequest.addMessage(e.getMessage());
      // Refills the lists the creation view needs, so the error page can show the form again.
      addUnregisteredItems(req, res);
      // Both outcomes end the method here, since nothing follows the catch block.
      if (!AdminMacros.sendMessagesIfNotEmpty(req, res, getServletContext(), errorPage))
      {
        return;
      }
    }
  }

  /**
   * Unregisters a type. Checks run in order: admin, site not read-only, POST only;
   * postOnlyOperation returning false ends the request.
   */
  private void handleDelete( HttpServletRequest req, HttpServletResponse res, String itemID) throws Exception
  {
    // Unregister it from SiteManager.
    final String errorPage = decodeString(22288, 23757);
    AdminRequest adminRequest = RequestUtil.getAdminRequest( req );
    try
    {
      if ( !adminRequest.isLoggedInAdmin() )
        AdminMacros.throwResourceNotFoundException(decodeString(22305, 27116));
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try {
      AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());
      if (!AdminMacros.postOnlyOperation(req, res, getServletContext(), errorPage, null))
        return;
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    // Page used when the unregister call below throws.
    String path = decodeString(22297, -23883);

    ResponseFormat format = adminRequest.getResponseFormat();
    // Second read-only check; the first sits inside the try above.
    AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());

    DataItemUnregisterResult result = DataItemUnregisterResult.SUCCESS;
    try {
      // A missing type is reported as DOES_NOT_EXIST rather than thrown, so JSON callers still get
      // a structured result.
      RelationalDatastoreType rdt = relationalDatastoreTypeManager.getRegisteredRelationalDatastoreType(itemID);
      if (rdt == null)
      {
        result = DataItemUnregisterResult.DOES_NOT_EXIST;
      }
      else
      {
        String uuidString = rdt.getId();
        // Unregisters by the id the type object reports, not by the token from the URL.
        relationalDatastoreTypeManager.unregisterRelationalDatastoreType(uuidString);
      }
    }
    catch( Exception e )
    {
      adminRequest.addMessage( decodeString(22316, 20082) );
      adminRequest.addMessage( e.getMessage() );
      // Logged with the URL item id as parameter and the exception message as detail; the messages
      // then go to the item view and the method stops.
      Dataspace.logger().log( Level.SEVERE, AdminRestLogCode.ERROR_UNREGISTERING_DATASPACE_ITEM.params( itemID ), new String[] { e.getMessage() } );
      AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), path );
      return;
    }

    //
    // Format result based on response format.
    //
    if ( format == ResponseFormat.JSON || format == ResponseFormat.PJSON )
    {
      // JSON callers get the result's JSON form whether or not the type existed.
      req.setAttribute( RequestScopeAttributes.JSON_RESPONSE, result.toJson() );
    }
    else
    {
      // A failure forwards to another view with a message built from a table prefix and the
      // result's message. Success adds a message and redirects to the grandparent resource.
      if ( result != DataItemUnregisterResult.SUCCESS )
      {
        path = decodeString(22283, -3413);
        // Concatenating the trailing empty string adds nothing to the message.
        adminRequest.addMessage(decodeString(22282, 13203) + result.getMessage() +
            "");
        ServletContext context = getServletContext();
        RequestDispatcher dispatcher = context.getRequestDispatcher( path );
        dispatcher.forward( req, res );
      }
      else
      {
        adminRequest.addMessage(decodeString(22294, -13247));
        AdminMacros.redirectToGrandParent( req, res );
      }
    }
  }

  /**
   * Scans every folder the service manager reports, and every service config in each folder. A
   * service counts as dependent when its provider matches (ignoring case), its type is
   * RelationalCatalogServer, and the type id stored in its JSON equals itemId.
   */
  private JSONArray findDependentServices(String itemId) throws Exception
  {
    JSONArray depServices = new JSONArray();
    // find services in the root folder and all its subfolders
    ServiceManager ssm = SiteManager.getInstance().getServiceManager();
    for (Folder folder : ssm.getAllFolders())
    {
      for (ServiceCfg scfg : ssm.getAllServiceCfgs(folder.getName()))
      {
        try {
          // The provider and type tests run first, so only configs passing both cost a getService
          // call.
          if (scfg.getProvider().equalsIgnoreCase(decodeString(22274, -11929)) && scfg.getType().equals(GISServiceTypes.RelationalCatalogServer.toString()))
          {
            Service svc = ssm.getService(folder.getName(), scfg.getName(), scfg.getType());
            JSONObject serviceJson = svc.getJsonProperties();
            String relationalDatastoreTypeId = null;
            // The id stays null when the service has no JSON or lacks the checked nested object,
            // and a null id never matches.
            if (serviceJson != null && serviceJson.optJSONObject(decodeString(22290, 3280)) != null)
            {
              relationalDatastoreTypeId = serviceJson.optJSONObject(decodeString(22293, -1909)).optString(decodeString(22276, -15679));
            }
            // Exact, case-sensitive comparison with the URL item id.
            if (relationalDatastoreTypeId != null && relationalDatastoreTypeId.equals(itemId))
            {
              // The root folder has an empty name, so its services are listed without a folder
              // prefix: service "Cat" gives "Cat." plus the type string, while "Cat" in folder
              // "Data" gives "Data/Cat." plus the type string.
              if ("".equals(folder.getName()))
              {
                // root folder
                depServices.put(svc.getName() + "." + GISServiceTypes.RelationalCatalogServer.toString());
              }
              else
              {
                depServices.put(folder.getName() + "/" + svc.getName() + "." +GISServiceTypes.RelationalCatalogServer.toString() );
              }
            }
          }
        }
        catch (Exception e)
        {
          // Any failure for one service aborts the whole scan and propagates to the caller.
          throw wrapException(e);
        }
      }
    }
    // An empty array when no service depends on the item.
    return depServices;
  }

  /**
   * Replaces a type's dialect settings with a JSON body. It is only reached from handleView, after
   * that method's admin and read-only checks; it asserts read-only again itself.
   */
  private void handleUpdate( HttpServletRequest req, HttpServletResponse res, String itemID) throws Exception
  {
    final String errorPage = decodeString(22329, 22237);
    AdminRequest adminRequest = RequestUtil.getAdminRequest( req );
    AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());

    String body = RequestUtil.getParameterIgnoreCase(decodeString(22279, 29107), req);
    // A missing or empty body skips the update and takes the final branch, which reports an error
    // page.
    if ( !DataspaceUtil.isEmptyString(body))
    {
      JSONObject jsonobj = null;
      try	{
        jsonobj = new JSONObject(body);    
        // The URL item id is written into the parsed object under a table key, replacing any value
        // the body had for that key.
        jsonobj.put(decodeString(22302, 28880), itemID );  // add the item id as a property
      }
      catch (Exception e) 	{
        // On a parse failure this adds a message, logs and throws. The exception carries the
        // validating-item error code and propagates up through handleView and service.
        String t = decodeString(22291, -17273);
        adminRequest.addMessage(t);
        Dataspace.logger().log(Level.SEVERE, AdminRestLogCode.PARAMETER_INVALID.params(decodeString(22300, -3293)), new String[]{});		
        throw new Exception ( AdminRestLogCode.ERROR_VALIDATING_DATASPACE_ITEM.params(t).message() );
      }

      // After a successful parse jsonobj is non-null, so this branch always runs on that path.
      if ( null != jsonobj )
      {
        RelationalDatastoreType rdt = null;
        try {
          // Both a lookup exception and a missing type send messages to the error page and return
          // without changing anything.
          rdt = relationalDatastoreTypeManager.getRegisteredRelationalDatastoreType(itemID);
          if (rdt == null) 
          {
            adminRequest.addMessage(decodeString(22273, -31551) + itemID + decodeString(22308, -13903));
            adminRequest.addMessage(decodeString(22292, -14904));
            Dataspace.logger().log(Level.SEVERE, AdminRestLogCode.ERROR_REGISTERING_DATASPACE_ITEM.params(body), new String[]{});
            AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
            return;
          }
        }
        catch (Exception e) {
          Dataspace.logger().log(Level.WARNING, AdminRestLogCode.IP_INFO.params(decodeString(22277, -11457) ), new String[]{});
          adminRequest.addMessage(e.getMessage());
          AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
          return;
        }

        try {
          // The dialect info is set on the fetched object, which is then put back through the
          // manager; if either step throws, no success response is sent.
          rdt.setDialectInfo(jsonobj);
          relationalDatastoreTypeManager.putRelationalDatastoreType(rdt);
        } catch (Exception e1){
          adminRequest.addMessage(decodeString(22309, 32085));
          adminRequest.addMessage(e1.getMessage());
          Dataspace.logger().log(Level.SEVERE, AdminRestLogCode.ERROR_REGISTERING_DATASPACE_ITEM.params(body), e1);
          AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
          return;
        }
      }

      // Also catches messages added earlier in the same request, even when every step here
      // succeeded.
      if (adminRequest.hasMessages())
      {
        AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
        return;
      }

      // HTML callers are redirected to the parent resource; others get a generic JSON success
      // object.
      if ( adminRequest.getResponseFormat() == ResponseFormat.HTML  )
        AdminMacros.redirectToParent( req, res );
      else {
        JSONObject result = AdminMacros.createJSONSuccessObject(null);
        req.setAttribute( RequestScopeAttributes.JSON_RESPONSE, result );	
      }

    }
    else
    {
      adminRequest.addMessage(decodeString(22296, -10826));
      Dataspace.logger().log(Level.WARNING, AdminRestLogCode.PARAMETER_INVALID.params(decodeString(22300, -3293)), new String[]{});
      AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
    }
  }

  /**
   * Serves a type's view operation after the admin and read-only checks. When the update parameter
   * is present, it hands off to handleUpdate. Otherwise it looks the type up, stores it in a
   * request attribute and applies the POST-only check.
   */
  private void handleView( HttpServletRequest req, HttpServletResponse res , String uniqueId ) throws Exception
  {
    final String errorPage = decodeString(22303, -27479);
    String requestParam;
    AdminRequest adminRequest = RequestUtil.getAdminRequest( req );
    try
    {
      if ( !adminRequest.isLoggedInAdmin() )
        AdminMacros.throwResourceNotFoundException(decodeString(22310, -26082));
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    AdminMacros.assertSiteReadOnly(SiteManager.getInstance().isSiteReadOnly());

    requestParam = RequestUtil.getParameterIgnoreCase(decodeString(22300, -3293), req);
    try {
      // Any non-null value, even an empty one, routes to handleUpdate.
      if ( null != requestParam) // Update item with new properties.
      {
        handleUpdate( req, res, uniqueId);
        return;
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    RelationalDatastoreType rdt = null;
    try
    {
    // A lookup exception and a null result are reported separately, but both add messages, log at
    // SEVERE and go to the error page.
    rdt = relationalDatastoreTypeManager.getRegisteredRelationalDatastoreType(uniqueId);
    } catch (Exception e) {
      adminRequest.addMessage(decodeString(22313, -26608) + uniqueId + "");
      adminRequest.addMessage(e.getMessage());
      Dataspace.logger().log(Level.SEVERE, AdminRestLogCode.ERROR_VALIDATING_DATASPACE_ITEM.params(uniqueId), new String[]{e.getMessage()});
      AdminMacros.sendMessagesIfNotEmpty(req, res, getServletContext(), errorPage);
      return;
    }
try
{
    if ( rdt == null )
    {
      adminRequest.addMessage(decodeString(22317, 16577) + uniqueId + decodeString(22272, 20635));
      Dataspace.logger().log(Level.SEVERE, AdminRestLogCode.ERROR_VALIDATING_DATASPACE_ITEM.params(uniqueId), new String[]{});
      AdminMacros.sendMessagesIfNotEmpty( req, res, getServletContext(), errorPage );
      return;
    }

    // The item is stored in the request before the POST-only check; when that check passes, the
    // method ends with no further output of its own.
    req.setAttribute(RequestScopeAttributes.DATA_STORE_ITEM, rdt );
    if (!AdminMacros.postOnlyOperation(req, res, getServletContext(), errorPage, null))
      return;
  }
catch (Exception x)
{
  throw wrapException(x);
}
  }

  /**
   * Builds, validates and stores a new type from a manifest and returns its id. A manifest lacking
   * the custom marker key is treated as a built-in type: the manager's description of typeName is
   * attached, or registration fails if the manager returns none.
   */
  private String registerCustomType(String typeName, String uploadedItemId, JSONObject inputObj) throws Exception
  {
    boolean isCustom = true;
    if ( ! inputObj.has(decodeString(22280, 20167) ) )
    {
      // Supported (built-in) type
      JSONObject dialectInfo = relationalDatastoreTypeManager.describeSupportedRelationalDatastoreType(typeName);
      if (dialectInfo != null)
        inputObj.put(decodeString(22289, -26126), dialectInfo);
      else
        throw wrapException(new Exception( AdminRestLogCode.ERROR_REGISTERING_DATASPACE_ITEM.params( typeName ).message() ));
      isCustom = false;
    }

    // The manifest is put into the new object under a table key, and the id is read back from the
    // object right after.
    RelationalDatastoreType rdt = new RelationalDatastoreType();
    rdt.put(decodeString(22284, 14149), inputObj);
    String uuidString = rdt.getId();

    try
    {
    // The path is the table prefix followed by the id; see buildPath.
    rdt.setPath( buildPath( uuidString ) );
    rdt.setIsCustom( isCustom );
    }
    catch (Exception e) { throw wrapException(e); }
    // Validation runs after the path and custom flag are set, so it sees the complete object.
    if ( !(rdt.isValid()) )
    {
      throw wrapException(new Exception( AdminRestLogCode.ERROR_REGISTERING_DATASPACE_ITEM.params( uuidString ).message() ));
    }

    try
    {
      // We can now initialize the item.
      try {
        // Types that need no uploaded item are stored directly; others are registered together
        // with the upload id, which is null when handleCreate built the default manifest.
        if (!rdt.isUploadedItemRequired())
          relationalDatastoreTypeManager.putRelationalDatastoreType(rdt);
        else
          relationalDatastoreTypeManager.registerRelationalDatastoreType( rdt, uploadedItemId );
      } catch (Exception e)  { throw wrapException(e); }
    }
    catch( Exception e )
    {
      // Storage failures are logged with the new id and rethrown unchanged to handleCreate, which
      // shows them on its error page.
      Dataspace.logger().log( Level.SEVERE, AdminRestLogCode.ERROR_REGISTERING_DATASPACE_ITEM.params( uuidString ), e );
      throw e;
    }
    return uuidString;
  }

  private String buildPath(String uuidString) {
    // A fixed table prefix plus the id, with no separator added here; an id "abc" yields the
    // prefix followed directly by "abc".
    return decodeString(22287, 25973) + uuidString;
  }

  private static Exception wrapException(Exception e)
  {
    // Returns its argument unchanged, so each throw wrapException(e) rethrows the same exception
    // and the surrounding try blocks pass errors through as they are.
    return e;
  }
  /**
   * Raw entries filled by the static initializer, indexed by the slot derived in decodeString.
   */
  private static final String[] encodedStrings;
  /**
   * Cache that runs parallel to encodedStrings and is filled one slot at a time on first use.
   */
  private static final String[] decodedStrings;
  // Decodes an entry of the string table once and caches the result.
  private static String decodeString(int hash, int mask)
  {
    // The slot is the hash XORed with 0x5709, keeping the low 16 bits; 22315 ^ 22281 gives 34.
    int stringIndex = (hash ^ 0x5709) & 0xffff;
    // Only the first call for a slot decodes. Later calls return the cached string whatever mask
    // they pass, so each hash must always be paired with the same mask.
    if (decodedStrings[stringIndex] == null)
    {
      char[] chars = encodedStrings[stringIndex].toCharArray();
      int offset;
      // The low byte of the raw first char selects an offset from a fixed 256-entry table; the
      // default case covers 255.
      switch (chars[0] & 0xff)
      {
      case 0:
        offset = 95;
        break;
      case 1:
        offset = 73;
        break;
      case 2:
        offset = 8;
        break;
      case 3:
        offset = 248;
        break;
      case 4:
        offset = 247;
        break;
      case 5:
        offset = 188;
        break;
      case 6:
        offset = 120;
        break;
      case 7:
        offset = 232;
        break;
      case 8:
        offset = 100;
        break;
      case 9:
        offset = 204;
        break;
      case 10:
        offset = 80;
        break;
      case 11:
        offset = 160;
        break;
      case 12:
        offset = 43;
        break;
      case 13:
        offset = 132;
        break;
      case 14:
        offset = 87;
        break;
      case 15:
        offset = 192;
        break;
      case 16:
        offset = 72;
        break;
      case 17:
        offset = 61;
        break;
      case 18:
        offset = 39;
        break;
      case 19:
        offset = 240;
        break;
      case 20:
        offset = 98;
        break;
      case 21:
        offset = 12;
        break;
      case 22:
        offset = 113;
        break;
      case 23:
        offset = 92;
        break;
      case 24:
        offset = 21;
        break;
      case 25:
        offset = 137;
        break;
      case 26:
        offset = 94;
        break;
      case 27:
        offset = 173;
        break;
      case 28:
        offset = 50;
        break;
      case 29:
        offset = 196;
        break;
      case 30:
        offset = 59;
        break;
      case 31:
        offset = 190;
        break;
      case 32:
        offset = 91;
        break;
      case 33:
        offset = 107;
        break;
      case 34:
        offset = 140;
        break;
      case 35:
        offset = 208;
        break;
      case 36:
        offset = 129;
        break;
      case 37:
        offset = 74;
        break;
      case 38:
        offset = 34;
        break;
      case 39:
        offset = 174;
        break;
      case 40:
        offset = 52;
        break;
      case 41:
        offset = 159;
        break;
      case 42:
        offset = 32;
        break;
      case 43:
        offset = 241;
        break;
      case 44:
        offset = 220;
        break;
      case 45:
        offset = 0;
        break;
      case 46:
        offset = 103;
        break;
      case 47:
        offset = 166;
        break;
      case 48:
        offset = 17;
        break;
      case 49:
        offset = 175;
        break;
      case 50:
        offset = 138;
        break;
      case 51:
        offset = 51;
        break;
      case 52:
        offset = 222;
        break;
      case 53:
        offset = 250;
        break;
      case 54:
        offset = 76;
        break;
      case 55:
        offset = 97;
        break;
      case 56:
        offset = 245;
        break;
      case 57:
        offset = 106;
        break;
      case 58:
        offset = 229;
        break;
      case 59:
        offset = 149;
        break;
      case 60:
        offset = 9;
        break;
      case 61:
        offset = 10;
        break;
      case 62:
        offset = 183;
        break;
      case 63:
        offset = 158;
        break;
      case 64:
        offset = 124;
        break;
      case 65:
        offset = 60;
        break;
      case 66:
        offset = 24;
        break;
      case 67:
        offset = 213;
        break;
      case 68:
        offset = 36;
        break;
      case 69:
        offset = 115;
        break;
      case 70:
        offset = 253;
        break;
      case 71:
        offset = 170;
        break;
      case 72:
        offset = 27;
        break;
      case 73:
        offset = 18;
        break;
      case 74:
        offset = 105;
        break;
      case 75:
        offset = 66;
        break;
      case 76:
        offset = 19;
        break;
      case 77:
        offset = 131;
        break;
      case 78:
        offset = 230;
        break;
      case 79:
        offset = 55;
        break;
      case 80:
        offset = 195;
        break;
      case 81:
        offset = 68;
        break;
      case 82:
        offset = 82;
        break;
      case 83:
        offset = 5;
        break;
      case 84:
        offset = 142;
        break;
      case 85:
        offset = 251;
        break;
      case 86:
        offset = 79;
        break;
      case 87:
        offset = 205;
        break;
      case 88:
        offset = 191;
        break;
      case 89:
        offset = 38;
        break;
      case 90:
        offset = 22;
        break;
      case 91:
        offset = 15;
        break;
      case 92:
        offset = 85;
        break;
      case 93:
        offset = 182;
        break;
      case 94:
        offset = 58;
        break;
      case 95:
        offset = 203;
        break;
      case 96:
        offset = 181;
        break;
      case 97:
        offset = 244;
        break;
      case 98:
        offset = 78;
        break;
      case 99:
        offset = 197;
        break;
      case 100:
        offset = 136;
        break;
      case 101:
        offset = 88;
        break;
      case 102:
        offset = 198;
        break;
      case 103:
        offset = 200;
        break;
      case 104:
        offset = 117;
        break;
      case 105:
        offset = 102;
        break;
      case 106:
        offset = 150;
        break;
      case 107:
        offset = 141;
        break;
      case 108:
        offset = 211;
        break;
      case 109:
        offset = 233;
        break;
      case 110:
        offset = 145;
        break;
      case 111:
        offset = 171;
        break;
      case 112:
        offset = 3;
        break;
      case 113:
        offset = 154;
        break;
      case 114:
        offset = 178;
        break;
      case 115:
        offset = 135;
        break;
      case 116:
        offset = 83;
        break;
      case 117:
        offset = 254;
        break;
      case 118:
        offset = 143;
        break;
      case 119:
        offset = 236;
        break;
      case 120:
        offset = 221;
        break;
      case 121:
        offset = 237;
        break;
      case 122:
        offset = 33;
        break;
      case 123:
        offset = 54;
        break;
      case 124:
        offset = 199;
        break;
      case 125:
        offset = 116;
        break;
      case 126:
        offset = 134;
        break;
      case 127:
        offset = 235;
        break;
      case 128:
        offset = 218;
        break;
      case 129:
        offset = 71;
        break;
      case 130:
        offset = 90;
        break;
      case 131:
        offset = 231;
        break;
      case 132:
        offset = 84;
        break;
      case 133:
        offset = 148;
        break;
      case 134:
        offset = 118;
        break;
      case 135:
        offset = 37;
        break;
      case 136:
        offset = 14;
        break;
      case 137:
        offset = 164;
        break;
      case 138:
        offset = 185;
        break;
      case 139:
        offset = 41;
        break;
      case 140:
        offset = 57;
        break;
      case 141:
        offset = 25;
        break;
      case 142:
        offset = 201;
        break;
      case 143:
        offset = 123;
        break;
      case 144:
        offset = 152;
        break;
      case 145:
        offset = 96;
        break;
      case 146:
        offset = 210;
        break;
      case 147:
        offset = 157;
        break;
      case 148:
        offset = 111;
        break;
      case 149:
        offset = 130;
        break;
      case 150:
        offset = 46;
        break;
      case 151:
        offset = 151;
        break;
      case 152:
        offset = 168;
        break;
      case 153:
        offset = 69;
        break;
      case 154:
        offset = 239;
        break;
      case 155:
        offset = 216;
        break;
      case 156:
        offset = 187;
        break;
      case 157:
        offset = 156;
        break;
      case 158:
        offset = 112;
        break;
      case 159:
        offset = 65;
        break;
      case 160:
        offset = 44;
        break;
      case 161:
        offset = 53;
        break;
      case 162:
        offset = 7;
        break;
      case 163:
        offset = 77;
        break;
      case 164:
        offset = 31;
        break;
      case 165:
        offset = 133;
        break;
      case 166:
        offset = 56;
        break;
      case 167:
        offset = 70;
        break;
      case 168:
        offset = 246;
        break;
      case 169:
        offset = 48;
        break;
      case 170:
        offset = 114;
        break;
      case 171:
        offset = 75;
        break;
      case 172:
        offset = 243;
        break;
      case 173:
        offset = 234;
        break;
      case 174:
        offset = 212;
        break;
      case 175:
        offset = 162;
        break;
      case 176:
        offset = 209;
        break;
      case 177:
        offset = 101;
        break;
      case 178:
        offset = 180;
        break;
      case 179:
        offset = 186;
        break;
      case 180:
        offset = 122;
        break;
      case 181:
        offset = 121;
        break;
      case 182:
        offset = 6;
        break;
      case 183:
        offset = 252;
        break;
      case 184:
        offset = 165;
        break;
      case 185:
        offset = 146;
        break;
      case 186:
        offset = 35;
        break;
      case 187:
        offset = 23;
        break;
      case 188:
        offset = 227;
        break;
      case 189:
        offset = 2;
        break;
      case 190:
        offset = 147;
        break;
      case 191:
        offset = 184;
        break;
      case 192:
        offset = 28;
        break;
      case 193:
        offset = 4;
        break;
      case 194:
        offset = 215;
        break;
      case 195:
        offset = 169;
        break;
      case 196:
        offset = 193;
        break;
      case 197:
        offset = 110;
        break;
      case 198:
        offset = 161;
        break;
      case 199:
        offset = 42;
        break;
      case 200:
        offset = 119;
        break;
      case 201:
        offset = 202;
        break;
      case 202:
        offset = 125;
        break;
      case 203:
        offset = 172;
        break;
      case 204:
        offset = 1;
        break;
      case 205:
        offset = 217;
        break;
      case 206:
        offset = 127;
        break;
      case 207:
        offset = 109;
        break;
      case 208:
        offset = 249;
        break;
      case 209:
        offset = 30;
        break;
      case 210:
        offset = 155;
        break;
      case 211:
        offset = 144;
        break;
      case 212:
        offset = 194;
        break;
      case 213:
        offset = 179;
        break;
      case 214:
        offset = 214;
        break;
      case 215:
        offset = 108;
        break;
      case 216:
        offset = 86;
        break;
      case 217:
        offset = 153;
        break;
      case 218:
        offset = 189;
        break;
      case 219:
        offset = 93;
        break;
      case 220:
        offset = 126;
        break;
      case 221:
        offset = 16;
        break;
      case 222:
        offset = 242;
        break;
      case 223:
        offset = 163;
        break;
      case 224:
        offset = 45;
        break;
      case 225:
        offset = 63;
        break;
      case 226:
        offset = 226;
        break;
      case 227:
        offset = 47;
        break;
      case 228:
        offset = 67;
        break;
      case 229:
        offset = 219;
        break;
      case 230:
        offset = 206;
        break;
      case 231:
        offset = 11;
        break;
      case 232:
        offset = 89;
        break;
      case 233:
        offset = 62;
        break;
      case 234:
        offset = 255;
        break;
      case 235:
        offset = 207;
        break;
      case 236:
        offset = 29;
        break;
      case 237:
        offset = 224;
        break;
      case 238:
        offset = 64;
        break;
      case 239:
        offset = 128;
        break;
      case 240:
        offset = 139;
        break;
      case 241:
        offset = 225;
        break;
      case 242:
        offset = 81;
        break;
      case 243:
        offset = 99;
        break;
      case 244:
        offset = 40;
        break;
      case 245:
        offset = 167;
        break;
      case 246:
        offset = 176;
        break;
      case 247:
        offset = 223;
        break;
      case 248:
        offset = 26;
        break;
      case 249:
        offset = 13;
        break;
      case 250:
        offset = 228;
        break;
      case 251:
        offset = 49;
        break;
      case 252:
        offset = 104;
        break;
      case 253:
        offset = 177;
        break;
      case 254:
        offset = 238;
        break;
      default:
        offset = 20;
        break;
      }

      // The two keys are the mask's low byte and its next byte, each minus the offset and wrapped
      // into 0..255. Mask -649 has low 16 bits 0xFD77, giving bytes 119 and 253; with offset 20
      // the keys become 99 and 233.
      int evenKey = (mask & 0xff) - offset;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((mask & 0xffff) >>> 8) - offset;
      if (oddKey < 0)
        oddKey += 256;

      // Even and odd positions use separate keys. After each XOR, the key is rotated right by 3
      // within 8 bits and mixed with the char just produced. So every char depends on all earlier
      // chars of its parity, and one wrong char corrupts the rest of that parity.
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] ^= evenKey;
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] ^= oddKey;
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      // Interned and cached. The first char is decoded along with the rest; only its raw value was
      // used to pick the offset.
      decodedStrings[stringIndex] = new String(chars).intern();
    }
    return decodedStrings[stringIndex];
  }

}
