package com.valbetec.dms.pojos;

/**
 * A file or folder of a department. The department listing replies are parsed into this type;
 * the keys it reads are those of FileFolder.
 */
public class DepartmentFileFolder extends FileFolder {
}
