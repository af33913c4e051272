/*
 * Plain holder for a selectable product entry: a name, a code, an int logo resource ID and a fee
 * kept as text.
 */
package payment.bill.model;

public class Item {
    public String name;
    public String code;
    /**
     * Defaults to 0 until set, and 0 is never a valid Android resource ID.
     */
    public int logoRes;
    public String fee;

    public String getFee() {
        return fee;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setLogoRes(int logoRes) {
        this.logoRes = logoRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
