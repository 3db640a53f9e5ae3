/*
 * Lets the user enter the server address, asks the presenter to check it, and on success saves it
 * and opens the login screen. While this screen runs the base URL is marked as deferred, and only
 * validationSuccess clears that mark. If this screen was started for a result, login is also
 * started for a result and a successful login is passed back as
 * DOMAIN_VALIDATED_AND_USER_LOGGED_IN; otherwise login replaces this screen and receives the
 * domain plus any shared files from the original intent.
 */
package com.valbetec.dms.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.valbetec.dms.R;
import com.valbetec.dms.presenter.DomainValidationPresenterImpl;
import com.valbetec.dms.presenter.interfaces.DomainValidationPresenter;
import com.valbetec.dms.view.interfaces.DomainValidationView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.File;
import java.util.ArrayList;

public class DomainValidationActivity extends BaseActivity implements DomainValidationView {


    public static final String tag = "Domain Validation";
    /**
     * Request code the splash starts this screen with, and the result returned once the login
     * started from here has succeeded.
     */
    public static final int REQUEST_VALIDATION_CODE = 100;
    public static final int DOMAIN_VALIDATED_AND_USER_LOGGED_IN = 201;
    /**
     * Input for the server address; a previously saved address is filled in during onCreate.
     */
    AutoCompleteTextView editText;
    CardView validateButton;
    DomainValidationPresenter presenter;
    MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new DomainValidationPresenterImpl(this);
        setContentView(R.layout.activity_domain_validation);
        ViewHelper.setTaskBarColored(this);
        // Marks the base URL as deferred while a domain is being chosen; validationSuccess clears
        // it.
        ViewHelper.setBaseUrlDeferred(this,true);
        initAllViews();
        // A saved address is shown so the user can keep or edit it; an empty stored value leaves
        // the field blank.
        if(!ViewHelper.getBaseUrlFromPreferences(this).equals("")){
            editText.setText(ViewHelper.getBaseUrlFromPreferences(this));
        }
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

   private void validate(){
       // The entry is trimmed, so input of only spaces counts as empty and is rejected here
       // without calling the presenter.
       String enteredUrl=editText.getText().toString().trim();
       if(enteredUrl.equals("")){
           Toast.makeText(getApplicationContext(),getResources().getString(R.string.url_empty),Toast.LENGTH_LONG).show();
           YoYo.with(Techniques.Shake).duration(300).playOn(editText);
           editText.setHint("");
       }
        else {
           presenter.validateDomain(enteredUrl);
       }
    }

    @Override
    public void showProgress() {
        // progressDialog is built in initAllViews, which runs after the presenter is created; the
        // null check covers calls that arrive before that.
        if(progressDialog!=null)
            progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    public void validationSuccess(String enteredUrl) {
        // The deferred mark is cleared and the URL saved before login is opened, so the address is
        // already stored when login starts.
        ViewHelper.setBaseUrlDeferred(this,false);
        Toast.makeText(getApplicationContext(),"Welcome!",Toast.LENGTH_LONG).show();
        ViewHelper.saveBaseUrlToPreferences(this,enteredUrl);
        // getCallingActivity is non-null only when this screen was started for a result, which
        // decides how login is opened.
        navigateToLogin(enteredUrl,getCallingActivity()!=null);
    }

    @Override
    public void validationFailed() {
        Toast.makeText(getApplicationContext(),getString(R.string.E10001),Toast.LENGTH_LONG)
                .show();
        YoYo.with(Techniques.Shake).duration(300).playOn(editText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the login request started below, and USER_LOGGED_IN is the login result handled
        // here. It is passed to this screen's caller as DOMAIN_VALIDATED_AND_USER_LOGGED_IN.
        if(requestCode==110 && resultCode==LoginActivity.USER_LOGGED_IN){
            Log.e("Result in DVA","User Logged In");
           setResult(DOMAIN_VALIDATED_AND_USER_LOGGED_IN);
           finish();
        }
    }

    public void navigateToLogin(String domain,boolean forResult){
        Intent i=new Intent(this,LoginActivity.class);
        // For a result, login starts with request code 110 and this screen stays open to relay the
        // outcome; the domain and shared files are not added in that case.
        if(forResult)
            startActivityForResult(i,110);
        else{
            if(getIntent().getExtras()!=null){
                if(getIntent().getExtras().containsKey(ExternalShareActivity.SHARED_FILES_KEY)){
                    // Files shared into the app arrive as a serialized ArrayList of File and are
                    // forwarded unchanged to the login intent under the same key.
                    ArrayList<File> sharedFiles=(ArrayList<File>)getIntent().getSerializableExtra
                            (ExternalShareActivity.SHARED_FILES_KEY);
                    i.putExtra(ExternalShareActivity.SHARED_FILES_KEY,sharedFiles);
                }
            }
            i.putExtra("DOMAIN",domain);
            // This screen finishes before login starts, so back from login does not return here.
            finish();
            startActivity(i);
        }
    }

    /**
     * A method to initialize all views
     */
    void initAllViews(){
        editText=findViewById(R.id.et_company_url);
        validateButton=findViewById(R.id.but_validate);
        // The dialog shows an indeterminate spinner and cannot be cancelled, so it stays until
        // dismissProgress is called.
        progressDialog=new MaterialDialog.Builder(this).content(getResources().getString(R.string.CheckDomain))
                .progress(true,100).cancelable(false).
                        widgetColor(ContextCompat.getColor(this,R.color.primaryColorDark)).build();
    }

    @Override
    public void connectionFailed(boolean noInternet) {
        // The retry action reruns validate with whatever the field holds at that moment.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.domain_validation_base_lay), noInternet?getString(R.string.no_internet_connection):getString(R.string.failed_to_connect), Snackbar.LENGTH_LONG).setAction("Try Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.primaryColor));
        snackbar.show();
    }
}
