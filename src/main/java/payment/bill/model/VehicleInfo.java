package payment.bill.model;

/**
 * Vehicle details holder. Only note defaults to "". The other fields stay null until their setters
 * are called, so callers should not assume non-null text.
 */
public class VehicleInfo {
    public String vehicleName;
    public String vehicleColor;
    public String branchName;
    public String holderName;
    public String note = "";

    public String getVehicleName() {
        return vehicleName;
    }
    public String getVehicleColor() {
        return vehicleColor;
    }
    public String getNote() {
        return note;
    }
    public String getHolderName() {
        return holderName;
    }
    public String getBranchName() {
        return branchName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }
    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
