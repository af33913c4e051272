/*
 * Sends account, login, inquiry and payment requests to the server and routes the user on from
 * each answer. Most methods show a loading dialog on the calling thread, then build a JSON body on
 * a new thread from the session values that login stored in the PaymentState singleton. They post
 * it to an ApiUrls endpoint and branch on the response RC against the SUCCESS and SESSION strings.
 * Inquiry methods hand a BillDetail or PaymentBill built from the raw reply to a confirm screen,
 * and payBill and processPayment take those same types to post the payment. Balances are persisted
 * through SessionStore, and fetched lists refill MenuCache.
 */
package app.payment.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.koinpay.R;
import com.dji.koinpay.transaction.InquiryEmoneyMandiri;
import com.dji.koinpay.transaction.activity_inquiry_konfirm_detil;
import com.google.android.material.textfield.TextInputLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.adapter.FavoriteAdapter;
import app.adapter.ReportAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.MenuCache;
import app.common.PaymentState;
import app.common.ProviderLogos;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;
import payment.bill.model.BillDetail;
import payment.bill.model.BillProduct;
import payment.bill.model.LoanCustomer;
import payment.bill.model.PaymentBill;
import payment.bill.model.PaymentReceipt;
import payment.bill.model.PersonProfile;
import payment.bill.model.ReceiptData;
import payment.bill.model.VehicleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Aksi akun, transaksi dan login yang memanggil server.
 */
public class PaymentActions {

