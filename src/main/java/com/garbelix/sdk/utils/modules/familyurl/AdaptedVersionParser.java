package com.garbelix.sdk.utils.modules.familyurl;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conf toml parser for the file versions this SDK knows (the top-level "version" key, 1 when
 * absent). It reads the toml the conf file uses: comments, [table] and [a.b] headers, bare or
 * quoted keys, and string, integer, float, boolean and array values; a newer file version, or
 * any other syntax, is rejected.
 */
public class AdaptedVersionParser implements IParser {
    private static final String TAG = "AdaptedVersionParser";

    public static final long SUPPORTED_VERSION = 1;

    private String text;
    private int pos;

    @Override
    public Map<String, Object> parse(String content) throws Exception {
        text = content;
        pos = 0;
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> table = root;
        while (skipBlank()) {
            char c = text.charAt(pos);
            if (c == '[') {
                pos++;
                table = root;
                for (String key : readKeyPath(']')) {
                    table = child(table, key);
                }
                pos++;
            } else {
                List<String> path = readKeyPath('=');
                pos++;
                Map<String, Object> target = table;
                for (int i = 0; i < path.size() - 1; i++) {
                    target = child(target, path.get(i));
                }
                target.put(path.get(path.size() - 1), readValue());
            }
            expectLineEnd();
        }
        Object version = root.get("version");
        long fileVersion = version instanceof Long ? (Long) version : 1;
        if (fileVersion > SUPPORTED_VERSION) {
            throw new IllegalArgumentException("unsupported conf version:" + fileVersion);
        }
        LogUtils.d(TAG, "conf version:" + fileVersion);
        return root;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> child(Map<String, Object> table, String key) {
        Object value = table.get(key);
        if (value == null) {
            value = new LinkedHashMap<String, Object>();
            table.put(key, value);
        } else if (!(value instanceof Map)) {
            throw error("key is not a table: " + key);
        }
        return (Map<String, Object>) value;
    }

    /** Skips spaces, line ends and comments; false at the end of the text. */
    private boolean skipBlank() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '#') {
                while (pos < text.length() && text.charAt(pos) != '\n') pos++;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else {
                return true;
            }
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) pos++;
    }

    private void expectLineEnd() {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == '#') {
            while (pos < text.length() && text.charAt(pos) != '\n') pos++;
        }
        if (pos < text.length() && text.charAt(pos) != '\n' && text.charAt(pos) != '\r') {
            throw error("unexpected text");
        }
    }

    /** Dotted key ending at the given character, which is left unread. */
    private List<String> readKeyPath(char end) {
        List<String> path = new ArrayList<>();
        while (true) {
            skipSpaces();
            char c = peek();
            if (c == '"' || c == '\'') {
                path.add(readString());
            } else {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '-')) pos++;
                if (start == pos) throw error("key expected");
                path.add(text.substring(start, pos));
            }
            skipSpaces();
            c = peek();
            if (c == end) return path;
            if (c != '.') throw error("'" + end + "' expected");
            pos++;
        }
    }

    private Object readValue() {
        skipSpaces();
        char c = peek();
        if (c == '"' || c == '\'') {
            return readString();
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (true) {
                skipBlank();
                if (peek() == ']') {
                    pos++;
                    return list;
                }
                list.add(readValue());
                skipBlank();
                if (peek() == ',') {
                    pos++;
                } else if (peek() != ']') {
                    throw error("',' or ']' expected");
                }
            }
        }
        int start = pos;
        while (pos < text.length() && ",]#\r\n".indexOf(text.charAt(pos)) < 0) pos++;
        String word = text.substring(start, pos).trim().replace("_", "");
        if ("true".equals(word) || "false".equals(word)) {
            return Boolean.valueOf(word);
        }
        try {
            return Long.valueOf(word);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(word);
            } catch (NumberFormatException e1) {
                throw error("value expected");
            }
        }
    }

    private String readString() {
        char quote = text.charAt(pos++);
        StringBuilder builder = new StringBuilder();
        while (true) {
            char c = peek();
            pos++;
            if (c == quote) return builder.toString();
            if (c == '\n') throw error("unterminated string");
            if (c == '\\' && quote == '"') {
                char e = peek();
                pos++;
                switch (e) {
                    case 'n': builder.append('\n'); break;
                    case 't': builder.append('\t'); break;
                    case 'r': builder.append('\r'); break;
                    case 'u':
                        builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: builder.append(e);
                }
            } else {
                builder.append(c);
            }
        }
    }

    private char peek() {
        if (pos >= text.length()) throw error("unexpected end");
        return text.charAt(pos);
    }

    private IllegalArgumentException error(String message) {
        int line = 1;
        for (int i = 0; i < pos && i < text.length(); i++) {
            if (text.charAt(i) == '\n') line++;
        }
        return new IllegalArgumentException("conf toml line " + line + ": " + message);
    }
}
