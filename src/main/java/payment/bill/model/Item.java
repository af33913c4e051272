package payment.bill.model;

public class Item {
    public String name;
    public String code;
    public int level;
    public String label;

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
