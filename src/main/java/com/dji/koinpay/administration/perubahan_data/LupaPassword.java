/*
 * Shows the forgot-password screen, with a header, one text field and a send button whose click
 * hands the activity and the field to PaymentActions.forgotPassword.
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

import app.common.AppUtils;
import app.common.AppVersion;
import app.base.NfcActivity;
import app.payment.actions.PaymentActions;

public class LupaPassword extends NfcActivity{

    /**
     * The input field, passed as a whole view rather than as text, so the action reads its content
     * at click time.
     */
    public EditText txtPass;

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(),this);
        setContentView(R.layout.activity_lupa_password);

        final ImageView imgBack = (ImageView) findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.lblBacklyt);
        tv.setText(getString(R.string.HDR_LUPA_PASS));

        // For app minor versions 7 and 8, the header text and back icon are tinted dark gray.
        if(AppVersion.getMinorVersion() == 7)
        {
            tv.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imgBack.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
        else if (AppVersion.getMinorVersion() == 8)
        {
            tv.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imgBack.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }

        // textbox
        txtPass = (EditText) findViewById(R.id.txtLupaPass);

        //button
        View sendButton = findViewById(R.id.btnLupaPasswd);
        // Each click calls the action again; no input check is made on this screen.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentActions.forgotPassword(LupaPassword.this, txtPass);
            }
        });
    }

}
