/*
 * Drives the OTP step of sign-up. onCreate asks the server to send a code to the phone number, or
 * to the e-mail address when the app's minor version is 8, and wires six single-digit fields, a
 * resend button and a 60-second countdown. Submitting calls verifyOtp, which starts a background
 * thread; on success that thread calls registerUser, which calls completeRegistration, so all
 * three network steps run off the main thread. completeRegistration fills the shared PaymentState,
 * MenuCache and SessionStore singletons from server replies and posts its dialogs and navigation
 * back to the main looper.
 */
package com.dji.koinpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.Registration;
import com.dji.koinpay.administration.perubahan_data.GantiAlamat;
import com.dji.koinpay.beranda.Home;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTP extends AppCompatActivity {
    /**
     * The six fields each hold one digit of the code; their text is joined in order 1 to 6 to form
     * the value sent by verifyOtp.
     */
    public EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    /**
     * resendButton has two roles, chosen by its current label: "Resend Kode" requests a new code,
     * any other label returns to the caller.
     */
    public Button submitButton, resendButton;
    public TextView timerText;
    /**
     * Stays null until the first successful OTP request starts a countdown; each later start
     * replaces the reference with the newest timer.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Must be called on the main thread, because it shows the loading dialog before starting the
     * worker thread. The argument is always sent under the MSISDN key, even when onCreate passes
     * the e-mail address.
     */
    public void requestOtp(String msisdn){
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(this);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.append2(getString(R.string.MSISDN), msisdn);
                    // Blocking network call, which is why it runs on this worker thread and not on
                    // the main thread.
                    String responseBody = ApiClient.post(ApiUrls.urlFor(26), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject jsAllResponses = new JSONObject(responseBody);
                    String reponseCode = jsAllResponses.get(getString(R.string.RC)).toString();

                    // Only an RC equal to the SUCCESS string counts as sent; any other RC shows
                    // the server's DESCRIPTION and closes the screen.
                    if (reponseCode.equals(getString(R.string.SUCCESS))){
                        // The label is set back to the "change" wording on every successful
                        // request, so after a resend the button again returns to the caller until
                        // the new countdown ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppVersion.getMinorVersion() == 8){
                                    resendButton.setText("Ganti E-Mail");
                                } else {
                                    resendButton.setText("Ganti No. HP");
                                }

                            }
                        });
                        // The countdown is created on the main looper because CountDownTimer
                        // delivers its ticks on the thread that creates it, and onTick updates
                        // timerText.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startCountdown();
                            }
                        });
                        // The dialog is dismissed only after the two UI updates have been queued,
                        // so the spinner stays up until the code is known to be sent.
                        dialogHelper.dismissDialogOnUiThread();
                    } else {
                        dialogHelper.showErrorAndFinish(OTP.this, jsAllResponses.get(getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception ex){
                    AppUtils.logDebug("ambil-toke gagal ambil2 token" + ex.toString());
                    ApiClient.logError(ex);
                    dialogHelper.showErrorAndFinish(OTP.this, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        })).start();

    }
    /**
     * Runs on the caller's thread and makes three blocking POSTs plus one GET, so it must not be
     * called on the main thread; registerUser calls it from the worker thread started by
     * verifyOtp. Each profile key read below uses get, getBoolean or getString, all of which throw
     * when the key is missing, so one absent field sends the whole flow to the catch block and the
     * login-failed dialog.
     */
    public void completeRegistration(final Activity activity, final JSONObject jsAllResponses, final DialogHelper dialogHelper) {
        // The session singleton is reset before any new profile data is written, so stale values
        // from an earlier account are not mixed in.
        SessionStore.resetInstance();
        try{
            // Each setter receives the response field read on its line. Later steps read these
            // values back through the matching getters: getProductCode, getAccountNumber,
            // getCustomerId and getAmount feed the request bodies below.
            PaymentState paymentState = PaymentState.getInstance();
            paymentState.setProductCode(jsAllResponses.get(getString(R.string.MSISDN)).toString());
            paymentState.setBillerName(jsAllResponses.get(getString(R.string.PASSWORD)).toString());
            paymentState.setAccountNumber(jsAllResponses.get(getString(R.string.COUNTERID)).toString());
            paymentState.setCustomerId(jsAllResponses.get(getString(R.string.SESSIONID)).toString());
            paymentState.setPeriod(jsAllResponses.get(getString(R.string.ACCOUNTNAME)).toString());
            paymentState.setProductName(jsAllResponses.get(getString(R.string.CONTACTNAME)).toString());
            paymentState.setAmount(jsAllResponses.get(getString(R.string.MERCHANTID)).toString());
            paymentState.setTransactionId(jsAllResponses.get(getString(R.string.MERCHANTNAME)).toString());
            paymentState.setReferenceNumber(jsAllResponses.get(getString(R.string.PHONECONTACT)).toString());
            paymentState.setCustomerName(jsAllResponses.get(getString(R.string.EMAIL)).toString());
            paymentState.setStatusCode(jsAllResponses.get(getString(R.string.DEPOSIT)).toString());
            paymentState.setTotalCount(jsAllResponses.get(getString(R.string.POIN)).toString());
            paymentState.setInvoiceNumber(jsAllResponses.get(getString(R.string.NoKTP)).toString());
            paymentState.setTotalAmount(jsAllResponses.get(getString(R.string.MEMBER_ID)).toString());
            paymentState.setPhoneNumber(jsAllResponses.get(getString(R.string.ALAMAT_PP)).toString());
            // These two fields are passed through AppUtils.decrypt before they are stored; every
            // other field is stored as received.
            paymentState.setEmail(AppUtils.decrypt(jsAllResponses.get(getString(R.string.USER_4SHARED)).toString()));
            paymentState.setMerchantId(AppUtils.decrypt(jsAllResponses.get(getString(R.string.PASS_4SHARED)).toString()));
            paymentState.setDescription(jsAllResponses.get(getString(R.string.LASTUPDATE)).toString());
            paymentState.setSerialNumber(jsAllResponses.get(activity.getString(R.string.idDeposit)).toString());
            paymentState.setRefundable(jsAllResponses.getBoolean("loadProfile"));
            paymentState.setLoggedIn(true);
            // Read here so the terms request further down can be skipped or sent. If the key is
            // missing, getBoolean throws and the user sees the login-failed dialog.
            final boolean needsTermsAccepted = jsAllResponses.getBoolean("syaratKetentuanGenerated");
            // Also kept as a final local, because the success dialog's click handler needs it
            // later to choose between Home and GantiAlamat.
            final String villageId = jsAllResponses.getString("idDesa");
            paymentState.setDueDate(villageId);
            // These MenuCache flags are set before any menu data is rebuilt and are not changed
            // again in this method.
            MenuCache.isBusy = true;
            MenuCache.isReady = false;
            // pdamCompanies may be null here, so it is cleared only when present.
            if(MenuCache.pdamCompanies != null)MenuCache.pdamCompanies.clear();
            JsonBuilder input = new JsonBuilder();
            input.append2(getString(R.string.ACCOUNTID), paymentState.getProductCode());
            input.append2(getString(R.string.COUNTERID), paymentState.getAccountNumber());
            input.append2(getString(R.string.VERSIONAPPS), AppVersion.getVersionName());
            input.append2(getString(R.string.SESSIONID), paymentState.getCustomerId());
            input.append2(getString(R.string.MERCHANTID), paymentState.getAmount());
            input.append2(getString(R.string.HARDWAREID), PaymentState.getInstance().getProvider());
            // The body is built from values stored just above in PaymentState, plus the hardware
            // ID from getProvider and the app version name.
            String responseBodyApi = ApiClient.post(ApiUrls.urlFor(11), input.toString(), getString(R.string.DEFAULT));
            JSONObject finalResponse = new JSONObject(responseBodyApi);
            String reponseCode = finalResponse.get(getString(R.string.RC)).toString();
            // Only this RC decides whether registration is treated as complete; the later requests
            // can fail without sending the user to the login-failed dialog.
            if(reponseCode.equals(getString(R.string.SUCCESS))){
                MenuCache.fixedText = finalResponse.getString(getString(R.string.FIXTEXT));
                // Kept in a local so it can be passed both to MenuCache.fillNominalItems now and
                // to SessionStore.setPrepaidMode at the end.
                int isPrepaid = finalResponse.getInt(getString(R.string.PREPAID));
                MenuCache.fillNominalItems(isPrepaid);
                MenuCache.eWalletSpec = finalResponse.getString(getString(R.string.UANG_ELKTRONIK));
                MenuCache.tvSpec = finalResponse.getString(getString(R.string.TV_BERLANGGANAN));
                MenuCache.streamingSpec = finalResponse.getString(getString(R.string.STREAMING));
                // The three fill calls run after their spec strings are assigned just above.
                MenuCache.fillEWalletProviders();
                MenuCache.fillTvProviders();
                MenuCache.fillStreamingProviders();
                // Cleared first so accounts from an earlier session do not remain. Each key is the
                // array index followed by the bank name, for example "0" plus the bank name, then
                // "1" plus the bank name. The index prefix keeps two entries for the same bank
                // apart. The value is a two-element array of account name and number.
                MenuCache.depositAccounts.clear();
                JSONArray jsBankAccounts = finalResponse.getJSONArray(getString(R.string.REKENING));
                for(int j = 0; j < jsBankAccounts.length(); j++){
                    JSONObject jsBank = jsBankAccounts.getJSONObject(j);
                    MenuCache.depositAccounts.put(Integer.toString(j) + jsBank.getString(getString(R.string.BANK)), new Object[]{jsBank.getString("name"), jsBank.getString("number")});
                }

                // Sent with an empty body. Each returned entry maps its pcode to a two-element
                // array of the harga string and the ic_zurich drawable ID.
                String responseApiBodyZurich = ApiClient.post(ApiUrls.urlFor(41), "", getString(R.string.DEFAULT));
                JSONObject jsAllPendingProducts = new JSONObject(responseApiBodyZurich);
                String responseCodeRc = jsAllPendingProducts.get(getString(R.string.RC)).toString();
                // productPrices is cleared only when this request succeeds. On failure the
                // previous entries stay and still drive the check below.
                if(responseCodeRc.equals(getString(R.string.SUCCESS))) {
                    JSONArray jsArrPendingProducts = jsAllPendingProducts.getJSONArray("data");
                    MenuCache.productPrices.clear();
                    for (int i = 0; i < jsArrPendingProducts.length(); i++) {
                        JSONObject jsPendingProducts = jsArrPendingProducts.getJSONObject(i);
                        MenuCache.productPrices.put(jsPendingProducts.getString("pcode"), new Object[]{
                                jsPendingProducts.getString("harga"),
                                R.drawable.ic_zurich
                        });
                    }
                }

                // The entry "9067" is removed from insuranceProducts only when neither of the two
                // product codes is present in productPrices. Because of the conditional clear
                // above, a failed request leaves the previous prices in play for this check.
                if((!MenuCache.productPrices.containsKey("906011") && !MenuCache.productPrices.containsKey("907011"))){
                    MenuCache.insuranceProducts.remove("9067");
                }

                // Uses this activity as context; the same store is later updated with the prepaid
                // mode and login flag.
                SessionStore store = SessionStore.getInstance(OTP.this);

                // Runs on first run or when the terms flag is false, and clears first-run so that
                // only the server flag can trigger it again. The ref is an MD5 of the amount
                // value, a yyyyMMdd timestamp and a fixed suffix, so it changes once per day for
                // the same value. The four parts are joined with "<->" and appended as a path
                // segment to a GET whose reply is ignored.
                if(store.isFirstRun() || !needsTermsAccepted){
                    store.setFirstRun(false);
                    String macAddress = AppUtils.getWlanMacAddress();
                    String myIp = AppUtils.getLocalIpAddress(true);
                    String ref = AppUtils.md5(paymentState.getAmount()+AppUtils.currentTimestamp("yyyyMMdd")+"EXAMPLE-STREET-12");
                    String requestSyarat = paymentState.getAmount()+"<->"+macAddress+"<->"+myIp+"<->"+ref;
                    ApiClient.getText(ApiUrls.urlFor(39)+"/"+requestSyarat, getString(R.string.DEFAULT));
                }
                JsonBuilder jsMessageBroadcast = new JsonBuilder();
                jsMessageBroadcast.append2(getString(R.string.SESSIONID), paymentState.getCustomerId());
                jsMessageBroadcast.append2(getString(R.string.MERCHANTID), paymentState.getAmount());
                jsMessageBroadcast.append2(getString(R.string.ACCOUNTID), paymentState.getProductCode());
                // Only this body passes the account number through padLeft with '0' and 8; the
                // earlier request sends it as stored.
                jsMessageBroadcast.append2(getString(R.string.COUNTERID), AppUtils.padLeft(paymentState.getAccountNumber(),'0',8));
                String responseBodyApiBroadcast = ApiClient.post(ApiUrls.urlFor(50), jsMessageBroadcast.toString(), getString(R.string.DEFAULT));
                JSONObject jsBodyMessages = new JSONObject(responseBodyApiBroadcast);
                String responseCodeBodyMessage = jsBodyMessages.get(getString(R.string.RC)).toString();
                // On a non-success RC the previous serverMessages stay in place and the flow
                // continues; it is not treated as a failure.
                if(responseCodeBodyMessage.equals(getString(R.string.SUCCESS))) {
                    JSONObject jsMessages = jsBodyMessages.getJSONObject(getString(R.string.DATA));
                    JSONArray jsMessagesArr = jsMessages.getJSONArray("message");

                    // Keys are the array index as a string, "0", "1" and so on, each mapped to
                    // that element's msg_pp text. Each element is re-parsed from its string form
                    // before the field is read.
                    MenuCache.serverMessages.clear();
                    for(int i = 0; i < jsMessagesArr.length(); i++) {
                        final JSONObject jsMessages2 = new JSONObject(jsMessagesArr.get(i).toString());
                        MenuCache.serverMessages.put(String.valueOf(i), jsMessages2.getString("msg_pp"));
                    }
                }

                // save() runs before the prepaid mode and login flag are set on the store.
                store.save();
                store.setPrepaidMode(isPrepaid);
                store.setLoggedIn(true);
                // The dialog is dismissed here and again inside the posted runnable; both run
                // before the success dialog appears.
                dialogHelper.dismissDialogOnUiThread();

                // The success dialog must be built on the main looper because this method runs on
                // a worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialogHelper.dismissDialog();
                        final SweetAlertDialog dialogInfo = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
                        dialogInfo.setContentText(getString(R.string.REGISTRASI_SUKSES));
                        dialogInfo.setConfirmText("OK");
                        dialogInfo.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialogInfo) {
                                dialogInfo.dismissWithAnimation();
                                // A blank idDesa or the value "0" sends the user to GantiAlamat
                                // instead of Home. For example, " " trims to empty and "0" matches
                                // the equality test, so both open GantiAlamat, while "35" opens
                                // Home.
                                if(!villageId.trim().isEmpty() && !villageId.equals("0")) {
                                    finish();
                                    Intent intent = new Intent(OTP.this, Home.class);
                                    // NEW_TASK with CLEAR_TASK clears the back stack, so Back from
                                    // the next screen does not return to the registration screens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    finish();
                                    Intent intent = new Intent(OTP.this, GantiAlamat.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        });
                        dialogInfo.show();
                    }
                });


            } else {
                // A non-success RC from the first profile request is treated the same as an
                // exception: the spinner closes and the user is sent to Login.
                dialogHelper.dismissDialogOnUiThread();
                showLoginFailed();
            }
        } catch (Exception ex) {
            Log.v("ambil-token","gagal ambil2 token" + ex.toString());
            ex.printStackTrace();
            ApiClient.logError(ex);
            dialogHelper.dismissDialogOnUiThread();
            showLoginFailed();
        }
    }

    /**
     * Safe to call before any countdown has started, because the null check skips the cancel while
     * no timer exists.
     */
    public void cancelCountdown(){
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * Shared by the key listeners on digits 2 to 6. It is set by a delete key event on an empty
     * field and cleared by the next key event, whichever field receives it.
     */
    public boolean deleteFocusPending = false;
    /**
     * Must be called on the main thread, because it shows the loading dialog first. The seven
     * registration values are passed through unchanged to registerUser once the OTP is accepted.
     */
    public void verifyOtp(final String name, final String email, final String msisdn, final String upline, final String hardwareId, final String password, final String pin){
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(this);
        // Captured so the inner Runnable can pass the activity to the dialog helper.
        final OTP mActivity = this;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Concatenates the six digit fields in order. submitButton only calls this
                    // when every field is non-empty.
                    String enteredOtp = otpDigit1.getText().toString() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString() + otpDigit5.getText().toString() + otpDigit6.getText().toString();
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.append2(getString(R.string.OTP), enteredOtp);
                    String responseBodyApi = ApiClient.post(ApiUrls.urlFor(27), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject jsReponse = new JSONObject(responseBodyApi);
                    String responseCode = jsReponse.get(getString(R.string.RC)).toString();

                    if(responseCode.equals(getString(R.string.SUCCESS))) {
                        // Registration runs synchronously on this same worker thread, which is
                        // what lets registerUser and completeRegistration make blocking network
                        // calls.
                        registerUser(name, email, msisdn, upline, hardwareId, password, pin, dialogHelper);
                    } else {
                        // On rejection the server's DESCRIPTION is shown through showExpiryDialog,
                        // and the activity stays open so the user can edit the digits and submit
                        // again.
                        dialogHelper.showExpiryDialog(mActivity, jsReponse.get(getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception ex) {
                    AppUtils.logDebug("ambil-toke gagal ambil2 token" + ex.toString());
                    ApiClient.logError(ex);
                    dialogHelper.showExpiryDialog(mActivity, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        })).start();
    }

    /**
     * Makes a blocking POST, so it must run off the main thread; verifyOtp calls it from its
     * worker thread. The registration response is handed to completeRegistration as the source of
     * all profile fields.
     */
    public void registerUser(final String name, final String email, final String msisdn, final String upline, final String hardwareId, final String password, final String pin, final DialogHelper dialogHelper){
        try {
            JsonBuilder jsonBuilder = new JsonBuilder();
            jsonBuilder.append2(getString(R.string.NAME), name);
            jsonBuilder.append2(getString(R.string.EMAIL), email);
            jsonBuilder.append2(getString(R.string.MSISDN), msisdn);
            jsonBuilder.append2(getString(R.string.UPLINE), upline);
            jsonBuilder.append2(getString(R.string.HARDWAREID), hardwareId);
            jsonBuilder.append2(getString(R.string.PASSWORD), password);
            jsonBuilder.append2(getString(R.string.PIN), pin);
            String responseBodyApi = ApiClient.post(ApiUrls.urlFor(28), jsonBuilder.toString(), getString(R.string.DEFAULT));
            JSONObject jsReponse = new JSONObject(responseBodyApi);
            String responseCode = jsReponse.get(getString(R.string.RC)).toString();

            // Only a SUCCESS RC goes on to build the session; any other RC shows the server's
            // DESCRIPTION.
            if(responseCode.equals(getString(R.string.SUCCESS))) {
                completeRegistration(this, jsReponse, dialogHelper);
            } else {
                dialogHelper.showExpiryDialog(this, jsReponse.get(getString(R.string.DESCRIPTION)).toString());
            }
        } catch (Exception ex) {
            AppUtils.logDebug("ambil-toke gagal ambil2 token" + ex.toString());
            ApiClient.logError(ex);
            dialogHelper.showExpiryDialog(this, getString(R.string.INFO_GAGAL_REQUEST));
        }
    }

    /**
     * Can be called from any thread, because the dialog is posted to the main looper. Confirming
     * it finishes this screen and opens Login with a cleared task.
     */
    public void showLoginFailed(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final SweetAlertDialog dialogInfo = new SweetAlertDialog(OTP.this, SweetAlertDialog.ERROR_TYPE);
                dialogInfo.setContentText(getString(R.string.INFO_GAGAL_LOGIN_OTOMATIS));
                dialogInfo.setConfirmText("OK");
                dialogInfo.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialogInfo) {
                        dialogInfo.dismissWithAnimation();
                        finish();
                        Intent intent = new Intent(OTP.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                dialogInfo.show();
            }
        });
    }

    /**
     * Counts down 60,000 ms in 1,000 ms steps. The timer must be created on the main thread, as
     * requestOtp arranges, because its callbacks update views.
     */
    public void startCountdown() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String countedTime = "";
                // Integer division drops the milliseconds, so 59,500 ms shows 59 and 999 ms shows
                // 0. The label is padded before it is shown as " 00." followed by the seconds.
                String seconds = String.valueOf((millisUntilFinished / 1000));
                seconds = AppUtils.padLeft(seconds,'0',2);
                countedTime = " 00." + seconds;
                timerText.setText(countedTime);
            }
            public void onFinish() {
                timerText.setText(" 00.00");
                // This exact label is what the resend click handler compares against, so changing
                // one text without the other breaks the resend path.
                resendButton.setText("Resend Kode");
                // The timer has already finished when this runs; the call keeps countDownTimer
                // handling in one place.
                cancelCountdown();
            }
        }.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated with the adjusted configuration.
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_otp);
        // All seven extras are read from the intent that opened this screen; any that are missing
        // arrive as null and are passed on as null.
        final String name = getIntent().getStringExtra(getString(R.string.NAME));
        final String email = getIntent().getStringExtra(getString(R.string.EMAIL));
        final String msisdn = getIntent().getStringExtra(getString(R.string.MSISDN));
        final String upline = getIntent().getStringExtra(getString(R.string.UPLINE));
        final String hardwareId = getIntent().getStringExtra(getString(R.string.HARDWAREID));
        final String password = getIntent().getStringExtra(getString(R.string.PASSWORD));
        final String pin = getIntent().getStringExtra(getString(R.string.PIN));


        // The code is requested before the views are bound below. This works because requestOtp's
        // UI updates are posted to the main thread, and those posts run only after onCreate
        // returns and resendButton and timerText are set.
        if (AppVersion.getMinorVersion() == 8){
            requestOtp(email);
        } else {
            requestOtp(msisdn);
        }

        final TextView noHpVerification = findViewById(R.id.noHpVerifikasi);
        // Shows the phone number by default; the minor-version-8 branch below replaces it with the
        // e-mail address.
        noHpVerification.setText(msisdn);
        otpDigit1 = findViewById(R.id.et1);
        otpDigit2 = findViewById(R.id.et2);
        otpDigit3 = findViewById(R.id.et3);
        otpDigit4 = findViewById(R.id.et4);
        otpDigit5 = findViewById(R.id.et5);
        otpDigit6 = findViewById(R.id.et6);
        timerText = findViewById(R.id.textTimer);
        submitButton = findViewById(R.id.btnOTPKirim);
        resendButton = findViewById(R.id.btnOTPResendGanti);

        // When the minor version is 8, the code goes by e-mail, so the texts switch to their
        // e-mail versions and the labels and digit fields are recoloured dark grey.
        if (AppVersion.getMinorVersion() == 8){
            TextView info_verifikasi_otp = (TextView) findViewById(R.id.textInfoVerifikasi);
            info_verifikasi_otp.setText(getString(R.string.info_verifikasi_otp_email));
            TextView noHpVerifikasi = (TextView) findViewById(R.id.noHpVerifikasi);
            noHpVerifikasi.setText(email);
            Button btnOTPResendGanti = (Button) findViewById(R.id.btnOTPResendGanti);
            btnOTPResendGanti.setText("Ganti E-Mail");
            TextView txtRegEula = (TextView) findViewById(R.id.txtRegEula);
            txtRegEula.setText(getString(R.string.info_peringatan_otp_email));
            TextView textInfoVerifikasi = (TextView) findViewById(R.id.textInfoVerifikasi);
            textInfoVerifikasi.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            TextView noHpVerifikasi1 = (TextView) findViewById(R.id.noHpVerifikasi);
            noHpVerifikasi1.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit1.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit2.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit3.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit4.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit5.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            otpDigit6.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            TextView info_kirim_ulang= (TextView) findViewById(R.id.info_kirim_ulang);
            info_kirim_ulang.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            TextView infoRegEula= (TextView) findViewById(R.id.txtRegEula);
            infoRegEula.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));

            // setBackgroundTintList exists on View only from API 21, so older devices keep the
            // default underline colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                otpDigit1.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                otpDigit2.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                otpDigit3.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                otpDigit4.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                otpDigit5.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                otpDigit6.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            }
        }


        // Typing a character into a field moves focus to the next field. Digit 6 has no such
        // watcher, so focus stays on it, and clearing a field to empty does not move focus.
        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(otpDigit1.getText().length()>0)
                    otpDigit2.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The key listener sees both the down and up events of a key press. On an empty field, the
        // first delete event sets deleteFocusPending and the next key event moves focus back one
        // field and clears the flag. Returning false lets the field handle the key normally. Digit
        // 1 has no listener, so deleting never moves focus before it.
        otpDigit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (deleteFocusPending){
                    otpDigit1.requestFocus();
                    deleteFocusPending = false;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && otpDigit2.getText().length()==0) {
                    deleteFocusPending = true;
                }
                return false;
            }
        });

        otpDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(otpDigit2.getText().length()>0)
                    otpDigit3.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same back-on-delete handling as digit 2, moving focus from digit 3 to digit 2.
        otpDigit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (deleteFocusPending){
                    otpDigit2.requestFocus();
                    deleteFocusPending = false;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && otpDigit3.getText().length()==0) {
                    deleteFocusPending = true;
                }
                return false;
            }
        });

        otpDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(otpDigit3.getText().length()>0)
                    otpDigit4.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same back-on-delete handling, moving focus from digit 4 to digit 3.
        otpDigit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (deleteFocusPending){
                    otpDigit3.requestFocus();
                    deleteFocusPending = false;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && otpDigit4.getText().length()==0) {
                    deleteFocusPending = true;
                }
                return false;
            }
        });

        otpDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(otpDigit4.getText().length()>0)
                    otpDigit5.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same back-on-delete handling, moving focus from digit 5 to digit 4.
        otpDigit5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (deleteFocusPending){
                    otpDigit4.requestFocus();
                    deleteFocusPending = false;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && otpDigit5.getText().length()==0) {
                    deleteFocusPending = true;
                }
                return false;
            }
        });

        otpDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(otpDigit5.getText().length()>0)
                    otpDigit6.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same back-on-delete handling, moving focus from digit 6 to digit 5.
        otpDigit6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (deleteFocusPending){
                    otpDigit5.requestFocus();
                    deleteFocusPending = false;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && otpDigit6.getText().length()==0) {
                    deleteFocusPending = true;
                }
                return false;
            }
        });



        // Before the countdown ends, the button carries the "change" label and returns the user to
        // the caller. After it ends, the button carries "Resend Kode" and requests a new code.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resendButton.getText().toString().equals("Resend Kode")){
                    // Clearing the fields leaves them empty, so the move-forward watchers do not
                    // shift focus. Focus is then set on digit 1 explicitly.
                    otpDigit1.setText("");
                    otpDigit2.setText("");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    // The resend uses the same e-mail or phone choice as onCreate, so the code
                    // goes to the same place as the first one.
                    if (AppVersion.getMinorVersion() == 8){
                        requestOtp(email);
                    } else {
                        requestOtp(msisdn);
                    }
                    otpDigit1.requestFocus();
                } else {
                    // The intent carries no extras. The caller only receives RESULT_OK and this
                    // screen closes so the phone number or e-mail can be edited.
                    Intent intent = new Intent(OTP.this, Registration.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks only that every field is non-empty; an empty one shows a warning and no
                // request is sent.
                if(otpDigit1.getText().toString().isEmpty()
                        || otpDigit2.getText().toString().isEmpty()
                        || otpDigit3.getText().toString().isEmpty()
                        || otpDigit4.getText().toString().isEmpty()
                        || otpDigit5.getText().toString().isEmpty()
                        || otpDigit6.getText().toString().isEmpty()) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showExpiryDialog(OTP.this, getString(R.string.peringatan_isi_kode_otp));
                } else {
                    // The registration values come from the final locals read in onCreate, so the
                    // request uses the data this screen was opened with.
                    verifyOtp(name, email, msisdn, upline, hardwareId, password, pin);
                }
            }
        });

    }
}
