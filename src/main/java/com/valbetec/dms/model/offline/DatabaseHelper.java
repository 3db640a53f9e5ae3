/*
 * Stores offline-file records in SQLite, with one database file per user and server.
 * addOfflineTask writes a row when a download starts, and updateTaskStatus keeps it current.
 * getPausedOfflineTasks reads rows back to resume work, while getOfflineFiles and containsFile
 * read them once they are finished. removeFile and updatePreviewInfo act on the one row found by
 * the same three-column key. Preview info is kept as JSON through one Gson instance and rebuilt
 * into PreviewInfo on read.
 */
package com.valbetec.dms.model.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.valbetec.dms.pojos.PreviewInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Offline database of one user on one server. It holds one row per file added to offline, from
 * the start of its download: the row carries the download's state and counters while the task
 * runs, and the finished file afterwards. A file is keyed by file ID, container ID and object
 * type. All values go into the SQL as bound parameters.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table, so every stored offline record is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_OFFLINE_FILES = "offline_files";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_FILE_ID = "file_id";
    private static final String COLUMN_CONTAINER_ID = "container_id";
    private static final String COLUMN_OBJECT_TYPE = "object_type";
    /**
     * Name the offline data is saved under, kept when the preview info later takes a new name.
     */
    private static final String COLUMN_FILE_NAME = "file_name";
    /**
     * The file's PreviewInfo as Gson JSON.
     */
    private static final String COLUMN_PREVIEW_INFO = "preview_info";
    /**
     * Name of an OfflineTask.State constant.
     */
    private static final String COLUMN_STATE = "state";
    /**
     * These four counters default to 0 and are overwritten from the task on every write.
     */
    private static final String COLUMN_PAGES_DOWNLOADED = "pages_downloaded";
    private static final String COLUMN_BYTES_DOWNLOADED = "bytes_downloaded";
    private static final String COLUMN_TOTAL_BYTES = "total_bytes";
    private static final String COLUMN_PROGRESS = "progress";
    /**
     * Milliseconds since the epoch.
     */
    private static final String COLUMN_DATE_ADDED = "date_added";

    private static final String CREATE_TABLE_OFFLINE_FILES = "CREATE TABLE " + TABLE_OFFLINE_FILES + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FILE_ID + " TEXT NOT NULL, "
            + COLUMN_CONTAINER_ID + " TEXT, "
            + COLUMN_OBJECT_TYPE + " TEXT, "
            + COLUMN_FILE_NAME + " TEXT, "
            + COLUMN_PREVIEW_INFO + " TEXT NOT NULL, "
            + COLUMN_STATE + " TEXT NOT NULL, "
            + COLUMN_PAGES_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_BYTES_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_PROGRESS + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_DATE_ADDED + " INTEGER NOT NULL, "
            + "UNIQUE (" + COLUMN_FILE_ID + ", " + COLUMN_CONTAINER_ID + ", " + COLUMN_OBJECT_TYPE + "))";

    /**
     * Matches one file by its three key columns. A row whose container ID or object type is NULL
     * never matches, since = ? is never true for NULL in SQL.
     */
    private static final String FILE_SELECTION = COLUMN_FILE_ID + " = ? AND "
            + COLUMN_CONTAINER_ID + " = ? AND " + COLUMN_OBJECT_TYPE + " = ?";

    /**
     * One Gson instance serves every read and write of the preview info column.
     */
    private Gson gson = new Gson();

    /**
     * Opens the database of the given user on the given server, e.g. user 7 on
     * "https://dms.example.com/" gets "offline_7_https___dms_example_com_.db".
     *
     * @param context Context
     * @param userId  ID of the logged in user.
     * @param baseUrl Base URL of the server.
     */
    public DatabaseHelper(Context context, int userId, String baseUrl) {
        // Each user and server pair opens its own file, so records of different accounts never
        // share a table.
        super(context, "offline_" + OfflineHelper.getUserSpace(userId, baseUrl) + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first opened through getReadableDatabase or
        // getWritableDatabase.
        db.execSQL(CREATE_TABLE_OFFLINE_FILES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and all its rows are dropped before onCreate
        // rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_FILES);
        onCreate(db);
    }

    /**
     * Inserts the row of a task that starts (or restarts) adding a file to offline. A row for the
     * same file is replaced.
     *
     * @param task        The task.
     * @param containerId Container ID of the file.
     */
    public void addOfflineTask(OfflineTask task, String containerId) {
        // The container ID comes from the argument here, but updateTaskStatus matches on
        // info.getContainerId(). The two must be equal for later updates to find this row.
        PreviewInfo info = task.getPreviewInfo();
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILE_ID, info.getFileId());
        values.put(COLUMN_CONTAINER_ID, containerId);
        values.put(COLUMN_OBJECT_TYPE, info.getObjectType());
        values.put(COLUMN_FILE_NAME, info.getFileName());
        values.put(COLUMN_PREVIEW_INFO, gson.toJson(info));
        values.put(COLUMN_STATE, task.getState().name());
        values.put(COLUMN_PAGES_DOWNLOADED, task.getPagesDownloaded());
        values.put(COLUMN_BYTES_DOWNLOADED, task.getBytesDownloaded());
        values.put(COLUMN_TOTAL_BYTES, task.getTotalBytes());
        values.put(COLUMN_PROGRESS, task.getProgress());
        // Reset on every insert, so a restarted file counts as newest in getOfflineFiles and comes
        // last in the resume order.
        values.put(COLUMN_DATE_ADDED, new Date().getTime());
        // On a clash of the unique key, SQLite deletes the old row and inserts this one, which
        // gives it a new _id and drops the old counters. SQLite treats NULLs as distinct in
        // UNIQUE, so a row with a NULL key part is never replaced.
        getWritableDatabase().insertWithOnConflict(TABLE_OFFLINE_FILES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the current state and counters of a task to its row. Nothing is written when the row
     * is gone, e.g. after the task was cancelled.
     *
     * @param task The task.
     */
    public void updateTaskStatus(OfflineTask task) {
        PreviewInfo info = task.getPreviewInfo();
        ContentValues values = new ContentValues();
        // Only the state and counters change; the name, preview info and date added stay as
        // inserted.
        values.put(COLUMN_STATE, task.getState().name());
        values.put(COLUMN_PAGES_DOWNLOADED, task.getPagesDownloaded());
        values.put(COLUMN_BYTES_DOWNLOADED, task.getBytesDownloaded());
        values.put(COLUMN_TOTAL_BYTES, task.getTotalBytes());
        values.put(COLUMN_PROGRESS, task.getProgress());
        // The count of changed rows is not checked.
        getWritableDatabase().update(TABLE_OFFLINE_FILES, values, FILE_SELECTION,
                new String[]{info.getFileId(), info.getContainerId(), info.getObjectType()});
    }

    /**
     * Get the tasks to be taken up again: the paused ones, and the ones still marked in progress,
     * whose download stopped with the process. Each comes back in PAUSED state with its saved
     * counters.
     *
     * @return List of paused tasks.
     */
    public List<OfflineTask> getPausedOfflineTasks() {
        List<OfflineTask> tasks = new ArrayList<>();
        // Selects both paused and in-progress rows, oldest first, so tasks resume in the order
        // they were added.
        Cursor cursor = getReadableDatabase().query(TABLE_OFFLINE_FILES,
                new String[]{COLUMN_PREVIEW_INFO, COLUMN_PAGES_DOWNLOADED, COLUMN_BYTES_DOWNLOADED,
                        COLUMN_TOTAL_BYTES, COLUMN_PROGRESS},
                COLUMN_STATE + " IN (?, ?)",
                new String[]{OfflineTask.State.PAUSED.name(), OfflineTask.State.IN_PROGRESS.name()},
                null, null, COLUMN_DATE_ADDED + " ASC");
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 preview info, 1 pages, 2 bytes downloaded, 3
                // total bytes, 4 progress.
                PreviewInfo info = gson.fromJson(cursor.getString(0), PreviewInfo.class);
                // The task object starts as PAUSED whatever its row says. The row keeps its stored
                // state until updateTaskStatus writes it.
                OfflineTask task = new OfflineTask(info, OfflineTask.State.PAUSED);
                task.setPagesDownloaded(cursor.getInt(1));
                task.setBytesDownloaded(cursor.getLong(2));
                task.setTotalBytes(cursor.getLong(3));
                task.setProgress(cursor.getInt(4));
                tasks.add(task);
            }
        } finally {
            // Closed in finally, so a Gson parse error still releases the cursor.
            cursor.close();
        }
        return tasks;
    }

    /**
     * Get the files whose download has ended, completed or failed, newest first. Files still being
     * added are not listed here; they are the manager's live tasks.
     *
     * @return List of offline files.
     */
    public List<OfflineFile> getOfflineFiles() {
        List<OfflineFile> files = new ArrayList<>();
        // Reads finished rows only, newest first; the projection order fixes the indexes read
        // below.
        Cursor cursor = getReadableDatabase().query(TABLE_OFFLINE_FILES,
                new String[]{COLUMN_FILE_ID, COLUMN_CONTAINER_ID, COLUMN_OBJECT_TYPE, COLUMN_FILE_NAME,
                        COLUMN_PREVIEW_INFO, COLUMN_DATE_ADDED, COLUMN_STATE},
                COLUMN_STATE + " IN (?, ?)",
                new String[]{OfflineTask.State.COMPLETE.name(), OfflineTask.State.FAILED.name()},
                null, null, COLUMN_DATE_ADDED + " DESC");
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 to 6 follow the projection. valueOf throws IllegalArgumentException if
                // a stored state name matches no State constant.
                files.add(new OfflineFile(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), gson.fromJson(cursor.getString(4), PreviewInfo.class),
                        new Date(cursor.getLong(5)), OfflineTask.State.valueOf(cursor.getString(6))));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * Check if the file has been added to offline completely.
     *
     * @param fileId      File ID of the file.
     * @param containerId Container ID of the file.
     * @param objectType  Object type of the file.
     * @return True if its download is complete, false if it is missing, failed or still running.
     */
    public boolean containsFile(String fileId, String containerId, String objectType) {
        // The fourth bound value adds the COMPLETE state to the three-column key, and limit 1
        // stops at the first match.
        Cursor cursor = getReadableDatabase().query(TABLE_OFFLINE_FILES, new String[]{COLUMN_ID},
                FILE_SELECTION + " AND " + COLUMN_STATE + " = ?",
                new String[]{fileId, containerId, objectType, OfflineTask.State.COMPLETE.name()},
                null, null, null, "1");
        try {
            // moveToFirst is true only when at least one row came back.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the row of a file.
     *
     * @param fileId      File ID of the file.
     * @param containerId Container ID of the file.
     * @param objectType  Object type of the file.
     */
    public void removeFile(String fileId, String containerId, String objectType) {
        // Deleting a row that does not exist changes nothing and raises no error.
        getWritableDatabase().delete(TABLE_OFFLINE_FILES, FILE_SELECTION,
                new String[]{fileId, containerId, objectType});
    }

    /**
     * Replaces the stored preview info of a file. The name its data was saved under stays.
     *
     * @param fileId      File ID of the file.
     * @param containerId Container ID of the file.
     * @param objectType  Object type of the file.
     * @param info        The new preview info.
     */
    public void updatePreviewInfo(String fileId, String containerId, String objectType, PreviewInfo info) {
        ContentValues values = new ContentValues();
        // Only the JSON column is written; the state and counters are left as they are too.
        values.put(COLUMN_PREVIEW_INFO, gson.toJson(info));
        getWritableDatabase().update(TABLE_OFFLINE_FILES, values, FILE_SELECTION,
                new String[]{fileId, containerId, objectType});
    }
}
