/*
 * Streams an XML reply through a SAX handler. The handler opens a map at each element named tag
 * and files the text of every closing element into it until that element closes.
 */
package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the camera's XML replies.
 */
public class SaxService {
    /**
     * One map for each element named tag, in document order. A map holds the text of that element
     * under tag and the text of each element inside it under that element's name.
     */
    public static List<HashMap<String, String>> readXML(InputStream in, final String tag) throws Exception {
        final List<HashMap<String, String>> list = new ArrayList<>();
        SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
            private HashMap<String, String> map;
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if (qName.equals(tag)) {
                    map = new HashMap<>();
                }
                // Text is cleared at every start and end tag, so a key holds only the text since
                // the last tag boundary: in <File><NAME>a</NAME></File>, NAME maps to "a" and File
                // to the trimmed text after </NAME>, which here is empty.
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (map != null) {
                    // Repeated child names overwrite, so the last one wins; a tag element nested
                    // inside another replaces the open map, and the outer map is lost.
                    map.put(qName, text.toString().trim());
                    if (qName.equals(tag)) {
                        list.add(map);
                        map = null;
                    }
                }
                text.setLength(0);
            }
        });
        return list;
    }
}
