/*
 * Collects a donation form (phone, name, email, address, donation type from a spinner, amount),
 * checks it inside a PIN confirmation dialog and posts it to the payment server. onCreate binds
 * the views into public fields and wires the donate button, which opens the dialog only when
 * PaymentState reports a logged-in user. The dialog's positive button validates the PIN and then
 * the fields in order, and hands the PIN and a six-element string array to submitDonation, which
 * sends the request off the UI thread. On a success code it opens PaymentResult with a
 * PaymentReceipt built from the raw response; other codes show an error dialog or log out.
 */
package com.dji.koinpay.transaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.helper.component.PasswordView;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.common.SessionStore;
import app.base.NfcActivity;
import app.network.ApiClient;
import app.network.ApiUrls;
import payment.bill.model.PaymentReceipt;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends NfcActivity, whose static logout is called when the server reports an invalid session.
 */
public class PaymentDompetDuafa extends NfcActivity {

    /**
     * Looked up again on every buildConfirmDialog call; only its context is used, to inflate the
     * dialog view and create the AlertDialog.
     */
    public LinearLayout layout;
    /**
     * The form views below are bound once in onCreate and are null before it runs; the dialog's
     * click handler reads them through the static getters at the moment YA is pressed.
     */
    public EditText nominalField;
    /**
     * Its selected item text is both shown in the confirmation question and sent as the DENOM
     * value, so the adapter filled from R.array.dompetDuafa must not be empty, or getSelectedItem
     * returns null.
     */
    public Spinner jenisSpinner;
    public EditText phoneField;
    public EditText namaField;
    public EditText emailField;
    public EditText alamatField;


