/*
 * Builds a sign-up form for name, email, phone, partner ID, password and PIN, and hands the
 * entered values to the OTP activity once the server accepts the phone and email. onCreate binds
 * the fields and prefills the partner ID from MenuCache.defaultAgentCode, falling back to the
 * session store's referrer. It also restyles the form by AppVersion.getMinorVersion(), with one
 * branch for 4, one for 8 and one for any other value. Two text watchers rewrite the last typed
 * character of the password and partner fields. submitRegistration validates on a worker thread
 * and posts phone, email and version name; on success it starts OTP with request code 393, which
 * onActivityResult matches to move focus.
 */
package com.dji.koinpay.administration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.OTP;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.Navigator;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;

import org.json.JSONObject;

public class Registration extends AppCompatActivity {

    /**
     * Used from both the UI thread and the worker thread in submitRegistration to show and dismiss
     * the loading, error and info dialogs.
     */
    public  DialogHelper  dh;

    /**
     * Bound in onCreate and read back in submitRegistration, so that method depends on onCreate
     * having run first.
     */
    public EditText nmKu,emKu;
    public EditText noTelp,idPartnerKu, pwKu,pinKu;

    /**
     * On any broadcast it receives, it reruns loadReferrer.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug("update referrer");
            loadReferrer();
        }
    };

    @Override
    public void onCreate(Bundle iniState) {
        super.onCreate(iniState);
        AppUtils.fixFontScale(getResources().getConfiguration(),this);
        setContentView(R.layout.activity_registration);
        // Resets the session singleton before the referrer fallback below reads it through
        // getInstance.
        SessionStore.resetInstance();
        dh = new DialogHelper();

            AppUtils.logDebug("referrer -0-");
        nmKu    = findViewById(R.id.txtRegNama);
        emKu    = findViewById(R.id.txtRegEmail);
        noTelp  = findViewById(R.id.txtRegNoTelp);
        idPartnerKu = findViewById(R.id.txtRegIDMitra);
        pwKu    = findViewById(R.id.txtRegPassword);
        pinKu   = findViewById(R.id.txtRegPin);
            AppUtils.logDebug("referrer -1["+ MenuCache.defaultAgentCode+"]-");
        // Referral code resolution order: MenuCache.defaultAgentCode first, then the session store
        // without a context, then the session store built with this context; each later source is
        // consulted only when the previous one gave an empty string.
        String referCode = MenuCache.defaultAgentCode;
        AppUtils.logDebug("referrer -2["+ MenuCache.defaultAgentCode+"]-");
        if(referCode.isEmpty())
            referCode = SessionStore.getInstance().getReferrer();
        if(referCode.isEmpty())
            referCode = SessionStore.getInstance(this).getReferrer();
            AppUtils.logDebug("referrer x-3["+ MenuCache.defaultAgentCode+"]-");



        // Keeps uppercase letters out of the password as they are typed, complementing the
        // lowercase-and-digit rule enforced in submitRegistration.
        pwKu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int count, int after) {
                // Only the last character is checked. If it is an uppercase letter, a dialog is
                // shown and that character is removed. For example, typing "abC" leaves "ab".
                // Pasting "xAB" removes B, which fires this watcher again through setText, and
                // then removes A, leaving "x".
                if ((seq.length() > 0)  && (Character.isLetter(seq.charAt(seq.length() - 1)))  &&
                        !Character.isLowerCase(seq.charAt(seq.length() - 1))) {
                    dh.showExpiryDialog(Registration.this, getString(R.string.INPUTAN_CAPITAL));
                    pwKu.setText(pwKu.getText().toString().substring(0, pwKu.getText().length() - 1));
                    // setText moves the cursor back to the start, so it is put at the end again to
                    // let typing continue.
                    pwKu.setSelection( pwKu.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Minor version 4 hides the partner ID field and its image, recolors the submit button and
        // fixes the partner ID to DEF_MITRA_IREAP, so the referral code is not used.
        if (AppVersion.getMinorVersion() == 4){
            findViewById(R.id.textInputRegIDMitra).setVisibility(View.GONE);
            findViewById(R.id.imageView8).setVisibility(View.GONE);
            findViewById(R.id.btnRegDaftar).setBackgroundColor(ContextCompat.getColor(Registration.this, R.color.colorAccent));
            idPartnerKu.setText(getString(R.string.DEF_MITRA_IREAP));
        } else if (AppVersion.getMinorVersion() == 8){
            TextInputLayout tigNama = findViewById(R.id.regNama);
            tigNama.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout tigNoTelp = findViewById(R.id.regNoTelp);
            tigNoTelp.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout tigEmail = findViewById(R.id.regEmail);
            tigEmail.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout tigPassword = findViewById(R.id.regpassword);
            tigPassword.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout tigPin = findViewById(R.id.regPin);
            tigPin.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout tigIDMitra = findViewById(R.id.textInputRegIDMitra);
            tigIDMitra.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));

            findViewById(R.id.txtRegEula).setVisibility(View.GONE);
            nmKu.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            idPartnerKu.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            emKu.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            noTelp.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            pwKu.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            pinKu.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));

            // View.setBackgroundTintList exists only from API 21, so older devices keep the
            // default underline color.
            if (Build.VERSION.SDK_INT >= 21) {
                nmKu.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                idPartnerKu.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                emKu.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                noTelp.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                pwKu.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                pinKu.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            }
        } else {
            // Any other version prefills the partner ID from the referral code. A 7-character code
            // starting with "DRS" gets "00" inserted after the prefix, so "DRS1234" becomes
            // "DRS001234" (9 characters). A 9-character DRS code is used as is, and any other
            // code, including an empty one, falls back to DEF_MITRA.
            if (referCode.length() == 7 && referCode.substring(0,3).equals("DRS")){
                idPartnerKu.setText(referCode.substring(0,3) + "00" + referCode.substring(3) );
            }else if (referCode.length() == 9 && referCode.substring(0, 3).equals("DRS")) {
                idPartnerKu.setText( referCode );
            }else{
                idPartnerKu.setText(getString(R.string.DEF_MITRA));
            }
            idPartnerKu.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence seq, int start, int count, int after) {
                    // Uppercases the last character when it is a lowercase letter: "drs1a" becomes
                    // "drs1A". The setText call re-enters this watcher, but the new last character
                    // is no longer lowercase, so the rewrite stops after one pass.
                    if ((seq.length() > 0)  && (Character.isLetter(seq.charAt(seq.length() - 1)))
                            &&  Character.isLowerCase(seq.charAt(seq.length() - 1))) {
                        String lastChar=  idPartnerKu.getText().toString().substring(idPartnerKu.getText().length() - 1).toUpperCase();
                        idPartnerKu.setText(idPartnerKu.getText().toString().substring(0, idPartnerKu.getText().length() - 1) + lastChar);
                        idPartnerKu.setSelection( idPartnerKu.getText().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Registered on every version; on minor version 8 the view is hidden and cannot be tapped.
        findViewById(R.id.txtRegEula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openTermsAndConditions(Registration.this);
            }
        });

        findViewById(R.id.btnRegDaftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 393 is the request code submitRegistration passes when starting OTP. On RESULT_OK, focus
        // moves to the email field on minor version 8 and to the phone field otherwise.
        if(requestCode == 393){ // cek requestCode
            if(resultCode == RESULT_OK){  // cek sukses = RESULT_OK // gagal = RESULT_CANCELED

                if(AppVersion.getMinorVersion()==8)
                    emKu.requestFocus();
                else
                    noTelp.requestFocus();
            }
        }
    }

    /**
     * Reads the referrer into a local variable: a null from the context-free instance becomes "",
     * and an empty value falls back to the context-based instance. Only null-ness is logged; any
     * exception is logged and swallowed.
     */
    public void loadReferrer(){
        try {
            String referral = SessionStore.getInstance().getReferrer();
            AppUtils.logDebug((referral == null)+"==>");
            referral = referral == null ? "" : referral;
            referral = referral.isEmpty() ? SessionStore.getInstance(this).getReferrer() : referral;
            AppUtils.logDebug((referral ==null)+"==>Ressult");
        } catch (Exception e){
            AppUtils.logDebug(e.toString());
        }
    }


