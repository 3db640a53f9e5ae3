package com.valbetec.dms.pojos;

/**
 * A file or folder inside a device backup. The backup listing replies are parsed into this type;
 * the keys it reads are those of FileFolder.
 */
public class BackupFileFolder extends FileFolder {
}
