/*
 * Parsing walks one cursor over the trimmed text: value() picks an object, array, quoted string or
 * bare word by its first character and recurses into members. write() recurses over maps and lists
 * the same way. multipart() splits the body at each boundary line and reads each part's name and
 * filename from its headers.
 */
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the payment backend's message handling: reads the app's request bodies and writes
 * its JSON answers. The app builds its JSON by hand (app.common.JsonBuilder): it escapes " and \
 * and sends ' as \', which the reader takes. Uploads come as multipart/form-data, read by {@link #multipart}.
 */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses a JSON value leniently; returns null for blank text. */
    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Json p = new Json(text.trim());
        return p.value();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    /** Skips white space, then c if it comes next; true if it did. */
    private boolean skip(char c) {
        ws();
        if (i >= s.length() || s.charAt(i) != c) return false;
        i++;
        return true;
    }

    private Object value() {
        ws();
        if (i >= s.length()) return null;
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            while (!skip('}') && i < s.length()) {
                String key = s.charAt(i) == '"' ? string() : bare();
                skip(':');
                m.put(key, value());
                skip(',');
            }
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            while (!skip(']') && i < s.length()) {
                l.add(value());
                skip(',');
            }
            return l;
        }
        if (c == '"') return string();
        String word = bare();
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return word;
    }

    private String bare() {
        int start = i;
        while (i < s.length() && ",:}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        return s.substring(start, i);
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '"') {
                i++;
                return b.toString();
            } else if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                i += 2;
                switch (n) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 <= s.length()) {
                            try {
                                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                                i += 4;
                                break;
                            } catch (NumberFormatException ignored) {
                                // not an escape: keep the text as it is
                            }
                        }
                        b.append("\\u");
                        break;
                    case '"': case '\'': case '\\': case '/': b.append(n); break;
                    default: b.append('\\').append(n);
                }
            } else {
                b.append(c);
                i++;
            }
        }
        return b.toString();
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON text. */
    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                quote(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) b.append(',');
                first = false;
                write(v, b);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            quote(o.toString(), b);
        }
    }

    private static void quote(String v, StringBuilder b) {
        b.append('"');
        for (char c : v.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    /** Reads multipart/form-data: text fields become Strings, file parts byte[]. */
    static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> out = new LinkedHashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return out;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                out.put(name, file != null ? data : new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return out;
    }

    private static String attr(String head, String key) {
        int k = head.indexOf(" " + key + "=\"");
        if (k < 0) k = head.indexOf(";" + key + "=\"");
        if (k < 0) return null;
        int st = head.indexOf('"', k) + 1;
        return head.substring(st, head.indexOf('"', st));
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int p = Math.max(0, from); p <= hay.length - needle.length; p++) {
            for (int q = 0; q < needle.length; q++) {
                if (hay[p + q] != needle[q]) continue outer;
            }
            return p;
        }
        return -1;
    }
}
