/*
 * Turns one JSON payment response into receipt output as a side effect of construction. The
 * constructor stores the payload and name and calls parseJson. parseJson reads productID from the
 * envelope, and customerID too for ids outside 901 to 907, then reads the nested data object; its
 * finally block hands control to buildReceipt even when parsing stopped early. Both methods pick a
 * layout by testing productId through long if-else chains in a fixed order, so an id that passes
 * an earlier test never reaches a later one. The tests are exact matches, leading characters,
 * membership in a joined string, or ProductCatalog.productCodes. The two getters return the parsed
 * list and the transaction name.
 */
package payment.bill.model;

import app.common.AppUtils;
import app.common.MenuCache;
import app.common.ProductCatalog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment response turned into a receipt. parseJson puts the response's data fields into the
 * positional list values, and buildReceipt turns that list into rows and a summary message in the
 * static MenuCache. Each product has its own index layout, so for every product the branch in
 * parseJson and the branch in buildReceipt must agree on what each position holds. Building a
 * receipt replaces whatever MenuCache held before.
 */
public class PaymentReceipt implements Serializable {

    /**
     * Copied from the envelope's customerID by parseJson, and left null for ids whose first three
     * characters are one of 901 to 907; the receipt branch for those ids does not read it. Many
     * other branches print it as the first row and put it into the summary message.
     */
    public String customerId;
    /**
     * Set only by parseJson from productID and never reassigned afterwards; every branch test in
     * both parseJson and buildReceipt reads it. If parsing fails before it is set, it stays null
     * and the first charAt in buildReceipt throws NullPointerException.
     */
    public String productId;
    /**
     * Supplied by the caller and used only inside the summary message that buildReceipt writes; it
     * must be assigned before parseJson runs, because parseJson always ends by calling
     * buildReceipt.
     */
    public String transactionName;
    /**
     * Positional field store: position i means whatever the matching parseJson branch wrote at
     * index i, so the list has no meaning without the product id. The initial capacity of 32 only
     * presizes the backing array; the 740/741 layout, the longest fixed one, uses 21 positions,
     * and the repeating layouts for ids starting with 4 and for 100301 grow past 32 automatically
     * when needed.
     */
    public ArrayList<String> values = new ArrayList<>(32);
    /**
     * Raw JSON text of the whole response; parseJson reads it through this field rather than a
     * parameter and does not modify it.
     */
    public String payload;

    /**
     * Runs parseJson, which always ends in buildReceipt, so constructing a receipt rewrites
     * MenuCache. A JSONException is swallowed inside parseJson. Any other runtime exception
     * from parsing or from buildReceipt leaves this constructor, for example
     * NumberFormatException, IndexOutOfBoundsException, or NullPointerException when productId was
     * never set.
     */
    public PaymentReceipt(String payload, String transactionName) {
        // Both arguments are handed to AppUtils.logDebug first, before any parsing, so those calls
        // happen even for payloads that later fail to parse.
        AppUtils.logDebug(payload);
        AppUtils.logDebug(transactionName);
        // Assigned before parseJson because buildReceipt, reached through parseJson's finally
        // block, appends transactionName to the message; reversing the order would put the text
        // "null" into the message, as StringBuilder does for a null String.
        this.transactionName = transactionName;
        // parseJson takes its input from this field, so it has to be set before the call below.
        this.payload = payload;
        // When this call returns normally, buildReceipt has already run, so MenuCache holds this
        // receipt's rows and message by the time the constructor finishes.
        parseJson();
    }

