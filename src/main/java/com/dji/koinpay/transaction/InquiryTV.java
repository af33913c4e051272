/*
 * Shows a package-purchase screen whose title, label, hint and icon come from the BillProduct in
 * the launching intent, with the cached MenuCache TV package list shown through
 * DenominationAdapter2. For product code 560_561_562 only, the check button validates the selected
 * package and the customer number and then passes both to PaymentActions.inquiryOther. For any
 * other product the button frame is hidden.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.MenuCache;
import app.adapter.DenominationAdapter2;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.VehicleInfo;
import app.payment.actions.PaymentActions;

public class InquiryTV extends NfcActivity{

    /**
     * Mirrors the favorite toggle; the check button reads it at click time.
     */
    public boolean switchOn = false;
    public BillProduct product;
    public Credentials favorite;
    public TextView inputField;
    public Button checkButton;
    public FrameLayout frameButton;
    /**
     * Package picked on the last check press, taken from the cached list by the adapter's selected
     * position.
     */
    public VehicleInfo selectedPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_tv);

        ListView listDenom;
        DenominationAdapter2 denomAdapter;
        // Declared final so the check button's anonymous listener can capture the adapter.
        final DenominationAdapter2 denomUsed;
        TextInputLayout hint;

        Intent intent = getIntent();
        product = (BillProduct) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) intent.getSerializableExtra(getString(R.string.FAVORITE_PARAM));

        inputField = findViewById(R.id.txtInqtagihan);

        // A saved favorite only fills in the number; no lookup starts here.
        if(this.favorite != null){
            inputField.setText(this.favorite.getCustomerId());
        }

        SwitchUIView favToggle = findViewById(R.id.swcInqPre);
        favToggle.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView toggleSwitch, boolean isChecked) {
                switchOn = isChecked;
            }
        });

        frameButton = findViewById(R.id.frameBtnTv);
        checkButton =  findViewById(R.id.btnInquirytagihanTV);
        listDenom = findViewById(R.id.inqListDenom);
        // switchOn is passed by value, so the adapter gets the false it holds at this point; later
        // toggles change only the field.
        denomUsed = denomAdapter = new DenominationAdapter2(this.getBaseContext(), MenuCache.getTvPackageItems(), this, product.getAlias(),product, this.inputField, switchOn);
        listDenom.setAdapter(denomAdapter);
        denomAdapter.notifyDataSetChanged();

        // Only this product code is checked from this screen; for others the button is hidden
        if("560_561_562".equals(product.getProductCode())){

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // A negative selected position means no package has been picked.
                        if (denomUsed.getSelectedPosition() >= 0) {

                            selectedPackage = (VehicleInfo) MenuCache.getTvPackageItems().get(denomUsed.getSelectedPosition());

                            if (selectedPackage != null){
                                // The number must be 8 to 13 characters long; e.g. 12 digits
                                // passes, while 7 or 14 shows the wrong-number dialog.
                                if (inputField.getText().toString().length() > 7 && inputField.getText().toString().length() <= 13) {

                                    // The package price is stored as the product's note before the
                                    // inquiry, so the product passed on carries it.
                                    product.setNote(selectedPackage.getPrice());
                                    PaymentActions.inquiryOther(InquiryTV.this, selectedPackage.getCode(), inputField.getText().toString(), product, inputField, switchOn, "");
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showExpiryDialog(InquiryTV.this, "NOMOR YANG ANDA MASUKAN SALAH");
                                }
                            }else{
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showExpiryDialog(InquiryTV.this, "SILAHKAN PILIH PAKET TERLEBIH DAHULU");
                            }
                        }else{

                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showExpiryDialog(InquiryTV.this, "SILAHKAN PILIH PAKET TERLEBIH DAHULU");
                        }
                }
            });

        }else {
            frameButton.setVisibility(View.GONE);
        }

        ImageView goBack = findViewById(R.id.imgbacklyt);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView label = findViewById(R.id.lblBacklyt);
        label.setText(product.getProductName());

        label = findViewById(R.id.lblInqTagihan);
        label.setText(product.getCustomerIdLabel());

        hint = findViewById(R.id.inq_idpel);
        hint.setHint(product.getInputHint());

        ImageView operator =  findViewById(R.id.imgInqtagihan);
        operator.setImageResource(product.getIconRes());
    }
}
