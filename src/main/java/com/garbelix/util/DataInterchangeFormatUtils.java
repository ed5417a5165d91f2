package com.garbelix.util;

import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one value out of a JSON or XML document.
 */
public class DataInterchangeFormatUtils {

    /**
     * The value under key of the top-level JSON object, as a string; a missing key gives "".
     */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        // A number comes back as its text, e.g. 1 gives "1". Malformed JSON throws JSONException
        // instead of giving "".
        return new JSONObject(json).optString(key, "");
    }

    /**
     * Text of the first element named key, e.g. key "_" on "&lt;r&gt;&lt;_&gt;abc&lt;/_&gt;&lt;/r&gt;" gives "abc";
     * "" when there is no such element.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        // Null or empty input gives "" without parsing. Other malformed XML throws.
        if (TextUtils.isEmpty(xml)) {
            return "";
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TextUtils.equals(key, parser.getName())) {
                // nextText throws if the element holds child elements rather than text only.
                return parser.nextText();
            }
            eventType = parser.next();
        }
        return "";
    }
}
