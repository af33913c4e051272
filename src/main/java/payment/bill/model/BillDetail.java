/*
 * Turns one JSON payment response into bill fields. The constructor stores the raw text, the
 * ticket and the channel, then calls parseDetails. That method reads customerID, productID,
 * referenceID and the nested data object, and a chain of product-ID checks decides which keys in
 * data supply the name, admin fee, amount, total and period. Money values are kept as strings
 * formatted through AppUtils, not as numbers. Parse errors are printed and swallowed, so an
 * instance can hold only the fields set before the failure, with the rest left null.
 */
package payment.bill.model;

import app.common.ProductCatalog;
import app.common.AppUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is a public String, so callers can read them directly or through the getters, and
 * all of them, rawJson included, take part in serialization.
 */
public class BillDetail implements Serializable {

    public String customerId;
    public String customerName;
    public String ticketId;
    /**
     * Free text whose form depends on the product branch: a date range, a month count, an
     * installment number, a due date, a package name, a dash or empty.
     */
    public String period;
    public String productId;
    public String channel;
    public String referenceId;
    /**
     * Kept as given to the constructor; parseDetails reads it again on each call, so a second call
     * rewrites the fields from the same JSON.
     */
    public String rawJson;
    /**
     * admin, amount and total hold formatted text from AppUtils, except for two products where
     * admin is the bare string "0".
     */
    public String admin;
    public String amount;
    public String total;

    /**
     * rawJson must be assigned before parseDetails runs because it parses that field; parseDetails
     * is final, so a subclass cannot override a method the constructor calls.
     */
    public BillDetail(String details, String ticket_id, String channel) {
        this.rawJson = details;
        this.ticketId = ticket_id;
        this.channel = channel;
        parseDetails();
    }

    public String getAdmin() { return admin; }
    public String getCustomerId() {
        return customerId;
    }
    public String getCustomerName() {
        return customerName;
    }
    public String getTicketId() {
        return ticketId;
    }
    public String getPeriod() {
        return period;
    }
    public String getProductId() {
        return productId;
    }
    public String getChannel() {
        return channel;
    }
    public String getReferenceId() {
        return referenceId;
    }
    public String getAmount() {
        return amount;
    }
    public String getTotal() {
        return total;
    }

    /**
     * Lets callers replace the parsed name, which several branches set to an empty string and
     * which stays null when parsing fails or no branch matches.
     */
    public void setCustomerName(String name) {
        customerName = name;
    }

