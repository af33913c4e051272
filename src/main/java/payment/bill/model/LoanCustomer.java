/*
 * Serializable holder of five string fields that describe a loan customer record. Every value,
 * balance included, is stored as text with no parsing or checks.
 */
package payment.bill.model;

import java.io.Serializable;

public class LoanCustomer implements Serializable {
    public String info;
    public String attribute;
    /**
     * Kept as a string, so any arithmetic on it needs parsing by the caller first.
     */
    public String balance;
    public String number;
    public String uuid;

    public String getAttribute() {
        return attribute;
    }

    public String getBalance() {
        return balance;
    }

    public String getInfo() {
        return info;
    }

    public String getNumber() {
        return number;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
