/*
 * Turns a string into a printable token and back. encode puts a 32-bit hash of the key string and
 * a one-byte content marker before the UTF-8 text, gzipping the text when that is shorter. It then
 * encrypts the whole with AES under the bytes the key string decodes to, and writes the result in
 * a 64-character alphabet. decode reverses each step and compares the hash prefix to reject a
 * wrong key. Keys come from generateKey, which uses one generator shared by the class and set up
 * once when the class loads. Because both key and token pass through decode64, a key must be a
 * string in that same alphabet.
 */
package com.zenranex.transtools;

import com.sun.crypto.provider.SunJCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import javax.crypto.NoSuchPaddingException;

@SuppressWarnings("restriction")
public final class EncDecUtils
{
    /**
     * Created at most once by init; generateKey reads it without further locking.
     */
    private static AESKeyGenerator keygen;

    /**
     * Index is a 6-bit value from 0 to 63, so encchar[63] is '-' and three 0xFF bytes encode to
     * "----".
     */
    private static final byte encchar[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-"
        .getBytes();
    /**
     * Indexed by the byte value of an encoded character; decode64 treats -1 as a byte outside the
     * alphabet.
     */
    private static final byte decchar[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        63, -1, -1, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
        -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1,
        -1, -1, 62, -1, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,
        39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, -1, -1, -1,
        -1
    };
    /**
     * Extra output characters for a trailing group of 0, 1 or 2 input bytes, indexed by length %
     * 3.
     */
    private static int encrest[] = {
        0, 2, 3
    };
    /**
     * Extra output bytes for a trailing group of 0, 2 or 3 characters, indexed by length % 4; a
     * remainder of 1 is rejected before this is read.
     */
    private static int decrest[] = {
        0, 0, 1, 2
    };

    private static void init()
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // Lock and null check together make the provider registration and generator setup happen
        // once even if init is reached from several threads.
        synchronized (EncDecUtils.class)
        {
            if (keygen == null)
            {
                Security.addProvider(new SunJCE());
                keygen = new AESKeyGenerator();
                // Configures the shared generator with 256 before any key is produced.
                keygen.engineInit(256);
            }
        }
    }

