/*
 * Posts a product and customer id to the server and loads the user's favourites when this screen
 * first appears. The two static senders build a JSON body from the shared PaymentState singleton
 * plus the caller's arguments. They post it through ApiClient on a new background thread and show
 * the reply's description as a toast; the loading dialog they open is dismissed whether the call
 * succeeds or fails. The activity itself only sets up its header and back button, and it uses
 * firstAttachPending so that PaymentActions.loadFavorites runs once per creation, after the window
 * is attached.
 */
package com.dji.koinpay.administration.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;
import app.base.NfcActivity;
import app.payment.actions.PaymentActions;

import org.json.JSONObject;

public class Favorite extends NfcActivity {
    /**
     * Stays true until the first onAttachedToWindow after onCreate, which keeps loadFavorites from
     * running on later attachments.
     */
    public boolean firstAttachPending = true;

    /**
     * Returns at once; the request runs on a new thread, and its outcome reaches the user only as
     * a toast. The activity is used from that thread for resource strings and for runOnUiThread.
     */
    public static void sendFavoriteRequest(final Activity activity, final String productCode,
                                           final String customerId) {

        final DialogHelper asyncDialog = new DialogHelper();
        asyncDialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {

                    // get payment state
                    final PaymentState paymentInfo = PaymentState.getInstance();

                    //request
                    final JsonBuilder requestJson = new JsonBuilder();
                    requestJson.append2(activity.getString(R.string.SESSIONID), paymentInfo.getCustomerId());
                    requestJson.append2(activity.getString(R.string.MERCHANTID), paymentInfo.getAmount());
                    requestJson.append2(activity.getString(R.string.ACCOUNTID), paymentInfo.getProductCode());
                    requestJson.append2(activity.getString(R.string.PRODUCTID), productCode);
                    requestJson.append2(activity.getString(R.string.CUSTOMERID), customerId);
                    // The account number is left-padded with '0' to eight characters, so 1234
                    // becomes 00001234.
                    requestJson.append2(activity.getString(R.string.COUNTERID),
                            AppUtils.padLeft(paymentInfo.getAccountNumber(), '0', 8));

                    final String jsonBody = requestJson.toString();

                    // Blocks this worker thread until the server replies; the body is posted to
                    // the endpoint that ApiUrls returns for index 12.
                    final String jsonResponse = ApiClient.sendRequest(
                            ApiUrls.getUrl(12),
                            jsonBody,
                            activity.getString
                                    (R.string.DEFAULT));

                    final JSONObject respJson = new JSONObject(jsonResponse);
                    // JSONObject.get throws when the DESCRIPTION key is absent, so a reply without
                    // it ends in the catch block with no toast.
                    final String description = respJson.get(activity.getString(R.string.DESCRIPTION)).toString();
                    // Toasts must be shown on the UI thread, so the message is handed back from
                    // the worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                        }
                    });

                    asyncDialog.dismissDialogOnUiThread();
                } catch (final Exception ex) {
                    Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                    ex.printStackTrace();
                    ApiClient.logError(ex);
                    asyncDialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as sendFavoriteRequest, but the body also carries the customer name
     * and goes to the endpoint for index 7.
     */
    public static void sendFavoriteRequestWithName(final Activity activity,
                                                   final String customerName, final String productCode, final String customerId) {

        final DialogHelper asyncDialog = new DialogHelper();
        asyncDialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {

                    // get payment state
                    final PaymentState paymentInfo = PaymentState.getInstance();

                    //request
                    final JsonBuilder requestJson = new JsonBuilder();
                    requestJson.append2(activity.getString(R.string.SESSIONID), paymentInfo.getCustomerId());
                    requestJson.append2(activity.getString(R.string.MERCHANTID), paymentInfo.getAmount());
                    requestJson.append2(activity.getString(R.string.ACCOUNTID), paymentInfo.getProductCode());
                    requestJson.append2(activity.getString(R.string.CUSTOMERNAME), customerName);
                    requestJson.append2(activity.getString(R.string.PRODUCTID), productCode);
                    requestJson.append2(activity.getString(R.string.CUSTOMERID), customerId);
                    requestJson.append2(activity.getString(R.string.COUNTERID),
                            AppUtils.padLeft(paymentInfo.getAccountNumber(), '0', 8));

                    final String jsonBody = requestJson.toString();

                    final String jsonResponse = ApiClient.sendRequest(
                            ApiUrls
                                    .getUrl(7),
                            jsonBody,
                            activity.getString
                                    (R.string.DEFAULT));

                    final JSONObject respJson = new JSONObject(jsonResponse);
                    final String description = respJson.get(activity.getString(R.string.DESCRIPTION)).toString();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                        }
                    });

                    asyncDialog.dismissDialogOnUiThread();
                } catch (final Exception ex) {
                    Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                    ex.printStackTrace();
                    ApiClient.logError(ex);
                    asyncDialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onCreate resets the flag, so a recreated activity loads favourites again, while a later
        // re-attach of the same instance does not.
        if (firstAttachPending) {
            firstAttachPending = false;
            PaymentActions.loadFavorites(Favorite.this);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_favorite);

        firstAttachPending = true;

        final ImageView backIcon = (ImageView) findViewById(R.id.imgbacklyt);
        backIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Favorite.this.finish();
            }
        });

        TextView headerText = (TextView) findViewById(R.id.lblBacklyt);
        headerText.setText(R.string.HDR_FAVORITE);
    }
}
