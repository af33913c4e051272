package payment.bill.model;

/**
 * Selectable payment choice. iconRes is 0 and value and label are null until set. selected starts
 * false.
 */
public class PaymentOption {

    public int iconRes;
    public String value;
    public String label;
    public boolean selected = false;

    public String getValue() {
        return value;
    }
    public int getIconRes() {
        return iconRes;
    }
    public String getLabel() {
        return label;
    }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
