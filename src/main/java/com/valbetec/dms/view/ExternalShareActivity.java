/*
 * Reuses the home screen's browsing so files shared into the app from outside can be uploaded to a
 * chosen folder. On create it saves ViewHelper's global STACK and CURRENT_CONTAINER, resets them
 * and shows a new HomeFragment; the saved values are put back when an upload is confirmed and
 * again in onDestroy. The floating button checks the fragment in the base container: the home
 * fragment, a project or department list, or the root of the shared-files area is refused with a
 * prompt to go further. Inside a file folder it reads the File list from the intent, asks for
 * confirmation, uploads each file through the current list fragment and returns to
 * HomeScreenActivity.
 */
package com.valbetec.dms.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.FileFolderListFragment;
import com.valbetec.dms.view.fragments.GenericListFragment;
import com.valbetec.dms.view.fragments.HomeFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.File;
import java.util.ArrayList;

public class ExternalShareActivity extends HomeScreenActivity {


    /**
     * Intent extra key holding the list of shared File objects; DomainValidationActivity forwards
     * the same key to login.
     */
    public static final String SHARED_FILES_KEY="sharedFile";
    private FloatingActionButton shareFab;
    /**
     * Copies of ViewHelper's global container state, taken before it is reset, so the normal home
     * screen's position can be restored.
     */
    private int savedHelperStack,savedHelperCurrentContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_share);

        // The values are copied before resetContainerStack runs, otherwise the home screen's state
        // could not be restored.
        savedHelperStack=ViewHelper.STACK;
        savedHelperCurrentContainer=ViewHelper.CURRENT_CONTAINER;
        ViewHelper.resetContainerStack();
        initAllViews();

        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whichever fragment is in the base container decides whether this location may
                // receive uploads.
                Fragment baseFragment=getSupportFragmentManager().findFragmentById
                        (getFragmentBaseLayout());
                if (baseFragment instanceof HomeFragment){
                    Toast.makeText(getApplicationContext(), R.string.please_select_a_container,
                                                                        Toast.LENGTH_SHORT).show();
                    return;
                }
                if (baseFragment instanceof GenericListFragment) {
                    GenericListFragment genericListFragment = (GenericListFragment) baseFragment;
                    // A list of projects or of departments is not an upload target; the toast asks
                    // the user to open one first.
                    if(genericListFragment.getType()== Constants.ItemType.PROJECTS||
                            genericListFragment.getType()== Constants.ItemType.PARTNER_PROJECTS) {
                        Toast.makeText(getApplicationContext(), R.string.please_select_a_project,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(genericListFragment.getType()== Constants.ItemType.DEPARTMENTS){
                        Toast.makeText(getApplicationContext(), R.string.please_select_a_department,
                                Toast.LENGTH_SHORT).show();
                        return;

                    }
                }

                if (baseFragment instanceof FileFolderFragment) {
                    FileFolderFragment fileFolderFragment = (FileFolderFragment) baseFragment;
                    final FileFolderListFragment child = fileFolderFragment.getCurrentFragment();
                    // With no current child list there is nowhere to upload, so the click does
                    // nothing.
                    if(child==null)
                        return;
                    // Only the top level of the shared-files view is refused; its subfolders, and
                    // other folder types at any level, are accepted.
                    if(child.getType()== Constants.FileFolderType.SHARE_FILE&&
                            child.getPresenter().isRoot()){
                        Toast.makeText(getApplicationContext(), R.string.please_select_a_shared_folder,
                                Toast.LENGTH_SHORT).show();
                        return;

                    }
                    Bundle extras = getIntent().getExtras();
                    if (extras != null && extras.containsKey(SHARED_FILES_KEY)) {
                        final ArrayList<File> targetFiles = (ArrayList<File>) getIntent()
                                .getSerializableExtra
                                        (SHARED_FILES_KEY);
                        // A missing or empty list takes the same path as a missing extra: an error
                        // toast and a return to the home screen.
                        if (targetFiles != null && targetFiles.size() > 0){
                            showUploadConfirmationDialog(targetFiles,child,child.getPresenter().getCurrentFolderName());
                        }
                        else{
                            failedToShareFile();
                        }
                    }
                    else
                        failedToShareFile();

                }
            }
        });
        showFragment(HomeFragment.newInstance(true), false);
    }

    private void showUploadConfirmationDialog(final ArrayList<File> targetFiles, final FileFolderListFragment
                                              child, String targetFolderName){
        new MaterialDialog.Builder(this).title(R.string.upload).content(getString(R.string
                .external_share_confirmation,targetFiles.size()==1?targetFiles.get(0).getName():
                getString(R.string.selected_files),targetFolderName))
                .positiveText(R.string.upload).positiveColorRes(R.color
                        .primaryColor).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Each file is handed to the same child fragment in list order, then the
                        // saved state is restored before HomeScreenActivity starts and this screen
                        // finishes.
                        for(final File targetFile:targetFiles){
                            child.
                                    uploadFile(targetFile);
                        }
                        ViewHelper.STACK=savedHelperStack;
                        ViewHelper.CURRENT_CONTAINER=savedHelperCurrentContainer;
                        startActivity(new Intent(ExternalShareActivity.this,HomeScreenActivity.class));
                        finish();
                    }
                }).negativeText(R.string.cancel).negativeColorRes(R.color.md_grey_700).build().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    protected void onDestroy() {
        // Restores the saved state also when the screen closes without an upload, such as through
        // the up button.
        ViewHelper.STACK=savedHelperStack;
        ViewHelper.CURRENT_CONTAINER=savedHelperCurrentContainer;
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen; unlike the upload and failure paths, it does not start
        // HomeScreenActivity.
        finish();
        return true;
    }

    private void failedToShareFile() {
        Toast.makeText(getApplicationContext(), R.string.wrong_message, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this,HomeScreenActivity.class));
        finish();
    }

    /**
     * A method to initialize all views of this Activity
     */
    private void initAllViews(){
        shareFab=findViewById(R.id.share_fab);
        Toolbar toolbar=findViewById(R.id.home_screen_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    protected int getFragmentBaseLayout() {
        // Container id used by the share button's fragment lookup.
        return R.id.frame;
    }

    @Override
    protected boolean isExternalShareMode() {
        return true;
    }
}
