/*
 * Serializable pair of customer ID and product code; the empty constructor leaves both null until
 * their setters are called.
 */
package payment.bill.model;

import java.io.Serializable;

public class Credentials implements Serializable {

    public String customerId;
    public String productCode;

    public Credentials() {
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setCustomerId(String s) {
        customerId = s;
    }

    public void setProductCode(String s) {
        productCode = s;
    }
}
