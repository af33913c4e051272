package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.transaction.PaymentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.PaymentState;
import stubs.backend.Backend;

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
        System.out.println(AppHost.screen(konfirm));
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, "081234567890");
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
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
        System.out.println(AppHost.screen(detil));
        detil.findViewById(R.id.btnPaymentDetil).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
        assertTrue(shown, shown.contains("BUDI SANTOSO"));
        assertEquals(before - 245000 - 5000, balance());
    }

    /** J29: Pay-TV tile, Skynindo: its packages, a package and a customer number, inquiry, PIN; the receipt shows. */
    @Test
    public void payTvPackageIsBought() {
        Activity home = AppHost.login();
        long before = balance();
        Activity tv = pick(tile(home, "TV Berbayar"), "Skynindo");
        System.out.println(AppHost.screen(tv));
        ((EditText) tv.findViewById(R.id.txtInqtagihan)).setText("1234567890");
        find(tv.getWindow().getDecorView(), "SKYNINDO PAKET KELUARGA 1 BULAN").performClick();
        tv.findViewById(R.id.btnInquirytagihanTV).performClick();
        Activity konfirm = AppHost.next();
        System.out.println(AppHost.screen(konfirm));
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
        assertTrue(shown, shown.contains("Struk Skynindo") && shown.contains("1234567890"));
        assertEquals(before - 75000, balance());
    }

    /** J30: Games tile, a publisher, its vouchers, a user id, buy with PIN; the receipt shows. */
    @Test
    public void gameVoucherIsBought() {
        Activity home = AppHost.login();
        long before = balance();
        Activity games = pick(tile(home, "Games"), "GARENA");
        System.out.println(AppHost.screen(games));
        ((EditText) games.findViewById(R.id.txtInqtagihan)).setText("GAMER12345");
        find(games.getWindow().getDecorView(), "10.000").performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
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
        System.out.println(AppHost.screen(konfirm));
        Activity receipt = pay(konfirm, Backend.DEMO_PIN, "081234567890");
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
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
        System.out.println(AppHost.screen(asuransi));
        asuransi.findViewById(R.id.btnAsuransiBayar).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
        assertTrue(shown, shown.contains("Struk Tipus") && shown.contains("12.000"));
        assertEquals(before - 12000, balance());
    }

    /** J33: Dompet Dhuafa (nothing in the app opens it, so it is started as the screen it is): donation with PIN; the receipt shows. */
    @Test
    public void donationIsPaid() {
        AppHost.login();
        long before = balance();
        Activity dompet = AppHost.open(com.dji.koinpay.transaction.PaymentDompetDuafa.class);
        ((EditText) dompet.findViewById(R.id.txtDDNama)).setText("HAMBA ALLAH");
        ((EditText) dompet.findViewById(R.id.txtDDPhone)).setText("081234567890");
        ((EditText) dompet.findViewById(R.id.txtDDEmail)).setText("demo@example.com");
        ((EditText) dompet.findViewById(R.id.txtDDAlamat)).setText("JL. MERDEKA NO. 10");
        ((EditText) dompet.findViewById(R.id.txtDDNominal)).setText("150000");
        dompet.findViewById(R.id.btnDDDonasi).performClick();
        Activity receipt = confirm(Backend.DEMO_PIN, null);
        String shown = AppHost.screen(receipt);
        System.out.println(shown);
        assertTrue(shown, shown.contains("HAMBA ALLAH"));
        assertEquals(before - 150000, balance());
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

    /** The view showing this text, or its nearest clickable ancestor. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses Bayar on a confirm screen, then confirms. */
    private static Activity pay(Activity konfirm, String pin, String phone) {
        konfirm.findViewById(R.id.btnPayment).performClick();
        return confirm(pin, phone);
    }

    /** Types PIN (and phone) in the open confirm dialog, presses YA and opens the receipt. */
    private static Activity confirm(String pin, String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(pin);
        if (phone != null) {
            ((EditText) dialog.findViewById(R.id.txtmsisdnDialog)).setText(phone);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.next();
    }
}
