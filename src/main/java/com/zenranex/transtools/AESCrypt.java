package com.zenranex.transtools;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over whole buffers. decrypt strips only well-formed padding and never
 * throws on it, so a wrong key reaches EncDecUtils' "invalid secretkey" check.
 */
public final class AESCrypt {
    private Cipher cipher;

    static boolean isKeySizeValid(int len) {
        return len == 16 || len == 24 || len == 32;
    }

    /**
     * encrypt and decrypt use the cipher from the last init, so the decrypting flag must match the
     * call made.
     */
    public void init(boolean decrypting, String algorithm, byte[] key) throws GeneralSecurityException {
        // Padding is added and checked here by hand, so doFinal always gets whole 16-byte blocks.
        cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        cipher.init(decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
    }

    public byte[] encrypt(byte[] clear) throws GeneralSecurityException {
        // Always adds 1 to 16 bytes: 20 bytes get 12 bytes of value 12; 32 bytes get a full block
        // of 16s.
        int pad = 16 - clear.length % 16;
        byte[] buf = Arrays.copyOf(clear, clear.length + pad);
        Arrays.fill(buf, clear.length, buf.length, (byte) pad);
        return cipher.doFinal(buf);
    }

    public byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
        byte[] buf = cipher.doFinal(encrypted);
        int pad = buf.length == 0 ? 0 : buf[buf.length - 1];
        // Out-of-range or mismatched padding returns the raw block instead of throwing.
        if (pad < 1 || pad > 16 || pad > buf.length) {
            return buf;
        }
        for (int i = buf.length - pad; i < buf.length; i++) {
            if (buf[i] != pad) {
                return buf;
            }
        }
        return Arrays.copyOf(buf, buf.length - pad);
    }
}
