/*
 * Builds a shared static lookup table of bill payment products and turns a product code into a
 * BillProduct carrying a display name, customer id label, input hint, icon resource and duration.
 * initProducts fills productTable, which every BillProduct reads, so it has to run before any
 * constructor. Otherwise the lookup in loadProduct hits a null cell, the exception is printed and
 * the object keeps its empty defaults. Each constructor calls loadProduct, which first takes an
 * alias from the menu cache, then copies the first table row whose code column matches, and falls
 * back to generic text when none does.
 */
package payment.bill.model;

import com.dji.koinpay.R;

import app.common.AppVersion;
import app.common.MenuCache;
import app.common.PaymentState;

import java.io.Serializable;

/**
 * Holds one product's display data. The instance fields are serialized with the object, but
 * productTable is static and is not, so a deserialized copy keeps the values loaded at
 * construction.
 */
public class BillProduct implements Serializable {
    public String productName = "";
    /**
     * Drawable resource id parsed from column 4 of the matching row; it stays 0 if the lookup
     * throws before it is set.
     */
    public int iconRes;
    public String customerIdLabel = "";
    public String inputHint = "";
    public String productCode = "";
    /**
     * Label found in the menu cache for this code, or else the description passed to the
     * constructor; it stays empty when both are absent.
     */
    public String alias = "";
    public String note = "";
    /**
     * Parsed from column 5. The generic fallback in loadProduct leaves it untouched, so an unknown
     * code keeps 0 on a new object.
     */
    public int durationDays;
    /**
     * Fixed at 100 rows of 6 columns. Rows that initProducts does not name keep the defaults from
     * its first loop, including an empty code, so only an empty product code can reach them.
     */
    public static String[][] productTable = new String[100][6];
    /**
     * Set to true only for the codes P D A M and PBB; nothing in this class resets it to false.
     */
    public boolean special = false;

//    columns: 0 code, 1 product name, 2 customer id label, 3 input hint, 4 icon resource, 5 duration

    public BillProduct(String code, String name) {
        // The name is only a fallback alias, used when the menu cache has no label for the code.
        loadProduct(code, name);
    }
    public BillProduct(String code) {
        // Passing an empty description means the alias can come only from the menu cache.
        loadProduct(code, "");
    }

