/*
 * Requests PIN recovery. Tapping the button runs sendPinRecovery, which shows a loading dialog and
 * then, on a new thread, builds a JSON body from the PaymentState singleton, sends it through
 * ApiClient and reads the reply. A response code equal to the SUCCESS string shows a success
 * dialog that finishes the screen. Any other code shows the expiry dialog with the server's
 * description. Any exception is logged, reported and shown as a generic error dialog.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.base.NfcActivity;
import app.network.ApiClient;
import app.network.ApiUrls;

import org.json.JSONObject;

public class lupa_pin extends NfcActivity {

    public final void sendPinRecovery() {
        // The same helper shows the loading dialog and, later, the result dialog from the worker
        // thread.
        final DialogHelper dialogHub = new DialogHelper();
        dialogHub.showLoadingDialog(this);

        final lupa_pin self = this;
        // The network call runs off the UI thread, and sendPinRecovery returns right away.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try {

                    PaymentState paymentState = PaymentState.getInstance();

                    // Builder with an initial capacity of 128; keys come from string resources,
                    // and values are read from PaymentState when the request is built.
                    JsonBuilder jsonBuilder = new JsonBuilder(128);
                    jsonBuilder.append2(getString(R.string.SESSIONID), paymentState.getCustomerId());
                    jsonBuilder.append2(self.getString(R.string.MERCHANTID), paymentState.getAmount());
                    jsonBuilder.append2(self.getString(R.string.ACCOUNTID), paymentState.getProductCode());
                    // The last value is padded on the left with '0' to 8 characters.
                    jsonBuilder.append2(self.getString(R.string.COUNTERID), AppUtils.padLeft(paymentState.getAccountNumber(), '0', 8));

                    String responseStr = ApiClient.sendRequest(ApiUrls.getUrl(15),
                            jsonBuilder.toString(), getString(R.string.DEFAULT));

                    JSONObject responseJson = new JSONObject(responseStr);
                    // A reply that is not JSON, or that lacks RC or DESCRIPTION, throws a
                    // JSONException and ends in the catch block as a failed request.
                    if (responseJson.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        dialogHub.showSuccessAndFinish(self,
                                responseJson.get(getString(R.string.DESCRIPTION)).toString());
                    } else {
                        dialogHub.showExpiryDialog(self,
                                responseJson.get(getString(R.string.DESCRIPTION)).toString());
                    }
                }
                catch (Exception ex) {
                    // Every failure, from the network call to parsing, is logged, reported through
                    // ApiClient and shown as the request-failed dialog.
                    Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                    ex.printStackTrace();
                    ApiClient.reportException(ex);
                    dialogHub.showErrorDialog(self, getString(R.string.INFO_GAGAL_REQUEST));
                }
            }
        });
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_lupa_pin);

        ImageView backImage = (ImageView) findViewById(R.id.imgbacklyt);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText("Lupa Pin");

        // Each tap starts a separate request on its own thread.
        findViewById(R.id.btnLupaPin).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(android.view.View view) {
                sendPinRecovery();
            }
        });

        // Minor versions 7 and 8 recolor the header title and back arrow dark gray; other minor
        // versions keep the colors from the layout.
        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),R.color.darkGray));
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
    }

}