    /**
     * Failures during setup are only printed, so class loading still succeeds.
     */
    static
    {
        try
        {
            EncDecUtils.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String generateKey()
    {
        // The raw key bytes are written in the same alphabet that encode and decode later parse
        // back with decode64.
        return EncDecUtils.encode64(keygen.engineGenerateKey().getEncoded());
    }

    /**
     * @param buf
     *            plain text will be encoded. if null, secretkey will be just
     *            verification text
     * @param key
     *            secret key as password
     * @throws Exception
     *             service exception
     */
    public static String encode(String buf, String key)
        throws Exception
    {
        ByteArrayOutputStream encode = new ByteArrayOutputStream();
        // Four big-endian bytes of the key's hash come first so decode can tell a wrong key from
        // bad content.
        encode.write(EncDecUtils.toBytes(EncDecUtils.hashCode(key)));
        // content
        if (buf != null)
        {
            byte buf1[] = EncDecUtils.getBytes(buf);
            byte buf2[] = EncDecUtils.compress(buf1, 0, buf1.length);
            // gzip adds its own header and trailer, so short texts usually come out longer and are
            // stored raw with marker 0.
            if (buf2.length < buf1.length)
            {
                encode.write(1);
                encode.write(buf2);
            }
            else
            {
                encode.write(0);
                encode.write(buf1);
            }
        }
        else
        {
            // Marker 2 with no content lets a caller produce a token that only proves the key.
            encode.write(2);
        }
        // The key string is not used as text here: it is parsed from the 64-character alphabet
        // into the AES key bytes.
        byte buf1[] = EncDecUtils.encrypt(encode.toByteArray(),
            EncDecUtils.decode64(EncDecUtils.getBytes(key)));
        return EncDecUtils.encode64(buf1);
    }

    /**
     * @param buf
     *            encoded text will be decoded
     * @param key
     *            secret key as password
     * @return decoded text. null if it was encoded without content
     */
    public static String decode(String buf, String key)
        throws Exception
    {
        // Undoes the outer layer of encode; the token must be in the same alphabet.
        byte buf1[] = EncDecUtils.decode64(EncDecUtils.getBytes(buf));
        byte buf2[] = EncDecUtils.decrypt(buf1,
            EncDecUtils.decode64(EncDecUtils.getBytes(key)));
        // fromBytes reads only the first four decrypted bytes, matching the prefix written by
        // encode.
        if (EncDecUtils.fromBytes(buf2) != EncDecUtils.hashCode(key))
        {
            throw new Exception("invalid secretkey");
        }
        String outbuf = null;
        // Byte 4 is the marker written after the hash; content starts at offset 5.
        if (buf2[4] == 2)
        {
            // no content
            outbuf = null;
        }
        else if (buf2[4] == 0)
        {
            // not compressed
            outbuf = new String(buf2, 5, buf2.length - 5, "utf-8");
        }
        else if (buf2[4] == 1)
        {
            // compressed
            outbuf = new String(EncDecUtils.decompress(buf2, 5, buf2.length -
                5), "utf-8");
        }
        else
        {
            throw new Exception("invalid compress type");
        }
        return outbuf;
    }

    /**
     * @param clear
     *            clear text
     * @param secretKey
     *            secret key
     * @return encrypted
     */
    public static byte[] encrypt(byte clear[], byte secretKey[])
        throws Exception
    {
        AESCrypt aesCipher = new AESCrypt();
        // The first argument is false here and true in decrypt, selecting the direction inside
        // AESCrypt.
        aesCipher.init(false, "AES", secretKey);
        byte[] ciphertext = aesCipher.encrypt(clear);
        return ciphertext;
    }

    /**
     * @param encrypted
     *            encrypted
     * @param secretKey
     *            secret key
     * @return clear text
     */
    public static byte[] decrypt(byte encrypted[], byte secretKey[])
        throws Exception
    {
        AESCrypt aesCipher = new AESCrypt();
        aesCipher.init(true, "AES", secretKey);
        byte[] ciphertext = aesCipher.decrypt(encrypted);
        return ciphertext;
    }

    public static byte[] compress(byte buf[], int offset, int length)
        throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(bos);
        zos.write(buf, offset, length);
        // Closing finishes the gzip stream and writes its trailer; reading bos before this would
        // give an incomplete stream.
        zos.close();
        buf = bos.toByteArray();
        return buf;
    }

    /**
     * Reads only the slice starting at offset of the given length, not the whole array.
     */
    public static byte[] decompress(byte buf[], int offset, int length)
        throws IOException
    {
        ByteArrayInputStream is = new ByteArrayInputStream(buf, offset, length);
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPInputStream zis = new GZIPInputStream(is);
            byte[] buffer = new byte[4096];
            while (true)
            {
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                int len = zis.read(buffer);
                if (len == -1) break;
                os.write(buffer, 0, len);
            }
            zis.close();
            buf = os.toByteArray();
        }
        catch (ZipException zipexp)
        {
        }
        // When a ZipException is thrown, buf was never reassigned, so the array passed in is
        // returned as it was.
        return buf;
    }

    /**
     * Runs the 31-multiplier polynomial over the UTF-8 bytes with int overflow; for example "AB"
     * gives 65 * 31 + 66 = 2081, and an empty string gives 0.
     */
    private static int hashCode(String str)
    {
        int hashcode = 0;
        if (str.length() > 0)
        {
            byte buf[] = EncDecUtils.getBytes(str);
            for (int i = 0; i < buf.length; i++)
                hashcode = hashcode * 31 + buf[i];
        }
        return hashcode;
    }

    /**
     * Big-endian split; for example 0x01020304 becomes {1, 2, 3, 4}.
     */
    private static byte[] toBytes(int i)
    {
        byte[] buf = new byte[4];
        buf[0] = (byte) (i >> 24);
        buf[1] = (byte) (i >> 16);
        buf[2] = (byte) (i >> 8);
        buf[3] = (byte) i;
        return buf;
    }

    private static int toPositive(byte b)
    {
        // Maps a signed byte to 0..255; for example -1 becomes 255.
        return (b + 256) % 256;
    }

    // big-endian: the first four bytes back to an int
    private static int fromBytes(byte buf[])
    {
        return (EncDecUtils.toPositive(buf[0]) << 24 & 0xff000000) |
            (EncDecUtils.toPositive(buf[1]) << 16 & 0x00ff0000) |
            (EncDecUtils.toPositive(buf[2]) << 8 & 0x0000ff00) |
            EncDecUtils.toPositive(buf[3]);
    }

