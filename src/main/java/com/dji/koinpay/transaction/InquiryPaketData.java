/*
 * Lets the user buy a data package for a phone number. When the input reaches four characters,
 * inquireOperator asks the server for the operator and its packages, sets the operator icon and
 * fills MenuCache's biller items, which refreshProductList then shows. The inquiry button takes
 * the first selected item, and showConfirmDialog asks for a six-character PIN. purchaseProduct
 * then posts the purchase, stores the returned balance and points, and ends the screen on success.
 * Network calls run on plain threads and hand view changes back through a main-looper Handler, and
 * MenuCache's biller list is the state that the text watcher, the inquiry, the list and the click
 * handler all share.
 */
package com.dji.koinpay.transaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.favorite.Favorite;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.helper.component.PasswordView;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.VoucherAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.CustomerProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryPaketData extends NfcActivity {

    public TextView inquiryText;
    public BillProduct product;
    /**
     * Credentials passed in the intent when the screen is opened from a saved favorite; when null,
     * no number is prefilled and no inquiry starts at creation.
     */
    public Credentials favorite;
    public Button inquiryButton;
    public ImageView productImage;
    /**
     * Mirrors the switch; when true, a successful purchase is also saved as a favorite.
     */
    public boolean prepaidOn = false;
    /**
     * Supplies the context for the confirm dialog and its toasts; it stays null until onCreate
     * finds it, so showConfirmDialog only works after creation.
     */
    public LinearLayout rootLayout = null;
    /**
     * Hidden together with divider whenever the biller list is empty, and shown again when it has
     * items.
     */
    public RelativeLayout productLayout;
    public View divider;
    /**
     * True only after a whole number was inserted at once, and the successful operator inquiry
     * then hides the keyboard; any edit that leaves four or fewer characters resets it.
     */
    public boolean autoFilled = false;

    public void onInquiryClick() {
        // With an empty input nothing is sent; a toast asks for the number first.
        if (inquiryText.getText().toString().isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.INFO_INPUT_NOMOR_DULU), Toast.LENGTH_SHORT).show();
        } else {

            // Selection is read from the isSelected flag of MenuCache's biller items, the same
            // list handed to VoucherAdapter in refreshProductList; the item's name goes on as the
            // product code, and its product name and denomination go into the question text.
            ArrayList<CustomerProfile> items = MenuCache.getBillerItems();
            boolean noneSelected = true;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    showConfirmDialog(items.get(i).getName(), inquiryText.getText().toString(), items.get(i).getProductName(), items.get(i).getDenom());
                    noneSelected = false;
                    // only the first selected item is used
                    i = items.size();
                }
            }
            // Items may be listed without any being flagged; then the user is asked to pick a
            // product.
            if (noneSelected) {
                Toast.makeText(getBaseContext(), getString(R.string.INFO_PILIH_PRODUK), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the PIN dialog; code and customerId pass through untouched to purchaseProduct, while
     * produk and tagihan only fill the question text.
     */
    public void showConfirmDialog(final String code, final String customerId, final String produk, String tagihan) {
        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        final View confirmDialog = inflater.inflate(R.layout.confirm_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(rootLayout.getContext());
        alertDialogBuilder.setView(confirmDialog);

        final PasswordView passwordView = confirmDialog.findViewById(R.id.txtPasswordDialog);
        passwordView.applyTextInputType();
        confirmDialog.findViewById(R.id.lblcfmPay).setVisibility(View.VISIBLE);
        TextView text = confirmDialog.findViewById(R.id.lblcfmPay);
        text.setText("Anda yakin untuk melakukan pembelian " + produk + " " + tagihan + " ?");

        // Back press or a tap outside cannot dismiss it; only the YA or TIDAK button ends the
        // dialog.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean allDone = true;
                // Only the length is checked: an entry such as "12345" gives the wrong-PIN toast
                // and no request, and the dialog still closes as AlertDialog buttons do, so the
                // user starts again from the inquiry button.
                if (passwordView.getText().toString().length() != 6) {
                    allDone = false;
                    Toast.makeText(rootLayout.getContext(), getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT).show();
                }
                if (allDone) {
                    purchaseProduct(code, customerId, passwordView.getText().toString());
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shows a loading dialog and, for a logged-in session, posts the purchase from a background
     * thread; otherwise no request is made.
     */
    public final void purchaseProduct(final String productCode, final String customerId, final String pin) {
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(this);
        if (PaymentState.getInstance().isLoggedIn()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState session = PaymentState.getInstance();
                        JsonBuilder postData = new JsonBuilder(128);
                        postData.append2(getString(R.string.SESSIONID), session.getCustomerId());
                        postData.append2(getString(R.string.MERCHANTID), session.getAmount());
                        postData.append2(getString(R.string.MERCHANTNAME), session.getTransactionId());
                        postData.append2(getString(R.string.PRODUCTID), productCode);
                        postData.append2(getString(R.string.CUSTOMERID), customerId);
                        // The PIN goes out only as the AppUtils.md5 result of the typed text,
                        // never as typed.
                        postData.append2(getString(R.string.PIN), AppUtils.md5(pin));
                        postData.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        postData.append2(getString(R.string.ACCOUNTID), session.getProductCode());
                        postData.append2(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                        // The body goes to ApiUrls endpoint 19, with the product code also given
                        // as the third argument of ApiClient.post.
                        String stringResult = ApiClient.post(ApiUrls.getUrl(19), postData.toString(), productCode);

                        // A reply that is not JSON, or that lacks any key read below with get,
                        // throws and ends in the catch with the request-failed dialog.
                        JSONObject jsonString = new JSONObject(stringResult);

                        // Balance and points are taken whenever DEPOSIT is non-empty, before RC is
                        // checked, so a refused purchase can still update them; both go to the
                        // session and then to SessionStore.
                        if (!jsonString.get(getString(R.string.DEPOSIT)).toString().isEmpty()) {
                            session.setStatusCode(jsonString.get(getString(R.string.DEPOSIT)).toString());
                            session.setTotalCount(jsonString.get(getString(R.string.POIN)).toString());
                            SessionStore.getInstance().saveBalance(session.getStatusCode());
                            SessionStore.getInstance().savePoints(session.getTotalCount());
                        }

                        // RC picks the outcome: SUCCESS shows DESCRIPTION and finishes, SESSION
                        // logs the user out, and any other code shows DESCRIPTION in the expiry
                        // dialog.
                        if (jsonString.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {

                            // View changes must run on the main thread. Clearing the input fires
                            // the text watcher with length 0, which empties the biller list and
                            // hides the product panel.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (prepaidOn) {
                                        // Saved under the fixed label "Pulsa Prabayar" with the
                                        // same product code and customer number that were just
                                        // bought.
                                        Favorite.sendFavoriteRequestWithName(InquiryPaketData.this, "Pulsa Prabayar", productCode, customerId);
                                    }
                                    inquiryText.setText("");
                                }
                            });
                            dialogHelper.showSuccessAndFinish(InquiryPaketData.this, jsonString.get(getString(R.string.DESCRIPTION)).toString());
                        } else if (jsonString.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                            logout(InquiryPaketData.this);
                        } else {
                            dialogHelper.showExpiryDialog(InquiryPaketData.this, jsonString.get(getString(R.string.DESCRIPTION)).toString());
                        }

                    } catch (Exception e) {
                        // Network, JSON or missing-key failures all end here in the generic
                        // request-failed dialog after being logged.
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.logException(e);
                        dialogHelper.showErrorDialog(InquiryPaketData.this, getString(R.string.INFO_GAGAL_REQUEST));
                    }
                }
            }).start();

        } else {
            // Without a logged-in session, Login replaces this screen.
            Intent login = new Intent(this, Login.class);
            startActivity(login);
            finish();
        }
    }

    /**
     * Sends a number prefix to ApiUrls endpoint 38 on a background thread. On SUCCESS it sets the
     * operator icon, stores the packages in MenuCache and refreshes the list. Any other code
     * restores the generic icon and shows DESCRIPTION.
     */
    public void inquireOperator(final String msisdn) {
        final DialogHelper dialogHelper = new DialogHelper();
        final Activity screen = InquiryPaketData.this;
        new Thread(new Runnable() {

            public void run() {
                try {
                    PaymentState session = PaymentState.getInstance();
                    JsonBuilder postData = new JsonBuilder();
                    postData.append2(getString(R.string.SESSIONID), session.getCustomerId());
                    postData.append2(getString(R.string.MERCHANTID), session.getAmount());
                    postData.append2(getString(R.string.ACCOUNTID), session.getProductCode());
                    postData.append2(getString(R.string.MSISDN), msisdn);
                    postData.append2(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                    String stringResult = ApiClient.post(ApiUrls.getUrl(38), postData.toString(), getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(stringResult);
                    if (jsonObject.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        // Read on the worker thread; it is true only when the number was inserted
                        // whole.
                        if (autoFilled) {
                            AppUtils.hideKeyboard(screen);
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // Upper-casing lets a name sent in any letter case match the upper-case
                        // labels below.
                        final String operator = AppUtils.toUpperAscii(jsonData.getString("operator"));

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // Several spellings share one icon; a name with no case leaves
                                // whatever icon is already showing.
                                switch (operator) {
                                    case "TELKOMSEL":
                                    case "SIMPATI":
                                    case "AS":
                                    case "FLEXI":
                                    case "HALO":
                                    case "HALLO":
                                        productImage.setImageResource(R.drawable.ic_telkomsel);
                                        break;
                                    case "XL":
                                        productImage.setImageResource(R.drawable.ic_xl);
                                        break;
                                    case "INDOSAT":
                                    case "IM3":
                                    case "MATRIX":
                                    case "MENTARI":
                                    case "INDOSAT M2":
                                        productImage.setImageResource(R.drawable.ic_indosat);
                                        break;
                                    case "BOLT":
                                        productImage.setImageResource(R.drawable.ic_bolt);
                                        break;
                                    case "3":
                                        productImage.setImageResource(R.drawable.ic_three);
                                        break;
                                    case "CERIA":
                                    case "SMARTFREN":
                                    case "MOBILE 8":
                                        productImage.setImageResource(R.drawable.ic_smart);
                                        break;
                                    case "AXIS":
                                        productImage.setImageResource(R.drawable.ic_axis);
                                        break;
                                    default:
                                }
                            }
                        });

                        // Each package becomes "code|name|denom|harga" followed by '#', so two
                        // packages build "A|n1|d1|h1#B|n2|d2|h2#" before the trailing mark is
                        // removed.
                        StringBuilder depoData = new StringBuilder();
                        JSONArray denomData = new JSONArray(jsonData.getString(getString(R.string.DENOM)));
                        for (int i = 0; i < denomData.length(); i++) {
                            JSONObject jsonDenomData = new JSONObject(denomData.get(i).toString());
                            depoData.append(jsonDenomData.get(getString(R.string.CODE)))
                                    .append('|').append(jsonDenomData.get(getString(R.string.NAME)))
                                    .append('|').append(jsonDenomData.get(getString(R.string.DENOM)))
                                    .append('|').append(jsonDenomData.get(getString(R.string.HARGA)))
                                    .append('#');
                        }
                        // Removes the '#' after the last package; with an empty package array the
                        // builder is empty, this throws, and the catch shows the request-failed
                        // dialog.
                        depoData.deleteCharAt(depoData.length() - 1);

                        // The packages reach the list only through MenuCache: loadDetailedItems
                        // takes the string, fillBillerItems is fed MenuCache.detailedItems, and
                        // refreshProductList reads getBillerItems on the main thread.
                        MenuCache.loadDetailedItems(depoData.toString());
                        MenuCache.fillBillerItems(MenuCache.detailedItems);
                        dialogHelper.dismissDialogOnUiThread();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                refreshProductList();
                            }
                        });
                    } else {
                        // A non-success reply resets the generic data-package icon, so an icon
                        // from an earlier prefix does not linger.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                productImage.setImageResource(R.drawable.ic_paket_data);
                            }
                        });
                        dialogHelper.showExpiryDialog(screen, jsonObject.get(getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.logException(e);
                    dialogHelper.showErrorDialog(InquiryPaketData.this, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        }).start();
    }

    /**
     * Builds a fresh adapter from the current biller items on every call and touches views, so
     * callers run it on the main thread; an empty list hides the product panel and its divider.
     */
    public final void refreshProductList() {
        ListView voucherListView = findViewById(R.id.inqListProduct);
        VoucherAdapter voucherListAdapter = new VoucherAdapter(getBaseContext(), MenuCache.getBillerItems());
        if (MenuCache.getBillerItems().size() == 0) {
            productLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            productLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        voucherListView.setAdapter(voucherListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(this.getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_paket_data);
        rootLayout = findViewById(R.id.inquiryPaketData);
        Intent data = getIntent();
        // The intent must carry the product; if its product code is null, the process exits at
        // once.
        product = (BillProduct) data.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        favorite = (Credentials) data.getSerializableExtra(getString(R.string.FAVORITE_PARAM));
        if (product.getProductCode() == null) {
            System.exit(0);
        }

        TextView title = findViewById(R.id.lblBacklyt);
        title.setText(product.getProductName());
        TextView label = findViewById(R.id.lblInqTagihan);
        label.setText(product.getCustomerIdLabel());

        TextInputLayout idTextBox = findViewById(R.id.inq_idpel);
        idTextBox.setHint(product.getInputHint());

        inquiryText = findViewById(R.id.txtInqtagihan);
        // The number is set before the watcher is attached, so it starts no inquiry by itself; its
        // first four characters are sent explicitly instead.
        if (favorite != null) {
            inquiryText.setText(favorite.getCustomerId());
            inquireOperator(favorite.getCustomerId().substring(0, 4));
        }
        inquiryText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the fourth character starts the inquiry for that prefix; a fifth or later
                // typed character (start > 0) matches no branch, so the loaded list stays.
                if (s.toString().length() == 4) {
                    autoFilled = false;
                    inquireOperator(s.toString());
                } else if (s.toString().length() < 4) {
                    autoFilled = false;
                    MenuCache.getBillerItems().clear();
                    refreshProductList();
                } else if (start == 0 && before == 0 && count > 4) {
                    // a whole number was inserted at once: turn the country prefix into a leading 0
                    String phone = s.toString();
                    // For example, "628123456789" becomes "08123456789", and "+628123456789" also
                    // becomes "08123456789". After the first rule the number starts with '0', so
                    // the second never applies as well, and the inquiry is sent for "0812".
                    if (phone.substring(0, 2).equals("62")) {
                        phone = "0" + phone.substring(2);
                    }
                    if (phone.substring(0, 2).equals("+6")) {
                        phone = "0" + phone.substring(3);
                    }
                    // The old packages are cleared before the new prefix is looked up.
                    MenuCache.getBillerItems().clear();
                    inquireOperator(phone.substring(0, 4));
                    autoFilled = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        productImage = findViewById(R.id.imgInqtagihan);
        productImage.setImageResource(product.getIconRes());

        SwitchUIView prepaidSwitch = findViewById(R.id.swcInqPre);
        prepaidSwitch.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView v, boolean isOn) {
                // Only the field changes; it is read when a purchase succeeds.
                prepaidOn = isOn;
            }
        });

        inquiryButton = findViewById(R.id.btnInquirytagihanPaketData);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInquiryClick();
            }
        });

        productLayout = findViewById(R.id.relativeLayoutPaketData);
        divider = findViewById(R.id.viewLine);
    }
}
