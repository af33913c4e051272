/*
 * Shows a bank transfer form with destination number, amount and a bank picker, and sends it
 * through PaymentActions.inquiryPayment. onCreate reads the product from the intent, wires the
 * back button and makes the bank field open showBankDialog on touch. That dialog filters the
 * MenuCache menu list as the user types, and on dismiss the bank field shows the label of a
 * flagged item. The transfer button reads the same shared list and sends the first flagged bank's
 * value with the number and amount.
 */
package com.dji.koinpay.transaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;
import com.google.android.material.textfield.TextInputLayout;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.MenuCache;
import app.adapter.SearchAdapter;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.PaymentOption;

import java.util.ArrayList;

/**
 * Bank transfer inquiry screen. The bank comes from the shared MenuCache menu, chosen through
 * a search dialog and marked by isSelected.
 */
public class InquiryTransferBank extends NfcActivity {
    public BillProduct product;
    public EditText numberField;
    public EditText nominalField;
    public EditText bankField;
    /**
     * Holds what MenuCache.getMenuItems() returned; the dialog is built over it while the transfer
     * button reads the flags back from MenuCache.
     */
    public ArrayList<PaymentOption> banks;
    /**
     * Replaced on every showBankDialog call; the text watcher of the open dialog filters through
     * the current one.
     */
    public SearchAdapter bankAdapter;
    public Dialog searchDialog;
    /**
     * Passed to inquiryPayment; nothing in this class changes it from false.
     */
    public boolean checkBalance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inquiry_transfer);
        Intent intent = this.getIntent();
        product = (BillProduct) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));

        TextView txtTitle = (TextView) findViewById(R.id.lblBacklyt);
        txtTitle.setText(product.getProductName());

        ImageView imgBack = (ImageView) findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(InquiryTransferBank.this);
                finish();
            }
        });

        numberField = (EditText) findViewById(R.id.txtInqnumber);
        nominalField = (EditText) findViewById(R.id.txtInqNominal);
        bankField = (EditText) findViewById(R.id.inq_list_bank);
        bankField.setVisibility(View.VISIBLE);
        banks = MenuCache.getMenuItems();
        // Opens the picker when the finger lifts. Returning true consumes that event, so the
        // EditText does not handle it as its own tap. Other events return false and pass through.
        bankField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showBankDialog();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btnInquiryTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the first flagged bank, using its value as the bank code; setting i
                // to the size ends the loop. With no flagged bank nothing is sent and no message
                // is shown.
                ArrayList<PaymentOption> menuItems = MenuCache.getMenuItems();
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).isSelected()) {
                        product.setAlias("Transfer Bank");
                        PaymentActions.inquiryPayment(InquiryTransferBank.this,
                                menuItems.get(i).getValue(),
                                numberField.getText().toString(), nominalField.getText().toString(),
                                product,
                                bankField,
                                numberField,
                                nominalField,
                                checkBalance);
                        i = menuItems.size();
                    }
                }

            }
        });
    }

    /**
     * Each call builds a new full-screen dialog and adapter over banks, with the search hint
     * replaced by the bank-search text.
     */
    public void showBankDialog() {
        // The adapter from the previous opening, if any, gets resetFilter before a new one
        // replaces it; on the first opening this is skipped.
        if (banks != null && bankAdapter != null) {
            bankAdapter.resetFilter();
        }
        searchDialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        searchDialog.setContentView(R.layout.popup_search_pdam);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextInputLayout searchLabel = (TextInputLayout) searchDialog.findViewById(R.id.inputLayout);
        searchLabel.setHint(getString(R.string.INFO_CARI_BANK));
        RecyclerView recyclerView = (RecyclerView) searchDialog.findViewById(R.id.recycler_view);
        EditText editText = (EditText) searchDialog.findViewById(R.id.searchText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // bankAdapter is assigned below before show(), so it is set by the time the user
                // can type.
                bankAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bankAdapter = new SearchAdapter(searchDialog, banks, this);
        recyclerView.setAdapter(bankAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchDialog.show();

        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Scans the whole list without stopping, so with several flagged banks the field
                // shows the last label while the button sends the first.
                for (int i = 0; i < MenuCache.getMenuItems().size(); i++) {
                    if (MenuCache.getMenuItems().get(i).isSelected()) {
                        bankField.setText(MenuCache.getMenuItems().get(i).getLabel());
                    }
                }
            }
        });
    }
}
