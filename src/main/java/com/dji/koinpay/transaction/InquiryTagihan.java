/*
 * Shows one bill product passed in the intent, collects a customer number and sends a bill inquiry
 * through PaymentActions. onCreate adapts the screen to the product. PBB gets a year spinner, an
 * optional favorite is prefilled, and the screen shows either a searchable picker field for
 * special products or a grid of MenuCache menu items. The chosen sub-product is not kept in a
 * field of this class. It is read back from the isSelected flags of the shared MenuCache list,
 * which the favorite prefill sets and which the pickers are given. submitInquiry sends the first
 * flagged item, and onDestroy refills that shared menu for two electricity product codes.
 */
package com.dji.koinpay.transaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.MenuCache;
import app.adapter.BillAdapter;
import app.adapter.SearchAdapter;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.PaymentOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Bill inquiry screen. The product comes from the intent, and the list of sub-products is the
 * shared MenuCache menu, whose isSelected flags choose what gets inquired.
 */
public class InquiryTagihan extends NfcActivity {
    public Dialog searchDialog;
    public BillProduct product;
    public Credentials favorite;
    public EditText numberInput;
    public EditText productEdit;
    /**
     * Holds what MenuCache.getMenuItems() returned, set only for special products; for other
     * products it stays null, which showSearchDialog checks before resetting an old filter.
     */
    public ArrayList<PaymentOption> products;
    /**
     * Replaced on every showSearchDialog call; the text watcher of the open dialog filters through
     * whichever adapter is current.
     */
    public SearchAdapter searchAdapter;
    /**
     * Mirrors the swcInqPre switch and is passed along with every inquiry call.
     */
    public boolean isPrePaid = false;
    /**
     * Tax year picked in the PBB spinner; stays empty for other products and is only sent when the
     * inquiry goes through a flagged menu item.
     */
    public String selectedPeriod = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_tagihan);
        Intent intent = this.getIntent();
        MenuCache.getMenuItems();
        product = (BillProduct) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) intent.getSerializableExtra(getString(R.string.FAVORITE_PARAM));
        // For this product code both inquiry buttons get the voucher-purchase text; the submit
        // flow behind them stays the same.
        if (product.getProductCode().equals("6XXXX1")) {
            Button btnInquiryTagihan = (Button) findViewById(R.id.btnInquirytagihan);
            btnInquiryTagihan.setText(getString(R.string.BELI_VOUCHER));
            Button btnInquiryTagihan2 = (Button) findViewById(R.id.btnInquirytagihan2);
            btnInquiryTagihan2.setText(getString(R.string.BELI_VOUCHER));
        }
        if (product.getProductCode() == null) {
            System.exit(0);
        }
        numberInput = (EditText) findViewById(R.id.txtInqtagihan);

        productEdit = (EditText) findViewById(R.id.edit);
        if (product.getProductCode().equals("PBB")) {
            // replaceAll takes a regex, but "PDAM" has no special characters, so each occurrence
            // in the layout hint simply becomes "PBB".
            productEdit.setHint(productEdit.getHint().toString().replaceAll("PDAM", "PBB"));
            final TextView tvPeriodLabel = (TextView) findViewById(R.id.lblInqTagSPinLabel);
            tvPeriodLabel.setVisibility(View.VISIBLE);
            final Spinner periodSpin = (Spinner) findViewById(R.id.lblInqTagSPin);
            periodSpin.setVisibility(View.VISIBLE);
            // Offers the last ten years, newest first: with a current year Y the items are Y, Y-1,
            // down to Y-9, each parsed from the yyyy timestamp and turned back into text.
            List<String> periodOption = new ArrayList<String>();
            for (int i = 0; i < 10; i++) {
                periodOption.add(Integer.toString(Integer.parseInt(AppUtils.currentTimestamp("yyyy")) - i));
            }
            periodSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the picked year as text for submitInquiry, which passes it as the
                    // period.
                    selectedPeriod = periodSpin.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spiner_item, periodOption);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            periodSpin.setAdapter(dataAdapter);
            // SRC_ATOP tints only the non-transparent pixels of the spinner background dark gray.
            periodSpin.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        }
        // Prefills the number from the favorite and marks every catalog item whose value equals
        // the favorite's product code as selected. If several match, the last label ends up in
        // productEdit.
        if (favorite != null) {
            this.numberInput.setText(favorite.getCustomerId());
            ArrayList<PaymentOption> menuItems = MenuCache.getMenuItems();
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getValue().equals(favorite.getProductCode())) {
                    this.productEdit.setText(MenuCache.getMenuItems().get(i).getLabel());
                    menuItems.get(i).setSelected(true);
                }
            }
        }

        CustomGridView inqListProduct = (CustomGridView) findViewById(R.id.inqListProduct);
        // Special products hide the grid and accept any text as the number; productEdit opens the
        // search dialog instead of being typed into.
        if (product.isSpecial()) {
            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            inqListProduct.setVisibility(View.GONE);
            productEdit.setVisibility(View.VISIBLE);
            products = MenuCache.getMenuItems();
            productEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus is dropped before the dialog opens, so the field never keeps focus
                        // and can gain it again to reopen the dialog on the next tap.
                        productEdit.clearFocus();
                        showSearchDialog();
                    }
                }
            });
        } else {
            inqListProduct.setVisibility(View.VISIBLE);
            productEdit.setVisibility(View.GONE);
            BillAdapter billAdapter = new BillAdapter(getBaseContext(),MenuCache.getMenuItems());
            // With more than five items, for example six, the first button is hidden and the
            // footer layout is shown; both buttons are wired to submitInquiry below, so either one
            // submits.
            if (MenuCache.getMenuItems().size() > 5) {
                findViewById(R.id.btnInquirytagihan).setVisibility(View.GONE);
                findViewById(R.id.lytInquiryTagihanFooter).setVisibility(View.VISIBLE);
            }
            inqListProduct.setAdapter(billAdapter);
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(InquiryTagihan.this);
                finish();
            }
        });

        // Title, input label, hint and logo are all taken from the product object passed in the
        // intent.
        TextView txtTitle = (TextView) findViewById(R.id.lblBacklyt);
        txtTitle.setText(product.getProductName());

        TextView inqTagihanTitle = (TextView) findViewById(R.id.lblInqTagihan);
        inqTagihanTitle.setText(product.getCustomerIdLabel());

        TextInputLayout inq_idpel = (TextInputLayout) findViewById(R.id.inq_idpel);
        inq_idpel.setHint(product.getInputHint());

        ImageView logoImg = (ImageView) findViewById(R.id.imgInqtagihan);
        logoImg.setImageResource(product.getIconRes());

        SwitchUIView switchPrePaid = (SwitchUIView) findViewById(R.id.swcInqPre);
        switchPrePaid.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView switchView, boolean isChecked) {
                isPrePaid = isChecked;
            }
        });

        findViewById(R.id.btnInquirytagihan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInquiry();
            }
        });

        findViewById(R.id.btnInquirytagihan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInquiry();
            }
        });

    }

    /**
     * Routes the inquiry in a fixed order. An empty number stops first. Six product codes are then
     * inquired under their own code with a fixed alias and no period. Next comes a direct product
     * inquiry when the menu is empty. Otherwise the first flagged menu item is sent. At most one
     * PaymentActions call is made per press.
     */
    public void submitInquiry() {
        // Nothing is sent for an empty number; a short toast asks for the number first.
        if (numberInput.getText().toString().isEmpty()) {
            Toast.makeText(getBaseContext(), "MASUKAN NOMOR TERLEBIH DAHULU", Toast.LENGTH_SHORT).show();
        } else if (product.getProductCode().equals("100301")) {
            product.setAlias("LISTRIK POSTPAID");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (product.getProductCode().equals("100311")) {
            product.setAlias("PASANG BARU / NON TAGLIST");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (product.getProductCode().equals("520031")) {
            product.setAlias("MNC VISION");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (product.getProductCode().equals("520051")) {
            product.setAlias("TRANSVISION");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (product.getProductCode().equals("585011")) {
            product.setAlias("FIRST MEDIA");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (product.getProductCode().equals("584011")) {
            product.setAlias("MyREPUBLIC");
            PaymentActions.inquiryOther(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid, "");
        } else if (MenuCache.getMenuItems().size() == 0
                && ("206111,212351,204111,212301,212121,212341,201111,212111,212341,212161,208021,212331,212321,212311," +
                    "212181,212191,212201,212211,212221,212231,212241,212251,212261,212261,212271,212281,212291")
                .contains(product.getProductCode())) {
            // Reached only when the menu is empty and String.contains finds the code in the
            // comma-joined list; inquiryProduct takes no alias change and no period.
            PaymentActions.inquiryProduct(this, product.getProductCode(), numberInput.getText().toString(),
                    product, numberInput, isPrePaid);
        } else {
            // Stays true unless a flagged item is found, and then drives the toast asking the user
            // to pick a product.
            boolean none = true;
            ArrayList<PaymentOption> menuItems = MenuCache.getMenuItems();
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).isSelected()) {
                    none = false;
                    // The alias becomes the item's label, and the item's value, not the product's
                    // own code, is sent as the code together with selectedPeriod.
                    product.setAlias(menuItems.get(i).getLabel());
                    PaymentActions.inquiryOther(this, menuItems.get(i).getValue(), numberInput.getText().toString(),
                            product, numberInput, isPrePaid, selectedPeriod);
                    // Setting i to the size ends the loop, so only the first flagged item is
                    // inquired even when several are flagged.
                    i = menuItems.size();
                }
            }
            if (none) {
                Toast.makeText(getBaseContext(), "PILIH DAFTAR PRODUK TERLEBIH DAHULU", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (product.getProductCode() == null) {
            System.exit(0);
        }
        // For these two codes the shared menu is refilled from MenuCache.electricityProducts when
        // the screen is destroyed.
        if (product.getProductCode().equals("100311")) {
            MenuCache.fillMenuItems(MenuCache.electricityProducts);
        } else if (product.getProductCode().equals("100301")) {
            MenuCache.fillMenuItems(MenuCache.electricityProducts);
        }
    }

    /**
     * Builds a new full-screen dialog on each call over the products list. Typing filters that
     * list through searchAdapter, and on dismiss productEdit shows the label of a flagged item.
     */
    public void showSearchDialog() {
        // The adapter from the previous opening, if any, gets resetFilter before a new one
        // replaces it; on the first opening both are null and this is skipped.
        if (products != null && searchAdapter != null) {
            searchAdapter.resetFilter();
        }
        searchDialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        searchDialog.setContentView(R.layout.popup_search_pdam);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recyclerView = (RecyclerView) searchDialog.findViewById(R.id.recycler_view);
        if (product.getProductCode().equals("PBB")) {
            TextInputLayout searchLabel = (TextInputLayout) searchDialog.findViewById(R.id.inputLayout);
            searchLabel.setHint(searchLabel.getHint().toString().replaceAll("PDAM", "PBB"));
        }
        EditText editText = (EditText) searchDialog.findViewById(R.id.searchText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchAdapter is assigned below before show(), so it is already set by the time
                // the user can type.
                searchAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchAdapter = new SearchAdapter(searchDialog, products, this);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchDialog.show();

        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Scans the whole list without stopping, so with several flagged items the last
                // label is shown while submitInquiry sends the first.
                for (int i = 0; i < MenuCache.getMenuItems().size(); i++) {
                    if (MenuCache.getMenuItems().get(i).isSelected()) {
                        productEdit.setText(MenuCache.getMenuItems().get(i).getLabel());
                    }
                }
            }
        });
    }
}
