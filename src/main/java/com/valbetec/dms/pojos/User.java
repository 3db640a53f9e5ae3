/*
 * Holds one user record as Gson reads it from JSON. Each field is bound to the key named in its
 * @SerializedName, so a field name and its key can differ, as systemprevilage does with
 * "systemPrivilege". Values are read back only through getters, and each getter returns its stored
 * field unchanged. toString chains those getters into a "key : value" listing, one pair per line.
 * getName combines the first-name and last-name getters into a display name. Because the class
 * extends ListItem, a User can be passed wherever a ListItem is expected.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A field whose key is absent from the JSON keeps the Java default: 0 for int, false for boolean
 * and null for String. departmentId is the only field given an explicit starting value, so it is
 * the one exception to that rule.
 */
public class User extends ListItem {

    /**
     * The field spelling differs from its key. Gson matches on the annotation string, not the
     * field name. Renaming the field therefore leaves binding intact, while changing the string
     * stops it binding to "systemPrivilege".
     */
    @SerializedName("systemPrivilege")
    private int systemprevilage;
    /**
     * This is stored as an int, so the JSON must carry a number here. Gson rejects true or false
     * for an int field with a syntax error, and that failure aborts parsing of the whole object.
     */
    @SerializedName("resetLoginPassword")
    private int resetLoginPassword;
    @SerializedName("authType")
    private String authType;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("emailId1")
    private String emailId1;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("companyTimezone")
    private String companyTimezone;
    @SerializedName("loginAttempts")
    private int loginAttempts;
    /**
     * The date is kept as the raw string from the JSON. This class does no date parsing, so the
     * format is whatever the sender supplied, and a missing key leaves null.
     */
    @SerializedName("lastLoginDate")
    private String lastLoginDate;
    /**
     * language has a getter but is left out of toString, so it never appears in that dump.
     */
    @SerializedName("language")
    private String language;
    @SerializedName("imagePath1")
    private String imagePath1;
    @SerializedName("isBranchAdmin")
    private int isBranchAdmin;
    @SerializedName("isCompanyAdmin")
    private int isCompanyAdmin;
    @SerializedName("groupCompanyCode")
    private String groupCompanyCode;
    @SerializedName("groupCompanyName")
    private String groupCompanyName;
    @SerializedName("companyCode")
    private String companyCode;
    @SerializedName("companyLegalName")
    private String companyLegalName;
    @SerializedName("companyName")
    private String companyName;
    @SerializedName("branchId")
    private int branchId;
    /**
     * This starts at -1 so that a record without a departmentId key can be told apart from
     * department 0. Gson builds User through the no-argument constructor, which runs this
     * initializer. For example, {"departmentId":7} gives 7, while {} leaves -1. An explicit JSON
     * null also leaves -1, because Gson does not assign null to a primitive field.
     */
    @SerializedName("departmentId")
    private int departmentId=-1;
    @SerializedName("departmentMasterId")
    private String departmentMasterId;
    @SerializedName("departmentRoleValue")
    private int departmentRoleValue;
    @SerializedName("departmentRootFolderPermission")
    private int departmentRootFolderPermission;
    /**
     * This is one of the few boolean flags among mostly int fields. The JSON must send true or
     * false here; a numeric 0 or 1 is rejected by Gson's boolean reading.
     */
    @SerializedName("portalEnabled")
    private boolean portalEnabled;
    /**
     * This field and the upper-case fields after it, through TOOLS, are ints whose names copy
     * their JSON keys exactly. Their getters keep the same upper-case spelling, as in getBACKUP().
     * Each defaults to 0 when its key is missing.
     */
    @SerializedName("BACKUP")
    private int BACKUP;
    @SerializedName("MYFILES")
    private int MYFILES;
    @SerializedName("PROJECT")
    private int PROJECT;
    @SerializedName("PARTNER_PROJECT")
    private int PARTNER_PROJECT;
    @SerializedName("DEPARTMENT")
    private int DEPARTMENT;
    @SerializedName("SHARE")
    private int SHARE;
    @SerializedName("LOCKER")
    private int LOCKER;
    @SerializedName("FILE_ANNOTATION")
    private int FILE_ANNOTATION;
    @SerializedName("CAD_PUBLISHING")
    private int CAD_PUBLISHING;
    @SerializedName("DISTRIBUTION")
    private int DISTRIBUTION;
    @SerializedName("WORKFLOW")
    private int WORKFLOW;
    @SerializedName("REMINDER")
    private int REMINDER;
    @SerializedName("DEPARTMENT_PUBLISHING")
    private int DEPARTMENT_PUBLISHING;
    @SerializedName("CONTACT")
    private int CONTACT;
    @SerializedName("DEPARTMENT_INDEXING")
    private int DEPARTMENT_INDEXING;
    @SerializedName("SHARE_PUBLISHING")
    private int SHARE_PUBLISHING;
    @SerializedName("PROJECT_INDEXING")
    private int PROJECT_INDEXING;
    @SerializedName("REPORTS")
    private int REPORTS;
    @SerializedName("MYFILES_PUBLISHING")
    private int MYFILES_PUBLISHING;
    @SerializedName("HELP")
    private int HELP;
    @SerializedName("DEPARTMENT_PORTAL")
    private int DEPARTMENT_PORTAL;
    @SerializedName("ADVANCED_WORKFLOW")
    private int ADVANCED_WORKFLOW;
    @SerializedName("BACKUP_PUBLISHING")
    private int BACKUP_PUBLISHING;
    @SerializedName("BACKUP_INDEXING")
    private int BACKUP_INDEXING;
    @SerializedName("SHARE_INDEXING")
    private int SHARE_INDEXING;
    @SerializedName("PROJECT_PUBLISHING")
    private int PROJECT_PUBLISHING;
    @SerializedName("MYFILES_INDEXING")
    private int MYFILES_INDEXING;
    /**
     * The key is matched character for character, so it must stay exactly "CALENDER" to bind. The
     * getter getCALENDER() uses the same spelling.
     */
    @SerializedName("CALENDER")
    private int CALENDER;
    @SerializedName("TOOLS")
    private int TOOLS;
    /**
     * This is a plain int with no unit conversion in this class. A missing key gives 0.
     */
    @SerializedName("deviceCacheLife")
    private int deviceCacheLife;
    /**
     * There is no range check here, so any integer that arrives is stored as is. For example, 150
     * or -5 would be kept unchanged.
     */
    @SerializedName("quotaAlertPercentage")
    private int quotaAlertPercentage;
    @SerializedName("userDisplayFormat")
    private int userDisplayFormat;
    /**
     * This is a boolean whose getter, isGuestUser(), has the same text as the field. It is false
     * when the key is absent.
     */
    @SerializedName("isGuestUser")
    private boolean isGuestUser;
    @SerializedName("SHOW_COMPANY_NAME")
    private int SHOW_COMPANY_NAME;
    @SerializedName("isPartnerUser")
    private boolean isPartnerUser;
    /**
     * This string is stored exactly as received, and toString prints it in full.
     */
    @SerializedName("encUid")
    private String encUid;
    /**
     * Like isTxnPasswordLocked below, this is an int flag rather than a boolean, so the JSON must
     * send a number for it.
     */
    @SerializedName("hasTxnPassword")
    private int hasTxnPassword;
    @SerializedName("isTxnPasswordLocked")
    private int isTxnPasswordLocked;
    @SerializedName("deploymentMode")
    private String deploymentMode;
    @SerializedName("dropMailOpenAccessEnabled")
    private int dropMailOpenAccessEnabled;
    @SerializedName("companyDefaultCharacterSet")
    private String companyDefaultCharacterSet;
    @SerializedName("defaultProjectWorkSpace")
    private String defaultProjectWorkSpace;
    @SerializedName("allowUserToChangeDefaultProjectWorkSpace")
    private int allowUserToChangeDefaultProjectWorkSpace;
    @SerializedName("forceWorkspaceBackup")
    private int forceWorkspaceBackup;
    @SerializedName("deleteFileFromWorkspaceAfterCheckin")
    private int deleteFileFromWorkspaceAfterCheckin;
    @SerializedName("canModifyPortal")
    private boolean canModifyPortal;
    @SerializedName("hasPortal")
    private boolean hasPortal;
    @SerializedName("allowUserGroupInProjects")
    private int allowUserGroupInProjects;
    @SerializedName("enableDicomViewerSupport")
    private int enableDicomViewerSupport;
    @SerializedName("departmentLevelProjectOnly")
    private int departmentLevelProjectOnly;
    /**
     * This value is readable only through getMaxLoginRetryCountForLock. toString does not print
     * it.
     */
    @SerializedName("maxLoginRetryCountForLock")
    private int maxLoginRetryCountForLock;

