/*
 * Acts as the app's entry screen and decides where the user goes next. onCreate reads the
 * launching intent to choose a mode: files shared from another app, a deep link, or a normal
 * start. It then requests storage and phone-state permissions. Once they are granted,
 * splashBackgroundActivity validates the domain through DomainValidationPresenterImpl, and
 * validationSuccess starts auto-login through LoginPresenterImpl. The presenters report back
 * through the DomainValidationView, LoginView and DeepLinkView methods here, which open the home,
 * login, domain validation, preview, workflow or shared-folder screen. The fields for mode, deep
 * link, password and the onPaused flag carry state between these callbacks and lifecycle events.
 */
package com.valbetec.dms.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.presenter.DeepLinkPresenterImpl;
import com.valbetec.dms.presenter.DomainValidationPresenterImpl;
import com.valbetec.dms.presenter.LoginPresenterImpl;
import com.valbetec.dms.presenter.interfaces.DomainValidationPresenter;
import com.valbetec.dms.view.interfaces.DeepLinkView;
import com.valbetec.dms.view.interfaces.DomainValidationView;
import com.valbetec.dms.view.interfaces.LoginView;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.misc.ViewConstants;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Displayed when app is opened, handles: external files shared from other apps, deep links,
 * Checks user's credentials, Then directs to the appropriate Activity
 */
public class SplashScreenActivity extends BaseActivity implements DomainValidationView, LoginView, DeepLinkView {

    /**
     * Both buttons start hidden in initViews and are revealed only by connectionFailed.
     */
    private FloatingActionButton helpFab, goOfflineFab;

    /**
     * Counts server connection failures across retries and is never reset, so the help button
     * appears on the second failure. No-internet failures are not counted.
     */
    private int retryCount = 0;
    /**
     * onPaused is true between onStop and the next onResume. It tells onResume that the user came
     * back from another screen without a successful result, which is when the deep link prompt
     * should reappear.
     */
    private boolean externalShareMode = false, deepLinkMode = false, onPaused = false;
    private Uri deepLink = null;
    /**
     * Set only in external share mode. It holds one entry for a single share or the intent's list
     * for multiple shares, and the navigate methods resolve each entry to a File.
     */
    private ArrayList<Uri> sharedUris;

    /**
     * Built once on the first password request and then reused, so passwordIncorrect can reset the
     * same views.
     */
    private MaterialDialog linkPasswordDialog;
    /**
     * Null until the user enters a password. navigateToHomeScreen passes it along with the link
     * key, so a link that was already unlocked keeps its password.
     */
    private String deepLinkPassword = null;

    // Permission request
    private static int SD_PERMISSION_REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initViews();

