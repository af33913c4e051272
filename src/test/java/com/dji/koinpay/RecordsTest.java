package com.dji.koinpay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.administration.Registration;
import com.dji.koinpay.helper.component.SwitchUIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.Collections;

import app.common.MenuCache;
import app.common.PaymentState;
import app.network.ApiUrls;
import stubs.backend.Backend;

import static com.dji.koinpay.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, the transaction report, the receipt screen and its printing, and the app's web pages. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** J34: the receipt of a payment shows its rows and saves as an image, with or without the partner's logo. */
    @Test
    public void receiptShowsRowsAndSavesAsImage() {
        Activity receipt = payBpjs(home());
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("RINA WATI"));
        shadowOf(receipt.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        receipt.findViewById(R.id.ctkSimpanGbr).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("STRUK BERHASIL DISIMPAN"));        // a partner whose brand has no receipt logo
        PaymentState.getInstance().setAmount("KPY000001");
        ShadowToast.reset();
        receipt.findViewById(R.id.ctkSimpanGbr).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("STRUK BERHASIL DISIMPAN"));
    }

    /** J17: a payment shows in Home's "Transaksi" report; tapping it reprints its receipt. */
    @Test
    public void reportListsPaymentAndReprintsReceipt() {
        Activity home = home();
        payBpjs(home);
        Activity report = tile(home, "Transaksi");
        AppHost.waitUntil(() -> find(report.getWindow().getDecorView(), "0001234567890") != null);
        find(report.getWindow().getDecorView(), "0001234567890").performClick();
        Activity receipt = AppHost.next();
        String shown = AppHost.screen(receipt);
        assertTrue(shown, shown.contains("RINA WATI"));
    }

    /** J35: with no printer connected Cetak opens the Bluetooth list; the paired printer tapped there connects and Cetak prints to it. */
    @Test
    public void receiptPrintsOnPairedBluetoothPrinter() throws Exception {
        Activity receipt = payBpjs(home());
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("PRINTER-58");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        receipt.findViewById(R.id.ctkCetakPrint).performClick();
        Activity list = AppHost.next();
        list.findViewById(R.id.btnBlueScan).performClick();
        // what the system broadcasts while discovery runs
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        find(list.getWindow().getDecorView(), "PRINTER-58").performClick();
        AppHost.waitUntil(list::isFinishing);

        // the printer's end of the socket: records the bytes it receives
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ((ShadowBluetoothSocket) Shadow.extract(MenuCache.getBluetoothSocket())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }
        });
        receipt.findViewById(R.id.ctkCetakPrint).performClick();
        String text = printed.toString("ISO-8859-1");
        assertTrue(text, text.contains("RINA WATI"));
    }

    /** J16: a credit bought with "favourite" on is listed under "Daftar Pelanggan"; its star removes and adds it; a tap opens it pre-filled. */
    @Test
    public void favouriteIsListedRemovedAddedAndOpened() {
        Activity home = home();
        buyCredit(home, "081311112222");
        Activity favourites = tile(home, "Daftar Pelanggan");
        AppHost.waitUntil(() -> find(favourites.getWindow().getDecorView(), "081311112222") != null);
        favourites.findViewById(R.id.imgFavFavorite).performClick();
        ((cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("DIHAPUS"));
        favourites.findViewById(R.id.imgFavFavorite).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("DITAMBAHKAN"));
        find(favourites.getWindow().getDecorView(), "081311112222").performClick();
        Activity pulsa = AppHost.next();
        AppHost.waitUntil(() -> find(pulsa.getWindow().getDecorView(), "TELKOMSEL 10.000") != null);
        assertEquals("081311112222", ((EditText) pulsa.findViewById(R.id.txtInqtagihan)).getText().toString());
    }

    /** J18: Registration's terms link, Profile's "Syarat & Ketentuan" (the server's page for this partner) and Home's Promo and FAQ open in the app's WebView screen. */
    @Test
    public void termsAndInfoPagesOpenInWebview() {
        Registration registration = AppHost.open(Registration.class);
        registration.findViewById(R.id.txtRegEula).performClick();
        assertPage(AppHost.next(), "Syarat & Ketentuan", "https://payments.example/syarat-dan-ketentuan/");

        Activity home = home();
        home.findViewById(R.id.homeProfile).performClick();
        AppHost.next().findViewById(R.id.btnSyaratKetentuan).performClick();
        assertPage(AppHost.next(), "Syarat dan Ketentuan", ApiUrls.urlFor(39) + "/" + PaymentState.getInstance().getAmount());

        assertPage(tile(home, "Promo"), "Informasi", PaymentState.getInstance().pointUrl);
        home.findViewById(R.id.homeFaq).performClick();
        assertPage(AppHost.next(), "FAQ", home.getString(R.string.PARAM_FAQ));
    }

    private static void assertPage(Activity page, String header, String url) {
        assertEquals(header, ((TextView) page.findViewById(R.id.lblBacklyt)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Logs in on a fresh server. */
    private static Activity home() {
        Backend.start();
        Backend.reset();
        return AppHost.login();
    }

    /** Pays a BPJS bill from Home's tile (inquiry, PIN and phone) and opens its receipt. */
    private static Activity payBpjs(Activity home) {
        Activity bpjs = tile(home, "B P J S");
        ((EditText) bpjs.findViewById(R.id.txtInqBPJSKes)).setText("0001234567890");
        bpjs.findViewById(R.id.btnInquiryBPJSKes).performClick();
        Activity konfirm = AppHost.next();
        konfirm.findViewById(R.id.btnPayment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(Backend.DEMO_PIN);
        ((EditText) dialog.findViewById(R.id.txtmsisdnDialog)).setText(Backend.DEMO_PHONE);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.next();
    }

    /** Buys phone credit from Home's tile with "Simpan ke Favorit" on. */
    private static void buyCredit(Activity home, String number) {
        Activity pulsa = tile(home, "Pulsa Prabayar");
        ((EditText) pulsa.findViewById(R.id.txtInqtagihan)).setText(number);
        ((SwitchUIView) pulsa.findViewById(R.id.swcInqPre)).setChecked(true);
        AppHost.waitUntil(() -> find(pulsa.getWindow().getDecorView(), "TELKOMSEL 10.000") != null);
        find(pulsa.getWindow().getDecorView(), "TELKOMSEL 10.000").performClick();
        pulsa.findViewById(R.id.btnInquirytagihanPulsa).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordDialog)).setText(Backend.DEMO_PIN);
        dialog.findViewById(android.R.id.button1).performClick();
        AppHost.waitUntil(() -> AppHost.screen(pulsa).contains("BERHASIL"));
    }

    /** Clicks the view showing this title (a Home tile) and opens the screen it starts. */
    private static Activity tile(Activity home, String title) {
        find(home.getWindow().getDecorView(), title).performClick();
        return AppHost.next();
    }

}