    /**
     * A second group of fields begins here. toString prints this group before the first group,
     * starting with objectType and id.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("objectType")
    private String objectType;
    @SerializedName("roleId")
    private int roleId;
    @SerializedName("loginName")
    private String loginName;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("roleName")
    private String roleName;
    /**
     * The JSON key keeps the "is" prefix. The getter isPasswordExpired(), with the same name,
     * returns it directly.
     */
    @SerializedName("isPasswordExpired")
    private boolean isPasswordExpired;
    @SerializedName("createProject")
    private boolean createProject;
    @SerializedName("deleteProject")
    private boolean deleteProject;
    @SerializedName("createShareProject")
    private boolean createShareProject;
    @SerializedName("deleteShareProject")
    private boolean deleteShareProject;
    @SerializedName("createBackup")
    private boolean createBackup;
    @SerializedName("deleteBackup")
    private boolean deleteBackup;
    @SerializedName("myFilesManage")
    private boolean myFilesManage;
    @SerializedName("inviteReminder")
    private boolean inviteReminder;
    @SerializedName("quotaIncrease")
    private boolean quotaIncrease;
    /**
     * After "quota" the key is all lower case, unlike "quotaIncrease". Both the key and the getter
     * isQuotadecrease() keep that spelling, so neither can be changed alone without breaking the
     * match.
     */
    @SerializedName("quotadecrease")
    private boolean quotadecrease;
    @SerializedName("createWorkflow")
    private boolean createWorkflow;
    @SerializedName("createPartnerProject")
    private boolean createPartnerProject;
    @SerializedName("deletePartnerProject")
    private boolean deletePartnerProject;
    @SerializedName("manageAnnotation")
    private boolean manageAnnotation;
    @SerializedName("manageLocker")
    private boolean manageLocker;
    @SerializedName("runReport")
    private boolean runReport;
    @SerializedName("createPublicContact")
    private boolean createPublicContact;
    @SerializedName("manageProjectTemplate")
    private boolean manageProjectTemplate;
    /**
     * This boolean and the next one end the permission group. Both default to false when absent.
     */
    @SerializedName("includeInAllProjects")
    private boolean includeInAllProjects;
    @SerializedName("includeInRegionalProjects")
    private boolean includeInRegionalProjects;

