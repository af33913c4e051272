/*
 * Confirmation screen for an inquired bill. It reads a BillDetail from the intent and shows the
 * customer name, cut to 23 characters, and the customer id. A period row is shaped by product id,
 * followed by amount, admin fee, total and ticket id. The pay button opens a dialog that checks
 * the PIN, plus a phone number for two product ids, before calling PaymentActions.payBill. When
 * the favorite extra is "true", the customer is also sent as a favorite once the window is
 * attached. Back and both edit controls simply finish.
 */
package com.dji.koinpay.transaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.favorite.Favorite;
import com.dji.koinpay.helper.component.PasswordView;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.base.NfcActivity;
import payment.bill.model.BillDetail;

public class InquiryKonfirm extends NfcActivity implements View.OnClickListener {

    public BillDetail transaction;
    /**
     * getStringExtra can replace this with null when the extra is absent, which is why
     * onAttachedToWindow checks for null.
     */
    public String favoriteFlag = "";

    public void doPayment(final View v) {
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.confirm_dialog, null);
        // Only products 900001 and 770071 show the phone number field; the same two ids are
        // validated in the positive button.
        if (transaction.getProductId().equals("900001") || transaction.getProductId().equals("770071")) {
            dialogView.findViewById(R.id.msisdn_dialog).setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
        dialog.setView(dialogView);
        final PasswordView passwordView = (PasswordView) dialogView.findViewById(R.id.txtPasswordDialog);
        passwordView.applyTextInputType();
        final EditText msisdnInput = dialogView.findViewById(R.id.txtmsisdnDialog);
        // Not cancelable, so back or touching outside does nothing and only YA or TIDAK closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Checks run in order and stop at the first failure: a phone number shorter than 7
                // characters, then a PIN that is not exactly 6 characters. For example, a 5-digit
                // phone number shows the phone toast and skips payment.
                boolean valid = true;
                if (transaction.getProductId().equals("900001") || transaction.getProductId().equals("770071")) {
                    if (msisdnInput.getText().toString().length() < 7) {
                        Toast toast = Toast.makeText(v.getContext(), getString(R.string.INFO_NPHP_BPJS_KOSONG), Toast.LENGTH_SHORT);
                        toast.show();
                        valid = false;
                    }
                }
                if (valid) {
                    if (passwordView.getText().toString().length() != 6) {
                        Toast toast = Toast.makeText(v.getContext(), getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT);
                        toast.show();
                        valid = false;
                    }
                }
                // The phone text is passed for every product; for products whose field stays
                // hidden it is normally empty.
                if (valid)
                    PaymentActions.payBill(InquiryKonfirm.this, transaction, passwordView.getText().toString(), msisdnInput.getText().toString());
            }
        });
        dialog.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onCreate, so favoriteFlag has already been read; matching ignores case, so
        // "TRUE" also counts.
        if(favoriteFlag!=null && favoriteFlag.equalsIgnoreCase("true")){
            Favorite.sendFavoriteRequestWithName(this,transaction.getCustomerName(),transaction.getProductId(),transaction.getCustomerId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(),this);
        setContentView(R.layout.activity_inquiry_konfirm);
        Intent i = getIntent();
        transaction = (BillDetail) i.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        // The truncated name is written back into the transaction, so the favorite request also
        // receives it. For example, a 30-character name is cut to its first 23 characters.
        if (transaction.getCustomerName().length() > 23) {
            transaction.setCustomerName(transaction.getCustomerName().substring(0, 23));
        }
        ((TextView) findViewById(R.id.lblInqKonNama)).setText(transaction.getCustomerName());
        ((TextView) findViewById(R.id.lblInqKonidpel)).setText(transaction.getCustomerId());
        // Branches are checked in order. 560011 shows a balance as currency; for digit-only ids
        // the "581,582" test matches the prefixes 581 and 582 and shows a package name. A 7530
        // prefix, 550071 and 550081 hide the period row. 770071 relabels the rows for a bank
        // transfer, and any other id shows the period as plain text.
        if (transaction.getProductId().equals("560011")) {
            ((TextView) findViewById(R.id.lblInqKonInfoPeriode)).setText("Saldo anda saat ini");
            ((TextView) findViewById(R.id.lblInqKonPeriode)).setText(AppUtils.formatCurrency(transaction.getPeriod()));
        } else if ("581,582".contains(transaction.getProductId().substring(0, 3))) {
            ((TextView) findViewById(R.id.lblInqKonInfoPeriode)).setText("Nama Paket");
            ((TextView) findViewById(R.id.lblInqKonPeriode)).setText(transaction.getPeriod());
        } else if (transaction.getProductId().substring(0, 4).equals("7530")) {
            findViewById(R.id.lblInqKonInfoPeriode).setVisibility(View.GONE);
            findViewById(R.id.lblInqKonPeriode).setVisibility(View.GONE);
        } else if (transaction.getProductId().equals("770071")) {
            ((TextView) findViewById(R.id.lblInqKonInfoPeriode)).setText("Nama Bank");
            ((TextView) findViewById(R.id.lblInqKonInfoidpel)).setText("No Rekening");
            ((TextView) findViewById(R.id.lblInqKonInfoTagihan)).setText("Transfer");
            ((TextView) findViewById(R.id.lblInqKonInfoTagihanlbl)).setText("JML Transfer");
            ((TextView) findViewById(R.id.lblInqKonPeriode)).setText(transaction.getPeriod());
            ((TextView) findViewById(R.id.lblInqKonInfo)).setText("Berikut jumlah [PRODUK] anda");
        } else if (transaction.getProductId().equals("550071") || transaction.getProductId().equals("550081")) {
            findViewById(R.id.lblInqKonInfoPeriode).setVisibility(View.GONE);
            findViewById(R.id.lblInqKonPeriode).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.lblInqKonPeriode)).setText(transaction.getPeriod());
        }
        ((TextView) findViewById(R.id.lblInqKonTagihan)).setText(transaction.getAmount());
        ((TextView) findViewById(R.id.lblInqKonAdmin)).setText(transaction.getAdmin());
        ((TextView) findViewById(R.id.lblInqKonTotal)).setText(transaction.getTotal());
        ((TextView) findViewById(R.id.lblInqKonInfo)).setText(AppUtils.replaceAll(((TextView) findViewById(R.id.lblInqKonInfo)).getText().toString(), "[PRODUK]", transaction.getChannel()));
        ((TextView) findViewById(R.id.lblBacklyt)).setText(transaction.getTicketId());
        findViewById(R.id.imgbacklyt).setOnClickListener(this);
        findViewById(R.id.lblInqKonEdit).setOnClickListener(this);
        findViewById(R.id.lblInqKonEdit).setOnClickListener(this);
        findViewById(R.id.imgInqKonEdit).setOnClickListener(this);
        findViewById(R.id.btnPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPayment(v);
            }
        });

        // Read last, but onAttachedToWindow runs later than onCreate, so it still sees this value.
        favoriteFlag = i.getStringExtra(getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE));
    }

    @Override
    public void onClick(View v) {
        // Back, the edit label and the edit icon all close this screen and return to the previous
        // one.
        if (v.getId() == R.id.imgbacklyt) {
            finish();
            return;
        }
        if (v.getId() == R.id.lblInqKonEdit) {
            finish();
        }
        if (v.getId() == R.id.imgInqKonEdit) {
            finish();
        }

    }
}
