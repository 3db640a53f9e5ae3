package com.valbetec.dms.view.misc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static view helpers; every preference here lives in the private "ValbeTec" file.
 */
public class ViewHelper {
    /**
     * GARBAGE is the value CURRENT_CONTAINER returns to in resetContainerStack(); these three
     * fields are process-wide mutable state.
     */
    public static int GARBAGE = 12345;
    public static int CURRENT_CONTAINER = 12345;
    public static int STACK = 0;
    /**
     * Affects output formatting only; date input is always parsed in English.
     */
    private static String preferredLanguageTag = Locale.ENGLISH.toLanguageTag();
    
    public static boolean isFileUploadPossible() {
        // True only below Android 10 (API 29).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
    
    public static String getContainer(Constants.FileFolderType fileFolderType, Context context) {
        switch (fileFolderType) {
            case BACKUP_FILE:
                return context.getString(R.string.app_backup);
            case MYFILES_FILE:
                return context.getString(R.string.app_myfiles);
            case SHARE_FILE:
                return context.getString(R.string.app_sharecenter);
            case DEPARTMENT_FILE:
                return context.getString(R.string.app_department);
            case PROJECT_FILE:
                return context.getString(R.string.app_projects);
            case PARTNER_PROJECT_FILE:
                return context.getString(R.string.partner_projects);
        }
        
        // Reached for any type without a case; a null type throws in the switch instead.
        return "";
    }
    
    /**
     * Get whether names have to be reverted for the preferred language
     *
     * @param context the visible context
     * @return true if the preferred language is 4 or 5
     */
    public static boolean nameRevert(Context context) {
        // With the default language 1 this is false.
        return ViewHelper.getPreferredLanguage(context) == 4 || ViewHelper.getPreferredLanguage(context) == 5;
    }
    
    public static boolean isBaseUrlSet(Context context) {
        // Counts as set only when a URL is stored and not marked deferred; a stored empty string
        // still counts.
        return context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).contains("BASE_URL")
                && !context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getBoolean("BASE_URL_DEFERRED", false);
    }
    
    public static void setBaseUrlDeferred(Context context, boolean value) {
        context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putBoolean("BASE_URL_DEFERRED", value).apply();
    }
    
    /**
     * Save the base url in preferences
     *
     * @param context the visible context
     * @param url     the base url to save
     */
    public static void saveBaseUrlToPreferences(Context context, String url) {
        context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putString("BASE_URL", url).apply();
    }
    
    /**
     * Get saved base url from preferences
     *
     * @param context the visible context
     * @return the saved base url, or an empty string if not found
     */
    public static String getBaseUrlFromPreferences(Context context) {
        return context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("BASE_URL", "");
    }
    
    public static void saveLanguageToPrefs(Context applicationContext, int position) {
        applicationContext.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putInt("PREFERRED_LANGUAGE", position).apply();
    }
    
    public static void rememberUsernameInPrefs(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE);
        Set<String> previousUsernameList = sharedPreferences.getStringSet("USERNAME_HISTORY", new HashSet<>());
        if (previousUsernameList == null) {
            // Nothing to be done
            return;
        }
        