    /**
     * Builds one string by + concatenation. It prints the objectType/id/permission group first,
     * then everything from systemPrivilege onward in declaration order. Every pair ends with "\n"
     * except the last, departmentLevelProjectOnly. language and maxLoginRetryCountForLock are not
     * printed. The labels follow the JSON keys rather than the field names; for example,
     * systemprevilage appears as "systemPrivilege". Null String values print as "null". Values
     * come through the getters, so a getter that changes its return value also changes this
     * output.
     */
    @Override
    public String toString() {
        return "objectType : " + getObjectType() + "\n" +
                "id : " + getId() + "\n" +
                "loginName : " + getLoginName() + "\n" +
                "firstName : " + getFirstName() + "\n" +
                "roleId : " + getRoleId() + "\n" +
                "roleName : " + getRoleName() + "\n" +
                "isPasswordExpired : " + isPasswordExpired() + "\n" +
                "createProject : " + isCreateProject() + "\n" +
                "deleteProject : " + isDeleteProject() + "\n" +
                "createShareProject : " + isCreateShareProject() + "\n" +
                "deleteShareProject  : " + isDeleteShareProject() + "\n" +
                "createBackup : " + isCreateBackup() + "\n" +
                "deleteBackup : " + isDeleteBackup() + "\n" +
                "myFilesManage : " + isMyFilesManage() + "\n" +
                "inviteReminder : " + isInviteReminder() + "\n" +
                "quotaIncrease : " + isQuotaIncrease() + "\n" +
                "quotadecrease : " + isQuotadecrease() + "\n" +
                "createWorkflow : " + isCreateWorkflow() + "\n" +
                "createPartnerProject : " + isCreatePartnerProject() + "\n" +
                "deletePartnerProject : " + isDeletePartnerProject() + "\n" +
                "manageAnnotation : " + isManageAnnotation() + "\n" +
                "manageLocker : " + isManageLocker() + "\n" +
                "runReport : " + isRunReport() + "\n" +
                "createPublicContact : " + isCreatePublicContact() + "\n" +
                "manageProjectTemplate : " + isManageProjectTemplate() + "\n" +
                "includeInAllProjects : " + isIncludeInAllProjects() + "\n" +
                "includeInRegionalProjects : " + isIncludeInRegionalProjects() + "\n" +
                "systemPrivilege : " + getSystemprevilage() + "\n" +
                "resetLoginPassword : " + getResetLoginPassword() + "\n" +
                "authType : " + getAuthType() + "\n" +
                "lastName : " + getLastName() + "\n" +
                "emailId1 : " + getEmailId1() + "\n" +
                "timezone : " + getTimezone() + "\n" +
                "companyTimezone : " + getCompanyTimezone() + "\n" +
                "loginAttempts : " + getLoginAttempts() + "\n" +
                "lastLoginDate : " + getLastLoginDate() + "\n" +
                "imagePath1  : " + getImagePath1() + "\n" +
                "isBranchAdmin : " + getIsBranchAdmin() + "\n" +
                "isCompanyAdmin : " + getIsCompanyAdmin() + "\n" +
                "groupCompanyCode : " + getGroupCompanyCode() + "\n" +
                "groupCompanyName : " + getGroupCompanyName() + "\n" +
                "companyCode : " + getCompanyCode() + "\n" +
                "companyLegalName : " + getCompanyLegalName() + "\n" +
                "companyName : " + getCompanyName() + "\n" +
                "branchId : " + getBranchId() + "\n" +
                "departmentId : " + getDepartmentId() + "\n" +
                "departmentMasterId : " + getDepartmentMasterId() + "\n" +
                "departmentRoleValue : " + getDepartmentRoleValue() + "\n" +
                "departmentRootFolderPermission : " + getDepartmentRootFolderPermission() + "\n" +
                "portalEnabled : " + isPortalEnabled() + "\n" +
                "BACKUP : " + getBACKUP() + "\n" +
                "MYFILES : " + getMYFILES() + "\n" +
                "PROJECT : " + getPROJECT() + "\n" +
                "PARTNER_PROJECT : " + getPARTNER_PROJECT() + "\n" +
                "DEPARTMENT : " + getDEPARTMENT() + "\n" +
                "SHARE : " + getSHARE() + "\n" +
                "LOCKER : " + getLOCKER() + "\n" +
                "FILE_ANNOTATION : " + getFILE_ANNOTATION() + "\n" +
                "CAD_PUBLISHING : " + getCAD_PUBLISHING() + "\n" +
                "DISTRIBUTION : " + getDISTRIBUTION() + "\n" +
                "WORKFLOW : " + getWORKFLOW() + "\n" +
                "REMINDER : " + getREMINDER() + "\n" +
                "DEPARTMENT_PUBLISHING  : " + getDEPARTMENT_PUBLISHING() + "\n" +
                "CONTACT : " + getCONTACT() + "\n" +
                "DEPARTMENT_INDEXING : " + getDEPARTMENT_INDEXING() + "\n" +
                "SHARE_PUBLISHING : " + getSHARE_PUBLISHING() + "\n" +
                "PROJECT_INDEXING : " + getPROJECT_INDEXING() + "\n" +
                "REPORTS : " + getREPORTS() + "\n" +
                "MYFILES_PUBLISHING : " + getMYFILES_PUBLISHING() + "\n" +
                "HELP : " + getHELP() + "\n" +
                "DEPARTMENT_PORTAL : " + getDEPARTMENT_PORTAL() + "\n" +
                "ADVANCED_WORKFLOW : " + getADVANCED_WORKFLOW() + "\n" +
                "BACKUP_PUBLISHING : " + getBACKUP_PUBLISHING() + "\n" +
                "BACKUP_INDEXING : " + getBACKUP_INDEXING() + "\n" +
                "SHARE_INDEXING : " + getSHARE_INDEXING() + "\n" +
                "PROJECT_PUBLISHING : " + getPROJECT_PUBLISHING() + "\n" +
                "MYFILES_INDEXING : " + getMYFILES_INDEXING() + "\n" +
                "CALENDER : " + getCALENDER() + "\n" +
                "TOOLS : " + getTOOLS() + "\n" +
                "deviceCacheLife : " + getDeviceCacheLife() + "\n" +
                "quotaAlertPercentage : " + getQuotaAlertPercentage() + "\n" +
                "userDisplayFormat : " + getUserDisplayFormat() + "\n" +
                "isGuestUser : " + isGuestUser() + "\n" +
                "SHOW_COMPANY_NAME : " + getSHOW_COMPANY_NAME() + "\n" +
                "isPartnerUser : " + isPartnerUser() + "\n" +
                "encUid : " + getEncUid() + "\n" +
                "hasTxnPassword : " + getHasTxnPassword() + "\n" +
                "isTxnPasswordLocked : " + getIsTxnPasswordLocked() + "\n" +
                "deploymentMode  : " + getDeploymentMode() + "\n" +
                "dropMailOpenAccessEnabled : " + getDropMailOpenAccessEnabled() + "\n" +
                "companyDefaultCharacterSet : " + getCompanyDefaultCharacterSet() + "\n" +
                "defaultProjectWorkSpace : " + getDefaultProjectWorkSpace() + "\n" +
                "allowUserToChangeDefaultProjectWorkSpace : " + getAllowUserToChangeDefaultProjectWorkSpace() + "\n" +
                "forceWorkspaceBackup : " + getForceWorkspaceBackup() + "\n" +
                "deleteFileFromWorkspaceAfterCheckin : " + getDeleteFileFromWorkspaceAfterCheckin() + "\n" +
                "canModifyPortal : " + isCanModifyPortal() + "\n" +
                "hasPortal : " + isHasPortal() + "\n" +
                "allowUserGroupInProjects : " + getAllowUserGroupInProjects() + "\n" +
                "enableDicomViewerSupport : " + getEnableDicomViewerSupport() + "\n" +
                "departmentLevelProjectOnly : " + getDepartmentLevelProjectOnly();
    }