    /**
     * Builds and shows a fresh dialog from a newly inflated confirm_dialog view on each call, so
     * no PIN or state carries over between taps.
     */
    public final void buildConfirmDialog() {
        layout = (LinearLayout) findViewById(R.id.lytdmpDuafa);
        LayoutInflater li = LayoutInflater.from(layout.getContext());

        // inflate view dialog konfirmasi
        View promptsView = li.inflate(R.layout.confirm_dialog, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(layout.getContext());
        //menginisialisasi txtPIn

        alertDialogBuilder.setView(promptsView);
        final PasswordView txtPinDialog = (PasswordView) promptsView.findViewById(R.id.txtPasswordDialog);
        txtPinDialog.applyTextInputType();

        final TextView cfmPay = (TextView) promptsView.findViewById(R.id.lblcfmPay);
        cfmPay.setVisibility(View.VISIBLE);
        ((TextView) promptsView.findViewById(R.id.lblcfmPay)).setText("Anda yakin untuk melakukan donasi " + jenisSpinner.getSelectedItem().toString() + " ?");
        // Not cancelable, so back presses and outside taps leave it open; only the YA or TIDAK
        // buttons close it.
        alertDialogBuilder.setCancelable(false);
        // Captured so the static submitDonation gets this activity as the Activity that hosts its
        // dialogs and starts PaymentResult.
        final PaymentDompetDuafa dompet = this;
        alertDialogBuilder.setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
            // AlertDialog dismisses itself after any button click, so when a check below fails the
            // toast shows with the dialog already gone and the user must tap donate again.
            public void onClick(DialogInterface dialog, int id) {

                boolean pin_valid = true;

                // The PIN must be exactly six characters; length is the only local check before
                // the PIN is sent.
                if ((txtPinDialog.getText().toString().length() != 6)) {
                    pin_valid = false;
                    Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT);
                    toast.show();
                }


                if (pin_valid) {
                    // Index order is a contract with submitDonation: 0 phone, 1 name, 2 email, 3
                    // address, 4 donation type, 5 amount.
                    String[] datasubmit = new String[6];

                    // The phone is taken untrimmed, unlike the next three fields, so surrounding
                    // spaces count toward its 8 to 14 length limit.
                    datasubmit[0] = getPhoneField(PaymentDompetDuafa.this).getText().toString();
                    datasubmit[1] = getNamaField(PaymentDompetDuafa.this).getText().toString().trim();
                    datasubmit[2] = getEmailField(PaymentDompetDuafa.this).getText().toString().trim();
                    datasubmit[3] = getAlamatField(PaymentDompetDuafa.this).getText().toString().trim();
                    datasubmit[4] = getJenisSpinner(PaymentDompetDuafa.this).getSelectedItem().toString();
                    datasubmit[5] = getNominalField(PaymentDompetDuafa.this).getText().toString();


                    // Checks run in this order and only the first failure shows a toast. Example:
                    // phone '0812345' has 7 characters and is rejected here before the name is
                    // looked at; '081234567890' has 12 and passes.
                    if ((datasubmit[0].length() < 8) || (datasubmit[0].length() > 14)) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_HANDPHONE_SALAH), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[1].isEmpty()) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_NAMA_KOSONG), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[2].length() < 5) {

                        // The email must have at least five characters and contain '@'; for
                        // example 'a@b' has only 3 characters and is rejected here even though it
                        // contains '@'.
                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_EMAIL_FORMAT), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (!datasubmit[2].contains("@")) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_EMAIL_FORMAT), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[2].indexOf("@") == -1) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_EMAIL_FORMAT), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[3].isEmpty()) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_ALAMAT_KOSONG), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[4].isEmpty()) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_DONASI_KOSONG), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (datasubmit[5].isEmpty()) {

                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_NOMINAL_DONASI_KOSONG), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (Integer.parseInt(datasubmit[5]) < 100000) {

                        // The amount is parsed as a decimal int and must be at least 100000:
                        // '99000' is rejected here, '100000' goes on to submitDonation.
                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_NOMINAL_DONASI_UNDER), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Reached only when every check passes; the PIN is passed as typed and is
                        // hashed inside submitDonation.
                        submitDonation(dompet, txtPinDialog.getText().toString(), datasubmit);
                    }
                }

            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    /*
    Method untuk submit donasi
     */
    public static void submitDonation(final Activity activity, final String pin, final String[] datasubmit) {

        // Static, so it relies only on its arguments and the PaymentState singleton; the loading
        // dialog is shown on the calling thread before the request thread starts.
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(activity);

        // sendRequest returns the server's reply as a string, so the call blocks and runs on its
        // own thread; all handling after it works from that response.
        Thread thread;
        thread =
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Several request fields come from this singleton rather than the
                            // form, e.g. getCustomerId goes under SESSIONID and getAmount under
                            // MERCHANTID.
                            PaymentState session = PaymentState.getInstance();
                            //membuat string builder baru
                            JsonBuilder jsonBuilder = new JsonBuilder(128);

                            jsonBuilder.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                            jsonBuilder.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                            // The same literal product code is also the third argument to
                            // sendRequest; the two must be changed together.
                            jsonBuilder.append2(activity.getString(R.string.PRODUCTID), "790001");
                            jsonBuilder.append2(activity.getString(R.string.NAME), datasubmit[1]);
                            jsonBuilder.append2(activity.getString(R.string.EMAIL), datasubmit[2]);
                            jsonBuilder.append2(activity.getString(R.string.TMPSATU), datasubmit[3]);

                            jsonBuilder.append2(activity.getString(R.string.DENOM), datasubmit[4]);

                            // The amount goes out twice, as TAGIHAN and TOTAL, each through
                            // padLeft with '0' and width 12, while ADMIN is built from "0" the
                            // same way, so the total equals the bill with no fee added.
                            jsonBuilder.append2(activity.getString(R.string.TAGIHAN), AppUtils.padLeft(datasubmit[5], '0', 12));
                            jsonBuilder.append2(activity.getString(R.string.ADMIN), AppUtils.padLeft("0", '0', 12));
                            jsonBuilder.append2(activity.getString(R.string.TOTAL), AppUtils.padLeft(datasubmit[5], '0', 12));
                            jsonBuilder.append2(activity.getString(R.string.CUSTOMERID), datasubmit[0]);
                            // The PIN is sent through AppUtils.md5, never as typed.
                            jsonBuilder.append2(activity.getString(R.string.PIN), AppUtils.md5(pin));
                            // A new REFERENCEID is made by generateTimestampId(12) for each
                            // submission.
                            jsonBuilder.append2(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                            jsonBuilder.append2(activity.getString(R.string.MERCHANTNAME), session.getTransactionId());
                            jsonBuilder.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                            jsonBuilder.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                            String response = ApiClient.sendRequest(ApiUrls.getUrl(25), jsonBuilder.toString(), "790001");
                            //mengubah response ke json
                            JSONObject rsp = new JSONObject(response);

                            // Balance and points are refreshed before the RC check, so they are
                            // saved whenever DEPOSIT is non-empty, even if the donation fails;
                            // POIN must then be present too.
                            if (!rsp.get(activity.getString(R.string.DEPOSIT)).toString().isEmpty()) {

                                session.setStatusCode(rsp.get(activity.getString(R.string.DEPOSIT)).toString());
                                session.setTotalCount(rsp.get(activity.getString(R.string.POIN)).toString());
                                SessionStore.getInstance().saveBalance(session.getStatusCode());
                                SessionStore.getInstance().savePoints(session.getTotalCount());
                            }

                            //response berhasil
                            if (rsp.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {

                                // Dismiss the loading dialog before leaving; the PaymentReceipt
                                // wraps the raw response string and PaymentResult reads it back
                                // under the same PRODUK_PARAM key.
                                dialogHelper.dismissDialogOnUiThread();
                                Intent i = new Intent(activity.getBaseContext(), PaymentResult.class);
                                i.putExtra(activity.getString(R.string.PRODUK_PARAM), new PaymentReceipt(response, "Dompet Dhuafa"));
                                activity.startActivity(i);
                                // Finishing removes the form, so going back from the receipt does
                                // not return to it.
                                activity.finish();
                            }
                            //sesi tidak valid, logout
                            else if (rsp.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                                NfcActivity.logout(activity);
                            }
                            //rc45
                            else if (rsp.get(activity.getString(R.string.RC)).toString().equals("45")) {
                                // RC 45 and any other non-success code both show the server's
                                // DESCRIPTION text.
                                dialogHelper.showErrorDialog(activity, rsp.get(activity.getString(R.string.DESCRIPTION)).toString());
                            }
                            //jika rc bukan sukses
                            else {
                                dialogHelper.showErrorDialog(activity, rsp.get(activity.getString(R.string.DESCRIPTION)).toString());

                            }


                        } catch (Exception e) {
                            // Any failure (network, JSON parsing or a missing key) is logged,
                            // reported through ApiClient.logError and shown as the generic
                            // request-failed message.
                            Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                            e.printStackTrace();
                            ApiClient.logError(e);
                            dialogHelper.showErrorDialog(activity, activity.getString(R.string.INFO_GAGAL_REQUEST));

                        }


                    }

                });
        thread.start();
    }


    public static void showConfirmDialog(PaymentDompetDuafa dompet) {
        dompet.buildConfirmDialog();
    }

    /**
     * These static getters give the dialog's click handler the form fields; it reads them only
     * when YA is pressed, so it sees the values as typed at that moment.
     */
    public static EditText getPhoneField(PaymentDompetDuafa dompet) {
        return dompet.phoneField;
    }

    public static EditText getNamaField(PaymentDompetDuafa dompet) {
        return dompet.namaField;
    }

    public static EditText getEmailField(PaymentDompetDuafa dompet) {
        return dompet.emailField;
    }

    public static EditText getAlamatField(PaymentDompetDuafa dompet) {
        return dompet.alamatField;
    }

    public static Spinner getJenisSpinner(PaymentDompetDuafa dompet) {
        return dompet.jenisSpinner;
    }

    public static EditText getNominalField(PaymentDompetDuafa dompet) {
        return dompet.nominalField;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_payment_dompet_duafa);

        // inisialisasi komponen
        jenisSpinner = (Spinner) findViewById(R.id.cbxDDJenis);
        //inisialisasi edittext
        phoneField = (EditText) findViewById(R.id.txtDDPhone);
        namaField = (EditText) findViewById(R.id.txtDDNama);
        alamatField = (EditText) findViewById(R.id.txtDDAlamat);
        nominalField = (EditText) findViewById(R.id.txtDDNominal);
        emailField = (EditText) findViewById(R.id.txtDDEmail);
        //membuat onclick button
        findViewById(R.id.btnDDDonasi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, Login opens and this form is finished, so anything typed
                // here is lost and the user must open the form again.
                if (PaymentState.getInstance().isLoggedIn()) {
                    showConfirmDialog(PaymentDompetDuafa.this);
                } else {
                    startActivity(new Intent(PaymentDompetDuafa.this, Login.class));
                    finish();
                }
            }
        });
        //inisialisasi dan onclick button back yg ada di bar semua layout
        ImageView btnbacklyt = (ImageView) findViewById(R.id.imgbacklyt);
        btnbacklyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //inisialisasi title layout
        (((TextView) findViewById(R.id.lblBacklyt))).setText("Dompet Dhuafa");

        //memanggil adapter spinner
        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.dompetDuafa));
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spiner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        jenisSpinner.setAdapter(dataAdapter);
        // Only the spinner's background is tinted; items use spiner_item and the dropdown the
        // platform's simple_spinner_dropdown_item layout.
        jenisSpinner.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }
}