    public static String encode64(byte buf1[])
    {
        byte buf2[] = null;
        // Full 3-byte groups become 4 characters each; for example 5 bytes give reserve 2 and
        // count 3, so the output has 4 + 3 = 7 characters.
        int reserve = buf1.length % 3;
        int count = buf1.length - reserve;
        buf2 = new byte[count / 3 * 4 + EncDecUtils.encrest[reserve]];
        int i = 0;
        int j = 0;
        for (; i < count; i += 3, j += 4)
        {
            // Each group of 24 bits is split into four 6-bit indexes, taken from the high bits
            // down.
            buf2[j] = EncDecUtils.encchar[(buf1[i] & 0xfc) >> 2];
            buf2[j + 1] = EncDecUtils.encchar[((buf1[i] & 0x03) << 4) +
                ((buf1[i + 1] & 0xf0) >> 4)];
            buf2[j + 2] = EncDecUtils.encchar[((buf1[i + 1] & 0x0f) << 2) +
                ((buf1[i + 2] & 0xc0) >> 6)];
            buf2[j + 3] = EncDecUtils.encchar[buf1[i + 2] & 0x3f];
        }
        // A trailing group of 1 or 2 bytes is written without padding, so the output length alone
        // tells decode64 how the input ended.
        if (reserve == 1)
        {
            buf2[j] = EncDecUtils.encchar[(buf1[i] & 0xfc) >> 2];
            buf2[j + 1] = EncDecUtils.encchar[buf1[i] & 0x3f];
        }
        else if (reserve == 2)
        {
            buf2[j] = EncDecUtils.encchar[(buf1[i] & 0xfc) >> 2];
            buf2[j + 1] = EncDecUtils.encchar[((buf1[i] & 0x03) << 4) +
                ((buf1[i + 1] & 0xf0) >> 4)];
            buf2[j + 2] = EncDecUtils.encchar[buf1[i + 1] & 0x3f];
        }
        return new String(buf2);
    }

    public static byte[] decode64(byte buf1[])
    {
        byte buf2[] = null;
        int reserve = buf1.length % 4;
        // No byte count maps to a remainder of 1, so such input is rejected with null.
        if (reserve == 1) return null;
        int count = buf1.length - reserve;
        // For example 7 characters give reserve 3 and count 4, so 3 + 2 = 5 bytes are output.
        buf2 = new byte[count / 4 * 3 + EncDecUtils.decrest[reserve]];
        int i = 0;
        int j = 0;
        for (; i < count; i += 4, j += 3)
        {
            // Negative bytes from non-ASCII UTF-8 are checked first, since they would be a
            // negative array index; any character outside the alphabet makes the whole result
            // null.
            if (buf1[i] < 0 || buf1[i + 1] < 0 || buf1[i + 2] < 0 ||
                buf1[i + 3] < 0 || EncDecUtils.decchar[buf1[i]] == -1 ||
                EncDecUtils.decchar[buf1[i + 1]] == -1 ||
                EncDecUtils.decchar[buf1[i + 2]] == -1 ||
                EncDecUtils.decchar[buf1[i + 3]] == -1) { return null; }
            buf2[j] = (byte) ((EncDecUtils.decchar[buf1[i]] << 2) +
                ((EncDecUtils.decchar[buf1[i + 1]] & 0x30) >> 4));
            buf2[j + 1] = (byte) (((EncDecUtils.decchar[buf1[i + 1]] & 0x0f) << 4) +
                ((EncDecUtils.decchar[buf1[i + 2]] & 0x3c) >> 2));
            buf2[j + 2] = (byte) (((EncDecUtils.decchar[buf1[i + 2]] & 0x03) << 6) + EncDecUtils.decchar[buf1[i + 3]]);
        }
        // Handles the unpadded trailing groups produced by encode64's reserve cases.
        if (reserve == 2)
        {
            if (buf1[i] < 0 || buf1[i + 1] < 0 ||
                EncDecUtils.decchar[buf1[i]] == -1 ||
                EncDecUtils.decchar[buf1[i + 1]] == -1) { return null; }
            buf2[j] = (byte) ((EncDecUtils.decchar[buf1[i]] << 2) + (EncDecUtils.decchar[buf1[i + 1]] &
                0x03));
        }
        else if (reserve == 3)
        {
            if (buf1[i] < 0 || buf1[i + 1] < 0 || buf1[i + 2] < 0 ||
                EncDecUtils.decchar[buf1[i]] == -1 ||
                EncDecUtils.decchar[buf1[i + 1]] == -1 ||
                EncDecUtils.decchar[buf1[i + 2]] == -1) { return null; }
            buf2[j] = (byte) ((EncDecUtils.decchar[buf1[i]] << 2) +
                ((EncDecUtils.decchar[buf1[i + 1]] & 0x30) >> 4));
            buf2[j + 1] = (byte) (((EncDecUtils.decchar[buf1[i + 1]] & 0x0f) << 4) + (EncDecUtils.decchar[buf1[i + 2]] &
                0x0f));
        }
        return buf2;
    }

    public static byte[] getBytes(String s)
    {
        byte buf[] = null;
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch leaving buf null
            // is not expected to run.
            buf = s.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return buf;
    }
}
