/*
 * Builds the insurance purchase screen for the code passed in PRODUCT_CODE. onCreate takes the
 * header name from MenuCache.insuranceProducts and fills the premium spinner from matching
 * MenuCache.productPrices entries. It also fills the parallel productIds list and pre-fills the
 * number field from PaymentState. The pay button runs showConfirmDialog, which checks the inputs
 * and asks for a PIN. It then hands the chosen product id, number, PIN and name to
 * DenomAdapter.submitPurchase.
 */
package com.dji.koinpay.transaction;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.PasswordView;

import app.adapter.DenomAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;
import app.common.PaymentState;

import java.util.ArrayList;
import java.util.List;

/**
 * Pembelian asuransi: premi dari MenuCache.productPrices, konfirmasi PIN, bayar, lalu struk.
 */
public class PaymentAsuransi extends NfcActivity {

    public String productName;
    public Spinner premiSpinner;
    public EditText nomorField;
    /**
     * Filled in step with the spinner's labels, so the spinner's selected position indexes
     * straight into this list to find the product id.
     */
    public List<String> productIds = new ArrayList<String>();

    public void showConfirmDialog() {
        // An empty list means no price key matched the product code, so the spinner has no item to
        // select and reading a position would fail.
        if (productIds.isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.INFO_PILIH_PRODUK), Toast.LENGTH_SHORT).show();
            return;
        }
        if (nomorField.getText().toString().isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.INFO_INPUT_NOMOR_DULU), Toast.LENGTH_SHORT).show();
            return;
        }
        final String productId = productIds.get(premiSpinner.getSelectedItemPosition());
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final PasswordView passwordView = dialogView.findViewById(R.id.txtPasswordDialog);
        // Turns the dialog's field into a hidden numeric PIN entry with a number keypad.
        passwordView.applyTextInputType();
        TextView confirmText = dialogView.findViewById(R.id.lblcfmPay);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setText("Anda yakin untuk melakukan pembelian asuransi " + productName + " " + premiSpinner.getSelectedItem().toString() + " ?");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the length is checked here; whether a six-character PIN is correct is left
                // to the purchase call. On a wrong length the toast shows and the dialog still
                // closes, as it does for any positive button.
                if (passwordView.getText().toString().length() != 6) {
                    Toast.makeText(getBaseContext(), getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT).show();
                } else {
                    DenomAdapter.submitPurchase(PaymentAsuransi.this, productId, nomorField.getText().toString(), passwordView.getText().toString(), productName);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_payment_asuransi);

        String productCode = getIntent().getStringExtra("PRODUCT_CODE");
        // Element 0 of the cached insurance entry serves as the display name, used for the header
        // and the confirmation text.
        productName = MenuCache.insuranceProducts.get(productCode)[0].toString();
        ((TextView) findViewById(R.id.lblBacklyt)).setText(productName);
        findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // "9067" berisi dua produk, 906 dan 907; kode lain hanya tiga angkanya sendiri
        String prefixes = productCode.equals("9067") ? "906,907" : productCode;
        List<String> premi = new ArrayList<String>();
        // Spinner order follows the map's key order. Ids and labels are added together in this
        // loop, which keeps their positions aligned.
        for (String productId : MenuCache.productPrices.keySet()) {
            // For code "9067" the prefix text is "906,907", so an id such as "90612" is kept
            // because "906" occurs in it. Ids of three characters or fewer are skipped so
            // substring cannot throw.
            if (productId.length() > 3 && prefixes.contains(productId.substring(0, 3))) {
                productIds.add(productId);
                // Element 0 of the price entry is formatted with AppUtils.formatCurrency after the
                // "Premi Rp. " label.
                premi.add("Premi Rp. " + AppUtils.formatCurrency(MenuCache.productPrices.get(productId)[0].toString()));
            }
        }
        premiSpinner = findViewById(R.id.spinAsuransiPremi);
        ArrayAdapter<String> premiAdapter = new ArrayAdapter<String>(this, R.layout.spiner_item, premi);
        premiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        premiSpinner.setAdapter(premiAdapter);

        nomorField = findViewById(R.id.txtAsuransiNomor);
        // Starts the number field with the reference number held in the shared PaymentState
        // singleton.
        nomorField.setText(PaymentState.getInstance().getReferenceNumber());

        findViewById(R.id.btnAsuransiBayar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
    }
}
