package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PaymentState;
import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Prepaid products and bills: phone credit, data packages, PLN, Telco, PDAM and PBB. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidBillTest {

    /** J23: phone credit from Home's tile: the number's operator lists its credit, PIN pays it, the balance drops. */
    @Test
    public void phoneCreditIsBought() {
        Activity pulsa = tile(AppHost.login(), "Pulsa Prabayar");
        long before = balance();
        ((EditText) pulsa.findViewById(R.id.txtInqtagihan)).setText("081298765432");
        AppHost.waitUntil(() -> find(pulsa.getWindow().getDecorView(), "TELKOMSEL 10.000") != null);
        System.out.println(AppHost.screen(pulsa));
        find(pulsa.getWindow().getDecorView(), "TELKOMSEL 10.000").performClick();
        pulsa.findViewById(R.id.btnInquirytagihanPulsa).performClick();
        pay(pulsa, Backend.DEMO_PIN);
        AppHost.waitUntil(() -> AppHost.screen(pulsa).contains("BERHASIL"));
        System.out.println(AppHost.screen(pulsa));
        assertEquals(before - 11500, balance());
    }

    private static long balance() {
        return Long.parseLong(PaymentState.getInstance().getStatusCode());
    }

    /** Clicks the Home tile with this title and opens the screen it starts. */
    private static Activity tile(Activity home, String title) {
        find(home.getWindow().getDecorView(), title).performClick();
        return AppHost.next();
    }

    /** Types the PIN into the confirm dialog and presses its positive button. */
    private static void pay(Activity screen, String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(pin);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** The first view showing this text, or its nearest clickable ancestor. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
