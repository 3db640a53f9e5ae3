/*
 * Screen that asks for a username and requests a password reset for it. Input is checked locally,
 * then handed to a ForgotPasswordPresenterImpl built with this activity as its view. The presenter
 * answers through the ResetPasswordView callbacks below, which show or hide a blocking progress
 * dialog, toast a failure, finish on success or offer a retry snackbar when the connection fails.
 */
package com.valbetec.dms.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.valbetec.dms.R;
import com.valbetec.dms.presenter.ForgotPasswordPresenterImpl;
import com.valbetec.dms.presenter.interfaces.ForgotPasswordPresenter;
import com.valbetec.dms.view.interfaces.ResetPasswordView;
import com.valbetec.dms.view.misc.ViewHelper;

public class ForgotPasswordActivity extends BaseActivity implements ResetPasswordView {

    private ForgotPasswordPresenter presenter;
    private TextInputEditText editText;

    CardView resetButton;
    MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ViewHelper.setTaskBarColored(this);

        // Must run before the click listener is attached, because resetButton is only assigned
        // inside initAllViews and would otherwise still be null.
        initAllViews();

        //attach your presenter here
        presenter = new ForgotPasswordPresenterImpl(this);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a strictly empty field is rejected: the layout shakes, a toast appears and
                // no request is sent. Whitespace such as a single space is passed to the presenter
                // unchanged.
                if (editText.getText().toString().equals("")) {
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .playOn(findViewById(R.id.til_reset_password));
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_empty), Toast.LENGTH_LONG).show();
                } else {
                    presenter.resetPassword(editText.getText().toString());
                }
            }
        });

    }

    private void initAllViews() {
        //initialise view objects
        resetButton = findViewById(R.id.but_reset);

        editText = findViewById(R.id.tiet_reset_password);

        // Indeterminate spinner that cannot be cancelled by the user, so it stays up until
        // dismissProgress is called.
        progressDialog = new MaterialDialog.Builder(ForgotPasswordActivity.this)
                .content(getResources().getString(R.string.pleaseWait))
                .progress(true, 100)
                .cancelable(false)
                .widgetColor(ContextCompat.getColor(this, R.color.primaryColorDark))
                .build();
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void resetFailed(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetSuccess() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.PasswordResetMessage), Toast.LENGTH_LONG).show();
        navigateToLogin();
    }

    /**
     * Finishing returns the user to whatever activity sits beneath this one on the back stack; no
     * new screen is started here.
     */
    public void navigateToLogin() {
        finish();
    }

    @Override
    public void connectionFailed(boolean isOffline) {
        // The text depends on isOffline: true shows the no-internet message, false the generic
        // connection failure.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.forgot_password_base_lay),
                        getString(isOffline ? R.string.no_internet_connection : R.string.failed_to_connect),
                        Snackbar.LENGTH_LONG)
                .setAction("Try Again", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeats the button's check so a retry from the snackbar obeys the same
                        // empty-field rule before calling the presenter again.
                        if (editText.getText().toString().equals("")) {
                            YoYo.with(Techniques.Shake)
                                    .duration(300)
                                    .playOn(findViewById(R.id.til_reset_password));
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_empty), Toast.LENGTH_LONG).show();
                        } else {
                            presenter.resetPassword(editText.getText().toString());
                        }
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.primaryColor));
        snackbar.show();
    }
}
