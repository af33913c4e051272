/*
 * Drives the Profile area of the app under Robolectric. Each test logs in through AppHost, then
 * clicks through a profile screen, answering the PIN, password or OTP dialogs and the result
 * dialogs by the text they show. The Backend stub holds the account. Its effects are read back
 * through the PaymentState singleton, a fresh login, or Backend lookups such as the last OTP or
 * notice. Image picking is answered by writing a JPEG into the picker's camera directory and
 * returning its URI as the "path" extra of the picker's result. Helpers match clickable views by
 * exact text, so the tests depend on the visible labels.
 */
package com.dji.koinpay;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.administration.DaftarMemberActivity;
import com.dji.koinpay.administration.Kontak;
import com.dji.koinpay.administration.Profile;
import com.dji.koinpay.administration.ZoomActivity;
import com.dji.koinpay.administration.perubahan_data.GantiAlamat;
import com.dji.koinpay.administration.perubahan_data.GantiProfil;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.beranda.Home;
import com.dji.koinpay.helper.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.base.NfcActivity;
import app.common.Navigator;
import app.common.PaymentState;
import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and the screens it opens: view, edit, address, e-mail, phone, password, PIN, member, contact. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The stub is reset before every test, so a new password, PIN, photo or address saved by one
     * test does not change what the next one sees.
     */
    @Before
    public void freshServer() {
        Backend.reset();
    }

    /** J6: Home's "Profil" opens Profile with balance, name, phone and e-mail. */
    @Test
    public void profileShowsAccount() {
        Activity profile = profile(AppHost.login());
        // The balance arrives after the screen opens, so the test waits for it before taking a
        // single snapshot that checks name, phone and e-mail together.
        AppHost.waitUntil(() -> AppHost.screen(profile).contains("5.000.000"));
        String screen = AppHost.screen(profile);
        assertTrue(screen, screen.contains("PENGGUNA DEMO") && screen.contains(Backend.DEMO_PHONE) && screen.contains("demo@example.com"));
    }

    /**
     * J7 (and J6 photo zoom): a new name and photo are uploaded; Profile zooms the new photo; after the next login
     * the edit screen reads the photo back from the server's WebDAV store.
     */
    @Test
    public void editProfileUploadsPhotoAndReadsItBack() throws IOException {
        // Registers the empty Downloads provider under the MediaStore authority, so MediaStore
        // queries made during the photo flow get an empty cursor from it.
        Robolectric.buildContentProvider(Downloads.class).create(MediaStore.AUTHORITY);
        // The permissions are granted up front so that tapping the photo area goes on to start the
        // image picker that pick expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity profile = profile(AppHost.login());
        GantiProfil edit = (GantiProfil) open(profile, R.id.btnProfEditProfil);
        edit.nameField.setText("Budi Santoso");
        edit.findViewById(R.id.linearUbahFotoProfil).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        pick(edit, 900, 900);
        edit.findViewById(R.id.btnGantiProfil).performClick();
        tapDialog(edit, "PROFIL BERHASIL DIUBAH", "OK");
        // Kept after the success dialog; the same bytes must come back from Profile's zoom now and
        // from the editor after a new login.
        byte[] uploaded = edit.photoBytes;
        // Hands the editor's result to Profile by hand through its shadow, since Robolectric only
        // delivers a result this way; Profile then shows the new name and photo.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The name was typed as "Budi Santoso", so PaymentState is expected to hold the
        // upper-cased form.
        assertEquals("BUDI SANTOSO", PaymentState.getInstance().getProductName());
        assertArrayEquals(uploaded, zoom(profile, R.id.imgProfil));

        // The logout must start Login; getNextStartedActivity reads that start off the application
        // shadow.
        NfcActivity.logout(profile);
        assertEquals(Login.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        GantiProfil again = (GantiProfil) open(profile(AppHost.login()), R.id.btnProfEditProfil);
        // The editor opened after the new login fills photoBytes later, so the test waits for it
        // before zooming.
        AppHost.waitUntil(() -> again.photoBytes != null);
        assertArrayEquals(uploaded, zoom(again, R.id.imgGantiProfil));
    }

    /**
     * J8: from the profile editor, search a village, pick it, give the street (quotes and all) and save; a pick that a
     * shortened search has emptied is asked for again.
     */
    @Test
    public void changeAddressBySearchingVillage() throws InterruptedException {
        GantiAlamat address = (GantiAlamat) open(open(profile(AppHost.login()), R.id.btnProfEditProfil), R.id.relativeGantiAlamat);
        // searchVillage returns a result row, and its relativeBtn picks that village.
        AppHost.searchVillage(address, "dago").findViewById(R.id.relativeBtn).performClick();
        ((TextView) address.findViewById(R.id.txtInputAlamat)).setText("da");
        // The real sleep and the one-second looper idle let the search started by the shortened
        // text "da" run. After it, the earlier pick is expected to be empty.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        address.findViewById(R.id.btnGantiAlamat).performClick();
        // Saving with the pick emptied must show the not-chosen message instead of submitting.
        AppHost.waitUntil(() -> AppHost.screen(address).contains(address.getString(R.string.INFO_DATA_ALAMAT_BELUM_DIPILIH)));
        AppHost.searchVillage(address, "dago").findViewById(R.id.relativeBtn).performClick();
        // Quotes and commas in the street check that the text survives saving and the reload after
        // the next login unchanged.
        address.addressInput.setText("JL. \"IR. H. JUANDA\", NO. 5");
        address.findViewById(R.id.btnGantiAlamat).performClick();
        // "Ya" answers the save confirmation; only then does the success dialog appear.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ya");
        tapDialog(address, "ALAMAT BERHASIL DIUBAH", "OK");
        assertTrue(address.isFinishing());
        // The picked village's code is read back from the due-date field of PaymentState.
        assertEquals("3273021002", PaymentState.getInstance().getDueDate());
        AppHost.login();
        // After a fresh login, the stored address must begin with the street exactly as typed,
        // followed by ", ".
        assertTrue(PaymentState.getInstance().getPhoneNumber(), PaymentState.getInstance().getPhoneNumber().startsWith("JL. \"IR. H. JUANDA\", NO. 5, "));
    }

    /**
     * J9: a new e-mail is confirmed with the OTP sent to it; a short OTP is refused at once and a wrong one by the server,
     * each leaving the screen usable, and the user tries again.
     */
    @Test
    public void changeEmailWithOtp() {
        Activity home = AppHost.login();
        Activity email = open(profile(home), R.id.btnProfGantiEmail);
        ((EditText) email.findViewById(R.id.txtgntEmail)).setText("budi@example.com");
        // Five digits fail the app's own 6-digit rule, which shows as a toast rather than a server
        // message.
        confirm(email, R.id.btnGantiEmail, "12345");
        AppHost.waitUntil(() -> "Kode OTP harus 6 digit".equals(ShadowToast.getTextOfLatestToast()));
        // Checks that no SweetAlert progress dialog is still showing after the refusal, so the
        // screen can be used again.
        assertFalse("no loading dialog stays up", loadingShown());
        // "000000" has the right length, so it reaches the Backend, which answers KODE OTP SALAH.
        confirm(email, R.id.btnGantiEmail, "000000");
        AppHost.waitUntil(() -> AppHost.screen(email).contains("KODE OTP SALAH"));
        assertFalse("no loading dialog stays up", loadingShown());
        email.findViewById(R.id.btnGantiEmail).performClick();
        // The supplier is only called after the dialog is up, so lastOtp returns the code sent for
        // this request and not one from an earlier attempt.
        otp(email, () -> Backend.lastOtp("budi@example.com"));
        tapDialog(email, "EMAIL BERHASIL DIUBAH", "OK");
        // Reopening Profile from the same Home must show the new address, so Profile reloads
        // account data each time it opens.
        assertTrue(AppHost.screen(profile(home)).contains("budi@example.com"));
    }

    /** J10: the new phone number is saved and Profile shows it. */
    @Test
    public void changePhone() {
        Activity home = AppHost.login();
        Activity phone = open(profile(home), R.id.btnProfGantiNoHp);
        ((EditText) phone.findViewById(R.id.txtgntHanphone)).setText("081298765432");
        phone.findViewById(R.id.btnGantiHanphone).performClick();
        tapDialog(phone, "NOMOR HANDPHONE BERHASIL DIUBAH", "OK");
        // The number typed on the phone screen must appear on a freshly opened Profile.
        assertTrue(AppHost.screen(profile(home)).contains("081298765432"));
    }

    /**
     * J11: a wrong PIN is refused by the server; with the right PIN the new password, with capitals, logs in as typed,
     * and one that differs from it in the last accented letter does not.
     */
    @Test
    public void changePassword() {
        Activity screen = open(profile(AppHost.login()), R.id.btnProfGantiPass);
        ((TextView) screen.findViewById(R.id.txtgntPassLama)).setText(Backend.DEMO_PASSWORD);
        ((TextView) screen.findViewById(R.id.txtgntPassBaru1)).setText("TehManis2025é");
        ((TextView) screen.findViewById(R.id.txtgntPassBaru2)).setText("TehManis2025é");
        // "654321" is not the demo PIN, so the server refuses it, and the screen stays open for
        // the retry with the right PIN.
        confirm(screen, R.id.btngntPass, "654321");
        AppHost.waitUntil(() -> AppHost.screen(screen).contains("PIN SALAH"));
        confirm(screen, R.id.btngntPass, Backend.DEMO_PIN);
        tapDialog(screen, "PASSWORD BERHASIL DIUBAH", "OK");

        NfcActivity.logout(screen);
        Login login = (Login) AppHost.next();
        login.phoneInput.setText(Backend.DEMO_PHONE);
        // "è" differs from the saved "é" only in its accent, so login must compare the exact
        // characters and refuse this.
        login.passwordInput.setText("TehManis2025è");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitUntil(() -> AppHost.screen(login).contains("NOMOR HANDPHONE ATAU PASSWORD SALAH"));
        login.passwordInput.setText("TehManis2025é");
        login.findViewById(R.id.btnLogin).performClick();
        // The exact password, capitals included, must reach Home.
        assertEquals(Home.class, AppHost.next().getClass());
    }

    /** J12: the PIN is changed, confirmed with the password. */
    @Test
    public void changePin() {
        Activity screen = open(profile(AppHost.login()), R.id.btnProfGantiPin);
        ((TextView) screen.findViewById(R.id.txtgntPinLama)).setText(Backend.DEMO_PIN);
        ((TextView) screen.findViewById(R.id.txtgntPinBaru1)).setText("654321");
        ((TextView) screen.findViewById(R.id.txtgntPinBaru2)).setText("654321");
        // The PIN change asks for the password in the same txtPasswordDialog field that other
        // screens use for the PIN or OTP.
        confirm(screen, R.id.btngntPin, Backend.DEMO_PASSWORD);
        tapDialog(screen, "PIN BERHASIL DIUBAH", "OK");
    }

    /** J13: forgot PIN sends a new PIN to the account's phone. */
    @Test
    public void forgotPin() {
        Activity screen = open(profile(AppHost.login()), R.id.btnProfLupaPin);
        screen.findViewById(R.id.btnLupaPin).performClick();
        tapDialog(screen, "PIN BARU TELAH DIKIRIM", "OK");
        // lastNotice gives the latest message the stub sent to that phone; it must carry the new
        // PIN text.
        assertTrue(Backend.lastNotice(Backend.DEMO_PHONE).startsWith("PIN baru"));
    }

    /**
     * J14: premium member registration uploads the KTP photo, a large landscape one scaled as it is, and the selfie;
     * a picked selfie that can't be read is asked for again.
     */
    @Test
    public void registerPremiumMember() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity member = open(profile(AppHost.login()), R.id.layoutDaftarPremium);
        assertEquals(DaftarMemberActivity.class, member.getClass());
        member.findViewById(R.id.linearUploadFotoKTP).performClick();
        // A 1600 by 1000 picture is picked, and the stored KTP bytes must decode as 1200 by 800.
        pick(member, 1600, 1000);
        Bitmap ktp = BitmapFactory.decodeByteArray(((DaftarMemberActivity) member).ktpBytes, 0, ((DaftarMemberActivity) member).ktpBytes.length);
        assertEquals("1200x800", ktp.getWidth() + "x" + ktp.getHeight());
        member.findViewById(R.id.linearUploadFotoDiri).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The returned URI points to "gone.jpg", which was never written, so the selfie can't be
        // read and registration must ask for the data again.
        shadowOf(member).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(new File(ImagePickerActivity.getCameraDir(member), "gone.jpg"))));
        tap(member.getWindow().getDecorView(), "Daftar Member");
        AppHost.waitUntil(() -> AppHost.screen(member).contains("Silahkan lengkapi data member terlebih dahulu"));
        member.findViewById(R.id.linearUploadFotoDiri).performClick();
        pick(member, 600, 800);
        tap(member.getWindow().getDecorView(), "Daftar Member");
        tapDialog(member, "PENDAFTARAN MEMBER PREMIUM BERHASIL", "OK");
        // A finishing activity shows that the success dialog's OK closed the registration screen.
        assertTrue(member.isFinishing());
    }

    /** J15: contact us calls the helpdesk, opens WhatsApp and composes an e-mail. */
    @Test
    public void contactUs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity home = AppHost.login();
        Navigator.openContacts(home);
        Activity contact = AppHost.next();
        assertEquals(Kontak.class, contact.getClass());
        contact.findViewById(R.id.textView17).performClick();
        // With CALL_PHONE granted, the helpdesk link must start ACTION_CALL with this tel: URI.
        assertEquals(Uri.parse("tel:0210000001"), started(Intent.ACTION_CALL).getData());
        contact.findViewById(R.id.textView22).performClick();
        assertTrue(started(Intent.ACTION_VIEW).getDataString().startsWith("https://api.whatsapp.com/send"));
        contact.findViewById(R.id.openGmail).performClick();
        // Only the first EXTRA_EMAIL recipient is checked.
        assertEquals("helpdesk@samplepay.example", started(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Stand-in for the device's MediaStore: a Downloads collection that is empty and keeps nothing. */
    public static class Downloads extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the requested columns and no rows, so any lookup finds nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored and no URI is returned for an insert.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens Profile from Home's button and fails at once if another activity was started.
     */
    private static Activity profile(Activity home) {
        Activity profile = open(home, R.id.homeProfile);
        assertEquals(Profile.class, profile.getClass());
        return profile;
    }

    /**
     * AppHost.next returns the activity that the click started.
     */
    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return AppHost.next();
    }

    /** Answers the image picker the screen started with a picture of the given size, as the picker's "path". */
    private static void pick(Activity screen, int width, int height) throws IOException {
        // Takes the next started intent, so pick must follow right after the click that opens the
        // picker; any earlier unread start would fail this check.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The file name carries only the width, so two picks of the same width on one screen write
        // the same file.
        File file = new File(ImagePickerActivity.getCameraDir(screen), "IMG_" + width + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one colour so it encodes as a real JPEG before it is saved.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the file to the screen as the picker would, with RESULT_OK and the file URI
        // under "path".
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(file)));
    }

    private static byte[] zoom(Activity screen, int image) {
        Activity zoom = open(screen, image);
        assertEquals(ZoomActivity.class, zoom.getClass());
        // The zoom screen gets the image as bytes in the "gambar" extra; these are returned for
        // comparison.
        return zoom.getIntent().getByteArrayExtra("gambar");
    }

    private static void otp(Activity screen, Supplier<String> code) {
        // The dialog may appear only after a request answers, so this waits until the latest
        // dialog is showing and has the code field.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txtPasswordDialog) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPasswordDialog)).setText(code.get());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ya");
    }

    private static boolean loadingShown() {
        // Scans every dialog shown so far; only a showing SweetAlert of the progress type counts
        // as loading.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
    }

    /** Taps the screen's button and answers the confirmation dialog it opens with the given secret. */
    private static void confirm(Activity screen, int button, String secret) {
        screen.findViewById(button).performClick();
        // The secret is passed as a supplier that returns it unchanged, so otp treats it like a
        // code looked up later.
        otp(screen, () -> secret);
    }

    /** Waits for the dialog that shows the message and taps its button. */
    private static void tapDialog(Activity screen, String message, String button) {
        AppHost.waitUntil(() -> AppHost.screen(screen).contains(message));
        // Taps the button in the latest dialog, which is taken to be the one that showed the
        // message.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        // Idling runs what the button posted, such as finishing the screen or setting its result,
        // before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Matches only clickable TextViews whose text equals the label exactly; a depth-first walk
        // returns the first such view.
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent started(String action) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started activities in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }
}
