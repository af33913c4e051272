package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dji.koinpay.transaction.InquiryKonfirm;
import com.dji.koinpay.transaction.PaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PaymentState;
import stubs.backend.Backend;

import static com.dji.koinpay.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Prepaid products and bills: phone credit, data packages, PLN, Telco, PDAM and PBB. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidBillTest {

    private Activity home;

    @Before
    public void logIn() {
        Backend.start();
        Backend.reset();
        home = AppHost.login();
    }

    /** J23: phone credit from Home's tile: the number's operator lists its credit, PIN pays it, the balance drops. */
    @Test
    public void phoneCreditIsBought() {
        Activity pulsa = tile("Pulsa Prabayar");
        ((EditText) pulsa.findViewById(R.id.txtInqtagihan)).setText("081298765432");
        click(pulsa, "TELKOMSEL 10.000");
        pulsa.findViewById(R.id.btnInquirytagihanPulsa).performClick();
        pin(Backend.DEMO_PIN);
        shows(pulsa, "PEMBELIAN TELKOMSEL 10.000 KE 081298765432 BERHASIL");
        assertEquals(5000000 - 11500, balance());
    }

    /** J24: a data package for an XL number is listed, bought with the PIN and paid from the balance. */
    @Test
    public void dataPackageIsBought() {
        Activity data = xlDataPackage();
        pin(Backend.DEMO_PIN);
        shows(data, "PEMBELIAN XL 1GB 7 HARI KE 081798765432 BERHASIL");
        assertEquals(5000000 - 15000, balance());
    }

    /** J24: when the server cannot be reached, buying a data package says that the request failed. */
    @Test
    public void dataPackageFailsWithoutServer() {
        Activity data = xlDataPackage();
        Backend.stop();
        pin(Backend.DEMO_PIN);
        shows(data, data.getString(R.string.INFO_GAGAL_REQUEST));
    }

    /** J25: a PLN token: meter number and nominal, the inquiry's confirmation, PIN, and its receipt. */
    @Test
    public void plnTokenIsBought() {
        Activity pln = tile("Listrik PLN");
        click(pln, "Token Listrik");
        Activity prepaid = AppHost.next();
        ((EditText) prepaid.findViewById(R.id.txtInqtagihan)).setText("12345678901");
        click(prepaid, "50.000");
        assertTrue(confirmAndPay(AppHost.next()).contains("Struk Token Listrik\nNo Meter    \n12345678901"));
        assertEquals(5000000 - 52500, balance());
    }

    /** J25: a PLN bill and a non-taglis bill: inquiry, confirmation, PIN and receipt. */
    @Test
    public void plnBillsArePaid() {
        String[][] bills = {{"Listrik Pascabayar", "512345678901", "Struk LISTRIK POSTPAID"},
                {"Non Tagihan Listrik", "1234567890", "Struk PASANG BARU / NON TAGLIST"}};
        for (String[] b : bills) {
            click(tile("Listrik PLN"), b[0]);
            Activity bill = AppHost.next();
            ((EditText) bill.findViewById(R.id.txtInqtagihan)).setText(b[1]);
            bill.findViewById(R.id.btnInquirytagihan).performClick();
            String receipt = confirmAndPay(AppHost.next());
            assertTrue(receipt, receipt.contains(b[2]) && receipt.contains(b[1]));
        }
        assertEquals(5000000 - 250000 - 1152500, balance());
    }

    /** J26: Telco from its grid, PDAM and PBB (740 and 741 regions) from the lists the server sends, each paid to a receipt. */
    @Test
    public void telcoPdamAndPbbBillsArePaid() {
        Activity telco = tile("Telco");
        click(telco, "Telkom Group");
        ((EditText) telco.findViewById(R.id.txtInqtagihan)).setText("0215551234");
        telco.findViewById(R.id.btnInquirytagihan2).performClick();
        assertTrue(confirmAndPay(AppHost.next()).contains("Struk Telkom Group"));

        for (String[] bill : new String[][]{{"P D A M", "PDAM TIRTAWENING KOTA BANDUNG", "0001234567890"},
                {"PBB", "PBB KOTA BANDUNG", "327301000100100010"}, {"PBB", "PBB KOTA DEPOK", "327301000100100010"}}) {
            Activity screen = tile(bill[0]);
            screen.findViewById(R.id.edit).requestFocus(); // opens the search dialog over the server's list
            View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            AppHost.waitUntil(() -> find(list, bill[1]) != null);
            find(list, bill[1]).performClick();
            ((EditText) screen.findViewById(R.id.txtInqtagihan)).setText(bill[2]);
            screen.findViewById(R.id.btnInquirytagihan).performClick();
            assertTrue(confirmAndPay(AppHost.next()).contains("Struk " + bill[1]));
        }
        assertEquals(5000000 - 318000 - 47000 - 527500 - 527500, balance());
    }

    /** J23, J25: a wrong PIN and a customer number the server does not know show the server's message. */
    @Test
    public void wrongPinAndUnknownNumberShowTheServersMessage() {
        Activity pulsa = tile("Pulsa Prabayar");
        ((EditText) pulsa.findViewById(R.id.txtInqtagihan)).setText("081298765432");
        click(pulsa, "TELKOMSEL 10.000");
        pulsa.findViewById(R.id.btnInquirytagihanPulsa).performClick();
        pin("654321");
        shows(pulsa, "PIN YANG ANDA MASUKKAN SALAH");

        Activity pln = tile("Listrik PLN");
        click(pln, "Listrik Pascabayar");
        Activity bill = AppHost.next();
        ((EditText) bill.findViewById(R.id.txtInqtagihan)).setText("599999999999");
        bill.findViewById(R.id.btnInquirytagihan).performClick();
        shows(bill, "NOMOR PELANGGAN TIDAK DITEMUKAN");

        ((EditText) bill.findViewById(R.id.txtInqtagihan)).setText("512345678901");
        bill.findViewById(R.id.btnInquirytagihan).performClick();
        Activity konfirm = AppHost.next();
        konfirm.findViewById(R.id.btnPayment).performClick();
        pin("654321");
        shows(konfirm, "PIN YANG ANDA MASUKKAN SALAH");
        assertEquals(5000000, balance());
    }

    /** Pays the confirmation screen with the PIN and returns what the receipt it opens shows. */
    private static String confirmAndPay(Activity konfirm) {
        assertEquals(InquiryKonfirm.class, konfirm.getClass());
        konfirm.findViewById(R.id.btnPayment).performClick();
        pin(Backend.DEMO_PIN);
        Activity receipt = AppHost.next();
        assertEquals(PaymentResult.class, receipt.getClass());
        return AppHost.screen(receipt);
    }

    private static long balance() {
        return Long.parseLong(PaymentState.getInstance().getStatusCode());
    }

    /** Clicks Home's tile with this title and opens the screen it starts. */
    private Activity tile(String title) {
        find(home.getWindow().getDecorView(), title).performClick();
        return AppHost.next();
    }

    /** Paket Data for an XL number, its 1GB package asked for: the screen, with the PIN dialog open. */
    private Activity xlDataPackage() {
        Activity data = tile("Paket Data");
        ((EditText) data.findViewById(R.id.txtInqtagihan)).setText("081798765432");
        click(data, "XL 1GB 7 HARI");
        data.findViewById(R.id.btnInquirytagihanPaketData).performClick();
        return data;
    }

    /** Waits until the screen (or its latest dialog) shows this text. */
    private static void shows(Activity screen, String text) {
        AppHost.waitUntil(() -> AppHost.screen(screen).contains(text));
    }

    /** Types the PIN into the confirm dialog and presses its positive button. */
    private static void pin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(pin);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** Waits for a view showing this text on the screen and clicks it (or its nearest clickable ancestor). */
    private static void click(Activity screen, String text) {
        AppHost.waitUntil(() -> find(screen.getWindow().getDecorView(), text) != null);
        find(screen.getWindow().getDecorView(), text).performClick();
    }

}
