package payment.bill.model;

/**
 * One denomination on offer. Only note defaults to "". The other fields stay null until their setters
 * are called, so callers should not assume non-null text.
 */
public class VehicleInfo {
    public String price;
    public String info;
    public String code;
    public String denom;
    public String note = "";

    public String getPrice() {
        return price;
    }
    public String getInfo() {
        return info;
    }
    public String getNote() {
        return note;
    }
    public String getDenom() {
        return denom;
    }
    public String getCode() {
        return code;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public void setInfo(String info) {
        this.info = info;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setDenom(String denom) {
        this.denom = denom;
    }
    public void setCode(String code) {
        this.code = code;
    }
}
