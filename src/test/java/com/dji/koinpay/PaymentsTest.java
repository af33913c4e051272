package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.transaction.PaymentDompetDuafa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.PaymentState;
import stubs.backend.Backend;

import static com.dji.koinpay.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /** J27: BPJS from the Home tile: number and months, inquiry, PIN with phone, paid; the receipt shows and the balance drops. */
    @Test
    public void bpjsInquiryConfirmPayReceipt() {
        Activity home = AppHost.login();
        long before = balance();
        Activity bpjs = tile(home, "B P J S");
        ((EditText) bpjs.findViewById(R.id.txtInqBPJSKes)).setText("0001234567890");
        bpjs.findViewById(R.id.btnInquiryBPJSKes).performClick();
        Activity konfirm = AppHost.next();
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, "081234567890");
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("RINA WATI"));
        assertEquals(before - 42000 * 2 - 2500, balance());
    }

    /** J28: Multifinance tile, a finance company, contract number, instalment option, PIN; the receipt shows. */
    @Test
    public void multifinanceInstalmentIsPaid() {
        Activity home = AppHost.login();
        long before = balance();
        Activity tagihan = pick(tile(home, "Multifinance"), "Mandiri Tunas Finance");
        ((EditText) tagihan.findViewById(R.id.txtInqtagihan)).setText("512345678901");
        tagihan.findViewById(R.id.btnInquirytagihan).performClick();
        Activity detil = AppHost.next();
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("BUDI SANTOSO"));
        assertEquals(before - 245000 - 5000, balance());
    }

    /** J28: each finance company's bill lists all its rows, the total last, when the inquiry holds just the keys read. */
    @Test
    public void multifinanceBillsListEveryRow() {
        Activity home = AppHost.login();
        for (String company : new String[]{"WOM", "BPR Kredit Mandiri", "NSC Finance", "Home Credit"}) {
            Activity tagihan = pick(tile(home, "Multifinance"), company);
            ((EditText) tagihan.findViewById(R.id.txtInqtagihan)).setText("512345678901");
            tagihan.findViewById(R.id.btnInquirytagihan).performClick();
            String shown = AppHost.screen(AppHost.next());
            assertTrue(company + ": " + shown, shown.contains("BUDI SANTOSO") && shown.contains("Total"));
        }
    }

    /** J25, J28-J30: a row view that a list hands back for another row shows that row, as a fresh one does. */
    @Test
    public void recycledRowsShowTheirOwnItem() {
        Activity home = AppHost.login();
        String[][] screens = {{"Multifinance"}, {"TV Berbayar"}, {"TV Berbayar", "Skynindo"}, {"Listrik PLN"},
                {"Listrik PLN", "Token Listrik"}, {"Games"}, {"Games", "GARENA"}};
        for (String[] path : screens) {
            Activity screen = tile(home, path[0]);
            if (path.length > 1) screen = pick(screen, path[1]);
            AdapterView<?> rows = rows(screen.getWindow().getDecorView());
            Adapter adapter = rows.getAdapter();
            View recycled = adapter.getView(1, adapter.getView(0, null, rows), rows);
            assertEquals(String.join(" > ", path), AppHost.texts(adapter.getView(1, null, rows)), AppHost.texts(recycled));
        }
    }

    /** The first list on the screen that holds two rows or more. */
    private static AdapterView<?> rows(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && ((AdapterView<?>) view).getAdapter().getCount() > 1) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** J29: Pay-TV tile, Skynindo: its packages, a package and a customer number, inquiry, PIN; the receipt shows. */
    @Test
    public void payTvPackageIsBought() {
        Activity home = AppHost.login();
        long before = balance();
        Activity tv = pick(tile(home, "TV Berbayar"), "Skynindo");
        ((EditText) tv.findViewById(R.id.txtInqtagihan)).setText("1234567890");
        find(tv.getWindow().getDecorView(), "SKYNINDO PAKET KELUARGA 1 BULAN").performClick();
        tv.findViewById(R.id.btnInquirytagihanTV).performClick();
        Activity konfirm = AppHost.next();
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("Struk Skynindo") && shown.contains("1234567890"));
        assertEquals(before - 75000, balance());
    }

    /** J30: Games tile, a publisher, its vouchers, a user id, buy with PIN; the receipt shows. */
    @Test
    public void gameVoucherIsBought() {
        Activity home = AppHost.login();
        long before = balance();
        Activity games = pick(tile(home, "Games"), "GARENA");
        ((EditText) games.findViewById(R.id.txtInqtagihan)).setText("GAMER12345");
        find(games.getWindow().getDecorView(), "10.000").performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("GARENA 10.000"));
        assertEquals(before - 10000, balance());
    }

    /** J31: Transfer Bank tile, bank from the search dialog, account and amount, inquiry, phone and PIN; the receipt shows. */
    @Test
    public void bankTransferIsSent() {
        Activity home = AppHost.login();
        long before = balance();
        Activity transfer = tile(home, "Transfer Bank");
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        transfer.findViewById(R.id.inq_list_bank).dispatchTouchEvent(up);
        Dialog banks = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        find(banks.getWindow().getDecorView(), "BANK BCA").performClick();
        ((EditText) transfer.findViewById(R.id.txtInqnumber)).setText("1234567890");
        ((EditText) transfer.findViewById(R.id.txtInqNominal)).setText("100000");
        transfer.findViewById(R.id.btnInquiryTransfer).performClick();
        Activity konfirm = AppHost.next();
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, "081234567890");
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("BANK BCA"));
        assertEquals(before - 100000 - 6500, balance());
    }

    /** J32: Home's Asuransi, a product, a premium, PIN; the policy receipt shows. */
    @Test
    public void insuranceIsBought() {
        Activity home = AppHost.login();
        long before = balance();
        home.findViewById(R.id.homeInsurance).performClick();
        Activity asuransi = pick(AppHost.next(), "Tipus");
        asuransi.findViewById(R.id.btnAsuransiBayar).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("Struk Tipus") && shown.contains("12.000"));
        assertEquals(before - 12000, balance());
    }

    /** J33: Dompet Dhuafa from Home's button: donation with PIN; the receipt shows. */
    @Test
    public void donationIsPaid() {
        Activity home = AppHost.login();
        long before = balance();
        Activity dompet = donation(home, "150000");
        dompet.findViewById(R.id.btnDDDonasi).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("HAMBA ALLAH"));
        assertEquals(before - 150000, balance());
    }

    /** J27: an unknown number gets the server's refusal; the PIN dialog wants a phone number of 7 digits before it pays. */
    @Test
    public void bpjsRefusals() {
        Activity bpjs = tile(AppHost.login(), "B P J S");
        EditText number = bpjs.findViewById(R.id.txtInqBPJSKes);
        number.setText("0009999999999");
        bpjs.findViewById(R.id.btnInquiryBPJSKes).performClick();
        AppHost.waitUntil(() -> AppHost.screen(bpjs).contains("NOMOR PELANGGAN TIDAK DITEMUKAN"));
        number.setText("1234567890");
        bpjs.findViewById(R.id.btnInquiryBPJSKes).performClick();
        Activity konfirm = AppHost.next();
        konfirm.findViewById(R.id.btnPayment).performClick();
        enter(Backend.DEMO_PIN, "0812");
        assertEquals(konfirm.getString(R.string.INFO_NPHP_BPJS_KOSONG), ShadowToast.getTextOfLatestToast());
    }

    /** J28: an amount typed for "Angsuran + Denda" must be given and lie within its bounds; a wrong PIN gets the server's refusal; the typed amount is paid. */
    @Test
    public void multifinanceTypedAmountIsBoundedAndPaid() {
        Activity home = AppHost.login();
        long before = balance();
        Activity tagihan = pick(tile(home, "Multifinance"), "Mandiri Tunas Finance");
        ((EditText) tagihan.findViewById(R.id.txtInqtagihan)).setText("0215551234");
        tagihan.findViewById(R.id.btnInquirytagihan).performClick();
        Activity detil = AppHost.next();
        ((Spinner) detil.findViewById(R.id.spinPilihPembayaran)).setSelection(2);
        ShadowLooper.idleMainLooper();
        EditText amount = detil.findViewById(R.id.lblInqDtlValueInp);
        amount.setText(".");
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        AppHost.waitUntil(() -> AppHost.screen(detil).contains(detil.getString(R.string.INPUT_CFM_EMPTY)));
        amount.setText("400000");
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        AppHost.waitUntil(() -> AppHost.screen(detil).contains(detil.getString(R.string.INPUT_CFM_OUTSIDE)));
        amount.setText("315000");
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        enter("654321", null);
        AppHost.waitUntil(() -> AppHost.screen(detil).contains("PIN YANG ANDA MASUKKAN SALAH"));
        assertEquals(before, balance());
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        confirm(Backend.DEMO_PIN, null);
        assertEquals(before - 315000 - 5000, balance());
    }

    /** J29: Skynindo's check needs a chosen package; a Nex Parabola row inquires at once, given a number of 8 digits or more. */
    @Test
    public void payTvPackageRules() {
        Activity home = AppHost.login();
        Activity sky = pick(tile(home, "TV Berbayar"), "Skynindo");
        sky.findViewById(R.id.btnInquirytagihanTV).performClick();
        AppHost.waitUntil(() -> AppHost.screen(sky).contains("SILAHKAN PILIH PAKET TERLEBIH DAHULU"));
        Activity nex = pick(tile(home, "TV Berbayar"), "Nex Parabola");
        EditText number = nex.findViewById(R.id.txtInqtagihan);
        number.setText("1234567");
        find(nex.getWindow().getDecorView(), "NEX PARABOLA BASIC 1 BULAN").performClick();
        AppHost.waitUntil(() -> AppHost.screen(nex).contains("NOMOR YANG ANDA MASUKAN SALAH"));
        number.setText("1234567890");
        Activity receipt = pay(pick(nex, "NEX PARABOLA BASIC 1 BULAN"), Backend.DEMO_PIN, null);
        assertTrue(AppHost.screen(receipt).contains("Struk Nex Parabola"));
    }

    /**
     * J30: a Spotify voucher needs a valid e-mail; a wrong PIN gets the server's refusal and charges nothing; one the
     * server never answers says that the request failed.
     */
    @Test
    public void streamingVoucherRefusals() {
        Activity home = AppHost.login();
        long before = balance();
        Activity spotify = pick(tile(home, "Streaming"), "Spotify");
        EditText email = spotify.findViewById(R.id.txtInqtagihan);
        email.setText("demo-at-example");
        find(spotify.getWindow().getDecorView(), "54.990").performClick();
        AppHost.waitUntil(() -> AppHost.screen(spotify).contains(spotify.getString(R.string.INFO_EMAIL_FORMAT)));
        email.setText("demo@example.com");
        find(spotify.getWindow().getDecorView(), "54.990").performClick();
        enter("654321", null);
        AppHost.waitUntil(() -> AppHost.screen(spotify).contains("PIN YANG ANDA MASUKKAN SALAH"));
        assertEquals(before, balance());
        Backend.stop();
        find(spotify.getWindow().getDecorView(), "54.990").performClick();
        enter(Backend.DEMO_PIN, null);
        AppHost.waitUntil(() -> AppHost.screen(spotify).contains(spotify.getString(R.string.INFO_GAGAL_REQUEST)));
    }

    /**
     * J33: a donation under Rp 100.000 is refused before sending; one above the balance gets the server's refusal;
     * one the server never answers says that the request failed.
     */
    @Test
    public void donationRefusals() {
        Activity home = AppHost.login();
        long before = balance();
        PaymentDompetDuafa dompet = donation(home, "50000");
        dompet.findViewById(R.id.btnDDDonasi).performClick();
        enter(Backend.DEMO_PIN, null);
        assertEquals(dompet.getString(R.string.INFO_NOMINAL_DONASI_UNDER), ShadowToast.getTextOfLatestToast());
        dompet.nominalField.setText("99000000");
        dompet.findViewById(R.id.btnDDDonasi).performClick();
        enter(Backend.DEMO_PIN, null);
        AppHost.waitUntil(() -> AppHost.screen(dompet).contains("SALDO ANDA TIDAK MENCUKUPI"));
        assertEquals(before, balance());
        Backend.stop();
        dompet.nominalField.setText("100000");
        dompet.findViewById(R.id.btnDDDonasi).performClick();
        enter(Backend.DEMO_PIN, null);
        AppHost.waitUntil(() -> AppHost.screen(dompet).contains(dompet.getString(R.string.INFO_GAGAL_REQUEST)));
    }

    /** Opens the donation screen from Home, filled in with this amount. */
    private static PaymentDompetDuafa donation(Activity home, String amount) {
        home.findViewById(R.id.homeDonation).performClick();
        PaymentDompetDuafa dompet = (PaymentDompetDuafa) AppHost.next();
        dompet.namaField.setText("HAMBA ALLAH");
        dompet.phoneField.setText("081234567890");
        dompet.emailField.setText("demo@example.com");
        dompet.alamatField.setText("JL. MERDEKA NO. 10");
        dompet.nominalField.setText(amount);
        return dompet;
    }

    private static long balance() {
        return Long.parseLong(PaymentState.getInstance().getStatusCode());
    }

    /** Clicks the Home tile with that title and opens the screen it starts. */
    private static Activity tile(Activity home, String title) {
        return pick(home, title);
    }

    /** Clicks the list entry with that label and opens the screen it starts. */
    private static Activity pick(Activity list, String label) {
        View entry = find(list.getWindow().getDecorView(), label);
        if (entry == null) throw new AssertionError(label + " not in " + AppHost.screen(list));
        entry.performClick();
        return AppHost.next();
    }


    /** Presses Bayar on a confirm screen, then confirms. */
    private static Activity pay(Activity konfirm, String pin, String phone) {
        konfirm.findViewById(R.id.btnPayment).performClick();
        return confirm(pin, phone);
    }

    /** Confirms with the PIN (and phone) and opens the receipt. */
    private static Activity confirm(String pin, String phone) {
        enter(pin, phone);
        return AppHost.next();
    }

    /** Types PIN (and phone) in the open confirm dialog and presses YA. */
    private static void enter(String pin, String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(pin);
        if (phone != null) {
            ((EditText) dialog.findViewById(R.id.txtmsisdnDialog)).setText(phone);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