    // Fills the receipt lines and the summary message from the parsed values, by product.
    public final void buildReceipt() {

        // MenuCache is static and shared, so the previous receipt's rows are removed first.
        // An id that matches no branch below leaves the list empty.
        MenuCache.orderItems.clear();
        // A new builder replaces the old one rather than being emptied in place. Branches that
        // append nothing, namely 550071/550081 and every branch from the 7530 card top-up onward,
        // leave the message as this empty builder.
        MenuCache.logBuffer = new StringBuilder();

        // Tested first, so any id starting with 4 takes this layout regardless of later tests; an
        // empty productId throws StringIndexOutOfBoundsException here.
        if (( productId.charAt(0) ) == '4') {
            // The message is a tag, the payment date from values[7] through
            // AppUtils.toNumericDate, a line break, then the transaction name, the trimmed name
            // from values[0], customerId and the total from values[5]. The other message-writing
            // branches follow this shape with their own indices, so changing a layout means
            // changing both the rows and the message.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId).append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(5))));

            // Header rows come straight from the first positions; values[3] and values[4], the
            // response's own tagihan and admin, are not shown, because the Tagihan and Admin Bank
            // rows below are summed from the periods instead.
            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("tarif", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Alamat", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Jumlah Periode", (values.get(6)), false));
            // A row labelled "." with an empty value follows the header and each period block,
            // marking where each group ends.
            MenuCache.addOrderItem(new OrderItem(".", (""), false));

            int index = 0;
            // harga and adminBank accumulate the per-period amounts as long; Long.parseLong throws
            // NumberFormatException on any text that is not a plain integer, such as an amount
            // with separators or decimals.
            long harga = 0;
            long adminBank = 0;
            // each period takes six values, starting after the nine header values
            while (index < (Integer.parseInt(values.get(6)))) {
                // Worked example: index 0 reads positions 9 to 14 and index 1 reads 15 to 20. The
                // loop count is jml_tagihan from values[6], reparsed on every test, not the length
                // of the rincian array, so a count larger than the number of entries parsed runs
                // off the list with IndexOutOfBoundsException.
                int offset = 9;
                offset += (6 * index);

                // Sums positions offset+4 and offset+5 across the periods. With two periods of
                // tagihan 50000 and 60000 and admin 2500 each, harga ends at 110000 and adminBank
                // at 5000.
                harga += Long.parseLong((values.get(offset + 4)));
                adminBank += Long.parseLong((values.get(offset + 5)));

                // The pre-increment both numbers the label from 1 and advances the loop. offset
                // was already computed from the old index, so moving this increment above the
                // offset lines would shift every read by six positions.
                MenuCache.addOrderItem(new OrderItem("Rincian Ke " + (++index), (""), false));
                // Within a period block only the Periode row is flagged true; Pemakaian and both
                // meter readings below also pass through AppUtils.formatCurrency.
                MenuCache.addOrderItem(new OrderItem("Periode", (values.get(offset)), true));
                MenuCache.addOrderItem(new OrderItem("Pemakaian", (AppUtils.formatCurrency((values.get(offset + 1)))), false));
                MenuCache.addOrderItem(new OrderItem("Meter Awal", (AppUtils.formatCurrency((values.get(offset + 2)))), false));
                MenuCache.addOrderItem(new OrderItem("Meter Akhir", (AppUtils.formatCurrency((values.get(offset + 3)))), false));
                MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(offset + 4)))), false));

                MenuCache.addOrderItem(new OrderItem(".", (""), false));
            }

            // Footer rows: the payment date, the two computed sums through AppUtils.formatAmount,
            // which takes the long totals, and the response's own total from values[5], which is
            // not recomputed from those sums.
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatAmount(harga)), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatAmount(adminBank)), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(5)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            // The signature from values[8] ends the receipt after an empty row; every branch below
            // likewise ends with the signature value that parseJson stored for its layout.
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), false));

        } else if (productId.equals("100301")) {
            // Same message shape with the date taken from values[6] and the total from values[5];
            // the fixed header for this id is eight positions, 0 to 7.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(6))).append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency(values.get(5)));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(6)), false));
            // Jumlah Periode shows values[1], the LB field, which is also the loop count below; it
            // has to agree with how many of the keys P1 to P4 were present when parseJson ran, or
            // the loop reads past the list.
            MenuCache.addOrderItem(new OrderItem("Jumlah Periode", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem(".", (""), false));

            int index = 0;
            // each period takes three values, starting after the eight header values
            while (index < (Integer.parseInt(values.get(1)))) {
                // Worked example: with LB of 2 and P1 and P2 present, positions 8 to 13 hold the
                // periods and index 1 starts at 11. parseJson packs present periods without gaps,
                // so if only P1 and P3 exist, P3's values sit in the second slot.
                int offset = 8;
                offset += (3 * index);
                MenuCache.addOrderItem(new OrderItem("Rincian " + (++index), (""), false));
                MenuCache.addOrderItem(new OrderItem("Periode ", (values.get(offset)), true));
                MenuCache.addOrderItem(new OrderItem("Meter Awal ", (AppUtils.formatCurrency((values.get(offset + 1)))), false));
                MenuCache.addOrderItem(new OrderItem("Meter Akhir ", (AppUtils.formatCurrency((values.get(offset + 2)))), false));
                MenuCache.addOrderItem(new OrderItem(".", (""), false));
            }

            // Denda, Tagihan and Admin Bank are taken from positions 2 to 4 as the response sent
            // them; unlike the first branch, nothing is summed from the period entries.
            MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(2)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(5)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            // The closing signature row is flagged true in this branch, while the first branch
            // passes false for its signature row.
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), true));

        } else if (productId.equals("100311")) {
            // Date from values[8] and total from values[6]; the ten positions 0 to 9 match the
            // 100311 branch of parseJson.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(8)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            // customerId is shown under No Registrasi, while the ID field stored at values[7] is
            // shown under ID Pelanggan.
            MenuCache.addOrderItem(new OrderItem("No Registrasi", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("TGL Registrasi", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(9)), true));

        } else if (productId.equals("100302")) {
            // This message says "Pembelian" and inserts the token from values[4], passed through
            // AppUtils.insertSeparator with the arguments " " and 4, before the name from
            // values[2].
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(14)))
                    .append('\n')
                    .append("Pembelian ")
                    .append(transactionName)
                    .append(" berhasil,Token ")
                    .append(AppUtils.insertSeparator((values.get(4)), " ", 4))
                    .append(" a/n ")
                    .append((values.get(2).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(13))));

            // The rows start from values[0] and values[1] rather than customerId; in this branch
            // customerId appears only in the message.
            MenuCache.addOrderItem(new OrderItem("No Meter", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(14)), false));
            // Rows follow display order, not storage order: Tarif reads values[6], then JML KWH,
            // Materai, PPJ and PPN read 9, 8, 7 and 5, so any change to the parse order has to be
            // mirrored here index by index.
            MenuCache.addOrderItem(new OrderItem("Tarif", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("JML KWH", (values.get(9)), false));
            MenuCache.addOrderItem(new OrderItem("Materai", (AppUtils.formatCurrency((values.get(8)))), false));
            MenuCache.addOrderItem(new OrderItem("PPJ", (AppUtils.formatCurrency((values.get(7)))), false));
            MenuCache.addOrderItem(new OrderItem("PPN", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("RP Token", (AppUtils.formatCurrency((values.get(10)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(11)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(12)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(13)))), true));
            // The token gets a label row of its own followed by a value row that repeats the
            // separated token from the message with "*B*" appended.
            MenuCache.addOrderItem(new OrderItem("Token", (""), false));
            MenuCache.addOrderItem(new OrderItem("", AppUtils.insertSeparator((values.get(4)), " ", 4) + "*B*", false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(15)), true));

        } else if (productId.equals("520011")) {
            // Date from values[7] and total from values[6]; three separate bill amounts occupy
            // positions 2 to 4.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(7)), false));
            // Tagihan 1 to 3 each get a row whatever their value; this branch has no blank test
            // like the ones in later layouts.
            MenuCache.addOrderItem(new OrderItem("Tagihan 1", (AppUtils.formatCurrency((values.get(2)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan 2", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan 3", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), true));

        } else if (productId.equals("520021") || productId.equals("550041") || productId.equals("560031")) {
            // Shared by three ids although parseJson fills them in two different branches; both of
            // those branches write the same seven positions, 0 to 6, so one set of rows serves all
            // three.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(5)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(4))));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(2)))), false));
            // For 550041 and 560031 parseJson stores the literal "0" at position 3 and
            // jumlahPembayaran at both 2 and 4, so with jumlahPembayaran 75000 this receipt shows
            // Tagihan 75000, Admin Bank 0 and Total 75000, each through formatCurrency.
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(4)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(6)), true));

        } else if (productId.equals("550071") || productId.equals("550081")) {
            // No message is written for these ids. Labels are padded to 13 characters with
            // AppUtils.padRight and followed by " :", so this branch and the padded branches later
            // carry their separator inside the label text.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Handphone", ' ', 13) + " :", (customerId), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", (values.get(0)), false));
            // Tanggal Bayar shows values[1], the tanggalBayar field, because this layout stores no
            // tgllunas value.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tanggal Bayar", ' ', 13) + " :", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Reff", ' ', 13) + " :", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Admin", ' ', 13) + " :", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Layanan", ' ', 13) + " :", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), true));

        } else if (productId.equals("204111")) {
            // Date from values[10] and total from values[9]; the layout has twelve positions, 0 to
            // 11.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(10)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(9))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Jatuh Tempo", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(10)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran", (AppUtils.formatCurrency((values.get(5)))), false));

            // values[4] holds the platform field; exactly "K" selects the Denda and Coll Fee
            // labels, and any other text, including an empty string or a lowercase k, selects
            // Tawidh and Tazir. Either way the amounts come from positions 6 and 7.
            if (values.get(4).equals("K")) {
                MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(6)))), false));
                MenuCache.addOrderItem(new OrderItem("Coll Fee", (AppUtils.formatCurrency((values.get(7)))), false));
            } else {
                MenuCache.addOrderItem(new OrderItem("Tawidh", (AppUtils.formatCurrency((values.get(6)))), false));
                MenuCache.addOrderItem(new OrderItem("Tazir", (AppUtils.formatCurrency((values.get(7)))), false));
            }

            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(8)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(9)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(11)), true));

        } else if (productId.equals("212111")) {
            // Date from values[7] and total from values[6] across nine positions. Compared with
            // 212121, this layout also carries jatuhTempo at position 1, which moves every later
            // field up by one index.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("jatuh Tempo", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), true));

        } else if (productId.equals("201111")) {
            // Date from values[8] and total from values[6]; the info field at position 7 sits
            // between them in the list but is printed as an unlabelled row after Total.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(8)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(9)), true));

        } else if (productId.equals("212121")) {
            // Same rows as 212111 without Jatuh Tempo, so every index after the name is one lower,
            // with the date at 6 and the total at 5.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(6)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(5))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(5)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), true));

        } else if (productId.equals("212351")) {
            // Date from values[8] and total from values[7]; the administrasi field at 6 is shown
            // under Admin Bank and the total under Total Bayar.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(8)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(7))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("No Polisi", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(6)))), false));
            MenuCache.addOrderItem(new OrderItem("Total Bayar", (AppUtils.formatCurrency((values.get(7)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(9)), true));

        } else if (productId.equals("206111")) {
            // The message date comes from values[6] and the amount from values[10], because this
            // layout stores tgllunas at position 6, ahead of the amounts.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(6)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(10))));

            MenuCache.addOrderItem(new OrderItem("No Kontrak", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("No Polisi", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Pengesahan", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran Ke", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("Jatuh Tempo", (values.get(5)), false));
            // The tgllunas value is printed under Tgl Bayar here, where neighbouring branches
            // print the same field under Tgl Lunas.
            MenuCache.addOrderItem(new OrderItem("Tgl Bayar", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("Angsuran", (AppUtils.formatCurrency((values.get(7)))), false));
            MenuCache.addOrderItem(new OrderItem("Denda", (AppUtils.formatCurrency((values.get(8)))), false));
            MenuCache.addOrderItem(new OrderItem("Biaya Admin", (AppUtils.formatCurrency((values.get(9)))), false));
            MenuCache.addOrderItem(new OrderItem("Total Bayar", (AppUtils.formatCurrency((values.get(10)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(11)), true));

        } else if (productId.equals("520031")) {
            // Date from values[7] and total from values[6]; positions 1 and 2 hold periodeAwal and
            // periodeAkhir.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Periode Awal", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("periode Akhir", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), true));

        } else if (productId.equals("520051")) {
            // Six positions: the date at 4, the total at 3 and the signature at 5.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(4)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(3))));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(1)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(2)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(3)))), true));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(5)), true));

        } else if (productId.equals("540011") || productId.equals("560041")) {
            // Both ids share this branch and one parse branch of ten positions: the date at 7, the
            // total at 6, and an info field at 8 printed as an unlabelled row after Total.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Nama Paket", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Jatuh Tempo", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(9)), true));

        } else if (productId.equals("540021")) {
            // Date at 6 and total at 5, one lower than 540011, because this layout has the single
            // periode field where 540011 has two. This method tests 540021 before the catalog,
            // while parseJson tests ProductCatalog.productCodes first, so the two agree only while
            // 540021 is not in that set.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(6)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(5))));

            // As 540011, with the period in place of the package name and due date.
            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Periode", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(5)))), true));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), true));

        } else if (productId.equals("900001")) {
            // Date from values[8] and total from values[6]; values[2], the period count, is not
            // printed itself but feeds the month calculation below.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(8)))
                    .append('\n')
                    .append("Pembayaran ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(6))));

            MenuCache.addOrderItem(new OrderItem("No VA", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("peserta", (values.get(1)), false));

            // last covered month: current month plus the number of paid periods, rolled into the next year
            int bulan = Integer.parseInt(AppUtils.currentTimestamp("MM")) + Integer.parseInt((values.get(2))) - 1;
            // Both parts come from AppUtils.currentTimestamp, that is, the clock when the receipt
            // is built, not the payment date stored in values[8].
            int tahun = Integer.parseInt(AppUtils.currentTimestamp("yyyy"));
            // Worked example: month 11 with a period of 3 gives 13, which wraps to month 1 of the
            // next year. Only one wrap is applied, so the month ends within 1 to 12 only while
            // month plus period minus 1 lies between 1 and 24.
            if (bulan > 12) {
                bulan = bulan - 12;
                tahun = tahun + 1;
            }

            // AppUtils.monthNumberToName turns the computed month into the text of the label,
            // followed by a space and the year.
            MenuCache.addOrderItem(new OrderItem("periode", AppUtils.monthNumberToName(bulan) + " " + tahun, false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Lunas", (values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("Tagihan", (AppUtils.formatCurrency((values.get(4)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(5)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(6)))), true));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(9)), true));

        } else if (productId.charAt(0) == '6' && !AppUtils.isNumeric(productId.substring(4, 6))) {
            // Reached for ids starting with 6 whose substring(4, 6) is not numeric per
            // AppUtils.isNumeric; that substring needs at least six characters, so a shorter id
            // starting with 6 throws StringIndexOutOfBoundsException. The message says "Pembelian"
            // and adds the info text from values[4] after the amount.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(5)))
                    .append('\n')
                    .append("Pembelian ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(3))))
                    .append(' ')
                    .append((values.get(4)));

            MenuCache.addOrderItem(new OrderItem("ID Pelanggan", (customerId), false));
            // values[0] holds the produk field here and is shown under Produk, after the
            // customerId row.
            MenuCache.addOrderItem(new OrderItem("Produk", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Beli", (values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem("Harga", (AppUtils.formatCurrency((values.get(1)))), false));
            MenuCache.addOrderItem(new OrderItem("Admin Bank", (AppUtils.formatCurrency((values.get(2)))), false));
            MenuCache.addOrderItem(new OrderItem("Total", (AppUtils.formatCurrency((values.get(3)))), true));
            // The info text at position 4 is printed as an unlabelled row after Total, in addition
            // to ending the message.
            MenuCache.addOrderItem(new OrderItem("", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(6)), true));

        } else if (productId.equals("790001")) {
            // This message says "Donasi" and puts the jenis field from values[4] where the other
            // messages put customerId.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Donasi ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append((values.get(0).trim()))
                    .append(" Jenis Donasi ")
                    .append((values.get(4)))
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency((values.get(5))));

            MenuCache.addOrderItem(new OrderItem("No Handphone", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Nama", (values.get(0)), false));
            // Rows follow display order: Alamat reads position 2 before Email at 1, and No
            // Referensi at 3 comes after the date at 7.
            MenuCache.addOrderItem(new OrderItem("Alamat", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem("Email", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem("Jenis Donasi", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("Tgl Donasi", (values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("Nominal", (AppUtils.formatCurrency((values.get(5)))), true));
            MenuCache.addOrderItem(new OrderItem("", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(8)), true));

        } else if ("7515".contains(productId.substring(0, 4))) {
            // Matches only when the first four characters are exactly 7515, since a four-character
            // string contains another four-character string only when they are equal. The message
            // starts with "TOP-UP" and ends with the token from values[4]; in this layout
            // values[0] is the denom field, which both the message name slot and the Denom row
            // read.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(3)))
                    .append('\n')
                    .append("TOP-UP ")
                    .append(transactionName)
                    .append(" , a/n ")
                    .append(values.get(0).trim())
                    .append(" untuk nomor ")
                    .append(customerId)
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency(values.get(2)))
                    .append(" Token ")
                    .append(values.get(4));

            MenuCache.addOrderItem(new OrderItem("No Handphone", (customerId), false));
            MenuCache.addOrderItem(new OrderItem("Denom", (AppUtils.formatCurrency((values.get(0)))), false));
            MenuCache.addOrderItem(new OrderItem("Tgl TopUP", (values.get(3)), false));
            // Tgl Kadaluarsa reads position 6, which parseJson fills from jatuhTempo; values[1],
            // the adminBank field, is not printed.
            MenuCache.addOrderItem(new OrderItem("Tgl Kadaluarsa", (values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("No Referensi", (values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem("Nominal", (AppUtils.formatCurrency((values.get(2)))), true));
            MenuCache.addOrderItem(new OrderItem("Token", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(7)), true));

        } else if ("901,902,903,904,905,906,907".contains(productId.substring(0, 3))) {
            // Matches when the first three characters occur in the comma-joined list. customerId
            // is never read for these ids, so the message names values[1] and carries no customer
            // number; its amount is the total at 6, while the receipt rows show the premi at 4.
            MenuCache.logBuffer
                    .append("[PAYDESK] ")
                    .append(AppUtils.toNumericDate(values.get(7)))
                    .append('\n')
                    .append("Pertanggungan asuransi ")
                    .append(transactionName)
                    .append(" berhasil, a/n ")
                    .append(values.get(1).trim())
                    .append(" senilai Rp.")
                    .append(AppUtils.formatCurrency(values.get(6)));

            // Labels here are padded to 14 characters rather than 13. values[6] appears only in
            // the message, and values[5], adminBank, in neither the message nor the rows.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Polis", ' ', 14) + " :", values.get(0), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 14) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Masa Berlaku", ' ', 14) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Masa Tunggu", ' ', 14) + " :", values.get(3), false));
            // Premi and the final signature row are the two rows flagged true in this branch.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Premi", ' ', 14) + " :", AppUtils.formatCurrency(values.get(4)), true));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Manfaat", ' ', 14) + " :", values.get(8), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            // values[9] is the footer field, printed between empty rows just before the signature.
            MenuCache.addOrderItem(new OrderItem("", values.get(9), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", values.get(10), true));

        } else if (( "7530".equals(productId.substring(0, 4)) && (values.size() > 8))) {
            // values.size() tells the two 7530 layouts apart: parseJson writes eighteen positions
            // when the data has cardNo and eight otherwise, so more than 8 means the card layout.
            // values[0] here is the product id itself; the amounts come from 12 to 14 and the
            // reference from 15.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO KARTU", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NOMINAL TOPUP", ' ', 13) + " :", AppUtils.formatCurrency(values.get(12)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("BIAYA ADMIN", ' ', 13) + " :", AppUtils.formatCurrency(values.get(13)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("HARGA JUAL", ' ', 13) + " :", AppUtils.formatCurrency(values.get(14)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO REF", ' ', 13) + " :", values.get(15), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            // values[16] is a fixed line of text that parseJson stores itself rather than reading
            // from the response.
            MenuCache.addOrderItem(new OrderItem("", values.get(16), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(17), true));

        } else if (( "7530".equals(productId.substring(0, 4)) && values.size() <= 8)
                || ("759".equals(productId.substring(0, 3)))) {
            // The eight-position layout, shared by 7530 without cardNo and by ids starting with
            // 759. Position 4 holds the fee that parseJson computed as harga minus nominal, and
            // position 6, status, is not printed.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO KARTU", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NOMINAL TOPUP", ' ', 13) + " :", AppUtils.formatCurrency(values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("BIAYA ADMIN", ' ', 13) + " :", AppUtils.formatCurrency(values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("HARGA JUAL", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            // The reference row is dropped when noReff is blank after trimming, so the receipt can
            // be one row shorter.
            if (!values.get(2).trim().isEmpty()) {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO REF", ' ', 13) + " :", values.get(2), false));
            }
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if (ProductCatalog.productCodes.contains(productId)) {
            // Seven-position layout for any id in ProductCatalog.productCodes that no earlier test
            // caught. Rows follow display order: Tgl Beli reads position 4 before Jatuh Tempo at 1
            // and No Referensi at 2.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Pelanggan", ' ', 13) + " :", (customerId), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama Paket", ' ', 13) + " :", (values.get(0)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Beli", ' ', 13) + " :", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", (values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Referensi", ' ', 13) + " :", (values.get(2)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jml Bayar", ' ', 13) + " :", (AppUtils.formatCurrency((values.get(3)))), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem("", (""), false));
            MenuCache.addOrderItem(new OrderItem("", (values.get(6)), true));

        } else if (productId.equals("560011")) {
            // Same seven-position shape as the catalog layout, with saldoAkhir at 1 passed through
            // formatCurrency and jumlahPembelian at 3 shown as Jml Bayar.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Pelanggan", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(0), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Beli", ' ', 13) + " :", (values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Saldo Akhir", ' ', 13) + " :", AppUtils.formatCurrency(values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Referensi", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jml Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem("", "",false));
            MenuCache.addOrderItem(new OrderItem("", values.get(6), true));

        } else if (productId.equals("770071")) {
            // Rows use positions 0 to 8 in storage order, starting with the bankTujuan field, and
            // no customerId row is added. parseJson handles 770071 before its catalog check while
            // this method handles it after, so both agree only while 770071 is not in
            // ProductCatalog.productCodes.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Bank Tujuan", ' ', 13) + " :", values.get(0), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Rekening", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama Pemilik", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nominal", ' ', 13) + " :", AppUtils.formatCurrency(values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Admin Bank", ' ', 13) + " :", AppUtils.formatCurrency(values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Transfer", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Status", ' ', 13) + " :", values.get(6), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("TGL Transfer", ' ', 13) + " :", values.get(7), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(8), true));

        } else if ("581,582".contains(productId.substring(0, 3))) {
            // Matches ids whose first three characters occur in "581,582". Tgl Beli reads position
            // 5 before Masa Aktif at 2, so display order again differs from storage order.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Decoder", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama Paket", ' ', 13) + " :", values.get(0), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Paket", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Beli", ' ', 13) + " :", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Masa Aktif", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Referensi", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jml Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(6), true));

        } else if ("752.754.755.756.757".contains(productId.substring(0, 3))
                || "7510.7511".contains(productId.substring(0, 4))) {
            // Matches a first three characters in the dot-separated list or a first four of 7510
            // or 7511; ids starting with 7515 and 7530 were taken by earlier tests. Nominal reads
            // position 1 and Harga position 2, while positions 0, 3 and 6 are not printed.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Handphone", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nominal", ' ', 13) + " :", AppUtils.formatCurrency(values.get(1)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Beli", ' ', 13) + " :", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Harga", ' ', 13) + " :", AppUtils.formatCurrency(values.get(2)), false));
            // The Status row appears only when the status text at position 4 is not blank after
            // trimming.
            if (!values.get(4).trim().isEmpty()) {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Status", ' ', 13) + " :", values.get(4), false));
            }
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if ("77A.77B.77C.77D".contains(productId.substring(0, 3))) {
            // a '3' in the sixth position marks products bought with an e-mail address
            if (productId.charAt(5) == '3') {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Email", ' ', 13) + " :", customerId, false));
            } else {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Handphone", ' ', 13) + " :", customerId, false));
            }
            // Whichever label was chosen above, it carries customerId; the remaining rows start at
            // position 1 with the product name, and Kode Voucher shows position 2.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama Produk", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Beli", ' ', 13) + " :", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Harga", ' ', 13) + " :", AppUtils.formatCurrency(values.get(3)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Kode Voucher", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Status", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Info", ' ', 13) + " :", values.get(6), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if ("212171,".contains(productId)) {
            // The test is true when productId occurs inside "212171,", which for a six-character
            // id means 212171. Nama reads position 1 because position 0 holds the noKontrak field,
            // which is not printed; customerId is shown instead.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Referensi", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(4)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Admin", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if ("212181,212191,212201,212211,212221,212231,212241,212251,212261,212271,212281,212291"
                .contains(productId)) {
            // Twelve ids share this eleven-position layout; as in the previous branch, position 0
            // holds noKontrak and is skipped in favour of customerId.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran Ke", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Referensi", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran Terbayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Sisa Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Denda Terbayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Admin", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(9)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(10), true));

        } else if ("212301".contains(productId)) {
            // Display order differs from storage: NO. Polisi at 4 and NO. Referensi at 5 are
            // printed before Angsuran Ke at 2 and Jatuh Tempo at 3.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO. Polisi", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO. Referensi", ' ', 13) + " :", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran Ke", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Denda", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Administrasi", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(9)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(10), true));

        } else if ("212341".contains(productId)) {
            // Like 212301 without jatuhTempo, so noPolisi moves to 3 and every amount sits one
            // position lower, ending with the signature at 9.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO. Polisi", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NO. Referensi", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran Ke", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Denda", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Administrasi", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(9), true));

        } else if ("208021,212311,212321,212331".contains(productId)) {
            // Positions 2 to 4, periode, angsuranKe and jatuhTempo, each produce a row only when
            // not blank after trimming, so the row count varies with the response.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            if (!values.get(2).trim().isEmpty()) {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Periode", ' ', 13) + " :", values.get(2), false));
            }
            if (!values.get(3).trim().isEmpty()) {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Angsuran Ke", ' ', 13) + " :", values.get(3), false));
            }
            if (!values.get(4).trim().isEmpty()) {
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(4), false));
            }
            // ten values mean the response carried no vehicle plate number
            if (values.size() == 10) {
                if (!values.get(5).trim().isEmpty()) {
                    MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Reff", ' ', 13) + " :", values.get(5), false));
                }
                // Tagihan, Biaya Admin and Total Bayar read positions 6 to 8 here and 7 to 9 in
                // the longer layout below.
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Admin", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
                MenuCache.addOrderItem(new OrderItem("", "", false));
                MenuCache.addOrderItem(new OrderItem("", values.get(9), true));

            } else {
                // Any size other than ten takes this layout, in which position 5 holds noPolisi
                // and every later field sits one index higher than in the ten-entry case.
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Polisi", ' ', 13) + " :", values.get(5), false));
                if (!values.get(6).trim().isEmpty()) {
                    MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Reff", ' ', 13) + " :", values.get(6), false));
                }
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Admin", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
                MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(9)), false));
                MenuCache.addOrderItem(new OrderItem("", "", false));
                MenuCache.addOrderItem(new OrderItem("", values.get(10), true));
            }

        } else if ("212161".equals(productId)) {
            // Eleven positions; Total Tagihan at 7 and Biaya Jasa at 8 both come before Total
            // Bayar at 9, and position 0, noKontrak, is not printed.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No Kontrak", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No. Ref", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tanggal Bayar", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Admin Bank", ' ', 13) + " :", AppUtils.formatCurrency(values.get(6)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(7)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Biaya Jasa", ' ', 13) + " :", AppUtils.formatCurrency(values.get(8)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(9)), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(10), true));

        } else if ("584011".equals(productId)) {
            // Position 0, idpel, is not printed; customerId fills the ID row. Tanggal Bayar reads
            // the tgllunas value at 3 and Waktu Bayar reads 4.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Pelanggan", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No. Ref", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tanggal Bayar", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Waktu Bayar", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Status", ' ', 13) + " :", values.get(6), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if ("585011".equals(productId)) {
            // Same rows and positions as 584011; the two ids are kept as separate branches in both
            // methods.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Pelanggan", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No. Ref", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tanggal Bayar", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Waktu Bayar", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(5)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Status", ' ', 13) + " :", values.get(6), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(7), true));

        } else if ("740,741".contains(productId.substring(0, 3))) {
            // The longest layout, positions 0 to 20. The rows read positions 1 to 20 in order,
            // only the five amounts at 14 to 18 go through formatCurrency, and position 0, idpel,
            // is not printed.
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("ID Pelanggan", ' ', 13) + " :", customerId, false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Nama", ' ', 13) + " :", values.get(1), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("No. Ref", ' ', 13) + " :", values.get(2), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Alamat", ' ', 13) + " :", values.get(3), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Kecamatan", ' ', 13) + " :", values.get(4), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Kota", ' ', 13) + " :", values.get(5), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Provinsi", ' ', 13) + " :", values.get(6), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Luas Bangunan", ' ', 13) + " :", values.get(7), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Luas Tanah", ' ', 13) + " :", values.get(8), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tahun terhutang", ' ', 13) + " :", values.get(9), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NTPD", ' ', 13) + " :", values.get(10), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("NTB", ' ', 13) + " :", values.get(11), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Jatuh Tempo", ' ', 13) + " :", values.get(12), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tahun", ' ', 13) + " :", values.get(13), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Diskon", ' ', 13) + " :", AppUtils.formatCurrency(values.get(14)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Denda", ' ', 13) + " :", AppUtils.formatCurrency(values.get(15)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tagihan", ' ', 13) + " :", AppUtils.formatCurrency(values.get(16)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Admin Bank", ' ', 13) + " :", AppUtils.formatCurrency(values.get(17)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Total Bayar", ' ', 13) + " :", AppUtils.formatCurrency(values.get(18)), false));
            MenuCache.addOrderItem(new OrderItem(AppUtils.padRight("Tgl Lunas", ' ', 13) + " :", values.get(19), false));
            MenuCache.addOrderItem(new OrderItem("", "", false));
            MenuCache.addOrderItem(new OrderItem("", values.get(20), true));
        }
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes to the list are seen
     * by any later buildReceipt call on this object.
     */
    public ArrayList<String> getValues() {
        return this.values;
    }

    /**
     * The name given to the constructor; within this class it is used only in the summary message.
     */
    public String getTransactionName() {
        return transactionName;
    }

    // Reads the response JSON into positional values for the product, then builds the receipt.
    public void parseJson() {
        // Every read sits in one try: the first missing key or malformed JSON throws
        // JSONException, skips the remaining reads, and leaves values with whatever was added
        // before the failure, which buildReceipt then works from.
        try {
            // Malformed payload text throws JSONException here, before productId is set, so
            // buildReceipt then meets a null productId.
            JSONObject response = new JSONObject(this.payload);
            response.getString("merchantID");
            response.getString("referenceID");
            // getString throws when productID is absent, and no other statement assigns productId,
            // so every later branch test in both methods depends on this read.
            productId = response.getString("productID");
            // Ids whose first three characters are 901 to 907 skip the customerID read, so their
            // responses need not carry it and customerId stays null. For an id shorter than three
            // characters, substring throws StringIndexOutOfBoundsException, which the catch below
            // does not handle.
            if (!"901,902,903,904,905,906,907".contains(productId.substring(0, 3))) {
                customerId = response.getString("customerID");
            }
            // The data field is read with getString and its text is handed to new JSONObject,
            // which parses it again; every product field below comes from this inner object, not
            // the envelope.
            JSONObject dataObject = new JSONObject(response.getString("data"));

            // Mirrors the first test in buildReceipt: any id starting with 4 is taken here before
            // any of the exact-match branches.
            if (productId.charAt(0) == '4') {
                JSONArray rincianArray = dataObject.getJSONArray("rincian");
                // Each add(i, value) lands at the end only while values holds exactly i entries,
                // so these branches expect values to be empty on entry; an index larger than the
                // current size throws IndexOutOfBoundsException.
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("tarif"));
                values.add(2, dataObject.getString("alamat"));
                values.add(3, dataObject.getString("tagihan"));
                values.add(4, dataObject.getString("admin"));
                values.add(5, dataObject.getString("total"));
                values.add(6, dataObject.getString("jml_tagihan"));
                values.add(7, dataObject.getString("tgllunas"));
                // Nine header positions, 0 to 8; buildReceipt's period offset of 9 depends on
                // exactly this count.
                values.add(8, dataObject.getString("signature"));

                int i = 0;
                while (i < rincianArray.length()) {
                    // Each rincian element is turned to text and parsed again, which accepts
                    // either a nested object or a string holding JSON; its six fields are appended
                    // in the fixed order that buildReceipt reads as offset to offset+5.
                    JSONObject itemObject = new JSONObject(rincianArray.get(i).toString());
                    values.add(itemObject.getString("periode"));
                    values.add(itemObject.getString("pemakaian"));
                    values.add(itemObject.getString("meter-awal"));
                    values.add(itemObject.getString("meter-akhir"));
                    values.add(itemObject.getString("tagihan"));
                    values.add(itemObject.getString("admin"));
                    i++;
                }

            } else if (productId.equals("100301")) {
                // Eight header positions, 0 to 7, matching the offset of 8 that buildReceipt uses
                // for the period entries.
                values.add(0, dataObject.getString("NM"));
                values.add(1, dataObject.getString("LB"));
                values.add(2, dataObject.getString("DD"));
                values.add(3, dataObject.getString("TG"));
                values.add(4, dataObject.getString("AB"));
                values.add(5, dataObject.getString("TT"));
                values.add(6, dataObject.getString("tgllunas"));
                values.add(7, dataObject.getString("signature"));

                // up to four period entries, keyed P1..P4
                int i = 0;
                // Runs exactly four times whatever LB says; missing keys are skipped and present
                // ones are appended without gaps.
                while (i < 4) {
                    // i is incremented before the key is built, so the keys tried are P1, P2, P3
                    // and P4, never P0.
                    ++i;
                    if (dataObject.has("P" + i)) {
                        // Each period value is read as a string and parsed as its own JSON object,
                        // contributing BT, SW and SK in that order.
                        JSONObject periodObject = new JSONObject(dataObject.getString("P" + i));
                        values.add(periodObject.getString("BT"));
                        values.add(periodObject.getString("SW"));
                        values.add(periodObject.getString("SK"));
                    }
                }

            } else if (productId.equals("100302")) {
                // Sixteen positions, 0 to 15, with the TK field at 4 and tgllunas at 14;
                // buildReceipt's 100302 branch reads these exact indices.
                values.add(0, dataObject.getString("MN"));
                values.add(1, dataObject.getString("ID"));
                values.add(2, dataObject.getString("NM"));
                values.add(3, dataObject.getString("RF"));
                values.add(4, dataObject.getString("TK"));
                values.add(5, dataObject.getString("PN"));
                values.add(6, dataObject.getString("TF"));
                values.add(7, dataObject.getString("PJ"));
                values.add(8, dataObject.getString("MT"));
                values.add(9, dataObject.getString("KH"));
                values.add(10, dataObject.getString("RS"));
                values.add(11, dataObject.getString("PB"));
                values.add(12, dataObject.getString("AB"));
                values.add(13, dataObject.getString("TT"));
                values.add(14, dataObject.getString("tgllunas"));
                values.add(15, dataObject.getString("signature"));

            } else if (productId.equals("100311")) {
                // Tested after 100302 here but before it in buildReceipt; the order makes no
                // difference because both are exact matches.
                values.add(0, dataObject.getString("NM"));
                values.add(1, dataObject.getString("RF"));
                values.add(2, dataObject.getString("TR"));
                values.add(3, dataObject.getString("DD"));
                values.add(4, dataObject.getString("TG"));
                values.add(5, dataObject.getString("AB"));
                values.add(6, dataObject.getString("TT"));
                values.add(7, dataObject.getString("ID"));
                values.add(8, dataObject.getString("tgllunas"));
                values.add(9, dataObject.getString("signature"));

            } else if (productId.equals("520011")) {
                // Nine positions: three bill amounts at 2 to 4, adminBank at 5 and total at 6.
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("noReferensi"));
                values.add(2, dataObject.getString("tagihan1"));
                values.add(3, dataObject.getString("tagihan2"));
                values.add(4, dataObject.getString("tagihan3"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("signature"));

            } else if (productId.equals("520021")) {
                // 520021 alone reads tagihan and adminBank from the response; 550041 and 560031
                // below fill the same seven positions differently, and buildReceipt treats all
                // three alike.
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("noReferensi"));
                values.add(2, dataObject.getString("tagihan"));
                values.add(3, dataObject.getString("adminBank"));
                values.add(4, dataObject.getString("total"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("signature"));

            } else if (productId.equals("560031") || productId.equals("550041")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("noReferensi"));
                values.add(2, dataObject.getString("jumlahPembayaran"));
                // These ids read no tagihan or adminBank keys: jumlahPembayaran fills both
                // position 2 and position 4, and the literal "0" fills position 3, so the
                // receipt's Admin Bank row shows zero.
                values.add(3, "0");
                values.add(4, dataObject.getString("jumlahPembayaran"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("signature"));

            } else if (productId.equals("550071") || productId.equals("550081")) {
                // Eight positions with tanggalBayar at 1; buildReceipt shows it as the date and
                // writes no message for these ids.
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("tanggalBayar"));
                values.add(2, dataObject.getString("noReff"));
                values.add(3, dataObject.getString("tagihan"));
                values.add(4, dataObject.getString("biayaAdmin"));
                values.add(5, dataObject.getString("biayaLayanan"));
                values.add(6, dataObject.getString("totalBayar"));
                values.add(7, dataObject.getString("signature"));

            } else if (productId.equals("204111")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("jatuhTempo"));
                values.add(2, dataObject.getString("angsuranKe"));
                values.add(3, dataObject.getString("noReferensi"));
                // Position 4 holds the platform field, which buildReceipt compares with "K" to
                // choose the labels for positions 6 and 7.
                values.add(4, dataObject.getString("platform"));
                values.add(5, dataObject.getString("angsuran"));
                values.add(6, dataObject.getString("denda"));
                values.add(7, dataObject.getString("biayaTagih"));
                values.add(8, dataObject.getString("adminBank"));
                values.add(9, dataObject.getString("total"));
                values.add(10, dataObject.getString("tgllunas"));
                values.add(11, dataObject.getString("signature"));

            } else if (productId.equals("212111")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("jatuhTempo"));
                values.add(2, dataObject.getString("angsuranKe"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("signature"));

            } else if (productId.equals("201111")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("angsuranKe"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("denda"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("info"));
                values.add(8, dataObject.getString("tgllunas"));
                values.add(9, dataObject.getString("signature"));

            } else if (productId.equals("212121")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("angsuranKe"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("tagihan"));
                values.add(4, dataObject.getString("adminBank"));
                values.add(5, dataObject.getString("total"));
                values.add(6, dataObject.getString("tgllunas"));
                values.add(7, dataObject.getString("signature"));

            } else if (productId.equals("212351")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("noPolisi"));
                values.add(2, dataObject.getString("angsuranKe"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("angsuran"));
                values.add(5, dataObject.getString("denda"));
                values.add(6, dataObject.getString("administrasi"));
                values.add(7, dataObject.getString("total"));
                values.add(8, dataObject.getString("tgllunas"));
                values.add(9, dataObject.getString("signature"));

            } else if (productId.equals("206111")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("noPolisi"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("noPengesahan"));
                values.add(4, dataObject.getString("angsuranKe"));
                values.add(5, dataObject.getString("jatuhTempo"));
                values.add(6, dataObject.getString("tgllunas"));
                values.add(7, dataObject.getString("angsuran"));
                values.add(8, dataObject.getString("denda"));
                values.add(9, dataObject.getString("biayaAdmin"));
                values.add(10, dataObject.getString("totalBayar"));
                values.add(11, dataObject.getString("signature"));

            } else if (productId.equals("520031")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("periodeAwal"));
                values.add(2, dataObject.getString("periodeAkhir"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("signature"));

            } else if (productId.equals("520051")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("tagihan"));
                values.add(2, dataObject.getString("adminBank"));
                values.add(3, dataObject.getString("total"));
                values.add(4, dataObject.getString("tgllunas"));
                values.add(5, dataObject.getString("signature"));

            } else if (productId.equals("540011") || productId.equals("560041")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("namaPaket"));
                values.add(2, dataObject.getString("jatuhTempo"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("info"));
                values.add(9, dataObject.getString("signature"));

            } else if (productId.equals("900001")) {
                // The period field at 2 is the count buildReceipt adds to the current month;
                // Integer.parseInt there throws NumberFormatException if it is not a plain
                // integer.
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("peserta"));
                values.add(2, dataObject.getString("period"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("info"));
                values.add(8, dataObject.getString("tgllunas"));
                values.add(9, dataObject.getString("signature"));

            } else if (productId.equals("770071")) {
                // Nine positions, 0 to 8, which buildReceipt prints in the same order.
                values.add(0, dataObject.getString("bankTujuan"));
                values.add(1, dataObject.getString("noRekening"));
                values.add(2, dataObject.getString("namaPemilik"));
                values.add(3, dataObject.getString("nominal"));
                values.add(4, dataObject.getString("adminBank"));
                values.add(5, dataObject.getString("total"));
                values.add(6, dataObject.getString("status"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("signature"));

            } else if (productId.equals("790001")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("email"));
                values.add(2, dataObject.getString("alamat"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("jenis"));
                values.add(5, dataObject.getString("total"));
                values.add(6, dataObject.getString("info"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("signature"));

            } else if (productId.charAt(0) == '6'
                    && !AppUtils.isNumeric(productId.substring(4, 6))) {
                // Same test as buildReceipt's: first character 6 and substring(4, 6) not numeric
                // per AppUtils.isNumeric; seven positions follow.
                values.add(0, dataObject.getString("produk"));
                values.add(1, dataObject.getString("tagihan"));
                values.add(2, dataObject.getString("adminBank"));
                values.add(3, dataObject.getString("total"));
                values.add(4, dataObject.getString("info"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("signature"));

            } else if ("7515".contains(productId.substring(0, 4))) {
                // Eight positions: denom first, then adminBank, total and tgllunas, with token at
                // 4 and jatuhTempo at 6.
                values.add(0, dataObject.getString("denom"));
                values.add(1, dataObject.getString("adminBank"));
                values.add(2, dataObject.getString("total"));
                values.add(3, dataObject.getString("tgllunas"));
                values.add(4, dataObject.getString("token"));
                values.add(5, dataObject.getString("noReferensi"));
                values.add(6, dataObject.getString("jatuhTempo"));
                values.add(7, dataObject.getString("signature"));

            } else if ("901,902,903,904,905,906,907".contains(productId.substring(0, 3))) {
                // Eleven positions starting with noPolis; since customerId was not read for these
                // ids, every identifier on the receipt comes from this list.
                values.add(0, dataObject.getString("noPolis"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("masaBerlaku"));
                values.add(3, dataObject.getString("masaTunggu"));
                values.add(4, dataObject.getString("premi"));
                values.add(5, dataObject.getString("adminBank"));
                values.add(6, dataObject.getString("total"));
                values.add(7, dataObject.getString("tgllunas"));
                values.add(8, dataObject.getString("manfaat"));
                values.add(9, dataObject.getString("footer"));
                values.add(10, dataObject.getString("signature"));

            } else if (( "7530".equals(productId.substring(0, 4)) && dataObject.has("cardNo"))) {
                // This branch and the next are told apart by the presence of cardNo; the eighteen
                // positions written here against eight in the next are what buildReceipt's size
                // test relies on. Position 0 repeats the product id.
                values.add(0, productId);
                values.add(1, dataObject.getString("cardNo"));
                values.add(2, dataObject.getString("cardAttribute"));
                values.add(3, dataObject.getString("cardUuid"));
                values.add(4, dataObject.getString("cardBalance"));
                values.add(5, dataObject.getString("updateCardKey"));
                values.add(6, dataObject.getString("sessionUpdateCard"));
                values.add(7, dataObject.getString("institutionReff"));
                values.add(8, dataObject.getString("sourceOfAccount"));
                values.add(9, dataObject.getString("merchantData"));
                values.add(10, dataObject.getString("pendingAmount"));
                values.add(11, dataObject.getString("appletType"));
                values.add(12, dataObject.getString("tagihan"));
                values.add(13, dataObject.getString("adminBank"));
                values.add(14, dataObject.getString("total"));
                values.add(15, dataObject.getString("mlpoNo"));
                // A fixed line of text is stored at 16 instead of a response field, so the receipt
                // prints the same line for every card top-up.
                values.add(16, "BANK MANDIRI MENYATAKAN STRUK INI SEBAGAI BUKTI TOP UP YANG SAH");
                values.add(17, dataObject.getString("signature"));

            } else if (( "7530".equals(productId.substring(0, 4)) && !dataObject.has("cardNo"))
                    || ("759".equals(productId.substring(0, 3)))) {
                // the admin fee is the difference between price and nominal
                long adminFee = (dataObject.getLong("harga") - dataObject.getLong("nominal"));
                // Worked example: harga 52000 and nominal 50000 give an adminFee of 2000, stored
                // as the string "2000" at position 4. getLong throws JSONException when either key
                // is missing or its value is not numeric.
                values.add(0, productId);
                values.add(1, dataObject.getString("noKartu"));
                values.add(2, dataObject.getString("noReff"));
                values.add(3, dataObject.getString("nominal"));
                values.add(4, String.valueOf(adminFee));
                values.add(5, dataObject.getString("harga"));
                values.add(6, dataObject.getString("status"));
                values.add(7, dataObject.getString("signature"));

            } else if (ProductCatalog.productCodes.contains(productId)) {
                // Seven positions for catalog ids; reached only when no earlier test matched, and
                // before 560011 and 540021 are tested.
                values.add(0, dataObject.getString("namaProduk"));
                values.add(1, dataObject.getString("jatuhTempo"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("jumlahPembayaran"));
                values.add(4, dataObject.getString("tgllunas"));
                values.add(5, dataObject.getString("info"));
                values.add(6, dataObject.getString("signature"));

            } else if (productId.equals("560011")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("saldoAkhir"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("jumlahPembelian"));
                values.add(4, dataObject.getString("tgllunas"));
                values.add(5, dataObject.getString("info"));
                values.add(6, dataObject.getString("signature"));

            } else if (productId.equals("540021")) {
                values.add(0, dataObject.getString("nama"));
                values.add(1, dataObject.getString("periode"));
                values.add(2, dataObject.getString("noReferensi"));
                values.add(3, dataObject.getString("tagihan"));
                values.add(4, dataObject.getString("adminBank"));
                values.add(5, dataObject.getString("total"));
                values.add(6, dataObject.getString("tgllunas"));
                values.add(7, dataObject.getString("info"));
                values.add(8, dataObject.getString("signature"));

            } else if ("581,582".contains(productId.substring(0, 3))) {
                // Seven positions, with tgllunas at 5 following jumlahPembayaran at 4.
                values.add(0, dataObject.getString("namaPaket"));
                values.add(1, dataObject.getString("idPaket"));
                values.add(2, dataObject.getString("masaAktif"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("jumlahPembayaran"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("signature"));

            } else if ("752.754.755.756.757".contains(productId.substring(0, 3))
                    || "7510.7511".contains(productId.substring(0, 4))) {
                // Eight positions, with status at 4, which buildReceipt prints only when it is not
                // blank.
                values.add(0, dataObject.getString("namaCustomer"));
                values.add(1, dataObject.getString("nominalProduk"));
                values.add(2, dataObject.getString("harga"));
                values.add(3, dataObject.getString("adminBank"));
                values.add(4, dataObject.getString("status"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("noReferensi"));
                values.add(7, dataObject.getString("signature"));

            } else if ("77A.77B.77C.77D".contains(productId.substring(0, 3))) {
                // Eight positions, with kodeVoucher at 2, status at 4 and info at 6.
                values.add(0, dataObject.getString("email"));
                values.add(1, dataObject.getString("namaProduk"));
                values.add(2, dataObject.getString("kodeVoucher"));
                values.add(3, dataObject.getString("harga"));
                values.add(4, dataObject.getString("status"));
                values.add(5, dataObject.getString("tgllunas"));
                values.add(6, dataObject.getString("info"));
                values.add(7, dataObject.getString("signature"));

            } else if ("212171,".contains(productId)) {
                // noKontrak takes position 0 in this and each of the following contract layouts,
                // so nama starts at position 1.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("jatuhTempo"));
                values.add(3, dataObject.getString("noReferensi"));
                values.add(4, dataObject.getString("tagihan"));
                values.add(5, dataObject.getString("biayaAdmin"));
                values.add(6, dataObject.getString("totalBayar"));
                values.add(7, dataObject.getString("signature"));

            } else if ("212181,212191,212201,212211,212221,212231,212241,212251,212261,212271,212281,212291"
                    .contains(productId)) {
                // Eleven positions ending with the signature at 10; the id list is the same twelve
                // ids as in buildReceipt's test.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("jatuhTempo"));
                values.add(3, dataObject.getString("angsuranKe"));
                values.add(4, dataObject.getString("nomorReferensi"));
                values.add(5, dataObject.getString("angsuranTerbayar"));
                values.add(6, dataObject.getString("sisaTagihan"));
                values.add(7, dataObject.getString("dendaTerbayar"));
                values.add(8, dataObject.getString("biayaAdmin"));
                values.add(9, dataObject.getString("totalBayar"));
                values.add(10, dataObject.getString("signature"));

            } else if ("212301".contains(productId)) {
                // Eleven positions: angsuranKe at 2 and jatuhTempo at 3 come before noPolisi and
                // noReferensi.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("angsuranKe"));
                values.add(3, dataObject.getString("jatuhTempo"));
                values.add(4, dataObject.getString("noPolisi"));
                values.add(5, dataObject.getString("noReferensi"));
                values.add(6, dataObject.getString("angsuran"));
                values.add(7, dataObject.getString("denda"));
                values.add(8, dataObject.getString("administrasi"));
                values.add(9, dataObject.getString("totalBayar"));
                values.add(10, dataObject.getString("signature"));

            } else if ("212341".contains(productId)) {
                // Ten positions; with no jatuhTempo, noPolisi moves to 3.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("angsuranKe"));
                values.add(3, dataObject.getString("noPolisi"));
                values.add(4, dataObject.getString("noReferensi"));
                values.add(5, dataObject.getString("angsuran"));
                values.add(6, dataObject.getString("denda"));
                values.add(7, dataObject.getString("administrasi"));
                values.add(8, dataObject.getString("totalBayar"));
                values.add(9, dataObject.getString("signature"));

            } else if ("208021,212311,212321,212331".contains(productId)) {
                // The shared fields fill positions 0 to 4, then the presence of noPolisi decides
                // between an eleven-entry and a ten-entry layout.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("periode"));
                values.add(3, dataObject.getString("angsuranKe"));
                values.add(4, dataObject.getString("jatuhTempo"));
                if (dataObject.has("noPolisi")) {
                    // With noPolisi present it takes position 5, and the fields after it shift up
                    // by one, ending with the signature at 10.
                    values.add(5, dataObject.getString("noPolisi"));
                    values.add(6, dataObject.getString("noReff"));
                    values.add(7, dataObject.getString("tagihan"));
                    values.add(8, dataObject.getString("biayaAdmin"));
                    values.add(9, dataObject.getString("totalBayar"));
                    values.add(10, dataObject.getString("signature"));

                } else {
                    // Without it, noReff sits at 5 and the signature at 9, giving the ten entries
                    // buildReceipt tests for.
                    values.add(5, dataObject.getString("noReff"));
                    values.add(6, dataObject.getString("tagihan"));
                    values.add(7, dataObject.getString("biayaAdmin"));
                    values.add(8, dataObject.getString("totalBayar"));
                    values.add(9, dataObject.getString("signature"));
                }

            } else if ("212161".equals(productId)) {
                // Eleven positions, with noRef at 2 and tanggalBayar at 3.
                values.add(0, dataObject.getString("noKontrak"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("noRef"));
                values.add(3, dataObject.getString("tanggalBayar"));
                values.add(4, dataObject.getString("jatuhTempo"));
                values.add(5, dataObject.getString("tagihan"));
                values.add(6, dataObject.getString("adminBank"));
                values.add(7, dataObject.getString("totalTagihan"));
                values.add(8, dataObject.getString("biayaJasa"));
                values.add(9, dataObject.getString("totalBayar"));
                values.add(10, dataObject.getString("signature"));

            } else if ("584011".equals(productId)) {
                // 584011 and 585011 read the same eight keys in the same order.
                values.add(0, dataObject.getString("idpel"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("noReference"));
                values.add(3, dataObject.getString("tgllunas"));
                values.add(4, dataObject.getString("waktuBayar"));
                values.add(5, dataObject.getString("jmlPembayaran"));
                values.add(6, dataObject.getString("status"));
                values.add(7, dataObject.getString("signature"));

            } else if ("585011".equals(productId)) {
                values.add(0, dataObject.getString("idpel"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("noReference"));
                values.add(3, dataObject.getString("tgllunas"));
                values.add(4, dataObject.getString("waktuBayar"));
                values.add(5, dataObject.getString("jmlPembayaran"));
                values.add(6, dataObject.getString("status"));
                values.add(7, dataObject.getString("signature"));

            } else if ("740,741".contains(productId.substring(0, 3))) {
                // Twenty-one positions, 0 to 20; buildReceipt prints positions 1 to 20 in this
                // order.
                values.add(0, dataObject.getString("idpel"));
                values.add(1, dataObject.getString("nama"));
                values.add(2, dataObject.getString("noRef"));
                values.add(3, dataObject.getString("alamat"));
                values.add(4, dataObject.getString("kecamatan"));
                values.add(5, dataObject.getString("kota"));
                values.add(6, dataObject.getString("provinsi"));
                values.add(7, dataObject.getString("lunasBangunan"));
                values.add(8, dataObject.getString("lunasTanah"));
                values.add(9, dataObject.getString("tahunTerhutang"));
                values.add(10, dataObject.getString("ntpd"));
                values.add(11, dataObject.getString("ntb"));
                values.add(12, dataObject.getString("jatuhTempo"));
                values.add(13, dataObject.getString("tahun"));
                values.add(14, dataObject.getString("diskon"));
                values.add(15, dataObject.getString("denda"));
                values.add(16, dataObject.getString("tagihan"));
                values.add(17, dataObject.getString("adminBank"));
                values.add(18, dataObject.getString("totalBayar"));
                values.add(19, dataObject.getString("tgllunas"));
                values.add(20, dataObject.getString("signature"));

            }
        } catch (JSONException e) {
            // Only JSONException is caught, and it is printed rather than rethrown, so the caller
            // still gets a receipt built from whatever values were filled; other runtime
            // exceptions pass through.
            e.printStackTrace();
        } finally {
            // The finally block runs buildReceipt after success, after a caught JSONException, and
            // while any other exception is propagating; if buildReceipt itself throws, its
            // exception is the one the constructor's caller sees.
            buildReceipt();
        }
    }
}
