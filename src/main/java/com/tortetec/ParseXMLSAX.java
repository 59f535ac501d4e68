/*
 * parse fetches the camera's movie size list. SaxService.readXML returns each Item element as a
 * map, and parse copies each map into a VideoInfoBean in reply order.
 */
package com.tortetec;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.SaxService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the movie sizes the camera offers (cmd 3030).
 */
public class ParseXMLSAX {
    private static final ParseXMLSAX INSTANCE = new ParseXMLSAX();

    public static ParseXMLSAX getInstance() {
        return INSTANCE;
    }

    /** The movie sizes; throws when the camera can't be reached or read. */
    public List<VideoInfoBean> parse() throws Exception {
        List<VideoInfoBean> list = new ArrayList<>();
        // The stream is closed even when reading fails, and the failure passes to the caller.
        try (InputStream in = HttpUtilXml.getXML(MyNVTIK.url(3030))) {
            // A reply with no Item gives an empty list; keys missing from an Item leave the bean's
            // field null.
            for (HashMap<String, String> map : SaxService.readXML(in, "Item")) {
                VideoInfoBean bean = new VideoInfoBean();
                bean.setSize(map.get("Size"));
                bean.setFrameRate(map.get("FrameRate"));
                bean.setIndex(map.get("Index"));
                list.add(bean);
            }
        }
        return list;
    }
}
