package payment.bill.model;

/**
 * Customer details holder. Every text field starts as "" and verified starts false, so a fresh
 * instance never returns null from its getters.
 */
public class CustomerProfile {
    public String name = "";
    public String address = "";
    public String zipCode = "";
    public String phoneNumber = "";
    public boolean verified = false;

    public String getZipCode() {
        return zipCode;
    }
    public String getName() {
        return name;
    }
    public String getPhoneNumber() { return phoneNumber; }
    public String getAddress() {
        return address;
    }
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public void setAddress(String address) {
        this.address = address;
    }

}
