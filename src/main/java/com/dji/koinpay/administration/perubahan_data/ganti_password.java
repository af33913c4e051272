/*
 * Lets the user change the account password: onCreate binds the three text fields and the button,
 * and the button runs validateAndConfirm. That method checks the inputs on the device and, only if
 * every check passes, opens a dialog asking for the PIN. Confirming the dialog with a
 * six-character entry hands the old, new and repeated passwords plus the PIN to
 * PaymentActions.changePassword. Each failed check shows a short toast and stops. The fields are
 * assigned in onCreate, so validateAndConfirm relies on it having run first.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.content.DialogInterface;
import android.os.Bundle;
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

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.AppVersion;
import app.base.NfcActivity;

public class ganti_password extends NfcActivity {

    /**
     * Root layout of the screen; its context is used to inflate and build the confirmation dialog.
     */
    public LinearLayout layoutContainer;
    public TextView oldPassword;
    public TextView newPassword;
    public TextView confirmPassword;

    public void validateAndConfirm() {
        // Checks run in order and stop at the first failure, so a tap shows at most one toast; an
        // old password of 5 characters or fewer is rejected, e.g. length 5 fails and length 6
        // passes.
        if (oldPassword.getText().toString().length() <=5)
        {   Toast.makeText(this, getString(R.string.INFO_PASS_TIDAK_SESUAI), Toast.LENGTH_SHORT).show();}
        else{
            // The new password needs at least 8 characters: length 7 fails the <= 7 test, length 8
            // passes.
            if (newPassword.getText().toString().length() <=7)
            {   Toast.makeText(this, getString(R.string.INFO_PASS_MIN_8), Toast.LENGTH_SHORT).show();}
            else {
                // Exact, case-sensitive comparison; the confirmation text is still passed to
                // changePassword unchanged.
                if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
                    Toast.makeText(this, getString(R.string.INFO_PASS_ULANGI_SALAH), Toast.LENGTH_SHORT).show();
                } else {
                    // Keeps a reference to the activity for the anonymous listener, where this
                    // refers to the listener.
                    final ganti_password self = this;
                    View passwordDialogView = LayoutInflater
                            .from(layoutContainer.getContext())
                            .inflate(R.layout.confirm_dialog, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(layoutContainer.getContext());
                    alertDialogBuilder.setView(passwordDialogView);
                    // The confirm_dialog layout is shared with the PIN screen; here no length
                    // filter is set and only applyTextInputType is called on the input.
                    final PasswordView passwordInput = (PasswordView) passwordDialogView.findViewById(R.id.txtPasswordDialog);
                    passwordInput.applyTextInputType();
                    passwordDialogView.findViewById(R.id.lblcfmPay).setVisibility(TextView.VISIBLE);
                    ((TextView)passwordDialogView.findViewById(R.id.lblcfmPay)).setText(getString(R.string.infoGntPass));

                    // Back presses and outside taps cannot dismiss the dialog, so it closes only
                    // through its two buttons.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getString(R.string.YA),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // the change is confirmed with the 6-digit PIN
                                    if (passwordInput.getText().toString().length() != 6) {
                                        // A standard AlertDialog button dismisses the dialog
                                        // before this runs, so after this toast the user must tap
                                        // the main button again to retry.
                                        Toast.makeText(ganti_password.this.layoutContainer.getContext(), getString(R.string.INFO_PIN_SALAH),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Only a PIN of exactly six characters reaches this call;
                                        // its digits are not checked here.
                                        PaymentActions.changePassword(self,
                                                ganti_password.this.oldPassword.getText().toString(),
                                                ganti_password.this.newPassword.getText().toString(),
                                                ganti_password.this.confirmPassword.getText().toString(),
                                                passwordInput.getText().toString());
                                    }
                                }
                            });

                    alertDialogBuilder.setNegativeButton(getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Cancelling leaves the typed fields untouched, so the user
                                    // can edit them and retry.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_password);

        // Must be bound before the button can be tapped, because the dialog takes its context from
        // this view.
        layoutContainer = (LinearLayout) findViewById(R.id.lylGntPass);

        // The back arrow in the shared header just closes the activity; nothing typed is kept.
        ImageView backImage = (ImageView) findViewById(R.id.imgbacklyt);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.HDR_GANTI_PASSWORD);

        oldPassword = (TextView) findViewById(R.id.txtgntPassLama);
        newPassword = (TextView) findViewById(R.id.txtgntPassBaru1);
        confirmPassword = (TextView) findViewById(R.id.txtgntPassBaru2);

        findViewById(R.id.btngntPass).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(android.view.View view) {
                validateAndConfirm();
            }
        });

        // Minor versions 7 and 8 both recolor the header title and back arrow dark gray; any other
        // minor version keeps the colors from the layout.
        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
    }
}
