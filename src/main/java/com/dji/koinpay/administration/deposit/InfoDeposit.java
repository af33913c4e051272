/*
 * Lets the user pick a deposit amount, either from four preset buttons or by typing into a
 * formatted field, then validates it and opens the payment-method screen. Every button press and
 * every text edit goes through selectNominal, which highlights the chosen button and stores the
 * amount as a digit string in selectedAmount. The deposit button reads that shared field in
 * goToPaymentMethod, which rejects amounts below 100000 or not a multiple of 100000 before passing
 * the amount and the session reference number on by Intent. The balance label is refreshed once
 * the window is attached, and only for a logged-in session.
 */
package com.dji.koinpay.administration.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.aldoapps.autoformatedittext.AutoFormatEditText;
import com.dji.koinpay.R;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.PaymentState;
import app.payment.actions.PaymentActions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoDeposit extends NfcActivity implements View.OnClickListener {

    public Button nominalAButton;
    public Button nominalBButton;
    public Button nominalCButton;
    public Button nominalDButton;
    public Button depositButton;

    public AutoFormatEditText amountInput;

    public TextView depositValueView;

    /**
     * Digit string of the amount chosen last; it starts at "0", so tapping deposit before any
     * choice fails the minimum check in goToPaymentMethod instead of going on.
     */
    public String selectedAmount = "0";


    @Override
    public void onAttachedToWindow() {
        // Runs after onCreate, so depositValueView is already bound when the balance refresh
        // writes into it.
        super.onAttachedToWindow();

        if (PaymentState.getInstance().isLoggedIn()){
            PaymentActions.refreshBalance(this, depositValueView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDepNomA) {
            selectNominal(0);
        } else if (view.getId() == R.id.btnDepNomB) {
            selectNominal(1);
        } else if (view.getId() == R.id.btnDepNomC) {
            selectNominal(2);
        } else if (view.getId() == R.id.btnDepNomD) {
            selectNominal(3);
        } else if (view.getId() == R.id.btnDeposit) {

            // selectedAmount is empty when the text field has been cleared, because
            // selectNominal(-1) then stores the stripped empty text.
            if (selectedAmount.isEmpty()) {
                Toast.makeText(getBaseContext(), getString(R.string.INFO_SETORAN_MIN_50K), Toast.LENGTH_SHORT).show();
                return;
            }

            goToPaymentMethod();

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_info_deposit);
        ImageView imageView = findViewById(R.id.imgbacklyt);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.deposit);

        amountInput = findViewById(R.id.txtDepinputNominal);
        // Each keystroke, and each setText from selectNominal, re-runs selectNominal with -1 so
        // selectedAmount follows the typed text.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onAmountTextChanged(InfoDeposit.this, -1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        depositValueView = findViewById(R.id.lblDepvalue);

        nominalAButton = findViewById(R.id.btnDepNomA);
        nominalBButton = findViewById(R.id.btnDepNomB);
        nominalCButton = findViewById(R.id.btnDepNomC);
        nominalDButton = findViewById(R.id.btnDepNomD);
        depositButton = findViewById(R.id.btnDeposit);

        nominalAButton.setOnClickListener(this);
        nominalBButton.setOnClickListener(this);
        nominalCButton.setOnClickListener(this);
        nominalDButton.setOnClickListener(this);
        depositButton.setOnClickListener(this);

        // Minor versions 7 and 8 get a dark gray title and back arrow; other versions keep the
        // layout's colours.
        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }

    }

    /**
     * Nominal 0 to 3 picks a preset button; any other value (the text watcher passes -1) parses
     * the typed text instead.
     */
    public final void selectNominal(int nominal) {
        // All four buttons are reset first, so one button is highlighted after a preset and none
        // after typed input.
        nominalAButton.setBackgroundResource(R.drawable.button_rounded);
        nominalBButton.setBackgroundResource(R.drawable.button_rounded);
        nominalCButton.setBackgroundResource(R.drawable.button_rounded);
        nominalDButton.setBackgroundResource(R.drawable.button_rounded);

        if (nominal == 0) {
            // Clearing the field fires the text watcher, which re-enters this method with -1 and
            // sets selectedAmount to an empty string; assigning the preset only after setText
            // keeps that nested call from overwriting it.
            amountInput.setText(getString(R.string.empty));
            nominalAButton.setBackgroundResource(R.drawable.button_rounded_gray);
            selectedAmount = getString(R.string._100000);

        } else if (nominal == 1) {
            amountInput.setText(getString(R.string.empty));
            nominalBButton.setBackgroundResource(R.drawable.button_rounded_gray);
            selectedAmount = getString(R.string._500000);

        } else if (nominal == 2) {
            amountInput.setText(getString(R.string.empty));
            nominalCButton.setBackgroundResource(R.drawable.button_rounded_gray);
            selectedAmount = getString(R.string._1000000);
        } else if (nominal == 3) {
            amountInput.setText(getString(R.string.empty));
            nominalDButton.setBackgroundResource(R.drawable.button_rounded_gray);
            selectedAmount = getString(R.string._1500000);
        } else {
            // JIKA YANG SELECTED ADALAH TEXT, MAKA :
            // 1. AMBIL TEXTNYA
            String contentString = amountInput.getText().toString();
            String depositAmount;

            // A comma marks a decimal part: "1.500.000,00" loses its dots to become "1500000,00",
            // and the split keeps "1500000".
            if (contentString.contains(",")) {
                // 2. BUANG TITIK SEKALIAN
                contentString = AppUtils.replaceAll(contentString, ".", getString(R.string.empty));

                String parts[] = AppUtils.splitString(contentString, ',');
                depositAmount = parts[0];

                String ribuan = AppUtils.replaceAll(depositAmount, ".", getString(R.string.empty));
                depositAmount = AppUtils.replaceAll(ribuan, ",", getString(R.string.empty));
            } else {
                // Without a comma both separators are stripped, so "1.500.000" and "1,500,000"
                // both become "1500000".
                String ribuan = AppUtils.replaceAll(contentString, ",", getString(R.string.empty));
                depositAmount = AppUtils.replaceAll(ribuan, ".", getString(R.string.empty));
            }
            selectedAmount = depositAmount;
        }

    }

    public final void goToPaymentMethod() {
        // Throws NumberFormatException for text that is not plain digits.
        long longDepositValue = Long.parseLong(selectedAmount);

        if (longDepositValue < 100000) {
            Toast.makeText(getBaseContext(), getString(R.string.INFO_SETORAN_MIN_100K), Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: 250000 passes the minimum, but 250000 % 100000 = 50000, so it is rejected;
        // 300000 passes both checks.
        if (longDepositValue % 100000 != 0) {
            Toast.makeText(getBaseContext(), getString(R.string.INFO_SETORAN_LPT_100K), Toast.LENGTH_SHORT).show();
            return;
        }


        final SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat dateTimePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date now = new Date();
        PaymentState session = PaymentState.getInstance();

        // PANGGIL PAGE BARU

        // KIRIM DATA SESSION
        Intent paymentMethodIntent = new Intent(getBaseContext(), MetodePembayaran.class);
        // The amount goes on as the digit string, not the parsed long, under a key read from
        // string resources.
        paymentMethodIntent.putExtra(getString(R.string.DEPOSIT), selectedAmount);
        paymentMethodIntent.putExtra(getString(R.string.PHONECONTACT), session.getReferenceNumber());

        startActivity(paymentMethodIntent);
    }

    /**
     * Static bridge used by the text watcher; passing -1 selects the typed-text branch.
     */
    public static void onAmountTextChanged(InfoDeposit deposit, int nominal) {
        deposit.selectNominal(nominal);
    }

}
