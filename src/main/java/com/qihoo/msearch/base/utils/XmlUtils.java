package com.qihoo.msearch.base.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Reads a preferences file of another app (the XML form of SharedPreferences) into a map. */
public class XmlUtils {

    /**
     * The entries of the &lt;map&gt;: int, long, float, boolean and string values by name (sets
     * are not read). Null when the stream holds no such map.
     */
    public static HashMap<String, ?> readMapXml(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        HashMap<String, Object> map = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("map".equals(tag)) {
                    map = new HashMap<String, Object>();
                } else if (map != null) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    if ("int".equals(tag)) {
                        map.put(name, Integer.parseInt(value));
                    } else if ("long".equals(tag)) {
                        map.put(name, Long.parseLong(value));
                    } else if ("float".equals(tag)) {
                        map.put(name, Float.parseFloat(value));
                    } else if ("boolean".equals(tag)) {
                        map.put(name, Boolean.parseBoolean(value));
                    } else if ("string".equals(tag)) {
                        map.put(name, parser.nextText());
                    }
                }
            }
            event = parser.next();
        }
        return map;
    }
}
