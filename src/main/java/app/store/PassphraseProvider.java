/*
 * Provides passphrase-based encryption and a signing-certificate reference for the app package.
 * deriveKeys stretches a password and salt with PBKDF2 into a SecretKeyPair, which encrypt uses to
 * produce a CipherPayload authenticated with HMAC-SHA256 and decrypt uses to verify and reverse
 * one. Both encrypt and deriveKeys first call ensureInitialized, so SeedGenerator.warmUp has
 * completed once before random or key material is produced. getSignatureHash reads the package's
 * first signing certificate and returns a Base64 reference string with the raw SHA-1 digest,
 * choosing among four variants by an install flag and the API level, with getLegacySignatureHash
 * covering existing installs below API 28.
 */
package app.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import app.prefs.QuickPrefs;

import com.norrilor.serendipity.internal.storage.SeedGenerator;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class PassphraseProvider
{
    /**
     * Uppercase digits indexed by a 4-bit value; the signature methods lowercase the result
     * afterwards.
     */
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    /**
     * Set once SeedGenerator.warmUp has completed; shared by every caller of ensureInitialized.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Converts byte array to hexadecimal string.
     */
    public static String toHex(byte[] bytes) {
        // Each byte becomes two characters, so the result is twice the input length and an empty
        // array gives an empty string.
        char[] hexadecimals = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF before the shift keeps negative bytes from sign-extending: byte
            // 0xA7 is -89, (0xA7 & 0xFF) >>> 4 = 10 gives 'A' and 0xA7 & 0x0F = 7 gives '7', so
            // the pair is "A7".
            hexadecimals[i * 2] = hexDigits[(bytes[i] & 0xFF) >>> 4];
            hexadecimals[i * 2 + 1] = hexDigits[bytes[i] & 0x0F];
        }
        return new String(hexadecimals);
    }

    /**
     * Gets legacy signature hash of the package signature.
     */
    public static Pair getLegacySignatureHash(Context context) {
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (appInfo.signatures != null && appInfo.signatures.length > 0) {

                // Only the first reported signature is used.
                Signature libSignature = appInfo.signatures[0];
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(libSignature.toByteArray()));
                // The cast requires an RSA key; any other key type throws ClassCastException,
                // which the catch turns into the error pair.
                RSAPublicKey jk = (RSAPublicKey) x509.getPublicKey();
                // BigInteger.hashCode folds the modulus into an int, which is appended in decimal
                // with its sign.
                int moduli = jk.getModulus().hashCode();

                MessageDigest md = MessageDigest.getInstance("SHA1");
                // This holds the 20-byte SHA-1 digest of the whole encoded certificate, not of the
                // public key alone.
                final byte[] publicKey = md.digest(x509.getEncoded());
                String sig = toHex(publicKey).toLowerCase(Locale.ENGLISH);

                // For example, a 40-character lowercase hex digest followed by a modulus hash of
                // -1234 gives the digest text plus "-1234", which is then Base64-encoded from
                // UTF-8.
                String ref = sig + moduli;
                String appRef = Base64.encodeToString(ref.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

                return new Pair<>(appRef, publicKey);
            }
        } catch (Exception ignored) {
        }
        // Reached when no signature is reported or any step throws; callers get the marker string
        // "error" with fixed bytes instead of an exception.
        return new Pair<>("error", "99999999".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decrypts data given cipherPayload and derived keys.
     *
     * @throws GeneralSecurityException exception.
     */
    public static String decrypt(CipherPayload civ, SecretKeyPair derivedKeys) throws
            GeneralSecurityException
    {
        // Validate mac.
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(derivedKeys.macKey);
        // encrypt stores the AES ciphertext in the payload's mac field and the tag in its
        // ciphertext field, so here the MAC is computed over the IV plus civ.mac and checked
        // against civ.ciphertext.
        byte[] iv_cipher = new byte[civ.iv.length + civ.mac.length];
        System.arraycopy(civ.iv, 0, iv_cipher, 0, civ.iv.length);
        System.arraycopy(civ.mac, 0, iv_cipher, civ.iv.length, civ.mac.length);
        byte[] computedMac = hmac.doFinal(iv_cipher);

        byte[] storedMac = civ.ciphertext;
        // A length mismatch fails the check without comparing bytes; HMAC-SHA256 tags are 32
        // bytes.
        boolean macValidated = computedMac.length == storedMac.length;
        if (macValidated) {
            // Compare every byte so the time taken does not depend on where a mismatch is.
            int diff = 0;
            for (int i = 0; i < computedMac.length; i++) {
                diff |= computedMac[i] ^ storedMac[i];
            }
            macValidated = diff == 0;
        }
        // Verification comes before decryption, so a payload that fails the MAC, including one
        // made with a different key, is never decrypted.
        if (!macValidated) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }

        // Decrypt.
        Cipher decryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decryption.init(Cipher.DECRYPT_MODE,
                derivedKeys.encryptionKey,
                new IvParameterSpec(civ.iv));
        // civ.mac holds the AES ciphertext; wrong padding throws BadPaddingException, and the
        // plaintext is always decoded as UTF-8.
        byte[] plaintext = decryption.doFinal(civ.mac);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    /**
     * Encrypts document given document, derived keys and charSet.
     *
     * @return CipherPayload generated from encryption.
     * @throws InvalidAlgorithmParameterException exception.
     * @throws InvalidKeyException                exception.
     * @throws NoSuchAlgorithmException           exception.
     * @throws BadPaddingException                exception.
     * @throws IllegalBlockSizeException          exception.
     * @throws NoSuchPaddingException             exception.
     */
    public static CipherPayload encrypt(String document, SecretKeyPair derivedKeys, Charset charSet) throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        // The caller's charset sets the plaintext bytes; decrypt turns them back into text with
        // UTF-8.
        final byte[] data = document.getBytes(charSet);
        // Runs before the SecureRandom below is created, so warmUp has finished before the IV is
        // drawn.
        ensureInitialized();
        // Encrypt.
        SecureRandom random = new SecureRandom();
        // A fresh random 16-byte IV, one AES block, on each call means the same document encrypts
        // differently each time.
        byte[] ivData = new byte[16];
        random.nextBytes(ivData);
        final Cipher encryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryption.init(Cipher.ENCRYPT_MODE, derivedKeys.encryptionKey, new IvParameterSpec(ivData));
        final byte[] iv = encryption.getIV();
        // PKCS5 padding always adds 1 to 16 bytes: a 20-byte document gives 32 bytes of
        // ciphertext, and a 16-byte one also gives 32.
        final byte[] ciphertext = encryption.doFinal(data);

        // Generate mac.
        final Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(derivedKeys.macKey);
        // The tag covers IV and ciphertext together, so changing either makes verification in
        // decrypt fail.
        final byte[] iv_ciphertext = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, iv_ciphertext, 0, iv.length);
        System.arraycopy(ciphertext, 0, iv_ciphertext, iv.length, ciphertext.length);
        final byte[] mac = hmac.doFinal(iv_ciphertext);

        // The constructor's order is (mac, iv, ciphertext), so the ciphertext lands in the mac
        // field and the tag in the ciphertext field, the layout decrypt reads.
        return new CipherPayload(ciphertext, iv, mac);
    }

    public static void ensureInitialized() {
        // The unlocked read skips the lock once the flag is set, and the second read inside the
        // lock stops two threads that both saw false from warming up twice. If warmUp throws, the
        // flag stays false and the next call tries again.
        if(!initialized.get()){
            synchronized (SeedGenerator.class) {
                if(!initialized.get()) {
                    SeedGenerator.warmUp();
                    initialized.set(true);
                }
            }
        }
    }

    /**
     * Key derivation from a password and salt.
     *
     * @param password The password to derive keys from.
     * @param salt     The salt to derive keys from.
     * @return keys derived from the password.
     * @throws NoSuchAlgorithmException   exception.
     * @throws InvalidKeySpecException    exception.
     */
    public static SecretKeyPair deriveKeys(String password, byte[] salt) throws
            NoSuchAlgorithmException,
            InvalidKeySpecException
    {
        ensureInitialized();
        // 100 PBKDF2 iterations with HMAC-SHA1 and a 384-bit output give 48 bytes, exactly 16 + 32
        // for the two keys; the same password and salt always yield the same keys, and PBEKeySpec
        // rejects an empty salt.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 100, 384);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] bytes = factory.generateSecret(spec).getEncoded();

        // Bytes 0-15 become the AES-128 key and bytes 16-47 the HMAC-SHA256 key, so the two keys
        // share no bytes.
        byte[] encryptionKeyBytes = new byte[16];
        System.arraycopy(bytes, 0, encryptionKeyBytes, 0, encryptionKeyBytes.length);
        byte[] hmacKeyBytes = new byte[32];
        System.arraycopy(bytes, encryptionKeyBytes.length, hmacKeyBytes, 0, hmacKeyBytes.length);

        SecretKeySpec encryptionKey = new SecretKeySpec(encryptionKeyBytes, "AES");
        SecretKeySpec hmacKey = new SecretKeySpec(hmacKeyBytes, "HmacSHA256");

        return new SecretKeyPair(encryptionKey, hmacKey);
    }

    /**
     * Gets signature hash of package signature.
     */
    public static Pair<String, byte[]> getSignatureHash(Context context) {
        // The flag defaults to false, so a device without it is treated as an existing
        // installation.
        boolean isNewInstallation = context.getSharedPreferences("norrilor_quick_shared_preferences", Context.MODE_PRIVATE).getBoolean("IS_NEW_INSTALLATION", false);
        if (isNewInstallation) {
            // API 28 and later read signing certificates through SigningInfo.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo;
                    Signature[] signatures;
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    // With several signers the APK's current signers are used, otherwise the
                    // certificate history; either way only element 0 is hashed.
                    if (signingInfo.hasMultipleSigners()) {
                        signatures = signingInfo.getApkContentsSigners();
                    } else {
                        signatures = signingInfo.getSigningCertificateHistory();
                    }
                    if (signatures != null && signatures.length > 0) {
                        Signature libSignature = signatures[0];
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(libSignature.toByteArray()));

                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        final byte[] publicKey = md.digest(x509.getEncoded());
                        String sig = toHex(publicKey).toLowerCase(Locale.ENGLISH);
                        String appRef = Base64.encodeToString(sig.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        return new Pair<>(appRef, publicKey);
                    }
                } catch (Exception ignored) {
                }
                // Same fallback pair as the other branches when nothing is found or a step throws.
                return new Pair<>("error", "99999999".getBytes(StandardCharsets.UTF_8));
            } else {
                // New installations hash the certificate alone, without the key modulus.
                try {
                    PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    if (appInfo.signatures != null && appInfo.signatures.length > 0) {
                        Signature libSignature = appInfo.signatures[0];
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(libSignature.toByteArray()));

                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        final byte[] publicKey = md.digest(x509.getEncoded());
                        String sig = toHex(publicKey).toLowerCase(Locale.ENGLISH);
                        String appRef = Base64.encodeToString(sig.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        return new Pair<>(appRef, publicKey);
                    }
                } catch (Exception ignored) {
                }
                return new Pair<>("error", "99999999".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo;
                    Signature[] signatures;
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    if (signingInfo.hasMultipleSigners()) {
                        signatures = signingInfo.getApkContentsSigners();
                    } else {
                        signatures = signingInfo.getSigningCertificateHistory();
                    }
                    if (signatures != null && signatures.length > 0) {
                        Signature libSignature = signatures[0];
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(libSignature.toByteArray()));
                        RSAPublicKey jk = (RSAPublicKey) x509.getPublicKey();
                        int moduli = jk.getModulus().hashCode();

                        // On API 30 exactly the live modulus hash is saved; above 30 the saved
                        // value is used instead, falling back to the live value when it is 0,
                        // while API 28 and 29 always use the live value.
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                            QuickPrefs.setModulus(context, moduli);
                        } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            int intMod = QuickPrefs.getModulus(context);
                            moduli = intMod == 0 ? moduli : intMod;
                        }

                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        final byte[] publicKey = md.digest(x509.getEncoded());
                        String sig = toHex(publicKey).toLowerCase(Locale.ENGLISH);
                        String ref = sig + moduli;
                        String appRef = Base64.encodeToString(ref.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        return new Pair<>(appRef, publicKey);
                    }
                } catch (Exception ignored) {
                }
                return new Pair<>("error", "99999999".getBytes(StandardCharsets.UTF_8));
            } else {
                // Existing installations below API 28 use the legacy derivation, which also
                // appends the modulus hash.
                return getLegacySignatureHash(context);
            }
        }
    }
}
