/*
 * Plain holder for a customer entry tied to a product. It stores the product name and ID, the
 * customer ID and name, and two int drawable resource IDs for a star and a logo, all set through
 * setters with no checks.
 */
package payment.bill.model;

public class PersonProfile {
    public String productName;
    public String customerId;
    public String customerName;
    /**
     * Both int resource fields default to 0 until set, and 0 is never a valid Android resource ID.
     */
    public int starRes;
    public String productId;
    public int logoRes;

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getStarRes() {
        return starRes;
    }

    public String getProductId() {
        return productId;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public String getProductName() {
        return productName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setStarRes(int starRes) {
        this.starRes = starRes;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setLogoRes(int logoRes) {
        this.logoRes = logoRes;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
