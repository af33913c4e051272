/*
 * Runs the login screen. It asks for the phone-state permission, resets the shared session store
 * and shows any "info" message passed in the launching intent. It then adjusts the register link
 * and colours by app minor version. The login button sends the phone and password text to
 * PaymentActions.login. The permission prompt's result comes back to onRequestPermissionsResult
 * under request code 1.
 */
package com.dji.koinpay.auth;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.beranda.Home;
import com.google.android.material.textfield.TextInputLayout;

import app.base.NfcActivity;
import app.base.SnackbarHelper;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.Navigator;
import app.common.SessionStore;
import app.payment.actions.PaymentActions;

public class Login extends NfcActivity {

    /**
     * Kept as fields so the login click handler and the version-specific styling can reach both
     * inputs.
     */
    public EditText phoneInput;
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read once here and reused by the two API-level checks further down.
        final int currentApiVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_login);
        this.phoneInput = findViewById(R.id.txtPhone);
        this.passwordInput = findViewById(R.id.txtPassword);
        // Asks only while the permission is denied. Request code 1 must match the case in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Runs on every creation of this activity, including a recreation, before any login
        // attempt.
        SessionStore.resetInstance();

        // A caller can pass a message under the "info" extra. For example, an extra of "Session
        // expired" is shown as a snackbar as soon as the screen opens.
        if (getIntent().getStringExtra("info") != null) {
            SnackbarHelper.show(getIntent().getStringExtra("info"), this);
        }
        this.findViewById(R.id.lblLgnLupaPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openForgotPassword(Login.this);
            }
        });
        // Each branch decides how the register link behaves. Versions 6, 7 and 9 hide it and
        // attach no handler. Version 8 recolours it and wires it to registration. Any other
        // version wires it without restyling.
        if(AppVersion.getMinorVersion()==6){
            TextView lblReg = findViewById(R.id.lblLgnRegister);
            TextView lblNew = findViewById(R.id.textView6);
            lblReg.setVisibility(View.GONE);
            lblNew.setVisibility(View.GONE);
        }else if(AppVersion.getMinorVersion()==7){
            TextInputLayout userName = (TextInputLayout) findViewById(R.id.txtInputLayoutPhone);
            userName.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout pass = (TextInputLayout) findViewById(R.id.txtInputLayoutPassword);
            pass.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextView resetpass = (TextView) findViewById(R.id.lblLgnLupaPass);
            resetpass.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            this.phoneInput.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            this.passwordInput.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            this.findViewById(R.id.textView6).setVisibility(View.GONE);
            this.findViewById(R.id.lblLgnRegister).setVisibility(View.GONE);
            Drawable password = ((ImageView) findViewById(R.id.imgPassword)).getDrawable();
            DrawableCompat.setTint(password, ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
            Drawable phone = ((ImageView) findViewById(R.id.imgPhone)).getDrawable();
            DrawableCompat.setTint(phone, ContextCompat.getColor(getApplicationContext(),R.color.darkGray));

            // setBackgroundTintList on a view needs API 21, so on older devices the field
            // underlines keep their default tint.
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                this.phoneInput.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                this.passwordInput.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            }

        }else if(AppVersion.getMinorVersion()==8){

            // Same dark gray styling as version 7, except that the register prompt and link stay
            // visible and are recoloured instead of hidden.
            TextInputLayout userName = (TextInputLayout) findViewById(R.id.txtInputLayoutPhone);
            userName.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextInputLayout pass = (TextInputLayout) findViewById(R.id.txtInputLayoutPassword);
            pass.setDefaultHintTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextView resetpass = (TextView) findViewById(R.id.lblLgnLupaPass);
            resetpass.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            this.phoneInput.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            this.passwordInput.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextView lblNew = (TextView) findViewById(R.id.textView6);
            lblNew.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            TextView register = (TextView) findViewById(R.id.lblLgnRegister);
            register.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));

            Drawable password = ((ImageView) findViewById(R.id.imgPassword)).getDrawable();
            DrawableCompat.setTint(password, ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
            Drawable phone = ((ImageView) findViewById(R.id.imgPhone)).getDrawable();
            DrawableCompat.setTint(phone, ContextCompat.getColor(getApplicationContext(),R.color.darkGray));

            // Only version 8 and the final fallback branch make the register link open
            // registration.
            this.findViewById(R.id.lblLgnRegister).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openRegistration(Login.this);
                }
            });
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                this.phoneInput.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
                this.passwordInput.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            }
        } else if(AppVersion.getMinorVersion()==9) {
            this.findViewById(R.id.textView6).setVisibility(View.GONE);
            this.findViewById(R.id.lblLgnRegister).setVisibility(View.GONE);
        }else{
            // Fallback for any other minor version: the default layout styling is kept, and
            // registration opens on tap.
            this.findViewById(R.id.lblLgnRegister).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openRegistration(Login.this);
                }
            });
        }
        // Reads both fields at click time. The text is passed exactly as typed, so empty input is
        // still sent to PaymentActions.login.
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroed just before each login request.
                Home.resumeCount=0;
                PaymentActions.login(Login.this, phoneInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Code 1 is the only request this activity makes, from the phone-state permission request
        // in onCreate. Any other code falls through without action.
        switch (requestCode) {
            case 1: {
                // The permission result is read but not acted on.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                }
                // Returning here ends handling for code 1, whatever the user chose.
                return;
            }
        }
    }
}
