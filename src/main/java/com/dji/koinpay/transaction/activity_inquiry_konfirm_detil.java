/*
 * Shows the details of one inquired bill, taken as a PaymentBill from the launching intent, and
 * lets the user confirm and pay it. onCreate fills the detail grid, the title and the logo. When
 * the bill carries open payment options, it also fills a spinner with the rows whose second column
 * is positive and keeps their row indexes in optionRows. Picking a spinner row sets selectedIndex
 * and shows or hides the free-amount input with its minimum and maximum labels. The pay button
 * runs doPayment, which checks the amount against those labels and then opens a PIN dialog whose
 * confirm button hands product, PIN, extra number, selectedIndex and amount to
 * PaymentActions.processPayment.
 */
package com.dji.koinpay.transaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.favorite.Favorite;
import com.dji.koinpay.helper.component.CustomGridView;
import com.dji.koinpay.helper.component.PasswordView;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.ProviderLogos;
import app.adapter.InquiryDetailAdapter;
import app.base.NfcActivity;
import payment.bill.model.PaymentBill;
import app.payment.actions.PaymentActions;

import java.util.ArrayList;
import java.util.List;

public class activity_inquiry_konfirm_detil extends NfcActivity {

    public DialogHelper alertHelper;
    public String favoriteFlag = "";
    public PaymentBill product;
    public Spinner paymentSpinner;
    public EditText valueInput;
    /**
     * Row index into the bill's open payment options that is sent with the payment; it starts at 1
     * and is replaced from optionRows whenever a spinner row is selected.
     */
    public int selectedIndex = 1;
    /**
     * Maps each spinner position to the row it came from in the open payment options, since rows
     * whose second column is not positive are left out of the spinner.
     */
    public List<Integer> optionRows = new ArrayList<Integer>();

    public void doPayment(final View view){
        long amount = 0;
        boolean success=true;
        // Substring test against the literal id list; only matching products read an amount from
        // the input or the spinner, and for all others the amount sent stays 0.
        if("212351,206111".contains(product.getProductId())){
            if( valueInput.getVisibility() == View.VISIBLE ){
                // A field without digits becomes "0", so parseLong does not throw and the zero check
                // below reports the empty input.
                String strValue = AppUtils.digitsOnly( valueInput.getText().toString() ).isEmpty() ? "0" :
                        AppUtils.digitsOnly( valueInput.getText().toString() )
                ;
                amount = Long.parseLong(strValue);
                // The bounds are read back from the labels that the spinner listener filled with
                // formatted currency, so dots are removed before parsing; those labels are filled
                // only on the branch that also makes the input visible.
                long minValue = Long.parseLong(AppUtils.removeDots( ((TextView) findViewById(R.id.lblInqDtlMinValue)).getText().toString() ));
                long maxValue = Long.parseLong(AppUtils.removeDots( ((TextView) findViewById(R.id.lblInqDtlMaxValue)).getText().toString() ));
                if( amount == 0 ){
                    alertHelper.showExpiryDialog(activity_inquiry_konfirm_detil.this, getString(R.string.INPUT_CFM_EMPTY));
                    success=false;
                } else{
                    // Example: with the labels showing 10.000 and 50.000, an entry of 5.000 parses
                    // to 5000, which is below 10000, so the out-of-range dialog is shown and no
                    // confirm dialog opens.
                    if( amount < minValue || amount > maxValue ){
                        alertHelper.showExpiryDialog(activity_inquiry_konfirm_detil.this, getString(R.string.INPUT_CFM_OUTSIDE));
                        success=false;
                    }
                }
            }else if( paymentSpinner.getVisibility() == View.VISIBLE ){
                // With the input hidden, the amount comes from the digits in the selected spinner
                // label.
                amount = Long.parseLong( AppUtils.digitsOnly( paymentSpinner.getSelectedItem().toString() ));
            }
        }

        // A failed check has already shown its own dialog, so the user stays on this screen to
        // correct the amount.
        if(success){
            //Show Confirm Dialog
            LayoutInflater li = LayoutInflater.from(view.getContext());
            View dialogView = li.inflate(R.layout.confirm_dialog, null);

            //jika produk BPJS tampilkan input NPHP
            if(product.getProductId().equals("900001") || product.getProductId().equals("770071")){
                View textView = dialogView.findViewById(R.id.msisdn_dialog);
                textView.setVisibility(View.VISIBLE);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
            alertDialogBuilder.setView(dialogView);

            //input password dialog
            final PasswordView txtPassword = dialogView.findViewById(R.id.txtPasswordDialog);
            txtPassword.prepare();
            //input nphp dialog/msisdn
            final EditText nphpInput = dialogView.findViewById(R.id.txtmsisdnDialog);
            // Copied into a final string so the anonymous click listener can use it.
            final String amount_string = Long.toString(amount);


            // The dialog can only be closed with one of its two buttons; as with any AlertDialog
            // button, it closes after the click even when the checks below fail, so a rejected
            // entry needs another tap on the pay button.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.YA), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            boolean valid = true;
                            //cek jika produk BPJS harus input nphp
                            if(product.getProductId().equals("900001") || product.getProductId().equals("770071")){
                                // For these two products the extra number shown in the dialog must
                                // have at least 7 characters; for other products it is never
                                // checked, and its text, possibly empty, is still passed on.
                                if(nphpInput.getText().toString().length() < 7){
                                    Toast.makeText(view.getContext(),
                                            getString(R.string.INFO_NPHP_BPJS_KOSONG), Toast.LENGTH_SHORT).show();
                                    valid = false;
                                }
                            }
                            //cek input pin
                            if(valid && txtPassword.getText().toString().length()!=6){
                                Toast.makeText(view.getContext(),
                                        getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT).show();
                                valid=false;
                            }

                            // processPayment is reached only when the PIN is exactly 6 characters
                            // and, for the two products above, the extra number passed its length
                            // check.
                            if(valid)
                                PaymentActions.processPayment(activity_inquiry_konfirm_detil.this, product, txtPassword.getText().toString(), nphpInput.getText().toString(), selectedIndex, amount_string);
                        }
                    })

