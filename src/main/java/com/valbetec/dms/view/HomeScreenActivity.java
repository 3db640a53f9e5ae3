/*
 * Runs the main signed-in screen: a side drawer whose sections depend on the user's permission
 * flags, a toolbar, a search view, a floating action menu and one content area whose fragment is
 * swapped per section. Startup and drawer clicks both go through switchToContainer, which updates
 * the title and drawer selection, records the section in ViewHelper.CURRENT_CONTAINER and replaces
 * the fragment through showFragment. ViewHelper.STACK is a shared depth counter that showFragment
 * raises, drawer clicks reset and onBackPressed lowers to choose between popping, returning home,
 * a toast or finishing. onCreate must build the views and drawer before onCreateOptionsMenu shows
 * the first section.
 */
package com.valbetec.dms.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.presenter.NavigationDrawerPresenterImpl;
import com.valbetec.dms.presenter.interfaces.NavigationDrawerPresenter;
import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.GenericListFragment;
import com.valbetec.dms.view.fragments.HomeFragment;
import com.valbetec.dms.view.fragments.WorkflowHomeFragment;
import com.valbetec.dms.view.interfaces.NavigationDrawerView;
import com.valbetec.dms.view.misc.ViewHelper;

/**
 * Implements NavigationDrawerView so the presenter can report back through logout, onAvatarLoaded
 * and connectionFailed; subclasses can change the content container and the share mode through the
 * two protected hooks below.
 */
public class HomeScreenActivity extends BaseActivity implements NavigationDrawerView {

    /**
     * Section ids serve three roles at once: drawer item identifiers, values stored in
     * ViewHelper.CURRENT_CONTAINER, and the keys switchToContainer maps to fragments; values 1 and
     * 10 are not assigned here.
     */
    public static final int HOME = 0;
    public static final int MY_FILES = 2;
    public static final int DEPARTMENT = 3;
    public static final int PROJECT = 4;
    public static final int PARTNER_SPACE = 5;
    public static final int SHARE_SPACE = 6;
    public static final int WORKFLOW = 7;
    public static final int UPLOADS = 8;
    public static final int OFFLINE = 9;
    public static final int LOGOUT = 11;
    /**
     * Every back-stack entry added by showFragment uses this one tag, so entries are counted
     * through ViewHelper.STACK rather than told apart by name.
     */
    private static final String BACKSTACK_TAG = "BACKSTACK";
    private Drawer navigationDrawer;
    private ImageView userAvatar;
    private NavigationDrawerPresenter presenter;
    private Toolbar toolbar;
    private String companyName;
    private TabLayout tabLayout;
    private MaterialSearchView searchView;
    private MenuItem searchMenuItem;
    private FloatingActionMenu faMenu;
    private FloatingActionButton createFolderFab, uploadFileFab, capturePhotoFab, galleryUploadFab,
            emptyBinFab;
    private FragmentManager fragmentManager;

    /**
     * Container view id that every fragment replacement targets and that onBackPressed inspects; a
     * subclass can override it to place the fragments elsewhere.
     */
    protected int getFragmentBaseLayout() {
        return R.id.home_screen_base_lay;
    }

