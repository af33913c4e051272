/*
 * Pairs a code string with an integer count, set by the constructor and exposed as public fields
 * and through getters.
 */
package payment.bill.model;

public class CodeCount {

    public String code;
    public int count;

    public CodeCount(String code, int count) {
        this.code = code;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
    public String getCode() {
        return code;
    }

}