    /**
     * Joins first and last name with a single space. lastNameFirst chooses the order: true puts the
     * last name first, false puts the first name first. A null last name is replaced by "", so the space is
     * still added. Only lastName is null-guarded; a null firstName shows up as the text "null".
     * Examples with firstName "Ann": lastName "Lee" gives "Lee Ann" for true and "Ann Lee" for
     * false. lastName null gives " Ann" for true and "Ann " for false.
     */
    public String getName(boolean lastNameFirst) {
        // The local variable shadows the lastName field and turns null into "". The concatenation
        // on the next line therefore never shows "null" for the last name, although the joining
        // space is still added.
        String lastName = getLastName() == null ? "" : getLastName();
        return lastNameFirst ? lastName +" "+ getFirstName() : getFirstName() + " " + lastName;
    }

    /**
     * Returns the value read from key "objectType", or null when that key was absent.
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * Returns 0 when the JSON had no "id" key, because the field is a primitive int.
     */
    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getRoleId() {
        return roleId;
    }

    /**
     * This may be null. toString then prints the text "null" for it.
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * The method shares the field's name, so it reads the boolean bound to "isPasswordExpired"
     * directly.
     */
    public boolean isPasswordExpired() {
        return isPasswordExpired;
    }

    public boolean isCreateProject() {
        return createProject;
    }

