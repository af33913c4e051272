/*
 * Shows the phone number change screen: the field is pre-filled from the session, and the button
 * passes the typed number to PaymentActions.changePhone, which handles any checking and sending.
 * The back icon closes the screen.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;

import app.payment.actions.PaymentActions;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.PaymentState;
import app.base.NfcActivity;

public class GantiNoHanphone extends NfcActivity {

    /**
     * Read only when the button is pressed, so what gets sent is the text as edited at that
     * moment.
     */
    public EditText phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_no_hanphone);

        ImageView btnBack = findViewById(R.id.imgbacklyt);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.lblBacklyt)).setText(getString(R.string.HDR_HANDPHONE));

        phoneInput = findViewById(R.id.txtgntHanphone);

        // The current phone number is read from the session's reference-number getter.
        PaymentState session = PaymentState.getInstance();
        phoneInput.setText(session.getReferenceNumber());

        View gantiButton = findViewById(R.id.btnGantiHanphone);
        gantiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text goes unchecked and untrimmed; any validation happens inside
                // changePhone.
                PaymentActions.changePhone(GantiNoHanphone.this, phoneInput.getText().toString());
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
