/*
 * Holds values shared across the app: a character table used to vet typed file and folder names,
 * and four enums. The enums pick which list of a container is shown, which kind of container an
 * item belongs to, which rows a generic list fragment shows and which shared-links tab is open.
 * None of it carries state, so every part can be read from any thread.
 */
package com.valbetec.dms;

/**
 * App-wide constants: the kinds of file lists and list items, and the characters a file or folder
 * name may not hold.
 */
public class Constants {

    /**
     * Characters rejected in a name typed for a file or folder: the path separators, the
     * characters Windows file systems refuse (: * ? " < > |), the backtick and the control
     * characters a text field can carry.
     */
    public static final char[] ILLEGAL_CHARACTERS = {'/', '\\', ':', '*', '?', '"', '<', '>', '|', '`',
            '\n', '\r', '\t', '\f', '\0'};

    /**
     * Which list of a container is shown: its files and folders, its favourites or its recycle
     * bin.
     */
    public enum FileFolderCategory {
        FILES,
        FAVORITES,
        RECYCLE_BIN
    }

    /**
     * The container a file or folder lives in. Partner projects use the project endpoints.
     */
    public enum FileFolderType {
        PROJECT_FILE,
        PARTNER_PROJECT_FILE,
        DEPARTMENT_FILE,
        MYFILES_FILE,
        SHARE_FILE,
        BACKUP_FILE
    }

    /**
     * The rows of a GenericListFragment.
     */
    public enum ItemType {
        PROJECTS,
        PARTNER_PROJECTS,
        DEPARTMENTS,
        DEVICES,
        DEVICES_BIN,
        BACKUPS
    }

    /**
     * The two tabs of the shared links screen.
     */
    public enum SharedLinkType {
        SHARED_WITH_ME,
        SHARED_BY_ME
    }
}
