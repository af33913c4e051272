/*
 * Holds one label and value line of a bill for display, and can pass the value through the shared
 * currency formatter when it is read.
 */
package payment.bill.model;

import app.common.AppUtils;

import java.io.Serializable;

public class BillRow implements Serializable {

    public BillRow (String label, String value, boolean formatted) {
        this.label = label;
        this.value = value;
        this.formatted = formatted;
    }

    public String label;
    public String value;
    public boolean formatted;

    public String getLabel () {
        return label;
    }
    public String getDisplayValue () {
        // Formatting happens on each read, so the value field itself stays raw text.
        if (formatted) { return AppUtils.formatCurrency(value);}
        return  value;
    }
    public boolean isFormatted() {
        return formatted;
    }
}
