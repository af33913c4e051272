package payment.bill.model;

/**
 * One biller product. Every text field starts as "" and selected starts false, so a fresh
 * instance never returns null from its getters.
 */
public class CustomerProfile {
    public String name = "";
    public String productName = "";
    public String price = "";
    public String denom = "";
    public boolean selected = false;

    public String getPrice() {
        return price;
    }
    public String getName() {
        return name;
    }
    public String getDenom() { return denom; }
    public String getProductName() {
        return productName;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDenom(String denom) {
        this.denom = denom;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }

}