    /**
     * Passed to each section fragment's factory in switchToContainer; it is false here and a
     * subclass can return true to change how those fragments are built.
     */
    protected boolean isExternalShareMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater factory has to be installed before super.onCreate and before any layout is
        // inflated, because a LayoutInflater accepts only one factory and throws if a second is
        // set later.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Read once, and shown as the toolbar title whenever the HOME section is active.
        companyName = ViewHelper.getUserDetailsFromPrefs(this).getCompanyName();
        presenter = new NavigationDrawerPresenterImpl(this);
        fragmentManager = getSupportFragmentManager();
        // The loader is registered globally before setUpNavigationDrawer builds the header, so
        // when the header loads the profile item's URI icon, set() runs and userAvatar gets a
        // view; without it onAvatarLoaded would have no target.
        AbstractDrawerImageLoader imageLoader = new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                super.set(imageView, uri, placeholder);
                // Keep the header avatar view so the loaded bitmap can be applied later
                userAvatar = imageView;
            }
        };
        DrawerImageLoader.Companion.init(imageLoader);
        // Order matters: initAllViews finds the toolbar, setSupportActionBar needs it, and the
        // drawer is built with that same toolbar.
        initAllViews();
        setSupportActionBar(toolbar);
        setUpNavigationDrawer();
        ViewHelper.setTaskBarColored(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_menu, menu);
        // Linking the menu item to the search view lets the toolbar icon open it; searchMenuItem
        // stays null until this point, which is why hideSearchView and showSearchView check it.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView.setMenuItem(searchMenuItem);
        // With false, the drawer selection is set to match the stored section; a stored GARBAGE
        // becomes HOME, so after a logout or exit the home fragment is shown, while a stored real
        // section equal to CURRENT_CONTAINER leaves switchToContainer with nothing to replace.
        setToolbarTitleAndDrawer(ViewHelper.CURRENT_CONTAINER, false);
        // searchMenuItem and navigationDrawer must both exist before this call, because it hides
        // the search item and changes the drawer selection. Passing true pushes the first
        // container onto the back stack, so STACK starts at 1.
        switchToContainer(ViewHelper.CURRENT_CONTAINER == ViewHelper.GARBAGE ? HOME :
                ViewHelper.CURRENT_CONTAINER, true, false);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout(int userId) {
        // Set before the user answers, so it stays GARBAGE if the dialog is cancelled, and the
        // next drawer click on any section then passes the inequality check in the click listener.
        ViewHelper.CURRENT_CONTAINER = ViewHelper.GARBAGE;
        String logout = getResources().getString(R.string.logout) + "?";
        new MaterialDialog.Builder(HomeScreenActivity.this).title(logout)
                .content(R.string.logout_msg)
                .widgetColor(ContextCompat.getColor(HomeScreenActivity.this, R.color.primaryColor))
                .positiveText(R.string.logout).positiveColor(Color.RED).onPositive(new MaterialDialog
                        .SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The presenter logs out first; the login screen is then started with the saved
                // base URL as the "DOMAIN" extra, this activity is finished, and STACK is reset to
                // 0 so the next home screen starts counting from zero.
                presenter.logout(userId);
                Intent intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
                intent.putExtra("DOMAIN", ViewHelper.getBaseUrlFromPreferences
                        (HomeScreenActivity.this));
                finish();
                startActivity(intent);
                ViewHelper.STACK = 0;
            }
        }).negativeText(R.string.cancel).negativeColor(Color.BLACK).build().show();
    }

    @Override
    public void onAvatarLoaded(Bitmap bitmap) {
        // userAvatar is the header view captured by the drawer image loader; the presenter calls
        // this after the getUserAvatar request made at the end of setUpNavigationDrawer.
        userAvatar.setImageBitmap(bitmap);
    }

    @Override
    public void connectionFailed(boolean noInternet) {
    }

    /**
     * Each press closes only the topmost overlay, checked in the order drawer, floating action
     * menu, search; the content and STACK are affected only when none of them is open.
     */
    @Override
    public void onBackPressed() {
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else if (faMenu.isOpened()) {
            faMenu.close(true);
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            // A file/folder fragment gets the first chance: if its current child's onBackPress
            // returns true, the press is consumed and STACK does not change.
            Fragment fragment = fragmentManager.findFragmentById(getFragmentBaseLayout());
            if ((fragment instanceof FileFolderFragment) && null != ((FileFolderFragment) fragment)
                    .getCurrentFragment()) {
                FileFolderFragment fileFolderFragment = (FileFolderFragment) fragment;
                if (fileFolderFragment.getCurrentFragment().onBackPress())
                    return;
            }
            // Trace from startup: the first home fragment makes STACK 1; a drawer click to
            // MY_FILES sets it to 2; back pops and shows HOME (1), back shows the toast (0), and
            // the next back finishes the activity.
            if (ViewHelper.STACK < 1) {
                ViewHelper.CURRENT_CONTAINER = ViewHelper.GARBAGE;
                ViewHelper.STACK = 0;
                finish();
            } else {
                if (ViewHelper.STACK == 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                } else if (ViewHelper.STACK == 2) {
                    // Drawer switches never add back-stack entries, so a STACK of 2 always means
                    // one section away from home, however many sections were visited in between.
                    fragmentManager.popBackStack();
                    switchToContainer(HOME, false, false);
                } else {
                    // Depth 3 or more comes only from fragments pushed with addToBackStack through
                    // switchToContainer(Fragment, true); the default handling pops the most recent
                    // back-stack entry.
                    super.onBackPressed();
                    Log.e("OnSuper", "OnBackPress");
                }
                // Runs after the toast as well, so the toast only arms the exit: the next press
                // sees STACK below 1 and finishes.
                ViewHelper.STACK--;
            }
        }
    }

    private void initAllViews() {
        toolbar = findViewById(R.id.home_screen_toolbar);
        tabLayout = findViewById(R.id.tabs);
        // The tab layout starts hidden; the HOME branch of setToolbarTitleAndDrawer hides it
        // again, and other sections reach it through getTabLayout.
        getTabLayout().setVisibility(View.GONE);
        searchView = findViewById(R.id.search_view);
        searchView.setCursorDrawable(R.drawable.cursor);
        faMenu = findViewById(R.id.fab_menu);
        createFolderFab = findViewById(R.id.create_folder_fab);
        uploadFileFab = findViewById(R.id.upload_file_fab);
        capturePhotoFab = findViewById(R.id.take_a_pic_fab);
        galleryUploadFab = findViewById(R.id.gallery_pic_fab);
        emptyBinFab = findViewById(R.id.empty_bin_fab);
        faMenu.setClosedOnTouchOutside(true);

    }

    /**
     * Keeps the drawer highlight and toolbar title in step with a section; it must run before
     * CURRENT_CONTAINER is updated, because its last block compares against the outgoing section.
     */
    private void setToolbarTitleAndDrawer(int containerId, boolean fromDrawer) {
        // GARBAGE has no drawer item or title, so it is treated as HOME.
        containerId = containerId == ViewHelper.GARBAGE ? HOME : containerId;
        // After a drawer click the library has already selected the item, so only a programmatic
        // switch needs setSelection; false keeps setSelection from firing the click listener
        // again.
        if (!fromDrawer) {
            navigationDrawer.setSelection(containerId, false);
        }
        // Ids 0 to 7 cover every selectable section; UPLOADS, OFFLINE and LOGOUT are built with
        // withSelectable(false), so they never hold a highlight to clear.
        for (int i = 0; i < 8; i++) {
            if (i != containerId) {
                navigationDrawer.deselect(i);
            }
        }
        // Ids without a case here, such as UPLOADS, leave the previous title in place.
        if (containerId != HOME) {
            switch (containerId) {
                case MY_FILES:
                    toolbar.setTitle(R.string.app_myfiles);
                    break;
                case DEPARTMENT:
                    toolbar.setTitle(R.string.app_department);
                    break;
                case PROJECT:
                    toolbar.setTitle(getString(R.string.app_projects));
                    break;
                case PARTNER_SPACE:
                    toolbar.setTitle(getString(R.string.app_partnerspace));
                    break;
                case SHARE_SPACE:
                    toolbar.setTitle(getString(R.string.app_sharecenter));
                    break;
                case WORKFLOW:
                    toolbar.setTitle(getString(R.string.app_workflow));
                    break;
            }
        } else {
            getTabLayout().setVisibility(View.GONE);
            hideSearchView();
            toolbar.setTitle(companyName);
        }
        // On a switch the outgoing fragment is still the one shown, so the search icon is hidden;
        // a file/folder or list fragment shows it again once its view is created.
        if (containerId != ViewHelper.CURRENT_CONTAINER) {
            hideSearchView();
        } else if (fragmentManager.findFragmentById(R.id.home_screen_base_lay) instanceof FileFolderFragment) {
            FileFolderFragment fragment = (FileFolderFragment) fragmentManager.findFragmentById(R.id
                    .home_screen_base_lay);
            fragment.setSearchIconVisibility();
        } else if (fragmentManager.findFragmentById(R.id.home_screen_base_lay) instanceof
                GenericListFragment) {
            GenericListFragment fragment = (GenericListFragment) fragmentManager.findFragmentById(R
                    .id.home_screen_base_lay);
            fragment.setSearchIconVisibility();
        } else {
            hideSearchView();
        }
    }

    /**
     * Builds the drawer from the user stored in preferences: Home, the dividers, Uploads, Offline
     * and Logout are always present, while each other section is added only when its permission
     * flag equals 1.
     */
    private void setUpNavigationDrawer() {
        final User user = ViewHelper.getUserDetailsFromPrefs(this);
        ProfileDrawerItem profileDrawerItem = new ProfileDrawerItem()
                .withName(user.getName(ViewHelper.nameRevert(this))).withEmail(user.getEmailId1())
                .withIcon("https://");
        // With a single profile there is nothing to switch to, so the header's profile list is
        // disabled.
        AccountHeader accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.drawer_header_bg)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(
                        profileDrawerItem
                ).build();
        // Each identifier is the section constant, which the click listener reads back through
        // getIdentifier; icons are grey and turn primary-coloured when selected.
        PrimaryDrawerItem home = new PrimaryDrawerItem().
                        withIdentifier(HOME).withIcon(new IconicsDrawable(this).icon
                        (FontAwesome.Icon.faw_home)).withSelectedIconColor(ContextCompat
                        .getColor(this, R.color.primaryColor)).withIconColor(Color.GRAY)
                .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        .withIconTintingEnabled(true).withName(R.string.Home);
        PrimaryDrawerItem myFiles = new
                        PrimaryDrawerItem().withIdentifier(MY_FILES).withIcon(new IconicsDrawable
                        (this).icon(FontAwesome.Icon.faw_file)).withSelectedIconColor(ContextCompat
                        .getColor(this, R.color.primaryColor)).withIconColor(Color.GRAY)
                        .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .withIconTintingEnabled(true).withName(R.string.app_myfiles);
        PrimaryDrawerItem departments = new
                        PrimaryDrawerItem().withIdentifier(DEPARTMENT).withIcon(new IconicsDrawable
                        (this).icon(FontAwesome.Icon.faw_building)).withSelectedIconColor(ContextCompat
                        .getColor(this, R.color.primaryColor)).withIconColor(Color.GRAY)
                        .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .withIconTintingEnabled(true).withName(R.string.app_department);
        PrimaryDrawerItem projects = new PrimaryDrawerItem().withIdentifier(PROJECT).withIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_cubes)
        ).withSelectedIconColor(ContextCompat.getColor(this, R.color.primaryColor))
                .withIconColor(Color.GRAY)
                .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                .withIconTintingEnabled(true).withName(R.string.app_projects);
        PrimaryDrawerItem partnerSpace = new PrimaryDrawerItem()
                        .withIdentifier(PARTNER_SPACE).withIcon(new IconicsDrawable(this).icon
                        (FontAwesome.Icon.faw_link)
                ).withSelectedIconColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .withIconColor(Color.GRAY)
                        .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                .withIconTintingEnabled(true).withName(R.string.app_partnerspace);
        PrimaryDrawerItem shareCenter = new PrimaryDrawerItem().withIdentifier(SHARE_SPACE)
                        .withIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_share_alt)
                        ).withSelectedIconColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .withIconColor(Color.GRAY)
                        .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .withIconTintingEnabled(true).withName(R.string.app_sharecenter);
        PrimaryDrawerItem workflow = new PrimaryDrawerItem().withIdentifier(WORKFLOW).withIcon(new
                IconicsDrawable(this).icon(FontAwesome.Icon.faw_sitemap)
        ).withSelectedIconColor(ContextCompat.getColor(this, R.color.primaryColor))
                .withIconColor(Color.GRAY)
                .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                .withIconTintingEnabled(true).withName(R.string.app_workflow);
        // Uploads and Offline open separate activities, so they are not selectable and the
        // highlight stays on the current section.
        PrimaryDrawerItem uploads = new PrimaryDrawerItem().withIdentifier(UPLOADS).
                        withIcon(new IconicsDrawable(this).
                                icon(FontAwesome.Icon.faw_cloud_upload_alt)).withSelectedIconColor
                        (ContextCompat.getColor(this, R.color.primaryColor)).withIconColor(Color
                        .GRAY)
                .withSelectedTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        .withIconTintingEnabled(true).withSelectable(false).withName(R.string.uploads);

        PrimaryDrawerItem offline = new PrimaryDrawerItem().withIdentifier(OFFLINE)
                        .withIcon(new IconicsDrawable(this).
                                icon(GoogleMaterial.Icon.gmd_cloud_off)).withSelectedIconColor
                        (ContextCompat.getColor(this, R.color.primaryColor)).withIconColor(Color
                        .GRAY).withSelectedTextColor(ContextCompat.getColor(this, R.color
                        .primaryColor))
        .withIconTintingEnabled(true).withSelectable(false).withName(R.string.offline);

        // The description shows the base URL from preferences under the red logout entry, the same
        // value passed to the login screen on logout.
        PrimaryDrawerItem logout = new
                PrimaryDrawerItem().withIdentifier(LOGOUT).
                withIcon(new IconicsDrawable(this).icon
                        (FontAwesome.Icon.faw_sign_out_alt).color(IconicsColor.colorInt(ContextCompat.getColor(this, R.color.RED)))).
                withName(R.string.logout).withDescription(ViewHelper.getBaseUrlFromPreferences(this)).
                withSelectable(false).withDescriptionTextColor(Color.GRAY);

        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(this).
                withToolbar(toolbar).withAccountHeader(accountHeader).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // A click on the section already shown is ignored; for sections, STACK is set to 1
                // for HOME and 2 for others, matching the ladder onBackPressed expects, before the
                // fragment is swapped without a back-stack entry.
                int id = ((int) drawerItem.getIdentifier());
                if (ViewHelper.CURRENT_CONTAINER != id) {
                    if (id == LOGOUT) {
                        logout(user.getId());
                    } else if (id == UPLOADS) {
                        startActivity(new Intent(HomeScreenActivity.this, UploadsActivity.class));
                    } else if (id == OFFLINE) {
                        startActivity(new Intent(HomeScreenActivity.this, OfflineActivity.class));
                    } else {
                        if (id == HOME) {
                            ViewHelper.STACK = 1;
                        } else {
                            ViewHelper.STACK = 2;
                        }
                        switchToContainer(id, false, true);

                    }
                }
                // Returning false lets the drawer apply its default handling, which closes it
                // after the click.
                return false;
            }
        });
        drawerBuilder.addDrawerItems(home);
        if (user.getMYFILES() == 1)
            drawerBuilder.addDrawerItems(myFiles);
        // Departments also need a department id other than -1, so a user with the flag but no
        // department does not see the entry.
        if (user.getDEPARTMENT() == 1 && user.getDepartmentId() != -1)
            drawerBuilder.addDrawerItems(departments);
        if (user.getPROJECT() == 1)
            drawerBuilder.addDrawerItems(projects);
        if (user.getPARTNER_PROJECT() == 1)
            drawerBuilder.addDrawerItems(partnerSpace);
        if (user.getSHARE() == 1)
            drawerBuilder.addDrawerItems(shareCenter);
        if (user.getWORKFLOW() == 1)
            drawerBuilder.addDrawerItems(workflow);
        drawerBuilder.addDrawerItems(new DividerDrawerItem(), uploads, offline, new DividerDrawerItem(), logout);
        // navigationDrawer must be assigned before onCreateOptionsMenu runs, because
        // setToolbarTitleAndDrawer and onBackPressed use it.
        navigationDrawer = drawerBuilder.build();
        // The presenter answers through onAvatarLoaded, which writes into the ImageView captured
        // by the drawer image loader.
        presenter.getUserAvatar(user.getLoginName());
    }

    /**
     * Pushes any fragment without touching CURRENT_CONTAINER, the title or the drawer; with
     * addToBackStack true it raises STACK past 2, so onBackPressed hands later presses to the
     * default handling.
     */
    public void switchToContainer(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    public void switchToContainer(Integer containerId, boolean addToBackStack, boolean
            fromDrawer) {
        // Selecting the current section again does nothing, which also keeps onCreateOptionsMenu
        // from reloading a section that is already shown.
        if (containerId != ViewHelper.CURRENT_CONTAINER) {
            setToolbarTitleAndDrawer(containerId, fromDrawer);
            // Stored before the fragment is built, so the new section is already current by the
            // time its fragment is created.
            ViewHelper.CURRENT_CONTAINER = containerId;
            Fragment containerFragment;
            switch (containerId) {
                case HOME:
                    containerFragment = HomeFragment.newInstance(isExternalShareMode());
                    break;
                case DEPARTMENT:
                    containerFragment = GenericListFragment.newInstance(Constants.ItemType
                            .DEPARTMENTS, isExternalShareMode());
                    break;
                case PROJECT:
                    containerFragment = GenericListFragment.newInstance(Constants.ItemType
                            .PROJECTS, isExternalShareMode());
                    break;
                case WORKFLOW:
                    containerFragment = new WorkflowHomeFragment();
                    break;
                case SHARE_SPACE:
                    containerFragment = FileFolderFragment.newInstance(Constants.FileFolderType
                            .SHARE_FILE, 1, getString(R.string.app_sharecenter),
                            isExternalShareMode());
                    break;
                case PARTNER_SPACE:
                    containerFragment = GenericListFragment.newInstance(Constants.ItemType
                            .PARTNER_PROJECTS, isExternalShareMode());
                    break;
                case MY_FILES:
                    containerFragment = FileFolderFragment.newInstance(Constants.FileFolderType
                            .MYFILES_FILE, isExternalShareMode());
                    break;
                // Ids without a fragment here return without replacing the content, but the title,
                // drawer and CURRENT_CONTAINER have already been updated by then.
                default:
                    return;
            }
            showFragment(containerFragment, addToBackStack);
        }
    }

    /**
     * Replaces the container's content with slide animations; STACK rises exactly when an entry is
     * pushed, so the counter follows the entries this method adds.
     */
    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setTransition
                (FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.animator
                .slide_in_right,R.animator.slide_out_right);
        fragmentTransaction.replace(getFragmentBaseLayout(), fragment);
        if (addToBackStack) {
            ViewHelper.STACK++;
            fragmentTransaction.addToBackStack(BACKSTACK_TAG);
        }
        // commitAllowingStateLoss avoids an exception when a switch happens after the activity
        // state is saved; the change may then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Fragments reach the shared chrome through these getters; the activity itself only hides the
     * tabs and closes the action menu on back or on a touch outside it.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }

    public FloatingActionMenu getFabMenu() {
        return faMenu;
    }

    public FloatingActionButton getCreateFolderFab() {
        return createFolderFab;
    }

    public FloatingActionButton getUploadFileFab() {
        return uploadFileFab;
    }

    public FloatingActionButton getCapturePhotoFab() {
        return capturePhotoFab;
    }

    public FloatingActionButton getGalleryUploadFab() {
        return galleryUploadFab;
    }

    public FloatingActionButton getEmptyBinFab() {
        return emptyBinFab;
    }

    public void hideSearchView() {
        // searchMenuItem is null until onCreateOptionsMenu has run, so calls made earlier do
        // nothing.
        if (searchMenuItem != null)
            searchMenuItem.setVisible(false);
    }

    /**
     * Mirror of hideSearchView with the same guard, so a call made before the menu exists has no
     * effect and is not remembered for later.
     */
    public void showSearchView() {
        if (searchMenuItem != null)
            searchMenuItem.setVisible(true);
    }

}
