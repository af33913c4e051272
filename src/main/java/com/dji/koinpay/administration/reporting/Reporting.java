/*
 * Shows the transaction-report screen. It titles the header with the transaction string, and its
 * back control closes the activity. Once the window is attached and a user is logged in, it asks
 * PaymentActions to load the reports for this activity.
 */
package com.dji.koinpay.administration.reporting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.PaymentState;
import app.payment.actions.PaymentActions;

public class Reporting extends NfcActivity {
    /**
     * Guards the report load so it runs at most once per activity instance. It stays true while no
     * one is logged in, so a later attach can retry the load.
     */
    public boolean loadOnAttach = true;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadOnAttach) {

            if (PaymentState.getInstance().isLoggedIn()) {
                PaymentActions.loadReports(this);
                // Cleared only after a load was actually requested.
                loadOnAttach = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_reporting);

        findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.HDR_TRANSAKSI);


    }
}