    public boolean isDeleteProject() {
        return deleteProject;
    }

    public boolean isCreateShareProject() {
        return createShareProject;
    }

    public boolean isDeleteShareProject() {
        return deleteShareProject;
    }

    public boolean isCreateBackup() {
        return createBackup;
    }

    public boolean isDeleteBackup() {
        return deleteBackup;
    }

    public boolean isMyFilesManage() {
        return myFilesManage;
    }

    public boolean isInviteReminder() {
        return inviteReminder;
    }

    public boolean isQuotaIncrease() {
        return quotaIncrease;
    }

    public boolean isQuotadecrease() {
        return quotadecrease;
    }

    public boolean isCreateWorkflow() {
        return createWorkflow;
    }

    public boolean isCreatePartnerProject() {
        return createPartnerProject;
    }

    public boolean isDeletePartnerProject() {
        return deletePartnerProject;
    }

    public boolean isManageAnnotation() {
        return manageAnnotation;
    }

    public boolean isManageLocker() {
        return manageLocker;
    }

    public boolean isRunReport() {
        return runReport;
    }

    public boolean isCreatePublicContact() {
        return createPublicContact;
    }

    public boolean isManageProjectTemplate() {
        return manageProjectTemplate;
    }

    public boolean isIncludeInAllProjects() {
        return includeInAllProjects;
    }

