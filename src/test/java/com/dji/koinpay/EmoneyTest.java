package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.administration.nfc.EmoneyMandiri;
import com.dji.koinpay.beranda.Home;
import com.dji.koinpay.splash.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.common.PaymentState;
import stubs.backend.Backend;
import stubs.card.EmoneyCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: the e-money card (the stand-in stubs/card/EmoneyCard) read and topped up over NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmoneyCard.class)
public class EmoneyTest {

    private final EmoneyCard.Card card = new EmoneyCard.Card("6032984012345678", 15000);

    @Before
    public void nfcOn() {
        Backend.start();
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc(true);
    }

    private static void nfc(boolean on) {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
    }

    /** From a read card: Topup, the first denomination, PIN; returns the receipt screen. */
    private static Activity buyTopUp(EmoneyMandiri emoney) {
        payTopUp(emoney, () -> { });
        return AppHost.next();
    }

    /** From a read card: Topup, then the given step, the first denomination and PIN; returns the top-up screen. */
    private static Activity payTopUp(EmoneyMandiri emoney, Runnable beforePay) {
        AppHost.find(emoney.getWindow().getDecorView(), "Topup").performClick();
        Activity inquiry = AppHost.next();
        GridView grid = inquiry.findViewById(R.id.inqListDenom);
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        beforePay.run();
        grid.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.txtPasswordDialog)).setText("123456");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return inquiry;
    }

    private static EmoneyMandiri readCard(EmoneyMandiri emoney, EmoneyCard.Card card) {
        emoney.onNewIntent(card.tap());
        AppHost.waitUntil(() -> emoney.cardParentLayout.getVisibility() == View.VISIBLE);
        return emoney;
    }

    /** Home's E-Money tile, then E-Money Mandiri: the card screen. */
    private static Activity emoneyFromTile(Activity home) {
        AppHost.find(home.getWindow().getDecorView(), "E-Money").performClick();
        Activity providers = AppHost.next();
        AppHost.waitUntil(() -> AppHost.find(providers.getWindow().getDecorView(), "E-Money Mandiri") != null);
        AppHost.find(providers.getWindow().getDecorView(), "E-Money Mandiri").performClick();
        return AppHost.next();
    }

    /** The screen that "update card" on a top-up's receipt opens, to write the top-up onto the card. */
    private static EmoneyMandiri updateCard(Activity receipt) {
        receipt.findViewById(R.id.updateCard).performClick();
        return (EmoneyMandiri) AppHost.next();
    }

    /** "update card" from the receipt, with the card lifted right after it answers this command. */
    private EmoneyMandiri liftedDuringUpdate(Activity receipt, String command) {
        EmoneyMandiri pending = updateCard(receipt);
        card.liftAfter(command);
        pending.onNewIntent(card.tap());
        AppHost.waitUntil(() -> AppHost.screen(pending).contains("Koneksi dengan kartu terputus"));
        return pending;
    }

    /** After a broken write: the next tap shows the pending-balance notice, and "Lanjutkan" goes on from the server's answer (44). */
    private static void tapAgainAndContinue(EmoneyMandiri emoney, EmoneyCard.Card card) {
        emoney.onNewIntent(card.tap());
        AppHost.waitUntil(() -> emoney.reversalLayout.getVisibility() == View.VISIBLE);
        AppHost.find(emoney.getWindow().getDecorView(), "Lanjutkan").performClick();
        AppHost.waitUntil(() -> emoney.cardParentLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * J36: from Home's E-Money tile the card shows its number and balance; Topup buys Rp 20.000 for it (endpoint 19,
     * deposit debited, receipt), and "update card" writes it onto the card (42/43/45).
     */
    @Test
    public void cardBalanceThenTopUpBoughtAndWrittenOntoTheCard() {
        EmoneyMandiri emoney = readCard((EmoneyMandiri) emoneyFromTile(AppHost.login()), card);
        String screen = AppHost.screen(emoney);
        assertTrue(screen, screen.contains("6032 - 9840 - 1234 - 5678") && screen.contains("15.000"));

        long deposit = Long.parseLong(PaymentState.getInstance().getStatusCode());
        Activity receipt = buyTopUp(emoney);
        screen = AppHost.screen(receipt);
        assertTrue(screen, screen.contains("NO KARTU") && screen.contains("20.000"));
        assertEquals(deposit - 21500, Long.parseLong(PaymentState.getInstance().getStatusCode()));

        EmoneyMandiri pending = readCard(updateCard(receipt), card);
        assertEquals(35000, card.balance);
        assertTrue(AppHost.screen(pending).contains("35.000"));
    }

    /**
     * J36 reversal: the card is lifted before its top-up is written; the next tap shows the pending-balance notice,
     * "Lanjutkan" reverses the broken write (44) and the top-up is then written after all (42/43/45).
     */
    @Test
    public void cardLiftedBeforeWriteIsReversedThenWritten() {
        AppHost.login();
        EmoneyMandiri pending = liftedDuringUpdate(buyTopUp(readCard(AppHost.open(EmoneyMandiri.class), card)), "00E0");
        assertEquals(15000, card.balance);

        tapAgainAndContinue(pending, card);
        assertEquals(35000, card.balance);
        assertTrue(AppHost.screen(pending).contains("35.000"));
    }

    /**
     * J36: a card laid on the phone at Home opens the card screen; lifted right after it took the write, the next tap
     * and "Lanjutkan" find from the card's last write that the top-up landed: it is not written again.
     */
    @Test
    public void cardLiftedAfterWriteIsCreditedOnce() throws Exception {
        Activity home = AppHost.login();
        shadowOf(NfcAdapter.getDefaultAdapter(home)).getIntent().send(home, 0, card.tap());
        EmoneyMandiri pending = liftedDuringUpdate(buyTopUp(readCard((EmoneyMandiri) AppHost.next(), card)), "00E500000A");
        assertEquals(35000, card.balance);

        tapAgainAndContinue(pending, card);
        AppHost.waitUntil(() -> AppHost.screen(pending).contains("Tidak ada saldo pending"));
        assertEquals(35000, card.balance);
        assertTrue(AppHost.screen(pending).contains("35.000"));
    }

    /** J36: a top-up bought for one card is refused when another card is laid on, and reaches its own card later. */
    /** A top-up that the server never answers says that the request failed, and the card keeps its balance. */
    @Test
    public void topUpWithoutServerSaysItFailed() {
        AppHost.login();
        Activity inquiry = payTopUp(readCard(AppHost.open(EmoneyMandiri.class), card), Backend::stop);
        AppHost.waitUntil(() -> AppHost.screen(inquiry).contains(inquiry.getString(R.string.INFO_GAGAL_REQUEST)));
        assertEquals(15000, card.balance);
    }

    @Test
    public void anotherCardIsRefused() {
        AppHost.login();
        Activity receipt = buyTopUp(readCard(AppHost.open(EmoneyMandiri.class), card));
        EmoneyCard.Card other = new EmoneyCard.Card("6032111122223333", 8000);
        EmoneyMandiri pending = updateCard(receipt);
        pending.onNewIntent(other.tap());
        AppHost.waitUntil(() -> AppHost.screen(pending).contains("Terjadi masalah saat update kartu"));
        assertEquals(8000, other.balance);

        tapAgainAndContinue(pending, card);
        assertEquals(35000, card.balance);
        assertEquals(8000, other.balance);
    }

    /** J36 with NFC off: the card number is typed, the top-up paid through the confirmation (3/4); a later tap writes it. */
    @Test
    public void topUpBoughtWithNfcOffIsWrittenAtTheNextTap() {
        nfc(false);
        Activity home = AppHost.login();
        emoneyFromTile(home);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Activity inquiry = AppHost.next();
        ((TextView) inquiry.findViewById(R.id.txtInqtagihan)).setText(card.number);
        GridView grid = inquiry.findViewById(R.id.inqListDenom);
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Activity konfirm = AppHost.next();
        konfirm.findViewById(R.id.btnPayment).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.txtPasswordDialog)).setText("123456");
        pin.findViewById(android.R.id.button1).performClick();
        assertTrue(AppHost.screen(AppHost.next()).contains("20.000"));

        nfc(true);
        EmoneyMandiri emoney = (EmoneyMandiri) emoneyFromTile(home);
        emoney.onNewIntent(card.tap());
        AppHost.waitUntil(() -> AppHost.screen(emoney).contains("Update saldo berhasil"));
        assertEquals(35000, card.balance);
    }

    /** J36: the app launched by a card (Splash with the tag's id) goes to Home, which opens the e-money screen. */
    @Test
    public void launchByCardGoesThroughHomeToEmoney() {
        AppHost.login();
        AppHost.open(Splash.class, card.tap());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Home.class, AppHost.next().getClass());
        assertEquals(EmoneyMandiri.class, AppHost.next().getClass());
    }
}
