package com.valbetec.dms.pojos;

/**
 * A file or folder of the user's own space (My Files). The My Files listing replies are parsed
 * into this type; the keys it reads are those of FileFolder.
 */
public class MyFilesFileFolder extends FileFolder {
}