    /**
     * Shows the loading dialog on the calling thread, then validates and calls the server on a new
     * thread. Checks run in a fixed order, and the first one that fails shows its message and ends
     * the run, so the user sees one problem at a time.
     */
    public void  submitRegistration(){
        dh.showLoadingDialog(this);
        // Kept so the nested Runnable and click-listener classes can pass this activity to dialogs
        // and startActivity.
        final Registration self = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!nmKu.getText().toString().isEmpty()) {
                        // The trimmed length must exceed 3, so "Ann " (3 after trimming) is
                        // rejected. The next check then allows only ASCII letters and spaces in
                        // the untrimmed name.
                        if (nmKu.getText().toString().trim().length() > 3) {
                            if (nmKu.getText().toString().matches("^[A-Za-z ]+$")) {
                                if (!emKu.getText().toString().isEmpty()) {
                                    if (AppUtils.isValidEmail(emKu.getText().toString())) {
                                        if (!noTelp.getText().toString().isEmpty()) {
                                            // Phone length must be 8 to 13 characters. Only the
                                            // length is checked here, not the characters.
                                            if (noTelp.getText().toString().length() > 7 && noTelp.getText().toString().length() < 14) {
                                                // The 8-character minimum applies before the pattern
                                                // below.
                                                if (pwKu.getText().toString().length() >= 8) {
                                                    // The password may contain only lowercase letters
                                                    // and digits and must have at least one of each:
                                                    // "abc12345" passes, while "abcdefgh" and "12345678"
                                                    // fail.
                                                    if (pwKu.getText().toString().matches("^(?=.*[a-z])(?=.*[0-9])[a-z0-9]+$")) {
                                                        // Any 6 characters pass; digits are not checked
                                                        // here.
                                                        if (pinKu.getText().toString().length() == 6) {
                                                            // The partner ID may be empty or exactly 7 or 9
                                                            // characters long, matching the two lengths handled
                                                            // by the prefill in onCreate.
                                                            if (idPartnerKu.getText().toString().length() == 7 || idPartnerKu.getText().toString().length() == 9 || idPartnerKu.getText().toString().isEmpty()) {
                                                                final JsonBuilder requestJson = new JsonBuilder();

                                                                // Only phone, email and app version name go in this
                                                                // request; name, partner ID, password and PIN are
                                                                // passed to OTP through the intent instead.
                                                                requestJson.append2(getString(R.string.MSISDN), noTelp.getText().toString());
                                                                requestJson.append2(getString(R.string.EMAIL), emKu.getText().toString());

                                                                requestJson.append2(getString(R.string.VERSIONAPPS), AppVersion.getVersionName());

                                                                String paramData = requestJson.toString();
                                                                // Blocking network call, which is why the whole
                                                                // method body runs on the worker thread. Endpoint
                                                                // index 33 comes from ApiUrls.
                                                                String hasil = ApiClient.post(ApiUrls.getUrl(33), paramData, getString(R.string.DEFAULT));

                                                                JSONObject jsonObject = new JSONObject(hasil);
                                                                // Success means the RC field equals the SUCCESS
                                                                // string. A missing RC or DESCRIPTION key throws
                                                                // from JSONObject.get and lands in the catch block.
                                                                if (jsonObject.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                                                                    SessionStore.resetInstance();
                                                                    Intent berikutnya = new Intent(Registration.this, OTP.class);
                                                                    // Single and double quotes are stripped from the
                                                                    // name before it is passed on.
                                                                    berikutnya.putExtra(getString(R.string.NAME), AppUtils.replaceAll(AppUtils.replaceAll(nmKu.getText().toString(), "'", ""), "\"", ""));
                                                                    berikutnya.putExtra(getString(R.string.EMAIL), emKu.getText().toString());
                                                                    berikutnya.putExtra(getString(R.string.MSISDN), noTelp.getText().toString());
                                                                    berikutnya.putExtra(getString(R.string.UPLINE), idPartnerKu.getText().toString());
                                                                    berikutnya.putExtra(getString(R.string.HARDWAREID), PaymentState.getInstance().getProvider());
                                                                    berikutnya.putExtra(getString(R.string.PASSWORD), pwKu.getText().toString());
                                                                    berikutnya.putExtra(getString(R.string.PIN), pinKu.getText().toString());
                                                                    dh.dismissDialogOnUiThread();
                                                                    // Started for a result so onActivityResult can react
                                                                    // to code 393 when OTP returns.
                                                                    startActivityForResult(berikutnya, 393);

                                                                } else if (jsonObject.get(getString(R.string.DESCRIPTION)).toString().contains(getString(R.string.VERSI))) {
                                                                    dh.dismissDialogOnUiThread();
                                                                    final String[] val = AppUtils.splitString(jsonObject.get(getString(R.string.DESCRIPTION)).toString(), '#');
                                                                    // Dialog creation is posted to the main looper
                                                                    // because this code runs on the worker thread.
                                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                                    handler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            SweetAlertDialog dialog = new SweetAlertDialog(self, SweetAlertDialog.NORMAL_TYPE);
                                                                            dialog.setContentText(val[0]);
                                                                            dialog.setConfirmText("OK");
                                                                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                @Override
                                                                                public void onClick(SweetAlertDialog progressDialog2) {
                                                                                    progressDialog2.dismissWithAnimation();
                                                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                                                    browserIntent.setData(Uri.parse(val[1]));
                                                                                    self.startActivity(browserIntent);
                                                                                }
                                                                            });
                                                                            dialog.show();
                                                                        }
                                                                    });

                                                                } else {
                                                                    // Any other server refusal shows its description as
                                                                    // the message.
                                                                    dh.showExpiryDialog(Registration.this, jsonObject.get(getString(R.string.DESCRIPTION)).toString());
                                                                }
                                                            } else {
                                                                dh.showErrorDialog(Registration.this, "Kode referal berisi 9 digit atau dikosongkan jika tidak punya kode referral");
                                                            }

                                                        } else {
                                                            dh.showExpiryDialog(self, getString(R.string.INFO_PANJANG_PIN));
                                                        }
                                                    } else {
                                                        dh.showExpiryDialog(self, getString(R.string.KOMBINASI_HURUF_ANGKA));
                                                    }
                                                } else {
                                                    dh.showExpiryDialog(self, getString(R.string.INFO_PASSWORD_MINIMAl));
                                                }
                                            } else {
                                                dh.showExpiryDialog(self, getString(R.string.INFO_HANDPHONE_SALAH));
                                            }
                                        } else {
                                            dh.showExpiryDialog(self, getString(R.string.INFO_HANDPHONE_KOSONG));
                                        }
                                    } else {
                                        dh.showExpiryDialog(self, getString(R.string.INFO_EMAIL_FORMAT));
                                    }
                                } else {
                                    dh.showExpiryDialog(self, getString(R.string.INFO_EMAIL_KOSONG));
                                }
                            } else {
                                dh.showExpiryDialog(self, getString(R.string.INFO_KOMBINASI_NAMA));
                            }
                        } else {
                            dh.showExpiryDialog(self, getString(R.string.INFO_NAMA_PENDEK));
                        }
                    } else {
                        dh.showExpiryDialog(self, getString(R.string.INFO_NAMA_KOSONG));
                    }

                } catch (Exception e) {
                    // Network, JSON and missing-key failures all end here. They are logged and the
                    // user is told that the request failed.
                    AppUtils.logDebug("ambil-toke gagal ambil2 token" + e.toString());
                    // Besides the debug log, the exception is passed to ApiClient.logException
                    // before the generic request-failed dialog is shown.
                    ApiClient.logException(e);
                    dh.showErrorDialog(self, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        }).start();
    }
}
