/*
 * Creates random AES keys. engineInit takes a size in bits, checks it, and stores the size in
 * bytes. engineGenerateKey fills that many bytes from one shared SecureRandom. The default is 16
 * bytes.
 */
package com.zenranex.transtools;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AESKeyGenerator {
    private static final SecureRandom random = new SecureRandom(); 
    private int keySize = 16;

    public void engineInit(final int keysize) {
        // For example, 192 passes the mod-8 check and gives 24 bytes for AESCrypt.isKeySizeValid,
        // while 100 fails because 100 % 8 is 4.
        if ((keysize%8) != 0 || !AESCrypt.isKeySizeValid(keysize/8))
            throw new InvalidParameterException("Wrong keysize: must be equal to 128, 192 or 256"); 
        keySize = keysize/8;
    }
    
    public SecretKey engineGenerateKey() {
        final byte [] keyBytes = new byte[keySize]; 
        random.nextBytes(keyBytes);
        final SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES"); 
        return aesKey;
    }
    
}
