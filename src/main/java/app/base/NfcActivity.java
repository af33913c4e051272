/*
 * Activity that ties NFC card reading to a daily login check. setupNfc fills the shared static
 * adapter, pending intent, filters and tech lists. onResume hands these to foreground dispatch and
 * onPause turns it off, so dispatch only starts once setupNfc has found an enabled adapter.
 * onStart compares the stored login date with today. It then sends a Login screen on to Home,
 * refreshes missing state and caches, or calls logout.
 */
package app.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.common.MenuCache;
import app.common.PaymentState;
import app.common.SessionStore;
import app.state.Counters;
import app.task.BannerLoader;

import com.dji.koinpay.administration.nfc.EmoneyMandiri;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.beranda.Home;

import payment.bill.model.BillProduct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NfcActivity extends AppCompatActivity {

    /**
     * These are static, so they are shared by every instance; the last setupNfc call on any screen
     * decides what each screen's onResume registers.
     */
    public static NfcAdapter nfcAdapter;
    public static PendingIntent pendingIntent;
    public static IntentFilter[] filters;
    public static String[][] techLists;

    /**
     * Clears payment state, cached menus, counters and stored login data. It then opens Login with
     * an info extra saying the session has expired. When called from Login itself, only the
     * clearing happens, so the visible screen is not restarted.
     */
    public static void logout(Activity context) {
        PaymentState session = PaymentState.getInstance();
        SessionStore localDatabase = SessionStore.getInstance();

        session.reset();

        Map<String, Object[]> mapping =
                MenuCache.pdamCompanies;
        if (mapping != null) {
            mapping.clear();
        }

        Counters.thirdCount = 0;
        Counters.firstCount = 0;
        Counters.secondCount = 0;

        MenuCache.serverMessages.clear();
        session.setCached(false);


        SessionStore.getInstance().setLoggedIn(false);
        session.setReceiptImage(null);
        localDatabase.clearLoginData();


        if (!context.getClass().equals(Login.class)) {
            Intent i = new Intent(context, Login.class);
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return
            // to a logged-in screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("info", "Masa login anda sudah berakhir, silahkan melakukan login ulang");
            context.startActivity(i);
        }
    }

    public static NfcAdapter getNfcAdapter() {
        return nfcAdapter;
    }

    /**
     * Does nothing when the device has no NFC adapter or it is switched off. Otherwise scanned
     * tags go to EmoneyMandiri as a single-top intent, so an instance already on top receives the
     * tag instead of a new one.
     */
    public void setupNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, EmoneyMandiri.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            try {
                IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                td.addDataType("*/*");

                // Only tech-discovered events are dispatched. techLists narrows them to tags that
                // expose both IsoDep and NfcA, because every entry in one inner array must match.
                filters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                };

                techLists = new String[][]{new String[]{
                        android.nfc.tech.IsoDep.class.getName(),
                        android.nfc.tech.NfcA.class.getName()
                }};

            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same guard as onResume, so disabling only happens where enabling could have
        // happened.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SessionStore sessionStore = SessionStore.getInstance(this);
        PaymentState session = PaymentState.getInstance();

        // An empty login date means there is no saved login, so the whole check is skipped.
        if (!sessionStore.getLoginDate().isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String today = formatter.format(new Date());

            try {
                // Parsing today's formatted string drops the time of day, so both values are
                // midnight dates and equals compares only the calendar day. A login saved on an
                // earlier day gives a different date and leads to logout.
                Date date1 = formatter.parse(today);
                Date date2 = formatter.parse(sessionStore.getLoginDate());

                // A login is only valid on the day it was made
                if (date1.equals(date2)) {
                    // True only when the running screen is Login. A same-day login then skips the
                    // form and goes to Home, and finish removes Login from the stack.
                    if (getClass().asSubclass(this.getClass()).equals(Login.class)) {
                        Map<String, Object[]> mapping =
                                MenuCache.pdamCompanies;
                        if (mapping != null) {
                            mapping.clear();
                        }

                        sessionStore.setLoggedIn(true);
                        sessionStore.reloadData();

                        Intent homeIntent = new Intent(this, Home.class);
                        startActivity(homeIntent);
                        finish();
                    } else {
                        // A logged-out state or any empty payment field resets the stored session
                        // and reloads products, the Bluetooth list and banners before setting NFC
                        // up again.
                        if (!session.isLoggedIn() || session.getCustomerId().isEmpty() || session.getAmount().isEmpty()
                                || session.getProductCode().isEmpty() || session.getCustomerName().isEmpty()
                                || session.getReferenceNumber().isEmpty() || session.getTransactionId().isEmpty()
                                || session.getInvoiceNumber().isEmpty()) {
                            sessionStore.setLoggedIn(false);
                            BillProduct.initProducts();
                            MenuCache.clearBluetoothDevices();
                            SessionStore.resetInstance();
                            BannerLoader.loadBanners(this);
                            session.setCached(false);
                            setupNfc();
                        }
                        if (MenuCache.nominalItems.isEmpty() || MenuCache.nominalItems.size() == 0
                                || MenuCache.eWalletSpec.isEmpty() ||
                                MenuCache.tvSpec.isEmpty() ||
                                MenuCache.streamingSpec.isEmpty() ||
                                MenuCache.productPrices.isEmpty() ||
                                MenuCache.productPrices.size() == 0) {
                            sessionStore.reloadData();
                            setupNfc();
                        }
                    }
                } else {
                    logout(this);
                }
            } catch (ParseException e) {
                // A login date that fails to parse is only logged, so no logout happens.
                e.printStackTrace();
            }
        }
    }
}
