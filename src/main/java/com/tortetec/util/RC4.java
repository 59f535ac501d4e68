/*
 * Makes the random challenge and turns the camera's hex reply back into text with RC4.
 * enRC4LuckyCam checks the key and the reply's length first, then decodes the hex pairs to bytes
 * and runs crypt over them.
 */
package com.tortetec.util;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The camera challenge: the app sends a random number and the camera answers it RC4-encrypted with
 * the camera maker's key, as hex. That key is not part of these sources, so no answer is accepted.
 */
public class RC4 {
    /** The camera maker's key: not in these sources. */
    private static final byte[] KEY = null;
    private final Random random = new Random();

    /** A fresh random number from 1 to Integer.MAX_VALUE. */
    public int getRandnum() {
        // The bound of nextInt is exclusive, giving 0 to MAX_VALUE - 1, so adding one never
        // overflows.
        return random.nextInt(Integer.MAX_VALUE) + 1;
    }

    /** The camera's hex answer decrypted with the maker's key, or null without the key. */
    public String enRC4LuckyCam(String reply) {
        // Each byte needs two hex digits, so a reply of odd length is refused before any parsing.
        if (KEY == null || reply == null || reply.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[reply.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair becomes one byte, so "ff" gives 255 and then -1 after the cast; a pair
            // that is not hex throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(reply.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(crypt(KEY, data), StandardCharsets.US_ASCII);
    }

    /** RC4: the same call encrypts and decrypts. */
    static byte[] crypt(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key repeats across the 256 steps; an empty key fails here with
            // ArithmeticException.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
