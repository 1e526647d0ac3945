/*
 * Numbered log codes with message templates for the REST administration's login, authorization,
 * request and data space errors; {0} and {1} mark the places for arguments.
 */
package com.esri.arcgis.discovery.admin.rest;

import com.esri.arcgis.discovery.logging.LogCode;

/** Log codes of the REST administration. */
public class AdminRestLogCode {
  /**
   * Each code here is distinct, running from 6001 through 6013.
   */
  public static final LogCode INVALID_CREDENTIALS = new LogCode(6001, "Unable to generate token. Username or password is incorrect.");
  public static final LogCode AUTHORIZATION_FAILED = new LogCode(6002, "User does not have the privileges to access the administrative API.");
  /**
   * {0} names the API that is refused.
   */
  public static final LogCode PRIVILEGE_FORBIDDEN_EXCEPTION = new LogCode(6003, "Access to the {0} API is forbidden for this user.");
  public static final LogCode INVALID_REDIRECT_PARAM = new LogCode(6004, "Invalid redirect parameter.");
  /**
   * {0} names the object that is missing from the request.
   */
  public static final LogCode OBJECT_NOT_SET = new LogCode(6005, "The {0} object is not set in the request.");
  public static final LogCode NO_IP_INFO = new LogCode(6006, "IP logging is disabled.");
  public static final LogCode IP_INFO = new LogCode(6007, "Request from {0}. {1}");
  public static final LogCode NO_ADMIN_PRIVILEDGE = new LogCode(6008, "User does not have the privileges for this service.");
  public static final LogCode ITEM_NOT_FOUND = new LogCode(6009, "Item not found.");
  /**
   * {0} names the invalid parameter.
   */
  public static final LogCode PARAMETER_INVALID = new LogCode(6010, "Parameter {0} is invalid.");
  /**
   * {0} names the item, here and in the two codes below.
   */
  public static final LogCode ERROR_REGISTERING_DATASPACE_ITEM = new LogCode(6011, "Error registering item {0}.");
  public static final LogCode ERROR_UNREGISTERING_DATASPACE_ITEM = new LogCode(6012, "Error unregistering item {0}.");
  public static final LogCode ERROR_VALIDATING_DATASPACE_ITEM = new LogCode(6013, "Error validating item {0}.");
}
