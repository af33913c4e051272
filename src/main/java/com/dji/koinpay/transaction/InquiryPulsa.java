/*
 * Runs a prepaid phone-credit purchase screen, where the number typed or pasted into the input
 * field starts a lookup and the chosen product is paid after a PIN prompt. When the field reaches
 * four characters, or a longer number is pasted at once, inquire posts that prefix on a worker
 * thread, sets the operator logo and fills the shared MenuCache biller list that
 * refreshProductGrid shows. A pay press goes through onInquiryClick to the first selected item,
 * then showConfirmDialog asks for a six-character PIN and startPayment hands the request to
 * PulsaPaymentTask on a new thread. That task reads switchOn and writes inputField on this
 * activity, so both fields are shared with it.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.helper.component.CustomGridView;
import com.dji.koinpay.helper.component.PasswordView;
import com.dji.koinpay.helper.component.SwitchUIView;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.adapter.PrepaidPickerAdapter;
import app.base.NfcActivity;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.CustomerProfile;
import app.network.ApiClient;
import app.network.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryPulsa extends NfcActivity implements View.OnClickListener {

    /**
     * Customer number field; PulsaPaymentTask clears it after a successful payment.
     */
    public TextView inputField;
    /**
     * Mirrors the favorite toggle; PulsaPaymentTask reads it on success to decide whether to save
     * the number as a favorite.
     */
    public boolean switchOn = false;
    public LinearLayout rootLayout = null;
    public BillProduct product;
    public Credentials favorite;
    public ImageView operatorImage;
    public Button payButton;
    /**
     * True when the current lookup came from a pasted full number; a successful inquire then hides
     * the keyboard.
     */
    public boolean pasted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_pulsa);

        rootLayout = (LinearLayout) this.findViewById(R.id.inquiryPulsa);

        Intent intent = getIntent();

        ImageView goBack = findViewById(R.id.imgbacklyt);
        operatorImage = findViewById(R.id.imgInqtagihan);
        goBack.setOnClickListener(this);

        // Product and favorite come from the launching intent; product is dereferenced right away,
        // so the intent must carry it.
        this.product = (BillProduct) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        this.favorite = (Credentials) intent.getSerializableExtra(getString(R.string.FAVORITE_PARAM));

        // A product with no code stops the process here, before any view is filled from it.
        if(this.product.getProductCode() == null) {
            System.exit(0);
        }

        TextView label = findViewById(R.id.lblBacklyt);
        label.setText(this.product.getProductName());

        label = findViewById(R.id.lblInqTagihan);
        label.setText(this.product.getCustomerIdLabel());

        TextInputLayout hint = findViewById(R.id.inq_idpel);
        hint.setHint(this.product.getInputHint());

        this.inputField = findViewById(R.id.txtInqtagihan);

        // The favorite number is set before the TextWatcher is attached, so the listener does not
        // fire for it and the lookup is started here with its first four characters; the saved
        // number must therefore have at least four.
        if(this.favorite != null){
            inputField.setText(this.favorite.getCustomerId());
            inquire(this.favorite.getCustomerId().substring(0,4));
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Four characters is the prefix sent to the server to find the operator; e.g.
                // typing 0812 starts one lookup, while a fifth or later typed character matches
                // none of these branches, so the grid is kept.
                if(charSequence.toString().length() == 4){
                    pasted = false;
                    inquire(charSequence.toString());
                }else if(charSequence.toString().length() < 4){

                    // Below four characters the earlier operator's products no longer apply, so
                    // the shared list is emptied and the grid is redrawn empty.
                    pasted = false;
                    MenuCache.getBillerItems().clear();
                    refreshProductGrid();
                }else if(i == 0 && i1 == 0 && i2 > 4){

                    String number = charSequence.toString();

                    // A pasted number in international form is turned into the local "0" prefix
                    if(number.substring(0,2).equals("62")){ number = "0" + number.substring(2); }
                    if(number.substring(0,2).equals("+6")){ number = "0" + number.substring(3); }

                    MenuCache.getBillerItems().clear();
                    inquire(number.substring(0,4));
                    // Marks this lookup as pasted so that a successful inquire hides the keyboard.
                    pasted = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        operatorImage.setImageResource(this.product.getIconRes());

        SwitchUIView favToggle = findViewById(R.id.swcInqPre);
        favToggle.setOnCheckedChangeListener(new SwitchUIView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchUIView toggleSwitch, boolean isChecked) {
                switchOn= isChecked;
            }
        });

        payButton = findViewById(R.id.btnInquirytagihanPulsa);
        payButton.setOnClickListener(this);

        // Both pay buttons lead to the same handler; refreshProductGrid decides whether payButton
        // or the footer layout is visible.
        View mbtn = findViewById(R.id.btnInquirytagihanPulsa2);
        mbtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.imgbacklyt) {
            finish();
        }
        else if(v.getId() == R.id.btnInquirytagihanPulsa){
            onInquiryClick();
        }
        else if(v.getId() == R.id.btnInquirytagihanPulsa2){
            onInquiryClick();
        }
    }

    /**
     * Reads the selection from the shared MenuCache list, not from the grid view. Only the first
     * selected item is used: its name is sent as the product id and its price is shown as the
     * nominal. An empty input or a list with nothing selected ends in a toast instead.
     */
    public void onInquiryClick(){

        if(inputField.getText().toString().isEmpty()){

            Toast.makeText(getBaseContext(), this.getString(R.string.INFO_INPUT_NOMOR_DULU),
                    Toast.LENGTH_SHORT).show();
        }else {

            ArrayList<CustomerProfile> billItem = MenuCache.getBillerItems();

            boolean isEmptySet = true;
            for (int i = 0; i < billItem.size(); i++) {
                if (billItem.get(i).isSelected()) {
                    String productId = billItem.get(i).getName();
                    String customerId = inputField.getText().toString();
                    String productName = billItem.get(i).getProductName();
                    String nominal = billItem.get(i).getPrice();
                    showConfirmDialog(productId, customerId, productName, nominal);
                    // Ends the loop after the first selected item
                    i = billItem.size();
                    isEmptySet = false;
                }
            }

            if (isEmptySet) {
                Toast.makeText(getBaseContext(), this.getString(R.string.INFO_PILIH_PRODUK),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a non-cancelable confirmation, so only its two buttons close it. The PIN is checked
     * only for length, exactly six characters; a wrong length shows a toast, and because
     * AlertDialog buttons dismiss the dialog, the user has to press pay again.
     */
    public void showConfirmDialog(final String productId, final String customerId,
                                  final String productName, final String price){

        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        final View view = inflater.inflate(R.layout.confirm_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(rootLayout.getContext());

        builder.setView(view);
        final PasswordView password = (PasswordView) view.findViewById(R.id.txtPasswordDialog);
        password.applyTextInputType();

        TextView confirmText = view.findViewById(R.id.lblcfmPay);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setText("Anda yakin untuk melakukan pembelian " + productName + " " + price + " ?");

        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                boolean validPin = true;

                if(password.getText().toString().length() != 6){
                    validPin = false;
                    Toast.makeText(rootLayout.getContext(),
                            getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT).show();
                }

                if (validPin){
                    startPayment(productId, customerId, password.getText().toString());
                }
            }
        });

        builder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Shows the loading dialog first and hands the same DialogHelper to PulsaPaymentTask, which
     * replaces it with the result dialog. When the session is not logged in, the Login screen is
     * opened and this screen is finished instead of paying.
     */
    public final void startPayment(String productId, String customerId, String pin){

        Activity activity = this;

        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(activity);

        PaymentState session = PaymentState.getInstance();
        if(session.isLoggedIn()) {
            Thread thread = new Thread(new PulsaPaymentTask(this, productId, customerId,
                    activity, pin, dialogHelper));
            thread.start();
        }else{
            startActivity(new Intent(this, Login.class));
            finish();
        }
    }


    /**
     * Looks up the operator and its products for a number prefix. Network and JSON work runs on a
     * new thread, and every view change is posted to the main looper. The DialogHelper created
     * here is used from the worker only to dismiss or show result dialogs.
     */
    public void inquire(final String code){

        DialogHelper dialogHelper = new DialogHelper();
        final Activity activity = this;

        new Thread(new Runnable() {
            public void run() {
                try{

                    PaymentState session = PaymentState.getInstance();
                    JsonBuilder jsonBuilder = new JsonBuilder();

                    // Request body holds session values plus the prefix under the MSISDN key.
                    jsonBuilder.append2(getString(R.string.SESSIONID), session.getCustomerId());
                    jsonBuilder.append2(getString(R.string.MERCHANTID), session.getAmount());
                    jsonBuilder.append2(getString(R.string.ACCOUNTID), session.getProductCode());
                    jsonBuilder.append2(getString(R.string.MSISDN), code);
                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                    String response = ApiClient.postJson(ApiUrls.urlFor(8), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject json = new JSONObject(response);

                    // Only a result code equal to the SUCCESS string fills the list; any other
                    // code resets the logo and shows the server's description.
                    if (json.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {

                        if(pasted) {
                            AppUtils.hideKeyboard(activity);
                        }
                        JSONObject rc00 = json.getJSONObject("data");
                        // Upper-cased before the switch so the server's letter case does not
                        // matter; a name not listed in the switch keeps the logo already shown.
                        final String operatorName = AppUtils.toUpperAscii(rc00.getString("operator"));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Shows the logo of the operator the number belongs to
                                switch(operatorName){

                                    case "AS":
                                    case "FLEXI":
                                    case "HALO":
                                    case "HALLO":
                                    case "TELKOMSEL":
                                    case "SIMPATI":
                                        operatorImage.setImageResource(R.drawable.ic_telkomsel);
                                        break;

                                    case "CERIA":
                                    case "MOBILE 8":
                                    case "SMARTFREN":
                                        operatorImage.setImageResource(R.drawable.ic_smart);
                                        break;

                                    case "INDOSAT M2":
                                    case "IM3":
                                    case "INDOSAT":
                                    case "MATRIX":
                                    case "MENTARI":
                                        operatorImage.setImageResource(R.drawable.ic_indosat);
                                        break;
                                    case "3":
                                        operatorImage.setImageResource(R.drawable.ic_three);
                                        break;
                                    case "AXIS":
                                        operatorImage.setImageResource(R.drawable.ic_axis);
                                        break;

                                    case "XL":
                                        operatorImage.setImageResource(R.drawable.ic_xl);
                                        break;

                                    case "BOLT":
                                        operatorImage.setImageResource(R.drawable.ic_bolt);
                                        break;
                                }

                            }
                        });

                        // The denominations arrive as a string holding a JSON array and are
                        // flattened into code|name|denom|price rows joined by '#' for
                        // MenuCache.loadDetailedItems; e.g. two rows give A|B|5|6#C|D|10|11.
                        JSONArray nominal = new JSONArray(rc00.getString(getString(R.string.DENOM)));
                        StringBuilder sb = new StringBuilder();

                        for (int i = 0; i < nominal.length(); i++) {

                            JSONObject row = new JSONObject(nominal.get(i).toString());

                            sb.append(row.get(getString(R.string.CODE)));
                            sb.append('|');
                            sb.append(row.get(getString(R.string.NAME)));
                            sb.append('|');
                            sb.append(row.get(getString(R.string.DENOM)));
                            sb.append('|');
                            sb.append(row.get(getString(R.string.HARGA)));
                            sb.append('#');
                        }

                        // Drops the trailing '#'. An empty array leaves sb empty, so
                        // deleteCharAt(-1) throws and the catch below shows the request-failed
                        // dialog.
                        sb.deleteCharAt(sb.length() - 1);
                        MenuCache.loadDetailedItems(sb.toString());

                        // fillBillerItems rebuilds the list that the grid and onInquiryClick read;
                        // the grid is redrawn through the main looper because views must not be
                        // touched from this worker.
                        MenuCache.fillBillerItems(MenuCache.detailedItems);
                        dialogHelper.dismissDialogOnUiThread();

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                refreshProductGrid();

                            }
                        });

                    } else {

                        // On failure the logo goes back to the generic icon, since the typed
                        // prefix matched no operator.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                operatorImage.setImageResource(R.drawable.ic_pulsa);
                            }
                        });

                        dialogHelper.showExpiryDialog(activity, json.get(getString(R.string.DESCRIPTION)).toString());
                    }

                } catch (Exception e) {
                    // Any network, parse or missing-key error is logged, reported through
                    // ApiClient and shown as the generic request-failed dialog.
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);

                    dialogHelper.showErrorDialog(activity, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        }).start();
    }


    /**
     * Builds a new adapter over the shared list on each call and must run on the main thread.
     * Visibility follows the list size: an empty list hides both payButton and the footer, one to
     * seven items show payButton, and more than seven, e.g. eight, show the footer instead.
     */
    public final void refreshProductGrid() {

        GridView listTagihanInquiry = (CustomGridView) findViewById(R.id.inqListProduct);
        PrepaidPickerAdapter adap = new PrepaidPickerAdapter(getBaseContext(), MenuCache.getBillerItems());

        if (MenuCache.getBillerItems().size() == 0) {
            payButton.setVisibility(View.GONE);
            this.findViewById(R.id.lytInquiryTagihanFooter).setVisibility(View.GONE);
        } else if (MenuCache.getBillerItems().size() > 7) {
            payButton.setVisibility(View.GONE);
            this.findViewById(R.id.lytInquiryTagihanFooter).setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            this.findViewById(R.id.lytInquiryTagihanFooter).setVisibility(View.GONE);
        }

        listTagihanInquiry.setAdapter(adap);
    }

}
