/*
 * Turns a biller's JSON inquiry response into the display model for a payment screen. The
 * constructor keeps the raw response, the contract and the typed number, then runs parseResponse
 * once. That pass reads the shared header keys, picks a row layout from the product id, and fills
 * the summary amounts, the BillRow list and, for two product ids, a table of open-payment choices.
 * The getters only hand back what that pass left behind. Any exception raised while parsing is
 * caught and printed, so fields already set keep their values and the rest keep their defaults.
 */
package payment.bill.model;

import app.common.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The state is only strings and BillRow arrays; the JSONObject built while parsing is a local, so
 * the parsed tree is not carried along when an instance is serialized.
 */
public class PaymentBill implements Serializable {
    /**
     * Fields with initializers are assigned before this body runs, so parseResponse starts from
     * the "" defaults. number replaces the "" default of inputNumber, and getNumber calls isEmpty
     * on it, so it must not be null.
     */
    public PaymentBill(String responseJson, String contract, String number) {
        this.responseJson = responseJson;
        this.contractNumber = contract;
        this.inputNumber = number;

        // parseResponse is final, so a subclass cannot change what runs from inside this
        // constructor. Calling it again later re-reads responseJson and overwrites only the fields
        // the chosen branch assigns.
        parseResponse();
    }

    /**
     * Trimmed copy of customerID; this value, not contractNumber, fills every "No Kontrak" row.
     */
    public String customerId = "";
    public String contractNumber;
    public String productId = "";
    public String responseJson;

    /**
     * Rows in display order. Null when the product id matches no case, and it can hold null slots
     * if a key is missing partway through a branch.
     */
    public BillRow items[];
    /**
     * Set only for product 212351, and for 206111 when openPayment is not "N"; otherwise null.
     * Each inner array holds a display label followed by three raw amounts.
     */
    public String openPaymentOptions[][];
    public String inputNumber = "";
    public String referenceId = "";
    public String customerName = "";
    /**
     * Either copied from one key or the sum of two integer strings, depending on the product;
     * stays "" for an unmatched product.
     */
    public String billAmount = "";
    public String adminFee = "";
    public String totalAmount = "";

    public String getAdminFee() {
        return adminFee;
    }
    public String getCustomerId() {
        return customerId;
    }
    public String getCustomerName() {
        return customerName;
    }
    public String getContractNumber() {
        return contractNumber;
    }
    public BillRow[] getItems() {
        return items;
    }
    public String[][] getOpenPaymentOptions() {
        return openPaymentOptions;
    }
    public String getProductId() {
        return productId;
    }
    /**
     * Prefers the typed number: with inputNumber "" and contract "A7" this returns "A7", while
     * inputNumber "B2" returns "B2".
     */
    public String getNumber () {
        if (inputNumber.isEmpty()) {
            return contractNumber;
        }
        return inputNumber;
    }
    public String getReferenceId() {
        return referenceId;
    }
    public String getBillAmount() { return billAmount; }
    public String getTotalAmount() { return totalAmount; }

    /**
     * Header keys are read in this order: customerID, productID, data, referenceID. A missing data
     * object therefore leaves referenceId at "" even when referenceID is present. Missing keys and
     * non-numeric amounts both throw into the catch below.
     */
    public final void parseResponse () {
        try {
            JSONObject json = new JSONObject(responseJson);
            this.customerId = json.getString("customerID").trim();
            this.productId = json.getString("productID");

            JSONObject billObject = json.getJSONObject("data");

            this.referenceId = json.getString("referenceID");

            // String switch on the exact product id. An id not listed here leaves items,
            // openPaymentOptions, customerName and the three amount fields untouched.
            switch (productId) {
                // These three ids share one layout where billAmount is tagihan exactly as sent,
                // with no fine added.
                case "212111":
                case "204111":
                case "212121": {

                    // One slot per row below, whatever other keys "data" holds.
                    this.items = new BillRow[7];

                    this.customerName = billObject.getString("nama");
                    this.billAmount = billObject.getString("tagihan");
                    this.adminFee = billObject.getString("adminBank");
                    this.totalAmount = billObject.getString("total");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Jatuh Tempo", billObject.getString("jatuhTempo"), false);
                    items[3] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[4] = new BillRow("Tagihan", billAmount, true);
                    items[5] = new BillRow("Admin Bank", adminFee, true);
                    items[6] = new BillRow("Total", totalAmount, true);

                    break;
                }
                case "212271":
                case "212261":
                case "212251":
                case "212241":
                case "212221":
                case "212211":
                case "212201":
                case "212191": {

                    this.items = new BillRow[9];

                    this.customerName = billObject.getString("nama");
                    // Sums the paid instalment and the paid fine: angsuranTerbayar "1500000" and
                    // dendaTerbayar "25000" give "1525000". Both must be plain integer text;
                    // grouped text such as "1.500.000" makes parseLong throw before any row is
                    // filled.
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("angsuranTerbayar")) + Long.parseLong(billObject.getString("dendaTerbayar")));
                    this.adminFee = billObject.getString("biayaAdmin");
                    this.totalAmount = billObject.getString("totalBayar");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Jatuh Tempo", billObject.getString("jatuhTempo"), false);
                    items[3] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    // Sisa Tagihan is shown from its own key and plays no part in billAmount or
                    // totalAmount.
                    items[4] = new BillRow("Sisa Tagihan", billObject.getString("sisaTagihan"), true);
                    items[5] = new BillRow("Angsuran", billObject.getString("angsuranTerbayar"), true);
                    items[6] = new BillRow("Denda", billObject.getString("dendaTerbayar"), true);
                    items[7] = new BillRow("Admin Bank", adminFee, true);
                    items[8] = new BillRow("Total", totalAmount, true);

                    break;
                }
                case "212301": {
                    this.items = new BillRow[8];
                    this.customerName = billObject.getString("nama");
                    // Same sum as the previous layout but from the angsuran and denda keys; the
                    // rows below show those two parts separately.
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("angsuran")) + Long.parseLong(billObject.getString("denda")));
                    this.adminFee = billObject.getString("administrasi");
                    this.totalAmount = billObject.getString("totalBayar");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Jatuh Tempo", billObject.getString("jatuhTempo"), false);
                    items[3] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[4] = new BillRow("Tagihan", billObject.getString("angsuran"), true);
                    items[5] = new BillRow("Denda", billObject.getString("denda"), true);
                    items[6] = new BillRow("Admin Bank", adminFee, true);
                    items[7] = new BillRow("Total", totalAmount, true);

