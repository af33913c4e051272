/*
 * Holds a titled block of log text with an index.
 */
package payment.bill.model;

public class LogEntry {
    public String text;
    public int index;
    public String title;

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always adds a trailing newline. appendLine delegates here, so appendLine("a") then
     * appendLine("b") leaves text as "b\n", not both lines.
     */
    public void setText(String text) {
        this.text = text + "\n";
    }

    public void appendLine(String text) {
        setText(text);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
