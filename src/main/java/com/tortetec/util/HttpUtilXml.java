/*
 * Opens a GET with a 3 s connect timeout and a 10 s read timeout, and hands back the response
 * stream.
 */
package com.tortetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET to the camera.
 */
public class HttpUtilXml {
    /** The body of a GET of path; the caller closes it. */
    public static InputStream getXML(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
        // The request is sent here; a status of 400 or more throws IOException instead of
        // returning a body.
        return connection.getInputStream();
    }
}