                    break;
                }
                // Uses the same amount keys as 212301. Only the third row differs, showing
                // noPolisi where 212301 shows jatuhTempo.
                case "212341": {
                    this.items = new BillRow[8];
                    this.customerName = billObject.getString("nama");
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("angsuran")) + Long.parseLong(billObject.getString("denda")));
                    this.adminFee = billObject.getString("administrasi");
                    this.totalAmount = billObject.getString("totalBayar");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("No Polisi", billObject.getString("noPolisi"), false);
                    items[3] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[4] = new BillRow("Angsuran", billObject.getString("angsuran"), true);
                    items[5] = new BillRow("Denda", billObject.getString("denda"), true);
                    items[6] = new BillRow("Admin Bank", adminFee, true);
                    items[7] = new BillRow("Total", totalAmount, true);

                    break;
                }
                case "201111": {
                    this.items = new BillRow[7];
                    this.customerName = billObject.getString("nama");
                    // The fine is added to tagihan here, unlike the 212111 group, while adminFee
                    // and totalAmount come from the same keys as that group.
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("tagihan")) + Long.parseLong(billObject.getString("denda")));
                    this.adminFee = billObject.getString("adminBank");
                    this.totalAmount = billObject.getString("total");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[3] = new BillRow("Tagihan", billObject.getString("tagihan"), true);
                    items[4] = new BillRow("Denda", billObject.getString("denda"), true);
                    items[5] = new BillRow("Admin Bank", adminFee, true);
                    items[6] = new BillRow("Total", totalAmount, true);

                    break;
                }
                case "212351": {

                    // Eleven rows.
                    this.items = new BillRow[11];

                    // A non-integer angsuran or denda throws here, before any row or open-payment
                    // choice is filled.
                    this.customerName = billObject.getString("nama");
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("angsuran")) + Long.parseLong(billObject.getString("denda")));
                    this.adminFee = billObject.getString("administrasi");
                    this.totalAmount = billObject.getString("total");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Cabang", billObject.getString("cabang"), false);
                    items[3] = new BillRow("No Polisi", billObject.getString("noPolisi"), false);
                    items[4] = new BillRow("Nama Kendaraan", billObject.getString("namaKendaraan"), false);
                    items[5] = new BillRow("Warna Kendaraan", billObject.getString("warnaKendaraan"), false);
                    items[6] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    // Denda is listed before Angsuran in this layout, the reverse of the other
                    // products.
                    items[7] = new BillRow("Denda", billObject.getString("denda"), true);
                    items[8] = new BillRow("Angsuran", billObject.getString("angsuran"), true);
                    items[9] = new BillRow("Admin Bank", adminFee, true);
                    // totalAmount comes from the total key and is labelled Total Angsuran.
                    items[10] = new BillRow("Total Angsuran", totalAmount, true);

                    // Three choices, each with four columns. Column 0 is a label carrying the
                    // formatted amount. Columns 1 to 3 are raw amounts from the ...Pilihan,
                    // ...Minimal and ...Maksimal keys, in that order.
                    openPaymentOptions = new String[3][4];

                    // The instalment choice fills all three amount columns from angsuranpilihan,
                    // so its three amounts are always equal. The key is looked up with exactly
                    // this casing, and JSON keys are case-sensitive.
                    openPaymentOptions[0][0] = "Angsuran " + AppUtils.formatCurrency(billObject.getString("angsuranpilihan"));
                    openPaymentOptions[0][1] = billObject.getString("angsuranpilihan");
                    openPaymentOptions[0][2] = billObject.getString("angsuranpilihan");
                    openPaymentOptions[0][3] = billObject.getString("angsuranpilihan");

                    openPaymentOptions[1][0] = "Denda " + AppUtils.formatCurrency(billObject.getString("dendaPilihan"));
                    openPaymentOptions[1][1] = billObject.getString("dendaPilihan");
                    openPaymentOptions[1][2] = billObject.getString("dendaMinimal");
                    openPaymentOptions[1][3] = billObject.getString("dendaMaksimal");

                    openPaymentOptions[2][0] = "Angsuran + Denda " + AppUtils.formatCurrency(billObject.getString("angsuranDendaPilihan"));
                    openPaymentOptions[2][1] = billObject.getString("angsuranDendaPilihan");
                    openPaymentOptions[2][2] = billObject.getString("angsuranDendaMinimal");
                    openPaymentOptions[2][3] = billObject.getString("angsuranDendaMaksimal");

                    break;
                }
                case "212331":
                case "212321":
                case "208021":
                case "212311": {
                    this.items = new BillRow[9];
                    this.customerName = billObject.getString("nama");
                    // billAmount is jumlahTagihan taken as is; the same value also fills the
                    // Tagihan row.
                    this.billAmount = billObject.getString("jumlahTagihan");
                    this.adminFee = billObject.getString("biayaAdmin");
                    this.totalAmount = billObject.getString("totalBayar");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[3] = new BillRow("Periode", billObject.getString("periode"), false);
                    items[4] = new BillRow("JML Periode", billObject.getString("jmlPeriode"), false);
                    items[5] = new BillRow("Jatuh Tempo", billObject.getString("jatuhTempo"), false);
                    items[6] = new BillRow("Tagihan", billObject.getString("jumlahTagihan"), true);
                    items[7] = new BillRow("Admin Bank", adminFee, true);
                    items[8] = new BillRow("Total", totalAmount, true);

                    break;
                }
                case "212161": {
                    this.items = new BillRow[7];
                    this.customerName = billObject.getString("nama");
                    // billAmount is totalTagihan and adminFee is biayaJasa. The Admin Bank row
                    // therefore reads adminBank separately, and it is not the adminFee field.
                    this.billAmount = billObject.getString("totalTagihan");
                    this.adminFee = billObject.getString("biayaJasa");
                    this.totalAmount = billObject.getString("totalBayar");

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Tagihan", billObject.getString("tagihan"), true);
                    items[3] = new BillRow("Admin Bank", billObject.getString("adminBank"), true);
                    items[4] = new BillRow("Total Tagihan", billObject.getString("totalTagihan"), true);
                    items[5] = new BillRow("Biaya Jasa", adminFee, true);
                    items[6] = new BillRow("Total Bayar", totalAmount, true);

                    break;
                }
                case "206111": {
                    // Only the exact string "N" gives ten slots, the last one for Total Bayar. Any
                    // other value, including "n" or "Y", gives nine slots and takes the
                    // open-payment path.
                    if (billObject.getString("openPayment").equals("N")) {
                        this.items = new BillRow[10];
                    } else {
                        this.items = new BillRow[9];
                    }
                    this.customerName = billObject.getString("nama");
                    this.adminFee = billObject.getString("biayaAdmin");
                    // Stays "0" on the open-payment path, where totalBayar is never read.
                    this.totalAmount = "0";
                    // The instalment plus the fine, as for the other finance companies.
                    this.billAmount = Long.toString(Long.parseLong(billObject.getString("angsuran")) + Long.parseLong(billObject.getString("denda")));

                    items[0] = new BillRow("No Kontrak", customerId, false);
                    items[1] = new BillRow("Nama", customerName, false);
                    items[2] = new BillRow("Alamat", billObject.getString("alamat"), false);
                    items[3] = new BillRow("No Polisi", billObject.getString("noPolisi"), false);
                    items[4] = new BillRow("Angsuran Ke", billObject.getString("angsuranKe"), false);
                    items[5] = new BillRow("Jatuh Tempo", billObject.getString("jatuhTempo"), false);
                    items[6] = new BillRow("Angsuran", billObject.getString("angsuran"), true);
                    items[7] = new BillRow("Denda", billObject.getString("denda"), true);
                    items[8] = new BillRow("Biaya Admin", adminFee, true);

                    // Repeats the same test that sized the array, so index 9 is written only when
                    // the array has ten slots.
                    if (billObject.getString("openPayment").equals("N")) {
                        this.totalAmount = billObject.getString("totalBayar");
                        items[9] = new BillRow("Total Bayar", totalAmount, true);
                    } else {
                        // One choice. minimalBayar fills both the first and second amount columns
                        // and maksimalBayar the third; the label carries no amount.
                        openPaymentOptions = new String[1][4];
                        openPaymentOptions[0][0] = "Open Payment ";
                        openPaymentOptions[0][1] = billObject.getString("minimalBayar");
                        openPaymentOptions[0][2] = billObject.getString("minimalBayar");
                        openPaymentOptions[0][3] = billObject.getString("maksimalBayar");
                    }

                    break;
                }
            }

        } catch (Exception ex) {
            // Failure is only printed. Whatever was set before the throwing call remains: for
            // 206111, a missing alamat leaves items[0] and items[1] filled, billAmount computed
            // and the other slots null.
            ex.printStackTrace();

        }
    }
}
