package com.valbetec.dms.model.abstracts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.model.interfaces.CredentialsManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Class is an abstract form of all credentials management classes.
 * Facilitates generic storage of the Screen Lock independent keys in Android KeyStore.
 * It provides an interface which needs to be implemented based on the level of security required.
 */
public abstract class AbstractCredentialsManager implements CredentialsManager {

    protected static final String AndroidKeyStore = "AndroidKeyStore";
    protected static String ValbeTecCredentialsAlias = "SD_CREDENTIALS";
    private static final String TAG = "Abs CredentialsManager";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    /**
     * The 12-byte IV of passwords saved before each encryption got its own IV. Only decryption of
     * such a stored password, which carries no IV, still uses it.
     */
    private static final byte[] IV = new byte[]{-110, -107, 88, 99, 125, 45, 70, 58, 82, 20, -51, 110};
    /**
     * 128 is the GCM tag length in bits, so each ciphertext carries 16 extra tag bytes.
     */
    private GCMParameterSpec spec = new GCMParameterSpec(128, IV);

    protected KeyStore keyStore;
    protected Context context;

    //region Constructor
    protected AbstractCredentialsManager(Context context) {
        // The context must be set, and the keystore loaded, before generateKeys runs. The subclass
        // reads the keyStore field directly.
        this.context = context;
        getKeyStore();
        generateKeys(context);
    }
    //endregion

    //region region Key Store Related Methods
    /**
     * Method returns the KeyStore to use AES on Android
     *
     * @return Initialized Key Store
     */
    @Override
    public KeyStore getKeyStore() {
        try {
            if (keyStore == null) {
                // The Android KeyStore must be loaded before it can be queried. It takes no stream
                // or password, hence null.
                keyStore = KeyStore.getInstance(AndroidKeyStore);
                keyStore.load(null);
            }
        } catch (KeyStoreException e) {
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm Exec : " + e.getMessage());
        } catch (CertificateException e) {
            Log.e(TAG, "Certificate Exec : " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IO Exec : " + e.getMessage());
        }
        // Load errors are logged, not thrown, so this can return null.
        return keyStore;
    }

    @Override
    public boolean containsKey() {
        try {
            if (getKeyStore().containsAlias(ValbeTecCredentialsAlias)) {
                return true;
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return false;
    }
    //endregion

    //region Implemented from this class
    public void securePassword(String password) {
        // Makes sure a key exists before encrypting, for example after clearKeys removed it. An
        // existing key is kept.
        generateKeys(ValbeTec.getValbeTecContext());
        Key key = getKey();
        // If encryption fails, null is saved. Putting null in SharedPreferences removes the entry.
        saveEncryptedPasswordToPrefs(AesEncrypt(password, key));
    }

    public String getPassword() {
        Key key = getKey();
        // Without a key nothing stored can be decrypted, so null is returned before prefs are
        // read.
        if(key == null){
            return null;
        }
        return AesDecrypt(getEncryptedPasswordFromPrefs(), key);
    }

    private void saveEncryptedPasswordToPrefs(String encryptedPassword){
        // Save and read must use the same prefs file "ValbeTec" and key "ENCRYPTED_PASSWORD".
        // Changing either leaves the stored value unreadable.
        SharedPreferences prefs = context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE);
        prefs.edit().putString("ENCRYPTED_PASSWORD", encryptedPassword).apply();
    }

    private String getEncryptedPasswordFromPrefs(){
        SharedPreferences prefs = context.getSharedPreferences("ValbeTec", Context.MODE_PRIVATE);
        return prefs.getString("ENCRYPTED_PASSWORD", "");
    }

    private String AesEncrypt(String plainText, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // No IV is passed, so the cipher picks a fresh random one for every encryption.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            // Output is the Base64 IV and a colon, then ciphertext plus the 16-byte tag,
            // Base64-encoded with DEFAULT flags. For example, an 8-byte password gives 24 bytes,
            // which becomes 32 Base64 characters plus a line break. Decryption reads the IV back.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch ( NoSuchPaddingException e) {
            Log.e(TAG, "Encrypting NSpadE -> " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Encrypting NSAE -> " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, "Encrypting BPE -> " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Encrypting IBSE -> " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Encrypting IVKE -> " + e.getMessage());
        }

        // Every caught failure ends here and returns null.
        return null;
    }

    private String AesDecrypt(String encryptedText, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // Text without a colon was saved with the old fixed IV.
            int colon = encryptedText.indexOf(':');
            cipher.init(Cipher.DECRYPT_MODE, key, colon < 0 ? spec
                    : new GCMParameterSpec(128, Base64.decode(encryptedText.substring(0, colon), Base64.DEFAULT)));
            // doFinal checks the GCM tag. A different key or altered text throws
            // AEADBadTagException, a BadPaddingException subclass, so this method returns null.
            byte[] decodedBytes = cipher.doFinal(Base64.decode(encryptedText.substring(colon + 1), Base64.DEFAULT));
            return new String(decodedBytes);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "Decrypting NSpadE -> " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Decrypting NSAE -> " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, "Decrypting BPE -> " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Decrypting IBSE -> " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Decrypting IVKE -> " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
        }

        return null;
    }

    @Override
    public void clearKeys(){
        try {
            // After deletion the stored ciphertext can no longer be decrypted. The next
            // securePassword creates a new key.
            getKeyStore().deleteEntry(ValbeTecCredentialsAlias);
        } catch (KeyStoreException e) {
            Log.e("Keystore", "Entry deleted");
        }
    }
    //endregion
}
