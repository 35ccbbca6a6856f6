package caltadex.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption for DSN uploads. Mode 1 uses the device's default RSA key pair, made on first
 * use in the context's private files; mode 2 uses AES-128 with a key derived from a password.
 * Every method returns 0 on success and -1 on any failure, which is logged.
 */
public class DataCryptoUtils {
    private static final String TAG = "DataCryptoUtils";

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY_FILE = "dsn_default_rsa.pub";
    private static final String PRIVATE_KEY_FILE = "dsn_default_rsa.key";

    /**
     * Encrypts src into dest, blockSize bytes of plain text per RSA block.
     */
    public int encryptWithDefaultPublicKey(Context context, File src, File dest, int blockSize) {
        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            // With the 2048-bit default key and PKCS#1 padding, each block holds at most 256 − 11
            // = 245 bytes. A larger blockSize makes doFinal throw, and the method returns -1.
            cipher.init(Cipher.ENCRYPT_MODE, getDefaultKeyPair(context).getPublic());
            cipherBlocks(cipher, src, dest, blockSize);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "encryptWithDefaultPublicKey:" + e);
            // Removes a partly written dest so that a failure leaves no partial output.
            dest.delete();
            return -1;
        }
    }

    /**
     * Decrypts what encryptWithDefaultPublicKey wrote, one key-size block at a time. The key only
     * asks for the decryption: the default private key does it.
     */
    public int decryptWithDefaultPrivateKey(Context context, File src, File dest, String key,
            int blockSize) {
        try {
            RSAPrivateKey privateKey = (RSAPrivateKey) getDefaultKeyPair(context).getPrivate();
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Every RSA cipher block is exactly the modulus size, e.g. (2048 + 7) / 8 = 256 bytes,
            // so decryption reads in those units.
            cipherBlocks(cipher, src, dest, (privateKey.getModulus().bitLength() + 7) / 8);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "decryptWithDefaultPrivateKey:" + e);
            dest.delete();
            return -1;
        }
    }

    /**
     * Encrypts src into dest with AES-128 (CBC), the key derived from the password with PBKDF2.
     * dest starts with the salt and the IV; blockSize is the read buffer's size.
     */
    public int aes128EncryptFiles(File src, File dest, String key, int blockSize) {
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest)) {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(iv);
            // A fresh random salt per file gives each file its own key: 10000 PBKDF2 iterations
            // with 128 bits of output make a 16-byte AES key.
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, 10000, 128);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(iv));
            // Salt and IV are written in the clear ahead of the cipher text. These 32 bytes are
            // what decryption needs to rederive the key and start CBC.
            out.write(salt);
            out.write(iv);
            OutputStream cipherOut = new CipherOutputStream(out, cipher);
            byte[] buffer = new byte[blockSize];
            int len;
            while ((len = in.read(buffer)) > 0) {
                cipherOut.write(buffer, 0, len);
            }
            // The try block closes only out. Closing cipherOut is what writes the final padded
            // block, e.g. a 20-byte file becomes 32 + 32 = 64 bytes.
            cipherOut.close();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "aes128EncryptFiles:" + e);
            dest.delete();
            return -1;
        }
    }

    /**
     * Writes each blockSize bytes of src through the RSA cipher to dest.
     */
    private static void cipherBlocks(Cipher cipher, File src, File dest, int blockSize)
            throws Exception {
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest)) {
            byte[] block = new byte[blockSize];
            int len;
            // readNBytes fills the block unless the file ends, so every block but the last is full
            // and each goes through doFinal on its own. For example, 500 bytes with blockSize 245
            // gives 245, 245 and 10. An empty file gives an empty dest.
            while ((len = in.readNBytes(block, 0, blockSize)) > 0) {
                out.write(cipher.doFinal(block, 0, len));
            }
        }
    }

    /**
     * The default RSA 2048 key pair, kept in the context's files folder.
     */
    private static synchronized KeyPair getDefaultKeyPair(Context context) throws Exception {
        // The class lock keeps two first calls from each generating and writing a different pair.
        File publicFile = new File(context.getFilesDir(), PUBLIC_KEY_FILE);
        File privateFile = new File(context.getFilesDir(), PRIVATE_KEY_FILE);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // Both files must exist. If only one does, a new pair overwrites it, and files encrypted
        // with the earlier pair no longer decrypt.
        if (publicFile.exists() && privateFile.exists()) {
            byte[] publicBytes = Files.readAllBytes(publicFile.toPath());
            byte[] privateBytes = Files.readAllBytes(privateFile.toPath());
            return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(publicBytes)),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(privateBytes)));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        context.getFilesDir().mkdirs();
        // Public key in X.509 form and private key in PKCS#8, the forms read back above.
        Files.write(publicFile.toPath(), keyPair.getPublic().getEncoded());
        Files.write(privateFile.toPath(), keyPair.getPrivate().getEncoded());
        return keyPair;
    }
}
