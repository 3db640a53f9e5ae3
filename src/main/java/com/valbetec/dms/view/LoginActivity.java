/*
 * Signs in by checking the typed login name and password on the device and handing them to
 * LoginPresenter. The presenter reports back through the LoginView callbacks this activity
 * implements: the progress dialog around the request, a success, a failure message with a retries
 * count, a connection failure or the company logo. On success the login name joins the device
 * history. The screen then either returns a result to its caller or finishes and opens the next
 * screen. Every send goes through attemptLogin, whether from the button, the keyboard's Done key
 * or a snackbar's Try again, so the empty field checks always run first.
 */
package com.valbetec.dms.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.presenter.LoginPresenterImpl;
import com.valbetec.dms.presenter.interfaces.LoginPresenter;
import com.valbetec.dms.view.interfaces.LoginView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Signs the user in on the server set by DomainValidationActivity. Started with the "DOMAIN"
 * extra (the base URL shown on the screen) and, for a share from another app, the shared files
 * under ExternalShareActivity.SHARED_FILES_KEY. Started for a result (request 110 from the splash
 * and from domain validation) it returns USER_LOGGED_IN instead of opening the home screen.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    /**
     * Name of the extra carrying the server base URL.
     */
    public static final String DOMAIN_KEY = "DOMAIN";
    /**
     * The result the callers that start this screen for request 110 wait for.
     */
    public static final int USER_LOGGED_IN = 111;

    /**
     * Built in onCreate only after initAllViews, because its callbacks write into the views found
     * there.
     */
    private LoginPresenter presenter;
    private AutoCompleteTextView loginNameText;
    private TextInputEditText passwordText;
    private TextInputLayout loginNameLayout, passwordLayout;
    private ImageView companyLogo;
    private TextView messageLabel, retriesLeftLabel;
    private CardView loginButton;
    /**
     * Shown and dismissed only through showProgress and dismissProgress, so the same instance
     * serves every attempt.
     */
    private MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewHelper.setTaskBarColored(this);

        initAllViews();

        // The presenter gets this activity as its LoginView, so its results come back through the
        // overridden callbacks below; it must exist before the listeners and getCompanyLogo call
        // into it.
        presenter = new LoginPresenterImpl(this);

        // The starts for a result carry no domain, so the stored one is shown then.
        String domain = getIntent().getStringExtra(DOMAIN_KEY);
        if (domain == null) {
            domain = ViewHelper.getBaseUrlFromPreferences(this);
        }
        ((TextView) findViewById(R.id.tv_login_domain)).setText(getString(R.string.login_server, domain));

        // Offers the login names that signed in on this device before.
        loginNameText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                ViewHelper.getUsernameHistoryFromPrefs(this)));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // The keyboard's Done key on the password field signs in as the button does.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                // Other editor actions are not consumed, so the keyboard handles them itself.
                return false;
            }
        });

        findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not finished, so the reset screen comes back here when it closes.
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        // The logo is loaded from the server; until then the image stays empty.
        presenter.getCompanyLogo();
    }

    /**
     * A method to initialize all views
     */
    private void initAllViews() {
        companyLogo = findViewById(R.id.iv_company_logo);
        loginNameLayout = findViewById(R.id.til_login_name);
        loginNameText = findViewById(R.id.et_login_name);
        passwordLayout = findViewById(R.id.til_login_password);
        passwordText = findViewById(R.id.tiet_login_password);
        loginButton = findViewById(R.id.but_login);
        messageLabel = findViewById(R.id.tv_login_message);
        retriesLeftLabel = findViewById(R.id.tv_login_retries_left);

        // Built once and reused; it cannot be cancelled while the request runs.
        progressDialog = new MaterialDialog.Builder(this)
                .content(getResources().getString(R.string.pleaseWait))
                .progress(true, 100)
                .cancelable(false)
                .widgetColor(ContextCompat.getColor(this, R.color.primaryColorDark))
                .build();
    }

    /**
     * An empty login name or password is refused here and nothing is sent. The login name is
     * trimmed; the password is sent as typed.
     */
    private void attemptLogin() {
        String loginName = loginNameText.getText().toString().trim();
        String password = passwordText.getText().toString();

        // Errors from the last attempt are cleared first, so only a field that fails now stays
        // marked.
        loginNameLayout.setError(null);
        passwordLayout.setError(null);

        // The name is checked before the password, so with both fields empty only the login name
        // field is marked and shaken, and the password error shows on the next tap.
        if (loginName.isEmpty()) {
            loginNameLayout.setError(getString(R.string.username_empty));
            YoYo.with(Techniques.Shake).duration(300).playOn(loginNameLayout);
            return;
        }
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.password_empty));
            YoYo.with(Techniques.Shake).duration(300).playOn(passwordLayout);
            return;
        }

        // Labels from the last failure are hidden before the new request; loginFailed or
        // setLoginRetriesLeft shows them again.
        messageLabel.setVisibility(View.GONE);
        retriesLeftLabel.setVisibility(View.GONE);
        presenter.login(loginName, password);
    }

    @Override
    public void showProgress() {
        // Not cancelable, so the user cannot start a second request while one runs.
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void loginSuccess(User accountInfo) {
        // The name as typed joins the names offered next time.
        ViewHelper.rememberUsernameInPrefs(this, loginNameText.getText().toString().trim());

        // Started for a result: the caller goes on with its own flow.
        if (getCallingActivity() != null) {
            // Only a result code is set, with no data intent; the caller learns of the login from
            // USER_LOGGED_IN alone.
            setResult(USER_LOGGED_IN);
            finish();
            return;
        }

        Intent intent;
        // The shared files move under the same extra key from the incoming intent to the outgoing
        // one, so the share screen gets the list this activity was started with.
        if (getIntent().hasExtra(ExternalShareActivity.SHARED_FILES_KEY)) {
            // Files shared from another app go on to be placed in a folder.
            ArrayList<File> sharedFiles = (ArrayList<File>) getIntent()
                    .getSerializableExtra(ExternalShareActivity.SHARED_FILES_KEY);
            intent = new Intent(this, ExternalShareActivity.class);
            intent.putExtra(ExternalShareActivity.SHARED_FILES_KEY, sharedFiles);
        } else {
            intent = new Intent(this, HomeScreenActivity.class);
        }
        // Finished first, so Back on the next screen does not return to the login.
        finish();
        // Calling startActivity after finish still works, because finish only schedules this
        // activity to close.
        startActivity(intent);
    }

    /**
     * Shows the server's message. Any retries count from an earlier attempt is hidden, since
     * setLoginRetriesLeft follows only for a wrong password.
     */
    @Override
    public void loginFailed(String errorMessage) {
        messageLabel.setText(errorMessage);
        messageLabel.setVisibility(View.VISIBLE);
        retriesLeftLabel.setVisibility(View.GONE);
        // The shake plays even when the text matches the last failure, so a repeated failure is
        // still noticed.
        YoYo.with(Techniques.Shake).duration(300).playOn(messageLabel);
    }

    @Override
    public void setLoginRetriesLeft(int retriesLeft) {
        // The plural form is chosen by retriesLeft and the same number fills the text's
        // placeholder; in English, 1 picks the resource's one form and 3 its other form.
        retriesLeftLabel.setText(getResources().getQuantityString(R.plurals.login_retries_left,
                retriesLeft, retriesLeft));
        // Stays visible until the next attempt or loginFailed hides it.
        retriesLeftLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCompanyLogo(Bitmap logo) {
        companyLogo.setImageBitmap(logo);
    }

    @Override
    public void connectionFailed(boolean isNoInternet) {
        // Try again repeats the button's checks with whatever the fields hold then.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.login_base_lay),
                getString(isNoInternet ? R.string.no_internet_connection : R.string.failed_to_connect),
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });
        // The snackbar lasts LENGTH_LONG and closes by itself, so a later connection failure
        // simply shows a new one.
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
        snackbar.show();
    }
}