        // The set returned by the preferences must not be modified, so work on a copy
        previousUsernameList = new HashSet<>(previousUsernameList);
        // Being a set, a repeated username is stored once.
        previousUsernameList.add(username);
        sharedPreferences.edit().putStringSet("USERNAME_HISTORY", previousUsernameList).apply();
    }
    
    public static String[] getUsernameHistoryFromPrefs(Context context) {
        Set<String> previousUsernameList = context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getStringSet("USERNAME_HISTORY", new HashSet<>());
        if (previousUsernameList == null) {
            return new String[0];
        }
        // HashSet order, so the array order is unspecified.
        return previousUsernameList.toArray(new String[0]);
    }
    
    public static int getPreferredLanguage(Context applicationContext) {
        // Falls back to 1 when no language was saved.
        return applicationContext.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getInt("PREFERRED_LANGUAGE", 1);
    }
    
    public static void setTaskBarColored(Activity activity) {
        // setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.primaryColorDark));
        }
    }
    
    public static User getUserDetailsFromPrefs(Context applicationContext) {
        // With no stored details the JSON is "", for which Gson returns null, so callers get null.
        return new Gson().fromJson(applicationContext.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("USER_DETAILS", ""), User.class);
    }
    
    public static String stripExtension(String name) {
        if (name == null) {
            return "";
        }
        
        // Uses the last dot: "a.tar.gz" gives "a.tar", and ".hidden" gives "".
        int pos = name.lastIndexOf(".");
        if (pos == -1) {
            return name;
        }
        
        return name.substring(0, pos);
    }
    
    /**
     * Get the extension of the specified filename including the dot
     *
     * @param name name of the file from where the extension is to be fetched
     * @return the extension including the dot
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        
        // Uses the last dot: "a.tar.gz" gives ".gz"; a name without a dot gives "".
        int pos = name.lastIndexOf(".");
        if (pos == -1) {
            return "";
        }
        
        return name.substring(pos);
    }
    
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.DATE_MONTH_YEAR_TIME_PRIMITIVE, Locale.forLanguageTag(ViewHelper.preferredLanguageTag));
        return sdf.format(new Date());
    }
    
    public static String formatDate(String dateRaw) {
        return formatDate(dateRaw, DateFormat.DATE_MONTH_TIME);
    }
    
    /**
     * Format the date to the given format
     *
     * @param dateRaw      the date string that has to be formatted
     * @param targetFormat the format of the returned date string
     * @return formatted date string, or "date error" if the date could not be parsed
     */
    public static String formatDate(String dateRaw, String targetFormat) {
        // Formatters are created per call because SimpleDateFormat keeps mutable state.
        // parse(String) needs only a matching prefix, so trailing text such as fractional seconds
        // is ignored.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(targetFormat, Locale.forLanguageTag(ViewHelper.preferredLanguageTag));
        Date date;
        try {
            date = inputFormat.parse(dateRaw);
        } catch (Exception e) {
            e.printStackTrace();
            return "date error";
        }
        return outputFormat.format(date);
    }
    
    /**
     * Resolve the said uri into a file
     *
     * @param context the visible context
     * @param uri     the uri that needs to be resolved into file
     * @return a File object of the uri provided; for a content uri, a whole copy in the cache
     * @throws Exception if there are any exceptions like illegal & invalid formats
     */
    public static File resolveUriToFile(Context context, Uri uri) throws Exception {
        File file = null;
        // A null uri, a missing scheme, any scheme other than file or content, or content that
        // can't be read throws below.
        if (uri != null && uri.getScheme() != null) {
            if (uri.getScheme().equals("file")) {
                // File uris are used in place; nothing is copied.
                file = new File(uri.getPath());
            } else if (uri.getScheme().equals("content")) {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                
                // The copy is made only when the stream opened and the cursor has a row.
                if (inputStream != null && cursor != null && cursor.moveToFirst()) {
                    // available() may count only part of the stream, so read it to its end.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = inputStream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    byte[] bytes = buffer.toByteArray();
                    
                    String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    File cacheDir = context.getCacheDir();
                    // The copy goes into the cache directory under its display name, replacing any
                    // file of the same name.
                    file = new File(cacheDir, displayName);
                    // Rejects display names that resolve outside the cache directory, such as
                    // "../x", and throws IOException.
                    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        cursor.close();
                        inputStream.close();
                        throw new IOException("Invalid file name: " + displayName);
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    
                    fos.write(bytes);
                    fos.close();
                }
                
                if (cursor != null) {
                    cursor.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        if (file == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        
        return file;
    }
    
    public static void resetContainerStack() {
        // Restores the same values the fields start with.
        CURRENT_CONTAINER = GARBAGE;
        STACK = 0;
    }
    
    public static void setPreferredLanguage(String languageTag) {
        // Not validated; applies only to formatting done after this call.
        preferredLanguageTag = languageTag;
    }
    
    /**
     * SimpleDateFormat patterns; two are package-private and used only within this package.
     */
    public static class DateFormat {
        public static String DATE_MONTH_YEAR = "dd-MMM-yyyy";
        static String DATE_MONTH_TIME = "dd MMM, hh:mm a";
        public static String DATE_MONTH_YEAR_TIME = "dd MMM yyyy, hh:mm a";
        static String DATE_MONTH_YEAR_TIME_PRIMITIVE = "yyyy-MM-dd hh:mm a";
    }
}