    // Fills the bill fields from the raw JSON; the layout of "data" depends on the product ID
    public final void parseDetails() {
        // Any exception from here on is caught below, including a missing key, a non-numeric value
        // or an ID too short for the substring checks. Fields already assigned keep their values.
        // When no branch matches, only customerId, productId and referenceId are filled.
        try {
            JSONObject mainJson = new JSONObject(rawJson);
            // customerId is trimmed but productId is used as is, so spaces around productID keep
            // it from equalling the exact IDs below.
            customerId = mainJson.getString("customerID").trim();
            productId = mainJson.getString("productID");
            JSONObject data = mainJson.getJSONObject("data");
            referenceId = mainJson.getString("referenceID");

            // Checked first, so every ID starting with 4 takes this layout even if a later branch
            // names it; an empty productId throws here and ends parsing.
            if(productId.charAt(0) == '4') {
                customerName = data.getString("nama").trim();
                JSONArray month = data.getJSONArray("rincian");

                // Period spans the first and last entries of rincian, giving "first s/d last"; a
                // single entry repeats the same period on both sides, and an empty array throws.
                JSONObject temp = new JSONObject(month.get(0).toString());
                period = temp.getString("periode");

                temp = new JSONObject(month.get(month.length() - 1).toString());
                period = period + " s/d " + temp.getString("periode");

                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                admin = AppUtils.formatCurrency(data.getString("admin"));
                total = AppUtils.formatCurrency(data.getString("total"));
            }
            else if(productId.equals("520011")) {
                customerName = data.getString("nama").trim();
                // This writes the field, because the local long total below is not declared yet
                // and so does not yet shadow it.
                total = AppUtils.formatCurrency(data.getString("total"));
                admin = AppUtils.formatCurrency(data.getString("adminBank"));

                // Number of unpaid months
                if(! data.getString("tagihan3").equals("000000000000"))
                    period = "3 Bulan";
                else if (! data.getString("tagihan2").equals("000000000000"))
                    period = "2 Bulan";
                else
                    period = "1 Bulan";

                // Amount sums all three monthly bills whatever month count was chosen above, e.g.
                // 50000 + 45000 + 0 gives 95000.
                long total = data.getLong("tagihan1") + data.getLong("tagihan2") + data.getLong("tagihan3");
                amount = AppUtils.formatAmount(total);
            }
            else if(productId.equals("520021")) {
                customerName = data.getString("nama").trim();
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                period = "1 Bulan";
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
            }
            else if(productId.equals("550041") || productId.equals("560031")) {
                customerName = data.getString("nama").trim();
                // No admin fee here, so admin is a formatted zero and total repeats tagihan.
                admin = AppUtils.formatAmount(0L);
                period = data.getString("jatuhTempo");
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("tagihan"));
            }
            else if(productId.equals("550071") || productId.equals("550081")) {
                customerName = data.getString("nama").trim();
                admin = AppUtils.formatCurrency(data.getString("biayaLayanan"));
                period = "";

                // Amount folds biayaAdmin into the bill while the admin field shows biayaLayanan,
                // e.g. tagihan 20000 and biayaAdmin 2500 give 22500.
                amount = AppUtils.formatAmount(
                    Long.parseLong(data.getString("tagihan")) +
                    Long.parseLong(data.getString("biayaAdmin"))
                );

                total = AppUtils.formatCurrency(data.getString("totalBayar"));
            }
            else if(productId.equals("100301")) {
                customerName = data.getString("NM").trim();
                admin = AppUtils.formatCurrency(data.getString("AB"));
                amount = AppUtils.formatCurrency(data.getString("TG"));
                total = AppUtils.formatCurrency(data.getString("TT"));
                // I1 and the optional I2 to I4 hold nested JSON strings, each with a BT value, and
                // I1 gives the start of the period.
                JSONObject t = new JSONObject(data.getString("I1"));
                period = t.getString("BT");
                // Searched from I4 down and stopped at the first key present, so with I1 and I3
                // present the period is I1's BT s/d I3's BT, and with only I1 it stays a single
                // value.
                String periods[] = { "I4", "I3", "I2" };
                for(String p : periods) {
                    if(data.has(p)) {
                        t = new JSONObject(data.getString(p));
                        period = period + " s/d " + t.getString("BT");
                        break;
                    }
                }
            }
            else if(productId.equals("100311")) {
                customerName = data.getString("NM").trim();
                admin = AppUtils.formatCurrency(data.getString("AB"));
                amount = AppUtils.formatCurrency(data.getString("TG"));
                total = AppUtils.formatCurrency(data.getString("TT"));
                period = data.getString("JT");
            }
            else if(productId.equals("100302")) {
                customerName = data.getString("NM").trim();
                admin = AppUtils.formatCurrency(data.getString("AB"));
                // The bill comes from the top-level tagihan, not from data, and total adds the AB
                // fee, e.g. 150000 + 2500 gives 152500.
                amount = AppUtils.formatAmount(mainJson.getLong("tagihan"));
                total = AppUtils.formatAmount(mainJson.getLong("tagihan") + Integer.parseInt(data.getString("AB")));
                period = "";
            }

            else if(productId.equals("204111")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("angsuranKe");
            }
            else if(productId.equals("206121")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("angsuranKe");
            }
            else if(productId.equals("201111")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                // Amount is derived as total minus adminBank, e.g. 102500 - 2500 gives 100000.
                amount = AppUtils.formatAmount(data.getLong("total") - data.getLong("adminBank"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("angsuranKe");
            }
            else if(productId.equals("212121")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                // Unlike the 204111 and 206121 branches, angsuranKe passes through
                // stripLeadingZeros here.
                period = AppUtils.stripLeadingZeros(data.getString("angsuranKe"));
            }
            else if(productId.equals("212111")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = AppUtils.stripLeadingZeros(data.getString("angsuranKe"));
            }
            else if("212171,".contains(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("biayaAdmin"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = "-";
            }
            else if("212181,212191,212201,212211,212221,212231,212241,212251,212261,212271,212281,212291".contains(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("biayaAdmin"));

                // Amount is angsuranTerbayar plus dendaTerbayar, e.g. 300000 + 15000 gives 315000;
                // this local total shadows the field, which is why the next assignment uses
                // this.total.
                long total = Long.parseLong(data.getString("angsuranTerbayar")) + Long.parseLong(data.getString("dendaTerbayar"));
                amount = AppUtils.formatAmount(total);

                this.total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = data.getString("angsuranKe");
            }
            else if("212301".equals(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("administrasi"));

                // Same arithmetic as the previous branch, but from angsuran and denda, with the
                // fee taken from administrasi.
                long total = Long.parseLong(data.getString("angsuran")) + Long.parseLong(data.getString("denda"));
                amount = AppUtils.formatAmount(total);

                this.total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = data.getString("angsuranKe");
            }
            else if("212341".equals(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("administrasi"));

                long total = Long.parseLong(data.getString("angsuran")) + Long.parseLong(data.getString("denda"));
                amount = AppUtils.formatAmount(total);

                this.total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = data.getString("angsuranKe");
            }

            else if("208021,212311,212321,212331".contains(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("biayaAdmin"));
                amount = AppUtils.formatCurrency(data.getString("jumlahTagihan"));
                total = AppUtils.formatCurrency(data.getString("totalBayar"));

                // angsuranKe is checked after periode, so when both are non-blank the installment
                // number wins; when both are blank the period stays empty.
                period = "";
                if(! data.getString("periode").trim().isEmpty())
                    period = data.getString("periode");
                if(! data.getString("angsuranKe").trim().isEmpty())
                    period = data.getString("angsuranKe");
            }
            else if("212161".equals(productId)) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("biayaJasa"));
                amount = AppUtils.formatCurrency(data.getString("totalTagihan"));
                total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = "";
            }

            else if(productId.equals("520031")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                // Start and end are joined with a plain hyphen, not the " s/d " used by other
                // branches.
                period = data.getString("periodeAwal") + " - " + data.getString("periodeAkhir");
            }

            else if(productId.equals("520051")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = "1";
            }

            else if(productId.equals("540011")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                // Period joins the due date and the package name with a slash.
                period = data.getString("jatuhTempo") + "/" + data.getString("namaPaket");
            }

            else if(productId.equals("584011")) {
                customerName = data.getString("nama");
                // Admin is the bare string "0" rather than AppUtils output, so its format can
                // differ from the formatted zero used in other branches.
                admin = "0";
                amount = AppUtils.formatCurrency(data.getString("harga"));
                total = AppUtils.formatCurrency(data.getString("harga"));
                period = "-";
            }
            else if(productId.equals("585011")) {
                customerName = data.getString("nama");
                admin = "0";
                amount = AppUtils.formatCurrency(data.getString("harga"));
                total = AppUtils.formatCurrency(data.getString("harga"));
                period = "-";
            }
            else if(productId.equals("900001")) {
                customerName = data.getString("nama");
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                total = AppUtils.formatCurrency(data.getString("total"));
                // The last covered month is the current month plus periode minus one, e.g. current
                // month 11 with periode 3 gives 13, which the check below turns into month 1 of
                // the next year.
                int lastMonth = Integer.parseInt(AppUtils.currentTimestamp("MM")) + Integer.parseInt(data.getString("periode")) - 1;
                int year = Integer.parseInt(AppUtils.currentTimestamp("yyyy"));
                // Carries into the next year when the month passes December.
                if(lastMonth > 12) {
                    lastMonth = lastMonth - 12;
                    year++;
                }
                // Period reads as the month name and year, then the participant count from
                // peserta.
                period = AppUtils.monthNumberToName(lastMonth) + " " + year + " / " + data.getString("peserta") + " Peserta";
            }
            else if(productId.charAt(0) == '6' && !AppUtils.isNumeric(productId)) {
                customerName = "";
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("produk");
            }
            else if(ProductCatalog.productCodes.contains(productId)) {
                customerName = "";
                admin = AppUtils.formatAmount(0L);
                amount = AppUtils.formatCurrency(data.getString("harga"));
                total = AppUtils.formatCurrency(data.getString("harga"));
                period = data.getString("namaProduk");
            }
            else if(productId.equals("540021")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("tagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("periode");
            }
            else if(productId.equals("770071")) {
                customerName = data.getString("namaPemilik");
                admin = AppUtils.formatCurrency(data.getString("adminBank"));
                amount = AppUtils.formatCurrency(data.getString("nominal"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("bankTujuan");
            }
            else if(productId.equals("560011")) {
                customerName = data.getString("nama");
                admin = AppUtils.formatAmount(0L);
                amount = AppUtils.formatCurrency(data.getString("totalBayar"));
                total = AppUtils.formatCurrency(data.getString("totalBayar"));
                period = data.getString("saldo");
            }
            else if("581,582".contains(productId.substring(0,3))) {
                customerName = "";
                admin = AppUtils.formatAmount(0L);
                amount = AppUtils.formatCurrency(data.getString("harga"));
                total = AppUtils.formatCurrency(data.getString("harga"));
                period = data.getString("namaPaket");
            }
            else if(productId.substring(0,4).equals("7530")) {
                customerName = "";
                // Admin is the price minus the nominal, e.g. harga 101500 and nominal 100000 give
                // 1500.
                admin = AppUtils.formatAmount(
                        Long.parseLong(data.getString("harga")) - Long.parseLong(data.getString("nominal")));
                amount = AppUtils.formatCurrency(data.getString("nominal"));
                total = AppUtils.formatCurrency(data.getString("harga"));
                period = "";
            }
            else if("740,741".contains(productId.substring(0,3))) {
                customerName = data.getString("nama");
                admin = AppUtils.formatCurrency(data.getString("biayaAdmin"));
                amount = AppUtils.formatCurrency(data.getString("jmlTagihan"));
                total = AppUtils.formatCurrency(data.getString("total"));
                period = data.getString("tahun");
            }
        }
        catch(Exception e) {
            // Nothing is rethrown, so the constructor still returns an object, and a failure shows
            // only as fields left null, the same as when no branch matches.
            e.printStackTrace();
        }
    }
}
