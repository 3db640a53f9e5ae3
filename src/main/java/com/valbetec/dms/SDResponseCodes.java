/*
 * Collects the string codes for error and success responses as public constants, so a received
 * code can be compared against a named value instead of a literal.
 */
package com.valbetec.dms;

public class SDResponseCodes {

    //Error response messages/error codes
    public static final String SD_INVALID_DEPARTMENT_UPLOAD = "SD206";
    /**
     * Shares the value SD206 with SD_INVALID_DEPARTMENT_UPLOAD and SD_VALID_LOGIN_NAME_REQUIRED,
     * so a string comparison cannot tell these three cases apart.
     */
    public static final String SD_INVALID_PROJECT_UPLOAD = "SD206";
    public static final String SD_COMPANY_DOES_NOT_EXIST = "SD325";
    public static final String SD_INVALID_MY_FILES_UPLOAD = "MF1013";
    public static final String SD_LINK_EXPIRED = "SD1348";
    public static final String SD_LINK_NOT_FOUND = "SD1328";
    /**
     * Has a different value from SD_LINK_NOT_FOUND, so a check against only one of the two misses
     * the other.
     */
    public static final String SD_LINK_NOT_FOUND_ALTERNATE = "SD985";
    public static final String SD_LINK_PASSWORD_INCORRECT = "SD1349";
    public static final String SD_NOT_AUTHORIZED = "SD401";
    public static final String SD_PERMISSION_DENIED = "SD501";
    public static final String SD_FOLDER_NOT_FOUND = "SD258";
    public static final String SD_FILE_NOT_FOUND = "SD269";
    public static final String SD_BUSINESS_USER_NOT_FOUND = "BR1201";
    public static final String SD_SHARE_NOT_FOUND = "SD346";
    public static final String SD_FROZEN_PROJECT = "PRJ1006";
    public static final String SD_USER_BLOCKED = "USR329";
    public static final String SD_INVALID_USERNAME_OR_PASSWORD = "SD205";
    public static final String SD_ACCOUNT_LOCKED = "SD394";
    public static final String SD_VALID_LOGIN_NAME_REQUIRED = "SD206";
    public static final String SD_INTERNAL_ERROR = "SD500";
    public static final String SD_SUCCESS = "SD200";
    public static final String SD_WORKFLOW_NOT_FOUND = "SD680";
    public static final String SD_PASSWORD_IS_MANDATORY = "SD1371";
}
