package app.common;

import java.util.List;

import payment.bill.model.CodeCount;

/**
 * One row of SnapAdapter: a snap gravity (android.view.Gravity value) and the items it scrolls.
 */
public class SnapItem {

    private final int type;
    private final List<CodeCount> items;

    public SnapItem(int type, List<CodeCount> items) {
        this.type = type;
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public List<CodeCount> getItems() {
        return items;
    }
}
