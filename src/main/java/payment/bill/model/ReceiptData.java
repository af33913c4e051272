/*
 * Mutable holder for receipt text and figures, filled through setters and read through getters. It
 * has no constructor, so the strings start null and the ints start at zero. Only the title and the
 * amount are trimmed when stored.
 */
package payment.bill.model;

public class ReceiptData {

    public int count;
    public String amount;
    public String date;
    public String message;
    public String name;
    public String description;
    public String title;
    public int code;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    
    public String getDate() {
        return date;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Trims its input, so a null title throws NullPointerException instead of being stored;
     * setAmount behaves the same way.
     */
    public void setTitle(String title) {
        this.title = title.trim();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(String amount) {
        this.amount = amount.trim();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
