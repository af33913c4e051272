package stubs.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.Arrays;

import app.common.HexUtils;

/**
 * Stand-in for the e-money card that EmoneyMandiri talks to over NFC (a device, which cannot be had here): a
 * Robolectric shadow of IsoDep (add it with {@code @Config(shadows = EmoneyCard.class)}) that answers the app's
 * commands from the card that lies on the phone: its number, its balance and its last write.
 * <ul>
 * <li>00A4 select, 00B3 info (the number in the first 8 bytes), 00B5 balance (4 bytes, little endian), 00F2
 * attributes.</li>
 * <li>00E5 with the app's long data opens a top-up: the reference and amount in it are what the card will take; it
 * answers with its number and balance. 00E0 (lock) answers with the number and the open top-up's amount and
 * reference.</li>
 * <li>00E5 with 10 bytes (amount, 4 bytes, and reference, 6) is the write the server sends: the card takes it once,
 * when it matches the open top-up, adds the amount and keeps it as its last write; otherwise 69 85.</li>
 * <li>00E7 answers with the last write, so that the server can tell whether a top-up landed.</li>
 * </ul>
 * A card that is not on the phone (lifted) fails as a lost tag.
 */
@Implements(IsoDep.class)
public class EmoneyCard extends ShadowIsoDep {

    private static Card onPhone;

    public static final class Card {
        public final String number;
        public long balance;
        private String lastWrite = "00000000000000000000";
        private String openTopUp;
        private String liftAfter;

        public Card(String number, long balance) {
            this.number = number;
            this.balance = balance;
        }

        /** Lays the card on the phone: the intent Android delivers for it. */
        public Intent tap() {
            onPhone = this;
            byte[] uid = Arrays.copyOf(HexUtils.fromHexString(number), 7);
            Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
            return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                    .putExtra(NfcAdapter.EXTRA_ID, uid);
        }

        /** The card is lifted off the phone right after it answers the next command that starts with this hex. */
        public void liftAfter(String command) {
            liftAfter = command;
        }

        private String answer(String cmd) {
            String data = cmd.length() > 10 ? cmd.substring(10) : "";
            switch (cmd.substring(2, 4)) {
                case "A4": return "9000";
                case "B3": return pad(number, 63);
                case "B5": return pad(littleEndian(balance), 10);
                case "F2": return "01000000000000000000019000";
                case "E7": return lastWrite + "9000";
                case "E0": return pad(number + (openTopUp == null ? "" : openTopUp), 246);
                case "E5":
                    if (data.length() != 20) {
                        // the top-up's reference and amount in the app's request: date, zeros, terminal, reference, source, amount
                        openTopUp = data.substring(70, 78) + data.substring(56, 68);
                        return pad(number + littleEndian(balance), 147);
                    }
                    if (!data.equals(openTopUp)) return "6985";
                    openTopUp = null;
                    balance += Long.parseLong(data.substring(0, 8), 16);
                    lastWrite = data;
                    return "9000";
                default: return "6D00";
            }
        }
    }

    @Implementation
    protected byte[] transceive(byte[] apdu) throws IOException {
        Card card = onPhone;
        if (card == null) throw new TagLostException("Tag was lost.");
        String cmd = HexUtils.toHexString(apdu);
        String reply = card.answer(cmd);
        if (card.liftAfter != null && cmd.startsWith(card.liftAfter)) {
            card.liftAfter = null;
            onPhone = null;
        }
        return HexUtils.fromHexString(reply);
    }

    private static String littleEndian(long value) {
        return String.format("%08X", Integer.reverseBytes((int) value));
    }

    /** The data in hex, zero-filled to that many bytes, then the status 90 00. */
    private static String pad(String hex, int bytes) {
        StringBuilder out = new StringBuilder(hex);
        while (out.length() < bytes * 2) out.append('0');
        return out.append("9000").toString();
    }
}
