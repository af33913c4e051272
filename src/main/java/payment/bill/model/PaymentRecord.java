/*
 * Plain holder for one payment's details. Every value, amounts included, is kept as a String and
 * exposed both as a public field and through a matching getter and setter. Nothing is initialized
 * or validated, so any field not yet set reads as null, and no arithmetic links amount, adminFee
 * and total.
 */
package payment.bill.model;

public class PaymentRecord {
    public String productName;
    public String customerId;
    public String productCode;
    public String reference;
    public String date;
    public String adminFee;
    public String total;
    /**
     * amount and status share one declaration but behave like the other fields: they are null
     * until a setter or a direct assignment fills them.
     */
    public String amount,status;

    public String getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getReference() {
        return reference;
    }

    public String getDate() {
        return date;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAdminFee(String adminFee) {
        this.adminFee = adminFee;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
