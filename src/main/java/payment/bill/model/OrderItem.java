package payment.bill.model;

/**
 * One receipt line: label, value and whether it prints bold.
 */
public class OrderItem {

    public String label;
    public String value;
    public boolean bold;

    public OrderItem(String label, String value, boolean bold) {
        this.label = label;
        this.value = value;
        this.bold = bold;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isBold() {
        return bold;
    }
}
