/*
 * Robolectric tests drive the app's screens against a DmsServer started for each test: uploading
 * device files into the Personal folder through the gallery picker, checking the Uploads list, and
 * feeding share intents from other apps into ExternalShareActivity. Helpers find views by their
 * exact visible text with a depth-first walk of the window's decor view. They poll through
 * Device.waitFor until a condition holds, then tap, open the drawer or swipe as a user would.
 * setUp registers the Gallery provider under the "media" authority so that picked Uris resolve,
 * and tearDown clears the app's shared static state so the next test starts fresh.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.view.ExternalShareActivity;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.LoginActivity;
import com.valbetec.dms.view.UploadsActivity;
import com.valbetec.dms.view.adapters.UploadsListAdapter;
import com.valbetec.dms.view.misc.SmartReceiver;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload into a folder, the Uploads screen, files shared in from another app. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of a folder is laid out
@Config(qualifiers = "h2000dp")
public class UploadsTest {
    /**
     * Each test gets its own server: it is started in setUp and stopped in tearDown.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void tearDown() {
        server.stop();
        // the app's singletons and static state outlive a test in Robolectric's class loader
        UploadManager.getInstance().destroy();
        // The singleton field is nulled by reflection so the next test does not reuse this test's
        // OfflineManager.
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
        SmartReceiver.callbacks.clear();
        ViewHelper.resetContainerStack();
    }

    /** The gallery app's media store: a picked image's Uri names the file's path (and its name). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getPath(), uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, whatever the file, since only images are picked through
            // this provider.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; the tests only read from the store.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A file of the given size on the device. */
    private static File deviceFile(String name, int size) throws IOException {
        // Writes under the app's external files directory. FileOutputStream truncates, so writing
        // a name twice replaces the local file, as the second plan.png does.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            // Byte i is i cast to a byte, so the pattern repeats every 256 bytes (byte 300 holds
            // 44). This lets a copy be compared byte for byte, and a size of 0 gives an empty
            // file.
            for (int i = 0; i < size; i++)
                bytes[i] = (byte) i;
            out.write(bytes);
        }
        return file;
    }

    /** The TextView under root showing the text, or null. */
    private static TextView find(View root, String text) {
        // Only a full, exact match on a shown view counts, so views that are invisible, gone or
        // under such a parent are skipped. The first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits until the screen shows the text, then taps it (its nearest clickable parent). */
    private static void tap(final Activity screen, final String text) throws Exception {
        View view = waitForText(screen, text);
        // Labels inside list rows are often not clickable themselves, so this climbs parents until
        // it reaches the one that handles the click.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View waitForText(final Activity screen, final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching view back out; the
        // view from the last poll is returned.
        final View[] found = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(screen.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Opens the home screen's drawer and taps the item. */
    private static void drawer(Activity home, String item) throws Exception {
        // Opening without animation (false) lays the drawer's items out at once, so find's isShown
        // check can pass straight away.
        drawerLayout(home.getWindow().getDecorView()).openDrawer(GravityCompat.START, false);
        tap(home, item);
    }

    private static DrawerLayout drawerLayout(View root) {
        // Depth-first like find; the first DrawerLayout met is returned, or null if there is none.
        if (root instanceof DrawerLayout)
            return (DrawerLayout) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DrawerLayout found = drawerLayout(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void waitForToast(final String text) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's showedToast matches any toast shown so far in the test, not only
                // the latest, so a toast that was quickly followed by another still counts.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The size shown on the row of the named file. */
    private static String sizeOf(Activity screen, String name) throws Exception {
        View row = waitForText(screen, name);
        // Climbs from the name label to the RecyclerView's direct child, the row, so the size is
        // read from that same row and not another.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.label_file_folder_size)).getText().toString();
    }

    /** Picks the file in the gallery that the gallery button opens. */
    private static void uploadFromGallery(final Activity home, File file) throws Exception {
        // The gallery button should start a picker for a result; the poll waits until that start
        // is recorded.
        home.findViewById(R.id.gallery_pic_fab).performClick();
        final ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                picker[0] = shadowOf(home).getNextStartedActivityForResult();
                return picker[0] != null;
            }
        });
        // Answers the picker with RESULT_OK and a Uri naming the file's absolute path, which
        // Gallery resolves back to that path and its last segment as the display name.
        shadowOf(home).receiveResult(picker[0].intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media" + file.getAbsolutePath())));
    }

    /** Signs alice in and opens My Files > Personal. */
    private Activity personalFolder() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        tap(home, home.getString(R.string.app_myfiles));
        tap(home, "Personal");
        // Waiting for an entry already in Personal makes sure the folder listing has loaded before
        // any upload starts.
        waitForText(home, "todo.txt");
        return home;
    }

    @Test
    public void twoFilesUploadedIntoAFolderAreListedWithTheirSizes() throws Exception {
        Activity home = personalFolder();
        uploadFromGallery(home, deviceFile("site-visit.png", 2048));
        waitForToast(home.getString(R.string.uploading_file_complete, "site-visit.png"));
        uploadFromGallery(home, deviceFile("crack.jpg", 100));
        waitForToast(home.getString(R.string.uploading_file_complete, "crack.jpg"));

        // the open folder reloads with both files, as the server stored them
        assertEquals("2.0 KB", sizeOf(home, "site-visit.png"));
        assertEquals("100 B", sizeOf(home, "crack.jpg"));
    }

    @Test
    public void uploadsScreenShowsAFinishedAndARefusedUpload() throws Exception {
        Activity home = personalFolder();
        uploadFromGallery(home, deviceFile("plan.png", 500));
        waitForToast(home.getString(R.string.uploading_file_complete, "plan.png"));
        // a second file of the same name in the same folder is refused, with the server's reason
        uploadFromGallery(home, deviceFile("plan.png", 600));
        // The reason must match the server's refusal text exactly, since the toast embeds it word
        // for word.
        String reason = "An item named plan.png already exists in this folder";
        waitForToast(home.getString(R.string.uploading_file_failed_with_reason, "plan.png", reason));

        drawer(home, home.getString(R.string.uploads));
        // Tapping the Uploads drawer item starts a new activity, which Device.next returns.
        Activity uploads = Device.next(home);
        assertTrue(uploads instanceof UploadsActivity);
        RecyclerView list = uploads.findViewById(R.id.uploads_list);
        // Two entries: the finished upload and the refused one, since the refused upload is kept
        // in the list too.
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first
        assertEquals(uploads.getString(R.string.failed_with_reason, reason), status(list, 0));
        assertEquals(uploads.getString(R.string.Completed), status(list, 1));

        // the refused one is swiped away
        swipe(list, 0);
        // With the refused row removed, the finished upload moves up to position 0.
        assertEquals(uploads.getString(R.string.Completed), status(list, 0));

        // an upload still sending, bound to the finished one's row, shows its progress and can be
        // cancelled but not swiped away
        UploadManager.getInstance().executeUploadTask(deviceFile("site.png", 100), "myfilesFile", "myfiles", null, "", null);
        UploadsListAdapter.UploadsViewHolder row = (UploadsListAdapter.UploadsViewHolder) list.findViewHolderForAdapterPosition(0);
        ((UploadsListAdapter) list.getAdapter()).bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.upload_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.upload_cancel_button).getVisibility());
        assertFalse(row.completedOrFailed);
    }

    /** Swipes the row at the position off to the right, as a finger would. */
    private static void swipe(final RecyclerView list, int position) throws Exception {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The gesture runs along the row's vertical middle, starting 10 px from the list's left
        // edge.
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a tenth of the width further on; with a 1000 px list, x
        // runs 110, 210 and so on up to 1010.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        // The poll waits until both the adapter count and the laid-out children drop by one, so
        // later lookups by position see the new layout.
        final int before = list.getAdapter().getItemCount();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == before - 1 && list.getChildCount() == before - 1;
            }
        });
    }

    private static String status(RecyclerView list, int position) {
        // findViewByPosition only returns laid-out rows; the tall screen in @Config keeps every
        // row laid out.
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.label_upload_status)).getText().toString();
    }

    @Test
    public void filesSharedFromAnotherAppAreUploadedIntoTheChosenFolder() throws Exception {
        Device.signIn(server, "alice", "alice-pass");

        // one image through ACTION_SEND
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(deviceFile("shared-photo.png", 300)));
        // Device.launch starts the app with the share intent, and Device.next returns the screen
        // it goes on to.
        Activity share = Device.next(Device.launch(send));
        assertTrue(share instanceof ExternalShareActivity);
        share.findViewById(R.id.share_fab).performClick();
        // Tapping share before any container is chosen only shows a toast and does not go on.
        assertEquals(share.getString(R.string.please_select_a_container), ShadowToast.getTextOfLatestToast());
        tap(share, share.getString(R.string.app_myfiles));
        tap(share, "Personal");
        // only folders are listed when sharing in, and Personal has none
        waitForText(share, share.getString(R.string.noitem_available));
        share.findViewById(R.id.share_fab).performClick();
        // With a folder chosen, the share button opens a confirmation dialog naming the file and
        // the folder.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(share.getString(R.string.external_share_confirmation, "shared-photo.png", "Personal"),
                confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming returns to the home screen while the upload carries on, and its completion
        // toast appears there.
        assertTrue(Device.next(share) instanceof HomeScreenActivity);
        waitForToast(share.getString(R.string.uploading_file_complete, "shared-photo.png"));

        // two files through ACTION_SEND_MULTIPLE
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(deviceFile("report-a.pdf", 400)));
        uris.add(Uri.fromFile(deviceFile("report-b.docx", 700)));
        Intent sendMultiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share = Device.next(Device.launch(sendMultiple));
        tap(share, share.getString(R.string.app_myfiles));
        tap(share, "Personal");
        waitForText(share, share.getString(R.string.noitem_available));
        share.findViewById(R.id.share_fab).performClick();
        confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With several files, the dialog shows the selected_files text in place of a single file
        // name.
        assertEquals(share.getString(R.string.external_share_confirmation, share.getString(R.string.selected_files), "Personal"),
                confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast(share.getString(R.string.uploading_file_complete, "report-a.pdf"));
        waitForToast(share.getString(R.string.uploading_file_complete, "report-b.docx"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void contentSharedFromAnotherAppIsCopiedWhole() throws Exception {
        Device.signIn(server, "alice", "alice-pass");
        byte[] bytes = Files.readAllBytes(deviceFile("minutes.pdf", 3000).toPath());
        // The resolver's shadow serves this Uri from the stream registered below, not from a file
        // on the device.
        Uri uri = Uri.parse("content://media/shared/minutes.pdf");
        // the other app streams it in parts, as through a pipe, so available() counts the first only
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 1000), new ByteArrayInputStream(bytes, 1000, 2000)));
        Activity share = Device.next(Device.launch(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri)));
        // The share screen carries its local copies as an ArrayList of File in its intent; the
        // cast is unchecked, hence the suppressed warning.
        File copy = ((ArrayList<File>) share.getIntent().getSerializableExtra(ExternalShareActivity.SHARED_FILES_KEY)).get(0);
        assertEquals("minutes.pdf", copy.getName());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void sharingInWhileSignedOutSignsInFirst() throws Exception {
        // Stores the server's address in the app's preferences without signing in. commit writes
        // it synchronously, so it is in place before the launch below.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                .edit().putString("BASE_URL", Device.url(server)).commit();
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(deviceFile("memo.pdf", 200)));
        // Sharing while no one is signed in leads to the login screen first.
        Activity login = Device.next(Device.launch(send));
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_login_name)).setText("alice");
        ((EditText) login.findViewById(R.id.tiet_login_password)).setText("alice-pass");
        login.findViewById(R.id.but_login).performClick();
        // After signing in, the share goes on to ExternalShareActivity with the same file still
        // attached.
        Activity share = Device.next(login);
        assertTrue(share instanceof ExternalShareActivity);
        tap(share, share.getString(R.string.app_myfiles));
        tap(share, "Personal");
        waitForText(share, share.getString(R.string.noitem_available));
        share.findViewById(R.id.share_fab).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast(share.getString(R.string.uploading_file_complete, "memo.pdf"));
    }

    @Test
    public void sharedItemThatCannotBeReadShowsTheInvalidFilesDialog() throws Exception {
        Device.signIn(server, "alice", "alice-pass");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gone.provider/file/7"));
        final Activity splash = Device.launch(send);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a MaterialDialog is actually showing, not merely created.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The quantity of 1 matches the single item that was shared.
        assertEquals(splash.getResources().getQuantityString(R.plurals.invalid_files_selected, 1),
                dialog.getContentView().getText().toString());
        // and the share goes no further
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
