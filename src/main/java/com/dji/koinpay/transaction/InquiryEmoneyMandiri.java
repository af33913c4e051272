/*
 * Screen for choosing a denomination for a card product. It reads the product, an optional
 * favorite and an optional "model" LoanCustomer from the intent, and fills the number field from
 * the customer or from the favorite. It then lists MenuCache voucher nominal items in a
 * DenominationAdapter, which also gets this activity, the product, its alias and the customer,
 * which may be null.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppUtils;
import app.common.MenuCache;
import app.adapter.DenominationAdapter;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.LoanCustomer;

public class InquiryEmoneyMandiri extends NfcActivity {

    public BillProduct product;
    public Credentials favorite;
    /**
     * Static, so it points at the number field of the most recently created instance and can be
     * reached from outside without an instance.
     */
    public static TextView tagihanView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(),this);
        setContentView(R.layout.activity_inquiry_vgames);
        Intent i = getIntent();
        product = (BillProduct) i.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) i.getSerializableExtra(getString(R.string.FAVORITE_PARAM));
        // With a "model" customer, its number fills the field and the field is disabled. Without
        // one, a snackbar asks for the card number to be typed in by hand.
        LoanCustomer customer = (LoanCustomer) i.getSerializableExtra("model");
        tagihanView = (TextView) findViewById(R.id.txtInqtagihan);
        if(customer!=null){
            tagihanView.setText(customer.getNumber());
            // Disables the inq_idpel layout so that the number taken from the customer cannot be
            // edited.
            findViewById(R.id.inq_idpel).setEnabled(false);
        }else{
            ((TextInputLayout) findViewById(R.id.inq_idpel)).setHint(product.getInputHint());
            SnackbarHelper.show(
                    "Smartphone anda tidak support NFC atau NFC dinonaktifkan, silahkan input nomor kartu secara manual",
                    this
            );
        }
        // This runs after the customer branch, so a favorite's customer id replaces the number.
        if(favorite!=null)
            tagihanView.setText(favorite.getCustomerId());
        CustomGridView gvProduk = findViewById(R.id.inqListDenom);
        // The customer is passed on even when null, so the adapter receives both the manual and
        // the customer case.
        DenominationAdapter adapter = new DenominationAdapter(getBaseContext(), MenuCache.getVoucherNominalItems(),this,product.getAlias(),customer,product);
        gvProduk.setAdapter(adapter);
        // Back just finishes, with nothing saved.
        findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(product.getProductName());
        ((TextView) findViewById(R.id.lblInqTagihan)).setText(product.getCustomerIdLabel());
        ((ImageView) findViewById(R.id.imgInqtagihan)).setImageResource(product.getIconRes());
    }
}