        // Initialize Deep linking and external share modes
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A single share counts only for application, image, audio or video types. Any other type,
        // such as text, leaves every mode false and the app starts normally. A multiple share is
        // accepted for any non-null type.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("application/") || type.startsWith("image/") ||
                    type.startsWith("audio/") || type.startsWith("video/")) {
                externalShareMode = true;
                sharedUris = new ArrayList<>();
                // The single URI is wrapped in a one-element list, so later code loops over one
                // list for both kinds of share.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM); // Handle single sharing
                sharedUris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            externalShareMode = true;
            sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM); // Handle multiple sharing
        } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            deepLinkMode = true;
            deepLink = intent.getData();
        }

        // Startup continues from here: either after the permission result or right away after the
        // splash delay when both permissions are already held.
        requestRuntimePermissions();
        ViewHelper.setTaskBarColored(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Open the login dialog in case of siteURL is valid; And the user not logged in.
        if (deepLinkMode && onPaused) {
            // Passes whether a base URL is stored. The dialog itself decides whether a domain or a
            // login is still missing.
            showDeepLinkDialog(ViewHelper.isBaseUrlSet(this));
        }

        onPaused = false;
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Marks that the activity left the screen, for example while DomainValidationActivity or
        // LoginActivity is shown for a result.
        onPaused = true;
    }

    @Override
    protected void onDestroy () {

        // Dismissing a dialog that is still showing before the activity is destroyed avoids
        // leaking its window.
        if (linkPasswordDialog != null && linkPasswordDialog.isShowing())
            linkPasswordDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Index 0 and 1 follow the order used in requestRuntimePermissions: storage first, then
        // phone state. An interrupted request comes back with empty arrays and counts as denied,
        // so the user is asked again.
        boolean external = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED,
                phone = grantResults.length == 0 || grantResults[1] == PackageManager.PERMISSION_DENIED;

        // The denied flags above are computed before the request code is checked. Only this code
        // triggers the denial dialog or the delayed startup.
        if (requestCode == SD_PERMISSION_REQUEST_CODE) {
            if (external || phone) {

                showRequirePermissionsDialog(external, phone);

            } else {
                // Waits ViewConstants.SPLASH_DURATION before starting validation, the same delay
                // used when the permissions were already granted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashBackgroundActivity();
                    }
                }, ViewConstants.SPLASH_DURATION);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first pair comes back from domain validation started for a deep link, and the second
        // from login started for a result. Both restart the startup flow. Any other pair leaves
        // onPaused set, so onResume shows the deep link prompt again.
        if (requestCode == DomainValidationActivity.REQUEST_VALIDATION_CODE && resultCode == DomainValidationActivity.DOMAIN_VALIDATED_AND_USER_LOGGED_IN) {
            onPaused = false;
            splashBackgroundActivity();
        } else if (requestCode == 110 && resultCode == LoginActivity.USER_LOGGED_IN) {
            onPaused = false;
            splashBackgroundActivity();
        }
    }

    // <------------- Deep Link Implementation --------------->
    @Override
    public void openDeepLinkFilePreview(PreviewInfo info, String key, String password) {

        // The key and preview info travel as extras, and SHARED_FILE tells AdvancedPreviewActivity
        // how to treat the file.
        Intent previewIntent = new Intent(this, AdvancedPreviewActivity.class);
        previewIntent.putExtra("previewMode", PreviewContainerView.PreviewMode.SHARED_FILE);
        previewIntent.putExtra("PreviewInfoKey", info);
        previewIntent.putExtra("linkKey", key);
        // The splash is finished before the next screen starts, so Back does not return to it. The
        // other deep link targets do the same.
        finish();
        startActivity(previewIntent);
    }

    @Override
    public void openWorkflowInitiation(WorkflowAvailableWorkflowInstance availableWorkflow) {

        Intent initWorkflowIntent = new Intent(this, InitiateWorkflowActivity.class);
        initWorkflowIntent.putExtra("AVAILABLE_WKF", availableWorkflow);
        // Tells InitiateWorkflowActivity that it was opened from a link rather than from inside
        // the app.
        initWorkflowIntent.putExtra("DeepLinkMode", true);
        finish();
        startActivity(initWorkflowIntent);
    }

    @Override
    public void openSharedFolder(String linkKey, String rootFolderId, String password) {

        Intent intent = new Intent(this, SharedFolderActivity.class);
        intent.putExtra("linkkey", linkKey);
        intent.putExtra("rootFolderId", rootFolderId);
        // The password the link was opened with, null when it needs none.
        intent.putExtra("password", password);
        finish();
        startActivity(intent);
    }

    @Override
    public void requestPasswordFromUser(final String key) {
        // Later calls, including the one from passwordIncorrect, reuse this dialog, so the entered
        // text and views stay the same.
        if (linkPasswordDialog == null) {
            linkPasswordDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_layout_link_password, false)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.primaryColor)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            View dialogView = linkPasswordDialog.getCustomView();
                            TextInputEditText passwordText = dialogView.findViewById(R.id.tiet_link_password);
                            // The value is kept in the field as well as sent now, so a later
                            // navigateToHomeScreen call can reuse it.
                            deepLinkPassword = passwordText.getText().toString();

                            // An empty entry is not sent; the user only sees a toast, and the
                            // dialog stays open because autoDismiss is off.
                            if (deepLinkPassword != null && !deepLinkPassword.isEmpty()) {
                                // Show progress bar and disable button
                                dialogView.findViewById(R.id.link_password_progress).setVisibility(View.VISIBLE);
                                passwordText.setEnabled(false);
                                // Input and OK stay disabled until passwordIncorrect re-enables
                                // them, which prevents sending a second attempt while one is in
                                // progress.
                                linkPasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

                                // Try again with new password
                                DeepLinkPresenterImpl deepLinkPresenter = new DeepLinkPresenterImpl(SplashScreenActivity.this);
                                deepLinkPresenter.parseUrlWithKey(key, deepLinkPassword);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.password_empty, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .negativeText(R.string.cancel)
                    .negativeColorRes(R.color.md_grey_800)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancelling abandons the link and closes the splash, because the link
                            // cannot open without the password.
                            finish();
                        }
                    })
                    .autoDismiss(false)
                    .cancelable(false)
                    .build();
        }

        linkPasswordDialog.show();
    }

    @Override
    public void cannotAccessLink(LinkExpiry expiry) {

        // Every case below overwrites both strings. For example, LINK_EXPIRED uses the
        // link_expired title and message, and any value not listed uses the generic failure title
        // with wrong_message.
        String title = "", description = "";

        switch (expiry) {
            case LINK_NOT_FOUND:
                title = getString(R.string.link_not_found);
                description = getString(R.string.link_not_found_msg);
                break;
            case LINK_EXPIRED:
                title = getString(R.string.link_expired);
                description = getString(R.string.link_expired_msg);
                break;
            case FILE_NOT_FOUND:
                title = getString(R.string.link_file_not_found);
                description = getString(R.string.link_file_not_found_msg);
                break;
            case FOLDER_NOT_FOUND:
                title = getString(R.string.link_folder_not_found);
                description = getString(R.string.link_folder_not_found_msg);
                break;
            case PROJECT_FROZEN:
                title = getString(R.string.link_project_frozen);
                description = getString(R.string.link_project_frozen_msg);
                break;
            case WORKFLOW_NOT_FOUND:
                title = getString(R.string.link_wkf_not_found);
                description = getString(R.string.link_wkf_not_found_msg);
                break;
            case PERMISSION_DENIED:
                title = getString(R.string.link_permission_denied);
                description = getString(R.string.link_permission_denied_msg);
                break;
            default:
                title = getString(R.string.link_default_failure_title);
                description = getString(R.string.wrong_message);
                break;
        }

        // The only button exits, and the dialog cannot be cancelled, so a link that cannot be
        // opened always ends the splash.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(description)
                .positiveText(R.string.exit)
                .positiveColorRes(R.color.md_grey_800)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    @Override
    public void passwordIncorrect(String linkKey) {

        // Puts the dialog back into its editable state: it hides the progress bar and re-enables
        // the field and the OK button. This is skipped if the dialog is not showing.
        if (linkPasswordDialog != null && linkPasswordDialog.isShowing()) {
            View dialogView = linkPasswordDialog.getCustomView();
            TextInputEditText passwordText = dialogView.findViewById(R.id.tiet_link_password);

            dialogView.findViewById(R.id.link_password_progress).setVisibility(View.GONE);
            passwordText.setEnabled(true);
            linkPasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }

        Toast.makeText(getApplicationContext(), R.string.incorrect_password, Toast.LENGTH_SHORT).show();
        // Shows the reused dialog again so the user can retry with the same link key.
        requestPasswordFromUser(linkKey);
    }

    private void initViews() {
        helpFab = findViewById(R.id.fab_splash_help);
        goOfflineFab = findViewById(R.id.fab_go_offline);

        helpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeDomainDialog();
            }
        });
        goOfflineFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToOfflineFiles();
            }
        });
        goOfflineFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.go_offline,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Both buttons stay hidden until connectionFailed decides which one is useful.
        goOfflineFab.setVisibility(View.GONE);
        helpFab.setVisibility(View.GONE);
    }


    private void showDeepLinkDialog(boolean isValidDomain) {

        // The prompt appears only when the domain or the stored user is missing. For example, with
        // a domain set but no user, it shows login_msg with a Login button. If both are present,
        // nothing is shown.
        if (!isValidDomain || ViewHelper.getUserDetailsFromPrefs(SplashScreenActivity.this) == null) {
            new MaterialDialog.Builder(this)
                    .content(getString(isValidDomain ? R.string.login_msg : R.string.set_domain_msg))
                    .positiveText(getString(isValidDomain ? R.string.login : R.string.set_domain))
                    .negativeText(getString(R.string.cancel))
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.NEGATIVE) {
                                finish();
                            } else if (which == DialogAction.POSITIVE) {
                                // Both Set Domain and Login go through splashBackgroundActivity,
                                // which leads to domain validation or login as needed.
                                splashBackgroundActivity();
                            }
                        }
                    })
                    .positiveColorRes(R.color.primaryColor)
                    .negativeColorRes(R.color.md_grey_800)
                    .widgetColorRes(R.color.primaryColor)
                    .cancelable(false)
                    .build()
                    .show();
        }

    }

    private void showChangeDomainDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.failed_to_connect))
                .content(getString(R.string.change_domain_help))
                .positiveColor(ContextCompat.getColor(this, R.color.primaryColor))
                .positiveText(getString(R.string.change_domain))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The current deep link mode decides whether domain validation is started
                        // for a result.
                        navigateToDomainValidation(deepLinkMode);
                    }
                })
                .build()
                .show();
    }

    private void requestRuntimePermissions() {
        // The request below asks for storage first and phone state second, and
        // onRequestPermissionsResult relies on that order.
        int permissionCheckExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // If either permission is missing, both are requested together. The result arrives in
        // onRequestPermissionsResult, so nothing else starts here.
        if (permissionCheckExternal != PackageManager.PERMISSION_GRANTED || permissionCheckPhone != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},
                    SD_PERMISSION_REQUEST_CODE);
        } else {
            // Permission is already granted
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashBackgroundActivity();
                }
            }, ViewConstants.SPLASH_DURATION);
        }
    }

    /**
     * Central routing step, run at startup, after a successful result, from the prompts and from
     * Try Again. Every path ends in a presenter call, a dialog or navigation.
     */
    private void splashBackgroundActivity() {

        DomainValidationPresenter domainValidationPresenter = new DomainValidationPresenterImpl(this);

        if (deepLinkMode) {
            // With a stored domain, the link is processed only if it points to that same host.
            // Without one, the link's own host is validated as the domain.
            if (ViewHelper.isBaseUrlSet(this)) {
                Uri currentBaseUrl = Uri.parse(ViewHelper.getBaseUrlFromPreferences(SplashScreenActivity.this));

                // A stored value that Uri cannot parse into a host gives null here and is treated
                // as a mismatch, which shows the dialog.
                if (currentBaseUrl.getHost() != null && currentBaseUrl.getHost().equals(deepLink.getHost())) {
                    domainValidationPresenter.validateDomain(ViewHelper.getBaseUrlFromPreferences(this));
                } else {
                    showDeepLinkUrlAndBaseUrlDifferentDialog();
                }
            } else {
                // Only the host of the link is validated, not its path or query.
                domainValidationPresenter.validateDomain(deepLink.getHost());
            }

        } else {
            if (ViewHelper.isBaseUrlSet(this)) {
                // Validate Domain
                domainValidationPresenter.validateDomain(ViewHelper.getBaseUrlFromPreferences(this));
            } else {
                // There is no domain and no link to take one from, so the user must enter a domain
                // first.
                navigateToDomainValidation(false);
            }
        }
    }

    /**
     * Offered when the link's host differs from the stored domain. Change Domain waits for a
     * result so the link can be processed afterwards; Exit leaves the app.
     */
    private void showDeepLinkUrlAndBaseUrlDifferentDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.unknown_domain)
                .content(R.string.unknown_domain_msg)
                .positiveText(R.string.change_domain)
                .negativeText(R.string.exit)
                .positiveColorRes(R.color.primaryColor)
                .negativeColorRes(R.color.md_grey_800)
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            navigateToDomainValidation(true);
                        } else if (which == DialogAction.NEGATIVE) {
                            finish();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Builds the message from the denied permissions. For example, if only phone state is denied,
     * the storage text and the joining word are empty and only the phone text appears. If both are
     * denied, all three parts are filled.
     */
    private void showRequirePermissionsDialog(boolean external, boolean phone) {
        String alertContent;
        String readSDCard = (external)? getText(R.string.write_external_storage).toString(): "";
        String and = (external && phone)? getString(R.string.and): "";
        String phoneState = (phone)? getText(R.string.read_phone_state).toString(): "";

        alertContent = getResources().getString(R.string.permission_required_msg, readSDCard, and, phoneState);

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.permission_required))
                .content(alertContent)
                .positiveColor(ContextCompat.getColor(this, R.color.primaryColor))
                .negativeColor(Color.BLACK)
                .positiveText("OK")
                .negativeText("Exit")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // OK requests the permissions again, which leads back to
                        // onRequestPermissionsResult.
                        requestRuntimePermissions();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .widgetColor(ContextCompat.getColor(this, R.color.primaryColorDark))
                .build()
                .show();
    }
    @Override
    public void loginSuccess(User user) {
        // Navigate to the Home Screen.
        navigateToHomeScreen();
    }

    @Override
    public void loginFailed(String errorMessage) {
        // Navigate to the Login Screen.
        navigateToLogin(deepLinkMode);
    }

    @Override
    public void setLoginRetriesLeft(int retries) {

    }

    @Override
    public void showProgress() {
        // Do nothing
    }

    @Override
    public void dismissProgress() {
        // Do nothing
    }

    @Override
    public void validationSuccess(String baseUrl) {
        // Save the baseUrl in the shared preferences.
        ViewHelper.saveBaseUrlToPreferences(this, baseUrl);

        // Auto-login reports back through loginSuccess or loginFailed.
        LoginPresenterImpl loginPresenter = new LoginPresenterImpl(this);
        loginPresenter.autoLogin(); // Attempt auto-login with previously saved credentials;
    }

    @Override
    public void validationFailed() {
        // Navigate to the URL validation screen.
        navigateToDomainValidation(deepLinkMode);
    }

    @Override
    public void connectionFailed(boolean isNoInternet) {
        // Without internet, the offline button is offered. Other failures count toward retryCount:
        // for example, the first server failure makes it 1 and shows nothing extra, and the second
        // makes it 2 and reveals the help button.
        if (isNoInternet) {
            // The offline files are those of the stored user, so there are none without one.
            if (ViewHelper.getUserDetailsFromPrefs(this) != null)
                goOfflineFab.show(true);
        }  else if (++retryCount >= 2) { // Increment retryCount on failure.
            helpFab.show(true); // if retry count is 2 or more.
        }

        // The progress indicator is hidden while the indefinite snackbar waits. Try Again shows it
        // again and restarts from splashBackgroundActivity.
        findViewById(R.id.splash_progress).setVisibility(View.INVISIBLE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.splash_screen_base_lay),
                getString((isNoInternet)? R.string.no_internet_connection:
                        R.string.failed_to_connect), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
                        splashBackgroundActivity(); // Try Again
                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
        snackbar.show();
    }

    /**
     * Called after a successful login. In deep link mode, the link is handed to the deep link
     * presenter and the splash stays open. Otherwise the splash is replaced by the share screen or
     * the home screen.
     */
    public void navigateToHomeScreen() {

        if (deepLinkMode) { // Suppose, DeepLink has to be parsed
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(deepLink.toString());
            // The link key is read from the link's key query parameter.
            String linkKey = sanitizer.getValue("key");

            DeepLinkPresenterImpl deepLinkPresenter = new DeepLinkPresenterImpl(this);
            // The password is null unless the user already entered one in the password dialog.
            deepLinkPresenter.parseUrlWithKey(linkKey, deepLinkPassword);
        } else {
            Intent homeScreenIntent;
            if (externalShareMode) {
                homeScreenIntent = new Intent(this, ExternalShareActivity.class);
                ArrayList<File> sharedFiles = new ArrayList<>();

                // If any shared URI cannot be resolved to a File, none are forwarded. The
                // invalid-files dialog is shown instead and the splash stays open.
                try {
                    for (Uri uri : sharedUris) {
                        sharedFiles.add(ViewHelper.resolveUriToFile(this, uri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showInvalidFilesSharedDialog(sharedUris.size());
                    return;
                }

                homeScreenIntent.putExtra("sharedFile", sharedFiles);
            } else {
                homeScreenIntent = new Intent(this, HomeScreenActivity.class);
            }
            finish();
            startActivity(homeScreenIntent);
        }
    }

    /**
     * With forResult, the splash stays behind LoginActivity and waits for code 110. Otherwise it
     * forwards any shared files and the stored domain, then finishes.
     */
    public void navigateToLogin(boolean forResult) {
        Intent loginIntent = new Intent(this, LoginActivity.class);

        if (forResult) {
            startActivityForResult(loginIntent, 110);
        } else {
            if (externalShareMode) {
                ArrayList<File> sharedFiles = new ArrayList<>();

                try {
                    for (Uri uri : sharedUris) {
                        sharedFiles.add(ViewHelper.resolveUriToFile(this, uri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showInvalidFilesSharedDialog(sharedUris.size());
                    return;
                }

                loginIntent.putExtra("sharedFile", sharedFiles);
            }

            loginIntent.putExtra("DOMAIN", ViewHelper
                    .getBaseUrlFromPreferences(this));
            // If a LoginActivity is already in the task, the activities above it are cleared
            // instead of stacking another one.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginIntent);
        }
    }

    // Navigate to the DomainValidation screen
    private void navigateToDomainValidation(boolean forDeepLink) {
        Intent domainValidationIntent = new Intent(this, DomainValidationActivity.class);

        // The deep link case waits for REQUEST_VALIDATION_CODE so the link can be processed after
        // the domain is set. Otherwise the splash finishes and forwards any shared files.
        if (forDeepLink) {
            startActivityForResult(domainValidationIntent, DomainValidationActivity.REQUEST_VALIDATION_CODE);
        } else {
            if (externalShareMode) {
                ArrayList<File> sharedFiles = new ArrayList<>();

                try {
                    for (Uri uri : sharedUris) {
                        sharedFiles.add(ViewHelper.resolveUriToFile(this, uri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showInvalidFilesSharedDialog(sharedUris.size());
                    return;
                }

                domainValidationIntent.putExtra("sharedFile", sharedFiles);
            }

            finish();
            startActivity(domainValidationIntent);
        }

    }

    // Navigate to view offline files
    private void navigateToOfflineFiles() {
        // Offline files are opened without domain validation or login.
        Intent offlineScreenIntent = new Intent(this, OfflineActivity.class);
        finish();
        startActivity(offlineScreenIntent);
    }

    // Shown when externally shared files can't be resolved
    private void showInvalidFilesSharedDialog(int count) {
        // The plural forms use the number of shared URIs, not the number that failed. For example,
        // with three shared URIs the plural wording is used even if only one fails.
        new MaterialDialog.Builder(this)
                .title(getResources().getQuantityString(R.plurals.invalid_file, count))
                .content(getResources().getQuantityString(R.plurals.invalid_files_selected, count))
                .cancelable(false)
                .positiveText(R.string.exit)
                .positiveColorRes(R.color.secondaryTextColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void setCompanyLogo(Bitmap companyLogo) {

    }
}
