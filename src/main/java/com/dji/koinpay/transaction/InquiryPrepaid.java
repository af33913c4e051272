/*
 * Sets up the prepaid purchase screen: it fills the number field from a favorite if one is given,
 * shows a grid of MenuCache's nominal items through DenomListAdapter, and labels the input, hint,
 * title and icon from the product in the intent. The switch state and the input view are kept in
 * static fields.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.DenomListAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;

public class InquiryPrepaid extends NfcActivity {

    /**
     * Static, so it outlives this instance and is not reset in onCreate; a new screen keeps the
     * last value until the switch is toggled.
     */
    public static boolean prepaidSwitchOn;
    /**
     * Static as well: it points at the input of the most recently created screen and can be
     * reached without a reference to the activity.
     */
    public static TextView inquiryText;
    public BillProduct product;
    public Credentials favorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(this.getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_prepaid);
        Intent data = getIntent();
        product = (BillProduct) data.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) data.getSerializableExtra(getString(R.string.FAVORITE_PARAM));

        inquiryText = findViewById(R.id.txtInqtagihan);
        if (favorite != null) {
            inquiryText.setText(favorite.getCustomerId());
        }

        CustomGridView gridList = findViewById(R.id.inqListDenom);
        // The adapter is given this activity and the current nominal items; the grid shows
        // whatever MenuCache holds at creation.
        DenomListAdapter listAdapter = new DenomListAdapter(getBaseContext(), MenuCache.getNominalItems(), this);
        gridList.setAdapter(listAdapter);

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.lblBacklyt);
        title.setText(product.getProductName());
        TextView label = findViewById(R.id.lblInqTagihan);
        label.setText(product.getCustomerIdLabel());

        TextInputLayout idTextBox = findViewById(R.id.inq_idpel);
        idTextBox.setHint(product.getInputHint());

        ImageView imageView = findViewById(R.id.imgInqtagihan);
        imageView.setImageResource(product.getIconRes());

        SwitchUIView prepaidSwitch = findViewById(R.id.swcInqPre);
        prepaidSwitch.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView v, boolean isOn) {
                prepaidSwitchOn = isOn;
            }
        });
    }

    /**
     * onPause and onStop do nothing beyond the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
