/*
 * Inquiry screen for a bill product that is paid by period. It reads a BillProduct and an optional
 * favorite Credentials from the intent and fills the input and labels from them. It also builds a
 * spinner of the next twelve months, and the switch and the spinner keep switchChecked and
 * periodIndex current. Either inquiry button sends the product, the input field and those two
 * values to PaymentActions.inquiryPeriod.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.MenuCache;
import app.adapter.BillAdapter;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;

import java.util.ArrayList;
import java.util.List;

public class InquiryDropdown extends NfcActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public BillProduct product;
    public Credentials favorite;
    /**
     * Mirrors the switch state through its listener and is passed to the inquiry as is.
     */
    public boolean switchChecked = false;
    public EditText inputField;


    public void submitInquiry(){
        // Only an empty string is refused, so input made only of spaces still goes through to the
        // inquiry.
        if (inputField.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getBaseContext(), getString(R.string.INFO_INPUT_NOMOR_DULU), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // The alias is always overwritten with the BPJSKES string before the inquiry, whatever
            // the product.
            product.setAlias(getString(R.string.BPJSKES));
            // Passes the EditText itself rather than its text, so the inquiry reads the field's
            // content on its own.
            PaymentActions.inquiryPeriod(this, switchChecked, periodIndex, product, inputField);
        }
    }

    @Override
    public void onClick(View v) {
        // Back returns early; both inquiry buttons lead to the same submit, so the main button and
        // the footer button behave alike.
        if (v.getId() == R.id.imgbacklyt) {
            finish();
            return;
        }
        if (v.getId() == R.id.btnInquiryBPJSKes) {
            submitInquiry();
        }
        if (v.getId() == R.id.btnInquiryBPJSKes2) {
            submitInquiry();
        }

    }

    /**
     * A 1-based index into the month list; it starts at 1, the current month, and onItemSelected
     * keeps it updated.
     */
    public int periodIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_dropdown);
        Intent i = getIntent();
        product = (BillProduct) i.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) i.getSerializableExtra(getString(R.string.FAVORITE_PARAM));
        if (product.getProductCode() == null)
            System.exit(0);

        inputField = findViewById(R.id.txtInqBPJSKes);
        // Special products take free text instead of the input type set in the layout.
        if(product.isSpecial()){
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (favorite != null) {
            // A favorite prefills the customer id, which the user can still edit.
            inputField.setText(favorite.getCustomerId());
        }

        CustomGridView gvProduk = findViewById(R.id.inqListProduct);
        BillAdapter adapter = new BillAdapter(getBaseContext(), MenuCache.getMenuItems());
        // With more than five menu items, the single inquiry button is hidden and the footer is
        // shown instead.
        if (MenuCache.getMenuItems().size() > 5) {
            findViewById(R.id.btnInquiryBPJSKes).setVisibility(View.GONE);
            findViewById(R.id.lytInquiryBPJSKesFooter).setVisibility(View.VISIBLE);
        }
        gvProduk.setAdapter(adapter);
        findViewById(R.id.imgbacklyt).setOnClickListener(this);
        ((TextView) findViewById(R.id.lblBacklyt)).setText(product.getProductName());
        ((TextView) findViewById(R.id.lblInqBPJSKes)).setText(product.getCustomerIdLabel());
        ((TextInputLayout) findViewById(R.id.inq_noVA)).setHint(product.getInputHint());
        ((ImageView) findViewById(R.id.imgInqBPJSKes)).setImageResource(product.getIconRes());
        final SwitchUIView switchBtn = findViewById(R.id.swcInqPre);
        switchBtn.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView view, boolean isChecked) {
                switchChecked = isChecked;
            }
        });
        List<String> categories = new ArrayList<>();
        // Month and year are read as two separate timestamps and parsed as ints.
        int currentMonth = Integer.parseInt(AppUtils.currentTimestamp("MM"));
        int currentYear = Integer.parseInt(AppUtils.currentTimestamp("yyyy"));
        // the next twelve months, wrapping into the following year
        for (int month = currentMonth; month < currentMonth + 12; month++) {
            // The highest month is currentMonth + 11, at most 23, so a single subtraction of 12 is
            // always enough. For example, with currentMonth 11 the list is 11 and 12 of this year,
            // then 1 to 10 of next year.
            if (month > 12)
                categories.add(AppUtils.monthNumberToName(month - 12) + " " + (currentYear + 1));
            else
                categories.add(AppUtils.monthNumberToName(month) + " " + currentYear);
        }
        Spinner spinner = findViewById(R.id.spinPeriode);
        spinner.setOnItemSelectedListener(this);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spiner_item, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // Tints the spinner's background arrow dark gray.
        spinner.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.btnInquiryBPJSKes).setOnClickListener(this);
        findViewById(R.id.btnInquiryBPJSKes2).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Converts the 0-based position to the 1-based period; choosing the third month gives
        // periodIndex 3.
        periodIndex = pos + 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
