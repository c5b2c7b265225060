/*
 * Decrypts a Base64 string with AES in CBC mode and PKCS5 padding, where the decoded bytes hold a
 * one-block IV followed by the cipher text, and returns the plain text as UTF-8.
 */
package in.lantevio.www.smartlearningin;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static String decrypt(String strToDecrypt, String strKey) {

        byte[] keyBuffer = Base64.decode(strKey,Base64.DEFAULT);
        byte[] inputBuffer = Base64.decode(strToDecrypt,Base64.DEFAULT);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            byte[] ivBytes = new byte[blockSize];
            SecretKeySpec keySpec = new SecretKeySpec(keyBuffer, "AES");

            // the first block of the decoded input is the IV, the rest is the cipher text
            System.arraycopy(inputBuffer, 0, ivBytes, 0, blockSize);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            // The cipher text is everything after the IV; for 48 decoded bytes and a 16-byte block
            // that leaves 32 bytes.
            byte[] cipherText = new byte[inputBuffer.length - blockSize];
            System.arraycopy(inputBuffer, blockSize, cipherText, 0, cipherText.length);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(cipherText);
            return new String(decrypted, Charset.forName("UTF-8"));
        }
        catch (Exception e) {
            // A wrong key, bad padding or input shorter than one block all end here as null rather
            // than as an exception.
            return null;
        }
    }
}