    public boolean isIncludeInRegionalProjects() {
        return includeInRegionalProjects;
    }

    /**
     * Returns the value bound from key "systemPrivilege" despite the getter's spelling. It gives 0
     * when that key is missing.
     */
    public int getSystemprevilage() {
        return systemprevilage;
    }

    public int getResetLoginPassword() {
        return resetLoginPassword;
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * This can return null. getName replaces null with "", while toString prints "null".
     */
    public String getLastName() {
        return lastName;
    }

    public String getEmailId1() {
        return emailId1;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCompanyTimezone() {
        return companyTimezone;
    }

    public int getLoginAttempts() {
        return loginAttempts;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * This is the only accessor for language, since toString omits it.
     */
    public String getLanguage() {
        return language;
    }

    public String getImagePath1() {
        return imagePath1;
    }

    /**
     * Returns an int, not a boolean, and returns 0 when "isBranchAdmin" was not in the JSON.
     * getIsCompanyAdmin below behaves the same way.
     */
    public int getIsBranchAdmin() {
        return isBranchAdmin;
    }

    public int getIsCompanyAdmin() {
        return isCompanyAdmin;
    }

    public String getGroupCompanyCode() {
        return groupCompanyCode;
    }

    public String getGroupCompanyName() {
        return groupCompanyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyLegalName() {
        return companyLegalName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getBranchId() {
        return branchId;
    }

    /**
     * Returns -1 when the JSON had no departmentId key or held null for it, because of the field's
     * initializer. Otherwise it returns the number received.
     */
    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentMasterId() {
        return departmentMasterId;
    }

    public int getDepartmentRoleValue() {
        return departmentRoleValue;
    }

    public int getDepartmentRootFolderPermission() {
        return departmentRootFolderPermission;
    }

    public boolean isPortalEnabled() {
        return portalEnabled;
    }

    /**
     * The upper-case getter name mirrors both the field and its JSON key. The getters down to
     * getTOOLS follow the same pattern.
     */
    public int getBACKUP() {
        return BACKUP;
    }

    public int getMYFILES() {
        return MYFILES;
    }

    public int getPROJECT() {
        return PROJECT;
    }

    public int getPARTNER_PROJECT() {
        return PARTNER_PROJECT;
    }

    public int getDEPARTMENT() {
        return DEPARTMENT;
    }

    public int getSHARE() {
        return SHARE;
    }

    public int getLOCKER() {
        return LOCKER;
    }

    public int getFILE_ANNOTATION() {
        return FILE_ANNOTATION;
    }

    public int getCAD_PUBLISHING() {
        return CAD_PUBLISHING;
    }

    public int getDISTRIBUTION() {
        return DISTRIBUTION;
    }

    public int getWORKFLOW() {
        return WORKFLOW;
    }

    public int getREMINDER() {
        return REMINDER;
    }

    public int getDEPARTMENT_PUBLISHING() {
        return DEPARTMENT_PUBLISHING;
    }

    public int getCONTACT() {
        return CONTACT;
    }

    public int getDEPARTMENT_INDEXING() {
        return DEPARTMENT_INDEXING;
    }

    public int getSHARE_PUBLISHING() {
        return SHARE_PUBLISHING;
    }

    public int getPROJECT_INDEXING() {
        return PROJECT_INDEXING;
    }

    public int getREPORTS() {
        return REPORTS;
    }

    public int getMYFILES_PUBLISHING() {
        return MYFILES_PUBLISHING;
    }

    public int getHELP() {
        return HELP;
    }

    public int getDEPARTMENT_PORTAL() {
        return DEPARTMENT_PORTAL;
    }

    public int getADVANCED_WORKFLOW() {
        return ADVANCED_WORKFLOW;
    }

    public int getBACKUP_PUBLISHING() {
        return BACKUP_PUBLISHING;
    }

    public int getBACKUP_INDEXING() {
        return BACKUP_INDEXING;
    }

    public int getSHARE_INDEXING() {
        return SHARE_INDEXING;
    }

    public int getPROJECT_PUBLISHING() {
        return PROJECT_PUBLISHING;
    }

    public int getMYFILES_INDEXING() {
        return MYFILES_INDEXING;
    }

    /**
     * The getter's spelling matches the field and the "CALENDER" key.
     */
    public int getCALENDER() {
        return CALENDER;
    }

    public int getTOOLS() {
        return TOOLS;
    }

    public int getDeviceCacheLife() {
        return deviceCacheLife;
    }

    /**
     * Returns the stored integer unchanged. Nothing here clamps it to a 0 to 100 range.
     */
    public int getQuotaAlertPercentage() {
        return quotaAlertPercentage;
    }

    public int getUserDisplayFormat() {
        return userDisplayFormat;
    }

    /**
     * Returns false when "isGuestUser" was missing from the JSON.
     */
    public boolean isGuestUser() {
        return isGuestUser;
    }

    public int getSHOW_COMPANY_NAME() {
        return SHOW_COMPANY_NAME;
    }

    /**
     * Returns the "isPartnerUser" boolean, and false when that key is absent.
     */
    public boolean isPartnerUser() {
        return isPartnerUser;
    }

    /**
     * Returns the string exactly as deserialized, or null when the key was absent.
     */
    public String getEncUid() {
        return encUid;
    }

    public int getHasTxnPassword() {
        return hasTxnPassword;
    }

    public int getIsTxnPasswordLocked() {
        return isTxnPasswordLocked;
    }

    public String getDeploymentMode() {
        return deploymentMode;
    }

    public int getDropMailOpenAccessEnabled() {
        return dropMailOpenAccessEnabled;
    }

    public String getCompanyDefaultCharacterSet() {
        return companyDefaultCharacterSet;
    }

    public String getDefaultProjectWorkSpace() {
        return defaultProjectWorkSpace;
    }

    public int getAllowUserToChangeDefaultProjectWorkSpace() {
        return allowUserToChangeDefaultProjectWorkSpace;
    }

    public int getForceWorkspaceBackup() {
        return forceWorkspaceBackup;
    }

    public int getDeleteFileFromWorkspaceAfterCheckin() {
        return deleteFileFromWorkspaceAfterCheckin;
    }

    /**
     * This boolean and hasPortal below default to false when their keys are missing.
     */
    public boolean isCanModifyPortal() {
        return canModifyPortal;
    }

    public boolean isHasPortal() {
        return hasPortal;
    }

    public int getAllowUserGroupInProjects() {
        return allowUserGroupInProjects;
    }

    public int getEnableDicomViewerSupport() {
        return enableDicomViewerSupport;
    }

    public int getDepartmentLevelProjectOnly() {
        return departmentLevelProjectOnly;
    }

    /**
     * This is the only way to read this value, because toString leaves it out.
     */
    public int getMaxLoginRetryCountForLock() {
        return maxLoginRetryCountForLock;
    }

}
