/*
 * Lets the user change the six-digit PIN, confirming the change with the account password rather
 * than the PIN. onCreate binds three PasswordView fields and the button, and the button runs
 * validateAndConfirm. That method checks the lengths first, then that the entries are numeric,
 * then that the two new entries match, showing a toast and stopping at the first failure. When
 * every check passes, it opens a dialog that takes the password. An entry of 8 to 15 characters is
 * then sent with the three PINs to PaymentActions.changePin.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.PasswordView;
import com.google.android.material.textfield.TextInputLayout;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.AppVersion;
import app.base.NfcActivity;

public class ganti_pin extends NfcActivity {

    /**
     * Root layout; its context inflates and builds the confirmation dialog.
     */
    public LinearLayout layoutContainer;
    public PasswordView oldPin;
    public PasswordView newPin;
    public PasswordView confirmPin;

    public void validateAndConfirm() {
        // The old PIN and the new PIN must each have exactly six characters, e.g. "12345" fails
        // here before any digit check runs.
        if (oldPin.getText().toString().length() != 6)
        {   Toast.makeText(this, getString(R.string.INFO_PIN_TIDAK_SESUAI), Toast.LENGTH_SHORT).show();}
        else{
            if (newPin.getText().toString().length() !=6)
            {   Toast.makeText(this, getString(R.string.INFO_PIN_6), Toast.LENGTH_SHORT).show();}
            else {
                // Length is checked before content, so a six-letter entry passes the checks above
                // and is stopped here when AppUtils.isNumeric returns false.
                if(!AppUtils.isNumeric(oldPin.getText().toString()))
                {   Toast.makeText(this, getString(R.string.INFO_PIN_LAMA_SALAH), Toast.LENGTH_SHORT).show();}
                else
                {
                    if(!AppUtils.isNumeric(newPin.getText().toString()))
                    {   Toast.makeText(this, getString(R.string.INFO_PIN_ANGKA), Toast.LENGTH_SHORT).show();}
                    else {
                        // The confirmation's length is never checked on its own: it must be
                        // numeric and then equal the new PIN, which already has six characters, so
                        // a match implies six.
                        if(!AppUtils.isNumeric(confirmPin.getText().toString()))
                        {   Toast.makeText(this, getString(R.string.INFO_PIN_RETRYPE), Toast.LENGTH_SHORT).show();}
                        else {
                            // A mismatch gets the same message as a non-numeric confirmation.
                            if (!newPin.getText().toString().equals(confirmPin.getText().toString())){
                                Toast.makeText(this, getString(R.string.INFO_PIN_RETRYPE), Toast.LENGTH_SHORT).show();
                            } else {
                                final ganti_pin self = this;
                                View passwordDialogView = LayoutInflater
                                        .from(layoutContainer.getContext())
                                        .inflate(R.layout.confirm_dialog, null);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(layoutContainer.getContext());
                                alertDialogBuilder.setView(passwordDialogView);
                                final PasswordView passwordInput = (PasswordView) passwordDialogView.findViewById(R.id.txtPasswordDialog);
                                // The shared dialog input is capped at 15 characters to match the
                                // upper bound checked on confirm, and its hint is changed to ask
                                // for the password instead of a PIN.
                                passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                                TextInputLayout inputLayout = (TextInputLayout) passwordDialogView.findViewById(R.id.password_dialog);
                                inputLayout.setHint(getString(R.string.infoInpPass));
                                passwordDialogView.findViewById(R.id.lblcfmPay).setVisibility(TextView.VISIBLE);
                                ((TextView)passwordDialogView.findViewById(R.id.lblcfmPay)).setText(getString(R.string.infoGntPin));

                                // Back presses and outside taps cannot close the dialog; only its
                                // buttons do.
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setPositiveButton(getString(R.string.YA),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                // the change is confirmed with the account password (8 to 15 characters)
                                                if (passwordInput.getText().toString().length() <= 7 || passwordInput.getText().toString().length() >15) {
                                                    // Lengths 8 through 15 pass; 7 fails the <= 7 test,
                                                    // and 16 cannot be entered because of the length
                                                    // filter set above.
                                                    Toast.makeText(self, getString(R.string.INFO_PASS_TIDAK_SESUAI_II),
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // The confirmation PIN is sent even though it
                                                    // already equals the new PIN.
                                                    PaymentActions.changePin(self,
                                                            ganti_pin.this.oldPin.getText().toString(),
                                                            ganti_pin.this.newPin.getText().toString(),
                                                            ganti_pin.this.confirmPin.getText().toString(),
                                                            passwordInput.getText().toString());
                                                }
                                            }
                                        });

                                // Cancelling keeps the entered PINs so they can be corrected
                                // without retyping everything.
                                alertDialogBuilder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_pin);

        layoutContainer = (LinearLayout) findViewById(R.id.lytGntPin);

        ImageView backImage = (ImageView) findViewById(R.id.imgbacklyt);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.HDR_GANTI_PIN);

        oldPin = (PasswordView) findViewById(R.id.txtgntPinLama);
        newPin = (PasswordView) findViewById(R.id.txtgntPinBaru1);
        confirmPin = (PasswordView) findViewById(R.id.txtgntPinBaru2);

        // Each of the three PIN fields gets the PasswordView input type once, at creation, before
        // any input is checked.
        oldPin.applyTextInputType();
        newPin.applyTextInputType();
        confirmPin.applyTextInputType();

        // The button only starts validation; nothing is sent unless every check passes and the
        // dialog is confirmed.
        findViewById(R.id.btngntPin).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(android.view.View view) {
                validateAndConfirm();
            }
        });

        // Minor versions 7 and 8 both recolor the header title and back arrow dark gray; other
        // minor versions keep the colors from the layout.
        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
    }

}
