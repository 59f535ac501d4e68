/*
 * Fetches the camera's menu description with a DOM parser and refills the static option lists that
 * other screens read. The lists are cleared only after the whole reply has parsed, so a failed
 * request leaves the previous values in place. An error inside the loop, though, leaves them
 * partly filled.
 */
package com.tortetec.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The camera's menus (cmd 3031): photo sizes, loop recording and double view options.
 */
public class ProfileItem {
    /** Photo size labels (1002) and, at the same positions, their indexes. */
    public static List<String> list_capturesize = new ArrayList<>();
    /**
     * Paired by position with list_capturesize: entry i of each list describes the same option.
     */
    public static List<String> list_capturesize_index = new ArrayList<>();
    /** Loop recording labels (2003), by index. */
    public static List<String> list_cyclic_rec = new ArrayList<>();
    /** Double view indexes (3028). */
    public static List<String> list_double_index = new ArrayList<>();

    public void get_pofile() throws Exception {
        try (InputStream in = HttpUtilXml.getXML(MyNVTIK.url(3031))) {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("Item");
            list_capturesize.clear();
            list_capturesize_index.clear();
            list_cyclic_rec.clear();
            list_double_index.clear();
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String cmd = text(item, "Cmd");
                NodeList options = item.getElementsByTagName("Option");
                // Index and Id are read for every option of every Item, so a single option that
                // lacks either one aborts the whole refill, even under a cmd that is otherwise
                // ignored.
                for (int j = 0; j < options.getLength(); j++) {
                    Element option = (Element) options.item(j);
                    String index = text(option, "Index");
                    String id = text(option, "Id");
                    if ("1002".equals(cmd)) {
                        list_capturesize.add(id);
                        list_capturesize_index.add(index);
                    } else if ("2003".equals(cmd)) {
                        list_cyclic_rec.add(id);
                    } else if ("3028".equals(cmd)) {
                        list_double_index.add(index);
                    }
                }
            }
        }
    }

    private static String text(Element element, String tag) {
        // Returns the first matching descendant, trimmed; when there is none, item(0) is null and
        // getTextContent throws NullPointerException.
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
