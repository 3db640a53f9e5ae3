/*
 * Drives the signed-in home screen under Robolectric against a local DmsServer. Each test opens a
 * folder list, taps a file row and checks the started AdvancedPreviewActivity for the child
 * fragment and content that file type gets. setUp starts a fresh server and signs in, and tearDown
 * stops it. Loading finishes after a tap returns, so the helpers poll through Device.waitFor for
 * rows, fragments and bitmaps. open chains tap, list and Device.next, and swipeTo moves the
 * ViewPager one page per check until the toolbar title matches.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.adapters.FilePreviewAdapter;
import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.GenericListFragment;
import com.valbetec.dms.view.fragments.PreviewContainerFragment;
import com.valbetec.dms.view.fragments.PreviewImageFragment;
import com.valbetec.dms.view.fragments.PreviewPagesFragment;
import com.valbetec.dms.view.fragments.PreviewPdfFragment;
import com.valbetec.dms.view.fragments.PreviewTextFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview every kind of file from a folder list and page between the files. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Started anew in setUp and stopped in tearDown, so each test sees only the state its own
     * server began with.
     */
    private DmsServer server;
    /**
     * The screen that sign-in lands on; list helpers search its fragment manager, and started
     * activities and toasts are read through it.
     */
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // The server must be running before sign-in, which talks to it.
        server = Device.startServer();
        // The shown container is kept in a static field, which outlives an earlier test's app.
        ViewHelper.resetContainerStack();
        // The cast throws ClassCastException if sign-in ends on any other screen, so a failed
        // sign-in stops the test here.
        home = (HomeScreenActivity) Device.signIn(server, "alice", "alice-pass");
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each server started in setUp is stopped.
        server.stop();
    }

    @Test
    public void swipingPagesThroughTheFilesOfTheFolderLoadingFurtherPages() throws Exception {
        // The 22nd of 25 files lies on the list's second page of 20.
        final AdvancedPreviewActivity preview = open(myFiles(), "Gallery", "photo-22.png");
        // The preview starts on the tapped file, shown as the toolbar title.
        assertEquals("photo-22.png", title(preview));
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // Stepping by -1 from photo-22 back to photo-01 takes 21 page changes, each read off the
        // title, so every neighbour on the way must be loaded.
        swipeTo(preview, pager, "photo-01.png", -1);
        // Going forward to photo-25 crosses into the list's second page of 20, whose files must
        // have been fetched.
        swipeTo(preview, pager, "photo-25.png", 1);
        // 25 is the 20 files of the first list page plus the 5 of the second, so the adapter holds
        // each file once, with none dropped or doubled.
        assertEquals(25, pager.getAdapter().getCount());
    }

    @Test
    public void imageShowsTheServersRendition() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Gallery", "photo-03.png");
        PreviewImageFragment image = child(preview, PreviewImageFragment.class);
        // The image arrives after the fragment shows, so bitmap waits until the zoom view holds a
        // BitmapDrawable with a bitmap.
        Bitmap bitmap = bitmap(image.getView().findViewById(R.id.zoom_img_view));
        assertEquals(35, bitmap.getWidth());
        assertEquals(27, bitmap.getHeight());
        // The rotate button belongs to the image preview and must be on screen.
        assertTrue(image.getView().findViewById(R.id.rotate_image_fab).isShown());

        // A tap on the image hides the toolbar, and it stays hidden.
        View view = image.getView().findViewById(R.id.zoom_img_view);
        // Both events share this down time, and the up is stamped 50 ms later, which makes a short
        // tap.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idling the main looper for two seconds lets delayed work, such as a tap timeout or the
        // toolbar's hiding, run before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.preview_appbar).getVisibility());
        // A second tap, the finger resting a little longer, brings it back.
        now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The looper clock moves 360 ms between down and up, and the up event carries the same
        // offset, so this press is held longer than the first one's 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 360, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the longer press the toolbar is visible again.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_appbar).getVisibility());
    }

    @Test
    public void svgIsDecoded() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Personal", "diagram.svg");
        PreviewImageFragment image = child(preview, PreviewImageFragment.class);
        Bitmap bitmap = bitmap(image.getView().findViewById(R.id.zoom_img_view));
        // Only the shape is checked: 120/80 is 1.5, and the 0.05 tolerance lets the decoder round
        // to whole pixels. For example, 121 by 80 gives about 1.51 and still passes.
        assertEquals(120f / 80f, (float) bitmap.getWidth() / bitmap.getHeight(), 0.05f);
    }

    @Test
    public void textShowsTheFilesText() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Personal", "todo.txt");
        final PreviewTextFragment text = child(preview, PreviewTextFragment.class);
        // The text arrives after the fragment shows, so the TextView is polled until it contains
        // the expected line.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = text.getView().findViewById(R.id.normalTextView);
                return view.getText().toString().contains("renew parking permit");
            }
        });
        // The first line starts below the toolbar, which lies over the preview (its bottom is
        // taken untranslated, as a tap may have slid it away).
        TextView view = text.getView().findViewById(R.id.normalTextView);
        int[] line = new int[2];
        int[] base = new int[2];
        // Both positions are taken in window coordinates, so subtracting them gives the text
        // view's offset inside the preview's base layout, wherever the window places the activity.
        view.getLocationInWindow(line);
        preview.findViewById(R.id.preview_host_base_lay).getLocationInWindow(base);
        // getBottom is the layout position and does not include translationY, so a toolbar that a
        // tap has slid away still marks the space it takes.
        int barBottom = preview.findViewById(R.id.preview_appbar).getBottom();
        // barBottom > 0 keeps an unlaid toolbar from passing the test trivially. Adding the total
        // top padding puts the line where the first text line begins: a view at 40 with 16 padding
        // passes a bar that ends at 56.
        assertTrue(barBottom > 0 && line[1] - base[1] + view.getTotalPaddingTop() >= barBottom);
    }

    @Test
    public void sdnMarkupReachesTheWebViewWhole() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Personal", "memo.sdn");
        // The sdn file goes to the text fragment's WebView, not its TextView.
        final WebView web = child(preview, PreviewTextFragment.class).getView().findViewById(R.id.webTextView);
        // '#' and '%' are text here, not URL syntax
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow records the last loadDataWithBaseURL call, and null means nothing has
                // loaded yet. The data must still hold the line with '#' and '%' intact.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Order #12: 20% off");
            }
        });
    }

    @Test
    public void pdfIsDownloadedAndHandedToThePdfView() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Personal", "contract.pdf");
        // child waits until the shown page's container holds a PreviewPdfFragment that has a view.
        final PreviewPdfFragment pdf = child(preview, PreviewPdfFragment.class);
        // The renderer can't load on the JVM, so PDFView's error listener ends the download with
        // the refresh icon.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold together: refresh icon shown and progress hidden.
                // Either one alone could also be true while the download is still running.
                return pdf.getView().findViewById(R.id.preview_refresh_icon).getVisibility() == View.VISIBLE
                        && pdf.getView().findViewById(R.id.preview_load_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void pagesAreListedAndEachPageImageLoads() throws Exception {
        AdvancedPreviewActivity preview = open(myFiles(), "Personal", "slides.pptx");
        // child waits for the pages fragment that the container picked for the slides file.
        PreviewPagesFragment pages = child(preview, PreviewPagesFragment.class);
        final RecyclerView list = pages.getView().findViewById(R.id.preview_list);
        // This file has three pages, one row each.
        assertEquals(3, list.getAdapter().getItemCount());
        // firstPage waits until row 0 shows a bitmap, and then its size is checked.
        Bitmap first = firstPage(list);
        assertEquals(300, first.getWidth());
        assertEquals(400, first.getHeight());

        // a page that failed to load, bound to the holder that showed the first page, shows no image
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        ((FilePreviewAdapter) list.getAdapter()).loadingPageFailed(2);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 2);
        Drawable shown = ((ImageView) holder.itemView.findViewById(R.id.iv_preview_page)).getDrawable();
        // A drawable that is not a BitmapDrawable counts as no image, and so does a BitmapDrawable
        // with no bitmap.
        assertNull(shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null);
        // Swiped three files away and back, the pages come again, none of them recycled.
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // The pager moves back to contract.pdf and then forward to slides.pptx again.
        swipeTo(preview, pager, "contract.pdf", -1);
        swipeTo(preview, pager, "slides.pptx", 1);
        // The pages fragment is looked up again, because the one held before may no longer be the
        // fragment shown.
        pages = child(preview, PreviewPagesFragment.class);
        // A bitmap shown after the return must not be recycled, since a recycled bitmap can no
        // longer be drawn.
        assertFalse(firstPage(pages.getView().<RecyclerView>findViewById(R.id.preview_list)).isRecycled());
    }

    @Test
    public void noPreviewForAZipAndBeingPublishedForADocumentInTheWorks() throws Exception {
        // This goes through the Personal folder of My Files to a zip file.
        tap(myFiles(), "Personal");
        tap(list(), "backup.zip");
        // A zip gets a toast instead of a preview.
        waitForToast(home.getString(R.string.nopreview));
        // No activity was started, so no preview screen opened.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Switches to the projects container, where a project's content is listed by a
        // GenericListFragment rather than a FileFolderFragment.
        home.switchToContainer(HomeScreenActivity.PROJECT, false, true);
        // visibleList is used here because list only looks for FileFolderFragment.
        tap(visibleList(GenericListFragment.class), "Harbour Bridge");
        tap(list(), "survey.dwg");
        // A file whose preview is not ready yet also gets only a toast.
        waitForToast(home.getString(R.string.preview_is_being_published));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Opens My Files from the drawer and returns its files list. */
    private RecyclerView myFiles() throws Exception {
        // list then waits for the My Files container to show its files tab.
        home.switchToContainer(HomeScreenActivity.MY_FILES, false, true);
        return list();
    }

    /** The files tab's list of the container shown. */
    private RecyclerView list() throws Exception {
        // A one-element array lets the anonymous Callable hand back what it finds, since it can
        // only capture final locals.
        final FileFolderFragment[] container = new FileFolderFragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop keeps the last resumed FileFolderFragment in the manager's order.
                for (Fragment f : home.getSupportFragmentManager().getFragments())
                    if (f instanceof FileFolderFragment && f.isResumed())
                        container[0] = (FileFolderFragment) f;
                // The wait covers the container's current tab and that tab's view as well as the
                // container, since a freshly shown container creates them later.
                return container[0] != null && container[0].getCurrentFragment() != null
                        && container[0].getCurrentFragment().getView() != null;
            }
        });
        return container[0].getCurrentFragment().getView().findViewById(R.id.list_recycler_view);
    }

    /**
     * Works like list for any fragment type that holds the list itself, waiting until one is
     * resumed and has a view.
     */
    private RecyclerView visibleList(final Class<? extends Fragment> type) throws Exception {
        final Fragment[] found = new Fragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : home.getSupportFragmentManager().getFragments())
                    if (type.isInstance(f) && f.isResumed() && f.getView() != null)
                        found[0] = f;
                return found[0] != null;
            }
        });
        return found[0].getView().findViewById(R.id.list_recycler_view);
    }

    /** Taps the row that shows the name, scrolling the list to it. */
    static void tap(final RecyclerView list, final String name) throws Exception {
        final View[] row = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check first looks among the rows laid out now, and scrolls only when none
                // matches and the list has items.
                row[0] = row(list, name);
                if (row[0] == null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    // Brings the rows below into view a few at a time.
                    list.scrollBy(0, list.getHeight() / 2 + 1);
                    // Laying out again right away binds the rows scrolled into view, so the next
                    // check can see them.
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
                return row[0] != null;
            }
        });
        // The click goes to the whole row, not the matching TextView.
        row[0].performClick();
    }

    /**
     * Only children currently attached are searched, so a row scrolled out of view is not found.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (contains(list.getChildAt(i), name))
                return list.getChildAt(i);
        return null;
    }

    /**
     * The search goes depth first. A TextView matches only on its whole text, so "photo-2" does
     * not match a row showing "photo-22.png".
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView)
            return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Opens a folder, taps the file and returns the preview it starts. */
    private AdvancedPreviewActivity open(RecyclerView root, String folder, String file) throws Exception {
        // The folder is tapped in the given list, and the file in the list of the container shown
        // after that.
        tap(root, folder);
        tap(list(), file);
        // Device.next gives the activity that home started; the cast fails if the tap opened
        // anything other than a preview.
        Activity next = Device.next(home);
        return (AdvancedPreviewActivity) next;
    }

    private static String title(AppCompatActivity activity) {
        // String.valueOf turns a null title into the text "null", so a missing title never equals
        // a file name and the caller keeps waiting.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Swipes one page at a time in the direction until the toolbar names the file. */
    private static void swipeTo(final AdvancedPreviewActivity preview, final ViewPager pager, final String name,
                                final int step) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A step is taken only while the title differs, moving step pages without smooth
                // scrolling. The title is then read again, so the check passes as soon as it names
                // the file.
                if (!name.equals(title(preview)))
                    pager.setCurrentItem(pager.getCurrentItem() + step, false);
                return name.equals(title(preview));
            }
        });
    }

    /** The child fragment the shown page picked for its file, once it is there. */
    private static <T extends Fragment> T child(final AdvancedPreviewActivity preview, final Class<T> type)
            throws Exception {
        // Holds the match found by the polled Callable.
        final Fragment[] found = new Fragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every resumed container is examined, since the pager keeps neighbouring pages'
                // fragments alive too.
                for (Fragment f : preview.getSupportFragmentManager().getFragments())
                    if (f instanceof PreviewContainerFragment && f.isResumed()) {
                        // preview_frag_base is the slot where the container places the fragment
                        // for the file's type.
                        Fragment c = f.getChildFragmentManager().findFragmentById(R.id.preview_frag_base);
                        if (type.isInstance(c) && c.getView() != null)
                            found[0] = c;
                    }
                return found[0] != null;
            }
        });
        // The cast cannot fail, because found only ever receives instances of type.
        return type.cast(found[0]);
    }

    /** The first page's bitmap, once it shows; its row is read afresh, as a new layout may bind another. */
    private static Bitmap firstPage(final RecyclerView list) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Zero children means the list has not laid out a row yet.
                Drawable d = list.getChildCount() == 0 ? null
                        : ((ImageView) list.getChildAt(0).findViewById(R.id.iv_preview_page)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
            }
        });
        // The wait above already saw a bitmap, so bitmap returns at once, reading row 0 afresh.
        return bitmap(list.getChildAt(0).<ImageView>findViewById(R.id.iv_preview_page));
    }

    /** The bitmap an image view shows, once it shows one. */
    static Bitmap bitmap(final ImageView view) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = view.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
            }
        });
        // The cast holds because the wait only ends on a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void waitForToast(final String text) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a later toast with other text hides an
                // earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
