/*
 * Turns a text payload into plain text by RSA-decrypting it with a public key hidden in an image.
 * The payload is read as pairs of base-62 characters, one byte per pair. The key comes from the
 * stream the subclass supplies through decryptKeyFile, decoded as a bitmap whose channel low bits
 * carry a length header and then the text handed to Base64.decode as an X.509 public key. The
 * payload is decrypted in modulus-sized blocks whose outputs are joined and read as a String. The
 * pixel cursor in pixelCol and pixelRow is instance state reset at the start of each key read, so
 * calls on one instance must not overlap.
 */
package com.syvitia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public abstract class IGGMetaConfigDecryptor {
    /**
     * Column and row of the next pixel to read; moved only by incrementPixel, in row-major order.
     */
    private int pixelCol;
    private int pixelRow;

    private static final String TAG = "IGGMetaConfigParser";

    public IGGMetaConfigDecryptor(Context context) {
    }

    public String decrypt(String cipherPayload) {
        return decryptInternal(cipherPayload);
    }

    /**
     * Any exception in the chain is printed and leaves the result as the empty string, but a key
     * that fails to parse makes decryptByRSA return null, so a failure can give either "" or null.
     */
    private String decryptInternal(String cipherPayload) {
        String plain = "";
        try {
            byte[] encrypted = encryptDataToBinary(cipherPayload);
            // The key is read again from the image on every call; nothing is cached between calls.
            String publicKey = decryptRSAPKey();

            RSAPublicKey rsaPublicKey = createPublicKey(publicKey);
            String plainText = decryptByRSA(encrypted, rsaPublicKey);

            plain = plainText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

    /**
     * Each pixel yields up to three bits, from the lowest bit of red, then blue, then green, and
     * the cursor moves to the next pixel only after the green bit. Any failure, such as a stream
     * that does not decode to a bitmap or a read past the bitmap's edge, is logged and gives the
     * empty string.
     */
    private String decryptRSAPKey() {
        pixelRow = 0;
        pixelCol = 0;
        try {
            InputStream inputStream = decryptKeyFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap b = BitmapFactory.decodeStream(inputStream);
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
            long numBytes = 0;
            //numBytes is stored in the first 64 embedded bits
            for (int i = 0; i < 64; i++) {
                // Header bits are read most significant first, bit i going to position 63 - i.
                // Because the pixel advances at i = 2, 5, ... 62, the 64 bits span pixels 0
                // through 21, the last one giving only its red bit.
                if (i % 3 == 0) {
                    if ((Color.red(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                        numBytes |= 1 << (63 - i);
                    }
                } else if (i % 3 == 1) {
                    if ((Color.blue(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                        numBytes |= 1 << (63 - i);
                    }
                } else {
                    if ((Color.green(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                        numBytes |= 1 << (63 - i);
                    }
                    incrementPixel(bitmap.getWidth());
                }
            }
            Log.v(TAG, "numBytes:" + numBytes);
            Log.v(TAG, "got number of bytes from overhead");
            // Moves past pixel 21, whose blue and green bits stay unread, so the key bytes start
            // on a fresh pixel.
            incrementPixel(bitmap.getWidth());
            //Get the encoded RSA public key
            int color = 0;
            int cur = 0;
            for (int i = 0; i < numBytes; i++) {
                cur = 0;
                // Bits of each byte are filled most significant first, j running from 7 down to 0.
                for (int j = 7; j >= 0; j--) {
                    if (color % 3 == 0) {
                        if ((Color.red(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                            cur |= 1 << j;
                        }
                    } else if (color % 3 == 1) {
                        if ((Color.blue(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                            cur |= 1 << j;
                        }
                    } else {
                        if ((Color.green(bitmap.getPixel(pixelCol, pixelRow)) & 0x01) == 1) {
                            cur |= 1 << j;
                        }
                        incrementPixel(bitmap.getWidth());
                    }
                    color++;
                }
                baos.write(cur);
            }
            // The collected bytes become text in the platform default charset.
            return baos.toString();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return "";
        }
    }

    /**
     * Advances one pixel in row-major order; with width 4, column 3 of row 0 becomes column 0 of
     * row 1.
     */
    private void incrementPixel(int width) {
        pixelCol++;
        if (pixelCol == width) {
            pixelCol = 0;
            pixelRow++;
        }
    }

    /**
     * Decodes two characters per byte, so n characters give n / 2 bytes and a trailing odd
     * character is ignored; an empty payload gives an empty array.
     */
    private byte[] encryptDataToBinary(String cipherData) {
        byte[] encrypted = new byte[cipherData.length() / 2];
        for (int i = 0; i < cipherData.length() / 2; i++) {
            encrypted[i] = convertToByte(cipherData.charAt(i * 2),
                    cipherData.charAt(i * 2 + 1));
        }
        return encrypted;
    }

    /**
     * Reads the pair as a two-digit base-62 number, first digit high: "1a" gives 1 * 62 + 10 = 72.
     * The cast keeps only the low 8 bits, so "zz" gives 2205, stored as 157 unsigned.
     */
    private byte convertToByte(char a, char b) {
        int t = charToInt(a) * 62;
        int ti = charToInt(b);
        return (byte) (t + ti);
    }

    /**
     * Decodes the text and parses it as an X.509 SubjectPublicKeyInfo; any failure is printed and
     * null is returned, which decryptByRSA turns into a null result.
     */
    private RSAPublicKey createPublicKey(String publicKey) {
        RSAPublicKey key = null;
        try {
            byte[] buffer = Base64.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Decrypts with the public key using PKCS#1 v1.5 padding in ECB mode, in blocks sized from the
     * modulus; the joined output becomes a String in the platform default charset.
     */
    private String decryptByRSA(byte[] encrypted, RSAPublicKey key)
            throws Exception {
        if (key == null) {
            return null;
        } else {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decryptedData = rsaSplitCodec(cipher, encrypted,
                    key.getModulus().bitLength());

            return new String(decryptedData);
        }
    }

    private static void printHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase(Locale.US) + " ");
        }
    }

    /**
     * Feeds data to the cipher in chunks of keySize / 8 bytes, one doFinal per chunk, and
     * concatenates the outputs. For a 1024-bit modulus blockSize is 128, so 300 input bytes go as
     * 128, 128 and 44. Empty data skips the loop and gives an empty array.
     */
    private byte[] rsaSplitCodec(Cipher cipher, byte[] data, int keySize) {
        int blockSize = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] buff;
        int i = 0;
        try {
            while (data.length > offSet) {
                if (data.length - offSet > blockSize) {
                    buff = cipher.doFinal(data, offSet, blockSize);
                } else {
                    buff = cipher.doFinal(data, offSet, data.length - offSet);
                }
                out.write(buff, 0, buff.length);
                i++;
                // Recomputing the offset from the chunk count gives the same position as adding
                // the chunk length, since every chunk before the last is exactly blockSize.
                offSet = i * blockSize;
            }

        } catch (Exception e) {
            // Any cipher failure is rethrown unchecked with blockSize in the message; the catch in
            // decryptInternal turns it into the empty string.
            throw new RuntimeException("加解密阀值为[" + blockSize + "]的数据时发生异常", e);
        }

        byte[] resultDatas = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
        }
        return resultDatas;
    }

    /**
     * Maps a base-62 digit: '0'-'9' to 0-9, 'a'-'z' to 10-35, 'A'-'Z' to 36-61; any other
     * character counts as 0 instead of failing.
     */
    private int charToInt(char a) {
        if (a >= '0' && a <= '9') {
            return a - '0';
        } else if (a >= 'a' && a <= 'z') {
            return (a - 'a') + 10;
        } else if (a >= 'A' && a <= 'Z') {
            return (a - 'A') + 10 + 26;
        } else {
            return 0;
        }
    }

    /**
     * Supplies the image stream that holds the key; called once per decrypt.
     */
    protected abstract InputStream decryptKeyFile();

}
