package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.common.HexUtils;
import app.common.PaymentState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmoneyTest.Card.class)
public class EmoneyTest {

    /**
     * Stand-in for the e-money card EmoneyMandiri talks to over IsoDep (the chip cannot be had here): a shadow of
     * IsoDep that answers each APDU from a small card state. Select, info (card number), balance (4 bytes little
     * endian), attribute and version replies end in 90 00; the top-up request (E5 with its long data) opens a top-up
     * and the lock (E0) answers the card's cryptogram; the write command the server returns (E5 with a 4-byte amount)
     * adds that amount to the balance once per opened top-up. A card lifted off (present false) fails as a lost tag.
     */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        static final String NUMBER = "6032984012345678";
        static long balance;
        static boolean present, topUpOpen;
        static String liftOn;

        @Implementation
        protected byte[] transceive(byte[] apdu) throws IOException {
            String cmd = HexUtils.toHexString(apdu);
            if (liftOn != null && cmd.startsWith(liftOn)) {
                present = false;
                liftOn = null;
            }
            if (!present) throw new TagLostException("Tag was lost.");
            byte[] data = new byte[0];
            switch (cmd.substring(2, 4)) {
                case "A4": break;
                case "B3": data = Arrays.copyOf(HexUtils.fromHexString(NUMBER), 63); break;
                case "B5": data = new byte[10];
                    for (int i = 0; i < 4; i++) data[i] = (byte) (balance >> (8 * i));
                    break;
                case "F2": data = new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}; break;
                case "E7": data = new byte[]{1, 0}; break;
                case "E0": data = new byte[246]; break;
                case "E5":
                    if (apdu[4] != 4) {
                        topUpOpen = true;
                        data = new byte[147];
                    } else if (topUpOpen) {
                        topUpOpen = false;
                        balance += Long.parseLong(cmd.substring(10, 18), 16);
                    } else {
                        return new byte[]{0x69, (byte) 0x85};
                    }
                    break;
                default: return new byte[]{0x6D, 0};
            }
            byte[] reply = Arrays.copyOf(data, data.length + 2);
            reply[data.length] = (byte) 0x90;
            return reply;
        }
    }

    @Before
    public void nfcOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        Card.balance = 15000;
    }

    /** The card laid on the phone: the intent Android delivers for it. */
    private static Intent tap() {
        byte[] uid = {4, 0x5A, 0x3C, 0x11, 0x22, 0x33, 0x44};
        Card.present = true;
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** From a read card: Topup, the first denomination, PIN; returns the receipt screen. */
    private static Activity buyTopUp(EmoneyMandiri emoney) {
        find(emoney.getWindow().getDecorView(), "Topup").performClick();
        Activity inquiry = AppHost.next();
        GridView grid = inquiry.findViewById(R.id.inqListDenom);
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.txtPasswordDialog)).setText("123456");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.next();
    }

    private static EmoneyMandiri readCard(EmoneyMandiri emoney) {
        emoney.onNewIntent(tap());
        AppHost.waitUntil(() -> emoney.cardParentLayout.getVisibility() == View.VISIBLE);
        return emoney;
    }

    /**
     * J36: a card laid on the phone at Home opens the e-money screen and the next tap shows its number and balance;
     * Topup buys Rp 20.000 for this card (endpoint 19, deposit debited, receipt), and "update card" writes it onto
     * the card (42/43/45).
     */
    @Test
    public void cardBalanceThenTopUpBoughtAndWrittenOntoTheCard() throws Exception {
        Activity home = AppHost.login();
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(home)).getIntent();
        dispatch.send(home, 0, tap());
        EmoneyMandiri emoney = readCard((EmoneyMandiri) AppHost.next());
        String screen = AppHost.screen(emoney);
        assertTrue(screen, screen.contains("6032 - 9840 - 1234 - 5678") && screen.contains("15.000"));

        long deposit = Long.parseLong(PaymentState.getInstance().getStatusCode());
        Activity receipt = buyTopUp(emoney);
        screen = AppHost.screen(receipt);
        assertTrue(screen, screen.contains("NO KARTU") && screen.contains("20.000"));
        assertEquals(deposit - 21500, Long.parseLong(PaymentState.getInstance().getStatusCode()));

        receipt.findViewById(R.id.updateCard).performClick();
        EmoneyMandiri pending = (EmoneyMandiri) AppHost.next();
        readCard(pending);
        assertEquals(35000, Card.balance);
        screen = AppHost.screen(pending);
        assertTrue(screen, screen.contains("35.000"));
    }

    /**
     * J36 reversal: the card is lifted while its top-up is written; the next tap shows the pending-balance notice,
     * "Lanjutkan" reverses the broken write (44) and the top-up is then written after all (42/43/45).
     */
    @Test
    public void cardLiftedDuringWriteIsReversedThenWritten() {
        AppHost.login();
        Activity receipt = buyTopUp(readCard(AppHost.open(EmoneyMandiri.class)));
        receipt.findViewById(R.id.updateCard).performClick();
        EmoneyMandiri pending = (EmoneyMandiri) AppHost.next();
        Card.liftOn = "00E5000004";
        pending.onNewIntent(tap());
        AppHost.waitUntil(() -> AppHost.screen(pending).contains("Koneksi dengan kartu terputus"));
        assertEquals(15000, Card.balance);

        pending.onNewIntent(tap());
        AppHost.waitUntil(() -> pending.reversalLayout.getVisibility() == View.VISIBLE);
        find(pending.getWindow().getDecorView(), "Lanjutkan").performClick();
        AppHost.waitUntil(() -> pending.cardParentLayout.getVisibility() == View.VISIBLE);
        assertEquals(35000, Card.balance);
        assertTrue(AppHost.screen(pending).contains("35.000"));
    }

    /** J36: the app launched by a card (Splash with the tag's id) goes to Home, which opens the e-money screen. */
    @Test
    public void launchByCardGoesThroughHomeToEmoney() {
        AppHost.login();
        AppHost.open(Splash.class, tap());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Home.class, AppHost.next().getClass());
        assertEquals(EmoneyMandiri.class, AppHost.next().getClass());
    }
}
