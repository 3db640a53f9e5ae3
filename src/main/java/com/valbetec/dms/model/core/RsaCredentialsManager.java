package com.valbetec.dms.model.core;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import com.valbetec.dms.model.abstracts.AbstractCredentialsManager;
import com.valbetec.dms.model.interfaces.CredentialsManager;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.Arrays;
import java.util.Calendar;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Credentials key handling for releases before Android M. A random AES key is wrapped with an RSA
 * pair from the Android key store and kept Base64-encoded in the "ValbeTec" prefs under
 * ENCRYPTED_AES_KEY.
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class RsaCredentialsManager extends AbstractCredentialsManager implements CredentialsManager {
    private static final String TAG = "RSA Credentials Manager";
    private static final String RSA = "RSA";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static RsaCredentialsManager instance;

    private RsaCredentialsManager(Context context) {
        super(context);
    }

    public static RsaCredentialsManager getInstance(Context context) {
        // The context from the first call is kept, and later calls ignore their argument.
        if (instance == null)
            instance = new RsaCredentialsManager(context);
        return instance;
    }

    @Override
    public void generateKeys(Context context) {
        try {
            // The pair is created only when the alias is absent, so repeated calls keep the
            // existing pair and any AES key wrapped with it stays readable. Errors are only
            // logged.
            if (!keyStore.containsAlias(ValbeTecCredentialsAlias)) {
                // Generate a key pair for encryption
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid for 30 years from now.
                end.add(Calendar.YEAR, 30);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(ValbeTecCredentialsAlias)
                        .setSubject(new X500Principal("CN=" + ValbeTecCredentialsAlias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA, "AndroidKeyStore");
                kpg.initialize(spec);
                kpg.generateKeyPair(); // Kept in the AndroidKeyStore under the alias
            }
        } catch (KeyStoreException e) {
            Log.e(TAG, "KE -> " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NSAE -> " + e.getMessage());
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "NSPE -> " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "IAPE -> " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public Key getKey() {
        // The key handed out is derived from the stored one. Its string bytes are hashed with
        // SHA-1 (20 bytes) and the first 16 are kept, giving an AES-128 key. The same stored key
        // gives the same result on every call.
        String aesKey = getAesKey();

        if (aesKey == null)
            return null;
        byte[] bytes = aesKey.getBytes();
        try {
            byte[] truncatedDigest = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(bytes), 16);
            return new SecretKeySpec(truncatedDigest, "AES");
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
    }

    private Key getEncryptionKey() {
        try {
            // Android key store entries take no password, so the protection parameter is null.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(ValbeTecCredentialsAlias, null);
            // Encryption uses the public key from the certificate, and getDecryptionKey returns
            // the matching private key.
            return keyEntry.getCertificate().getPublicKey();
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, "EK NSAE -> " + nsae.getMessage());
        } catch (UnrecoverableEntryException uee) {
            Log.e(TAG, "EK UEE -> " + uee.getMessage());
        } catch (KeyStoreException kse) {
            Log.e(TAG, "EK KSE -> " + kse.getMessage());
        }
        return null;
    }

    private Key getDecryptionKey() {
        try {
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(ValbeTecCredentialsAlias, null);
            return keyEntry.getPrivateKey();
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, "DK NSAE -> " + nsae.getMessage());
        } catch (UnrecoverableEntryException uee) {
            Log.e(TAG, "DK UEE -> " + uee.getMessage());
        } catch (KeyStoreException kse) {
            Log.e(TAG, "DK KSE -> " + kse.getMessage());
        }
        return null;
    }

    /**
     * Generates a random AES key, encrypts it using RSA and saves it in shared prefs
     *
     * @return RSA encrypted key, Base64 encoded
     */
    private String generateRandomAesKey() {
        //Generating a random 256-bit key
        try {
            // The 256-bit key is wrapped and stored before being returned, so the next getAesKey
            // call reads back the same value.
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();
            String aesEncKey = rsaEncrypt(secretKey.getEncoded(), getEncryptionKey());
            saveAesKeyToPrefs(aesEncKey);
            return aesEncKey;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Saves an AES key to the app's shared prefs
     *
     * @param aesEncKey String encrypted using RSA
     */
    private void saveAesKeyToPrefs(String aesEncKey) {
        context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putString("ENCRYPTED_AES_KEY", aesEncKey).apply();
    }

    /**
     * Decrypts the RSA encrypted AES key, generating one first if none is stored
     *
     * @return AES Keys in string format
     */
    @Nullable
    private String getAesKey() {
        String aesEncKey = context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("ENCRYPTED_AES_KEY", "");
        // An empty value means no key is stored yet, or it was cleared at logout. A new one is
        // generated then.
        if (aesEncKey.equals(""))
            aesEncKey = generateRandomAesKey();
        // The stored text is Base64, and rsaDecrypt decodes it before decrypting.
        return rsaDecrypt(aesEncKey.getBytes(), getDecryptionKey());
    }

    //RSA Encryption and Decryption Methods

    /**
     * Helper method for encrypting using RSA with given Keys
     *
     * @param secret Bytes to be encrypted
     * @param key    Key to be used for Encryption with RSA
     * @return Encrypted String
     */
    private String rsaEncrypt(byte[] secret, Key key) {
        try {
            // With RSA, ECB means a single block, and the 32-byte AES key fits in one
            // PKCS#1-padded block.
            Cipher inputCipher = Cipher.getInstance(RSA_MODE);
            inputCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedText = inputCipher.doFinal(secret);
            // Base64.DEFAULT adds line breaks, which Base64.decode with DEFAULT accepts on the way
            // back. Null is returned on any failure.
            return Base64.encodeToString(encryptedText, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Enc - No Such Algorithm Exec : " + e.getMessage());
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Enc - Invalid Key Exec : " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, "Enc - BPE Exec : " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Enc - IBS Exec : " + e.getMessage());
        }
        return null;
    }

    /**
     * Helper method for decrypting using RSA with given keys
     *
     * @param encryptedText Encrypted text to be decrypted with RSA
     * @param key           Key to be used for decryption with RSA
     * @return Decrypted String
     */
    private String rsaDecrypt(byte[] encryptedText, Key key) {
        try {
            Cipher output = Cipher.getInstance(RSA_MODE);
            output.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedBytes = output.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
            // getKey turns this string back into bytes before hashing.
            return new String(decryptedBytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Dec - No Such Algorithm Exec : " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "Dec - No Such Padding Exec : " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Dec - Invalid Key Exec : " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, "Dec - BP Exec : " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Dec - IBS Exec : " + e.getMessage());
        }
        return null;
    }

}
