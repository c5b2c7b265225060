/*
 * Checks AesUtils.decrypt against text sealed here with AES in CBC mode with PKCS5 padding. The
 * sealed form is the IV followed by the cipher text, Base64-encoded. The test uses one matching
 * key and one wrong key.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    static String encrypt(String text, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Worked size: the 13-byte text pads to one 16-byte block, so the sealed bytes are 16 of
        // IV plus 16 of body, 32 in all.
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.encodeToString(all, Base64.DEFAULT);
    }

    @Test
    public void decryptsIvThenCipherTextAndRefusesAWrongKey() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        String sealed = encrypt("archive check", key, iv);

        // The sealed text and the key both pass through Base64.DEFAULT, whose output ends in a
        // line break, so decrypt is given text with that trailing newline.
        assertEquals("archive check", AesUtils.decrypt(sealed, Base64.encodeToString(key, Base64.DEFAULT)));
        String wrongKey = Base64.encodeToString("another key 1234".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // A key of the right length that does not match is expected to give null, not an exception
        // or wrong text.
        assertNull(AesUtils.decrypt(sealed, wrongKey));
    }
}
