/*
 * Keeps process-wide settings in static fields and offers a whole-word text check.
 */
package com.tortetec.util;

import java.util.regex.Pattern;

/**
 * The camera's address, its live-view links and the phone's local folders.
 */
public class Util {
    /** Live-view links, as the camera gives them (cmd 2019). */
    public static String movie_url = "";
    public static String photo_url = "";
    /** Set by MyApp at start, under the app's external files folder. */
    public static String local_photo_path;
    public static String local_movie_path;
    public static String local_thumbnail_path;

    /**
     * The camera's address (host or host:port): the system property device.ip, else the camera's
     * own 192.168.1.254.
     */
    public static String getDeciceIP() {
        // Read on every call, so setting device.ip redirects every URL built afterwards.
        return System.getProperty("device.ip", "192.168.1.254");
    }

    /** Whether word stands in text as a whole word, not as part of a longer one. */
    public static boolean isContainExactWord(String text, String word) {
        // Pattern.quote makes word literal; "3015" is found in "cmd 3015 ok" but "301" is not,
        // because 5 is a word character.
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }
}
