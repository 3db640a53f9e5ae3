/*
 * Defines the life of the password key: generateKeys creates it once, getKey reads it, containsKey
 * tests for it and clearKeys drops it.
 */
package com.valbetec.dms.model.interfaces;

import android.content.Context;

import java.security.Key;
import java.security.KeyStore;

/**
 * Keeps the key that protects the saved login password in the Android KeyStore.
 * AbstractCredentialsManager holds the key store part; its subclasses say how the key is made.
 */
public interface CredentialsManager {

    KeyStore getKeyStore();

    boolean containsKey();

    /**
     * Creates the key only when none is stored under the credentials alias.
     */
    void generateKeys(Context context);

    /**
     * Null when the key store holds no usable key.
     */
    Key getKey();

    void clearKeys();
}
