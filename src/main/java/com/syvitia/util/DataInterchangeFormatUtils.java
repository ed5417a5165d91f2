package com.syvitia.util;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one top-level value out of a JSON or XML document.
 */
public class DataInterchangeFormatUtils {

    /**
     * Returns the value under the key as text (a nested object or array as its JSON text), or ""
     * when the key is absent. Throws when the text is not a JSON object.
     */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        // null is refused with a JSONException, so callers handle a single exception type.
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject jsonObject = new JSONObject(json);
        return jsonObject.optString(key, "");
    }

    /**
     * Returns the text of the first element named key, or "" when there is none. Throws when the
     * text is not well-formed XML.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null document is read as empty text.
        parser.setInput(new StringReader(xml == null ? "" : xml));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Matches the element name at any depth; the first one in document order wins.
            if (eventType == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                // nextText throws when the element holds child elements rather than only text.
                return parser.nextText();
            }
            eventType = parser.next();
        }
        return "";
    }
}
