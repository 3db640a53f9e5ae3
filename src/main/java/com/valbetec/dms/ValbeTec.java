/*
 * Sets up process-wide state once, when the application starts: the Stetho debugging bridge, three
 * icon fonts, and two image loader singletons that share ValbeTecImageDownloader, the second also
 * decoding SVG. The static context must be assigned before the loaders are built, because both
 * downloaders receive it. On Android 8.0 and later, onCreate also registers a receiver for
 * upload-complete and offline broadcasts. Preference key names are exposed as constants.
 */
package com.valbetec.dms;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.stetho.Stetho;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valbetec.dms.model.core.ValbeTecImageDownloader;
import com.valbetec.dms.model.core.SvgDecoder;
import com.valbetec.dms.model.core.SvgImageLoader;
import com.valbetec.dms.view.misc.SmartReceiver;

public class ValbeTec extends Application {

    /**
     * Names a preferences store, and the PREFS_ constants below are key strings; this class only
     * declares them and stores no values.
     */
    public static final String VALBETEC_PREFS = "ValbeTec";
    public static final String PREFS_SD_USERNAME = "USERNAME";
    public static final String PREFS_SD_USERNAME_HISTORY = "USERNAME_HISTORY";
    public static final String PREFS_SD_SESSION_ID = "SESSION_ID";
    public static final String PREFS_SD_ENC_PASSWORD = "ENCRYPTED_PASSWORD";
    public static final String PREFS_ENC_AES_KEY = "ENCRYPTED_AES_KEY";
    public static final String PREFS_BASE_URL = "BASE_URL";
    public static final String PREFS_BASE_URL_DEFERRED = "BASE_URL_DEFERRED";
    public static final String PREFS_PREFERRED_LANGUAGE = "PREFERRED_LANGUAGE";
    public static final String PREFS_USER_DETAILS = "USER_DETAILS";

    /**
     * Set only in onCreate, so getValbeTecContext returns null before the application is created.
     */
    private static Context context;

    @Override
    public void onCreate(){
        super.onCreate();

        Stetho.initializeWithDefaults(this);

        // Must be assigned before the loaders below, which pass it to ValbeTecImageDownloader.
        // Before this line it is still null.
        context = getApplicationContext();
        // Iconics is initialised before any font is registered with it.
        Iconics.init(this);
        Iconics.registerFont(FontAwesome.INSTANCE);
        Iconics.registerFont(GoogleMaterial.INSTANCE);
        Iconics.registerFont(CommunityMaterial.INSTANCE);

        //Setup Image Loaders
        initImageLoader();
        initSvgImageLoader();

        //Receiver for upload and offline broadcasts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.valbetec.dms.UPLOAD_COMPLETE");
            intentFilter.addAction("com.valbetec.dms.ADDING_TO_OFFLINE");
            // Registered on the application context and never unregistered here, so it stays
            // active for the whole process.
            context.registerReceiver(new SmartReceiver(), intentFilter);
        }
    }

    private void initImageLoader(){
        // Routes every image request of the shared ImageLoader through ValbeTecImageDownloader,
        // which gets the application context set in onCreate.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                 .imageDownloader(new ValbeTecImageDownloader(context))
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initSvgImageLoader(){
        // Same downloader as initImageLoader plus SvgDecoder, kept in a separate SvgImageLoader
        // singleton so SVG decoding does not change the default loader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ValbeTecImageDownloader(context))
                .imageDecoder(new SvgDecoder(true))
                .build();
        SvgImageLoader.getInstance().init(config);
    }

    /**
     * Gives code that has no Context of its own access to the application context.
     */
    public static Context getValbeTecContext() {
        return ValbeTec.context;
    }
}
