/*
 * Maps an offline file's three IDs to a folder under the app's private files directory: offline,
 * then the user space, then object type, container ID and file ID. The user ID and base URL are
 * read again on every call, so the same IDs resolve to a different folder once the user or server
 * changes. It offers only static helpers, and the private constructor keeps it from being
 * instantiated.
 */
package com.valbetec.dms.model.offline;

import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.model.core.ModelHelper;

import java.io.File;

/**
 * Where offline files are kept on the device: one folder per file, inside the space of the
 * logged in user on the current server (the same space that names the offline database).
 */
public class OfflineHelper {

    private OfflineHelper() {
    }

    /**
     * Get the folder holding the offline data of a file: its text or PDF file, or its pages saved
     * as images. The folder is created when missing.
     *
     * @param fileId      File ID of the file.
     * @param containerId Container ID of the file.
     * @param objectType  Object type of the file.
     * @return The folder, e.g. files/offline/7_https___dms_example_com_/PROJECT_FILE/3/42
     */
    public static File getOfflineFolderOfFile(String fileId, String containerId, String objectType) {
        File folder = locateFolderOfFile(fileId, containerId, objectType);
        if (!folder.exists()) {
            // mkdirs also creates every missing parent, from the offline folder down to the file's
            // own folder.
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Deletes the folder holding the offline data of a file, with everything in it.
     */
    static void deleteOfflineFolderOfFile(String fileId, String containerId, String objectType) {
        deleteRecursively(locateFolderOfFile(fileId, containerId, objectType));
    }

    /**
     * Name of the space of a user on a server, used for the database name and the offline folder.
     * Every character of the URL other than a letter or digit becomes "_", so user 7 on
     * "https://dms.example.com/" gives "7_https___dms_example_com_".
     */
    static String getUserSpace(int userId, String baseUrl) {
        // The replacement turns the URL into a single path segment, because its slashes and colon
        // would otherwise split it into nested folders or make it an invalid name.
        return userId + "_" + baseUrl.replaceAll("[^A-Za-z0-9]", "_");
    }

    private static File locateFolderOfFile(String fileId, String containerId, String objectType) {
        // The user is read from the stored details, as OfflineManager and OfflineTask do.
        int userId = ModelHelper.getInstance().getUserDetailsFromPrefs().getId();
        File userFolder = new File(new File(ValbeTec.getValbeTecContext().getFilesDir(), "offline"),
                getUserSpace(userId, ModelHelper.getInstance().getBaseUrl()));
        return new File(new File(new File(userFolder, objectType), containerId), fileId);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there. Children are deleted first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