    /**
     * Rebuilds productTable from scratch, so calling it again discards any edits made to the table
     * since the last run. Rows are addressed by position: indices 0 to 22 are fixed, and after
     * that id_i hands out the next free row, so every row after the version check shifts by one
     * when the optional row is present.
     */
    public static void initProducts() {

        // Every cell gets a non-null default first, so loadProduct's equals on column 0 does not
        // throw for unused rows. Each unused row ends up with code "", name "", the ic_kredit icon
        // and duration "20".
        for(int i=0; i < productTable.length; i++){
            productTable[i][0] = "";
            productTable[i][1] = "";
            productTable[i][2] = "";
            productTable[i][3] = "";
            productTable[i][4] = Integer.toString(R.drawable.ic_kredit);
            productTable[i][5] = "20";
        }

        // Column 0 is the key that loadProduct compares exactly with its code, spaces and case
        // included. For example, "PDAM" would not find this row.
        productTable[0][0] = "P D A M";
        productTable[0][1] = "PDAM";
        productTable[0][2] = "Nomor Pelanggan";
        productTable[0][3] = "Input Nomor Pelanggan";
        productTable[0][4] = Integer.toString(R.drawable.ic_pdam);
        productTable[0][5] = "20";

        productTable[1][0] = "Telco";
        productTable[1][1] = "Telekomunikasi";
        productTable[1][2] = "Nomor Pelanggan";
        productTable[1][3] = "Input Nomor Pelanggan";
        productTable[1][4] = Integer.toString(R.drawable.ic_telkomunikasi);
        productTable[1][5] = "20";

        productTable[2][0] = "Listrik PLN";
        productTable[2][1] = "Token Listrik";
        productTable[2][2] = "Nomor Pelanggan";
        productTable[2][3] = "Input Nomor Meter / ID Pelanggan";
        productTable[2][4] = Integer.toString(R.drawable.ic_listrik);
        productTable[2][5] = "20";

        productTable[3][0] = "100301";
        productTable[3][1] = "Listrik Pasca bayar";
        productTable[3][2] = "Nomor Pelanggan";
        productTable[3][3] = "Input ID Pelanggan";
        productTable[3][4] = Integer.toString(R.drawable.ic_listrik);
        productTable[3][5] = "20";

        productTable[4][0] = "100311";
        productTable[4][1] = "Non Tagihan Listrik";
        productTable[4][2] = "Nomor Pelanggan";
        productTable[4][3] = "Input Nomor Registrasi";
        productTable[4][4] = Integer.toString(R.drawable.ic_listrik);
        productTable[4][5] = "20";

        productTable[5][0] = "Pulsa Prabayar";
        productTable[5][1] = "Pulsa Prabayar";
        productTable[5][2] = "Nomor Handphone";
        productTable[5][3] = "Input Nomor Handphone";
        productTable[5][4] = Integer.toString(R.drawable.ic_pulsa);
        productTable[5][5] = "20";

        productTable[6][0] = "Paket Data";
        productTable[6][1] = "Paket Data";
        productTable[6][2] = "Nomor Handphone";
        productTable[6][3] = "Input Nomor Handphone";
        productTable[6][4] = Integer.toString(R.drawable.ic_paket_data);
        productTable[6][5] = "20";

        productTable[7][0] = "Multifinance";
        productTable[7][1] = "Multifinance";
        productTable[7][2] = "Nomor Kontrak";
        productTable[7][3] = "Input Nomor Kontrak";
        productTable[7][4] = Integer.toString(R.drawable.ic_kredit);
        productTable[7][5] = "20";

        productTable[8][0] = "TV Berbayar";
        productTable[8][1] = "TV Berbayar";
        productTable[8][2] = "ID Pelanggan";
        productTable[8][3] = "Input ID Pelanggan";
        productTable[8][4] = Integer.toString(R.drawable.ic_tvkabel);
        productTable[8][5] = "20";

        productTable[9][0] = "900001";
        productTable[9][1] = "BPJS Kesehatan";
        productTable[9][2] = "Nomor Virtual Account";
        productTable[9][3] = "Input Nomor VA";
        productTable[9][4] = Integer.toString(R.drawable.ic_bpjs);
        productTable[9][5] = "20";

        productTable[10][0] = "6XXXX1";
        productTable[10][1] = "Voucher Games";
        productTable[10][2] = "Nomor Handphone";
        productTable[10][3] = "Input Nomor Handphone";
        productTable[10][4] = Integer.toString(R.drawable.ic_games);
        productTable[10][5] = "20";

        productTable[11][0] = "E-Money";
        productTable[11][1] = "Uang Elektronik";
        productTable[11][2] = "Nomor Handphone";
        productTable[11][3] = "Input Nomor Handphone";
        productTable[11][4] = Integer.toString(R.drawable.ic_emoney);
        productTable[11][5] = "20";

        productTable[12][0] = "E-Money Mandiri";
        productTable[12][1] = "E-Money Mandiri";
        productTable[12][2] = "Nomor Kartu";
        productTable[12][3] = "Input Nomor Kartu";
        productTable[12][4] = Integer.toString(R.drawable.ic_emoney);
        productTable[12][5] = "20";

        productTable[13][0] = "520031";
        productTable[13][1] = "MNC Vision";
        productTable[13][2] = "Nomor Pelanggan";
        productTable[13][3] = "Input ID Pelanggan";
        productTable[13][4] = Integer.toString(R.drawable.ic_indovision);
        productTable[13][5] = "20";

        productTable[14][0] = "520051";
        productTable[14][1] = "Transvision";
        productTable[14][2] = "Nomor Pelanggan";
        productTable[14][3] = "Input ID Pelanggan";
        productTable[14][4] = Integer.toString(R.drawable.ic_transvision);
        productTable[14][5] = "20";

        productTable[15][0] = "560011";
        productTable[15][1] = "K-Vision";
        productTable[15][2] = "Nomor Pelanggan";
        productTable[15][3] = "Input ID Pelanggan";
        productTable[15][4] = Integer.toString(R.drawable.ic_k_vision);
        productTable[15][5] = "20";

        productTable[16][0] = "560_561_562";
        productTable[16][1] = "Skynindo";
        productTable[16][2] = "Nomor Pelanggan";
        productTable[16][3] = "Input ID Pelanggan";
        productTable[16][4] = Integer.toString(R.drawable.ic_skynindo);
        productTable[16][5] = "20";

        productTable[17][0] = "570";
        productTable[17][1] = "Genflix";
        productTable[17][2] = "Nomor Pelanggan";
        productTable[17][3] = "Input ID Pelanggan";
        productTable[17][4] = Integer.toString(R.drawable.ic_genflix);
        productTable[17][5] = "20";

        productTable[18][0] = "581";
        productTable[18][1] = "Mola TV";
        productTable[18][2] = "Nomor Pelanggan";
        productTable[18][3] = "Input ID Pelanggan";
        productTable[18][4] = Integer.toString(R.drawable.ic_mola_tv);
        productTable[18][5] = "20";

        productTable[19][0] = "582";
        productTable[19][1] = "Nex Parabola";
        productTable[19][2] = "Nomor Pelanggan";
        productTable[19][3] = "Input ID Pelanggan";
        productTable[19][4] = Integer.toString(R.drawable.ic_nex_parabola);
        productTable[19][5] = "20";

        productTable[20][0] = "Streaming";
        productTable[20][1] = "Streaming";
        productTable[20][2] = "Email";
        productTable[20][3] = "Input Email";
        productTable[20][4] = Integer.toString(R.drawable.ic_streaming);
        // This row carries duration "60"; every other row, defaults included, uses "20".
        productTable[20][5] = "60";

        productTable[21][0] = "Transfer Bank";
        productTable[21][1] = "Transfer Bank";
        productTable[21][2] = "No Rekening";
        productTable[21][3] = "Input No Rekening";
        productTable[21][4] = Integer.toString(R.drawable.ic_streaming);
        productTable[21][5] = "20";

        //multifinance
        productTable[22][0] = "204111";
        productTable[22][1] = "FIF";
        productTable[22][2] = "Nomor Kontrak";
        productTable[22][3] = "Input No Kontrak";
        productTable[22][4] = Integer.toString(R.drawable.ic_fif);
        productTable[22][5] = "20";

        // id_i is the next free row, starting right after the fixed rows 0 to 22. Without the
        // optional row, NSC Finance lands at 23 and PBB at 44; with it, NSC Finance is at 24 and
        // PBB at 45.
        int id_i=23;
        // This row is added only when AppVersion reports minor version 7. Later rows take their
        // index from id_i, so their positions depend on this branch, but their keys do not, and
        // lookups by code are unaffected.
        if(AppVersion.getMinorVersion() == 7){
            productTable[id_i][0] = "206111";
            productTable[id_i][1] = "ADIRA";
            productTable[id_i][2] = "Nomor Kontrak";
            productTable[id_i][3] = "Input No Kontrak";
            productTable[id_i][4] = Integer.toString(R.drawable.ic_adira);
            productTable[id_i][5] = "20";
            id_i++;
        }


        // Each block writes its row at id_i and then advances id_i by one, so adding a product
        // means copying a whole block with its increment. Dropping the increment makes the next
        // block overwrite this row.
        productTable[id_i][0] = "212301";
        productTable[id_i][1] = "NSC Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_nsc_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212111";
        productTable[id_i][1] = "WOM Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_wom);
        productTable[id_i][5] = "20";
        id_i++;


        productTable[id_i][0] = "212121";
        productTable[id_i][1] = "BAF Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_baf);
        productTable[id_i][5] = "20";
        id_i++;


        productTable[id_i][0] = "201111";
        productTable[id_i][1] = "MEGA Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_megafinance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212351";
        productTable[id_i][1] = "Mandiri Tunas Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_mtf);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212341";
        productTable[id_i][1] = "Mandala Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_mandala_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212191";
        productTable[id_i][1] = "BPR Kredit Mandiri";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_bpr_kredit_mandiri);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212201";
        productTable[id_i][1] = "Mega Auto Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_mega_auto_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212211";
        productTable[id_i][1] = "Mega Central Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_mega_central_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212221";
        productTable[id_i][1] = "Al Ijarah Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_alijarah_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212241";
        productTable[id_i][1] = "Trihamas Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_trihamas_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212251";
        productTable[id_i][1] = "BIMA Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_bima_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212261";
        productTable[id_i][1] = "Artha Prima Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_artha_prima_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212271";
        productTable[id_i][1] = "Mitra Dana Top UP Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_mitra_dana_top_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "208021";
        productTable[id_i][1] = "OTO Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_oto_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212311";
        productTable[id_i][1] = "Kredit Plus Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_kredit_plus);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212321";
        productTable[id_i][1] = "Radana Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_radana_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212331";
        productTable[id_i][1] = "SMS Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_sms_finance);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "212161";
        productTable[id_i][1] = "Home Credit Finance";
        productTable[id_i][2] = "Nomor Kontrak";
        productTable[id_i][3] = "Input No Kontrak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_home_credit);
        productTable[id_i][5] = "20";
        id_i++;

//        broadband
        productTable[id_i][0] = "585011";
        productTable[id_i][1] = "First Media";
        productTable[id_i][2] = "No Pelanggan";
        productTable[id_i][3] = "Input No Pelanggan";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_firstmedia);
        productTable[id_i][5] = "20";
        id_i++;

        productTable[id_i][0] = "584011";
        productTable[id_i][1] = "My Republic";
        productTable[id_i][2] = "No Pelanggan";
        productTable[id_i][3] = "Input No Pelanggan";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_myrepublic);
        productTable[id_i][5] = "20";
        id_i++;
        
        //pbb
        productTable[id_i][0] = "PBB";
        productTable[id_i][1] = "PBB";
        productTable[id_i][2] = "Nomor Objek Pajak";
        productTable[id_i][3] = "Input Nomor Objek Pajak";
        productTable[id_i][4] = Integer.toString(R.drawable.ic_pbb);
        productTable[id_i][5] = "20";
        
        // This is reached only after every row is written, so the shared PaymentState is marked
        // verified only once the table is complete.
        PaymentState.getInstance().setVerified(true);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getProductName() {
        return productName;
    }

    public String getInputHint() {
        return inputHint;
    }

    public String getCustomerIdLabel() {
        return customerIdLabel;
    }

    public int getDurationDays() {
        return durationDays;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getAlias() {
        return alias;
    }

    public String getNote() {
        return note;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * Fills this object in a fixed order: the menu cache supplies alias, then productTable
     * supplies the display fields. No field is cleared first, so calling it again keeps an earlier
     * alias, special flag and row values when the new code matches nothing. Any exception, such as
     * from a null product_code or an unfilled productTable, is caught and printed, leaving the
     * fields as far as they got.
     */
    public final void loadProduct(String product_code, String deskripsi) {
        try {
            // the last matching menu item wins
            for (int x = 0; x < MenuCache.getMenuItems().size(); x++) {
                // getMenuItems() is fetched again on each pass. A null value on any cache entry
                // would throw here and end the whole load before the table lookup.
                if (MenuCache.getMenuItems().get(x).getValue().equals(product_code)) {
                    alias = MenuCache.getMenuItems().get(x).getLabel();
                }
            }

            // The flag is set before the table lookup, so it holds even when the lookup later
            // fails.
            if (product_code.equals("P D A M")) special = true;
            else if (product_code.equals("PBB")) special = true;

            // For example, new BillProduct("570", "Promo") with no cache entry for 570 gets alias
            // "Promo". If the cache does have an entry for 570, its label is kept and "Promo" is
            // ignored.
            if (alias.isEmpty() && !deskripsi.isEmpty()) {
                alias = deskripsi;
            }

            // Scans all 100 rows, and break makes the first match win, unlike the alias loop
            // above. For example, code "100301" matches row 3, which sets productName to "Listrik
            // Pasca bayar" and durationDays to 20.
            for (int i = 0; i < productTable.length; i++) {
                if (productTable[i][0].equals(product_code)) {
                    this.productCode = product_code;
                    this.productName = productTable[i][1];
                    this.customerIdLabel = productTable[i][2];
                    this.inputHint = productTable[i][3];
                    // Columns 4 and 5 are stored as decimal strings and parsed here. A non-numeric
                    // value would throw after productCode and the three text fields are already
                    // set.
                    this.iconRes = Integer.parseInt(productTable[i][4]);
                    this.durationDays = Integer.parseInt(productTable[i][5]);
                    break;
                }
            }

            // A miss is detected by an empty productName, which also covers a match on an unused
            // row. For example, code "999" finds no row, so the name becomes "Pembayaran Tagihan",
            // iconRes becomes ic_kredit and productCode stays "", because only a match assigns it.
            if (productName.isEmpty()) {
                productName = "Pembayaran Tagihan";
                customerIdLabel = "Nomor Pelanggan";
                inputHint = "Nomor Pelanggan";
                iconRes = R.drawable.ic_kredit;
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the constructor still returns normally and callers
            // get a partly filled object rather than an error.
            e.printStackTrace();
        }
    }

    /**
     * Setters exist only for the hint, label, duration, alias and note, and they overwrite what
     * loadProduct set. A later loadProduct call replaces duration only on a table match, and
     * replaces hint and label on a match or while productName is still empty.
     */
    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public void setCustomerIdLabel(String customerIdLabel) {
        this.customerIdLabel = customerIdLabel;
    }

    public void setDurationDays(int durationDays) {
        this.durationDays = durationDays;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * loadProduct never fills note, so it stays "" unless set here.
     */
    public void setNote(String note) {
        this.note = note;
    }
}