    /** Meminta ulang struk transaksi lalu membuka hasil pembayaran */
    public static void reprintReceipt(final Activity activity,
                                      final String customerId, final String nominal,
                                      final String transactionDate, final String productId,
                                      final String transactionName) {
        // The DialogHelper is created here and captured by the worker, so the instance that shows
        // the loading dialog is the same one later dismissed or reused for the result message.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);
        // The request runs on its own thread because Android rejects network calls on the main
        // thread, and postJson blocks until the reply arrives.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Login stores the session id in customerId, the merchant id in amount, the
                    // account id in productCode and the counter id in accountNumber. These four
                    // getters therefore supply the common header sent with most session requests
                    // in this class.
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    // The counter id is left-padded with '0' to 8 characters, so a stored 1234
                    // goes out as 00001234. The same padding is used in most requests here, but
                    // the configuration call during login sends it unpadded.
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    json.put(activity.getString(R.string.CUSTOMERID), customerId);
                    // The nominal goes through removeDots before sending, so a display value such
                    // as 50.000 is meant to reach the server as 50000.
                    json.put(activity.getString(R.string.NOMINAL), AppUtils.removeDots(nominal));
                    json.put(activity.getString(R.string.TANGGAL), transactionDate);
                    json.put(activity.getString(R.string.PRODUCTID), productId);
                    // The third postJson argument is the DEFAULT string here. Inquiry and payment
                    // calls pass the product id in that slot instead, and the voucher list call
                    // passes PREPAID.
                    String data = ApiClient.postJson(ApiUrls.urlFor(23), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    // RC is read with toString, so a numeric or a string JSON value compares the
                    // same way. SUCCESS opens the receipt, SESSION logs out, and any other code
                    // passes DESCRIPTION to showExpiryDialog.
                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        dialog.dismissDialogOnActivity(activity);
                        // The receipt screen gets the raw response wrapped in a PaymentReceipt
                        // labelled with the transaction name. Unlike payBill and processPayment,
                        // the caller is not finished here, so back returns to it.
                        Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.PaymentResult.class);
                        intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                new PaymentReceipt(data, transactionName));
                        activity.startActivity(intent);
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        dialog.dismissDialogOnActivity(activity);
                        NfcActivity.logout(activity);
                    } else {
                        // For a non-success RC the loading dialog is not dismissed separately
                        // here; the server text goes straight to showExpiryDialog.
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    // Any failure ends here, whether a network error, malformed JSON or a missing
                    // key such as RC. It is logged, passed to ApiClient.reportError and the
                    // loading dialog is closed, with no message shown to the user. Most methods
                    // below repeat this block.
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Mengubah password */
    public static void changePassword(final Activity activity,
                                      final String oldPassword, final String newPassword,
                                      final String confirmPassword, final String pin) {
        // Same request-and-branch shape as reprintReceipt, but success closes the screen through
        // showSuccessAndFinish.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);
        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    // Each password goes through toLowerAscii and then md5, the same chain used by
                    // changePin, login and verifyPassword. All four must change together to keep
                    // producing the same hash for the same password. Typing Secret or secret
                    // yields the same value here.
                    json.put(activity.getString(R.string.PASS_LAMA), AppUtils.md5(AppUtils.toLowerAscii(oldPassword)));
                    json.put(activity.getString(R.string.PASS_BARU1), AppUtils.md5(AppUtils.toLowerAscii(newPassword)));
                    json.put(activity.getString(R.string.PASS_BARU2), AppUtils.md5(AppUtils.toLowerAscii(confirmPassword)));
                    // The PIN is hashed without case folding.
                    json.put(activity.getString(R.string.PIN), AppUtils.md5(pin));
                    String data = ApiClient.postJson(ApiUrls.urlFor(17), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        // On success the server's DESCRIPTION is handed to showSuccessAndFinish.
                        // The SESSION and fallback branches match reprintReceipt.
                        dialog.showSuccessAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Mengubah PIN */
    public static void changePin(final Activity activity,
                                 final String oldPin, final String newPin,
                                 final String confirmPin, final String password) {
        // Mirrors changePassword with the roles swapped: the PINs are the values being changed and
        // the password confirms the request.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);
        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    // The old, new and confirmation PINs are hashed separately and all three are
                    // sent. No local check compares the new PIN with its confirmation before the
                    // request.
                    json.put(activity.getString(R.string.PIN_LAMA), AppUtils.md5(oldPin));
                    json.put(activity.getString(R.string.PIN_BARU1), AppUtils.md5(newPin));
                    json.put(activity.getString(R.string.PIN_BARU2), AppUtils.md5(confirmPin));
                    // The password uses the same lowercase-then-md5 chain as changePassword.
                    json.put(activity.getString(R.string.PASSWORD), AppUtils.md5(AppUtils.toLowerAscii(password)));
                    String data = ApiClient.postJson(ApiUrls.urlFor(16), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        dialog.showSuccessAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Memperbarui saldo dan poin */
    public static void refreshBalance(final Activity activity, final TextView infoSaldo) {
        // Unlike refreshAccountInfo, this refresh shows a loading dialog and has no single-flight
        // guard, so two quick calls send two requests.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    // Endpoint 9 is also used by refreshAccountInfo. This variant reads only
                    // BALANCE and POIN from the reply.
                    String data = ApiClient.postJson(ApiUrls.urlFor(9), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        // The balance is kept in statusCode and the points in totalCount, the same
                        // two fields that login, payBill and processPayment write. SessionStore
                        // keeps persisted copies of both.
                        state.setStatusCode(jsonObject.getString(activity.getString(R.string.BALANCE)));
                        state.setTotalCount(jsonObject.get(activity.getString(R.string.POIN)).toString());
                        SessionStore.getStore().saveBalance(state.getStatusCode());
                        SessionStore.getStore().savePoints(state.getTotalCount());

                        // The TextView may only change on the UI thread, so the text update and
                        // the dismissal are posted together. The label shows formatCurrency output
                        // without the rp prefix that refreshAccountInfo adds.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoSaldo.setText(AppUtils.formatCurrency(state.getStatusCode()));
                                dialog.dismissDialog();

                            }
                        });

                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Inquiry Payment */
    public static void inquiryPayment(final Activity activity,
                                      final String bankCode, final String customerId,
                                      final String nominal, final BillProduct model,
                                      final View bankField, final View numberField,
                                      final View nominalField, final boolean isFixed) {
        // The loading dialog appears before the login check below.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        // Without a logged-in session there is no header to send, so the user goes to Login and
        // the current activity is finished instead of making the request.
        if (PaymentState.getInstance().isLoggedIn()) {
            // The product name is read on the calling thread and captured as a final local for the
            // BillDetail built after the reply.
            final String productName = model.getProductName();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        // The bank code goes under CODE. The product id field and the postJson
                        // route argument are both the fixed literal 770071, so a change to one
                        // needs the same change to the other.
                        json.put(activity.getString(R.string.CODE), bankCode);
                        json.put(activity.getString(R.string.PRODUCTID), "770071");
                        json.put(activity.getString(R.string.CUSTOMERID), customerId);
                        // A fresh reference id from generateTimestampId(12) is made for each
                        // inquiry. payBill and processPayment later send the model's
                        // getReferenceId() rather than generating a new one.
                        json.put(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                        // The nominal is sent as entered, without removeDots, unlike the reprint
                        // request.
                        json.put(activity.getString(R.string.TOTALBAYAR), nominal);

                        String data = ApiClient.postJson(ApiUrls.urlFor(3), json.toString(), "770071");
                        Log.v("data", data);
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            // Clearing is posted to the main looper because views may only be
                            // touched there. The post is asynchronous, so the confirm screen may
                            // start before the fields are emptied.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // EditText is a TextView subclass, and both branches call
                                    // setText the same way. A view that is neither is left
                                    // unchanged, and the same holds for the two fields below.
                                    if (nominalField instanceof EditText) {
                                        EditText input = (EditText) nominalField;
                                        input.setText("");
                                    } else if (nominalField instanceof TextView) {
                                        TextView input = (TextView) nominalField;
                                        input.setText("");
                                    }

                                    if (bankField instanceof EditText) {
                                        EditText input = (EditText) bankField;
                                        input.setText("");
                                    } else if (bankField instanceof TextView) {
                                        TextView input = (TextView) bankField;
                                        input.setText("");
                                    }

                                    if (numberField instanceof EditText) {
                                        EditText input = (EditText) numberField;
                                        input.setText("");
                                    } else if (numberField instanceof TextView) {
                                        TextView input = (TextView) numberField;
                                        input.setText("");
                                    }

                                    AppUtils.hideKeyboard(activity);
                                }
                            });

                            // This code is still on the worker thread, so the dismissal goes
                            // through the UI-thread variant.
                            dialog.dismissDialogOnUiThread();
                            // The reply is wrapped in a BillDetail together with the product name
                            // and alias. BillDetail is the type payBill accepts when the user
                            // confirms.
                            Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.InquiryKonfirm.class);
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                    new BillDetail(data, productName, model.getAlias()));
                            // isFixed travels as the string true or false, not as a boolean extra,
                            // so the receiving screen must read it with getStringExtra.
                            intent.putExtra(activity.getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE), String.valueOf(isFixed));
                            activity.startActivity(intent);
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnUiThread();
                    }
                }
            }).start();
        } else {
            // Login is started with the activity itself as context, and finishing the caller keeps
            // it off the back stack.
            activity.startActivity(new Intent(activity, com.dji.koinpay.auth.Login.class));
            activity.finish();
        }
    }

    /** Inquiry produk lalu membuka konfirmasi detil */
    public static void inquiryProduct(final Activity activity,
                                      final String productId, final String customerId,
                                      final BillProduct model, final View customerInput, final boolean isFixed) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        // Login check and threading match inquiryPayment. The product id and customer id come from
        // the caller instead of a fixed literal.
        if (PaymentState.getInstance().isLoggedIn()) {
            final String productName = model.getProductName();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json.put(activity.getString(R.string.PRODUCTID), productId);
                        json.put(activity.getString(R.string.CUSTOMERID), customerId);
                        json.put(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                        // Only product 560011 carries a TOTALBAYAR value, taken from the model's
                        // note. Other product ids send no amount on inquiry.
                        if (productId.equals("560011")) {
                            json.put(activity.getString(R.string.TOTALBAYAR), model.getNote());
                        }

                        // The productId is both the body field and the postJson route argument.
                        String data = ApiClient.postJson(ApiUrls.urlFor(3), json.toString(), productId);
                        Log.v("data", data);
                        JSONObject jsonObject = new JSONObject(data);

                        // The success path clears a single customer field, posted to the main
                        // looper for the same reason as in inquiryPayment.
                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (customerInput instanceof EditText) {
                                        EditText input = (EditText) customerInput;
                                        input.setText("");
                                    } else if (customerInput instanceof TextView) {
                                        TextView input = (TextView) customerInput;
                                        input.setText("");
                                    }

                                    AppUtils.hideKeyboard(activity);
                                }
                            });

                            dialog.dismissDialogOnUiThread();
                            // This inquiry opens activity_inquiry_konfirm_detil with a
                            // PaymentBill, the type processPayment takes. The other inquiries open
                            // InquiryKonfirm with a BillDetail, which payBill takes.
                            Intent intent = new Intent(activity.getBaseContext(), activity_inquiry_konfirm_detil.class);
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                    new PaymentBill(data, productName, model.getAlias()));
                            intent.putExtra(activity.getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE), String.valueOf(isFixed));
                            activity.startActivity(intent);
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnUiThread();
                    }
                }
            }).start();
        } else {
            activity.startActivity(new Intent(activity, com.dji.koinpay.auth.Login.class));
            activity.finish();
        }
    }

    /** Inquiry dengan periode */
    public static void inquiryPeriod(final Activity activity, final boolean isFixed,
                                     final int period, final BillProduct model, final EditText customerInput) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        if (PaymentState.getInstance().isLoggedIn()) {
            // The product name is captured for the BillDetail before the worker starts. The
            // customer id is read from the field inside the worker.
            final String productName = model.getProductName();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        // The product id comes from the model rather than a parameter. The same
                        // model value is also the postJson route argument below.
                        json.put(activity.getString(R.string.PRODUCTID), model.getProductCode());
                        json.put(activity.getString(R.string.CUSTOMERID), customerInput.getText().toString());
                        json.put(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        // The period is padded to two digits under the literal key period, so a
                        // period of 3 is sent as 03 and 12 stays 12.
                        json.put("period", AppUtils.padLeft(Integer.toString(period), '0', 2));
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                        String data = ApiClient.postJson(ApiUrls.urlFor(3), json.toString(), model.getProductCode());
                        Log.v("data", data);
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only this one EditText is cleared, on the main looper,
                                    // before the confirm screen opens.
                                    customerInput.setText("");
                                    AppUtils.hideKeyboard(activity);
                                }
                            });

                            dialog.dismissDialogOnUiThread();
                            // The result follows the inquiryPayment path: InquiryKonfirm with a
                            // BillDetail and the isFixed string.
                            Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.InquiryKonfirm.class);
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                    new BillDetail(data, productName, model.getAlias()));
                            intent.putExtra(activity.getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE), String.valueOf(isFixed));
                            activity.startActivity(intent);
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnUiThread();
                    }
                }
            }).start();
        } else {
            activity.startActivity(new Intent(activity, com.dji.koinpay.auth.Login.class));
            activity.finish();
        }
    }

    /** Inquiry dengan data lain-lain */
    public static void inquiryOther(final Activity activity,
                                    final String productId, final String customerId,
                                    final BillProduct model, final View customerInput,
                                    final boolean isFixed, final String otherData) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        if (PaymentState.getInstance().isLoggedIn()) {
            // The body matches inquiryProduct apart from the LAINLAIN field, and it shares the
            // same 560011 rule.
            final String productName = model.getProductName();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json.put(activity.getString(R.string.PRODUCTID), productId);
                        json.put(activity.getString(R.string.CUSTOMERID), customerId);
                        json.put(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        // otherData is sent as given under LAINLAIN, with no trimming or check
                        // here.
                        json.put(activity.getString(R.string.LAINLAIN), otherData);
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                        if (productId.equals("560011")) {
                            json.put(activity.getString(R.string.TOTALBAYAR), model.getNote());
                        }

                        String data = ApiClient.postJson(ApiUrls.urlFor(3), json.toString(), productId);
                        Log.v("data", data);
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (customerInput instanceof EditText) {
                                        EditText input = (EditText) customerInput;
                                        input.setText("");
                                    } else if (customerInput instanceof TextView) {
                                        TextView input = (TextView) customerInput;
                                        input.setText("");
                                    }

                                    AppUtils.hideKeyboard(activity);
                                }
                            });

                            dialog.dismissDialogOnUiThread();
                            // Unlike inquiryProduct, the result goes to InquiryKonfirm as a
                            // BillDetail, so payBill handles its confirmation.
                            Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.InquiryKonfirm.class);
                            System.out.println("data getProductName " + data);
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                    new BillDetail(data, productName, model.getAlias()));
                            intent.putExtra(activity.getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE), String.valueOf(isFixed));
                            activity.startActivity(intent);
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnUiThread();
                    }
                }
            }).start();
        } else {
            activity.startActivity(new Intent(activity, com.dji.koinpay.auth.Login.class));
            activity.finish();
        }
    }

    /** Membayar tagihan hasil inquiry detil */
    public static void processPayment(final Activity activity, final PaymentBill model,
                                      final String pin, final String msisdn,
                                      final int selectedIndex, final String totalPay) {
        // Posts the payment for a PaymentBill from inquiryProduct. The answer both updates the
        // stored balance and decides whether the caller closes.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.PRODUCTID), model.getProductId());
                    // The bill, admin fee and total are each stripped of dots and left-padded to
                    // 12 characters. A bill shown as 125.000 is meant to go out as 000000125000.
                    json.put(activity.getString(R.string.TAGIHAN), AppUtils.padLeft(AppUtils.removeDots(model.getBillAmount()), '0', 12));
                    json.put(activity.getString(R.string.ADMIN), AppUtils.padLeft(AppUtils.removeDots(model.getAdminFee()), '0', 12));
                    json.put(activity.getString(R.string.TOTAL), AppUtils.padLeft(AppUtils.removeDots(model.getTotalAmount()), '0', 12));
                    json.put(activity.getString(R.string.CUSTOMERID), model.getCustomerId());
                    // The PIN is hashed with md5 alone, matching changePassword and changePin.
                    json.put(activity.getString(R.string.PIN), AppUtils.md5(pin));

                    // Extra fields depend on the product id. 900001 and 770071 send MSISDN, 212351
                    // sends a one-based INDEX plus TOTAL_BAYAR, 206111 sends TOTAL_BAYAR alone,
                    // and any other id adds nothing.
                    if (!model.getProductId().equals("900001") && !model.getProductId().equals("770071")) {
                        if (model.getProductId().equals("212351")) {
                            // selectedIndex is zero-based in the caller and sent one-based, so the
                            // first option (0) goes out as 1.
                            json.put(activity.getString(R.string.INDEX), Integer.toString(selectedIndex + 1));
                            json.put(activity.getString(R.string.TOTAL_BAYAR), totalPay);
                        } else if (model.getProductId().equals("206111")) {
                            json.put(activity.getString(R.string.TOTAL_BAYAR), totalPay);
                        }
                    } else {
                        json.put(activity.getString(R.string.MSISDN), msisdn);
                    }

                    json.put(activity.getString(R.string.REFERENCEID), model.getReferenceId());
                    // MERCHANTNAME is taken from transactionId, which login fills from the
                    // MERCHANTNAME field of its reply.
                    json.put(activity.getString(R.string.MERCHANTNAME), state.getTransactionId());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                    // Payments post to endpoint 4 with the product id as the route argument, the
                    // same as payBill.
                    String data = ApiClient.postJson(ApiUrls.urlFor(4), json.toString(), model.getProductId());
                    JSONObject jsonObject = new JSONObject(data);

                    // The balance update runs before the RC check, so a non-empty DEPOSIT
                    // refreshes statusCode, totalCount and their stored copies even when the
                    // payment failed. An empty DEPOSIT keeps the old values, and a missing DEPOSIT
                    // key throws into the catch.
                    if (!jsonObject.get(activity.getString(R.string.DEPOSIT)).toString().isEmpty()) {
                        state.setStatusCode(jsonObject.get(activity.getString(R.string.DEPOSIT)).toString());
                        state.setTotalCount(jsonObject.get(activity.getString(R.string.POIN)).toString());
                        SessionStore.getStore().saveBalance(state.getStatusCode());
                        SessionStore.getStore().savePoints(state.getTotalCount());
                    }

                    // On success the receipt opens and the paying screen is finished, so back does
                    // not return to the confirm step.
                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        dialog.dismissDialogOnUiThread();
                        Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.PaymentResult.class);
                        intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                new PaymentReceipt(data, model.getNumber()));
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals("45")) {
                        dialog.showErrorDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else {
                        dialog.showErrorAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** Membayar tagihan hasil inquiry */
    public static void payBill(final Activity activity, final BillDetail model,
                               final String pin, final String msisdn) {
        // Same flow as processPayment, but for a BillDetail produced by inquiryPayment,
        // inquiryPeriod or inquiryOther.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.PRODUCTID), model.getProductId());
                    // Amounts come from getAmount, getAdmin and getTotal and get the same dot
                    // removal and 12-character padding as in processPayment.
                    json.put(activity.getString(R.string.TAGIHAN), AppUtils.padLeft(AppUtils.removeDots(model.getAmount()), '0', 12));
                    json.put(activity.getString(R.string.ADMIN), AppUtils.padLeft(AppUtils.removeDots(model.getAdmin()), '0', 12));
                    json.put(activity.getString(R.string.TOTAL), AppUtils.padLeft(AppUtils.removeDots(model.getTotal()), '0', 12));
                    json.put(activity.getString(R.string.CUSTOMERID), model.getCustomerId());
                    json.put(activity.getString(R.string.PIN), AppUtils.md5(pin));

                    // Only 900001 and 770071 add MSISDN here. The INDEX and TOTAL_BAYAR cases of
                    // processPayment have no counterpart in this method.
                    if (model.getProductId().equals("900001") || model.getProductId().equals("770071")) {
                        json.put(activity.getString(R.string.MSISDN), msisdn);
                    }

                    json.put(activity.getString(R.string.REFERENCEID), model.getReferenceId());
                    json.put(activity.getString(R.string.MERCHANTNAME), state.getTransactionId());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                    String data = ApiClient.postJson(ApiUrls.urlFor(4), json.toString(), model.getProductId());
                    JSONObject jsonObject = new JSONObject(data);

                    // As in processPayment, a non-empty DEPOSIT updates the balance and points
                    // whatever the RC turns out to be.
                    if (!jsonObject.get(activity.getString(R.string.DEPOSIT)).toString().isEmpty()) {
                        state.setStatusCode(jsonObject.get(activity.getString(R.string.DEPOSIT)).toString());
                        state.setTotalCount(jsonObject.get(activity.getString(R.string.POIN)).toString());
                        SessionStore.getStore().saveBalance(state.getStatusCode());
                        SessionStore.getStore().savePoints(state.getTotalCount());
                    }

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        dialog.dismissDialogOnUiThread();
                        Intent intent = new Intent(activity.getBaseContext(), com.dji.koinpay.transaction.PaymentResult.class);
                        intent.putExtra(activity.getString(R.string.PRODUK_PARAM),
                                new PaymentReceipt(data, model.getChannel()));
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals("45")) {
                        dialog.showErrorDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else {
                        dialog.showErrorAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** Mengunduh syarat ketentuan */
    public static void downloadTerms(final Activity activity) {
        // The state is read on the calling thread. The worker has no try around the download
        // itself, only around the file write.
        final PaymentState state = PaymentState.getInstance();
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                // The digest input is the merchant id, today's date in yyyyMMdd form and a fixed
                // suffix, concatenated with no separator. The date part makes the digest differ
                // from one day to the next. Login builds the same value for its device info call.
                String raw = state.getAmount() + AppUtils.currentTimestamp("yyyyMMdd") + "JL-MELATI-NO-10";
                String digest = AppUtils.md5(raw);
                // The URL is the endpoint 40 base, a slash, the merchant id, a slash and the md5
                // digest.
                String apiUrl = ApiUrls.urlFor(40) + "/" + state.getAmount() + "/" + digest;
                byte[] fileBytes = ApiClient.downloadBytes(apiUrl, "download");

                // An empty byte array counts as a failed download and shows the failure text.
                if (fileBytes.length > 0) {
                    // The target directory under external storage is created on demand. The file
                    // is named after the merchant id, so a later download overwrites the earlier
                    // PDF.
                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "appfiles" + File.separator + activity.getString(R.string.SYARAT_KETENTUAN));
                    if (!dir.exists()) dir.mkdirs();

                    File pdfFile = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "appfiles" + File.separator + activity.getString(R.string.SYARAT_KETENTUAN) + File.separator
                            + state.getAmount() + ".pdf");
                    pdfFile.setLastModified((new Date()).getTime());

                    try {
                        OutputStream outputStream = new FileOutputStream(pdfFile);
                        outputStream.write(fileBytes);
                        outputStream.close();

                        String description = "PDF BERHASIL DISIMPAN PADA :  " + "\n" + "\n" + pdfFile;
                        // On success the full file path is shown after two line breaks. A write
                        // failure shows the exception text through showExpiryDialog instead.
                        dialog.showMessageDialog(activity, description);
                    } catch (Exception e) {
                        Log.v("DocumentException", "." + e.toString());
                        String description = "PDF GAGAL DISIMPAN" + e.toString();
                        e.printStackTrace();
                        dialog.showExpiryDialog(activity, description);
                    }
                } else {
                    dialog.showExpiryDialog(activity, "Gagal Mengunduh File");
                }
            }
        }).start();
    }

    /** Muat daftar nominal dari server lalu buka InquiryEmoneyMandiri.
     *  Tanpa model, activity saat ini ditutup. */
    public static void loadEmoneyMandiriProducts(final String alias, final String productId,
                                        final Activity activity, final LoanCustomer loan) {
        // Fetches the voucher denominations for one product, caches them in MenuCache, then opens
        // InquiryEmoneyMandiri with them ready.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder();
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.PRODUCTID), productId);
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    // The route argument is the PREPAID string rather than a product id.
                    String data = ApiClient.postJson(ApiUrls.urlFor(24), json.toString(), activity.getString(R.string.PREPAID));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        // The denominations sit under data.games. Each entry must carry denom,
                        // harga and code, and a missing key aborts the loop into the catch after
                        // the cache has already been cleared.
                        JSONArray dataUniversal = jsonObject.getJSONObject("data").getJSONArray("games");
                        // The shared voucher list is cleared first, so a repeated load replaces
                        // the previous denominations instead of appending to them.
                        MenuCache.getVoucherNominalItems().clear();
                        for (int i = 0; i < dataUniversal.length(); i++) {
                            JSONObject obj = new JSONObject(dataUniversal.get(i).toString());
                            VehicleInfo denomination = new VehicleInfo();
                            denomination.setDenom(obj.get("denom").toString());
                            denomination.setPrice(obj.get("harga").toString());
                            denomination.setCode(obj.get("code").toString());
                            MenuCache.getVoucherNominalItems().add(denomination);
                        }
                        dialog.dismissDialogOnUiThread();
                        Intent intent = new Intent(activity.getBaseContext(), InquiryEmoneyMandiri.class);
                        // The target screen receives a BillProduct built from a fixed display name
                        // and the caller's alias.
                        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("E-Money Mandiri", alias));
                        // The cast selects the Serializable overload of putExtra. A bare null
                        // would be ambiguous between its overloads.
                        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), (Serializable) null);
                        // With a loan the model extra is added and the caller stays open. Without
                        // one the caller is finished before the new screen starts.
                        if (loan != null) {
                            intent.putExtra("model", loan);
                        } else {
                            activity.finish();
                        }
                        activity.startActivity(intent);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.reportError(e);
                    e.printStackTrace();
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** MENGUBAH EMAIL */
    public static void changeEmail(final Activity activity,
                                   final String otpCode, final String newEmail) {
        // The final step of the email change. showOtpDialog calls it once the user enters a
        // six-character code.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    // The OTP is sent unhashed under the PIN key, and EMAIL carries the address
                    // currently held in state. newEmail itself is not in the request body.
                    json.put(activity.getString(R.string.PIN), otpCode);
                    json.put(activity.getString(R.string.EMAIL), state.getCustomerName());
                    String data = ApiClient.postJson(ApiUrls.urlFor(21), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        // The new address is written to state only after success, and saveEmail
                        // persists it. customerName is the field login fills from EMAIL.
                        state.setCustomerName(newEmail);
                        SessionStore.getStore().saveEmail(state.getCustomerName());
                        dialog.showSuccessAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Dialog OTP untuk mengubah email */
    public static void showOtpDialog(final Activity activity, final DialogHelper dialog,
                                     final String email, Context context) {
        // Runs on the UI thread. validateEmailChange posts it there after the server accepts the
        // new address, passing the DialogHelper whose loading dialog is still showing.
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.confirm_dialog, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        TextInputLayout parent = (TextInputLayout) promptsView.findViewById(R.id.password_dialog);
        // The shared confirm_dialog layout is reused, and the hint and label text are switched to
        // OTP wording.
        parent.setHint(activity.getString(R.string.infoInpOTP));
        promptsView.findViewById(R.id.lblcfmPay).setVisibility(View.VISIBLE);
        ((TextView) promptsView.findViewById(R.id.lblcfmPay)).setText(activity.getString(R.string.infoMasukanOTPSMS));

        // For minor versions 7 and 8 the label replaces SMS with E-Mail. Both branches do the same
        // thing, and other versions keep the SMS wording.
        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) promptsView.findViewById(R.id.lblcfmPay)).setText(
                    AppUtils.replaceAll(activity.getString(R.string.infoMasukanOTPSMS), "SMS", "E-Mail"));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) promptsView.findViewById(R.id.lblcfmPay)).setText(
                    AppUtils.replaceAll(activity.getString(R.string.infoMasukanOTPSMS), "SMS", "E-Mail"));
        }

        final EditText otpInput = (EditText) promptsView.findViewById(R.id.txtPasswordDialog);
        // setCancelable is called twice on the builder, and the later false wins, so the dialog
        // closes only through its buttons.
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.YA), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        boolean fail = false;
                        // Any length other than 6 shows a toast and closes the loading dialog
                        // without calling changeEmail. For example, 12345 is rejected and 123456
                        // goes through.
                        if (otpInput.getText().toString().length() != 6) {
                            Toast.makeText(activity.getBaseContext(), activity.getString(R.string.INFO_EMAIL_OTP_SALAH), Toast.LENGTH_SHORT).show();
                            dialog.dismissDialogOnUiThread();
                            fail = true;
                        }
                        if (!fail) {
                            // changeEmail creates its own DialogHelper and shows a new loading
                            // dialog, so this one is not closed on the success path.
                            PaymentActions.changeEmail(activity, otpInput.getText().toString(), email);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // The cancel button closes the OTP prompt and the loading dialog left over
                        // from validateEmailChange.
                        dialogInterface.cancel();
                        dialog.dismissDialogOnUiThread();
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /** Memuat daftar favorit */
    public static void loadFavorites(final Activity activity) {
        final DialogHelper dialog = new DialogHelper();
        // Loads the favorites and binds them to the favDetail grid of the calling activity, which
        // must contain that view.
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder();
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    String data = ApiClient.postJson(ApiUrls.urlFor(6), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        // Favorites come from the DATA array. The cache is cleared first, so a
                        // reload replaces the entries rather than duplicating them.
                        JSONArray dataArray = jsonObject.getJSONArray(activity.getString(R.string.DATA));
                        MenuCache.getFavorites().clear();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = new JSONObject(dataArray.get(i).toString());
                            PersonProfile pp = new PersonProfile();
                            pp.setCustomerId(obj.getString(activity.getString(R.string.CUSTOMERID)));
                            // The product id picks the logo through ProviderLogos and is also
                            // stored on the profile. Every entry gets the same orange star
                            // drawable.
                            pp.setLogoRes(ProviderLogos.getLogoResource(obj.getString(activity.getString(R.string.PRODUCTID))));
                            pp.setProductName(obj.getString(activity.getString(R.string.TITLE_PRODUCT)));
                            pp.setStarRes(R.drawable.ic_star_orange);
                            pp.setCustomerName(obj.getString(activity.getString(R.string.CUSTOMERNAME)));
                            pp.setProductId(obj.getString(activity.getString(R.string.PRODUCTID)));
                            MenuCache.addFavorite(pp);
                        }

                        // The view lookup and adapter creation happen on the worker, and only
                        // setAdapter, the call that changes the view, is posted to the UI thread.
                        final GridView gv = (GridView) activity.findViewById(R.id.favDetail);
                        final FavoriteAdapter adapter = new FavoriteAdapter(activity.getBaseContext(), MenuCache.getFavorites(), activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gv.setAdapter(adapter);
                            }
                        });

                        dialog.dismissDialogOnUiThread();
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        // Failures other than SESSION close the screen through showErrorAndFinish,
                        // since there is no list to show.
                        dialog.showErrorAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** Memuat laporan transaksi */
    public static void loadReports(final Activity activity) {
        final DialogHelper dialog = new DialogHelper();
        // Same shape as loadFavorites, but it fills the report cache and binds it to the rptDetail
        // grid.
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder();
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    String data = ApiClient.postJson(ApiUrls.urlFor(5), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        JSONArray dataArray = jsonObject.getJSONArray(activity.getString(R.string.DATA));
                        // The report cache is cleared before refilling, so the grid shows only the
                        // latest reply.
                        MenuCache.getReportItems().clear();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = new JSONObject(dataArray.get(i).toString());
                            // The ReceiptData setters do not follow the JSON keys. message holds
                            // the formatted TOTAL, code the logo for ID, amount the NAMA value,
                            // title IDPEL, name PRODUCT, count the integer INDEX and description
                            // the raw ID. Readers of ReceiptData must use this mapping.
                            ReceiptData rd = new ReceiptData();
                            rd.setMessage(AppUtils.formatCurrency(obj.getString(activity.getString(R.string.TOTAL))));
                            rd.setCode(ProviderLogos.getLogoResource(obj.getString(activity.getString(R.string.ID))));
                            rd.setAmount(obj.getString(activity.getString(R.string.NAMA)));
                            rd.setTitle(obj.getString(activity.getString(R.string.IDPEL)));
                            rd.setName(obj.getString(activity.getString(R.string.PRODUCT)));
                            rd.setDate(obj.getString(activity.getString(R.string.TANGGAL)));
                            // getInt throws if INDEX is not numeric, which sends the whole load to
                            // the catch with a partly filled cache.
                            rd.setCount(obj.getInt(activity.getString(R.string.INDEX)));
                            rd.setDescription(obj.getString(activity.getString(R.string.ID)));
                            MenuCache.addReportItem(rd);
                        }

                        // The grid is bound only after the loop completes, so the adapter sees the
                        // full list.
                        final GridView gv = (GridView) activity.findViewById(R.id.rptDetail);
                        final ReportAdapter adapter = new ReportAdapter(activity, MenuCache.getReportItems());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gv.setAdapter(adapter);
                            }
                        });

                        dialog.dismissDialogOnUiThread();
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showErrorAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** Login */
    public static void login(final Activity activity,
                             final String accountId, final String password) {
        // SessionStore.resetInstance runs before the request, ahead of the getInstance call later
        // in this method that saves the new session.
        SessionStore.resetInstance();
        final DialogHelper dialog = new DialogHelper();

        dialog.showLoadingDialog(activity);
        new Thread(new Runnable() {
            public void run() {
                try {
                    JsonBuilder json = new JsonBuilder();
                    json.put(activity.getString(R.string.ACCOUNTID), accountId);
                    // TMPSATU carries MenuCache.lastSelection. The password uses the
                    // lowercase-then-md5 chain shared with changePassword and verifyPassword, and
                    // HARDWAREID comes from PaymentState.getProvider.
                    json.put(activity.getString(R.string.TMPSATU), MenuCache.lastSelection);
                    json.put(activity.getString(R.string.PASSWORD), AppUtils.md5(AppUtils.toLowerAscii(password)));
                    json.put(activity.getString(R.string.VERSIONAPPS), AppVersion.getVersionName());
                    json.put(activity.getString(R.string.VERSIONSDK), Integer.toString(android.os.Build.VERSION.SDK_INT));
                    json.put(activity.getString(R.string.HARDWAREID), PaymentState.getInstance().getProvider());
                    String data = ApiClient.postJson(ApiUrls.urlFor(0), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    // On SUCCESS the worker runs further requests in sequence: account
                    // configuration (endpoint 11), product prices (41), an optional device info
                    // call (39) and server messages (50). Only a failed login or configuration
                    // reply stops the flow. Non-success price and message replies are skipped.
                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        PaymentState state = PaymentState.getInstance();
                        // Reply fields are copied into setters whose names differ from the keys,
                        // for example COUNTERID to accountNumber, SESSIONID to customerId,
                        // MERCHANTID to amount, PHONECONTACT to referenceNumber and EMAIL to
                        // customerName. Later requests read them back through the matching
                        // getters. The password argument is kept through setBillerName.
                        state.setProductCode(accountId);
                        state.setBillerName(password);
                        state.setAccountNumber(jsonObject.get(activity.getString(R.string.COUNTERID)).toString());
                        state.setCustomerId(jsonObject.get(activity.getString(R.string.SESSIONID)).toString());
                        state.setPeriod(jsonObject.get(activity.getString(R.string.ACCOUNTNAME)).toString());
                        state.setProductName(jsonObject.get(activity.getString(R.string.CONTACTNAME)).toString());
                        state.setAmount(jsonObject.get(activity.getString(R.string.MERCHANTID)).toString());
                        state.setTransactionId(jsonObject.get(activity.getString(R.string.MERCHANTNAME)).toString());
                        state.setReferenceNumber(jsonObject.get(activity.getString(R.string.PHONECONTACT)).toString());
                        state.setCustomerName(jsonObject.get(activity.getString(R.string.EMAIL)).toString());
                        state.setStatusCode(jsonObject.get(activity.getString(R.string.DEPOSIT)).toString());
                        state.setTotalCount(jsonObject.get(activity.getString(R.string.POIN)).toString());
                        state.setInvoiceNumber(jsonObject.get(activity.getString(R.string.NoKTP)).toString());
                        state.setTotalAmount(jsonObject.get(activity.getString(R.string.MEMBER_ID)).toString());
                        state.setPhoneNumber(jsonObject.get(activity.getString(R.string.ALAMAT_PP)).toString());
                        // These two fields pass through AppUtils.decrypt before storing, and the
                        // rest are stored as received.
                        state.setEmail(AppUtils.decrypt(jsonObject.get(activity.getString(R.string.USER_4SHARED)).toString()));
                        state.setMerchantId(AppUtils.decrypt(jsonObject.get(activity.getString(R.string.PASS_4SHARED)).toString()));
                        state.setDescription(jsonObject.get(activity.getString(R.string.LASTUPDATE)).toString());
                        state.setSerialNumber(jsonObject.get(activity.getString(R.string.idDeposit)).toString());
                        // getBoolean throws if loadProfile is missing or not a boolean, which
                        // sends the login to the catch after part of the state is already set.
                        state.setRefundable(jsonObject.getBoolean("loadProfile"));
                        state.setLoggedIn(true);

                        // syaratKetentuanGenerated later decides whether device info is sent.
                        // idDesa is stored through setDueDate and also decides the first screen
                        // after login.
                        boolean isBaru = jsonObject.getBoolean("syaratKetentuanGenerated");
                        String villageId = jsonObject.getString("idDesa");
                        state.setDueDate(villageId);

                        // isBusy and isReady are set here and not changed again in this method.
                        MenuCache.isBusy = true;
                        MenuCache.isReady = false;

                        // pdamCompanies may be null at this point, hence the check before clearing
                        // it.
                        if (MenuCache.pdamCompanies != null) {
                            MenuCache.pdamCompanies.clear();
                        }

                        /** Ambil konfigurasi akun */
                        JsonBuilder json2 = new JsonBuilder();
                        json2.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        // Unlike the other session requests, the counter id goes out here without
                        // padding.
                        json2.put(activity.getString(R.string.COUNTERID), state.getAccountNumber());
                        json2.put(activity.getString(R.string.VERSIONAPPS), AppVersion.getVersionName());
                        json2.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json2.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json2.put(activity.getString(R.string.HARDWAREID), PaymentState.getInstance().getProvider());
                        String data2 = ApiClient.postJson(ApiUrls.urlFor(11), json2.toString(), activity.getString(R.string.DEFAULT));
                        JSONObject jsonObject2 = new JSONObject(data2);

                        if (jsonObject2.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            MenuCache.fixedText = jsonObject2.getString(activity.getString(R.string.FIXTEXT));
                            MenuCache.infoUrl = jsonObject2.getString(activity.getString(R.string.URLINFO));
                            // The PREPAID integer fills the nominal lists now and is persisted
                            // with setPrepaidMode once the remaining steps finish.
                            int prepaid = jsonObject2.getInt(activity.getString(R.string.PREPAID));
                            MenuCache.fillNominalItems(prepaid);
                            MenuCache.eWalletSpec = jsonObject2.getString(activity.getString(R.string.UANG_ELKTRONIK));
                            MenuCache.tvSpec = jsonObject2.getString(activity.getString(R.string.TV_BERLANGGANAN));
                            MenuCache.streamingSpec = jsonObject2.getString(activity.getString(R.string.STREAMING));
                            // Four service URLs from the configuration reply are kept on
                            // PaymentState. getString throws if any of them is missing.
                            state.setPointUrl(jsonObject2.getString("url_poin"));
                            state.setPremiumUrl(jsonObject2.getString("url_premium"));
                            state.setReportingUrl(jsonObject2.getString("url_reporting"));
                            state.setQrisUrl(jsonObject2.getString("url_qris"));

                            // The three provider lists are filled only after the three
                            // specification strings above are assigned on MenuCache.
                            MenuCache.fillEWalletProviders();
                            MenuCache.fillTvProviders();
                            MenuCache.fillStreamingProviders();

                            // Deposit accounts are keyed by index plus bank name, so two accounts
                            // at bank B stay distinct as keys 0B and 1B. Each value is a
                            // two-element array holding the name and the number.
                            MenuCache.depositAccounts.clear();
                            JSONArray unitInfo = jsonObject2.getJSONArray("rekening");
                            for (int i = 0; i < unitInfo.length(); i++) {
                                JSONObject json3 = unitInfo.getJSONObject(i);
                                MenuCache.depositAccounts.put(Integer.toString(i) + json3.getString(activity.getString(R.string.BANK))
                                        , new Object[]{json3.getString("name"), json3.getString("number")});
                            }

                            /** Produk dengan harga dari server */
                            String data3 = ApiClient.postJson(ApiUrls.urlFor(41), "", activity.getString(R.string.DEFAULT));
                            // The price request posts an empty body to endpoint 41. On success
                            // each pcode maps to its harga and one fixed drawable, replacing the
                            // previous price map.
                            JSONObject jsonObject3 = new JSONObject(data3);
                            if (jsonObject3.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                                JSONArray gamesList = jsonObject3.getJSONArray("data");
                                MenuCache.productPrices.clear();
                                for (int i = 0; i < gamesList.length(); i++) {
                                    JSONObject json3 = gamesList.getJSONObject(i);
                                    MenuCache.productPrices.put(json3.getString("pcode"),
                                            new Object[]{json3.getString("harga"), R.drawable.ic_zurich});
                                }
                            }

                            // When neither 906011 nor 907011 came back with a price, entry 9067 is
                            // removed from MenuCache.insuranceProducts. If either one is priced,
                            // the entry stays.
                            if (!MenuCache.productPrices.containsKey("906011") && !MenuCache.productPrices.containsKey("907011")) {
                                MenuCache.insuranceProducts.remove("9067");
                            }

                            /** Kirim info perangkat bila perlu */
                            SessionStore store = SessionStore.getInstance(activity);
                            // Device info is sent when the store reports a first run or when
                            // syaratKetentuanGenerated was false. firstRun is cleared before
                            // sending, so a later login skips this step unless the server flag is
                            // false.
                            if (store.isFirstRun() || !isBaru) {
                                store.setFirstRun(false);
                                String mac = AppUtils.getWlanMacAddress();
                                String ip = AppUtils.getLocalIpAddress(true);
                                // The digest uses the same merchant, date and suffix recipe as
                                // downloadTerms. The fields are joined with <-> and appended to
                                // the endpoint 39 path, as in 42<->mac<->ip<->digest, and the
                                // reply is not read.
                                String md5Value = AppUtils.md5(state.getAmount() + AppUtils.currentTimestamp("yyyyMMdd") + "JL-MELATI-NO-10");
                                String serializedData = state.getAmount() + "<->" + mac + "<->" + ip + "<->" + md5Value;
                                ApiClient.getText(ApiUrls.urlFor(39) + "/" + serializedData, activity.getString(R.string.DEFAULT));
                            }

                            /** Pesan dari server */
                            JsonBuilder json4 = new JsonBuilder();
                            // The message request carries the usual padded session header built
                            // from the values just stored.
                            json4.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                            json4.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                            json4.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                            json4.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                            String data4 = ApiClient.postJson(ApiUrls.urlFor(50), json4.toString(), activity.getString(R.string.DEFAULT));
                            JSONObject jsonObject4 = new JSONObject(data4);

                            if (jsonObject4.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                                // Messages come from DATA.message. Each msg_pp is stored under its
                                // index as a string key (0, 1, 2, and so on) after the old map is
                                // cleared.
                                JSONArray array = jsonObject4.getJSONObject(activity.getString(R.string.DATA)).getJSONArray("message");
                                MenuCache.serverMessages.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json5 = new JSONObject(array.get(i).toString());
                                    MenuCache.serverMessages.put(String.valueOf(i), json5.getString("msg_pp"));
                                }
                            }

                            // The store is saved, given the prepaid mode and marked logged in only
                            // after all the earlier calls have finished. An exception in any of
                            // them therefore leaves it unsaved.
                            store.save();
                            store.setPrepaidMode(prepaid);
                            store.setLoggedIn(true);

                            /** Tutup dialog */
                            dialog.dismissDialogOnUiThread();
                            // An empty, blank or 0 idDesa opens the change-address flow and leaves
                            // the login screen open. Any other value opens Home and finishes
                            // login.
                            if (villageId.trim().isEmpty() || villageId.equals("0")) {
                                Navigator.openChangeAddress(activity);
                            } else {
                                activity.startActivity(new Intent(activity, com.dji.koinpay.beranda.Home.class));
                                activity.finish();
                            }
                        } else if (jsonObject2.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            // A SESSION answer to the configuration call logs out, and any other
                            // failure shows its text. Neither branch dismisses the loading dialog
                            // before these calls.
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject2.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals("20")) {
                        // RC 20 on the login reply shows a yes/no prompt with the server's text.
                        // Yes calls verifyPassword with the same account and password, and no only
                        // closes the prompt.
                        dialog.dismissDialogOnUiThread();
                        final String description = jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString();

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SweetAlertDialog pd = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                                pd.setContentText(description);
                                pd.setConfirmText("Ya");
                                pd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog progress_dialog) {
                                        progress_dialog.cancel();
                                        PaymentActions.verifyPassword(activity, accountId, password);
                                    }
                                });
                                pd.showCancelButton(true);
                                pd.setCancelText("Tidak");
                                pd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog progress_dialog) {
                                        progress_dialog.cancel();
                                        // dismissDialog is called here, though the loading dialog
                                        // was already closed before the prompt was shown.
                                        dialog.dismissDialog();
                                    }
                                });
                                pd.show();
                            }
                        });
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else if (jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString().contains(activity.getString(R.string.VERSI))) {
                        // A reply whose DESCRIPTION contains the VERSI string is split on '#'. The
                        // first part is shown, and tapping OK opens the second part through
                        // ACTION_VIEW, so text#link displays text and opens link.
                        dialog.dismissDialogOnUiThread();
                        final String[] versionNotice = AppUtils.splitString(jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString(), '#');
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SweetAlertDialog pd = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                                pd.setContentText(versionNotice[0]);
                                pd.setConfirmText("OK");
                                pd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog progress_dialog) {
                                        progress_dialog.dismissWithAnimation();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(versionNotice[1]));
                                        activity.startActivity(i);
                                    }
                                });
                                pd.show();
                            }
                        });
                    } else {
                        // Any other login failure shows DESCRIPTION through showExpiryDialog.
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /** Meminta reset password lewat nomor HP atau email */
    public static void forgotPassword(final Activity activity, final EditText input) {
        // Validation runs on the calling thread. Blank input focuses the field, all-digit input
        // counts as a phone number, and anything else must contain @ to count as an email. So
        // 12345 is treated as a phone, a@b as an email, and abc is rejected.
        final String account = input.getText().toString().trim();
        if (account.isEmpty()) {
            input.requestFocus();
            Toast.makeText(activity, activity.getString(R.string.INF_LUPA_PASSWD_EMAIL), Toast.LENGTH_SHORT).show();
        } else {
            final boolean isPhone = AppUtils.isNumeric(account);
            if (!isPhone && !account.contains("@")) {
                Toast.makeText(activity, activity.getString(R.string.INF_LUPA_PASSWD_EMPTY), Toast.LENGTH_SHORT).show();
            } else {
                final DialogHelper dialog = new DialogHelper();
                dialog.showLoadingDialog(activity);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            PaymentState.getInstance();
                            JsonBuilder json = new JsonBuilder(128);
                            // Exactly one of MSISDN and EMAIL carries the input, and the other
                            // gets the empty string resource, so both keys are present in every
                            // request.
                            if (isPhone) {
                                json.put(activity.getString(R.string.MSISDN), account);
                                json.put(activity.getString(R.string.EMAIL), activity.getString(R.string.empty));
                            } else {
                                json.put(activity.getString(R.string.EMAIL), account);
                                json.put(activity.getString(R.string.MSISDN), activity.getString(R.string.empty));
                            }
                            // No session header is sent, so this request works before login.
                            String data = ApiClient.postJson(ApiUrls.urlFor(18), json.toString(), activity.getString(R.string.DEFAULT));
                            JSONObject jsonObject = new JSONObject(data);

                            if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                                // Success closes the screen through showSuccessAndFinish with the
                                // server's text.
                                dialog.showSuccessAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                            } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                                NfcActivity.logout(activity);
                            } else {
                                dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                            }
                        } catch (Exception e) {
                            Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                            e.printStackTrace();
                            ApiClient.reportError(e);
                            dialog.dismissDialogOnActivity(activity);
                        }
                    }
                }).start();
            }
        }
    }

    /** Memperbarui saldo, poin dan saldo QRIS */
    public static void refreshAccountInfo(final Activity activity, final TextView infoSaldo,
                                          final TextView infoPoint, final TextView infoQris) {
        // Runs without a loading dialog. A non-success RC or an exception leaves the screen
        // unchanged, and a SESSION answer does not log out here.
        if (PaymentState.getInstance().isLoggedIn()) {
            // accountRefreshIdle acts as a single-flight guard. A call made while a refresh is
            // running returns at once, and the finally block reopens the gate however the worker
            // ends.
            if (!MenuCache.accountRefreshIdle) return;
            MenuCache.accountRefreshIdle = false;

            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder();
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                        String data = ApiClient.postJson(ApiUrls.urlFor(9), json.toString(), activity.getString(R.string.DEFAULT));
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            // Besides balance and points, the reply's QRIS value is kept through
                            // setAdminFee and persisted with saveQrisBalance.
                            state.setStatusCode(jsonObject.getString(activity.getString(R.string.BALANCE)));
                            state.setAdminFee(jsonObject.getString(activity.getString(R.string.QRIS)));
                            state.setTotalCount(jsonObject.getString(activity.getString(R.string.POIN)));
                            SessionStore.getStore().saveBalance(state.getStatusCode());
                            SessionStore.getStore().savePoints(state.getTotalCount());
                            SessionStore.getStore().saveQrisBalance(state.getAdminFee());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Balance and QRIS labels get the rp prefix and a space, and
                                    // points get a trailing Poin label.
                                    infoSaldo.setText(activity.getString(R.string.rp) + " " + AppUtils.formatCurrency(state.getStatusCode()));
                                    infoPoint.setText(AppUtils.formatCurrency(state.getTotalCount()) + " Poin");
                                    infoQris.setText(activity.getString(R.string.rp) + " " + AppUtils.formatCurrency(state.getAdminFee()));
                                }
                            });
                        }
                    } catch (Exception e) {
                        AppUtils.logDebug("gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                    } finally {
                        MenuCache.accountRefreshIdle = true;
                    }
                }
            }).start();
        }
    }

    /** Mengirim data paylater */
    public static void submitPayLater(final Activity activity,
                                      final String customerId, final String payLater, final String nominal) {
        // Sends the paylater data with the usual session header plus PAYLATER, NOMINAL and
        // CUSTOMERID, all as given by the caller.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                    json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                    json.put(activity.getString(R.string.PAYLATER), payLater);
                    json.put(activity.getString(R.string.NOMINAL), nominal);
                    json.put(activity.getString(R.string.CUSTOMERID), customerId);
                    // The reply is only logged. RC is not checked, nothing is shown to the user,
                    // and the loading dialog is closed by a dismissDialog call made from the
                    // worker thread.
                    String data = ApiClient.postJson(ApiUrls.urlFor(59), json.toString(), activity.getString(R.string.DEFAULT));
                    dialog.dismissDialog();
                    AppUtils.logDebug("data kancil " + data);
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Verifikasi password */
    public static void verifyPassword(final Activity activity,
                                      final String accountId, final String password) {
        // Called from login's RC 20 prompt, where no session fields have been stored yet, so the
        // body carries no session header.
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState.getInstance();
                    JsonBuilder json = new JsonBuilder(128);
                    json.put(activity.getString(R.string.ACCOUNTID), accountId);
                    // The password uses the same lowercase-then-md5 chain as login.
                    json.put(activity.getString(R.string.PASSWORD), AppUtils.md5(AppUtils.toLowerAscii(password)));
                    json.put(activity.getString(R.string.VERSIONAPPS), AppVersion.getVersionName());
                    json.put(activity.getString(R.string.HARDWAREID), PaymentState.getInstance().getProvider());
                    String data = ApiClient.postJson(ApiUrls.urlFor(13), json.toString(), activity.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(data);

                    // Success only shows the server text through showMessageDialog. This call does
                    // not log the user in.
                    if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                        dialog.showMessageDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                        NfcActivity.logout(activity);
                    } else {
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(activity);
                }
            }
        }).start();
    }

    /** Validasi email baru lalu minta OTP */
    public static void validateEmailChange(final Activity activity,
                                           final String email, Context context) {
        // The checks run in order on the calling thread: empty, missing @, and the same as the
        // current address held in customerName. Each failure has its own toast, and only an
        // address that passes all three is sent.
        if (email.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.INFO_EMAIL_KOSONG), Toast.LENGTH_SHORT).show();
        } else if (!email.contains("@")) {
            Toast.makeText(activity, activity.getString(R.string.INFO_EMAIL_FORMAT), Toast.LENGTH_SHORT).show();
        } else if (email.equals(PaymentState.getInstance().getCustomerName())) {
            Toast.makeText(activity, activity.getString(R.string.INFO_EMAIL_SAMA), Toast.LENGTH_SHORT).show();
        } else {
            final DialogHelper dialog = new DialogHelper();
            dialog.showLoadingDialog(activity);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        // EMAIL carries the current address and TMPSATU the new one.
                        json.put(activity.getString(R.string.EMAIL), state.getCustomerName());
                        json.put(activity.getString(R.string.TMPSATU), email);
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                        String data = ApiClient.postJson(ApiUrls.urlFor(20), json.toString(), activity.getString(R.string.DEFAULT));
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            // On success the OTP prompt is built on the UI thread with the same
                            // DialogHelper, so its buttons can close the loading dialog that is
                            // still showing. The address itself is changed later by changeEmail.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOtpDialog(activity, dialog, email, context);
                                }
                            });
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnActivity(activity);
                    }
                }
            }).start();
        }
    }

    /** Menyimpan nomor HP baru */
    public static void changePhone(final Activity activity, final String newPhone) {

        // Same validation order as validateEmailChange, with isNumeric in place of the @ check.
        // The current value compared against is referenceNumber, which login fills from
        // PHONECONTACT.
        if (newPhone.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.INFO_HANDPHONE_KOSONG), Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isNumeric(newPhone)) {
            Toast.makeText(activity, activity.getString(R.string.INFO_HANDPHONE_FORMAT), Toast.LENGTH_SHORT).show();
        } else if (newPhone.equals(PaymentState.getInstance().getReferenceNumber())) {
            Toast.makeText(activity, activity.getString(R.string.INFO_HANDPHONE_SAMA), Toast.LENGTH_SHORT).show();
        } else {
            final DialogHelper dialog = new DialogHelper();
            dialog.showLoadingDialog(activity);


            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();
                        JsonBuilder json = new JsonBuilder(128);
                        json.put(activity.getString(R.string.SESSIONID), state.getCustomerId());
                        json.put(activity.getString(R.string.MERCHANTID), state.getAmount());
                        json.put(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                        // MSISDN carries the current number and TMPSATU the new one.
                        json.put(activity.getString(R.string.MSISDN), state.getReferenceNumber());
                        json.put(activity.getString(R.string.TMPSATU), newPhone);
                        json.put(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));
                        String data = ApiClient.postJson(ApiUrls.urlFor(22), json.toString(), activity.getString(R.string.DEFAULT));
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            // The new number is set on state and saved through
                            // SessionStore.getStore().save() before the success message closes the
                            // screen.
                            state.setReferenceNumber(newPhone);
                            SessionStore.getStore().save();
                            dialog.showSuccessAndFinish(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        } else if (jsonObject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
                        dialog.dismissDialogOnActivity(activity);
                    }
                }
            }).start();
        }
    }
}
