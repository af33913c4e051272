/*
 * Robolectric tests that drive the deposit top-up flows screen by screen, checking what each
 * screen shows and what the stub backend holds afterwards. Most tests go through openMethods,
 * which logs in through AppHost, taps Home's Deposit tile, sets an amount on InfoDeposit and waits
 * for MetodePembayaran to be ready. From there each screen the app starts is opened with
 * AppHost.next. Robolectric does not send a finished screen's result back to its caller, so the
 * tests pass it by hand with receiveResult. The private helpers tap views by their text, read the
 * clipboard, parse "Rp" amounts, type digits as key events and fetch pages over HTTP in place of a
 * web engine.
 */
package com.dji.koinpay;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dji.koinpay.administration.deposit.CaraBayarVA;
import com.dji.koinpay.administration.deposit.DetailTransaksi;
import com.dji.koinpay.administration.deposit.InfoDeposit;
import com.dji.koinpay.administration.deposit.InfoDepositSAS;
import com.dji.koinpay.administration.deposit.KonfirmasiPembayaranTransfer;
import com.dji.koinpay.administration.deposit.KonfirmasiPembayaranVA;
import com.dji.koinpay.administration.deposit.MetodePembayaran;
import com.dji.koinpay.helper.component.WebviewInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit top-ups from Home's "Deposit" tile (J19-J22). */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /**
     * Runs before each test, so every test starts from Backend.reset() with the server already
     * started.
     */
    @Before
    public void freshServer() {
        Backend.start();
        Backend.reset();
    }

    /** J19: a bank-transfer ticket shows amount, countdown and company accounts; back on the methods it reopens as detail and is cancelled. */
    @Test
    public void bankTransferTicketShownThenCancelled() {
        // The Step lambda runs on InfoDeposit before its deposit button is clicked, so here the
        // 100.000 preset is the amount chosen.
        MetodePembayaran metode = openMethods(info -> tap(info, "100.000"));
        tap(metode, "ID Tiket (Bank Transfer)");
        metode.continueButton.performClick();
        KonfirmasiPembayaranTransfer ticket = (KonfirmasiPembayaranTransfer) AppHost.next();
        String screen = AppHost.screen(ticket);
        // The ticket id is read now so it can be matched later on the methods screen and passed to
        // Backend.settleTicket.
        String id = ticket.ticketIdView.getText().toString();
        assertTrue(screen, screen.contains("Jumlah Topup\n100.000") && screen.contains("123 456 7890") && screen.contains(id));
        // The countdown starts at two hours, which is why the expiry test idles the looper for
        // three.
        assertEquals("02", ticket.hoursView.getText().toString());
        tap(ticket, "Salin");
        // The copied value is the total with its grouping dots removed, e.g. "100.172" on screen
        // becomes "100172" on the clipboard.
        assertEquals(ticket.totalPaymentView.getText().toString().replace(".", ""), clipboard(ticket));

        ticket.findViewById(R.id.imgbacklyt).performClick();
        // The ticket's own intent stands as the request, and its result code is handed to the
        // methods screen, which then shows the open ticket's id.
        shadowOf(metode).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), null);
        assertEquals(id, ((TextView) metode.findViewById(R.id.tiketID)).getText().toString());
        metode.continueButton.performClick();
        DetailTransaksi detail = (DetailTransaksi) AppHost.next();
        // The three-digit code added to the top-up must lie in 100..999, and the total is the
        // top-up plus that code, e.g. 100.000 + 172 = 100.172.
        long code = rupiah(detail, R.id.textIDSetor);
        assertTrue(code >= 100 && code < 1000);
        assertEquals(rupiah(detail, R.id.textTopupSaldo) + code, rupiah(detail, R.id.textTotalPembayaran));
        detail.cancelButton.performClick();
        // Confirms inside the cancel dialog that the detail screen opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmBatalkanTopup).performClick();
        // Waits until the SweetAlert shows a result rather than its progress spinner, because only
        // then does its confirm button finish the cancel.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppHost.waitUntil(() -> ((TextView) detail.findViewById(R.id.textStatuTiket)).getText().toString().equals("Batal"));
        assertTrue(AppHost.screen(detail).contains("Topup Lagi"));
        // After the cancel, settleTicket returns false for this id.
        assertFalse("the server no longer holds the ticket open", Backend.settleTicket(id));
    }

    /** J19: when the countdown runs out the ticket screen closes with code 3, and the methods screen closes with it. */
    @Test
    public void expiredTicketClosesTicketAndMethods() {
        MetodePembayaran metode = openMethods(info -> tap(info, "100.000"));
        tap(metode, "ID Tiket (Bank Transfer)");
        metode.continueButton.performClick();
        Activity ticket = AppHost.next();
        // Three idle hours outrun the two-hour countdown, so the ticket screen finishes by itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertTrue(ticket.isFinishing());
        // Handing the ticket's result code (3) back is what makes the methods screen finish too.
        shadowOf(metode).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), null);
        assertTrue(metode.isFinishing());
    }

    /** J19: an amount typed key by key groups as it goes, and must be a multiple of Rp 100.000; a refused voucher shows why. */
    @Test
    public void amountRuleAndRefusedVoucher() {
        MetodePembayaran metode = openMethods(info -> {
            // Typed key by key so the field's grouping runs on each digit: 250000 shows as
            // 250.000.
            type(info.amountInput, "250000");
            assertEquals("250.000", info.amountInput.getText().toString());
            info.depositButton.performClick();
            assertEquals("Setoran harus kelipatan Rp 100.000", ShadowToast.getTextOfLatestToast());
            // peek rather than get, so the check leaves the started-activity queue untouched; null
            // means the refused amount opened no screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            // Cleared first, or the new digits would be appended to 250.000.
            info.amountInput.setText("");
            type(info.amountInput, "1500000");
        });
        // The amount reaches the methods screen as plain digits, without grouping dots.
        assertEquals("1500000", metode.getIntent().getStringExtra("DEPOSIT"));
        metode.voucherInput.setText("SALAH");
        tap(metode, "ID Tiket (Bank Transfer)");
        metode.continueButton.performClick();
        // A refused voucher keeps the user on the methods screen, with the reason shown there.
        AppHost.waitUntil(() -> AppHost.screen(metode).contains("KODE VOUCHER TIDAK VALID"));
    }

    /** J20: a BRI virtual account: number and total shown, number copied, the bank's payment steps loaded. */
    @Test
    public void virtualAccountNumberCopiedAndInstructionsShown() {
        MetodePembayaran metode = openMethods(info -> tap(info, "500.000"));
        tap(metode, "Virtual Account");
        metode.briButton.performClick();
        metode.continueButton.performClick();
        KonfirmasiPembayaranVA va = (KonfirmasiPembayaranVA) AppHost.next();
        String number = va.vaNumberText.getText().toString();
        // The total shown is 4.000 above the 500.000 deposit.
        assertEquals("504.000", va.totalPaymentText.getText().toString());
        va.findViewById(R.id.btnCopy).performClick();
        assertEquals(number, clipboard(va));

        va.findViewById(R.id.btnCaraBayarVA).performClick();
        CaraBayarVA steps = (CaraBayarVA) AppHost.next();
        // Robolectric has no web engine, so once the third page has its data the test reports each
        // page finished itself; the loading dialog is expected to close after that.
        AppHost.waitUntil(() -> shadowOf(steps.instructionWebView3).getLastLoadData() != null);
        for (WebView page : new WebView[]{steps.instructionWebView1, steps.instructionWebView3}) {
            shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank"); // the web engine finishes the pages
        }
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        String screen = AppHost.screen(steps);
        assertTrue(screen, screen.contains("Bank BRI") && screen.contains("ATM BRI"));
        // The first page's HTML must contain both the account number and the amount, as the bank's
        // payment steps do.
        String page = shadowOf(steps.instructionWebView1).getLastLoadData().data;
        assertTrue(page, page.contains(number) && page.contains("Rp 500.000"));
        assertTrue("the server holds that virtual account", Backend.payVirtualAccount(number));
    }

    /** J21: pay-later: the lender's page opens in the app; its approval callback tops the balance up. */
    @Test
    public void payLaterApprovalTopsUpBalance() throws Exception {
        MetodePembayaran metode = openMethods(info -> tap(info, "100.000"));
        tap(metode, "Pinjaman Online");
        metode.modalkuButton.performClick();
        metode.continueButton.performClick();
        WebviewInternal web = (WebviewInternal) AppHost.next();

        // The test is the web engine: it posts the body to the page and the user follows "Setujui".
        String page = browse(web.getIntent().getStringExtra("PRODUK_PARAM"), web.getIntent().getStringExtra("BODY_PARAM"));
        // Group 1 captures the href that carries loanNumber, i.e. the approval link on the
        // lender's page.
        Matcher approve = Pattern.compile("href=\"([^\"]*loanNumber=[^\"]*)\"").matcher(page);
        assertTrue(page, approve.find());
        browse(approve.group(1), null);
        // The approval URL is fetched first, then the WebView client is told that the page visited
        // it, as navigation would, so the app's callback fires.
        shadowOf(web.webView).getWebViewClient().doUpdateVisitedHistory(web.webView, approve.group(1), false);

        // A fresh InfoDeposit reloads the balance; the wait ends once the credited total shows.
        InfoDeposit info = AppHost.open(InfoDeposit.class);
        AppHost.waitUntil(() -> info.depositValueView.getText().toString().contains("5.100.000"));
    }

    /** J22: the required-deposit screen (what Navigator.openDeposit opens in minor 6) shows the duty and the company accounts. */
    @Test
    public void requiredDepositShowsAmountAndAccounts() {
        // Logging in first gives the required-deposit screen a session to load its data with.
        AppHost.login();
        Activity sas = AppHost.open(InfoDepositSAS.class);
        // The section stays hidden until the server's answer arrives, so the wait for it to be
        // visible must come before reading the texts.
        AppHost.waitUntil(() -> sas.findViewById(R.id.layoutParentWajibSetor).getVisibility() == View.VISIBLE);
        String screen = AppHost.screen(sas);
        assertTrue(screen, screen.contains("Jumlah Wajib Setor\nRp. 0") && screen.contains("REK BCA : 123 456 7890\na.n PT"));
    }

    /**
     * Lets each test set the amount on InfoDeposit its own way before openMethods clicks the
     * deposit button.
     */
    interface Step {
        void on(InfoDeposit info);
    }

    /** Logs in, taps Home's Deposit tile, picks the amount and opens the payment methods once the fees arrived. */
    private static MetodePembayaran openMethods(Step amount) {
        tap(AppHost.login(), "Deposit");
        InfoDeposit info = (InfoDeposit) AppHost.next();
        amount.on(info);
        info.depositButton.performClick();
        MetodePembayaran metode = (MetodePembayaran) AppHost.next();
        // The continue button becomes visible only once the fees have arrived, so this wait makes
        // openMethods return a ready screen.
        AppHost.waitUntil(() -> metode.continueButton.getVisibility() == View.VISIBLE);
        return metode;
    }

    private static String clipboard(Activity activity) {
        // Reads the text of the first item of the primary clip, which is what the copy buttons put
        // there.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String browse(String url, String body) throws Exception {
        // A non-null body turns the request into a POST through setDoOutput; without one it is a
        // GET. The whole response is read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    private static void tap(Activity activity, String text) {
        // Unlike AppHost.find, this search skips hidden views, trims the text and climbs by
        // hasOnClickListeners rather than isClickable.
        View found = find(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not shown:\n" + AppHost.screen(activity), found != null);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        // The condition holds at once, so this only idles the main looper a single time to let the
        // click's posted work run.
        AppHost.waitUntil(() -> true);
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so a hidden label with the same text cannot be tapped
        // instead of the visible one.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Trimmed so that labels padded with spaces still match.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The amount that a "Rp 100.172" row shows. */
    private static long rupiah(Activity screen, int row) {
        String shown = ((TextView) screen.findViewById(row)).getText().toString();
        assertTrue(shown, shown.startsWith("Rp "));
        // "Rp 100.172" drops its first three characters to "100.172", then the dots, and parses as
        // 100172.
        return Long.parseLong(shown.substring(3).replace(".", ""));
    }

    /** Types the digits key by key, as the phone's number keyboard does. */
    private static void type(TextView field, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character maps to KEYCODE_0 plus its digit, e.g. '7' gives KEYCODE_7, so the
            // input must be digits only.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }
}
