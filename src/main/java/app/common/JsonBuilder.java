/*
 * Builds a flat JSON object of string pairs in a StringBuffer: each add writes a leading comma,
 * then the quoted label and value. toString swaps the first character for "{" and closes with "}".
 * The add-style methods return this, so calls can be chained.
 */
package app.common;

/**
 * @noinspection UnusedReturnValue
 */
public class JsonBuilder {

    public StringBuffer buffer;

    public JsonBuilder() {
        buffer = new StringBuffer(512);
    }

    public JsonBuilder(int capacity) {
        buffer = new StringBuffer(capacity);
    }

    /**
     * The leading comma is always written; toString overwrites the first one with the opening
     * brace.
     */
    public JsonBuilder add(String label, String value) {
        buffer
                .append(",")
                .append('\"').append(escape(label)).append('\"')
                .append(':')
                .append('\"').append(escape(value)).append('\"');
        return this;
    }

    /** A backslash or double quote in a label or value is written as its JSON escape. */
    private static String escape(String text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public JsonBuilder append2(String label, String value) {
        return add(label, value);
    }

    public JsonBuilder put(String label, String value) {
        return add(label, value);
    }

    public JsonBuilder append(String label, String value) {
        return add(label, value);
    }

    @Override
    public String toString() {
        // With no pairs the buffer is empty, so the replace inserts "{" and the result is "{}".
        // The buffer itself is changed, but a repeated call only writes "{" over "{" again.
        buffer.replace(0, 1, "{");
        return AppUtils.replaceAll(buffer.toString(), "'", "\\'") + "}";
    }
}
