/*
 * Supplies the key that the base class uses to encrypt and decrypt the stored password.
 * generateKeys creates an AES key inside the Android KeyStore under the shared alias only when
 * none exists yet, and getKey reads that key back. The base constructor loads the keystore before
 * calling generateKeys, so the keyStore field is already set when the alias check runs.
 */
package com.valbetec.dms.model.core;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.valbetec.dms.model.abstracts.AbstractCredentialsManager;
import com.valbetec.dms.model.interfaces.CredentialsManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.KeyGenerator;

/**
 * Singleton credentials manager whose AES-GCM key lives in the Android KeyStore under
 * ValbeTecCredentialsAlias.
 */
public class AesCredentialsManager extends AbstractCredentialsManager implements CredentialsManager {
    private static String TAG = "AES CREDENTIALS MANAGER";
    /**
     * Holds the first instance created, so the context given to later getInstance calls is not
     * used.
     */
    private static AesCredentialsManager instance;

    //region Constructor
    private AesCredentialsManager(Context context) {
        super(context);
    }

    public static AesCredentialsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AesCredentialsManager(context);
        }
        return instance;
    }
    //endregion

    //region Implemented from parent class
    @Override
    public void generateKeys(Context context) {

        try {
            // Reusing an existing key keeps previously saved passwords decryptable; making a new
            // key under the alias would leave them unreadable.
            if (!keyStore.containsAlias(ValbeTecCredentialsAlias)) {
                KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
                // The key allows only GCM with no padding, which matches the base cipher mode
                // "AES/GCM/NoPadding". Other modes would fail at cipher initialisation.
                gen.init(new KeyGenParameterSpec.Builder(ValbeTecCredentialsAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(true) //Each encryption takes a fresh random IV
                        .build());
                // The key is stored in the keystore under the alias and is not returned here.
                gen.generateKey();
            }
        } catch (KeyStoreException e) {
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm Exec : " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid Algorithm Exec : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "No Such Provider Exec : " + e.getMessage());
        }
    }

    @Override
    public Key getKey() {
        Key key = null;
        try {
            // No protection parameter is passed; the entry is read by alias alone.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) getKeyStore().getEntry(ValbeTecCredentialsAlias, null);
            key = entry.getSecretKey();
        } catch (NoSuchAlgorithmException e) {
            Log.e("GSK", "NSAE -> " + e.getMessage());
        } catch (UnrecoverableEntryException e) {
            Log.e("GSK", "UEE -> " + e.getMessage());
        } catch (KeyStoreException e) {
            Log.e("GSK", "KSE -> " + e.getMessage());
        }
        // Stays null if any caught exception occurred, and the base getPassword then returns null.
        return key;
    }
    //endregion
}
