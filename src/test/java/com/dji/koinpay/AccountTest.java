package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dji.koinpay.administration.Registration;
import com.dji.koinpay.administration.favorite.Favorite;
import com.dji.koinpay.administration.perubahan_data.GantiAlamat;
import com.dji.koinpay.administration.perubahan_data.LupaPassword;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.auth.OTP;
import com.dji.koinpay.beranda.Home;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.PaymentState;
import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void freshServer() {
        Backend.start();
        Backend.reset();
    }

    /** J2 and J5: the demo account logs in and Home shows its balance, QRIS line and menu at once. */
    @Test
    public void loginOpensHomeWithBalanceAndMenu() {
        Activity home = AppHost.login();
        assertEquals(Home.class, home.getClass());
        String screen = AppHost.screen(home);
        System.out.println(screen);
        assertTrue(screen, screen.contains("5.000.000"));
        assertTrue(screen, screen.contains("Listrik PLN"));
        assertEquals("Rp " + AppUtils.formatCurrency(PaymentState.getInstance().getAdminFee()),
                ((TextView) home.findViewById(R.id.homeQris)).getText().toString());
    }

    /** J2: a wrong password shows the server's message and the user stays on Login. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        Login login = AppHost.open(Login.class);
        signIn(login, Backend.DEMO_PHONE, "salah123");
        AppHost.waitUntil(() -> AppHost.screen(login).contains("NOMOR HANDPHONE ATAU PASSWORD SALAH"));
        assertFalse(login.isFinishing());
    }

    /** J2: a login stored on another day is logged out when the next screen starts. */
    @Test
    public void loginFromAnotherDayIsLoggedOutOnNextScreen() {
        AppHost.login();
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
        stored.edit().putString("loginDate", new SimpleDateFormat("dd/MM/yyyy")
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L))).commit();
        AppHost.open(Home.class);
        Activity login = AppHost.next();
        assertEquals(Login.class, login.getClass());
        AppHost.waitUntil(() -> AppHost.screen(login).contains("Masa login anda sudah berakhir"));
        assertEquals("", stored.getString("loginDate", ""));
    }

    /** J2: a session that expires during a request leads to Login, and logging in again opens Home. */
    @Test
    public void sessionExpiredDuringRequestLogsInAgain() {
        AppHost.login();
        Backend.reset();
        Activity favorites = AppHost.open(Favorite.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        Login login = (Login) AppHost.next();
        // The task is cleared as on a device: the screen is destroyed, and its windows go with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(favorites);
        WindowManagerGlobal.getInstance().removeView(loading.getWindow().getDecorView(), true);
        signIn(login, Backend.DEMO_PHONE, Backend.DEMO_PASSWORD);
        assertEquals(Home.class, AppHost.next().getClass());
    }

    /**
     * J3 and J8: registration, OTP (a wrong code shows the server's message), then auto-login; no village yet, so
     * GantiAlamat, where the village picked (no street asked) opens Home; the next login goes straight to Home.
     */
    @Test
    public void registrationWithOtpLogsTheNewAccountIn() throws InterruptedException {
        Login login = AppHost.open(Login.class);
        login.findViewById(R.id.lblLgnRegister).performClick();
        Registration form = (Registration) AppHost.next();
        form.nmKu.setText("Budi Santoso");
        form.emKu.setText("budi@example.com");
        form.noTelp.setText("081298765432");
        form.pwKu.setText("budi1234");
        form.pinKu.setText("654321");
        form.findViewById(R.id.btnRegDaftar).performClick();
        OTP otp = (OTP) AppHost.next();
        AppHost.waitUntil(() -> Backend.lastOtp("081298765432") != null);
        String code = Backend.lastOtp("081298765432");
        enterOtp(otp, code.equals("000000") ? "111111" : "000000");
        AppHost.waitUntil(() -> AppHost.screen(otp).contains("KODE OTP SALAH"));
        enterOtp(otp, code);
        AppHost.waitUntil(() -> AppHost.screen(otp).contains("Registrasi berhasil"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        GantiAlamat address = (GantiAlamat) AppHost.next();
        View village = AppHost.searchVillage(address, "senayan");
        assertEquals("KOTA JAKARTA SELATAN", ((TextView) village.findViewById(R.id.textKabupaten)).getText().toString());
        village.findViewById(R.id.relativeBtn).performClick();
        address.findViewById(R.id.btnGantiAlamat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        AppHost.waitUntil(() -> AppHost.screen(address).contains("ALAMAT BERHASIL DIUBAH"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Activity home = AppHost.next();
        assertEquals(Home.class, home.getClass());

        NfcActivity.logout(home);
        signIn((Login) AppHost.next(), "081298765432", "budi1234");
        assertEquals(Home.class, AppHost.next().getClass());
    }

    /** J4: forgot password: the server sends a new password, and the account logs in with it. */
    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() {
        Login login = AppHost.open(Login.class);
        login.findViewById(R.id.lblLgnLupaPass).performClick();
        LupaPassword forgot = (LupaPassword) AppHost.next();
        forgot.txtPass.setText(Backend.DEMO_PHONE);
        forgot.findViewById(R.id.btnLupaPasswd).performClick();
        AppHost.waitUntil(() -> AppHost.screen(forgot).contains("PASSWORD BARU TELAH DIKIRIM"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(forgot.isFinishing());
        signIn(login, Backend.DEMO_PHONE, Backend.lastNotice(Backend.DEMO_PHONE).replace("Password baru anda: ", ""));
        assertEquals(Home.class, AppHost.next().getClass());
    }

    /** J5: profile, every menu tile and insurance on Home open their screens. */
    @Test
    public void homeTilesOpenTheirScreens() {
        Activity home = AppHost.login();
        ViewGroup menu = home.findViewById(R.id.homeMenu);
        StringBuilder opened = new StringBuilder(opened(home.findViewById(R.id.homeProfile)));
        for (int i = 0; i < menu.getChildCount(); i++) {
            opened.append(opened(menu.getChildAt(i)));
        }
        opened.append(opened(home.findViewById(R.id.homeInsurance)));
        assertEquals("Profil Profile\nDeposit InfoDeposit\nTransaksi Reporting\nPromo Webview\nPulsa Prabayar InquiryPulsa\n"
                + "Paket Data InquiryPaketData\nE-Money InquiryPilihGames\nListrik PLN InquiryPilihPLN\nP D A M InquiryTagihan\n"
                + "B P J S InquiryDropdown\nTelco InquiryTagihan\nTV Berbayar InquiryPilihTV\nPBB InquiryTagihan\n"
                + "Streaming InquiryPilihGames\nGames InquiryPilihGames\nMultifinance InquiryPilihTV\n"
                + "Transfer Bank InquiryTransferBank\nQRIS Webview\nDaftar Pelanggan Favorite\nCairkan Fee diawal Soon -\n"
                + "Asuransi InquiryPilihAsuransi\n", opened.toString());
    }

    /**
     * J37: an error handed to ACRA (CrashReport's configuration) is posted by its HTTP sender to the stand-in. The
     * system runs ACRA's sender job in ACRA's own process; Robolectric's JobScheduler only keeps it, so it runs here.
     * (An uncaught exception cannot be used: ACRA then ends the process with System.exit, i.e. the test JVM.)
     */
    @Test
    public void crashReportReachesTheServer() {
        assertEquals(CrashReport.class, RuntimeEnvironment.getApplication().getClass());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("uji laporan kesalahan"));
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        JobSenderService sender = Robolectric.setupService(JobSenderService.class);
        sender.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false,
                null, null, null));
        AppHost.waitUntil(() -> Backend.crashReports().stream().anyMatch(r -> r.contains("uji laporan kesalahan")
                && r.contains("\"APP_VERSION_NAME\":\"1.1.0\"")));
    }

    private static void signIn(Login login, String phone, String password) {
        login.phoneInput.setText(phone);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static void enterOtp(OTP otp, String code) {
        EditText[] digits = {otp.otpDigit1, otp.otpDigit2, otp.otpDigit3, otp.otpDigit4, otp.otpDigit5, otp.otpDigit6};
        for (int i = 0; i < 6; i++) {
            digits[i].setText(code.substring(i, i + 1));
        }
        otp.submitButton.performClick();
    }

    /** "tile text, screen it opens" for one tap ("-" when the tile is marked Soon and opens nothing). */
    private static String opened(View tile) {
        String text = AppHost.texts(tile).trim().replace('\n', ' ');
        tile.performClick();
        if (text.endsWith("Soon")) {
            return text + " -\n";
        }
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        String screen = started[0].getComponent().getClassName();
        return text + " " + screen.substring(screen.lastIndexOf('.') + 1) + "\n";
    }
}
