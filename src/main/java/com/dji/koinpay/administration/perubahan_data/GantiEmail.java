/*
 * Shows the email change screen: the field is pre-filled from the session, and the button hands
 * the typed text and emailLayout's context to PaymentActions.validateEmailChange, which does any
 * checking and submission. The back icon just closes the screen.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.PaymentState;
import app.base.NfcActivity;

public class GantiEmail extends NfcActivity {

    public EditText emailInput;
    /**
     * Only used to supply a context for validateEmailChange; null until onCreate finds it.
     */
    public LinearLayout emailLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_email);

        emailLayout = findViewById(R.id.gantiEmail);

        ImageView btnBack = findViewById(R.id.imgbacklyt);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.lblBacklyt)).setText(getString(R.string.HDR_EMAIL));

        emailInput = findViewById(R.id.txtgntEmail);

        PaymentState session = PaymentState.getInstance();
        // The current email is read from the session's customer-name getter.
        emailInput.setText(session.getCustomerName());

        View gantiButton = findViewById(R.id.btnGantiEmail);
        gantiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local check: the raw text, possibly empty, goes straight to
                // validateEmailChange.
                PaymentActions.validateEmailChange(GantiEmail.this, emailInput.getText().toString(), emailLayout.getContext());
            }
        });

        // On app minor versions 7 and 8 the header label and back icon are tinted dark gray; both
        // branches are identical.
        if (AppVersion.getMinorVersion() == 7) {
            TextView txtBckLyt = findViewById(R.id.lblBacklyt);
            txtBckLyt.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(btnBack.getDrawable(), ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            TextView txtBckLyt = findViewById(R.id.lblBacklyt);
            txtBckLyt.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(btnBack.getDrawable(), ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
        }
    }

}
