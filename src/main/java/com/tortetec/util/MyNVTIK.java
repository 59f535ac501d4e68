/*
 * Builds camera command URLs from Util's address, fetches each one with HttpUtilXml, and flattens
 * the reply through SaxService into maps of element text. reply keeps only the first element named
 * by its tag, getFileList turns every File element into a FileItem, and success reduces a reply to
 * its Status. Any network or parse failure comes back as null, not as an exception.
 */
package com.tortetec.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera commands whose replies carry more than a status.
 */
public class MyNVTIK {
    /** The URL of camera command cmd. */
    public static String url(int cmd) {
        // The address may carry a port, which then sits before the query.
        return "http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd;
    }

    /** The elements of the reply to url whose root is tag, or null when the camera fails to answer. */
    public static Map<String, String> reply(String url, String tag) {
        try (InputStream in = HttpUtilXml.getXML(url)) {
            List<HashMap<String, String>> list = SaxService.readXML(in, tag);
            // A reply with no element named tag reads as null, the same as a failed request.
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The live-view links (MovieLiveViewLink, PhotoLiveViewLink) as read, or null when the camera gives none. */
    public static Map get_liveView_FMT() {
        return reply(url(2019), "LIST");
    }

    public static void cmd9994() {
        reply(url(9994), "Function");
    }

    /** The files on the card, or null. */
    public static ParseResult getFileList() {
        try (InputStream in = HttpUtilXml.getXML(url(3015))) {
            ParseResult result = new ParseResult();
            // A reply with no File elements gives an empty list, which callers can tell apart from
            // the null of a failure.
            for (HashMap<String, String> map : SaxService.readXML(in, "File")) {
                FileItem item = new FileItem();
                item.NAME = map.get("NAME");
                item.FPATH = map.get("FPATH");
                item.SIZE = map.get("SIZE");
                item.TIMECODE = map.get("TIMECODE");
                item.TIME = map.get("TIME");
                item.ATTR = map.get("ATTR");
                result.getFileItemList().add(item);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** Takes a photo: Status, FREEPICNUM and the new file's NAME and FPATH, or null. */
    public static Map takePhoto() {
        return reply(url(1001), "Function");
    }

    /** Deletes the file at the URL-encoded FPATH: "success", or null. */
    public static String delFileFromUrl(String encodedPath) {
        // The path is appended as given, so it must already be encoded.
        return success(reply(url(4003) + "&str=" + encodedPath, "Function"));
    }

    /** "success" when the reply's Status is 0, else null. */
    public static String success(Map<String, String> reply) {
        // Status must be exactly "0"; a "-1", a missing Status or a null reply all give null.
        return reply != null && "0".equals(reply.get("Status")) ? "success" : null;
    }
}
