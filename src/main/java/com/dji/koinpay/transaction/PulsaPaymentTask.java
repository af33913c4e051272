/*
 * Sends a prepaid purchase request on the worker thread started by InquiryPulsa.startPayment and
 * reports the outcome through the DialogHelper whose loading dialog is already showing. The
 * request combines session values with the product id, customer number, PIN digest and a generated
 * reference id. The response first updates the stored deposit and point values, then its result
 * code chooses between success, logout and an error dialog. On success the task reaches back into
 * InquiryPulsa to save a favorite when its switch is on and to clear its input field.
 */
package com.dji.koinpay.transaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.favorite.Favorite;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.common.SessionStore;
import app.base.NfcActivity;
import app.network.ApiClient;
import app.network.ApiUrls;

import org.json.JSONObject;

public class PulsaPaymentTask implements Runnable {

    public final InquiryPulsa inquiryPulsa;
    public final String productId;
    public final String customerId;
    /**
     * startPayment passes the same activity here as inquiryPulsa; this field is used for dialogs,
     * logout and favorite saving.
     */
    public final Activity activity;
    public final String pin;
    public final DialogHelper dialogHelper;

    public PulsaPaymentTask(InquiryPulsa inquiryPulsa, String productId, String customerId, Activity activity, String pin, DialogHelper dialogHelper) {

        this.inquiryPulsa = inquiryPulsa;
        this.productId = productId;
        this.customerId = customerId;
        this.activity = activity;
        this.pin = pin;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void run() {

        try {
            PaymentState session = PaymentState.getInstance();
            JsonBuilder jsonBuilder = new JsonBuilder(128);

            jsonBuilder.append2(inquiryPulsa.getString(R.string.SESSIONID), session.getCustomerId());
            jsonBuilder.append2(inquiryPulsa.getString(R.string.MERCHANTID), session.getAmount());
            jsonBuilder.append2(inquiryPulsa.getString(R.string.MERCHANTNAME), session.getTransactionId());
            jsonBuilder.append2(inquiryPulsa.getString(R.string.PRODUCTID), productId);
            jsonBuilder.append2(inquiryPulsa.getString(R.string.CUSTOMERID), this.customerId);
            // The PIN is sent as the result of AppUtils.md5, not as typed.
            jsonBuilder.append2(activity.getString(R.string.PIN), AppUtils.md5(pin));
            jsonBuilder.append2(inquiryPulsa.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
            jsonBuilder.append2(inquiryPulsa.getString(R.string.ACCOUNTID), session.getProductCode());
            jsonBuilder.append2(inquiryPulsa.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

            String response = ApiClient.postJson(ApiUrls.urlFor(19), jsonBuilder.toString(), productId);
            JSONObject json = new JSONObject(response);

            // The deposit and point values are stored whenever the deposit field is non-empty,
            // before and regardless of the result code; a missing key makes json.get throw and
            // ends in the catch.
            if (!json.get(inquiryPulsa.getString(R.string.DEPOSIT)).toString().isEmpty()) {
                session.setStatusCode(json.get(inquiryPulsa.getString(R.string.DEPOSIT)).toString());
                session.setTotalCount(json.get(activity.getString(R.string.POIN)).toString());

                SessionStore.getInstance().saveBalance(session.getStatusCode());
                SessionStore.getInstance().savePoints(session.getTotalCount());
            }


            if (json.get(inquiryPulsa.getString(R.string.RC)).toString().equals(inquiryPulsa.getString(R.string.SUCCESS))) {

                // Saving the favorite and clearing the field touch views, so they are posted to
                // the main thread, while the success dialog is requested from this worker.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inquiryPulsa.switchOn) {
                            Favorite.sendFavoriteRequestWithName(activity, "Pulsa Prabayar", productId, customerId);
                        }
                        inquiryPulsa.inputField.setText("");
                    }
                });

                dialogHelper.showSuccessAndFinish(activity, json.get(inquiryPulsa.getString(R.string.DESCRIPTION)).toString());

            } else {

                // A result code matching the SESSION string logs the user out instead of showing
                // the description.
                if (json.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                    NfcActivity.logout(activity);
                } else {
                    dialogHelper.showExpiryDialog(activity, json.get(inquiryPulsa.getString(R.string.DESCRIPTION)).toString());
                }
            }

        } catch (Exception e) {
            // Any network, parse or missing-key failure is logged, reported through ApiClient and
            // replaces the loading dialog with the request-failed dialog.
            Log.v("ambil-token", "gagal ambil2 token" + e.toString());
            e.printStackTrace();
            ApiClient.reportError(e);

            dialogHelper.showErrorDialog(activity, activity.getString(R.string.INFO_GAGAL_REQUEST));
        }
    }
}
