/*
 * Shows a voucher or game product from the intent with a grid of denominations from
 * MenuCache.getVoucherNominalItems(). onCreate reads the note of the first denomination to set the
 * product's label, hint, input type and length limit. It then prefills an optional favorite's
 * customer id and fills the header from the product. Picking a denomination is left to
 * DenomAdapter, which is given this activity and the product alias.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppUtils;
import app.common.MenuCache;
import app.adapter.DenomAdapter;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;

/**
 * Voucher and game top-up screen. The denominations come from MenuCache's voucher nominal
 * items, whose first note decides what kind of customer input is asked for.
 */
public class InquiryVGames extends NfcActivity {
    public BillProduct product;
    public Credentials favorite;
    /**
     * Static, so it always points at the input field of the most recently created screen and can
     * be read through the class itself.
     */
    public static TextView inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_vgames);


        Intent intent = this.getIntent();
        product = (BillProduct) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) intent.getSerializableExtra(getString(R.string.FAVORITE_PARAM));
        inputView = (TextView) findViewById(R.id.txtInqtagihan);

        // Needs at least one voucher nominal item. durationDays is reused here as the maximum
        // input length: 60 for an e-mail, 20 for a phone number or other text. A blank note leaves
        // the product's own label, hint and input settings unchanged.
        if (MenuCache.getVoucherNominalItems().get(0).getNote().equalsIgnoreCase("E-MAIL")) {
            // The note is matched ignoring case; this branch asks for an e-mail address of at most
            // 60 characters.
            product.setDurationDays(60);
            product.setCustomerIdLabel(MenuCache.getVoucherNominalItems().get(0).getNote());
            product.setInputHint("Input " + MenuCache.getVoucherNominalItems().get(0).getNote());
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            InputFilter[] FilterArray = {new InputFilter.LengthFilter(product.getDurationDays())};
            inputView.setFilters(FilterArray);
        } else if (MenuCache.getVoucherNominalItems().get(0).getNote().equalsIgnoreCase("NO HANDPHONE")) {
            // Numeric keyboard with at most 20 characters; the decimal and signed flags also allow
            // a dot and a minus sign besides digits.
            product.setDurationDays(20);
            product.setCustomerIdLabel(MenuCache.getVoucherNominalItems().get(0).getNote());
            product.setInputHint("Input " + MenuCache.getVoucherNominalItems().get(0).getNote());
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            InputFilter[] FilterArray = {new InputFilter.LengthFilter(product.getDurationDays())};
            inputView.setFilters(FilterArray);
        } else if (!MenuCache.getVoucherNominalItems().get(0).getNote().trim().isEmpty()) {
            // Any other note, after trim, is used as plain text input of up to 20 characters; a
            // note of only spaces counts as blank.
            product.setDurationDays(20);
            product.setCustomerIdLabel(MenuCache.getVoucherNominalItems().get(0).getNote());
            product.setInputHint("Input " + MenuCache.getVoucherNominalItems().get(0).getNote());
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] FilterArray = {new InputFilter.LengthFilter(product.getDurationDays())};
            inputView.setFilters(FilterArray);
        }
        if (favorite != null) {
            // Set after the filters, so a longer customer id is cut to the length limit above.
            inputView.setText(favorite.getCustomerId());
        }

        CustomGridView inqListProduct = (CustomGridView) findViewById(R.id.inqListDenom);
        // The adapter gets the same voucher list, this activity and the product alias.
        DenomAdapter denomAdapter = new DenomAdapter(getBaseContext(), MenuCache.getVoucherNominalItems(), this, product.getAlias());
        inqListProduct.setAdapter(denomAdapter);


        ImageView imgBack = (ImageView) findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.lblBacklyt);
        txtTitle.setText(product.getProductName());

        TextView inqTagihanTitle = (TextView) findViewById(R.id.lblInqTagihan);
        // Read after the branch above, so when a note was set the label shows the note and the
        // hint shows "Input " followed by the note.
        inqTagihanTitle.setText(product.getCustomerIdLabel());

        TextInputLayout inq_idpel = (TextInputLayout) findViewById(R.id.inq_idpel);
        inq_idpel.setHint(product.getInputHint());

        ImageView logoImg = (ImageView) findViewById(R.id.imgInqtagihan);
        logoImg.setImageResource(product.getIconRes());
    }

}