                    .setNegativeButton(getString(R.string.TIDAK),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Sends a favorite request with the customer name, product id and customer id when the
     * launching intent marked this customer as a favorite; favoriteFlag is set in onCreate, which
     * runs before the window is attached, and is null when the extra is absent, hence the null
     * check.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(favoriteFlag != null && favoriteFlag.equalsIgnoreCase("true"))
            Favorite.sendFavoriteRequestWithName(this, product.getCustomerName(), product.getProductId(), product.getCustomerId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView( R.layout.activity_inquiry_konfirm_detil );

        Intent intent = getIntent();
        // The bill must be present in the intent, because every later step in onCreate and
        // doPayment dereferences product without a null check.
        product = (PaymentBill) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        alertHelper = new DialogHelper();
        //set detail product
        CustomGridView gridView = (CustomGridView) findViewById(R.id.inqConfirmDetail);
        gridView.setAdapter(new InquiryDetailAdapter(this.getBaseContext(), product));
        //check favorite
        favoriteFlag = intent.getStringExtra(getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE));

        //button Inquiry Detail
        final TextView title = (TextView) findViewById(R.id.lblBacklyt);
        title.setText( product.getContractNumber() );
        ImageView btnBackInqDetil = (ImageView) findViewById( R.id.imgbacklyt );

        btnBackInqDetil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnPaymentDetil = (Button) findViewById( R.id.btnPaymentDetil );
        btnPaymentDetil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPayment(view);
            }
        });

        // Displays logo of the provider
        ImageView logo = (ImageView) findViewById(R.id.inqConfirmIcon);
        logo.setBackgroundResource(
              ProviderLogos.getLogoResource(product.getProductId())
        );

        paymentSpinner = (Spinner) findViewById( R.id.spinPilihPembayaran);
        valueInput = (EditText) findViewById(R.id.lblInqDtlValueInp);

        //tampilkan dropdown
        if(product.getOpenPaymentOptions() != null) {
            // The spinner and its listener are set up only when the bill has open payment options;
            // doPayment reads the spinner or the input only while it is visible.
            paymentSpinner.setVisibility(View.VISIBLE);
            paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Converts the spinner position back to the bill row, so the minimum and
                    // maximum columns below come from the row that was actually picked.
                    selectedIndex = optionRows.get(pos);
                    // The bounded free-amount input is shown when the product id is contained in
                    // "206111" or the chosen label contains "Denda"; columns 2 and 3 of the row
                    // supply the minimum and maximum shown, and the other branch hides everything
                    // and blanks both labels.
                    if("206111".contains(product.getProductId()) || paymentSpinner.getSelectedItem().toString().contains("Denda")){
                        ((LinearLayout) findViewById(R.id.lblInqDtlMaximum)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lblInqDtlMinimum)).setVisibility(View.VISIBLE);
                        //price
                        ((TextView) findViewById(R.id.lblInqDtlMinValue)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.lblInqDtlMaxValue)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.lblInqDtllabelInp)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.lblInqKonDetilChoose)).setVisibility(View.VISIBLE);
                        //input
                        valueInput.setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.lblInqDtlMinValue)).setText(
                              AppUtils.formatCurrency(
                                    product.getOpenPaymentOptions()[selectedIndex][2]
                              )
                        );
                        ((TextView) findViewById(R.id.lblInqDtlMaxValue)).setText(
                              AppUtils.formatCurrency(
                                    product.getOpenPaymentOptions()[selectedIndex][3]
                              )
                        );
                    } else {
                        ((LinearLayout) findViewById(R.id.lblInqDtlMaximum)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lblInqDtlMinimum)).setVisibility(View.GONE);
                        //price
                        ((TextView) findViewById(R.id.lblInqDtlMinValue)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.lblInqDtlMaxValue)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.lblInqDtllabelInp)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.lblInqKonDetilChoose)).setVisibility(View.GONE);
                        //input
                        valueInput.setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.lblInqDtlMinValue)).setText(
                              ""
                        );
                        ((TextView) findViewById(R.id.lblInqDtlMaxValue)).setText(
                              ""
                        );
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            paymentSpinner.setSelection(0);
            List<String> nominal = new ArrayList<String>();
            // Column 1 of every row must parse as a long or onCreate throws. Example: if rows 0, 1
            // and 2 have 0, 500 and 750 there, the spinner lists the labels of rows 1 and 2 and
            // optionRows becomes [1, 2], so picking the first entry sets selectedIndex to 1.
            for(int i=0; i < product.getOpenPaymentOptions().length; i++){
                if( Long.parseLong(product.getOpenPaymentOptions()[i][1]) > 0 ){
                    nominal.add(product.getOpenPaymentOptions()[i][0]);
                    optionRows.add(i);
                }
            }

            ArrayAdapter<String> nominalList = new ArrayAdapter<String>(this, R.layout.spiner_item, nominal);
            nominalList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // optionRows is complete by the time the adapter is set here, so the listener's lookup
            // by position always finds a row.
            paymentSpinner.setAdapter(nominalList);

            // Mengubah warna spinner
            paymentSpinner.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
