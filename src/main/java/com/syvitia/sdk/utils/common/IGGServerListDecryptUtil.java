/*
 * Decrypts a server-list string. The input is text in which every two base-62 characters make one
 * byte. The RSA public key is Base64 text held in the lowest bits of the pixels of the asset
 * iggsdk_icon.png. decryptRSAPKey pulls that text out bit by bit, createPublicKey turns it into an
 * X.509 key, and decryptByRSA decrypts the bytes in blocks as long as the modulus. pixelCol and
 * pixelRow are an instance cursor into the bitmap, so concurrent calls on one instance would share
 * it.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * 解密服务器列表的类.
 */
public class IGGServerListDecryptUtil {
    private static final String TAG = "ServerListDecrypt";
    /**
     * Row-major cursor over the bitmap, moved only by incrementPixel and reset at the start of
     * decryptRSAPKey.
     */
    private int pixelCol;
    private int pixelRow;

    /**
     * Exceptions are logged and give "", but a key that fails to parse gives null, because
     * createPublicKey returns null and decryptByRSA then returns null without throwing.
     */
    public String decrypt(Context context, String encryptedData) {
        String decryption = "";
        try {
            byte[] content = encryptDataToBinary(encryptedData);
            RSAPublicKey key = createPublicKey(decryptRSAPKey(context));
            decryption = decryptByRSA(content, key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return decryption;
    }

    /**
     * Wraps to the next row at the image width; with width 4, col 3 row 0 becomes col 0 row 1.
     */
    private void incrementPixel(int maxWidth) {
        pixelCol++;
        if ( pixelCol == maxWidth ) {
            pixelCol = 0;
            pixelRow++;
        }
    }

    private String decryptRSAPKey(Context context) {
        // The reset makes every call read from the top-left pixel, so repeated calls yield the
        // same key.
        pixelCol = 0;
        pixelRow = 0;
        String decryption = "";
        try {
            AssetManager assetManager = context.getAssets();
            // A missing asset or a failed read is caught below, and the method then returns "".
            InputStream input = assetManager.open("iggsdk_icon.png");
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // set up a bitmap
            Bitmap bm = BitmapFactory.decodeStream(input).copy(Bitmap.Config.ARGB_8888 ,  true);

            // extract the 64-bit overhead (number of bytes)
            long numBytes = 0x0000000000000000l;
            // The 64-bit length header is read most significant bit first. Each pixel gives up to
            // three bits, in red, blue, green order, and the cursor moves on after green. 64 = 21
            // × 3 + 1, so the header fills 21 pixels and takes the red bit of the 22nd.
            for (int i = 0; i < 64; i++) {
                if (i % 3 == 0) {
                    // get red bit for first third of transparent bits
                    if ((Color.red(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                        numBytes |= (long) (0x01 << (63 - i));
                    }
                } else if (i % 3 == 1) {
                    // get blue bit for second third of transparent bits
                    if ((Color.blue(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                        numBytes |= (long) (0x01 << (63 - i));
                    }
                } else if (i % 3 == 2) {
                    // get green bit for last third of transparent bits
                    if ((Color.green(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                        numBytes |= (long) (0x01 << (63 - i));
                    }
                    incrementPixel(bm.getWidth());
                }
            }
            LogUtils.v(TAG, "numBytes:" + numBytes);
            LogUtils.v(TAG, "got number of bytes from overhead");

            // extract the original data
            incrementPixel(bm.getWidth());
            int bitCount = 0;
            // Each payload byte is built most significant bit first. bitCount carries the red,
            // blue, green cycle across byte boundaries, so a byte can start partway through a
            // pixel: the first byte takes 2 whole pixels plus the red and blue bits of a third.
            for (int i = 0; i < numBytes; i++) {
                int singleByte = 0x00000000;
                for (int j = 7; j >= 0; j--) {
                    if (bitCount % 3 == 0) {
                        // get red bit for first third of transparent bits
                        if ((Color.red(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                            singleByte |= (0x01 << j);
                        }
                    } else if (bitCount % 3 == 1) {
                        // get blue bit for second third of transparent bits
                        if ((Color.blue(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                            singleByte |= (0x01 << j);
                        }
                    } else if (bitCount % 3 == 2) {
                        // get green bit for last third of transparent bits
                        if ((Color.green(bm.getPixel(pixelCol, pixelRow)) & 0x00000001) == 1) {
                            singleByte |= (0x01 << j);
                        }
                        incrementPixel(bm.getWidth());
                    }
                    bitCount++;
                }
                output.write(singleByte);
            }
            // Decoded with the platform default charset; the result is the Base64 key text that
            // createPublicKey reads.
            decryption = output.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "exception", e);
        }

        return decryption;
    }

    /**
     * Two characters make one byte, and an odd trailing character is ignored; for example "0A"
     * gives 0 × 62 + 36 = 36.
     */
    private byte[] encryptDataToBinary(String encryptedValue ) {
        byte[] encryptedBinary = new byte[ encryptedValue.length() / 2 ];
        for (int i = 0; i < encryptedValue.length() / 2; i++) {
            encryptedBinary[ i ] = convertToByte( encryptedValue.charAt( i * 2 ), encryptedValue.charAt( i * 2 + 1 ) );
        }
        return encryptedBinary;
    }

    private byte convertToByte( char character0, char character1 ) {
        byte binaryByte;
        // The sum can reach 61 × 62 + 61 = 3843, and the cast keeps only the low 8 bits: "z9"
        // gives 35 × 62 + 9 = 2179, whose low byte is 131, stored as -125.
        binaryByte = (byte) (charToInt( character0 ) * 62 + charToInt( character1 ));
        return binaryByte;
    }

    private RSAPublicKey createPublicKey(String key) {
        RSAPublicKey publicKey = null;
        try {
            // The Base64 text is decoded to bytes and read as an X.509 SubjectPublicKeyInfo; any
            // failure is logged and leaves null.
            byte[] decoded = Base64.decode(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return publicKey;
    }

    private String decryptByRSA(byte[] encryptedData, RSAPublicKey publicKey) throws Exception {
        if (publicKey == null) {
            return null;
        }
        // Decrypting with the public key reverses data that was encrypted with the matching
        // private key, and the PKCS#1 padding is stripped from each block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // The block length is the modulus length in bytes; a 2048-bit modulus gives 256-byte
        // blocks.
        byte[] decryptedData = rsaSplitCodec(cipher, encryptedData, publicKey.getModulus().bitLength());
        return new String(decryptedData);
    }

    private static void printHexString( byte[] b) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex.toUpperCase(Locale.US) + " ");
        }
    }

    /**
     * Walks the data one full block at a time, then handles a shorter last block: 600 bytes with
     * 256-byte blocks are read as 0–256, 256–512 and 512–600. A cipher error is rethrown as a
     * RuntimeException, which decrypt catches and logs.
     */
    private byte[] rsaSplitCodec(Cipher cipher, byte[] data, int keySize) {
        int blockSize = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] encryptedBlock;
            int offset = 0;
            int j = 0;
            for (; data.length > offset; offset = j * blockSize) {
                if (data.length - offset > blockSize) {
                    encryptedBlock = cipher.doFinal(data, offset, blockSize);
                } else {
                    encryptedBlock = cipher.doFinal(data, offset, data.length - offset);
                }
                out.write(encryptedBlock, 0, encryptedBlock.length);
                j++;
            }
        } catch (Exception e) {
            throw new RuntimeException("加解密阀值为[" + blockSize + "]的数据时发生异常", e);
        }
        byte[] resultDataBytes = out.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so ignoring the IOException loses
            // nothing.
            out.close();
        } catch (IOException e) {
        }
        return resultDataBytes;
    }

    /**
     * Maps '0'–'9' to 0–9, 'a'–'z' to 10–35 and 'A'–'Z' to 36–61, and any other character to 0, so
     * an invalid character reads the same as '0'.
     */
    private int charToInt( char encodedChar ) {
        int normalStartDecimal = 0;
        // '0'-'9'
        if (encodedChar >= 48 && encodedChar <= 57) {
            normalStartDecimal = encodedChar - 48;
        } else
            // 'a'-'z'
            if (encodedChar >= 97 && encodedChar <= 122) {
                normalStartDecimal = encodedChar - 97 + 10;
            } else
                // 'A'-'Z'
                if (encodedChar >= 65 && encodedChar <= 90) {
                    normalStartDecimal = encodedChar - 65 + 36;
                } else return 0;
        return normalStartDecimal;
    }
}
